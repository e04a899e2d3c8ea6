/*
 * Boots the emulator's default 176x176 device through startApp and checks that the form titled
 * "Error !" is shown and that its Quit removes the MIDlet context.
 */
package com.calnozo.dragon;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class OtherDeviceTest {

	@Test
	public void otherDeviceShowsErrorScreenWhoseQuitEnds() {
		DrgMain main = (DrgMain) Emulator.boot(); // the default 176x176 device, through the program's own startApp
		Form error = (Form) Emulator.shown(main);
		assertEquals("Error !", error.getTitle());
		assertNotNull(MIDletBridge.getMIDletContext(main));
		Emulator.command(main, "Quit");
		assertNull(MIDletBridge.getMIDletContext(main));
	}
}
