/*
 * Lists the notification widget display choices; toString returns the stored code "0", "1" or "2"
 * rather than the constant name.
 */
package de.welnenor.android.calendar.core.settings;

public enum PreferenceShowNotificationWidget {
    Off("0"),
    Always("1"),
    IfNotEmpty("2");

    private final String settingName;

    PreferenceShowNotificationWidget(String settingName) {
        this.settingName = settingName;
    }

    @Override
    public String toString() {
        return settingName;
    }
}
