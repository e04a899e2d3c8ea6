package com.calnozo.draughts;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Plays game sounds through MMAPI Players, falling back to tone sequences.
//
public class SoundPlayer
{
    /**
     * Six entries, parallel to toneSequences and players. play(n) needs n in 0..5.
     */
    static private final String[] soundFiles =
        {"/err.wav","/hmn.wav","/comp.wav","/won.wav","/lost.wav","/draw.wav" }; 

    // Volume level and minimal priority for each setting.
    static private final int[] volumeSteps = { 20,50,100 };
    /**
     * With 6 no sound passes, since the highest index is 5. With 3 only indices 3..5 play. With 0
     * everything plays.
     */
    static private final int[] priorityLevels = { 6,3,0 };

    private DrgMain midlet;

    // Current volume level.
    public int volume;
    // Lowest sound index that is played.
    public int minPriority;

    // Array of Player objects created from wav sound files.
    private Player[] players;

    // Player currently in use; stopped before the next sound starts.
    private Player currentPlayer;

    // True if the MMAPI Player class is available.
    private boolean available;

    // Tone sequences used when no Player is available.
    // Every sequence contains note-duration pairs; note 0 stands for
    // pause.
    static public final short[][] toneSequences = {
        {55,100,50,100},{65,50},{69,50},
        {65,130,69,130,72,130,77,130,0,130,72,130,77,700},
        {69,200,65,200,64,200,62,400},
        {69,200,62,200,69,200,62,200}
    };
    public TonePlayer tonePlayer;

    public SoundPlayer(DrgMain midlet) {
        this.midlet = midlet;

        tonePlayer = null;
        available = false;

        // Check that MMAPI is present and load the players.
        try {
            // If this throws, available stays false and play does nothing.
            Class.forName("javax.microedition.media.Player");
            loadPlayers();
            currentPlayer = null;

            available = true;
        } catch (Exception e) {}
    }

    // Loads audio files and creates an array of Player objects.
    public void loadPlayers() {
        String resourceName = "", fullName;
        InputStream stream;

        players = new Player[6];
        for (int i = 0; i < 6; i++) {
            players[i] = null;

            try {
                fullName = "/beeps" + soundFiles[i];
                if ((stream = getClass().getResourceAsStream(fullName)) != null) {
                    // Missing resources leave a null slot, and play then uses the tone fallback.
                    // Loading leaves currentPlayer on the last player, so the constructor resets
                    // it.
                    players[i] = currentPlayer =
                            Manager.createPlayer(stream, "audio/x-wav");

                    currentPlayer.realize();
                    // realize and prefetch acquire resources now, so start() is quicker later.
                    currentPlayer.prefetch();
                }
            } catch (Exception e) {}
        }
    }

    public void applySettings() {
        // Both lookups need the GameStore fields in 0..2.
        volume = volumeSteps[GameStore.timerMode];
        minPriority = priorityLevels[GameStore.hintCount];
    }

    public void play(final int n) {
        // While midlet.muted is set, sounds below index 3 are skipped whatever minPriority is.
        if (!available || n < minPriority || (midlet.muted &&
                n < priorityLevels[1]))
            return;

        // Interrupt any Player object which is still playing.
        if (currentPlayer != null) {
            try {
                currentPlayer.stop();
            } catch (MediaException e) {}
        }

        // Stop thread responsible for tone playing.
        if (tonePlayer != null) {
            tonePlayer.requestStop();
            try {
                // Blocks until the tone thread checks the flag after its current sleep, up to 700
                // ms for the longest note. This ensures one sound at a time.
                tonePlayer.join();
            } catch (InterruptedException e) {}

            tonePlayer = null;
        }

        // Prepare Player for a new audio and run it.
        currentPlayer = players[n];
        if (currentPlayer != null) {
            try {
                VolumeControl vc = (VolumeControl)currentPlayer.
                        getControl("VolumeControl");

                if (vc != null)
                    vc.setLevel(volume);

                currentPlayer.start();
            } catch (MediaException e) {
                // A failed start falls through to the tone sequence for the same index.
                currentPlayer = null;
            }
        }

        if (currentPlayer == null) {
            // Fall back to playing tones.
            tonePlayer = new TonePlayer(this, toneSequences[n]);

            tonePlayer.start();
        }
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean canInterrupt() {
        return true;
    }
}
