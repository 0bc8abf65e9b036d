/*
 * Dialog click listener whose onClick ignores the button and does nothing.
 */
package de.welnenor.android.calendar.core.utility;

import android.content.DialogInterface;

class NoOpOnClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
