/*
 * Collects static helpers used across the game: random numbers and box overlap, debug printing,
 * RMS persistence, array edits that copy into a resized array, digit-sprite and text drawing,
 * image loading from a packed resource, and LCDUI forms for text input. The pack readers share
 * static index state. openResourceIndex parses the header into fileNames, fileOffsets and
 * fileSizes and leaves resourceStream at the first file's bytes. One reader then consumes the
 * files in index order, and closeResourceIndex clears everything. The save methods encode arrays
 * with ByteStream and hand them to accessRecord, which the load methods also use to read back.
 * Each form builder gives its Form and widgets to a listener object and makes the form current.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Static helpers for drawing, record storage, array editing, resource packs and input forms.
 */
public abstract class Draw {
    /**
     * One generator shared by randomBit, randomInt and randomDigitString, so their values come
     * from a single sequence.
     */
    private static Random random = new Random();
    /**
     * Maps a transform index 0 to 7 to the manipulation value passed to DirectGraphics.drawImage
     * by drawImageTransformed and drawImageRegion. An index outside 0 to 7 throws
     * ArrayIndexOutOfBoundsException. drawImageRegion treats indices 4 to 7 as placements whose
     * width and height are swapped.
     */
    private static short[] orientations = {(short) 0, (short) 16384, (short) 8192, (short) 180, (short) 16474, (short) 270, (short) 90, (short) 8282};

    // Resource pack index state
    private static String[] fileNames;
    /**
     * Per-file offset from the pack header, parallel to fileNames and fileSizes and set or cleared
     * together with them.
     */
    private static int[] fileOffsets;
    /**
     * Byte length of each packed file. The readers pull exactly this many bytes per entry, so the
     * stream stays aligned with the next file's start.
     */
    private static int[] fileSizes;
    /**
     * Null whenever no pack is open. The pack readers test it before reading, and
     * closeResourceIndex sets it back to null.
     */
    private static DataInputStream resourceStream = null;

    // Simple timer
    private static long timerStart;
    /**
     * Milliseconds that isTimedOut compares against. It stays 0 until startTimer runs, so
     * isTimedOut is true as soon as any time has passed since timerStart.
     */
    private static int timerDuration;

    // ===== Utility functions =====

    public static int randomBit(int k) {
        // Shifting left then unsigned right by one clears the sign bit, so the remainder is 0 or 1
        // and never negative. Example: nextInt of -5 is 0xFFFFFFFB, which becomes 0x7FFFFFFB, and
        // the remainder mod 2 gives 1.
        return (random.nextInt() << 1 >>> 1) % 2;
    }

    public static final int randomInt(int min, int max) {
        // Returns a value in min..max inclusive, using the same sign-clearing shift so the
        // remainder is never negative. Example: min 3, max 5 gives a divisor of 3, remainders 0 to
        // 2, and results 3 to 5. max must be at least min; max equal to min - 1 makes the divisor
        // 0 and throws ArithmeticException.
        return (random.nextInt() << 1 >>> 1) % (max - min + 1) + min;
    }

    /**
     * Builds a decimal string of random digits, each one from randomInt(0, 9), so leading zeros
     * can occur.
     */
    public static final String randomDigitString(int len) {
        StringBuffer sb = new StringBuffer();
        // The digit count is fixed at 11 by this loop bound.
        for (int i = 0; i < 11; i++) {
            sb.append(randomInt(0, 9));
        }
        return sb.toString();
    }

    /**
     * Tests two axis-aligned boxes for overlap by comparing the doubled distance between their
     * centres with the sum of their sizes on each axis. Doubling avoids halving odd sizes. Boxes
     * that share only an edge do not count as overlapping.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Example: x1 0, w1 10, x2 8, w2 4 gives |0 + 10 - 20| = 10, which is less than 14, so
        // they overlap. With x2 10 the value is |10 - 24| = 14, not less than 14, so boxes that
        // only touch return false. The y test is skipped when x already fails.
        boolean xOverlap = Math.abs((x1 << 1) + w1 - ((x2 << 1) + w2)) < w1 + w2;
        if (!xOverlap) return false;
        boolean yOverlap = Math.abs((y1 << 1) + h1 - ((y2 << 1) + h2)) < h1 + h2;
        if (!yOverlap) return false;
        return true;
    }

    public static void printDebug(String s) {
        // Output is produced only when Config.debugMode is set; otherwise the call does nothing.
        if (Config.debugMode) {
            System.out.print(s);
        }
    }

    public static void printLineDebug(String s) {
        if (Config.debugMode) {
            System.out.println(s);
        }
    }

    // ===== RMS Operations =====

    public static byte[] accessRecord(boolean isRead, byte[] data, String recordName) {
        // Reads or writes record 1 of the named store, using the store as a single-value slot. A
        // write deletes the whole store first, so the reopen below creates it empty and the add
        // branch stores the data as the first record. A read returns that record's bytes. It
        // returns null for every write, for an empty store, and after any exception.
        byte[] readData = null;

        // A write with no data returns before the store is deleted, so the stored value is kept.
        if (data == null && !isRead) return null;

        if (!isRead) {
            try {
                // Deleting a store that does not exist throws; that is expected on a first save
                // and is ignored.
                RecordStore.deleteRecordStore(recordName);
            } catch (Exception e) {}
        }

        try {
            // createIfNecessary is true, so reading a key that was never saved creates an empty
            // store and falls into the zero-record branch, which returns null.
            RecordStore rs = RecordStore.openRecordStore(recordName, true);
            int numRecords = rs.getNumRecords();
            // On a write this branch is the normal path because the store was just deleted. On a
            // read it means nothing was saved, and readData stays null.
            if (numRecords == 0) {
                printLineDebug("写入RMS：" + recordName + "，RMS中无记录，写入记录！");
                if (!isRead) {
                    rs.addRecord(data, 0, data.length);
                }
            } else if (isRead) {
                // The first record added to a new store gets ID 1, which is why reads and
                // overwrites address record 1.
                readData = rs.getRecord(1);
                printLineDebug("读取RMS：" + recordName + "，RMS中有记录，返回记录！");
            } else {
                // Reached only for a write when the earlier delete failed and the store still
                // holds records; the old value is overwritten in place.
                rs.setRecord(1, data, 0, data.length);
                printLineDebug("写入RMS：" + recordName + "，RMS中有记录，覆盖写入记录！");
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a successful read of a non-empty store returns data.
        return readData;
    }

    /**
     * Encodes each byte through ByteStream and stores the result as the only record under key,
     * replacing whatever was saved there. A null array leaves the existing record untouched.
     */
    static void saveBytes(byte[] data, String key) {
        if (data == null) {
            return;
        }
        ByteStream bs = null;
        bs = new ByteStream();
        for (int i = 0; i < data.length; i++) {
            bs.writeByte(data[i]);
        }
        byte[] out = bs.toByteArray();
        // Drops the stream's buffer field once the bytes have been taken, so the stream holds no
        // data after the call.
        bs.buffer = null;
        accessRecord(false, out, key);
    }

    /**
     * Saves ints in order under key. loadInts must be called with the same count to read them
     * back, because the record stores no length.
     */
    static void saveInts(int[] data, String key) {
        if (data == null) {
            return;
        }
        ByteStream bs = null;
        bs = new ByteStream();
        for (int i = 0; i < data.length; i++) {
            bs.writeInt(data[i]);
        }
        byte[] out = bs.toByteArray();
        bs.buffer = null;
        accessRecord(false, out, key);
    }

    /**
     * Unlike saveBytes and saveInts, there is no null check here, so data must not be null.
     */
    static void saveShorts(short[] data, String key) {
        ByteStream bs = null;
        bs = new ByteStream();
        for (int i = 0; i < data.length; i++) {
            bs.writeShort(data[i]);
        }
        byte[] out = bs.toByteArray();
        bs.buffer = null;
        accessRecord(false, out, key);
    }

    /**
     * Writes each string with writeUTF. loadStrings reads them back with readUTF2, so the two
     * formats must stay matched. data must not be null.
     */
    static void saveStrings(String[] data, String key) {
        ByteStream bs = null;
        bs = new ByteStream();
        for (int i = 0; i < data.length; i++) {
            bs.writeUTF(data[i]);
        }
        byte[] out = bs.toByteArray();
        bs.buffer = null;
        accessRecord(false, out, key);
    }

    // Always reads a single value; the count argument is not used.
    static final byte[] loadBytes(String key, int count) {
        // A key with no saved record yields null rather than an empty array.
        byte[] out = new byte[1];
        ByteStream bs = null;
        byte[] data = accessRecord(true, null, key);
        if (data == null) return null;
        bs = new ByteStream(data);
        for (int i = 0; i < 1; i++) {
            out[i] = bs.readByte();
        }
        return out;
    }

    /**
     * Reads count ints written by saveInts under key. Null means no record was found or the read
     * failed; count must not exceed the number of ints stored.
     */
    static final int[] loadInts(String key, int count) {
        // Allocated before the record is fetched, so on a missing record this array is simply
        // dropped and null is returned.
        int[] out = new int[count];
        ByteStream bs = null;
        byte[] data = accessRecord(true, null, key);
        if (data == null) {
            return null;
        }
        bs = new ByteStream(data);
        for (int i = 0; i < count; i++) {
            out[i] = bs.readInt();
        }
        return out;
    }

    // Always reads a single value; the count argument is not used.
    static final short[] loadShorts(String key, int count) {
        short[] out = new short[1];
        ByteStream bs = null;
        byte[] data = accessRecord(true, null, key);
        if (data == null) return null;
        bs = new ByteStream(data);
        for (int i = 0; i < 1; i++) {
            out[i] = bs.readShort();
        }
        return out;
    }

    /**
     * Reads count strings saved by saveStrings. The count must match what was written, because the
     * record carries no length of its own.
     */
    static final String[] loadStrings(String key, int count) {
        String[] out = new String[count];
        ByteStream bs = null;
        byte[] data = accessRecord(true, null, key);
        if (data == null) return null;
        bs = new ByteStream(data);
        for (int i = 0; i < count; i++) {
            // Uses readUTF2, which must decode what writeUTF in saveStrings produced.
            out[i] = bs.readUTF2();
        }
        return out;
    }

