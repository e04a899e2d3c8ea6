/*
 * Reports a touch screen only when a throwaway canvas has pointer events and measures exactly 240
 * by 238 pixels.
 */
package com.calnozo.dragon;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class ScreenCheck
{
	static boolean isTouchScreen(DrgMain main) {
		
		Canvas dummy = new Canvas() {
			public void paint(Graphics g){ }
		};
		
		return dummy.hasPointerEvents() && dummy.getWidth()==240 
			&& dummy.getHeight()==238;
	}
}
