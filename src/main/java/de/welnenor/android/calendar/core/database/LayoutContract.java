/*
 * Defines the layout table's schema and the SQL used to create a layout row, look one up by name
 * and type, and find the layout bound to a widget instance. A layout is identified by its pair of
 * name and type, which a unique index enforces.
 */
package de.welnenor.android.calendar.core.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public final class LayoutContract {
    private LayoutContract() {
    }

    public static class Layout implements BaseColumns {
        public static final String TABLE_NAME = "layout";
        public static final String LAYOUT_NAME = "name";
        public static final String LAYOUT_TYPE = "type";

        /**
         * Row 0 with empty name and type is inserted at creation so that the value 0, written as
         * the layout reference of widget-scoped properties, points at an existing layout row.
         */
        public static final String CREATE_TABLE =
                "DROP TABLE IF EXISTS layout;" +
                        "CREATE TABLE layout ( " +
                        _ID + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " +
                        LAYOUT_NAME + " TEXT NOT NULL, " +
                        LAYOUT_TYPE + " TEXT NOT NULL" +
                        ");" +
                        "CREATE UNIQUE INDEX layout_unique ON layout (" + LAYOUT_NAME + "," + LAYOUT_TYPE + ");" +
                        "insert into layout (" + _ID + "," +
                        LAYOUT_NAME + "," +
                        LAYOUT_TYPE + ") " +
                        "values(0,'','');";
        public static final String SELECT_LAYOUT_ID = "select _id from layout where name=? and type=?;";
        public static final String SELECT_LAYOUT_INFORMATION_BY_APPWIDGETID = "select name, type from layout where _id = (select layout_2_layout from widget where widget_instance_id=?)";
        /**
         * Lists every layout sharing the name of the widget's current layout, one row per type.
         */
        public static final String SELECT_AVAILABLE_STYLES = "select _id, type from layout where name = (select name from layout where _id = (select layout_2_layout from widget where widget_instance_id=?))";
        /**
         * Because of the unique name and type index, insert or replace would delete a matching row
         * and insert a new one with a fresh _id; QueryManager only runs it after finding no match.
         */
        public static final String UPSERT_LAYOUT = "insert or replace into layout (" +
                LAYOUT_NAME + "," +
                LAYOUT_TYPE + ") " +
                "values (?,?);";
        public static final String FIND_LAYOUT_TYPE_BY_APPWIDGETID = "select type from layout where _id =(select layout_2_layout from widget where widget_instance_id=?);";

        public static void createTable(SQLiteDatabase db) {
            // Executed one statement at a time; split drops the trailing empty piece after the
            // last semicolon, and no statement may contain a semicolon inside a literal.
            String[] statements = CREATE_TABLE.split(";");
            for (int i = 0; i < statements.length; i++) {
                db.execSQL(statements[i]);
            }
        }
    }
}
