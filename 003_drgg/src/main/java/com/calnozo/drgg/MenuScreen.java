/*
 * Base for menu screens that draw a column of labelled rows, some showing a cycling value
 * right-aligned, and let keys move the selection and change values. setItems installs the rows and
 * calls layoutRows, which picks a font and spacing to fit the area given by setBounds; setValue
 * then attaches a CyclicIndex to a row. Up and down wrap the selection, left and right step the
 * selected row's value, and other keys go to BaseScreen.
 */
package com.calnozo.drgg;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class MenuScreen extends BaseScreen
{
    private int[] fontSizes= {
        Font.SIZE_LARGE, Font.SIZE_MEDIUM, Font.SIZE_SMALL
    };

    private Font rowFont;

    private String[] labels;
    private CyclicIndex[] values;
    public int count;
    
    public int labelX;
    public int firstRowY;
    public int valueX;
    public int bottom;
    
    public int selected;
    public int rowHeight;

    public MenuScreen(DrgMain midlet)
    {
        super(midlet);
        // The default area is the whole view: labels start at x 0, rows start at y 0, values end
        // viewWidth to the right of labelX, and rows must fit in viewHeight.
        this.setBounds(0, 0, viewWidth, viewHeight);
        canvas.setPointerListener(PointerHandler.create(this, PointerHandler.MENU));
    }
    
    public void setBounds(int labelX, int firstRowY, int valueX, int bottom)
    {
        this.labelX = labelX;
        this.firstRowY = firstRowY;
        this.valueX = valueX;
        this.bottom = bottom;
    }

    public void setItems(String[] labels, int count, int select)
    {
        this.labels = labels;
        this.count = count;
        // Every row starts without a value; setValue must be called for a row before getValue
        // reads it.
        this.values = new CyclicIndex[this.count];
        for (int i = 0; i < count; i ++)
        {
            this.values[i] = null;
        }
        this.selected = select;
        // Clamps an initial selection past the end to the last row; a negative select is kept as
        // given.
        if (this.selected >= count)
        {
            this.selected = count - 1;
        }

        layoutRows();
    }

    public void setValue(int row, CyclicIndex value)
    {
        this.values[row] = value;
    }
    
    public int getValue(int row)
    {
        return values[row].getCurrent();
    }

    /**
     * Tries fonts from large to small while count rows of rowHeight exceed bottom, with rowHeight
     * fixed at 10. Spare space split between rows is capped at 6 pixels, and when capped the block
     * is centred vertically. Example: count 5, bottom 200 gives height 50 and margin 150/4 = 37,
     * which becomes 6; firstRowY then grows by (200-50-24)/2 = 63 and rowHeight becomes 16.
     * firstRowY, labelX and valueX are changed in place, so setBounds should come before each
     * setItems.
     */
    protected void layoutRows()
    {
        int height;
        int index = 0;
        do
        {
            this.rowFont = Font.getFont(Font.FACE_PROPORTIONAL, 
                Font.STYLE_PLAIN, fontSizes[index]);
            this.rowHeight = 10;
            height = count * rowHeight;
            index ++;
        }
        while (height > bottom && index < fontSizes.length);

        int margin = (bottom - height) / (count - 1);
        if (margin > 6)
        {
            margin = 6;
            firstRowY += (bottom - height - (count - 1) * margin) / 2;
        }

        rowHeight += margin;

        // Narrows the value column to the larger of 152 and the width of the first name and
        // description, and shifts labels right by half the removed width. Example: valueX 176 and
        // minWidth 152 move labelX right by 12.
        int minWidth = Math.max(152, rowFont.stringWidth(
            Labels.names[0] + "  "+Labels.descriptions[0]));
        if (valueX > minWidth)
        {
            labelX += (valueX - minWidth) / 2;
            valueX = minWidth;
        }
    }

    public void paint(Graphics g)
    {
        super.paintBackground(g);
        
        paintRows(g);
    }

    protected void paintRows(Graphics g)
    {
        for (int i = 0; i < count; i ++)
        {
            paintRow(g, i);
        }
        canvas.paintOverlay(g);
    }

    protected void paintRow(Graphics g, int index)
    {
        int color, vcolor;
        // The selected row draws label and value in one shared colour; other rows use different
        // colours for label and value.
        if (index == selected)
        {
            color = vcolor = 0xff00ff;
        }
        else
        {
            color = 0xffffff;
            vcolor = 0xffff00;
        }
        int x = labelX;
        int y = firstRowY + index * rowHeight;
        g.setFont(rowFont);
        g.setColor(color);
        g.drawString(labels[index], x, y, Graphics.LEFT|Graphics.TOP);
        CyclicIndex value = values[index];
        // Values are right-aligned at labelX + valueX, so valueX acts as a width measured from the
        // label's x.
        if (value != null)
        {
            x += valueX;
            g.setColor(vcolor);
            g.drawString(value.getLabel(), x, y, Graphics.RIGHT|Graphics.TOP);
        }
    }


    public boolean handleKey(int keyCode)
    {
        switch (canvas.translateKey(keyCode))
        {
            case Canvas.UP:
                selectRow(selected - 1);
                break;

            case Canvas.LEFT:
                changeValue(-1);
                break;

            case Canvas.RIGHT:
                changeValue(1);
                break;

            case Canvas.DOWN:
                selectRow(selected + 1);
                break;

            default:
                return super.handleKey(keyCode);
        }
        
        return true;
    }

    /**
     * Wraps both ways: with 4 rows, -1 becomes 3 and 4 becomes 0.
     */
    public void selectRow(int row)
    {
        selected = (row + count) % count;
        this.repaint();
    }

    /**
     * Rows without a CyclicIndex ignore left and right.
     */
    public void changeValue(int step)
    {
        CyclicIndex cyclic = values[selected];
        if (cyclic != null)
        {
            cyclic.step(step);
            this.repaint();
        }
    }


}
