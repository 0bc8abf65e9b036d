/*
 * A birthday entry for a contact whose title and location text are built from string resources.
 * titleString holds the text formatted into the birthday label, and setTitle replaces it with any
 * non-empty title. setAge precomputes the location text, which is shown only once the age is
 * positive.
 */
package de.welnenor.android.calendar.core.events;

import android.content.Context;

import de.welnenor.android.calendar.core.R;

public class ContactsBirthdayEvent extends ContactsEvent {

    String locationText;
    private String titleString;

    public ContactsBirthdayEvent(Context context, boolean showAgeInEventTitle) {
        super(context, showAgeInEventTitle);

        setShowAgeInTitle(showAgeInEventTitle);

        // getTitle() here resolves to the overridden version, so the seed text comes from the
        // birthday label before any name has been set.
        if (getTitle() != null && !getTitle().isEmpty()) {
            titleString = context.getString(R.string.contacts_event_birthday_label, getTitle());
        }
        else {
            titleString = context.getString(R.string.contacts_event_birthday_label, "");
        }
    }

    @Override
    public String getTitle() {
        if (getAge() > 0 && isShowAgeInTitle()) {
            return appendDuplicate(getContext().getString(R.string.contacts_event_birthday_label_age, titleString, String.valueOf(getAge())));
        }
        else {

            return appendDuplicate(getContext().getString(R.string.contacts_event_birthday_label, titleString));
        }
    }

    @Override
    public void setTitle(String title) {
        if (title != null && !title.isEmpty()) {
            titleString = title;
        }
        super.setTitle(title);
    }

    @Override
    public void setAge(int age) {
        // Ages above 1 use the plural details string; 1, 0 and negative ages use the singular one.
        if (age > 1) {
            locationText = getContext().getString(R.string.contacts_event_age_details, String.valueOf(age));
        }
        else {
            locationText = getContext().getString(R.string.contacts_event_age_details_singular, String.valueOf(age));
        }
        super.setAge(age);
    }

    @Override
    public String getLocation() {
        if (getAge() <= 0) {
            return "";
        }

        return locationText;
    }
}
