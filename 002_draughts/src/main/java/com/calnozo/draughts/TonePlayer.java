package com.calnozo.draughts;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Plays one tone sequence on its own thread so the caller does not wait for it.
 */
public class TonePlayer extends Thread
{
    // Pair-by-pair array of notes and durations of tones.
    private short[] tones;

    // Set to true to interrupt this thread, assuming cooperative behaviour.
    public boolean stopRequested;

    private final SoundPlayer player;

    public TonePlayer(SoundPlayer player, short[] tones) {
        this.player = player;
        this.tones = tones;
        stopRequested = false;
    }

    public void requestStop() {
        stopRequested = true;
    }

    public void run() {
        int len = tones.length;
        int index = 0;
        // Length must be even, or reading the last duration runs past the array. A stop takes
        // effect only between notes.
        while (!stopRequested && index < len) {
            // Take next tone and run it.
            short tone = tones[index++];
            short duration = tones[index++];

            if (tone != 0) {
                try {
                    // playTone returns at once, so the sleep below keeps notes in sequence. Volume
                    // is read per note.
                    Manager.playTone(tone,duration,player.volume);
                } catch (MediaException e) {
                    // A failing tone ends the whole sequence.
                    return;
                }
            }

            // Wait.
            try {
                sleep(duration);
            } catch (InterruptedException e) {}
        }
    }
}
