/*
 * Holds the user-visible strings as static arrays. Option arrays are indexed by the values
 * SettingsPage stores in GameConfig, so reordering an array changes what a stored value means.
 * Text arrays are lists of display lines, some carrying tags in angle brackets inside the strings.
 */
package com.calnozo.dragon;

class Texts {
    /**
     * The index of the chosen rule set goes to GameConfig.applyMode.
     */
    static final String[] ruleSets = {"International", "English", "Spanish", "Russian", "Brazilian", "Thai", "Pool"};
    /**
     * SettingsPage pairs these arrays with rows by row index: yesNo with row 1, moveModes with row
     * 2, timeModes with row 3, players with row 4, skillLevels with row 5 and sides with row 6.
     * The pairing follows the index, not how the label reads.
     */
    static final String[] yesNo = {"No", "Yes"};
    static final String[] players = {"Human", "Computer"};
    static final String[] sides = {"White", "Human"};
    static final String[] moveModes = {"Move", "Game", "Auto"};
    static final String[] timeModes = {"Off", "Normal", "Blitz"};
    static final String[] skillLevels = {"Dumb", "Novice", "Average", "Good", "Smart"};
    /**
     * The keypad, sound, volume and backlight choices are used only for rows that SettingsPage
     * adds when the device supports them.
     */
    static final String[] keypadLayouts = {"Standard", "Nokia 3650", "Auto"};
    static final String[] soundModes = {"Off", "Normal", "Annoying"};
    static final String[] volumes = {"Low", "Average", "High"};
    static final String[] backlightModes = {"Economy", "Default", "Always"};

    /**
     * SettingsPage copies these and puts entries 9 and 10 in the rows it gives the keypad and
     * backlight options.
     */
    static String[] settingLabels = {"Rules:", "Give away:", "Time mode:", "Time limit:", "1st move:", "My skill:", "Board view:", "Snd mode:", "Snd volme:", "Keypad:", "Lights:"};

    /**
     * Appended as menu items by AboutScreen and SettingsPage.
     */
    static final String[] mainMenu = {"Start !", "Settings", "About", "Help"};
    static final String[] gameCommands = {"Switch  sides", "Invert  board", "Skill stronger", "Skill weaker"};
    static final String[] userLabels = {"User Name:", "Code:"};
    /**
     * The short about text is shown on screens under 160 pixels tall.
     */
    static final String[] aboutText = {"<a>Version 1.0.3 May 2003",
    	"<v>By <l>Example Soft",
    	"<tr>www.examplesoft.example",
    	"<v>Support: <l>Jane Doe",
    	"<tr>support@examplesoft.example",
    	"<v>Consult help pages and",
    	"manual for instructions."};
    /**
     * Shown on taller screens. AboutScreen.verifyAboutText sums these characters, so any edit here
     * changes its result.
     */
    static final String[] aboutTextFull = {"<a>Version 1.0.3 May 2003",
    	"<v>By <l>Example Soft",
    	"<tr>www.examplesoft.example",
    	"<v>Application site:",
    	"<tr>drgg.examplesoft.example",
    	"<v>Support: <l>Jane Doe",
    	"<tr>support@examplesoft.example",
    	"<v>Consult help pages and",
    	"manual for instructions."};
    static final String[] gameMessages = {"Quit game ?", "You Won!", "I Won!", "Draw", "Aborted"};
    static final String[] registeredText = {
    	"<vl>User name and code have",
    	"<l>been recorded.",
    	"<v>To activate your registra-",
    	"tion  details,  you  need to",
    	"quit and restart the appli-",
    	"cation.",
    	"<vl>Thank you for purchasing",
    	"<l>Draughts Galore",
    	"<vl>Enjoy !",
    	"<v>Example Soft."};
    static final String[] helpKeysTitles = {
    	"Use arrow keys/joystick:",
    	"<v><l>Left <dt>Prev help page",
    	"<l>Right<dt>Next help page",
    	"<l>Down<dt>Scroll down",
    	"<l>Up    <dt>Scroll up",
    	"<v>For complete instructions",
    	"refer to the manual:",
    	"<tr>drgg.examplesoft.example",
    	"<v>Support email:",
    	"<tr>support@examplesoft.example"};
    static final String[] helpMoveText = {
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
    	"respectively."};
    static final String[] helpKeyText = {
    	"<l>[..]<d> Standard layout",
    	"<a>[..]<d> Nokia 3650 layout",
    	"", // empty line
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
    	"<l>[#] <a>[5]<d> Sound On/Off"};
    static final String[] helpSettingsText = {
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
    	"when application starts."};
    static final String[] registrationText = {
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
    	"game prematurely."};
    /**
     * HelpPageScreen takes the page count from this array and indexes helpTitles with the same
     * page number. The two arrays must therefore have the same length and order.
     */
    static final String[][] helpPages = {helpKeysTitles, helpMoveText, helpKeyText, helpSettingsText, registrationText};
    static final String[] helpTitles = {"Operating Help Pages.", "How to Play", "Key actions", "To change Settings ...", "Registration"};

    /**
     * The private constructor keeps the class from being instantiated, since it only holds static
     * data.
     */
    private Texts() {}
}
