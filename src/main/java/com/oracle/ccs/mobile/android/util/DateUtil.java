/*
 * Formats timestamps for display: a UTC ISO-style formatter, short local date and time strings,
 * and relative texts such as today or yesterday at a given time. Locale date and time formatters
 * are kept per thread because DateFormat instances are not thread-safe, and each get re-applies
 * the current default time zone. The relative-time methods find the start of today and yesterday
 * with a Calendar truncated to midnight and fall back to a combined date-and-time resource string.
 * getTimeAgoStringWithContentDesc returns pairs whose first entry is shown text and second an
 * accessibility description.
 */
package com.oracle.ccs.mobile.android.util;

import android.content.Context;
import android.content.res.Resources;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.webcenter.cloud.documents.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utilities for dealing with dates
 * 
 */
public final class DateUtil
{
    /**
     * Durations in milliseconds: 1000, 60000 and 3600000.
     */
    public static final long SECOND_IN_MILLIS = 1000l;
    public static final long MINUTE_IN_MILLIS = SECOND_IN_MILLIS * 60;
    public static final long HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60;

    /**
     * Built lazily on first use in each thread from the global context's locale settings.
     */
    private static final ThreadLocal<DateFormat> s_localDateFormatter = new ThreadLocal<DateFormat>()
    {
        @Override
        protected DateFormat initialValue()
        {
            return DateUtil.getShortDateFormatter(GlobalContext.getContext());
        }

        @Override
        public DateFormat get()
        {
            DateFormat formatter = super.get();
            // always set the timezone in case it's changed
            formatter.setTimeZone(TimeZone.getDefault());
            return formatter;
        }
    };

    private static final ThreadLocal<DateFormat> s_localTimeFormatter = new ThreadLocal<DateFormat>()
    {
        @Override
        protected DateFormat initialValue()
        {
            return DateUtil.getShortTimeFormatter(GlobalContext.getContext());
        }

        @Override
        public DateFormat get()
        {
            DateFormat formatter = super.get();
            // always set the timezone in case it's changed
            formatter.setTimeZone(TimeZone.getDefault());
            return formatter;
        }
    };

    /**
     * Fixed US locale and UTC so output does not depend on device settings; new Date(0) formats as
     * 1970-01-01 00:00:00.
     */
    private static final ThreadLocal<DateFormat> s_ISO8601 = new ThreadLocal<DateFormat>()
    {
        @Override
        protected DateFormat initialValue()
        {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            return formatter;
        }
    };

    /**
     * Resets the formatters used to create date and time strings on this thread. This function should be called after the system locale changes.
     */
    public static void resetFormatters (Context context)
    {
        // Only the calling thread's formatters are replaced; other threads keep theirs until they
        // call this too.
        s_localDateFormatter.set(android.text.format.DateFormat.getDateFormat(context));
        s_localTimeFormatter.set(android.text.format.DateFormat.getTimeFormat(context));
    }

    /**
     * <ul>
     * <li>"today at 11:03 PM" for items created "Today"</li>
     * <li>"yesterday at 11:03 PM" for items create "Yesterday"</li>
     * <li>"1/5/10 10:00 AM" for everything else</li>
     * </ul>
     * 
     * @param p_context
     * @param p_dateTime
     */
    public static String getNotificationWidgetTimeAgo (Context p_context, long p_dateTime)
    {
        long now = System.currentTimeMillis();

        Date date = new Date(p_dateTime);
        DateFormat timeFormat = s_localTimeFormatter.get();
        String time = timeFormat.format(date);

        // Truncating the current time to 00:00:00.000 in the default zone gives the start of
        // today; one day back is the start of yesterday.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        long start = calendar.getTimeInMillis();
        // A time exactly at midnight counts as today.
        if (p_dateTime >= start)
        {
            return String.format(p_context.getString(R.string.agoDateFormat_time_ago_today), time);
        }
        else
        {
            // Adding -1 to the day of month rolls across month and year boundaries, e.g. 1 March
            // goes to 28 or 29 February.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            start = calendar.getTimeInMillis();

            if (p_dateTime >= start)
            {
                return String.format(p_context.getString(R.string.agoDateFormat_time_ago_yesterday), time);
            }
            else
            {
                // Older items use the agoDateFormat_time_ago_date_time resource with the date
                // first and the time second.
                return getLocalDateAndTime(date);
            }
        }
    }

    /**
     * Format a date in UTC as yyyy-MM-dd HH:mm:ss.
     *
     * @param p_date
     * @return formatted date
     */
    public static String formatISO8601 (Date p_date)
    {
        return s_ISO8601.get().format(p_date);
    }

