/*
 * Previews a community theme held as a Properties object. The properties are passed to
 * Utility.cleanCommunityThemeSettings on construction and are later handed to the settings
 * factory's fromProperties with a randomized negative widget id. getLayout switches to Big when
 * the theme turns on the month calendar, unless the preview was built as limited.
 */
package de.welnenor.android.calendar.core.themes.preview;

import android.content.Context;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.utility.Constants;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.Properties;

public class CommunityThemePreview implements WidgetPreview {

    LAYOUT_SIZE layout = LAYOUT_SIZE.Standard;
    int appWidgetId;
    private String id;
    private Properties properties;
    boolean isLimited = false;
    String filename;

    public CommunityThemePreview(Properties themeProperties){
        setProperties(themeProperties);
        // Math.random() is in [0,1), so the id lies between -10010 and -10; for example, 0.5 gives
        // -5000 - 10 = -5010.
        appWidgetId = (int) Math.round(Math.random() * -10000) - 10;
    }

    public CommunityThemePreview(Properties themeProperties, boolean isLimited){
        setProperties(themeProperties);

        this.isLimited = isLimited;
        // Limited previews get an id offset from PREVIEW_WIDGET_ID_LIMITED_DETAILS by a random
        // amount scaled by that constant minus 10000.
        appWidgetId = Constants.PREVIEW_WIDGET_ID_LIMITED_DETAILS - 10 + (int) Math.round(Math.random() * (Constants.PREVIEW_WIDGET_ID_LIMITED_DETAILS - 10000));
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getFilename() {
        // Returns the id, which is null until setId is called.
        return id;
    }

    @Override
    public WidgetInstanceSettings getWidgetSettings(Context ctx) {
        return AppConfigurationProvider.get().getWidgetInstanceSettingsFactory().fromProperties(ctx, getAppWidgetId(), properties);
    }

    @Override
    public int getAppWidgetId() {
        return appWidgetId;
    }

    @Override
    public void setAppWidgetId(int id) {
        appWidgetId = id;
    }

    @Override
    public LAYOUT_SIZE getLayout() {
        // Boolean.valueOf accepts "true" in any letter case; a missing key or any other value
        // keeps the stored layout.
        if(!isLimited && properties.get("layout:" + Settings.MonthCalendarShowMonthCalendar) != null &&
                Boolean.valueOf((String) properties.get("layout:" + Settings.MonthCalendarShowMonthCalendar)))
            return LAYOUT_SIZE.Big;
        return layout;
    }

    @Override
    public void setLayout(LAYOUT_SIZE layoutSize) {
        layout = layoutSize;
    }

    public Properties getProperties() {
        return properties;
    }

    private void setProperties(Properties properties) {
        this.properties = properties;
        Utility.cleanCommunityThemeSettings(this.properties);
    }

    @Override
    public boolean isProVersionOnly() {
        return true;
    }
}
