package com.calnozo.drgg;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Games started with "Start !" from the main menu and played through the board screen. */
public class GameTest {

    private DrgMain main;
    private GameClock clock;

    /**
     * Sets the settings rows with the keys (rules, give away, time mode, time limit, 1st move,
     * skill, board view, sound) and presses "Start !".
     */
    private void start(int[] rows) {
        main = Emulator.start();
        if (main.clock != null) {
            // the program was left on "Start !": it starts a game at once
            main.clock.stop();
        }
        SettingsScreen settings = (SettingsScreen) main.screen;
        for (int row = 0; row < rows.length; row++) {
            while (settings.getValue(row) != rows[row]) {
                settings.handleKey('6');
            }
            settings.handleKey('8');
        }
        Emulator.press(Emulator.shown(main), "Start !");
        clock = main.clock;
    }

    /** English rules, the human moves first, skill Dumb, board view Human, no time limit. */
    private void english() {
        start(new int[] {1, 0, 0, 0, 0, 0, 1, 0});
    }

    /** Places pieces {x, y, value, ...} on an empty board and starts the turn again. */
    private void position(int[] pieces) {
        byte[] cells = clock.board.cells;
        for (int i = 0; i < cells.length; i++) {
            cells[i] = 7;
        }
        for (int i = 0; i < pieces.length; i += 3) {
            cells[Geometry.cellIndex(pieces[i], pieces[i + 1])] = (byte) pieces[i + 2];
        }
        clock.scheduleTurn();
    }

    private int at(int x, int y) {
        return clock.board.cells[Geometry.cellIndex(x, y)];
    }

    private boolean key(int key) {
        return main.screen.handleKey(key);
    }

    private void command(String label) {
        Emulator.press(((GameScreen) main.screen).canvas, label);
    }

    /** Waits until count moves are made and the human is to move. */
    private void turn(int count) {
        for (int i = 0; i < 1200 && !(clock.moveCount == count && clock.isMyTurn()
                && clock.navigator.getCurrentValue() >= 0); i++) {
            Emulator.sleep(50);
        }
        assertEquals(count, clock.moveCount);
        assertTrue(clock.isMyTurn());
    }

    /** Whether d becomes the shown displayable. */
    private boolean shows(Object d) {
        for (int i = 0; i < 100 && main.display.getCurrent() != d; i++) {
            Emulator.sleep(50);
        }
        return main.display.getCurrent() == d;
    }

    /** Waits until the display has run what was queued for it. */
    private void served() {
        java.util.concurrent.atomic.AtomicBoolean served = new java.util.concurrent.atomic.AtomicBoolean();
        main.display.callSerially(() -> served.set(true));
        for (int i = 0; i < 100 && !served.get(); i++) {
            Emulator.sleep(50);
        }
    }

    private void assertMainMenu() {
        assertNull(main.clock);
        assertTrue(main.screen instanceof SettingsScreen);
        assertTrue(shows(main.screen.canvas));
    }

