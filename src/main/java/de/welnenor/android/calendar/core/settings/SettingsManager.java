/*
 * Keeps per-widget calendar settings in memory and reads and writes single style settings and
 * simple settings in the SQLite property table. A lazily created singleton caches one
 * WidgetInstanceSettings per widget instance id, built through the configured factory on first
 * request. LayoutElementSettings wraps a flat string map whose keys are an element identifier, a
 * slash and a property name, plus a shared scaling key. It turns the stored text into typed values
 * with defaults and applies them as spans to a SpannableString. Writes go through saveProperty,
 * which skips empty or "null" values. Reads filter rows by key and by the widget row found from
 * the widget instance id.
 */
package de.welnenor.android.calendar.core.settings;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.backup.BackupManagerImpl;
import de.welnenor.android.calendar.core.database.CalendarDatabaseHelper;
import de.welnenor.android.calendar.core.settings.identifier.GeneralLayoutElements;
import de.welnenor.android.calendar.core.settings.identifier.LayoutSettingIdentifier;
import de.welnenor.android.calendar.core.settings.identifier.SettingIdentifier;
import de.welnenor.android.calendar.core.settings.identifier.SimpleSettingIdentifier;
import de.welnenor.android.calendar.core.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton service: the widget cache lives only in memory, while layout and simple settings are
 * stored per widget in the property table.
 */
public class SettingsManager {
    /**
     * Created on the first getInstance call and kept in this static field from then on.
     */
    private static SettingsManager ourInstance;
    /**
     * Maps a widget instance id to its loaded settings; an entry stays until it is cleared or
     * replaced by putSettings or reloadWidgetSettings.
     */
    private Map<Integer, WidgetInstanceSettings> cachedSettings = new HashMap<>();

