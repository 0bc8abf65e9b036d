/*
 * Names the parts of the today-date panel as layout elements. Each key is the prefix written here
 * plus the element name; for example, TodayDateIcon gives
 * "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.UIElements_today_date_icon". The
 * prefix, repeated segment included, is part of every stored key.
 */
package de.welnenor.android.calendar.core.settings.identifier;

public enum UIElements implements LayoutSettingIdentifier {
    TodayDatePanel("today_date_panel"),
    TodayDateIcon("today_date_icon"),
    TodayDateDateInIcon("today_date_date_in_icon"),
    TodayDatePaperOfIcon("today_date_paper_of_icon"),
    TodayDateMonthOfYear("today_date_month_of_year"),
    TodayDateWeekday("today_date_weekday");

    private final String property;

    private UIElements(String property) {
        this.property = property;
    }

    @Override
    public String getIdentifier() {
        return "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.UIElements_" + this.property;
    }

    @Override
    public String getName() {
        return this.property;
    }

    @Override
    public String toString() {
        return getIdentifier();
    }
}
