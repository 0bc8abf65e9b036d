/*
 * Lists the month calendar display choices; toString returns the stored lowercase string rather
 * than the constant name, so Modern gives "modern".
 */
package de.welnenor.android.calendar.core.settings;

public enum MonthCalendarType {
    Off("off"),
    Modern("modern"),
    Classic("classic");

    private final String monthCalendarType;

    MonthCalendarType(String monthCalendarType) {
        this.monthCalendarType = monthCalendarType;
    }

    @Override
    public String toString() {
        return monthCalendarType;
    }
}
