/*
 * Collects a user name and a 12-character code in a form. On Accept it stores both and saves the
 * game, but only when the name has at least 6 characters and decodeCode accepts the code;
 * otherwise an error alert returns the user to the form. Cancel returns to app.savedScreen.
 * validate is the fuller check: it decodes app.message and tests the two numbers against the
 * upper-cased app.label with checkCode.
 */
package com.calnozo.dragon;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

class RegistrationScreen implements CommandListener {

	DrgMain app;
	Item[] items;
	Form form;
	Display display;

	RegistrationScreen(DrgMain app) {
		this.app = app;
	}

	void show() {
		items = new Item[2];
		items[0] = new TextField(Texts.userLabels[0], app.label, 30, TextField.ANY);
		items[1] = new TextField(Texts.userLabels[1], app.message, 12, TextField.ANY);
		form = new Form("Reg, Details", items);
		form.addCommand(new Command("Accept", Command.SCREEN, 1));
		form.addCommand(new Command("Cancel", Command.CANCEL, 2));
		display = Display.getDisplay(app);
		form.setCommandListener(this);
		display.setCurrent(form);
	}

	public void commandAction(Command command, Displayable displayable) {
		switch(command.getCommandType()) {
		case Command.SCREEN:
			String text = null;
			String label = ((TextField) items[0]).getString().trim();
			if (label.length() < 6) {
				text = "User name must have at least 6 chars.";
			} else {
				app.label = label;
				String code = ((TextField) items[1]).getString().trim().toUpperCase();
				// On Accept, only the code's layout and checksums are checked here. checkCode is
				// not called on this path.
				if (decodeCode(code) != null) {
					app.message = code;
					app.savedScreen = 1;
					GameConfig.saveGame(app);
					close(20);
					return;
				}
				text = "Invalid reg. code" ;
			}
			display.setCurrent(new Alert("", text, null, AlertType.ERROR), form);
			break;
		default:
			close(app.savedScreen);
			break;
		}
	}

	/**
	 * The form's command listener is removed before the next screen is shown.
	 */
	private void close(int screenId) {
		form.setTitle(null);
		form.setCommandListener(null);
		form = null;
		app.showScreen(screenId);
	}

	static boolean validate(DrgMain app) {
		int[] parts = decodeCode(app.message);
		// The decoded id is passed as checkCode's pCode, and n is passed as its id.
		return parts != null ? checkCode(app.label.toUpperCase(), parts[0], parts[1]) : false;
	}

	// maps a base-32 character (A-Z or a-z, then 2-7) to its value, -1 if invalid
	private static int letterValue(char c) {
		return (c >= 'A' && c <= 'Z') ? c - 'A' : (c >= 'a' && c <= 'z') ? c - 'a' : (c >= '2' && c <= '7') ? 26 + (c - '2') : -1;
	}

	static int[] decodeCode(String code) {
		// Characters at positions where i % 3 == 1 go to code2 and the rest go to code1. For
		// "ABCDEFGHIJKL", code2 gets B, E, H, K and code1 gets the other eight in order.
		if (code.length() != 12)
			return null;
		char[] code1 = new char[8], code2 = new char[4];
		for (short i1 = 0, i2 = 0, i = 0; i < 12; i++) {
			char c = code.charAt(i);
			(i % 3 == 1 ? code2 : code1)[(i % 3 == 1 ? i1++ : i2++)] = c;
		}
		short n = 0, sum = 0;
		for (short i = 3; i >= 0; i--) {
			int c = letterValue(code2[i]);
			if (c < 0)
				return null;
			sum += c;
			if (i < 3)
				n = (short) (n << 5 | c);
		}
		// The letter values of code2 must sum to a multiple of 32. sum keeps running, so the final
		// test also requires code1's values to sum to a multiple of 32.
		if ((sum & 31) != 0)
			return null;
		int id = 0;
		for (short i = 7; i >= 0; i--) {
			int c = letterValue(code1[i]);
			if (c < 0)
				return null;
			sum += c;
			if (i < 7) {
				// Bit 2 of the value at code1 index 6 is moved into bit 15 of n. Because n is a
				// short, setting that bit makes the returned value negative.
				if (i == 6 && (c & 4) != 0) {
					n |= 0x8000;
					c &= 3;
				}
				id = id << 5 | c;
			}
		}
		return (sum & 31) != 0 ? null : new int[] { id, n };
	}

	static boolean checkCode(String label, int pCode, int id) {
		int length = label.length();
		if (length < 6)
			return false;
		// The seed mixes id with its 16-bit complement and two fixed constants. java.util.Random
		// gives the same sequence for the same seed, so the result depends only on label and id.
		int inverse = ~id & 0xffff;
		long conv = (((long) id << 16 | inverse) ^ 0x44726747L) << 32 | ((long) inverse << 16 | id) ^ 0x616c0605L;
		Random gen = new Random(conv);
		int c = 0;
		for (int i = 0; i < length; i++)
			c = (c << 2 | c >>> 30 & 3) + label.charAt(i) ^ gen.nextInt();
		return pCode == c;
	}
}
