/*
 * Builds the settings menu from a copy of Texts.settingLabels and gives each row a CyclicIndex
 * over its choices, starting from a GameConfig field. onHide writes the chosen values back. The
 * sound, volume, keypad and backlight rows appear only when the device supports them. build
 * records those decisions in hasSound, hasVolume, keypadIndex and lightsIndex, and onHide relies
 * on the same fields, so build must run first.
 */
package com.calnozo.dragon;

class SettingsPage extends MenuScreen {
	private int reserved;
	private boolean hasSound, hasVolume;
	private int keypadIndex, lightsIndex;

	SettingsPage(DrgMain app) {
		super(app);
	}

	public void build() {
		int bottom = height;
		// A positive height is reserved at the bottom.
		reserved = gameCanvas.reservedHeight();
		if (reserved > 0)
			bottom -= reserved;
		// Seven rows (0 to 6) are always shown. Sound adds row 7 and volume adds row 8.
		int count = Texts.settingLabels.length - 4;
		hasSound = main.sound.isAvailable();
		if (hasSound) {
			count++;
			hasVolume = main.sound.isEnabled();
			if (hasVolume)
				count++;
		}
		keypadIndex = -1;
		lightsIndex = -1;
		String[] labels = new String[Texts.settingLabels.length];
		System.arraycopy(Texts.settingLabels, 0, labels, 0, labels.length);

		if (gameCanvas.hasPointer()) {
			if (width >= 176) {
				// Takes the next free index and copies "Keypad:" into that label slot, as below.
				keypadIndex = count++;
				labels[keypadIndex] = Texts.settingLabels[9];
			}
		}
		if (main.screen.gameCanvas.hasBacklight()) {
			// Takes the next free index and copies "Lights:" into that label slot, in this page's
			// copy of the labels, so the shared array keeps "Keypad:" at 9.
			lightsIndex = count++;
			labels[lightsIndex] = Texts.settingLabels[10];
		}

		super.setBounds(2, 2, width - 4, bottom - 4);
		super.setItems(labels, count, main.selectedSetting);

		setOption(0, new CyclicIndex(Texts.ruleSets, GameConfig.mode));
		setOption(1, new CyclicIndex(Texts.yesNo, GameConfig.moves));
		setOption(3, new CyclicIndex(Texts.timeModes, GameConfig.coins));
		setOption(4, new CyclicIndex(Texts.players, GameConfig.level));
		setOption(5, new CyclicIndex(Texts.skillLevels, GameConfig.hintCount));
		setOption(6, new CyclicIndex(Texts.sides, GameConfig.timer));
		setOption(2, new CyclicIndex(Texts.moveModes, GameConfig.penalty));
		if (hasSound) {
			setOption(7, new CyclicIndex(Texts.soundModes, GameConfig.gems));
			if (hasVolume)
				setOption(8, new CyclicIndex(Texts.volumes, GameConfig.skill));
		}
		if (keypadIndex >= 0)
			setOption(keypadIndex, new CyclicIndex(Texts.keypadLayouts,
					GameConfig.startState));
		if (lightsIndex >= 0)
			setOption(lightsIndex, new CyclicIndex(Texts.backlightModes,
					GameConfig.speed));

		super.addItems(Texts.mainMenu);
	}

	protected int screenId() {
		return 0;
	}

	protected void onHide() {
		// The rules choice goes through applyMode rather than a plain assignment. Each other field
		// takes its row's index as-is.
		GameConfig.applyMode(super.optionValue(0));
		GameConfig.moves = super.optionValue(1);
		GameConfig.penalty = super.optionValue(2);
		GameConfig.coins = super.optionValue(3);
		GameConfig.level = super.optionValue(4);
		GameConfig.hintCount = super.optionValue(5);
		GameConfig.timer = super.optionValue(6);
		if (hasSound) {
			GameConfig.gems = super.optionValue(7);
			if (hasVolume)
				GameConfig.skill = super.optionValue(8);
		}
		if (keypadIndex >= 0)
			GameConfig.startState = super.optionValue(keypadIndex);
		if (lightsIndex >= 0)
			GameConfig.speed = super.optionValue(lightsIndex);

		// Stores the highlighted row so the next build reopens on it.
		main.selectedSetting = super.selected;
	}
}
