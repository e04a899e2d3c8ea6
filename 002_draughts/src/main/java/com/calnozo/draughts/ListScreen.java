/*
 * Draws a vertical list of labels for menu screens, each line optionally paired with a cyclic
 * value shown right-aligned. setItems stores the labels, clears the values and lays the list out,
 * so call it before setValue and before painting. Up and down move the selection with wrap-around,
 * left and right cycle the selected line's value, and any other key goes to the menu superclass.
 * Touch input goes through the board touch handler.
 */
package com.calnozo.draughts;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class ListScreen extends MenuScreen
{
	/**
	 * Sizes are tried in this order, largest first, until the whole list fits.
	 */
	private int[] fontSizes = {Font.SIZE_LARGE, Font.SIZE_MEDIUM, Font.SIZE_SMALL};
	private Font font;
  public int x, y, width, height, lineHeight;
  private String items[];
  
  public int count;
  public int selected;
  /**
   * Holds one optional value per item, indexed like items; null means the line shows only its
   * label.
   */
  private CyclicIndex values[];
  
  public ListScreen(DrgMain main)
  { super(main);
    setBounds(0, 0, ((Screen2)this).width, ((Screen2)this).height);
    // Id 1 selects the BoardTouchHandler.
    gameCanvas.setHandler(Layout.create(this, 1));
  }
  
  public void setBounds(int x, int y, int width, int height)
  { this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
  
  public void setItems(String[] items, int count, int selected)
  { this.items = items;
    this.count = count;
    values = new CyclicIndex[count];
    for (int j=0; j<count; j++)
    { values[j] = null;
    }
    this.selected = selected;
    // A selection past the end is clamped to the last item.
    if (this.selected >= count) this.selected = count - 1;
    layoutItems();
  }
  
  public void setValue(int index, CyclicIndex value)
  { values[index] = value;
  }
  
  public int getValue(int index)
  { return values[index].getCurrent();
  }
 
  // Picks the largest font that fits all lines and centres the list.
  protected void layoutItems()
  { int fSzIndex = 0;
  	int requiredHeight;
    do
  	{ font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSizes[fSzIndex]);
  		lineHeight = font.getHeight();
  		requiredHeight = lineHeight * count;
  	  fSzIndex++;
    } while (requiredHeight > this.height && fSzIndex<fontSizes.length);
    int spaceBonus = (height - requiredHeight) / (count - 1);
    final int interSpace = 6;
    if (spaceBonus > interSpace)
    { spaceBonus = interSpace;
      y += (height - requiredHeight - spaceBonus*(count - 1)) / 2;
    }
    lineHeight += spaceBonus;
    // The width is measured from the first setting label plus the first variant name, with at
    // least 152 pixels kept. A wider area is narrowed to that width and centred.
    int requiredWidth = font.stringWidth(
    		Texts.settingLabels[0] + "  " + Texts.variantNames[0]);
    requiredWidth = Math.max(152, requiredWidth);
    if (width > requiredWidth)
    { x += (width - requiredWidth) / 2;
      width = requiredWidth;
    }
  }
  
 public void paint(Graphics g)
 { super.paintBackground(g);
   paintItems(g);
 }
  
 /**
  * The canvas overlay is painted after the items so it stays on top of them.
  */
 protected void paintItems(Graphics g)
 { for (int n=0; n<count; n++)
   { paintItem(g, n);
   }
   gameCanvas.paintOverlay(g);
 }
 
 protected void paintItem(Graphics g, int n)
 { int fgColor, bgColor;
   if (n == selected)
   { fgColor = 0xFF00FF;
     bgColor = 0xFF00FF;
   }
   else
   { fgColor = 0xFFFFFF;
     bgColor = 0xFFFF00;
   }
   int x1 = x;
   int y1 = y + n*lineHeight;
   g.setFont(font);
   g.setColor(fgColor);
   g.drawString(items[n], x1, y1,
          Graphics.LEFT | Graphics.TOP);
   CyclicIndex val = values[n];
   if (val!=null)
   { g.setColor(bgColor);
     // The value is right-aligned at x+width, so it ends at the list's right edge.
     g.drawString(val.label(), x1+width, y1,
           Graphics.RIGHT | Graphics.TOP);
   }
 }
 
 public boolean handleKey(int key)
 { switch (gameCanvas.gameActionOf(key))
   { case Canvas.DOWN:
       select(selected+1);
       return true;
     case Canvas.UP:
       select(selected-1);
       return true;
     case Canvas.LEFT:
       adjustValue(-1);
       return true;
     case Canvas.RIGHT:
       adjustValue(1);
       return true;
   }
   return super.handleKey(key);
 }

 public void select(int n)
 { selected = (n + count)%count;
   repaint();
 }
  
 public void adjustValue(int delta)
 { CyclicIndex val = values[selected];
   if (val!=null)
   { val.move(delta);
     repaint();
   }
 }
   
}
