/*
 * Holds the settings and the rule variant as static fields, and stores them in the RecordStore
 * "DrgG.db". applyMode copies one of seven rule sets into the fields and then calls
 * BoardCodec.initLayout, so board sizes follow the mode. loadGame resets everything to defaults,
 * then reads record 1 (settings at odd offsets plus the screen and help page) and record 2 (a
 * 16-character id, a 12-character message and a label); saveGame writes the same layout. The
 * message and label are kept only when the stored id matches the trimmed IMEI system property, and
 * RegistrationScreen.validate then sets hasSavedGame.
 */
package com.calnozo.dragon;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

final class GameConfig {

    /**
     * Each of these is saved as a single byte of record 1, so values outside -128..127 do not come
     * back unchanged after a save.
     */
    static int mode;
    static int moves;
    static int coins;
    static int level;
    static int hintCount;
    static int startState;
    static int gems;
    static int skill;
    static int timer;
    static int penalty;
    static int speed;

    /**
     * Board rules, set only by applyMode. MoveGenerator reads flyingKings, longLanding,
     * menCaptureBackward and removeAtOnce. BoardCodec reads the sizes, mirroredBoard,
     * blackMovesFirst and removeAtOnce.
     */
    static int rows;
    static int cols;
    static int emptyRowPairs;
    static boolean blackMovesFirst;
    static boolean flyingKings;
    static boolean longLanding;
    static boolean menCaptureBackward;
    static boolean promoteMidCapture;
    static boolean majorityRule;
    static boolean preferKingCaptures;
    static boolean mirroredBoard;
    static boolean removeAtOnce;

    /**
     * Trimmed value of the IMEI property, or an empty string when it is absent; loadGame sets it
     * and saveGame writes it.
     */
    private static String deviceId;

    private GameConfig() {
    }

    static void resetDefaults() {
        // Mode 1 is 8x8 with blackMovesFirst set and flyingKings off.
        applyMode(1);
        moves = 0;
        coins = 0;
        level = 0;
        startState = 2;
        hintCount = 2;
        gems = 1;
        skill = 1;
        timer = 1;
        penalty = 2;
        speed = 1;
    }

    /**
     * An id outside 0..6 keeps the previous values, but initLayout still runs. Any change to rows,
     * cols, emptyRowPairs, mirroredBoard or blackMovesFirst has to pass through here so that BoardCodec sizes
     * follow.
     */
    static void applyMode(int newMode) {
        mode = newMode;
        switch (mode) {
            default:
                break;
            case 0:
                // The only 10x10 set: halfStride 5, cellCount 50, pieceCount 20 per side and
                // packedBytes (120 + 10 + 7) / 8 = 17.
                rows = 10;
                cols = 10;
                emptyRowPairs = 1;
                blackMovesFirst = false;
                flyingKings = true;
                longLanding = true;
                menCaptureBackward = true;
                promoteMidCapture = false;
                majorityRule = true;
                preferKingCaptures = false;
                mirroredBoard = false;
                removeAtOnce = false;
                break;
            case 1:
                rows = 8;
                cols = 8;
                emptyRowPairs = 1;
                blackMovesFirst = true;
                flyingKings = false;
                longLanding = false;
                menCaptureBackward = false;
                promoteMidCapture = false;
                majorityRule = false;
                preferKingCaptures = false;
                mirroredBoard = false;
                removeAtOnce = false;
                break;
            case 2:
                rows = 8;
                cols = 8;
                emptyRowPairs = 1;
                blackMovesFirst = false;
                flyingKings = true;
                longLanding = true;
                menCaptureBackward = false;
                promoteMidCapture = false;
                majorityRule = true;
                preferKingCaptures = true;
                // mirroredBoard makes parityFlip 1, so play moves to the other colour of squares.
                mirroredBoard = true;
                removeAtOnce = false;
                break;
            case 3:
                rows = 8;
                cols = 8;
                emptyRowPairs = 1;
                blackMovesFirst = false;
                flyingKings = true;
                longLanding = true;
                menCaptureBackward = true;
                promoteMidCapture = true;
                majorityRule = false;
                preferKingCaptures = false;
                mirroredBoard = false;
                removeAtOnce = false;
                break;
            case 4:
                rows = 8;
                cols = 8;
                emptyRowPairs = 1;
                blackMovesFirst = false;
                flyingKings = true;
                longLanding = true;
                menCaptureBackward = true;
                promoteMidCapture = false;
                majorityRule = true;
                preferKingCaptures = false;
                mirroredBoard = false;
                removeAtOnce = false;
                break;
            case 5:
                rows = 8;
                cols = 8;
                // Two empty line pairs leave 8 pieces per side on 8x8, and packedBytes falls to 8.
                // This is also the only set with removeAtOnce.
                emptyRowPairs = 2;
                blackMovesFirst = false;
                flyingKings = true;
                longLanding = false;
                menCaptureBackward = false;
                promoteMidCapture = false;
                majorityRule = false;
                preferKingCaptures = false;
                mirroredBoard = false;
                removeAtOnce = true;
                break;
            case 6:
                rows = 8;
                cols = 8;
                emptyRowPairs = 1;
                blackMovesFirst = true;
                flyingKings = true;
                longLanding = true;
                menCaptureBackward = true;
                promoteMidCapture = false;
                majorityRule = false;
                preferKingCaptures = false;
                mirroredBoard = false;
                removeAtOnce = false;
                break;
        }
        BoardCodec.initLayout();
    }

