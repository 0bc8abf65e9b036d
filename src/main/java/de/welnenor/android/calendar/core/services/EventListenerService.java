/*
 * Registers and removes the listeners that let the widget react to calendar and contact changes
 * and to screen events. addListener first calls removeListener, then registers a content observer
 * for calendar events and a receiver for screen on, screen off and user present, both only with
 * READ_CALENDAR granted. The same observer is added for contacts when READ_CONTACTS is granted.
 * removeListener unregisters the objects from the same getInstance calls.
 */
package de.welnenor.android.calendar.core.services;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import de.welnenor.android.calendar.core.CalendarBroadcastReceiver;
import de.welnenor.android.calendar.core.calendar.CalendarObserver;

public class EventListenerService {
    public static void addListener(Context context) {
        removeListener(context);

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            // notifyForDescendants is true, so changes to individual event URIs under
            // Events.CONTENT_URI also notify the observer.
            context.getApplicationContext().getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI, true, CalendarObserver.getInstance(new Handler(), context));
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            context.getApplicationContext().getApplicationContext().registerReceiver(CalendarBroadcastReceiver.getInstance(), intentFilter);
        }

        try {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                context.getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, CalendarObserver.getInstance(new Handler(), context));
            }
        } catch (Exception e) {
        }
    }

    public static void removeListener(Context context) {
        try {
            // Failures here are swallowed, so removeListener can run before anything was
            // registered, as it does at the start of addListener.
            context.getContentResolver().unregisterContentObserver(CalendarObserver.getInstance(new Handler(), context));
        } catch (Exception e) {
        }

        try {
            context.getApplicationContext().unregisterReceiver(CalendarBroadcastReceiver.getInstance());
        } catch (Exception e) {
        }
    }
}
