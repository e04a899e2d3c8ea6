/*
 * Pages through Texts.helpPages with the left and right keys, wrapping at both ends, and passes
 * every other key to TextScreen. The current page is kept in main.helpPage, so a new instance
 * opens on the same page.
 */
package com.calnozo.dragon;

import javax.microedition.lcdui.Canvas;

class HelpPageScreen extends TextScreen {

	int pageCount = Texts.helpPages.length;

	HelpPageScreen(DrgMain app) {
		// app.helpPage holds the current page and must be a valid index into helpPages.
		super(app, 2, Texts.helpTitles[app.helpPage], Texts.helpPages[app.helpPage]);
	}
	
	boolean handleKey(int keyCode) {
		int pageNumber = -1;
		switch(gameCanvas.mapGameAction(keyCode)) {
		case Canvas.RIGHT:
			pageNumber = (main.helpPage + 1) % pageCount;
			break;
		case Canvas.LEFT:
			// Adding pageCount before subtracting keeps the result non-negative. With 5 pages,
			// page 0 goes to (0 + 5 - 1) % 5 = 4.
			pageNumber = (main.helpPage + pageCount - 1) % pageCount;
			break;
		default:
			return super.handleKey(keyCode);
		}
		main.helpPage = pageNumber;
		super.setContent(Texts.helpTitles[pageNumber], Texts.helpPages[pageNumber]);
		repaint();
		return true;
	}
}
