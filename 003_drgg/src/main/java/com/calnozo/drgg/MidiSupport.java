/*
 * Reports whether a vendor MIDI player class can be loaded on this device, by looking it up by
 * name.
 */
package com.calnozo.drgg;

public class MidiSupport
{
    public static boolean hasMidi(DrgMain midlet)
    {
        try
        {
            Class.forName("com.motorola.midi.MidiPlayer");
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }
}
