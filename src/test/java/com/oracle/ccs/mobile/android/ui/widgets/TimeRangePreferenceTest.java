package com.oracle.ccs.mobile.android.ui.widgets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Quiet hours, which hold back push notifications: a range within a day, one running over
 * midnight, and an empty range (start equals end) that never applies.
 */
public class TimeRangePreferenceTest {

    private static final int H = 60;

    @Test
    public void rangesWithinADayAndOverMidnight() {
        assertTrue(TimeRangePreference.isDuringQuietHours(9 * H, 17 * H, 12 * H));
        assertFalse(TimeRangePreference.isDuringQuietHours(9 * H, 17 * H, 17 * H));
        assertTrue(TimeRangePreference.isDuringQuietHours(22 * H, 7 * H, 23 * H));
        assertTrue(TimeRangePreference.isDuringQuietHours(22 * H, 7 * H, 6 * H + 59));
        assertFalse(TimeRangePreference.isDuringQuietHours(22 * H, 7 * H, 12 * H));
        assertFalse(TimeRangePreference.isDuringQuietHours(8 * H, 8 * H, 8 * H));
    }
}
