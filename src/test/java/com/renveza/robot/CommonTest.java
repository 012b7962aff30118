/*
 * Checks Common's helpers without the API: the hash format, number grouping by locale, inclusive
 * random ranges and the share of zeros from getRs.
 */
package com.renveza.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    @Test
    public void sha256IsTheLowercaseHexOfTheUtf8BytesWithLeadingZerosKept() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Common.sha256("abc"));
        assertEquals("a0f6cc9a9871141a414bf3619f5b9c50887dfcf4d31b6492b58be30b7d9c2cf0", Common.sha256("Nạp xu"));
        // This digest begins with a zero digit, so a formatter that drops leading zeros would
        // fail.
        assertEquals("0b918943df0962bc7a1824c0555a389347b4febdc7cf9d1254406d80ce44e3f9", Common.sha256("39"));
    }

    @Test
    public void formatNumThousandGroupsRoundsAndTakesTextThatIsNoNumberAsZero() {
        Locale saved = Locale.getDefault();
        // US makes the separator a comma; finally restores the default for other tests.
        Locale.setDefault(Locale.US);
        try {
            // 1234.5 becomes 1,235, so a half rounds up.
            assertEquals("1,235", Common.formatNumThousand(1234.5));
            assertEquals("1,234,567", Common.formatNumThousand(1234567));
            assertEquals("2,500", Common.formatNumThousand("2500"));
            assertEquals("0", Common.formatNumThousand("abc"));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void randIntIncludesBothEndsAndRejectsAnInvertedRange() {
        Set<Integer> seen = new HashSet<>();
        // 500 draws make a missed value unlikely: (2/3)^500 for any one value.
        for (int i = 0; i < 500; i++) {
            seen.add(Common.randInt(0, 2));
        }
        assertEquals(Set.of(0, 1, 2), seen);
        assertThrows(IllegalArgumentException.class, () -> Common.randInt(5, 4));
    }

    @Test
    public void getRsGivesZeroInEightDrawsOfFifteen() {
        // At 6000 draws, the share's standard deviation is sqrt((8/15)(7/15)/6000) ≈ 0.0064.
        int draws = 6000;
        int zeros = 0;
        for (int i = 0; i < draws; i++) {
            int rs = Common.getRs();
            assertTrue(rs == 0 || rs == 1);
            if (rs == 0) {
                zeros++;
            }
        }
        // 0.03 is over four standard deviations of the share at this many draws
        assertEquals(8.0 / 15, zeros / (double) draws, 0.03);
    }
}
