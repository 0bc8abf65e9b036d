/*
 * Feeds a RecyclerView of theme and widget previews and picks one of two card layouts per item:
 * NoHomescreenWidget items get a hint card, and every other item gets the normal preview card.
 * Binding clears the card's preview container, then hands the loading to AsyncTaskLoadPreview
 * along with the shared view cache, the live theme list, the theme type and the pro flag.
 * loadViewForWidget renders a preview from RemoteViews and caches it by theme id. The other
 * private helpers wire the hint card's close and video buttons, and the notification-widget switch
 * that saves its state and triggers a widget update.
 */
package de.welnenor.android.calendar.core.themes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.activities.ThemesExplorerActivity;
import de.welnenor.android.calendar.core.activities.WidgetInstancesOverviewActivity;
import de.welnenor.android.calendar.core.settings.PreferenceShowNotificationWidget;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.tasks.AsyncTaskLoadPreview;
import de.welnenor.android.calendar.core.themes.preview.NoHomescreenWidget;
import de.welnenor.android.calendar.core.themes.preview.SystemPreview;
import de.welnenor.android.calendar.core.themes.preview.WidgetPreview;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ThemeViewHolder> {

    /**
     * Keyed by WidgetPreview.getId(). A stored view is returned as-is on later requests, so a
     * changed theme keeps its old preview until the cache is cleared or replaced.
     */
    private Map<String, View> viewCache = new HashMap<>();
    /**
     * Kept as an Activity, not a plain Context, because ActivityCompat.requestPermissions in the
     * switch listener needs one.
     */
    final Activity context;
    /**
     * Used directly rather than copied: the close button removes entries from it, and getThemes
     * hands out the same instance.
     */
    private List<WidgetPreview> themes;
    int appWidgetId;
    /**
     * Computed once in the constructor for appWidgetId, so a later change in pro status is not
     * seen by this adapter.
     */
    boolean isProVersion;
    /**
     * Null until setThemeType is called; its value at bind time is what each AsyncTaskLoadPreview
     * receives.
     */
    private ThemesExplorerActivity.ThemeType themeType;
    private boolean widgetChanged = false;
    
    /**
     * Holds the views of one card. Any field whose id is absent from the inflated layout is null,
     * because findViewById returns null for a missing id.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        Context context;
        public CardView cardView;
        public LinearLayout cardViewContent;
        public RelativeLayout loadingPane;
        public LinearLayout preview;
        public Button buttonApply;
        public ImageButton shareConfig;
        public ImageButton download;
        public ImageButton delete;
        public LinearLayout buttons;
        public Switch switchElement;

        ThemeViewHolder(Context context, int appWidgetId, View itemView) {
            super(itemView);
            this.context = context;
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            cardViewContent = itemView.findViewById(R.id.card_view_content);
            this.loadingPane = itemView.findViewById(R.id.loading_layout);
            this.preview = itemView.findViewById(R.id.preview);
            this.buttonApply = itemView.findViewById(R.id.button_apply);
            this.shareConfig = itemView.findViewById(R.id.share);
            this.download = itemView.findViewById(R.id.download);
            this.delete = itemView.findViewById(R.id.delete);
            this.buttons = itemView.findViewById(R.id.buttons);
            // Searched under cardView rather than itemView, so the switch is found only as a
            // descendant of the card_view element.
            this.switchElement = (Switch) cardView.findViewById(R.id.show_notification_widget_switch);
        }
    }

    public RecyclerViewAdapter(Activity context, int appWidgetId, List<WidgetPreview> themes) {
        this.themes = themes;
        this.appWidgetId = appWidgetId;
        this.context = context;
        this.isProVersion = Utility.isProVersion(context, appWidgetId);
    }

    /**
     * Makes every later preview request render its view again instead of reusing a stored one.
     */
    public void clearCache(){viewCache.clear();}

    /**
     * Sets the notification lead time to -1 and registers the settings with SettingsManager under
     * their widget id, where they stay until loadViewForWidget clears them.
     */
    private WidgetInstanceSettings getWidgetSettings(WidgetPreview theme){
        WidgetInstanceSettings widgetSettings = theme.getWidgetSettings(context);
        widgetSettings.setShowNotificationsInMinutes(-1);
        SettingsManager.getInstance().putSettings(widgetSettings.getAppWidgetId(), widgetSettings);
        return widgetSettings;
    }

    private View loadViewForWidget(ThemeViewHolder holder, WidgetPreview theme, WidgetInstanceSettings widgetSettings){
        // A cache hit skips rendering entirely, including the settings cleanup below, so the
        // holder and widgetSettings arguments have no effect in that case.
        View result = viewCache.get(theme.getId());
        if(result != null){ //return from cache
            return result;
        }

        RemoteViews view = Utility.getPreviewWidget(context, widgetSettings.getAppWidgetId());
        // Cleared only after the RemoteViews are built, so the registered settings are held just
        // for this one render.
        SettingsManager.getInstance().clearSettings(widgetSettings.getAppWidgetId());


        // A new, unattached container serves as the parent for apply; the view that apply returns
        // is what gets cached, not the container.
        LinearLayout previewContainer = new LinearLayout(context);
        View preview = view.apply(context.getApplicationContext(), previewContainer);

        if(widgetSettings.isMonthCalendarShow()) {
            // Only system previews with the month calendar turned on get a fixed month height; all
            // other previews keep the height from the RemoteViews layout.
            if(theme instanceof SystemPreview) {
                //match parent width, height of seven calendar rows
                int monthContainerHeight = 7 * widgetSettings.getCalendarRowHeight();
                LinearLayout linearLayout = preview.findViewById(R.id.month_container);
                if (linearLayout != null) {
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, monthContainerHeight));
                }
            }
        }

        viewCache.put(theme.getId(), preview);
        return preview;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;

        // View type 1 comes from getItemViewType for NoHomescreenWidget items and selects the hint
        // card; every other value inflates the normal theme card.
        if(i == 1){
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_themes_explorer_card_item_create_widget_request, viewGroup, false);
        }
        else{
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_themes_explorer_card_item, viewGroup, false);
        }

        return new ThemeViewHolder(context.getApplicationContext(), appWidgetId, v);
    }

    @Override
    public int getItemViewType(int position) {
        // Must stay in step with the check in onCreateViewHolder: 1 means the hint card and 0
        // means a theme card.
        if(themes.get(position) instanceof NoHomescreenWidget){
            return 1;
        }
        else{
            return 0;
        }
    }

    private void setupNoHomescreenTheme(final ThemeViewHolder holder, final int position){
        final WidgetPreview theme2Show = themes.get(position);

        //Close button for no homescreen widget hint
        holder
                .itemView
                .findViewById(R.id.close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the dismissal in the general settings as the string "true" before
                        // the card is removed.
                        SettingsManager.getInstance().save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.DismissIntroductionText, "true"));
                        // The index is looked up again at click time because the bound position
                        // can be stale once earlier items have been removed.
                        int index = themes.indexOf(theme2Show);
                        themes.remove(index);
                        notifyItemRemoved(index);
                        // After the removal notice, the rows from index to the end are marked
                        // changed so they rebind with their shifted positions.
                        notifyItemRangeChanged(index,themes.size());
                    }
                });

        //Video for no homescreen widget hint
        holder
                .itemView
                .findViewById(R.id.video)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String videoID;

                        // Tests whether the lowercased language code contains "de"; every other
                        // language gets the second video.
                        if(Locale.getDefault().getLanguage().toLowerCase().contains("de")){
                            videoID = "7pQoA8uaTE8";
                        }
                        else{ //Default and English => same video
                            videoID = "SVK2wY35W7g";
                        }

                        Intent intentVideo = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoID));
                        Intent intentHttp = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoID));
                        // The app scheme is tried first. If starting it throws, for example
                        // because no app handles vnd.youtube, the plain web URL is opened instead.
                        try {
                            context.startActivity(intentVideo);
                        } catch (Exception ex) {
                            context.startActivity(intentHttp);
                        }
                    }
                });
    }

    @Override
    public void onBindViewHolder(final ThemeViewHolder viewHolder, final int position) {
        if(viewHolder.preview != null){
            // A recycled holder may still show the previous row's preview; clearing it first keeps
            // the wrong theme off screen while the new one loads.
            viewHolder.preview.removeAllViews();
        }

        // The cache and the list are passed by reference; the theme type and the pro flag are
        // passed as their current values.
        new AsyncTaskLoadPreview(context, this, viewHolder, position, viewCache, themes, appWidgetId, this.themeType, this.isProVersion).execute();
    }

    private void setupInstacePreview(ThemeViewHolder viewHolder, int position){
        final WidgetPreview theme2Show = themes.get(position);

        // The caption and type label are shown and the switch is hidden by default; the
        // notification-widget case below swaps the label for the switch.
        viewHolder.cardView.findViewById(R.id.caption).setVisibility(View.VISIBLE);
        TextView textview = viewHolder.cardView.findViewById(R.id.type);
        textview.setVisibility(View.VISIBLE);

        viewHolder.switchElement.setVisibility(View.GONE);

        textview.setText(
            theme2Show.getAppWidgetId() == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION
                ? R.string.notification_channel_notification_widget
                : R.string.general_homescreen_widget
        );

        if(theme2Show.getAppWidgetId() == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION){

            textview.setVisibility(View.GONE);
            viewHolder.switchElement.setVisibility(View.VISIBLE);
            viewHolder.switchElement = (Switch)viewHolder.cardView.findViewById(R.id.show_notification_widget_switch);
            viewHolder.switchElement.setText(R.string.notification_channel_notification_widget);

            // A missing setting defaults to Off, so the switch is on for any stored value other
            // than Off, such as Always.
            boolean checked = !SettingsManager.getInstance()
                    .loadSetting(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION, Settings.UseWidgetAsNotification, PreferenceShowNotificationWidget.Off.toString())
                    .equals(PreferenceShowNotificationWidget.Off.toString());
            // Set before the listener below is attached, so restoring the saved state does not
            // save or broadcast anything through that listener.
            viewHolder.switchElement.setChecked(checked);

            viewHolder.switchElement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton button, boolean isChecked) {
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.READ_CALENDAR)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Without READ_CALENDAR the change is refused: the permission is requested
                        // and the switch is set back to off. The Activity receives the result
                        // under REQUEST_READ_CALENDAR.
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CALENDAR}, WidgetInstancesOverviewActivity.REQUEST_READ_CALENDAR);
                        button.setChecked(false);
                    }
                    else {
                        if (isChecked) {
                            // Saved as Always or Off, the same strings the checked state above is
                            // read from.
                            SettingsManager.getInstance().save(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION, new SettingsManager.SimpleSetting(Settings.UseWidgetAsNotification, PreferenceShowNotificationWidget.Always.toString()));
                            Toast.makeText(context, context.getString(R.string.preference_notification_widget_toggle_on), Toast.LENGTH_LONG).show();
                        } else {
                            SettingsManager.getInstance().save(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION, new SettingsManager.SimpleSetting(Settings.UseWidgetAsNotification, PreferenceShowNotificationWidget.Off.toString()));
                            Toast.makeText(context, context.getString(R.string.preference_notification_widget_toggle_off), Toast.LENGTH_LONG).show();
                        }
                        // Also updates the in-memory widget settings so they match the saved
                        // preference before the update is broadcast.
                        SettingsManager.getInstance().getOrCreateWidgetSettings(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION).setShowWidgetAsNotification(isChecked);

                        // The update broadcast is posted to the main thread and sent 300 ms later
                        // instead of at once.
                        new android.os.Handler(Looper.getMainLooper())
                                .postDelayed(new Runnable() {
                                    public void run() {
                                        Utility.broadcastUpdateWidget(context, Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION);
                                    }
                                }, 300);
                    }

                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return themes.size();
    }


    public List<WidgetPreview> getThemes(){
        return themes;
    }

    public void setThemes(List<WidgetPreview>themes){
        // Replaces the list without calling any notify method, so the caller must notify the
        // adapter before the change is shown.
        this.themes = themes;
    }

    public ThemesExplorerActivity.ThemeType getThemeType(){
        return themeType;
    }

    public void setThemeType(ThemesExplorerActivity.ThemeType themeType){
        this.themeType = themeType;
    }

    public Map<String, View> getViewCache(){
        return viewCache;
    }

    public void setViewCache(Map<String, View> viewCache){
        // Bindings that have already started keep the map they were given; only later binds and
        // helper calls use the new one.
        this.viewCache = viewCache;
    }

    public boolean isWidgetChanged(){
        return widgetChanged;
    }

    public void setWidgetChanged(boolean widgetChanged){
        this.widgetChanged = widgetChanged;
    }

}
