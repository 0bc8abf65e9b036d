/*
 * Names the general layout elements whose settings are stored under keys; getIdentifier builds
 * each key from a fixed prefix and the element name, and getName returns the bare name. toString
 * returns the full key, so wherever a constant is turned into a string it becomes its storage key,
 * not its constant name.
 */
package de.welnenor.android.calendar.core.settings.identifier;

/**
 * Each identifier is a fixed prefix plus the element name, e.g. Title gives
 * "de.welnenor.android.calendar.Settings.GeneralLayoutElements_title". Changing a name changes its
 * stored key.
 */
public enum GeneralLayoutElements implements LayoutSettingIdentifier {
    EmptySettings("empty_settings"),
    Title("title"),
    AppointmentDetails("appointment_details"),
    BasePanel("base_panel"),
    Location("location"),
    BadgeToday("badge_today"),
    BadgeNow("badge_now"),
    WeekInformation("week_info"),
    Timeline("timeline"),
    TimelineEvent("timeline_event"),
    ProgressBar("progress_bar"),
    MONTH_CALENDAR_DAY("month_calendar_day"),
    MONTH_CALENDAR_DAY_OF_OTHER_MONTH("month_calendar_day_of_other_month"),
    MONTH_CALENDAR_DAY_TODAY("month_calendar_day_today"),
    MONTH_CALENDAR_WEEKDAYS_CAPTION("month_calendar_weekdays"),
    MONTH_CALENDAR_WEEK_NUMBERS("month_calendar_week_numbers"),
    MONTH_CALENDAR_DAYS_OF_WEEKEND("month_calendar_days_of_weekend");

    /**
     * Suffix of the key, for example "badge_now" for BadgeNow, and the value getName returns.
     */
    private final String uiElementName;

    private GeneralLayoutElements(String uiElementName) {
        this.uiElementName = uiElementName;
    }

    @Override
    public String getIdentifier() {
        return "de.welnenor.android.calendar.Settings.GeneralLayoutElements_" + this.uiElementName;
    }

    @Override
    public String getName() {
        return this.uiElementName;
    }

    @Override
    public String toString() {
        return getIdentifier();
    }
}
