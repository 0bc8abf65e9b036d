/*
 * Lays out calendar events that overlap in time as side-by-side columns. evaluate turns each event
 * into a CollisionResult through toCollisionResults, which asks getMaxNumberOfParallelEvents for
 * the event's colliders, its 1-based start column and the column count of its group. It then
 * prints a debug table and hands the array to updateEventLength, which shifts columns left, widens
 * spans or shrinks them, and re-runs itself after each change. hasCollision decides whether two
 * events overlap and reads the shared ignoreAllDayEventCollisions flag. The busiest-moment
 * counting uses the half-open test in isMatching.
 */
package de.welnenor.android.agenda.collisiondetection;

import de.welnenor.android.calendar.core.events.CalendarEvent;
import de.welnenor.android.calendar.core.events.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CollisionDetection {

    /**
     * When true, hasCollision reports no collision for any pair that includes an all-day event. It
     * is read on every call, so it must be set before evaluate.
     */
    private boolean ignoreAllDayEventCollisions = false;

    /**
     * Per-event layout record: position is the 1-based first column, length is the number of
     * columns spanned, and required columns is the column count of the event's group.
     */
    public static interface CollisionResult {
        boolean isOverlapping(CollisionResult result);

        boolean isSamePosition(CollisionResult result);

        public Event getEvent();

        public void setEvent(Event event);

        public int getRequiredColumns();

        public void setRequiredColumns(int max);

        public int collision();

        public int getPosition();

        public void setPosition(int position);

        public void setCollision(int collisions);

        public int getLength();

        public void setLength(int length);

        public List<Event> getCollisionList();

        public void setCollisionList(List<Event> collisionList);
    }

    /**
     * The returned array is index-aligned with the input array. The printed table shows positions
     * before updateEventLength has refined them.
     */
    public CollisionResult[] evaluate(Event[] events) {
        final CollisionResult[] collisionResultSet = toCollisionResults(events);

        printResult(collisionResultSet);

        updateEventLength(collisionResultSet);

        return collisionResultSet;
    }

    /**
     * Writes one stdout line per result: id, position / required columns, length, HH:mm begin and
     * end in the default time zone, the ids of the colliders and the title.
     */
    public void printResult(CollisionResult[] result) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        System.out.println("id pos / col   len");
        for (int i = 0; i < result.length; i++) {
            CollisionResult collisionResult1 = result[i];

            List<Event> eventList = result[i].getCollisionList();
            String s = "";
            for (Event event : eventList) {
                s += event.getEventId() + ", ";
            }
            Date start = collisionResult1.getEvent().getBegin();
            Date end = collisionResult1.getEvent().getEnd();
            String str = dateFormat.format(start) + " - " + dateFormat.format(end);
            System.out.println(collisionResult1.getEvent().getEventId() + "   " + collisionResult1.getPosition() + " / " + collisionResult1.getRequiredColumns() + "   " +
                    collisionResult1.getLength() + "        " + str + "  " + s + "    " + collisionResult1.getEvent().getTitle());
        }
    }

    /**
     * Walks the results from last to first, and for each one its colliders from last to first. It
     * aligns the column count, resolves span overlaps and tries to move one column left. Every
     * change starts a fresh full pass recursively, so earlier results are re-checked against the
     * new state.
     */
    protected void updateEventLength(CollisionResult[] collisionResultSet) {
        // Keyed by event id; if two events share an id, the later result replaces the earlier one.
        Map<Integer, CollisionResult> matchingEvents = new HashMap<Integer, CollisionResult>();
        for (CollisionResult result1 : collisionResultSet) {
            matchingEvents.put(result1.getEvent().getEventId(), result1);
        }

        int len = collisionResultSet.length;
        // Go through all elements
        for (int i = len - 1; i >= 0; i--) {
            CollisionResult res = collisionResultSet[i];
            List<Event> collisionsList = res.getCollisionList();

            // Go through all collisions of this event
            for (int c = collisionsList.size() - 1; c >= 0; c--) {
                // Colliders come from the same events array, so their ids are keys of
                // matchingEvents.
                CollisionResult result1 = matchingEvents.get(collisionsList.get(c).getEventId());

                // Grow to the column count of the colliding event
                while (result1.getRequiredColumns() > res.getRequiredColumns()) {
                    res.setRequiredColumns(res.getRequiredColumns() + 1);
                    res.setLength(res.getLength() + 1);
                }

                // Check if there is another event occupying that position
                if (res.isOverlapping(result1)) {
                    // On the same start column, res moves one column left, but never below column
                    // 1. Otherwise it gives up one column of span while it still spans more than
                    // one.
                    if (res.isSamePosition(result1) && res.getPosition() > 1) {
                        res.setPosition(res.getPosition() - 1);
                        updateEventLength(collisionResultSet);
                    } else if (res.getLength() > 1) {
                        res.setLength(res.getLength() - 1);
                        updateEventLength(collisionResultSet);
                    }
                }

                // When this returns true it has already moved res, so another pass is needed.
                if (previousPositionIsAvailable(res, matchingEvents, collisionsList)) {
                    updateEventLength(collisionResultSet);
                }
            }
        }
    }

    /**
     * The target is position - 1. It is free when no collider starts there; only the colliders'
     * start positions are compared, not their spans. On success the span grows by one, so the
     * right edge stays put. Example: position 3, length 1 becomes position 2, length 2.
     */
    private boolean previousPositionIsAvailable(CollisionResult res, Map<Integer, CollisionResult> matchingEvents, List<Event> collisionsList) {
        int reqPosition = res.getPosition() - 1;
        if (reqPosition <= 0)
            return false;
        boolean gotPositionFree = true;
        for (final Event e : collisionsList) {
            if (matchingEvents.get(e.getEventId()).getPosition() == reqPosition) {
                gotPositionFree = false;
                break;
            }
        }
        if (gotPositionFree) {
            res.setPosition(reqPosition);
            res.setLength(res.getLength() + 1);
        }
        return gotPositionFree;
    }

    private CollisionResult[] toCollisionResults(Event[] events) {
        CollisionResult[] collisionResultSet = new CollisionResult[events.length];
        for (int i = 0; i < events.length; i++) {
            collisionResultSet[i] = new CollisionDetectionResult();
            collisionResultSet[i].setEvent(events[i]);

            ParallelEventsResult maxEvents = getMaxNumberOfParallelEvents(events, events[i]);
            // The +1 counts the event itself next to the other events running at the busiest
            // moment.
            collisionResultSet[i].setRequiredColumns(maxEvents.getNoOfParallelHappeningEvents() + 1);
            collisionResultSet[i].setPosition(maxEvents.getEventStartPosition());
            collisionResultSet[i].setCollisionList(maxEvents.getMaxCollisions());
        }
        return collisionResultSet;
    }

    /**
     * Both events must be CalendarEvent instances. Overlap is strict, so 10:00–11:00 and
     * 11:00–12:00 do not collide: event2 begins at 11:00, which is not before event1's end of
     * 11:00.
     */
    public boolean hasCollision(Event event1, Event event2) {
        if (!(event1 instanceof CalendarEvent) || !(event2 instanceof CalendarEvent))
            return false;
        if (ignoreAllDayEventCollisions) {
            if (event1.isAllDay() || event2.isAllDay())
                return false;
        }

        boolean match = false;
        if (event1.getBegin().getTime() > event2.getBegin().getTime()) {
            if (event1.getBegin().getTime() < event2.getEnd().getTime()) {
                match = true;
            }
        } else {
            if (event2.getBegin().getTime() < event1.getEnd().getTime()) {
                match = true;
            }
        }
        return match;
    }

    /**
     * For each event, counts itself plus every event with a different id that is running at its
     * begin time, and returns the highest count. The result is 1 for an empty array.
     */
    public int getMaxNumberOfParallelEvents(Event[] events) {
        List<Event> eventList = new ArrayList<Event>();
        for (Event event : events) {
            eventList.add(event);
        }
        sortList(eventList);

        int max = 1;
        for (int i = 0; i < eventList.size(); i++) {
            Event event = eventList.get(i);
            long time = event.getBegin().getTime();
            int elements = 1;
            for (int j = 0; j < eventList.size(); j++) {
                if (eventList.get(i).getEventId() == eventList.get(j).getEventId())
                    continue;
                if (isMatching(time, eventList.get(j))) {
                    elements++;
                }
            }
            max = Math.max(max, elements);
        }
        return max;
    }

    private ParallelEventsResult getMaxNumberOfParallelEventsFor(Event[] events, Event checkEvent) {
        List<Event> eventList = new ArrayList<Event>();
        List<Event> collisionList = new ArrayList<Event>();
        List<Event> eventMaxList = new ArrayList<Event>();

        for (Event event : events) {
            eventList.add(event);
        }
        sortList(eventList);

        int max = 0;
        for (int i = 0; i < eventList.size(); i++) {
            Event event = eventList.get(i);
            long time = event.getBegin().getTime();
            int elements = 0;
            collisionList.clear();
            for (int j = 0; j < eventList.size(); j++) {
                if (eventList.get(i).getEventId() == eventList.get(j).getEventId())
                    continue;
                if (isMatching(time, eventList.get(j))) {
                    elements++;
                    collisionList.add(eventList.get(j));
                }
            }
            if (eventMaxList.size() == 1) {
                int id0 = eventMaxList.get(0).getEventId();
                int id1 = checkEvent.getEventId();

            }
            // Using >= lets a later begin time win a tie. The event at index i joins the list and
            // checkEvent is then removed from it through equals.
            if (elements >= max) {
                eventMaxList.clear();
                collisionList.add(eventList.get(i));
                collisionList.remove(checkEvent);
                eventMaxList.addAll(collisionList);
                max = elements;
            }

        }

        // This index comes from the sort order: begin ascending, then longer first, then higher id
        // first.
        int eventStartPosition = eventList.indexOf(checkEvent);

        // Events of about two hours or more count as long events
        long maxMin = TimeUnit.MINUTES.toMillis(119);
        long timeInMillis = checkEvent.getEnd().getTime() - checkEvent.getBegin().getTime();
        if (timeInMillis> maxMin) {
            // Adapt the position based on all prev element
            if (eventStartPosition > 0) {
                // Each earlier event that is short and shorter than checkEvent moves it one column
                // left. Example: the list is 30 min, 60 min, 180 min and checkEvent is the
                // 180-minute one at index 2; it moves down to index 0.
                for (int i = eventStartPosition - 1; i >= 0; i--) {
                    long timeI = eventList.get(i).getEnd().getTime() - eventList.get(i).getBegin().getTime();
                    if (timeI < maxMin) {
                        if (timeInMillis > timeI) {
                            eventStartPosition--;
                        }
                    }
                }
            }
        } else {
            // Adapt the position based on all following long elements
            for (Event e : eventList) {
                // The comparison uses the index as already shifted, so each long event that
                // follows only pushes the short event right if it still lies beyond the new index.
                if (eventStartPosition < eventList.indexOf(e)) {
                    long timeI = e.getEnd().getTime() - e.getBegin().getTime();
                    if (timeI > maxMin) {
                        eventStartPosition++;
                    }
                }
            }
        }

        // The +1 turns the 0-based index into the 1-based column position.
        return new ParallelEventsResult(eventStartPosition + 1, max, eventMaxList);
    }

    /**
     * Collects the events that hasCollision reports against checkEvent, so the CalendarEvent and
     * all-day rules apply. The start position counts the colliders that sort before checkEvent.
     * With colliders present, the subset plus checkEvent goes to getMaxNumberOfParallelEventsFor.
     */
    public ParallelEventsResult getMaxNumberOfParallelEvents(Event[] events, Event checkEvent) {
        List<Event> eventList = new ArrayList<Event>();
        for (Event event : events) {
            eventList.add(event);
        }
        sortList(eventList);

        List<Event> allCollisons = new ArrayList<Event>();
        int eventStartPosition = 0;
        int collisionElements = 0;
        for (int i = 0; i < eventList.size(); i++) {
            // Matching is by id, so another event that shares checkEvent's id is neither counted
            // nor treated as a collider.
            if (eventList.get(i).getEventId() == checkEvent.getEventId()) {
                eventStartPosition = collisionElements;
                continue;
            }
            if (hasCollision(checkEvent, eventList.get(i))) {
                allCollisons.add(eventList.get(i));
                collisionElements++;
            }
        }
        // Without colliders, collisionElements is still 0, so the event gets column 1 and an empty
        // list. updateEventLength only reads that list.
        if (allCollisons.size() == 0)
            return new ParallelEventsResult(1 + eventStartPosition, 0, Collections.<Event>emptyList());
        allCollisons.add(checkEvent);

        Event[] eventArray = allCollisons.toArray(new Event[0]);
        return getMaxNumberOfParallelEventsFor(eventArray, checkEvent);
    }

    public int getNumberOfCollisions(Event[] events, Event checkEvent) {
        List<Event> eventList = new ArrayList<Event>();
        for (Event event : events) {
            eventList.add(event);
        }
        sortList(eventList);

        int collisionCount = 0;
        for (int i = 0; i < eventList.size(); i++) {
            if (eventList.get(i).getEventId() == checkEvent.getEventId()) {
                continue;
            } else if (hasCollision(eventList.get(i), checkEvent)) {
                collisionCount++;
            }
        }
        return collisionCount;
    }

    /**
     * Half-open test: an event running from begin to end matches time when begin <= time < end, so
     * its end instant does not match.
     */
    private boolean isMatching(long time, Event eventList) {
        boolean match = false;
        long start2 = eventList.getBegin().getTime();
        long end2 = eventList.getEnd().getTime();
        if (start2 <= time && time < end2) {
            match = true;
        }
        return match;
    }

    /**
     * Sorts in place by begin ascending, then by end descending so longer events come first, then
     * by id descending.
     */
    private void sortList(List<Event> eventList) {
        Collections.sort(eventList, new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                int res = Long.compare(lhs.getBegin().getTime(), rhs.getBegin().getTime());
                if (res == 0)
                    res = Long.compare(rhs.getEnd().getTime(), lhs.getEnd().getTime());
                if (res == 0)
                    res = rhs.getEventId() - lhs.getEventId();
                return res;
            }
        });
    }

    /**
     * Holds the 1-based start column, the number of other events running at the busiest moment,
     * and those events without the checked one.
     */
    static class ParallelEventsResult {
        private int noOfParallelHappeningEvents = 0;
        private int eventStartPosition = 0;
        private List<Event> maxCollisions;

        public ParallelEventsResult(int eventStartPosition, int noOfParallelHappeningEvents, List<Event> maxCollisions) {
            super();
            setEventStartPosition(eventStartPosition);
            setNoOfParallelHappeningEvents(noOfParallelHappeningEvents);
            setMaxCollisions(maxCollisions);
        }

        public int getNoOfParallelHappeningEvents() {
            return noOfParallelHappeningEvents;
        }

        public void setNoOfParallelHappeningEvents(int noOfParallelHappeningEvents) {
            this.noOfParallelHappeningEvents = noOfParallelHappeningEvents;
        }

        public int getEventStartPosition() {
            return eventStartPosition;
        }

        public void setEventStartPosition(int eventStartPosition) {
            this.eventStartPosition = eventStartPosition;
        }

        public List<Event> getMaxCollisions() {
            return maxCollisions;
        }

        public void setMaxCollisions(List<Event> maxCollisions) {
            this.maxCollisions = maxCollisions;
        }
    }

    public boolean isIgnoreAllDayEventCollisions() {
        return ignoreAllDayEventCollisions;
    }

    public void setIgnoreAllDayEventCollisions(boolean ignoreAllDayEventCollisions) {
        this.ignoreAllDayEventCollisions = ignoreAllDayEventCollisions;
    }
}
