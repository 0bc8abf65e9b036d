/*
 * Builds a light theme by filling the inherited layoutSettings store with styles for each layout
 * element, plus one simple setting. setupLayoutSettings lets the base class run first. It then
 * creates an empty settings object per element through SettingsManager.createEmptySettings, sets
 * only the attributes this theme needs, and stores the object under its own identifier. Completed
 * appointments get separate entries, whose identifiers are built with BuilderDefault and
 * isCompleted(true). setupSimpleSettings follows the same pattern for the string-valued simple
 * settings.
 */
package de.welnenor.android.calendar.core.themes;

import android.graphics.Color;

import de.welnenor.android.calendar.core.layout.builder.BuilderDefault;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.settings.identifier.SimpleLayoutElements;
import de.welnenor.android.calendar.core.settings.identifier.UIElements;

public class DefaultWhiteTheme extends ThemeBase {
    @Override
    public String getId() {
        return "simple";
    }

    @Override
    public String getName() {
        return "White Theme";
    }
    
    /**
     * Every block reuses the one local variable, so each put must happen before the variable is
     * reassigned to the next element's settings object.
     */
    protected void setupLayoutSettings(){
        // Runs before the puts below, so the entries stored here are added after the base class's
        // own setup has run.
        super.setupLayoutSettings();

        // Accent colour, used only for the background of the 'now' badge; Color.rgb gives a fully
        // opaque ARGB int.
        int blue = Color.rgb(91, 169, 255);
        // Opaque black, reused as the text colour of several elements and, in the weekday block,
        // as a background colour.
        int fontColor = Color.rgb(0,0,0);

        SettingsManager.LayoutElementSettings layoutSettings;

        //Title
        layoutSettings = SettingsManager.createEmptySettings(GeneralLayoutElements.Title);
        layoutSettings.setFontColor(fontColor);
        layoutSettings.setFontSize(13);
        layoutSettings.setBold(false);
        layoutSettings.setTypeface("sans-serif-medium");
        // The key comes from the settings object itself, so the entry is stored under the
        // identifier that was passed to createEmptySettings.
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //Title completed
        layoutSettings = SettingsManager.createEmptySettings(
            new BuilderDefault(null)
            .property(GeneralLayoutElements.Title)
            .isCompleted(true)
            .build()
        );
        // The completed variant sets only strike-through and a lighter grey. Font size, weight and
        // typeface are not set on this object, so it does not take over the plain Title values
        // above.
        layoutSettings.setStrikeThrough(true);
        layoutSettings.setFontColor(Color.rgb(185, 185, 185));
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //Date information (day mode)
        layoutSettings = SettingsManager.createEmptySettings(SimpleLayoutElements.DateInformationForDayMode);
        layoutSettings.setFontColor(Color.rgb(130,130,130));
        layoutSettings.setFontSize(8);
        layoutSettings.setBold(true);
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //Base panel
        layoutSettings = SettingsManager.createEmptySettings(GeneralLayoutElements.BasePanel);
        // Alpha 255 on every channel gives an opaque white panel background.
        layoutSettings.setBackgroundColor(Color.argb(255,255,255,255));
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //Week information
        layoutSettings = SettingsManager.createEmptySettings(GeneralLayoutElements.WeekInformation);
        // Black at alpha 88 of 255 is about 35 percent opaque, so the week text shows as a
        // translucent grey over the white panel.
        layoutSettings.setFontColor(Color.argb(88,0,0,0));
        layoutSettings.setBold(true);
        layoutSettings.setFontSize(11);
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //details
        layoutSettings = SettingsManager.createEmptySettings(GeneralLayoutElements.AppointmentDetails);
        layoutSettings.setFontSize(12);
        layoutSettings.setTypeface("sans-serif-medium");
        layoutSettings.setFontColor(Color.rgb(130,130,130));
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //appointment details (when completed)
        layoutSettings = SettingsManager.createEmptySettings(
            new BuilderDefault(null)
            .property(GeneralLayoutElements.AppointmentDetails)
            .isCompleted(true)
            .build()
        );
        // Size 12 is set again because this is a separate settings object that shares no values
        // with the plain details entry.
        layoutSettings.setFontSize(12);
        layoutSettings.setFontColor(Color.rgb(185, 185, 185));
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //Badge today
        layoutSettings = SettingsManager.createEmptySettings(new BuilderDefault(null).property(GeneralLayoutElements.BadgeToday).build());
        layoutSettings.setFontColor(Color.WHITE);
        // BADGE_SOON is not declared in this class, so it comes from the inherited type; the
        // background is the only difference from the 'now' badge below.
        layoutSettings.setBackgroundColor(BADGE_SOON);
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //Badge now
        layoutSettings = SettingsManager.createEmptySettings(new BuilderDefault(null).property(GeneralLayoutElements.BadgeNow).build());
        layoutSettings.setFontColor(Color.WHITE);
        layoutSettings.setBackgroundColor(blue);
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //Paper of date icon
        layoutSettings = SettingsManager.createEmptySettings(UIElements.TodayDatePaperOfIcon);
        // Text and background are both fully transparent (alpha 0), so the paper part of the icon
        // draws nothing visible.
        layoutSettings.setFontColor(Color.TRANSPARENT);
        layoutSettings.setBackgroundColor(Color.TRANSPARENT);
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //Inner Icon
        layoutSettings = SettingsManager.createEmptySettings(UIElements.TodayDateIcon);
        layoutSettings.setFontColor(Color.rgb(120,120,120));
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //Date in Today date icon
        layoutSettings = SettingsManager.createEmptySettings(UIElements.TodayDateDateInIcon);
        layoutSettings.setFontColor(fontColor);
        layoutSettings.setFontSize(48);
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //Today date panel
        layoutSettings = SettingsManager.createEmptySettings(UIElements.TodayDatePanel);
        // White at alpha 55 of 255 is roughly 22 percent opaque, which gives only a faint tint.
        layoutSettings.setBackgroundColor(Color.argb(55, 255, 255, 255));
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //Today date weekday
        layoutSettings = SettingsManager.createEmptySettings(UIElements.TodayDateWeekday);
        layoutSettings.setFontSize(11);
        layoutSettings.setFontColor(Color.WHITE);
        // Here fontColor serves as a background, which gives white weekday text on a black strip.
        layoutSettings.setBackgroundColor(fontColor);
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //Today date month
        layoutSettings = SettingsManager.createEmptySettings(UIElements.TodayDateMonthOfYear);
        layoutSettings.setFontColor(fontColor);
        layoutSettings.setFontSize(11);
        layoutSettings.setBackgroundColor(Color.rgb(200, 200, 200));
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //calendar: day
        layoutSettings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY);
        layoutSettings.setFontColor(fontColor);
        layoutSettings.setFontSize(11);
        layoutSettings.setBackgroundColor(Color.TRANSPARENT);
        layoutSettings.setTypeface("sans-serif-medium");
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //calendar: today
        layoutSettings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY_TODAY);
        layoutSettings.setFontColor(fontColor);
        layoutSettings.setFontSize(11);
        layoutSettings.setUnderlined(true);
        // Today's cell differs from a normal day only by the underline and by a light grey
        // background at alpha 220 instead of transparent.
        layoutSettings.setBackgroundColor(Color.argb(220, 220, 220, 220));
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //calendar: day of other month
        layoutSettings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_DAY_OF_OTHER_MONTH);
        // Days outside the shown month use a lighter grey at alpha 200, so they read as
        // de-emphasised next to the black days of the current month.
        layoutSettings.setFontColor(Color.argb(200, 180, 180, 180));
        layoutSettings.setFontSize(11);
        layoutSettings.setBackgroundColor(Color.TRANSPARENT);
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //calendar: week numbers
        layoutSettings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_WEEK_NUMBERS);
        layoutSettings.setFontColor(Color.rgb(180, 180, 180));
        layoutSettings.setFontSize(9);
        layoutSettings.setBackgroundColor(Color.TRANSPARENT);
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);

        //calendar: weekdays caption
        layoutSettings = SettingsManager.createEmptySettings(GeneralLayoutElements.MONTH_CALENDAR_WEEKDAYS_CAPTION);
        layoutSettings.setFontColor(Color.rgb(180, 180, 180));
        layoutSettings.setFontSize(9);
        layoutSettings.setTypeface("sans-serif-medium");
        layoutSettings.setBackgroundColor(Color.TRANSPARENT);
        this.layoutSettings.put(layoutSettings.getIdentifier(), layoutSettings);
    }

    /**
     * Calls the base version first, then adds one simple setting; simple settings are stored as
     * strings.
     */
    protected void setupSimpleSettings(){
        super.setupSimpleSettings();
        // Color.TRANSPARENT is the int 0, so the value stored is the string "0", which is a fully
        // transparent colour.
        simpleSettings.put(Settings.MonthCalendarCurrentWeekColor, String.valueOf(Color.TRANSPARENT));
    }
}
