package de.welnenor.android.calendar.core.events;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for all event types. The constructor needs non-null begin and end, and it records both as
 * the original start and end in milliseconds. beginForSort follows begin until it is set on its
 * own.
 */
public abstract class AbstractEvent implements Event {

    boolean isCompleted = false;
    boolean hasAlarm = false;
    String description;
    int eventId;
    Date begin;
    Date beginForSort;
    Date end;
    String title;
    String location;
    boolean allDay;
    int sourceCalendarColor;
    /**
     * Shared scratch calendar for isToday(Date) and isTomorrow(). Each call overwrites its time,
     * so its state only holds for the call that set it.
     */
    Calendar calendar = Calendar.getInstance();

    // Original start/end dates of the event in milliseconds
    long originalEndDateInMillis = 0;
    long originalStartDateInMillis = 0;

    Bitmap badge = null;

    RemoteViews remoteViews = null;

    private Map<AdditionalInfo, Object> additionalInfo = new HashMap<AdditionalInfo, Object>();

    private int attendeeStatus = 0;

    public AbstractEvent(){

    }

    public AbstractEvent(int eventId, Date begin, Date end, String title, String location, boolean isAllDay, int sourceEventColor) {
        this.setEventId(eventId);
        this.setBegin(begin);
        this.setEnd(end);
        this.setTitle(title);
        this.setLocation(location);
        this.setAllDay(isAllDay);
        this.setSourceCalendarColor(sourceEventColor);
        this.setOriginalStartDateInMillis(this.getBegin().getTime());
        this.setOriginalEndDateInMillis(this.getEnd().getTime());
    }

    public static Event createNoAppointmentsEvent(Date beginForSort){
        return new NoEventsPlaceholderEvent(beginForSort);
    }

    /**
     * Description of event
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * The description must not be null. Trailing spaces before line breaks are dropped, runs of
     * blank lines shrink to one, carriage returns are removed and the result is trimmed.
     */
    @Override
    public void setDescription(String description) {
        // Normalize line breaks to \n and collapse multiple blank lines
        this.description = description.replaceAll("\r", "").replaceAll(" \n","\n").replaceAll("\n\n+","\n\n").trim();
    }

    @Override
    public void setAdditionalInfo(AdditionalInfo key, Object value) {
        this.additionalInfo.put(key, value);
    }

    @Override
    public Object getAdditionalInfo(AdditionalInfo key, Object defaultValue) {
        // A key that is missing and a key stored with a null value both return defaultValue.
        if(this.additionalInfo.get(key) == null){
            return defaultValue;
        }
        return this.additionalInfo.get(key);
    }

    @Override
    public void setHasAlarm(boolean hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    @Override
    public boolean isCompleted() {
        // An event with no end never counts as completed. Otherwise it is completed once its end
        // is strictly before now.
        if(getEnd() == null)
            return false;
        return getEnd().getTime() < new Date().getTime();
    }

    @Override
    public boolean hasAlarm() {
        return hasAlarm;
    }

    /**
     * Events which start earlier than now and end later than now are in-progress.
     */
    @Override
    public boolean isInProgress() {
        Date now = new Date();
        // Both bounds are exclusive and are checked after Utility.clearSeconds. The start is
        // beginForSort, not begin.
        return (now.after(Utility.clearSeconds(getBeginForSort())) && now.before(Utility.clearSeconds(getEnd())));
    }

    protected boolean isToday(){
        return (this.isToday(this.getBeginForSort()) || this.isInProgress());
    }

    @Override
    public EventHappen when(){
        // Being in progress is checked first, so an event that began on an earlier day and is
        // still running reports Now.
        if(isInProgress())
            return EventHappen.Now;
        if(isToday(this.getBeginForSort())){
            // A same-day event whose end, with seconds cleared, is at or before now is Completed.
            if(Utility.clearSeconds(this.getEnd()).getTime() <= new Date().getTime())
                return EventHappen.Completed;
            else
                return EventHappen.Today;
        }
        else if(isTomorrow()){
            return EventHappen.Tomorrow;
        }
        else{
            // The same end test as for today, applied to any day other than today or tomorrow.
            if(Utility.clearSeconds(this.getEnd()).getTime() <= new Date().getTime())
                return EventHappen.Completed;
            else
                return EventHappen.Later;
        }
    }

    /**
     * Checks if this event begins on the day after today.
     */
    public boolean isTomorrow(){
        // beginForSort must be non-null. The date is moved back one day, so a begin of tomorrow
        // 09:00 becomes today 09:00 and matches.
        calendar.setTime(beginForSort);
        calendar.add(Calendar.DATE, -1);
        return isToday(calendar.getTime());
    }

    /**
     * Checks if given date (day month year) is today.
     *
     * @param date The date which shall be compared to today
     * @return True if today is represented by the given date
     */
    protected boolean isToday(final Date date){
        // The date must be non-null. This reuses the shared calendar.
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);

        return DateUtils.isToday(calendar.getTimeInMillis());
    }

