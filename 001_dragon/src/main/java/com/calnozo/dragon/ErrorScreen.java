/*
 * Replaces the display with a form holding a fixed message and one Quit command, and ends the
 * MIDlet when Quit is chosen. DrgMain shows it when the startup screen check fails. Because show()
 * registers this object as the form's listener, commandAction receives the command.
 */
package com.calnozo.dragon;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

    class
ErrorScreen
	implements
		CommandListener
{
	DrgMain 
		app
	;

	ErrorScreen( DrgMain gameApp )
	{
		app = gameApp;
	}

	void
	show()
	{
		Form errorForm = new Form( "Error !" );
		StringItem message =
			new StringItem( null, 
				"Sorry, the application is designed for " +
				"a Motorola 388c, or 388 device. To get " +
				"Draughts Galore release that suits your " +
				"mobile device, visit www.games.example"
			);
		errorForm.append( message );
		Command quit = new Command( "Quit", Command.CANCEL, 2 );
		errorForm.addCommand( quit );

		Display display = Display.getDisplay( app );
		errorForm.setCommandListener( this );

		display.setCurrent( errorForm );
	}

	public void
	commandAction( Command c, Displayable d )
	{
		// Quit is the only command added, and its type is CANCEL.
		if ( c.getCommandType() == Command.CANCEL )
		{
			app.notifyDestroyed();
		}
	}
}
