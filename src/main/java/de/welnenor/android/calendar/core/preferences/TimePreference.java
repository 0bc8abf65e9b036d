/*
 * A dialog preference for choosing a time of day: the selected time is held in a Calendar, saved
 * as epoch milliseconds, and shown as the summary. The initial time comes from onSetInitialValue
 * or setDefaultValue. onCreateDialogView builds the TimePicker, and it must run before
 * onBindDialogView, which copies the calendar's hour and minute into it. onDialogClosed copies the
 * picker back only when the dialog is confirmed. getSummary formats the calendar with the device
 * time format and can append a fixed extra line.
 */
package de.welnenor.android.calendar.core.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimePreference extends DialogPreference {

    /**
     * Holds the current selection and is shared by the dialog, the persisted value and the
     * summary; only hour and minute are edited, and the date part comes from whichever initializer
     * ran last.
     */
    private Calendar calendar;
    private TimePicker picker = null;
    private String staticSummary;

    public TimePreference(Context ctxt) {
        this(ctxt, null);
    }

    public TimePreference(Context ctxt, AttributeSet attrs) {
        this(ctxt, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public TimePreference(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle);
        setPositiveButtonText(R.string.onboarding_ok);
        setNegativeButtonText(R.string.general_cancel);
        calendar = Calendar.getInstance();
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        return (picker);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // Hour uses HOUR_OF_DAY (0 to 23), so the value is the same whether or not the picker
        // shows 24-hour mode.
        picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
            calendar.set(Calendar.MINUTE, picker.getCurrentMinute());

            // The summary and calendar take the new time before the change listener is asked, so a
            // rejected change still shows the new time but is not persisted.
            setSummary(getSummary());
            if (callChangeListener(calendar.getTimeInMillis())) {
                persistLong(calendar.getTimeInMillis());
                notifyChanged();
            }
        }
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        // The guard skips the calendar when it has not been created yet; the value is still passed
        // to super.
        if (calendar != null) {
            calendar.setTime(Utility.getDateWithNoTimeElapsed(new java.util.Date()));
            // The value is read as a millisecond offset from the start point returned by
            // Utility.getDateWithNoTimeElapsed; a null default becomes "null" and throws
            // NumberFormatException.
            long timeInMillis = Long.valueOf(String.valueOf(defaultValue));
            int hours = (int) TimeUnit.MILLISECONDS.toHours(timeInMillis);
            // Example: 30600000 gives 8 hours, leaving 1800000 ms, which is 30 minutes, so the
            // calendar is set to 08:30.
            long millis = timeInMillis - TimeUnit.HOURS.toMillis(hours);
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(millis);
            calendar.add(Calendar.HOUR, hours);
            calendar.add(Calendar.MINUTE, minutes);
        }

        super.setDefaultValue(defaultValue);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default is kept as a String, which is why onSetInitialValue casts defaultValue to
        // String.
        return (a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            if (defaultValue == null) {
                calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
            } else {
                calendar.setTimeInMillis(Long.parseLong(getPersistedString((String) defaultValue)));
            }
        } else {
            if (defaultValue == null) {
                calendar.setTimeInMillis(System.currentTimeMillis());
            } else {
                calendar.setTime(Utility.getDateWithNoTimeElapsed(new Date()));
                // The offset is cast to int; a time-of-day offset (at most 86400000) fits in that
                // range.
                calendar.add(Calendar.MILLISECOND, (int) Long.parseLong((String) defaultValue));
            }
        }

        setSummary(getSummary());
    }

    @Override
    public CharSequence getSummary() {
        if (calendar == null) {
            return null;
        }
        // An empty static summary is treated as absent, so no blank second line is added.
        if (staticSummary == null || staticSummary.length() <= 0) {
            return DateFormat.getTimeFormat(getContext()).format(new Date(calendar.getTimeInMillis()));
        } else {
            return DateFormat.getTimeFormat(getContext()).format(new Date(calendar.getTimeInMillis())) + "\n" + staticSummary;
        }
    }

    public String getStaticSummary() {
        return staticSummary;
    }

    public void setStaticSummary(String staticSummary) {
        this.staticSummary = staticSummary;
    }
}
