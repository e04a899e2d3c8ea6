/*
 * Chooses the computer's move with a negamax alpha-beta search that runs on a SearchThread worker.
 * startSearch launches the worker, and stopWorker halts it through the volatile aborted flag,
 * which every node polls. findBestMove sets the search depths from the level and the piece counts.
 * orderRootMoves then searches each root candidate and keeps every variation tied at the best
 * score. At GameStore.level 0, filterBest and scoreCandidate narrow those ties before a random
 * pick, and the picked line is cached in bestLine so consumeMove can replay later moves from it.
 * pieceCounts, positionsByType and pairCount are scratch state shared by evaluate, scoreCandidate
 * and its helpers, so each helper relies on the cell scan run just before it.
 */
package com.calnozo.draughts;

import java.util.Vector;

public class MoveSearcher {
    /**
     * Package-private so SearchThread can reach the controller to commit the chosen move.
     */
    GameController game;
    private GameRandom random;
    private Board board;
    private int baseSide;
    /**
     * Side to move at the node being searched or replayed, computed as (baseSide + depth) & 1.
     */
    private int currentSide;
    /**
     * Side the computer is choosing for, taken from the parity of moveCount; scoreCandidate and
     * its helpers score from this side.
     */
    private int side;
    /**
     * Number of own kings on the main diagonal; evaluateFeatures writes it and scoreCandidate
     * reads it afterwards.
     */
    private int pairCount;
    /**
     * quietDepth, quietBreadth and fullDepth are the leaf rules used by search; findBestMove
     * copies them from the phase tables for each search.
     */
    private int quietDepth;
    private int quietBreadth;
    private int fullDepth;
    /**
     * Per-cell weights for own men in scoreCandidate.
     */
    private byte[] squareWeights;
    /**
     * Scratch tallies indexed by piece type: 0 and 1 are the men of side 0 and 1, and 2 and 3 are
     * their kings, so type & 1 gives the owner.
     */
    private int[] pieceCounts;
    /**
     * Per-side bonus tallies built by evaluate; evaluate zeroes all four entries before each scan.
     */
    private int[] bonusCounts;
    /**
     * Cells of each piece type in scan order; only the first pieceCounts[type] entries are valid
     * after a scan.
     */
    private int[][] positionsByType;
    /**
     * Moves on the path from the root to the node being searched, with index d holding the move
     * played at depth d; Variation copies its prefix, so the field stays package-private.
     */
    MoveList currentLine;
    /**
     * Principal line of the last chosen variation; its head is the next move that findBestMove can
     * return without searching.
     */
    private MoveList bestLine;
    /**
     * Move searched first at the next root; it is taken from the cached line when the game leaves
     * that line.
     */
    private Route preferredMove;
    /**
     * When both sides still hold at least highThreshold pieces, deep levels are capped at level
     * 2's depths; below lowThreshold, with an opposing king on the board, extended mode starts.
     */
    private int highThreshold;
    private int lowThreshold;
    /**
     * 1 when GameStore.level is 0 and -1 when it is 1; it sets the sign of the score given to a
     * side with no moves.
     */
    private int perspective;
    /**
     * Volatile because stopWorker sets it on the caller's thread while the worker polls it at
     * every node.
     */
    private volatile boolean aborted;
    /**
     * Set for the endgame in findBestMove; only init clears it, so it stays on for later searches.
     */
    private boolean extended;
    private boolean running;
    public Thread worker;

