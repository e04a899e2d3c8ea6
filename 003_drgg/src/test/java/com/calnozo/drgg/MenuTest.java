/*
 * Drives the menu commands through the emulator. A fresh start shows settings, and "Help" and
 * "Settings" switch the screen and set screenId to 2 and 1. "Exit" removes the MIDlet's context,
 * and after a restart "Start !" opens the game screen with a clock.
 */
package com.calnozo.drgg;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    @Test
    public void commandsOpenTheScreensTheyNameAndExitEnds() {
        DrgMain main = Emulator.start();
        assertTrue(main.screen instanceof SettingsScreen);
        Emulator.press(Emulator.shown(main), "Help");
        assertTrue(main.screen instanceof HelpScreen);
        assertEquals(2, main.screenId);
        Emulator.press(Emulator.shown(main), "Settings");
        assertTrue(main.screen instanceof SettingsScreen);
        assertEquals(1, main.screenId);
        Emulator.press(Emulator.shown(main), "Exit");
        assertNull(MIDletBridge.getMIDletContext(main));

        main = Emulator.start();
        Emulator.press(Emulator.shown(main), "Start !");
        assertTrue(main.screen instanceof GameScreen);
        assertNotNull(main.clock);
    }
}
