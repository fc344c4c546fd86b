/*
 * Pins the output of two number formatters: the short form with a K, M or B suffix, and full
 * numbers with thousands grouped by spaces.
 */
package com.melreren.telechart.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AndroidUtilsTest {

    @Test
    public void shortNumberKeepsOneDecimalPerMagnitude() {
        assertEquals("-5", AndroidUtils.shortNumber(-5));
        // Values below 1000, including zero and negatives, come back as plain integers.
        assertEquals("0", AndroidUtils.shortNumber(0));
        assertEquals("999", AndroidUtils.shortNumber(999));
        assertEquals("1K", AndroidUtils.shortNumber(1000));
        assertEquals("1.2K", AndroidUtils.shortNumber(1234));
        // The result is 1000K rather than 1M, because the suffix follows the raw magnitude and
        // rounding to one decimal then reaches 1000.
        assertEquals("1000K", AndroidUtils.shortNumber(999999));
        assertEquals("2.5M", AndroidUtils.shortNumber(2500000));
        assertEquals("1.5B", AndroidUtils.shortNumber(1500000000L));
    }

    @Test
    public void delimitersGroupThousandsWithSpaces() {
        assertEquals("999", AndroidUtils.delimiters(999));
        assertEquals("1 234 567", AndroidUtils.delimiters(1234567));
        // The minus sign stays in front of the grouped digits.
        assertEquals("-12 000", AndroidUtils.delimiters(-12000));
    }
}
