/*
 * Canvas shared by all screens: painting and key presses go to the owning Screen, pointer events
 * go to an optional PointerHandler, and commands are recorded so they can be removed together. It
 * also turns raw key codes into actions, first through table lookups and then through the
 * platform's game actions.
 */
package com.calnozo.drgg;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas
{
    private Screen owner;
    private Vector commands;

    /**
     * Raw key codes treated as fire in addition to the platform FIRE action; the negative value is
     * a device-specific key code.
     */
    private static final int[] fireKeys = {'#', '5', -14};
    private static final int[] clearKeys = {-8};

    private PointerHandler pointerListener;

    public GameCanvas(Screen owner)
    {
        super();
        this.owner = owner;
        pointerListener = null;
    }
    
    
    
    public void setPointerListener(PointerHandler handler)
    {
        pointerListener = handler;
    }

    public void paint(Graphics g)
    {
        owner.paint(g);
    }
    
    /**
     * Reports 12 pixels less than the platform height. Screen reads this value at construction, so
     * every screen's viewHeight leaves that strip out.
     */
    public int getHeight()
    {
        int height =  super.getHeight();
        
        height -= 12;
        
        return height;
    }

    public void addNamedCommand(int commandNumber, String label)
    {
        this.addCommand(new Command(label, Command.SCREEN, commandNumber));
    }

    public void addBackCommand(String label)
    {
        this.addCommand(new Command(label, Command.EXIT, 0));
    }

    /**
     * Records each command so that clearCommands can remove exactly those added through this
     * canvas.
     */
    public void addCommand(Command command)
    {
        if (commands == null)
        {
            commands = new Vector();
        }
        commands.addElement(command);
        super.addCommand(command);
    }

    /**
     * Removes the recorded commands newest first and drops the vector, so the next addCommand
     * starts a fresh one. Nothing happens if no command was added.
     */
    public void clearCommands()
    {
        if (commands == null)
        {
            return;
        }

        int n = commands.size();
        while (--n >= 0)
        {
            super.removeCommand((Command)commands.elementAt(n));
        }

        commands = null;
    }

    /**
     * Makes this canvas the current displayable as well as routing its commands, so calling it
     * switches to this screen.
     */
    public void setListener(CommandListener listener)
    {
        this.setCommandListener(listener);
        owner.midlet.display.setCurrent(this);
    }
    
    public void setSoftKeysShown(boolean shown)
    {
    }
    
    public boolean hasPointer()
    {
        return false;
    }
    
    protected void keyPressed(int key)
    {
        owner.handleKey(key);
    }
    
    /**
     * Repeats are handled exactly like presses, so holding a key keeps stepping the selection or
     * scroll.
     */
    protected void keyRepeated(int key)
    {
        owner.handleKey(key);
    }

    public boolean isAnimating()
    {
        return false;
    }

    /**
    * default implemetation 
    */
    public void paintBackground(Graphics g)
    {
    }

    public void paintOverlay(Graphics g)
    {

    }

    public int getOffset()
    {
        return 0;
    }

    /**
     * Linear scan that returns true if code occurs anywhere in codes.
     */
    public boolean containsKey(int codes[], int code)
    {
        for (int i = codes.length - 1; i >= 0; i --)
        {
            if (codes[i] == code)
            {
                return true;
            }
        }
        return false;
    }



    public boolean isFireKey(int keyCode)
    {
        return (containsKey(fireKeys, keyCode) ||
            getGameAction(keyCode) == FIRE);
    }

    public boolean isClearKey(int keyCode)
    {
        return (containsKey(clearKeys, keyCode));
    }


    
    /**
     * Each row is a pair of key code and result. The method returns the result of the first row
     * whose key matches, or -1 when none does, so stored results must be non-negative.
     */
    private int lookup(final int list[][], final int keyCode)
    {
        final int n = list.length;
        for (int i = 0; i < n; i ++)
        {
            if (list[i][0] == keyCode)
            {
                return list[i][1];
            }
        }
        return -1;
    }
    
    public int mapKey(int keyCode)
    {
        return lookup(KeyMap.mappings, keyCode);
    }
    
    /**
     * A key listed in BaseScreen.keyActions returns its table value; an unlisted key falls back to
     * getGameAction, which gives 0 when the key has no game action.
     */
    public int translateKey(int keyCode)
    {
        int mappedKey = lookup(BaseScreen.keyActions, keyCode);
        // A keypad mapping takes precedence over the platform game action.
        return mappedKey >= 0? mappedKey : getGameAction(keyCode);
    }
    
    /**
     * Pointer events are dropped until setPointerListener supplies a handler.
     */
    protected void pointerPressed(int x, int y)
    {
        if (pointerListener != null)
        {
            pointerListener.onPress(x, y);
        }
    }
    
    protected void pointerReleased(int x, int y)
    {
        if (pointerListener != null)
        {
            pointerListener.onRelease(x, y);
        }
    }
    
    protected void pointerDragged(int x, int y)
    {
        if (pointerListener != null)
        {
            pointerListener.onDrag(x, y);
        }
    }

}
