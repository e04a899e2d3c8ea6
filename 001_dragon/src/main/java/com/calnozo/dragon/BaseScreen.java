/*
 * Base for the game's screens: the constructor keeps the app, calls createCanvas to build a
 * GameCanvas2 tied back to this screen, then caches the canvas size in width and height.
 * Subclasses supply paint and handleKey. The rest are helpers for repainting, backlight, timed or
 * persistent alerts, sleeping and zero-padding numbers.
 */
package com.calnozo.dragon;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

    abstract class
BaseScreen
{
	protected Canvas
		canvas 
	;

	protected DrgMain
		main
	;

	protected GameCanvas2
		gameCanvas
	;

	int
		width
		,height
	;

	BaseScreen( DrgMain app )
	{
		main = app;
		// Must run before the size is read below, so an override of createCanvas has to assign
		// canvas.
		createCanvas();
		width = canvas.getWidth();
		height = canvas.getHeight();
	}

	protected void createCanvas()
	{
		gameCanvas = new GameCanvas2( this );
		canvas = gameCanvas;
	}

	abstract void paint( Graphics g );
	abstract boolean handleKey( int keyCode );

	void
	paintBackground( Graphics g )
	{
		g.setColor( 0x300800 );
		g.fillRect( 0, 0, width, height );
	}

	void 
	repaint()
	{
		canvas.repaint();
	}

	void 
	repaintNow()
	{
		canvas.repaint(); 
		// Blocks until the queued repaint has been painted, unlike repaint().
		canvas.serviceRepaints();
	}

	void
	showInfo( String message )
	{
		Alert alert = new Alert( null );
		alert.setString( message );
		alert.setType( AlertType.INFO );
		// Info alerts close after one second, while error alerts stay until dismissed.
		alert.setTimeout( 1000 );

		Display 
			display = Display.getDisplay( main );
		display.setCurrent( alert );
	}

	void
	showError( String message )
	{
		Alert alert = new Alert( "Error !" );
		alert.setString( message );
		alert.setType( AlertType.ERROR );
		alert.setTimeout( Alert.FOREVER );

		Display 
			display = Display.getDisplay( main );
		display.setCurrent( alert );
	}

	final void
	setBacklight( boolean on )
	{
		gameCanvas.setBacklight( on );
	}

	static final void
	sleep( int millis )
	{
		try 
		{
			Thread.sleep( millis );
		} 
		catch ( InterruptedException e ) 
		{
		}
	}

	static final String
	twoDigits( int value )
	{
		// Values under 10 gain a leading zero: 7 gives "07", while 42 gives "42".
		return	new StringBuffer()
			 	.append( ( value < 10 )? "0" : "" )
			 	.append( Integer.toString( value ) )
				.toString()
			;
	}
}
