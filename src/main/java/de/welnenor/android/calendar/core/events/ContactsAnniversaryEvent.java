/*
 * An anniversary entry for a contact, titled by the contact's name and located by the anniversary
 * label.
 */
package de.welnenor.android.calendar.core.events;

import android.content.Context;

import de.welnenor.android.calendar.core.R;

public class ContactsAnniversaryEvent extends ContactsEvent {

    private final String anniversaryString;

    public ContactsAnniversaryEvent(Context context, boolean showAgeInEventTitle) {
        super(context, showAgeInEventTitle);

        anniversaryString = context.getString(R.string.contacts_event_anniversary);
    }

    @Override
    public String getTitle() {
        // When the flag is on, the age is added in parentheses even if it is 0, and a duplicate
        // marker may follow.
        return appendDuplicate(getNameOfContact() + (isShowAgeInTitle() ? " (" + getAge() + ")" : ""));
    }

    @Override
    public String getLocation() {
        if (!isYearOfBirthAvailable() || getAge() <= 0) {
            return anniversaryString;
        }
        else {

            // With a known birth year and age 5, the location reads "5. " followed by the label.
            return getAge() + ". " + anniversaryString;
        }
    }
}
