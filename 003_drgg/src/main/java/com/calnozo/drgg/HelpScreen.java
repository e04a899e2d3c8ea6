package com.calnozo.drgg;

import javax.microedition.lcdui.Canvas;

/**
 * Screen 2: help pages. LEFT and RIGHT turn the page, kept in DrgMain.language; UP and DOWN
 * scroll.
 */
public class HelpScreen extends TextScreen {

    public HelpScreen(DrgMain midlet) {
        super(midlet, 2, Labels.helpTitles[midlet.language], Labels.helpPages[midlet.language]);
    }

    public boolean handleKey(int keyCode) {
        int count = Labels.helpPages.length;
        int page;
        switch (canvas.translateKey(keyCode)) {
            case Canvas.RIGHT:
                page = (midlet.language + 1) % count;
                break;
            case Canvas.LEFT:
                page = (midlet.language + count - 1) % count;
                break;
            default:
                return super.handleKey(keyCode);
        }
        midlet.language = page;
        super.setText(Labels.helpTitles[page], Labels.helpPages[page]);
        repaint();
        return true;
    }
}
