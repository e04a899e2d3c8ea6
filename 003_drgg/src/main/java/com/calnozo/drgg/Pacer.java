/*
 * Picks the computer's move for the side given by the parity of clock.moveCount. nextMove either
 * takes the head of the cached bestLine or runs rootSearch, which scores every candidate with a
 * negamax alphaBeta over PathFinder move lists and evaluate at the leaves. rootSearch keeps all
 * lines that tie the best; without give-away, pruneRoot and scoreLine narrow them before one is
 * picked at random. addMove must see the human's reply before the next nextMove. Every node shares
 * scratchLine, pieceCounts, threats, positions, side and currentSide, so start must run first, and
 * startSearch stops any running SearchThread before starting another.
 */
package com.calnozo.drgg;

import java.util.Vector;

/**
 * The computer player: a negamax alpha-beta search on a background thread. The predicted
 * continuation is kept in bestLine, so that without give-away the next reply can be played
 * without searching again.
 */
public class Pacer {

    /**
     * One weight per playable cell of an 8-column board (width 4 by 8 rows), written from side 0's
     * view with row 0 first. scoreLine adds weight × 50 for each of our men it meets before any
     * opposing king. It mirrors the index with ^3 on a mirrored board and reverses it for side 1.
     */
    private static final byte[] smallBoardWeights = {
        4, 10, 4, 10,
        4, 4, 6, 8,
        4, 4, 6, 6,
        4, 8, 8, 4,
        4, 4, 6, 6,
        4, 4, 4, 4,
        4, 4, 4, 4,
        4, 4, 4, 4};

    /**
     * The table for 10-column boards: 5 cells by 10 rows. start picks it when boardColumns is 10
     * or more, so its 50 entries must match cellCount there.
     */
    private static final byte[] largeBoardWeights = {
        10, 4, 10, 4, 10,
        4, 4, 5, 6, 8,
        4, 4, 5, 6, 6,
        4, 6, 8, 6, 4,
        4, 6, 8, 6, 4,
        4, 4, 4, 4, 4,
        4, 4, 4, 4, 4,
        4, 4, 4, 4, 4,
        4, 4, 4, 4, 4,
        4, 4, 4, 4, 4};

    /** Per skill level 0..4: search depth, longest line, extra plies */
    private static final int[] searchDepths = {1, 2, 3, 4, 5};
    /**
     * Used as lineLength. When the side to move has no pending capture, alphaBeta evaluates at
     * this depth whatever the extension. With a capture pending the line goes on, so scratchLine
     * can grow past it.
     */
    private static final int[] depthLimits = {2, 3, 5, 6, 7};
    /**
     * Used as extraDepth. Past searchDepth, a line ends only once extension reaches this value.
     * Extension counts the consecutive plies whose move list had minPriority 0. In deepSearch,
     * nextMove raises extraDepth to at least 3.
     */
    private static final int[] depthExtras = {1, 2, 2, 3, 3};

    /** Cells used as virtual targets for spare kings */
    private static int[] spareKingTargets = {3, 28};

    public GameClock clock;
    /** Moves of the line being searched; slot n holds the move at ply n */
    public MoveQueue scratchLine;
    /** Search thread */
    public Thread worker;

    private RandomSource random;
    private Geometry board;
    /**
     * Side to move at the root, from the parity of clock.moveCount. The side to move at ply depth
     * is rootSide + depth & 1; + binds before &, so depth 1 is the other side.
     */
    private int rootSide;
    private int currentSide;
    /**
     * The side the engine plays for, set by nextMove. scoreLine, parityScore, evaluateRegion and
     * evaluatePattern all grade positions from this side.
     */
    private int side;
    /**
     * Number of our kings whose PathFinder steps are equal, as counted by evaluatePattern.
     * scoreLine reads it right after calling evaluatePattern.
     */
    private int pinCount;
    private int searchDepth;
    private int extraDepth;
    private int lineLength;
    private byte[] weights;
    /**
     * Scratch tallies shared by evaluate and scoreLine. pieceCounts[v] and
     * positions[v][0..count-1] list the cells of pieces of value v (0..3); threats counts edge
     * threats per side.
     */
    private int[] pieceCounts;
    private int[] threats;
    private int[][] positions;
    /**
     * Cached continuation: its moves alternate between the side that searched and its opponent,
     * head first. nextMove takes off our move and addMove takes off the expected reply.
     */
    private MoveQueue bestLine;
    /**
     * Our planned move after a reply that differed from the cache. rootSearch swaps it to the
     * front of the candidates and then clears it.
     */
    private Move avoidMove;
    private int lowThreshold;
    private int highThreshold;
    private int sign;
    /**
     * Written by the thread that calls stopSearch and polled by the search thread; it is volatile
     * so the worker sees the change.
     */
    private volatile boolean aborted;
    /**
     * Set by nextMove in sparse endgames and cleared only by start, so once set it holds for the
     * rest of the game. It changes how evaluate counts threats, how pruneRoot draws lots and which
     * patterns evaluatePattern checks.
     */
    private boolean deepSearch;

    public Pacer(GameClock clock) {
        this.clock = clock;
    }

    /** Reset the engine for a new game */
    public void start() {
        random = new RandomSource();
        board = clock.board;
        worker = null;
        // with this many pieces on the smaller side the skill is capped at 2; below highThreshold
        // the search may go deeper
        lowThreshold = Geometry.pieceCount - Geometry.width / 2;
        // Example, 8x8 with 12 pieces a side and width 4: lowThreshold is 10 and highThreshold is
        // 4. The skill cap holds while both sides keep 10 or more pieces, and deeper search may
        // start once one side has 3 or fewer.
        highThreshold = Geometry.width;
        // flips the score of a side without moves: give-away inverts it
        sign = 1 - 2 * GameConfig.hintLevel;
        pieceCounts = new int[4];
        threats = new int[4];
        // One row per piece value, each sized pieceCount, the number of pieces a side starts with.
        positions = new int[4][Geometry.pieceCount];
        bestLine = null;
        avoidMove = null;
        // Chosen by column count; scoreLine indexes either table by cell.
        weights = (GameConfig.boardColumns >= 10) ? largeBoardWeights : smallBoardWeights;
        deepSearch = false;
    }

