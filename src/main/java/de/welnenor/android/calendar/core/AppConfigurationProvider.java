/*
 * Static holder for the AppConfiguration in use. get returns null until set is called, and each
 * later set replaces the held value.
 */
package de.welnenor.android.calendar.core;

public class AppConfigurationProvider {

    private AppConfigurationProvider(){}

    private static AppConfiguration APP_CONFIG;

    public static AppConfiguration get() {
        return AppConfigurationProvider.APP_CONFIG;
    }

    public static void set(AppConfiguration appConfiguration) {
        AppConfigurationProvider.APP_CONFIG = appConfiguration;
    }
}
