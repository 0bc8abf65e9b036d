/*
 * Shows one of three popup panels in a single activity, picked by the POPUP_VIEW_TYPE extra: a
 * chooser between a new calendar event and a new task, a new-task form, or a confirmation that
 * completes an existing task. onCreate refreshes the purchase state, reads the widget id and view
 * type, hides all panels and calls the setup method for the chosen one. The setup methods fill
 * fields that later listeners read: the task form uses taskLists, title, list and dueDate, and
 * createTask writes through TaskAccessor. The due date comes from the intent, the widget's
 * selected day or a DatePickerDialog whose result returns through onDateSet. The chooser's task
 * button starts this activity again in add-task mode.
 */
package de.welnenor.android.calendar.core.calendar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.events.TaskEvent;
import de.welnenor.android.calendar.core.promotion.PromotionActivity;
import de.welnenor.android.calendar.core.purchase.InAppPurchaseManager;
import de.welnenor.android.calendar.core.purchase.PurchaseCallback;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.tasks.google.TaskAccessor;
import de.welnenor.android.calendar.core.tasks.google.TaskList;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class CalendarActionsPopup extends Activity implements DatePickerDialog.OnDateSetListener {

    /**
     * The ADD_EVENT_OR_TASK, ADD_TASK and UPDATE_TASK strings are values for the POPUP_VIEW_TYPE
     * extra, matched with equals in onCreate.
     */
    public static String POPUP_VIEW_ADD_EVENT_OR_TASK = "de.welnenor.android.calendar.core.calendar.CalendarActionsPopup.add_event_or_task";
    public static String POPUP_VIEW_ADD_TASK = "de.welnenor.android.calendar.core.calendar.CalendarActionsPopup.add_task";
    public static String POPUP_VIEW_TYPE = "de.welnenor.android.calendar.core.calendar.CalendarActionsPopup.view_type";
    /**
     * Extra holding a due date as epoch milliseconds; onCreate treats a missing, zero or negative
     * value as no preset date.
     */
    public static String POPUP_VIEW_DUE_DATE = "de.welnenor.android.calendar.core.calendar.CalendarActionsPopup.due_date";
    public static String POPUP_VIEW_TASK_PROVIDER = "de.welnenor.android.calendar.core.calendar.CalendarActionsPopup.task_provider";
    public static String POPUP_VIEW_UPDATE_TASK = "de.welnenor.android.calendar.core.calendar.CalendarActionsPopup.update_task";
    /**
     * Built with this activity as context when the instance is created; createTask and
     * setupViewUpdateTask both use it.
     */
    TaskAccessor taskAccessor = new TaskAccessor(CalendarActionsPopup.this);
    /**
     * Stays null unless the intent carries a nonzero widget id, yet setupAddTask and
     * setupViewUpdateTask read it, so those panels need that extra.
     */
    WidgetInstanceSettings settings;
    /**
     * Stays 0 when no widget id is given; setupDueDate, onDateSet and addEvent still pass it to
     * getOrCreateWidgetSettings.
     */
    int appWidgetId;
    List<TaskList> taskLists;
    EditText title;
    /**
     * The due date a new task gets; null means none. Written by setupDueDate, onDateSet and the
     * clear button, read by createTask.
     */
    Date dueDate;
    Spinner list;
    /**
     * The preset date from the intent, or null; only setupDueDate reads it.
     */
    Long dueDateInMillis;
    CheckBox createAnotherCheckbox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the callback reports purchase 1, the settings cache is cleared so later getInstance
        // reads do not use cached values.
        new InAppPurchaseManager().updatePurchaseState(this, new PurchaseCallback() {
            @Override
            public void callback(int state, String error) {
            }

            @Override
            public void callback(int state, int purchase) {
                if (purchase == 1) {
                    SettingsManager.getInstance().clearSettingsCache();
                }
            }
        });
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_task_status);

        Bundle extras = getIntent().getExtras();
        // Without extras there is no view type or widget id, so the popup ends as cancelled.
        if (extras == null) {
            setResult(Activity.RESULT_CANCELED, null);
            finish();
            return;
        }

        // getInt defaults to 0, so an id of 0 is treated the same as no id.
        if (extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) != 0) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            settings = SettingsManager.getInstance().getOrCreateWidgetSettings(this, appWidgetId);
        }

        // A missing or empty type ends the popup; a non-empty type that matches none of the three
        // branches leaves every panel hidden.
        if (extras.getString(POPUP_VIEW_TYPE, "").isEmpty()) {
            finish();
            return;
        }
        String viewType = extras.getString(POPUP_VIEW_TYPE);


        // All panels are hidden first so that at most one is visible after the branch below.
        findViewById(R.id.root_new_task).setVisibility(View.GONE);
        findViewById(R.id.root_new_event_or_task).setVisibility(View.GONE);
        findViewById(R.id.root_update_task).setVisibility(View.GONE);
        if (viewType.equals(POPUP_VIEW_ADD_EVENT_OR_TASK)) {

            findViewById(R.id.root_new_event_or_task).setVisibility(View.VISIBLE);
            // This local shadows the field; only setupAddTask copies its value into the field.
            Long dueDateInMillis = extras.getLong(POPUP_VIEW_DUE_DATE, 0);
            if (dueDateInMillis <= 0) {
                dueDateInMillis = null;
            }
            setupViewTaskOrEventChooser(dueDateInMillis);
        } else if (viewType.equals(POPUP_VIEW_ADD_TASK)) {
            findViewById(R.id.root_new_task).setVisibility(View.VISIBLE);
            Long dueDateInMillis = extras.getLong(POPUP_VIEW_DUE_DATE, 0l);
            if (dueDateInMillis <= 0) {
                dueDateInMillis = null;
            }
            setupAddTask(dueDateInMillis);
        } else if (viewType.equals(POPUP_VIEW_UPDATE_TASK)) {
            findViewById(R.id.root_update_task).setVisibility(View.VISIBLE);

            setupViewUpdateTask();

        }
    }

    /**
     * Loads the task lists of all task accounts in the widget settings, sorted by account name,
     * into the spinner, preselects a configured list, wires the add actions, focuses the title and
     * prepares the due-date row.
     */
    private void setupAddTask(Long dueDateInMillis) {
        this.dueDateInMillis = dueDateInMillis;
        TaskAccessor t = new TaskAccessor(CalendarActionsPopup.this);
        ArrayList<String> accountNames = new ArrayList<String>(settings.getAllTasksAccounts());
        Collections.sort(accountNames);
        taskLists = t.getTaskLists(CalendarActionsPopup.this, accountNames);
        LinearLayout popup = (LinearLayout) findViewById(R.id.root_new_task);
        createAnotherCheckbox = (CheckBox) popup.findViewById(R.id.createAnother);
        list = (Spinner) popup.findViewById(R.id.tasklist);
        Button add_task = (Button) popup.findViewById(R.id.add_task);
        // MULTIPLY tints the button background with an opaque ARGB color.
        add_task.getBackground().setColorFilter(0xff878355, PorterDuff.Mode.MULTIPLY);
        title = (EditText) popup.findViewById(R.id.task_title);
        TaskList[] taskListArray = new TaskList[taskLists.size()];
        TaskList[] toArray = taskLists.toArray(taskListArray);
        // The adapter array keeps the order of taskLists, so a spinner position is also an index
        // into taskLists in createTask.
        ArrayAdapter<TaskList> adapter = new ArrayAdapter<TaskList>(this, android.R.layout.simple_spinner_dropdown_item, toArray);

        list.setAdapter(adapter);
        if (!settings.getTasksLists().isEmpty()) {
            // The TreeSet yields the lexicographically smallest configured list id, e.g. {"b",
            // "a"} gives "a"; the first spinner entry with that id is selected, and if none
            // matches the spinner keeps its default position.
            String tasklistId = new TreeSet<String>(settings.getTasksLists()).iterator().next();
            for (int i = 0; i < toArray.length; i++) {
                TaskList onlineList = toArray[i];
                if (onlineList.getTaskListId().equals(tasklistId)) {
                    list.setSelection(i);
                    break;
                }
            }
        }

        // Without a task subscription no listener is attached, so the add button and the Enter key
        // create nothing.
        if (settings.isHasTaskSubscription()) {
            add_task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createTask();
                }
            });

            title.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // Only the key-up event creates the task, so one press of Enter adds one
                        // task; the key-down returns false and is left to the view.
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            createTask();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        focusToTitle();
        setupDueDate();
    }

    private void focusToTitle() {
        focusToTitle(false);
    }

    /**
     * Requests focus now, then after 200 ms sends a synthetic touch at the view's top-left and
     * moves the cursor to the end; with doNotClearFocus true only the down event is sent.
     */
    private void focusToTitle(final boolean doNotClearFocus) {
        title.requestFocus();
        Handler handler = new Handler();
        // simulated touch on the title field, delayed until the layout is shown
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                title.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0,
                        0, 0));
                if (!doNotClearFocus) {
                    title.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0,
                            0, 0));
                }
                title.setSelection(title.getText().length());
            }
        }, 200);
    }

    private void openPromotionActivity(Activity activity) {
        Intent upgradeIntent = new Intent(activity, PromotionActivity.class);
        upgradeIntent.putExtra(PromotionActivity.HIDE_PROMO_EVENT_AVAILABLE, false);
        upgradeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(upgradeIntent);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Adds a task with the trimmed title and current dueDate to the list selected in the spinner.
     * With no lists or no selection (position -1) it does nothing.
     */
    private void createTask() {
        if (taskLists != null && taskLists.size() > 0) {
            if (list.getSelectedItemPosition() >= 0) {
                TaskList taskList = taskLists.get(list.getSelectedItemPosition());
                String account = taskList.getAccount();
                String listId = taskList.getTaskListId();
                String provider = taskList.getProvider();
                String title1 = title.getText().toString().trim();
                Date due = dueDate;
                if (!title1.isEmpty()) {
                    taskAccessor.addTask(provider, account, title1, due, listId);
                }

                // Example: title "  " trims to empty, so nothing is added and the field is cleared
                // and refocused; title "Buy milk" with the checkbox unchecked is added and the
                // popup closes.
                if (createAnotherCheckbox.isChecked() || title1.isEmpty()) {

                    title.setText("");
                    focusToTitle(true);
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Looks up the task named by the TASK_EVENT_ID and task provider extras and shows its raw
     * title on a checkbox that gates the complete button; without the id extra the panel stays
     * unwired.
     */
    private void setupViewUpdateTask() {
        if (!getIntent().hasExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_ID")) {
            return;
        }
        final String provider = getIntent().getStringExtra(POPUP_VIEW_TASK_PROVIDER);
        final TaskEvent task = taskAccessor.getTaskByProviderAndId(this, provider, getIntent().getStringExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_ID"));
        LinearLayout popup = (LinearLayout) findViewById(R.id.root_update_task);

        final Button update_task = (Button) popup.findViewById(R.id.update_task);

        if (settings.isHasTaskSubscription()) {
            update_task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TaskAccessor taskAccessor = new TaskAccessor(CalendarActionsPopup.this);
                    // Completes the task by provider, the id from the intent and the list id of
                    // the task loaded above, then closes with RESULT_OK.
                    taskAccessor.completeTask(provider, getIntent().getStringExtra("de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_ID"), task.getTaskListId());
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        CheckBox update_task_checkbox = (CheckBox) popup.findViewById(R.id.update_task_checkbox);
        update_task_checkbox.setText(task.getRawTitle());
        update_task_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Both values share the RGB part and differ only in alpha: 0xff is opaque, 0x88
                // about half transparent.
                int color = checked ? 0xff878355 : 0x88878355;

                update_task.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                update_task.setEnabled(checked);
            }
        });
        // The button starts with the faded tint to match an unchecked box.
        update_task.getBackground().setColorFilter(0x88878355, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Wires the event button through addEvent and makes the task button start this activity again
     * with the add-task view and the same preset date.
     */
    private void setupViewTaskOrEventChooser(final Long dueDate) {
        LinearLayout popup = (LinearLayout) findViewById(R.id.root_new_event_or_task);
        addEvent(dueDate);

        Button add_task = (Button) popup.findViewById(R.id.add_task);
        add_task.getBackground().setColorFilter(0xff878355, PorterDuff.Mode.MULTIPLY);
        add_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newTaskIntent = new Intent(CalendarActionsPopup.this, CalendarActionsPopup.class);
                // AppWidgetManager.EXTRA_APPWIDGET_ID is the string "appWidgetId", so the new
                // instance's onCreate finds the widget id under this key.
                newTaskIntent.putExtra("appWidgetId", getIntent().getIntExtra("appWidgetId", 0));
                newTaskIntent.putExtra(POPUP_VIEW_TYPE, POPUP_VIEW_ADD_TASK);
                // Only a present date is passed; the new instance treats the missing extra as no
                // preset date.
                if (dueDate != null) {
                    newTaskIntent.putExtra(POPUP_VIEW_DUE_DATE, dueDate);
                }
                // CLEAR_TASK with NEW_TASK starts the add-task form in a cleared task instead of
                // on top of this chooser.
                newTaskIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(newTaskIntent);
            }
        });

    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.YEAR, year);
        calendar.set(java.util.Calendar.MONTH, month);
        calendar.set(java.util.Calendar.DAY_OF_MONTH, day);
        dueDate = calendar.getTime();

        View viewById = findViewById(R.id.new_task_due_picker);
        ((TextView) viewById.findViewById(R.id.due_date_add_textview)).setText(SettingsManager.getInstance().getOrCreateWidgetSettings(CalendarActionsPopup.this, appWidgetId).getDateFormat().format(calendar.getTime()));
        ((ImageView) viewById.findViewById(R.id.due_date_clear_icon)).setVisibility(View.VISIBLE);
        focusToTitle();
    }

    /**
     * Sets the initial due date with this priority: the intent date, else the widget's selected
     * day, else none. The picker opens on the same date, or on today when neither exists.
     */
    private void setupDueDate() {
        // This local shadows the settings field and is fetched even when appWidgetId is 0.
        WidgetInstanceSettings settings = SettingsManager.getInstance().getOrCreateWidgetSettings(this, appWidgetId);
        Date today = new Date();
        if (settings.hasSelectedDay()) {
            today = settings.getSelectedDay();
        }

        View viewById = findViewById(R.id.new_task_due_picker);
        final TextView dueDateTv = (TextView) viewById.findViewById(R.id.due_date_add_textview);
        final ImageView clearBtn = (ImageView) viewById.findViewById(R.id.due_date_clear_icon);
        ImageView calendarIcon = (ImageView) viewById.findViewById(R.id.calendar_icon);

        calendarIcon.setColorFilter(0xFF888888);
        calendarIcon.setImageResource(R.drawable.ic_calendar_icon);
        clearBtn.setColorFilter(0xFF888888);
        clearBtn.setImageResource(R.drawable.close);
        // Clearing only resets dueDate and the label; the picker still opens on the date chosen
        // below.
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearBtn.setVisibility(View.GONE);
                dueDateTv.setText(getString(R.string.general_task_add_due_date));
                dueDate = null;
            }
        });

        if (dueDateInMillis != null) {
            today = new Date(dueDateInMillis);
            dueDate = today;
            dueDateTv.setText(SettingsManager.getInstance().getOrCreateWidgetSettings(CalendarActionsPopup.this, appWidgetId).getDateFormat().format(dueDate));
            clearBtn.setVisibility(View.VISIBLE);
        } else if (settings.hasSelectedDay()) {
            dueDate = settings.getSelectedDay();
            dueDateTv.setText(SettingsManager.getInstance().getOrCreateWidgetSettings(CalendarActionsPopup.this, appWidgetId).getDateFormat().format(dueDate));
            clearBtn.setVisibility(View.VISIBLE);
        } else {
            dueDate = null;
            dueDateTv.setText(getString(R.string.general_task_add_due_date));
            clearBtn.setVisibility(View.GONE);
        }

        // Captured once here, so a date later picked in the dialog does not change where the
        // picker opens.
        final Date finalToday = today;
        dueDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(finalToday);
            }
        });
    }

    /**
     * This activity is the listener, so the picked date comes back through onDateSet.
     */
    private void showDatePickerDialog(Date dd) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(dd);

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                CalendarActionsPopup.this,
                calendar.get(java.util.Calendar.YEAR),
                calendar.get(java.util.Calendar.MONTH),
                calendar.get(java.util.Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show();
    }

    /**
     * The event date starts as now, is replaced by the month calendar's selected day when the
     * widget has a selected day, and by the intent date when one was given; the intent date wins.
     */
    private void addEvent(final Long dueDate) {
        LinearLayout popup = (LinearLayout) findViewById(R.id.root_new_event_or_task);
        Button add_calendar_event = (Button) popup.findViewById(R.id.add_calendar_event);
        add_calendar_event.getBackground().setColorFilter(0xff878355, PorterDuff.Mode.MULTIPLY);
        add_calendar_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date d = new Date();
                WidgetInstanceSettings settings = SettingsManager.getInstance().getOrCreateWidgetSettings(CalendarActionsPopup.this, appWidgetId);
                if (settings.hasSelectedDay()) {
                    d = settings.getMonthCalendarSelectedDay();
                }
                if (dueDate != null) {
                    d = new Date(dueDate);
                }
                finish();
                Utility.addEvent(CalendarActionsPopup.this, d);
            }
        });

    }


}