    /** Stop the search thread: it polls aborted on every node, so join returns soon */
    public void stopSearch() {
        if (worker != null && worker.isAlive()) {
            aborted = true;
            try {
                // Waits for the worker to return. aborted stays true afterwards, so startSearch
                // must clear it before the next search.
                worker.join();
            } catch (InterruptedException ex) {
                // If interrupted while waiting, this returns at once and leaves worker set.
                return;
            }
        }
        worker = null;
    }

    /** Stop the search and drop the cached line */
    public void clear() {
        stopSearch();
        bestLine = null;
        avoidMove = null;
    }

    /** Play a random legal move for the side to move */
    public void playRandomMove() {
        // Uses board.queue from the latest Geometry.isActive call, so that call must come first
        // and must have found at least one move.
        MoveQueue candidates = board.queue;
        clock.makeMove(candidates.moveAt(random.nextScaled(candidates.size())));
    }

    /** Start the search on a background thread */
    public void startSearch() {
        // one search at a time: scratchLine, pieceCounts and positions are shared
        stopSearch();
        // cleared here, before the worker runs: stopSearch leaves it true, and a stop may come
        // before the worker's first step
        aborted = false;
        worker = new SearchThread(this);
        // Runs just below normal priority. Together with the Thread.yield on every alphaBeta node,
        // this leaves time for the other threads.
        worker.setPriority(Thread.NORM_PRIORITY - 1);
        worker.start();
    }

    /**
     * Choose the move to play.
     * @return the move, or <CODE>null</CODE> if the search was aborted
     */
    public Move nextMove() {
        // Legal moves set by Geometry.isActive; rootSearch may reorder them in place.
        MoveQueue candidates = board.queue;
        // a cached line is played on only without give-away
        if (bestLine == null || GameConfig.hintLevel != 0) {
            // a forced move needs no search
            if (candidates.size() == 1) {
                avoidMove = null;
                return candidates.moveAt(0);
            }

            // With undoLimit 0, the commands stay disabled during the search; Geometry.record
            // turns them back on once the move is played.
            if (GameConfig.undoLimit == 0) {
                clock.view.setCommandsEnabled(false);
            }
            System.gc();

            side = clock.moveCount & 1;
            int depthIndex = clock.skill;
            // Example: skill 1 becomes 1 or 0, and skill 4 becomes 2 either way because of the
            // min. Only depthIndex changes here, so pruneRoot still reads the unreduced
            // clock.skill.
            if (GameConfig.timeLimitMode == 2 && depthIndex > 0) {
                // Blitz: one level weaker at random, at most level 2
                depthIndex = Math.min(depthIndex - random.nextBits(1), 2);
            }
            searchDepth = searchDepths[depthIndex];
            extraDepth = depthExtras[depthIndex];
            lineLength = depthLimits[depthIndex];

            // limit the depth while many pieces remain
            int threshold = Math.min(board.counts[0], board.counts[1]);
            if (threshold >= lowThreshold) {
                if (depthIndex > 2) {
                    depthIndex = 2;
                    searchDepth = searchDepths[depthIndex];
                    extraDepth = depthExtras[depthIndex];
                    lineLength = depthLimits[depthIndex];
                }
            } else if (threshold < highThreshold) {
                // search deeper when few pieces remain
                if (board.kings[side ^ 1]) {
                    deepSearch = true;
                    extraDepth = Math.max(extraDepth, 3);
                }
            }

            Vector lines = rootSearch(candidates);
            // rootSearch returns null when aborted, so this check must come before lines is used.
            // Dropping the cache and avoidMove makes the next call search afresh.
            if (aborted) {
                bestLine = null;
                avoidMove = null;
                return null;
            }

            int count = lines.size();
            // pruneRoot keeps at most the first line with the highest scoreLine value. The random
            // pick below therefore varies play mainly with give-away, or in the first two moves
            // where pruneRoot keeps every line.
            if (count > 1 && GameConfig.hintLevel == 0) {
                lines = pruneRoot(lines);
                count = lines.size();
            }
            // equal lines are picked at random so that play varies
            bestLine = ((ScoredLine) lines.elementAt(random.nextScaled(count))).line;
        }

        // the rest of the line stays cached for the next turn
        Move move = bestLine.moveAt(0);
        bestLine.removeElementAt(0);
        avoidMove = null;
        return move;
    }

    /**
     * Follow the human's move in the cached line.
     * @param move the human's move
     */
    public void addMove(Move move) {
        if (bestLine == null) {
            return;
        }
        // Example: the cache is [their reply R, our move M, ...]. If the human plays R, M becomes
        // the head for nextMove. Otherwise M goes into avoidMove and the cache is dropped. A cache
        // of one move is simply dropped.
        if (bestLine.size() >= 2) {
            // the reply we expected: our next move becomes the head
            if (bestLine.moveAt(0).equals(move)) {
                bestLine.removeElementAt(0);
                return;
            }
            // else our planned follow-up is searched first next time
            avoidMove = bestLine.moveAt(1);
        }
        bestLine = null;
    }

    private Vector rootSearch(MoveQueue candidates) {
        rootSide = clock.moveCount & 1;
        // MIN_VALUE + 1 so that negating cannot overflow
        int threshold = Integer.MIN_VALUE + 1;
        int best = Integer.MIN_VALUE + 1;
        byte[] cells = board.cells;
        byte[] scratch = new byte[Geometry.cellCount];
        scratchLine = new MoveQueue(lineLength, 2);
        int size = candidates.size();
        Vector lines = new Vector(size);

        if (size <= 1) {
            return lines;
        }

        // The starting extension: 1 when the root list has minPriority 0, else 0. This matches
        // what alphaBeta would have counted for this ply.
        int repeatSymmetry = (candidates.minPriority == 0) ? 1 : 0;
        if (avoidMove != null) {
            // The move is searched first, so its score sets threshold early and the narrower
            // windows can cut later moves. Index 0 needs no swap, and a negative index means it
            // was not found.
            int index = candidates.indexOf(avoidMove);
            if (index > 0) {
                Move move = candidates.moveAt(index);
                candidates.setElementAt(candidates.elementAt(0), index);
                candidates.setElementAt(move, 0);
            }
            avoidMove = null;
        }

        // slot 0 holds the root move
        scratchLine.removeAllElements();
        scratchLine.addElement(null);

        for (int m = 0; m < size; ++m) {
            Move move = candidates.moveAt(m);
            // scratch is reused for every candidate; writeTo copies all of cells into it before
            // applying the move.
            move.writeTo(cells, scratch);
            scratchLine.setElementAt(move, 0);

            // The child's beta is -threshold, so a reply scoring above it proves this root move
            // worse than the best so far. Example: a best of 50 gives beta -50, and only root
            // scores below 50 are cut. An exact tie of 50 is therefore searched fully and kept
            // below.
            ScoredLine line = alphaBeta(1, scratch, repeatSymmetry, Integer.MIN_VALUE + 1, -threshold);
            if (aborted) {
                return null;
            }

            // keep every line that ties the best
            int score = -line.score;
            // score >= threshold keeps ties, and a strictly better score empties the list first.
            // threshold only rises, and after the first kept line it equals best.
            if (score >= threshold) {
                if (score > best) {
                    lines.removeAllElements();
                    best = score;
                }
                lines.addElement(line);
                threshold = score;
            }
        }
        return lines;
    }

