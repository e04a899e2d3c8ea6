/*
 * Base for the application's screens. It owns the canvas that forwards painting and key handling
 * to the abstract paint and handleKey, and it provides shared drawing, alert and timing helpers.
 * Subclasses read width and height right after construction.
 */
package com.calnozo.draughts;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class Screen2
{
  protected Canvas canvas;
  protected GameCanvas gameCanvas;
  protected DrgMain app;
  public int width, height;
  
  public Screen2(DrgMain main)
  { app = main;
    // createCanvas runs before the size is read, so any override must assign canvas.
    createCanvas();
    width = canvas.getWidth();
    height = canvas.getHeight();
  }
  
  protected void createCanvas()
  { gameCanvas = new GameCanvas(this);
    canvas = gameCanvas;
  }
  
  public abstract void paint(Graphics g);

  public abstract boolean handleKey(int keyCode);
  
  public void paintBackground(Graphics g)
  { int bgColor = 0x300800;
    g.setColor(bgColor);
    g.fillRect(0, 0, width, height);
  }

  public void repaint()
  { canvas.repaint();
  }

  /**
   * serviceRepaints blocks until the pending paint has finished.
   */
  public void repaintNow()
  { canvas.repaint();
    canvas.serviceRepaints();
  }

  public void showInfo(String msg)
  { Alert alert = new Alert(null);
    alert.setString(msg);
    alert.setType(AlertType.INFO);
    // An info alert closes itself after one second. An error alert stays until the user dismisses
    // it.
    alert.setTimeout(1000);
    Display disp = Display.getDisplay(app);
    disp.setCurrent(alert);
  }
  
  public void showError(String msg)
  { Alert alert = new Alert("Error !");
    alert.setString(msg);
    alert.setType(AlertType.ERROR);
    alert.setTimeout(Alert.FOREVER);
    Display disp = Display.getDisplay(app);
    disp.setCurrent(alert);
  }
  
  public final void setBacklight(boolean on)
  { gameCanvas.setBacklight(on);
  }
  
  public final static void pause(int millis)
  { try
    { Thread.sleep(millis);
    }
    catch(InterruptedException ie) 
    {}
  }
  
  public final static String twoDigits(int x)
  {
    // For example, 7 becomes "07" and 12 stays "12".
    return ((x<10)? "0": "") + Integer.toString(x);
  }
  
}
