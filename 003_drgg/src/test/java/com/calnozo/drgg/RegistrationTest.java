/*
 * Checks that the registration form refuses a short user name and bad codes with alerts and leaves
 * name and code empty. After quitting, a new boot shows the form again.
 */
package com.calnozo.drgg;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class RegistrationTest {

    /**
     * Fills the form's first two fields, presses "Accept" and returns the text of the alert shown
     * next.
     */
    private static String accept(DrgMain main, Form form, String user, String code) {
        ((TextField) form.get(0)).setString(user);
        ((TextField) form.get(1)).setString(code);
        Emulator.press(form, "Accept");
        return ((Alert) Emulator.shown(main)).getString();
    }

    @Test
    public void refusalsShowTheirAlertsAndTheCopyStaysUnregistered() {
        DrgMain main = Emulator.boot();
        Form form = (Form) Emulator.shown(main);
        // The name has seven characters with its spaces but five without, so the expected alert
        // shows the outer spaces do not count.
        assertEquals("User name must have at least 6 chars.", accept(main, form, " abcde ", ""));
        assertEquals("Invalid reg. code", accept(main, form, "abcdefg", "ABCDEFGHIJK"));
        assertEquals("Invalid reg. code", accept(main, form, "abcdefg", "ABCDEFGHIJK1"));
        assertEquals("", main.code);
        assertEquals("", main.name);

        main.quit();
        main = Emulator.boot();
        assertFalse(main.registered);
        assertEquals("Reg, Details", Emulator.shown(main).getTitle());
    }
}