    /**
     * Get the <em>short</em> date and time string for a date/time long value
     * 
     * @param p_time
     *            The milliseconds after the epoch
     * 
     * @return Formatted string as short date + time
     */
    public static String getShortDateTime (Context p_context, long p_time)
    {
        // GregorianCalendar takes the default time zone, so the text follows the device's current
        // zone.
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(p_time);

        return getShortDateTime(p_context, calendar);
    }

    /**
     * @param p_calendar
     * @return short date and time, or an empty string for a null calendar
     */
    private static String getShortDateTime (Context p_context, Calendar p_calendar)
    {
        String timetext = "";

        if (p_calendar != null)
        {
            // Fresh formatters are fetched from the context here instead of the thread-local ones,
            // so this overload picks up locale changes without resetFormatters.
            DateFormat df = getShortTimeFormatter(p_context);
            timetext = df.format(p_calendar.getTime());

            df = getShortDateFormatter(p_context);
            String dateString = df.format(p_calendar.getTime());

            // The date_time resource receives the date first and the time second.
            timetext = String.format(p_context.getString(R.string.date_time), dateString, timetext);
        }

        return timetext;
    }


    /**
     * Visible-text variant: short minute strings, no weekday names, and the plain date-time
     * resource for anything older than yesterday.
     */
    public static String[] getTimeAgoStringWithContentDesc(Resources resources, long dateTime)
    {
        return getTimeAgoStringWithContentDesc(resources,
                                      dateTime,
                                      R.string.friendly_date_less_than_one_min_ago,
                                      R.string.friendly_date_x_minutes_ago_short,
                                      R.string.agoDateFormat_time_ago_today,
                                      R.string.agoDateFormat_time_ago_yesterday,
                                      false, 0,
                                      R.string.agoDateFormat_time_ago_date_time);

    }

    /**
     * Accessibility-style variant: its visible strings also come from cd_ resources, weekday names
     * are used within a week, and friendly_date_xdays_at_ytime serves both the weekday form and
     * the final fallback.
     */
    public static String[] getTimeAgoVersionString(Context context, long dateTime) {
        Locale.getDefault();
        return getTimeAgoStringWithContentDesc(context.getResources(), dateTime,
                                               R.string.cd_agoDateFormat_time_just_now,
                                               R.string.cd_agoDateFormat_time_ago_minutes,
                                               R.string.cd_agoDateFormat_time_ago_today,
                                               R.string.cd_agoDateFormat_time_ago_yesterday,
                                               true,
                                               0,
                                               R.string.friendly_date_xdays_at_ytime);
    }


