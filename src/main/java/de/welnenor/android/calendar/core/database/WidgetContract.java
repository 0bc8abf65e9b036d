/*
 * Defines the SQLite schema for the widget table and static helpers that each open a fresh
 * database through CalendarDatabaseHelper, run their statements and close it again. Widget rows
 * are keyed by widget_instance_id, which holds the integer widget id as text, and point to a
 * layout row through layout_2_layout. Property rows refer back to a widget by property_2_widget.
 * persistWidgetIfNecessary creates the row the first time a widget id is seen, choosing a default
 * layout and copying layout and global properties into it; setNewLayout, updateWidgetInstanceIds
 * and deleteWidget later change or remove that row.
 */
package de.welnenor.android.calendar.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import de.welnenor.android.calendar.core.layout.Layout;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Constants;

import java.util.Arrays;

public final class WidgetContract {
    /**
     * These values are matched against the layout table's type column when getDefaultLayoutId
     * picks a layout, not against a layout name.
     */
    public static final String LAYOUT_STYLE_HOMESCREEN_WIDGET = "simple";
    public static final String LAYOUT_STYLE_NOTIFICATION_WIDGET = "notification_default";

    // To prevent someone from accidentally instantiating the contract class,
    // give it an empty constructor.
    private WidgetContract() {
    }

    /* Inner class that defines the table contents */
    public static class Widget implements BaseColumns {
        public static final String TABLE_NAME = "widget";
        public static final String WIDGET_ID = "widget_id";
        public static final String LAYOUT_ID = "layout_id";
        /**
         * The first bound argument is the new instance id and the second is the old one, so
         * callers must pass them in that order.
         */
        public static final String UPDATE_WIDGET_INSTANCE_ID = "update widget set widget_instance_id = ? where widget_instance_id= ?";
        /**
         * Several statements are joined with semicolons here because createTable splits on ';' and
         * runs them one at a time; no statement may contain a literal semicolon inside a string.
         * The seed row has _id 0, instance id '0' and layout 0.
         */
        public static final String CREATE_TABLE =
                "DROP TABLE IF EXISTS " + Widget.TABLE_NAME + ";" +
                "CREATE TABLE " + Widget.TABLE_NAME +
                " ( _id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE" +
                ", widget_instance_id TEXT" +
                ", layout_2_layout INTEGER NOT NULL" +
                ", FOREIGN KEY(layout_2_layout) REFERENCES layout(_id)" +
                ");" +
                "CREATE UNIQUE INDEX widget_unique ON widget(widget_instance_id);"
                + "insert into " + Widget.TABLE_NAME + " (_id,widget_instance_id,layout_2_layout) values (0,'0',0);";


        public static final String CREATE_DATA =
                "insert into " + Widget.TABLE_NAME + " (_id,widget_id,layout_id,layout_style) values (1,null,\"" + LAYOUT_STYLE_HOMESCREEN_WIDGET + "\",\"default\");";

        /**
         * Runs each piece of CREATE_TABLE in turn, because execSQL executes a single statement per
         * call; the leading DROP means any existing widget rows are lost.
         */
        public static void createTable(SQLiteDatabase database) {
            String[] commands = CREATE_TABLE.split(";");
            for (int i = 0; i < commands.length; i++) {
                database.execSQL(commands[i]);
            }
        }

        /**
         * Deletes, for each widget id, its property rows and then its widget row. Ids with no
         * stored row change nothing.
         */
        public static void deleteWidget(Context context, int[] ids) {
            SQLiteDatabase database = new CalendarDatabaseHelper(context).getWritableDatabase();
            for (int i : ids) {
                // Properties go first because the subquery finds their widget _id through the
                // widget row, which must still exist at this point.
                database.execSQL("delete from property where property_2_widget=(select " + Widget._ID + " from " + Widget.TABLE_NAME + " where widget_instance_id=?)", new String[]{String.valueOf(i)});
                database.execSQL("delete from " + Widget.TABLE_NAME + " where widget_instance_id=?", new String[]{String.valueOf(i)});
            }
            database.close();
        }

        /**
         * Renames stored instance ids pairwise by position: oldIds[k] becomes newIds[k]. Any
         * failure closes the cursor and database and is rethrown as a RuntimeException naming both
         * arrays.
         */
        public static void updateWidgetInstanceIds(Context context, int[] oldIds, int[] newIds) {
            String info = "";
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = new CalendarDatabaseHelper(context).getWritableDatabase();
                int i = 0;
                for (int oldId : oldIds) {
                    // If newIds is shorter than oldIds, this index runs past its end and the
                    // exception lands in the catch block below.
                    int newId = newIds[i++];
                    // The unique index on widget_instance_id makes this update fail when the new
                    // id already belongs to another row.
                    database.execSQL(Widget.UPDATE_WIDGET_INSTANCE_ID, new String[]{String.valueOf(newId), String.valueOf(oldId)});
                }
                cursor = database.rawQuery("select widget_instance_id from " + Widget.TABLE_NAME, new String[]{});
                if (cursor.moveToFirst()) {
                    do {
                        info += ", " + cursor.getString(0);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                database.close();
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null && database.isOpen()) {
                    database.close();
                }
                throw new RuntimeException(String.format("Could not update ids from old (%1$s) to new (%2$s). Cause: %3$s", Arrays.toString(oldIds), Arrays.toString(newIds), e.getMessage()));
            }
        }

