/*
 * Holds every game setting in static fields and keeps them in the record store "DrgG.db". Record 1
 * is a fixed-layout byte array of the settings plus DrgMain's mode and helpPage, and record 2
 * holds the device id, the registration code and the user name. setDifficulty sets the board size
 * and the rule flags for each variant and then refreshes Board's geometry. saveGame writes the
 * deviceId that loadGame reads from the IMEI property, and DrgMain.startApp calls loadGame before
 * anything is saved. Registration codes are parsed by decodeCode and then matched to the user name
 * by checkCode.
 */
package com.calnozo.draughts;

import java.util.Random;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameStore {

    // Everything is global so we don't need a GameStore instance.
    private GameStore() {
    }

    public static int difficulty;
    public static int level;
    public static int stage;
    public static int bonus;
    public static int lives;
    public static int speed;
    public static int hintCount;
    public static int timerMode;
    public static int colorScheme;
    public static int sound;
    public static int hints;

    /**
     * These rule flags and the three board-size fields below are written only by setDifficulty.
     */
    public static boolean blackMovesFirst;
    public static boolean flyingKings;
    public static boolean longLanding;
    public static boolean menCaptureBackward;
    public static boolean promoteMidCapture;
    public static boolean majorityRule;
    public static boolean preferKingCaptures;
    public static boolean mirroredBoard;
    public static boolean removeAtOnce;

    public static int boardWidth;
    public static int boardHeight;
    public static int emptyRowPairs;

    /**
     * Byte offsets within the settings record, each two past the previous: Difficulty 1, Bonus 3,
     * Lives 5, and so on up to Stage 21, with Mode fixed at 41 and Slot at 42. Each value is
     * stored in a single byte, so anything outside -128 to 127 does not survive a save.
     */
    private static final int MarkerOff = 0;
    private static final int MarkerDifficulty = MarkerOff + 1;
    private static final int MarkerBonus = MarkerDifficulty + 2;
    private static final int MarkerLives = MarkerBonus + 2;
    private static final int MarkerSpeed = MarkerLives + 2;
    private static final int MarkerHints = MarkerSpeed + 2;
    private static final int MarkerColor = MarkerHints + 2;
    private static final int MarkerTimer = MarkerColor + 2;
    private static final int MarkerHelp = MarkerTimer + 2;
    private static final int MarkerLevel = MarkerHelp + 2;
    private static final int MarkerSound = MarkerLevel + 2;
    private static final int MarkerStage = MarkerSound + 2;
    private static final int MarkerMode = 41;
    private static final int MarkerSlot = MarkerMode + 1;
    private static final int RecordLength = 120;


    /**
     * Going through setDifficulty(1) also sets the 8x8 board and that variant's rule flags, not
     * just the difficulty value.
     */
    public static void resetDefaults() {
        setDifficulty(1);
        level = 0;
        stage = 0;
        bonus = 0;
        speed = 2;
        lives = 2;
        hintCount = 1;
        timerMode = 1;
        colorScheme = 1;
        sound = 2;
        hints = 1;
    }

    /**
     * Each case sets the board size, the number of empty row pairs and the rule flags for one
     * variant. A value outside 0 to 6 changes only difficulty and leaves the earlier board
     * settings in place. Board.initGeometry runs in every case, after the fields are set.
     */
    public static void setDifficulty(int diff) {
        difficulty = diff;
        switch (difficulty) {
            case 0:
                boardWidth = 10;
                boardHeight = 10;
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
                boardWidth = 8;
                boardHeight = 8;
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
                boardWidth = 8;
                boardHeight = 8;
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
                boardWidth = 8;
                boardHeight = 8;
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
                boardWidth = 8;
                boardHeight = 8;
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
                boardWidth = 8;
                boardHeight = 8;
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
                boardWidth = 8;
                boardHeight = 8;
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
        Board.initGeometry();
    }

    /**
     * RMS record ids start at 1. One-byte pad records are added until the next add would receive
     * id indx. For example, an empty store with indx 2 gets one pad record and then the data as
     * record 2, while a store that already holds 2 records overwrites record 2. This treats the
     * record count as the highest id in use.
     */
    public static void writeRecord(RecordStore rs, int indx, byte data[])
            throws RecordStoreException {
        int numRec = rs.getNumRecords();
        byte pad[] = null;
        while (numRec < indx-1) {
            if (pad == null)
                pad = new byte[1];
            rs.addRecord(pad, 0, 1);
            ++numRec;
        }
        if (numRec < indx)
            rs.addRecord(data, 0, data.length);
        else
            rs.setRecord(indx, data, 0, data.length);
    }

    /**
     * Returns null instead of throwing when the id does not exist; in loadGame a null here ends in
     * the general catch, which returns false.
     */
    public static byte[] readRecord(RecordStore rs, int indx)
            throws RecordStoreException {
        try {
            return rs.getRecord(indx);
        } catch(InvalidRecordIDException ex) {
            return null;
        }
    }

    /**
     * Accepts null and ignores close errors, so it can be called from catch blocks.
     */
    public static void closeStore(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch(RecordStoreException ex) {
            }
        }
    }

    /**
     * Returns true only when both records were written. Any exception closes the store and returns
     * false.
     */
    public static boolean saveGame(DrgMain main) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("DrgG.db", true);

            byte optRec[] = new byte[RecordLength];
            for(int ii = 0; ii < RecordLength; ++ii) optRec[ii] = 0;
            optRec[MarkerDifficulty] = (byte)difficulty;
            optRec[MarkerBonus] = (byte)bonus;
            optRec[MarkerLives] = (byte)lives;
            optRec[MarkerSpeed] = (byte)speed;
            optRec[MarkerHints] = (byte)hintCount;
            optRec[MarkerColor] = (byte)colorScheme;
            optRec[MarkerTimer] = (byte)timerMode;
            optRec[MarkerHelp] = (byte)hints;
            optRec[MarkerLevel] = (byte)level;
            optRec[MarkerSound] = (byte)sound;
            optRec[MarkerStage] = (byte)stage;
            optRec[MarkerMode] = (byte)main.mode;
            optRec[MarkerSlot] = (byte)main.helpPage;
            writeRecord(rs, 1, optRec);

            String data = deviceId;
            // The fixed offsets read back by loadGame hold only while the id is at most 16
            // characters and the code at most 12; shorter values are padded with spaces.
            for (int pad = 16-data.length(); --pad >= 0; ) {
                data += " ";
            }
            String code = main.regCode;
            for (int pad = 12-code.length(); --pad >= 0; ) {
                code += " ";
            }
            // getBytes uses the platform default encoding, and loadGame splits the bytes at fixed
            // offsets, so the first 28 characters must each encode to one byte.
            writeRecord(rs, 2, (data+code+main.userName).getBytes());
            closeStore(rs);
            return true;
        } catch (Exception ex) {
            closeStore(rs);
            return false;
        }
    }

    /**
     * The defaults are set before any read, so a missing store or short records leave them in
     * place. The method returns true only when record 2 exists, is long enough and matches this
     * device's id. main.resume becomes true only when the saved code also decodes and passes
     * checkCode.
     */
    public static boolean loadGame(DrgMain main) {
        RecordStore rs = null;
        main.userName = "";
        main.regCode = "";
        main.resume = false;
        main.mode = 1;
        main.helpPage = 0;
        deviceId = System.getProperty("IMEI");
        if (deviceId == null)
            deviceId = "";
        else
            deviceId = deviceId.trim();
        resetDefaults();
        try {
            rs = RecordStore.openRecordStore("DrgG.db", false);
            byte data[] = readRecord(rs, 1);
            // Records written by saveGame are 120 bytes long, so every fixed offset up to 42 is
            // present.
            if (data.length >= 4) {
                setDifficulty(data[MarkerDifficulty]);
                bonus = data[MarkerBonus];
                lives = data[MarkerLives];
                speed = data[MarkerSpeed];
                hintCount = data[MarkerHints];
                colorScheme = data[MarkerColor];
                timerMode = data[MarkerTimer];
                hints = data[MarkerHelp];
                level = data[MarkerLevel];
                sound = data[MarkerSound];
                stage = data[MarkerStage];
                main.mode = data[MarkerMode];
                main.helpPage = data[MarkerSlot];
                // A stored mode of 20 is not resumed and falls back to mode 1.
                if (main.mode == 20)
                    main.mode = 1;
            }
            data = readRecord(rs, 2);
            closeStore(rs);
            int len = data.length;
            // 34 is the 16 bytes of id plus 12 of code plus the 6-character minimum name that
            // checkCode requires.
            if (len < 34) {
                main.regCode = "";
                return false;
            }
            // Record 2 layout: bytes 0-15 are the device id, 16-27 the code, and 28 to the end the
            // user name. The id and the code are trimmed of their padding.
            String devId = new String(data, 0, 16).trim();
            if (!devId.equals(deviceId)) {
                main.regCode = "";
                return false;
            }
            main.regCode = new String(data, 16, 12).trim();
            main.userName = new String(data, 28, len-28);
            int[] parts = decodeCode(main.regCode);
            if (parts != null)
                main.resume = checkCode(main.userName.toUpperCase(), parts[0], parts[1]);
            return true;
        } catch (RecordStoreNotFoundException ex) {
            return false;
        } catch (Exception ex) {
            closeStore(rs);
            return false;
        }
    }

    /**
     * Maps A-Z and a-z to 0-25 and 2-7 to 26-31, giving 32 symbols; for example '2' gives 26 and
     * '7' gives 31. Any other character gives -1.
     */
    private static int base32Value(char c) {
        if ((c >= 'A') && (c <= 'Z'))
            return c-'A';
        if ((c >= 'a') && (c <= 'z'))
            return c-'a';
        if ((c >= '2') && (c <= '7'))
            return c-'2'+26;
        return -1;
    }

    private static String deviceId;
    
    /**
     * Splits the 12 characters into partB, the characters at positions 1, 4, 7 and 10, and partA,
     * the other 8. Each part's base-32 digits must sum to a multiple of 32. marker is built from
     * partB[2], partB[1] and partB[0], in that order from high to low bits. check is built from
     * partA[6] down to partA[0]. partB[3] and partA[7] count only toward their part's sum. The
     * method returns {check, marker}, or null for a wrong length, a bad character or a failed sum.
     */
    public static int[] decodeCode(String code) {
        if (code.length() != 12) return null;
        int sum;
        short ixA = 0;
        short ixB = 0;
        char partA[] = new char[8];
        char partB[] = new char[4];
        for(short ii = 0; ii < 12; ++ii) {
            char cc = code.charAt(ii);
            if (ii % 3 == 1) partB[ixB++] = cc;
            else partA[ixA++] = cc;
        }
        int value;
        short marker = 0;
        sum = 0;
        for (short ii = 3; ii >= 0; --ii) {
            value = base32Value(partB[ii]);
            if (value < 0) return null;
            sum += value;
            if (ii < 3) marker = (short)((marker << 5) | value);
        }
        // Tests that sum is a multiple of 32; for example a sum of 64 passes and 63 fails.
        if (sum != 32*(int)(sum/32)) return null;
        int check = 0;
        sum = 0;
        for (short ii = 7; ii >= 0; --ii) {
            value = base32Value(partA[ii]);
            if (value < 0) return null;
            sum += value;
            if (ii < 7) {
                // If bit 2 of partA[6] is set, it moves to bit 15 of marker, and the digit keeps
                // only its low two bits inside check.
                if ((ii == 6) && ((value & 4) != 0)) {
                    marker |= 0x8000;
                    value &= 3;
                }
                check = (check << 5) | value;
            }
        }
        if (sum != 32*(int)(sum/32)) return null;
        int[] result = new int[2];
        result[0] = check;
        result[1] = marker;
        return result;
    }

    /**
     * Builds a 64-bit seed from marker and its 16-bit complement mixed with two fixed constants.
     * Because java.util.Random is deterministic, the same marker always yields the same stream.
     * For each character, sum is rotated left by 2 bits, the character code is added, and the
     * result is XORed with the next random int; the code is valid when the final sum equals check.
     * Names shorter than 6 characters always fail.
     */
    public static boolean checkCode(String userName, int check, int marker) {
        int len = userName.length();
        if (len < 6) return false;
        int inverse = ~marker & 0xffff;
        long seed = ((long)marker << 16) | inverse;
        seed ^= 0x44726747L;
        seed <<= 32;
        seed |= (((long)inverse << 16) | marker) ^ 0x616c0601L;
        Random random = new Random(seed);
        int sum = 0;
        for (int ii = 0; ii < len; ++ii) {
            // This is a 32-bit left rotation by 2: for example 0x40000001 becomes 0x00000005.
            sum = (sum << 2) | ((sum >>> 30) & 3);
            sum += (int)userName.charAt(ii);
            sum ^= random.nextInt();
        }
        return (check == sum);
    }
}
