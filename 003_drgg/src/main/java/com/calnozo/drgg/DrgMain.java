/*
 * Runs the MIDlet life cycle. A first start checks MIDI, builds the sound player, loads saved
 * settings and shows the registration form or the saved screen. A resume after pauseApp only
 * reloads. Settings are saved on pause, game start and quit.
 */
package com.calnozo.drgg;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class DrgMain extends MIDlet {

    public Display display;
    /** Current screen: a menu screen or the GameScreen */
    public Screen screen;
    public int screenId;
    /** Help page shown */
    public int helpPage;
    /** Registration code (12 characters), as GameConfig reads it */
    public String name = "";
    /** User name, as GameConfig reads it */
    public String code = "";
    public boolean registered;
    /**
     * Set by pauseApp so the next startApp skips the MIDI check and screen creation. GameScreen's
     * beep toggle also flips it.
     */
    public boolean paused;
    public SoundPlayer sound;
    public GameClock clock;

    public void startApp() {
        display = Display.getDisplay(this);
        if (!paused && !MidiSupport.hasMidi(this)) {
            new ErrorScreen(this).showError();
            return;
        }
        sound = new SoundPlayer(this);
        GameConfig.loadGame(this);
        if (paused) {
            paused = false;
            return;
        }
        if (!registered) {
            new RegistrationScreen(this).show();
        } else {
            BaseScreen.createScreen(this, screenId);
        }
    }

    public void pauseApp() {
        GameConfig.saveGame(this);
        paused = true;
    }

    public void destroyApp(boolean unconditional) {
    }

    public void startGame() {
        GameConfig.saveGame(this);
        // GameScreen.prepare reads midlet.clock, so it can run only once clock is set below.
        screen = new GameScreen(this);
        clock = new GameClock(this);
        clock.start();
    }

    public void showMainMenu() {
        clock = null;
        screen = null;
        BaseScreen.createScreen(this, 1);
    }

    public void goBack() {
        showMainMenu();
    }

    public void quit() {
        GameConfig.saveGame(this);
        notifyDestroyed();
    }
}
