/*
 * Runs each of the seven rule sets through MoveSearch on small hand-built boards and compares the
 * results with one Y/N flag per rule set.
 */
package com.calnozo.draughts;

import static org.junit.Assert.*;

import org.junit.Test;

/** Captures and promotion in the rule sets International, English, Spanish, Russian, Brazilian, Thai and Pool. */
public class RulesTest {

	/**
	 * Character i of each string is the flag for rule set i. For example, KINGS_FLY has N only at
	 * 1 (English).
	 */
	private static final String MEN_CAPTURE_BACKWARDS = "YNNYYNY", KINGS_FLY = "YNYYYYY", KINGS_LAND_FAR = "YNYYYNY",
			LONGEST_CAPTURE_FORCED = "YNYNYNN", CROWNED_MAN_CAPTURES_ON = "NNNYNNN";

	@Test
	public void capturesFollowEachRuleSet() {
		for (int rules = 0; rules < 7; rules++) {
			GameStore.setDifficulty(rules);
			String at = "rules " + rules;
			MoveList back = MoveSearch.findBestMoves(board(3, 3, 0, 2, 2, 1), 0);
			assertEquals(at, is(MEN_CAPTURE_BACKWARDS, rules), back.bestLength == 1);
			assertTrue(at, MoveSearch.hasCapture(board(3, 3, 1, 2, 2, 0), 1));
			int far = GameStore.boardHeight - 1;
			// A lone king in the corner has a flying king's boardHeight-1 moves, 7 on eight rows,
			// and 1 otherwise.
			assertEquals(at, is(KINGS_FLY, rules) ? far : 1, MoveSearch.findBestMoves(board(0, 0, 2), 0).size());
			MoveList king = MoveSearch.findBestMoves(board(0, 0, 2, 3, 3, 1), 0);
			assertEquals(at, is(KINGS_FLY, rules) ? 1 : 0, king.bestLength);
			// Past the man on (3,3), a far-landing king has far-3 landing squares, 4 on eight
			// rows; a king that does not fly only has its single plain step.
			assertEquals(at, is(KINGS_FLY, rules) ? (is(KINGS_LAND_FAR, rules) ? far - 3 : 1) : 1, king.size());
			MoveList two = MoveSearch.findBestMoves(board(1, 1, 0, 2, 2, 1, 6, 0, 0, 5, 1, 1, 5, 3, 1), 0);
			// The man on (6,0) can take two pieces, ending on (6,4), and the man on (1,1) only
			// one. Forcing the longest capture leaves just the two-step route.
			assertEquals(at, is(LONGEST_CAPTURE_FORCED, rules) ? 1 : 2, two.size());
			assertEquals(at, 2, two.getMove(two.size() - 1).stepCount());
		}
	}

	@Test
	public void menAreCrownedOnTheFarRowAndRussianMenGoOnCapturingAsKings() {
		for (int rules = 0; rules < 7; rules++) {
			GameStore.setDifficulty(rules);
			String at = "rules " + rules;
			int top = GameStore.boardHeight - 1;
			byte[] cells = board(0, top - 1, 0);
			MoveList step = MoveSearch.findBestMoves(cells, 0);
			step.getMove(0).applyTo(cells, cells);
			assertEquals(at, 2, cells[step.getMove(0).endCell]);

			cells = board(1, top - 2, 0, 2, top - 1, 1, 4, top - 1, 1, 5, top - 4, 1);
			MoveList jump = MoveSearch.findBestMoves(cells, 0);
			Route route = jump.getMove(jump.size() - 1);
			route.applyTo(cells, cells);
			boolean crowned = is(CROWNED_MAN_CAPTURES_ON, rules);
			boolean onward = crowned || is(MEN_CAPTURE_BACKWARDS, rules);
			// The man lands crowned on (3,top). As a king it goes on past (4,top-1) and (5,top-4),
			// which makes 3 steps. A man capturing backwards stops on (5,top-2) still a man, so 2
			// steps. Otherwise it makes 1 step and keeps the crown.
			assertEquals(at, crowned ? 3 : onward ? 2 : 1, route.stepCount());
			assertEquals(at, onward && !crowned ? 0 : 2, cells[route.endCell]);
		}
	}

	private static boolean is(String flags, int rules) {
		return flags.charAt(rules) == 'Y';
	}

	/** An empty board with pieces given as column, row, piece; mirrored where the other squares are playable. */
	private static byte[] board(int... pieces) {
		byte[] cells = new byte[Board.cellCount];
		java.util.Arrays.fill(cells, (byte) 7);
		for (int i = 0; i < pieces.length; i += 3)
			cells[Board.indexOf(Board.flipParity == 0 ? pieces[i] : GameStore.boardWidth - 1 - pieces[i], pieces[i + 1])] = (byte) pieces[i + 2];
		return cells;
	}
}
