package com.calnozo.dragon;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/** Boots MicroEmulator headless on the touch device and starts the program behind the about-text check. */
class Emulator {

	static boolean booted;

	static DrgMain start() {
		if (!booted) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"-d", "touch240/device.xml", DrgMain.class.getName() });
			booted = true;
		}
		MIDletContext context = new MIDletContext();
		MIDletBridge.setThreadMIDletContext(context);
		DrgMain main = new DrgMain();
		MIDletBridge.setThreadMIDletContext(null);
		MIDletBridge.setCurrentMIDlet(main);
		main.display = Display.getDisplay(main);
		main.state = new SoundPlayer(main);
		GameConfig.loadGame(main);
		main.launch();
		return main;
	}

	/** The displayable shown once the display's event queue has settled. */
	static javax.microedition.lcdui.Displayable shown(DrgMain main) {
		for (int i = 0; i < 100 && main.display.getCurrent() == null; i++)
			sleep(20);
		sleep(50);
		return main.display.getCurrent();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
