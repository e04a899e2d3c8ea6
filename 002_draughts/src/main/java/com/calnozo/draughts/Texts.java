/*
 * Holds the fixed strings the screens show: setting labels and option lists, menus, About lines,
 * registration messages and help pages. Each array element is one displayed line with its
 * angle-bracket tags kept inline, and words are split across entries by hand, as "registra-" and
 * "tion" show. Rewording one entry can therefore require rebalancing its neighbours.
 */
package com.calnozo.draughts;

public class Texts {
    // Parameter strings.
    public static String[] settingLabels = {
        "Rules:","Give away:","Time mode:","Time limit:","1st move:","My skill:",
        "Board view:","Snd mode:","Snd volme:","Keypad:","Lights:"
    };

    public static final String[] variantNames = {
        "International","English","Spanish","Russian","Brazilian","Thai","Pool"
    };
    public static final String[] yesNoOptions = { "No","Yes" };
    public static final String[] playerTypes = { "Human","Computer" };
    public static final String[] boardViewOptions = { "White","Human" };

    public static final String[] timeModeOptions = { "Move","Game","Auto" };
    public static final String[] timeLimitOptions = { "Off","Normal","Blitz" };
    public static final String[] skillLevels =
        { "Dumb","Novice","Average","Good","Smart" };
    public static final String[] keypadLayouts =
        { "Standard","Nokia 3650","Auto" };
    public static final String[] soundModes =
        { "Off","Normal","Annoying" };
    public static final String[] volumeLevels = { "Low","Average","High" };
    public static final String[] lightModes = { "Economy","Default","Always" };

    // Menu strings
    public static final String[] menuItems = {"Start !","Settings","About","Help"};
    public static final String[] gameMenuItems = {
        "Switch  sides","Invert  board","Skill stronger","Skill weaker"
    };
    public static final String[] registrationFields = {
        "User Name:","Code:"
    };

    // Screen string arrays.
    public static final String[] shortAboutLines = {
        "<a>Version 1.0.3 May 2003",
        "<v>By <l>Acme (Australia)","<tr>www.acme.example",
        "<v>Support: <l>John Doe","<tr>help@acme.example",
        "<v>Consult help pages and","manual for instructions."
    };
    /**
     * Matches shortAboutLines plus the two application-site lines. AboutScreen.verifyCode sums
     * every character here, tags and spaces included, so an edit generally changes the sum it
     * compares against its constant.
     */
    public static final String[] fullAboutLines = {
        "<a>Version 1.0.3 May 2003",
        "<v>By <l>Acme (Australia)","<tr>www.acme.example",
        "<v>Application site:","<tr>drgg.acme.example",
        "<v>Support: <l>John Doe","<tr>help@acme.example",
        "<v>Consult help pages and","manual for instructions."
    };
    public static final String[] gameResultMessages = {
        "Quit game ?","You Won!","I Won!","Draw","Aborted"
    };

    // Screen text constants.
    public static final String[] registeredMessages = {
        "<vl>User name and code have","<l>been recorded.",
        "<v>To activate your registra-","tion  details,  you  need to",
        "quit and restart the appli-","cation.",
        "<vl>Thank you for purchasing","<l>Draughts Galore",
        "<vl>Enjoy !", "<v>Acme (Australia)."
    };

    /**
     * First help page, index 0. Because HelpScreen wraps, LEFT from here goes to the last page.
     */
    public static final String[] helpNavigationLines = {
        "Use arrow keys/joystick:",
        "<v><l>Left <dt>Prev help page",
        "<l>Right<dt>Next help page",
        "<l>Down<dt>Scroll down",
        "<l>Up    <dt>Scroll up",
        "<v>For complete instructions",
        "refer to the manual:",
        "<tr>drgg.acme.example",
        "<v>Support email:",
        "<tr>help@acme.example"
    };

    /**
     * Its text sends the reader to the next page for keys, which holds only while helpPages puts
     * keypadHelpLines directly after it.
     */
    public static final String[] setMoveHelpLines = {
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
     * The empty string leaves a blank line between the two layout headers and the key list. Each
     * later entry gives one key per layout and then the action.
     */
    public static final String[] keypadHelpLines = {
        "<l>[..]<d> Standard layout",
        "<a>[..]<d> Nokia 3650 layout",
        "",

        "<l>[1] <a>[1]<d> Forward Left",
        "<l>[3] <a>[0]<d> Forward Right",
        "<l>[4] <a>[2]<d> Hightlight Prev",
        "<l>[6] <a>[9]<d> Highlight Next",
        "<l>[7] <a>[3]<d> Back Left",
        "<l>[9] <a>[8]<d> Back Right",
        "<l>[5] <a>[#]<d> Select",
        "<l>[*] <a>[*]<d> Undo selection",
        "<l>[8] <a>[4]<d> Take Back move",
        "<l>[2] <a>[7]<d> Replay move",
        "<l>[#] <a>[5]<d> Sound On/Off"
    };

    public static final String[] settingsHelpLines = {
        "While in <r>Settings<d> page,",
        "use <l>Down<d> and <l>Up<d> for",
        "changing current item.",
        "<v>You can change <a>value<d> of",
        "the current item with",
        "<l>Right<d> and <l>Left<d> keys.",
        "<v>Press <l>SEND<d> to start a",
        "game with new settings.",
        "<v>Settings are stored in a",
        "data base and retrieved",
        "when application starts."
    };

    /**
     * Last help page, so RIGHT wraps from it to helpNavigationLines. Its "Licensed to" wording
     * matches the footer AboutScreen.paint draws.
     */
    public static final String[] unregisteredLines = {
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
        "<v>A registred copy shows",
        "<ta>Licensed to <l>user name",
        "at the bottom of <r>About<d>",
        "and never terminates a",
        "game prematurely."
    };

    /**
     * Must stay parallel to helpPages. HelpScreen takes pageCount from helpPages.length and reads
     * this array with the same index, so a page added only there makes helpTitles[app.helpPage]
     * throw.
     */
    public static final String[] helpTitles =
        {"Operating Help Pages.","How to Play","Key actions",
                "To change Settings ...","Registration"};
    /**
     * Sets HelpScreen's paging order. The arrays referenced must stay declared above this line,
     * since Java rejects forward references in static initialisers.
     */
    public static final String[][] helpPages = {
        helpNavigationLines,setMoveHelpLines,keypadHelpLines,settingsHelpLines,
        unregisteredLines
    };

    /**
     * Private, so the class only serves as a holder of static arrays.
     */
    private Texts() {}
}
