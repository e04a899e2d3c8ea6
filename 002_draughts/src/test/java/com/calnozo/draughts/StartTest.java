package com.calnozo.draughts;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void mediaSupportPassesAndRegistrationShows() {
		DrgMain main = Emulator.start();
		assertTrue(MediaSupport.isSupported(main));
		assertNotNull(Emulator.shown(main).getTitle());
	}
}
