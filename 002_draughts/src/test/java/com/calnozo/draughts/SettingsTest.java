/*
 * For each of the nine option rows, changes the value by key and by tapping both edges, then
 * starts a fresh MIDlet to check that every changed value was kept.
 */
package com.calnozo.draughts;

import static org.junit.Assert.*;

import org.junit.Test;

public class SettingsTest {

	@Test
	public void everyShownRowChangesByKeysAndTouchAndIsKeptAcrossARestart() {
		DrgMain main = Emulator.start();
		Emulator.act(main, "Cancel");
		OptionsScreen options = (OptionsScreen) main.screen;
		assertEquals(9, options.count);
		int[] kept = new int[options.count];
		for (int row = 0; row < options.count; row++) {
			if (row > 0)
				Emulator.key(main, '8');
			assertEquals(row, options.selected);
			int y = options.y + row * options.lineHeight + 1, before = options.getValue(row);
			Emulator.key(main, '6');
			assertNotEquals(before, kept[row] = options.getValue(row));
			// A tap near the left edge steps the value back, and a tap near the right edge steps
			// it forward again.
			Emulator.tap(main, options.x + 1, y);
			assertEquals(before, options.getValue(row));
			Emulator.tap(main, options.x + options.width - 1, y);
			assertEquals(kept[row], options.getValue(row));
		}
		Emulator.tap(main, options.x + 1, options.y + 1);
		assertEquals(0, options.selected);
		Emulator.act(main, "Start !");

		main = Emulator.start();
		Emulator.act(main, "Cancel");
		for (int row = 0; row < kept.length; row++)
			assertEquals(kept[row], ((OptionsScreen) main.screen).getValue(row));
	}
}
