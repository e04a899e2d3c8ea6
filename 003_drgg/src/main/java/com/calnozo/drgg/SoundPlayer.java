package com.calnozo.drgg;

import com.motorola.midi.MidiPlayer;

/**
 * Sound player with enable mode switch.
 */
public class SoundPlayer {

    private static final String[] MIDI_FILES = {
        "/err.mid",
        "/hmn.mid",
        "/comp.mid",
        "/won.mid",
        "/lost.mid",
        "/draw.mid"
    };
    private DrgMain main;
    public boolean enabled;
    private static final int[] LEVEL_THRESHOLDS = {6, 3, 0};
    public int minLevel;

    public SoundPlayer(DrgMain main) {
        this.main = main;
        enabled = true;
    }

    /** Set minimum sound index played for the current sound mode */
    public void updateLevel() {
        minLevel = LEVEL_THRESHOLDS[GameConfig.soundMode];
    }

    /**
     * Plays device-dependent sound.
     * @param type index of the sound file 0..5
     */
    public void playSound(int type) {
        if (!enabled || type < minLevel || (main.paused && type < LEVEL_THRESHOLDS[1])) {
            return;
        }
        try {
            MidiPlayer.play("/beeps" + MIDI_FILES[type], 1);
        } catch (Exception ex) {
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLooping() {
        return false;
    }
}
