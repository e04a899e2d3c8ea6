/*
 * Keeps the board as one byte per playable square, indexed y * halfStride + x / 2, plus a ring of
 * 124 packed snapshots used for take back, replay and repetition checks. The static layout fields
 * are set by initLayout from GameConfig, and MoveGenerator reads them as well. applyMove first
 * stores the board and the last-move fields in the slot at the cursor, then changes cells step by
 * step with repaint and sound. undoMove unpacks that slot, while redoMove replays the stored
 * MovePath. streak grows through countKingMove and bounds how far back countRepeats compares
 * snapshots.
 */
package com.calnozo.dragon;

final class BoardCodec {

    /**
     * Playable cells per line of the board; cellIndex uses it as the stride of y, and toCoords
     * divides by it.
     */
    static int halfStride;
    static int cellCount;
    static int pieceCount;
    static int byteCount;
    static int packedBytes;
    /**
     * Holds 0 or 1 and is XORed into the square-colour test in cellIndex and setScan, so
     * mirroredBoard switches play to the other colour.
     */
    static int parityFlip;
    static int flagFlip;

    /**
     * Every size here comes from GameConfig, so this must run again whenever rows, cols or emptyRowPairs
     * change. For an 8x8 board with emptyRowPairs 1: halfStride 4, cellCount 32, pieceCount 12,
     * packedBytes (72 + 8 + 7) / 8 = 10. packedBytes assumes at most 2 * pieceCount cells hold 0..3.
     */
    static void initLayout() {
        halfStride = GameConfig.rows / 2;
        cellCount = halfStride * GameConfig.cols;
        // Each side fills cols / 2 - emptyRowPairs whole lines of halfStride cells, so 2 *
        // emptyRowPairs lines stay empty between the sides when cols is even.
        pieceCount = (GameConfig.cols / 2 - GameConfig.emptyRowPairs) * halfStride;
        byteCount = cellCount;
        // pieces take 3 bits each, empty cells 1 bit
        packedBytes = (2 * pieceCount * 3 + (cellCount - 2 * pieceCount) * 1 + 7) / 8;
        parityFlip = GameConfig.mirroredBoard ? 1 : 0;
        flagFlip = GameConfig.blackMovesFirst ? 1 : 0;
    }

    /**
     * Supplies canvas, sound, moveIndex, softLimit and isHumanTurn.
     */
    GameSession host;
    /**
     * One byte per cell. Values 0 to 3 hold a piece whose side is bit 0, and 2 and 3 count toward
     * hasKings. 7 is empty, and MoveGenerator writes 4 on a jumped piece while it searches.
     */
    byte[] cells;
    /**
     * Each Cell holds the packed board, the move made from it, and streak, tag, lastFrom and
     * lastTo as they were before that move.
     */
    Cell[] snapshots;

    /**
     * headIndex is the oldest slot and tailIndex the slot after the newest stored move. cursor is
     * the slot the next move goes into. tailIndex -1 means an empty ring, and cursor -1 means
     * every stored move has been taken back.
     */
    int headIndex;
    int tailIndex;
    int cursor;
    /**
     * Start and end index of the last move, or -1 when there is none; prevLast is the lastTo from
     * before it. Each is saved in seven bits of a slot.
     */
    int lastFrom;
    int lastTo;
    int prevLast;
    int streak;
    /**
     * Per-side piece counts and whether a 2 or 3 is present, refreshed by countPieces.
     */
    int[] counts;
    boolean[] hasKings;

    /**
     * Result of the last findCandidates call, for the side given by host.moveIndex & 1.
     */
    RankedList candidates;

    BoardCodec(GameSession host) {
        this.host = host;
    }

    /**
     * cells is sized from byteCount, so initLayout must have run for the current mode before this.
     */
    void reset() {
        counts = new int[2];
        hasKings = new boolean[2];
        cells = new byte[byteCount];
        initCells();
        lastFrom = -1;
        lastTo = -1;
        prevLast = -1;
        streak = 0;
        clearHistory();
    }

