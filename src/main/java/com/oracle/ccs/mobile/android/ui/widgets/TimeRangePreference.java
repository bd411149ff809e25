package com.oracle.ccs.mobile.android.ui.widgets;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A preference for a daily time range (quiet hours), picked as a start and an end time. Times are
 * minutes of the day (0 to 1439); a range whose end is before its start runs over midnight.
 */
public class TimeRangePreference extends DialogPreference {

    private static final int MINUTES_PER_DAY = 24 * 60;

    private int m_iStartTime;
    private int m_iEndTime;
    private TimePicker m_startPicker;
    private TimePicker m_endPicker;

    public TimeRangePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether now is within the range; an empty range (start equals end) never is. */
    public static boolean isDuringQuietHours(int startTime, int endTime) {
        final Calendar now = Calendar.getInstance();
        return isDuringQuietHours(startTime, endTime, now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
    }

    static boolean isDuringQuietHours(int startTime, int endTime, int now) {
        if (startTime < endTime) {
            return now >= startTime && now < endTime;
        }
        if (startTime > endTime) {
            return now >= startTime || now < endTime;
        }
        return false;
    }

    /** Today at the given minute of the day. */
    public static Calendar getCalendar(int time) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, (time % MINUTES_PER_DAY) / 60);
        calendar.set(Calendar.MINUTE, time % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public int getStartTime() {
        return m_iStartTime;
    }

    public int getEndTime() {
        return m_iEndTime;
    }

    public void setTimeRange(int startTime, int endTime) {
        m_iStartTime = startTime;
        m_iEndTime = endTime;
        final java.text.DateFormat format = DateFormat.getTimeFormat(getContext());
        setSummary(format.format(getCalendar(startTime).getTime()) + " - " + format.format(getCalendar(endTime).getTime()));
    }

    @Override
    protected View onCreateDialogView() {
        final LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        m_startPicker = newPicker(m_iStartTime);
        m_endPicker = newPicker(m_iEndTime);
        layout.addView(m_startPicker);
        layout.addView(m_endPicker);
        return layout;
    }

    private TimePicker newPicker(int time) {
        final TimePicker picker = new TimePicker(getContext());
        picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        picker.setHour(time / 60);
        picker.setMinute(time % 60);
        return picker;
    }

    /** On OK the new range is taken, then offered to the change listener, which reads it from here. */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult) {
            return;
        }
        final int oldStart = m_iStartTime;
        final int oldEnd = m_iEndTime;
        final int start = m_startPicker.getHour() * 60 + m_startPicker.getMinute();
        final int end = m_endPicker.getHour() * 60 + m_endPicker.getMinute();
        setTimeRange(start, end);
        if (!callChangeListener(new int[] { start, end })) {
            setTimeRange(oldStart, oldEnd);
        }
    }
}
