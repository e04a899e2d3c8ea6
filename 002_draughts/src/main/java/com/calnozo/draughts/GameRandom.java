/*
 * Exposes Random's protected next(bits) and scales a 15-bit draw into 0 to scale-1; for example,
 * scale 8 gives next(15)*8/32768.
 */
package com.calnozo.draughts;

import java.util.Random;

public class GameRandom extends Random {
    public GameRandom() {
	}
    public int nextBits(int bits) {
        return next(bits);
    }
    public int nextScaled(int scale) {
        return next(15) * scale / 32768;
    }
}
