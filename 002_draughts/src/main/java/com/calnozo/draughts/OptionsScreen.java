package com.calnozo.draughts;

/**
 * Display values in menu for the range of supported
 * settings that user can choose.
 */
public class OptionsScreen extends ListScreen {

  private int canvasOffset;
  private boolean hasKeypad;
  private int keypadIndex;
  private boolean hasSoundMode;
  private boolean hasVolume;
  private int lightsIndex;

  public OptionsScreen(DrgMain aApp) {
    super(aApp);
  }

  public void onShow() {
    int totalHeight = super.height;
    // Space taken by the canvas offset is removed from the list height.
    canvasOffset = super.gameCanvas.getOffset();
    if (canvasOffset > 0) totalHeight -= canvasOffset;
    // The last four labels are optional rows. Each enabled feature adds one, and the volume row
    // exists only with the sound mode row.
    int num = Texts.settingLabels.length - 4;
    hasSoundMode = super.app.sound.isAvailable();
    if (hasSoundMode) {
      num++;
      hasVolume = super.app.sound.canInterrupt();
      if (hasVolume) num++;
    }
    hasKeypad = false;
    lightsIndex = -1;
    String[] labels = new String[Texts.settingLabels.length];
    System.arraycopy(Texts.settingLabels, 0, labels, 0, labels.length);
    if (super.gameCanvas.hasMenu() && (super.width >= 176)) {
      hasKeypad = true;
      keypadIndex = num++;
      labels[keypadIndex] = Texts.settingLabels[9];
    }
    if (super.app.screen.gameCanvas.hasBacklight()) {
      lightsIndex = num++;
      // The lights row takes the next free index and copies label 10 there, in this screen's copy
      // of the labels, so the shared label array stays as it is.
      labels[lightsIndex] = Texts.settingLabels[10];
    }
    super.setBounds(2, 2, super.width - 4, totalHeight - 4);
    super.setItems(labels, num, super.app.selectedSetting);
    super.setValue(0, new CyclicIndex(Texts.variantNames, GameStore.difficulty));
    super.setValue(1, new CyclicIndex(Texts.yesNoOptions, GameStore.level));
    super.setValue(3, new CyclicIndex(Texts.timeLimitOptions, GameStore.stage));
    super.setValue(4, new CyclicIndex(Texts.playerTypes, GameStore.bonus));
    super.setValue(5, new CyclicIndex(Texts.skillLevels, GameStore.lives));
    super.setValue(6, new CyclicIndex(Texts.boardViewOptions, GameStore.colorScheme));
    super.setValue(2, new CyclicIndex(Texts.timeModeOptions, GameStore.sound));
    if (hasSoundMode) {
      super.setValue(7, new CyclicIndex(Texts.soundModes, GameStore.hintCount));
      if (hasVolume) super.setValue(8, new CyclicIndex(Texts.volumeLevels, GameStore.timerMode));
    }
    if (hasKeypad) super.setValue(keypadIndex, new CyclicIndex(Texts.keypadLayouts, GameStore.speed));
    if (lightsIndex >= 0) super.setValue(lightsIndex, new CyclicIndex(Texts.lightModes, GameStore.hints));
    super.buildMenu(Texts.menuItems);
  }

  protected int screenId() { return 0; }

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
    if (hasSoundMode) {
      GameStore.hintCount = super.getValue(7);
      if (hasVolume) GameStore.timerMode = super.getValue(8);
    }
    if (hasKeypad) GameStore.speed = super.getValue(keypadIndex);
    if (lightsIndex >= 0) GameStore.hints = super.getValue(lightsIndex);
    super.app.selectedSetting = super.selected;
  }
}
