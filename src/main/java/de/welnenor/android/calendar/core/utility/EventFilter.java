package de.welnenor.android.calendar.core.utility;

/**
 * One line of the widget's event filter. CalendarAccessor drops an event whose title, ignoring
 * case, equals an ExactMatch filter or contains a Contains filter.
 */
public class EventFilter {

    public enum FilterType {
        Contains,
        ExactMatch
    }

    private final String filter;

    private final FilterType filterType;

    public EventFilter(String filter, FilterType filterType) {
        this.filter = filter;
        this.filterType = filterType;
    }

    public String getFilter() {
        return filter;
    }

    public FilterType getFilterType() {
        return filterType;
    }
}
