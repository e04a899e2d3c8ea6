/*
 * Device stand-in for the Motorola phone's MIDI player (com.motorola.midi), which no registry
 * serves. It keeps the resource it is told to play and hands it to MMAPI where the host can play
 * it.
 */
package com.motorola.midi;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MidiPlayer {

	public static String resource;

	public static void play(String resource, int count) throws IOException, MediaException {
		MidiPlayer.resource = resource;
		InputStream stream = MidiPlayer.class.getResourceAsStream(resource);
		if (stream == null) {
			throw new IOException(resource);
		}
		Player player = Manager.createPlayer(stream, "audio/midi");
		player.setLoopCount(count);
		player.start();
	}
}
