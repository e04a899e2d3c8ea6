package com.calnozo.draughts;

/**
 * Display values in menu for the range of supported
 * settings that user can choose.
 */
public class OptionsScreen extends ListScreen {

  private int screenHeight;
  private boolean hasSound;
  private int soundIndex;
  private boolean hasUndo;
  private boolean hasHint;
  private int helpIndex;

  public OptionsScreen(DrgMain aApp) {
    super(aApp);
  }

  public void onShow() {
    int totalHeight = super.height;
    // Space taken by the canvas offset is removed from the list height.
    screenHeight = super.gameCanvas.getOffset();
    if (screenHeight > 0) totalHeight -= screenHeight;
    // The last four labels are optional rows. Each enabled feature adds one, and the hint row
    // exists only with undo.
    int num = Texts.settingLabels.length - 4;
    hasUndo = super.app.view.isAvailable();
    if (hasUndo) {
      num++;
      hasHint = super.app.view.canInterrupt();
      if (hasHint) num++;
    }
    hasSound = false;
    helpIndex = -1;
    String[] labels = new String[Texts.settingLabels.length];
    System.arraycopy(Texts.settingLabels, 0, labels, 0, labels.length);
    if (super.gameCanvas.hasMenu() && (super.width >= 176)) {
      hasSound = true;
      soundIndex = num++;
      labels[soundIndex] = Texts.settingLabels[9];
    }
    if (super.app.screen.gameCanvas.hasBacklight()) {
      helpIndex = num++;
      // The help row takes the next free index and copies label 10 there, in this screen's copy
      // of the labels, so the shared label array stays as it is.
      labels[helpIndex] = Texts.settingLabels[10];
    }
    super.setBounds(2, 2, super.width - 4, totalHeight - 4);
    super.setItems(labels, num, super.app.state);
    super.setValue(0, new CyclicIndex(Texts.variantNames, GameStore.difficulty));
    super.setValue(1, new CyclicIndex(Texts.yesNoOptions, GameStore.level));
    super.setValue(3, new CyclicIndex(Texts.timeLimitOptions, GameStore.stage));
    super.setValue(4, new CyclicIndex(Texts.playerTypes, GameStore.bonus));
    super.setValue(5, new CyclicIndex(Texts.skillLevels, GameStore.lives));
    super.setValue(6, new CyclicIndex(Texts.boardViewOptions, GameStore.colorScheme));
    super.setValue(2, new CyclicIndex(Texts.timeModeOptions, GameStore.sound));
    if (hasUndo) {
      super.setValue(7, new CyclicIndex(Texts.soundModes, GameStore.hintCount));
      if (hasHint) super.setValue(8, new CyclicIndex(Texts.volumeLevels, GameStore.timerMode));
    }
    if (hasSound) super.setValue(soundIndex, new CyclicIndex(Texts.keypadLayouts, GameStore.speed));
    if (helpIndex >= 0) super.setValue(helpIndex, new CyclicIndex(Texts.lightModes, GameStore.hints));
    super.buildMenu(Texts.menuItems);
  }

  protected int currentMode() { return 0; }

  /** Store the chosen values back into the settings */
  protected void beforeAction() {
    // Optional rows are read under the same flags as in onShow so their indexes match.
    GameStore.setDifficulty(super.getValue(0));
    GameStore.level = super.getValue(1);
    GameStore.sound = super.getValue(2);
    GameStore.stage = super.getValue(3);
    GameStore.bonus = super.getValue(4);
    GameStore.lives = super.getValue(5);
    GameStore.colorScheme = super.getValue(6);
    if (hasUndo) {
      GameStore.hintCount = super.getValue(7);
      if (hasHint) GameStore.timerMode = super.getValue(8);
    }
    if (hasSound) GameStore.speed = super.getValue(soundIndex);
    if (helpIndex >= 0) GameStore.hints = super.getValue(helpIndex);
    super.app.state = super.selected;
  }
}
