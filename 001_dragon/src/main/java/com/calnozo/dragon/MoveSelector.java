package com.calnozo.dragon;

/**
 * Builds a human move one cell at a time. history holds the cells already chosen, and candidates
 * the choices for the next cell.
 */
class MoveSelector {

    private EntryList candidates;  // selection dependent list
    private EntryList history;  // current move path
    private GameSession session;     // game logic
    private int index;
    private RankedList tree;
    private GameCanvas canvas;
    private boolean playerIsWhite;

    MoveSelector(GameSession session) {
        this.session = session;
        candidates = null;
        history = null;
    }

    void bindCanvas() {
        canvas = session.canvas;
    }

    void begin() {
        playerIsWhite = (session.moveIndex & 1) == 0;
        tree = session.board.candidates;
        candidates = tree.distinctKeys();
        int size = candidates.size();

        // Preselect the candidate at the board's last cell
        int lastMoveNumber = session.board.prevLast;
        index = 0;
        // Preselects the candidate on board.prevLast, falling back to the middle. With no
        // candidates, index becomes 0.
        while (index < size
                && candidates.getItem(index).cell != lastMoveNumber) {
            ++index;
        }
        if (index >= size) {
            index = (size - 1) / 2;
        }
        history = new EntryList();
        canvas.repaint();
    }

    void reset() {
        candidates = null;
        history = null;
    }
// select the given move

    void setIndex(int index) {
        this.index = index;
        canvas.repaint();
    }
// select the next/previous move

    void shiftIndex(int delta) {
        if (candidates == null) {
            return;
        }

        // Reverse the direction on a flipped board
        if (session.flipped) {
            delta = -delta;
        }
        int size = candidates.size();

        // Wrap around
        int i = (index + size + delta) % size;
        setIndex(i);
    }

    int currentCell() {
        // Returns -1 when nothing is selectable, which drawBoard never matches.
        if (candidates == null || index < 0) {
            return -1;
        }
        return candidates.getItem(index).cell;
    }
// choose the selected move

    void confirm() {
        commitMove(true);
    }

    /**
     * With commit false only the cell at index is added and the selection narrowed, never played.
     * With commit true the loop keeps adding cells while only one choice remains, so forced cells
     * are entered automatically.
     */
    void commitMove(boolean commit) {
        if (candidates == null) {
            return;
        }
        int size = candidates.size();
        int moveIndex = 0;
        boolean done = false;
        do {
            TierKey next = candidates.getItem(index);
            // Add the chosen cell
            int len = history.size();
            history.addItem(next);

            moveIndex = next.index;
            // The first cell, or an entry with a negative index, narrows by start cell. Otherwise
            // narrowing follows the matched path's prefix of the cells already chosen.
            if (moveIndex < 0 || len == 0) {
                candidates = tree.movesFrom(next.cell);
            } else {
                MovePath matchingPath = tree.itemAt(moveIndex);
                done = matchingPath.length() <= len;

                if (commit && done) {
                    session.makeMove(matchingPath);
                    return;
                }

                // Narrow the candidates to the chosen path prefix
                candidates = tree.findMatching(matchingPath.prefix(len));
            }
            // Select the item at the middle
            size = candidates.size();
            index = (size - 1) / 2;
        } while (commit && size <= 1 && !done);
        canvas.repaint();
    }
// undo last selection. Return false if already empty.

    boolean undoStep() {
        // Returns false when nothing has been chosen. Cells that had only one choice are removed
        // together, mirroring the automatic advance in commitMove.
        if (candidates == null || history.isEmpty()) {
            return false;
        }

        byte moveId;
        do {
            int i = history.size() - 1;

            moveId = history.getItem(i).cell;
            history.removeElementAt(i);
            if (i <= 0) {
                candidates = tree.distinctKeys();
                break;
            }
            TierKey item = history.getItem(i - 1);

            int itemIndex = item.index;
            if (itemIndex < 0) {
                candidates = tree.movesFrom(item.cell);
            } else {
                candidates = tree.findMatching(tree.itemAt(itemIndex).prefix(i - 1));
            }
        } while (candidates.size() <= 1);

        // Select the cell just removed
        index = candidates.indexOfCell(moveId);
        canvas.repaint();
        return true;
    }

    boolean isInHistory(int cellIndex) {
        if (history == null) {
            return false;
        }
        return history.contains(new TierKey(cellIndex, -1));
    }

    EntryList nextCandidates() {
        return candidatesAt(index);
    }

    EntryList candidatesAt(int index) {
        if (candidates == null || index >= candidates.size()) {
            return null;
        }
        TierKey item = candidates.getItem(index);
        int len = history.size();

        // Find valid moves starting with the same cell
        int itemIndex = item.index;
        if (itemIndex < 0) {
            return tree.movesFrom(item.cell);
        } else {
            MovePath matchingPath = tree.itemAt(itemIndex);
            return tree.findMatching(matchingPath.prefix(len));
        }
    }

    boolean selectDirection(int dx, int dy) {
        return selectWithin(index, dx, dy);
    }

    /**
     * Keeps only destinations lying in the sign direction (dx, dy) at any distance. A step from
     * (2,2) to (5,5) counts as (1,1).
     */
    boolean selectWithin(int c, int dx, int dy) {
        if (candidates == null || c >= candidates.size()) {
            return false;
        }

        // Reverse the direction on a flipped board
        if (session.flipped) {
            dx = -dx;
            dy = -dy;
        }
        byte cellIndex = candidates.getItem(c).cell;
        int[] coords = BoardCodec.toCoords(cellIndex);
        int[] offset = new int[2];
        EntryList destinations = candidatesAt(c);
        int size = destinations.size();

        while (--size >= 0) {
            byte destIndex = destinations.getItem(size).cell;
            int[] toCoords = BoardCodec.toCoords(destIndex);
            int tdx = sign(toCoords[0] - coords[0]);
            int tdy = sign(toCoords[1] - coords[1]);

            if (tdx != dx || tdy != dy) {
                destinations.removeItem(size);
            }
        }
        size = destinations.size();
        if (size <= 0) {
            return false;
        } else {
            index = c;
            // commitMove adds cell c to history, and the filtered destinations then replace the
            // list it built.
            commitMove(false);

            // Override commitMove assignment
            candidates = destinations;

            // Pick the move of interest
            // by setting the selector to the middle item.
            index = (size - 1) / 2;

            // A single matching destination is played at once.
            if (size == 1) {
                confirm();
            }
            canvas.repaint();
            return true;
        }
    }

    private static int sign(int i) {
        if (i > 0) {
            i = 1;
        } else if (i < 0) {
            i = -1;
        }
        return i;
    }

    int indexIn(EntryList list, int cellIndex) {
        if (list == null) {
            return -1;
        }
        return list.indexOf(new TierKey(cellIndex, -1));
    }

    int indexOfCell(int cellIndex) {
        return indexIn(candidates, cellIndex);
    }

    void restart() {
        // The index is not reset here, so it must be set before the next selection is read.
        history.removeAllElements();
        candidates = session.board.candidates.distinctKeys();
    }
}
