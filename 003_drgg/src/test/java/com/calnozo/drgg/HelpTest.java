/*
 * Checks the help screen through the emulator: it opens from the menu, keys '6' and '4' turn
 * pages, '8' and '2' scroll, and the page reached survives a quit and restart. Scroll positions
 * are compared as rendered pixels.
 */
package com.calnozo.drgg;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HelpTest {

    /**
     * Paints the screen into an image of its view size and reads its pixels row by row, so two
     * calls give equal arrays only when the drawing is the same.
     */
    private static int[] pixels(HelpScreen help) {
        Image image = Image.createImage(help.viewWidth, help.viewHeight);
        help.paint(image.getGraphics());
        int[] rgb = new int[help.viewWidth * help.viewHeight];
        image.getRGB(rgb, 0, help.viewWidth, 0, 0, help.viewWidth, help.viewHeight);
        return rgb;
    }

    @Test
    public void pagesTurnAndScrollAndThePageIsKept() {
        DrgMain main = Emulator.start();
        Emulator.press(Emulator.shown(main), "Help");
        HelpScreen help = (HelpScreen) main.screen;
        assertEquals("Operating Help Pages.", help.title);
        help.handleKey('6');
        assertEquals("How to Play", help.title);
        // Two steps back from the second page land on "Registration", which is stored in
        // main.helpPage as 4.
        help.handleKey('4');
        help.handleKey('4');
        assertEquals("Registration", help.title);
        assertEquals(4, main.helpPage);

        int[] top = pixels(help);
        // Scrolling down changes the picture, and scrolling back up restores the exact first
        // picture.
        help.handleKey('8');
        assertFalse(java.util.Arrays.equals(top, pixels(help)));
        help.handleKey('2');
        assertTrue(java.util.Arrays.equals(top, pixels(help)));

        Emulator.press(Emulator.shown(main), "Quit");
        assertNull(MIDletBridge.getMIDletContext(main));
        // A fresh start opens straight on the help screen at the saved page.
        main = Emulator.start();
        assertEquals("Registration", ((HelpScreen) main.screen).title);
    }
}
