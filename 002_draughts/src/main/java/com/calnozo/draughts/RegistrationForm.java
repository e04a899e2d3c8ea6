/*
 * Shows a form for the user name and registration code. On Accept it requires a name of at least 6
 * characters and a code that passes GameStore.decodeCode's format checks, saves both, and opens
 * the menu in mode 20. Cancel opens the menu in the current mode. Errors appear as an alert over
 * the form.
 */
package com.calnozo.draughts;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public class RegistrationForm implements CommandListener {

    public DrgMain main;
    public Form form;
    public Display display;
    public Item items[];

    public RegistrationForm(DrgMain main) {
        this.main = main;
    }

    public void show() {
        items = new Item[2];
        items[0] = new TextField(Texts.registrationFields[0],
                main.userName, 30, TextField.ANY);
        items[1] = new TextField(Texts.registrationFields[1],
                main.regCode, 12, TextField.ANY);
        form = new Form("Reg, Details", items);
        form.addCommand(new Command("Accept", Command.SCREEN, 1));
        form.addCommand(new Command("Cancel", Command.CANCEL, 2));
        display = Display.getDisplay(main);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * Accept is the only SCREEN command added in show, so any other command type is treated as
     * Cancel.
     */
    public void commandAction(Command cmd, Displayable disp) {
        if (cmd.getCommandType() == Command.SCREEN) {
            Alert alert = null;
            String name = ((TextField)(items[0])).getString().trim();
            if (name.length() < 6) {
                showError("User name must have at least 6 chars.");
                return;
            }
            main.userName = name;
            // The code is upper-cased before decoding, so the saved code text is always upper
            // case. Only its format is checked here; the name match against checkCode happens on
            // the next loadGame.
            String codeTxt = ((TextField)(items[1])).getString().trim().toUpperCase();
            int[] code = GameStore.decodeCode(codeTxt);
            if (code != null) {
                // main.mode is set to 1 before saving, so the stored mode is 1 even though the
                // menu opens with 20.
                main.regCode = codeTxt;
                main.mode = 1;
                GameStore.saveGame(main);
                finish(20);
            } else {
                showError("Invalid reg. code");
            }
        } else {
            finish(main.mode); // cancel
        }
    }

    /**
     * Removes the listener and drops the form before startLevel clears the game and screen and
     * opens the menu for the given mode.
     */
    private void finish(int mode) {
        form.setTitle(null);
        form.setCommandListener(null);
        form = null;
        main.startLevel(mode);
    }

    private void showError(String message) {
        // The two-argument setCurrent shows the alert and then returns to the form when the alert
        // is dismissed.
        display.setCurrent(new Alert("", message, null, AlertType.ERROR), form);
    }
}
