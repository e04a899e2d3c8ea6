package com.calnozo.drgg;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The computer player (Pacer) in games started from the program's start. */
public class ComputerTest {

    /** A position kept, and the move count there */
    private byte[] before;
    private int kept;

    private static DrgMain startGame(int preset, int side, int skill, int giveAway, int timeLimit, int turnMode) {
        DrgMain main = Emulator.start();
        GameConfig.setPreset(preset);
        GameConfig.playerSide = side;
        GameConfig.boardSize = skill;
        GameConfig.hintLevel = giveAway;
        GameConfig.timeLimitMode = timeLimit;
        GameConfig.turnMode = turnMode;
        GameConfig.soundMode = 0;
        main.startGame();
        return main;
    }

    private void keep(GameClock clock) {
        before = (byte[]) clock.board.cells.clone();
        kept = clock.moveCount;
    }

    /** Whether plies legal moves lead from one board to the other */
    private static boolean reached(byte[] from, int side, int plies, byte[] to) {
        if (plies == 0) {
            return Arrays.equals(from, to);
        }
        MoveQueue moves = PathFinder.findPaths(from, side);
        for (int i = 0; moves != null && i < moves.size(); i++) {
            byte[] next = new byte[from.length];
            moves.moveAt(i).writeTo(from, next);
            if (reached(next, side ^ 1, plies - 1, to)) {
                return true;
            }
        }
        return false;
    }

    /** The human presses select until a move is made; keeps the position the computer faces. */
    private void humanMoves(DrgMain main) {
        GameClock clock = main.clock;
        int count = clock.moveCount;
        // the computer's answer waits for the lock until the position is kept
        synchronized (clock.board.lock) {
            for (int i = 0; i < 6 && clock.moveCount == count; i++) {
                assertTrue(main.screen.handleKey(Canvas.KEY_NUM5));
            }
            assertEquals(count + 1, clock.moveCount);
            keep(clock);
        }
    }

    /** Waits until count moves are made and the human is to move; those since the kept position were legal. */
    private void moved(GameClock clock, int count) {
        for (int i = 0; i < 1200 && !(clock.moveCount >= count && clock.isMyTurn()); i++) {
            Emulator.sleep(50);
        }
        synchronized (clock.board.lock) {
            assertEquals(count, clock.moveCount);
            assertTrue(clock.isMyTurn());
            assertTrue(reached(before, kept & 1, count - kept, clock.board.cells));
        }
    }

    @Test
    public void computerAnswersEachHumanMoveInEveryRuleSetAndSkillIncludingGiveAway() {
        for (int preset = 0; preset < 7; preset++) {
            DrgMain main = startGame(preset, 0, (preset + 2) % 5, preset & 1, 0, 0);
            GameClock clock = main.clock;
            assertEquals((preset + 2) % 5, clock.skill);
            // a second exchange in the first two games: the human's move is checked against the cached line
            for (int ply = 2; ply <= (preset < 2 ? 4 : 2); ply += 2) {
                humanMoves(main);
                moved(clock, ply);
            }
            clock.stop();
        }
    }

    @Test
    public void computerMovesFirstAndSwitchSidesMakesItTakeOver() {
        DrgMain main = startGame(1, 1, 2, 0, 0, 0);
        GameClock clock = main.clock;
        // the board before the first move
        Geometry start = new Geometry(clock);
        start.reset();
        before = start.cells;
        kept = 0;
        moved(clock, 1);

        keep(clock);
        Emulator.press(Emulator.shown(main), "Switch  sides");
        assertEquals(0, clock.turnSide);
        moved(clock, 2);
        clock.stop();
    }

    @Test
    public void perMoveTimeoutPlaysARandomMoveAndOutOfGameTimeLoses() {
        // Blitz, time per move: the human's turn runs out, a random legal move is played for him
        DrgMain main = startGame(1, 0, 0, 0, 2, 0);
        GameClock clock = main.clock;
        synchronized (clock.board.lock) {
            keep(clock);
            clock.turnStartTime -= 10 * 1000;
        }
        // then the computer answers
        moved(clock, 2);
        clock.stop();

        // Blitz, time per game: the side to move is out of time and loses
        main = startGame(1, 0, 0, 0, 2, 1);
        clock = main.clock;
        clock.sideElapsed[0] = 6 * 60 * 1000;
        for (int i = 0; i < 200 && clock.state == 0; i++) {
            Emulator.sleep(50);
        }
        assertEquals(3, clock.state);
        assertEquals(0, clock.moveCount);
        clock.stop();
    }
}