    /**
     * Removes the whole store for a name. A missing store and any other RMS failure are both
     * ignored, so the call never throws for those cases.
     */
    public static void deleteRecord(String storeName) {
        // Null, empty or all-blank names return before the platform is asked to delete anything.
        if (storeName == null || storeName.trim().equals("")) return;
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        }
    }

    // ===== Array Operations =====

    private static String[][] resizeStringRows(String[][] source, int startIndex, int delta) {
        // Builds a new array of size + delta. A positive delta opens delta null slots at
        // startIndex and shifts the tail right. A negative delta drops -delta entries from
        // startIndex. Row arrays are shared, not copied. Example: 4 rows, startIndex 1, delta 1
        // gives 5 slots with slot 1 null. startIndex must lie within 0..size for an insert and
        // leave room for the removed entries on a remove.
        int size = source.length;
        String[][] result = new String[size + delta][];
        System.arraycopy(source, 0, result, 0, startIndex);
        if (delta > 0) {
            // Tail move for insertion. Example: size 4, startIndex 1, delta 1 copies source[1..3]
            // into result[2..4].
            System.arraycopy(source, startIndex, result, startIndex + delta, size - startIndex);
        } else {
            // Tail move for removal. Example: size 4, startIndex 1, delta -1 copies source[2..3]
            // into result[1..2], dropping source[1].
            System.arraycopy(source, startIndex - delta, result, startIndex, size + delta - startIndex);
        }
        return result;
    }

    public static final String[][] insertStringRow(String[][] source, int index, String[] value) {
        // index may equal source.length, which appends the row at the end.
        String[][] result = resizeStringRows(source, index, 1);
        result[index] = value;
        return result;
    }

    // Removes the first row; the index argument is not used.
    public static final String[][] removeStringRow(String[][] source, int index) {
        // On an empty source the new length is -1, so the array allocation throws
        // NegativeArraySizeException.
        return resizeStringRows(source, 0, -1);
    }

    private static int[][] resizeIntRows(int[][] source, int startIndex, int delta) {
        // Same resize scheme as resizeStringRows, for int rows; only the outer array is new, and
        // inner rows are shared.
        int size = source.length;
        int[][] result = new int[size + delta][];
        System.arraycopy(source, 0, result, 0, startIndex);
        if (delta > 0) {
            System.arraycopy(source, startIndex, result, startIndex + delta, size - startIndex);
        } else {
            System.arraycopy(source, startIndex - delta, result, startIndex, size + delta - startIndex);
        }
        return result;
    }

    public static final int[][] insertIntRow(int[][] source, int index, int[] value) {
        int[][] result = resizeIntRows(source, index, 1);
        result[index] = value;
        return result;
    }

    // Removes the first row; the index argument is not used.
    public static final int[][] removeIntRow(int[][] source, int index) {
        return resizeIntRows(source, 0, -1);
    }

    public static final short[][] insertShortRow(short[][] source, int index, short[] value) {
        // Inlines the insert resize. The second copy length, tmp.length - insertPos - 1, equals
        // source.length - insertPos, the number of rows after the insert point. Example: 3 rows
        // inserted at 1 gives 2 rows moved into tmp[2..3].
        int insertPos = index;
        int length = source.length + 1;
        short[][] tmp = new short[length][];
        System.arraycopy(source, 0, tmp, 0, insertPos);
        // When index equals source.length this copies nothing and the new row lands at the end.
        System.arraycopy(source, insertPos, tmp, insertPos + 1, tmp.length - insertPos - 1);
        tmp[index] = value;
        return tmp;
    }

    public static final byte[][] insertByteRow(byte[][] source, int index, byte[] value) {
        // Same inline insert as insertShortRow, for byte rows; the inner arrays are shared, not
        // duplicated.
        int insertPos = index;
        int length = source.length + 1;
        byte[][] tmp = new byte[length][];
        System.arraycopy(source, 0, tmp, 0, insertPos);
        System.arraycopy(source, insertPos, tmp, insertPos + 1, tmp.length - insertPos - 1);
        tmp[index] = value;
        return tmp;
    }

    private static MessageBox[] resizeNodeArray(MessageBox[] source, int startIndex, int delta) {
        // Same resize scheme as resizeStringRows, for MessageBox references; the boxes themselves
        // are shared with the source.
        int size = source.length;
        MessageBox[] result = new MessageBox[size + delta];
        System.arraycopy(source, 0, result, 0, startIndex);
        if (delta > 0) {
            System.arraycopy(source, startIndex, result, startIndex + delta, size - startIndex);
        } else {
            System.arraycopy(source, startIndex - delta, result, startIndex, size + delta - startIndex);
        }
        return result;
    }

    public static final MessageBox[] insertNode(MessageBox[] source, int index, MessageBox value) {
        MessageBox[] result = resizeNodeArray(source, index, 1);
        result[index] = value;
        return result;
    }

    // Removes the first element; the index argument is not used.
    public static final MessageBox[] removeNode(MessageBox[] source, int index) {
        return resizeNodeArray(source, 0, -1);
    }

    /**
     * Same resize scheme as resizeStringRows for a flat String array; insertString and
     * removeString build on it.
     */
    private static String[] resizeStrings(String[] source, int startIndex, int delta) {
        int size = source.length;
        String[] result = new String[size + delta];
        System.arraycopy(source, 0, result, 0, startIndex);
        if (delta > 0) {
            System.arraycopy(source, startIndex, result, startIndex + delta, size - startIndex);
        } else {
            System.arraycopy(source, startIndex - delta, result, startIndex, size + delta - startIndex);
        }
        return result;
    }

    public static final String[] insertString(String[] source, int index, String value) {
        String[] result = resizeStrings(source, index, 1);
        result[index] = value;
        return result;
    }

    /**
     * Drops the element at index. index must be less than source.length, and an empty source
     * throws because the new length would be -1.
     */
    public static final String[] removeString(String[] source, int index) {
        return resizeStrings(source, index, -1);
    }

    /**
     * Same resize scheme for int values, shared by insertInt and removeInt.
     */
    private static int[] resizeInts(int[] source, int startIndex, int delta) {
        int size = source.length;
        int[] result = new int[size + delta];
        System.arraycopy(source, 0, result, 0, startIndex);
        if (delta > 0) {
            System.arraycopy(source, startIndex, result, startIndex + delta, size - startIndex);
        } else {
            System.arraycopy(source, startIndex - delta, result, startIndex, size + delta - startIndex);
        }
        return result;
    }

    /**
     * Takes a long, but only the low 32 bits are kept when it is stored.
     */
    public static final int[] insertInt(int[] source, int index, long lValue) {
        int[] result = resizeInts(source, index, 1);
        // The cast keeps the low 32 bits. Example: 4294967297L is stored as 1.
        result[index] = (int) lValue;
        return result;
    }

    public static final int[] removeInt(int[] source, int index) {
        return resizeInts(source, index, -1);
    }

    /**
     * Inline insert like insertShortRow, but for single values; the new element goes at index, and
     * index equal to length appends.
     */
    public static final short[] insertShort(short[] source, int index, short value) {
        int insertPos = index;
        int length = source.length + 1;
        short[] result = new short[length];
        System.arraycopy(source, 0, result, 0, insertPos);
        System.arraycopy(source, insertPos, result, insertPos + 1, result.length - insertPos - 1);
        result[index] = value;
        return result;
    }

    /**
     * Same resize scheme for bytes, shared by insertByte, insertBytes and removeByte, and used by
     * toDigitBytes to append digits.
     */
    private static byte[] resizeBytes(byte[] source, int startIndex, int delta) {
        int size = source.length;
        byte[] result = new byte[size + delta];
        System.arraycopy(source, 0, result, 0, startIndex);
        if (delta > 0) {
            System.arraycopy(source, startIndex, result, startIndex + delta, size - startIndex);
        } else {
            System.arraycopy(source, startIndex - delta, result, startIndex, size + delta - startIndex);
        }
        return result;
    }

    public static final byte[] insertByte(byte[] source, int index, byte value) {
        byte[] result = resizeBytes(source, index, 1);
        result[index] = value;
        return result;
    }

    /**
     * Opens value.length slots at index and fills them in order. Example: {1, 2, 3} with {9, 9} at
     * 1 gives {1, 9, 9, 2, 3}. An empty value returns a same-content copy, and a null value
     * throws.
     */
    public static final byte[] insertBytes(byte[] source, int index, byte[] value) {
        byte[] result = resizeBytes(source, index, value.length);
        for (int i = 0; i < value.length; i++) {
            result[index + i] = value[i];
        }
        return result;
    }

    /**
     * index must be a valid position; the bytes after it shift left by one.
     */
    public static final byte[] removeByte(byte[] source, int index) {
        return resizeBytes(source, index, -1);
    }

    /**
     * Inline insert for chars, following the same arithmetic as insertShort.
     */
    public static final char[] insertChar(char[] source, int index, char value) {
        int insertPos = index;
        int length = source.length + 1;
        char[] result = new char[length];
        System.arraycopy(source, 0, result, 0, insertPos);
        System.arraycopy(source, insertPos, result, insertPos + 1, result.length - insertPos - 1);
        result[index] = value;
        return result;
    }

    /**
     * Starting the resize at source.length copies the whole source to the front and leaves only
     * the last slot empty, which then receives value.
     */
    public static final Actor2[] appendEntity(Actor2[] source, Actor2 value) {
        Actor2[] result = resizeEntities(source, source.length, 1);
        result[result.length - 1] = value;
        return result;
    }

    /**
     * Removes the entity at index by shifting later entries left one place.
     */
    public static final Actor2[] removeEntity(Actor2[] source, int index) {
        return resizeEntities(source, index, -1);
    }

    /**
     * Same resize scheme as resizeStringRows, for Actor2 references.
     */
    private static Actor2[] resizeEntities(Actor2[] source, int startIndex, int delta) {
        int size = source.length;
        Actor2[] result = new Actor2[size + delta];
        System.arraycopy(source, 0, result, 0, startIndex);
        if (delta > 0) {
            System.arraycopy(source, startIndex, result, startIndex + delta, size - startIndex);
        } else {
            System.arraycopy(source, startIndex - delta, result, startIndex, size + delta - startIndex);
        }
        return result;
    }

    /**
     * Scans from the end and matches by getTag equality, not by reference. It returns the highest
     * matching index, or -1. Every element must be non-null.
     */
    public static final int indexOfEntity(Actor2[] arr, Actor2 actor) {
        int i = arr.length - 1;
        while (i >= 0) {
            // Two different actors with the same tag are treated as the same entity here.
            if (arr[i].getTag() == actor.getTag()) {
                return i;
            }
            i--;
        }
        return -1;
    }

    // ===== Number to bytes =====

    public static byte[] toDigitBytes(long n) {
        // Counts digits by dividing by ten until zero. The do-while makes 0 count as one digit, so
        // 0 becomes {0}.
        byte numDigits = 0;
        long temp = n;
        do {
            temp /= 10L;
            numDigits = (byte) (numDigits + 1);
        } while (temp != 0L);

        byte[] digits = new byte[0];
        // Takes digits from the most significant down, using 10 to the power i as the divisor.
        // Example: 305 has 3 digits. i = 2 uses 100, giving digit 3 and leaving 5. i = 1 uses 10,
        // giving 0 and leaving 5. The final append adds 5, so the result is {3, 0, 5}.
        for (int i = numDigits - 1; i > 0; i--) {
            long multiplier = 1L;
            for (int j = 0; j < i; j++) {
                multiplier *= 10L;
            }
            // At this point n is below 10 times multiplier, so the quotient is one digit and fits
            // in a byte.
            byte digit = (byte) (n / multiplier);
            n %= multiplier;
            digits = insertByte(digits, digits.length, digit);
        }
        // The units digit is what remains after the loop. For a one-digit n the loop does not run,
        // and this line appends n itself.
        digits = insertByte(digits, digits.length, (byte) n);
        return digits;
    }

    // ===== Drawing functions =====

    public static final void drawDigits(Graphics g, int x, int y, byte[] digits, Sprite font) {
        // Centres the run on x, with glyphs spaced one pixel less than font.tileWidth. Example: 3
        // digits at spacing 9 start at x - 12.
        int startX = x - (digits.length * (font.tileWidth - 1) >> 1);
        // Each digit value is passed as the tile number to drawTile, so the font's tiles 0 to 9
        // must hold the matching glyphs.
        for (int i = 0; i < digits.length; i++) {
            font.drawTile(g, startX + i * (font.tileWidth - 1), y, digits[i]);
        }
    }

    /**
     * Lays two digit runs end to end on the same y and centres the combined run on x. The centring
     * width uses font1's tile width for both runs. Example: two plus two digits with tile width 9
     * give a total of 32, so the first run starts at x - 16 and the second 16 pixels later.
     */
    public static final void drawTwoDigitRows(Graphics g, int x, int y, byte[] digits1, byte[] digits2, Sprite font1, Sprite font2) {
        int startX = x - (digits1.length * (font1.tileWidth - 1) + digits2.length * (font1.tileWidth - 1) >> 1);
        for (int i = 0; i < digits1.length; i++) {
            font1.drawTile(g, startX + i * (font1.tileWidth - 1), y, digits1[i]);
        }
        for (int i = 0; i < digits2.length; i++) {
            // The second run's offset uses font2's tile width, so the runs butt together only when
            // both fonts have the same tile width.
            font2.drawTile(g, startX + digits1.length * (font2.tileWidth - 1) + i * (font2.tileWidth - 1), y, digits2[i]);
        }
    }

    /**
     * Left-aligned variant: the first glyph starts at x with the same one-pixel-tight spacing as
     * drawDigits.
     */
    public static final void drawDigitsLeft(Graphics g, int x, int y, byte[] digits, Sprite font) {
        int startX = x;
        for (int i = 0; i < digits.length; i++) {
            font.drawTile(g, startX + i * (font.tileWidth - 1), y, digits[i]);
        }
    }

    public static final void drawImage2(Graphics g, Image img, int x, int y) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the image's top-left corner.
        g.drawImage(img, x, y, 20);
    }

    public static final void drawImageWithTransform(Graphics g, Image img, int x, int y, int transform) {
        // Top-left anchor (20) with a transform index from 0 to 7 looked up in orientations.
        drawImageTransformed(g, img, x, y, transform, 20);
    }

    public static final void drawImageTransformed(Graphics g, Image img, int x, int y, int transform, int anchor) {
        // transform indexes orientations, so it must be 0 to 7.
        com.nokia.mid.ui.DirectUtils.getDirectGraphics(g).drawImage(img, x, y, anchor, orientations[transform]);
    }

    /**
     * Fills a w by h box by repeating img from its top-left corner, clipping partial tiles at the
     * right and bottom edges. The previous clip is restored afterwards.
     */
    public static final void tileImage(Graphics g, Image img, int x, int y, int w, int h, int k) {
        int iw = img.getWidth();
        int ih = img.getHeight();
        // Ceiling division gives enough tiles to cover the box. Example: w 50 with iw 16 gives 4
        // columns covering 64 pixels, and the clip trims them to 50.
        int tilesX = (w + iw - 1) / iw;
        int tilesY = (h + ih - 1) / ih;
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        // clipRect intersects with the current clip, so tiles never draw outside either the box or
        // the caller's clip.
        g.clipRect(x, y, w, h);
        for (int ty = 0; ty < tilesY; ty++) {
            int tx = x;
            for (int tx2 = 0; tx2 < tilesX; tx2++) {
                // y is the parameter itself and is advanced below per row, while tx restarts at x
                // for each row.
                drawImageWithTransform(g, img, tx, y, 0);
                tx += iw;
            }
            y += ih;
        }
        // Puts back the caller's clip so that later drawing is not confined to the tiled box.
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /**
     * Draws the srcW by srcH region at srcX, srcY of img onto destX, destY. It clips to the
     * destination box and draws the whole image offset so that the region falls inside the box.
     * Example, case 0: srcX 32 and destX 100 draw the image at x 68, placing source column 32 at
     * column 100. For cases 1 to 3 an offset is measured from the image's far edge. Example, case
     * 2: width 128, srcW 16, srcX 32 and destX 100 give x = 100 - 128 + 16 + 32 = 20.
     */
    public static final void drawImageRegion(Graphics g, Image img, int srcX, int srcY, int srcW, int srcH,
                                       int destX, int destY, int transform) {
        try {
            int oldClipX = g.getClipX();
            int oldClipY = g.getClipY();
            int oldClipW = g.getClipWidth();
            int oldClipH = g.getClipHeight();
            switch (transform) {
                case 0:
                    g.clipRect(destX, destY, srcW, srcH);
                    // The clip, not the drawing, limits output to the region, so the rest of the
                    // image is drawn but cut off.
                    g.drawImage(img, destX - srcX, destY - srcY, 20);
                    break;
                case 1:
                    g.clipRect(destX, destY, srcW, srcH);
                    com.nokia.mid.ui.DirectUtils.getDirectGraphics(g).drawImage(img, destX - srcX,
                            (destY - img.getHeight()) + srcH + srcY, 20, orientations[transform]);
                    break;
                case 2:
                    g.clipRect(destX, destY, srcW, srcH);
                    // Offset from the far side on x only, as described for cases 1 to 3.
                    com.nokia.mid.ui.DirectUtils.getDirectGraphics(g).drawImage(img, (destX - img.getWidth()) + srcW + srcX,
                            destY - srcY, 20, orientations[transform]);
                    break;
                case 3:
                    g.clipRect(destX, destY, srcW, srcH);
                    com.nokia.mid.ui.DirectUtils.getDirectGraphics(g).drawImage(img, (destX - img.getWidth()) + srcW + srcX,
                            (destY - img.getHeight()) + srcH + srcY, 20, orientations[transform]);
                    break;
                case 4:
                    // Cases 4 to 7 swap the box to srcH by srcW and compute offsets from the image
                    // height along x and the width along y, because the region is placed with its
                    // sides exchanged.
                    g.clipRect(destX, destY, srcH, srcW);
                    com.nokia.mid.ui.DirectUtils.getDirectGraphics(g).drawImage(img, destX - srcY, destY - srcX, 20, orientations[transform]);
                    break;
                case 5:
                    g.clipRect(destX, destY, srcH, srcW);
                    com.nokia.mid.ui.DirectUtils.getDirectGraphics(g).drawImage(img, (destX - img.getHeight()) + srcH + srcY, destY - srcX, 20, orientations[transform]);
                    break;
                case 6:
                    g.clipRect(destX, destY, srcH, srcW);
                    com.nokia.mid.ui.DirectUtils.getDirectGraphics(g).drawImage(img, destX - srcY, (destY - img.getWidth()) + srcW + srcX, 20, orientations[transform]);
                    break;
                case 7:
                    g.clipRect(destX, destY, srcH, srcW);
                    com.nokia.mid.ui.DirectUtils.getDirectGraphics(g).drawImage(img, (destX - img.getHeight()) + srcH + srcY,
                            (destY - img.getWidth()) + srcW + srcX, 20, orientations[transform]);
                    break;
            }
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        } catch (Exception e) {
            if (Config.debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each character's code minus 48, the code of '0', is used as the tile number, so only '0' to
     * '9' map to tiles 0 to 9. Glyphs are spaced by the full tileWidth, not one pixel tighter as
     * in drawDigits.
     */
    public static void drawDigitString(Graphics g, String s, int x, int y) {
        for (int i = 0; i < s.length(); i++) {
            Assets.getInstance().digitFont.drawTile(g, x + i * Assets.getInstance().digitFont.tileWidth, y, s.charAt(i) - 48);
        }
    }

    // ===== Image loading from resources =====

    // One read may return fewer bytes than asked; this reads on until buf is full or the stream ends.
    static int readAll(InputStream in, byte[] buf) throws IOException {
        int bytesRead = 0;
        int chunk;
        // The loop stops when a read returns 0 or -1, the end of the stream. Callers compare the
        // returned count with buf.length to detect a short file.
        while (bytesRead < buf.length && (chunk = in.read(buf, bytesRead, buf.length - bytesRead)) > 0) {
            bytesRead += chunk;
        }
        return bytesRead;
    }

    /**
     * Reads every file in index order from the stream's current position into data, indexed by
     * pack position. It must follow a successful openResourceIndex, since fileNames is used before
     * resourceStream is checked. Any exception makes the whole result null.
     */
    private static byte[][] readImageBytes() {
        byte[][] data = new byte[fileNames.length][];
        if (null == resourceStream) return null;
        byte[] buf = null;
        try {
            for (int i = 0; i < fileNames.length; i++) {
                buf = new byte[fileSizes[i]];
                int bytesRead = readAll(resourceStream, buf);
                // A file that ends early leaves a null entry, so callers must skip nulls.
                if (bytesRead != buf.length) {
                    buf = null;
                }
                data[i] = buf;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    /**
     * Loads only the files named "<n>.png" for the numbers in indices, in one forward pass.
     * indices must be listed in the same order as those files appear in the pack. Results are
     * stored by pack position, and all other entries stay null. Example: indices {2, 5} against
     * files 0.png, 2.png, 5.png reads 0.png and discards it, stores 2.png at data[1] and 5.png at
     * data[2], then stops.
     */
    public static final byte[][] readImageRecords(short[] indices) {
        byte[][] data = new byte[fileNames.length][];
        if (null == resourceStream || null == indices) return null;

        byte[] buf = null;
        String cmp = null;
        int idx = 0;
        try {
            for (int i = 0; i < fileNames.length; i++) {
                // The name is built as the plain decimal number plus ".png", so it must match the
                // pack's file name exactly.
                cmp = "" + indices[idx] + ".png";
                if (cmp.compareTo(fileNames[i]) == 0) {
                    buf = new byte[fileSizes[i]];
                    int bytesRead = readAll(resourceStream, buf);
                    if (bytesRead != buf.length) {
                        buf = null;
                    }
                    data[i] = buf;
                    idx++;
                    if (idx >= indices.length) {
                        break;
                    }
                } else {
                    // A file that is not wanted is still read in full, to move the stream to the
                    // next file's start.
                    buf = new byte[fileSizes[i]];
                    readAll(resourceStream, buf);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    /**
     * Reads every file and decodes it into cache at the number before ".png", then copies that
     * image and its size into sprites at the same number. Both arrays must reach the largest file
     * number. One try surrounds the loop, so the first exception stops loading and later files are
     * not decoded.
     */
    public static final void loadSpriteImages(SpriteEntry[] sprites, Image[] cache) {
        if (null == resourceStream) return;
        byte[] buf = null;
        int index = 0;
        try {
            for (int i = 0; i < fileNames.length; i++) {
                buf = new byte[fileSizes[i]];
                int bytesRead = readAll(resourceStream, buf);
                if (bytesRead != buf.length) {
                    buf = null;
                }
                // Example: "12.png" gives index 12. A name whose prefix is not a number throws
                // NumberFormatException, which ends the loop.
                index = Integer.parseInt(fileNames[i].substring(0, fileNames[i].indexOf(".png")));
                cache[index] = Image.createImage(buf, 0, buf.length);
                if (cache[index] != null) {
                    sprites[index].image = cache[index];
                    sprites[index].width = (short) cache[index].getWidth();
                    sprites[index].height = (short) cache[index].getHeight();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Pack header: version byte (must be 1), a name, the file count, then name, offset and size per file.
    public static final int openResourceIndex(String path) {
        // Locates the pack through Class.getResourceAsStream. A missing resource returns 0 before
        // any static state is touched.
        Object obj = new Object();
        InputStream is = obj.getClass().getResourceAsStream(path);
        if (null == is) return 0;
        // On success the stream stays open and positioned just after the header, which is where
        // the readers expect the first file's bytes.
        resourceStream = new DataInputStream(is);
        int numFiles = 0;
        try {
            // Only version 1 is accepted. Any other value closes the stream and clears the index.
            if (1 != resourceStream.readByte()) {
                closeResourceIndex();
                return 0;
            }
            // The pack's name is read only to move past it.
            resourceStream.readUTF();
            numFiles = resourceStream.readInt();
            fileNames = new String[numFiles];
            fileOffsets = new int[numFiles];
            fileSizes = new int[numFiles];
            for (int i = 0; i < numFiles; i++) {
                fileNames[i] = resourceStream.readUTF();
                fileOffsets[i] = resourceStream.readInt();
                fileSizes[i] = resourceStream.readInt();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Closing also nulls the arrays, so a header that fails partway leaves no partly
            // filled index behind.
            closeResourceIndex();
            numFiles = 0;
        }
        // The number of files listed, or 0 when the pack could not be opened or parsed.
        return numFiles;
    }

    /**
     * Does nothing when no pack is open. Otherwise it closes the stream and clears all four index
     * fields, so the readers see no pack afterwards.
     */
    public static final void closeResourceIndex() {
        if (resourceStream != null) {
            try {
                resourceStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            resourceStream = null;
            fileNames = null;
            fileSizes = null;
            fileOffsets = null;
        }
    }

    // ===== Primitive drawing =====

    public static final void drawLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
        // Shortens a purely horizontal or vertical line by one pixel at its end point, so the end
        // is exclusive. Example: (0, 5) to (10, 5) draws x 0 to 9, ten pixels. Diagonal lines are
        // drawn unchanged.
        g.setColor(color);
        if (x1 == x2) {
            y2--;
        } else if (y1 == y2) {
            x2--;
        }
        g.drawLine(x1, y1, x2, y2);
    }

    public static final void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static final void fillRoundRect(Graphics g, int x, int y, int w, int h, int aw, int ah, int color) {
        g.setColor(color);
        g.fillRoundRect(x, y, w, h, aw, ah);
    }

    /**
     * Paints the rounded rectangle twice under two clips: the top h/2 rows in color1 and the rest
     * in color2. Example: h 21 gives 10 rows of color1 and 11 of color2. The clips extend
     * Globals.screenWidth to the right of x, so only the shape's own width limits them.
     */
    public static final void fillGradientRoundRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH, int color1, int color2) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        // setClip replaces the caller's clip rather than intersecting with it, so during this call
        // the fill is not held inside the caller's clip; the old clip is restored at the end.
        g.setClip(x, y, Globals.screenWidth, h / 2);
        g.setColor(color1);
        g.fillRoundRect(x, y, w, h, arcW, arcH);

        // The height h, larger than the remaining half, just guarantees that the lower clip
        // reaches the bottom of the shape.
        g.setClip(x, y + h / 2, Globals.screenWidth, h);
        g.setColor(color2);
        g.fillRoundRect(x, y, w, h, arcW, arcH);

        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /**
     * Graphics.drawRect covers width + 1 by height + 1 pixels, so w - 1 and h - 1 make w and h the
     * outer size in pixels.
     */
    public static final void drawRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static final void drawRoundRect(Graphics g, int x, int y, int w, int h, int aw, int ah, int color) {
        g.setColor(color);
        g.drawRoundRect(x, y, w - 1, h - 1, aw, ah);
    }

    /**
     * Three one-pixel frames, each inset by one pixel. Example: a 20 by 10 box gives frames of 20
     * by 10, 18 by 8 and 16 by 6. colors must hold at least three entries.
     */
    public static final void drawNestedRect(Graphics g, int x, int y, int w, int h, int[] colors) {
        drawRect(g, x, y, w, h, colors[0]);
        drawRect(g, x + 1, y + 1, w - 2, h - 2, colors[1]);
        drawRect(g, x + 2, y + 2, w - 4, h - 4, colors[2]);
    }

    /**
     * The shadow goes first, one pixel down and right, so the main text is drawn over it. Anchor 0
     * means top-left.
     */
    public static final void drawShadowText(Graphics g, String s, int x, int y, int textColor, int shadowColor) {
        g.setColor(shadowColor);
        g.drawString(s, x + 1, y + 1, 0);
        g.setColor(textColor);
        g.drawString(s, x, y, 0);
    }

    public static final void drawOutlinedText(Graphics g, String s, int x, int y, int textColor, int outlineColor) {
        g.setColor(outlineColor);
        // Four copies offset by one pixel left, right, up and down form the outline; the text
        // drawn last sits on top.
        g.drawString(s, x - 1, y, 0);
        g.drawString(s, x + 1, y, 0);
        g.drawString(s, x, y - 1, 0);
        g.drawString(s, x, y + 1, 0);
        g.setColor(textColor);
        g.drawString(s, x, y, 0);
    }

    public static final void drawOutlinedTextWithColor(Graphics g, String s, int x, int y,
                                           int outlineColor, int color1, int color2) {
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y, 0);
        g.drawString(s, x + 1, y, 0);
        g.drawString(s, x, y - 1, 0);
        g.drawString(s, x, y + 1, 0);
        drawGradientText(g, s, x, y, color1, color2);
    }

    /**
     * Draws the string three times under horizontal band clips: the top half of Globals.lineHeight
     * in color1, the next quarter in the per-channel average of the two colours, and from three
     * quarters down in color2. Example: line height 16 gives rows 0 to 7, 8 to 11 and 12 onwards.
     */
    public static final void drawGradientText(Graphics g, String s, int x, int y, int color1, int color2) {
        // Each channel is averaged separately so that no carry crosses into the next channel.
        // Example: 0xFF0000 and 0x0000FF give 0x7F007F.
        int midR = ((color1 >> 16 & 255) + (color2 >> 16 & 255) >> 1) << 16;
        int midG = ((color1 >> 8 & 255) + (color2 >> 8 & 255) >> 1) << 8;
        int midB = (color1 & 255) + (color2 & 255) >> 1;
        int midColor = midR + midG + midB;

        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        int lineH = Globals.lineHeight;
        // setClip replaces the caller's clip, so the bands are not confined to it; the original
        // clip is restored at the end.
        g.setClip(x, y, Globals.screenWidth, lineH >> 1);
        g.setColor(color1);
        g.drawString(s, x, y, 0);

        // This band starts at half the line height and is a quarter of it tall.
        g.setClip(x, y + (lineH >> 1), Globals.screenWidth, lineH >> 2);
        g.setColor(midColor);
        g.drawString(s, x, y, 0);

        // The last band starts at three quarters of the line height, computed as (lineH >> 2) * 3,
        // and the full lineH height covers the rest of the glyphs.
        g.setClip(x, y + (lineH >> 2) * 3, Globals.screenWidth, lineH);
        g.setColor(color2);
        g.drawString(s, x, y, 0);

        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /**
     * Two-band version of drawGradientText: color1 above half the line height and color2 below it.
     */
    public static final void drawTwoToneText(Graphics g, String s, int x, int y, int color1, int color2) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        int lineH = Globals.lineHeight;
        g.setClip(x, y, Globals.screenWidth, lineH >> 1);
        g.setColor(color1);
        g.drawString(s, x, y, 0);

        g.setClip(x, y + (lineH >> 1), Globals.screenWidth, lineH);
        g.setColor(color2);
        g.drawString(s, x, y, 0);

        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    public static void drawColorText(Graphics g, String s, int x, int y, int color) {
        g.setColor(color);
        g.drawString(s, x, y, 20);
    }

    /**
     * Centres text using the width from Globals.font and the height Globals.lineHeight, so g's
     * current font must be Globals.font for the result to line up. Example: a 100-wide area with
     * 40-wide text starts at areaX + 30. Text wider than the area starts left of areaX.
     */
    public static void drawCenteredText(Graphics g, String s, int areaX, int areaY, int areaW, int areaH, int color) {
        g.setColor(color);
        int textW = Globals.font.stringWidth(s);
        int textH = Globals.lineHeight;
        // Integer subtraction comes before the shift, so odd leftover space puts the extra pixel
        // on the right.
        int x = areaX + (areaW - textW >> 1);
        int y = areaY + (areaH - textH >> 1);
        g.drawString(s, x, y, 20);
    }

    /**
     * The 12 passed here is the same value that drawCenteredSmallText uses as the text height when
     * it centres.
     */
    public static void drawSmallText(Graphics g, String s, int x, int y, int color) {
        SmallFont.setColor(color);
        SmallFont.drawText(g, 12, s, x, y, 20);
    }

    public static void drawSmallOutlinedText(Graphics g, String s, int x, int y, int textColor, int outlineColor) {
        SmallFont.setColor(outlineColor);
        SmallFont.drawText(g, 12, s, x - 1, y, 20);
        SmallFont.drawText(g, 12, s, x + 1, y, 20);
        SmallFont.drawText(g, 12, s, x, y - 1, 20);
        SmallFont.drawText(g, 12, s, x, y + 1, 20);
        SmallFont.setColor(textColor);
        SmallFont.drawText(g, 12, s, x, y, 20);
    }

    public static void drawSmallTextColors(Graphics g, String s, int x, int y, int color1, int color2) {
        SmallFont.setColors(color1, color2);
        SmallFont.drawText(g, 12, s, x, y, 20);
    }

    /**
     * Outlining is switched on only for this draw and switched off afterwards, so later SmallFont
     * text is drawn plain.
     */
    public static void drawSmallTextBold(Graphics g, String s, int x, int y, int color1, int color2, boolean flag) {
        TextMetrics.setOutlined(true);
        SmallFont.setColors(color1, color2);
        SmallFont.drawText(g, 12, s, x, y, 20);
        TextMetrics.setOutlined(false);
    }

    /**
     * The shadow is drawn in a single colour, offset by one pixel, before the main text.
     */
    public static final void drawShadowSmallText(Graphics g, String s, int x, int y, int textColor, int shadowColor) {
        drawSmallTextColors(g, s, x + 1, y + 1, shadowColor, shadowColor);
        drawSmallText(g, s, x, y, textColor);
    }

    /**
     * Centres small-font text in the area using SmallFont.textWidth for the width and 12 as the
     * text height.
     */
    public static void drawCenteredSmallText(Graphics g, String s, int areaX, int areaY, int areaW, int areaH, int color) {
        SmallFont.setColor(color);
        int textW = SmallFont.textWidth(s, 12);
        int x = areaX + (areaW - textW >> 1);
        // Example: areaH 20 gives a top margin of (20 - 12) >> 1 = 4.
        int y = areaY + (areaH - 12 >> 1);
        SmallFont.drawText(g, 12, s, x, y, 20);
    }

    public static void drawSmallChar(Graphics g, char c, int x, int y) {
        SmallFont.drawChar(g, 12, c, x, y, 20);
    }

    /**
     * Gives fixed widths used by wrapText for small-font text: 7 for 'A' to 'Z', 6 for 'a' to 'z'
     * and '0' to '9'. The listed ASCII and full-width punctuation and the space are measured with
     * font. Any other character, such as a CJK ideograph, counts as 12.
     */
    public static int charWidth(Font font, char c) {
        int width = 0;
        // The earlier branches win, so letters and digits never reach font.charWidth even when
        // they also appear in a later test.
        if (c >= 'A' && c <= 'Z') {
            width = 7;
        } else if (c >= 'a' && c <= 'z') {
            width = 6;
        } else if (c >= '0' && c <= '9') {
            width = 6;
        } else if ((c >= '0' && c <= '9') || (c >= '!' && c <= '/') || (c >= ':' && c <= 64)
                || (c >= '[' && c <= ']') || c == '_' || c == '{' || c == '}' || c == '~'
                || c == '\u2018' || c == '\u2019' || c == '\u201c' || c == '\u201d'
                || c == '\u2026' || c == '\u3001' || c == '\u3002' || c == '\u300a'
                || c == '\u300b' || c == '\u3010' || c == '\u3011'
                || c == 65281 || c == 65288 || c == 65289 || c == 65292
                || c == 65306 || c == 65307 || c == 65311 || c == ' ') {
            // The range ':' to 64 covers ':' through '@'.
            width = font.charWidth(c);
        } else {
            // Example: an ideograph falls through to here and gets width 12.
            width = 12;
        }
        return width;
    }

    // ===== Image Creation =====

    public static Image createImage(byte[] imageData) {
        // Any exception, including a null array or data that will not decode, is printed and gives
        // null.
        Image img = null;
        try {
            img = Image.createImage(imageData, 0, imageData.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Only IOException is caught, for example when the resource is missing; other exceptions leave
     * the method.
     */
    public static Image createImageFromPath(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Opens the pack at resPath, decodes every file into an Image at its pack position, then
     * closes the pack. Any exception gives a null result. Files that were read short stay null in
     * the array.
     */
    public static final Image[] loadImageArray(String resPath) {
        int count = openResourceIndex(resPath);
        Image[] result = null;
        try {
            result = new Image[count];
            byte[][] imageData = readImageBytes();
            for (int i = 0; i < imageData.length; i++) {
                if (result[i] == null && imageData[i] != null) {
                    result[i] = Image.createImage(imageData[i], 0, imageData[i].length);
                }
            }
            // Runs only when every decode succeeded, because an exception jumps past it.
            closeResourceIndex();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Returns null when the resource does not exist.
     */
    public static InputStream openResource(String path) {
        InputStream is = null;
        try {
            Object obj = new Object();
            is = obj.getClass().getResourceAsStream(path);
        } catch (Exception e) {
            e.printStackTrace();
            is = null;
        }
        return is;
    }

    public static final byte[] readResourceBytes(String resPath) {
        byte[] data = null;
        try {
            Object obj = new Object();
            InputStream is = obj.getClass().getResourceAsStream(resPath);
            int fileSize = 0;
            // First pass: counts the resource's bytes by reading them one at a time to the end, so
            // the array below can be exactly that size.
            while (is.read() != -1) {
                fileSize++;
            }
            is.close();
            data = new byte[fileSize];

            // Second pass on a fresh stream, because the first stream was read to its end and
            // closed.
            Object obj2 = new Object();
            is = obj2.getClass().getResourceAsStream(resPath);
            DataInputStream dis = new DataInputStream(is);
            dis.readFully(data);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    // ===== Text utilities =====

    public static String[] concatStrings(String[] a, String[] b) {
        String[] result = new String[a.length + b.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i];
        }
        for (int i = 0; i < b.length; i++) {
            result[a.length + i] = b[i];
        }
        return result;
    }

    /**
     * Greedy line breaking by measured width. A line ends at '\n', which is consumed, or before
     * the first character that would pass maxWidth. Example: widths of 6 and maxWidth 20 turn
     * "abcdefg" into "abc", "def" and "g". A character wider than maxWidth first yields an empty
     * line and then starts the next one. A trailing '\n' adds no empty last line.
     */
    public static String[] wrapText(String text, int maxWidth, boolean useSmallFont) {
        // maxWidth 0 returns the text as a single line, which also avoids dividing by zero in the
        // line estimate.
        if (maxWidth == 0) {
            String[] result = new String[1];
            result[0] = text;
            return result;
        }
        String[] lines = null;
        String s = new String(text);
        int currentLineWidth = 0;
        int lineStart = 0;
        int index = lineStart;
        int textLen = s.length();
        int totalWidth = 0;
        if (useSmallFont) {
            totalWidth = SmallFont.textWidth(s, 12);
        } else {
            totalWidth = Globals.font.stringWidth(s);
        }
        // Only a starting capacity for the Vector, which grows by 4 as needed.
        int estimatedLines = totalWidth / maxWidth;
        Vector segments = new Vector(estimatedLines, 4);

        // lineStart and index can differ by one after a wrap: lineStart points at the carried-over
        // character, while index is already past it because its width was counted.
        while (lineStart < textLen) {
            char lastChar = 0;
            for (; index < textLen; index++) {
                char c;
                if ((c = s.charAt(index)) == '\n') break;
                int charWidth = 0;
                if (useSmallFont) {
                    // Small-font wrapping uses the fixed table in charWidth, not SmallFont's own
                    // measures, so line widths are estimates.
                    charWidth = charWidth(Globals.font, c);
                } else {
                    charWidth = Globals.font.charWidth(c);
                }
                // Breaking before adding the width guarantees that a line never exceeds maxWidth
                // unless its first character alone does.
                if (currentLineWidth + charWidth > maxWidth) break;
                currentLineWidth += charWidth;
            }
            boolean hasWrapped = false;
            // index < textLen means the loop stopped early, on either a newline or an overflow.
            if (index < textLen) {
                switch (s.charAt(index)) {
                    case '\n':
                        break;
                    default:
                        hasWrapped = true;
                        lastChar = s.charAt(index);
                        break;
                }
            }
            // An empty string stands for a blank line or a line where nothing fit.
            segments.addElement(index > lineStart ? s.substring(lineStart, index) : "");
            // Steps past the stop character. On a wrap the step is undone for lineStart below, so
            // the character begins the next line.
            index++;
            lineStart = index;
            if (hasWrapped) {
                // The character that did not fit starts the next line and is already measured.
                lineStart--;
                if (useSmallFont) {
                    currentLineWidth = charWidth(Globals.font, lastChar);
                } else {
                    currentLineWidth = Globals.font.charWidth(lastChar);
                }
            } else {
                currentLineWidth = 0;
            }
        }
        // The lines come out in the order they were built.
        lines = new String[segments.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = (String) segments.elementAt(i);
        }
        return lines;
    }

    /**
     * Null and "" both count as empty; whitespace-only text does not.
     */
    public static boolean isEmptyString(String s) {
        return s == null || "".equals(s);
    }

    /**
     * Splits text into chunks ending at delim, at '\n', or after maxWidth characters; maxWidth
     * counts characters, not pixels. Each chunk then has delim replaced by a space and is trimmed.
     * Example: "ab,cd" with ',' gives "ab" and "cd". maxWidth 0 gives an empty array because the
     * inner loop never runs.
     */
    public static String[] splitTextOnChar(String text, int maxWidth, char delimiter) {
        char delim = delimiter;
        int lineWidth = maxWidth;
        String s = text;
        int textLen = s.length();
        Vector lines = new Vector();
        String currentLine = "";
        for (int i = 0; i < textLen; i++) {
            currentLine = "";
            for (int j = 0; j < lineWidth; j++) {
                // i is advanced by the inner loop itself, so each outer step starts a new chunk
                // right after the previous one's last character.
                char c = s.charAt(i);
                currentLine = new StringBuffer().append(currentLine).append(c).toString();
                if (i == textLen - 1) {
                    lines.addElement(currentLine);
                    break;
                }
                if (c == '\n' || c == delim) {
                    lines.addElement(currentLine);
                    break;
                }
                // A chunk that reaches maxWidth characters is closed with an added "\n", which the
                // trim below removes again.
                if (j == lineWidth - 1) {
                    lines.addElement(new StringBuffer().append(currentLine).append("\n").toString());
                } else {
                    i++;
                    continue;
                }
                break;
            }
        }
        String[] result = new String[lines.size()];
        for (int k = 0; k < result.length; k++) {
            // Only leading and trailing whitespace is trimmed, so a delimiter inside a chunk is
            // left as a space.
            result[k] = ((String) lines.elementAt(k)).replace(delim, ' ').trim();
        }
        return result;
    }

    // ===== UI Form creation =====

    public static void showSingleTextForm(UiForm menu, String fieldName, String value, byte maxLength, byte constraint, byte actionType) {
        // Opens an LCDUI form with one TextField built from fieldName, value, maxLength and
        // constraint, plus two commands, and hands them all to SingleFieldListener. It then makes
        // the form current, replacing the game screen until the listener acts. TextField throws
        // IllegalArgumentException when value is longer than maxLength or breaks the constraint.
        String title = null;
        int count = menu.getChildren().size();
        TextFrame label = null;
        Button2 bar = null;
        for (int i = 0; i < count; i++) {
            // The title is read from child 1 whenever any child is a Button2 or TextFrame. That
            // child must be the type it is cast to.
            FocusableWidget child = (FocusableWidget) menu.getChildren().elementAt(i);
            if (child instanceof Button2) {
                bar = (Button2) menu.getChildren().elementAt(1);
                title = bar.caption;
            } else if (child instanceof TextFrame) {
                label = (TextFrame) menu.getChildren().elementAt(1);
                title = label.text;
            }
        }
        // title stays null when no Button2 or TextFrame child exists, and the form is then shown
        // without a title.
        Form form = new Form(title);
        // maxLength is a byte, so the field allows at most 127 characters.
        TextField tf = new TextField(fieldName, value, maxLength, constraint);
        form.append(tf);
        Command cOK = new Command("确定", Command.OK, 0);
        Command cCANCEL = new Command("取消", Command.CANCEL, 1);
        form.addCommand(cOK);
        form.addCommand(cCANCEL);
        // The listener gets both commands so it can tell confirm from cancel, and the original
        // value, presumably for restoring it.
        form.setCommandListener(new SingleFieldListener(cOK, tf, constraint, form, value, actionType, cCANCEL));
        // setCurrent switches the display to the form; control returns only through the listener.
        Globals.midlet.display.setCurrent(form);
    }

    /**
     * Builds one TextField per fieldIndices entry, each mirroring an InputField child of menu. Its
     * label is the prompt prefix plus getHint() plus a hint chosen by mask mode; its text is
     * getTrimmedText(); its maximum is getCursorIndex(). The title comes from child 1, as in
     * showSingleTextForm. ProfileEditListener receives the fields and InputFields as parallel
     * arrays.
     */
    public static void showInputForm(UiForm menu, byte[] fieldIndices) {
        int numFields = fieldIndices.length;
        String title = null;
        int count = menu.getChildren().size();
        TextFrame label = null;
        Button2 bar = null;
        for (int i = 0; i < count; i++) {
            FocusableWidget child = (FocusableWidget) menu.getChildren().elementAt(i);
            if (child instanceof Button2) {
                bar = (Button2) menu.getChildren().elementAt(1);
                title = bar.caption;
            } else if (child instanceof TextFrame) {
                label = (TextFrame) menu.getChildren().elementAt(1);
                title = label.text;
            }
        }
        Form form = new Form(title);
        Command cOK = new Command("确定", Command.OK, 0);
        Command backCMD = new Command("返回", Command.CANCEL, 1);
        form.addCommand(cOK);
        form.addCommand(backCMD);
        TextField[] fields = new TextField[numFields];
        InputField[] editables = new InputField[numFields];
        for (int i = 0; i < editables.length; i++) {
            // Each index must point at an InputField child. The TextField maximum is getCursorIndex,
            // so that value must be positive.
            editables[i] = (InputField) menu.getChildren().elementAt(fieldIndices[i]);
            int inputType = 0;
            String hint = "";
            // Mask mode 1 uses TextField.NUMERIC (2); modes 0, 2, 3 and 4 use ANY (0). Any other
            // mode keeps ANY with an empty hint.
            switch (editables[i].getMaskMode()) {
                case 0:
                case 4:
                    inputType = 0;
                    hint = "，最多" + editables[i].getCursorIndex() + "个字符";
                    break;
                case 1:
                    inputType = 2;
                    hint = "最多" + editables[i].getCursorIndex() + "位数字";
                    break;
                case 2:
                    inputType = 0;
                    hint = "，由字母和数字组成，6至" + editables[i].getCursorIndex() + "位";
                    break;
                case 3:
                    inputType = 0;
                    hint = "，由字母和数字组成，6至" + editables[i].getCursorIndex() + "位";
                    break;
            }
            // The trimmed text must fit in getCursorIndex() characters and match the constraint,
            // or the TextField constructor throws.
            fields[i] = new TextField(new StringBuffer()
                    .append("请输入").append(editables[i].getHint()).append(hint).toString(),
                    editables[i].getTrimmedText(), editables[i].getCursorIndex(), inputType);
            form.append(fields[i]);
        }
        // fields[i] corresponds to editables[i], so the listener can copy each entry back to its
        // InputField.
        form.setCommandListener(new ProfileEditListener(cOK, numFields, fields, editables, form, menu, backCMD));
        Globals.midlet.display.setCurrent(form);
    }

    /**
     * Like showInputForm, but the title depends on the current form's type. Some fields get a
     * "required" marker by their index in menu. In debug mode each maximum is raised by 10. The
     * title and markers test Globals.game.currentForm.formType, while the notice paragraph tests
     * menu.formType.
     */
    public static void showPasswordForm(UiForm menu, byte[] fieldIndices) {
        int numFields = fieldIndices.length;
        Form form = null;
        // Only this form type gets the first title; every other type gets the second.
        if (Globals.game.currentForm.formType == -1610612717) {
            form = new Form("请进行密码修改");
        } else {
            form = new Form("请填写用户名密码");
        }
        Command cOK = new Command("确定", Command.OK, 0);
        Command backCMD = new Command("返回", Command.CANCEL, 1);
        form.addCommand(cOK);
        form.addCommand(backCMD);
        TextField[] fields = new TextField[numFields];
        InputField[] editables = new InputField[numFields];
        int inputType = 0;
        for (int i = 0; i < editables.length; i++) {
            editables[i] = (InputField) menu.getChildren().elementAt(fieldIndices[i]);
            inputType = 0;
            String hint = "";
            switch (editables[i].getMaskMode()) {
                case 0:
                case 4:
                    inputType = 0;
                    hint = "最多" + editables[i].getCursorIndex() + "个字符";
                    break;
                case 1:
                    inputType = 2;
                    // For mask mode 1 the hint states a fixed length of 11 digits, whatever
                    // getCursorIndex() returns.
                    hint = "11位数字";
                    break;
                case 2:
                    inputType = 0;
                    hint = "由字母和数字组成，6至" + editables[i].getCursorIndex() + "位";
                    break;
                case 3:
                    inputType = 0;
                    hint = "由字母和数字组成，6至" + editables[i].getCursorIndex() + "位";
                    break;
            }
            // Child indices 3 and 4 are marked required on every form type.
            if (fieldIndices[i] == 3 || fieldIndices[i] == 4) {
                hint = hint + "(必填)";
            }
            // Indices 5 and 6 get markers only on this form type, and index 5's marker is longer
            // than index 6's.
            if (Globals.game.currentForm.formType == -1610612728 &&
                    (fieldIndices[i] == 5 || fieldIndices[i] == 6)) {
                if (fieldIndices[i] == 5) {
                    hint = hint + "(必填，此密码不能修改，请牢记)";
                } else if (fieldIndices[i] == 6) {
                    hint = hint + "(必填)";
                }
            }
            if (Globals.game.currentForm.formType == -1610612720 && fieldIndices[i] == 5) {
                hint = hint + "(必填)";
            }
            // The debug-mode allowance of 10 extra characters lets longer test values through
            // without changing the displayed hint.
            fields[i] = new TextField(new StringBuffer()
                    .append("请输入").append(editables[i].getHint()).append(hint).toString(),
                    editables[i].getTrimmedText(),
                    editables[i].getCursorIndex() + (Config.debugMode ? 10 : 0),
                    inputType);
            form.append(fields[i]);
        }
        // Form.append(String) adds the notice as a StringItem below the fields.
        if (menu.formType == -1610612729) {
            form.append("为了提高您的账号安全性，请及时到游戏登陆首页，账号管理内为您的账号进行绑定。完成绑定的用户可以通过绑定的手机快速找回密码。");
        }
        form.setCommandListener(new ProfileFormListener(cOK, fields, numFields, editables, form, backCMD));
        Globals.midlet.display.setCurrent(form);
    }

    /**
     * Builds a form from four parallel arrays instead of menu widgets; all must have at least
     * labels.length entries. constraints picks both the TextField constraint and the hint.
     * CredentialFormListener receives the arrays along with the fields.
     */
    public static void showRegisterForm(String[] labels, String[] defaults, byte[] constraints, short[] maxLengths) {
        int numFields = labels.length;
        Form form = new Form("请填写用户名密码");
        Command cOK = new Command("确定", Command.OK, 0);
        Command backCMD = new Command("返回", Command.CANCEL, 1);
        form.addCommand(cOK);
        form.addCommand(backCMD);
        TextField[] fields = new TextField[numFields];
        int inputType = 0;
        for (int i = 0; i < fields.length; i++) {
            inputType = 0;
            String hint = "";
            switch (constraints[i]) {
                case 0:
                case 4:
                    inputType = 0;
                    hint = "最多" + maxLengths[i] + "个字符";
                    break;
                case 1:
                    inputType = 2;
                    hint = "11位数字";
                    break;
                case 2:
                    inputType = 0;
                    hint = "由字母和数字组成，6至" + maxLengths[i] + "位";
                    break;
                case 3:
                    inputType = 0;
                    hint = "由字母和数字组成，6至" + maxLengths[i] + "位";
                    break;
            }
            // Constraints 2 and 3 mark the field as required.
            if (constraints[i] == 3 || constraints[i] == 2) {
                hint = hint + "(必填)";
            }
            // Each default must fit the field's maximum, which includes the debug allowance, or
            // the constructor throws.
            fields[i] = new TextField(new StringBuffer()
                    .append("请输入").append(labels[i]).append(hint).toString(),
                    defaults[i],
                    maxLengths[i] + (Config.debugMode ? 10 : 0),
                    inputType);
            form.append(fields[i]);
        }
        // This notice is always appended, unlike in showPasswordForm, where it depends on the form
        // type.
        form.append("为了提高您的账号安全性，请及时到游戏登陆首页，账号管理内为您的账号进行绑定。完成绑定的用户可以通过绑定的手机快速找回密码。");
        form.setCommandListener(new CredentialFormListener(cOK, fields, numFields, constraints, form, labels, defaults, backCMD));
        Globals.midlet.display.setCurrent(form);
    }

    /**
     * Splits text at each delimiter with no length limit. Each piece keeps its delimiter until the
     * final replace and trim. Example: "a;b;" with ';' gives "a" and "b", with no empty trailing
     * piece. "a;;b" gives "a", "" and "b", so adjacent delimiters leave empty strings.
     */
    public static String[] splitString(String text, char delimiter) {
        int textLen = text.length();
        Vector segments = new Vector();
        char c = 0;
        String piece = "";
        for (int i = 0; i < textLen; i++) {
            piece = "";
            // This bound only limits how far the inner loop can run; the piece ends at a delimiter
            // or at the last character.
            for (int j = 0; j < textLen; j++) {
                c = text.charAt(i);
                piece = new StringBuffer().append(piece).append(c).toString();
                if (i == textLen - 1) {
                    segments.addElement(piece);
                    break;
                }
                if (c == delimiter) {
                    segments.addElement(piece);
                    break;
                }
                i++;
            }
        }
        String[] result = new String[segments.size()];
        for (int k = 0; k < result.length; k++) {
            // Replacing the delimiter with a space and trimming strips it from the piece's end.
            result[k] = ((String) segments.elementAt(k)).replace(delimiter, ' ').trim();
        }
        return result;
    }

    /**
     * Each pass replaces the leftmost occurrence of find and then rescans the whole string.
     * Example: ("a-b-c", "-", "+") gives "a+b-c", then "a+b+c".
     */
    public static String replaceAll(String source, String find, String replace) {
        // When find equals replace, each replacement would reinstate the match and the loop would
        // never end, so the source is returned at once.
        if (find.equals(replace)) return source;
        String result = source;
        String current;
        // The loop ends only when no occurrence of find remains anywhere in the result, including
        // text produced by earlier replacements.
        while (result.indexOf(find) != -1) {
            String inputString = result;
            String findStr = find;
            String newStr = replace;
            if (result.indexOf(findStr) != -1 && newStr != null) {
                String foundStr = findStr;
                int i = inputString.indexOf(foundStr);
                String newStr2 = newStr;
                int j = i + foundStr.length();
                String str3 = inputString;
                StringBuffer outBuffer = new StringBuffer();
                // Example: in "a-b" with find "-", i is 1 and j is 2, so "a" + replacement + "b"
                // is built.
                outBuffer.append(str3.substring(0, i)).append(newStr2).append(str3.substring(j, str3.length()));
                current = outBuffer.toString();
            } else {
                current = inputString;
            }
            result = current;
        }
        return result;
    }

    /**
     * Checks every character against a mode. Mode 1 allows ASCII letters and digits; mode 2 also
     * allows CJK ideographs; mode 3 also allows Config.punctuationChars; mode 4 allows digits
     * only. Any other mode accepts all text.
     */
    public static final boolean isValidText(String text, byte mode) {
        // Null is treated as empty text, and empty text passes in every mode.
        if (text == null) {
            text = "";
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (mode == 1) {
                if (!isAsciiAlnum(c)) {
                    return false;
                }
            } else if (mode == 2) {
                if (!isAsciiAlnum(c) && !isCjkChar(c)) {
                    return false;
                }
            } else if (mode == 3) {
                if (!isAsciiAlnum(c) && !isCjkChar(c)) {
                    char ch = c;
                    boolean found = false;
                    // A linear search of the configured punctuation list for each character not
                    // already allowed.
                    for (int j = 0; j < Config.punctuationChars.length; j++) {
                        if (ch == Config.punctuationChars[j]) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        return false;
                    }
                }
            } else if (mode == 4) {
                // Only ASCII '0' to '9' count, so full-width digits are rejected.
                if (!(c >= '0' && c <= '9')) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Accepts 'A' to 'Z' (65 to 90), 'a' to 'z' (97 to 122) and '0' to '9' (48 to 57).
     */
    private static final boolean isAsciiAlnum(int c) {
        if ((c >= 65 && c <= 90) || (c >= 97 && c <= 122) || (c >= 48 && c <= 57)) {
            return true;
        }
        return false;
    }

    /**
     * U+4E00 to U+9FA4, the start of the CJK Unified Ideographs block.
     */
    private static final boolean isCjkChar(int c) {
        if (c >= 19968 && c <= 40868) {
            return true;
        }
        return false;
    }

    /**
     * selected holds indices into the parallel names, ids and types arrays. Those entries are
     * gathered in order into a MenuBuilder that becomes the widget's listener. Example: selected
     * {2, 0} gives a menu with names[2] first and names[0] second.
     */
    public static void setupItemMenu(FocusableWidget widget, byte[] selected, String[] names, int[] ids, byte[] types) {
        String[] menuLabels = null;
        int[] menuIds = null;
        byte[] menuTypes = null;
        MenuBuilder menuBuilder = null;
        // A null or empty selection leaves menuBuilder null, so the widget's listener is set to
        // null and any earlier menu is removed.
        if (selected != null && selected.length > 0) {
            menuLabels = new String[selected.length];
            menuIds = new int[selected.length];
            menuTypes = new byte[selected.length];
            for (int i = 0; i < selected.length; i++) {
                menuLabels[i] = names[selected[i]];
                menuIds[i] = ids[selected[i]];
                menuTypes[i] = types[selected[i]];
            }
            menuBuilder = new MenuBuilder(widget);
            menuBuilder.addItemsWithKinds(menuLabels, menuIds, menuTypes);
        }
        // Assigned in both cases, replacing whatever listener the widget had.
        widget.listener = menuBuilder;
    }

    /**
     * Shows focusIndex pages with IDs from pageIdStart onward and makes the first stacked form
     * current. It then reconfigures every Button2 and ItemGrid on the stacked forms for the given
     * mode and inBattle value. Finally it empties pendingData.
     */
    public static void applyPageState(byte focusIndex, short pageIdStart, int mode, byte inBattle, boolean saveLast) {
        if (saveLast) {
            // With saveLast set, the form now on screen is kept as the background before
            // currentForm is replaced.
            GameContext.screen.background = GameContext.screen.currentForm;
        }
        // Page IDs are consecutive. Example: pageIdStart 100 and focusIndex 3 show pages 100, 101
        // and 102.
        for (int i = 0; i < focusIndex; i++) {
            UiManager.getInstance().showUI((short) (pageIdStart + i), mode);
        }
        // formStack must contain at least one form after the pages are shown.
        GameContext.screen.currentForm = (UiForm) GameContext.screen.formStack.elementAt(0);
        // inBattle 1 and 2 copy grid state from the player's sideGrid or pathGrid into child 3 of
        // each of the first five forms. The stack must then hold at least five forms, each with an
        // ItemGrid at child 3.
        if (inBattle == 1) {
            Globals.game.inBattle = true;
            for (byte i = 0; i < 5; i++) {
                UiForm page = (UiForm) GameContext.screen.formStack.elementAt(i);
                ItemGrid grid = (ItemGrid) page.getChildren().elementAt(3);
                PackController.getInstance().copyPageState(grid, PlayerCharacter.getInstance().sideGrid, i);
            }
        } else if (inBattle == 2) {
            Globals.game.inBattle = false;
            for (byte i = 0; i < 5; i++) {
                UiForm page = (UiForm) GameContext.screen.formStack.elementAt(i);
                ItemGrid grid = (ItemGrid) page.getChildren().elementAt(3);
                PackController.getInstance().copyPageState(grid, PlayerCharacter.getInstance().pathGrid, i);
            }
        } else {
            Globals.game.inBattle = false;
        }
        for (int i = 0; i < Globals.game.formStack.size(); i++) {
            for (int j = 0; j < ((UiForm) GameContext.screen.formStack.elementAt(i)).getChildren().size(); j++) {
                FocusableWidget c = (FocusableWidget) ((UiForm) GameContext.screen.formStack.elementAt(i)).getChildren().elementAt(j);
                if (c instanceof Button2) {
                    // Beyond five pages, at most five tabs are visible at once, or seven for the
                    // one mode tested below. Example: 8 pages give itemCount 8 and visibleCount 5.
                    if (Globals.game.formStack.size() > 5) {
                        ((Button2) c).itemCount = GameContext.screen.formStack.size();
                        // Only in this mode is maxVisible also changed.
                        if (mode == -1593835519) {
                            ((Button2) c).maxVisible = 7;
                            ((Button2) c).visibleCount = 7;
                        } else {
                            ((Button2) c).visibleCount = 5;
                        }
                    } else {
                        ((Button2) c).itemCount = GameContext.screen.formStack.size();
                        ((Button2) c).visibleCount = (byte) GameContext.screen.formStack.size();
                    }
                    ((Button2) c).items = GameContext.screen.pendingData;
                    // Captions are looked up by the form's position i, so the name arrays need an
                    // entry for each stacked form.
                    if (inBattle != 0) {
                        ((Button2) c).caption = GameData.bagCategoryNames[i];
                    }
                    // Checked after the previous caption, so in this mode the channel name
                    // replaces any category name.
                    if (mode == -1593835519) {
                        ((Button2) c).caption = Channels.channelNames[i];
                    }
                }
                // A fresh MenuBuilder replaces the old listener first, so menu items do not pile
                // up across calls.
                if (c instanceof ItemGrid) {
                    ((ItemGrid) c).listener = new MenuBuilder((ItemGrid) c);
                    // A first item ID of -1 marks an empty grid. Then inBattle 1 removes the menu,
                    // and inBattle 2 gives the sort menu instead of the item menu.
                    if (((ItemGrid) c).itemIds[0][0] != -1) {
                        if (inBattle == 1) {
                            // Each listed mode gets its own new menu. Any other mode keeps the
                            // empty MenuBuilder created above.
                            switch (mode) {
                                case -268435451:
                                    ((ItemGrid) c).listener = new MenuBuilder((ItemGrid) c);
                                    ((ItemGrid) c).listener.addItem("选择物品", -268435450);
                                    break;
                                case -251658238:
                                    ((ItemGrid) c).listener = new MenuBuilder((ItemGrid) c);
                                    ((ItemGrid) c).listener.addItem("查看", 589839);
                                    ((ItemGrid) c).listener.addItem("装备", 589832);
                                    break;
                                case -218103807:
                                    ((ItemGrid) c).listener = new MenuBuilder((ItemGrid) c);
                                    ((ItemGrid) c).listener.addItem("选择物品", -218103806);
                                    break;
                            }
                        } else if (inBattle == 2) {
                            ((ItemGrid) c).listener.addItemsWithKinds(GameData.itemMenuLabels, GameData.itemMenuIds, GameData.itemMenuTypes);
                            if (i == 0 && mode == -1879048191) {
                                // Integer division by 10000 takes the leading part of the selected
                                // item's ID. Example: 1190003 / 10000 is 119, which removes the
                                // menu entry at position 2.
                                if (((ItemGrid) c).itemIds[((ItemGrid) c).currentPage][((ItemGrid) c).cursor] / 10000 == 119) {
                                    ((ItemGrid) c).listener.removeItem(2);
                                }
                            }
                        }
                    } else if (inBattle == 1) {
                        ((ItemGrid) c).listener = null;
                    } else if (inBattle == 2) {
                        ((ItemGrid) c).listener.addItemsWithKinds(GameData.sortMenuLabels, GameData.sortMenuIds, GameData.sortMenuTypes);
                    }
                }
            }
        }
        // Each Button2 keeps a reference to the old array, so reassigning pendingData here does
        // not clear their items.
        GameContext.screen.pendingData = new byte[0];
    }

    /**
     * Every field is numeric (2), and every hint shows currentMoney. The title comes from child 1,
     * as in showSingleTextForm. MoneyListener receives currentMoney together with the fields and
     * their InputFields.
     */
    public static void showMoneyForm(UiForm menu, byte[] fieldIndices, long currentMoney) {
        int numFields = fieldIndices.length;
        String title = null;
        int count = menu.getChildren().size();
        TextFrame label = null;
        Button2 bar = null;
        for (int i = 0; i < count; i++) {
            FocusableWidget child = (FocusableWidget) menu.getChildren().elementAt(i);
            if (child instanceof Button2) {
                bar = (Button2) menu.getChildren().elementAt(1);
                title = bar.caption;
            } else if (child instanceof TextFrame) {
                label = (TextFrame) menu.getChildren().elementAt(1);
                title = label.text;
            }
        }
        Form form = new Form(title);
        Command cOK = new Command("确定", Command.OK, 0);
        Command backCMD = new Command("返回", Command.CANCEL, 1);
        form.addCommand(cOK);
        form.addCommand(backCMD);
        TextField[] fields = new TextField[numFields];
        InputField[] editables = new InputField[numFields];
        for (int i = 0; i < editables.length; i++) {
            editables[i] = (InputField) menu.getChildren().elementAt(fieldIndices[i]);
            // Every field gets the same money hint, whatever its mask mode.
            String hint = "您身上有" + currentMoney + "金币";
            fields[i] = new TextField(new StringBuffer()
                    .append("请输入").append(editables[i].getHint()).append(hint).toString(),
                    editables[i].getTrimmedText(),
                    editables[i].getCursorIndex(),
                    2);
            form.append(fields[i]);
        }
        // Both commands go to the listener so it can tell confirm from back.
        form.setCommandListener(new MoneyListener(cOK, numFields, fields, currentMoney, menu, editables, backCMD));
        Globals.midlet.display.setCurrent(form);
    }

    /**
     * Caller-supplied labels and maxLengths set each field's caption and size, unlike the other
     * builders. Mask mode only chooses NUMERIC or ANY. The field for the last index is filled from
     * a TextReader's fullText. labels and maxLengths need one entry per fieldIndices entry.
     */
    public static void showFieldForm(UiForm menu, byte[] fieldIndices, String[] labels, short[] maxLengths) {
        int numFields = fieldIndices.length;
        String title = null;
        int count = menu.getChildren().size();
        TextFrame label = null;
        Button2 bar = null;
        for (int i = 0; i < count; i++) {
            FocusableWidget child = (FocusableWidget) menu.getChildren().elementAt(i);
            if (child instanceof Button2) {
                bar = (Button2) menu.getChildren().elementAt(1);
                title = bar.caption;
            } else if (child instanceof TextFrame) {
                label = (TextFrame) menu.getChildren().elementAt(1);
                title = label.text;
            }
        }
        Form form = new Form(title);
        Command cOK = new Command("确定", Command.OK, 0);
        Command backCMD = new Command("返回", Command.CANCEL, 1);
        form.addCommand(cOK);
        form.addCommand(backCMD);
        TextField[] fields = new TextField[numFields];
        // The last index is a TextReader shown read-only. The earlier ones are InputField fields, so
        // fieldIndices needs at least one entry.
        InputField[] editables = new InputField[numFields - 1];
        TextReader[] readabels = new TextReader[1];
        int inputType = 0;
        for (int i = 0; i < fields.length; i++) {
            inputType = 0;
            String value = "";
            if (i < fields.length - 1) {
                // Indices before the last must point at InputField children, or the cast throws
                // ClassCastException.
                editables[i] = (InputField) menu.getChildren().elementAt(fieldIndices[i]);
                switch (editables[i].getMaskMode()) {
                    case 0:
                    case 4:
                        inputType = 0;
                        break;
                    case 1:
                        inputType = 2;
                        break;
                    case 2:
                        inputType = 0;
                        break;
                    case 3:
                        inputType = 0;
                        break;
                }
                editables[i] = (InputField) menu.getChildren().elementAt(fieldIndices[i]);
                value = editables[i].getTrimmedText();
            } else {
                inputType = 0;
                // The last index must point at a TextReader child.
                readabels[0] = (TextReader) menu.getChildren().elementAt(fieldIndices[i]);
                value = readabels[0].fullText;
            }
            // Each value must fit its maxLengths entry, or the TextField constructor throws.
            fields[i] = new TextField(labels[i], value, maxLengths[i], inputType);
            form.append(fields[i]);
        }
        form.setCommandListener(new MixedFieldListener(cOK, numFields, fields, editables, readabels, backCMD));
        Globals.midlet.display.setCurrent(form);
    }

    /**
     * multiSelect is passed as the ChoiceGroup type: 1 is Choice.EXCLUSIVE and 2 is
     * Choice.MULTIPLE. Preselection tests whether each option's text occurs anywhere in
     * defaultVal. For the optionIds it handles, choices must be in the same order as the matching
     * ProfileOptions array, because index i is selected in both.
     */
    public static void showChoiceForm(UiForm menu, String fieldName, String[] choices, String defaultVal, byte multiSelect, short optionId, byte maxSelect) {
        String title = null;
        int count = menu.getChildren().size();
        TextFrame label = null;
        Button2 bar = null;
        for (int i = 0; i < count; i++) {
            FocusableWidget child = (FocusableWidget) menu.getChildren().elementAt(i);
            if (child instanceof Button2) {
                bar = (Button2) menu.getChildren().elementAt(1);
                title = bar.caption;
            } else if (child instanceof TextFrame) {
                label = (TextFrame) menu.getChildren().elementAt(1);
                title = label.text;
            }
        }
        Form form = new Form(title);
        // For an EXCLUSIVE group with elements, the platform keeps one element selected, so the
        // first is selected unless a match below changes it.
        ChoiceGroup cg = new ChoiceGroup(fieldName, multiSelect);
        for (int i = 0; i < choices.length; i++) {
            cg.append(choices[i], null);
        }
        // Other optionIds leave the group with the platform's default selection. For the handled
        // ones, defaultVal must not be null.
        switch (multiSelect) {
            case 1:
                switch (optionId) {
                    case 1:
                        // Single choice: the first option whose text occurs in defaultVal is
                        // selected, and the search stops there.
                        for (int i = 0; i < ProfileOptions.getInstance().genders.length; i++) {
                            if (defaultVal.indexOf(ProfileOptions.getInstance().genders[i]) != -1) {
                                cg.setSelectedIndex(i, true);
                                break;
                            }
                        }
                        break;
                    case 7:
                        for (int i = 0; i < ProfileOptions.getInstance().occupations.length; i++) {
                            if (defaultVal.indexOf(ProfileOptions.getInstance().occupations[i]) != -1) {
                                cg.setSelectedIndex(i, true);
                                break;
                            }
                        }
                        break;
                }
                break;
            case 2:
                switch (optionId) {
                    case 6:
                        // Multiple choice: every option whose text occurs in defaultVal is
                        // selected. Example: a defaultVal that contains two option texts selects
                        // both.
                        for (int i = 0; i < ProfileOptions.getInstance().hobbies.length; i++) {
                            if (defaultVal.indexOf(ProfileOptions.getInstance().hobbies[i]) != -1) {
                                cg.setSelectedIndex(i, true);
                            }
                        }
                        break;
                    case 8:
                        for (int i = 0; i < ProfileOptions.getInstance().onlineTimes.length; i++) {
                            if (defaultVal.indexOf(ProfileOptions.getInstance().onlineTimes[i]) != -1) {
                                cg.setSelectedIndex(i, true);
                            }
                        }
                        break;
                }
                break;
        }
        // The group is appended only after its selection is set.
        form.append(cg);
        Command cOK = new Command("确定", Command.OK, 0);
        Command cCANCEL = new Command("取消", Command.CANCEL, 1);
        form.addCommand(cOK);
        form.addCommand(cCANCEL);
        form.setCommandListener(new ChoiceListener(cOK, multiSelect, cg, optionId, defaultVal, maxSelect, cCANCEL, form));
        Globals.midlet.display.setCurrent(form);
    }

    /**
     * Three numeric fields for year (up to 4 digits), month and day (up to 2 digits each), filled
     * from defaults[0] to defaults[2]. defaults needs three entries that fit those lengths and
     * contain only digits. The title comes from child 1, as in showSingleTextForm.
     */
    public static void showBirthdayForm(UiForm menu, byte fieldCount, String[] defaults) {
        String title = null;
        int count = menu.getChildren().size();
        TextFrame label = null;
        Button2 bar = null;
        for (int i = 0; i < count; i++) {
            FocusableWidget child = (FocusableWidget) menu.getChildren().elementAt(i);
            if (child instanceof Button2) {
                bar = (Button2) menu.getChildren().elementAt(1);
                title = bar.caption;
            } else if (child instanceof TextFrame) {
                label = (TextFrame) menu.getChildren().elementAt(1);
                title = label.text;
            }
        }
        Form form = new Form(title);
        // Constraint 2 is TextField.NUMERIC, so only digits can be typed.
        TextField tfYear = new TextField("请输入生日年份：", defaults[0], 4, 2);
        form.append(tfYear);
        TextField tfMonth = new TextField("请输入生日月份：", defaults[1], 2, 2);
        form.append(tfMonth);
        TextField tfDay = new TextField("请输入生日日号：", defaults[2], 2, 2);
        form.append(tfDay);
        // The current year is queried here but the result is not used.
        if (currentYear() % 400 != 0 && currentYear() % 100 != 0) {
            currentYear();
        }
        Command cOK = new Command("确定", Command.OK, 0);
        Command cCANCEL = new Command("取消", Command.CANCEL, 1);
        form.addCommand(cOK);
        form.addCommand(cCANCEL);
        // The listener gets all three fields and the original defaults so it can read the date or
        // put it back.
        form.setCommandListener(new DateEditListener(cOK, tfYear, (byte) 2, form, tfMonth, tfDay, defaults, cCANCEL));
        Globals.midlet.display.setCurrent(form);
    }

    /**
     * Reads the year from the device clock in the default time zone.
     */
    private static int currentYear() {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        // Calendar field 1 is Calendar.YEAR.
        return c.get(1);
    }

    /**
     * Gives the hour part of a duration, wrapped to 0 to 23; zero or negative input gives 0. No
     * time zone is applied. Example: 90,000,000 ms is 25 hours, which gives 1.
     */
    public static final byte hoursOf(long timeMs) {
        byte result = 0;
        if (timeMs > 0L) {
            // Dividing by 3,600,000 gives whole hours, and % 24 keeps the hour within a day.
            result = (byte) ((timeMs / 3600000L) % 24L);
        }
        return result;
    }

    /**
     * Gives the minute part of a duration, 0 to 59; zero or negative input gives 0. Example:
     * 3,725,000 ms is 62 whole minutes, which gives 2.
     */
    public static final byte minutesOf(long timeMs) {
        byte result = 0;
        if (timeMs > 0L) {
            result = (byte) ((timeMs / 60000L) % 60L);
        }
        return result;
    }

    /**
     * Fills the part of an 18 by 18 square at x + 1, y + 1 that still remains. The sweep starts at
     * the top and shrinks from 360 degrees to 0 as elapsed nears timeoutSec seconds. Example: a 10
     * s timeout with 2,500 ms elapsed leaves 270 degrees. timeoutSec must not be 0.
     */
    public static void drawCountdownRing(Graphics g, int x, int y, long elapsed, short timeoutSec) {
        // The 28-pixel circle centred on x + 10, y + 10 reaches past every corner of this square,
        // so the sector fills the square out to its edges.
        g.setClip(x + 1, y + 1, 18, 18);
        g.setColor(0x3D3D3D);
        // Angle 90 is 12 o'clock, and positive sweeps run counterclockwise.
        g.fillArc(x - 4, y - 4, 28, 28, 90, 360 - (int) (360L * elapsed / (timeoutSec * 1000)));
        // The clip ends up covering the whole screen, whatever it was on entry.
        g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
    }

    // The duration is fixed at 100 ms; the argument is not used.
    public static void startTimer(int durationMs) {
        timerDuration = 100;
        // Sets the start only; the fixed duration was stored just before.
        timerStart = System.currentTimeMillis();
    }

    /**
     * Restarts the count from now and keeps the current duration.
     */
    public static void resetTimer() {
        timerStart = System.currentTimeMillis();
    }

    /**
     * Strictly greater, so exactly timerDuration ms after the start still counts as not timed out.
     */
    public static boolean isTimedOut() {
        return System.currentTimeMillis() - timerStart > timerDuration;
    }

    /**
     * Like showPasswordForm with a fixed title. For mask mode 2, the stated minimum length of 6 or
     * 1 depends on which name GameContext.fromTag contains and on Config.flagA. It shows the form
     * through GameContext.midlet rather than Globals.midlet.
     */
    public static void showAccountForm(UiForm menu, byte[] fieldIndices) {
        int numFields = fieldIndices.length;
        Form form = new Form("请填写用户名密码");
        Command cOK = new Command("确定", Command.OK, 0);
        Command backCMD = new Command("返回", Command.CANCEL, 1);
        form.addCommand(cOK);
        form.addCommand(backCMD);
        TextField[] fields = new TextField[numFields];
        InputField[] editables = new InputField[numFields];
        for (int i = 0; i < editables.length; i++) {
            editables[i] = (InputField) menu.getChildren().elementAt(fieldIndices[i]);
            int inputType = 0;
            String hint = "";
            switch (editables[i].getMaskMode()) {
                case 0:
                case 4:
                    inputType = 0;
                    hint = "最多" + editables[i].getCursorIndex() + "个字符";
                    break;
                case 1:
                    inputType = 2;
                    hint = "11位数字";
                    break;
                case 2:
                    inputType = 0;
                    // The names are tested in order: appName, then channelName, then platformName.
                    // The first one found in fromTag decides the hint.
                    if (GameContext.fromTag.indexOf(GameData.appName) >= 0) {
                        hint = "由字母和数字组成，6至" + editables[i].getCursorIndex() + "位";
                    } else if (GameContext.fromTag.indexOf(GameData.channelName) >= 0) {
                        // Only flagA equal to 2 keeps the minimum at 6; every other value states
                        // 1.
                        if (Config.flagA == 2) {
                            hint = "由字母和数字组成，6至" + editables[i].getCursorIndex() + "位";
                        } else {
                            hint = "由字母和数字组成，1至" + editables[i].getCursorIndex() + "位";
                        }
                    } else if (GameContext.fromTag.indexOf(GameData.platformName) >= 0) {
                        if (Config.flagA == 2) {
                            hint = "由字母和数字组成，6至" + editables[i].getCursorIndex() + "位";
                        } else {
                            hint = "由字母和数字组成，1至" + editables[i].getCursorIndex() + "位";
                        }
                    } else {
                        hint = "由字母和数字组成，6至" + editables[i].getCursorIndex() + "位";
                    }
                    break;
                case 3:
                    inputType = 0;
                    hint = "由字母和数字组成，6至" + editables[i].getCursorIndex() + "位";
                    break;
            }
            fields[i] = new TextField(new StringBuffer()
                    .append("请输入").append(editables[i].getHint()).append(hint).toString(),
                    editables[i].getTrimmedText(),
                    editables[i].getCursorIndex() + (Config.debugMode ? 10 : 0),
                    inputType);
            form.append(fields[i]);
        }
        form.setCommandListener(new FieldSubmitListener(cOK, numFields, fields, editables, form, backCMD));
        // FieldSubmitListener receives the fields and their InputFields in matching order.
        GameContext.midlet.display.setCurrent(form);
    }

    // Other names of printLineDebug and drawSmallText, as some files call them (README.md, "Names").
    public static void log(String s) {
        printLineDebug(s);
    }

    public static void drawBitmapString(Graphics g, String s, int x, int y, int color) {
        drawSmallText(g, s, x, y, color);
    }
}
