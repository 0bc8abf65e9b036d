/*
 * Dialog click listener that starts the system screen for battery optimization exemptions with the
 * context given at construction.
 */
package de.welnenor.android.calendar.core.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the battery optimization settings.
 */
class BatteryOptimizationOnClickListener implements DialogInterface.OnClickListener {

    final Context context;

    BatteryOptimizationOnClickListener(Context context) {
        this.context = context;
    }

    /**
     * The which argument is ignored, so every dialog button bound to this listener opens the
     * screen.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent batteryIntent = new Intent(
                Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        context.startActivity(batteryIntent);
    }

}
