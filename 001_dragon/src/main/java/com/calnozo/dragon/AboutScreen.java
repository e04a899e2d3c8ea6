/*
 * Shows the about text in a TextScreen, with the longer version on screens at least 160 pixels
 * tall, and paints a footer below it. build works out the footer's top edge, textY, and paint
 * reads it, so build must run before paint. When main.hasSavedGame is set, the footer is a label
 * line followed by main.label. Otherwise it is a single red line in a large bold font.
 */
package com.calnozo.dragon;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class AboutScreen extends TextScreen {

	private int unlicensedColor = 0xff0000;
	private int labelColor = 0xffff, valueColor = 0xffff;
	private Font footerFont;
	private int footerLineHeight;
	private int textY;

	AboutScreen(DrgMain app) {
		super(app, 1, "Draughts Galore", Texts.aboutText);
		if (height >= 160)
			super.setContent("Draughts Galore", Texts.aboutTextFull);
	}

	public void build() {
		// textY starts two pixels above the bottom and then moves up by any reserved strip and by
		// the footer's height. For example, height 176, nothing reserved, a saved game and
		// lineHeight 12 give 174 - 26 - 2 = 146.
		textY = height - 2;
		int reserved = gameCanvas.reservedHeight();
		if (reserved > 0) {
			textY -= reserved;
			if (height >= 160)
				textY += 2;
		}
		int skip;
		if (!main.hasSavedGame) {
			footerFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
			footerLineHeight = footerFont.getHeight();
			skip = footerLineHeight + 2;
		} else {
			footerFont = super.font;
			footerLineHeight = super.lineHeight;
			skip = footerLineHeight + footerLineHeight + 2;
		}
		textY -= skip;
		// Screens 128 pixels tall or less move the footer 4 pixels down instead of 2 up.
		if (height > 128)
			textY -= 2;
		else
			textY += 4;
		super.addItems(Texts.mainMenu);
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(footerFont);
		if (main.hasSavedGame) {
			g.setColor(labelColor);
			g.drawString("Licensed to:", 0, textY, Graphics.TOP | Graphics.LEFT);
			g.setColor(valueColor);
			g.drawString(main.label, width / 2, textY + footerLineHeight + 2, Graphics.TOP | Graphics.HCENTER);
		} else {
			g.setColor(unlicensedColor);
			g.drawString("UNLICENSED", width / 2, textY, Graphics.TOP | Graphics.HCENTER);
		}
	}

	// checksum over the full about text
	public static boolean verifyAboutText() {
		long code = 0;
		String[] items = Texts.aboutTextFull;
		for (int i = 0; i < items.length; i++) {
			String chars = items[i];
			int j, length = chars.length();
			for (j = 0; j < length; j++)
				code += chars.charAt(j) ^ i + j;
		}
		return code == 21150;
	}
}
