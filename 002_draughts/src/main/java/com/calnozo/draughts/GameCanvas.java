/*
 * Serves as the display canvas for a Screen2. Painting goes to the screen's paint, and key presses
 * and repeats go to its handleKey. Pointer events go to a Layout handler once setHandler has
 * supplied one. Commands added through addCommand are also kept in a list, so clearCommands can
 * remove them all before a screen rebuilds its menu. Key codes become actions through lookup
 * tables, with the platform's game actions used as a fallback.
 */
package com.calnozo.draughts;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {

  private Screen2 screen;
  private DrgMain mApp;
  /**
   * Holds every command added since the last clearCommands and is null when there are none.
   */
  private Vector commands;
  private static final int[] FIRE_KEYS = { Canvas.KEY_POUND, Canvas.KEY_NUM5, -14 };
  private static final int[] CLEAR_KEYS = { -8 };
  private Layout handler;

  public GameCanvas(Screen2 aScreen) {
    screen = aScreen;
    mApp = screen.app;
    handler = null;
  }

  public void setHandler(Layout aHandler) {
    handler = aHandler;
  }

  public void paint(Graphics g) { screen.paint(g); }

  public int getHeight() { return super.getHeight(); }

  public void addOption(int aPriority, String aName) {
    addCommand(new Command(aName, Command.SCREEN, aPriority));
  }

  public void addLeftCommand(String aName) {
    addCommand(new Command(aName, Command.EXIT, 0));
  }

  /**
   * Creates the list on first use, then records the command before registering it with the canvas.
   */
  public void addCommand(Command aCommand) {
    if (commands == null) commands = new Vector();
    commands.addElement(aCommand);
    super.addCommand(aCommand);
  }

  public void clearCommands() {
    if (commands == null) return;
    int i = commands.size();
    while (--i >= 0)
      super.removeCommand((Command)commands.elementAt(i));
    // Resetting to null lets the next addCommand start a fresh list.
    commands = null;
  }

  public void show(CommandListener aListener) {
    super.setCommandListener(aListener);
    screen.app.display.setCurrent(this);
  }

  /**
   * Defaults for a plain canvas: no backlight control, menu or overlay, and offset 0,
   * so BoardScreen reserves no room.
   */
  public void setBacklight(boolean on) { }

  public boolean hasBacklight() { return false; }

  protected void keyPressed(int keyCode) {
    screen.handleKey(keyCode);
  }

  protected void keyRepeated(int keyCode) {
    screen.handleKey(keyCode);
  }

  public boolean hasMenu() { return false; }

  public void paintBackdrop(Graphics g) { }
  public void paintOverlay(Graphics g) { }
  public int getOffset() { return 0; }

  public boolean containsKey(int[] list, int aValue) {
    for (int i = list.length - 1; i >= 0; i--) {
      if (list[i] == aValue) return true;
    }
    return false;
  }

  public boolean isFireKey(int keyCode) {
    // A key counts as fire if it is listed in FIRE_KEYS or if the platform maps it to Canvas.FIRE.
    return containsKey(FIRE_KEYS, keyCode) || (super.getGameAction(keyCode) == Canvas.FIRE);
  }

  public boolean isClearKey(int keyCode) {
    return containsKey(CLEAR_KEYS, keyCode);
  }

  /**
   * Scans the table rows in order, and the first row whose key matches wins; for example, key '2'
   * in DIRECTION_TABLE gives 9. Returns -1 when no row matches.
   */
  private int lookupMapped(int[][] aTable, int aKey) {
    int i = 0, num = aTable.length;
    while (i < num) {
      if (aTable[i][0] == aKey) return aTable[i][1];
      i++;
    }
    return -1;
  }

  public int mapKey(int keyCode) {
    return lookupMapped(BoardScreen.DIRECTION_TABLE, keyCode);
  }

  public int gameActionOf(int keyCode) {
    // The menu key table takes precedence, and the platform game action is used only for keys it
    // does not list.
    int action = lookupMapped(MenuScreen.keyMap, keyCode);
    if (action < 0) action = super.getGameAction(keyCode);
    return action;
  }

  protected void pointerPressed(int x, int y) {
    // Pointer input is ignored until setHandler has supplied a handler.
    if (handler != null) {
      handler.onPressed(x, y);
    }
  }

  protected void pointerReleased(int x, int y) {
    if (handler != null) {
      handler.onReleased(x, y);
    }
  }

  protected void pointerDragged(int x, int y) {
    if (handler != null) {
      handler.onDragged(x, y);
    }
  }
}
