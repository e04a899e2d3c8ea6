package com.calnozo.draughts;

// Pointer handler for the board screen.
//
public class BoardTouchHandler2 extends Layout {
    private BoardScreen boardScreen;

    // Cell pressed on the board.
    private int pressedCell;

    public BoardTouchHandler2(Screen2 screen) {
        super(screen);

        boardScreen = (BoardScreen)screen;
        pressedCell = -1;
    }

    public void onPressed(int x, int y) {
        // A touch above the board runs action 10 only inside the info box from textY down.
        // Anywhere else it falls back to the default handling.
        if (y < boardScreen.boardY) {
            if (y >= boardScreen.textY && x >= boardScreen.infoX && x < boardScreen.infoRight)
                boardScreen.handleAction(10);
            else
                super.onPressed(x, y);

            return;
        }

        GameController gc = boardScreen.game;
        // Cleared on every board touch, so a cell is remembered only when this touch selects it.
        pressedCell = -1;

        int cell;
        if (!gc.isPlayerTurn() || (cell = cellAt(x, y)) < 0) {
            super.onPressed(x, y);
            return;
        }

        MoveCursor ms = boardScreen.cursor;

        if (ms.isInHistory(cell))
            ms.undo();
        else {
            int i = ms.indexInMoves(cell);
            if (i < 0) {
                i = ms.indexIn(ms.getTargets(), cell);
                // Step forward before setIndex so that i indexes the list that is now current.
                if (i >= 0)
                    ms.stepForward();
            }

            if (i < 0) {
                i = ms.indexIn(boardScreen.board.candidates.startCells(), cell);
                // restart runs first for the same reason, so i applies to the restarted selection.
                if (i >= 0)
                    ms.restart();
            }

            if (i >= 0) {
                ms.setIndex(i);

                // Remember the cell when it holds a piece, otherwise step forward.
                if (boardScreen.board.getCellAt(cell) <= 3)
                    pressedCell = cell;
                else
                    ms.stepForward();
            }
        }
    }

    public void onReleased(int x, int y) {
        if (pressedCell < 0)
            return;

        // Step forward when the pointer is over the remembered cell.
        if (pressedCell == cellAt(x, y))
            boardScreen.cursor.stepForward();

        pressedCell = -1;
    }

    public void onDragged(int x, int y) {
        // A diagonal neighbour of the remembered cell selects a direction.
        if (pressedCell < 0)
            return;

        x = cellAt(x, y);
        if (x < 0 || x == pressedCell)
            return;

        int[] to = Board.toCoords(x);
        int[] from = Board.toCoords(pressedCell);

        int dx = to[0] - from[0];
        int dy = to[1] - from[1];

        if (Math.abs(dx) == 1 && Math.abs(dy) == 1) {
            if (boardScreen.game.flipped) {
                // cellAt maps screen to board with a half turn when flipped is set: normally (sx,
                // sy) becomes (sx, -sy), and with flipped it becomes (-sx, sy). Negating gives
                // selectTo the same vector for the same gesture.
                dx = -dx;
                dy = -dy;
            }

            // pressedCell stays set if selectTo refuses, so a later drag can still pick a
            // direction.
            if (boardScreen.cursor.selectTo(dx, dy))
                pressedCell = -1;
        }
    }

    private int cellAt(int x, int y) {
        // y is shifted only after the x tests pass. Every early exit returns -1.
        if ((x -= boardScreen.boardX) < 0 || x >= boardScreen.boardWidth ||
                (y -= boardScreen.boardY) < 0 || y >= boardScreen.boardHeight)
            return -1;

        int gw = BoardScreen.cellWidth;
        int col = x / gw;
        x %= gw;

        // Check for cell border.
        if (x <= 2 || gw - x <= 2)
            return -1;

        int gh = BoardScreen.cellHeight;
        int row = y / gh;
        y %= gh;

        // Check for cell border.
        if (y <= 1 || gh - y <= 2)
            return -1;

        return Board.indexOf(boardScreen.game.flipped ? GameStore.boardWidth - col - 1 : col,
                boardScreen.game.flipped ? row : GameStore.boardHeight - row - 1);
    }
}
