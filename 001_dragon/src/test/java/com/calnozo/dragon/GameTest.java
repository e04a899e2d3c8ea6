/*
 * Plays games on the emulated touch device end to end: each rule set by keys, drags and taps,
 * take-back and replay, the soft-key commands, the computer's search in set positions, Abort's
 * confirmation, move beeps and the backlight. Input goes through the Emulator helpers to the
 * current canvas. Results are read from GameSession fields, from the media player's and
 * backlight's static fields, and from the device's soft-key labels. The computer answers on its
 * own worker, so tests wait with awaitReply or Emulator.await before asserting, and abort a game
 * before opening another.
 */
package com.calnozo.dragon;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.mot.tcc.media.BackLight;
import com.mot.tcc.media.MediaPlayer;

public class GameTest {

	@Test
	public void playsEachRuleSetByKeysAndTouchAndTheComputerAnswers() {
		DrgMain main = Emulator.start(0);
		// Even rule sets start with the Start ! soft key and odd ones with FIRE, while rules % 3
		// picks keys, a drag or two taps, so each kind of input meets several rule sets.
		for (int rules = 0; rules < 7; rules++) {
			main.showScreen(0);
			SettingsPage settings = (SettingsPage) main.screen;
			// Key 2 moves the selection up to row 0, the rules row, and key 6 steps its value
			// until it matches.
			while (settings.selected != 0)
				Emulator.keys(main, "2");
			while (settings.optionValue(0) != rules)
				Emulator.keys(main, "6");
			if (rules % 2 == 0)
				Emulator.command(main, "Start !");
			else
				Emulator.keys(main, "5");
			GameSession s = main.session;
			// The canvas must be the shown displayable before input is sent to it.
			assertSame(main.screen.gameCanvas, Emulator.shown(main));
			assertEquals(rules, GameConfig.mode);
			GameCanvas canvas = (GameCanvas) main.screen;
			assertEquals(16, GameCanvas.cellWidth);
			Emulator.pixels(canvas); // draws the board and the status line
			// The first candidate move gives the cells to drag from and to, or to tap.
			MovePath move = s.board.candidates.itemAt(0);
			int[] from = Emulator.at(canvas, move.start), to = Emulator.at(canvas, move.end);
			if (rules % 3 == 0) {
				Emulator.moveByKeys(main);
			} else {
				if (rules % 3 == 1) { // drag one diagonal step
					main.screen.gameCanvas.pointerPressed(from[0], from[1]);
					main.screen.gameCanvas.pointerDragged(to[0], to[1]);
					main.screen.gameCanvas.pointerReleased(to[0], to[1]);
				} else { // tap the piece, then its target
					Emulator.tap(main, from[0], from[1]);
					// The first tap may already make the move, so the target is tapped only while
					// moveIndex is still 0.
					if (s.moveIndex == 0)
						Emulator.tap(main, to[0], to[1]);
				}
				// The start cell holds 7, the empty value, once the move is made.
				assertEquals("rules " + rules, 7, s.board.cellValue(move.start));
			}
			// Waiting for move index 2 and aborting leaves each rule set a fresh board.
			Emulator.awaitReply(s, 2);
			Emulator.abort(main);
		}
	}

	@Test
	public void takeBackReplaySwitchSidesInvertBoardAndSkill() {
		DrgMain main = Emulator.start(0);
		GameSession s = Emulator.play(main);
		assertEquals("Abort|Switch  sides|Invert  board|Skill stronger|Skill weaker|", Emulator.labels(main));
		// Cloned so the board after take-back and replay can be compared with it as it stood.
		byte[] opening = (byte[]) s.board.cells.clone();
		Emulator.moveByKeys(main);
		Emulator.awaitReply(s, 2);
		byte[] answered = (byte[]) s.board.cells.clone();
		// Key 8 takes back both plies to move 0, restoring the opening cells and setting lastTo to
		// -1; key 2 then replays both to move 2.
		Emulator.keys(main, "8");
		assertEquals(0, s.moveIndex);
		assertArrayEquals(opening, s.board.cells);
		assertEquals("no last move", -1, s.board.lastTo);
		Emulator.keys(main, "2");
		assertEquals(2, s.moveIndex);
		assertArrayEquals(answered, s.board.cells);

		boolean flipped = s.flipped;
		Emulator.command(main, "Invert  board");
		assertEquals(!flipped, s.flipped);
		// Skill goes from 0 to 1; two weaker steps then leave 0, not -1.
		Emulator.command(main, "Skill stronger");
		assertEquals(1, s.skill);
		Emulator.command(main, "Skill weaker");
		Emulator.command(main, "Skill weaker");
		assertEquals(0, s.skill);

		Emulator.position(s, 1, 1, 0, 8, 8, 1); // far apart: the computer's answer ends its line
		Emulator.moveByKeys(main);
		Emulator.awaitReply(s, 4);
		// Switching gives the human's side to the computer: currentPlayer becomes 1 and the
		// computer plays move 5.
		Emulator.command(main, "Switch  sides");
		assertEquals(1, s.currentPlayer);
		Emulator.awaitReply(s, 5);
		Emulator.abort(main);
	}

