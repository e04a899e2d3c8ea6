package com.calnozo.dragon;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

abstract class MenuScreen2 extends BaseScreen implements CommandListener {

    /**
     * Maps keys 4, 6, 2 and 8 to the Canvas game actions LEFT, RIGHT, UP and DOWN.
     */
    static final int[][] keyBindings = {
        {52, 2}, {54, 5}, {50, 1}, {56, 6}
    };

    protected abstract int itemCount();

    abstract void build();

    MenuScreen2(DrgMain main) {
        super(main);
    }

    /**
     * Unknown ids change nothing. savedScreen is set before build, so saveGame stores the screen
     * being shown.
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
        int count = itemCount();
        // Screens reporting 20 or more items get only the Quit command.
        if (count < 20) {
            int length = items.length;
            // the entry for this screen itself is left out
            int skip = 1 + count;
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
        // Type 7 is Command.EXIT. Otherwise priority 0 starts a game and priority p opens screen p
        // - 1. onHide runs first in every case.
        if (command.getCommandType() == 7) {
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
