/*
 * Shows the About text page with a footer under it: a centred UNLICENSED notice, or, when
 * app.resume is set, a "Licensed to:" label with app.userName centred below it. onShow must run
 * before paint, because it picks footerFont and works out textY, the footer's top, from the screen
 * height, the canvas offset and the footer's height. verifyCode is a static checksum over
 * Texts.fullAboutLines.
 */
package com.calnozo.draughts;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class AboutScreen extends TextPage {

    private int unlicensedColor = 0xff0000;
    private int licensedLabelColor = 0x00ffff;
    private int licensedValueColor = 0x00ffff;

    private Font footerFont;
    private int footerLineHeight,textY;

    public AboutScreen(DrgMain app) {
        super(app, 1, "Draughts Galore", Texts.shortAboutLines);

        // Screens 160 or more pixels high get the longer line set, which adds the two
        // application-site lines.
        if (height >= 160)
            super.setText("Draughts Galore", Texts.fullAboutLines);
    }

    public void onShow() {
        textY = height;

        int offset = gameCanvas.getOffset();
        if (offset > 0)
            textY -= offset + 2;

        int n;
        if (!app.resume) {
            footerFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
            footerLineHeight = footerFont.getHeight();
            n = footerLineHeight + 2;
        } else {
            footerFont = super.font;
            footerLineHeight = super.lineHeight;
            // Two lines with 2 px gaps. paint draws the second line at textY + footerLineHeight + 2.
            n = footerLineHeight * 2 + 4;
        }

        // Example: height 208, offset 0, unlicensed, large bold font 20 high: n is 22, so textY is
        // 208 - 22 - 2 = 184.
        textY -= n;
        if (height > 128)
            textY -= 2;
        else
            textY += 4;

        buildMenu(Texts.menuItems);
    }

    public void paint(Graphics g) {
        super.paint(g);

        g.setFont(footerFont);
        if (app.resume) {
            g.setColor(licensedLabelColor);
            g.drawString("Licensed to:",0,textY,Graphics.LEFT | Graphics.TOP);

            g.setColor(licensedValueColor);
            g.drawString(app.userName, width >> 1,textY + footerLineHeight + 2,
                    Graphics.HCENTER | Graphics.TOP);
        } else {
            g.setColor(unlicensedColor);
            g.drawString("UNLICENSED", width >> 1,textY,Graphics.HCENTER | Graphics.TOP);
        }
    }

    // Checksum over the full About lines.
    public static boolean verifyCode() {
        long chk = 0;
        for (int i = 0;i < Texts.fullAboutLines.length;i++) {
            String line = Texts.fullAboutLines[i];
            for (int j = 0, lim = line.length(); j < lim; j++)
                chk += line.charAt(j) ^ (i + j);
        }
        return chk == 21150;
    }
}
