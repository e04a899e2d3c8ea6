package com.calnozo.drgg;

/**
 * The keypad of the game screen. Each row pairs a key character with an action code from the
 * same 0 to 10 numbering that GameScreen.performAction switches on.
 */
public interface KeyMap
{
    int[][] mappings = {
        {'1', 0}, // up-left
        {'2', 9}, // redo
        {'3', 1}, // up-right
        {'4', 2}, // previous cell
        {'5', 3}, // select
        {'6', 4}, // next cell
        {'7', 5}, // down-left
        {'8', 8}, // undo
        {'9', 6}, // down-right
        {'*', 7}, // clear selection
        {'#', 10}, // toggle move beeps
    };
}
