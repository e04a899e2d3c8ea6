/*
 * Plays games of the draughts program in the emulator to check how they end: move and game
 * timeouts, the king-move draw counter with take-back, wins by capture with and without give-away,
 * and the move limit of an unregistered copy. Emulator.play sets the settings rows from the top
 * before starting. The tests then push GameController fields such as startedAt, timeSpent,
 * kingMoves and moveCount to their limits and poll with Emulator.until.
 */
package com.calnozo.draughts;

import static org.junit.Assert.*;

import org.junit.Test;

public class ClockTest {

	@Test
	public void theClockRunsAndTimeoutsPlayARandomMoveOrLoseTheGame() {
		DrgMain main = Emulator.start();
		// English rules, Time mode "Move", Time limit "Blitz", human first, skill Dumb
		GameController game = Emulator.play(main, 1, 0, 0, 2, 0, 0);
		// The clock must have ticked once before its start is moved back 10 s.
		assertTrue(Emulator.until(5000, () -> game.lastTick >= 1));
		game.startedAt -= 10000;
		assertTrue("a random move for the player", Emulator.until(20000, () -> game.moveCount >= 1));
		assertTrue(Emulator.until(60000, () -> game.moveCount == 2));
		Emulator.act(main, "Abort");
		Emulator.act(main, "Yes");

		// Time mode "Game": the side whose time for the whole game runs out loses
		GameController second = Emulator.play(main, 1, 0, 1, 2, 0, 0);
		// 360000 ms, six minutes, already spent by side 0 uses up its time for the game.
		second.timeSpent[0] = 360000;
		assertTrue(Emulator.until(20000, () -> second.state == 3));
		Emulator.act(main, "Leave");
		assertTrue(main.screen instanceof OptionsScreen);
	}

	@Test
	public void gamesEndByThemselvesInDrawsAndWinsTurnedByGiveAway() {
		DrgMain main = Emulator.start();
		GameController game = Emulator.play(main, 1, 0, 0, 0, 0, 0);
		game.board.kingMoves = game.hardLimit - 1;
		Emulator.move(main);
		assertEquals(4, game.state);
		Emulator.key(main, '8'); // taking the move back restores the draw counter from before it
		assertEquals(game.hardLimit - 1, game.board.kingMoves);
		assertEquals(0, game.state);
		// Replaying the move after the take-back reaches the draw again.
		Emulator.move(main);
		assertEquals(4, game.state);
		Emulator.act(main, "Leave");

		for (int giveAway = 0; giveAway < 2; giveAway++) {
			// Only the first two rows are set here: rules 1, and give-away off or on.
			GameController won = Emulator.play(main, 1, giveAway);
			for (int cell = 0; cell < Board.cellCount; cell++)
				won.board.cells[cell] = 7;
			// The player's one move takes side 1's last piece, giving state 2 with give-away off
			// and state 3 with it on.
			won.board.cells[Board.indexOf(2, 2)] = 0;
			won.board.cells[Board.indexOf(3, 3)] = 1;
			won.scheduleNext();
			Emulator.move(main);
			assertEquals(7, won.board.cells[Board.indexOf(3, 3)]);
			assertEquals(giveAway == 0 ? 2 : 3, won.state);
			Emulator.act(main, "Leave");
		}
	}

	@Test
	public void anUnregisteredCopyStopsSomeGamesWithMoveLimitExpired() {
		DrgMain main = Emulator.start();
		for (int tries = 0; tries < 20; tries++) {
			GameController game = Emulator.play(main, 1, 0, 0, 0, 0, 0);
			// At 58 the player's move is the 59th; since only some games stop there, up to 20
			// games are tried until one reaches state 5.
			game.moveCount = 58;
			Emulator.move(main);
			if (game.state == 5) {
				assertTrue(Emulator.until(5000, () -> "Move limit expired.\n Please, register.\nSee Help/Registration.".equals(Emulator.alert(main))));
				Emulator.act(main, "OK");
				Emulator.act(main, "Leave");
				return;
			}
			// Otherwise the computer's answer brings the count to 60, and the game is aborted
			// before the next try.
			assertTrue(Emulator.until(60000, () -> game.moveCount == 60));
			Emulator.act(main, "Abort");
			Emulator.act(main, "Yes");
		}
		fail("no game stopped");
	}
}
