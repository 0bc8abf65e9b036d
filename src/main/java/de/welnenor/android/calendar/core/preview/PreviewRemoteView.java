package de.welnenor.android.calendar.core.preview;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.layout.factory.ListRemoteViewsFactoryBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PreviewRemoteView extends RemoteViews {

    /**
     * The last value applied successfully, keyed by getKey; compared against queued changes in
     * settingChanged.
     */
    Map<String, Attribute> settings = new HashMap<>();
    /**
     * Changes queued by setInt and waiting for update(); a later call with the same view and
     * method replaces an earlier one.
     */
    Map<String, Attribute> pendingChanges = new HashMap<>();

    /**
     * Child previews updated after this one in update() and then cleared, so they must be added
     * again before each update.
     */
    List<PreviewRemoteView> listItems = new ArrayList<>();

    /**
     * Setting names that affect only list items; isListitemSetting also accepts any name starting
     * with the two font-size prefixes.
     */
    Set<String> listitemSettings = new HashSet<>(Arrays.asList("show_calendar_color", "listitem_background_enabled", "listitem_background_event_only", "listitem_height_seekbar",
            "listitem_agenda_day_height_seekbar", "listitem_border_radius_seekbar", "listitem_background_today_source_calendar_color",
            "listitem_today_background_color", "listitem_today_background_transparency", "listitem_background_color_agenda_day_transparency",
            "listitem_background_source_calendar_color", "listitem_background_color", "listitem_background_transparency",
            "listitem_current_background_use_today_settings", "listitem_background_current_source_calendar_color",
            "listitem_current_background_color", "listitem_background_current_transparency", "week_information_size",
            "week_information_color", "week_information_bold", "progressbar_height", "progressbar_use_calendar_color", "preference_progress_color",
            "event_position_enabled", "event_position_color", "event_position_hide_on_running_events", "preference_progress_backgroundcolor"));

    Set<String> settingThatDoNotNeedAUpdate = new HashSet<>(Arrays.asList("widget_as_notification", "widget_notification_priority",
            "widget_notification_lockscreen_only", "widget_notification_transparent_icon", "show_declined_event", "show_all_day_event_not_after",
            "show_all_day_event_not_after_time_in_millis", "tasks_open_other_app_package", "tasks_only_with_due_date",
            "repeating_events_show_only_next_occurrence", "tasks_open_other_app"));

    Set<String> settingsDoNotRequireListitemUpdate = new HashSet<>(Arrays.asList("widget_as_notification", "widget_notification_priority",
            "widget_notification_lockscreen_only", "widget_notification_transparent_icon", "tasks_sync_button_show", "widget_border_color",
            "background_border_radius", "disable_scrolling", "base_panel_background_color", "show_declined_event", "tasks_open_other_app_package",
            "tasks_open_other_app", "tasks_only_with_due_date", "show_all_day_event_not_after", "show_all_day_event_not_after_time_in_millis",
            "repeating_events_show_only_next_occurrence", "init_widget"));

    Context context;

    private View view;
    private boolean updateListItems = true;
    private String settingThatWasChanged = "";

    public PreviewRemoteView(Context context, View rootView) {
        // The layout passed to super is only needed to build the RemoteViews; every change goes to
        // rootView.
        super(context.getPackageName(), R.layout.listitem_empty);
        this.context = context;
        this.view = rootView;
        // rootView is cast to ViewGroup, so a non-group root throws here, while a null root is
        // ignored inside.
        setAnimationToLayouts((ViewGroup) view);
    }

    /**
     * One queued or applied int call: the target view id, the name of the method to call on it,
     * and its argument.
     */
    public static class Attribute {
        private String methodName;
        private int value;
        private int viewId;

        public Attribute(int viewId, String methodName, int value) {
            this.setMethodName(methodName);
            this.setValue(value);
            this.setViewId(viewId);
        }

        public String getMethodName() {
            return methodName;
        }

        public void setMethodName(String methodName) {
            this.methodName = methodName;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getViewId() {
            return viewId;
        }

        public void setViewId(int viewId) {
            this.viewId = viewId;
        }
    }

    public void addListItem(PreviewRemoteView listItem) {
        listItems.add(listItem);
    }

    public View getListChild(int childId) {
        if (view == null) {
            return null;
        }
        ViewGroup viewGroup = view.findViewById(R.id.list_container);
        // childId equal to the child count passes this check and is handed on to getChildAt.
        if (viewGroup.getChildCount() < childId) {
            return null;
        }
        return viewGroup.getChildAt(childId);
    }

    public boolean manuallyUpdated() {
        // True means the preview can handle this setting without a full rebuild: settings that
        // need no update, or ones that only affect list items.
        if (settingThatDoNotNeedAUpdate.contains(getSettingThatWasChanged())) {
            return true;
        }
        if (isListitemSetting()) {
            return true;
        }
        return false;
    }

    /**
     * The base version does no setup work itself; it only reports list-item settings, and the
     * list-item subclass overrides it to redo the affected parts.
     */
    public boolean manuallyUpdated(ListRemoteViewsFactoryBase listRemoteViewsFactoryBase, Event event, int position) {
        if (isListitemSetting()) {
            return true;
        }
        return false;
    }

    public boolean isListitemSetting() {
        // Font-size settings are matched by prefix, so any name beginning with
        // "first_row_font_size" counts.
        if (getSettingThatWasChanged().startsWith("first_row_font_size")) {
            return true;
        }
        if (getSettingThatWasChanged().startsWith("second_row_font_size")) {
            return true;
        }
        if (listitemSettings.contains(getSettingThatWasChanged())) {
            return true;
        }
        return false;
    }

    @Override
    public void setViewPadding(int viewId, int left, int top, int right, int bottom) {
        // A missing view or a failed call is swallowed, leaving the preview unchanged.
        try {
            ((View) view.findViewById(viewId)).setPadding(left, top, right, bottom);
        } catch (Exception ignored) {
        }
    }

    public void update() {
        Iterator<Map.Entry<String, Attribute>> it = pendingChanges.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Attribute> old = it.next();
            System.out.println(old.getKey() + " = " + old.getValue());
            // Each entry is removed before it is applied, so a change that throws is dropped, not
            // retried.
            it.remove();
            Attribute newValue = old.getValue();
            int viewId = newValue.getViewId();
            String methodName = newValue.getMethodName();
            int value = newValue.getValue();

            // Only values that differ from the cache are applied, so repeated identical setInt
            // calls do no view work.
            if (settingChanged(viewId, methodName, value)) {
                changeSetting(this.view, viewId, methodName, value);
            }
        }

        // List items apply their own queues after the parent's.
        for (PreviewRemoteView listItem : listItems) {
            listItem.update();
        }

        listItems.clear();
        pendingChanges.clear();
    }

    private void changeSetting(View view, int viewId, String methodName, int value) {
        boolean updateSuccess;
        try {
            // The string names the View method to call; an unrecognised name changes nothing but
            // is still recorded as applied.
            if (methodName.equals("setColorFilter")) {
                ((ImageView) view.findViewById(viewId)).setColorFilter(value);
            } else if (methodName.equals("setVisibility")) {
                view.findViewById(viewId).setVisibility(value);
            } else if (methodName.equals("setAlpha")) {
                ((ImageView) view.findViewById(viewId)).setAlpha(value);
            } else if (methodName.equals("setBackgroundColor")) {
                view.findViewById(viewId).setBackgroundColor(value);
            } else if (methodName.equals("setImageAlpha")) {
                ((ImageView) view.findViewById(viewId)).setImageAlpha(value);
            } else if (methodName.equals("setMinWidth")) {
                // For width, the method sets both the minimum or maximum width and a fixed width
                // on a TextView; a view that is not a TextView throws, and the value is then not
                // recorded.
                view.findViewById(viewId).setMinimumWidth(value);
                ((TextView) view.findViewById(viewId)).setWidth(value);
            } else if (methodName.equals("setMaxWidth")) {
                ((TextView) view.findViewById(viewId)).setMaxWidth(value);
                ((TextView) view.findViewById(viewId)).setWidth(value);
            } else if (methodName.equals("setMaxLines")) {
                ((TextView) view.findViewById(viewId)).setMaxLines(value);
            }
            updateSuccess = true;
        } catch (Exception exception) {
            updateSuccess = false;
        }

        if (updateSuccess) {
            // Only successful calls enter the cache, so a failed value is tried again on the next
            // update with the same value.
            setNewValue(this.settings, viewId, methodName, value);
        }
    }

    private void setAnimationToLayouts(ViewGroup v) {
        // One LayoutTransition with a 500 ms duration is shared by every nested ViewGroup, so
        // layout changes in the preview animate; the root group itself gets none.
        LayoutTransition lt = new LayoutTransition();
        lt.setDuration(500);
        if (v != null) {
            for (int i = 0; i < v.getChildCount(); ++i) {
                View child = v.getChildAt(i);
                if (child instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) child;
                    viewGroup.setLayoutTransition(lt);
                    setAnimationToLayouts(viewGroup);
                }
            }
        }
    }

    @Override
    public void addView(int viewId, RemoteViews nestedView) {

    }

    @Override
    public void removeAllViews(int viewId) {

    }

    @Override
    public void setInt(int viewId, String methodName, int value) {
        // Queued rather than applied; nothing changes on screen until update() runs.
        setNewValue(pendingChanges, viewId, methodName, value);
    }

    @Override
    public void setImageViewResource(int viewId, int srcId) {
        try {
            ((ImageView) view.findViewById(viewId)).setImageResource(srcId);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setImageViewBitmap(int viewId, Bitmap bitmap) {
        try {
            ((ImageView) view.findViewById(viewId)).setImageBitmap(bitmap);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setTextViewText(int viewId, CharSequence text) {
        try {
            ((TextView) view.findViewById(viewId)).setText(text);
        } catch (Exception ignored) {
        }
    }

    private void setNewValue(Map<String, Attribute> map, int viewId, String methodName, int value) {
        map.put(getKey(viewId, methodName), new Attribute(viewId, methodName, value));
    }

    /**
     * True when nothing was applied for this view and method yet, or the cached value differs.
     */
    private boolean settingChanged(int viewId, String methodName, int value) {
        String key = getKey(viewId, methodName);
        return settings.get(key) == null || settings.get(key).getValue() != value;
    }

    private String getKey(int viewId, String methodName) {
        // Example: view id 42 and "setVisibility" give the key "42.setVisibility", so each method
        // on each view has its own cached value.
        return viewId + "." + methodName;
    }

    public View getView() {
        return view;
    }

    public void setView(View rootView) {
        this.view = rootView;
    }

    public String getSettingThatWasChanged() {
        return settingThatWasChanged;
    }

    public void setSettingThatWasChanged(String settingThatWasChanged) {
        this.settingThatWasChanged = settingThatWasChanged;
    }

    public boolean isUpdateListItems() {
        // Settings in this set never trigger a list-item update, whatever the flag says.
        if (settingsDoNotRequireListitemUpdate.contains(getSettingThatWasChanged())) {
            return false;
        }
        return updateListItems;
    }

    public void setUpdateListItems(boolean updateListItems) {
        this.updateListItems = updateListItems;
    }

}