    /** Alpha-beta search, negamax form */
    private ScoredLine alphaBeta(int depth, byte[] board, int extension, int alpha, int beta) {
        // Yields on every node so that other threads can run during the search.
        Thread.yield();

        if (aborted) {
            // The returned value is thrown away, because every caller checks aborted right after
            // the call.
            return new ScoredLine(this, depth, Integer.MIN_VALUE + 3);
        }

        // evaluate at the end of the line unless a capture is pending
        currentSide = rootSide + depth & 1;
        if (!PathFinder.hasPath(board, currentSide)) {
            if (depth >= lineLength || depth >= searchDepth && extension >= extraDepth) {
                return new ScoredLine(this, depth, evaluate(depth, board));
            }
        }

        MoveQueue moves = PathFinder.findPaths(board, currentSide);
        int count;
        if (moves == null || (count = moves.size()) == 0) {
            // Having no legal move loses for the side to move. The value is above MIN_VALUE + 1,
            // so negating it in the caller cannot overflow.
            return new ScoredLine(this, depth, (Integer.MIN_VALUE + 10) * sign);
        }

        // quiet moves extend the line
        if (moves.minPriority == 0) {
            extension++;
        } else {
            extension = 0;
        }

        // One child board per node, rewritten by writeTo for each move; the recursion uses it only
        // until the call returns.
        byte[] child = new byte[Geometry.cellCount];
        ScoredLine best = null;
        int bestValue = Integer.MIN_VALUE + 1;
        // The first time this depth is reached, scratchLine grows to depth + 1 slots, so
        // setElementAt below has a slot to write.
        if (scratchLine.size() <= depth) {
            scratchLine.addElement(null);
        }

        for (int m = 0; m < count; ++m) {
            Move move = moves.moveAt(m);
            move.writeTo(board, child);
            scratchLine.setElementAt(move, depth);

            ScoredLine reply = alphaBeta(depth + 1, child, extension, -beta, -alpha);
            if (aborted) {
                return reply;
            }

            int score = -reply.score;
            boolean newBest = score > bestValue;
            // Example: with score 500, a new reply line of length 4 against an old one of 6 gives
            // (4 - 6) × 1 < 0, so the new, shorter line wins. With a negative score, the longer
            // line wins.
            if (score == bestValue) {
                // equal scores: the shorter line when winning, the longer when losing
                newBest = (reply.length - best.length) * ((score >= 0) ? 1 : -1) < 0;
            }
            if (!newBest) {
                continue;
            }

            best = reply;
            bestValue = score;
            // The stored score is from this node's view, and the parent negates it again.
            best.score = score;
            // The strict > cuts only on scores above beta; rootSearch relies on this to keep exact
            // ties with its best root move.
            if (score > beta) {
                break;
            }
            if (score > alpha) {
                alpha = score;
            }
        }
        return best;
    }

    /** Grade the position for the side to move at depth */
    private int evaluate(int depth, byte[] board) {
        int score = 0;
        int maxPieces = Geometry.pieceCount;
        // In the flying endgame, a count over kings replaces the edge check on men.
        boolean flyingEndgame = deepSearch && GameConfig.flyingKings;

        for (int k = 0; k < 4; ++k) {
            pieceCounts[k] = 0;
            threats[k] = 0;
        }

        int i;
        // Cells run row by row, width per row, so stepping boardColumns (two rows) from file
        // visits one cell position on every second row. Example, 8 columns: file 5 visits cells 5,
        // 13, 21 and 29, all on odd rows. Over all files, each cell is visited once.
        for (int file = 0; file < GameConfig.boardColumns; ++file) {
            int lastPawn = -2;
            int best = 100 + 1;

            for (int m = file; m < Geometry.cellCount; m += GameConfig.boardColumns) {
                int v = Geometry.cellAt(board, m);
                if (v < 4) {
                    // Pieces are recorded before the give-away check, so only the threat counts
                    // are skipped when hintLevel is set.
                    positions[v][pieceCounts[v]++] = m;
                    if (GameConfig.hintLevel != 0) {
                        continue;
                    }

                    // count threats for pieces on the edges of the board
                    if (flyingEndgame) {
                        if (v >= 2) {
                            PathFinder.setDirection(m);
                            if (PathFinder.firstStep == PathFinder.secondStep) {
                                threats[v & 1]++;
                            }
                        }
                    } else {
                        // Only the first piece met in this scan is tested: the one nearest row 0,
                        // and only if it is a side-1 man. Since side 1 promotes on row 0, this is
                        // its most advanced man here. Any other first piece sets best to 100,
                        // which ends the test.
                        if (best == 100 + 1) {
                            if (v != 1) {
                                best = 100;
                            } else {
                                best = evaluateEdge(board, m, 1);
                                if (best < 100) {
                                    threats[v]++;
                                }
                            }
                        }
                        // lastPawn follows the last piece met: its cell if it is a side-0 man,
                        // else -1. After the scan, that man, the one nearest side 0's promotion
                        // row, gets the same edge test.
                        lastPawn = (v == 0) ? m : -1;
                    }
                }
            }
            if (lastPawn >= 0 && evaluateEdge(board, lastPawn, 0) < 100) {
                threats[0]++;
            }
        }

        if (flyingEndgame) {
            for (int q = 0; q < 2; ++q) {
                if ((i = threats[q]) <= 0) {
                    continue;
                }
                // A count of 1 or 2 stays as it is; 3 or more becomes 1.
                if (i > 2) {
                    threats[q] = 1;
                }
            }
        }

        for (int q = 0; q < 2; ++q) {
            int opp = q ^ 1;

            // more points for fewer opposing pieces
            int pieces = maxPieces - pieceCounts[opp] - pieceCounts[opp + 2];
            pieces *= 3;
            // The king bonus depends on the rules. Without flying kings it is 2 per king. With
            // flying kings it is 3 × (i + 3) / 2, so 1 king gives 6. With long landing it is 3 ×
            // (i + 4), so 1 king gives 15.
            if ((i = pieceCounts[q + 2]) > 0) {
                if (!GameConfig.flyingKings) {
                    pieces += 2 * i;
                } else if (!GameConfig.longLanding) {
                    pieces += 3 * (i + 3) / 2;
                } else {
                    pieces += 3 * (i + 4);
                }
            }

            int threatCount = threats[q];
            if (!flyingEndgame && threatCount > 0) {
                // Outside the flying endgame, threats add threatCount + 1, doubled with long
                // landing. For example, 2 threats add 3, or 6.
                pieces += (GameConfig.longLanding ? 2 : 1) * (threatCount + 1);
            }

            // grow the score faster than the material
            pieces *= 100 * (19 + pieces);

            // Side 0 adds and side 1 subtracts, so score is from side 0's view until the flip
            // below.
            if (q == 0) {
                score += pieces;
            } else {
                score -= pieces;
            }
        }

        // flip for the side to move; give-away flips once more
        if (((rootSide + depth + GameConfig.hintLevel) & 1) != 0) {
            score = -score;
        }
        return score;
    }

