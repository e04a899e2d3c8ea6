/*
 * Device stand-in for the Motorola phone's backlight API (com.mot.tcc.media), which no
 * registry serves. It keeps the brightness it is told and lights nothing.
 */
package com.mot.tcc.media;

public class BackLight {

	public static int brightnessLevel;

	public BackLight() {
	}

	public void setBrightnessLevel(int level) {
		brightnessLevel = level;
	}
}
