package com.calnozo.drgg;

/**
 * A candidate cell of the move being entered, with the index of a move in the MoveQueue that
 * reaches it (-1 when the cell is not tied to one move). Equal when the cells are equal, so
 * Vector.contains finds a cell whatever its move.
 */
public class PathStep {

    public byte cell;
    public int moveIndex;

    public PathStep() {
        cell = -1;
        moveIndex = -1;
    }

    public PathStep(int cell, int moveIndex) {
        this.cell = (byte) cell;
        this.moveIndex = moveIndex;
    }

    public PathStep(PathStep step) {
        cell = step.cell;
        moveIndex = step.moveIndex;
    }

    public boolean equals(Object obj) {
        if (obj instanceof PathStep) {
            return ((PathStep) obj).cell == cell;
        }
        return super.equals(obj);
    }
}
