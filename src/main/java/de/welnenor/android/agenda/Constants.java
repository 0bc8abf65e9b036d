/*
 * Collects the Android view ids of a fixed grid of widget slots into six read-only lists, so other
 * code can address the n-th time label, cell background or event slot by list index instead of
 * naming each id. The lists are filled once, in a static initializer, when the class is first
 * used. The four event lists are built in the same suffix order, so index i in each refers to the
 * same numbered slot.
 */
package de.welnenor.android.agenda;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Constants {
    /**
     * Holds 18 ids, time1 through time18, in ascending order, so index 0 is time1.
     */
    public static final List<Integer> AGENDA_DAY_TIME_LABELS;
    /**
     * Holds 20 ids, event_wrapper1 through event_wrapper20. The index lines up with the same index
     * in EVENT_TEXT, EVENT_BACKGROUND and EVENT, because all four are added in suffix order 1 to
     * 20.
     */
    public static final List<Integer> EVENT_WRAPPER;
    public static final List<Integer> EVENT_TEXT;
    public static final List<Integer> EVENT_BACKGROUND;
    public static final List<Integer> EVENT;
    public static final List<Integer> AGENDA_DAY_BACKGROUND;

    static {
        // The same local variable is reused for each list. Each block gives it a fresh ArrayList
        // before adding ids, so no list shares its backing storage with the next one.
        List<Integer> tmpList = new ArrayList<Integer>();
        tmpList.add(R.id.time1);
        tmpList.add(R.id.time2);
        tmpList.add(R.id.time3);
        tmpList.add(R.id.time4);
        tmpList.add(R.id.time5);
        tmpList.add(R.id.time6);
        tmpList.add(R.id.time7);
        tmpList.add(R.id.time8);
        tmpList.add(R.id.time9);
        tmpList.add(R.id.time10);
        tmpList.add(R.id.time11);
        tmpList.add(R.id.time12);
        tmpList.add(R.id.time13);
        tmpList.add(R.id.time14);
        tmpList.add(R.id.time15);
        tmpList.add(R.id.time16);
        tmpList.add(R.id.time17);
        tmpList.add(R.id.time18);

        // The list is wrapped as unmodifiable before it is published. Any add, remove or set on it
        // from other code throws UnsupportedOperationException, so the slot order stays fixed.
        AGENDA_DAY_TIME_LABELS = Collections.unmodifiableList(tmpList);

        // A new ArrayList is needed here. Reusing and clearing the old one would also empty
        // AGENDA_DAY_TIME_LABELS, because an unmodifiable wrapper still reads through to the list
        // it wraps.
        tmpList = new ArrayList<>();
        tmpList.add(R.id.event_wrapper1);
        tmpList.add(R.id.event_wrapper2);
        tmpList.add(R.id.event_wrapper3);
        tmpList.add(R.id.event_wrapper4);
        tmpList.add(R.id.event_wrapper5);
        tmpList.add(R.id.event_wrapper6);
        tmpList.add(R.id.event_wrapper7);
        tmpList.add(R.id.event_wrapper8);
        tmpList.add(R.id.event_wrapper9);
        tmpList.add(R.id.event_wrapper10);
        tmpList.add(R.id.event_wrapper11);
        tmpList.add(R.id.event_wrapper12);
        tmpList.add(R.id.event_wrapper13);
        tmpList.add(R.id.event_wrapper14);
        tmpList.add(R.id.event_wrapper15);
        tmpList.add(R.id.event_wrapper16);
        tmpList.add(R.id.event_wrapper17);
        tmpList.add(R.id.event_wrapper18);
        tmpList.add(R.id.event_wrapper19);
        tmpList.add(R.id.event_wrapper20);

        // Any valid slot index is between 0 and 19. For example, EVENT_WRAPPER.get(19) is
        // event_wrapper20, and get(20) throws IndexOutOfBoundsException.
        EVENT_WRAPPER = Collections.unmodifiableList(tmpList);

        tmpList = new ArrayList<>();
        tmpList.add(R.id.event_text1);
        tmpList.add(R.id.event_text2);
        tmpList.add(R.id.event_text3);
        tmpList.add(R.id.event_text4);
        tmpList.add(R.id.event_text5);
        tmpList.add(R.id.event_text6);
        tmpList.add(R.id.event_text7);
        tmpList.add(R.id.event_text8);
        tmpList.add(R.id.event_text9);
        tmpList.add(R.id.event_text10);
        tmpList.add(R.id.event_text11);
        tmpList.add(R.id.event_text12);
        tmpList.add(R.id.event_text13);
        tmpList.add(R.id.event_text14);
        tmpList.add(R.id.event_text15);
        tmpList.add(R.id.event_text16);
        tmpList.add(R.id.event_text17);
        tmpList.add(R.id.event_text18);
        tmpList.add(R.id.event_text19);
        tmpList.add(R.id.event_text20);
        // Holds event_text1 through event_text20 at indexes 0 to 19, parallel to EVENT_WRAPPER.
        EVENT_TEXT = Collections.unmodifiableList(tmpList);

        tmpList = new ArrayList<>();
        tmpList.add(R.id.event_background1);
        tmpList.add(R.id.event_background2);
        tmpList.add(R.id.event_background3);
        tmpList.add(R.id.event_background4);
        tmpList.add(R.id.event_background5);
        tmpList.add(R.id.event_background6);
        tmpList.add(R.id.event_background7);
        tmpList.add(R.id.event_background8);
        tmpList.add(R.id.event_background9);
        tmpList.add(R.id.event_background10);
        tmpList.add(R.id.event_background11);
        tmpList.add(R.id.event_background12);
        tmpList.add(R.id.event_background13);
        tmpList.add(R.id.event_background14);
        tmpList.add(R.id.event_background15);
        tmpList.add(R.id.event_background16);
        tmpList.add(R.id.event_background17);
        tmpList.add(R.id.event_background18);
        tmpList.add(R.id.event_background19);
        tmpList.add(R.id.event_background20);
        // Holds event_background1 through event_background20, parallel to the other event lists.
        EVENT_BACKGROUND = Collections.unmodifiableList(tmpList);

        tmpList = new ArrayList<>();
        tmpList.add(R.id.event1);
        tmpList.add(R.id.event2);
        tmpList.add(R.id.event3);
        tmpList.add(R.id.event4);
        tmpList.add(R.id.event5);
        tmpList.add(R.id.event6);
        tmpList.add(R.id.event7);
        tmpList.add(R.id.event8);
        tmpList.add(R.id.event9);
        tmpList.add(R.id.event10);
        tmpList.add(R.id.event11);
        tmpList.add(R.id.event12);
        tmpList.add(R.id.event13);
        tmpList.add(R.id.event14);
        tmpList.add(R.id.event15);
        tmpList.add(R.id.event16);
        tmpList.add(R.id.event17);
        tmpList.add(R.id.event18);
        tmpList.add(R.id.event19);
        tmpList.add(R.id.event20);
        // Holds event1 through event20, parallel to the other event lists.
        EVENT = Collections.unmodifiableList(tmpList);

        tmpList = new ArrayList<>();
        // These ids come from the cell_background resource names but are published as
        // AGENDA_DAY_BACKGROUND. The list has 18 entries, the same count as
        // AGENDA_DAY_TIME_LABELS, so the two can be walked with one index.
        tmpList.add(R.id.cell_background1);
        tmpList.add(R.id.cell_background2);
        tmpList.add(R.id.cell_background3);
        tmpList.add(R.id.cell_background4);
        tmpList.add(R.id.cell_background5);
        tmpList.add(R.id.cell_background6);
        tmpList.add(R.id.cell_background7);
        tmpList.add(R.id.cell_background8);
        tmpList.add(R.id.cell_background9);
        tmpList.add(R.id.cell_background10);
        tmpList.add(R.id.cell_background11);
        tmpList.add(R.id.cell_background12);
        tmpList.add(R.id.cell_background13);
        tmpList.add(R.id.cell_background14);
        tmpList.add(R.id.cell_background15);
        tmpList.add(R.id.cell_background16);
        tmpList.add(R.id.cell_background17);
        tmpList.add(R.id.cell_background18);
        AGENDA_DAY_BACKGROUND = Collections.unmodifiableList(tmpList);
    }
}
