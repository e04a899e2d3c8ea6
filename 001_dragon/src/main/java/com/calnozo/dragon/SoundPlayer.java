/*
 * Plays short sounds through MediaPlayer, but only on colour displays where that class loads. At
 * construction, the start of each file under /beeps is read into a string, and that string later
 * becomes the media source. playBeep(n) plays entry n of SOUND_FILES. It filters by minBeepLevel
 * and the muted flag, and stops any current sound first. updateVolume sets the level limit and the
 * volume from GameConfig.gems and GameConfig.skill.
 */
package com.calnozo.dragon;

import com.mot.tcc.media.MediaPlayer;

import java.io.InputStream;

class SoundPlayer {
	
	private static final String[] SOUND_FILES = {
		"/err.ime", "/hmn.ime", "/comp.ime", "/won.ime", "/lost.ime", 
		"/draw.ime"
	};
	
	private static final int[] levelLimits = {6, 3, 0};
	private static final int[] volumeSteps = {1, 4, 6};
	
	int minBeepLevel;
	int beepVolume;

	private DrgMain game;
	private MediaPlayer player;
	
	private static String[] beepSources;
	
	SoundPlayer(DrgMain game) {

		this.game = game;
		player = null;
		
		if(this.game.display.isColor())	{	
			try {
				Class.forName("com.mot.tcc.media.MediaPlayer");
				player = new MediaPlayer();
	
				// Load beep resources
				loadBeeps();
				
			} catch(Exception e) {}			
		}

	}
	
	void loadBeeps() {
		
		int n = SOUND_FILES.length;
		beepSources = new String[n];
		InputStream is;
		byte[] buf = new byte[1024];
		
		for(int i=0; i<n; ++i) {
			beepSources[i] = null;
			is = null;
			try {
				is = getClass().getResourceAsStream("/beeps"+SOUND_FILES[i]);
				// This makes a single read of at most 1024 bytes. If the resource is missing, the
				// exception leaves the entry null, and the close that follows fails silently too.
				int r = is.read(buf, 0, buf.length);
				beepSources[i] = new String(buf, 0, r);
			} catch (Exception e) {
			}
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * gems indexes levelLimits (0 gives 6, 1 gives 3, 2 gives 0), and skill indexes volumeSteps (0
	 * gives 1, 1 gives 4, 2 gives 6). Indices outside 0 to 2 throw.
	 */
	void updateVolume() {
		
		minBeepLevel = (player==null ? 6 
				: levelLimits[GameConfig.gems]);

		beepVolume = volumeSteps[GameConfig.skill];
		minBeepLevel = levelLimits[GameConfig.gems];
	}

	boolean isEnabled() {	
		return true;
	}

	/**
	 * Take gems 2, so the limit is 0, and muted set: beeps 0 to 2 are skipped and beeps 3 to 5
	 * play.
	 */
	void playBeep(int n) {
	
		// While muted, only beeps from level 3 up play, besides the minBeepLevel limit.
		if(player == null || n < minBeepLevel 
		|| (game.muted && n < levelLimits[1])) {
			// Sound not available, or not wanted, or not now 
			return;
		}
		
		try {
			// Any sound still playing is stopped before the player is given a new source.
			player.stop();
		} catch (Exception e) {
		}

		try {
			String source = beepSources[n];
			if(source != null) {				
				player.setMediaSource(source);
				player.setPlayBackLoop(false);
				player.setVolumeLevel(beepVolume);
				player.start();				
			}
		} catch (Exception e) {
			// do nothing
		}
	}
	
	public boolean isAvailable() {
		return player != null;
	}

}