    @Override
    public int getSourceCalendarColor() {
        // Tries the hex form first. If that fails, a single decimal digit is repeated six times,
        // e.g. 7 becomes "#777777", and a five digit value gets a trailing zero, e.g. 70000 becomes
        // "#700000". Any other failure throws IllegalArgumentException, carrying
        // the first error's message and the last string tried.
        String parsedColor = " ";
        try{
            parsedColor = Utility.parseColor(Integer.toHexString(sourceCalendarColor));
            return Color.parseColor(parsedColor);
        }
        catch(Exception e){
            try{
                // Expand a single digit value to a six digit color
                String preColor = String.valueOf(sourceCalendarColor);
                if(preColor.length() == 1){
                    parsedColor = "#" + preColor + preColor + preColor + preColor + preColor + preColor;
                    return Color.parseColor(parsedColor);
                }
                // Any other length goes on to the five digit repair
                throw new IllegalArgumentException(preColor);
            }
            catch(Exception e2){
                try{
                    // Fill the missing trailing zero of a five digit value
                    String preColor = String.valueOf(sourceCalendarColor);
                    if(preColor.length() == 5){
                        preColor += "0";
                        parsedColor = "#" + preColor;
                        return Color.parseColor(parsedColor);
                    }
                }
                catch(Exception e3){
                    throw new IllegalArgumentException(e.getMessage() + " (Color: " + parsedColor + " / " + sourceCalendarColor + ")");
                }
            }

            throw new IllegalArgumentException(e.getMessage() + " (Color: " + parsedColor + " / " + sourceCalendarColor + ")");
        }
    }

    @Override
    public void setSourceCalendarColor(int sourceEventColor) {
        this.sourceCalendarColor = sourceEventColor;
    }

    /*
     * Begin datetime of an event
     */
    @Override
    public Date getBegin() {
        return begin;
    }

    /**
     * Sets the begin date and the begin date used for sorting
     */
    @Override
    public void setBegin(Date begin) {
        // This also resets beginForSort, so call setBeginForSort after setBegin or its value is
        // lost.
        this.begin = begin;
        this.beginForSort = begin;
    }

    @Override
    public Date getBeginForSort() {
        return beginForSort;
    }

    /**
     * Begin date used for sort order of events
     */
    @Override
    public void setBeginForSort(Date beginForSort) {
        this.beginForSort = beginForSort;
    }

    /**
     * End datetime of an event
     */
    @Override
    public Date getEnd() {
        return end;
    }

    @Override
    public void setEnd(Date end) {
        this.end = end;
    }

    /**
     * Title of an event
     */
    @Override
    public String getTitle() {
        // Never returns null; an unset title reads as "".
        if(this.title == null) return "";
        return title;
    }

    @Override
    public void setTitle(String title) {
        if(title == null)
            title = "";
        this.title = title;
    }

    /**
     * Location of an event (can be empty)
     */
    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public void setLocation(String location) {
        // Null is stored as "". A location that was never set, as after the no-argument
        // constructor, is still null.
        if(location == null)
            location = "";
        this.location = location;
    }

    /**
     * Id of an event
     */
    @Override
    public int getEventId() {
        return eventId;
    }

    @Override
    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    /**
     * True if this event is all-day
     */
    @Override
    public boolean isAllDay() {
        return allDay;
    }

    @Override
    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    /**
     * The original event end date in milliseconds.
     */
    @Override
    public long getOriginalEndDateInMillis() {
        return originalEndDateInMillis;
    }

    /**
     * Sets the original end date. Value is expected to be in milliseconds
     */
    protected void setOriginalEndDateInMillis(long originalEndDateInMillis) {
        this.originalEndDateInMillis = originalEndDateInMillis;
    }

    /**
     * The original event start date in milliseconds.
     */
    @Override
    public long getOriginalStartDateInMillis() {
        return originalStartDateInMillis;
    }

    /**
     * Sets the original start date. Value is expected to be in milliseconds
     */
    protected void setOriginalStartDateInMillis(long originalStartDateInMillis) {
        this.originalStartDateInMillis = originalStartDateInMillis;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public RemoteViews getRemoteView() {
        return remoteViews;
    }

    @Override
    public void setRemoteView(RemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    @Override
    public Bitmap getBadge() {
        return badge;
    }

    @Override
    public void setBadge(Bitmap bitmap) {
        this.badge = bitmap;
    }

    public int getAttendeeStatus() {
        return attendeeStatus;
    }

    public void setAttendeeStatus(int attendeeStatus) {
        this.attendeeStatus = attendeeStatus;
    }
}
