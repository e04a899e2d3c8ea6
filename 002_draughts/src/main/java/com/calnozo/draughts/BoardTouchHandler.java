package com.calnozo.draughts;

public class BoardTouchHandler extends Layout {

    public ListScreen board;

    public BoardTouchHandler(Screen2 screen) {
        super(screen);
        board = (ListScreen) screen;
    }

    /**
     * A tap on the selected row changes its value: the left half steps down and the right half
     * steps up. A tap on another row selects it. Rows at or past count are ignored.
     */
    public void onPressed(int x, int y) {
        int topOffset = y - board.y;
        if (topOffset >= 0 && topOffset < board.height) {
            int xOffset = x - board.x;
            if (xOffset >= 0 && xOffset < board.width) {
                int index = topOffset / board.lineHeight;
                if (index >= board.count) return;
                if (index == board.selected)
                    board.adjustValue((xOffset < board.width / 2) ? -1 : 1);
                else
                    board.select(index);
            }
        }
    }
}
