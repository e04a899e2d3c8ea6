/*
 * A canvas that forwards painting and key events to its BaseScreen controller and touch events to
 * an optional InputHandler. It records every command it adds so clearCommands can remove them
 * later. It translates raw key codes through fixed select and back lists and the GameCanvas and
 * MenuScreen2 tables. On colour displays where the BackLight class loads, it can also switch
 * screen brightness.
 */
package com.calnozo.dragon;

import com.mot.tcc.media.BackLight;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

class GameCanvas2 extends Canvas
{
	private BaseScreen controller;
	private DrgMain main;
	private Vector commands;
	private int selectedIndex;	
	private int brightnessHigh = 6;
	private int brightnessLow = 1;
	/**
	 * Besides these codes, any key the platform reports as the FIRE game action counts as select.
	 */
	private static final int[] selectKeys = {-12, KEY_NUM5};
	private static final int[] backKeys = {-13};
	private BackLight backLight;
	private InputHandler pointerListener;

	GameCanvas2(BaseScreen controller)	{

		this.controller = controller;
		main = this.controller.main;
		backLight = null;
		pointerListener = null;

		// Enable back light adjust
		if(main.display.isColor()) {
			
			// Looking up the class first means a missing class ends in the caught exception and
			// leaves backLight null, so hasBacklight returns false and setBacklight does nothing.
			try {
				Class.forName("com.mot.tcc.media.BackLight");
				backLight = new BackLight();
			} catch (Exception e) {
			}
		}
    }
	
	void setPointerListener(InputHandler listener) {
		pointerListener = listener;
	}

	public void paint(Graphics g) {
		controller.paint(g);
	}

	public int getHeight() {
		return super.getHeight();
	}

	public void addLabeledCommand(int token, String label) {
		addCommand(new Command(label, Command.SCREEN, token));
	}

	public void addExitCommand(String label) {
		addCommand(new Command(label, Command.EXIT, 0));
	}

	public void addCommand(Command c) {
		if(commands == null) commands = new Vector();
		commands.addElement(c);
		super.addCommand(c);
	}

	public void clearCommands() {
		if(commands == null) return;
		// Commands are removed from the last added to the first. The list is then dropped, so the
		// next addCommand starts a new one.
		int i = commands.size();
		while(--i >= 0) super.removeCommand((Command)commands.elementAt(i));
		commands = null;
	}

	public void activate(CommandListener listener) {
		// No item is selected after each activation, whatever was selected before.
		selectedIndex = -1;
		setCommandListener(listener);
		controller.main.display.setCurrent(this);
	}
	
	public void setBacklight(boolean on) {
		if(backLight != null) {			
			// Levels 6 and 1 are the on and off brightness values.
			backLight.setBrightnessLevel(on ? brightnessHigh : brightnessLow);
		}
	}
	
	public boolean hasBacklight() {
		return backLight != null;
	}
	
	protected void keyPressed(int i) {
		controller.handleKey(i);
	}

	protected void keyRepeated(int i) {
		controller.handleKey(i);
	}
	
	public boolean hasPointer()	{
		return false;
	}
	
	public void renderOverlay(Graphics g) {		
	}

	public void renderBase(Graphics g) {		
	}
    
    public int reservedHeight() {
    	return 0;
    }
	
	boolean containsKey(int[] codes, int i) {
		
		for(int j=codes.length-1; j>=0; --j) {
			if(codes[j] == i) return true;
		}
		return false;
	}

	boolean isFireKey(int i) {
		return containsKey(selectKeys, i) || getGameAction(i) == FIRE;
	}

	boolean isBackKey(int i) {
		return containsKey(backKeys, i);
	}
			
	/**
	 * Each row is a pair of key code and result. The first matching row wins, and -1 means there
	 * is no row.
	 */
	private int lookupKeyMap(int[][] map, int i) {
		
		int n = map.length;
		
		for(int pos=0; pos<n; ++pos) { 
			if(map[pos][0] == i) return map[pos][1];
		}
		
		return -1;
	}

	int mapKeypadKey(int i) {
		return lookupKeyMap(GameCanvas.keyActions, i);
	}
	
	int mapGameAction(int i) {
		
		int action = lookupKeyMap(MenuScreen2.keyBindings, i);
		// A key missing from the MenuScreen2 bindings falls back to the platform game action for
		// that code.
		if(action<0) action = getGameAction(i);
		return action;
	}

	protected void pointerPressed(int x, int y) {
		if(pointerListener != null) pointerListener.handlePress(x, y);
	}
	
	protected void pointerReleased(int x, int y) {
		if(pointerListener != null) pointerListener.handleRelease(x, y);
	}

	protected void pointerDragged(int x, int y) {
		if(pointerListener != null) pointerListener.handleDrag(x, y);
	}
	
}
