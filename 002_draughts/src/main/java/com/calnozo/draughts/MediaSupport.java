package com.calnozo.draughts;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Tests whether MMAPI media support is usable on the device.
public class MediaSupport {
    // Returns true if MMAPI is present and the screen is at least 120 x 120.
    public static boolean isSupported(DrgMain app) {
        try {
            // Check existence of MMAPI classes.
            Class.forName("javax.microedition.media.Manager");

            // Check screen dimensions: at least 120 x 120.
            Canvas volatileCanvas = new Canvas() { public void paint(Graphics g) {} };
            if (volatileCanvas.getWidth() >= 120 && volatileCanvas.getHeight() >= 120)
                return true;
        } catch (ClassNotFoundException e) {}
        return false;
    }
}
