package com.calnozo.drgg;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 0: starts a new game with the current settings.
 */
public class StartScreen extends BaseScreen {

    public StartScreen(DrgMain midlet) {
        super(midlet);
    }

    protected int screenId() {
        return 0;
    }

    public void start() {
        super.midlet.startGame();
    }

    public void paint(Graphics g) {
        super.paintBackground(g);
    }
}
