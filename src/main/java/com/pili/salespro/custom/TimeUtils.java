/*
 * Formats Dates and re-formats date strings with a fresh SimpleDateFormat in Locale.CHINA on each
 * call. Server-time helpers parse with SERVER. getDataMi throws on bad input, while reformat and
 * getChangeTimeForm give the input back unchanged. The label helpers cut strings by position, so
 * they depend on the fixed layout of MONTH_LABEL.
 */
package com.pili.salespro.custom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts. Server times are "yyyy-MM-dd HH:mm:ss"; the bill month label is "yyyy年MM月".
 */
public class TimeUtils {

    private static final String SERVER = "yyyy-MM-dd HH:mm:ss";
    private static final String MONTH_LABEL = "yyyy年MM月";

    private static String format(String pattern, Date date) {
        // Creates a new formatter per call because SimpleDateFormat keeps parse state and is not
        // thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parse(String pattern, String text) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
    }

    /**
     * Re-formats a server time, or returns it unchanged if it does not parse.
     */
    private static String reformat(String text, String pattern) {
        try {
            return format(pattern, parse(SERVER, text));
        } catch (ParseException e) {
            return text;
        }
    }

    public static String getDateTime(long millis) {
        return format(SERVER, new Date(millis));
    }

    public static String getTime(Date date) {
        return format("yyyy-MM-dd", date);
    }

    public static String getBankTime(Date date) {
        return format(MONTH_LABEL, date);
    }

    public static String getCurrentTime2() {
        return getBankTime(new Date());
    }

    public static String getYear(Date date) {
        return format("yyyy", date);
    }

    public static String getMonth(Date date) {
        return format("MM", date);
    }

    /**
     * Year digits of a month label written by getBankTime.
     */
    public static String getYear(String label) {
        // Fixed offsets into yyyy年MM月: the year is chars 0-3 and the month chars 5-6, after the
        // one-char 年. A shorter string throws StringIndexOutOfBoundsException.
        return label.substring(0, 4);
    }

    public static String getMonth(String label) {
        return label.substring(5, 7);
    }

    public static long getDataMi(String text) throws ParseException {
        // Milliseconds since the epoch, read in the device's default time zone.
        return parse(SERVER, text).getTime();
    }

    public static String getMonthAndDay(String text) {
        return reformat(text, "MM-dd");
    }

    public static String getMonthAndDayUnit(String text) {
        return reformat(text, "MM月dd日");
    }

    public static String getTimeAndBranch(String text) {
        return reformat(text, "HH:mm");
    }

    public static String getChangeTimeForm(String text) {
        try {
            // parse reads only the leading yyyy-MM-dd and ignores trailing text, so a full server
            // time is accepted too.
            return format("yyyy年MM月dd日", parse("yyyy-MM-dd", text));
        } catch (ParseException e) {
            return text;
        }
    }
}
