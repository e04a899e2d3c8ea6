package com.calnozo.drgg;

/**
 * The board of one game and its move history. Only the playable squares are stored, width cells
 * per row. Value 7 marks an empty cell; values 0..3 are pieces (2 and 3 kings), their low bit is
 * the side.
 */
public final class Geometry {

    /** Cells per row */
    public static int width;
    /** Playable cells on the board */
    public static int cellCount;
    /** Pieces of each side at the start */
    public static int pieceCount;
    /** 1 when the playable squares of row 0 start at column 1 instead of 0 */
    public static int rowPar;

    /** History ring size */
    private static final int SLOTS = 124;

    /**
     * Set the board layout from the rule fields of GameConfig; runs again whenever the rules
     * change. E.g. 8x8 with one empty row pair: width 4, cellCount 32, pieceCount 12.
     */
    public static void resetBoard() {
        width = GameConfig.boardColumns / 2;
        cellCount = width * GameConfig.boardDim;
        pieceCount = (GameConfig.boardDim / 2 - GameConfig.emptyRowPairs) * width;
        rowPar = GameConfig.mirroredBoard ? 1 : 0;
    }

    private GameClock clock;
    /** Board cells */
    public byte[] cells;
    /** Lock taken while a move is recorded */
    public final Object lock = new Object();
    /** Legal moves of the side to move, set by isActive; legalMoves is the same list */
    public MoveQueue queue;
    public MoveQueue legalMoves;
    /** Start and end cell of the last move, -1 if none */
    public int lastFrom;
    public int lastTo;
    /** End cell of the move before the last one, -1 if none */
    public int previousTo;
    /** King-move counter: the game is drawn when it reaches GameClock.hardLimit */
    public int kingMoves;
    /** Pieces of each side, and whether each side has a king, set by isActive */
    public int[] counts;
    public boolean[] kings;

    private BoardState[] history;
    private int head;
    private int tail;
    /** Next history slot; -1 when there is nothing to undo */
    private int cursor;

    public Geometry(GameClock clock) {
        this.clock = clock;
    }

    /** Set up the pieces and clear the history */
    public void reset() {
        counts = new int[2];
        kings = new boolean[2];
        cells = new byte[cellCount];
        for (int i = 0; i < cellCount; ++i) {
            setCell(cells, i, 7);
        }
        for (int i = 0; i < pieceCount; ++i) {
            setCell(cells, i, 0);
            setCell(cells, cellCount - i - 1, 1);
        }
        lastFrom = -1;
        lastTo = -1;
        previousTo = -1;
        kingMoves = 0;

        history = null;
        System.gc();
        history = new BoardState[SLOTS];
        for (int i = 0; i < SLOTS; ++i) {
            history[i] = new BoardState();
        }
        head = 0;
        tail = -1;
        cursor = -1;
    }

    /**
     * Count the pieces and find the legal moves of the side to move.
     * @return whether that side has a move
     */
    public boolean isActive() {
        for (int i = 0; i < 2; ++i) {
            counts[i] = 0;
            kings[i] = false;
        }
        for (int i = 0; i < cellCount; ++i) {
            int n = cellAt(cells, i);
            if (n <= 3) {
                counts[n & 1]++;
                if (n >= 2) {
                    kings[n & 1] = true;
                }
            }
        }
        queue = PathFinder.findPaths(cells, clock.moveCount & 1);
        legalMoves = queue;
        return queue != null && queue.size() > 0;
    }

    /**
     * Play a move on the board step by step, with a sound and a pause per landing. The position
     * before it is kept in the history first, so undo restores it.
     */
    public void record(Move move) {
        Screen view = clock.view;
        int pos = move.start;
        short[] keys = move.stepKeys(cellAt(cells, pos));
        int jumps = move.priority();
        push(move);
        for (int i = 0; i < keys.length; ++i) {
            setCell(cells, pos, 7);
            pos = keys[i] & 255;
            setCell(cells, pos, keys[i] >>> 8);
            // captured pieces go with each step, or all together after the move
            if (GameConfig.removeAtOnce && i < jumps) {
                setCell(cells, move.squares[i], 7);
            }
            view.repaintNow();
            clock.sound.playSound(clock.isMyTurn() ? 1 : 2);
            Screen.pause(1000);
        }
        if (!GameConfig.removeAtOnce) {
            for (int i = 0; i < jumps; ++i) {
                setCell(cells, move.squares[i], 7);
                view.repaintNow();
                Screen.pause(600);
            }
        }
        previousTo = lastTo;
        lastFrom = move.start;
        lastTo = move.cell;
        if (GameConfig.undoLimit == 0) {
            view.setCommandsEnabled(true);
        }
    }