        /**
         * Points the widget's row at the layout whose name and type match the Layout's layout id
         * and style id.
         */
        public static void setNewLayout(Context context, int widgetId, Layout layout) {
            SQLiteDatabase database = new CalendarDatabaseHelper(context).getWritableDatabase();
            // When no layout matches, the inner select yields NULL, which the NOT NULL
            // layout_2_layout column rejects, so the update fails instead of clearing the link.
            database.execSQL("UPDATE " + Widget.TABLE_NAME + " set layout_2_layout = (select _id from layout where name=? and type=?) where " + Widget._ID + " = (select " + Widget._ID + " from " + WidgetContract.Widget.TABLE_NAME + " where widget_instance_id=?)", new String[]{layout.getLayoutID(), layout.getStyleId(), String.valueOf(widgetId)});
            database.close();
        }

        /**
         * Returns true only when no row existed and one was created. An exception from the default
         * layout lookup propagates after the finally block has closed the cursor and database.
         */
        public static boolean persistWidgetIfNecessary(Context context, int widgetId) throws Exception {
            SQLiteDatabase database = new CalendarDatabaseHelper(context).getWritableDatabase();

            Cursor mCur = database.rawQuery("select _id from widget where widget_instance_id =?;", new String[]{String.valueOf(widgetId)});
            boolean saved = false;

            try {
                if (!mCur.moveToFirst()) {
                    // The default layout must be resolved before the insert, because
                    // createNewWidget stores its _id and copies its properties.
                    createNewWidget(database, widgetId, getDefaultLayoutId(database, widgetId));
                    saved = true;
                }
            } finally {
                mCur.close();
                database.close();
            }

            // Cached settings for this widget id are cleared only after a new row was written, and
            // only after the database is closed.
            if (saved) {
                SettingsManager.getInstance().clearSettings(widgetId);
            }

            return saved;
        }


        /**
         * Read-only existence check using the same query as persistWidgetIfNecessary: true when no
         * widget row has this instance id.
         */
        public static boolean isNewWidget(Context context, int widgetId) {
            SQLiteDatabase database = new CalendarDatabaseHelper(context).getWritableDatabase();

            Cursor mCur = database.rawQuery("select _id from widget where widget_instance_id =?;", new String[]{String.valueOf(widgetId)});

            boolean isNew = !mCur.moveToFirst();
            mCur.close();
            database.close();
            return isNew;

        }


        /**
         * Inserts the widget row, then copies each property attached to the layout, plus each
         * global property whose layout and widget references are both 0, through SettingsManager
         * together with its category.
         */
        private static void createNewWidget(SQLiteDatabase database, int widgetId, int layoutId) throws Exception {
            database.execSQL("insert into widget (widget_instance_id,layout_2_layout) values(?,?);", new String[]{String
                    .valueOf(widgetId), String.valueOf(layoutId)});

            Cursor mCur = database.rawQuery("Select key,value, category from property where property_2_layout=? or (property_2_layout=0 and property_2_widget=0);", new String[]{String.valueOf(layoutId)});
            if (mCur.moveToFirst()) {
                do {
                    SettingsManager.SimpleSetting simpleSetting = new SettingsManager.SimpleSetting(mCur.getString(0), mCur.getString(1));
                    SettingsManager.getInstance().copyProperty(database, widgetId, simpleSetting, mCur.getString(2));
                } while (mCur.moveToNext());
            }
            mCur.close();
        }

        /**
         * Looks up the fixed default layout name under a type chosen by widget id. The
         * notification widget id gets "notification_default"; any other id gets "simple".
         */
        private static int getDefaultLayoutId(SQLiteDatabase database, int widgetId) throws Exception {
            String type = widgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION ? LAYOUT_STYLE_NOTIFICATION_WIDGET : LAYOUT_STYLE_HOMESCREEN_WIDGET;
            Cursor mCur = database.rawQuery("select _id from layout where name=? and type=?;", new String[]{"de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.SIMPLEWIDGET", type});
            try {
                if (mCur.moveToFirst()) {
                    return mCur.getInt(0);
                } else {
                    throw new Exception("Failed to select default layout");
                }
            } finally {
                // Runs on both the return and the throw above, so the cursor is always released.
                mCur.close();
            }
        }
    }
}
