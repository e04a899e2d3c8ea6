/*
 * Covers start-up paths outside play: the media check and error form, the registration checks, and
 * the About and Help pages. It reads alerts, forms, screens and pixel snapshots.
 */
package com.calnozo.draughts;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

	@Test
	public void mediaCheckPassesAndTheErrorFormsQuitEndsTheProgram() {
		DrgMain main = Emulator.start();
		assertTrue(MediaSupport.isSupported(main));
		new ErrorScreen(main).showError();
		Emulator.act(main, "Quit");
		assertNull(MIDletBridge.getMIDletContext(main));
	}

	@Test
	public void registrationRefusesShortNamesAndMalformedCodesAndCancelsToTheSavedScreen() {
		DrgMain main = Emulator.start();
		assertTrue(Emulator.until(5000, () -> main.display.getCurrent() instanceof Form));
		Form form = (Form) main.display.getCurrent();
		((TextField) form.get(0)).setString("Smith");
		Emulator.act(main, "Accept");
		assertTrue(Emulator.until(5000, () -> "User name must have at least 6 chars.".equals(Emulator.alert(main))));
		Emulator.act(main, "OK");
		((TextField) form.get(0)).setString("Smithers");
		((TextField) form.get(1)).setString("ABCDEFGH1JKL");
		Emulator.act(main, "Accept");
		assertTrue(Emulator.until(5000, () -> "Invalid reg. code".equals(Emulator.alert(main))));
		assertEquals("", main.regCode);
		Emulator.act(main, "OK");
		Emulator.act(main, "Cancel");
		assertTrue(main.screen instanceof OptionsScreen);
		assertEquals(0, main.mode);
	}

	@Test
	public void aboutShowsTheUnlicensedFooterAndHelpTurnsAndScrollsItsFivePages() {
		DrgMain main = Emulator.start();
		Emulator.act(main, "Cancel");
		Emulator.act(main, "About");
		assertTrue(main.screen instanceof AboutScreen);
		assertSame(Texts.fullAboutLines, ((TextPage) main.screen).lines);
		// The footer is found by counting pixels whose low 24 bits are 0xff0000. More than 20 must
		// be found.
		int red = 0;
		for (int pixel : Emulator.snapshot(main.screen))
			if ((pixel & 0xffffff) == 0xff0000)
				red++;
		assertTrue(red > 20);

		Emulator.act(main, "Help");
		HelpScreen help = (HelpScreen) main.screen;
		assertEquals(5, help.pageCount);
		// Five presses of '6' go through pages 1 to 4 and back to 0, so page turning wraps.
		for (int i = 1; i <= 5; i++) {
			Emulator.key(main, '6');
			assertSame(Texts.helpPages[i % 5], help.lines);
			assertEquals(Texts.helpTitles[i % 5], help.title);
		}
		// Two presses of -3 go back from page 0 through 4 to 3.
		Emulator.key(main, -3);
		Emulator.key(main, -3);
		assertSame(Texts.helpPages[3], help.lines);
		Emulator.key(main, -4);
		int[] top = Emulator.snapshot(help);
		Emulator.key(main, '8');
		int[] scrolled = Emulator.snapshot(help);
		assertFalse(java.util.Arrays.equals(top, scrolled));
		Emulator.key(main, -2);
		Emulator.key(main, '2');
		Emulator.key(main, -1);
		assertArrayEquals(top, Emulator.snapshot(help));
	}
}
