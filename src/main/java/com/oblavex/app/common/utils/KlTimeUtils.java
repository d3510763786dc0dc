/*
 * Formats durations and elapsed times as short strings. The static methods take raw milliseconds:
 * getDuration and getTimeInHHMM produce clock-style text, and getTimeAgo(long) measures against
 * the current clock. An instance fixes "now" when it is constructed and measures Date values
 * against that moment. with swaps the date and time formats and locale supplies a Context; both
 * return the instance, so they chain before getTimeAgo(Date).
 */
package com.oblavex.app.common.utils;

import android.content.Context;

import com.oblavex.app.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class KlTimeUtils {
    private static final String FORMAT_HH_MM_SS = "%02d:%02d:%02d";
    private static final String FORMAT_MM_SS = "%02d:%02d";
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    private static final int WEEKS_MILLIS = 7 * DAY_MILLIS;
    // 28 days; the int calculation overflows to a negative value
    private static final int MONTHS_MILLIS = 4 * WEEKS_MILLIS;
    private static final String HH_MM_FORMAT = "%02d:%02d";
    SimpleDateFormat simpleDateFormat;// local specific date format
    SimpleDateFormat dateFormat;    // local specific calendar/date format
    DateFormat timeFormat;          // local specific time format
    /**
     * While null, getTimeAgo(Date) returns built-in English text; locale sets it so that string
     * resources are used instead.
     */
    Context context;
    Date dateTimeNow;
    String sDateTimeNow;            // Datetime now
    String pastDate;
    String timeFromData;

    public KlTimeUtils() {
        simpleDateFormat = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
        dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        timeFormat = new SimpleDateFormat("h:mm aa");

        // The format-and-parse round trip rounds "now" down to whole seconds. Every instance
        // getTimeAgo call measures from this construction moment, not from the time of the call.
        Date dateNow = new Date();
        sDateTimeNow = simpleDateFormat.format(dateNow);
        try {
            dateTimeNow = simpleDateFormat.parse(sDateTimeNow);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: 3,725,000 ms gives "01:02:05", and 125,000 ms is under an hour and gives "02:05".
     * Zero gives "00:00", and negative input throws IllegalArgumentException.
     */
    public static String getDuration(long millis) {

        if (millis < 0) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        String duration;
        if (millis >= HOUR_MILLIS) {
            duration = String.format(FORMAT_HH_MM_SS,
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis)
                            - TimeUnit.HOURS.toMinutes(
                            TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis)
                            - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(millis)));
        } else {
            // Below an hour toHours is 0, so the subtracted term is 0 and the minutes are the full
            // count.
            duration = String.format(FORMAT_MM_SS,
                    TimeUnit.MILLISECONDS.toMinutes(millis)
                            - TimeUnit.HOURS.toMinutes(
                            TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis)
                            - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(millis)));
        }

        return duration;
    }

    public static String getTimeAgo(long time) {
        // Values below 10^12 are taken as seconds and multiplied by 1000 to get milliseconds.
        if (time < 1000000000000L) {
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // A future time, or zero or negative input, returns null, so callers must handle null.
        if (time > now || time <= 0) {
            return null;
        }

        // TODO: localize
        final long diff = now - time;
        // Integer division truncates, so 47 minutes gives "47m", 55 minutes gives "1h", 3 h 20 min
        // gives "3h" and 10 days gives "1w".
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "1m";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + "m";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "1h";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + "h";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "1d";
        } else if (diff < 7 * DAY_MILLIS) {
            return diff / DAY_MILLIS + "d";
        } else if (diff < 2 * WEEKS_MILLIS) {
            return "1w";
        } else if (diff < 2.5 * WEEKS_MILLIS) {
            return diff / WEEKS_MILLIS + "w";
        } else {
            return diff / WEEKS_MILLIS + "w";
        }
    }

    /**
     * Formats minutes within the hour and seconds within the minute, dropping whole hours:
     * 3,725,000 ms gives "02:05".
     */
    public static final String getTimeInHHMM(int duration) {
        return String.format(HH_MM_FORMAT,
                TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
    }

    /**
     * A Date later than the captured "now" gives a negative diff and so reads as "just now".
     * Between 90 minutes and 24 hours the clock time from timeFormat is returned, such as "3:45
     * PM" with the default pattern. From 3.5 weeks onward the date from dateFormat is returned.
     */
    public String getTimeAgo(Date mDate) {
        long diff = dateTimeNow.getTime() - mDate.getTime();
        if (context == null) {
            if (diff < MINUTE_MILLIS) {
                return "just now";
            } else if (diff < 2 * MINUTE_MILLIS) {
                return "1m";
            } else if (diff < 50 * MINUTE_MILLIS) {
                return diff / MINUTE_MILLIS + "m";
            } else if (diff < 90 * MINUTE_MILLIS) {
                return "1h";
            } else if (diff < 24 * HOUR_MILLIS) {
                timeFromData = timeFormat.format(mDate);
                return timeFromData;
            } else if (diff < 48 * HOUR_MILLIS) {
                return "yesterday";
            } else if (diff < 7 * DAY_MILLIS) {
                return diff / DAY_MILLIS + "d";
            } else if (diff < 2 * WEEKS_MILLIS) {
                return diff / WEEKS_MILLIS + "w";
            } else if (diff < 3.5 * WEEKS_MILLIS) {
                return diff / WEEKS_MILLIS + "w";
            } else {
                pastDate = dateFormat.format(mDate);
                return pastDate;
            }

        } else {
            // Same bands as the branch above, but the text comes from string resources, with any
            // count placed directly before the resource text, e.g. 5 followed by the days_ago
            // string.
            if (diff < MINUTE_MILLIS) {
                return context.getResources().getString(R.string.just_now);
            } else if (diff < 2 * MINUTE_MILLIS) {
                return context.getResources().getString(R.string.a_min_ago);
            } else if (diff < 50 * MINUTE_MILLIS) {
                return diff / MINUTE_MILLIS + context.getString(R.string.mins_ago);
            } else if (diff < 90 * MINUTE_MILLIS) {
                return context.getString(R.string.a_hour_ago);
            } else if (diff < 24 * HOUR_MILLIS) {
                timeFromData = timeFormat.format(mDate);
                return timeFromData;
            } else if (diff < 48 * HOUR_MILLIS) {
                return context.getString(R.string.yesterday);
            } else if (diff < 7 * DAY_MILLIS) {
                return diff / DAY_MILLIS + context.getString(R.string.days_ago);
            } else if (diff < 2 * WEEKS_MILLIS) {
                return diff / WEEKS_MILLIS + context.getString(R.string.week_ago);
            } else if (diff < 3.5 * WEEKS_MILLIS) {
                return diff / WEEKS_MILLIS + context.getString(R.string.weeks_ago);
            } else {
                pastDate = dateFormat.format(mDate);
                return pastDate;
            }
        }
    }

    /**
     * Splits the pattern at spaces: the first part becomes the date format and the second part the
     * time format, so "dd/MM/yyyy HH:mm" gives "dd/MM/yyyy" and "HH:mm". A pattern without a space
     * throws ArrayIndexOutOfBoundsException. The captured "now" is not recomputed with the new
     * format.
     */
    public KlTimeUtils with(SimpleDateFormat sdf) {
        simpleDateFormat = sdf;
        dateFormat = new SimpleDateFormat(sdf.toPattern().split(" ")[0]);
        timeFormat = new SimpleDateFormat(sdf.toPattern().split(" ")[1]);
        return this;
    }

    public KlTimeUtils locale(Context context) {
        this.context = context;
        return this;
    }

}
