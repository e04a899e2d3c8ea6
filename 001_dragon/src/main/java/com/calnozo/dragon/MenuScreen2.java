/*
 * Base for menu screens that share a set of commands. openScreen builds the screen for an id,
 * makes it main.screen, stores the id in main.savedScreen for GameConfig to save, and calls build.
 * addItems adds Quit plus one command per item except the screen's own. commandAction and
 * handleKey both leave the screen, calling onHide first.
 */
package com.calnozo.dragon;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

abstract class MenuScreen2 extends BaseScreen implements CommandListener {

    /**
     * Pairs the number keys 4, 6, 2 and 8 with the LEFT, RIGHT, UP and DOWN game actions.
     */
    static final int[][] keyBindings = {
        {Canvas.KEY_NUM4, Canvas.LEFT}, {Canvas.KEY_NUM6, Canvas.RIGHT}, {Canvas.KEY_NUM2, Canvas.UP}, {Canvas.KEY_NUM8, Canvas.DOWN}
    };

    protected abstract int screenId();

    abstract void build();

    MenuScreen2(DrgMain main) {
        super(main);
    }

    /**
     * An id with no case leaves main.screen and main.savedScreen unchanged.
     */
    static void openScreen(DrgMain main, int id) {
        MenuScreen2 screen = null;
        switch (id) {
            default:
                break;
            case 0:
                screen = new SettingsPage(main);
                break;
            case 1:
                screen = new AboutScreen(main);
                break;
            case 2:
                screen = new HelpPageScreen(main);
                break;
            case 20:
                screen = new TextScreen(main, 20, null, Texts.registeredText);
                break;
        }
        if (screen != null) {
            main.screen = screen;
            main.savedScreen = id;
            screen.build();
        }
    }

    void addItems(String[] items) {
        super.gameCanvas.addExitCommand("Quit");
        int id = screenId();
        // Screens with id 20 or more get only the Quit command.
        if (id < 20) {
            int length = items.length;
            // the entry for this screen itself is left out
            int skip = 1 + id;
            for (int i = 0; i < length; i++) {
                if (i != skip) {
                    super.gameCanvas.addLabeledCommand(i, items[i]);
                }
            }
        }
        super.gameCanvas.activate(this);
    }

    protected void onHide() {
    }

    /**
     * The fire key leaves the menu and starts a game; true tells the caller that the key was used.
     */
    boolean handleKey(int keyCode) {
        if (super.gameCanvas.isFireKey(keyCode)) {
            onHide();
            super.main.startGame();
            return true;
        }
        return false;
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        onHide();
        // Otherwise priority 0 starts a game and priority p opens screen p - 1. onHide runs first
        // in every case.
        if (command.getCommandType() == Command.EXIT) {
            super.main.quit();
        } else {
            int priority = command.getPriority();
            if (priority == 0) {
                super.main.startGame();
            } else {
                openScreen(super.main, priority - 1);
            }
        }
    }
}