    /**
     * Store the position before move, with its king-move counter, at cursor (dropping any redo
     * tail), then count the move; when the ring is full the oldest position is overwritten.
     */
    private void push(Move move) {
        int index = cursor < 0 ? head : cursor;
        BoardState state = history[index];
        System.arraycopy(cells, 0, state.cells, 0, cellCount);
        state.move = move;
        state.kingMoves = (byte) kingMoves;
        state.flags = (byte) ((previousTo & 127) | (countKingMove(move) ? 128 : 0));
        state.lastFrom = (byte) lastFrom;
        state.lastTo = (byte) lastTo;
        int next = (index + 1) % SLOTS;
        if (cursor == head && tail == head) {
            head = next;
        }
        tail = next;
        cursor = next;
    }

    /**
     * Advance the king-move counter: a plain king move counts; any other move resets it while the
     * counter is below GameClock.softLimit.
     * @return whether move is a plain king move
     */
    private boolean countKingMove(Move move) {
        boolean kingMove = move.priority() == 0 && cellAt(cells, move.start) >= 2;
        if (!kingMove && kingMoves < clock.softLimit) {
            kingMoves = 0;
        } else {
            kingMoves++;
        }
        return kingMove;
    }

    /** Restore the position before the last move */
    public boolean undoMove() {
        if (cursor < 0) {
            return false;
        }
        cursor = (cursor + SLOTS - 1) % SLOTS;
        BoardState state = history[cursor];
        // shifting bit 6 up to the sign bit and back restores -1 from its seven bits
        previousTo = (byte) (state.flags << 1) >> 1;
        lastFrom = state.lastFrom;
        lastTo = state.lastTo;
        kingMoves = state.kingMoves & 255;
        System.arraycopy(state.cells, 0, cells, 0, cellCount);
        if (cursor == head) {
            cursor = -1;
        }
        return true;
    }

    /** Play the next move of the history again */
    public boolean redoMove() {
        if (cursor == tail) {
            return false;
        }
        int index = cursor < 0 ? head : cursor;
        Move move = history[index].move;
        countKingMove(move);
        move.writeTo(cells, cells);
        previousTo = lastTo;
        lastFrom = move.start;
        lastTo = move.cell;
        cursor = (index + 1) % SLOTS;
        return true;
    }

    /** Number of moves that can be taken back */
    public int availableUndo() {
        int length = 0;
        if (cursor >= 0) {
            length = cursor - head;
            if (length <= 0) {
                length += SLOTS;
            }
        }
        return length;
    }

    /** Number of moves that can be replayed */
    public int availableRedo() {
        int length = 0;
        if (cursor != tail) {
            length = tail - (cursor < 0 ? head : cursor);
            if (length <= 0) {
                length += SLOTS;
            }
        }
        return length;
    }

    /** Whether the position has stood three times before (draw by repetition) */
    public boolean isDone() {
        return countRepeats(cells, Integer.MAX_VALUE) >= 3;
    }

    /**
     * Count earlier positions equal to board, walking back from the current one over at most
     * min(limit, kingMoves) moves and stopping after a move that was not a plain king move.
     */
    public int countRepeats(byte[] board, int limit) {
        int repeats = 0;
        int index = cursor;
        for (int n = cursor < 0 ? 0 : Math.min(limit, kingMoves); --n >= 0;) {
            if (--index < 0) {
                index += SLOTS;
            }
            BoardState state = history[index];
            int pos = cellCount;
            while (--pos >= 0 && board[pos] == state.cells[pos]) {
            }
            if (pos < 0 && ++repeats >= 3) {
                return repeats;
            }
            if ((state.flags & 128) == 0) {
                break;
            }
        }
        return repeats;
    }

    /** Cell at column x, row y; -1 for a square that is not played on */
    public static int cellIndex(int x, int y) {
        if (((x + y) & 1 ^ rowPar) != 0) {
            return -1;
        }
        return y * width + x / 2;
    }

    /** Column and row of a cell: {x, y} */
    public static int[] coordinates(int cell) {
        int[] xy = new int[2];
        xy[1] = cell / width;
        xy[0] = (cell % width) << 1 | ((xy[1] & 1) ^ rowPar);
        return xy;
    }

    public static void setCell(byte[] board, int cell, int value) {
        board[cell] = (byte) value;
    }

    public static int cellAt(byte[] board, int cell) {
        return board[cell];
    }
}
