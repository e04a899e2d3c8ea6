package com.calnozo.drgg;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/**
 * Boots MicroEmulator headless once per JVM (record stores in memory) and starts the program
 * through its own startApp; start() then cancels the registration form of the unregistered copy.
 */
class Emulator {

    static boolean booted;

    /** A new DrgMain after startApp: the registration form shows (the copy is unregistered). */
    static DrgMain boot() {
        if (!booted) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", DrgMain.class.getName()});
            booted = true;
        }
        MIDletContext context = new MIDletContext();
        MIDletBridge.setThreadMIDletContext(context);
        DrgMain main = new DrgMain();
        MIDletBridge.setThreadMIDletContext(null);
        MIDletBridge.setCurrentMIDlet(main);
        main.startApp();
        return main;
    }

    /** A started DrgMain behind the registration check, showing the screen it was left on. */
    static DrgMain start() {
        DrgMain main = boot();
        press(shown(main), "Cancel");
        return main;
    }

    /** The displayable shown once the display's event queue has settled. */
    static Displayable shown(DrgMain main) {
        for (int i = 0; i < 100 && main.display.getCurrent() == null; i++) {
            sleep(20);
        }
        sleep(50);
        return main.display.getCurrent();
    }

    /** Gives the shown displayable's command with that label to its listener, as the soft key does. */
    static void press(Displayable d, String label) {
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
            commands.setAccessible(true);
            listener.setAccessible(true);
            Vector list = (Vector) commands.invoke(d);
            for (int i = 0; i < list.size(); i++) {
                Command c = (Command) list.elementAt(i);
                if (c.getLabel().equals(label)) {
                    ((CommandListener) listener.invoke(d)).commandAction(c, d);
                    return;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
