/*
 * Sets up process-wide state when the application starts. It first registers the app configuration
 * and crash reporting, then reads dark mode and obtains the shared settings, broadcast receiver,
 * contact-event and task singletons. When the device configuration changes, it clears all cached
 * settings and, after a delay, asks every widget to refresh.
 */
package de.welnenor.android.agenda;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Handler;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.CalendarBroadcastReceiver;
import de.welnenor.android.calendar.core.contacts.ContactEventsAccessor;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.tasks.google.TaskManager;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Collections;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.MailSenderConfigurationBuilder;

public class MyApplication extends Application {
    boolean isDarkMode;
    SettingsManager settingsManager;
    CalendarBroadcastReceiver calendarBroadcastReceiver;
    ContactEventsAccessor contactEventAccessor;
    TaskManager taskManager;

    @Override
    public void onCreate() {
        // The configuration provider is set before anything else runs, so singletons created later
        // in this method can already read it.
        AppConfigurationProvider.set(new AppConfigurationImpl());

        CoreConfigurationBuilder builder = new CoreConfigurationBuilder();
        // The mail sender plugin settings built below are passed to ACRA as the single plugin
        // configuration. The crash report is attached as a file named Crash.txt, and the subject
        // and body are taken from the app name string.
        builder.setBuildConfigClass(MailSenderConfigurationBuilder.class);
        MailSenderConfigurationBuilder mailBuilder = new MailSenderConfigurationBuilder()
                .withMailTo("crash-reports@app.example")
                .withReportAsFile(true)
                .withReportFileName("Crash.txt")
                .withSubject(getString(R.string.app_name) + " - Crash Report")
                .withBody(getString(R.string.app_name) + " crashed. Share this error with us to improve the app.");
        builder.setPluginConfigurations(Collections.singletonList(mailBuilder.build()));

        // The following line triggers the initialization of ACRA
        ACRA.init(this, builder, true);


        // Dark mode is read once at startup and stored in a field. Later changes only take effect
        // through the configuration-change path below.
        this.isDarkMode = Utility.isDarkMode(this);
        this.calendarBroadcastReceiver = CalendarBroadcastReceiver.getInstance();

        settingsManager = SettingsManager.getInstance();

        contactEventAccessor = ContactEventsAccessor.getInstance(this);
        taskManager = TaskManager.getInstance(this);
        super.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Cached settings are dropped so that values which depend on the configuration are read
        // again on next use.
        SettingsManager.getInstance().clearAllSettings();
        // A Handler created without a looper posts to the current thread's looper. The widget
        // refresh therefore runs on the same thread, one second (1000 ms) after this callback
        // returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utility.broadcastUpdateAllWidgets(MyApplication.this, true);
            }
        }, 1000);
    }
}
