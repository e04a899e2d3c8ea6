/*
 * Search result holding a score, the depth it was produced at, and a copy of the first depth moves
 * of the searcher's currentLine.
 */
package com.calnozo.draughts;

public class Variation {
    public int score;
    public int depth;
    public MoveList line;
    private final MoveSearcher owner;

    public Variation(MoveSearcher owner, int depth, int score) {
        this.owner = owner;
        this.depth = depth;
        this.score = score;
        this.line = new MoveList(this.depth, 2);
        // The copy is needed because currentLine is overwritten as the search moves on to sibling
        // moves.
        for (int i = 0; i < this.depth; ++i) {
            this.line.addElement(owner.currentLine.elementAt(i));
        }
    }
}
