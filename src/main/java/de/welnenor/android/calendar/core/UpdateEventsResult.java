/*
 * Immutable result holding the number of deleted events and whether there are events today. Its
 * package-private constructor means only this package creates it.
 */
package de.welnenor.android.calendar.core;

public class UpdateEventsResult {
    private int numberOfDeletedEvents;
    private boolean hasEventsToday;

    UpdateEventsResult(int numberOfDeletedEvents, boolean hasEventsToday) {
        this.numberOfDeletedEvents = numberOfDeletedEvents;
        this.hasEventsToday = hasEventsToday;
    }

    public int getNumberOfDeletedEvents() {
        return numberOfDeletedEvents;
    }

    public boolean isHasEventsToday() {
        return hasEventsToday;
    }
}
