/*
 * Pages through the help texts: LEFT and RIGHT move app.helpPage with wrap-around and reload the
 * title and lines, while other keys go to TextPage.
 */
package com.calnozo.draughts;

import javax.microedition.lcdui.Canvas;

public class HelpScreen extends TextPage {
    public int pageCount = Texts.helpPages.length;

    public HelpScreen(DrgMain app) {
        // app.helpPage must already be a valid page index here.
        super(app, 2, Texts.helpTitles[app.helpPage], Texts.helpPages[app.helpPage]);
    }

    public boolean handleKey(int keyCode) {
        int i;
        switch (gameCanvas.gameActionOf(keyCode)) {
            case Canvas.LEFT:
                // Adding pageCount - 1 instead of subtracting 1 keeps i non-negative so the modulo
                // wraps: page 0 of 5 gives 4.
                i = app.helpPage + pageCount - 1;
                break;

            case Canvas.RIGHT:
                i = app.helpPage + 1;
                break;

            default:
                return super.handleKey(keyCode);
        }

        app.helpPage = i % pageCount;
        super.setText(Texts.helpTitles[app.helpPage],Texts.helpPages[app.helpPage]);
        repaint();

        return true;
    }
}
