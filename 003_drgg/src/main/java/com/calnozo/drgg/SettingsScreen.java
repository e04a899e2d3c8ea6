/*
 * Main-menu screen with one row per setting. start gives each row a CyclicIndex over that row's
 * labels, starting at the current GameConfig value. beforeLeaving reads every row back by index
 * into the same fields. Row numbers must match in both methods.
 */
package com.calnozo.drgg;

/**
 * Screen 1, the main menu: a row per setting, written back to GameConfig in beforeLeaving.
 */
public class SettingsScreen extends MenuScreen {

    public SettingsScreen(DrgMain midlet) {
        super(midlet);
    }

    protected int screenId() {
        return 1;
    }

    public void start() {
        super.setItems(Labels.names, Labels.names.length, 0);
        super.setValue(0, new CyclicIndex(Labels.descriptions, GameConfig.preset));
        super.setValue(1, new CyclicIndex(Labels.yesNo, GameConfig.hintLevel));
        super.setValue(2, new CyclicIndex(Labels.moveModes, GameConfig.turnMode));
        super.setValue(3, new CyclicIndex(Labels.timeModes, GameConfig.timeLimitMode));
        super.setValue(4, new CyclicIndex(Labels.players, GameConfig.playerSide));
        super.setValue(5, new CyclicIndex(Labels.skillLevels, GameConfig.boardSize));
        super.setValue(6, new CyclicIndex(Labels.sides, GameConfig.timerMode));
        super.setValue(7, new CyclicIndex(Labels.soundModes, GameConfig.soundMode));
        super.setMenuItems(Labels.menuItems);
    }

    protected void beforeLeaving() {
        // The preset goes through setPreset, unlike the other rows, which are assigned directly.
        GameConfig.setPreset(super.getValue(0));
        GameConfig.hintLevel = super.getValue(1);
        GameConfig.turnMode = super.getValue(2);
        GameConfig.timeLimitMode = super.getValue(3);
        GameConfig.playerSide = super.getValue(4);
        GameConfig.boardSize = super.getValue(5);
        GameConfig.timerMode = super.getValue(6);
        GameConfig.soundMode = super.getValue(7);
    }
}
