/*
 * Drives the whole MIDlet through the Emulator helper by keys, taps and soft-key commands, then
 * checks GameController fields. The computer answers on game.searcher's worker thread, so waits go
 * through Emulator.until with a timeout. Most tests close the game with Abort and Yes.
 */
package com.calnozo.draughts;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest {

	@Test
	public void playsTheComputerInEveryRuleSetByKeysAndByTouch() {
		DrgMain main = Emulator.start();
		Emulator.act(main, "Cancel");
		OptionsScreen options = (OptionsScreen) main.screen;
		options.select(5);
		while (options.getValue(5) != 0) // skill "Dumb"
			Emulator.key(main, '4');
		// Each rule set from 0 to 6 is reached by stepping row 0 forward with '6', then played for
		// one move pair.
		for (int rules = 0; rules < 7; rules++) {
			options = (OptionsScreen) main.screen;
			options.select(0);
			while (options.getValue(0) != rules)
				Emulator.key(main, '6');
			// Even rule sets start with key '5' and are played by keys; odd ones start with the
			// Start ! command and are played by tapping cells.
			if (rules % 2 == 0)
				Emulator.key(main, '5');
			else
				Emulator.act(main, "Start !");
			GameController game = main.game;
			assertEquals(rules, GameStore.difficulty);
			if (rules % 2 == 0)
				Emulator.moveAndAnswer(main);
			else {
				Route move = game.board.candidates.getMove(0);
				Emulator.tapCell(main, move.startCell);
				// The end cell is tapped only when the tap on the start cell has not already
				// completed the move.
				if (game.moveCount == 0)
					Emulator.tapCell(main, move.endCell);
				assertEquals(move.endCell, game.board.lastTarget);
				// moveCount 2 means the tapped move and the computer's answer are both made.
				assertTrue(Emulator.until(60000, () -> game.moveCount == 2));
			}
			// Yes ends the game and leaves the options screen, which the next round casts
			// main.screen to.
			Emulator.act(main, "Abort");
			Emulator.act(main, "Yes");
		}
		((OptionsScreen) main.screen).select(4);
		Emulator.key(main, '6'); // 1st move "Computer"
		Emulator.act(main, "Start !");
		GameController game = main.game;
		assertTrue(Emulator.until(60000, () -> game.moveCount == 1 && game.isPlayerTurn()));
	}

	@Test
	public void takeBackReplaySwitchSidesInvertSkillAbortAndQuit() {
		DrgMain main = Emulator.start();
		GameController game = Emulator.play(main, 1, 0, 0, 0, 0, 0);
		byte[] start = game.board.cells.clone();
		Emulator.moveAndAnswer(main);
		byte[] played = game.board.cells.clone();
		// '8' takes back the human move and the answer together, 2 to 0, and '2' replays both.
		Emulator.key(main, '8');
		assertEquals(0, game.moveCount);
		assertArrayEquals(start, game.board.cells);
		Emulator.key(main, '2');
		assertEquals(2, game.moveCount);
		assertArrayEquals(played, game.board.cells);

		// This pair brings moveCount to 4. With humanSide now 1, the computer moves for the other
		// side and the count reaches 5.
		Emulator.moveAndAnswer(main);
		Emulator.act(main, "Switch  sides");
		assertEquals(1, game.humanSide);
		assertTrue("the computer plays the other side", Emulator.until(60000, () -> game.moveCount == 5));
		boolean turned = game.flipped;
		Emulator.act(main, "Invert  board");
		assertEquals(!turned, game.flipped);
		Emulator.act(main, "Skill stronger");
		assertEquals(1, game.level);
		// The second weaker command leaves the skill at 0, the lowest level.
		Emulator.act(main, "Skill weaker");
		Emulator.act(main, "Skill weaker");
		assertEquals(0, game.level);

		// State 1 is the abort question. No returns to play (0), and Yes ends in state 5 and
		// clears main.game.
		Emulator.act(main, "Abort");
		assertEquals(1, game.state);
		Emulator.act(main, "No");
		assertEquals(0, game.state);
		Emulator.act(main, "Abort");
		Emulator.act(main, "Yes");
		assertEquals(5, game.state);
		assertNull(main.game);
		Emulator.act(main, "Quit");
		assertNull(MIDletBridge.getMIDletContext(main));
	}

	@Test
	public void takingBackAtOnceOrAbortAskedWhileTheComputerThinksLeavesTheHumanToMove() throws Exception {
		DrgMain main = Emulator.start();
		GameController game = Emulator.play(main, 1, 0, 0, 0, 0, 4); // skill Smart: it thinks a while
		byte[] start = game.board.cells.clone();
		for (int i = 0; i < 3; i++) { // the take back may come before the search's first step
			// Each move is taken back at once, possibly mid-search; once the display queue is
			// drained, the start position must stand.
			Emulator.move(main);
			Emulator.key(main, '8');
			served(main);
			assertEquals(0, game.moveCount);
			assertArrayEquals(start, game.board.cells);
		}
		// An Abort asked during the search does not stop the answer. Joining the worker ensures no
		// later move changes the count.
		Emulator.move(main);
		Emulator.act(main, "Abort");
		assertTrue(Emulator.until(60000, () -> game.moveCount == 2));
		served(main);
		Thread worker = game.searcher.worker;
		if (worker != null)
			worker.join();
		served(main);
		assertEquals(2, game.moveCount);
		Emulator.act(main, "No");
		assertTrue(game.isPlayerTurn());
		Emulator.act(main, "Abort");
		Emulator.act(main, "Yes");
	}

	/** Waits until the display has served what was queued on it before. */
	private static void served(DrgMain main) {
		// A one-element array lets the lambda write the flag, since lambdas capture only
		// effectively final locals.
		boolean[] done = new boolean[1];
		main.display.callSerially(() -> done[0] = true);
		assertTrue(Emulator.until(10000, () -> done[0]));
	}

	@Test
	public void aDirectionKeyLeavesTheChoiceOfTheSecondCapture() {
		DrgMain main = Emulator.start();
		GameController game = Emulator.play(main, 1, 0, 0, 0, 0, 0);
		// the man on (1,1) takes (2,2), then (2,4) or (4,4)
		Emulator.position(game, 1, 1, 0, 2, 2, 1, 2, 4, 1, 4, 4, 1);
		// A flipped board turns the keypad by 180 degrees, so '7' and '3' both mean up-right.
		Emulator.key(main, game.flipped ? '7' : '3'); // up-right on the board
		assertEquals(0, game.moveCount);
		assertTrue(((BoardScreen) main.screen).cursor.isInHistory(Board.indexOf(3, 3)));
		Emulator.act(main, "Abort");
		Emulator.act(main, "Yes");
	}

	@Test
	public void theComputerAnswersWithNineMenAndAKingAgainstALoneKing() {
		DrgMain main = Emulator.start();
		// Brazilian rules, skill Average, human first
		GameController game = Emulator.play(main, 4, 0, 0, 0, 0, 2);
		// With the human moving first, moveCount 3 makes the next move the computer's.
		game.moveCount = 3;
		Emulator.position(game, 0, 0, 2, 0, 2, 3, 1, 1, 1, 2, 2, 1, 4, 2, 1, 6, 2, 1, 5, 3, 1, 7, 3, 1, 6, 4, 1, 7,
				5, 1);
		assertTrue("no answer", Emulator.until(60000, () -> game.moveCount == 4));
		Emulator.act(main, "Leave");
	}
}
