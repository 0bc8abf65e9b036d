/*
 * Status of an event relative to now, and each status has its own text from toString.
 */
package de.welnenor.android.calendar.core.events;

public enum EventHappen {
Now("now"), Today("is_today"), Tomorrow("is_tomorrow"), Later("later"), Completed("completed");
/**
 * This text is returned by toString instead of the constant name, for example "is_today" for
 * Today.
 */
private final String property;

EventHappen(String property) {
    this.property = property;
}

@Override
public String toString() {
    return property;
}

public boolean today() {
    // Now also counts as today, so a running event passes both today() and now().
    return (this.equals(Today)) || now();
}

public boolean tomorrow() {
    return this.equals(Tomorrow);
}

public boolean now() {
    return this.equals(Now);
}

public boolean isCompleted() {
    return this.equals(Completed);
}

public boolean later() {
    return this.equals(Later);
}
}
