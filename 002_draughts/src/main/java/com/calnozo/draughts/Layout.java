/*
 * Turns raw touch events into the key presses a screen already understands, so touch devices reuse
 * the keypad logic. The create factory picks this default grid mapping or one of two
 * board-specific handlers by id. Release and drag are ignored in this base version.
 */
package com.calnozo.draughts;

import javax.microedition.lcdui.Canvas;

public class Layout
{
  protected Screen2 screen;

  public Layout(Screen2 screen)
  { this.screen = screen;
  }
  
  /**
   * Ids 1 and 2 give the board handlers, and any other id falls back to the plain grid mapping.
   */
  public static Layout create(Screen2 scr, int id)
  { switch (id)
    { case 0:
        return new Layout(scr);
      case 1:
        return new BoardTouchHandler(scr);
      case 2:
        return new BoardTouchHandler2(scr);
    }
    return new Layout(scr);
  }
  
  // Maps a touch point to the numeric key of its screen zone (a 4 x 4 grid).
  public void onPressed(int x, int y)
  { int key = Canvas.KEY_NUM5;
    // Rows 1 and 2 count as the middle row. When the height is not a multiple of four, a
    // bottom-edge y can give zone 4, which is also treated as middle. For example, with height 162
    // the zone size is 40, so y=161 gives zone 4 and key 5.
    int verticalZone = y / (screen.height >> 2);
    key = (verticalZone == 0)? Canvas.KEY_NUM2:
          (verticalZone == 3)? Canvas.KEY_NUM8:
    	  Canvas.KEY_NUM5;
    // Key codes for the digits are consecutive, so subtracting or adding one moves to the left or
    // right column. For example, with width 120, x=10 is zone 0, which turns KEY_NUM8 into
    // KEY_NUM7.
    int horizZone = x / (screen.width >> 2);
    if (horizZone == 0)
    { key--;
    }
    else if (horizZone == 3)
    { key++;
    }
    screen.handleKey(key);
  }
  
  public void onReleased(int x, int y) {}
  
  public void onDragged(int x, int y) {}
  
}
