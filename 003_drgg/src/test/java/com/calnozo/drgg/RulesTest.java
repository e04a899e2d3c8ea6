package com.calnozo.drgg;

import static org.junit.Assert.*;

import org.junit.Test;

/** The move rules: PathFinder and MoveQueue on Move, Geometry's board and history, MoveNavigator. */
public class RulesTest {

    /** An empty board of the rule set with pieces {x, y, value, ...}. */
    private static byte[] board(int preset, int[] pieces) {
        GameConfig.setPreset(preset);
        byte[] cells = new byte[Geometry.cellCount];
        place(cells, pieces);
        return cells;
    }

    private static void place(byte[] cells, int[] pieces) {
        for (int i = 0; i < cells.length; i++) {
            cells[i] = 7;
        }
        for (int i = 0; i < pieces.length; i += 3) {
            cells[Geometry.cellIndex(pieces[i], pieces[i + 1])] = (byte) pieces[i + 2];
        }
    }

    private static String cell(int c) {
        int[] xy = Geometry.coordinates(c);
        return xy[0] + "," + xy[1];
    }

    /** Side 0's legal moves, each as its landings, with the piece value it ends as. */
    private static String moves(byte[] cells) {
        MoveQueue queue = PathFinder.findPaths(cells, 0);
        StringBuffer text = new StringBuffer();
        byte[] after = new byte[cells.length];
        for (int i = 0; i < queue.size(); i++) {
            Move move = queue.moveAt(i);
            for (int n = 0; n <= Math.max(move.priority(), 1); n++) {
                text.append(n == 0 ? (i == 0 ? "" : " ") : ">").append(cell(move.cellAfter(n)));
            }
            move.writeTo(cells, after);
            text.append("=").append(after[move.cell]);
        }
        return text.toString();
    }

    @Test
    public void captureIsForcedAndTheRulesPickAmongCaptures() {
        // a man that can capture and one that can only step: only the capture is legal
        assertEquals("1,1>3,3=0", moves(board(1, new int[] {1, 1, 0, 2, 2, 1, 5, 1, 0, 7, 7, 1})));
        // a single and a double capture: free choice in English draughts, the most in Brazilian
        int[] two = {1, 1, 0, 2, 2, 1, 4, 4, 1, 5, 1, 0, 6, 2, 1};
        assertEquals("5,1>7,3=0 1,1>3,3>5,5=0", moves(board(1, two)));
        assertEquals("1,1>3,3>5,5=0", moves(board(4, two)));
        // Spanish (mirrored board): of equal captures, the one taking a king
        assertEquals("6,1>4,3=0", moves(board(2, new int[] {6, 1, 0, 5, 2, 3, 2, 1, 0, 1, 2, 1, 0, 7, 1})));
        // the pending capture check looks the way side 1's men move
        assertTrue(PathFinder.hasPath(board(1, new int[] {3, 3, 1, 2, 2, 0}), 1));
        assertFalse(PathFinder.hasPath(board(1, new int[] {3, 3, 1, 4, 4, 0}), 1));
    }

    @Test
    public void promotionPerRuleSet() {
        // a man capturing onto the last row with a second capture backwards from there
        int[] last = {3, 5, 0, 4, 6, 1, 6, 6, 1, 0, 0, 0};
        // English: the move ends on the last row, crowned
        assertEquals("3,5>5,7=2", moves(board(1, last)));
        // Russian: crowned on the last row, it goes on capturing as a king
        assertEquals("3,5>5,7>7,5=2", moves(board(3, last)));
        // Brazilian: a man passing the last row stays a man
        assertEquals("3,5>5,7>7,5=0", moves(board(4, last)));
    }

    private static DrgMain startGame(int preset) {
        DrgMain main = Emulator.start();
        GameConfig.setPreset(preset);
        GameConfig.playerSide = 0;
        GameConfig.soundMode = 0;
        GameConfig.timeLimitMode = 0;
        GameConfig.hintLevel = 0;
        main.startGame();
        return main;
    }

    /** Russian rules: crowned mid-capture, the king chooses its landing; then undo and redo. */
    @Test
    public void multiCaptureEnteredCellByCellThenTakenBackAndReplayed() {
        DrgMain main = startGame(3);
        GameClock clock = main.clock;
        Geometry game = clock.board;
        // side 1's man on (0,0) cannot move once the other two are taken
        int[] start = {1, 5, 0, 2, 6, 1, 5, 5, 1, 0, 0, 1};
        place(game.cells, start);
        byte[] before = (byte[]) game.cells.clone();
        clock.scheduleTurn();

        MoveNavigator navigator = clock.navigator;
        assertEquals("1,5", cell(navigator.getCurrentValue()));
        // the only capture's start and first landing are entered at once; the king may land on
        // (6,4) or (7,3)
        navigator.commit();
        assertEquals(0, clock.moveCount);
        assertEquals("6,4", cell(navigator.getCurrentValue()));
        navigator.step(1);
        assertEquals("7,3", cell(navigator.getCurrentValue()));
        navigator.commit();

        assertEquals(1, clock.moveCount);
        byte[] after = new byte[before.length];
        place(after, new int[] {7, 3, 2, 0, 0, 1});
        assertArrayEquals(after, game.cells);
        assertEquals(2, clock.state);

        clock.undo();
        assertEquals(0, clock.moveCount);
        assertArrayEquals(before, game.cells);
        assertEquals(1, game.availableRedo());
        assertTrue(game.redoMove());
        assertArrayEquals(after, game.cells);
        assertEquals(0, game.availableRedo());
    }

    @Test
    public void repetitionAndKingMoveCounterDraw() {
        DrgMain main = startGame(1);
        GameClock clock = main.clock;
        Geometry game = clock.board;
        place(game.cells, new int[] {1, 1, 2, 6, 6, 3, 7, 1, 0});
        int[] shuffle = {1, 1, 2, 2, 6, 6, 5, 5, 2, 2, 1, 1, 5, 5, 6, 6};
        for (int ply = 1; ply <= 12; ply++) {
            int i = (ply - 1) % 4 * 4;
            game.record(new Move(Geometry.cellIndex(shuffle[i], shuffle[i + 1]),
                    Geometry.cellIndex(shuffle[i + 2], shuffle[i + 3]), null, 0));
            assertEquals(ply, game.kingMoves);
            // the position stands for the fourth time: three repetitions
            assertEquals(ply == 12, game.isDone());
        }
        game.undoMove();
        assertEquals(11, game.kingMoves);
        assertFalse(game.isDone());
        game.redoMove();
        clock.scheduleTurn();
        assertEquals(4, clock.state);

        // a man's move resets the counter while it is below GameClock.softLimit, not after
        Move man = new Move(Geometry.cellIndex(7, 1), Geometry.cellIndex(6, 2), null, 0);
        game.record(man);
        assertEquals(0, game.kingMoves);
        game.undoMove();
        game.kingMoves = clock.softLimit;
        game.record(man);
        assertEquals(clock.softLimit + 1, game.kingMoves);
    }
}
