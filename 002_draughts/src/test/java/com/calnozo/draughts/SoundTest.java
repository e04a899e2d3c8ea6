/*
 * Follows sound.tonePlayer across moves: a new TonePlayer reference means a beep was started, and
 * '#' switches beeps off and on with an alert each time.
 */
package com.calnozo.draughts;

import static org.junit.Assert.*;

import org.junit.Test;

public class SoundTest {

	@Test
	public void moveBeepsPlayAsTonesInAnnoyingModeAndHashTogglesThem() {
		DrgMain main = Emulator.start();
		// 1st move "Computer", Snd mode "Annoying", Snd volume "High"
		GameController game = Emulator.play(main, 1, 0, 0, 0, 1, 0, 0, 2, 2);
		SoundPlayer sound = main.sound;
		assertTrue(sound.isAvailable());
		assertEquals(0, sound.minPriority);
		assertEquals(100, sound.volume);
		assertTrue(Emulator.until(60000, () -> game.moveCount == 1));
		TonePlayer beep = sound.tonePlayer;
		assertNotNull("the move beep goes to the tone fallback", beep);
		// The first beep must end within 5 seconds, so that a changed reference later comes from a
		// new beep.
		assertTrue(Emulator.until(5000, () -> beep.getState() == Thread.State.TERMINATED));
		Emulator.moveAndAnswer(main);
		assertNotSame(beep, sound.tonePlayer);

		Emulator.key(main, '#');
		assertTrue(Emulator.until(5000, () -> "Sound is disabled".equals(Emulator.alert(main))));
		TonePlayer last = sound.tonePlayer;
		Emulator.moveAndAnswer(main);
		assertSame(last, sound.tonePlayer);

		Emulator.key(main, '#');
		assertTrue(Emulator.until(5000, () -> "Sound is enabled".equals(Emulator.alert(main))));
		Emulator.move(main);
		assertNotSame(last, sound.tonePlayer);
	}
}
