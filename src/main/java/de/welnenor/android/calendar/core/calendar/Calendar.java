/*
 * Holds one calendar's id, name, account, color and a provider part taken from the account name,
 * and exposes them as a MultiSelectValue entry. The key is the id as text, the value is the name,
 * the sub-value is the account and the color is the stored color. Two objects are equal when their
 * ids match, and hashCode folds the same id, so names and colors play no part in equality.
 */
package de.welnenor.android.calendar.core.calendar;

import de.welnenor.android.calendar.core.settings.MultiSelectValue;

public class Calendar implements MultiSelectValue {

    private long calendarId;
    private String calendarName;
    private String accountName;
    private String providerName = "";
    private int calendarColor = 0;

    /**
     * Same as the four-argument constructor with color 0; accountName must not be null because
     * setAccountName calls contains on it.
     */
    public Calendar(long calendarId, String calendarName, String accountName) {
        setCalendarId(calendarId);
        setCalendarName(calendarName);
        setAccountName(accountName);
        setCalendarColor(0);
    }

    public Calendar(long calendarId, String calendarName, String accountName, int calendarColor) {
        setCalendarId(calendarId);
        setCalendarName(calendarName);
        setAccountName(accountName);
        setCalendarColor(calendarColor);
    }

    public long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(long calendarId) {
        this.calendarId = calendarId;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
        if (accountName.contains("@")) {
            setProviderName(accountName.substring(accountName.indexOf("@"), accountName.length()));
        }
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Calendar) {
            if (getCalendarId() == ((Calendar) o).getCalendarId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // XORs the high 32 bits of the id into the low 32 and truncates, e.g. id 5 gives 5, so
        // equal ids always give equal hashes.
        return (int) (calendarId ^ (calendarId >>> 32));
    }

    public int getCalendarColor() {
        return calendarColor;
    }

    public void setCalendarColor(int calendarColor) {
        this.calendarColor = calendarColor;
    }

    @Override
    public String getKey() {
        return String.valueOf(calendarId);
    }

    @Override
    public String getValue() {
        return calendarName;
    }

    @Override
    public String getSubValue() {
        return accountName;
    }

    @Override
    public Integer getColor() {
        // Autoboxes the int field, so this never returns null.
        return calendarColor;
    }
}