    /** Grade an edge of the board: 100 if no threat, else the edge index 0..3 */
    private int evaluateEdge(byte[] board, int start, int side) {
        // edgeIndex becomes the number of rows left to the man's promotion row: the row itself for
        // side 1, or boardDim - row - 1 for side 0. On 8 rows, a side-0 man on row 5 gets 2. Only
        // 0..3 are graded.
        int edgeIndex = start / Geometry.width;
        int sign = -1;
        if (side == 0) {
            edgeIndex = GameConfig.boardDim - edgeIndex - 1;
            sign = 1;
        }
        if (edgeIndex >= 4) {
            return 100;
        }

        int opponent = side ^ 1;
        // steps moves two rows toward the promotion row: +boardColumns for side 0 and
        // -boardColumns for side 1.
        int steps = GameConfig.boardColumns * sign;
        boolean[] danger = new boolean[2];
        int[] range = new int[2];
        int[] pivot = new int[2];
        int[] stride = new int[2];

        // PathFinder.setupScan leaves its results in static fields, so each direction's range and
        // offsets are copied out before the next call overwrites them.
        for (int d = 0; d < 2; ++d) {
            PathFinder.setupScan(start, d, sign);
            range[d] = PathFinder.moveCount;
            pivot[d] = PathFinder.firstStep;
            stride[d] = PathFinder.secondStep;
        }
        for (int d = 0; d < 2; ++d) {
            danger[d] = false;
            int rd = range[d];
            if (rd <= 0) {
                continue;
            }
            // With 2 or 3 rows to go and a range of 2 or more, the direction is skipped when the
            // cell beside start on that side (start - 1 or start + 1) holds an opposing man. Kings
            // do not count, since the value must equal opponent.
            if (edgeIndex > 1 && rd >= 2 && Geometry.cellAt(board, start + (d == 0 ? -1 : 1)) == opponent) {
                continue;
            }

            // is the path ahead clear?
            int m = start + pivot[d];
            // Danger needs the first (edgeIndex + 1) / 2 cells from start + pivot, two rows apart,
            // to be empty (7). edgeIndex 0 checks none, 1 or 2 checks one cell, and 3 checks two.
            // rd falls below 0 only when no piece was met.
            for (rd = (edgeIndex + 1) / 2; --rd >= 0;) {
                if (Geometry.cellAt(board, m) < 7) {
                    break;
                }
                m += steps;
            }
            if (rd < 0) {
                danger[d] = true;
            }
        }

        for (int d = 0; d < 2; ++d) {
            if (!danger[d]) {
                continue;
            }
            int rd = range[d];
            // A range of 1 or less returns at once when 0..2 rows remain, or, with 3 rows, when
            // the other direction is also open.
            if (rd <= 1) {
                if (edgeIndex < 3 || danger[1 - d]) {
                    return edgeIndex;
                }
                continue;
            }

            // Otherwise the path must also be free of blockers. edgeIndex / 2 cells from start +
            // pivot + stride, two rows apart, are searched for an opposing man; with backward
            // captures the search begins two rows further back and covers one cell more. If none
            // is found, edgeIndex is returned.
            int m = start + pivot[d] + stride[d];
            rd = edgeIndex / 2;
            if (GameConfig.menCaptureBackward) {
                m -= steps;
                rd++;
            }

            // does an opposing piece block this path?
            for (; --rd >= 0;) {
                if (Geometry.cellAt(board, m) == opponent) {
                    break;
                }
                m += steps;
            }
            if (rd < 0) {
                return edgeIndex;
            }
        }
        return 100;
    }

    /** Rescore the best root lines and keep the top one */
    private Vector pruneRoot(Vector lines) {
        // In the first two moves of the game all tied lines are kept, so nextMove picks among them
        // at random.
        if (clock.moveCount < 2) {
            return lines;
        }
        int best = Integer.MIN_VALUE + 1;
        int size = lines.size();
        int depthIndex = clock.skill;
        boolean fullScore = true;
        // weak levels sometimes use the simple score
        if (depthIndex < 2) {
            depthIndex += 2;
            if (!deepSearch) {
                depthIndex <<= 1;
            }
            if (random.nextScaled(depthIndex) == 0) {
                fullScore = false;
            }
        }
        Vector pruned = new Vector(size);
        for (int k = 0; k < size; ++k) {
            ScoredLine line = (ScoredLine) lines.elementAt(k);
            int score = scoreLine(line, fullScore);
            // The strict > keeps the first line with the top score, and each new best empties
            // pruned, so at most one line remains.
            if (score > best) {
                pruned.removeAllElements();
                best = score;
                pruned.addElement(line);
            }
        }
        return pruned;
    }

