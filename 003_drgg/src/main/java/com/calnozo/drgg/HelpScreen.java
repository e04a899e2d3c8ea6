/*
 * Shows one help page from Labels at a time; DrgMain.helpPage picks both the title and the lines,
 * and LEFT and RIGHT wrap around the pages.
 */
package com.calnozo.drgg;

import javax.microedition.lcdui.Canvas;

/**
 * Screen 2: help pages. LEFT and RIGHT turn the page, kept in DrgMain.helpPage; UP and DOWN
 * scroll.
 */
public class HelpScreen extends TextScreen {

    public HelpScreen(DrgMain midlet) {
        super(midlet, 2, Labels.helpTitles[midlet.helpPage], Labels.helpPages[midlet.helpPage]);
    }

    public boolean handleKey(int keyCode) {
        int count = Labels.helpPages.length;
        int page;
        switch (canvas.translateKey(keyCode)) {
            case Canvas.RIGHT:
                // With 5 pages, RIGHT from page 4 gives (4 + 1) % 5 = 0 and LEFT from page 0 gives
                // (0 + 5 - 1) % 5 = 4; any other key goes to TextScreen.
                page = (midlet.helpPage + 1) % count;
                break;
            case Canvas.LEFT:
                page = (midlet.helpPage + count - 1) % count;
                break;
            default:
                return super.handleKey(keyCode);
        }
        midlet.helpPage = page;
        super.setText(Labels.helpTitles[page], Labels.helpPages[page]);
        repaint();
        return true;
    }
}
