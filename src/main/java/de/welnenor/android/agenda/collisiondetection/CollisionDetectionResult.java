/*
 * Mutable layout record for one event that CollisionDetection fills in and then adjusts. It stores
 * the event, the required column count (in max), the start column, the column span, a collision
 * count and the list of colliding events. It also answers the two span comparisons that
 * updateEventLength relies on.
 */
package de.welnenor.android.agenda.collisiondetection;

import de.welnenor.android.calendar.core.events.Event;

import java.util.List;

public class CollisionDetectionResult implements CollisionDetection.CollisionResult {

    Event event;
    /**
     * Backs getRequiredColumns and setRequiredColumns.
     */
    int max;
    /**
     * Starts at 1, so a fresh result spans only its own column.
     */
    int length = 1;
    int position;
    int collisions;
    private List<Event> collisionList;

    @Override
    public Event getEvent() {
        return event;
    }

    @Override
    public void setEvent(Event event) {
        this.event = event;
    }

    @Override
    public int getRequiredColumns() {
        return max;
    }

    @Override
    public void setRequiredColumns(int max) {
        this.max = max;
    }

    @Override
    public int collision() {
        return collisions;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void setCollision(int collisions) {
        this.collisions = collisions;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public void setLength(int length) {
        this.length = length;
    }

    @Override
    public List<Event> getCollisionList() {
        return collisionList;
    }

    @Override
    public void setCollisionList(List<Event> collisionList) {
        this.collisionList = collisionList;
    }

    @Override
    public boolean isOverlapping(CollisionDetection.CollisionResult result) {
        // True if the other result starts or ends within this result's column span
        final int start1 = getPosition();
        // The span is inclusive: position 2 with length 2 covers columns 2 and 3.
        final int end1 = start1 + getLength() - 1;
        final int start2 = result.getPosition();
        final int end2 = start2 + result.getLength() - 1;
        // Example: this covers columns 2–3 and the other is at column 3 with length 1, so start2
        // is inside and the result is true. The same other at column 4 gives false.
        boolean lineOverlap = start2 >= start1 && start2 <= end1 ||
                end2 >= start1 && end2 <= end1;
        return lineOverlap;
    }

    @Override
    public boolean isSamePosition(CollisionDetection.CollisionResult result) {
        // Only start columns are compared; lengths are ignored.
        return this.getPosition() == result.getPosition();
    }
}
