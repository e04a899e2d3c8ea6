/*
 * Holds one square's packed state, sized by Board.packedLength at construction, together with its
 * move-tracking bytes and route.
 */
package com.calnozo.draughts;

public final class Cell {

    public byte[] packed;
    public byte kingMoves;
    public byte flags;
    public byte lastSource;
    public Route move;
    public byte lastTarget;

    public Cell() {
        packed = new byte[Board.packedLength];
    }
}
