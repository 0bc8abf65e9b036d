/*
 * Contract through which an app variant supplies the core code with its own classes, resources,
 * preview data and factories. The active implementation is registered with
 * AppConfigurationProvider.set and read back with get.
 */
package de.welnenor.android.calendar.core;

import android.content.Context;

import de.welnenor.android.calendar.core.changelog.Version;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.layout.LayoutFactory;

import java.util.List;

public interface AppConfiguration {
    Class getWidgetProviderClass();

    Class getWidgetSettingsClass();

    boolean isAgendaDayWidget();

    int getAppLogoResource();

    List<Version> getChangelog();

    String getBackupFolderName();

    List<Event> getPreviewEvents(Context c, int id);

    WidgetInstanceSettingsFactory getWidgetInstanceSettingsFactory();

    LayoutFactory getLayoutFactory();
}
