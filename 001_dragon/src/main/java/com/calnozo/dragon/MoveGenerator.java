/*
 * Generates the moves of one side over a BoardCodec cell array. findMoves visits each of the
 * side's pieces, lifts it off the board, and lets walkBoth and walkDirection collect plain steps
 * and capture chains into RankedLists, which are merged into one result. A capture writes 4 (or 7
 * with removeAtOnce) over the jumped piece, recurses from every landing square and then puts the
 * piece back, so the board is as before when the search returns. setScan returns its results
 * through the static fields dirX, dirStep and scanLimit. walkDirection and canCapture copy those
 * into locals at once, because recursion overwrites them. hasCapture is a yes-or-no check that
 * builds no lists.
 */
package com.calnozo.dragon;

class MoveGenerator {

    private MoveGenerator() {
    }

    static RankedList findMoves(byte[] board, int side) {
        RankedList result = null;
        MovePath path = new MovePath();
        int plain = side;
        int marked = side + 2;
        int step = 1;
        int limit = BoardCodec.cellCount;
        int start = 0;
        // Side 0 scans from the highest index down, and side 1 from 0 up.
        if (side == 0) {
            start = limit - 1;
            limit = -1;
            step = -1;
        }
        bestScore = -1;
        while (start != limit) {
            int value = BoardCodec.cellAt(board, start);
            if (value == plain || value == marked) {
                path.set(start, start, null, 0);
                // The start square is emptied during the search, so a piece may pass over or land
                // on it; it is restored afterwards.
                BoardCodec.setCell(board, start, 7);
                RankedList found = walkBoth(board, path, value, true);
                BoardCodec.setCell(board, start, value);
                if (result == null) {
                    result = found;
                } else {
                    result = result.merge(found);
                }
                bestScore = result.bestScore;
            }
            start += step;
        }
        if (result != null) {
            result.trimToSize();
        }
        return result;
    }

    private static RankedList walkBoth(byte[] board, MovePath path, int piece, boolean addMoves) {
        // Side 0 moves toward higher rows (+1), side 1 toward lower rows (-1). The reverse
        // direction is searched for values 2 and 3, or for any piece when menCaptureBackward is set, but it
        // adds plain moves only for 2 and 3.
        int dir = 1 - 2 * (piece & 1);
        RankedList result = walkDirection(board, path, piece, dir, addMoves);
        if (piece >= 2 || GameConfig.menCaptureBackward) {
            result = result.merge(walkDirection(board, path, piece, -dir, addMoves && piece >= 2));
        }
        return result;
    }

    private static RankedList walkDirection(byte[] board, MovePath path, int piece, int direction, boolean addMoves) {
        // other is the opposing side bit and otherMark its 2-or-3 value.
        int other = ~piece & 1;
        int otherMark = other + 2;
        int value = -1;
        RankedList result = new RankedList();
        boolean marked = piece >= 2;
        boolean multi = marked && GameConfig.longLanding;
        boolean repeatEmpty = marked && GameConfig.flyingKings;
        byte end = path.end;
        // Pass 0 and pass 1 are the two diagonals that lead in this direction.
        for (int pass = 0; pass < 2; pass++) {
            int pos = end;
            setScan(pos, pass, direction);
            int remaining = scanLimit;
            int step = dirX;
            int altStep = dirX + dirStep;
            RankedList branch = null;
            while (true) {
                if (--remaining < 0) {
                    break;
                }
                // The step switches between two strides each cell because each line stores only
                // every other square. Example on 8x8, pass 0, direction 1 from index 5: steps of 4
                // then 3 reach 9 and 12, that is (2, 2) and (1, 3).
                pos += step;
                step = altStep - step;
                value = BoardCodec.cellAt(board, pos);
                if (value != 7) {
                    break;
                }
                if (addMoves) {
                    result.addRanked(new MovePath(end, pos, null, 0));
                }
                if (!repeatEmpty) {
                    break;
                }
            }
            // remaining at or above 0 means the scan stopped on a cell inside the diagonal, and
            // here that cell holds an opposing piece.
            if (remaining >= 0 && (value == other || value == otherMark)) {
                int state = 0;
                // mark the jumped piece so it cannot be taken twice
                BoardCodec.setCell(board, pos, GameConfig.removeAtOnce ? 7 : 4);
                int scan = pos;
                MovePath jump = path.extend(pos, scan, value == otherMark);
                // Each empty cell past the jumped piece is a landing square; the search stops at
                // the first occupied one.
                while (--remaining >= 0) {
                    scan += step;
                    if (BoardCodec.cellAt(board, scan) != 7) {
                        break;
                    }
                    jump.end = (byte) scan;
                    // Only captures are sought from the landing, because addMoves is false, using
                    // the piece value that MovePath.promoted gives for that square.
                    RankedList found = walkBoth(board, jump, MovePath.promoted(scan, piece, false), false);
                    if (found.size() > 0) {
                        // state 0 means nothing found yet, 1 means only chains that end here, and
                        // 2 means at least one chain that goes on. Once any landing leads on, the
                        // chains that end here are dropped and only the longer ones are merged.
                        if (state < 2) {
                            branch = found;
                            state = 2;
                        } else {
                            branch = branch.merge(found);
                        }
                    } else if (state < 2) {
                        if (state < 1) {
                            branch = new RankedList();
                            state = 1;
                        }
                        branch.addRanked(new MovePath(jump));
                    }
                    addMoves = false;
                    // Without longLanding, only the first empty square after the jumped piece is
                    // tried.
                    if (!multi) {
                        break;
                    }
                    step = altStep - step;
                }
                // The jumped piece gets its value back before the next pass.
                BoardCodec.setCell(board, pos, value);
                result = result.merge(branch);
            }
        }
        return result;
    }

