/*
 * Shows a form with the stored user name and code filled in and waits for a soft key. Accept
 * checks the trimmed name and the upper-cased code; on success it stores both, saves the game
 * settings and opens screen 20. On failure it shows an error alert over the form. Cancel returns
 * to the screen held in midlet.screenId.
 */
package com.calnozo.drgg;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for the user name and registration code. An accepted entry is saved; the code is checked
 * at the next start. GameConfig keeps the code in DrgMain.name and the user name in DrgMain.code.
 */
public class RegistrationScreen implements CommandListener {

    public DrgMain midlet;
    public TextField user;
    public TextField key;
    public Form form;

    public RegistrationScreen(DrgMain midlet) {
        this.midlet = midlet;
    }

    public void show() {
        user = new TextField(Labels.userLabels[0], midlet.code, 30, TextField.ANY);
        key = new TextField(Labels.userLabels[1], midlet.name, 12, TextField.ANY);
        form = new Form("Reg, Details");
        form.append(user);
        form.append(key);
        form.addCommand(new Command("Accept", Command.SCREEN, 1));
        form.addCommand(new Command("Cancel", Command.CANCEL, 2));
        form.setCommandListener(this);
        midlet.display.setCurrent(form);
    }

    public void commandAction(Command c, Displayable d) {
        // Every command other than Accept, here only Cancel, leaves without storing anything.
        if (c.getCommandType() != Command.SCREEN) {
            close(midlet.screenId);
            return;
        }
        String text;
        String userName = user.getString().trim();
        // The length is checked after trimming, so spaces at either end do not count toward the
        // six.
        if (userName.length() < 6) {
            text = "User name must have at least 6 chars.";
        } else {
            // Upper-casing first means a code typed in lower case decodes the same.
            String code = key.getString().trim().toUpperCase();
            if (GameConfig.decodeCode(code) != null) {
                midlet.code = userName;
                midlet.name = code;
                // This is set before saveGame, so the next screen recorded is the main menu, which
                // is screen 1.
                midlet.screenId = 1;
                GameConfig.saveGame(midlet);
                close(20);
                return;
            }
            text = "Invalid reg. code";
        }
        // The form is the alert's next displayable, so after the alert the user is back on the
        // form with the entries still typed in.
        midlet.display.setCurrent(new Alert("", text, null, AlertType.ERROR), form);
    }

    private void close(int screenId) {
        form.setCommandListener(null);
        form = null;
        BaseScreen.createScreen(midlet, screenId);
    }
}
