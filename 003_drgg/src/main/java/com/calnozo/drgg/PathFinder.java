package com.calnozo.drgg;

/**
 * Calculates alternate paths
 */
public class PathFinder {

    private PathFinder() {
    }

    /** minPriority of the merged paths found by the last scan, -1 if none */
    public static int lastSize;
    /** # of steps to be taken in current direction */
    public static int moveCount;
    /** Cell offset of the first step; steps alternate with secondStep */
    public static int firstStep;
    /** Cell offset that alternates with firstStep */
    public static int secondStep;

    /**
     * Prepare list with alternative paths.
     *
     * @param bd     board array
     * @param player player number
     * @return queue of alternative paths or <CODE>null</CODE> if the player has no pieces
     */
    public static MoveQueue findPaths(byte[] bd, int player) {
        MoveQueue paths = null;
        Move move = new Move();
        int col = player;
        int opp = player + 2;

        int i = 0;
        int stop = Geometry.cellCount;
        int step = 1;
        // player 0 scans the board backwards
        if (0 == player) {
            i = stop - 1;
            stop = -1;
            step = -1;
        }
        lastSize = -1;
        for (; i != stop; i += step) {
            int n = Geometry.cellAt(bd, i);
            if (n == col || n == opp) {
                move.set(i, i, null, 0);
                Geometry.setCell(bd, i, 7);
                MoveQueue result = tracePaths(bd, move, n, true);
                Geometry.setCell(bd, i, n);

                if (null == paths) {
                    paths = result;
                } else {
                    paths = paths.merge(result);
                }
                lastSize = paths.minPriority;
            }
        }
        if (null != paths) {
            paths.trimToSize();
        }
        return paths;
    }

    /**
     * Prepare list with alternative paths.
     *
     * @param bd     board array
     * @param move   a move with start cell = #piece, but no destination taken yet
     * @param player piece value of the moving piece
     * @param f      first flag, set to 'true' for first call, 'false' for recursion
     * @return queue of possible moves
     */
    private static MoveQueue tracePaths(byte[] bd, Move move,
                                        int player, boolean f) {
        int dir = 1 - 2 * (player & 1);
        MoveQueue paths = tracePath(bd, move, player, dir, f);
        if (player >= 2 || GameConfig.menCaptureBackward) {
            paths = paths.merge(
                    tracePath(bd, move, player, -dir, f && player >= 2));
        }
        return paths;
    }

    /**
     * Trace possible alternate paths.
     *
     * @param bd     board array
     * @param move   a move with start cell = #piece, but no destination taken yet
     * @param player piece value of the moving piece
     * @param dir    direction: 1=increasing rows, -1=decreasing
     * @param f      first flag, set to 'true' for first call, 'false' for recursion
     * @return queue of alternative paths for given checker
     */
    private static MoveQueue tracePath(byte[] bd, Move move, int player,
                                       int dir, boolean f) {
        int i;
        int col = (~player) & 1;
        int opp = col + 2;
        int n = -1;
        int unset = 7;
        int pos;
        Move next;
        MoveQueue result = new MoveQueue();
        MoveQueue paths;
        boolean isKing = player >= 2;
        boolean landFar = isKing && GameConfig.longLanding;
        boolean flying = isKing && GameConfig.flyingKings;

        byte start = move.cell;
        for (int side = 0; side < 2; ++side) {
            int p = start;
            setupScan(p, side, dir);

            paths = null;
            int inc = firstStep;
            int sum = firstStep + secondStep;
            for (i = moveCount; --i >= 0;) {
                p += inc;
                inc = sum - inc; // steps alternate between the two offsets
                n = Geometry.cellAt(bd, p);
                if (n != unset) {
                    break;
                }
                if (f) {
                    // first round: add empty square to possible moves
                    result.addMove(new Move(start, p, null, 0));
                }
                if (!flying) {// single-cell step
                    break;
                }
            }
            if ((i >= 0) && (n == col || n == opp)) {
                int step = 0;
                Geometry.setCell(bd, p, GameConfig.removeAtOnce ? 7 : 4);
                pos = p;
                next = move.branch(p, pos, (n == opp));
                for (; --i >= 0;) {
                    pos += inc;
                    if (Geometry.cellAt(bd, pos) != unset) {
                        break;
                    }
                    next.cell = (byte) pos;
                    MoveQueue sub = tracePaths(bd, next,
                            Move.promoted(pos, player, false),
                            false);
                    if (sub.size() > 0) {
                        if (step < 2) {
                            paths = sub;
                            step = 2;
                        } else {
                            paths = paths.merge(sub);
                        }
                    } else if (step < 2) {
                        if (step < 1) {
                            paths = new MoveQueue();
                            step = 1;
                        }
                        paths.addMove(new Move(next));
                    }
                    f = false;
                    if (!landFar) {
                        break;
                    }
                    inc = sum - inc;
                }
                Geometry.setCell(bd, p, n);

                result = result.merge(paths);
            }
        }
        return result;
    }