    /** Grade a line of the search; trims the line after its captures */
    private int scoreLine(ScoredLine scored, boolean fullScore) {
        int threatSquare = 100;
        MoveQueue moves = scored.line;
        int anchor = 0;

        // the last capture of the line
        int lastJump = scored.length;
        for (lastJump--; lastJump > 0 && moves.moveAt(lastJump).priority() == 0; lastJump--) {
        }
        lastJump++;

        // play the first move and check for repeats
        byte[] scratch = new byte[Geometry.cellCount];
        Move path = moves.moveAt(0);
        path.writeTo(board.cells, scratch);
        // Read from board.cells, which still holds the position before the first move.
        int attacker = Geometry.cellAt(board.cells, path.start);
        if (attacker < 2) {
            anchor = 1;
        } else if (board.counts[side] >= board.counts[side ^ 1] && board.countRepeats(scratch, 0x13) > 0) {
            // a king move that repeats a position while not behind
            return Integer.MIN_VALUE + 2;
        }

        // follow the line up to its last capture
        int lineLength;
        // Replays moves 1 onward on scratch. From lastJump on, it stops at the first ply where
        // PathFinder.hasPath is false for the side that just moved (currentSide ^ 1).
        for (lineLength = 1; lineLength < scored.length; lineLength++) {
            currentSide = rootSide + lineLength & 1;
            if (lineLength >= lastJump && !PathFinder.hasPath(scratch, currentSide ^ 1)) {
                break;
            }
            path = moves.moveAt(lineLength);
            // threatSquare records the first odd ply that captures, odd plies being the opponent's
            // moves; it stays 100 when no such ply captures.
            if (threatSquare >= 100 && (lineLength & 1) != 0 && path.priority() != 0) {
                threatSquare = lineLength;
            }
            path.writeTo(scratch, scratch);
        }

        // Trims the ScoredLine's moves in place, so a chosen bestLine ends where the replay
        // stopped.
        for (int k = moves.size() - 1; k >= lineLength; k--) {
            moves.removeElementAt(k);
        }
        scored.length = lineLength;
        // shorter lines rank higher
        int score = 64 - lineLength;
        if (!fullScore) {
            return score;
        }
        // Later opponent captures weigh more: a first capture at ply 3 adds 300, and no capture
        // adds 10000.
        score += threatSquare * 100;

        // count pieces and score their placement
        int oppSide = 3 - side;
        int advance = 0;
        int center = 0;
        for (int k = 0; k < 4; ++k) {
            pieceCounts[k] = 0;
        }
        for (int m = 0; m < Geometry.cellCount; ++m) {
            int v = Geometry.cellAt(scratch, m);
            if (v > 3) {
                continue;
            }
            positions[v][pieceCounts[v]++] = m;
            if (v != side) {
                continue;
            }

            // board weights while no opposing king is seen
            if (pieceCounts[oppSide] == 0) {
                int cell = m;
                if (GameConfig.mirroredBoard) {
                    cell ^= 3;
                }
                if (side != 0) {
                    cell = Geometry.cellCount - cell - 1;
                }
                center += weights[cell] * 50;
                continue;
            }

            // prefer advanced men
            int row = m / Geometry.width;
            if (v != 0) {
                row = GameConfig.boardDim - row - 1;
            }
            advance += row;
        }
        // score doubles here before placement is added. Example: lineLength 4 and threatSquare 3
        // give 60 + 300 = 360, which becomes 720 + advance + center.
        score += score + advance + center;

        // With flying kings and at least one king of ours, endgame patterns score; otherwise
        // parity and piece pairing do.
        if (GameConfig.flyingKings && pieceCounts[2 + side] != 0) {
            score += evaluatePattern();
            if (anchor != 0 && pinCount <= 0) {
                // path is the last move replayed by the loop above, or the first move if none was
                // replayed. A man's move keeps anchor only if this difference, negated for side 1,
                // is not negative.
                PathFinder.setDirection(path.start);
                int diagonal = PathFinder.firstStep - PathFinder.secondStep;
                if (side != 0) {
                    diagonal = -diagonal;
                }
                if (diagonal < 0) {
                    anchor = 0;
                }
            }
        } else {
            int majority = parityScore();
            // The result is negated for a line of odd length, and its sign tells evaluateRegion
            // whether their kings count on a tie.
            if ((lineLength & 1) != 0) {
                majority = -majority;
            }
            score += majority * 100000 + evaluateRegion(majority > 0);
        }

        // favour lines that start with a man's move
        if (anchor != 0) {
            // anchor is 1 only when the first move was a man's, and the flying-king branch above
            // may have cleared it.
            score += 10000000;
        }
        return score;
    }

    /** 1 when an odd number of pieces stand on even rows, -1 otherwise; 0 if kings differ */
    private int parityScore() {
        int pawnSum = pieceCounts[side] + pieceCounts[side + 2];
        // pieceCounts[side] is in both sums, so the test compares our kings with theirs (value 3 -
        // side). Example: 2 kings each passes, while 2 against 1 returns 0.
        int opponentSum = pieceCounts[side] + pieceCounts[3 - side];
        if (pawnSum != opponentSum) {
            return 0;
        }
        int ones = 0;
        for (int piece = 0; piece < 4; ++piece) {
            int count = pieceCounts[piece];
            for (int k = 0; k < count; ++k) {
                // The row is cell / width, and rows 0, 2, 4 and so on count. Example: 3 such
                // pieces give 1, and 4 give -1.
                if ((positions[piece][k] / Geometry.width & 1) == 0) {
                    ones++;
                }
            }
        }
        return (ones & 1) * 2 - 1;
    }

