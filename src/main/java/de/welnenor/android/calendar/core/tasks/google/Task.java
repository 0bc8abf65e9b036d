package de.welnenor.android.calendar.core.tasks.google;

/**
 * Values of a Google task's status field.
 */
public class Task {

    /**
     * The status of a done task; an open task has "needsAction".
     */
    public static final String STATUS_COMPLETED = "completed";
}
