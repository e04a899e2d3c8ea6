/*
 * Holds the fixed text of the screens: the registration notice, menu and command labels, setting
 * names and values, five help pages with their titles, and the game messages. Screens read many of
 * these arrays by index, so each must keep its order and length.
 */
package com.calnozo.drgg;

/**
 * Static UI strings; arrays indexed by stored settings keep their order.
 */
public final class Labels {

    /**
     * Private, so the class is never instantiated and only serves as a holder of constants.
     */
    private Labels() {
    }

    /** Registration recorded message, shown as screen 20 */
    public static final String[] text = {
        "<vl>User name and code have",
        "<l>been recorded.",
        "<v>To activate your registra-",
        "tion  details,  you  need to",
        "quit and restart the appli-",
        "cation.",
        "<vl>Thank you for purchasing",
        "<l>Draughts Galore",
        "<vl>Enjoy !",
        "<v>Example Soft."
    };

    /** Command labels by priority: 0 quits, i opens screen i - 1 */
    public static final String[] menuItems = {"Exit", "Start !", "Settings", "Help"};

    /** Settings row labels */
    public static final String[] names = {"Rules:", "Give away:", "Time mode:", "Time limit:", "1st move:", "My skill:", "Board view:", "Snd mode:"};

    /** Rule sets indexed by GameConfig.preset */
    public static final String[] descriptions = {"International", "English", "Spanish", "Russian", "Brazilian", "Thai", "Pool"};

    /** Setting values, each indexed by the value stored */
    public static final String[] yesNo = {"No", "Yes"};
    /**
     * Each array from here on maps a stored setting value to its label, so reordering one changes
     * what saved settings display.
     */
    public static final String[] moveModes = {"Move", "Game", "Auto"};
    public static final String[] timeModes = {"Off", "Normal", "Blitz"};
    public static final String[] players = {"Human", "Computer"};
    /**
     * Five labels, as many as Pacer's per-level search tables have entries.
     */
    public static final String[] skillLevels = {"Dumb", "Novice", "Average", "Good", "Smart"};
    public static final String[] sides = {"White", "Human"};
    public static final String[] soundModes = {"Off", "Normal", "Annoying"};

    /** Registration form fields: user name, code */
    public static final String[] userLabels = {"User Name:", "Code:"};

    /**
     * Page 0 of helpPages, titled by helpTitles[0].
     */
    public static final String[] helpKeysTitles = {
        "Use arrow keys/joystick:",
        "<v><l>Left <dt>Prev help page",
        "<l>Right<dt>Next help page",
        "<l>Down<dt>Scroll down",
        "<l>Up    <dt>Scroll up",
        "<v>For complete instructions",
        "refer to the manual:",
        "<tr>drgg.examplesoft.example",
        "<v>Support email:",
        "<tr>support@examplesoft.example"
    };
    /**
     * Page 1: setting a move by destination and by direction.
     */
    public static final String[] helpMoveText = {
        "<a>Set move by destination",
        "Use <l>Left<d> and <l>Right<d> to",
        "mark a piece, then press",
        "<l>SEND<d> to select it. After",
        "that use <l>Left<d> and <l>Right<d> to",
        "choose where the marked",
        "piece moves, and press",
        "<l>SEND<d> to commit the move.",
        "<v>Press <l>CLEAR<d> or <l>[*]<d> to",
        "undo your selection",
        "<va>Set move by direction",
        "This time after you mark",
        "a piece, use one of the",
        "following actions (see",
        "next page for the keys):",
        "<tl>Forward Left",
        "<tl>Forward Right",
        "<tl>Back Left",
        "<tl>Back Right",
        "<va>Other actions",
        "<vl>Down<d> and <l>Up<d> act as",
        "<a>Take Back<d> and <a>Replay<d>",
        "respectively."
    };
    /**
     * Page 2: one line for each entry of KeyMap.mappings, with the same keys and actions, so the
     * two lists must be changed together.
     */
    public static final String[] helpKeyText = {
        "<l>[1]<d> Forward Left",
        "<l>[3]<d> Forward Right",
        "<l>[4]<d> Hightlight Prev",
        "<l>[6]<d> Highlight Next",
        "<l>[7]<d> Back Left",
        "<l>[9]<d> Back Right",
        "<l>[5]<d> Select",
        "<l>[*]<d> Undo selection",
        "<l>[8]<d> Take Back move",
        "<l>[2]<d> Replay move",
        "<l>[#]<d> Sound On/Off"
    };
    /**
     * Page 3, about the settings screen.
     */
    public static final String[] helpSettingsText = {
        "While in <r>Settings<d> page,",
        "use <l>Down<d> and <l>Up<d> for",
        "changing current item.",
        "<v>You can change <a>value<d> of",
        "the current item with",
        "<l>Right<d> and <l>Left<d> keys.",
        "<v>Settings are stored in a",
        "data base and retrieved",
        "when application starts."
    };
    /**
     * Page 4, the last page; RIGHT in HelpScreen wraps from it back to page 0.
     */
    public static final String[] registrationText = {
        "With an unregistered copy",
        "in average 2 of 3 games",
        "terminate prematurely.",
        "<v>To register the product,",
        "visit one of the following",
        "sites:",
        "<tr>www.softwaremarket.",
        "<tttr>nokia.com",
        "<tr>www.handandgo.com",
        "The code will be emailed",
        "to you shortly after the",
        "registration.",
        "<v>A registred copy never",
        "terminates a game",
        "prematurely."
    };

    /** Help pages and their titles, indexed by DrgMain.helpPage */
    public static final String[][] helpPages = {helpKeysTitles, helpMoveText, helpKeyText, helpSettingsText, registrationText};
    /**
     * Needs one title for each entry of helpPages, in the same order, because HelpScreen reads
     * both arrays with the same index.
     */
    public static final String[] helpTitles = {"Operating Help Pages.", "How to Play", "Key actions", "To change Settings ...", "Registration"};

    // GameScreen strings
    /** Game messages by GameClock.state - 1 */
    public static final String[] gameMessages = {"Quit game ?", "You Won!", "I Won!", "Draw", "Aborted"};

    /** Game commands by priority while playing */
    public static final String[] gameCommands = {"Switch  sides", "Invert  board", "Skill stronger", "Skill weaker"};
}
