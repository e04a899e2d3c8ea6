/*
 * Turns a press at screen coordinates into a list action: a press inside the list's bounds on an
 * existing row selects that row, and a press on the row already selected adjusts its value by -1
 * on the left half or +1 on the right half.
 */
package com.calnozo.draughts;

public class BoardTouchHandler extends Layout {

    public ListScreen list;

    public BoardTouchHandler(Screen2 screen) {
        super(screen);
        list = (ListScreen) screen;
    }

    public void onPressed(int x, int y) {
        int topOffset = y - list.y;
        if (topOffset >= 0 && topOffset < list.height) {
            int xOffset = x - list.x;
            if (xOffset >= 0 && xOffset < list.width) {
                // Rows are lineHeight pixels tall from the list top, so with lineHeight 16 a press
                // 40 pixels down gives row 2.
                int index = topOffset / list.lineHeight;
                if (index >= list.count) return;
                if (index == list.selected)
                    list.adjustValue((xOffset < list.width / 2) ? -1 : 1);
                else
                    list.select(index);
            }
        }
    }
}
