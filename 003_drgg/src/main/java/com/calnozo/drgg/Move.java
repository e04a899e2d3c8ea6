package com.calnozo.drgg;

/**
 * One move: the start cell (start), the current end cell (cell), the cells jumped over in
 * order (squares) and the number of kings captured (score). Landing cells between jumps are not
 * stored but recomputed from the jumped cells.
 */
public class Move {

    public byte start;
    public byte cell;
    public byte[] squares;
    public byte score;

    public Move() {
    }

    public Move(int start, int cell, byte[] squares, int score) {
        set(start, cell, squares, score);
    }

    /** Shares the squares array; branch and cutAfter always build new arrays. */
    public Move(Move move) {
        start = move.start;
        cell = move.cell;
        squares = move.squares;
        score = move.score;
    }

    public final void set(int start, int cell, byte[] squares, int score) {
        this.start = (byte) start;
        this.cell = (byte) cell;
        this.squares = squares;
        this.score = (byte) score;
    }

    /**
     * A new move one jump longer; this one is not changed.
     * @param jumped cell of the captured piece
     * @param end    landing cell
     * @param king   whether the captured piece is a king
     */
    public final Move branch(int jumped, int end, boolean king) {
        int length = priority();
        byte[] next = new byte[length + 1];
        for (int i = 0; i < length; ++i) {
            next[i] = squares[i];
        }
        next[length] = (byte) jumped;
        return new Move(start, end, next, king ? score + 1 : score);
    }

    /** Number of captured squares */
    public final int priority() {
        return squares == null ? 0 : squares.length;
    }

    /**
     * Cell after n jumps: n = 0 gives the start, n at or past priority() the end.
     */
    public final int cellAfter(int n) {
        if (n <= 0) {
            return start;
        }
        if (n >= priority()) {
            return cell;
        }
        int[] dir = new int[2];
        int[] pos = Geometry.coordinates(start);
        int[] next = Geometry.coordinates(squares[0]);
        for (int i = 0; i < n; ++i) {
            next = land(pos, next, dir, squares[i + 1]);
        }
        return Geometry.cellIndex(pos[0], pos[1]);
    }

    /**
     * Moves pos one cell past the jumped cell at next, then on along the line until the following
     * jumped cell is on a diagonal from there.
     * @return coordinates of the following jumped cell
     */
    private static int[] land(int[] pos, int[] next, int[] dir, int following) {
        for (int j = 0; j < 2; ++j) {
            dir[j] = next[j] - pos[j] >= 0 ? 1 : -1;
            pos[j] = next[j] + dir[j];
        }
        next = Geometry.coordinates(following);
        while (Math.abs(next[1] - pos[1]) != Math.abs(next[0] - pos[0])) {
            for (int j = 0; j < 2; ++j) {
                pos[j] += dir[j];
            }
        }
        return next;
    }

    /**
     * One key per landing: piece value in the high byte, cell in the low byte. Promotion is
     * checked at each landing (see promoted); without jumps there is one key, for the end cell.
     * @param piece value of the moving piece
     */
    public final short[] stepKeys(int piece) {
        int length = Math.max(priority(), 1);
        short[] keys = new short[length];
        --length;
        if (length > 0) {
            int[] dir = new int[2];
            int[] pos = Geometry.coordinates(start);
            int[] next = Geometry.coordinates(squares[0]);
            for (int i = 0; i < length; ++i) {
                next = land(pos, next, dir, squares[i + 1]);
                int square = Geometry.cellIndex(pos[0], pos[1]);
                piece = promoted(square, piece, false);
                keys[i] = (short) ((piece << 8) | square);
            }
        }
        keys[length] = (short) ((promoted(cell, piece, true) << 8) | cell);
        return keys;
    }

    /**
     * Writes the board after this move into to, or in place when both arrays are the same: the
     * start and every jumped cell become empty (7), the end holds the moved piece.
     */
    public final void writeTo(byte[] from, byte[] to) {
        if (from != to) {
            System.arraycopy(from, 0, to, 0, Geometry.cellCount);
        }
        int piece = Geometry.cellAt(from, start);
        Geometry.setCell(to, start, 7);
        int length = priority();
        // with promotion during a capture the end value carries the changes made at each landing
        int end = length > 0 && GameConfig.promoteMidCapture
                ? stepKeys(piece)[length - 1] >>> 8 : promoted(cell, piece, true);
        Geometry.setCell(to, cell, end);
        for (int i = 0; i < length; ++i) {
            Geometry.setCell(to, squares[i], 7);
        }
    }

    /**
     * True when prefix has the same start and leading jumped cells, and its end is this move's
     * landing after that many jumps.
     */
    public final boolean matches(Move prefix) {
        if (prefix.start != start) {
            return false;
        }
        int length = priority();
        int n = prefix.priority();
        if (n > length) {
            return false;
        }
        for (int i = 0; i < n; ++i) {
            if (prefix.squares[i] != squares[i]) {
                return false;
            }
        }
        return prefix.cell == cellAfter(n);
    }

    /**
     * The move cut after n jumps (its score is -1); a move without jumps allows n = 0 or 1,
     * otherwise 1..priority(). Null for any other n.
     */
    public final Move cutAfter(int n) {
        int length = priority();
        byte[] cut = null;
        if (length == 0) {
            if (n > 1) {
                return null;
            }
        } else {
            if (n <= 0 || n > length) {
                return null;
            }
            cut = new byte[n];
            for (int i = 0; i < n; ++i) {
                cut[i] = squares[i];
            }
        }
        return new Move(start, length == 0 ? cell : cellAfter(n), cut, -1);
    }

    /**
     * Piece value after reaching square: a man (0 or 1) becomes a king (+2) on the far row of its
     * side (row boardDim - 1 for side 0, row 0 for side 1), at the end of the move, or at any
     * landing when kings are made during a capture (GameConfig.promoteMidCapture).
     */
    public static int promoted(int square, int piece, boolean isEnd) {
        if (piece < 2 && (isEnd || GameConfig.promoteMidCapture)) {
            int row = Geometry.coordinates(square)[1];
            if (row == ((piece & 1) != 0 ? 0 : GameConfig.boardDim - 1)) {
                piece += 2;
            }
        }
        return piece;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Move)) {
            return super.equals(o);
        }
        Move move = (Move) o;
        int length = priority();
        if (cell != move.cell || start != move.start || length != move.priority()) {
            return false;
        }
        for (int i = 0; i < length; ++i) {
            if (move.squares[i] != squares[i]) {
                return false;
            }
        }
        return true;
    }
}
