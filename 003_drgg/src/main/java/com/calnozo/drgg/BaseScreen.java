package com.calnozo.drgg;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Screen with command support.
 */
public abstract class BaseScreen extends Screen implements CommandListener {

    public static final int[][] keyActions = {
        {Canvas.KEY_NUM4, Canvas.LEFT},
        {Canvas.KEY_NUM6, Canvas.RIGHT},
        {Canvas.KEY_NUM2, Canvas.UP},
        {Canvas.KEY_NUM8, Canvas.DOWN},
    };

    public BaseScreen(DrgMain midlet) {
        super(midlet);
    }

    /** Return menu selected position */
    protected abstract int screenId();

    /** Create specified screen and show it */
    public static void createScreen(DrgMain midlet, int id) {
        BaseScreen screen = null;
        switch (id) {
            case 0:
                screen = new StartScreen(midlet);
                break;
            case 1:
                screen = new SettingsScreen(midlet);
                break;
            case 2:
                screen = new HelpScreen(midlet);
                break;
            case 20:
                screen = new TextScreen(midlet, 20,
                        null, Labels.text);
                break;
            default:
                break;
        }
        if (screen != null) {
            midlet.screen = screen;
            midlet.screenId = id;
            screen.start();
        }
    }

    /** Link a menu definition with its LCD canvas displayable, and add back/quit command */
    public void setMenuItems(String[] slots) {

        super.canvas.addBackCommand("Quit");
        int set;
        if ((set = screenId()) < 20) {
            int count = slots.length;
            ++set;
            for (int i = 0; i < count; ++i) {
                if (i != set) {
                    super.canvas.addNamedCommand(i, slots[i]);
                }
            }
        }
        super.canvas.setListener(this);
    }

    /**
     * Intercept FIRE key and quit application.
     *
     * @param key part of key spec
     * @return true if FIRE key was pressed
     */
    public boolean handleKey(int key) {
        if (super.canvas.isFireKey(key)) {
            beforeLeaving();
            super.midlet.quit();
            return true;
        }
        return false;
    }

    /** Screen-specific callback called before leaving this screen */
    protected void beforeLeaving() {
    }

    /**
     * React on command.
     *
     * @param c command
     * @param d screen
     */
    public void commandAction(Command c, Displayable d) {
        int cp = c.getPriority();
        beforeLeaving();
        if (c.getCommandType() == Command.BACK) {
            super.midlet.goBack();
        } else if (cp == 0) {
            super.midlet.quit();
        } else {
            createScreen(super.midlet, cp - 1);
        }
    }

    public abstract void start();
}