    /**
     * Checks whether current player (current game) has possible alternate paths.
     * @param bd board array
     * @param player player who is expected to move next
     */
    public static boolean hasPath(byte[] bd, int player) {
        int i;
        int col = player;
        int opp = player + 2;
        int n = 0;

        lastSize = -1;
        for (i = 0; i < Geometry.cellCount; ++i) {
            n = Geometry.cellAt(bd, i);
            if (n == col || n == opp) {
                if (hasOpening(bd, i, n, 1 - 2 * player)) {
                    return true;
                } else if ((GameConfig.menCaptureBackward || (n >= 2)) &&
                        hasOpening(bd, i, n, 2 * player - 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks whether the piece at the given square can capture in the given direction.
     * @param bd board array
     * @param pos current square
     * @param player piece value at the square
     * @param dir direction: 1=increasing rows, -1=decreasing
     */
    public static boolean hasOpening(byte[] bd, int pos, int player, int dir) {
        boolean flying = GameConfig.flyingKings && (player >= 2);
        int n = 7;
        int col = (player & 1) ^ 1;
        int opp = col + 2;
        int p = pos;

        for (int side = 0; side < 2; ++side) {
            setupScan(pos, side, dir);
            int inc = firstStep;
            int sum = firstStep + secondStep;
            int i = moveCount - 1;
            if (!flying && i > 1) {
                i = 1;
            }
            for (p = pos; --i >= 0;) {
                p += inc;
                inc = sum - inc;
                n = Geometry.cellAt(bd, p);
                if (n != 7) {
                    break;
                }
            }
            if (i >= 0 && (n == col || n == opp)) {
                if (Geometry.cellAt(bd, p + inc) == 7) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Setup steps and count for scanning in current dir from current pos on the given side */
    public static void setupScan(int pos, int side, int dir) {
        int width = Geometry.width;
        int row = pos / width;
        int col = pos % width;
        int parity = (row & 1) ^ Geometry.rowPar;
        int rows;
        if (dir > 0) {
            secondStep = width;
            rows = GameConfig.boardDim - row - 1;
        } else {
            secondStep = -width;
            rows = row;
        }
        int cols;
        if (side > 0) {
            cols = (width - col) * 2 - parity - 1;
            firstStep = secondStep + parity;
            secondStep += (parity ^ 1);
        } else {
            cols = col * 2 + parity;
            firstStep = secondStep - (parity ^ 1);
            secondStep -= parity;
        }
        moveCount = Math.min(cols, rows);
    }

    /**
     * Store the row of <code>cell</code> in firstStep and its doubled column
     * (mirrored when the view is inverted) combined with the row parity in secondStep.
     * @param cell current pos
     */
    public static void setDirection(int cell) {
        firstStep = cell / Geometry.width;
        secondStep = cell % Geometry.width;
        if (GameConfig.mirroredBoard) {
            secondStep = Geometry.width - secondStep - 1;
        }
        secondStep = (secondStep << 1) | (firstStep & 1);
    }
}