	@Test
	public void aDirectionKeyLeavesTheChoiceOfTheSecondCapture() {
		DrgMain main = Emulator.start(1);
		GameSession s = Emulator.play(main);
		// the man on (1,1) takes (2,2), then (2,4) or (4,4)
		Emulator.position(s, 1, 1, 0, 2, 2, 1, 2, 4, 1, 4, 4, 1);
		Emulator.keys(main, s.flipped ? "7" : "3"); // up-right on the board
		// A direction key on a capture with two ways on does not make the move: moveIndex stays 0
		// and the landing cell (3,3) stays in the selector's history for the next choice.
		assertEquals(0, s.moveIndex);
		assertTrue(s.selector.isInHistory(BoardCodec.cellIndex(3, 3)));
		Emulator.abort(main);
	}

	@Test
	public void takingBackAMoveAtOnceStopsTheComputersSearch() {
		DrgMain main = Emulator.start(0);
		GameConfig.hintCount = 4; // Smart: the search is still on when the move is taken back
		GameSession s = Emulator.play(main);
		byte[] opening = (byte[]) s.board.cells.clone();
		for (int i = 0; i < 3; i++) { // the stop may come before the search's first step
			Emulator.moveByKeys(main);
			// Taking back at once must leave the opening board; draining the display queue first
			// means any computer move already queued would be counted.
			Emulator.keys(main, "8");
			Emulator.shown(main);
			assertEquals(0, s.moveIndex);
			assertArrayEquals(opening, s.board.cells);
		}
		Emulator.abort(main);
	}

	@Test
	public void computerAnswersWithManyPiecesAgainstAKingOnTheLongDiagonal() {
		DrgMain main = Emulator.start(0);
		GameConfig.hintCount = 2; // Average: tied lines are always scored in full
		GameSession s = Emulator.play(main);
		s.moveIndex = 3; // the computer's turn, past the opening
		Emulator.position(s, 0, 0, 2, 1, 1, 0, 9, 3, 3, 3, 9, 1, 5, 9, 1, 7, 9, 1, 4, 8, 1, 6, 8, 1, 5, 7, 1, 9, 7, 1,
				8, 6, 1, 7, 5, 1);
		// The test checks only that the search finishes and plays move 4 within the await's two
		// minutes.
		Emulator.await("the computer's move", () -> s.moveIndex == 4);
		Emulator.abort(main);
	}

	@Test
	public void computerTakesTheLastPiecesRatherThanLeaveOneBlocked() {
		DrgMain main = Emulator.start(3); // Russian: any capture may be taken
		GameConfig.hintCount = 2; // Average: tied lines are always scored in full
		GameSession s = Emulator.play(main);
		s.moveIndex = 3; // the computer's turn, past the opening
		Emulator.position(s, 4, 6, 0, 6, 4, 0, 3, 7, 1, 5, 7, 1, 7, 5, 1);
		// Capturing both side-0 pieces ends the game in state 3 with counts[0] at 0.
		Emulator.await("the capture", () -> s.state == 3);
		assertEquals(0, s.board.counts[0]);
	}

	@Test
	public void abortAsksThenLeavesToTheMenuAndQuitEnds() {
		DrgMain main = Emulator.start(0);
		GameSession s = Emulator.play(main);
		// Abort sets state 1 and offers No and Yes; No restores state 0 and the game's soft keys.
		Emulator.command(main, "Abort");
		assertEquals(1, s.state);
		assertEquals("No|Yes|", Emulator.labels(main));
		Emulator.command(main, "No");
		assertEquals(0, s.state);
		assertEquals("Abort|Switch  sides|Invert  board|Skill stronger|Skill weaker|", Emulator.labels(main));
		Emulator.abort(main);
		// Yes ends with state 5 and goes to MenuScreen2 on the same canvas, whose Quit removes the
		// MIDlet's context.
		assertEquals(5, s.state);
		assertTrue(main.screen instanceof MenuScreen2);
		assertSame(main.screen.gameCanvas, Emulator.shown(main));
		Emulator.command(main, "Quit");
		assertNull(MIDletBridge.getMIDletContext(main));
	}

