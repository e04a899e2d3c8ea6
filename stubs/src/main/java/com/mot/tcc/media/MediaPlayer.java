/*
 * Device stand-in for the Motorola phone's media player API (com.mot.tcc.media), which no
 * registry serves. It keeps what it is told and plays nothing.
 */
package com.mot.tcc.media;

public class MediaPlayer {

	public static String mediaSource;
	public static boolean playBackLoop;
	public static int volumeLevel;
	public static boolean playing;

	public MediaPlayer() {
	}

	public void setMediaSource(String source) {
		mediaSource = source;
	}

	public void setPlayBackLoop(boolean loop) {
		playBackLoop = loop;
	}

	public void setVolumeLevel(int level) {
		volumeLevel = level;
	}

	public void start() {
		playing = true;
	}

	public void stop() {
		playing = false;
	}
}
