/*
 * Runs the MIDlet lifecycle. A cold start checks media support, then loads saved settings through
 * GameStore and goes either to the menu for the saved mode or to the registration form. Starting a
 * level or a game first drops the old game and screen so the collector can reclaim them. Pausing
 * and quitting both save the settings.
 */
package com.calnozo.draughts;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class DrgMain extends MIDlet {

    public GameController game;
    public Screen2 screen;
    public SoundPlayer sound;
    public boolean paused = false;
    public boolean muted;
    public int mode;
    public int helpPage;
    public Display display;
    public String userName;
    public String regCode;
    public int selectedSetting;
    public boolean resume;

    public DrgMain() {
    }

    public void startApp() {
        display = Display.getDisplay(this);
        if (!paused) {
            if (!MediaSupport.isSupported(this)) {
                new ErrorScreen(this).showError();
                return;
            }
        }

        boolean startup = AboutScreen.verifyCode();
        if (!startup) quit();
        sound = new SoundPlayer(this);
        GameStore.loadGame(this);
        // Returning from a pause only clears the flag, so the screen and game already in place
        // stay as they were.
        if (paused) {
            paused = false;
            return;
        }

        selectedSetting = 0;

        startGame();
    }

    /**
     * resume is set by GameStore.loadGame only when the stored registration code decodes and
     * checks out against the stored user name.
     */
    public void startGame() {
        if (resume)
            resumeGame();
        else
            showRegistration();
    }

    public void showRegistration() {
        game = null;
        screen = null;
        new RegistrationForm(this).show();
    }

    public void resumeGame() {
        startLevel(mode);
    }

    public void startLevel(int mode) {
        game = null;
        screen = null;
        System.gc();
        MenuScreen.openScreen(this, mode);
    }

    /**
     * Saves the settings first, then builds the board screen before the controller, and starts
     * play through the controller.
     */
    public void initGame() {
        screen = null;
        System.gc();
        GameStore.saveGame(this);
        screen = new BoardScreen(this);
        game = new GameController(this);
        game.startGame();
    }

    public void pauseApp() {
        GameStore.saveGame(this);
        paused = true;
    }

    public void destroyApp(boolean unconditional) {
    }

    public void quit() {
        GameStore.saveGame(this);
        notifyDestroyed();
    }
}
