package com.calnozo.drgg;

/** A line of moves played in the search, with its score */
public class ScoredLine {

    public int score;
    public int length;
    public MoveQueue line;

    public ScoredLine(Pacer owner, int length, int score) {
        this.length = length;
        this.score = score;
        // copy the first length moves: the search goes on overwriting the scratch line
        line = new MoveQueue(length, 2);
        for (int i = 0; i < length; ++i) {
            line.addElement(owner.scratchLine.elementAt(i));
        }
    }
}
