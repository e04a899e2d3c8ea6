/*
 * Checks that the touch device passes ScreenCheck and that the registration form is shown first.
 */
package com.calnozo.dragon;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void touchDevicePassesScreenCheckAndShowsTitle() {
		DrgMain main = Emulator.start();
		assertTrue(ScreenCheck.isTouchScreen(main));
		assertEquals("Reg, Details", Emulator.shown(main).getTitle());
	}
}
