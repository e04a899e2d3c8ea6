package com.calnozo.drgg;

import java.util.Random;

/** Random with access to the protected bit generator */
public class RandomSource extends Random {

    public int nextBits(int bits) {
        return next(bits);
    }

    public int nextScaled(int x) {
        return (next(15) * x / (1 << 15));
    }
}
