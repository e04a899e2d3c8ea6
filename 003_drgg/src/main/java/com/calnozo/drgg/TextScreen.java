/*
 * Scrolling text page with a title, drawn over a checkerboard of two tile images on colour
 * displays or over a plain background otherwise. Lines carry inline tags in angle brackets that
 * set colour, centring, tab stops and extra spacing. setText chooses a font and line height, paint
 * draws tiles and then lines, and the up and down keys move the first shown line. Scrolling down
 * is allowed only once the last paint ended with text reaching the visible bottom.
 */
package com.calnozo.drgg;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextScreen extends BaseScreen
{
    private static final String[] backgroundPaths= {
        "/16/WhiteBkgrCell.png",
        "/16/BlackBkgrCell.png"
    };
    
    private Image cellImages[];     // pattern that repeats to fill window
    
    public String[] lines;
    public String title;
    public int screenId;

    protected Font font;
    /**
     * True when the view is wider than 128 pixels; wide views indent lines by 12 pixels.
     */
    private boolean wide;
    private int indent;

    private int visibleHeight;
    /**
     * Set by each paint: true when the drawn lines ended above the visible bottom. It starts true,
     * so down does nothing until the first paint.
     */
    private boolean moreBelow;
    
    private int firstLine;
    protected int lineHeight;
    
    public TextScreen(DrgMain midlet, int screenId, String title, String lines[])
    {
        super(midlet);
        
        this.screenId = screenId;
        this.wide = (viewWidth > 128);
        
        cellImages = new Image[2];
        // A failed load leaves the remaining images null, and paint then uses the plain
        // background.
        try
        {
            for (int i = 0; i < 2; i ++)
            {
                cellImages[i]= null;
            }
            
            if (midlet.display.isColor())
            {
                for (int i = 0; i < 2; i ++)
                {
                    cellImages[i] = Image.createImage(backgroundPaths[i]);
                }
            }
        }
        catch (IOException e)
        {
        }
        
        this.setText(title, lines);
        canvas.setPointerListener(PointerHandler.create(this, PointerHandler.PLAIN));
    }

    public void setText(String title, String lines[])
    {
        this.title = title;
        this.lines = lines;

        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);
        // Chooses the font: medium unless some line, after removing its first leading tag, is
        // wider than the view, which switches to small. A leading tag containing 's' ends the scan
        // early and keeps the current font.
        for (int i = 0; i < this.lines.length; i ++) 
        {
            String line = this.lines[i];
            if (line.length() == 0)
            {
                continue;
            }

            if (line.charAt(0) == '<')
            {
                int end = line.indexOf('>');
                if (end > 0) {
                    int sizeTagPos = line.indexOf('s');
                    if (sizeTagPos >= 0 && sizeTagPos < end)
                    {
                        break;
                    }
                    line = line.substring(end + 1);
                }
            }

            if (font.stringWidth(line) > viewWidth)
            {
                font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                    Font.SIZE_SMALL);
                break;
            }
        }

        this.indent = wide? 12: 0;
        this.firstLine = 0;
        this.moreBelow = true;
        // Lines are drawn only above the canvas offset; with offset 0 the whole view height is
        // used.
        this.visibleHeight = viewHeight - canvas.getOffset();

        // Example: visibleHeight 144 and font height 16 give min(16, 14) = 14, then min(14, 144 /
        // 12 = 12) = 12.
        this.lineHeight = Math.min(font.getHeight(), 14);
        if (visibleHeight > 128)
        {
            this.lineHeight = Math.min(this.lineHeight, visibleHeight / 12);
        }
    }
    
    protected int screenId()
    {
        return screenId;
    }

    public void start()
    {
        this.setMenuItems(Labels.menuItems);
    }
    
    public void paint(Graphics g)
    {
        if (cellImages[0] != null && cellImages[1] != null)
        {
            drawTiles(g);
        }
        else
        {
            super.paintBackground(g);
        }
        
        drawLines(g);

        canvas.paintOverlay(g);
    }
    
    /**
     * Tile counts are rounded up so the tiles cover the view, and the grid is centred, so edge
     * tiles may be cut. Each step draws a pair of images in opposite order, and the first image of
     * each row alternates with the row, which gives a checkerboard. Example: a view 176 wide with
     * 16-pixel tiles needs 11 columns at offset 0, and the pairs draw a twelfth tile beyond the
     * right edge.
     */
    private void drawTiles(Graphics g)
    {
        int cellW = cellImages[0].getWidth();
        int cellH = cellImages[0].getHeight();
        int numXTiles = (viewWidth+ cellW - 1) / cellW;
        int numYTiles = (viewHeight+ cellH - 1) / cellH;
        
        int xx = (viewWidth- numXTiles * cellW) / 2;
        int yy = (viewHeight- numYTiles * cellH) / 2;
        
        for (int j = 0; j < numYTiles; j ++)
        {
            int x1 = xx;
            for (int i = 0; i < numXTiles; i += 2)
            {
                int index = (i + j) & 1;
                
                g.drawImage(cellImages[index], x1, yy, 
                    Graphics.LEFT | Graphics.TOP);
                x1 += cellW;
                g.drawImage(cellImages[index^1], x1, yy, 
                    Graphics.LEFT | Graphics.TOP);
                x1 += cellW;
            }
            yy += cellH;
        }
    }
    
    private void drawLines(Graphics g)
    {
        // Text starts 3 pixels from the top; the title, if any, takes one font height plus 3.
        int y = 3;
        int numLines = lines.length;
        
        // Clips drawing to the visible part and restores the full view afterwards, so the overlay
        // painted later is not clipped.
        if (visibleHeight < viewHeight)
        {
            g.setClip(0, 0, viewWidth, visibleHeight);
        }

        if (title != null)
        {
            g.setFont(font);
            g.setColor(0xa0a0ff);
            g.drawString(title, viewWidth / 2, y, Graphics.HCENTER|Graphics.TOP);
            y += font.getHeight() + 3;
        }

        for (int i = firstLine; i < numLines; i ++) 
        {
            String line = lines[i];
            // Stops once a line would start at or below the visible bottom; a line starting just
            // above it may still be cut by the clip.
            if (y >= visibleHeight)
            {
                break;
            }
            y = drawLine(g, line, y);
        }
        moreBelow = y < visibleHeight;

        if (visibleHeight < viewHeight)
        {
            g.setClip(0, 0, viewWidth, viewHeight);
        }
    }

    /**
     * Draws one source line as segments split at '<'. Each tag's letters change colour, x, anchor
     * or y for the segments after it on this line, and every line starts white at the indent;
     * unknown letters are ignored. Every '<' must be closed by a '>' in the same line, or charAt
     * runs past the end. Returns y advanced by lineHeight plus any tag spacing; an empty line just
     * advances.
     */
    private int drawLine(Graphics g, String line, int y)
    {
        int color = 0xffffff;
        Font f = font;
        int x = indent;
        int n;
        char key;
        int anchor = Graphics.LEFT;

        while (line.length() > 0)
        {
            if (line.length() > 0 && line.charAt(0) == '<')
            {
                n = 1;
                while ((key = line.charAt(n)) != '>')
                {
                    switch (key)
                    {
                        case 'a': // aqua
                            color = 0x00ffff;
                        break;

                        case 'h': // head
                            color = 0xa0a0ff;
                        break;

                        case 'l': // yellow
                            color = 0xffff00;
                        break;

                        case 'r': // green
                            color = 0x00ff00;
                        break;
                        
                        case 'd': // default
                            color = 0xffffff;
                        break;

                        case 'c': // center
                            anchor = Graphics.HCENTER;
                            x = viewWidth / 2;
                        break;

                        // Example with viewWidth 176: an x below indent+6 moves to indent+6;
                        // otherwise tabSize is 44, so x 60 passes the 44 stop and lands on 88,
                        // while an x already on a stop stays there.
                        case 't': // tabulate
                            if (x < indent + 6)
                            {
                                x = indent + 6;
                            }
                            else 
                            {
                                int tabSize = viewWidth / 4;
                                int tabStop = tabSize;
                                while (x > tabStop)
                                {
                                    tabStop += tabSize;
                                }
                                x = tabStop;
                            }
                        break;
                        
                        case 'v': // vertical space
                            y += 3;
                        break;
                    }
                    n ++;
                }

                line = line.substring(n + 1);
            }

            g.setFont(f);
            g.setColor(color);

            int endTag = line.indexOf('<');
            if (endTag < 0)
            {
                endTag = line.length();
            }

            String part = line.substring(0, endTag);
            line = line.substring(endTag);

            g.drawString(part, x, y, anchor | Graphics.TOP);
            // x advances by the segment width even when centred, so text after a centred segment
            // starts right of the centre.
            x += f.stringWidth(part);

        }

        y += lineHeight;

        return y;
    }
    
    
    public boolean handleKey(int keyCode)
    {
        switch (canvas.translateKey(keyCode))
        {
            case Canvas.UP:
                // Never scrolls above the first line.
                if (firstLine > 0)
                {
                    firstLine --;
                    repaint();
                }
            break;

            // Moves down a line only when moreBelow is false, meaning the last paint's lines
            // reached the visible bottom.
            case Canvas.DOWN:
                if (!moreBelow)
                {
                    firstLine ++;
                    repaint();
                }
            break;
            
            default:
                return super.handleKey(keyCode);
        }
        
        return true;
    }
}
