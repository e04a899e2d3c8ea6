/*
 * Random, plus nextScaled, which maps 15 random bits onto the range 0 to n-1.
 */
package com.calnozo.dragon;

import java.util.Random;

class RandomSource extends Random {
	
	int nextBelow(int n) {
		return nextInt(n);
	}

	int nextScaled(int n) {
		return next(15) * n / 32768;	
	}
}