    /**
     * Used when boardWidth is below 10; it has 32 entries, and scoreCandidate indexes it by cell,
     * so Board.cellCount must not exceed 32 there.
     */
    private static final byte[] weightsSmall = new byte[]{4, 10, 4, 10, 4, 4, 6, 8, 4, 4, 6, 6, 4, 8, 8, 4, 4, 6, 6, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
    /**
     * Used when boardWidth is 10 or more; it has 50 entries.
     */
    private static final byte[] weightsLarge = new byte[]{10, 4, 10, 4, 10, 4, 4, 5, 6, 8, 4, 4, 5, 6, 6, 4, 6, 8, 6, 4, 4, 6, 8, 6, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};

    // per difficulty level: quietDepth, fullDepth, quietBreadth
    private static final int[] phaseDepths  = new int[]{1, 2, 3, 4, 5};
    /**
     * Example: level 2 gives quietDepth 3, fullDepth 5 and quietBreadth 2. A line may then stop at
     * depth 3 after two quiet move lists in a row, and it stops by depth 5 unless the side to move
     * has a capture.
     */
    private static final int[] phaseLimits  = new int[]{2, 3, 5, 6, 7};
    private static final int[] phaseExtras  = new int[]{1, 2, 2, 3, 3};

    /**
     * Two cells used as extra targets for surplus kings in evaluatePatterns; the one used is
     * chosen by index parity and phase, and nProbe is capped at this length.
     */
    private static int[] probeOffsets;

    /**
     * Only stores the controller; init must run before any search because it reads the
     * controller's board.
     */
    public MoveSearcher(GameController controller) {
        this.game = controller;
    }

    /**
     * Needs game.board and the GameStore settings to be ready, because the thresholds, the
     * perspective and the weight table are derived from them once here.
     */
    public void init() {
        this.random = new GameRandom();
        this.board = this.game.board;
        this.worker = null;
        this.highThreshold = Board.pieceCount - Board.stride / 2;
        this.lowThreshold = Board.stride;
        this.perspective = 1 - 2 * GameStore.level;
        this.pieceCounts = new int[4];
        this.bonusCounts = new int[4];
        this.positionsByType = new int[4][Board.pieceCount];
        this.clearLine();
        this.squareWeights = (GameStore.boardWidth >= 10) ? weightsLarge : weightsSmall;
        this.extended = false;
        this.running = false;
    }

    public void stop() {
        this.stopWorker();
    }

    public void stopWorker() {
        // Only a live worker needs the abort; join waits until the search has unwound and
        // findBestMove has returned null, so no move is committed afterwards.
        if (this.worker != null && this.worker.isAlive()) {
            this.aborted = true;
            try {
                this.worker.join();
            } catch (InterruptedException e) {
                // An interrupted wait returns with worker still set.
                return;
            }
        }
        this.worker = null;
    }

    /**
     * Commits the candidate at index nextScaled(size) directly, with no search.
     */
    public void playRandomMove() {
        MoveList moves = this.board.candidates;
        int idx = this.random.nextScaled(moves.size());
        this.game.commitMove(moves.getMove(idx));
    }

    public void startSearch() {
        this.stopWorker();
        // Cleared here, before the worker runs, as a stop may come before its first step.
        this.aborted = false;
        this.worker = new SearchThread(this);
        // Priority 4 is just below the default of 5, so the UI thread keeps precedence.
        this.worker.setPriority(4);
        this.worker.start();
    }

    /**
     * Runs on the worker. When a cached line exists and GameStore.level is 0, it returns the
     * line's head without searching. Otherwise it searches, stores the picked line in bestLine and
     * returns that line's first move. It returns null only when aborted.
     */
    public Route findBestMove() {
        MoveList moves;
        Vector variations;
        moves = this.board.candidates;
        if (this.bestLine == null || GameStore.level != 0) {
            if (moves.size() == 1) {
                this.preferredMove = null;
                return moves.getMove(0);
            }
            if (GameStore.hints == 0) {
                this.game.screen.setBacklight(false);
            }
            // Requests a collection before the search, which allocates a fresh board copy at every
            // node.
            System.gc();
            this.side = this.game.moveCount & 1;
            int level = this.game.level;
            // In stage 2, a level above 0 is lowered by nextBits(1) and capped at 2, so a level of
            // 4 becomes 2 either way.
            if (GameStore.stage == 2 && level > 0) {
                level = Math.min(level - this.random.nextBits(1), 2);
            }
            this.quietDepth = phaseDepths[level];
            this.quietBreadth = phaseExtras[level];
            this.fullDepth = phaseLimits[level];
            // The smaller side's piece count decides the phase of the game.
            int minCount = Math.min(this.board.counts[0], this.board.counts[1]);
            if (minCount >= this.highThreshold) {
                // Levels 3 and 4 fall back to level 2's depths while both sides are still near
                // full strength.
                if (level > 2) {
                    this.quietDepth = phaseDepths[2];
                    this.quietBreadth = phaseExtras[2];
                    this.fullDepth = phaseLimits[2];
                }
            } else if (minCount < this.lowThreshold && this.board.hasKing[this.side ^ 1]) {
                this.extended = true;
                this.quietBreadth = Math.max(this.quietBreadth, 3);
            }
            // orderRootMoves returns null when aborted, so aborted must be checked before the
            // result is used.
            variations = this.orderRootMoves(this.board.candidates);
            if (this.aborted) {
                this.clearLine();
                return null;
            }
            int nVars = variations.size();
            // At level 0, filterBest narrows tied root moves with a second scoring pass; at other
            // levels ties are broken only by the random pick.
            if (nVars > 1 && GameStore.level == 0) {
                variations = this.filterBest(variations);
                nVars = variations.size();
            }
            // Picks randomly among the survivors; the picked line starts with its root move.
            this.bestLine = ((Variation) variations.elementAt(this.random.nextScaled(nVars))).line;
        }
        // Removing the head leaves the expected reply at index 0 and this side's next move at
        // index 1, which is the layout consumeMove relies on.
        Route bestFirstMove = this.bestLine.getMove(0);
        this.bestLine.removeElementAt(0);
        this.preferredMove = null;
        return bestFirstMove;
    }

    /**
     * Keeps bestLine in step with the game. A move matching the head pops it and keeps the cache.
     * Any other move drops the cache but keeps the entry after the head as preferredMove for root
     * ordering. A line shorter than two entries is simply dropped.
     */
    public void consumeMove(Route route) {
        if (this.bestLine == null) {
            return;
        }
        if (this.bestLine.size() >= 2) {
            Route cached = this.bestLine.getMove(0);
            if (cached.equals(route)) {
                this.bestLine.removeElementAt(0);
                return;
            }
            this.preferredMove = this.bestLine.getMove(1);
        }
        this.bestLine = null;
    }

    public void clearLine() {
        this.bestLine = null;
        this.preferredMove = null;
    }

    /**
     * Searches every root candidate and returns every variation scoring equal to the best. It
     * returns null on abort and an empty vector when there are fewer than two moves.
     */
    private Vector orderRootMoves(MoveList moves) {
        this.baseSide = this.game.moveCount & 1;
        // Starts at MIN_VALUE + 1 so the value can be negated without overflow, since
        // Integer.MIN_VALUE has no positive counterpart.
        int bestScore = Integer.MIN_VALUE + 1;
        int anchor = Integer.MIN_VALUE + 1;
        byte[] src = this.board.cells;
        byte[] child = new byte[Board.cellCount];
        this.currentLine = new MoveList(this.fullDepth, 2);
        int nMoves = moves.size();
        Vector results = new Vector(nMoves) {
            public Variation variationAt(int idx) {
                return (Variation) super.elementAt(idx);
            }
        };
        if (nMoves <= 1) {
            return results;
        }
        // Root moves with bestLength 0 count as one quiet ply, the same rule search applies to its
        // own move lists.
        boolean isOpening = moves.bestLength == 0;
        // The move planned by the cached line is swapped to the front of board.candidates, so it
        // is searched first and sets the window early; if it is not found or is already first, the
        // order stays as it is.
        if (this.preferredMove != null) {
            int idx = moves.indexOf(this.preferredMove);
            if (idx > 0) {
                Route swap = moves.getMove(idx);
                moves.setElementAt(moves.elementAt(0), idx);
                moves.setElementAt(swap, 0);
            }
            this.preferredMove = null;
        }
        // Slot 0 is reserved for the root move; search appends deeper slots as it needs them.
        this.currentLine.removeAllElements();
        this.currentLine.addElement(null);
        for (int i = 0; i < nMoves; i++) {
            Route mv = moves.getMove(i);
            mv.applyTo(src, child);
            this.currentLine.setElementAt(mv, 0);
            // The child window is (MIN_VALUE + 1, -bestScore). A reply scoring above -bestScore
            // already makes this move worse than the best one, so the child stops at that point.
            Variation v = this.search(1, child, isOpening ? 1 : 0, Integer.MIN_VALUE + 1, -bestScore);
            if (this.aborted) {
                return null;
            }
            int score = -v.score;
            // Ties with the best are appended, and a strictly higher score first empties results;
            // anchor and bestScore always hold the same value here.
            if (score >= bestScore) {
                if (score > anchor) {
                    results.removeAllElements();
                    anchor = score;
                }
                results.addElement(v);
                bestScore = score;
            }
        }
        return results;
    }

    /**
     * Negamax with an alpha-beta window. It returns the best Variation for the side to move at
     * depth, with the score from that side's view and the line being the path to the leaf that
     * produced it. quietDepthReached counts the quiet move lists in a row above this node.
     */
    private Variation search(int depth, byte[] src, int quietDepthReached, int alpha, int beta) {
        // Yields at each node so the UI thread gets time, then checks aborted.
        Thread.yield();
        if (this.aborted) {
            // The score does not matter here, because callers see aborted and drop the result.
            return new Variation(this, depth, Integer.MIN_VALUE + 3);
        }
        Variation best = null;
        MoveList moves = null;
        // + binds before &, so this is (baseSide + depth) & 1, the side to move at this depth.
        this.currentSide = this.baseSide + depth & 1;
        // A position is a leaf only when the side to move has no capture pending. It must then be
        // at fullDepth, or at quietDepth after quietBreadth quiet lists in a row. Pending captures
        // keep extending a line past fullDepth.
        if (!MoveSearch.hasCapture(src, this.currentSide) && (depth >= this.fullDepth || (depth >= this.quietDepth && quietDepthReached >= this.quietBreadth))) {
            int eval = this.evaluate(depth, src);
            return new Variation(this, depth, eval);
        }
        moves = MoveSearch.findBestMoves(src, this.currentSide);
        // With no legal move, the side to move loses: (MIN_VALUE + 10) * perspective is near the
        // minimum when perspective is 1, and MAX_VALUE - 9 when it is -1.
        if (moves == null || moves.size() == 0) {
            return new Variation(this, depth, (Integer.MIN_VALUE + 10) * this.perspective);
        }
        // bestLength 0 marks a quiet list, which lengthens the quiet run; any other list resets
        // the run to 0.
        if (moves.bestLength == 0) {
            quietDepthReached++;
        } else {
            quietDepthReached = 0;
        }
        // One buffer per node, rewritten for each sibling move, because each deeper call allocates
        // its own buffer.
        byte[] child = new byte[Board.cellCount];
        int downPerspective = -1;
        int bestScore = Integer.MIN_VALUE + 1;
        int nMoves = moves.size();
        // Grows currentLine the first time this depth is reached, so setElementAt below has a
        // slot.
        if (this.currentLine.size() <= depth) {
            this.currentLine.addElement(null);
        }
        for (int i = 0; i < nMoves; i++) {
            Route mv = moves.getMove(i);
            mv.applyTo(src, child);
            // Overwrites this depth's slot; Variations already created have copied the earlier
            // contents.
            this.currentLine.setElementAt(mv, depth);
            // The window is swapped and negated for the opponent, as usual in negamax.
            Variation v = this.search(depth + 1, child, quietDepthReached, -beta, -alpha);
            if (this.aborted) {
                return v;
            }
            int score = -v.score;
            boolean better = score > bestScore;
            // For equal scores, a winning or level score (0 or more) prefers the shorter line and
            // a losing score prefers the longer one; for example, two lines scoring 500 at depths
            // 4 and 6 keep depth 4.
            if (score == bestScore) {
                better = (score >= 0 ? 1 : downPerspective) * (v.depth - best.depth) < 0;
            }
            if (better) {
                best = v;
                // The child Variation is reused, and its score is rewritten from this node's view
                // so the parent can negate it again.
                best.score = score;
                bestScore = score;
                // Cuts off only when the score is strictly above beta, returning the score found
                // so far.
                if (score > beta) {
                    return best;
                }
                if (score > alpha) {
                    alpha = score;
                }
            }
        }
        return best;
    }

    /**
     * Static score of a leaf, built from material, king and bonus terms for both sides. It is
     * returned from the view of the side to move at depth, inverted when GameStore.level is 1. It
     * refills pieceCounts, bonusCounts and positionsByType.
     */
    public int evaluate(int depth, byte[] src) {
        int i;
        int total = 0;
        // Tracking means an extended endgame with flying kings; bonuses then count kings on the
        // main diagonal instead of men patterns.
        boolean tracking = this.extended && GameStore.flyingKings;

        // feature extraction
        for (i = 0; i < 4; i++) {
            this.pieceCounts[i] = 0;
            this.bonusCounts[i] = 0;
        }
        // Scans column by column, each column in increasing cell order, so the first and last
        // piece of each column are easy to find.
        for (int col = 0; col < GameStore.boardWidth; col++) {
            // -2 marks a column with no piece seen yet; afterwards it holds the cell of the last
            // piece if that piece is a side-0 man, and -1 otherwise.
            int prevWasEmpty = -2;
            // 101 means the column's first piece is still unseen, and 100 means it has been
            // handled; a value below 100 is a row returned by scanLine.
            int firstCellIsRed = 101;
            for (int sq = col; sq < Board.cellCount; sq += GameStore.boardWidth) {
                int type = Board.getCell(src, sq);
                // Types 4 and above are not pieces and are skipped.
                if (type >= 4) {
                    continue;
                }
                this.positionsByType[type][this.pieceCounts[type]++] = sq;
                // Bonus features are gathered only when GameStore.level is 0.
                if (GameStore.level == 0) {
                    if (tracking) {
                        if (type >= 2) {
                            MoveSearch.setPosition(sq);
                            // setPosition leaves the coordinates in MoveSearch's static fields;
                            // equal currentCol and currentStep mark the main diagonal.
                            if (MoveSearch.currentCol == MoveSearch.currentStep) {
                                int side = type & 1;
                                this.bonusCounts[side]++;
                            }
                        }
                    } else {
                        // Only the first piece of a column is tested, and only when it is a side-1
                        // man; a scanLine result below 100 adds a bonus for side 1.
                        if (firstCellIsRed == 101) {
                            if (type == 1) {
                                firstCellIsRed = this.scanLine(src, sq, 1);
                                if (firstCellIsRed < 100) {
                                    this.bonusCounts[type]++;
                                }
                            } else {
                                firstCellIsRed = 100;
                            }
                        }
                        prevWasEmpty = type == 0 ? sq : -1;
                    }
                }
            }
            // The last piece of the column, if it is a side-0 man, gets the same test with dir 0,
            // adding a bonus for side 0.
            if (prevWasEmpty >= 0 && this.scanLine(src, prevWasEmpty, 0) < 100) {
                this.bonusCounts[0]++;
            }
        }
        if (tracking) {
            for (i = 0; i < 2; i++) {
                // A count above 2 becomes 1; counts of 1 and 2 are kept.
                if (this.bonusCounts[i] > 0 && this.bonusCounts[i] > 2) {
                    this.bonusCounts[i] = 1;
                }
            }
        }

        // score each side
        for (i = 0; i < 2; i++) {
            int opp = i ^ 1;
            // Adds 3 points for each opponent piece fewer than Board.pieceCount.
            int counts = (Board.pieceCount - this.pieceCounts[opp] - this.pieceCounts[opp + 2]) * 3;
            int nkings = this.pieceCounts[i + 2];
            // Example with two kings: +4 without flyingKings, +(5*3/2) = +7 with flyingKings alone, and
            // +18 with both.
            if (nkings > 0) {
                if (!GameStore.flyingKings) {
                    counts += nkings * 2;
                } else if (!GameStore.longLanding) {
                    counts += (nkings + 3) * 3 / 2;
                } else {
                    counts += (nkings + 4) * 3;
                }
            }
            int nBonus = this.bonusCounts[i];
            // Outside tracking, n bonuses give n + 1 points, doubled with longLanding, so 2
            // bonuses give 3 or 6.
            if (!tracking && nBonus > 0) {
                counts += (nBonus + 1) * (GameStore.longLanding ? 2 : 1);
            }
            if (tracking) {
                // In tracking mode each diagonal king is worth 20 points.
                counts += nBonus * 20;
            }
            // Quadratic in counts, so each extra point is worth more: counts 3 gives 22 * 3 * 100
            // = 6600, and counts 6 gives 15000.
            int score = (19 + counts) * counts * 100;
            // Side 0 adds and side 1 subtracts, so total starts from side 0's view.
            if (i == 0) {
                total += score;
            } else {
                total -= score;
            }
        }

        // Negated when the side to move at depth is 1, and flipped once more by GameStore.level 1,
        // which matches the negamax convention of search.
        if (((this.baseSide + depth + GameStore.level) & 1) != 0) {
            total = -total;
        }
        return total;
    }

    /**
     * Tests a man at sq against nearby cells along its two diagonal rays. It returns the man's row
     * when a pattern holds and 100 otherwise. With dir 1 the walk goes toward lower rows; with dir
     * 0 the row is mirrored and the walk goes toward higher rows.
     */
    private int scanLine(byte[] src, int sq, int dir) {
        int row = sq / Board.stride;
        int step = -1;
        if (dir == 0) {
            row = GameStore.boardHeight - row - 1;
            step = 1;
        }
        // Rows 4 and beyond never qualify.
        if (row >= 4) {
            return 100;
        }
        // opp is the man type of the other side.
        int opp = dir ^ 1;
        int stride = GameStore.boardWidth * step;
        boolean[] blocked = new boolean[2];
        int[] lengths = new int[2];
        int[] startCols = new int[2];
        int[] endOffsets = new int[2];
        // setRayBounds reports through MoveSearch's static fields, so each ray's three values are
        // copied right after the call, before the next call overwrites them.
        for (int k = 0; k < 2; k++) {
            MoveSearch.setRayBounds(sq, k, step);
            lengths[k] = MoveSearch.remainingSteps;
            startCols[k] = MoveSearch.currentCol;
            endOffsets[k] = MoveSearch.currentStep;
        }
        for (int k = 0; k < 2; k++) {
            blocked[k] = false;
            int len2;
            if ((len2 = lengths[k]) <= 0) {
                continue;
            }
            // The walk is skipped only when sq is on row 2 or higher, the ray has length 2 or
            // more, and an opp man stands right beside sq.
            if (row <= 1 || len2 < 2 || Board.getCell(src, sq + (k == 0 ? -1 : 1)) != opp) {
                int nextSq = sq + startCols[k];
                // Checks up to (row + 1) / 2 cells from the ray start, for example 2 at row 3. The
                // ray is marked blocked only if every checked cell reads at least 7.
                int maxCapture = (row + 1) / 2;
                while (--maxCapture >= 0 && Board.getCell(src, nextSq) >= 7) {
                    nextSq += stride;
                }
                if (maxCapture < 0) {
                    blocked[k] = true;
                }
            }
        }
        for (int k = 0; k < 2; k++) {
            if (!blocked[k]) {
                continue;
            }
            // A blocked ray of length 1 qualifies at rows 0 to 2, or at row 3 when the other ray
            // is blocked too.
            if (lengths[k] <= 1) {
                if (row < 3 || blocked[1 - k]) {
                    return row;
                }
            } else {
                int nextSq = sq + startCols[k] + endOffsets[k];
                // Example: row 3 gives 1 cell, or 2 with menCaptureBackward, which also starts one cell
                // back.
                int maxCapture = row / 2;
                if (GameStore.menCaptureBackward) {
                    nextSq -= stride;
                    maxCapture++;
                }
                // Qualifies when none of the checked cells holds an opp man.
                while (--maxCapture >= 0 && Board.getCell(src, nextSq) != opp) {
                    nextSq += stride;
                }
                if (maxCapture < 0) {
                    return row;
                }
            }
        }
        return 100;
    }

    /**
     * Second pass over tied root variations at level 0. Each variation is rescored by
     * scoreCandidate, which also trims its line, and the vector holding the top score is returned.
     * While moveCount is below 2, the input is returned unchanged.
     */
    public Vector filterBest(Vector variations) {
        if (this.game.moveCount < 2) {
            return variations;
        }
        boolean deep = true;
        int topScore = Integer.MIN_VALUE + 1;
        int nVars = variations.size();
        int level = this.game.level;
        // Below level 2 the full scoring is sometimes skipped: deep becomes false when
        // nextScaled(rand) returns 0. rand is level + 2, doubled outside extended mode, so it is 4
        // at level 0.
        if (level < 2) {
            int rand = level + 2;
            if (!this.extended) {
                rand <<= 1;
            }
            if (this.random.nextScaled(rand) == 0) {
                deep = false;
            }
        }
        Vector filtered = new Vector(nVars) {
            public Variation variationAt(int idx) {
                return (Variation) super.elementAt(idx);
            }
        };
        for (int i = 0; i < nVars; i++) {
            Variation v = (Variation) variations.elementAt(i);
            int score = this.scoreCandidate(v, deep);
            if (score < topScore) {
                continue;
            }
            // A strictly higher score replaces the kept set with v.
            if (score > topScore) {
                filtered.removeAllElements();
                topScore = score;
                filtered.addElement(v);
            }
        }
        return filtered;
    }

    /**
     * Replays v's line on a board copy, trims it where the play becomes quiet, and scores it,
     * favouring shorter lines. With full set, it adds piece placement, king patterns or pairing
     * terms, plus a large bonus when the first move was made by a man. It rewrites v.line and
     * v.depth.
     */
    public int scoreCandidate(Variation v, boolean full) {
        int score = 0;
        int captureDepth = 100;
        MoveList line = v.line;
        int lineLen = v.depth;
        int limit = lineLen - 1;
        // limit ends one past the last move after index 0 whose steps is non-null, or at 1 if
        // there is none; for example, steps set only at index 2 of five moves gives 3.
        while (limit > 0 && line.getMove(limit).steps == null) {
            limit--;
        }
        limit++;
        byte[] src = new byte[Board.cellCount];
        Route move = line.getMove(0);
        move.applyTo(this.board.cells, src);
        boolean capturePossible = false;
        // A starting piece type below 2 means a man moved. A king move is rejected with MIN_VALUE
        // + 2 when this side is not behind in material and countMatches(src, 19) finds a match.
        if (this.board.getCellAt(move.startCell) < 2) {
            capturePossible = true;
        } else if (this.board.counts[this.side] >= this.board.counts[this.side ^ 1] && this.board.countMatches(src, 19) > 0) {
            return Integer.MIN_VALUE + 2;
        }
        int idx = 1;
        while (idx < lineLen) {
            // Precedence again gives (baseSide + idx) & 1.
            this.currentSide = this.baseSide + idx & 1;
            // Beyond limit, the replay continues only while the other side has a capture in the
            // replayed position.
            if (idx >= limit && !MoveSearch.hasCapture(src, this.currentSide ^ 1)) break;
            move = line.getMove(idx);
            // Records the first odd index, an opponent reply, whose steps is non-null; it stays
            // 100 if there is none.
            if (captureDepth >= 100 && (idx & 1) != 0 && move.steps != null) {
                captureDepth = idx;
            }
            // Applied in place, with src as both source and target.
            move.applyTo(src, src);
            ++idx;
        }
        lineLen = idx;
        // Drops the moves that were not replayed, so v matches the trimmed length.
        for (int i = line.size() - 1; i >= lineLen; --i) {
            line.removeElementAt(i);
        }
        v.depth = lineLen;
        // Shorter lines score higher; a 4-move line gives 60.
        score = 64 - lineLen;
        if (!full) {
            return score;
        }
        // 3 - side is the opponent's king type: 3 for side 0 and 2 for side 1.
        int opp = 3 - this.side;
        // Later first replies with steps score higher, and having none adds 10000.
        score += captureDepth * 100;
        // Refills the shared tallies from the final replayed board; sideBalance, evaluatePatterns
        // and evaluateFeatures read them below.
        for (int i = 0; i < 4; i++) {
            this.pieceCounts[i] = 0;
        }
        int edgePenalty = 0;
        int structScore = 0;
        for (int sq = 0; sq < Board.cellCount; sq++) {
            int type = Board.getCell(src, sq);
            if (type > 3) {
                continue;
            }
            this.positionsByType[type][this.pieceCounts[type]++] = sq;
            if (type != this.side) {
                continue;
            }
            // Own men met in cell order before any opponent king add a square weight. The index is
            // mirrored by mirroredBoard (flip of the low two bits) and, for side 1, by reversing the
            // cell order.
            if (this.pieceCounts[opp] == 0) {
                int t = sq;
                if (GameStore.mirroredBoard) {
                    t ^= 3;
                }
                if (this.side != 0) {
                    t = Board.cellCount - t - 1;
                }
                edgePenalty += this.squareWeights[t] * 50;
                continue;
            }
            // Once an opponent king has been met, own men add their row instead, mirrored for side
            // 1.
            int adv = sq / Board.stride;
            if (type != 0) {
                adv = GameStore.boardHeight - adv - 1;
            }
            structScore += adv;
        }
        // Doubles the line score and adds the placement terms: score 10060 with structScore 12 and
        // edgePenalty 400 gives 20532.
        score = score + (score + structScore + edgePenalty);
        // evaluateFeatures must run before pairCount is read below.
        if (GameStore.flyingKings && this.pieceCounts[2 + this.side] != 0) {
            score += this.evaluateFeatures();
            // With no main-diagonal king, the man bonus is withdrawn when the last applied move
            // started with col below step for side 0, or above it for side 1.
            if (capturePossible && this.pairCount <= 0) {
                // uses the last move applied along the line
                MoveSearch.setPosition(move.startCell);
                int d = MoveSearch.currentCol - MoveSearch.currentStep;
                if (this.side != 0) {
                    d = -d;
                }
                if (d < 0) {
                    capturePossible = false;
                }
            }
        } else {
            // sideBalance gives +1, -1, or 0 when the king counts differ, flipped for odd line
            // lengths; a positive result lets evaluatePatterns keep equal king counts as targets.
            int direction = this.sideBalance();
            if ((lineLen & 1) != 0) {
                direction = -direction;
            }
            score += 100000 * direction + this.evaluatePatterns(direction > 0);
        }
        // Adds 10000000 when the first move was made by a man and the bonus was not withdrawn.
        if (capturePossible) {
            score += 10000000;
        }
        return score;
    }

    /**
     * Returns 0 unless own kings equal opponent kings, since both sums share the own men.
     * Otherwise it returns +1 when an odd number of all pieces stand on even rows and -1 when the
     * number is even; for example, 5 gives +1.
     */
    public int sideBalance() {
        int aLeft = this.pieceCounts[this.side] + this.pieceCounts[2 + this.side];
        int aRight = this.pieceCounts[this.side] + this.pieceCounts[3 - this.side];
        if (aLeft != aRight) {
            return 0;
        }
        int sum = 0;
        for (int t = 0; t < 4; t++) {
            int modToggle;
            for (int i = 0; i < this.pieceCounts[t]; i++) {
                modToggle = this.positionsByType[t][i] / Board.stride & 1;
                if (modToggle != 0) continue;
                ++sum;
            }
        }
        return (sum & 1) * 2 - 1;
    }

    /**
     * Returns a negated pairing cost, so closer own pieces give a higher result. It also returns
     * large constants when either side has no pieces; a win leaves room for the line score that
     * scoreCandidate adds to it.
     */
    public int evaluatePatterns(boolean bonus) {
        int side = this.side;
        int nMyMen = this.pieceCounts[side];
        int myKingIdx = 2 + side;
        int nMyKings = this.pieceCounts[myKingIdx];
        int nMyAll = nMyMen + nMyKings;
        int opp = this.side ^ 1;
        int nOppMen = this.pieceCounts[opp];
        int oppKingIdx = 2 + opp;
        int nOppKings = this.pieceCounts[oppKingIdx];
        int nOppAll = nOppMen + nOppKings;
        if (nMyAll <= 0) {
            return Integer.MIN_VALUE + 7;
        }
        if (nOppAll <= 0) {
            return Integer.MAX_VALUE / 2;
        }
        // opposing kings are only targets while we have more kings (or as many, with bonus)
        if (nMyKings < nOppKings || nMyKings == nOppKings && !bonus) {
            nOppKings = 0;
            nOppAll = nOppMen;
        }
        // Men must advance toward higher currentCol for side 0 and toward lower currentCol for
        // side 1.
        int scoringPerspective = side == 0 ? 1 : -1;
        int bestMi = 0;
        int bestTi = 0;
        int nProbe = 0;
        int phase = 0;
        int farKingDiag = 0;
        int farKingSum = -1;
        // Surplus kings get up to two probe targets. With opposing kings present, the farthest one
        // by |col - step| + col + step sets phase, and at distance 10 or more also sets farKingSum
        // and farKingDiag; if no king is beyond distance 8, the probes are cancelled. Example: col
        // 5 and step 2 give distance 10 and phase 1.
        if (nMyKings > nOppKings) {
            nProbe = Math.min(nMyKings - nOppKings, probeOffsets.length);
            if (nOppKings > 0) {
                int bestDist = -1;
                for (int i = 0; i < nOppKings; ++i) {
                    MoveSearch.setPosition(this.positionsByType[oppKingIdx][i]);
                    int kingDiff = MoveSearch.currentCol - MoveSearch.currentStep;
                    int kingSum = MoveSearch.currentCol + MoveSearch.currentStep;
                    int dist = Math.abs(kingDiff) + kingSum;
                    if (dist > bestDist) {
                        bestDist = dist;
                        phase = kingDiff > 0 ? 1 : 0;
                        if (dist >= 10) {
                            farKingSum = kingSum;
                            farKingDiag = kingDiff;
                            // Distance 12 ends the search early.
                            if (dist >= 12) {
                                break;
                            }
                        }
                    }
                }
                if (bestDist <= 8) {
                    nProbe = 0;
                }
            } else {
                MoveSearch.setPosition(this.positionsByType[myKingIdx][0]);
                if (MoveSearch.currentCol > MoveSearch.currentStep) {
                    phase = 1;
                }
            }
        }

        // targets: opposing kings, then probe squares, then opposing men
        int probeEnd = nOppKings + nProbe;
        int targetCount = nOppAll + nProbe;
        boolean[] usedMy = new boolean[nMyAll];
        boolean[] usedTargets = new boolean[targetCount];
        int[] targetSquares = new int[targetCount];
        for (int i = 0; i < nMyAll; ++i) {
            usedMy[i] = false;
        }
        for (int i = 0; i < targetCount; ++i) {
            usedTargets[i] = false;
            // Probe slots alternate between the two probeOffsets cells starting at phase, so phase
            // 1 gives probeOffsets[1] and then probeOffsets[0].
            targetSquares[i] = i < nOppKings ? this.positionsByType[oppKingIdx][i] : (i < probeEnd ? probeOffsets[(i + phase - nOppKings) & 1] : this.positionsByType[opp][i - probeEnd]);
        }

        int potential = 0;
        int worstCost = 0;

        // greedily pair our men with opposing men ahead of them
        while (true) {
            // Each round tries every free man against every free opposing man and keeps the single
            // cheapest pair, so the pairing is greedy; it ends when no free man can reach a free
            // target.
            int bestCost = Integer.MAX_VALUE;
            // Men sit after the kings in usedMy, at indices nMyKings and above.
            for (int mi = nMyKings; mi < nMyAll; ++mi) {
                if (usedMy[mi]) continue;
                MoveSearch.setPosition(this.positionsByType[side][mi - nMyKings]);
                int myCol = MoveSearch.currentCol;
                int mySt = MoveSearch.currentStep;
                for (int ti = probeEnd; ti < targetCount; ++ti) {
                    if (usedTargets[ti]) continue;
                    MoveSearch.setPosition(targetSquares[ti]);
                    // A man can only reach targets ahead of it, and no more steps sideways than
                    // forward. Equal counts cost one extra step and are limited to 2. Straight
                    // ahead needs menCaptureBackward.
                    int runCols = (MoveSearch.currentCol - myCol) * scoringPerspective;
                    if (runCols < 0) continue;
                    int runSteps = Math.abs(MoveSearch.currentStep - mySt);
                    if (runCols == 0) {
                        if (!GameStore.menCaptureBackward || runSteps > 2) continue;
                        runSteps += 2;
                    } else if (runCols < runSteps) {
                        continue;
                    } else if (runCols == runSteps) {
                        if (runSteps > 2) continue;
                        ++runSteps;
                    }
                    // Sideways steps cost 140 and forward steps 100. Three forward and one
                    // sideways cost 440; two and two become three sideways and cost 620.
                    int cost = runSteps * 140 + runCols * 100;
                    if (cost < bestCost) {
                        bestCost = cost;
                        bestMi = mi;
                        bestTi = ti;
                    }
                }
            }
            if (bestCost == Integer.MAX_VALUE) break;
            // potential sums all the pair costs, and worstCost keeps the largest one, which counts
            // twice in the result.
            potential += bestCost;
            if (bestCost > worstCost) {
                worstCost = bestCost;
            }
            usedMy[bestMi] = true;
            usedTargets[bestTi] = true;
        }

        // Without kings, the result is just the negated men pairing cost.
        if (nMyKings <= 0) {
            return -potential;
        }

        // then pair our kings with any remaining target
        int orthoStep1 = 0;
        int orthoStep2 = 0;
        int diagonal = 0;
        while (true) {
            int bestCost = Integer.MAX_VALUE;
            // Kings use indices 0 to nMyKings - 1 of usedMy and may take any free target: opposing
            // kings, probe cells or men.
            for (int mi = 0; mi < nMyKings; ++mi) {
                if (usedMy[mi]) continue;
                MoveSearch.setPosition(this.positionsByType[myKingIdx][mi]);
                int myCol = MoveSearch.currentCol;
                int mySt = MoveSearch.currentStep;
                // While probing a distant opposing king, each free king on the same side of the
                // main diagonal sets bit |halfCircle| - 1 in orthoStep1 or orthoStep2, chosen by
                // sign. It also sets that bit in diagonal when it shares the far king's col +
                // step. The bits accumulate across rounds.
                if (nOppKings > 0 && nProbe > 0) {
                    int halfCircle = (myCol - mySt) / 2;
                    int sum = myCol + mySt;
                    int orthoBit = 0;
                    if (farKingDiag * halfCircle > 0) {
                        if (halfCircle >= 1) {
                            // The shift binds after the subtraction, giving 1 << (halfCircle - 1).
                            orthoBit = 1 << halfCircle - 1;
                            orthoStep1 |= orthoBit;
                        }
                        if (halfCircle <= -1) {
                            orthoBit = 1 << -halfCircle - 1;
                            orthoStep2 |= orthoBit;
                        }
                        if (sum == farKingSum) {
                            diagonal |= orthoBit;
                        }
                    }
                }
                for (int ti = 0; ti < targetCount; ++ti) {
                    if (usedTargets[ti]) continue;
                    MoveSearch.setPosition(targetSquares[ti]);
                    int dA = Math.abs(MoveSearch.currentCol - myCol);
                    int dB = Math.abs(MoveSearch.currentStep - mySt);
                    // The larger gap is primary and gets 2 extra when it is 3 or more, so gaps 4
                    // and 1 cost 140 + 600 = 740.
                    int primary = dA >= dB ? dA : dB;
                    int secondary = dA >= dB ? dB : dA;
                    if (primary >= 3) {
                        primary += 2;
                    }
                    int cost = secondary * 140 + primary * 100;
                    if (cost < bestCost) {
                        bestCost = cost;
                        bestMi = mi;
                        bestTi = ti;
                    }
                }
            }
            if (bestCost == Integer.MAX_VALUE) break;
            potential += bestCost;
            if (bestCost > worstCost) {
                worstCost = bestCost;
            }
            usedMy[bestMi] = true;
            usedTargets[bestTi] = true;
        }

        // With no probes, potential drops by a flat 5000. With probes, bit patterns 3 or 5
        // (half-distances 1 and 2, or 1 and 3) reduce it by 1080 or 1800, and diagonal 3 reduces
        // it by 300 more.
        if (nProbe == 0) {
            potential -= 5000;
        } else {
            if (orthoStep1 == 3 || orthoStep1 == 5) {
                potential -= orthoStep1 * 360;
            }
            if (orthoStep2 == 3 || orthoStep2 == 5) {
                potential -= orthoStep2 * 360;
            }
            if (diagonal == 3) {
                potential -= 300;
            }
        }
        // Averages over own pieces and negates: potential 1000, worstCost 440 and 3 pieces give
        // -48000.
        return -((potential + worstCost) * 100 / nMyAll);
    }

    /**
     * Scores king formations for flying-king play from this.side's view, and leaves pairCount for
     * scoreCandidate. Beyond the 10000 for holding the main diagonal, bonuses apply only in
     * extended mode, with an opposing king present and three or more own pieces.
     */
    public int evaluateFeatures() {
        int side = this.side;
        int myKingIdx = 2 + side;
        int nMyKings = this.pieceCounts[myKingIdx];
        int nMyMen = this.pieceCounts[side];
        int opp = this.side ^ 1;
        int oppKingIdx = 2 + opp;
        int nOppMen = this.pieceCounts[opp];
        int nOppKings = this.pieceCounts[oppKingIdx];
        int score = 0;
        int rightEdge = GameStore.boardWidth - 1;
        if (nMyKings + nMyMen == 0) {
            return Integer.MIN_VALUE + 7;
        }
        if (nOppKings + nOppMen == 0) {
            return Integer.MAX_VALUE / 2;
        }
        int nEdgeKings = 0;
        // Reset on each call, since scoreCandidate reads it after this method returns.
        this.pairCount = 0;

        // count main-diagonal kings and those in its corners
        for (int i = 0; i < nMyKings; ++i) {
            MoveSearch.setPosition(this.positionsByType[myKingIdx][i]);
            int col = MoveSearch.currentCol;
            if (col != MoveSearch.currentStep) continue;
            ++this.pairCount;
            if (col != 0 && col != rightEdge) continue;
            ++nEdgeKings;
        }
        // Holding the main diagonal is worth 10000.
        if (this.pairCount > 0) {
            score += 10000;
        }

        if (this.extended && nOppKings != 0 && nMyMen + nMyKings >= 3) {
            boolean diagonaled = false;
            // Checks whether an opposing piece stands on the main diagonal: only kings count when
            // we hold none of the diagonal, and kings and men count when we do.
            int nOppPieces = nOppKings;
            if (this.pairCount > 0) {
                nOppPieces += nOppMen;
            }
            for (int i = 0; i < nOppPieces; ++i) {
                MoveSearch.setPosition(i >= nOppKings ? this.positionsByType[opp][i - nOppKings] : this.positionsByType[oppKingIdx][i]);
                if (MoveSearch.currentCol != MoveSearch.currentStep) continue;
                diagonaled = true;
                break;
            }

            if (this.pairCount > 0) {
                // With four or more kings and the diagonal ours alone, two diagonal kings add
                // 10000, or 15000 with one corner king. Kings at col - step of 2 add 10000, a king
                // at -2 alone also adds 10000, and kings at both add 30000.
                if (!diagonaled && nMyKings >= 4) {
                    if (this.pairCount == 2) {
                        score += 10000;
                        if (nEdgeKings == 1) {
                            score += 5000;
                        }
                    }

                    int adjFlags = 0;
                    for (int i = 0; i < nMyKings; ++i) {
                        MoveSearch.setPosition(this.positionsByType[myKingIdx][i]);
                        int circleDist = MoveSearch.currentCol - MoveSearch.currentStep;
                        if (circleDist == 2) {
                            adjFlags |= 1;
                        }
                        if (circleDist != -2) continue;
                        adjFlags |= 2;
                    }
                    if (adjFlags == 2) {
                        adjFlags = 1;
                    }
                    return score + 10000 * adjFlags;
                }

                // Small-board ending of three or more kings and no men against a single opposing
                // king with no men, as the outer conditions leave exactly one king here.
                if (!diagonaled && GameStore.boardWidth <= 8 && nMyKings >= 3 && nMyMen == 0 && nOppKings + nOppMen <= 1) {
                    int posDiag = 0;
                    int negDiag = 0;
                    int corners = 0;
                    int pivotCol = -1;
                    int pivotRow = -1;
                    int centred = 0;
                    int subposPos = 0;
                    int subposNeg = 0;
                    for (int i = 0; i < nMyKings; ++i) {
                        MoveSearch.setPosition(this.positionsByType[myKingIdx][i]);
                        int dist = MoveSearch.currentCol - MoveSearch.currentStep;
                        // dist 0 marks the main diagonal, and sumDist measures col + step against
                        // rightEdge.
                        int sumDist = MoveSearch.currentCol + MoveSearch.currentStep - rightEdge;
                        if (dist == 0) {
                            // The last main-diagonal king seen becomes the pivot, which is centred
                            // when its sumDist is 3 or -3.
                            pivotCol = MoveSearch.currentCol;
                            pivotRow = MoveSearch.currentStep;
                            if (Math.abs(sumDist) == 3) {
                                centred = 1;
                            }
                            continue;
                        }
                        if (dist == 2) {
                            ++posDiag;
                        } else if (dist == -2) {
                            ++negDiag;
                        }
                        if (Math.abs(dist) == rightEdge - 1) {
                            ++corners;
                        }
                        if (sumDist == 1) {
                            ++subposPos;
                            continue;
                        }
                        if (sumDist != -1) continue;
                        ++subposNeg;
                    }
                    int maxSub = Math.max(subposPos, subposNeg);
                    // Kings at sumDist 1 or -1 drive the score. Two on one side return early, with
                    // each corner king adding 500. One on each side unlocks the diagonal bonuses
                    // below.
                    if (maxSub > 0) {
                        score += 10000;
                        if (maxSub >= 2) {
                            return score + 10000 + corners * 500;
                        }
                        if (Math.min(subposPos, subposNeg) == 1) {
                            score += 40000;
                            int maxDiag = Math.max(posDiag, negDiag);
                            if (maxDiag > 0) {
                                score += 10000;
                                if (maxDiag >= 2) {
                                    score += 5000;
                                    if (centred != 0) {
                                        score += 2000;
                                    }
                                } else if (Math.min(posDiag, negDiag) == 1) {
                                    // Example: one king at each of sumDist 1 and -1 and at each of
                                    // dist 2 and -2, with a centred pivot, adds 10000 + 40000 +
                                    // 10000 + 50000 + 2000 = 112000 before the pivot check.
                                    score += 50000;
                                    if (centred != 0) {
                                        score += 2000;
                                        int k;
                                        // Finds the first king sharing neither column nor row with
                                        // the pivot; it adds 5000 more if it stands two squares in
                                        // a straight line from the opposing king.
                                        for (k = 0; k < nMyKings; ++k) {
                                            MoveSearch.setPosition(this.positionsByType[myKingIdx][k]);
                                            if (MoveSearch.currentCol == pivotCol || MoveSearch.currentStep == pivotRow) continue;
                                            break;
                                        }
                                        if (k < nMyKings) {
                                            int kingCol = MoveSearch.currentCol;
                                            int kingRow = MoveSearch.currentStep;
                                            MoveSearch.setPosition(this.positionsByType[oppKingIdx][0]);
                                            int colGap = Math.abs(kingCol - MoveSearch.currentCol);
                                            int rowGap = Math.abs(kingRow - MoveSearch.currentStep);
                                            if (colGap + rowGap == 2 && Math.min(colGap, rowGap) == 0) {
                                                score += 5000;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return score;
                }

                // In other positions, each own king whose |col + step - rightEdge| matches that of
                // the first opposing king adds 10000. It adds 8000 more when on the same side, or
                // otherwise 5000 more when that sum plus its distance from the main diagonal
                // equals rightEdge.
                MoveSearch.setPosition(this.positionsByType[oppKingIdx][0]);
                int threatSum = MoveSearch.currentCol + MoveSearch.currentStep - rightEdge;
                int nKings = nMyKings;
                int threatAbs = Math.abs(threatSum);
                int adjCount = 0;
                for (int i = 0; i < nKings; ++i) {
                    MoveSearch.setPosition(this.positionsByType[myKingIdx][i]);
                    int diagGap = Math.abs(MoveSearch.currentCol - MoveSearch.currentStep);
                    if (this.pairCount == 0) continue;
                    int lineSum = MoveSearch.currentCol + MoveSearch.currentStep - rightEdge;
                    int absSum = Math.abs(lineSum);
                    if (absSum != threatAbs) continue;
                    score += 10000;
                    if (lineSum == threatSum) {
                        score += 8000;
                        continue;
                    }
                    if (absSum + diagGap != rightEdge) continue;
                    score += 5000;
                }
                return score;
            }

            // Reached only without a main-diagonal king; with no opposing piece on the diagonal
            // either, the score stays 0.
            if (!diagonaled) {
                return score;
            }
            // pieces lists own kings first and then own men, so i < nMyKings identifies a king.
            int count = nMyKings + nMyMen;
            int[] pieces = new int[count];
            for (int i = 0; i < count; ++i) {
                pieces[i] = i >= nMyKings ? this.positionsByType[side][i - nMyKings] : this.positionsByType[myKingIdx][i];
            }

            int nRemaining = 0;
            // Men count only where (col - step) * dir is negative, while kings count everywhere.
            int dir = side == 0 ? 1 : -1;
            // counts[0..1] hold pieces on the lines where col + step - rightEdge is -1 and 1, and
            // [2..3] hold kings on -3 and 3. [4..5] and [6..7] hold orientation bits (1 when (col
            // - step) * dir is positive, 2 otherwise) for pieces at distance rightEdge - 1 and
            // rightEdge - 5.
            int[] counts = new int[8];
            for (int i = 0; i < 8; ++i) {
                counts[i] = 0;
            }

            for (int i = 0; i < count; ++i) {
                MoveSearch.setPosition(pieces[i]);
                int circleX = MoveSearch.currentCol;
                int circleY = MoveSearch.currentStep;
                int circleDist = (circleX - circleY) * dir;
                if (i < nMyKings || circleDist < 0) {
                    int lineSum = circleX + circleY - rightEdge;
                    int absLine = Math.abs(lineSum);
                    if (absLine == 1) {
                        // lineSum -1 maps to 0 and lineSum 1 maps to 1.
                        int diagIdx = (lineSum + 1) / 2;
                        counts[diagIdx]++;
                        int absDist = Math.abs(circleDist);
                        int orientation = circleDist > 0 ? 1 : 2;
                        if (absDist == rightEdge - 1) {
                            counts[diagIdx + 4] |= orientation;
                        } else if (absDist == rightEdge - 5) {
                            counts[diagIdx + 6] |= orientation;
                        }
                    } else if (absLine == 3 && i < nMyKings) {
                        // lineSum -3 maps to 12 / 6 = 2, and lineSum 3 maps to 18 / 6 = 3.
                        counts[(lineSum + 15) / 6]++;
                    }
                }
            }

            int nDiagsWithBridge = 0;
            for (int i = 0; i < 2; ++i) {
                int nDiagPieces = counts[i];
                // More than two pieces on a line count as one, while one or two count fully at
                // 2000 each.
                if (nDiagPieces > 2) {
                    nDiagPieces = 1;
                }
                nDiagsWithBridge += nDiagPieces;
                score += nDiagPieces * 2000;
                if (nDiagPieces > 0) {
                    // count doubles as the loop index here and is read again below
                    for (count = 4; count < 5; ++count) {
                        int f0 = counts[count + i];
                        if (f0 == 0) continue;
                        // Flag value 1 or 2 adds 2500 and value 3 adds 7500; each bit also set in
                        // the matching near flag adds 1500.
                        score += 2500 * (f0 == 2 ? 1 : f0);
                        int f1 = counts[count + i + 2];
                        if ((f0 & 1) != 0 && (f1 & 1) != 0) {
                            score += 1500;
                        }
                        if ((f0 & 2) == 0 || (f1 & 2) == 0) continue;
                        score += 1500;
                    }
                }
                if ((count & 0x8000) != 0) {
                    score += 3000;
                }
            }
            // Each of the two lines at 3 and -3 that holds a king adds 1000.
            for (int i = 2; i < 4; ++i) {
                if (counts[i] == 0) continue;
                score += 1000;
            }
            return score;
        }
        return score;
    }

    static {
        probeOffsets = new int[]{3, 28};
    }
}
