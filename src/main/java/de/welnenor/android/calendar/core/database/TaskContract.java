/*
 * Keeps a local SQLite copy of task lists and tasks, and turns stored rows into TaskEvent arrays
 * for the widget. Sync code writes tasks with persistTasks and persistTaskLists; local edits use
 * addLocalTask, markTaskCompletedLocally and the delete helpers; the readers getEvents,
 * getAllEvents and getUnsyncedTasks all run through the private getEvents, which builds events
 * from a cursor and then splices in child tasks. The sync_status column is the shared state: 0
 * means synced, 1 means a new local task, and 2 means completed locally. Every public helper opens
 * its own CalendarDatabaseHelper and closes the database before it returns.
 */
package de.welnenor.android.calendar.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;

import de.welnenor.android.calendar.core.events.TaskEvent;
import de.welnenor.android.calendar.core.events.TaskEventFromOtherMonth;
import de.welnenor.android.calendar.core.settings.CalendarSettings;
import de.welnenor.android.calendar.core.tasks.google.TaskAccessor;
import de.welnenor.android.calendar.core.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class TaskContract {
    /**
     * Key under which a TASK_PROVIDER value can be passed along, for example as an intent extra.
     */
    public static final String EXTRA_TASK_PROVIDER = "de.welnenor.android.calendar.core.database.taskProvider";

    /**
     * values for column provider
     */
    public enum TASK_PROVIDER {
        /**
         * Each constant's string is what gets stored in the provider columns of task and tasklist.
         */
        GOOGLE("google"),
        MICROSOFT("microsoft"),
        YOUR_CALENDAR_WIDGET("ycw"),
        YOUR_CALENDAR_WIDGET_OFFLINE("ycw-offline"),
        ;

        /**
         * Column value returned by toString, so callers bind provider.toString() as the SQL
         * argument.
         */
        String provider;

        private TASK_PROVIDER(String provider) {
            this.provider = provider;
        }

        @Override
        public String toString() {
            return provider;
        }
    }

    /**
     * Both tables are dropped before they are created, so running this script erases all stored
     * tasks and lists. The Java comments between the pieces are not part of the SQL. The
     * statements are separated only by ';', which createTable relies on.
     */
    public static final String CREATE_TABLE = ("DROP TABLE IF EXISTS task;"
                        + "CREATE TABLE task (task_id TEXT NOT NULL PRIMARY KEY UNIQUE,"            // id of a task
                        + "parent_task_id TEXT,"                                                    // parent task id
                        + "sync_status INTEGER DEFAULT 0,"
            + "accountname TEXT NOT NULL,"                                          // account name to determine which access tokens to use
                        + "tasklist_id TEXT NOT NULL,"                                              // id of the task list
                        + "title TEXT NOT NULL,"                                                    // the summary of the task
                        + "status TEXT NOT NULL,"                                                   // the status of the task
                        + "position INTEGER NOT NULL,"
            + "due TIMESTAMP,"                                                        // due date
            + "updated TIMESTAMP,"                                                    // last updated timestamp
                        + "provider TEXT default 'google');"                                        // service provider

            + "CREATE INDEX task_sync_status ON task (sync_status);"
                        + "CREATE INDEX task_parent_task_id ON task (parent_task_id);"
                        + "CREATE INDEX task_due ON task (due);"
            + "CREATE INDEX task_status ON task (status);"
            + "CREATE INDEX task_accountname ON task (accountname);"
            + "CREATE INDEX task_tasklist_id ON task (tasklist_id);"
            + "CREATE INDEX task_provider ON task (provider);"

                        + "DROP TABLE IF EXISTS tasklist;"
                        + "CREATE TABLE tasklist (tasklist_id TEXT NOT NULL PRIMARY KEY UNIQUE,"      // id of the tasklist
                        + "accountname TEXT NOT NULL,"                                          // account name to determine which access tokens to use
                        + "title TEXT NOT NULL,"                                                    // the name of the task list
                        + "updated TIMESTAMP,"                                                      // last updated timestamp
                        + "provider TEXT default 'google');"                                        // service provider


            + "CREATE INDEX tasklist_accountname ON tasklist (accountname);"
                        + "CREATE INDEX tasklist_tasklist_id ON tasklist (tasklist_id);"
                        + "CREATE INDEX tasklist_provider ON tasklist (provider);");   // provider, defined in enum TASK_PROVIDER

    /**
     * Runs the script one statement at a time because execSQL runs a single statement.
     * String.split drops the empty piece after the final ';'. A ';' inside a literal would cut a
     * statement in two.
     */
    public static void createTable(SQLiteDatabase db) {
        String[] sqlParts = CREATE_TABLE.split(";");
        for (int index = 0; index < sqlParts.length; index++) {
            db.execSQL(sqlParts[index]);
        }
    }

    /**
     * Column order is fixed at 0 task_id, 1 parent_task_id, 2 task.title, 3 position, 4
     * tasklist_id, 5 list title, 6 accountname, 7 sync_status, 8 duedate, 9 provider; getEvents
     * and getChildTasks read by these indexes. date(due) trims the stored timestamp to yyyy-MM-dd
     * so that the due filters can compare it with plain date strings.
     */
    public static final String TASK_SELECTION_COLUMNS = "task_id," +
        "parent_task_id, " +
        "task.title, position, " +
        "tasklist.tasklist_id, " +
        "tasklist.title, " +
        "task.accountname, " +
        "sync_status, " +
        "date(due) as duedate, " +
        "task.provider";

    /**
     * Replaces the synced copy of one list for one account with the given tasks. A null list still
     * clears the synced rows first. Rows that hold local changes (sync_status other than 0) are
     * left in place.
     */
    public static synchronized void persistTasks(Context context, List<Task> taskList, String accountName, String taskListId) {
        CalendarDatabaseHelper databaseOpenHelper = new CalendarDatabaseHelper(context);
        SQLiteDatabase database = databaseOpenHelper.getWritableDatabase();
        // Must run before the upserts, because a task missing from the fresh list would otherwise
        // stay in the table.
        database.execSQL(DELETE_TASKS, new String[] {taskListId, accountName});
        if (taskList == null) {
            database.close();
            return;
        }
        for (Task task : taskList) {
            String parentTaskId = task.getParent();
            // An empty parent id is stored as null because the top-level queries test
            // "parent_task_id is null"; an empty string would hide the task from the top level and
            // would also match no parent.
            if (parentTaskId != null) {
                if (parentTaskId.isEmpty()) {
                    parentTaskId = null;
                }
            }
            // sync_status is not in UPSERT_TASK's column list, so each inserted or replaced row
            // gets the column default 0. The position string is parsed with Integer.valueOf, which
            // throws NumberFormatException on text that is not a number or does not fit in an int.
            database.execSQL(UPSERT_TASK, new String[]{
                    TaskContract.TASK_PROVIDER.GOOGLE.toString(),
                    task.getId(),
                    parentTaskId,
                    accountName,
                    taskListId,
                    task.getTitle(),
                    task.getStatus(),
                    String.valueOf(Integer.valueOf(task.getPosition())),
                    getDateString(task.getUpdated()),
                    getDateString(task.getDue())});
        }
        database.close();
    }

    /**
     * A conflict on task_id deletes the old row and inserts a new one, so any column not listed
     * here takes its default again.
     */
    public static final String UPSERT_TASK = "insert or replace into task (provider,task_id,parent_task_id,accountname,tasklist_id,title,status,position,updated,due) values (?,?,?,?,?,?,?,?,?,?);";

    /**
     * Removes only the synced tasks of one list and account; local new or completed tasks stay.
     */
    public static synchronized void deleteTasks(Context context, String accountName, String taskListId) {
        CalendarDatabaseHelper databaseOpenHelper = new CalendarDatabaseHelper(context);
        SQLiteDatabase database = databaseOpenHelper.getWritableDatabase();
        database.execSQL(DELETE_TASKS, new String[] {taskListId, accountName});
        database.close();
    }

    /**
     * The SYNC_STATUS fields are non-final and declared further down, so this string is built
     * while SYNC_STATUS_SYNC_COMPLETED still holds the int default 0. That matches its assigned
     * value only because both are 0.
     */
    public final static String DELETE_TASKS = "delete from task where tasklist_id=? and accountname=? and sync_status = " + TaskContract.SYNC_STATUS_SYNC_COMPLETED + ";";   //  new local tasks or local task updates must not be deleted

    /**
     * Swaps every stored list of one provider and account for the given ones. A null or empty
     * input returns early and keeps the old lists, so an empty answer from a server never wipes
     * them.
     */
    public static void persistTaskLists(Context context, String provider, List<TaskList> taskListList, String accountName) {
        if (taskListList == null || taskListList.isEmpty()) return;
        CalendarDatabaseHelper databaseOpenHelper = new CalendarDatabaseHelper(context);
        SQLiteDatabase database = databaseOpenHelper.getWritableDatabase();
        String deleteTaskListsSql = "delete from tasklist where provider=? and accountname=?;";
        database.execSQL(deleteTaskListsSql, new String[]{provider, accountName});
        for (TaskList taskList : taskListList) {
            // Binds values in the column order of UPSERT_TASKLIST: provider, id, account, title,
            // updated.
            database.execSQL(UPSERT_TASKLIST,
                    new String[]{
                            provider,
                            taskList.getId(),
                            accountName,
                            taskList.getTitle(),
                            getDateString(taskList.getUpdated())
                    });
        }
        database.close();
    }

    public final static String DELETE_TASKLISTS = "delete from tasklist where provider=? and accountname=?;";


    public static void deleteTaskListsForAccount(Context context, String accountName, TASK_PROVIDER provider) {
        CalendarDatabaseHelper databaseOpenHelper = new CalendarDatabaseHelper(context);
        SQLiteDatabase database = databaseOpenHelper.getWritableDatabase();
        database.execSQL(DELETE_TASKLISTS, new String[]{provider.toString(), accountName});
        database.close();
    }

    /**
     * Inserts or replaces a single list. Because the whole row is replaced, updated becomes null
     * even if it had a value before.
     */
    public static void persistTaskList(Context context, String provider, String accountName, String taskListId, String taskListName) {
        CalendarDatabaseHelper databaseOpenHelper = new CalendarDatabaseHelper(context);
        SQLiteDatabase database = databaseOpenHelper.getWritableDatabase();
        database.execSQL(UPSERT_TASKLIST,
            new String[]{
                provider,
                taskListId,
                accountName,
                taskListName,
                null});
        database.close();
    }

    /**
     * Plain insert, not replace, so a duplicate task_id makes execSQL throw instead of overwriting
     * the row.
     */
    public static final String INSERT_LOCAL_TASK = "insert into task (task_id, accountname,tasklist_id,title, due, sync_status,position,status,provider) values (?,?,?,?,?,?,?,?,?);";

    public static final String UPSERT_TASKLIST = "insert or replace into tasklist (provider,tasklist_id,accountname,title,updated) values (?,?,?,?,?);";


    /**
     * DateTime.toString gives an RFC 3339 text, which SQLite's date() can parse for the duedate
     * column. Null stays null, so due or updated is stored as NULL.
     */
    private static String getDateString(DateTime dateTime) {
        if (dateTime == null) return null;
        return dateTime.toString();
    }


    /**
     * Returns top-level tasks only, joined to their list's title. sync_status <= 1 keeps synced
     * and new local tasks and hides tasks completed locally (2).
     */
    public static final String GET_TASKS = "select " + TASK_SELECTION_COLUMNS + " from task, tasklist where task.parent_task_id is null and task.tasklist_id= tasklist.tasklist_id and sync_status <= 1 order by position;";

    public static final String GET_TASKS_BY_TASKLIST_ID = "select " + TASK_SELECTION_COLUMNS + "  from task, tasklist where task.parent_task_id is null and task.tasklist_id=? and task.tasklist_id= tasklist.tasklist_id and sync_status <= 1 order by position;";

    /**
     * Spliced in front of "order by". Both bounds are inclusive and compare yyyy-MM-dd strings as
     * text, so a task due late on the end day still matches because its duedate equals endDate.
     * Undated tasks pass through the "or duedate is null" branch.
     */
    public static final String REPLACEMENT_FOR_ORDER_BY_FOR_TASK_DUE_FILTER = "and ((duedate >= ? and duedate <= ?) or duedate is null) order by";
    public static final String REPLACEMENT_FOR_ORDER_BY_FOR_TASK_DUE_FILTER_NAVIGATION = "and ((duedate >= ? and duedate <= ?)) order by";

    /**
     * Each variant is built by text replacement of the single "order by" in the base query, so the
     * base queries must keep exactly one such phrase. The navigation variants leave out undated
     * tasks.
     */
    public static final String GET_TASKS_WITH_WHERE = GET_TASKS.replace("order by", REPLACEMENT_FOR_ORDER_BY_FOR_TASK_DUE_FILTER);
    public static final String GET_TASKS_BY_TASKLIST_ID_WITH_WHERE = GET_TASKS_BY_TASKLIST_ID.replace("order by", REPLACEMENT_FOR_ORDER_BY_FOR_TASK_DUE_FILTER);
    public static final String GET_TASKS_FOR_NAVIGATION = GET_TASKS.replace("order by", REPLACEMENT_FOR_ORDER_BY_FOR_TASK_DUE_FILTER_NAVIGATION);
    public static final String GET_TASKS_BY_TASKLIST_ID_FOR_NAVIGATION = GET_TASKS_BY_TASKLIST_ID.replace("order by", REPLACEMENT_FOR_ORDER_BY_FOR_TASK_DUE_FILTER_NAVIGATION);

    /**
     * Loads the events of one task list. The placeholders are bound in the order tasklist_id,
     * startDate, endDate, which is the order they appear in the query. String.valueOf turns a null
     * id into the text "null", which matches no list.
     */
    public static TaskEvent[] getEvents(Context context, String taskListId, CalendarSettings calendarSettings) {
        calendarSettings.getAppWidgetId();

        CalendarDatabaseHelper databaseOpenHelper = new CalendarDatabaseHelper(context);
        SQLiteDatabase database = databaseOpenHelper.getReadableDatabase();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Dates are formatted with the default time zone, so the range follows the device's local
        // calendar days.
        String endDate = simpleDateFormat.format(new Date(calendarSettings.getRelevantTimeframeInMillis()));
        String startDate;
        if (calendarSettings.getWidgetSettings().isNavigating()) {
            startDate = simpleDateFormat.format(new Date(calendarSettings.getStartDateInMillis()));
        } else {
            // Without navigation the start bound is the epoch date, so in practice only the end of
            // the relevant time frame limits the tasks.
            startDate = "1970-01-01";
        }
        boolean todaySelected;
        todaySelected = calendarSettings.getWidgetSettings().hasSelectedDay()
            && Utility.datesAreOnSameDay(new Date(), calendarSettings.getWidgetSettings().getSelectedDay());

        // if today, no date range is used (due is null entries must be visible)
        Cursor cursor;
        // The strict range without undated tasks is used only while navigating to a day other than
        // today and not when building month indicators. In every other case undated tasks stay
        // visible unless the settings ask for dated tasks only.
        if (!calendarSettings.isForMonthIndicators() && calendarSettings.getWidgetSettings().isNavigating() && !todaySelected) {
            cursor = database.rawQuery(GET_TASKS_BY_TASKLIST_ID_FOR_NAVIGATION, new String[] {String.valueOf(taskListId), startDate, endDate});
        } else {
            String sql = GET_TASKS_BY_TASKLIST_ID_WITH_WHERE;
            // The removal must match the exact text, including its leading space, in
            // REPLACEMENT_FOR_ORDER_BY_FOR_TASK_DUE_FILTER.
            if (calendarSettings.isTasksShowOnlyTasksWithDueDate()) sql = sql.replace(" or duedate is null", "");
            cursor = database.rawQuery(sql, new String[] {String.valueOf(taskListId), startDate, endDate});
        }
        return getEvents(database, cursor, calendarSettings);
    }


    public static TaskEvent[] getAllEvents(Context context, CalendarSettings calendarSettings) {
        CalendarDatabaseHelper databaseOpenHelper = new CalendarDatabaseHelper(context);
        SQLiteDatabase database = databaseOpenHelper.getReadableDatabase();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String endDate = simpleDateFormat.format(new Date(calendarSettings.getRelevantTimeframeInMillis()));
        String startDate;
        if (calendarSettings.getWidgetSettings().isNavigating()) {
            startDate = simpleDateFormat.format(new Date(calendarSettings.getStartDateInMillis()));
        } else {
            startDate = "1970-01-01";
        }
        boolean todaySelected;
        todaySelected = calendarSettings.getWidgetSettings().hasSelectedDay()
            && Utility.datesAreOnSameDay(new Date(), calendarSettings.getWidgetSettings().getSelectedDay());

        // if today, no date range is used (due is null entries must be visible)
        Cursor cursor;
        if (!calendarSettings.isForMonthIndicators() && calendarSettings.getWidgetSettings().isNavigating() && !todaySelected) {
            cursor = database.rawQuery(GET_TASKS_FOR_NAVIGATION, new String[] {startDate, endDate});
        } else {
            String sql = GET_TASKS_WITH_WHERE;
            if (calendarSettings.isTasksShowOnlyTasksWithDueDate()) sql = sql.replace(" or duedate is null", "");
            cursor = database.rawQuery(sql, new String[] {startDate, endDate});
        }
        return getEvents(database, cursor, calendarSettings);
    }

    /**
     * Takes ownership of the cursor and the database and closes both. A null calendarSettings
     * gives plain TaskEvent objects with color 0.
     */
    private static TaskEvent[] getEvents(SQLiteDatabase database, Cursor cursor, CalendarSettings calendarSettings) {
        boolean dipsplayEventsOfMonthIndicators = false;
        int sourceCalendarColor = 0;
        if (calendarSettings != null) {
            dipsplayEventsOfMonthIndicators = calendarSettings.getWidgetSettings().isNavigating();
            sourceCalendarColor = calendarSettings.getWidgetSettings().getTasksSourceColor();
        }
        List<TaskEvent> taskEventsList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // While navigating, or when building month indicators, rows become
                // TaskEventFromOtherMonth. Children added below are always plain TaskEvent.
                if (dipsplayEventsOfMonthIndicators || (calendarSettings != null && calendarSettings.isForMonthIndicators())) {
                    taskEventsList.add(new TaskEventFromOtherMonth(cursor.getString(9), cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getInt(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        sourceCalendarColor,
                        cursor.getInt(7),
                        cursor.getString(8)));
                } else {
                    taskEventsList.add(new TaskEvent(cursor.getString(9), cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getInt(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        sourceCalendarColor,
                        cursor.getInt(7),
                        cursor.getString(8)));
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        // Walks backwards so that inserting children after index i never shifts the parents still
        // to be handled. For example, with [A, B], B gets b1 to give [A, B, b1], then A gets a1 to
        // give [A, a1, B, b1]. Only direct children are fetched, because getChildTasks does not
        // recurse.
        for (int i = taskEventsList.size() - 1; i >= 0; i--) {
            taskEventsList.addAll(i + 1, getChildTasks(database, calendarSettings, taskEventsList.get(i), 0));
        }
        database.close();
        // Positions are renumbered 0..n-1 in display order, replacing the position values read
        // from the table.
        TaskEvent[] result = taskEventsList.toArray(new TaskEvent[taskEventsList.size()]);
        for (int i = 0; i < result.length; i++) {
            result[i].setPosition(i);
        }
        return result;
    }

    /**
     * Sorting by accountname does nothing within one call, since each query covers a single
     * account.
     */
    public final static String GET_TASKLISTS_BY_ACCOUNT = "select tasklist_id,title,accountname,provider from tasklist where accountname = ? order by accountname, title;";

    /**
     * Runs one query per account and appends the results in the order of the accounts list. The
     * fully qualified type keeps this app's TaskList apart from the imported Google model class of
     * the same name.
     */
    public static List<de.welnenor.android.calendar.core.tasks.google.TaskList> getTaskLists(Context context, List<String> accounts) {
        CalendarDatabaseHelper databaseOpenHelper = new CalendarDatabaseHelper(context);
        SQLiteDatabase database = databaseOpenHelper.getReadableDatabase();
        List<de.welnenor.android.calendar.core.tasks.google.TaskList> taskLists = new ArrayList<>();
        for (String account : accounts) {
            Cursor cursor = database.rawQuery(GET_TASKLISTS_BY_ACCOUNT, new String[] {String.valueOf(account)});
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    de.welnenor.android.calendar.core.tasks.google.TaskList taskList = new de.welnenor.android.calendar.core.tasks.google.TaskList();
                    taskList.setTaskListId(cursor.getString(0));
                    taskList.setTitle(cursor.getString(1));
                    taskList.setAccount(cursor.getString(2));
                    taskList.setProvider(cursor.getString(3));
                    taskLists.add(taskList);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        database.close();
        return taskLists;
    }

    public final static String GET_TASKS_BY_SOURCE_AND_TASK_ID = "select parent_task_id, accountname, tasklist_id,title from task where provider=? and task_id=? order by position;";

    /**
     * Returns null when no row matches. Otherwise the event is built from the first row only, with
     * position 0, an empty list title, color 0, sync status 0 and no due date.
     */
    public static TaskEvent getTaskById(Context context, String provider, String taskId) {
        CalendarDatabaseHelper databaseOpenHelper = new CalendarDatabaseHelper(context);
        SQLiteDatabase database = databaseOpenHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(GET_TASKS_BY_SOURCE_AND_TASK_ID,
            new String[] {provider, taskId});
        TaskEvent taskEvent = null;
        if (cursor.moveToFirst()) {
            taskEvent = new TaskEvent(provider, taskId,
                cursor.getString(0),
                cursor.getString(3),
                0,
                cursor.getString(2),
                "",
                cursor.getString(1),
                0,
                0, null);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return taskEvent;
    }


    /**
     * Matches on id, list and account together and deletes whatever the row's sync status is.
     */
    public final static String DELETE_TASK = "delete from task where task_id=? and tasklist_id=? and accountname=?;";

    public static void deleteTask(Context context, TaskEvent taskEvent) {
        CalendarDatabaseHelper databaseOpenHelper = new CalendarDatabaseHelper(context);
        SQLiteDatabase database = databaseOpenHelper.getWritableDatabase();
        database.execSQL(DELETE_TASK, new String[]{
            taskEvent.getTaskId(),
            taskEvent.getTaskListId(),
            taskEvent.getAccountName()});
        database.close();
    }

    /**
     * Has no WHERE clause, so every task in every list and account moves down one place. For
     * example, positions 0, 1, 2 become 1, 2, 3 and the new task takes 0.
     */
    public static final String TASK_INCREASE_POSITION = "update task set position = position + 1";

    /**
     * Adds a task returned by the server at the top of its list. Its sync_status is the default 0,
     * so the next persistTasks for that list deletes it unless the server sends it again.
     */
    public static void addTask(Context context, Task task, String accountName, String taskListId) {
        if (task == null) return;
        CalendarDatabaseHelper databaseOpenHelper = new CalendarDatabaseHelper(context);
        SQLiteDatabase database = databaseOpenHelper.getWritableDatabase();
        database.execSQL(TASK_INCREASE_POSITION);
        database.execSQL(UPSERT_TASK,
            new String[]{
                TaskContract.TASK_PROVIDER.GOOGLE.toString(),
                task.getId(),
                null,
                accountName,
                taskListId,
                task.getTitle(),
                task.getStatus(),
                "0",
                getDateString(task.getUpdated()),
                getDateString(task.getDue())});
        database.close();
    }

    /**
     * Stores the literal "status" as the status and an empty string, not NULL, as updated. The due
     * date is formatted by Utility.taskDateToString.
     */
    public static void addTask(Context context, String provider, String accountName, String taskListId, String taskId, String title, Date due) {
        CalendarDatabaseHelper databaseOpenHelper = new CalendarDatabaseHelper(context);
        SQLiteDatabase database = databaseOpenHelper.getWritableDatabase();
        database.execSQL(TASK_INCREASE_POSITION);
        database.execSQL(UPSERT_TASK,
            new String[]{
                provider,
                taskId,
                null,
                accountName,
                taskListId,
                title,
                "status",
                "0",
                "",
                (due != null) ? Utility.taskDateToString(due) : null});
        database.close();
    }

    /**
     * Creates a task that exists only on the device and returns its generated id, so the caller
     * can later sync, complete or delete it.
     */
    public static String addLocalTask(
        Context context,
        String taskTitle,
        Date due,
        String accountName,
        String taskListId) {

        // The prefix lets other code tell local ids apart from server ids, and the random UUID
        // makes a clash with INSERT_LOCAL_TASK unlikely.
        String localTaskId = TaskAccessor.LOCAL_TASK_TASK_ID_PREFIX + UUID.randomUUID().toString();

        CalendarDatabaseHelper databaseOpenHelper = new CalendarDatabaseHelper(context);
        SQLiteDatabase database = databaseOpenHelper.getWritableDatabase();
        database.execSQL(TASK_INCREASE_POSITION);
        java.sql.Date sqlDate = null;
        if (due != null) {
            // java.sql.Date.toString gives yyyy-MM-dd in the default time zone, which is the same
            // form that date(due) produces.
            sqlDate = new java.sql.Date(due.getTime());
        }
        // sync_status 1 keeps the task safe from DELETE_TASKS, shows it in the display queries (<=
        // 1) and lists it in getUnsyncedTasks.
        database.execSQL(INSERT_LOCAL_TASK,
            new String[]{
                localTaskId,
                accountName,
                taskListId,
                taskTitle,
                (sqlDate != null) ? sqlDate.toString() : null,
                String.valueOf(SYNC_STATUS_NEW_TASK),
                "0",
                "",
                TaskContract.TASK_PROVIDER.GOOGLE.toString()});
        database.close();
        return localTaskId;
    }

    /**
     * 0 means the row matches the server, 1 means a new local task not yet uploaded, and 2 means
     * completed locally but not yet reported to the server.
     */
    public static int SYNC_STATUS_SYNC_COMPLETED = 0;
    public static int SYNC_STATUS_NEW_TASK = 1;
    public static int SYNC_STATUS_COMPLETED_TASK = 2;

    /**
     * Status 2 hides the task from every display query, which use <= 1, but keeps it for
     * getUnsyncedTasks.
     */
    public static final String MARK_TASK_AS_COMPLETED = "update task set sync_status = " + SYNC_STATUS_COMPLETED_TASK +
        " where provider=? and task_id=?;";

    /**
     * Returns the given taskId whether or not any row matched.
     */
    public static String markTaskCompletedLocally(Context context, String provider, String taskId) {
        CalendarDatabaseHelper databaseOpenHelper = new CalendarDatabaseHelper(context);
        SQLiteDatabase database = databaseOpenHelper.getWritableDatabase();
        database.execSQL(MARK_TASK_AS_COMPLETED,
            new String[]{
                provider,
                taskId});
        database.close();
        return taskId;
    }

    /**
     * Deletes by task_id alone, in any list, account or provider.
     */
    public static final String DELETE_LOCAL_TASK = "delete from task where task_id=?;";

    public static void deleteLocalTask(Context context, String taskId) {
        CalendarDatabaseHelper databaseOpenHelper = new CalendarDatabaseHelper(context);
        SQLiteDatabase database = databaseOpenHelper.getWritableDatabase();
        database.execSQL(DELETE_LOCAL_TASK,
            new String[]{
                taskId});
        database.close();
    }

    /**
     * Lists every task with pending local changes, children included, sorted by account so callers
     * can group the work per account.
     */
    public static final String GET_UNSYNCED_TASKS = "select " + TASK_SELECTION_COLUMNS + " from task, tasklist where task.tasklist_id = tasklist.tasklist_id and sync_status != " + SYNC_STATUS_SYNC_COMPLETED + " order by task.accountname;";

    public static TaskEvent[] getUnsyncedTasks(Context context) {
        CalendarDatabaseHelper databaseOpenHelper = new CalendarDatabaseHelper(context);
        SQLiteDatabase database = databaseOpenHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(GET_UNSYNCED_TASKS, new String[] {});
        return getEvents(database, cursor, null);
    }

    public final static String GET_CHILD_TASKS = "select " + TASK_SELECTION_COLUMNS + "  from task, tasklist where parent_task_id=? and task.tasklist_id=? and task.tasklist_id = tasklist.tasklist_id and sync_status <= 1 order by position;";
    /**
     * Fetches the direct children of one parent within the same list, hiding locally completed
     * ones, and gives each child the level after the one passed in and the parent's color. It does
     * not close the database, because the caller still needs it.
     */
    private static List<TaskEvent> getChildTasks(SQLiteDatabase database, CalendarSettings calendarSettings, TaskEvent taskEvent, int level) {
        List<TaskEvent> taskEvents = new ArrayList<>();
        level++;
        Cursor cursor = database.rawQuery(GET_CHILD_TASKS,
            new String[]{taskEvent.getTaskId(), taskEvent.getTaskListId()});
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                TaskEvent childEvent = new TaskEvent(cursor.getString(9),
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getInt(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    taskEvent.getSourceCalendarColor(),
                    cursor.getInt(7),
                    cursor.getString(8));
                // A child without its own due date borrows the parent's begin, so it shows up on
                // the same day as its parent.
                if (taskEvent.isHasDueDate() && !childEvent.isHasDueDate()) {
                    childEvent.setDueDate(taskEvent.getBegin(), true);
                }
                childEvent.setLevel(level);
                taskEvents.add(childEvent);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return taskEvents;
    }
}