    @Test
    public void startOpensTheBoardWithTheCurrentSettings() {
        // Pool rules, skill Smart, board view White: the board is turned for this rule set
        start(new int[] {6, 0, 0, 0, 0, 4, 0, 0});
        GameScreen screen = (GameScreen) main.screen;
        assertTrue(shows(screen.canvas));
        assertEquals(0, clock.state);
        assertEquals(32, Geometry.cellCount);
        assertEquals(12, clock.board.counts[0]);
        assertEquals(12, clock.board.counts[1]);
        assertEquals(4, clock.skill);
        assertEquals(0, clock.turnSide);
        assertTrue(clock.flipped);

        // the candidate piece is drawn as the current cell, on the turned board
        Image image = Image.createImage(screen.viewWidth, screen.viewHeight);
        screen.paint(image.getGraphics());
        int[] xy = Geometry.coordinates(clock.navigator.getCurrentValue());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, screen.boardX + (7 - xy[0]) * GameScreen.cellWidth + 1,
                screen.boardY + xy[1] * GameScreen.cellHeight + 1, 1, 1);
        assertEquals(0x40c040, rgb[0] & 0xffffff);
        clock.stop();
    }

    @Test
    public void movesAreEnteredWithKeysIncludingAMultiCapture() {
        start(new int[] {1, 0, 0, 0, 0, 0, 1, 2});
        assertTrue(key('#'));
        assertTrue(main.paused); // move beeps off
        // two pieces can capture; the one on (1,1) twice, with a choice of the second capture
        position(new int[] {1, 1, 0, 5, 1, 0, 2, 2, 1, 2, 4, 1, 4, 4, 1, 6, 2, 1});
        MoveNavigator navigator = clock.navigator;
        int first = Geometry.cellIndex(1, 1);
        assertEquals(first, navigator.getCurrentValue());
        key('6');
        assertEquals(Geometry.cellIndex(5, 1), navigator.getCurrentValue());
        key('4');
        key('5');
        // the only first landing is entered with the piece
        assertTrue(navigator.isVisited(Geometry.cellIndex(3, 3)));
        assertEquals(Geometry.cellIndex(1, 5), navigator.getCurrentValue());
        key('*');
        assertEquals(first, navigator.getCurrentValue());
        assertFalse(navigator.isVisited(first));
        // up-right enters the piece and its only landing; the second capture is still to choose
        key('3');
        assertEquals(0, clock.moveCount);
        assertEquals(Geometry.cellIndex(1, 5), navigator.getCurrentValue());
        key('*');
        assertEquals(first, navigator.getCurrentValue());
        key('5');
        key(-8); // CLEAR
        assertEquals(first, navigator.getCurrentValue());
        key('5');
        key('6');
        key('5');

        // the computer's only answer takes the piece on (5,1) and is crowned
        turn(2);
        assertEquals(0, at(5, 5));
        assertEquals(7, at(2, 2));
        assertEquals(7, at(4, 4));
        assertEquals(1, at(2, 4));
        assertEquals(7, at(5, 1));
        assertEquals(3, at(4, 0));
        clock.stop();
    }

    @Test
    public void takeBackReplaySwitchSidesInvertBoardAndSkill() {
        english();
        byte[] start = (byte[]) clock.board.cells.clone();
        command("Invert  board");
        assertTrue(clock.flipped);
        // on the inverted board down-left is up-right: (2,2) to (3,3)
        key('7');
        assertEquals(0, at(3, 3));
        turn(2);
        byte[] played = (byte[]) clock.board.cells.clone();

        key('8');
        assertEquals(0, clock.moveCount);
        assertArrayEquals(start, clock.board.cells);
        assertEquals("no earlier move", -1, clock.board.previousTo);
        key('2');
        assertEquals(2, clock.moveCount);
        assertArrayEquals(played, clock.board.cells);

        command("Skill stronger");
        assertEquals(1, clock.skill);
        command("Skill weaker");
        command("Skill weaker");
        assertEquals(0, clock.skill);

        // the computer takes over the side to move; the human plays the other side from below
        command("Switch  sides");
        assertEquals(1, clock.turnSide);
        assertTrue(clock.flipped);
        turn(3);
        clock.stop();

        // Blitz (time per game): no taking back
        start(new int[] {1, 0, 1, 2, 0, 0, 1, 0});
        key('3');
        turn(2);
        key('8');
        assertEquals(2, clock.moveCount);
        clock.stop();
    }

    @Test
    public void takingBackAMoveAtOnceStopsTheComputersSearch() {
        english();
        byte[] start = (byte[]) clock.board.cells.clone();
        for (int i = 0; i < 3; i++) { // the take back may come before the search's first step
            key('3');
            key('8');
            served(); // a stale answer would be played from the display's queue
            assertEquals(0, clock.moveCount);
            assertArrayEquals(start, clock.board.cells);
        }
        clock.stop();
    }

    @Test
    public void computerAnswersWithManyPiecesAgainstAKingOnTheLongDiagonal() {
        // Russian, skill Average: tied lines are scored in full
        start(new int[] {3, 0, 0, 0, 0, 2, 1, 0});
        clock.moveCount = 3; // the computer's turn, past the opening
        position(new int[] {0, 0, 2, 7, 3, 3, 3, 1, 1, 5, 1, 1, 7, 1, 1, 4, 2, 1, 6, 2, 1, 5, 3, 1, 6, 4, 1, 7, 5, 1});
        turn(4);
        clock.stop();
    }

    @Test
    public void computerTakesTheLastPiecesRatherThanLeaveOneBlocked() {
        // English (free choice of captures), skill Average: tied lines are scored in full
        start(new int[] {1, 0, 0, 0, 0, 2, 1, 0});
        clock.moveCount = 3; // the computer's turn, past the opening
        position(new int[] {2, 4, 0, 2, 2, 0, 3, 5, 1, 3, 3, 1, 1, 5, 1, 0, 6, 1, 4, 6, 1});
        for (int i = 0; i < 200 && clock.state == 0; i++) {
            Emulator.sleep(50);
        }
        assertEquals(3, clock.state);
        assertEquals(0, clock.board.counts[0]);
        clock.stop();
    }

    @Test
    public void clockRunsAndTheGameEndsByItself() {
        // won: the computer is left without pieces; the human's time was charged
        english();
        position(new int[] {1, 1, 0, 2, 2, 1});
        for (int i = 0; i < 100 && clock.lastSeconds < 1; i++) {
            Emulator.sleep(50);
        }
        assertTrue(clock.lastSeconds >= 1);
        key('5');
        assertEquals(2, clock.state);
        assertTrue(clock.sideElapsed[0] >= 500);
        // a finished game allows only taking back, which resumes play
        assertFalse(key('2'));
        assertTrue(key('8'));
        assertEquals(0, clock.state);
        assertEquals(0, clock.moveCount);
        assertEquals(Geometry.cellIndex(1, 1), clock.navigator.getCurrentValue());
        clock.stop();

        // drawn: a king move reaches the king-move limit
        english();
        position(new int[] {1, 1, 2, 6, 6, 3});
        clock.board.kingMoves = clock.hardLimit - 1;
        key('3');
        assertEquals(4, clock.state);
        clock.stop();

        // an unregistered copy stops at its move limit in two games of three
        for (int game = 0; game < 15; game++) {
            english();
            clock.moveCount = 60;
            key('3');
            if (clock.state == 5) {
                for (int i = 0; i < 100 && !(main.display.getCurrent() instanceof Alert); i++) {
                    Emulator.sleep(50);
                }
                assertTrue(((Alert) main.display.getCurrent()).getString().startsWith("Move limit expired."));
                clock.stop();
                return;
            }
            turn(62);
            clock.stop();
        }
        fail("no move limit in 15 games");
    }

    @Test
    public void abortYesOrNoAndLeaveBackToTheMainMenu() {
        english();
        command("Abort");
        assertEquals(1, clock.state);
        assertFalse(key(Canvas.KEY_NUM5));
        command("No");
        assertEquals(0, clock.state);
        command("Abort");
        command("Yes");
        assertEquals(5, clock.state);
        assertMainMenu();

        // the computer's move while Abort is asked leaves the next move to the human
        Emulator.press(Emulator.shown(main), "Start !");
        clock = main.clock;
        key('3');
        command("Abort");
        for (int i = 0; i < 100 && clock.moveCount < 2; i++) {
            Emulator.sleep(50);
        }
        served();
        command("No");
        assertEquals(2, clock.moveCount);
        assertTrue(clock.navigator.getCurrentValue() >= 0);
        clock.stop();

        // lost: the human has no piece left; Leave returns to the menu
        Emulator.press(Emulator.shown(main), "Start !");
        clock = main.clock;
        position(new int[] {2, 2, 1});
        assertEquals(3, clock.state);
        command("Leave");
        assertMainMenu();
    }
}