    /** Grade the position by pairing our pieces with their targets */
    private int evaluateRegion(boolean anchor) {
        int ourSide = side;
        int ourPawns = pieceCounts[ourSide];
        int ourKingType = 2 + ourSide;
        int ourKings = pieceCounts[ourKingType];
        int ourTotal = ourPawns + ourKings;
        int theirSide = side ^ 1;
        int theirPawns = pieceCounts[theirSide];
        int theirKingType = 2 + theirSide;
        int theirKings = pieceCounts[theirKingType];
        int theirTotal = theirPawns + theirKings;
        // Having no pieces of ours gives the lowest result, and none of theirs the highest.
        if (ourTotal <= 0) {
            return Integer.MIN_VALUE + 7;
        }
        // a win leaves room for the line score that scoreLine adds to it
        if (theirTotal <= 0) {
            return Integer.MAX_VALUE / 2;
        }

        // ignore their kings unless ours outnumber them
        if (ourKings < theirKings || ourKings == theirKings && !anchor) {
            theirKings = 0;
            theirTotal = theirPawns;
        }

        int biasDirection = (ourSide == 0) ? 1 : -1;
        int ourPick = 0;
        int theirPick = 0;
        int extra = 0;
        int bias0 = 0;
        int jumpCount = 0;
        int guardOffset = -1;

        if (ourKings > theirKings) {
            // virtual targets for our spare kings
            extra = Math.min(ourKings - theirKings, spareKingTargets.length);
            if (theirKings > 0) {
                // their most spread out king
                int maxSpread = -1;
                // Picks their king with the largest |firstStep - secondStep| + firstStep +
                // secondStep. A spread of 10 or more records guardOffset and jumpCount, and 12 or
                // more stops the scan. If the best spread is 8 or less, the virtual targets are
                // dropped.
                for (int m = 0; m < theirKings; ++m) {
                    PathFinder.setDirection(positions[theirKingType][m]);
                    int dx = PathFinder.firstStep - PathFinder.secondStep;
                    int sum = PathFinder.firstStep + PathFinder.secondStep;
                    int spread = Math.abs(dx) + sum;
                    if (spread > maxSpread) {
                        maxSpread = spread;
                        bias0 = (dx > 0) ? 1 : 0;
                        if (spread >= 10) {
                            guardOffset = sum;
                            jumpCount = dx;
                            if (spread >= 12) {
                                break;
                            }
                        }
                    }
                }
                if (maxSpread <= 8) {
                    extra = 0;
                }
            } else {
                // Without kings of theirs, bias0 comes from our first king.
                PathFinder.setDirection(positions[ourKingType][0]);
                if (PathFinder.firstStep > PathFinder.secondStep) {
                    bias0 = 1;
                }
            }
        }

        // their kings, then virtual targets, then their men
        int weaksKings = theirKings + extra;
        int weaksTotal = theirTotal + extra;
        boolean[] ourPaired = new boolean[ourTotal];
        boolean[] targetPaired = new boolean[weaksTotal];
        int[] pieces = new int[weaksTotal];
        // Targets are their kings, then the virtual cells, then their men. The index groups as (k
        // + bias0 - theirKings) & 1. Example: no kings of theirs, extra 2 and bias0 1 give 28 for
        // k 0 and 3 for k 1.
        for (int k = 0; k < weaksTotal; ++k) {
            pieces[k] = (k < theirKings) ? positions[theirKingType][k]
                    : (k < weaksKings) ? spareKingTargets[k + bias0 - theirKings & 1]
                    : positions[theirSide][k - weaksKings];
        }

        // pair our men with their men ahead of them, cheapest pair first
        int pairs = 0;
        int bestScore = 0;
        // Greedy matching: each round takes the cheapest remaining pair of one of our men and one
        // of their men (never a king or a virtual target). It marks both and adds the cost to
        // pairs, while bestScore keeps the largest single cost. It ends when no allowed pair is
        // left.
        while (true) {
            int score0 = Integer.MAX_VALUE;
            for (int pawn = ourKings; pawn < ourTotal; ++pawn) {
                if (ourPaired[pawn]) {
                    continue;
                }
                PathFinder.setDirection(positions[ourSide][pawn - ourKings]);
                int x0 = PathFinder.firstStep;
                int y0 = PathFinder.secondStep;
                for (int target = weaksKings; target < weaksTotal; ++target) {
                    if (targetPaired[target]) {
                        continue;
                    }
                    PathFinder.setDirection(pieces[target]);
                    // dx is the firstStep distance in our direction, and targets behind us are
                    // skipped. Example: dx 3 and dy 1 cost 140 + 300 = 440. On a diagonal, dx = dy
                    // = 2 becomes dy 3 and costs 620. dx 0 is allowed only with backward captures
                    // and dy up to 2, and then dy grows by 2.
                    int dx = (PathFinder.firstStep - x0) * biasDirection;
                    if (dx < 0) {
                        continue;
                    }
                    int dy = Math.abs(PathFinder.secondStep - y0);
                    if (dx == 0) {
                        if (!GameConfig.menCaptureBackward || dy > 2) {
                            continue;
                        }
                        dy += 2;
                    } else {
                        if (dx < dy) {
                            continue;
                        }
                        if (dx == dy) {
                            // diagonals at a limited distance
                            if (dy > 2) {
                                continue;
                            }
                            dy++;
                        }
                    }
                    int cost = dy * 140 + dx * 100;
                    if (cost < score0) {
                        score0 = cost;
                        ourPick = pawn;
                        theirPick = target;
                    }
                }
            }
            if (score0 == Integer.MAX_VALUE) {
                break;
            }
            pairs += score0;
            if (score0 > bestScore) {
                bestScore = score0;
            }
            ourPaired[ourPick] = true;
            targetPaired[theirPick] = true;
        }
        // Without kings of ours, only the men's pairing counts; it is negated so that cheaper
        // pairings score higher.
        if (ourKings <= 0) {
            return -pairs;
        }

        // pair our kings
        int guardA = 0;
        int guardB = 0;
        int guardC = 0;
        while (true) {
            int pairScore = Integer.MAX_VALUE;
            for (int king = 0; king < ourKings; ++king) {
                if (ourPaired[king]) {
                    continue;
                }
                PathFinder.setDirection(positions[ourKingType][king]);
                int r0 = PathFinder.firstStep;
                int c0 = PathFinder.secondStep;

                // where our kings guard their king's diagonal
                if (theirKings > 0 && extra > 0) {
                    // r1 and c1 come from the king's steps, and r1 truncates toward 0. When r1 has
                    // the sign of jumpCount, bit |r1| - 1 goes into guardA for positive r1 or
                    // guardB for negative r1, and also into guardC when c1 equals guardOffset.
                    // Kings left unpaired repeat this each round, and the OR makes repeats
                    // harmless.
                    int r1 = (r0 - c0) / 2;
                    int c1 = r0 + c0;
                    int pivotBit = 0;
                    if (jumpCount * r1 > 0) {
                        if (r1 >= 1) {
                            pivotBit = 1 << r1 - 1;
                            guardA |= pivotBit;
                        }
                        if (r1 <= -1) {
                            pivotBit = 1 << -r1 - 1;
                            guardB |= pivotBit;
                        }
                        if (c1 == guardOffset) {
                            guardC |= pivotBit;
                        }
                    }
                }

                for (int target = 0; target < weaksTotal; ++target) {
                    if (targetPaired[target]) {
                        continue;
                    }
                    PathFinder.setDirection(pieces[target]);
                    // Kings pair with any target. The cost charges 100 per step on the longer
                    // axis, plus 2 steps from 3 on, and 140 per step on the shorter axis. Example:
                    // 4 and 1 give far 6, so the cost is 140 + 600 = 740.
                    int dx = Math.abs(PathFinder.firstStep - r0);
                    int dy = Math.abs(PathFinder.secondStep - c0);
                    int far;
                    if (dx >= dy) {
                        far = dx;
                    } else {
                        far = dy;
                        dy = dx;
                    }
                    if (far >= 3) {
                        far += 2;
                    }
                    int cost = dy * 140 + far * 100;
                    if (cost < pairScore) {
                        pairScore = cost;
                        ourPick = king;
                        theirPick = target;
                    }
                }
            }
            if (pairScore == Integer.MAX_VALUE) {
                break;
            }
            pairs += pairScore;
            if (pairScore > bestScore) {
                bestScore = pairScore;
            }
            ourPaired[ourPick] = true;
            targetPaired[theirPick] = true;
        }
        // Without virtual targets, 5000 comes off pairs. With them, guardA or guardB equal to 3 or
        // 5 subtracts 1080 or 1800, and guardC equal to 3 subtracts 300.
        if (extra == 0) {
            pairs -= 5000;
        } else {
            if (guardA == 3 || guardA == 5) {
                pairs -= guardA * 360;
            }
            if (guardB == 3 || guardB == 5) {
                pairs -= guardB * 360;
            }
            if (guardC == 3) {
                pairs -= 300;
            }
        }
        // the worst pair counts twice, averaged over our pieces
        return -((pairs + bestScore) * 100 / ourTotal);
    }

