/*
 * Checks the screens around the game on the touch device: the registration form with its refusals
 * and Cancel, the About screen's text and red unlicensed footer, the help pages with their
 * scrolling, and every settings row. Input goes through the Emulator helpers, and results are read
 * from the displayables, painted pixels and DrgMain fields. Several tests quit and call
 * Emulator.start again to see what was kept: the help page, each setting, and whether a saved game
 * is left.
 */
package com.calnozo.dragon;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ScreensTest {

	@Test
	public void registrationRefusesShortNameAndMalformedCodesAndCancelGoesToSavedScreen() {
		DrgMain main = Emulator.start();
		Form form = (Form) Emulator.shown(main);
		assertEquals("Reg, Details", form.getTitle());
		TextField name = (TextField) form.get(0), code = (TextField) form.get(1);
		assertEquals("User Name:|Code:", name.getLabel() + "|" + code.getLabel());
		// A name under six characters is refused first; with a long enough name, both a
		// three-letter code and a twelve-digit code are refused as invalid.
		String[][] refusals = { { "Bob", "" }, { "Robert Smith", "ABC" }, { "Robert Smith", "111111111111" } };
		String[] alerts = { "User name must have at least 6 chars.", "Invalid reg. code", "Invalid reg. code" };
		for (int i = 0; i < refusals.length; i++) {
			name.setString(refusals[i][0]);
			code.setString(refusals[i][1]);
			Emulator.command(main, "Accept");
			assertEquals(alerts[i], ((Alert) Emulator.shown(main)).getString());
			// The form is shown again after each alert so the next attempt types into it.
			main.display.setCurrent(form);
			assertSame(form, Emulator.shown(main));
		}
		// Cancel goes to the screen numbered by savedScreen, on the shared game canvas.
		int saved = main.savedScreen;
		Emulator.command(main, "Cancel");
		assertSame(main.screen.gameCanvas, Emulator.shown(main));
		assertEquals(saved, ((MenuScreen2) main.screen).screenId());
		main.quit();
		// Quitting from there leaves no saved game for the next start.
		assertFalse(Emulator.start().hasSavedGame);
	}

	@Test
	public void aboutShowsFullTextWithUnlicensedFooter() {
		DrgMain main = Emulator.start();
		main.showScreen(1);
		AboutScreen about = (AboutScreen) main.screen;
		assertSame(about.gameCanvas, Emulator.shown(main));
		assertSame(Texts.aboutTextFull, about.lines);
		int red = 0;
		for (int rgb : Emulator.pixels(about))
			if ((rgb & 0xffffff) == 0xff0000)
				red++;
		assertTrue("UNLICENSED footer drawn", red > 20);
		assertEquals("Quit|Start !|Settings|Help|", Emulator.labels(main));
	}

	@Test
	public void helpTurnsAndScrollsPagesAndRemembersThePage() {
		DrgMain main = Emulator.start();
		main.showScreen(2);
		HelpPageScreen help = (HelpPageScreen) main.screen;
		int page = main.helpPage;
		Emulator.keys(main, "6");
		// Pages wrap modulo 5: key 6 steps forward one and two 4s step back two, so from page p
		// the result is (p + 4) % 5.
		assertEquals((page + 1) % 5, main.helpPage);
		Emulator.keys(main, "44");
		assertEquals((page + 4) % 5, main.helpPage);
		while (main.helpPage != 1)
			Emulator.keys(main, "6");
		assertEquals("How to Play", help.title);
		assertSame(Texts.helpMoveText, help.lines);
		int[] top = Emulator.pixels(help);
		Emulator.keys(main, "8");
		// Key 8 scrolls so the pixels change, and key 2 returns exactly to the first picture.
		assertFalse(Arrays.equals(top, Emulator.pixels(help)));
		Emulator.keys(main, "2");
		assertArrayEquals(top, Emulator.pixels(help));
		Emulator.command(main, "Quit");

		DrgMain restarted = Emulator.start();
		Emulator.command(restarted, "Cancel");
		// The restarted program's Cancel lands on help page 1, the screen and page shown at Quit.
		assertEquals("How to Play", ((HelpPageScreen) restarted.screen).title);
	}

	@Test
	public void everySettingsRowChangesByKeysAndTouchAndIsKeptAcrossRestart() throws Exception {
		DrgMain main = Emulator.start();
		main.showScreen(0);
		SettingsPage page = (SettingsPage) main.screen;
		String[] rows = { "Rules:", "Give away:", "Time mode:", "Time limit:", "1st move:", "My skill:",
				"Board view:", "Snd mode:", "Snd volme:", "Lights:" };
		// The number of values in each row, so a row stepped once holds (v + 1) % size.
		int[] sizes = { 7, 2, 3, 3, 2, 5, 2, 3, 3, 3 };
		assertEquals(rows.length, page.itemCount);
		java.lang.reflect.Field labels = MenuScreen.class.getDeclaredField("items");
		labels.setAccessible(true);
		int[] expected = new int[rows.length];
		// Taps at a quarter and three quarters of the panel width; the right tap, key 6 and the
		// left tap together leave each row one value on.
		int left = page.panelX + page.panelWidth / 4, right = page.panelX + page.panelWidth * 3 / 4;
		while (page.selected != 0)
			Emulator.keys(main, "2");
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], ((String[]) labels.get(page))[i]);
			expected[i] = (page.optionValue(i) + 1) % sizes[i];
			// The 2-pixel offset puts the tap inside row i.
			int y = page.panelY + i * page.lineHeight + 2;
			Emulator.tap(main, right, y);
			Emulator.keys(main, "6");
			Emulator.tap(main, left, y);
			assertEquals(rows[i], expected[i], page.optionValue(i));
			// Key 8 moves to the next row, and after the last row the selection wraps back to 0.
			Emulator.keys(main, "8");
		}
		assertEquals(0, page.selected);
		Emulator.tap(main, left, page.panelY + 3 * page.lineHeight + 2);
		assertEquals(3, page.selected);
		Emulator.command(main, "Quit");

		Emulator.start();
		// The restarted program's GameConfig fields, in row order, must hold the stepped values.
		int[] stored = { GameConfig.mode, GameConfig.moves, GameConfig.penalty, GameConfig.coins, GameConfig.level,
				GameConfig.hintCount, GameConfig.timer, GameConfig.gems, GameConfig.skill, GameConfig.speed };
		assertArrayEquals(expected, stored);
	}
}
