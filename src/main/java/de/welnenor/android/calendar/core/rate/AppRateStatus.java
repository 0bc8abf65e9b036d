/*
 * Lists the stages of the rate-the-app prompt, each with the string stored for it in the
 * RateAppStatus setting.
 */
package de.welnenor.android.calendar.core.rate;

public enum AppRateStatus {
    RemindMeLater("remind_me_later"),
    Rate("rate"),
    RatingCompleted("rate_completed"),
    DontAskAgain("dont_ask_again"),
    NeverAskedBefore("never_asked_before"),
    Initialized("initialized");

    private final String settingName;

    AppRateStatus(String settingName) {
        this.settingName = settingName;
    }

    /**
     * Returns the stored setting string, so status comparisons match saved values rather than
     * constant names.
     */
    @Override
    public String toString() {
        return settingName;
    }
}