    /** Grade king patterns in the endgame; sets pinCount */
    private int evaluatePattern() {
        int ourSide = side;
        int ourKingType = 2 + ourSide;
        int ourKings = pieceCounts[ourKingType];
        int ourPawns = pieceCounts[ourSide];
        int theirSide = side ^ 1;
        int theirKingType = 2 + theirSide;
        int theirPawns = pieceCounts[theirSide];
        int theirKings = pieceCounts[theirKingType];
        int score = 0;
        int lastIndex = GameConfig.boardColumns - 1;
        if (ourKings + ourPawns == 0) {
            return Integer.MIN_VALUE + 7;
        }
        if (theirKings + theirPawns == 0) {
            return Integer.MAX_VALUE / 2;
        }

        // kings on the main diagonal
        int cornerPins = 0;
        pinCount = 0;
        // pinCount counts our kings with equal steps, and cornerPins counts those whose step is 0
        // or lastIndex. Any such king adds 10000 below.
        for (int k = 0; k < ourKings; ++k) {
            PathFinder.setDirection(positions[ourKingType][k]);
            int dx = PathFinder.firstStep;
            if (dx == PathFinder.secondStep) {
                pinCount++;
                if (dx == 0 || dx == lastIndex) {
                    cornerPins++;
                }
            }
        }
        if (pinCount > 0) {
            score += 10000;
        }

        // The patterns below need deepSearch, a king of theirs and at least three pieces of ours.
        if (!deepSearch || theirKings == 0 || ourPawns + ourKings < 3) {
            return score;
        }

        // do they hold the diagonal too?
        int choice = 0;
        // choice becomes 1 when one of their kings has equal steps, or, when pinCount is set, one
        // of their men.
        int scanCount = theirKings;
        if (pinCount > 0) {
            scanCount += theirPawns;
        }
        for (int k = 0; k < scanCount; ++k) {
            PathFinder.setDirection((k >= theirKings) ? positions[theirSide][k - theirKings] : positions[theirKingType][k]);
            if (PathFinder.firstStep == PathFinder.secondStep) {
                choice = 1;
                break;
            }
        }

        if (pinCount > 0) {
            // With four or more kings of ours and none of theirs on the diagonal, a second pinned
            // king adds 10000, plus 5000 when exactly one pinned king is in a corner. Kings at
            // step difference 2 or -2 then add 10000 when only one of the two occurs, or 30000
            // when both do.
            if (choice == 0 && ourKings >= 4) {
                if (pinCount == 2) {
                    score += 10000;
                    if (cornerPins == 1) {
                        score += 5000;
                    }
                }
                int sides = 0;
                for (int k = 0; k < ourKings; ++k) {
                    PathFinder.setDirection(positions[ourKingType][k]);
                    int dx = PathFinder.firstStep - PathFinder.secondStep;
                    if (dx == 2) {
                        sides |= 1;
                    }
                    if (dx == -2) {
                        sides |= 2;
                    }
                }
                if (sides == 2) {
                    sides = 1;
                }
                score += 10000 * sides;

            } else if (choice == 0 && GameConfig.boardColumns <= 8 && ourKings >= 3 && ourPawns == 0 && theirKings + theirPawns <= 1) {
                int plusTwo = 0;
                int minusTwo = 0;
                int farDiag = 0;
                int centerRow = -1;
                int centerCol = -1;
                int onCross = 0;
                int nearPlus = 0;
                int nearMinus = 0;
                // For each king: dx 0 records the center row and column, and sets onCross when |h|
                // is 3. Otherwise dx ±2 counts in plusTwo or minusTwo, |dx| = lastIndex - 1 in
                // farDiag, and h ±1 in nearPlus or nearMinus.
                for (int k = 0; k < ourKings; ++k) {
                    PathFinder.setDirection(positions[ourKingType][k]);
                    int dx = PathFinder.firstStep - PathFinder.secondStep;
                    int h = PathFinder.firstStep + PathFinder.secondStep - lastIndex;
                    if (dx == 0) {
                        centerRow = PathFinder.firstStep;
                        centerCol = PathFinder.secondStep;
                        if (Math.abs(h) == 3) {
                            onCross = 1;
                        }
                    } else {
                        if (dx == 2) {
                            plusTwo++;
                        } else if (dx == -2) {
                            minusTwo++;
                        }
                        if (Math.abs(dx) == lastIndex - 1) {
                            farDiag++;
                        }
                        if (h == 1) {
                            nearPlus++;
                        } else if (h == -1) {
                            nearMinus++;
                        }
                    }
                }

                // Bonuses nest. Any near king adds 10000, and two on one side add 10000 more plus
                // 500 per farDiag. One on each side adds 40000 instead, and the ±2 counts and
                // onCross add further. Example: one near king on each side and a single plusTwo
                // add 10000 + 40000 + 10000 = 60000.
                int nearMax = Math.max(nearPlus, nearMinus);
                if (nearMax > 0) {
                    score += 10000;
                    if (nearMax >= 2) {
                        score = score + 10000 + farDiag * 500;
                    } else if (Math.min(nearPlus, nearMinus) == 1) {
                        score += 40000;
                        int twoMax = Math.max(plusTwo, minusTwo);
                        if (twoMax > 0) {
                            score += 10000;
                            if (twoMax >= 2) {
                                score += 5000;
                                if (onCross != 0) {
                                    score += 2000;
                                }
                            } else if (Math.min(plusTwo, minusTwo) == 1) {
                                score += 50000;
                                if (onCross != 0) {
                                    score += 2000;

                                    // a king off the center row and column
                                    int k;
                                    // Finds a king of ours off both the center row and the center
                                    // column; if it is two steps from their first king along one
                                    // axis, 5000 more is returned.
                                    for (k = 0; k < ourKings; ++k) {
                                        PathFinder.setDirection(positions[ourKingType][k]);
                                        if (PathFinder.firstStep != centerRow && PathFinder.secondStep != centerCol) {
                                            break;
                                        }
                                    }
                                    if (k < ourKings) {
                                        int kingX = PathFinder.firstStep;
                                        int kingY = PathFinder.secondStep;
                                        PathFinder.setDirection(positions[theirKingType][0]);
                                        int dx = Math.abs(kingX - PathFinder.firstStep);
                                        int dy = Math.abs(kingY - PathFinder.secondStep);
                                        if (dx + dy == 2 && Math.min(dx, dy) == 0) {
                                            return score + 5000;
                                        }
                                    }
                                    return score;
                                }
                            }
                        }
                    }
                }
            } else {
                // Reached otherwise, including when they also hold the diagonal. Each king of ours
                // at the same |firstStep + secondStep - lastIndex| as their first king adds 10000,
                // plus 8000 for the same signed offset, or else 5000 when that distance plus
                // |firstStep - secondStep| equals lastIndex.
                PathFinder.setDirection(positions[theirKingType][0]);
                int target = PathFinder.firstStep + PathFinder.secondStep - lastIndex;
                int targetDist = Math.abs(target);
                for (int k = 0; k < ourKings; ++k) {
                    PathFinder.setDirection(positions[ourKingType][k]);
                    int diag = Math.abs(PathFinder.firstStep - PathFinder.secondStep);
                    int offset = PathFinder.firstStep + PathFinder.secondStep - lastIndex;
                    int dist = Math.abs(offset);
                    if (dist == targetDist) {
                        score += 10000;
                        if (offset == target) {
                            score += 8000;
                        } else if (dist + diag == lastIndex) {
                            score += 5000;
                        }
                    }
                }
            }
        } else {
            // With no pinned king of ours, nothing more counts unless they hold the diagonal.
            if (choice == 0) {
                return score;
            }

            // our pieces, kings first
            int span = ourKings + ourPawns;
            int[] defenders = new int[span];
            for (int k = 0; k < span; ++k) {
                defenders[k] = (k >= ourKings) ? positions[ourSide][k - ourKings] : positions[ourKingType][k];
            }

            // Kings always count below, while men count only when their lean, oriented by
            // openBias, is negative.
            int openBias = (ourSide == 0) ? 1 : -1;
            int[] counts = new int[8];

            // count pieces next to the diagonals
            for (int k = 0; k < span; ++k) {
                PathFinder.setDirection(defenders[k]);
                int dx = PathFinder.firstStep;
                int dy = PathFinder.secondStep;
                int lean = (dx - dy) * openBias;
                if (k < ourKings || lean < 0) {
                    // Pieces at |offset| 1 fill counts[0] for -1 and counts[1] for +1. Their lean
                    // bits (1 positive, 2 negative) go into counts[4..5] at reach lastIndex - 1,
                    // or counts[6..7] at reach lastIndex - 5. Kings at |offset| 3 fill counts[2]
                    // for -3 and counts[3] for +3.
                    int offset = dx + dy - lastIndex;
                    int dist = Math.abs(offset);
                    if (dist == 1) {
                        int slot = (offset + 1) / 2;
                        counts[slot]++;
                        int reach = Math.abs(lean);
                        int bit = (lean > 0) ? 1 : 2;
                        if (reach == lastIndex - 1) {
                            counts[slot + 4] |= bit;
                        } else if (reach == lastIndex - 5) {
                            counts[slot + 6] |= bit;
                        }
                    } else if (dist == 3 && k < ourKings) {
                        counts[(offset + 15) / 6]++;
                    }
                }
            }

            for (int half = 0; half < 2; ++half) {
                // In each half, up to two near pieces add 2000 each, and more than two count as
                // one. If there are any, the reach bits add 2500, or 7500 when both are set, plus
                // 1500 for each bit also set in counts[6..7].
                int m = counts[half];
                if (m > 2) {
                    m = 1;
                }
                score += m * 2000;
                if (m > 0) {
                    for (int slot = 4; slot < 5; slot++) {
                        int v = counts[slot + half];
                        if (v != 0) {
                            score += 2500 * ((v == 2) ? 1 : v);

                            // reward matching sides
                            int w = counts[slot + half + 2];
                            if ((v & 1) != 0 && (w & 1) != 0) {
                                score += 1500;
                            }
                            if ((v & 2) != 0 && (w & 2) != 0) {
                                score += 1500;
                            }
                        }
                    }
                }
                if ((span & 0x8000) != 0) {
                    score += 3000;
                }
            }

            // Each of counts[2] and counts[3] that is non-zero adds 1000.
            for (int k = 2; k < 4; ++k) {
                if (counts[k] != 0) {
                    score += 1000;
                }
            }
        }
        return score;
    }
}
