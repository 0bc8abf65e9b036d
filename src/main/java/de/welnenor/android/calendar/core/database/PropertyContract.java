/*
 * Defines the property table, a key and value store whose rows are tagged with a category and
 * point at a widget, a layout, or both, with 0 filling the unused reference. The SQL strings write
 * properties scoped to a widget instance or to a layout template, and read or delete them per
 * widget instance. The widget-scoped statements resolve the widget's internal _id through a
 * subselect on widget_instance_id, so callers pass the instance id, not the row id.
 */
package de.welnenor.android.calendar.core.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public final class PropertyContract {
    private PropertyContract() {
    }

    public static class Property implements BaseColumns {
        public static final String TABLE_NAME = "property";
        public static final String WIDGET_FK = "property_2_widget";
        public static final String LAYOUT_FK = "property_2_layout";
        public static final String KEY = "key";
        public static final String VALUE = "value";
        public static final String CATEGORY = "category";
        /**
         * Category values written to the category column; the general template statement also
         * writes general_property.
         */
        public static final String CATEGORY_LAYOUT = "layout";
        public static final String CATEGORY_WIDGET_PROPERTY = "widget_property";
        /**
         * Row 0 with empty values and both references 0 is inserted at creation. The unique index
         * on layout reference, widget reference and key turns the insert or replace statements
         * into upserts; category is not part of it, so a widget_property row and a layout row with
         * the same key for the same widget replace each other.
         */
        public static final String CREATE_TABLE =
                "DROP TABLE IF EXISTS property;" +
                        "CREATE TABLE property ( " +
                        _ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " +
                        CATEGORY + " TEXT NOT NULL, " +
                        WIDGET_FK + " INTEGER, " +
                        LAYOUT_FK + " INTEGER, " +
                        KEY + " TEXT NOT NULL, " +
                        VALUE + " TEXT NOT NULL, " +
                        "FOREIGN KEY(" + WIDGET_FK + ") REFERENCES widget(" + _ID + "), " +
                        "FOREIGN KEY(" + LAYOUT_FK + ") REFERENCES layout(" + _ID + ")" +
                        ");" +
                        "CREATE UNIQUE INDEX property_unique ON property (" + LAYOUT_FK + ", " + WIDGET_FK + ", " + KEY + ");" +
                        "CREATE INDEX property_category ON property (" + CATEGORY + ");" +
                        "insert into property (" + _ID + "," +
                        CATEGORY + "," +
                        WIDGET_FK + "," +
                        LAYOUT_FK + "," +
                        KEY + "," +
                        VALUE + ") " +
                        "values(0,'',0,0,'','');";
        /**
         * Parameters in order: widget instance id, key, value; the layout reference is fixed at 0.
         */
        public static final String UPSERT_WIDGET_PROPERTY_WITH_WIDGET_INSTANCE_ID = "insert or replace into property (" +
                CATEGORY + "," +
                LAYOUT_FK + "," +
                WIDGET_FK + "," +
                KEY + "," +
                VALUE + ") " +
                "values ('widget_property',0,(select _id from widget where widget_instance_id=?),?,?);";
        /**
         * Same as the statement above but with category layout, which deleteLayoutProperties later
         * removes selectively.
         */
        public static final String UPSERT_LAYOUT_WIDGET_PROPERTY_WITH_WIDGET_INSTANCE_ID = "insert or replace into property (" +
                CATEGORY + "," +
                LAYOUT_FK + "," +
                WIDGET_FK + "," +
                KEY + "," +
                VALUE + ") " +
                "values ('layout',0,(select _id from widget where widget_instance_id=?),?,?);";
        public static final String GET_ALL_PROPERTIES_WITH_WIDGET_INSTANCE_ID = "select key,value,category from property where " + WIDGET_FK + "=(select _id from widget where widget_instance_id=?);";
        /**
         * Unlike the two upserts above, the category is the first parameter, followed by widget
         * instance id, key and value.
         */
        public static final String COPY_PROPERTY_WITH_WIDGET_INSTANCE_ID = "insert or replace into property (category," +
                LAYOUT_FK + "," +
                WIDGET_FK + "," +
                KEY + "," +
                VALUE + ") " +
                "values (?,0,(select _id from widget where widget_instance_id=?),?,?);";
        /**
         * The column list names the widget reference before the layout reference, so here the
         * widget reference is 0 and the first parameter is the layout _id, followed by key and
         * value.
         */
        public static final String UPSERT_GENERAL_TEMPLATE_PROPERTY = "insert or replace into property (category," +
                WIDGET_FK + "," +
                LAYOUT_FK + "," +
                KEY + "," +
                VALUE + ") " +
                "values ('general_property',0,?,?,?);";
        public static final String UPSERT_LAYOUT_TEMPLATE_PROPERTY = "insert or replace into property (category," +
                WIDGET_FK + "," +
                LAYOUT_FK + "," +
                KEY + "," +
                VALUE + ") " +
                "values ('layout',0,?,?,?);";

        public static void createTable(SQLiteDatabase db) {
            String[] statements = CREATE_TABLE.split(";");
            for (int i = 0; i < statements.length; i++) {
                db.execSQL(statements[i]);
            }
        }

        /**
         * Removes only the layout-category rows of one widget, keeping its widget_property rows.
         */
        public static void deleteLayoutProperties(SQLiteDatabase db, int appWidgetId) {
            String sql = "delete from " + TABLE_NAME + " where category='layout' and " +
                    WIDGET_FK + " = (select _id from widget where widget_instance_id=?)";
            db.execSQL(sql, new String[]{String.valueOf(appWidgetId)});
        }

        /**
         * Removes every property row of one widget, whatever its category.
         */
        public static void deleteAllProperties(SQLiteDatabase db, int appWidgetId) {
            String sql = "delete from " + TABLE_NAME + " where " +
                    WIDGET_FK + " = (select _id from widget where widget_instance_id=?)";
            db.execSQL(sql, new String[]{String.valueOf(appWidgetId)});
        }
    }
}
