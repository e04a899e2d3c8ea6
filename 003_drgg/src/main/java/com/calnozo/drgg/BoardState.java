/*
 * Plain mutable record of a position: one byte per Geometry cell plus move-related fields.
 */
package com.calnozo.drgg;

public final class BoardState
{
    public byte cells[] = new byte[Geometry.cellCount];
    public byte kingMoves;
    public Move move;
    public byte flags;
    public byte lastFrom, lastTo;
}
