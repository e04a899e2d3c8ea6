/*
 * Turns a pointer press on a MenuScreen panel into a menu action. A press outside the panel or
 * below the last item does nothing, and a press on another line selects it. A press on the
 * selected line calls adjustOption with -1 on the left half and 1 on the right half.
 */
package com.calnozo.dragon;

class PointerHandler extends InputHandler {

    MenuScreen menu;

    PointerHandler(BaseScreen screen) {
        super(screen);
        menu = (MenuScreen) screen;
    }

    void handlePress(int x, int y) {
        int dy = y - menu.panelY;
        if (dy < 0 || dy >= menu.panelHeight) {
            return;
        }
        int dx = x - menu.panelX;
        if (dx < 0 || dx >= menu.panelWidth) {
            return;
        }
        int index = dy / menu.lineHeight;
        if (index >= menu.itemCount) {
            return;
        }
        if (index == menu.selected) {
            menu.adjustOption(dx < menu.panelWidth / 2 ? -1 : 1);
        } else {
            menu.select(index);
        }
    }
}
