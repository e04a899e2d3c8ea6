/*
 * Drives whole games on the emulated touch device to check what ends them: the clock, capturing or
 * losing the last piece, the drawn-move counter and the move limit of an unregistered copy. Each
 * test starts a fresh program and writes GameConfig fields directly before Emulator.play opens the
 * board. It then acts through keys, taps or soft keys and reads the GameSession fields the program
 * updates. Where a second game follows in the same test, the first is aborted so its timer and
 * worker stop first.
 */
package com.calnozo.dragon;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import com.mot.tcc.media.MediaPlayer;

public class ClockTest {

	/**
	 * The time mode goes into GameConfig.penalty and the time limit into GameConfig.coins, so both
	 * are in place when Emulator.play opens the board.
	 */
	static GameSession play(DrgMain main, int timeMode, int timeLimit) {
		GameConfig.penalty = timeMode;
		GameConfig.coins = timeLimit;
		return Emulator.play(main);
	}

	@Test
	public void moveTimeoutPlaysARandomMoveAndGameTimeoutDropsTheFlag() {
		DrgMain main = Emulator.start(0);
		GameSession s = play(main, 0, 2); // Move, Blitz: 10 s a move
		// Moving the turn's start back 10000 ms spends the whole 10 s at once; awaiting move index
		// 2 with the human to move shows the timeout move was played and then answered.
		s.turnStartTime -= 10000;
		Emulator.awaitReply(s, 2);
		// State 0 means play goes on, so a move timeout costs only the move.
		assertEquals(0, s.state);
		Emulator.abort(main);

		GameSession game = play(main, 1, 1); // Game, Normal: 30 minutes a side
		// Waiting for a shown second makes sure the clock runs before its start is moved back the
		// full 30 minutes.
		Emulator.await("the clock", () -> game.shownSeconds >= 1);
		game.turnStartTime -= 30 * 60 * 1000;
		Emulator.await("the flag", () -> game.state == 3);
		// Texts.gameMessages is indexed by state minus one, so state 3 reads entry 2.
		assertEquals("I Won!", Texts.gameMessages[game.state - 1]);
		assertEquals("Leave|", Emulator.labels(main));
		Emulator.command(main, "Leave");
		assertTrue(main.screen instanceof MenuScreen2);
	}

	@Test
	public void autoTimesEachMoveInEnglishRulesAndTheGameOtherwise() {
		DrgMain main = Emulator.start(1);
		// Time mode 2 sets timerMode by the rules: 0 under rules 1, and 1 after applyMode(0).
		assertEquals(0, play(main, 2, 1).timerMode);
		Emulator.abort(main);
		GameConfig.applyMode(0);
		assertEquals(1, play(main, 2, 1).timerMode);
	}

	@Test
	public void capturingTheLastPieceWinsAndPromotes() throws Exception {
		DrgMain main = Emulator.start(0);
		GameConfig.gems = 1; // Normal: end sounds only
		GameConfig.skill = 1; // Average volume
		GameSession s = Emulator.play(main);
		// Only the human's piece at (1,7) and one opposing piece at (2,8) stand, so a single tap
		// on (1,7) plays the one capture and leaves the opponent nothing.
		Emulator.position(s, 1, 7, 0, 2, 8, 1);
		Emulator.touch(main, 1, 7);
		assertEquals(2, s.state);
		// The piece lands at (3,9) with value 2, and the jumped cell holds 7, the value position()
		// fills empty cells with.
		assertEquals(2, s.board.cellValue(BoardCodec.cellIndex(3, 9)));
		assertEquals(7, s.board.cellValue(BoardCodec.cellIndex(2, 8)));
		assertEquals(Emulator.beep("won"), MediaPlayer.mediaSource);
		// Volume setting 1 reaches the player as level 4; the other tests see 0 become 1 and 2
		// become 6.
		assertEquals(4, MediaPlayer.volumeLevel);
	}

	@Test
	public void losingTheLastPieceLosesAndTakingItBackLetsTheComputerTakeAgain() throws Exception {
		DrgMain main = Emulator.start(0);
		GameConfig.gems = 1;
		GameConfig.skill = 0; // Low volume
		GameSession s = Emulator.play(main);
		Emulator.position(s, 0, 2, 0, 2, 4, 1, 0, 4, 1); // two ways to take the human's last man
		Emulator.moveByKeys(main);
		Emulator.await("the capture", () -> s.state == 3);
		assertEquals(0, s.board.counts[0]);
		assertEquals(Emulator.beep("lost"), MediaPlayer.mediaSource);
		assertEquals(1, MediaPlayer.volumeLevel);
		// Key 8 takes back one ply, to move index 1, and the computer, on move again, captures
		// once more to reach 2.
		Emulator.keys(main, "8");
		assertEquals(1, s.moveIndex);
		Emulator.await("the capture again", () -> s.state == 3);
		assertEquals(2, s.moveIndex);
	}

	@Test
	public void kingMoveCounterEndsInADraw() throws Exception {
		DrgMain main = Emulator.start(0);
		GameConfig.gems = 1;
		GameSession s = Emulator.play(main);
		Emulator.position(s, 0, 0, 2, 9, 1, 3);
		// One below hardLimit, so the three-cell move from (0,0) to (3,3) reaches the limit.
		s.board.streak = s.hardLimit - 1;
		Emulator.touch(main, 0, 0);
		Emulator.touch(main, 3, 3);
		assertEquals(4, s.state);
		assertEquals(2, s.board.cellValue(BoardCodec.cellIndex(3, 3)));
		assertEquals(Emulator.beep("draw"), MediaPlayer.mediaSource);
		Emulator.keys(main, "8"); // taking the move back restores the counter from before it
		assertEquals(s.hardLimit - 1, s.board.streak);
		assertEquals(0, s.state);
	}

	@Test
	public void unregisteredCopyStopsAtItsMoveLimit() throws Exception {
		DrgMain main = Emulator.start(0);
		GameSession s = Emulator.play(main);
		// moveLimit is private, so reflection reads it and then sets it to 1 so the first human
		// move trips it.
		Field limit = GameSession.class.getDeclaredField("moveLimit");
		limit.setAccessible(true);
		int plies = limit.getInt(s);
		// A copy has either no limit (Integer.MAX_VALUE) or one of 20 to 59 plies.
		assertTrue(plies == Integer.MAX_VALUE || plies >= 20 && plies < 60);
		limit.setInt(s, 1);
		Emulator.moveByKeys(main);
		assertEquals(5, s.state);
		assertTrue(((Alert) Emulator.shown(main)).getString().startsWith("Move limit expired."));
		// Showing the canvas in place of the alert lets the finished game's soft keys be read.
		main.display.setCurrent(main.screen.gameCanvas);
		assertEquals("Leave|", Emulator.labels(main));
	}
}
