package com.calnozo.dragon;

import javax.microedition.lcdui.Canvas;

/**
 * Default handler: a press becomes a simulated keypad key, and release and drag do nothing.
 */
class InputHandler {
	protected BaseScreen screen;

	/**
	 * Type 1 gives PointerHandler, 2 gives DragHandler, and any other value this class.
	 */
	static InputHandler create(BaseScreen screen, int type) {
		switch (type) {
		case 1:
			return new PointerHandler(screen);
		case 2:
			return new DragHandler(screen);
		default:
			return new InputHandler(screen);
		}
	}

	InputHandler(BaseScreen screen) {
		this.screen = screen;
	}

	// Simulates a key press from pointer coordinates.
	// Splits the screen into a 4x4 grid. If touched in the upper row,
	// simulates a [2] keypress (then modified by the column).
	// If touched in the bottom row, simulates a [8] key.
	// The other rows simulate the middle key [5].
	// The columns affect the key the same way they do on the keypad:
	// the leftmost column takes key [5] one place left: [4].
	// In similar fashion the rightmost column makes it [6].
	// The same happens to keys [2] and [8] in their respective rows.
	void handlePress(int x, int y) {
		// simulate key [5]
		int key = Canvas.KEY_NUM5;
		// E.g. height 208 gives rows 52 pixels high, so y 0 to 51 is row 0.
		int row = y / (screen.height >> 2);
		// change the key according to the (vertical) row
		if (row == 0) {
			key = Canvas.KEY_NUM2;
			// key [2]
		} else if (row == 3) {
			key = Canvas.KEY_NUM8;
			// key [8]
		}
		// Columns work the same way on the width.
		int col = x / (screen.width >> 2);
		// change the key according to the (horizontal) column
		if (col == 0) { // leftmost
			key--;
		} else if (col == 3) { // rightmost
			key++;
		}
		// The digit key codes are consecutive, so adding or subtracting one moves one key sideways.
		screen.handleKey(key);
	}

	void handleRelease(int x, int y) {
	}

	void handleDrag(int x, int y) {
	}
}