    /**
     * Stops at the first capture found. Forward is +1 for side 0 and -1 for side 1. Backward is
     * tried only for 2 and 3, or for any piece when menCaptureBackward is set.
     */
    static boolean hasCapture(byte[] board, int side) {
        int plain = side;
        int marked = side + 2;
        bestScore = -1;
        for (int index = 0; index < BoardCodec.cellCount; index++) {
            int value = BoardCodec.cellAt(board, index);
            if (value == plain || value == marked) {
                if (canCapture(board, index, value, 1 - 2 * side)) {
                    return true;
                }
                if ((GameConfig.menCaptureBackward || value >= 2) && canCapture(board, index, value, 2 * side - 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean canCapture(byte[] board, int index, int piece, int direction) {
        // Only 2 and 3 under flyingKings may cross empty squares before the piece they jump.
        boolean marked = GameConfig.flyingKings && piece >= 2;
        int value = 7;
        int other = piece & 1 ^ 1;
        int otherMark = other + 2;
        for (int pass = 0; pass < 2; pass++) {
            setScan(index, pass, direction);
            int step = dirX;
            int altStep = dirX + dirStep;
            // One cell is kept for the landing square, and other pieces look only at the adjacent
            // cell. With scanLimit 1 the loop never runs, so no capture is possible on that
            // diagonal.
            int remaining = scanLimit - 1;
            if (!marked && remaining > 1) {
                remaining = 1;
            }
            int pos = index;
            while (--remaining >= 0) {
                pos += step;
                step = altStep - step;
                value = BoardCodec.cellAt(board, pos);
                if (value != 7) {
                    break;
                }
            }
            // step has already switched, so pos + step is the next cell along the same diagonal.
            if (remaining >= 0 && (value == other || value == otherMark) && BoardCodec.cellAt(board, pos + step) == 7) {
                return true;
            }
        }
        return false;
    }

    // Sets the alternating steps and the number of cells along a diagonal
    static void setScan(int index, int pass, int direction) {
        int stride = BoardCodec.halfStride;
        int row = index / stride;
        int col = index % stride;
        int parity = row & 1 ^ BoardCodec.parityFlip;
        int limit;
        // limit counts the lines left in that direction, and sc counts cells to the side edge in
        // the pass's sideways direction. Example: index 5 on 8x8, direction 1, pass 0 gives dirX
        // 4, dirStep 3 and scanLimit min(3, 6) = 3.
        if (direction > 0) {
            dirStep = stride;
            limit = GameConfig.cols - row - 1;
        } else {
            dirStep = -stride;
            limit = row;
        }
        int sc;
        if (pass > 0) {
            sc = (stride - col) * 2 - parity - 1;
            dirX = dirStep + parity;
            dirStep += parity ^ 1;
        } else {
            sc = col * 2 + parity;
            dirX = dirStep - (parity ^ 1);
            dirStep -= parity;
        }
        scanLimit = Math.min(sc, limit);
    }

    /**
     * Reuses dirX for the row and dirStep for x, mirrored with mirroredBoard. Example: index 5 with
     * halfStride 4 gives row 1 and x 3.
     */
    static void setCoords(int index) {
        dirX = index / BoardCodec.halfStride;
        dirStep = index % BoardCodec.halfStride;
        if (GameConfig.mirroredBoard) {
            dirStep = BoardCodec.halfStride - dirStep - 1;
        }
        dirStep = dirStep << 1 | dirX & 1;
    }

    /**
     * Scratch output of setScan and setCoords, shared by every caller.
     */
    static int dirX;
    static int dirStep;
    static int scanLimit;
    /**
     * Reset to -1 at each search and set from the merged list's bestScore after each piece.
     */
    static int bestScore;
}
