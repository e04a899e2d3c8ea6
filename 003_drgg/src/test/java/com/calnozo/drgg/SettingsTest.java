/*
 * Checks that each settings row changes with keys and is saved across a restart. It also checks
 * that the sound mode decides which MIDI resources SoundPlayer hands to MidiPlayer, read back from
 * MidiPlayer's static resource field.
 */
package com.calnozo.drgg;

import static org.junit.Assert.*;

import org.junit.Test;

import com.motorola.midi.MidiPlayer;

public class SettingsTest {

    @Test
    public void everyRowChangesWithKeysAndIsKeptAcrossARestart() {
        DrgMain main = Emulator.start();
        SettingsScreen settings = (SettingsScreen) main.screen;
        // Presses '6' then '8' once per row, so every row gets a single '6' press.
        for (int row = 0; row < settings.count; row++) {
            settings.handleKey('6');
            settings.handleKey('8');
        }
        Emulator.press(Emulator.shown(main), "Quit");

        main = Emulator.start();
        // Values in row order, checked both against GameConfig after the reload and against the
        // screen's getValue.
        int[] expected = {2, 1, 0, 1, 1, 3, 0, 2};
        int[] loaded = {GameConfig.preset, GameConfig.hintLevel, GameConfig.turnMode, GameConfig.timeLimitMode,
            GameConfig.playerSide, GameConfig.boardSize, GameConfig.timerMode, GameConfig.soundMode};
        settings = (SettingsScreen) main.screen;
        for (int row = 0; row < expected.length; row++) {
            assertEquals(expected[row], loaded[row]);
            assertEquals(expected[row], settings.getValue(row));
        }
        assertEquals(expected.length, settings.count);
    }

    /**
     * Clears the field first, so a null afterwards means this sound type plays nothing in the
     * current mode.
     */
    private static String played(SoundPlayer sound, int type) {
        MidiPlayer.resource = null;
        sound.playSound(type);
        return MidiPlayer.resource;
    }

    @Test
    public void soundModeChoosesTheMidiFilesPlayed() {
        SoundPlayer sound = Emulator.start().sound;
        // Mode 0 plays nothing for type 5. Mode 1 plays type 3 but not type 1, and mode 2 plays
        // types 1 and 2.
        GameConfig.soundMode = 0;
        sound.updateLevel();
        assertNull(played(sound, 5));
        GameConfig.soundMode = 1;
        sound.updateLevel();
        assertNull(played(sound, 1));
        assertEquals("/beeps/won.mid", played(sound, 3));
        GameConfig.soundMode = 2;
        sound.updateLevel();
        assertEquals("/beeps/hmn.mid", played(sound, 1));
        assertEquals("/beeps/comp.mid", played(sound, 2));
        // The resource for type 0 must exist on the classpath, since MidiPlayer.play throws
        // IOException when getResourceAsStream finds nothing.
        assertNotNull(getClass().getResourceAsStream(played(sound, 0)));
    }
}