    /**
     * Makes every cell empty first, then gives the first pieceCount indices to side 0 and the last
     * pieceCount to side 1.
     */
    void initCells() {
        int i;
        for (i = 0; i < cellCount; i++) {
            setCellAt(i, 7);
        }
        for (i = 0; i < pieceCount; i++) {
            setCellAt(i, 0);
            setCellAt(cellCount - i - 1, 1);
        }
    }

    // History is a ring buffer of 124 snapshots
    void clearHistory() {
        // Dropping the old ring and asking for a collection gives its memory a chance to be
        // reclaimed before 124 new Cells are allocated.
        snapshots = null;
        System.gc();
        snapshots = new Cell[124];
        for (int i = 0; i < 124; i++) {
            snapshots[i] = new Cell();
        }
        // tailIndex -1 and cursor -1 make undoMove and redoMove both return false, and make both
        // length methods return 0.
        headIndex = 0;
        tailIndex = -1;
        cursor = -1;
    }

    boolean findCandidates() {
        countPieces();
        candidates = MoveGenerator.findMoves(cells, host.moveIndex & 1);
        return candidates != null && candidates.size() > 0;
    }

    void applyMove(MovePath move) {
        BaseScreen canvas = host.canvas;
        int start = move.start;
        // Each key holds the destination index in its low byte and the value to place there in its
        // high byte, so a piece can change value along the path. Example: key 0x0213 moves the
        // piece to cell 19 as value 2.
        short[] keys = move.buildKeys(cellAt(cells, start));
        int length = keys.length;
        int pathLength = move.length();
        SoundPlayer sound = host.sound;
        // The slot keeps streak from before the move, so take back and replay restore it.
        pushMove(move, move.isQuietKingMove(cells));
        // countKingMove judges the move on cells as they are before any step is applied.
        countKingMove(move);
        for (int i = 0; i < length; i++) {
            short key = keys[i];
            setCell(cells, start, 7);
            start = key & 255;
            setCell(cells, start, key >>> 8);
            // With removeAtOnce, each captured square is cleared together with its step. Otherwise all
            // captured squares are cleared after the path.
            if (GameConfig.removeAtOnce && i < pathLength) {
                setCell(cells, move.squares[i], 7);
            }
            // Each step is drawn and then beeped, with playBeep getting 1 on the human's turn and
            // 2 otherwise, and is held for one second before the next step.
            canvas.repaintNow();
            sound.playBeep(host.isHumanTurn() ? 1 : 2);
            BaseScreen.sleep(1000);
        }
        if (!GameConfig.removeAtOnce) {
            for (int captureIndex = 0; captureIndex < pathLength; captureIndex++) {
                setCell(cells, move.squares[captureIndex], 7);
                canvas.repaintNow();
                BaseScreen.sleep(600);
            }
        }
        // The old lastTo moves to prevLast, which the next pushMove stores in the tag.
        prevLast = lastTo;
        this.lastFrom = move.start;
        lastTo = move.end;
        // With speed 0 the backlight is switched on after each move.
        if (GameConfig.speed == 0) {
            canvas.setBacklight(true);
        }
    }

    /**
     * Returns -1 for squares of the unused colour. Example on 8x8 with parityFlip 0: (3, 1) has
     * even x + y, so it becomes index 1 * 4 + 3 / 2 = 5, while (2, 1) gives -1.
     */
    static int cellIndex(int x, int y) {
        if ((x + y & 1 ^ parityFlip) != 0) {
            return -1;
        }
        return y * halfStride + x / 2;
    }

    /**
     * Inverse of cellIndex, returning {x, y}. Index 5 with halfStride 4 gives y 1, and the odd
     * line sets the low bit, so x is 1 << 1 | 1 = 3.
     */
    static int[] toCoords(int index) {
        int[] coords = new int[2];
        coords[1] = index / halfStride;
        int parity = coords[1] & 1;
        if (GameConfig.mirroredBoard) {
            parity ^= 1;
        }
        coords[0] = index % halfStride << 1 | parity;
        return coords;
    }

    static void setCell(byte[] board, int index, int value) {
        board[index] = (byte) value;
    }

