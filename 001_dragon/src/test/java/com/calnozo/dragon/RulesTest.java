/*
 * Checks the move generator's rule differences without the emulator. Each test builds a board of
 * 7s holding the given pieces, applies a rule set through GameConfig.applyMode and reads
 * MoveGenerator.findMoves for side 0. Results are checked by list size, capture length and the
 * cells after MovePath.writeTo. BoardCodec's repetition check and RandomSource's bounds are
 * checked too. The static cells array holds the last board moves() built, which at() and later
 * writeTo calls read.
 */
package com.calnozo.dragon;

import static org.junit.Assert.*;

import org.junit.Test;

public class RulesTest {

	static byte[] cells;

	/** The moves of side 0 under these rules with only the pieces {x, y, value, ...} on the board. */
	static RankedList moves(int rules, int... pieces) {
		GameConfig.applyMode(rules);
		cells = new byte[BoardCodec.cellCount];
		for (int i = 0; i < cells.length; i++)
			cells[i] = 7;
		for (int i = 0; i < pieces.length; i += 3)
			cells[BoardCodec.cellIndex(pieces[i], pieces[i + 1])] = (byte) pieces[i + 2];
		return MoveGenerator.findMoves(cells, 0);
	}

	static int at(int x, int y) {
		return cells[BoardCodec.cellIndex(x, y)];
	}

	@Test
	public void menCaptureBackwardOnlyWhereTheRulesAllow() {
		// Indexed by rules 0 to 6: true where a man may capture backward.
		boolean[] backward = { true, false, false, true, true, false, true };
		for (int rules = 0; rules < 7; rules++) {
			int x = rules == 2 ? 1 : 0; // Spanish plays on the other colour
			// A side-0 man at (x+3,3) with a side-1 piece behind it at (x+2,2): where backward
			// capture is allowed, the only move is that capture, of length 1; otherwise there are
			// two plain steps of length 0.
			RankedList list = moves(rules, x + 3, 3, 0, x + 2, 2, 1);
			assertEquals("rules " + rules, backward[rules] ? 1 : 0, list.itemAt(0).length());
			assertEquals("rules " + rules, backward[rules] ? 1 : 2, list.size());
		}
	}

	@Test
	public void longestCaptureIsMandatoryOnlyUnderTheMajorityRule() {
		// The man at (0,0) can take (1,1) and then (1,3), two pieces; the man at (7,1) can take
		// (6,2), one. Rules 0 list only the two-piece capture, while rules 3 list both.
		int[] pieces = { 0, 0, 0, 1, 1, 1, 1, 3, 1, 7, 1, 0, 6, 2, 1 };
		RankedList international = moves(0, pieces);
		assertEquals(1, international.size());
		assertEquals(2, international.itemAt(0).length());
		RankedList russian = moves(3, pieces);
		assertEquals(2, russian.size());
	}

	@Test
	public void promotionMidCaptureContinuesAsKingOnlyInRussianRules() {
		// The man at (1,5) takes (2,6) and reaches (3,7) with value 2; under rules 4 the capture
		// ends there, while under rules 3 it goes on down the diagonal, takes (6,4) and stops at
		// (7,3).
		int[] pieces = { 1, 5, 0, 2, 6, 1, 6, 4, 1 };
		MovePath brazilian = moves(4, pieces).itemAt(0);
		assertEquals(1, brazilian.length());
		// Source and target are the same shared array, so the path is applied in place.
		brazilian.writeTo(cells, cells);
		assertEquals(2, at(3, 7));
		assertEquals(1, at(6, 4));
		RankedList russian = moves(3, pieces);
		assertEquals(1, russian.size());
		russian.itemAt(0).writeTo(cells, cells);
		assertEquals(2, at(7, 3));
		assertEquals(7, at(2, 6));
		assertEquals(7, at(6, 4));
	}

	@Test
	public void pendingCaptureCheckLooksTheWaySide1MenMove() {
		// Side 1's man at (3,3) can take side 0 at (2,2) but not at (4,4).
		moves(1, 3, 3, 1, 2, 2, 0);
		assertTrue(MoveGenerator.hasCapture(cells, 1));
		moves(1, 3, 3, 1, 4, 4, 0);
		assertFalse(MoveGenerator.hasCapture(cells, 1));
	}

	@Test
	public void kingsFlyOnlyWhereTheRulesAllow() {
		// A value-2 piece alone at (0,0) has nine moves along the long diagonal under rules 0, and
		// one under rules 1.
		assertEquals(9, moves(0, 0, 0, 2).size());
		assertEquals(1, moves(1, 0, 0, 2).size());
	}

	@Test
	public void thirdRepetitionOfAPositionIsADraw() {
		GameConfig.applyMode(1);
		BoardCodec board = new BoardCodec(null);
		board.reset();
		// The four moves take two pieces from (0,0) and (7,7) one step and back, so the position
		// recurs every four plies.
		int[] squares = { 0, 0, 1, 1, 7, 7, 6, 6, 1, 1, 0, 0, 6, 6, 7, 7 };
		MovePath[] shuffle = new MovePath[4];
		for (int i = 0; i < 4; i++)
			shuffle[i] = new MovePath(BoardCodec.cellIndex(squares[i * 4], squares[i * 4 + 1]),
					BoardCodec.cellIndex(squares[i * 4 + 2], squares[i * 4 + 3]), null, 0);
		for (int i = 0; i < board.cells.length; i++)
			board.cells[i] = 7;
		board.cells[shuffle[0].start] = 2;
		board.cells[shuffle[1].start] = 3;
		for (int ply = 0; ply < 12; ply++) {
			assertFalse("ply " + ply, board.repeatedThrice());
			MovePath m = shuffle[ply % 4];
			board.streak++;
			board.pushMove(m, true);
			m.writeTo(board.cells, board.cells);
		}
		// It stays false through the twelve checks before each ply and turns true only after the
		// twelfth.
		assertTrue(board.repeatedThrice());
	}

	@Test
	public void randomIndexesStayBelowTheirBoundAndTheRandomBitTakesBothValues() {
		RandomSource random = new RandomSource();
		boolean[] bits = new boolean[2];
		// Over 1000 draws nextScaled(9) stays in 0..8 and nextBelow(10) in 0..9, and nextBelow(2)
		// must give both 0 and 1.
		for (int i = 0; i < 1000; i++) {
			int index = random.nextScaled(9);
			assertTrue(index >= 0 && index < 9);
			index = random.nextBelow(10);
			assertTrue(index >= 0 && index < 10);
			bits[random.nextBelow(2)] = true;
		}
		assertTrue(bits[0] && bits[1]);
	}
}