    // Pads the store with one-byte records until the given record id exists
    static void writeRecord(RecordStore store, int recordId, byte[] data) throws RecordStoreException {
        // Record ids are handed out in order starting at 1, so adding one-byte records until there
        // are recordId - 1 makes the next addRecord get recordId. This holds only while no record
        // has been deleted. Example: an empty store and recordId 2 get one pad record, then the
        // data as record 2. An existing recordId is overwritten with setRecord instead.
        byte[] padding = null;
        int numRecords;
        for (numRecords = store.getNumRecords(); numRecords < recordId - 1; ++numRecords) {
            if (padding == null) {
                padding = new byte[1];
            }
            store.addRecord(padding, 0, 1);
        }
        if (numRecords < recordId) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(recordId, data, 0, data.length);
        }
    }

    /**
     * A missing record gives null; other RecordStoreExceptions go to the caller.
     */
    static byte[] readRecord(RecordStore store, int recordId) throws RecordStoreException {
        try {
            return store.getRecord(recordId);
        } catch (InvalidRecordIDException ex) {
            return null;
        }
    }

    /**
     * Accepts null and ignores failures to close.
     */
    static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
        }
    }

    /**
     * Record 1 is a 120-byte array with each setting cast to one byte. Record 2 is the id padded
     * with spaces to 16 characters, the message padded to 12, and then the label. Any exception
     * closes the store and returns false.
     */
    static boolean saveGame(DrgMain main) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("DrgG.db", true);
            byte[] bytes = new byte[120];
            for (int i = 0; i < 120; i++) {
                bytes[i] = 0;
            }
            bytes[1] = (byte) mode;
            bytes[3] = (byte) level;
            bytes[5] = (byte) hintCount;
            bytes[7] = (byte) startState;
            bytes[9] = (byte) gems;
            bytes[11] = (byte) timer;
            bytes[13] = (byte) skill;
            bytes[15] = (byte) speed;
            bytes[17] = (byte) moves;
            bytes[19] = (byte) penalty;
            bytes[21] = (byte) coins;
            bytes[41] = (byte) main.savedScreen;
            bytes[42] = (byte) main.helpPage;
            writeRecord(store, 1, bytes);
            String paddedId = deviceId;
            int idPad = 16 - paddedId.length();
            while (--idPad >= 0) {
                paddedId = new StringBuffer().append(paddedId).append(" ").toString();
            }
            String paddedName = main.message;
            int namePad = 12 - paddedName.length();
            while (--namePad >= 0) {
                paddedName = new StringBuffer().append(paddedName).append(" ").toString();
            }
            writeRecord(store, 2, new StringBuffer().append(paddedId).append(paddedName).append(main.label).toString().getBytes());
            closeStore(store);
            return true;
        } catch (Exception ex) {
            closeStore(store);
            return false;
        }
    }

    /**
     * Fields are set to defaults first, so any part that cannot be read keeps them.
     */
    static boolean loadGame(DrgMain main) {
        RecordStore store = null;
        boolean loaded = false;
        main.label = "";
        main.message = "";
        main.hasSavedGame = false;
        main.savedScreen = 1;
        main.helpPage = 0;
        deviceId = System.getProperty("IMEI");
        if (deviceId == null) {
            deviceId = "";
        } else {
            deviceId = deviceId.trim();
        }
        resetDefaults();
        try {
            // Opened without create: when no store exists, the exception is swallowed, nothing is
            // read and false is returned.
            store = RecordStore.openRecordStore("DrgG.db", false);
            byte[] bytes = readRecord(store, 1);
            int length = bytes.length;
            if (length >= 4) {
                applyMode(bytes[1]);
                level = bytes[3];
                hintCount = bytes[5];
                startState = bytes[7];
                gems = bytes[9];
                timer = bytes[11];
                skill = bytes[13];
                speed = bytes[15];
                moves = bytes[17];
                penalty = bytes[19];
                coins = bytes[21];
                main.savedScreen = bytes[41];
                main.helpPage = bytes[42];
                // Screen 20 is never restored at start; screen 1 is used instead.
                if (main.savedScreen == 20) {
                    main.savedScreen = 1;
                }
            }
            bytes = readRecord(store, 2);
            closeStore(store);
            length = bytes.length;
            if (length >= 34) {
                // The first 16 bytes hold the id, the next 12 the message and the rest the label,
                // matching saveGame.
                String storedId = new String(bytes, 0, 16).trim();
                if (storedId.equals(deviceId)) {
                    main.message = new String(bytes, 16, 12).trim();
                    main.label = new String(bytes, 28, length - 28);
                }
            }
            // Reached only when both records were read without an exception.
            loaded = true;
        } catch (RecordStoreNotFoundException ex) {
        } catch (Exception ex) {
            closeStore(store);
        }
        // Runs whether or not the load succeeded.
        main.hasSavedGame = RegistrationScreen.validate(main);
        return loaded;
    }
}
