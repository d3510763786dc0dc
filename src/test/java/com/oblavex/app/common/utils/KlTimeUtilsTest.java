/*
 * Checks the KlTimeUtils time helpers under Robolectric. The static getTimeAgo accepts a moment in
 * milliseconds or in seconds, and returns null for a time in the future. The instance form, after
 * locale(context), builds its phrases from the app's string resources. Two player formats both
 * render the same 3,725,000 ms.
 */
package com.oblavex.app.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class KlTimeUtilsTest {
    private static final long MINUTE = 60_000L;

    @Test
    public void timeAgoOfRowsTakesSecondsOrMillisAndRefusesTheFuture() {
        long now = System.currentTimeMillis();
        // Five minutes and one second ago is expected to show as "5m".
        assertEquals("5m", KlTimeUtils.getTimeAgo(now - 5 * MINUTE - 1000));
        // Dividing by 1000 passes the same moment in seconds, and the helper must still give "5m".
        assertEquals("5m", KlTimeUtils.getTimeAgo((now - 5 * MINUTE - 1000) / 1000));
        assertEquals("3d", KlTimeUtils.getTimeAgo(now - 3 * 24 * 60 * MINUTE - MINUTE));
        assertNull(KlTimeUtils.getTimeAgo(now + 10 * MINUTE));
    }

    @Test
    public void localizedTimeAgoReadsTheAppStrings() {
        Context context = RuntimeEnvironment.getApplication();
        KlTimeUtils utils = new KlTimeUtils().locale(context);
        long now = System.currentTimeMillis();
        // 90,000 ms is a minute and a half, which is expected to read "a minute ago".
        assertEquals("a minute ago", utils.getTimeAgo(new Date(now - 90_000L)));
        assertEquals("12 minutes ago", utils.getTimeAgo(new Date(now - 12 * MINUTE - 5000)));
        assertEquals("2 days ago", utils.getTimeAgo(new Date(now - 2 * 24 * 60 * MINUTE - 60 * MINUTE)));
    }

    @Test
    public void playerClockShowsMinutesAndSeconds() {
        // 3,725,000 ms is 1 h 2 min 5 s: getTimeInHHMM keeps only minutes and seconds ("02:05"),
        // while getDuration keeps the hour ("01:02:05").
        assertEquals("02:05", KlTimeUtils.getTimeInHHMM(3_725_000));
        assertEquals("01:02:05", KlTimeUtils.getDuration(3_725_000L));
    }
}
