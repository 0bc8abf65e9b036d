/*
 * A contact-based all-day event for a given year, built by the static factories. The contact event
 * type picks the birthday, anniversary or generic class, the contact fields are copied in, begin
 * and end are placed on the contact's day in the requested year, and the age is derived from the
 * year difference. Titles combine the contact event text with an optional age and a trailing
 * duplicate marker, and locations use the anniversary label. The subclasses override both, using
 * the stored name, age and flags.
 */
package de.welnenor.android.calendar.core.events;

import android.content.Context;
import android.net.Uri;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Calendar;
import java.util.Date;

public class ContactsEvent extends CalendarEvent {

    private Uri profilePictureUri;
    private Uri contactUri;
    private Date originalBirthdayDate;
    private int age = 0;
    private String nameOfContact;
    private boolean yearOfBirthAvailable;
    private String contactEventText;
    private int contactEventType;
    private boolean showAgeInTitle = false;
    private boolean hasDuplicate = false;
    private Context context;
    String anniversaryString;

    /**
     * Builds the event for the current year, with the age kept out of the title.
     */
    public static ContactsEvent createContactEvent(final Context context, int contactEventType, String contactEventText, Uri contactUri, String nameOfContact, Date originalBirthdayDate, Uri profilePictureUri, boolean yearOfBirthAvailable) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        return createContactEventForYear(context, false, contactEventType, contactEventText, contactUri, nameOfContact, originalBirthdayDate, profilePictureUri, yearOfBirthAvailable, calendar.get(Calendar.YEAR));
    }

    public static ContactsEvent createContactEventForYear(final Context context, final ContactsEvent event, int year) {
        return createContactEventForYear(context, false, event.getContactEventType(), event.getContactEventText(), event.getContactUri(), event.getNameOfContact(), event.getOriginalBirthdayDate(), event.getProfilePicture(), event.isYearOfBirthAvailable(), year);
    }

    /**
     * The age is shown in the title exactly when the widget instance uses the single-line layout.
     */
    public static ContactsEvent createContactEventForYear(final Context context, final WidgetInstanceSettings instanceSettings, final ContactsEvent event, int year) {
        return createContactEventForYear(context, instanceSettings.isUseSinglelineLayout(), event.getContactEventType(), event.getContactEventText(), event.getContactUri(), event.getNameOfContact(), event.getOriginalBirthdayDate(), event.getProfilePicture(), event.isYearOfBirthAvailable(), year);
    }

    /**
     * Type 3 yields a birthday event, type 1 an anniversary event, and any other value this base
     * class.
     */
    public static ContactsEvent createContactEventForYear(final Context context, boolean showAgeInEventTitle, int contactEventType, String contactEventText, Uri contactUri, String nameOfContact, Date originalBirthdayDate, Uri profilePictureUri, boolean yearOfBirthAvailable, int year) {
        ContactsEvent contactsEvent;
        // 3: birthday, 1: anniversary
        if (contactEventType == 3) {
            contactsEvent = new ContactsBirthdayEvent(context, showAgeInEventTitle);
        } else if (contactEventType == 1){
            contactsEvent = new ContactsAnniversaryEvent(context, showAgeInEventTitle);
        }
        else {
            contactsEvent = new ContactsEvent(context, showAgeInEventTitle);
        }

        contactsEvent.setContactEventText(contactEventText);
        contactsEvent.setContactUri(contactUri);
        contactsEvent.setYearOfBirthAvailable(yearOfBirthAvailable);
        contactsEvent.setOriginalBirthdayDate(originalBirthdayDate);
        // setTitle runs before setNameOfContact and the remaining fields; a birthday event keeps a
        // non-empty title here as its titleString.
        contactsEvent.setTitle(nameOfContact);
        contactsEvent.setNameOfContact(nameOfContact);
        contactsEvent.setProfilePicture(profilePictureUri);
        contactsEvent.setContactEventType(contactEventType);

        // Set begin date to this contacts birthday
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(originalBirthdayDate);
        // With the default lenient Calendar, a leap-day original date set into a non-leap year
        // rolls over to the following day.
        calendar.set(Calendar.YEAR, year);
        // Begin and end are both derived from this single day through the Utility helpers, and the
        // event is then marked all-day.
        contactsEvent.setBegin(Utility.getDateWithNoTimeElapsed(calendar.getTime()));
        contactsEvent.setEnd(Utility.getDateWithLastPossibleTime(calendar.getTime()));
        contactsEvent.setAllDay(true);

        // These are set only after begin and end, since the constructor used here leaves both at
        // 0.
        contactsEvent.setOriginalStartDateInMillis(contactsEvent.getBegin().getTime());
        contactsEvent.setOriginalEndDateInMillis(contactsEvent.getEnd().getTime());

        // Age is the difference between the requested year and the year of the original date
        calendar.setTime(originalBirthdayDate);
        // A requested year 30 above the original date's year gives historicalYear 30.
        int historicalYear = year - calendar.get(Calendar.YEAR);
        if (year < 0) {
            historicalYear *= -1;
        }

        // Without a known birth year the age stays 0. That keeps it out of the base and birthday
        // titles and makes the locations fall back to the bare label or to empty text.
        if (yearOfBirthAvailable) {
            contactsEvent.setAge(historicalYear);
        }

        return contactsEvent;
    }

    /**
     * Stores the context for later resource lookups by subclasses and loads the anniversary label
     * used by getLocation.
     */
    public ContactsEvent(Context context, boolean showAgeInEventTitle) {
        this.context = context;
        setShowAgeInTitle(showAgeInEventTitle);

        anniversaryString = context.getString(R.string.contacts_event_anniversary);
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public String getLocation() {
        if (!isYearOfBirthAvailable() || getAge() <= 0) {
            return anniversaryString;
        }
        else {

            return getAge() + ". " + anniversaryString;
        }
    }

    @Override
    public String getTitle() {
        // With age 34 and the age flag set, " (34)" is appended to the event text before the
        // duplicate marker.
        return appendDuplicate(getContactEventText() + ((age > 0 && showAgeInTitle) ? " (" + age + ")" : ""));
    }

    /**
     * Appends a space and an apostrophe when hasDuplicate is set, so "Anna" becomes "Anna '".
     */
    protected String appendDuplicate(String input) {
        return hasDuplicate ? input + " '" : input;
    }

    public Uri getProfilePicture() {
        return profilePictureUri;
    }

    public void setProfilePicture(Uri profilePictureUri) {
        this.profilePictureUri = profilePictureUri;
    }

    public boolean hasProfilePicture() {
        return getProfilePicture() != null;
    }

    public Date getOriginalBirthdayDate() {
        return originalBirthdayDate;
    }

    protected void setOriginalBirthdayDate(Date originalBirthdayDate) {
        this.originalBirthdayDate = originalBirthdayDate;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getNameOfContact() {
        return nameOfContact;
    }

    public void setNameOfContact(String nameOfContact) {
        this.nameOfContact = nameOfContact;
    }

    public boolean isYearOfBirthAvailable() {
        return yearOfBirthAvailable;
    }

    public void setYearOfBirthAvailable(boolean yearOfBirthAvailable) {
        this.yearOfBirthAvailable = yearOfBirthAvailable;
    }

    public Uri getContactUri() {
        return contactUri;
    }

    public void setContactUri(Uri contactUri) {
        this.contactUri = contactUri;
    }

    public int getContactEventType() {
        return contactEventType;
    }

    public void setContactEventType(int contactEventType) {
        this.contactEventType = contactEventType;
    }

    /**
     * Returns the event text, or an empty string if none is set
     */
    public String getContactEventText() {
        if (contactEventText == null) return "";
        return contactEventText;
    }

    public void setContactEventText(String contactEventText) {
        this.contactEventText = contactEventText;
    }

    public boolean isShowAgeInTitle() {
        return showAgeInTitle;
    }

    public void setShowAgeInTitle(boolean showAgeInTitle) {
        this.showAgeInTitle = showAgeInTitle;
    }

    public boolean isHasDuplicate() {
        return hasDuplicate;
    }

    public void setHasDuplicate(boolean hasDuplicate) {
        this.hasDuplicate = hasDuplicate;
    }
}
