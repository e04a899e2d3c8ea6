/*
 * Represents one move as a start square, an end square, the intermediate squares it passes over
 * (null for a plain step) and a capture count. squareAt and buildKeys replay the diagonal jumps
 * from start to recover each landing square. writeTo applies the move to a packed cell array.
 * extend and prefix return new paths, but the copy constructor shares the squares array with its
 * source.
 */
package com.calnozo.dragon;

class MovePath {
	/**
	 * captures is stored as a byte. prefix sets it to -1.
	 */
	byte start, end, squares[], captures;
	MovePath() {
	}

	MovePath(int start, int end, byte squares[], int captures) {
		set(start, end, squares, captures);
	}

	MovePath(MovePath path) {
		start = path.start;
		end = path.end;
		squares = path.squares;
		captures = path.captures;
	}

	final void set(int start, int end, byte squares[], int captures) {
		this.start = (byte) start;
		this.end = (byte) end;
		this.squares = squares;
		this.captures = (byte) captures;
	}

	/**
	 * Returns a new path one square longer with a new end, counting one more capture when captured
	 * is true. The receiver is left unchanged.
	 */
	final MovePath extend(int empty, int end, boolean captured) {
		int i, length = length();
		byte newSquares[] = new byte[length + 1];
		for (i = 0; i < length; i++)
			newSquares[i] = squares[i];
		newSquares[length] = (byte) empty;
		int captureCount = this.captures;
		if (captured)
			captureCount++;
		return new MovePath(start, end, newSquares, captureCount);
	}

	final int length() {
		return lengthOf(squares);
	}

	final static int lengthOf(byte squares[]) {
		return squares == null ? 0 : squares.length;
	}

	/**
	 * Returns start for index 0 or below and end for index length() or above. In between it
	 * returns the landing after the index-th listed square: it steps one square past each listed
	 * square in the direction it was approached, then keeps going until the next listed square
	 * lies on a diagonal from the current position.
	 */
	final int squareAt(int index) {
		if (index <= 0)
			return start;
		if (index >= length())
			return end;
		int i, ends[] = { -1, -1 };
		int pos[] = BoardCodec.toCoords(start);
		int next[] = BoardCodec.toCoords(squares[0]);
		for (i = 0; i < index; i++) {
			int j;
			for (j = 0; j < 2; j++) {
				ends[j] = next[j] - pos[j] >= 0 ? 1 : -1;
				pos[j] = next[j] + ends[j];
			}
			next = BoardCodec.toCoords(squares[i + 1]);
			// The loop stops once the row and column distances to the next listed square are
			// equal.
			while (Math.abs(next[1] - pos[1]) != Math.abs(next[0] - pos[0]))
				for (j = 0; j < 2; j++)
					pos[j] += ends[j]; // continue jumping the next square
		}
		return BoardCodec.cellIndex(pos[0], pos[1]);
	}

	/**
	 * Returns one key per landing, max(length(), 1) in all, with the square in the low 8 bits and
	 * the piece value in the high bits. The piece value is carried from landing to landing through
	 * promoted, so a promotion at one landing is seen by every later key.
	 */
	final short[] buildKeys(int index) {
		int i, length = Math.max(length(), 1);
		short keys[] = new short[length];
		length--;
		if (length > 0) {
			int pos[] = BoardCodec.toCoords(start);
			int ends[] = new int[2];
			int next[] = BoardCodec.toCoords(squares[0]);
			for (i = 0; i < length; i++) {
				int j;
				for (j = 0; j < 2; j++) {
					ends[j] = next[j] - pos[j] >= 0 ? 1 : -1;
					pos[j] = next[j] + ends[j];
				}
				next = BoardCodec.toCoords(squares[i + 1]);
				while (Math.abs(next[1] - pos[1]) != Math.abs(next[0] - pos[0]))
					for (j = 0; j < 2; j++)
						pos[j] += ends[j]; // continue jumping the next square
				int square = BoardCodec.cellIndex(pos[0], pos[1]);
				index = promoted(square, index, false);
				keys[i] = (short) ((index << 8) | square);
			}
		}
		// The end key always goes through promoted with isEnd true.
		keys[length] = (short) ((promoted(end, index, true) << 8) | end);
		return keys;
	}

