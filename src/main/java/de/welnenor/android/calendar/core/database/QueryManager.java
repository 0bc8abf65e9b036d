/*
 * Finds the layout row for a name and type pair, inserting it when absent, and returns its _id.
 */
package de.welnenor.android.calendar.core.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class QueryManager {
    /**
     * The initial -1 is never returned: the method either reads an existing id, reads the id after
     * inserting, or throws.
     */
    public static int createLayout(SQLiteDatabase db, String layoutName, String layoutType) throws Exception {
        int layoutId = -1;
        //look for an existing layout
        Cursor cursor = db.rawQuery(LayoutContract.Layout.SELECT_LAYOUT_ID, new String[]{layoutName, layoutType});
        try {
        // An existing row is reused, so the insert or replace statement never replaces a row and a
        // layout's _id stays stable.
        if (cursor.moveToFirst()) {
            layoutId = cursor.getInt(0);
        } else {
            //create layout
            db.execSQL(String.format(LayoutContract.Layout.UPSERT_LAYOUT), new String[]{layoutName, layoutType});
            //check if it was created
            cursor.close();
            // The first cursor was closed above and is replaced here, so the finally block closes
            // this second one; the lookup must yield exactly one row, otherwise an Exception is
            // thrown.
            cursor = db.rawQuery(LayoutContract.Layout.SELECT_LAYOUT_ID, new String[]{layoutName, layoutType});
            if (cursor.moveToFirst() && cursor.getCount() == 1) {
                layoutId = cursor.getInt(0);
            } else throw new Exception("Failed to create layout");
        }
        } finally {
            cursor.close();
        }

        return layoutId;
    }
}
