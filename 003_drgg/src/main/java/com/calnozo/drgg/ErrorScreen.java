/*
 * Shows a full-screen form telling the user the device is unsupported, with one Quit command that
 * ends the MIDlet. showError builds and displays the form and registers this object as its
 * listener, so commandAction receives the Quit press.
 */
package com.calnozo.drgg;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class ErrorScreen implements CommandListener
{
    public DrgMain midlet;
    
    public ErrorScreen(DrgMain midlet)
    {
        this.midlet = midlet;
    }
    
    public void showError()
    {
        Form myForm = new Form("Error !");
        myForm.append(new StringItem(null,
            "Sorry, the application is designed for a a Motorola"
            +" i95cl, or compatible device." 
            + " To get Draughts Galore release that suits your mobile device,"
            + " visit draughts.example"));
        // The CANCEL type is what commandAction checks to recognise Quit; any other command type
        // is ignored there.
        myForm.addCommand(new Command("Quit",
            Command.CANCEL, 2));
        Display display = Display.getDisplay(midlet);
        myForm.setCommandListener(this);
        display.setCurrent(myForm);
    }
    
    public void commandAction(Command cmd, Displayable d)
    {
        if(cmd.getCommandType() == Command.CANCEL)
        {
            midlet.notifyDestroyed();
        }
    }
}