    void setCellAt(int index, int value) {
        setCell(cells, index, value);
    }

    static int cellAt(byte[] board, int index) {
        return board[index];
    }

    int cellValue(int index) {
        return cellAt(cells, index);
    }

    /**
     * Only values 0 to 3 are counted; 4 and 7 are skipped.
     */
    private void countPieces() {
        for (int i = 0; i < 2; i++) {
            counts[i] = 0;
            hasKings[i] = false;
        }
        for (int i = 0; i < cellCount; i++) {
            int cell = cellValue(i);
            if (cell <= 3) {
                int side = cell & 1;
                counts[side]++;
                if (cell >= 2) {
                    hasKings[side] = true;
                }
            }
        }
    }

    /**
     * Writing at the cursor and then setting tailIndex to the next slot drops any moves that could
     * still have been replayed.
     */
    void pushMove(MovePath move, boolean reversible) {
        int index = cursor;
        if (index < 0) {
            index = headIndex;
        }
        Cell slot = snapshots[index];
        packCells(cells, slot.packed);
        slot.move = move;
        slot.streak = (byte) streak;
        // Bit 7 of tag holds reversible and the low seven bits hold prevLast; countRepeats stops
        // at a slot whose bit 7 is clear.
        slot.tag = (byte) ((prevLast & 127) | (reversible ? 128 : 0));
        slot.lastFrom = (byte) this.lastFrom;
        slot.lastTo = (byte) lastTo;
        int next = (index + 1) % 124;
        // When the ring is full, tailIndex has wrapped onto headIndex. Writing into the head slot
        // then overwrites the oldest entry, so headIndex moves on by one.
        if (this.cursor == headIndex && tailIndex == headIndex) {
            headIndex = next;
        }
        tailIndex = next;
        this.cursor = next;
    }

    boolean undoMove() {
        if (cursor < 0) {
            return false;
        }
        // Steps back one slot, wrapping from 0 to 123.
        cursor = (cursor + 124 - 1) % 124;
        Cell slot = snapshots[cursor];
        // Shifting bit 6 up to the sign bit and back restores -1 from its seven bits.
        prevLast = (byte) (slot.tag << 1) >> 1;
        lastFrom = (byte) (slot.lastFrom << 1) >> 1;
        lastTo = (byte) (slot.lastTo << 1) >> 1;
        // The mask with 255 makes a stored streak above 127 come back positive.
        streak = slot.streak & 255;
        unpackCells(slot.packed, cells);
        // At the oldest slot there is nothing older to undo, so cursor becomes -1, which pushMove
        // and redoMove read as headIndex.
        if (cursor == headIndex) {
            cursor = -1;
        }
        return true;
    }

    /**
     * Replays the stored move rather than a snapshot. countKingMove still runs, so streak advances the
     * same way as in applyMove.
     */
    boolean redoMove() {
        if (cursor == tailIndex) {
            return false;
        }
        int index = cursor;
        if (index < 0) {
            index = headIndex;
        }
        MovePath move = snapshots[index].move;
        countKingMove(move);
        move.writeTo(cells, cells);
        prevLast = lastTo;
        lastFrom = move.start;
        lastTo = move.end;
        // Advances the cursor the same way pushMove does.
        this.cursor = (index + 1) % 124;
        return true;
    }

    /**
     * streak bounds how many snapshots countRepeats compares. It resets only when isQuietKingMove
     * fails while streak is below host.softLimit.
     */
    private boolean countKingMove(MovePath move) {
        boolean ok = move.isQuietKingMove(cells);
        // Once streak has reached host.softLimit, it keeps growing even for moves that fail
        // isQuietKingMove.
        if (!ok && streak < host.softLimit) {
            streak = 0;
        } else {
            streak++;
        }
        return ok;
    }

    /**
     * Counts the moves undoMove can take back. A difference of 0 while cursor is set means the
     * ring is full, so it counts as 124. With headIndex 120 and cursor 3, 3 - 120 + 124 gives 7.
     */
    int historyLength() {
        int length = 0;
        if (cursor >= 0) {
            length = cursor - headIndex;
            if (length <= 0) {
                length += 124;
            }
        }
        return length;
    }