	@Test
	public void abortAskedWhileTheComputerThinksLeavesTheNextMoveToTheHuman() throws Exception {
		DrgMain main = Emulator.start(0);
		GameConfig.hintCount = 4; // Smart: the computer still thinks when Abort is asked
		GameSession s = Emulator.play(main);
		// The two touches make the human's move, and Abort is asked while the Smart search still
		// runs.
		Emulator.position(s, 1, 1, 2, 3, 9, 3, 7, 9, 3);
		Emulator.touch(main, 1, 1);
		Emulator.touch(main, 2, 2);
		Emulator.command(main, "Abort");
		// The computer still completes move 2 behind the question; joining its worker and draining
		// the display queue means nothing else arrives before the asserts.
		Emulator.await("the computer's move", () -> s.moveIndex == 2);
		Emulator.shown(main);
		s.search.worker.join();
		Emulator.shown(main);
		assertEquals(2, s.moveIndex);
		// After No it is the human's turn, so the computer's answer was kept.
		Emulator.command(main, "No");
		assertTrue(s.isHumanTurn());
		Emulator.abort(main);
	}

	/** Moves on another thread, and hears the beep while the move is shown (before the computer answers). */
	static void moveAndHear(DrgMain main, String beep) {
		// Clearing mediaSource means the await can succeed only on a beep played by this move.
		MediaPlayer.mediaSource = null;
		// moveByKeys runs on another thread so this one can poll mediaSource meanwhile.
		new Thread(() -> Emulator.moveByKeys(main)).start();
		Emulator.await("the move's beep", () -> beep.equals(MediaPlayer.mediaSource));
	}

	@Test
	public void movesBeepInAnnoyingModeAtTheSetVolumeAndHashTogglesThem() throws Exception {
		DrgMain main = Emulator.start(0);
		GameConfig.gems = 2; // Annoying
		GameConfig.skill = 2; // High
		GameSession s = Emulator.play(main);
		moveAndHear(main, Emulator.beep("hmn"));
		// Volume setting 2 reaches the player as level 6.
		assertEquals(6, MediaPlayer.volumeLevel);
		Emulator.awaitReply(s, 2);
		assertEquals(Emulator.beep("comp"), MediaPlayer.mediaSource);
		// # mutes, so the next move sets no media source; a second # unmutes.
		Emulator.keys(main, "#");
		assertTrue(main.muted);
		MediaPlayer.mediaSource = null;
		Emulator.moveByKeys(main);
		assertNull(MediaPlayer.mediaSource);
		Emulator.awaitReply(s, 4);
		Emulator.keys(main, "#");
		assertFalse(main.muted);
		moveAndHear(main, Emulator.beep("hmn"));
		Emulator.awaitReply(s, 6);
		Emulator.abort(main);

		GameConfig.gems = 1; // Normal: no move beeps
		s = Emulator.play(main);
		MediaPlayer.mediaSource = null;
		Emulator.moveByKeys(main);
		assertNull(MediaPlayer.mediaSource);
		Emulator.awaitReply(s, 2);
		Emulator.abort(main);
	}

	@Test
	public void lightsReachTheBacklight() {
		DrgMain main = Emulator.start(0);
		GameConfig.speed = 0; // Economy: on after a move, low while the computer thinks
		BackLight.brightnessLevel = 0;
		GameSession s = Emulator.play(main);
		Emulator.moveByKeys(main);
		// Brightness 1 while the computer thinks, 6 once it has answered.
		Emulator.await("low light", () -> BackLight.brightnessLevel == 1);
		Emulator.awaitReply(s, 2);
		assertEquals(6, BackLight.brightnessLevel);
		Emulator.abort(main);

		GameConfig.speed = 2; // Always on while the clock runs
		BackLight.brightnessLevel = 0;
		Emulator.play(main);
		Emulator.await("light on", () -> BackLight.brightnessLevel == 6);
		Emulator.abort(main);
	}
}
