package com.calnozo.dragon;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

    public class 
DrgMain
	extends
		MIDlet
{
	boolean
		paused = false
		,muted
	;

	int
		savedScreen			// screen to return to when there is a saved game
		,helpPage
	;

	Display
		display
	;

	String
		 label
		,message
	;

	int
		selectedSetting
	;

	boolean
		hasSavedGame
	;

	GameSession
		session
	;

	BaseScreen
		screen
	;

	SoundPlayer
		sound
	;

	public void
	startApp()
	{
		display = Display.getDisplay( this );

		// Unless resuming from a pause, the app
		// runs only on a device that passes the
		// screen check:
		
		if ( !paused  &&  !ScreenCheck.isTouchScreen( this ) )
		{
			ErrorScreen errorScreen = new ErrorScreen( this );
			errorScreen.show();
			return;
		}

		// If the about text check fails, the app quits:
		
		if ( !AboutScreen.verifyAboutText() )
		{
			quit();
		}

		sound = new SoundPlayer( this );

		GameConfig.loadGame( this );

		if ( paused ) 
		{
			// Previously paused:
			paused = false;
			return;
		} 

		selectedSetting = 0;
		launch();
}

	public void
	launch()
	{
		if ( !hasSavedGame ) 
		{
			// Here, for the first run, and for all subsequent
			// runs when there is no saved game.
			showTitle();
		} 
		else 
		{
			// Return to the screen from which
			// the app was exited.
			restoreScreen();
		}

	}

	public void
	showTitle()
	{
		session = null;
		screen = null;
		RegistrationScreen titleScreen = new RegistrationScreen( this );
		titleScreen.show();
	}

	public void
	restoreScreen()
	{
		showScreen( savedScreen );
	}

	public void
	showScreen( int screenId )
	{
		session = null;
		screen = null;
		System.gc();
		MenuScreen2.openScreen( this, screenId );

	}

	public void
	startGame()
	{
		screen = null;
		System.gc();

		// Save the state before the game starts:

		GameConfig.saveGame( this );
		screen = new GameCanvas( this );
		session = new GameSession( this );
		session.startGame();
	}

	public void
	pauseApp()
	{
		GameConfig.saveGame( this );
		paused = true;
	}

	public void
	destroyApp( boolean unconditional )
	{
	}

	public void
	quit()
	{
		GameConfig.saveGame( this );
		notifyDestroyed();
	}
}
