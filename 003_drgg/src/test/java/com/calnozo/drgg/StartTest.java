/*
 * Checks the MIDlet's start-up paths. A normal boot shows the registration form with sound ready,
 * and pausing then resuming keeps the same displayable. When the MIDI player classes cannot load,
 * an error form shows and its Quit ends the MIDlet. That case loads the program's classes in its
 * own loader and runs them through reflection.
 */
package com.calnozo.drgg;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

public class StartTest {

    @Test
    public void midiStandInPassesDeviceCheckAndRegistrationFormShows() {
        DrgMain main = Emulator.boot();
        assertEquals("Reg, Details", Emulator.shown(main).getTitle());
        assertNotNull(main.sound);
    }

    /** The program's classes loaded where com.motorola.midi.MidiPlayer cannot be. */
    @Test
    public void withoutMidiPlayerErrorFormShowsAndQuitEnds() throws Exception {
        Emulator.boot();
        URL classes = DrgMain.class.getProtectionDomain().getCodeSource().getLocation();
        // A child-first loader that refuses every com.motorola class and passes anything outside
        // the program's package to the parent. It defines program classes itself from the same
        // code location, so the DrgMain it loads cannot link to a MIDI player.
        ClassLoader noMidi = new URLClassLoader(new URL[] {classes}, getClass().getClassLoader()) {
            protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("com.motorola.")) {
                    throw new ClassNotFoundException(name);
                }
                if (!name.startsWith("com.calnozo.drgg.")) {
                    return super.loadClass(name, resolve);
                }
                // Holds the per-name lock and checks findLoadedClass, so a repeated request
                // returns the class already defined instead of defining it twice, which would
                // throw LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class c = findLoadedClass(name);
                    return c != null ? c : findClass(name);
                }
            }
        };
        MIDletContext context = new MIDletContext();
        // The constructor runs with this new context on the thread, and the context is cleared
        // right after.
        MIDletBridge.setThreadMIDletContext(context);
        MIDlet midlet = (MIDlet) noMidi.loadClass(DrgMain.class.getName()).newInstance();
        MIDletBridge.setThreadMIDletContext(null);
        MIDletBridge.setCurrentMIDlet(midlet);
        // startApp is called by reflection because this class is not the test's DrgMain. The cast
        // to MIDlet works because MIDlet comes from the parent loader.
        midlet.getClass().getMethod("startApp").invoke(midlet);
        Display display = Display.getDisplay(midlet);
        // Polls up to 100 times at 20 ms, about two seconds, for the first displayable.
        for (int i = 0; i < 100 && display.getCurrent() == null; i++) {
            Emulator.sleep(20);
        }
        Displayable form = display.getCurrent();
        assertEquals("Error !", form.getTitle());
        Emulator.press(form, "Quit");
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void resumeAfterPauseKeepsTheScreen() {
        DrgMain main = Emulator.start();
        Displayable settings = Emulator.shown(main);
        // Pausing and resuming only toggle the paused flag here, and the same displayable stays
        // current.
        main.pauseApp();
        assertTrue(main.paused);
        main.startApp();
        assertFalse(main.paused);
        assertSame(settings, Emulator.shown(main));
    }
}
