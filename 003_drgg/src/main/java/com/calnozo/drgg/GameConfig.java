/*
 * Holds the game's settings in static fields, fills them from numbered presets and defaults, and
 * keeps them in a record store between runs. resetDefaults applies preset 1 and then sets the
 * player options. setPreset sets the board size and rule flags and then calls Geometry.resetBoard
 * so the board follows them. saveGame writes the settings as single bytes into record 1, and a
 * space-padded device id, name and code into record 2. loadGame reads both records back and sets
 * root.registered from the name and code. saveGame relies on imei, which only loadGame assigns, so
 * loadGame has to run first.
 */
package com.calnozo.drgg;

import java.util.Random;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameConfig {

    private GameConfig() {
    }

    public static int timeLimitMode;
    public static boolean flyingKings;
    public static boolean longLanding;
    public static boolean menCaptureBackward;
    public static boolean promoteMidCapture;
    public static boolean majorityRule;
    public static boolean removeAtOnce;
    public static boolean preferKingCaptures;
    public static boolean mirroredBoard;
    public static int boardDim;
    public static int boardColumns;
    public static int hintLevel;
    public static int playerSide;
    public static int undoLimit;
    public static int preset;
    public static int timerMode;
    public static int soundMode;
    public static int animSpeed;
    public static boolean blackMovesFirst;
    public static int turnMode;
    public static int boardSize;
    public static int aiDepth;
    public static int emptyRowPairs;

    /**
     * Trimmed value of the IMEI system property, or an empty string when the property is absent;
     * used as the first 16 characters of record 2.
     */
    private static String imei;

    /** Set all defaults */
    public static void resetDefaults() {
        // Rule and board fields come from preset 1; the assignments below set only player options,
        // so they do not undo the preset.
        setPreset(1);

        hintLevel = 0;
        timeLimitMode = 0;
        playerSide = 0;
        aiDepth = 2;
        boardSize = 2;

        soundMode = 1;
        animSpeed = 1;
        timerMode = 1;
        turnMode = 2;
        undoLimit = 1;
    }

    /**
     * Set predefined combinations of parameters.
     * @param id ID = 0..6
     */
    public static void setPreset(int id) {
        // The id is stored even when it is outside 0..6; in that case every rule field keeps its
        // previous value, but the board is still reset.
        preset = id;
        switch (preset) {
            case 0:
                boardColumns = 10;
                boardDim = 10;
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
                boardColumns = 8;
                boardDim = 8;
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
                boardColumns = 8;
                boardDim = 8;
                emptyRowPairs = 1;

                blackMovesFirst = false;
                flyingKings = true;
                longLanding = true;
                menCaptureBackward = false;
                promoteMidCapture = false;
                majorityRule = true;
                preferKingCaptures = true;
                mirroredBoard = true;
                removeAtOnce = false;
                break;
            case 3:
                boardColumns = 8;
                boardDim = 8;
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
                boardColumns = 8;
                boardDim = 8;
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
                boardColumns = 8;
                boardDim = 8;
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
                boardColumns = 8;
                boardDim = 8;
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
            default:
                break;
        }
        // Runs after the flags for every id, so the board always reflects the current rules.
        Geometry.resetBoard();
    }

    /**
     * Record ids start at 1. While the store holds fewer than pos - 1 records, one-byte filler
     * records are added so that the next addRecord gets id pos. Example: an empty store with pos 2
     * gets one filler (sz goes from 0 to 1), and then rec is added as record 2. When the store
     * already holds pos or more records, record pos is overwritten in place.
     */
    public static void writeRecord(RecordStore db, int pos, byte[] rec) throws RecordStoreException {
        byte[] base = null;
        int sz = (db.getNumRecords());
        for (; sz < pos - 1; ++sz) {
            if (null == base) {
                base = new byte[1];
            }
            db.addRecord(base, 0, base.length);
        }
        if (sz < pos) {
            db.addRecord(rec, 0, rec.length);
        } else {
            db.setRecord(pos, rec, 0, rec.length);
        }
    }

    /**
     * A missing record id gives null instead of an exception; other store errors still propagate
     * to the caller.
     */
    public static byte[] readRecord(RecordStore db, int pos) throws RecordStoreException {
        try {
            return db.getRecord(pos);
        } catch (InvalidRecordIDException x) {
            return null;
        }
    }

    /**
     * Accepts null, so catch blocks can call it before the store was opened; errors while closing
     * are ignored.
     */
    public static void closeStore(RecordStore db) {
        if (null != db) {
            try {
                db.closeRecordStore();
            } catch (RecordStoreException x) {
            }
        }
    }

    /** Save current settings. */
    public static boolean saveGame(DrgMain root) {
        RecordStore db = null;
        try {
            db = RecordStore.openRecordStore("DrgG.db", true);

            // Only offsets 1..21 (odd) and 41, 42 are used; each value is cast to a byte, so it
            // must lie in -128..127 to be read back unchanged.
            byte[] rec = new byte[120];
            for (int i = 0; i < rec.length; ++i) {
                rec[i] = 0;
            }
            rec[1] = (byte) GameConfig.preset;
            rec[3] = (byte) GameConfig.playerSide;
            rec[5] = (byte) GameConfig.boardSize;
            rec[7] = (byte) GameConfig.aiDepth;
            rec[9] = (byte) GameConfig.soundMode;

            rec[11] = (byte) GameConfig.timerMode;
            rec[13] = (byte) GameConfig.animSpeed;
            rec[15] = (byte) GameConfig.undoLimit;
            rec[17] = (byte) GameConfig.hintLevel;
            rec[19] = (byte) GameConfig.turnMode;
            rec[21] = (byte) GameConfig.timeLimitMode;

            rec[41] = (byte) root.screenId;
            rec[42] = (byte) root.helpPage;
            writeRecord(db, 1, rec);

            // Pads the id to at least 16 characters and the name to at least 12 (for example, a
            // 5-character name gets 7 spaces). Longer values are kept whole, so the fixed offsets
            // that loadGame reads assume id ≤ 16 and name ≤ 12 characters.
            String pad = imei;
            for (int i = 16 - pad.length(); --i >= 0;) {
                pad = new StringBuffer().append(pad).append(" ").toString();
            }
            String name = root.name;
            for (int i = 12 - name.length(); --i >= 0;) {
                name = new StringBuffer().append(name).append(" ").toString();
            }

            // Record 2 is laid out as id (0..15), name (16..27), then the code from offset 28 to
            // the end, written with the platform's default encoding.
            String code = new StringBuffer().append(pad).append(name).append(root.code).toString();
            writeRecord(db, 2, code.getBytes());
            closeStore(db);
            return true;
        } catch (Exception x) {
            closeStore(db);
        }
        return false;
    }

    /**
     * Load current settings.
     * @return 'true' if okay
     */
    public static boolean loadGame(DrgMain root) {
        RecordStore db = null;

        // Cleared before any reading, so every failure path leaves the player unregistered and on
        // screen 1.
        root.code = "";
        root.name = "";
        root.registered = false;
        root.screenId = 1;
        root.helpPage = 0;

        imei = System.getProperty("IMEI");
        if (null == imei) {
            imei = "";
        } else {
            imei = imei.trim();
        }

        // Defaults are set first, so a missing store or a short record leaves them in effect.
        resetDefaults();
        try {
            // false: the store is not created here; when it is absent,
            // RecordStoreNotFoundException returns false with the defaults in place.
            db = RecordStore.openRecordStore("DrgG.db", false);

            byte[] rec = readRecord(db, 1);
            if (rec.length >= 4) {
                // The preset goes through setPreset, so the rule flags and the board are rebuilt
                // from the id instead of being stored themselves.
                setPreset(rec[1]);
                GameConfig.playerSide = rec[3];
                GameConfig.boardSize = rec[5];
                GameConfig.aiDepth = rec[7];
                GameConfig.soundMode = rec[9];

                GameConfig.timerMode = rec[11];
                GameConfig.animSpeed = rec[13];
                GameConfig.undoLimit = rec[15];

                GameConfig.hintLevel = rec[17];
                GameConfig.turnMode = rec[19];
                GameConfig.timeLimitMode = rec[21];

                root.screenId = rec[41];
                root.helpPage = rec[42];
                // Screen 20 (the text screen) is not resumed; startup then goes to screen 1.
                if (root.screenId == 20) {
                    root.screenId = 1;
                }
            }

            rec = readRecord(db, 2);
            closeStore(db);
            int end = rec.length;
            // 34 = 16 id characters + 12 name characters + at least 6 code characters, which is
            // also the shortest key that checkCode accepts.
            if (end >= 34) {
                String key = (new String(rec, 0, 16)).trim();
                // A record saved under a different device id is ignored, so name and code stay
                // empty.
                if (key.equals(imei)) {
                    root.name = (new String(rec, 16, 12)).trim();
                    root.code = new String(rec, 28, end - 28);
                    // The 12-character name is decoded as the registration value. Its first
                    // decoded number is the expected checksum and its second seeds the check; the
                    // code is upper-cased before checking.
                    int[] vals = decodeCode(root.name);
                    if (vals != null) {
                        root.registered = checkCode(root.code.toUpperCase(), vals[0], vals[1]);
                    }
                    // Returns true once the device id matches, whether or not the registration
                    // check passed.
                    return true;
                }
            }
            root.name = "";
        } catch (RecordStoreNotFoundException x) {
            return false; // no saved settings yet
        } catch (Exception x) {
            closeStore(db);
        }
        return false;
    }

    /**
     * Maps a 32-symbol alphabet to 0..31: letters, in either case, to 0..25 and digits '2'..'7' to
     * 26..31; anything else gives -1. Example: 'c' gives 2 and '5' gives 29.
     */
    private static int charValue(char ch) {

        if (ch >= 'A' && ch <= 'Z') {
            return ch - 'A';
        }
        if (ch >= 'a' && ch <= 'z') {
            return ch - 'a';
        }
        if (ch >= '2' && ch <= '7') {
            return 0x1A + (ch - '2'); // shift = 26
        }
        return -1;
    }

    /**
     * Decode normalized registration code from ASCII representation
     *
     * @param code registration code
     * @return array of (code value, check value), or <CODE>null</CODE> if the code is invalid
     */
    public static int[] decodeCode(String code) {

        short bits = 0;
        short xcnt = 0;
        short ycnt = 0;
        char[] xs = new char[8];
        char[] ys = new char[4];

        if (code.length() != 12) {
            return null;
        }
        // Characters at positions 1, 4, 7 and 10 go to ys and the other eight go to xs.
        for (short i = 0; i < 12; ++i) {
            char ch = code.charAt(i);
            if (i % 3 == 1) {
                ys[ycnt++] = ch;
            } else {
                xs[xcnt++] = ch;
            }
        }

        int sum2 = 0;
        // All four ys values must sum to a multiple of 32. Only ys[2], ys[1] and ys[0] are shifted
        // into bits, in that order, so ys[0] ends up in the lowest five bits (15 bits in all).
        for (short i = 3; i >= 0; --i) {
            int n = charValue(ys[i]);
            if (n < 0) {
                return null;
            }
            sum2 += n;
            if (i < 3) {
                bits = (short) ((bits << 5) | n);
            }
        }
        if ((sum2 & 31) != 0) {
            return null;
        }

        int x = 0;
        int sum = 0;
        // The eight xs values must also sum to a multiple of 32. xs[6] down to xs[0] are shifted
        // into x, and xs[7] serves only as the check. If xs[6] has bit 2 set, that bit becomes bit
        // 15 of bits, which makes the short negative, and only its low two bits stay in x.
        for (short i = 7; i >= 0; --i) {
            int n = charValue(xs[i]);
            if (n < 0) {
                return null;
            }
            sum += n;
            if (i < 7) {
                if (i == 6 && (0 != (n & 4))) {
                    bits |= (1 << 15);
                    n &= 3;
                }
                x = (x << 5) | n;
            }
        }
        if ((sum & 31) != 0) {
            return null;
        }

        // Example: "AAAAAAAAAAAA" decodes every character to 0, both sums are 0, and the result is
        // {0, 0}.
        int[] xy = new int[2];
        xy[0] = x;
        xy[1] = bits;
        return xy;
    }

    /** Verify validity of code matching */
    public static boolean checkCode(String key, int n, int x) {

        // Seeds java.util.Random with a 64-bit value built from x and its complement and combined
        // with two fixed constants. For each key character, chksum is rotated left by 2 bits, the
        // character code is added, and the next random int is XORed in. Because the seed is fixed,
        // the same key and x always give the same checksum, which must equal n.
        int chksum = 0;
        int len = key.length();
        if (len < 6) {
            return false;
        }

        int rseed = ~x;
        int rseed1 = (x << 16) | (rseed & 0xFFFF);
        long rseed2 = ((long) (rseed & 0xFFFF) << 16) | x;
        long rseed3 = rseed1;
        rseed3 ^= 0x44726747;
        rseed3 <<= 32;
        rseed3 |= rseed2;
        rseed3 ^= 0x616C0606;

        Random r = new Random(rseed3);
        for (int ch, i = 0; i < len; ++i) {
            ch = key.charAt(i);
            chksum = (chksum << 2) | ((chksum >>> 30) & 3);
            chksum += ch;
            chksum ^= r.nextInt();
        }
        return (n == chksum);
    }
}
