package com.calnozo.draughts;

public final class Cell {

    public byte[] cells;
    public byte state;
    public byte value;
    public byte kind;
    public Route group;
    public byte count;

    /**
     * Each cell owns a separate array of Board.packedLength bytes.
     */
    public Cell() {
        cells = new byte[Board.packedLength];
    }
}
