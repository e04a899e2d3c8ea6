package com.calnozo.dragon;

class PointerHandler extends InputHandler {

    MenuScreen board;

    PointerHandler(BaseScreen screen) {
        super(screen);
        board = (MenuScreen) screen;
    }

    /**
     * Taps outside the panel or below the last item are ignored. A tap on the selected row steps
     * its option by -1 in the left half or +1 in the right half.
     */
    void handlePress(int x, int y) {
        int dy = y - board.panelY;
        if (dy < 0 || dy >= board.panelHeight) {
            return;
        }
        int dx = x - board.panelX;
        if (dx < 0 || dx >= board.panelWidth) {
            return;
        }
        int index = dy / board.lineHeight;
        if (index >= board.itemCount) {
            return;
        }
        if (index == board.selected) {
            board.adjustOption(dx < board.panelWidth / 2 ? -1 : 1);
        } else {
            board.select(index);
        }
    }
}