    public static SettingsManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new SettingsManager();
        }
        return ourInstance;
    }

    private SettingsManager() {
    }

    /**
     * Starts with an empty property map, so every getter returns its default until values are set
     * or merged in; scale stays null and scale() reports 1.0.
     */
    public static LayoutElementSettings createEmptySettings(LayoutSettingIdentifier keyPrefix) {
        return new LayoutElementSettings(keyPrefix, new HashMap<>());
    }

    /**
     * The value and the explicit key start as null, so getIdentifier falls back to the
     * identifier's own key.
     */
    public static SimpleSetting createEmptySettings(SimpleSettingIdentifier keyPrefix) {
        return new SimpleSetting(keyPrefix);
    }

    /**
     * Style of one layout element, stored as strings under keys made of the element identifier, a
     * slash and a FontProperties name, plus the shared scaling key. Every typed getter treats a
     * missing value, the text "null" and an empty string alike as unset. The one-argument form
     * with false then returns null, and the no-argument form returns a default.
     */
    public static class LayoutElementSettings {
        /**
         * String.format templates: %d takes the layout or widget row id and the %s pair takes key
         * and value, which are put straight into the SQL text.
         */
        public static String UPSERT_LAYOUT_TEMPLATE_PROPERTY = "insert into property (category ,property_2_layout,key,value) values ('layout',%d,'%s','%s');";
        public static String UPSERT_WIDGETLAYOUT_PROPERTY = "insert into property (category ,property_2_widget,key,value) values ('layout', %d,'%s','%s');";
        public static String UPSERT_PREFERENCE_PROPERTY = "insert into property (category,key,value) values ('preference', '%s','%s');";
        /**
         * Multiplier for font sizes, read from the scaling key; null means unset, and scale() then
         * returns 1.0.
         */
        public Double scale;
        SettingIdentifier element;
        /**
         * The identifier followed by a slash; every key method prepends it, so it has to match the
         * keys held in properties.
         */
        String prefix;
        /**
         * Fallback for typeface(); the constructor switches it to the condensed family for
         * appointment detail elements.
         */
        String defaultTypeFace = "sans-serif";
        Map<String, String> properties = new HashMap<>();
        /**
         * Colour of the event's source calendar, set from outside; it is only used when one of the
         * use-source-calendar-colour flags is true.
         */
        private Integer sourceCalendarColor = null;

        /**
         * Re-keys every stored property to the new identifier by keeping the key text from its
         * first slash onward, so "a/fontsize" becomes "b/fontsize"; values carry over unchanged,
         * then element and prefix are updated.
         */
        public void setIdentifier(SettingIdentifier element) {
            Map<String, String> copy = new HashMap<>();
            for (Map.Entry<String, String> stringStringEntry : properties.entrySet()) {
                String key = stringStringEntry.getKey();
                String s = key.substring(key.indexOf("/"), key.length());
                copy.put(element.getIdentifier() + s, stringStringEntry.getValue());
            }
            this.element = element;
            prefix = element.getIdentifier() + "/";
            this.properties = copy;
        }

        /**
         * Turns a stored key into a preference-style id: the element identifier, used as a regular
         * expression, is replaced by the identifier's name, and slashes become underscores, so the
         * identifier followed by "/fontsize" becomes the name followed by "_fontsize".
         */
        public String convertToPreferenceId(String id) {
            return id.replaceAll(element.getIdentifier(), getIdentifier().getName()).replaceAll("/", "_");
        }

        /**
         * setIdentifier runs while properties is still the empty field default, so here it only
         * sets element and prefix; the passed map is assigned afterwards and kept by reference.
         */
        private LayoutElementSettings(SettingIdentifier keyPrefix, Map<String, String> properties) {
            setIdentifier(keyPrefix);
            // Compares identifier strings by prefix, so every identifier whose text starts with
            // the appointment details identifier gets the condensed default typeface.
            boolean b = getIdentifier() != null && getIdentifier().getIdentifier().toString().startsWith(GeneralLayoutElements.AppointmentDetails.getIdentifier().toString());
            if (b) {
                defaultTypeFace = "sans-serif-condensed";
            }
            this.properties = properties;

            // The scaling value is read only here; a later change to the map's scaling entry does
            // not update scale, and only setScale does.
            String value = properties.get(Settings.Scaling.toString());
            if (value != null && !value.equals("null") && !value.isEmpty()) {
                scale = Double.valueOf(value);

            } else {
                scale = null;
            }
        }

        /**
         * Casts the stored element, so an identifier that is not a LayoutSettingIdentifier makes
         * this throw ClassCastException.
         */
        public LayoutSettingIdentifier getIdentifier() {
            return (LayoutSettingIdentifier) this.element;
        }

        /**
         * Returns Object's default class-and-hash text; no property values appear in it.
         */
        @Override
        public String toString() {
            for (Map.Entry<String, String> stringStringEntry : this.properties.entrySet()) {
                String key = stringStringEntry.getKey();
                String s = stringStringEntry.getValue();
            }
            return super.toString();
        }

        /**
         * Returns the live map, so changes made by a caller act on this instance directly.
         */
        public Map<String, String> getProperties() {
            return properties;
        }

        /**
         * Copies the other element's properties under this element's prefix. Each key loses
         * everything up to its first slash, and keys whose remainder holds a dot are skipped. With
         * override false, an existing key is kept, even one holding the text "null". For example,
         * merging "b/fontsize"=14 into an element with prefix "a/" adds "a/fontsize"=14 only when
         * that key is absent.
         */
        public void merge(LayoutElementSettings other, boolean override) {
            for (Map.Entry<String, String> stringStringEntry : other.getProperties().entrySet()) {
                String s = getPropertyWithoutPrefix(stringStringEntry.getKey());
                if (s.contains(".")) {
                    continue;
                }
                if (override) {
                    this.properties.put(prefix + s, stringStringEntry.getValue());
                } else if (this.properties.get(prefix + s) == null) {
                    this.properties.put(prefix + s, stringStringEntry.getValue());
                }
            }
        }

        /**
         * For a key with no slash, indexOf returns -1, so the whole key comes back unchanged.
         */
        private String getPropertyWithoutPrefix(String key) {
            int prefix = key.indexOf("/");
            return key.substring(prefix + 1);
        }

        /**
         * Passes true, which reaches AbsoluteSizeSpan as its dip flag, so sizes are read as dp.
         */
        public SpannableString apply(SpannableString spanable) {
            return apply(spanable, true);
        }


        /**
         * Each active style becomes one span over the whole text, and INCLUSIVE_INCLUSIVE also
         * covers text inserted later at either end. Colours and size are probed with the false
         * form, so defaults such as black text on white are not forced. The typeface check uses
         * the defaulting form, which never returns null, so a typeface span (the default family
         * when none is stored) is always added.
         */
        public SpannableString apply(SpannableString spannableString, boolean applyScale) {
            if (bold() != null && bold()) {
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (italic() != null && italic()) {
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (underlined() != null && underlined()) {
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (strikeThrough() != null && strikeThrough()) {
                spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (fontColor(false) != null) {
                spannableString.setSpan(new ForegroundColorSpan(fontColor()), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (backgroundColor(false) != null) {
                spannableString.setSpan(new BackgroundColorSpan(backgroundColor()), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            applyFontSize(spannableString, applyScale);
            if (typeface() != null) {
                spannableString.setSpan(new TypefaceSpan(typeface()), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            return spannableString;
        }

        /**
         * Adds a span only when a size is stored. That size already has scale applied in
         * fontSize(), and applyScale only goes to AbsoluteSizeSpan as its dip flag, choosing dp
         * for true and pixels for false. For example, a stored 14 at scale 1.5 gives a span of 21.
         */
        public void applyFontSize(SpannableString spannableString,boolean applyScale) {
            if (fontSize(false) != null) {
                spannableString.setSpan(new AbsoluteSizeSpan(fontSize(),applyScale), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        /**
         * Sets the given colour whatever the stored settings or the source calendar colour are.
         */
        public SpannableString applyFontColor(SpannableString spannableString, int color) {
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return spannableString;
        }

        /**
         * Unlike apply, adds a span only for an explicitly stored typeface, not for the default.
         */
        public SpannableString applyTypeFaceIfSet(SpannableString spannableString) {
            if (typeface(false) != null) {
                spannableString.setSpan(new TypefaceSpan(typeface()), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            return spannableString;
        }

        /**
         * Uses the size given by the caller, always in dp, with no scaling.
         */
        public void applyFontSize(SpannableString spannableString, int fontSize) {
            spannableString.setSpan(new AbsoluteSizeSpan(fontSize, true), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        public Integer fontColor() {
            return fontColor(true);
        }

        /**
         * With the source flag on and a source colour set, a stored colour is combined with it
         * through Utility.applyAlphaOfSecondColor, source colour first, and with nothing stored
         * the source colour itself is returned. Otherwise the result is the stored int, or black
         * when defaulting. A stored text that is not an integer makes Integer.valueOf throw
         * NumberFormatException.
         */
        public Integer fontColor(boolean defaultValue) {
            boolean using_source_calendar_color = fontColorUseSourceCalendarColor() && sourceCalendarColor != null;
            String value = properties.get(keyFontColor());
            if (value != null && !value.equals("null") && !value.isEmpty()) {
                if (using_source_calendar_color) return Utility.applyAlphaOfSecondColor(sourceCalendarColor, Integer.valueOf(value));
                return Integer.valueOf(value);
            }
            if (defaultValue) {
                if (using_source_calendar_color) return sourceCalendarColor;
                return Color.BLACK;
            }
            return null;
        }

        public Integer fontSize() {
            return fontSize(true);
        }

        /**
         * Returns the stored size times scale(), cut down to an int: 13 at scale 1.5 gives 19,
         * since 19.5 is truncated. With nothing stored and defaulting, 12 at scale 2.0 gives 24.
         * The false form also tells apply whether to add a size span.
         */
        public Integer fontSize(boolean defaultValue) {
            String value = properties.get(keyFontSize());
            if (value != null&& !value.equals("null") && !value.isEmpty() ) {
                return (int) (Integer.valueOf(value) * scale());
            }
            if (defaultValue) {
                return (int) (12 * scale());
            }
            return null;
        }

        public Integer fontSizeUnscaled() {
            return fontSizeUnscaled(true);
        }

        /**
         * Returns the raw stored size, ignoring scale, or 12 when nothing is stored and
         * defaulting.
         */
        public Integer fontSizeUnscaled(boolean defaultValue) {
            String value = properties.get(keyFontSize());
            if (value != null && !value.equals("null") && !value.isEmpty() ) {
                return Integer.valueOf(value);
            }
            if (defaultValue) {
                return 12;
            }
            return null;
        }

        /**
         * A null argument is ignored, so the scale cannot be cleared this way; once set, fontSize
         * uses the new factor on its next call.
         */
        public void setScale(Double scale) {
            if (scale != null && properties != null) {
                this.scale = scale;
            }
        }

        public Double scale() {
            return scale(true);
        }

        /**
         * An unset scale gives 1.0 when defaulting, so sizes stay as stored.
         */
        public Double scale(boolean defaultValue) {
            if (this.scale == null) {
                if (defaultValue) {
                    return 1d;
                }
                return null;
            }
            return scale;
        }

        public String typeface() {
            return typeface(true);
        }

        /**
         * Stored text is returned as is and later used as a TypefaceSpan family name.
         */
        public String typeface(boolean defaultValue) {
            String value = properties.get(keyTypeface());
            if (value != null && !value.equals("null") && !value.isEmpty()) {
                return value;
            }
            if (defaultValue) {
                return defaultTypeFace;
            }
            return null;
        }

        public Integer backgroundColor() {
            return backgroundColor(true);
        }

        /**
         * Follows the same rules as fontColor, but with white as the plain default, and the
         * background flag decides on the source colour.
         */
        public Integer backgroundColor(boolean defaultValue) {
            boolean using_source_calendar_color = backgroundColorUseSourceCalendarColor() && sourceCalendarColor != null;
            String value = properties.get(keyBackgroundColor());
            if (value != null && !value.equals("null") && !value.isEmpty()) {
                if (using_source_calendar_color) return Utility.applyAlphaOfSecondColor(sourceCalendarColor, Integer.valueOf(value));
                return Integer.valueOf(value);
            }
            if (defaultValue) {
                if (using_source_calendar_color) return sourceCalendarColor;
                return Color.WHITE;
            }
            return null;
        }

        public Boolean bold() {
            return bold(true);
        }

        /**
         * Boolean.valueOf gives true only for "true" in any letter case; the setters write "0" for
         * false, which parses to false.
         */
        public Boolean bold(boolean defaultValue) {
            String value = properties.get(keyBold());
            if (value != null && !value.equals("null") && !value.isEmpty()) {
                return Boolean.valueOf(value);
            }
            if (defaultValue) {
                return false;
            }
            return null;
        }

        public Boolean fontColorUseSourceCalendarColor() {
            return fontColorUseSourceCalendarColor(true);
        }

        /**
         * Read by fontColor; when this is false or unset, the source calendar colour is ignored
         * for text.
         */
        public Boolean fontColorUseSourceCalendarColor(boolean defaultValue) {
            String value = properties.get(keyFontUseSourceCalendarColor());
            if (value != null && !value.equals("null") && !value.isEmpty()) {
                return Boolean.valueOf(value);
            }
            if (defaultValue) {
                return false;
            }
            return null;
        }

        public Boolean backgroundColorUseSourceCalendarColor() {
            return backgroundColorUseSourceCalendarColor(true);
        }

        /**
         * Read by backgroundColor to decide whether the source calendar colour replaces or
         * combines with the background.
         */
        public Boolean backgroundColorUseSourceCalendarColor(boolean defaultValue) {
            String value = properties.get(keyBackgroundUseSourceCalendarColor());
            if (value != null && !value.equals("null") && !value.isEmpty()) {
                return Boolean.valueOf(value);
            }
            if (defaultValue) {
                return false;
            }
            return null;
        }

        public Boolean underlined() {
            return underlined(true);
        }

        /**
         * Read by apply, which adds an UnderlineSpan when this is true.
         */
        public Boolean underlined(boolean defaultValue) {
            String value = properties.get(keyUnderlined());
            if (value != null && !value.equals("null") && !value.isEmpty()) {
                return Boolean.valueOf(value);
            }
            if (defaultValue) {
                return false;
            }
            return null;
        }

        public Boolean strikeThrough() {
            return strikeThrough(true);
        }

        /**
         * Read by apply, which adds a StrikethroughSpan when this is true.
         */
        public Boolean strikeThrough(boolean defaultValue) {
            String value = properties.get(keyStrikeThrough());
            if (value != null && !value.equals("null") && !value.isEmpty()) {
                return Boolean.valueOf(value);
            }
            if (defaultValue) {
                return false;
            }
            return null;
        }

        public Boolean italic() {
            return italic(true);
        }

        /**
         * Read by apply, which adds an italic StyleSpan when this is true.
         */
        public Boolean italic(boolean defaultValue) {
            String value = properties.get(keyItalic());
            if (value != null && !value.equals("null") && !value.isEmpty()) {
                return Boolean.valueOf(value);
            }
            if (defaultValue) {
                return false;
            }
            return null;
        }


        /**
         * Stores the decimal text of the int, so opaque red 0xFFFF0000 is stored as "-65536".
         */
        public void setFontColor(int fontColor) {
            this.properties.put(keyFontColor(), String.valueOf(fontColor));
        }

        /**
         * A null typeface is stored as null and then reads back as unset.
         */
        public void setTypeface(String typeface) {
            this.properties.put(keyTypeface(), typeface);
        }

        /**
         * Stores the unscaled size; the scale is applied only when reading through fontSize.
         */
        public void setFontSize(int fontSize) {
            this.properties.put(keyFontSize(), String.valueOf(fontSize));
        }

        public void setBackgroundColor(int backgroundColor) {
            this.properties.put(keyBackgroundColor(), String.valueOf(backgroundColor));
        }

        /**
         * Writes "true" or "0", and both read back correctly through Boolean.valueOf.
         */
        public void setBold(boolean bold) {
            this.properties.put(keyBold(), bold ? "true" : "0");
        }

        public void setUnderlined(boolean underlined) {
            this.properties.put(keyUnderlined(), underlined ? "true" : "0");
        }

        /**
         * Turning this on makes fontColor follow the colour given to setSourceCalendarColor.
         */
        public void setFontUseSourceCalendarColor(boolean fontUseSourceCalendarColor) {
            this.properties.put(keyFontUseSourceCalendarColor(), fontUseSourceCalendarColor ? "true" : "0");
        }

        public void setBackgroundUseSourceCalendarColor(boolean backgroundUseSourceCalendarColor) {
            this.properties.put(keyBackgroundUseSourceCalendarColor(), backgroundUseSourceCalendarColor ? "true" : "0");
        }

        public void setStrikeThrough(boolean strikeThrough) {
            this.properties.put(keyStrikeThrough(), strikeThrough ? "true" : "0");
        }

        public void setItalic(boolean italic) {
            this.properties.put(keyItalic(), italic ? "true" : "0");
        }

        /**
         * Each key method joins the current prefix with a FontProperties name, so the keys change
         * when setIdentifier changes the prefix.
         */
        public String keyFontColor() {
            return prefix + FontProperties.Fontcolor;
        }

        public String keyFontSize() {
            return prefix + FontProperties.Fontsize;
        }

        public String keyBackgroundColor() {
            return prefix + FontProperties.Backgroundcolor;
        }

        public String keyBold() {
            return prefix + FontProperties.Bold;
        }

        public String keyFontUseSourceCalendarColor() {
            return prefix + FontProperties.FontColorUseSourceCalendarColor;
        }

        public String keyBackgroundUseSourceCalendarColor() {
            return prefix + FontProperties.BackgroundColorUseSourceCalendarColor;
        }

        public String keyUnderlined() {
            return prefix + FontProperties.Underlined;
        }

        public String keyStrikeThrough() {
            return prefix + FontProperties.Strikethrough;
        }

        public String keyItalic() {
            return prefix + FontProperties.Italic;
        }

        public String keyTypeface() {
            return prefix + FontProperties.Typeface;
        }

        public Integer getSourceCalendarColor() {
            return sourceCalendarColor;
        }

        /**
         * Takes effect on the next colour read; null turns off the source-colour path even when
         * the flags are on.
         */
        public void setSourceCalendarColor(Integer sourceCalendarColor) {
            this.sourceCalendarColor = sourceCalendarColor;
        }
    }

    /**
     * Property names as stored in keys, given by toString; Uppercase has no getter, setter or key
     * method in LayoutElementSettings.
     */
    enum FontProperties {
        Fontcolor("fontcolor"),
        Fontsize("fontsize"),
        Backgroundcolor("backgroundcolor"),
        Bold("bold"),
        Uppercase("uppercase"), Italic("italic"),
        Strikethrough("strikethrough"), Underlined("underlined"), Typeface("typeface")
        , FontColorUseSourceCalendarColor("fontcolor_use_source_calendar_color")
        , BackgroundColorUseSourceCalendarColor("backgroundcolor_use_source_calendar_color");


        private final String property;

        FontProperties(String s) {
            property = s;
        }

        /**
         * Key building depends on this returning the lower-case storage name rather than the
         * constant name.
         */
        public String toString() {
            return property;
        }
    }

    /**
     * Replaces any settings already cached for the id.
     */
    public void putSettings(Integer widgetId, WidgetInstanceSettings s) {
        cachedSettings.put(widgetId, s);
    }

    /**
     * Returns null for an id that is not cached; unlike getOrCreateWidgetSettings, it never builds
     * settings.
     */
    public WidgetInstanceSettings getSettings(Integer widgetId) {
        if (hasSettings(widgetId)) return cachedSettings.get(widgetId);
        return null;
    }

    public boolean hasSettings(Integer widgetId) {
        return cachedSettings.containsKey(widgetId);
    }

    public void clearSettings(Integer widgetId) {
        cachedSettings.remove(widgetId);
    }

    public void clearAllSettings() {
        cachedSettings.clear();
    }

    /**
     * Builds settings through the configured factory only on a cache miss and keeps them, so later
     * calls return the same object until the entry is cleared or reloaded.
     */
    public WidgetInstanceSettings getOrCreateWidgetSettings(Context context, Integer widgetId) {
        if (hasSettings(widgetId)) return cachedSettings.get(widgetId);
        WidgetInstanceSettings value = AppConfigurationProvider.get().getWidgetInstanceSettingsFactory().create(context, widgetId);
        cachedSettings.put(widgetId, value);
        return value;
    }


    /**
     * Drops each cached widget's remote view while keeping the settings themselves.
     */
    public void invalidateWidgetRemoteViews() {
        for (Map.Entry<Integer, WidgetInstanceSettings> entry : cachedSettings.entrySet()) {
            entry.getValue().setWidgetRemoteView(null);
        }

    }

    /**
     * Checks only widgets that are already cached, in HashMap iteration order, so widgets not yet
     * loaded are not reported.
     */
    public int[] getWidgetIdsWithMonthCalendarEnabled() {
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<Integer, WidgetInstanceSettings> entry : cachedSettings.entrySet()) {
            if (entry.getValue().isMonthCalendarShow()) {
                ids.add(entry.getKey());
            }
        }
        return toIntArray(ids);
    }

    /**
     * Does the same as clearAllSettings.
     */
    public void clearSettingsCache() {
        cachedSettings.clear();
    }

    /**
     * Unboxes each element; a null element throws NullPointerException.
     */
    int[] toIntArray(List<Integer> list) {
        int[] ret = new int[list.size()];
        int i = 0;
        for (Integer e : list)
            ret[i++] = e.intValue();
        return ret;
    }

    /**
     * Always rebuilds the settings from the factory and replaces the cached entry, so later
     * lookups see the new object.
     */
    public void reloadWidgetSettings(Context context, Integer widgetId) {
        WidgetInstanceSettings value = AppConfigurationProvider.get().getWidgetInstanceSettingsFactory().create(context, widgetId);

        cachedSettings.put(widgetId, value);
    }

    /**
     * Writes the element's style as a template: the widget column is 0, the layout row _id is
     * bound to the first placeholder, then key and value follow.
     */
    public void saveAsTemplate(SQLiteDatabase db,int _id, LayoutElementSettings s) {
        saveProperty(db,_id,s, "insert or replace into property (category,property_2_widget,property_2_layout,key,value) values ('layout',0,?,?,?);");

    }

    /**
     * Simple-setting form; the key is the explicit key when one is set, else the identifier's.
     */
    public void saveAsTemplate(SQLiteDatabase db,int _id, SimpleSetting s) {
        saveProperty(db,_id ,s.getIdentifier(),s.getValue(), "insert or replace into property (category,property_2_widget,property_2_layout,key,value) values ('layout',0,?,?,?);");

    }

    /**
     * Same as saveAsTemplate, but under the 'general_property' category.
     */
    public void saveAsGeneralTemplate(SQLiteDatabase db,int _id, SimpleSetting s) {
        saveProperty(db,_id ,s.getIdentifier(),s.getValue(), "insert or replace into property (category,property_2_widget,property_2_layout,key,value) values ('general_property',0,?,?,?);");

    }


    /**
     * Opens its own database through CalendarDatabaseHelper and closes it in finally; being
     * synchronized, it never runs alongside the other synchronized methods of the singleton.
     */
    public synchronized void save(Context context,int widget_instance_id, SimpleSetting s) {
        SQLiteDatabase db = null;

        try {
            CalendarDatabaseHelper ch = new CalendarDatabaseHelper(context);
            db = ch.getWritableDatabase();
            saveAsWidgetProperty(db,widget_instance_id,s);
        } finally {
            if (db != null)
                db.close();
        }

    }

    /**
     * Like the synchronized save, but stores the value under the 'layout' category instead of
     * 'widget_property'.
     */
    public synchronized void saveAsLayoutProperty(Context context,int widget_instance_id, SimpleSetting s) {
        SQLiteDatabase db = null;

        try {
            CalendarDatabaseHelper ch = new CalendarDatabaseHelper(context);
            db = ch.getWritableDatabase();
            saveAsWidgetLayoutProperty(db,widget_instance_id,s);
        } finally {
            if (db != null)
                db.close();
        }

    }

    /**
     * Uses the caller's open database and leaves it open; exceptions from the write are caught, so
     * the call returns normally even when nothing was stored.
     */
    public void saveAsLayoutProperty(SQLiteDatabase db,int widget_instance_id, SimpleSetting s) {
            try {
                saveAsWidgetLayoutProperty(db,widget_instance_id,s);
            }catch (Exception ex){

            }
    }

    /**
     * The widget row id comes from a subquery on the instance id bound to the first placeholder;
     * when no widget matches, the subquery yields NULL for property_2_widget.
     */
    public void saveAsWidgetProperty(SQLiteDatabase db,int _id, SimpleSetting s) {

        saveProperty(db,_id ,s.getIdentifier(),s.getValue(), "insert or replace into property (category,property_2_layout,property_2_widget,key,value) values ('widget_property',0,(select _id from widget where widget_instance_id=?),?,?);");


    }
    /**
     * Same as saveAsWidgetProperty, but under the 'layout' category.
     */
    public void saveAsWidgetLayoutProperty(SQLiteDatabase db,int _id, SimpleSetting s) {

        saveProperty(db,_id ,s.getIdentifier(),s.getValue(), "insert or replace into property (category,property_2_layout,property_2_widget,key,value) values ('layout',0,(select _id from widget where widget_instance_id=?),?,?);");


    }

    /**
     * The from_property_widget text is bound to the category column, first of four placeholders,
     * followed by instance id, key and value.
     */
    public void copyProperty(SQLiteDatabase db,int widget_instance_id, SimpleSetting s,String from_property_widget) {

        copyProperty(db,widget_instance_id ,s.getIdentifier(),s.getValue(),from_property_widget, "insert or replace into property (category,property_2_layout,property_2_widget,key,value) values (?,0,(select _id from widget where widget_instance_id=?),?,?);");


    }


    /**
     * Opens and closes its own database; unlike the simple-setting save, this method is not
     * synchronized.
     */
    public void save(Context context,int widget_instance_id, LayoutElementSettings s) {
        SQLiteDatabase db = null;

        try {
            CalendarDatabaseHelper ch = new CalendarDatabaseHelper(context);
            db = ch.getWritableDatabase();
            saveProperty(db,widget_instance_id, s, "insert or replace into property (category,property_2_layout,property_2_widget,key,value) values ('layout',0,(select _id from widget where widget_instance_id=?),?,?);");
        } finally {
            if (db != null)
                db.close();
        }

    }

    /**
     * Uses the caller's database and leaves it open; exceptions are caught and dropped.
     */
    public void save(SQLiteDatabase db,int widget_instance_id, LayoutElementSettings s) {
        try {
            saveProperty(db,widget_instance_id, s, "insert or replace into property (category,property_2_layout,property_2_widget,key,value) values ('layout',0,(select _id from widget where widget_instance_id=?),?,?);");
        }catch (Exception ex){

        }
    }

    /**
     * Each getter is called with false, so unset values come back as null. String.valueOf turns
     * them into "null", which saveProperty skips. The font size is written unscaled, so a stored
     * 12 stays 12 at any scale. Scale and uppercase are not written here.
     */
    private void saveProperty(SQLiteDatabase db, int widget_instance_id,LayoutElementSettings s, String upsert) {
        // Each property runs as its own statement, and no transaction is opened here.
        saveProperty(db, widget_instance_id,s.keyFontColor(), String.valueOf(s.fontColor(false)), upsert);
        saveProperty(db, widget_instance_id,s.keyFontSize(), String.valueOf(s.fontSizeUnscaled(false)), upsert);
        saveProperty(db, widget_instance_id, s.keyBackgroundColor(), String.valueOf(s.backgroundColor(false)), upsert);
        saveProperty(db, widget_instance_id, s.keyBold(), String.valueOf(s.bold(false)), upsert);
        saveProperty(db, widget_instance_id, s.keyItalic(), String.valueOf(s.italic(false)), upsert);
        saveProperty(db, widget_instance_id, s.keyUnderlined(), String.valueOf(s.underlined(false)), upsert);
        saveProperty(db, widget_instance_id, s.keyStrikeThrough(), String.valueOf(s.strikeThrough(false)), upsert);
        saveProperty(db, widget_instance_id, s.keyTypeface(), String.valueOf(s.typeface(false)), upsert);
        saveProperty(db, widget_instance_id, s.keyFontUseSourceCalendarColor(), String.valueOf(s.fontColorUseSourceCalendarColor(false)), upsert);
        saveProperty(db, widget_instance_id, s.keyBackgroundUseSourceCalendarColor(), String.valueOf(s.backgroundColorUseSourceCalendarColor(false)), upsert);
    }

    /**
     * Binds instance id, key and value in that order, so the upsert needs exactly three
     * placeholders in that order. A cleared value is skipped rather than deleted, so an older row
     * stays in the table.
     */
    public void saveProperty(SQLiteDatabase db, int widget_instance_id, String key, String value, String upsert) {
        if (key != null && !key.isEmpty() && value != null && !value.equals("null") && !value.isEmpty()) {
            db.execSQL(upsert, new String[]{String.valueOf(widget_instance_id), key, value});
        }

    }

    /**
     * Same skip rule as saveProperty, but with four bound values, the first going to the category
     * placeholder.
     */
    private void copyProperty(SQLiteDatabase db, int widget_instance_id, String key, String value, String property_2_widget, String upsert) {
        if (key != null && !key.isEmpty() && value != null && !value.equals("null") && !value.isEmpty()) {
            db.execSQL(upsert, new String[]{property_2_widget, String.valueOf(widget_instance_id), key, value});
        }

    }

    /**
     * Reads the element's rows plus the scaling row for the widget and wraps them.
     */
    public LayoutElementSettings loadSetting(Context context, int widgetId, LayoutSettingIdentifier keyPrefix) {
        Map<String, String> load = load(context, widgetId, keyPrefix);
        return new LayoutElementSettings(keyPrefix, load);
    }

    public LayoutElementSettings loadSetting(SQLiteDatabase db, int widgetId, LayoutSettingIdentifier keyPrefix) {
        Map<String, String> load = load(db, widgetId, keyPrefix);
        return new LayoutElementSettings(keyPrefix, load);
    }

    /**
     * Merges the first element with the rest.
     */
    public LayoutElementSettings loadSetting(Context context, int widgetId, LayoutSettingIdentifier keyPrefix, LayoutSettingIdentifier... keys) {

        // Loads each extra element separately, one database open per element, and merges without
        // override. The first element keeps its own values, and the extras only fill gaps, earlier
        // extras winning over later ones. For example, an unset fontsize with keys[0] at 14 and
        // keys[1] at 16 ends as 14.
        LayoutElementSettings firstLayoutElementSetting = new LayoutElementSettings(keyPrefix, load(context, widgetId, keyPrefix));

        for (int i = 0; i < keys.length; i++) {
            firstLayoutElementSetting.merge(new LayoutElementSettings(keys[i], load(context, widgetId, keys[i])), false);
        }
        return firstLayoutElementSetting;
    }

    public synchronized LayoutElementSettings loadSetting(Map<String, String> map, LayoutSettingIdentifier keyPrefix, LayoutSettingIdentifier... keys) {

        // Same merge order as the database form, but the values come from a map already in memory,
        // such as the result of loadAllWidgetSettings.
        LayoutElementSettings firstLayoutElementSetting = new LayoutElementSettings(keyPrefix, load(map, keyPrefix));

        for (int i = 0; i < keys.length; i++) {
            firstLayoutElementSetting.merge(new LayoutElementSettings(keys[i], load(map, keys[i])), false);
        }
        return firstLayoutElementSetting;
    }

    /**
     * Always puts the scaling entry, with a null value when it is absent; only keys starting with
     * the element identifier and a slash are copied.
     */
    private synchronized Map<String, String> load(Map<String, String> properties, LayoutSettingIdentifier keyPrefix) {

        Map<String, String> l = new HashMap<>();
        String elementprefix = keyPrefix.getIdentifier() + "/";
        l.put(Settings.Scaling.toString(), properties.get(Settings.Scaling.toString()));
        for (Map.Entry<String, String> stringStringEntry : properties.entrySet()) {
            if (stringStringEntry.getKey().startsWith(elementprefix)) {
                l.put(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
        }
        return l;
    }

    public String loadSetting(Context context, int widgetId, SimpleSettingIdentifier keyPrefix) {
        return load(context, widgetId, keyPrefix);
    }

    /**
     * An empty result (no row) gives the default, and so does a stored empty string.
     */
    public String loadSetting(Context context, int widgetId, SimpleSettingIdentifier keyPrefix, String defaultValue) {
        String load = load(context, widgetId, keyPrefix);
        return !load.equals("")?
        load:defaultValue;
    }

    /**
     * Uses the whole map unfiltered, unlike the varargs form, so keys of other elements stay in
     * it.
     */
    public LayoutElementSettings loadSetting(Map<String, String> map, LayoutSettingIdentifier keyPrefix) {
        return new LayoutElementSettings(keyPrefix, map);
    }


    /**
     * Only a missing key gives the default; unlike the database form, a stored empty string is
     * returned as is.
     */
    public String loadSetting(Map<String, String> properties, SimpleSettingIdentifier keyPrefix, String defaultValue) {

        String l = properties.get(keyPrefix.getIdentifier());
        return l != null ? l : defaultValue;
    }

    public String loadSetting(Map<String, String> properties, SimpleSettingIdentifier keyPrefix) {

        return properties.get(keyPrefix.getIdentifier());
    }


    /**
     * Reads through the caller's open database; an empty result gives the default.
     */
    public String loadSetting(SQLiteDatabase db, int widgetId, SimpleSettingIdentifier keyPrefix, String defaultValue) {
        String load = load(db, widgetId, keyPrefix);
        return !load.equals("")?
                load:defaultValue;
    }

    /**
     * Loads every property row of the widget into a key-to-value map, where a duplicate key keeps
     * the last row read.
     */
    public synchronized Map<String, String> loadAllWidgetSettings(Context context, int widgetId) {
        Map<String, String> l = new HashMap<String, String>();

        SQLiteDatabase db = null;
        try {
            CalendarDatabaseHelper ch = new CalendarDatabaseHelper(context);
            db = ch.getReadableDatabase();
            Cursor cursor = db.rawQuery("select key, value from property where property_2_widget=(Select _id from widget where widget_instance_id=?);", new String[]{String.valueOf(widgetId)});
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    l.put(cursor.getString(0), cursor.getString(1));
                    cursor.moveToNext();
                }
            } else {
                cursor.close();
                // No stored properties for this widget: fall back to the bundled default configuration
                BackupManagerImpl backupManager = new BackupManagerImpl(context, getInstance());
                return backupManager.readFileFromAssets("home_white.config");
            }
            cursor.close();
            db.close();


        } finally {
            if (db != null)
                db.close();
        }
        return l;
    }


    /**
     * Returns an empty map when there is no context. The LIKE pattern is the identifier followed
     * by "/%", which matches all of the element's keys, while the scaling row comes in through the
     * separate equality test.
     */
    private synchronized Map<String, String> load(Context context, int widgetId, LayoutSettingIdentifier keyPrefix) {
        Map<String, String> l = new HashMap<String, String>();
        if (context == null) return l;
        SQLiteDatabase db = null;

        try {
            CalendarDatabaseHelper ch = new CalendarDatabaseHelper(context);
            db = ch.getReadableDatabase();
            Cursor cursor = db.rawQuery("select key,value from property where (key like ? or key = ?) and property_2_widget=(Select _id from widget where widget_instance_id=?);", new String[]{keyPrefix.getIdentifier() + "/%", Settings.Scaling.toString(), String.valueOf(widgetId)});
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    l.put(cursor.getString(0), cursor.getString(1));
                    cursor.moveToNext();
                }
            }
            cursor.close();

        } finally {
            if (db != null)
                db.close();
        }
        return l;
    }

    /**
     * Uses the caller's database and leaves it open; only the cursor is closed.
     */
    public synchronized Map<String, String> load(SQLiteDatabase db, int widget_instance_id, LayoutSettingIdentifier keyPrefix) {
        Map<String, String> l = new HashMap<String, String>();

        Cursor cursor = db.rawQuery("select key,value from property where (key like ? or key = ?) and property_2_widget=(Select _id from widget where widget_instance_id=?);", new String[]{keyPrefix.getIdentifier() + "/%", Settings.Scaling.toString(), String.valueOf(widget_instance_id)});
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                l.put(cursor.getString(0), cursor.getString(1));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return l;
    }

    /**
     * Returns "" when there is no context or no row; limit 1 takes a single row if several share
     * the key.
     */
    private synchronized String load(Context context, int widgetId, SimpleSettingIdentifier keyPrefix) {
        String l = "";
        if (context == null) return l;
        SQLiteDatabase db = null;

        try {
            CalendarDatabaseHelper ch = new CalendarDatabaseHelper(context);
            db = ch.getReadableDatabase();
            Cursor cursor = db.rawQuery("select value from property where key = ? and property_2_widget=(Select _id from widget where widget_instance_id=?) limit 1;", new String[]{keyPrefix.getIdentifier(), String.valueOf(widgetId)});
            if (cursor.moveToFirst()) {

                l = cursor.getString(0);
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        return l;
    }

    /**
     * Works on a database owned by the caller and returns "" for a null database or when no row
     * matches.
     */
    private String load(SQLiteDatabase db, int widgetId, SimpleSettingIdentifier keyPrefix) {
        String l = "";
        if (db == null) return l;


        Cursor cursor = db.rawQuery("select value from property where key = ? and property_2_widget=(Select _id from widget where widget_instance_id=?) limit 1;", new String[]{keyPrefix.getIdentifier(), String.valueOf(widgetId)});
        if (cursor.moveToFirst()) {

            l = cursor.getString(0);
        }
        cursor.close();
        return l;
    }

    /**
     * One key with a text value; a key given directly takes the place of the identifier's key when
     * saving.
     */
    public static class SimpleSetting<T> {
        String key = null;
        SimpleSettingIdentifier setting;
        String value = null;

        public SimpleSetting(SimpleSettingIdentifier setting) {
            this.setting = setting;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * With the (String, String) constructor, setting stays null and the explicit key is used.
         */
        public String getIdentifier() {
            return key == null ? setting.getIdentifier() : key;
        }

        public SimpleSetting(SimpleSettingIdentifier setting, String value) {
            this.setting = setting;
            this.value = value;
        }

        public SimpleSetting(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

}
