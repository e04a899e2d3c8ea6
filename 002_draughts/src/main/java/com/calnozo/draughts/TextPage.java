/*
 * Shows a scrollable page of text lines over a tiled checkerboard background, with a menu built on
 * show. setText chooses the font and line metrics. paint draws the background, then the lines
 * starting at scroll, then the canvas overlay. Lines may carry inline tags, such as "<hc>", that
 * change colour, alignment, tab position or vertical spacing until the end of the line. Up and
 * Down keys move scroll by one line; every other key goes to MenuScreen.
 */
package com.calnozo.draughts;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextPage extends MenuScreen {

    /**
     * These tiles are loaded only on colour displays. If either load fails, its slot stays null
     * and paint falls back to paintBackground.
     */
    private static final String[] cellImagePaths = {
        "/16/WhiteBkgrCell.png",
        "/16/BlackBkgrCell.png"
    };

    private Image[] cellImages;

    public String lines[];
    public String title;
    public int screenId;
    protected Font font;
    private boolean largeScreen;
    private int titleOffset;
    private int visibleHeight;
    /**
     * Set by paintText: true when the last paint drew every remaining line and still had room.
     * Down scrolls only while it is false, and setText sets it true, so Down does nothing until
     * the first paint.
     */
    private boolean moreBelow;
    private int scroll;
    protected int lineHeight;

    public TextPage(DrgMain main, int screenId, String title,
            String[] lines) {
        super(main);
        this.screenId = screenId;
        // Wider screens get a 12-pixel left margin through titleOffset.
        largeScreen = width > 128;
        cellImages = new Image[2];
        try {
            for (int ii = 0; ii < 2; ++ii)
                cellImages[ii] = null;
            if (app.display.isColor()) {
                for (int ii = 0; ii < 2; ++ii)
                    cellImages[ii] = Image.createImage(cellImagePaths[ii]);
            }
        } catch(IOException ex) {
        }
        setText(title, lines);
        gameCanvas.setHandler(Layout.create(this, 0));
    }

    /**
     * Starts with the medium monospace font and switches to small if any line, measured without
     * its leading tag, is wider than the screen. Tags later in a line are measured as text.
     */
    public void setText(String title, String[] lines) {
        this.title = title;
        this.lines = lines;
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // Check if short fonts needed
        for (int ii = 0; ii < this.lines.length; ++ii) {
            String line = this.lines[ii];
            if (line.length() == 0) continue;
            if (line.charAt(0) == '<') {
                int indx = line.indexOf('>');
                if (indx > 0) {
                    final char stripChar = 's';
                    int epos = line.indexOf(stripChar);
                    // A leading tag containing 's' ends the width scan, so the lines after it are
                    // not checked and the font chosen so far is kept.
                    if ((epos >= 0) && (epos < indx)) break;
                    line = line.substring(indx+1);
                }
            }
            if (font.stringWidth(line) > width) {
                font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                    Font.SIZE_SMALL);
                break;
            }
        }
        titleOffset = largeScreen ? 12 : 0;
        scroll = 0;
        moreBelow = true;
        visibleHeight = height-gameCanvas.getOffset();
        // Line height is the font height capped at 14 and, on tall pages, at one twelfth of the
        // page: a 16-pixel font with visibleHeight 156 gives min(14, 13) = 13.
        lineHeight = Math.min(font.getHeight(), 14);
        if (visibleHeight > 128)
            lineHeight = Math.min(lineHeight, visibleHeight/12);
    }

    protected int screenId() {
        return screenId;
    }

    public void onShow() {
        buildMenu(Texts.menuItems);
    }

    public void paint(Graphics g) {
        // If all tiles available
        if ((cellImages[0] != null) && (cellImages[1] != null))
            paintBackground2(g);
        else
            paintBackground(g);
        paintText(g);
        gameCanvas.paintOverlay(g);
    }

    /**
     * Computes how many tiles cover the page, rounding up, and centres the grid. For example a
     * width of 170 with 16-pixel tiles gives 11 columns starting at x = -3. Tiles are drawn in
     * pairs of alternating colours, and the pair order flips on every row.
     */
    private void paintBackground2(Graphics g) {
        int pageHt = height;
        int pageWd = width;
        int tileWidth = cellImages[0].getWidth();
        int tileHeight = cellImages[0].getHeight();
        int nCols = (pageWd+tileWidth-1) / tileWidth;
        int nRows = (pageHt+tileHeight-1) / tileHeight;
        int x = (width-tileWidth*nCols) / 2;
        int y = (height-tileHeight*nRows) / 2;
        for (int row = 0; row < nRows; ++row) {
            int xx = x;
            for (int col = 0; col < nCols; col += 2) {
                int colorIx = (col+row) & 1;
                g.drawImage(cellImages[colorIx], xx, y, Graphics.TOP | Graphics.LEFT);
                xx += tileWidth;
                g.drawImage(cellImages[colorIx^1], xx, y, Graphics.TOP | Graphics.LEFT);
                xx += tileWidth;
            }
            y += tileHeight;
        }
    }

    /**
     * Clips to the visible area when it is shorter than the page, draws the centred title, then
     * draws lines from scroll until y reaches visibleHeight. The full clip is restored afterwards.
     */
    private void paintText(Graphics g) {
        int y = 3;
        int nLines = lines.length;
        if (visibleHeight < height)
            g.setClip(0, 0, width, visibleHeight);
        if (this.title != null) {
            g.setFont(font);
            g.setColor(0xa0a0ff);
            g.drawString(title, width/2, y, Graphics.HCENTER | Graphics.TOP);
            y += font.getHeight()+3;
        }
        for (int ii = scroll; (ii < nLines) && (y < visibleHeight); ++ii) {
            y = paintLine(g, lines[ii], y);
        }
        moreBelow = y < visibleHeight;
        if (visibleHeight < height)
            g.setClip(0, 0, width, height);
    }

    /**
     * Draws text segments up to each '<'. Each tag sets colour, centring, a tab stop or 3 extra
     * pixels down, and unknown letters are ignored. Colour and position carry across segments but
     * reset for each new line. A '<' must be closed by '>' in the same line. Returns the y of the
     * next line.
     */
    private int paintLine(Graphics g, String line, int y) {
        int color = 0xffffff;
        Font font = this.font;
        int x = titleOffset;
        int anchor = Graphics.TOP | Graphics.LEFT;
        while (line.length() > 0) {
            if (line.length() > 0) {
                if (line.charAt(0) == '<') {    // a tag for formatting
                    int ii = 1;
                    char cc;
                    while ((cc = line.charAt(ii)) != '>') {
                        switch (cc) {
                            case 'a':
                                color = 0x00ffff; // aqua
                                break;
                            case 'd':
                                color = 0xffffff; // default
                                break;
                            case 'c':
                                anchor = Graphics.TOP | Graphics.HCENTER;
                                x = width/2;
                                break;
                            case 'h':
                                color = 0xa0a0ff; // highlight
                                break;
                            case 'l':
                                color = 0xffff00; // yellow
                                break;
                            case 'r':
                                color = 0x00ff00; // green
                                break;
                            // The first tab indents to 6 pixels past the margin. Later tabs move
                            // to the next quarter-width stop at or beyond x; with width 176 and x
                            // at 50, x moves to 88.
                            case 't':
                                if (x < titleOffset+6)
                                    x = titleOffset+6;
                                else {
                                    int tabStop = width/4;
                                    int nextStop = tabStop;
                                    while (x > nextStop) nextStop += tabStop;
                                    x = nextStop;
                                }
                                break;
                            case 'v':
                                y += 3;
                                break;
                        }
                        ++ii;
                    }
                    line = line.substring(ii+1);
                }
            }
            g.setFont(font);
            g.setColor(color);
            int ix = line.indexOf('<');
            if (ix < 0) ix = line.length();
            String sub = line.substring(0, ix);
            line = line.substring(ix);
            g.drawString(sub, x, y, anchor);
            x += font.stringWidth(sub);
        }
        return y+lineHeight;
    }

    // Overridden
    public boolean handleKey(int keyCode) {
        switch (gameCanvas.gameActionOf(keyCode)) {
            case Canvas.UP:
                if (scroll > 0) {
                    --scroll;
                    repaint();
                }
                break;
            case Canvas.DOWN:
                if (!moreBelow) {
                    ++scroll;
                    repaint();
                }
                break;
            default:
                return super.handleKey(keyCode);
        }
        return true;
    }
}