    /**
     * Picks one bucket by age: future, under a minute, under an hour, earlier today, yesterday,
     * within a week by weekday, by day count, then full date and time. Element 0 is the displayed
     * text and element 1 the content description; several buckets put the same string in both.
     */
    public static String[] getTimeAgoStringWithContentDesc(Resources resources, long dateTime, int lessThanOneMinAgoId,
                                                           int xminutesAgoStringId,
                                                           int todayStringId,
                                                           int yesterdayStringId,
                                                           boolean useWeekNames,
                                                           int datesNoSuffixId,
                                                           int dateTimeStringId)
    {
        long now = System.currentTimeMillis();
        long diff = now - dateTime;

        // A future timestamp skips the relative forms and shows date and time in both entries.
        if( diff<0 )
        {
            String dateTimeString = getLocalDateAndTime(new Date(dateTime), dateTimeStringId);
            return new String[]{dateTimeString, dateTimeString};
        }

        // less than a minute
        if (diff < MINUTE_IN_MILLIS)
        {
            String timeStr = resources.getString(lessThanOneMinAgoId);
            String timeStrAccessibility = resources.getString(R.string.cd_agoDateFormat_time_ago_less_than_minute);
            return new String[]{timeStr, timeStrAccessibility};
        }

        // less than an hour
        if (diff < HOUR_IN_MILLIS)
        {
            // Integer division truncates: 150000 ms is 2 minutes and 3599999 ms is 59.
            long minutes = diff / MINUTE_IN_MILLIS;
            String timeStr = String.format(resources.getString(xminutesAgoStringId), minutes);
            String timeStrAccessibility = String.format(resources.getString(R.string.cd_agoDateFormat_time_ago_minutes), minutes);
            
            return new String[]{timeStr, timeStrAccessibility};
        }

        Date date = new Date(dateTime);
        DateFormat timeFormat = s_localTimeFormatter.get();
        String time = timeFormat.format(date);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        long start = calendar.getTimeInMillis();
        if (dateTime >= start)
        {
            // Whole hours, truncated; the hour-count form is used up to 12, so 5400000 ms gives 1
            // and the singular string, and 12 h 59 min still gives 12.
            long diffHours = diff / HOUR_IN_MILLIS;
            int resId = R.string.agoDateFormat_time_ago_today;

            if (diffHours <= 12)
            {
                resId = ( (diffHours > 1) ? R.string.cd_agoDateFormat_time_ago_hours : R.string.cd_agoDateFormat_time_ago_hour);

                // Both entries are built from the same cd_ hour resource, not from the caller's
                // string ids.
                String timeStr = String.format(resources.getString(resId), diffHours);
                String timeStrAccessibility = String.format(resources.getString(resId), diffHours);
                return new String[]{timeStr, timeStrAccessibility};
            }
            
            // More than 12 hours ago but still today shows the caller's today string with the
            // clock time.
            String timeStr = String.format(resources.getString(todayStringId), time);
            String timeStrAccessibility = String.format(resources.getString(R.string.cd_agoDateFormat_time_ago_today), time);
            return new String[]{timeStr, timeStrAccessibility};
        }

        else
        {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            start = calendar.getTimeInMillis();

            if (dateTime >= start)
            {

                int resId = yesterdayStringId;
                String timeStr = String.format(resources.getString(resId), time);
                String timeStrAccessibility = String.format(resources.getString(R.string.cd_agoDateFormat_time_ago_yesterday), time);
                return new String[]{timeStr, timeStrAccessibility};
            }
            else
            {
                // Measured back from now rather than from a midnight boundary, so the weekday form
                // covers the last seven times 24 hours.
                long diffDays = getOneWeekInMillis();

                if( useWeekNames )
                {
                    if( diff < diffDays )
                    {
                        // Show date like this "Sunday at 2:12PM"
                        LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(dateTime), ZoneId.systemDefault());
                        DayOfWeek dayOfWeek = localDateTime.toLocalDate().getDayOfWeek();
                        String time2 = timeFormat.format(date);
                        // DayOfWeek names are upper-case English, so SUNDAY becomes Sunday
                        // regardless of the device locale.
                        String day = dayOfWeek.name().substring(0,1) + dayOfWeek.name().substring(1).toLowerCase();
                        // The string is formatted with the global context rather than the passed
                        // Resources, using the day and time as its two arguments.
                        String str = GlobalContext.getContext().getString(dateTimeStringId, day, time2);
                        return new String[]{str,str};
                    }
                }
                else if( datesNoSuffixId > 0 )
                {
                    // walk back one calendar day at a time, "start" is the beginning of the following day
                    int day = 2;
                    // Each pass moves calendar one more day back; day 2 matches the interval from
                    // two midnights ago to yesterday's midnight, and so on up to day 30.
                    while (day <= 30)
                    {
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        long dayStart = calendar.getTimeInMillis();

                        // The half-open range keeps a time exactly at midnight in the later day.
                        if (dateTime >= dayStart && dateTime < start)
                        {

                            // The resource receives only the day count, e.g. 3 for a time between
                            // three and two midnights ago.
                            String timeStr = String.format(resources.getString(datesNoSuffixId), day);
                            String timeStrAccessibility = String.format(resources.getString(datesNoSuffixId), day);
                            return new String[]{timeStr, timeStrAccessibility};
                        }

                        ++day;
                        start = dayStart;
                    }
                }
            }

            // bastion of last resort, show the date and time
            String dateTimeStr = getLocalDateAndTime(date, dateTimeStringId);
            return new String[]{dateTimeStr, dateTimeStr};
        }
    }


    /**
     * Duration keeps the arithmetic exact: 7 × 86400000 = 604800000.
     */
    static long getOneWeekInMillis() {
        // Converting 1 week into millis
        Duration time = Duration.ofDays(7);
        return time.toMillis();
    }

    private static String getLocalDateAndTime (Date p_date)
    {
        return getLocalDateAndTime(p_date, R.string.agoDateFormat_time_ago_date_time);
    }

    /**
     * Returns an empty string for null; otherwise the resource gets the short date as first
     * argument and the short time as second.
     */
    private static String getLocalDateAndTime (Date p_date, int dateTimeStringId)
    {
        if (p_date == null)
        {
            return "";
        }

        DateFormat dateFormat = s_localDateFormatter.get();
        DateFormat timeFormat = s_localTimeFormatter.get();
        String day = dateFormat.format(p_date);
        String time = timeFormat.format(p_date);

        return GlobalContext.getContext().getString(dateTimeStringId, day, time);
    }

    /**
     * Each call asks the platform for a new formatter matching the context's locale and 12/24-hour
     * setting.
     */
    public static DateFormat getShortDateFormatter (Context p_context)
    {
        return android.text.format.DateFormat.getDateFormat(p_context);
    }

    public static DateFormat getShortTimeFormatter (Context p_context)
    {
        return android.text.format.DateFormat.getTimeFormat(p_context);
    }

}
