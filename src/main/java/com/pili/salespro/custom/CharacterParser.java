/*
 * Singleton whose getFirst maps the first character of a string to an initial letter by encoding
 * it in GB2312 and looking up its two-byte code in the range table.
 */
package com.pili.salespro.custom;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Pinyin initials of Chinese characters from their GB2312 codes: the level-1 characters of
 * GB2312 are ordered by pinyin, so each initial covers one range of codes.
 */
public class CharacterParser {

    private static final int[] CODES = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
            0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static final Charset GB2312 = Charset.forName("GB2312");
    private static CharacterParser instance;

    public static CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * Upper-case initial of one character: the letter itself for Latin input, the pinyin
     * initial for a level-1 (common) Chinese character, else the character unchanged.
     */
    public String getFirst(String oneChar) {
        if (oneChar.length() == 0) {
            return oneChar;
        }
        String c = oneChar.substring(0, 1);
        // Latin letters and digits encode to one byte, so "a" takes the early return and becomes
        // "A".
        byte[] bytes = c.getBytes(GB2312);
        if (bytes.length < 2) {
            return c.toUpperCase(Locale.US);
        }
        // Java bytes are signed, so each is masked to 0 to 255 before forming the big-endian code.
        int code = (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
        // LETTERS has one entry fewer than CODES, so CODES[i + 1] stays in bounds; letter i covers
        // codes from CODES[i] up to but not including CODES[i + 1].
        for (int i = 0; i < LETTERS.length(); i++) {
            if (code >= CODES[i] && code < CODES[i + 1]) {
                return String.valueOf(LETTERS.charAt(i));
            }
        }
        // Codes below the first bound, or at or above the last, come back unchanged.
        return c;
    }
}
