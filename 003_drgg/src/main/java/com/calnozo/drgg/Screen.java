/*
 * Base of all screens: each owns a GameCanvas that forwards painting and keys back to it, and
 * subclasses supply paint and handleKey. The view size is read from that canvas once, in the
 * constructor, after initCanvas has run. It also offers shared helpers for the background, repaint
 * requests, alerts, sleeping and number formatting.
 */
package com.calnozo.drgg;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class Screen
{
    protected DrgMain midlet;
    protected GameCanvas canvas;
    protected Canvas displayCanvas;
    public int viewWidth, viewHeight;
    
    public Screen(DrgMain midlet)
    {
        this.midlet = midlet;
        // Must run before the size is read, since it sets displayCanvas. It runs inside this
        // constructor, before subclass field initialisers.
        this.initCanvas();
        this.viewWidth = displayCanvas.getWidth();
        this.viewHeight = displayCanvas.getHeight();
    }
    
    protected void initCanvas()
    {
        canvas = new GameCanvas(this);
        displayCanvas = canvas;
    }
    
    /**
    draw the screen
    @param g graphics surface onto which to draw
    */
    public abstract void paint(Graphics g);

    
    /**
    handle key down
    @param keyCode identifies key pressed, as for Canvas.keyPressed()  
    @return true key was handled
    */
    public abstract boolean handleKey(int keyCode);
    
    public void paintBackground(Graphics g)
    {
        g.setColor(0x300800);
        g.fillRect(0, 0, viewWidth, viewHeight);
    }
    
    public void repaint()
    {
        displayCanvas.repaint();
    }
    
    /**
     * serviceRepaints blocks until pending paint calls finish, so the new frame is drawn before
     * this returns.
     */
    public void repaintNow()
    {
        displayCanvas.repaint();
        displayCanvas.serviceRepaints();
    }
    
    public void showInfo(String message)
    {
        Alert alert = new Alert(null);
        alert.setString(message);
        alert.setType(AlertType.INFO);
        // Closes itself after one second, whereas the error alert below stays until dismissed.
        alert.setTimeout(1000);
        Display.getDisplay(midlet).setCurrent(alert);
    }

    public void showErrorMessage(String message)
    {
        Alert alert = new Alert("Error !");
        alert.setString(message);
        alert.setType(AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);

        Display.getDisplay(midlet).setCurrent(alert);
    }

    
    public final void setCommandsEnabled(boolean enable)
    {
        canvas.setSoftKeysShown(enable);
    }
    
    /**
     * An interruption just ends the sleep early.
     */
    public static final void pause(int millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
        }
    }
    
    /**
     * Pads values below ten with one zero: 7 gives "07" and 42 gives "42".
     */
    public static final String twoDigits(int i)
    {
        String result = Integer.toString(i) ;
        
        result = (i < 10? "0": "")+result;
        
        return result;
    }


}
