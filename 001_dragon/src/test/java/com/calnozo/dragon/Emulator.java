package com.calnozo.dragon;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Boots MicroEmulator headless on the touch device and starts the program behind the about-text check. */
class Emulator {

	static boolean booted;

	/** Boots the emulator on the given device arguments; returns the MIDlet it started itself. */
	static javax.microedition.midlet.MIDlet boot(String... device) {
		String[] args = new String[device.length + 5];
		String[] base = { "--rms", "memory", "--appclassloader", "system" };
		System.arraycopy(base, 0, args, 0, 4);
		System.arraycopy(device, 0, args, 4, device.length);
		args[args.length - 1] = DrgMain.class.getName();
		Headless.main(args);
		booted = true;
		return MIDletBridge.getCurrentMIDlet();
	}

	static DrgMain start() {
		if (!booted) {
			boot("-d", "touch240/device.xml");
		}
		MIDletContext context = new MIDletContext();
		MIDletBridge.setThreadMIDletContext(context);
		DrgMain main = new DrgMain();
		MIDletBridge.setThreadMIDletContext(null);
		MIDletBridge.setCurrentMIDlet(main);
		main.display = Display.getDisplay(main);
		main.sound = new SoundPlayer(main);
		GameConfig.loadGame(main);
		main.launch();
		return main;
	}

	/** A fresh program with these rules, the human moving first, the quickest skill and no clock. */
	static DrgMain start(int rules) {
		DrgMain main = start();
		GameConfig.applyMode(rules);
		GameConfig.level = GameConfig.hintCount = GameConfig.coins = 0;
		return main;
	}

	/** The human's move by keys: 5 selects the preselected piece, * clears it, 1/3/7/9 pick a direction. */
	static void moveByKeys(DrgMain main) {
		GameSession s = main.session;
		int before = s.moveIndex;
		keys(main, "64");
		int piece = s.selector.currentCell();
		keys(main, "5");
		if (s.moveIndex == before) {
			assertTrue(s.selector.isInHistory(piece));
			keys(main, "*");
			assertFalse(s.selector.isInHistory(piece));
			for (int i = 0; i < 4 && s.moveIndex == before; i++)
				keys(main, "1379".substring(i, i + 1));
		}
		assertEquals(before + 1, s.moveIndex);
	}

	static void awaitReply(GameSession s, int moveIndex) {
		await("the computer's move", () -> s.moveIndex >= moveIndex && s.isHumanTurn());
		shown(s.app); // the move's turn change, served on the display thread, is over
	}

	/** The text of a beep file, as the media player is handed it. */
	static String beep(String name) throws Exception {
		InputStream in = Emulator.class.getResourceAsStream("/beeps/" + name + ".ime");
		byte[] buf = new byte[1024];
		return new String(buf, 0, in.read(buf));
	}

	/** Clears the board, puts pieces {x, y, value, ...} on it and restarts the turn. */
	static void position(GameSession s, int... pieces) {
		for (int i = 0; i < BoardCodec.cellCount; i++)
			s.board.setCellAt(i, 7);
		for (int i = 0; i < pieces.length; i += 3)
			s.board.setCellAt(BoardCodec.cellIndex(pieces[i], pieces[i + 1]), pieces[i + 2]);
		s.beginTurn();
	}

	/** Taps the centre of a board cell. */
	static void touch(DrgMain main, int x, int y) {
		int[] xy = at((GameCanvas) main.screen, BoardCodec.cellIndex(x, y));
		tap(main, xy[0], xy[1]);
	}

	/** Starts the program and opens the board with FIRE on the About screen. */
	static GameSession play(DrgMain main) {
		main.showScreen(1);
		keys(main, "5");
		await("board", () -> main.session != null && main.session.state == 0);
		return main.session;
	}

	/** Ends the game with Abort, Yes (its timer and worker stop, so no later test hears from it). */
	static void abort(DrgMain main) {
		command(main, "Abort");
		command(main, "Yes");
	}

	/** The displayable shown once the display's event queue has served what was put in it before. */
	static javax.microedition.lcdui.Displayable shown(DrgMain main) {
		for (int i = 0; i < 2; i++) {
			AtomicBoolean served = new AtomicBoolean();
			main.display.callSerially(() -> served.set(true));
			await("the display", served::get);
		}
		return main.display.getCurrent();
	}

	static void keys(DrgMain main, String keys) {
		for (int i = 0; i < keys.length(); i++)
			main.screen.gameCanvas.keyPressed(keys.charAt(i));
	}

	static void tap(DrgMain main, int x, int y) {
		main.screen.gameCanvas.pointerPressed(x, y);
		main.screen.gameCanvas.pointerReleased(x, y);
	}

	/** The soft keys the device shows for the current screen, each followed by '|'. */
	static String labels(DrgMain main) {
		shown(main);
		Vector commands = display(main).getCurrentUI().getCommandsUI();
		StringBuffer labels = new StringBuffer();
		for (int i = 0; i < commands.size(); i++)
			labels.append(((CommandUI) commands.elementAt(i)).getCommand().getLabel()).append('|');
		return labels.toString();
	}

	/** Presses the soft key with this label, as the device does. */
	static void command(DrgMain main, String label) {
		shown(main);
		Vector commands = display(main).getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				display(main).commandAction(c, display(main).getCurrent());
				if (MIDletBridge.getMIDletContext(main) != null) // not after Quit
					shown(main);
				return;
			}
		}
		fail("no soft key " + label + " in " + labels(main));
	}

	static DisplayAccess display(DrgMain main) {
		return MIDletBridge.getMIDletAccess(main).getDisplayAccess();
	}

	/** Screen centre of a board cell on the game canvas. */
	static int[] at(GameCanvas c, int cell) {
		int[] xy = BoardCodec.toCoords(cell);
		int x = c.session.flipped ? GameConfig.rows - xy[0] - 1 : xy[0];
		int y = c.session.flipped ? xy[1] : GameConfig.cols - xy[1] - 1;
		return new int[] { c.boardX + x * GameCanvas.cellWidth + GameCanvas.cellWidth / 2,
				c.boardY + y * GameCanvas.cellHeight + GameCanvas.cellHeight / 2 };
	}

	/** The screen as painted into an image, as RGB values. */
	static int[] pixels(BaseScreen screen) {
		Image image = Image.createImage(screen.width, screen.height);
		screen.paint(image.getGraphics());
		int[] rgb = new int[screen.width * screen.height];
		image.getRGB(rgb, 0, screen.width, 0, 0, screen.width, screen.height);
		return rgb;
	}

	/** Polls for up to two minutes (the computer's move on a slow machine). */
	static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 120000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