    /**
     * Counts the moves redoMove can replay, from the cursor (or headIndex when cursor is -1) up to
     * tailIndex. Example: headIndex 0, cursor 2 and tailIndex 5 give 3.
     */
    int redoLength() {
        int length = 0;
        if (cursor != tailIndex) {
            if (cursor < 0) {
                length = tailIndex - headIndex;
            } else {
                length = tailIndex - cursor;
            }
            if (length <= 0) {
                length += 124;
            }
        }
        return length;
    }

    boolean repeatedThrice() {
        // No limit is passed, so only streak bounds the search.
        return countRepeats(cells, Integer.MAX_VALUE) >= 3;
    }

    /**
     * Packs board once, then walks back from the newest slot over at most min(limit, streak)
     * slots. It returns early at three matches. It stops after the first slot whose tag bit 7 is
     * clear, and that slot is still compared.
     */
    int countRepeats(byte[] board, int limit) {
        int repeats = 0;
        int index = tailIndex;
        byte[] packed = new byte[packedBytes];
        packCells(board, packed);
        int min = Math.min(limit, streak);
        while (--min >= 0) {
            if (--index < 0) {
                index += 124;
            }
            Cell slot = snapshots[index];
            byte[] cellBytes = slot.packed;
            int pos = packedBytes;
            // The empty loop compares from the last byte down; pos ends below 0 only when all
            // packedBytes bytes are equal.
            while (--pos >= 0 && packed[pos] == cellBytes[pos]) {
            }
            if (pos < 0 && ++repeats >= 3) {
                return repeats;
            }
            if ((slot.tag & 128) == 0) {
                break;
            }
        }
        return repeats;
    }

    /**
     * Writes a bit stream, low bits first. A value 0 to 3 becomes a 0 flag bit followed by its two
     * bits, and any other value becomes a single 1 bit. Example: cells 2 then 7 give 100 and then
     * a 1 at bit 3, which is the byte 0x0C with four bits used.
     */
    static void packCells(byte[] cells, byte[] packed) {
        int outIndex = 0;
        int bits = 0;
        int bitCount = 0;
        int cellIndex;
        byte value;
        for (cellIndex = 0; cellIndex < cellCount; cellIndex++) {
            value = cells[cellIndex];
            if (value >= 0 && value <= 3) {
                bits |= value << bitCount + 1;
                bitCount += 3;
            } else {
                bits |= 1 << bitCount;
                bitCount++;
            }
            // At most three bits are added per cell, so one flush per cell always leaves fewer
            // than eight bits pending.
            if (bitCount >= 8) {
                packed[outIndex++] = (byte) bits;
                bits >>>= 8;
                bitCount -= 8;
            }
        }
        if (bitCount > 0) {
            packed[outIndex++] = (byte) bits;
        }
        // The tail is zeroed so that countRepeats, which compares all packedBytes bytes, sees no
        // leftover bits from an earlier board.
        while (outIndex < packedBytes) {
            packed[outIndex++] = (byte) 0;
        }
    }

    /**
     * Reads the stream written by packCells; any cell that was not 0 to 3 comes back as 7.
     */
    static void unpackCells(byte[] packed, byte[] cells) {
        int inIndex = 0;
        int bits = 0;
        int bitCount = 0;
        for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
            if (bitCount <= 0) {
                bits = packed[inIndex++] & 255;
                bitCount = 8;
            }
            int bit = bits & 1;
            bits >>>= 1;
            bitCount--;
            if (bit == 1) {
                cells[cellIndex] = 7;
            } else {
                // Fewer than two bits are left for the value, so the next byte is appended above
                // the remaining bits.
                if (bitCount < 2) {
                    bits |= (packed[inIndex++] & 255) << bitCount;
                    bitCount += 8;
                }
                cells[cellIndex] = (byte) (bits & 3);
                bits >>>= 2;
                bitCount -= 2;
            }
        }
    }
}
