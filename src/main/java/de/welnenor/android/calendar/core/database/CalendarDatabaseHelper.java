/*
 * Creates and migrates the app's SQLite database of layouts, widgets, properties and tasks through
 * the Android SQLiteOpenHelper lifecycle. onCreate builds the tables from the contract classes and
 * then deploys the default layouts. onUpgrade redeploys those layouts and then runs, in ascending
 * order, each migration step whose version threshold lies between the stored and the new version.
 * Every migration step lists widget instance ids, loads existing settings through the
 * SettingsManager singleton and writes adjusted values back through the database handle it was
 * given. Each step catches its own exceptions, so a failing step does not stop the steps after it.
 */
package de.welnenor.android.calendar.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.layout.builder.BuilderDefault;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.settings.identifier.SimpleLayoutSettings;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

public class CalendarDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Stored in the database file; raising it makes SQLiteOpenHelper call onUpgrade with the
     * stored value as oldVersion, so a new migration step needs its own threshold check there.
     */
    public static final int DATABASE_VERSION = 15;
    public static final String DATABASE_NAME = "CalendarWidget.db";
    /**
     * Kept for the layout deployment and the migration steps, which need it to list widget
     * instance ids and to convert pixel values to dp.
     */
    Context context;

    public CalendarDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite leaves foreign key enforcement off for each new connection, so it is switched on
        // at every open to make the property table's references to widget and layout rows binding.
        db.execSQL("PRAGMA foreign_keys = ON;");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Layout and widget tables are created before the property table, whose foreign keys name
        // them.
        LayoutContract.Layout.createTable(db);
        WidgetContract.Widget.createTable(db);
        PropertyContract.Property.createTable(db);
        TaskContract.createTable(db);

        try {
            // Default layouts are deployed only after all tables exist; an exception here is
            // caught so that table creation still completes.
            AppConfigurationProvider.get().getLayoutFactory().createLayout().deploy(context, db);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Layouts are redeployed first on every upgrade, then each step runs when its threshold T
        // satisfies oldVersion < T <= newVersion. For example oldVersion 9 to newVersion 15 runs
        // appVersion69, appVersion_1_19_0, appVersion_1_20_0, the task table creation at 13,
        // appVersion_1_38 and the task table creation at 15, in that order.
        redeployLayouts(db);

        if (oldVersion < 3 && newVersion >= 3) {
            appVersion22(db);
        }
        if (oldVersion < 5 && newVersion >= 5) {
            appVersion37(db);
        }
        if (oldVersion < 6 && newVersion >= 6) {
            appVersion43(db);
        }
        if (oldVersion < 9 && newVersion >= 9) {
            appVersion50(db);
        }
        // The extra oldVersion >= 5 bound skips this step when appVersion37 has just run in the
        // same upgrade, because that step already wrote the progress bar height as
        // Constants.PROGRESSBAR_HEIGHT_IN_DP and this step would convert it a second time.
        if (oldVersion >= 5 && oldVersion < 10 && newVersion >= 10) {
            appVersion69(db);
        }
        if (oldVersion < 11 && newVersion >= 11) {
            appVersion_1_19_0(db);
        }
        if (oldVersion < 12 && newVersion >= 12) {
            appVersion_1_20_0(db);
        }
        if (oldVersion < 13 && newVersion >= 13) {
            // TaskContract.createTable is called again at threshold 15, so an upgrade from below
            // 13 calls it twice in one pass.
            TaskContract.createTable(db);
        }
        if (oldVersion < 14 && newVersion >= 14) {
            appVersion_1_38(db);
        }
        if (oldVersion < 15 && newVersion >= 15) {
            TaskContract.createTable(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Replaces the SQLiteOpenHelper default, which throws on downgrade. With oldVersion above
        // newVersion no threshold can satisfy both oldVersion < T and newVersion >= T, so only
        // redeployLayouts has an effect.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Same deployment call as in onCreate; its exceptions are caught so a failing deployment never
     * aborts the migration steps that follow in onUpgrade.
     */
    private void redeployLayouts(SQLiteDatabase db) {
        try {
            //create default layouts
            AppConfigurationProvider.get().getLayoutFactory().createLayout().deploy(context, db);
        } catch (Exception ex) {

        }
    }

    /**
     * Turns the boolean RoundCorners and RoundBadges settings into numeric radius settings: a
     * widget storing true gets the default radius constant, while a missing value reads as "false"
     * and leaves the radius unwritten.
     */
    private void appVersion_1_38(SQLiteDatabase db) {
        try {
            int ids[] = Utility.getAllWidgetInstanceIds(context, true);
            for (int id : ids) {
                // Boolean.valueOf yields true only for the text true in any letter case, so any
                // other stored text counts as false.
                Boolean value = Boolean.valueOf(SettingsManager.getInstance().loadSetting(db, id, Settings.RoundCorners, "false"));
                if (value) {
                    SettingsManager.getInstance().saveAsLayoutProperty(db, id, new SettingsManager.SimpleSetting(Settings.BackgroundBorderRadius, String.valueOf(Constants.BACKGROUND_DEFAULT_RADIUS)));
                }
                value = Boolean.valueOf(SettingsManager.getInstance().loadSetting(db, id, Settings.RoundBadges, "false"));
                if (value) {
                    SettingsManager.getInstance().saveAsLayoutProperty(db, id, new SettingsManager.SimpleSetting(Settings.BadgesBorderRadius, String.valueOf(Constants.BADGE_DEFAULT_RADIUS)));
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Moves the month calendar week number background to the weekend days element, then makes the
     * week number background transparent, saving both elements for each widget.
     */
    private void appVersion_1_20_0(SQLiteDatabase db) {
        try {
            int ids[] = Utility.getAllWidgetInstanceIds(context);
            for (int id : ids) {
                SettingsManager.LayoutElementSettings daysOfWeekendSettings = SettingsManager.getInstance().loadSetting(db, id, GeneralLayoutElements.MONTH_CALENDAR_DAYS_OF_WEEKEND);
                SettingsManager.LayoutElementSettings weekNumberSettings = SettingsManager.getInstance().loadSetting(db, id, GeneralLayoutElements.MONTH_CALENDAR_WEEK_NUMBERS);
                // The weekend color is only overwritten when backgroundColor(false) gives a
                // non-null value; the transparent reset below applies either way.
                if (weekNumberSettings.backgroundColor(false) != null) {
                    daysOfWeekendSettings.setBackgroundColor(weekNumberSettings.backgroundColor());
                }
                weekNumberSettings.setBackgroundColor(Color.TRANSPARENT);
                SettingsManager.getInstance().save(db, id, daysOfWeekendSettings);
                SettingsManager.getInstance().save(db, id, weekNumberSettings);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Splits the former combined ShowWeeks value: the flat and inline agenda modes get
     * ShowWeeksEvents false, while WEEKS becomes FLAT with ShowWeeksEvents true. A widget with no
     * stored value reads as "days" and, like any other value, is left unchanged.
     */
    private void appVersion_1_19_0(SQLiteDatabase db) {
        try {
            int ids[] = Utility.getAllWidgetInstanceIds(context);
            for (int id : ids) {
                String value = SettingsManager.getInstance().loadSetting(db, id, Settings.ShowWeeks, "days");

                if (value.equals(CalendarSettingsGeneral.PresentationMode.FLAT.toString()) ||
                        value.equals(CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA.toString()) ||
                        value.equals(CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA_SINGLE_LINE.toString())) {
                    //setting to false if flat or an inline agenda mode was chosen
                    SettingsManager.getInstance().saveAsWidgetProperty(db, id, new SettingsManager.SimpleSetting(Settings.ShowWeeksEvents, "false"));
                } else if (value.equals(CalendarSettingsGeneral.PresentationMode.WEEKS.toString())) {
                    //if WEEKS was selected, we enabled ShowWeeksEvents and set the show week mode to FLAT
                    SettingsManager.getInstance().saveAsWidgetProperty(db, id, new SettingsManager.SimpleSetting(Settings.ShowWeeksEvents, "true"));

                    SettingsManager.getInstance().saveAsWidgetProperty(db, id, new SettingsManager.SimpleSetting(Settings.ShowWeeks, CalendarSettingsGeneral.PresentationMode.FLAT.toString()));
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Converts the stored progress bar height, kept in the element's font size field, from pixels
     * to dp for every widget and the notification widget.
     */
    private void appVersion69(SQLiteDatabase db) {
        try {
            int ids[] = Utility.getAllWidgetInstanceIds(context);
            // The array is one longer than the widget list so the notification widget id can be
            // appended after the copied ids; an empty widget list still yields that single id.
            int newIds[] = new int[ids.length + 1];

            System.arraycopy(ids, 0, newIds, 0, ids.length);
            newIds[newIds.length - 1] = Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION;

            for (int id : newIds) {
                SettingsManager.LayoutElementSettings progressBarSettings = SettingsManager.getInstance().loadSetting(db, id, GeneralLayoutElements.ProgressBar);

                //progress bar height
                progressBarSettings.setFontSize(Utility.pxToDp(context, progressBarSettings.fontSize()));

                SettingsManager.getInstance().save(db, id, progressBarSettings);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Writes styles for completed entries, struck-through titles and details at size 11 with a
     * font color chosen by the widget's layout type, and turns off both default-for-completed
     * flags.
     */
    private void appVersion22(SQLiteDatabase db) {
        try {
            int ids[] = Utility.getAllWidgetInstanceIds(context);
            // The two settings objects are built once and reused for all widgets; the font color
            // is set again in each iteration before saving, so every widget is saved with the
            // color for its own layout type.
            SettingsManager.LayoutElementSettings titleSettings = SettingsManager.createEmptySettings(new BuilderDefault(null).property(GeneralLayoutElements.Title)
                    .isCompleted(true)
                    .build());

            titleSettings.setStrikeThrough(true);

            SettingsManager.LayoutElementSettings detailsSettings = SettingsManager.createEmptySettings(new BuilderDefault(null)
                    .property(GeneralLayoutElements.AppointmentDetails)
                    .isCompleted(true)
                    .build());

            detailsSettings.setFontSize(11);

            for (int id : ids) {
                // A widget whose instance id has no layout row gives an empty cursor and is
                // skipped entirely, including the two flags below.
                Cursor cursorType = db.rawQuery(LayoutContract.Layout.FIND_LAYOUT_TYPE_BY_APPWIDGETID, new String[]{String.valueOf(id)});

                //set the colors for completed entries according to the layout type
                if (cursorType.moveToFirst()) {
                    if (cursorType.getString(0).equals("simple")) {
                        titleSettings.setFontColor(Color.rgb(185, 185, 185));
                        detailsSettings.setFontColor(Color.rgb(185, 185, 185));
                    } else {
                        titleSettings.setFontColor(Color.rgb(158, 158, 158));
                        detailsSettings.setFontColor(Color.rgb(158, 158, 158));
                    }

                    SettingsManager.getInstance().save(db, id, titleSettings);
                    SettingsManager.getInstance().save(db, id, detailsSettings);

                    SettingsManager.getInstance().saveAsLayoutProperty(db, id, new SettingsManager.SimpleSetting(SimpleLayoutSettings.TitleUseDefaultForCompleted, Boolean.FALSE.toString()));
                    SettingsManager.getInstance().saveAsLayoutProperty(db, id, new SettingsManager.SimpleSetting(SimpleLayoutSettings.DetailsUseDefaultForCompleted, Boolean.FALSE.toString()));
                }
                // Closed in every iteration, whether a row was found or not, so cursors do not
                // accumulate across widgets.
                cursorType.close();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Replaces the ShowWeeks value days_with_month with plain days and turns the month calendar on
     * instead; other values are left as stored.
     */
    private void appVersion50(SQLiteDatabase db) {
        try {
            int ids[] = Utility.getAllWidgetInstanceIds(context);

            for (int id : ids) {
                String value = SettingsManager.getInstance().loadSetting(db, id, Settings.ShowWeeks, "days");
                if (value.equals("days_with_month")) {
                    //reset show weeks mode
                    SettingsManager.getInstance().saveAsWidgetProperty(db, id, new SettingsManager.SimpleSetting(Settings.ShowWeeks, "days"));
                    //enable month calendar
                    SettingsManager.getInstance().saveAsWidgetProperty(db, id, new SettingsManager.SimpleSetting(Settings.MonthCalendarShowMonthCalendar, Boolean.TRUE.toString()));
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Seeds the month calendar element styles and the current week color for each widget, with one
     * set of values for layouts of type simple and another for every other type.
     */
    private void appVersion43(SQLiteDatabase db) {
        try {
            int ids[] = Utility.getAllWidgetInstanceIds(context);

            for (int id : ids) {
                Boolean isPro = Boolean.valueOf(false);
                if (id == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
                    isPro = Utility.isProVersion(context, db);
                }

                // Widgets without a matching layout row get no month calendar styles.
                Cursor cursorType = db.rawQuery(LayoutContract.Layout.FIND_LAYOUT_TYPE_BY_APPWIDGETID, new String[]{String.valueOf(id)});

                //set the month calendar styles according to the layout type
                if (cursorType.moveToFirst()) {
                    if (cursorType.getString(0).equals("simple")) {
                        SettingsManager.getInstance().saveAsLayoutProperty(db, id, new SettingsManager.SimpleSetting(Settings.MonthCalendarCurrentWeekColor, String.valueOf(Color.argb(110, 240, 240, 240))));

                        SettingsManager.LayoutElementSettings s = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY);
                        s.setFontColor(Color.rgb(70, 70, 70));
                        s.setFontSize(12);
                        s.setBackgroundColor(Color.TRANSPARENT);
                        SettingsManager.getInstance().save(db, id, s);

                        s = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY_TODAY);
                        s.setFontColor(Color.rgb(70, 70, 70));
                        s.setFontSize(12);
                        s.setUnderlined(true);
                        s.setBackgroundColor(Color.argb(220, 220, 220, 220));
                        SettingsManager.getInstance().save(db, id, s);

                        s = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY_OF_OTHER_MONTH);
                        s.setFontColor(Color.argb(200, 180, 180, 180));
                        s.setFontSize(12);
                        s.setBackgroundColor(Color.TRANSPARENT);
                        SettingsManager.getInstance().save(db, id, s);

                        s = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_WEEK_NUMBERS);
                        s.setFontColor(Color.rgb(180, 180, 180));
                        s.setFontSize(9);
                        s.setBackgroundColor(Color.TRANSPARENT);
                        SettingsManager.getInstance().save(db, id, s);

                        s = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_WEEKDAYS_CAPTION);
                        s.setFontColor(Color.rgb(180, 180, 180));
                        s.setFontSize(12);
                        s.setBackgroundColor(Color.TRANSPARENT);
                        SettingsManager.getInstance().save(db, id, s);
                    } else {
                        SettingsManager.getInstance().saveAsLayoutProperty(db, id, new SettingsManager.SimpleSetting(Settings.MonthCalendarCurrentWeekColor, String.valueOf(Color.argb(40, 240, 240, 240))));

                        SettingsManager.LayoutElementSettings s = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY);
                        s.setFontColor(Color.WHITE);
                        s.setFontSize(12);
                        s.setBackgroundColor(Color.TRANSPARENT);
                        SettingsManager.getInstance().save(db, id, s);

                        s = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY_TODAY);
                        s.setFontColor(Color.WHITE);
                        s.setFontSize(12);
                        s.setUnderlined(true);
                        s.setBackgroundColor(Color.argb(220, 106, 106, 106));
                        SettingsManager.getInstance().save(db, id, s);

                        s = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY_OF_OTHER_MONTH);
                        s.setFontColor(Color.argb(180, 255, 255, 255));
                        s.setFontSize(12);
                        s.setBackgroundColor(Color.TRANSPARENT);
                        SettingsManager.getInstance().save(db, id, s);

                        s = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_WEEK_NUMBERS);
                        s.setFontColor(Color.rgb(200, 200, 200));
                        s.setFontSize(9);
                        s.setBackgroundColor(Color.TRANSPARENT);
                        SettingsManager.getInstance().save(db, id, s);

                        s = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_WEEKDAYS_CAPTION);
                        s.setFontColor(Color.rgb(200, 200, 200));
                        s.setFontSize(12);
                        s.setBackgroundColor(Color.TRANSPARENT);
                        SettingsManager.getInstance().save(db, id, s);
                    }
                }
                cursorType.close();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Gives every widget and the notification widget a progress bar element with the default
     * colors and a height in dp, and stores the enable and use-calendar-color flags.
     */
    private void appVersion37(SQLiteDatabase db) {
        try {
            int ids[] = Utility.getAllWidgetInstanceIds(context);
            int newIds[] = new int[ids.length + 1];

            System.arraycopy(ids, 0, newIds, 0, ids.length);
            newIds[newIds.length - 1] = Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION;

            for (int id : newIds) {
                Boolean isPro = Boolean.valueOf(false);
                if (id == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
                    isPro = Utility.isProVersion(context, db);
                }

                //progress bar
                SettingsManager.LayoutElementSettings pSettings = SettingsManager.createEmptySettings(GeneralLayoutElements.ProgressBar);
                pSettings.setFontColor(Constants.SIMPLE_LAYOUT_PROGRESS_COLOR);
                pSettings.setBackgroundColor(Constants.SIMPLE_LAYOUT_PROGRESS_BACKGROUND_COLOR);
                pSettings.setFontSize(Constants.PROGRESSBAR_HEIGHT_IN_DP);
                SettingsManager.getInstance().save(db, id, pSettings);
                // isPro can only be true for the notification widget id, so every other id stores
                // false here.
                SettingsManager.getInstance().saveAsLayoutProperty(db, id, new SettingsManager.SimpleSetting(Settings.ProgressBarEnable, isPro ? "true" : "false"));
                SettingsManager.getInstance().saveAsLayoutProperty(db, id, new SettingsManager.SimpleSetting(Settings.ProgressBarUseCalendarColor, "false"));
            }
        } catch (Exception ex) {

        }
    }

}