	final void writeTo(byte boardCells[], byte nextCells[]) {
		int i, byteCount = BoardCodec.byteCount;
		// When both arrays are the same, the move is applied in place and the copy is skipped.
		if (boardCells != nextCells) // optimize a little
			for (i = 0; i < byteCount; i++)
				nextCells[i] = boardCells[i];
		// The moving piece is read from boardCells before any write. In the in-place case the next
		// line would otherwise overwrite it with 7.
		int start = BoardCodec.cellAt(boardCells, this.start);
		BoardCodec.setCell(nextCells, this.start, 7);
		int length = length();
		// With promoteMidCapture and jumps, the end value includes adjustments made at every landing;
		// otherwise it is adjusted at the end cell only.
		int endCell = length > 0 && GameConfig.promoteMidCapture ?
		buildKeys(start)[length - 1] >>> 8 : promoted(end, start, true);
		BoardCodec.setCell(nextCells, end, endCell);
		for (i = 0; i < length; i++)
			BoardCodec.setCell(nextCells, squares[i], 7);
	}

	final boolean startsWith(MovePath other) {
		if (other.start != start)
			return false;
		int i, length = length();
		int otherLength = other.length();
		if (otherLength > length)
			return false;
		if (otherLength > 0) {
			byte otherSquares[] = other.squares;
			for (i = 0; i < otherLength; i++)
				if (otherSquares[i] != squares[i])
					return false;
		}
		// other's end must match the landing this path reaches after other's last listed square,
		// or this path's own end when their lengths are equal.
		return other.end == (otherLength < length ? squareAt(otherLength)
				: end);
	}

	final MovePath prefix(int length) {
		// A path with no listed squares accepts lengths up to 1 and returns a copy. Otherwise the
		// length must be between 1 and length(), and the new end is the landing at that point. Any
		// other length gives null.
		int i, myLength = length(), index = end;
		byte squares[] = null;
		if (myLength == 0) {
			if (length > 1)
				return null;
		} else {
			if (length <= 0 || length > myLength)
				return null;
			squares = new byte[length];
			for (i = 0; i < length; i++)
				squares[i] = this.squares[i];
			index = squareAt(length);
		}
		return new MovePath(start, index, squares, -1);
	}

	final boolean isQuietKingMove(byte boardCells[]) {
		return length() == 0 && BoardCodec.cellAt(boardCells, start) >= 2;
	}

	/**
	 * Only piece values below 2 can change. Value 1 promotes when coords[1] is 0, and value 0
	 * promotes when coords[1] is GameConfig.cols - 1; either gains 2. Mid-path squares count only
	 * when GameConfig.promoteMidCapture is set.
	 */
	static int promoted(int square, int piece, boolean isEnd) {
		if (piece < 2 && (isEnd || GameConfig.promoteMidCapture)) {
		int	coords[] = BoardCodec.toCoords(square);
			int targetColumn = (piece & 1) != 0 ? 0 : GameConfig.cols - 1;
			if (coords[1] == targetColumn)
				piece += 2;
		}
		return piece;
	}

	public boolean equals(Object o) {
		// A null argument or a non-MovePath argument throws inside the try block and falls through
		// to Object.equals.
		try {
			MovePath path = (MovePath) o;
			int i, length;
			if (end != path.end || start != path.start
					|| (length = length()) != path.length())
				return false;
			byte otherSquares[] = path.squares;
			for (i = 0; i < length; i++)
				if (otherSquares[i] != squares[i])
					return false;
			return true;
		} catch (Exception e) {
		}
		return super.equals(o);
	}
}
