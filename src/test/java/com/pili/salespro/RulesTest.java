/*
 * Plain JUnit checks, with no Android runner, of two pure helpers: CharacterParser.getFirst turns
 * one character into its upper-case initial, and TimeUtils reshapes the server's date strings for
 * display and converts them back.
 */
package com.pili.salespro;

import static org.junit.Assert.assertEquals;

import com.pili.salespro.custom.CharacterParser;
import com.pili.salespro.custom.TimeUtils;

import org.junit.Test;

import java.util.GregorianCalendar;

/** The rules the lists rest on: the A-Z initials of Chinese names and the server time formats. */
public class RulesTest {

    @Test
    public void initialsOfChineseNamesAndLetters() {
        CharacterParser parser = CharacterParser.getInstance();
        // The Latin letters come last, and the expected "AQ" shows that a lower-case letter is
        // upper-cased too.
        String[] names = {"张", "李", "王", "陈", "赵", "孙", "周", "吴", "郑", "冯", "a", "Q"};
        StringBuilder initials = new StringBuilder();
        for (String n : names) {
            initials.append(parser.getFirst(n));
        }
        assertEquals("ZLWCZSZWZFAQ", initials.toString());
    }

    @Test
    public void serverTimesAreShownInTheScreensFormats() throws Exception {
        assertEquals("05月06日", TimeUtils.getMonthAndDayUnit("2024-05-06 13:45:00"));
        assertEquals("05-06", TimeUtils.getMonthAndDay("2024-05-06 13:45:00"));
        assertEquals("13:45", TimeUtils.getTimeAndBranch("2024-05-06 13:45:00"));
        assertEquals("2024年05月06日", TimeUtils.getChangeTimeForm("2024-05-06"));
        // GregorianCalendar counts months from 0, so 4 is May and getMonth must give "05".
        String label = TimeUtils.getBankTime(new GregorianCalendar(2024, 4, 1).getTime());
        assertEquals("2024", TimeUtils.getYear(label));
        assertEquals("05", TimeUtils.getMonth(label));
        // Converting to a Date with getDateTime and back must reproduce the same getDataMi value.
        assertEquals(TimeUtils.getDataMi("2024-05-06 13:45:00"),
                TimeUtils.getDataMi(TimeUtils.getDateTime(TimeUtils.getDataMi("2024-05-06 13:45:00"))));
        // a time the server gives in another form is shown as it came
        assertEquals("2024/05/06", TimeUtils.getMonthAndDay("2024/05/06"));
    }
}
