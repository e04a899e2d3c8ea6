/*
 * Base for the screens shown outside play. openScreen maps a mode number to a subclass, installs
 * it as the app's screen and calls onShow. Subclasses call buildMenu, which adds Quit and one
 * option per title except the current screen's. commandAction turns a chosen command back into
 * quitting, a new game or another openScreen, and pressing fire starts a game after the subclass
 * hook beforeAction runs.
 */
package com.calnozo.draughts;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class MenuScreen extends Screen2 implements CommandListener
{
   protected abstract int screenId();
   
   /**
    * Pairs each numeric key with the direction it stands for.
    */
   public static final int[][] keyMap = 
   {
      { Canvas.KEY_NUM4, Canvas.LEFT }, 
      { Canvas.KEY_NUM6, Canvas.RIGHT }, 
      { Canvas.KEY_NUM2, Canvas.UP }, 
      { Canvas.KEY_NUM8, Canvas.DOWN }, 
   };
   
   protected void beforeAction() {}
   //------------------------------------------------------------------
   public static void openScreen(DrgMain game, int mode)
   {
      MenuScreen next = null;
      // A mode with no case leaves the current screen and game.mode unchanged.
      switch (mode)
      {
         default:
            break;
         case 0:
            next = new OptionsScreen(game); 
            break;
         case 1:
            next = new AboutScreen(game); 
            break;
         case 2:
            next = new HelpScreen(game); 
            break;
         case 20:
            next = new TextPage(game, 20, null, Texts.registeredMessages);
            break;
      }
      if (next != null)
      {
         game.screen = next;
         game.mode = mode;
         next.onShow();
      }
   }
   public MenuScreen(DrgMain app) {super(app);}
   public boolean handleKey(int keyCode)
   {
      boolean handled = false;
      if (gameCanvas.isFireKey(keyCode))
      {
         beforeAction();
         app.initGame();
         handled = true;
      }
      return handled;
   }
   //---------------------------------------------------------------------
   //  Build the menu, leaving out the entry of the current screen.
   //---------------------------------------------------------------------
   public void buildMenu(String[] title)
   {
      gameCanvas.addLeftCommand("Quit");
      int id = screenId();
      if (id < 20)
      {
         // commandAction opens screen priority - 1, so the entry at id + 1 is the current screen
         // and is skipped. Screens 20 and above get no options.
         for (int k = 0, skipAt = id + 1, size = title.length; k < size; k ++)
            if (k != skipAt)
               gameCanvas.addOption(k, title[k]);
      }
      gameCanvas.show(this);
   }
   //---------------------------------------------------------------------
   //  CommandListener
   //---------------------------------------------------------------------
   public void  commandAction(Command c, Displayable d)
   {
      beforeAction();
      // Any other command starts a game for priority 0 or opens screen priority - 1, so priority 3
      // opens HelpScreen as mode 2.
      if (c.getCommandType() == Command.EXIT)
         app.quit();
      else
      {
         int mode = c.getPriority();
         if (mode == 0)
            app.initGame();
         else
            openScreen(app, mode - 1);
      }
   }
   //---------------------------------------------------------------------
   public abstract void onShow();
}
