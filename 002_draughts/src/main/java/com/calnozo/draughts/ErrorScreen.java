/*
 * Shows a form telling the user the screen is too small, with one Quit command. The object listens
 * to its own form, and a cancel-type command ends the application through the main object given to
 * the constructor.
 */
package com.calnozo.draughts;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class ErrorScreen implements CommandListener 
{
  public DrgMain main;	
    
  public ErrorScreen(DrgMain main)
  { this.main = main;
  }
  
	public void showError()
  { final String text = "Sorry, the application is designed for a a multimedia device with " +
      "screen resolution 120 x 120, or more. To get Draughts Galore release that suits" +
      " your mobile device, visit draughts.example";
    Form f = new Form("Error !");
    StringItem msg = new StringItem(null, text);
    f.append(msg);
    Command quitCmd = new Command("Quit", Command.CANCEL, 2);
    f.addCommand(quitCmd);
    Display disp = Display.getDisplay(main);
    f.setCommandListener(this);
    disp.setCurrent(f);
  }
  
	public void commandAction(Command cmd, Displayable d)
  { if (cmd.getCommandType() == Command.CANCEL)
    {
      // Quit is the only command added to this form, so in practice any Quit press ends the
      // application here.
      main.notifyDestroyed();
    }
  }
  
  
}
