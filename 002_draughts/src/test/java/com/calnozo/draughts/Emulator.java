package com.calnozo.draughts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Boots MicroEmulator headless and starts the program behind the about-text check. */
class Emulator {

	static boolean booted;

	static DrgMain start() {
		if (!booted) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", DrgMain.class.getName() });
			booted = true;
		}
		MIDletContext context = new MIDletContext();
		MIDletBridge.setThreadMIDletContext(context);
		DrgMain main = new DrgMain();
		MIDletBridge.setThreadMIDletContext(null);
		MIDletBridge.setCurrentMIDlet(main);
		main.display = Display.getDisplay(main);
		main.sound = new SoundPlayer(main);
		GameStore.loadGame(main);
		main.startGame();
		return main;
	}

	/** Polls the condition every 20 ms for up to ms milliseconds; true once it holds. */
	static boolean until(long ms, BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); sleep(20))
			if (System.currentTimeMillis() > end)
				return false;
		return true;
	}

	/** Waits for the shown screen to offer the labelled command and selects it as the emulator's soft key does. */
	static void act(DrgMain main, String label) {
		DisplayAccess access = MIDletBridge.getMIDletAccess(main).getDisplayAccess();
		Command[] found = new Command[1];
		Displayable[] on = new Displayable[1];
		assertTrue("no command " + label, until(10000, () -> {
			on[0] = access.getCurrent();
			Vector commands = on[0] == null ? new Vector() : access.getCurrentUI().getCommandsUI();
			for (int i = 0; i < commands.size(); i++)
				if ((found[0] = ((CommandUI) commands.elementAt(i)).getCommand()).getLabel().equals(label))
					return true;
			return false;
		}));
		access.commandAction(found[0], on[0]);
	}

	/** The text of the alert shown now, or null. */
	static String alert(DrgMain main) {
		Displayable shown = main.display.getCurrent();
		return shown instanceof Alert ? ((Alert) shown).getString() : null;
	}

	/** The current screen's canvas gets the key. */
	static void key(DrgMain main, int keyCode) {
		main.screen.gameCanvas.keyPressed(keyCode);
	}

	/** A tap (press and release) at canvas point x, y. */
	static void tap(DrgMain main, int x, int y) {
		main.screen.gameCanvas.pointerPressed(x, y);
		main.screen.gameCanvas.pointerReleased(x, y);
	}

	/** A tap on the middle of a board cell as the board screen draws it. */
	static void tapCell(DrgMain main, int cell) {
		BoardScreen screen = (BoardScreen) main.screen;
		int[] c = Board.toCoords(cell);
		boolean turned = main.game.flipped;
		int col = turned ? GameStore.boardWidth - 1 - c[0] : c[0];
		int row = turned ? c[1] : GameStore.boardHeight - 1 - c[1];
		tap(main, screen.boardX + col * BoardScreen.cellWidth + BoardScreen.cellWidth / 2,
				screen.boardY + row * BoardScreen.cellHeight + BoardScreen.cellHeight / 2);
	}

	/** From the registration form or the settings, sets the settings rows from the top to values and starts a game. */
	static GameController play(DrgMain main, int... values) {
		if (main.screen == null)
			act(main, "Cancel");
		OptionsScreen options = (OptionsScreen) main.screen;
		for (int row = 0; row < values.length; row++) {
			options.select(row);
			for (int i = 0; options.getValue(row) != values[row] && i < 10; i++)
				options.adjustValue(1);
		}
		act(main, "Start !");
		return main.game;
	}

	/** Plays the player's move with FIRE presses on the cursor's choices. */
	static void move(DrgMain main) {
		GameController game = main.game;
		int count = game.moveCount;
		for (int i = 0; i < 6 && game.moveCount == count; i++)
			key(main, '5');
		assertEquals(count + 1, game.moveCount);
	}

	/** Clears the board, puts pieces {x, y, value, ...} on it and starts the turn again. */
	static void position(GameController game, int... pieces) {
		java.util.Arrays.fill(game.board.cells, (byte) 7);
		for (int i = 0; i < pieces.length; i += 3)
			game.board.cells[Board.indexOf(pieces[i], pieces[i + 1])] = (byte) pieces[i + 2];
		game.scheduleNext();
	}

	/** The player's move, then waits for the computer's answer. */
	static void moveAndAnswer(DrgMain main) {
		move(main);
		GameController game = main.game;
		int count = game.moveCount;
		assertTrue("no answer", until(60000, () -> game.moveCount == count + 1));
	}

	/** The pixels that screen paints now. */
	static int[] snapshot(Screen2 screen) {
		Image image = Image.createImage(screen.width, screen.height);
		screen.paint(image.getGraphics());
		int[] pixels = new int[screen.width * screen.height];
		image.getRGB(pixels, 0, screen.width, 0, 0, screen.width, screen.height);
		return pixels;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
