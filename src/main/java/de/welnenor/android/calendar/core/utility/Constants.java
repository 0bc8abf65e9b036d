/*
 * Holds fixed values shared by a calendar widget code base: default colors, setting defaults kept
 * as numbers, booleans or text, negative sentinel ids, service base addresses, and tables that
 * turn a number or index into an Android resource id. Class initialization runs the field
 * initializers from top to bottom, so a field can read only the fields declared above it. Most
 * scalar fields are public static but not final, so any class can reassign them and every later
 * reader sees the new value. The lists index a six-row, seven-column month grid and 48 timeline
 * slots. The maps take a radius 0–50, a progress 0–100 or a day 1–31.
 */
package de.welnenor.android.calendar.core.utility;

import android.graphics.Color;

import de.welnenor.android.calendar.core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and read straight from the field, with no accessor in between. An
 * assignment to a non-final field from any class therefore changes the value for all code that
 * reads it afterwards.
 */
public class Constants {

    /**
     * Color.rgb packs three 0–255 channels into one ARGB int and fixes alpha at 255, so the color
     * is fully opaque. The three fields here are final but are not compile-time constants, because
     * each initializer calls a method. Each is evaluated once, when the class initializes.
     */
    public static final int SIMPLE_LAYOUT_PROGRESS_COLOR = Color.rgb(133, 179, 120);
    /**
     * All three channels are 228, so this is a neutral light grey. Any rgb(n, n, n) is grey, and a
     * higher n gives a lighter shade.
     */
    public static final int SIMPLE_LAYOUT_PROGRESS_BACKGROUND_COLOR = Color.rgb(228, 228, 228);
    /**
     * Equal channels again, at 185, so this grey is darker than the progress background above it.
     */
    public static final int SIMPLE_LAYOUT_BADGE_SOON = Color.rgb(185, 185, 185);

    /**
     * A full base address with scheme and host. YCW_URL below holds only a scheme.
     */
    public static String THEME_URL = "http://203.0.113.10";
    /** Start of the task backend's URLs, host follows: "https://", or e.g. "http://127.0.0.1:8080/" for a local stand-in. */
    public static String YCW_URL = "https://";
    /**
     * The only address field that starts as null, so a read gets null until some code assigns it.
     * Java string concatenation with a null reference inserts the four letters null rather than
     * throwing.
     */
    public static String GOOGLE_TASKS_ROOT_URL = null;
    /**
     * The path ends in a segment with no trailing slash, so a sub-path appended to it has to start
     * with a slash to form a further path segment.
     */
    public static String MICROSOFT_GRAPH_URL = "https://graph.microsoft.com/v1.0/me";

    /**
     * Opaque accent color. EVENT_POSITION_COLOR and CONTACT_EVENTS_SOURCE_COLOR copy this int
     * during class initialization. An int is copied by value, so a later reassignment of
     * ACCENT_COLOR does not reach those two fields.
     */
    public static int ACCENT_COLOR = Color.rgb(255, 64, 129);
    
    /**
     * A negative id, -5, which differs from the preview ids below (-6 and -10000). An equality
     * test against it therefore singles out exactly one case.
     */
    public static int WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION = -5;

    /**
     * This scaling factor is kept as text, unlike the float TIMELINE_SCALING. A reader has to
     * parse it first: Float.parseFloat gives 0.85f, and a value of 40 scaled by it becomes 34.0.
     */
    public static String CALENDARDAY_WIDTH_SCALING = "0.85";

    /**
     * One character written as a Unicode escape. Java resolves the escape before it reads the
     * literal, so the string has length 1.
     */
    public static String NAVIGATION_SIGN= "\u21B6";

    /**
     * PREVIEW_WIDGET_ID and PREVIEW_WIDGET_ID_RANGE both hold -6, so a test against either one
     * matches the same id. -10000 lies far from both of them and from -5.
     */
    public static int PREVIEW_WIDGET_ID = -6;
    public static int PREVIEW_WIDGET_ID_LIMITED_DETAILS = -10000;
    /**
     * The height is in density-independent pixels. Android turns dp into pixels as dp × density,
     * so 260 dp becomes 520 px at density 2.0 and 780 px at density 3.0.
     */
    public static int PREVIEW_LAYOUT_HEIGHT_IN_DP = 260;
    public static int PREVIEW_WIDGET_ID_RANGE = -6;

    /**
     * Negative event ids: -99 here and -100 below. Because they differ, an equality check can tell
     * the two special entries apart.
     */
    public static int PROMOTION_EVENT_ID = -99;

    public static int CHANGELOG_EVENT_ID = -100;

    /**
     * Declared as long, so arithmetic that mixes it with an int count promotes that count to long
     * and runs in 64 bits. The cap itself is 150.
     */
    public static long TASK_SYNC_MAX_AMOUNT_OF_EVENTS = 150;

    /**
     * Written as a raw signed int instead of being built from channels with Color.rgb, so its
     * channels cannot be read straight from the source.
     */
    public static int TEST_PHASE_EXPIRED_COLOR = -7829368;

    /**
     * 3 dp, which becomes 6 px at density 2.0 by the dp × density rule.
     */
    public static int PROGRESSBAR_HEIGHT_IN_DP = 3;
    public static int GENERAL_SETTINGS = 0;
    public static int UNKNOWN_VERSION = -1;
    /**
     * Whole-day periods. To compare them with epoch milliseconds, multiply by 86,400,000: 14 days
     * is 1,209,600,000 ms and still fits in an int. 25 days would be 2,160,000,000 ms, which is
     * above Integer.MAX_VALUE, so longer periods need long arithmetic.
     */
    public static int TEST_PHASE_IN_DAYS = 14;
    public static int TEST_PHASE_EXTENSION_TIME_IN_DAYS = 3;
    public static int TEST_PHASE_EXTENSION_TIME_FOR_POPUP_IN_DAYS = 2;
    public static int RATE_OF_INTERSTITIAL = 20;
    /**
     * Multiplying by 60,000 turns 60 minutes into 3,600,000 ms.
     */
    public static int EVENT_HAPPEN_SOON_TIME_IN_MINUTES = 60;
    public static int DEFAULT_ICON_COLOR = Color.rgb(148,148,148);
    /**
     * An ARGB value of 0 has alpha 0, so it is fully transparent. DEFAULT_WEEK_BACKGROUND_COLOR,
     * DEFAULT_WIDGET_BORDER_COLOR and TIMELINE_BACKGROUND_COLOR share this value.
     */
    public static int DEFAULT_GRID_COLOR = 0;
    public static int DEFAULT_WEEK_BACKGROUND_COLOR = 0;
    /**
     * Alpha 240 out of 255 is nearly opaque. Alpha sits in the top byte, so any alpha above 127
     * sets the sign bit and makes the packed int negative, as it does here.
     */
    public static int DEFAULT_MONTH_EVENT_INDICATOR_COLOR = Color.argb(240,200,200,200);
    public static int DEFAULT_WIDGET_BORDER_COLOR = 0;
    /**
     * Two keys joined by a comma in one string. Splitting on ',' yields "7" and then "1", and both
     * stay text until they are parsed.
     */
    public static String DEFAULT_WEEKEND_DAYS_KEYS = "7,1";
    /**
     * Alpha 10 over black covers about 4 percent (10 / 255), a very faint shade.
     */
    public static int DEFAULT_WEEKEND_BACKGROUND = Color.argb(10,0,0,0);
    /**
     * A suffix rather than a complete key. Appending it to a base name such as "agenda" yields
     * "agenda_single_line".
     */
    public static String SINGLE_LINE_SUFFIX = "_single_line";
    /**
     * The value is the key text itself, not a setting value.
     */
    public static String DETAILS_RIGHT_ALIGN_KEY = "right_aligned";
    /**
     * The list item defaults from here on are strings such as "true", "false" or digits.
     * Boolean.parseBoolean reads "true" in any letter case as true, and any other text, null
     * included, as false.
     */
    public static String LISTITEM_BACKGROUND_ENABLED = "false";
    public static String LISTITEM_DIVIDE = "true";
    public static String LISTITEM_INCREASE_SPACE_BETWEEN_LISTITEMS = "false";
    public static String LISTITEM_BACKGROUND_TODAY_USE_SOURCE_CALENDAR_COLOR = "false";
    public static String LISTITEM_BACKGROUND_USE_SOURCE_CALENDAR_COLOR = "false";
    /**
     * The bounds 0 and 50 equal the smallest and largest keys of every RADIUS_* map below. A
     * radius clamped to this range therefore always finds a drawable.
     */
    public static int LISTITEM_MIN_BORDER_RADIUS = 0;
    public static int LISTITEM_MAX_BORDER_RADIUS = 50;
    /**
     * Parsed, the default 10 lies inside 0–50 and selects rad10 from RADIUS_LAYOUTS.
     */
    public static String LISTITEM_BORDER_RADIUS = "10";
    public static String LISTITEM_HEIGHT = "40";
    /**
     * These colors are stored as the decimal text of the packed ARGB int. Alpha 25 over black is
     * 25 × 16,777,216 = 419,430,400, so the string is "419430400", and Integer.parseInt turns it
     * back into the same color int.
     */
    public static String LISTITEM_BACKGROUND_COLOR = String.valueOf(Color.argb(25, 0, 0, 0));
    /**
     * Alpha 50 gives 838,860,800, and alpha 55 on the next line gives 922,746,880. All three are
     * positive because each alpha is below 128.
     */
    public static String LISTITEM_BACKGROUND_COLOR_AGENDA_DAY = String.valueOf(Color.argb(50, 0, 0, 0));
    public static String LISTITEM_BACKGROUND_COLOR_TODAY = String.valueOf(Color.argb(55, 0, 0, 0));
    /**
     * Among the list item flag defaults in this block, only this one and LISTITEM_DIVIDE are
     * "true".
     */
    public static String LISTITEM_BACKGROUND_COLOR_CURRENT_USE_TODAY_SETTINGS = "true";
    public static String LISTITEM_HIDE_WIDGET_BACKGROUND = "false";
    public static String LISTITEM_EVENT_ONLY = "false";
    /**
     * The row height default is digits in text form. Integer.parseInt("45") gives 45, and the code
     * here attaches no unit to it.
     */
    public static String MONTH_CALENDAR_ROW_HEIGHT_DEFAULT = "45";
    public static String MONTH_CALENDAR_KEEP_PAST_EVENT_INDICATORS = "false";
    public static String MONTH_CALENDAR_SHOW_INDICATORS_OF_NEIGHBOR_MONTH = "false";
    public static String AGENDA_DAYS_SHOW_RANGE_OF_EVENT = "false";
    public static String AGENDA_DAYS_INCREASE_PADDING = "false";
    public static String AGENDA_DAYS_ALIGN_TO_LEFT = "false";
    public static String AGENDA_DAYS_REPEAT_AGENDA_DATE = "false";
    /**
     * Kept as text, while the timeline fields that follow are primitive booleans, ints and a float
     * that need no parsing.
     */
    public static String TIMELINE_ENABLED = "false";
    public static boolean TIMELINE_FONT_COLOR_USE_SOURCE_CALENDAR_COLOR = false;
    public static boolean TIMELINE_BACKGROUND_COLOR_USE_SOURCE_CALENDAR_COLOR = false;
    /**
     * Alpha 153 out of 255 is about 60 percent coverage over a dark grey. Because alpha is above
     * 127, this int is negative.
     */
    public static int TIMELINE_FONT_COLOR = Color.argb(153,85,85,85);
    public static int TIMELINE_BACKGROUND_COLOR = 0;
    public static int TIMELINE_EVENT_BACKGROUND_COLOR = (Color.argb(190, 204, 204, 204));
    public static int TIMELINE_EVENT_FONT_COLOR = Color.WHITE;
    public static boolean TIMELINE_EVENT_FONT_COLOR_USE_SOURCE_CALENDAR_COLOR = false;
    /**
     * The only timeline "use source calendar color" default that is true. The three similar
     * timeline flags nearby are all false.
     */
    public static boolean TIMELINE_EVENT_BACKGROUND_COLOR_USE_SOURCE_CALENDAR_COLOR = true;
    /**
     * Same channels as ACCENT_COLOR, because Color.rgb also fixes alpha at 255, so the two ints
     * are equal at start. This field is written out on its own, so it keeps its value if
     * ACCENT_COLOR is reassigned later.
     */
    public static int TIMELINE_CURRENT_TIME_INDICATOR_COLOR = (Color.argb(255, 255, 64, 129));
    /**
     * A plain float factor: 100 scaled by it gives 80.0.
     */
    public static float TIMELINE_SCALING = 0.80f;
    /**
     * A boxed Boolean, unlike the primitive flags around it, so it can hold null, and unboxing a
     * null into a boolean throws NullPointerException. Autoboxing the false literal goes through
     * Boolean.valueOf, which returns Boolean.FALSE.
     */
    public static Boolean NOTIFICATION_WIDGET_LOCKSCREEN_ONLY = false;
    public static boolean HEADER_BOLD = false;
    /**
     * Text, like TIMELINE_ENABLED, while HEADER_BOLD just above is a primitive boolean.
     */
    public static String EVENT_POSITION_ENABLED = "false";
    /**
     * Reads ACCENT_COLOR, which is declared above, so it already holds its value here. A qualified
     * read of a field declared further down would still see its default 0 at this point of class
     * initialization.
     */
    public static int EVENT_POSITION_COLOR = Constants.ACCENT_COLOR;
    /**
     * A float in dp, so fractional spacing is allowed. 1 dp becomes 2 px at density 2.0.
     */
    public static float LISTITEM_BACKGROUND_SPACING_IN_DP = 1;
    /**
     * Both strings here are key names that equal their field names in lower case. They are not
     * stored values.
     */
    public static String LAST_ACCESS_DATE_IN_MILLIS = "last_access_date_in_millis";
    public static String DISMISSED_EVENT_IDS = "dismissed_event_ids";
    /**
     * Ten minutes is 600,000 ms.
     */
    public static int TEMP_ACCESS_TO_SETTING_EXPIRE_TIME_IN_MINUTES = 10;
    public static int PROMOTION_EVENT_COLOR = Color.rgb(252, 193, 46);
    public static boolean HIDE_NAVIGATION_BUTTONS = true;
    public static boolean SINGLE_LINE_MODE_SHOW_END_TIME = false;

    /**
     * A primitive boolean, so unlike NOTIFICATION_WIDGET_LOCKSCREEN_ONLY it can never be null.
     */
    public static boolean CONTACT_EVENTS_ENABLED = false;
    /**
     * The mode is given as a word. A separate field below holds the free-version default, "hide".
     */
    public static String CONTACT_EVENTS_PROFILE_PICTURE = "show_placeholder_icon";
    public static String CONTACT_EVENTS_PROFILE_PICTURE_DEFAULT_FREE_VERSION = "hide";
    /**
     * Copies ACCENT_COLOR during class initialization, just as EVENT_POSITION_COLOR does, and
     * keeps that value if the accent changes later.
     */
    public static int CONTACT_EVENTS_SOURCE_COLOR = Constants.ACCENT_COLOR;

    public static boolean TASKS_ENABLED = false;
    public static int TASKS_SYNC_INTERVAL = -1;

    /**
     * 5 lies inside the 0–50 key range, so RADIUS_LAYOUTS.get(5) yields rad5.
     */
    public static int BACKGROUND_DEFAULT_RADIUS = 5;
    /**
     * Same default, 5, as BACKGROUND_DEFAULT_RADIUS but a separate field, so reassigning one
     * leaves the other unchanged.
     */
    public static int BADGE_DEFAULT_RADIUS = 5;
    
    public static boolean BADGE_BORDERED = false;

    /**
     * A final int with a literal initializer is a compile-time constant. javac copies it into
     * every class that uses it, so those classes see a changed value only after they are
     * recompiled.
     */
    public static final int REQUEST_OPEN_BACKUP_SETTINGS = 12;

    /**
     * Double-brace initialization: an anonymous ArrayList subclass adds the ids in its instance
     * initializer. Collections.unmodifiableList then wraps it, so add, remove or set through this
     * field throws UnsupportedOperationException. Holds 48 ids, from hour_text0 at index 0 to
     * hour_text47 at index 47.
     */
    public static final List<Integer> TIMELINE_TIME_LABELS = Collections.unmodifiableList(
        new ArrayList<Integer>(){
            {
                // Here the list index equals the number in the id name, unlike the 1-based cell
                // lists further down.
                add(R.id.hour_text0);
                add(R.id.hour_text1);
                add(R.id.hour_text2);
                add(R.id.hour_text3);
                add(R.id.hour_text4);
                add(R.id.hour_text5);
                add(R.id.hour_text6);
                add(R.id.hour_text7);
                add(R.id.hour_text8);
                add(R.id.hour_text9);
                add(R.id.hour_text10);
                add(R.id.hour_text11);
                add(R.id.hour_text12);
                add(R.id.hour_text13);
                add(R.id.hour_text14);
                add(R.id.hour_text15);
                add(R.id.hour_text16);
                add(R.id.hour_text17);
                add(R.id.hour_text18);
                add(R.id.hour_text19);
                add(R.id.hour_text20);
                add(R.id.hour_text21);
                add(R.id.hour_text22);
                add(R.id.hour_text23);
                add(R.id.hour_text24);
                add(R.id.hour_text25);
                add(R.id.hour_text26);
                add(R.id.hour_text27);
                add(R.id.hour_text28);
                add(R.id.hour_text29);
                add(R.id.hour_text30);
                add(R.id.hour_text31);
                add(R.id.hour_text32);
                add(R.id.hour_text33);
                add(R.id.hour_text34);
                add(R.id.hour_text35);
                add(R.id.hour_text36);
                add(R.id.hour_text37);
                add(R.id.hour_text38);
                add(R.id.hour_text39);
                add(R.id.hour_text40);
                add(R.id.hour_text41);
                add(R.id.hour_text42);
                add(R.id.hour_text43);
                add(R.id.hour_text44);
                add(R.id.hour_text45);
                add(R.id.hour_text46);
                add(R.id.hour_text47);
            }
        }
    );

    /**
     * 48 line ids numbered like TIMELINE_TIME_LABELS, so index i names hour_line i here and
     * hour_text i there. A loop bounded by the size of one list also fits the other.
     */
    public static final List<Integer> TIMELINE_INDICATORS = Collections.unmodifiableList(
        new ArrayList<Integer>(){
            {
                add(R.id.hour_line0);
                add(R.id.hour_line1);
                add(R.id.hour_line2);
                add(R.id.hour_line3);
                add(R.id.hour_line4);
                add(R.id.hour_line5);
                add(R.id.hour_line6);
                add(R.id.hour_line7);
                add(R.id.hour_line8);
                add(R.id.hour_line9);
                add(R.id.hour_line10);
                add(R.id.hour_line11);
                add(R.id.hour_line12);
                add(R.id.hour_line13);
                add(R.id.hour_line14);
                add(R.id.hour_line15);
                add(R.id.hour_line16);
                add(R.id.hour_line17);
                add(R.id.hour_line18);
                add(R.id.hour_line19);
                add(R.id.hour_line20);
                add(R.id.hour_line21);
                add(R.id.hour_line22);
                add(R.id.hour_line23);
                add(R.id.hour_line24);
                add(R.id.hour_line25);
                add(R.id.hour_line26);
                add(R.id.hour_line27);
                add(R.id.hour_line28);
                add(R.id.hour_line29);
                add(R.id.hour_line30);
                add(R.id.hour_line31);
                add(R.id.hour_line32);
                add(R.id.hour_line33);
                add(R.id.hour_line34);
                add(R.id.hour_line35);
                add(R.id.hour_line36);
                add(R.id.hour_line37);
                add(R.id.hour_line38);
                add(R.id.hour_line39);
                add(R.id.hour_line40);
                add(R.id.hour_line41);
                add(R.id.hour_line42);
                add(R.id.hour_line43);
                add(R.id.hour_line44);
                add(R.id.hour_line45);
                add(R.id.hour_line46);
                add(R.id.hour_line47);
            }
        }
    );

    /**
     * Maps a radius from 0 to 50 to the drawable with the same number (51 keys; key n gives radn).
     * HashMap.get on a key outside that range, such as -1 or 51, returns null, and unboxing that
     * null into an int throws NullPointerException. The unmodifiable wrapper rejects put.
     */
    public static final Map<Integer, Integer> RADIUS_LAYOUTS = Collections.unmodifiableMap(
        new HashMap<Integer, Integer>() {
            {
                put(0, R.drawable.rad0);
                put(1, R.drawable.rad1);
                put(2, R.drawable.rad2);
                put(3, R.drawable.rad3);
                put(4, R.drawable.rad4);
                put(5, R.drawable.rad5);
                put(6, R.drawable.rad6);
                put(7, R.drawable.rad7);
                put(8, R.drawable.rad8);
                put(9, R.drawable.rad9);
                put(10, R.drawable.rad10);
                put(11, R.drawable.rad11);
                put(12, R.drawable.rad12);
                put(13, R.drawable.rad13);
                put(14, R.drawable.rad14);
                put(15, R.drawable.rad15);
                put(16, R.drawable.rad16);
                put(17, R.drawable.rad17);
                put(18, R.drawable.rad18);
                put(19, R.drawable.rad19);
                put(20, R.drawable.rad20);
                put(21, R.drawable.rad21);
                put(22, R.drawable.rad22);
                put(23, R.drawable.rad23);
                put(24, R.drawable.rad24);
                put(25, R.drawable.rad25);
                put(26, R.drawable.rad26);
                put(27, R.drawable.rad27);
                put(28, R.drawable.rad28);
                put(29, R.drawable.rad29);
                put(30, R.drawable.rad30);
                put(31, R.drawable.rad31);
                put(32, R.drawable.rad32);
                put(33, R.drawable.rad33);
                put(34, R.drawable.rad34);
                put(35, R.drawable.rad35);
                put(36, R.drawable.rad36);
                put(37, R.drawable.rad37);
                put(38, R.drawable.rad38);
                put(39, R.drawable.rad39);
                put(40, R.drawable.rad40);
                put(41, R.drawable.rad41);
                put(42, R.drawable.rad42);
                put(43, R.drawable.rad43);
                put(44, R.drawable.rad44);
                put(45, R.drawable.rad45);
                put(46, R.drawable.rad46);
                put(47, R.drawable.rad47);
                put(48, R.drawable.rad48);
                put(49, R.drawable.rad49);
                put(50, R.drawable.rad50);
            }
        }
    );

    /**
     * The same 0–50 keys as RADIUS_LAYOUTS, each mapped to the radb drawable with the same number.
     * A radius clamped once selects the matching drawable from any of these maps.
     */
    public static final Map<Integer, Integer> RADIUS_BORDER_LAYOUTS = Collections.unmodifiableMap(
        new HashMap<Integer, Integer>() {
            {
                put(0,R.drawable.radb0);
                put(1,R.drawable.radb1);
                put(2,R.drawable.radb2);
                put(3,R.drawable.radb3);
                put(4,R.drawable.radb4);
                put(5,R.drawable.radb5);
                put(6,R.drawable.radb6);
                put(7,R.drawable.radb7);
                put(8,R.drawable.radb8);
                put(9,R.drawable.radb9);
                put(10,R.drawable.radb10);
                put(11,R.drawable.radb11);
                put(12,R.drawable.radb12);
                put(13,R.drawable.radb13);
                put(14,R.drawable.radb14);
                put(15,R.drawable.radb15);
                put(16,R.drawable.radb16);
                put(17,R.drawable.radb17);
                put(18,R.drawable.radb18);
                put(19,R.drawable.radb19);
                put(20,R.drawable.radb20);
                put(21,R.drawable.radb21);
                put(22,R.drawable.radb22);
                put(23,R.drawable.radb23);
                put(24,R.drawable.radb24);
                put(25,R.drawable.radb25);
                put(26,R.drawable.radb26);
                put(27,R.drawable.radb27);
                put(28,R.drawable.radb28);
                put(29,R.drawable.radb29);
                put(30,R.drawable.radb30);
                put(31,R.drawable.radb31);
                put(32,R.drawable.radb32);
                put(33,R.drawable.radb33);
                put(34,R.drawable.radb34);
                put(35,R.drawable.radb35);
                put(36,R.drawable.radb36);
                put(37,R.drawable.radb37);
                put(38,R.drawable.radb38);
                put(39,R.drawable.radb39);
                put(40,R.drawable.radb40);
                put(41,R.drawable.radb41);
                put(42,R.drawable.radb42);
                put(43,R.drawable.radb43);
                put(44,R.drawable.radb44);
                put(45,R.drawable.radb45);
                put(46,R.drawable.radb46);
                put(47,R.drawable.radb47);
                put(48,R.drawable.radb48);
                put(49,R.drawable.radb49);
                put(50,R.drawable.radb50);
            }
        }
    );

    /**
     * The same 0–50 key set, each mapped to the radr drawable with the same number.
     */
    public static final Map<Integer, Integer> RADIUS_RIPPLE_LAYOUTS = Collections.unmodifiableMap(
        new HashMap<Integer, Integer>() {
            {
                put(0,R.drawable.radr0);
                put(1,R.drawable.radr1);
                put(2,R.drawable.radr2);
                put(3,R.drawable.radr3);
                put(4,R.drawable.radr4);
                put(5,R.drawable.radr5);
                put(6,R.drawable.radr6);
                put(7,R.drawable.radr7);
                put(8,R.drawable.radr8);
                put(9,R.drawable.radr9);
                put(10,R.drawable.radr10);
                put(11,R.drawable.radr11);
                put(12,R.drawable.radr12);
                put(13,R.drawable.radr13);
                put(14,R.drawable.radr14);
                put(15,R.drawable.radr15);
                put(16,R.drawable.radr16);
                put(17,R.drawable.radr17);
                put(18,R.drawable.radr18);
                put(19,R.drawable.radr19);
                put(20,R.drawable.radr20);
                put(21,R.drawable.radr21);
                put(22,R.drawable.radr22);
                put(23,R.drawable.radr23);
                put(24,R.drawable.radr24);
                put(25,R.drawable.radr25);
                put(26,R.drawable.radr26);
                put(27,R.drawable.radr27);
                put(28,R.drawable.radr28);
                put(29,R.drawable.radr29);
                put(30,R.drawable.radr30);
                put(31,R.drawable.radr31);
                put(32,R.drawable.radr32);
                put(33,R.drawable.radr33);
                put(34,R.drawable.radr34);
                put(35,R.drawable.radr35);
                put(36,R.drawable.radr36);
                put(37,R.drawable.radr37);
                put(38,R.drawable.radr38);
                put(39,R.drawable.radr39);
                put(40,R.drawable.radr40);
                put(40,R.drawable.radr40);
                put(41,R.drawable.radr41);
                put(42,R.drawable.radr42);
                put(43,R.drawable.radr43);
                put(44,R.drawable.radr44);
                put(45,R.drawable.radr45);
                put(46,R.drawable.radr46);
                put(47,R.drawable.radr47);
                put(48,R.drawable.radr48);
                put(49,R.drawable.radr49);
                put(50,R.drawable.radr50);
            }
        }
    );

    /**
     * radr_top drawables for the same 0–50 keys. With LISTITEM_BORDER_RADIUS parsed to 10, get(10)
     * gives radr_top10.
     */
    public static final Map<Integer, Integer> RADIUS_RIPPLE_TOP_LAYOUTS = Collections.unmodifiableMap(
        new HashMap<Integer, Integer>() {
            {
                put(0,R.drawable.radr_top0);
                put(1,R.drawable.radr_top1);
                put(2,R.drawable.radr_top2);
                put(3,R.drawable.radr_top3);
                put(4,R.drawable.radr_top4);
                put(5,R.drawable.radr_top5);
                put(6,R.drawable.radr_top6);
                put(7,R.drawable.radr_top7);
                put(8,R.drawable.radr_top8);
                put(9,R.drawable.radr_top9);
                put(10,R.drawable.radr_top10);
                put(11,R.drawable.radr_top11);
                put(12,R.drawable.radr_top12);
                put(13,R.drawable.radr_top13);
                put(14,R.drawable.radr_top14);
                put(15,R.drawable.radr_top15);
                put(16,R.drawable.radr_top16);
                put(17,R.drawable.radr_top17);
                put(18,R.drawable.radr_top18);
                put(19,R.drawable.radr_top19);
                put(20,R.drawable.radr_top20);
                put(21,R.drawable.radr_top21);
                put(22,R.drawable.radr_top22);
                put(23,R.drawable.radr_top23);
                put(24,R.drawable.radr_top24);
                put(25,R.drawable.radr_top25);
                put(26,R.drawable.radr_top26);
                put(27,R.drawable.radr_top27);
                put(28,R.drawable.radr_top28);
                put(29,R.drawable.radr_top29);
                put(30,R.drawable.radr_top30);
                put(31,R.drawable.radr_top31);
                put(32,R.drawable.radr_top32);
                put(33,R.drawable.radr_top33);
                put(34,R.drawable.radr_top34);
                put(35,R.drawable.radr_top35);
                put(36,R.drawable.radr_top36);
                put(37,R.drawable.radr_top37);
                put(38,R.drawable.radr_top38);
                put(39,R.drawable.radr_top39);
                put(40,R.drawable.radr_top40);
                put(40,R.drawable.radr_top40);
                put(41,R.drawable.radr_top41);
                put(42,R.drawable.radr_top42);
                put(43,R.drawable.radr_top43);
                put(44,R.drawable.radr_top44);
                put(45,R.drawable.radr_top45);
                put(46,R.drawable.radr_top46);
                put(47,R.drawable.radr_top47);
                put(48,R.drawable.radr_top48);
                put(49,R.drawable.radr_top49);
                put(50,R.drawable.radr_top50);
            }
        }
    );

    /**
     * radr_bottom drawables for the same 0–50 keys, numbered to match the top variant above.
     */
    public static final Map<Integer, Integer> RADIUS_RIPPLE_BOTTOM_LAYOUTS = Collections.unmodifiableMap(
        new HashMap<Integer, Integer>() {
            {
                put(0,R.drawable.radr_bottom0);
                put(1,R.drawable.radr_bottom1);
                put(2,R.drawable.radr_bottom2);
                put(3,R.drawable.radr_bottom3);
                put(4,R.drawable.radr_bottom4);
                put(5,R.drawable.radr_bottom5);
                put(6,R.drawable.radr_bottom6);
                put(7,R.drawable.radr_bottom7);
                put(8,R.drawable.radr_bottom8);
                put(9,R.drawable.radr_bottom9);
                put(10,R.drawable.radr_bottom10);
                put(11,R.drawable.radr_bottom11);
                put(12,R.drawable.radr_bottom12);
                put(13,R.drawable.radr_bottom13);
                put(14,R.drawable.radr_bottom14);
                put(15,R.drawable.radr_bottom15);
                put(16,R.drawable.radr_bottom16);
                put(17,R.drawable.radr_bottom17);
                put(18,R.drawable.radr_bottom18);
                put(19,R.drawable.radr_bottom19);
                put(20,R.drawable.radr_bottom20);
                put(21,R.drawable.radr_bottom21);
                put(22,R.drawable.radr_bottom22);
                put(23,R.drawable.radr_bottom23);
                put(24,R.drawable.radr_bottom24);
                put(25,R.drawable.radr_bottom25);
                put(26,R.drawable.radr_bottom26);
                put(27,R.drawable.radr_bottom27);
                put(28,R.drawable.radr_bottom28);
                put(29,R.drawable.radr_bottom29);
                put(30,R.drawable.radr_bottom30);
                put(31,R.drawable.radr_bottom31);
                put(32,R.drawable.radr_bottom32);
                put(33,R.drawable.radr_bottom33);
                put(34,R.drawable.radr_bottom34);
                put(35,R.drawable.radr_bottom35);
                put(36,R.drawable.radr_bottom36);
                put(37,R.drawable.radr_bottom37);
                put(38,R.drawable.radr_bottom38);
                put(39,R.drawable.radr_bottom39);
                put(40,R.drawable.radr_bottom40);
                put(40,R.drawable.radr_bottom40);
                put(41,R.drawable.radr_bottom41);
                put(42,R.drawable.radr_bottom42);
                put(43,R.drawable.radr_bottom43);
                put(44,R.drawable.radr_bottom44);
                put(45,R.drawable.radr_bottom45);
                put(46,R.drawable.radr_bottom46);
                put(47,R.drawable.radr_bottom47);
                put(48,R.drawable.radr_bottom48);
                put(49,R.drawable.radr_bottom49);
                put(50,R.drawable.radr_bottom50);
            }
        }
    );

    /**
     * rad_top drawables for keys 0 to 50. A key outside that range returns null, just as in
     * RADIUS_LAYOUTS.
     */
    public static final Map<Integer, Integer> RADIUS_TOP_LAYOUTS = Collections.unmodifiableMap(
        new HashMap<Integer, Integer>() {
            {
                put(0,R.drawable.rad_top0);
                put(1,R.drawable.rad_top1);
                put(2,R.drawable.rad_top2);
                put(3,R.drawable.rad_top3);
                put(4,R.drawable.rad_top4);
                put(5,R.drawable.rad_top5);
                put(6,R.drawable.rad_top6);
                put(7,R.drawable.rad_top7);
                put(8,R.drawable.rad_top8);
                put(9,R.drawable.rad_top9);
                put(10,R.drawable.rad_top10);
                put(11,R.drawable.rad_top11);
                put(12,R.drawable.rad_top12);
                put(13,R.drawable.rad_top13);
                put(14,R.drawable.rad_top14);
                put(15,R.drawable.rad_top15);
                put(16,R.drawable.rad_top16);
                put(17,R.drawable.rad_top17);
                put(18,R.drawable.rad_top18);
                put(19,R.drawable.rad_top19);
                put(20,R.drawable.rad_top20);
                put(21,R.drawable.rad_top21);
                put(22,R.drawable.rad_top22);
                put(23,R.drawable.rad_top23);
                put(24,R.drawable.rad_top24);
                put(25,R.drawable.rad_top25);
                put(26,R.drawable.rad_top26);
                put(27,R.drawable.rad_top27);
                put(28,R.drawable.rad_top28);
                put(29,R.drawable.rad_top29);
                put(30,R.drawable.rad_top30);
                put(31,R.drawable.rad_top31);
                put(32,R.drawable.rad_top32);
                put(33,R.drawable.rad_top33);
                put(34,R.drawable.rad_top34);
                put(35,R.drawable.rad_top35);
                put(36,R.drawable.rad_top36);
                put(37,R.drawable.rad_top37);
                put(38,R.drawable.rad_top38);
                put(39,R.drawable.rad_top39);
                put(40,R.drawable.rad_top40);
                put(40,R.drawable.rad_top40);
                put(41,R.drawable.rad_top41);
                put(42,R.drawable.rad_top42);
                put(43,R.drawable.rad_top43);
                put(44,R.drawable.rad_top44);
                put(45,R.drawable.rad_top45);
                put(46,R.drawable.rad_top46);
                put(47,R.drawable.rad_top47);
                put(48,R.drawable.rad_top48);
                put(49,R.drawable.rad_top49);
                put(50,R.drawable.rad_top50);
            }
        }
    );

    /**
     * rad_bottom drawables for keys 0 to 50, the bottom counterpart of RADIUS_TOP_LAYOUTS.
     */
    public static final Map<Integer, Integer> RADIUS_BOTTOM_LAYOUTS = Collections.unmodifiableMap(
        new HashMap<Integer, Integer>() {
            {
                put(0,R.drawable.rad_bottom0);
                put(1,R.drawable.rad_bottom1);
                put(2,R.drawable.rad_bottom2);
                put(3,R.drawable.rad_bottom3);
                put(4,R.drawable.rad_bottom4);
                put(5,R.drawable.rad_bottom5);
                put(6,R.drawable.rad_bottom6);
                put(7,R.drawable.rad_bottom7);
                put(8,R.drawable.rad_bottom8);
                put(9,R.drawable.rad_bottom9);
                put(10,R.drawable.rad_bottom10);
                put(11,R.drawable.rad_bottom11);
                put(12,R.drawable.rad_bottom12);
                put(13,R.drawable.rad_bottom13);
                put(14,R.drawable.rad_bottom14);
                put(15,R.drawable.rad_bottom15);
                put(16,R.drawable.rad_bottom16);
                put(17,R.drawable.rad_bottom17);
                put(18,R.drawable.rad_bottom18);
                put(19,R.drawable.rad_bottom19);
                put(20,R.drawable.rad_bottom20);
                put(21,R.drawable.rad_bottom21);
                put(22,R.drawable.rad_bottom22);
                put(23,R.drawable.rad_bottom23);
                put(24,R.drawable.rad_bottom24);
                put(25,R.drawable.rad_bottom25);
                put(26,R.drawable.rad_bottom26);
                put(27,R.drawable.rad_bottom27);
                put(28,R.drawable.rad_bottom28);
                put(29,R.drawable.rad_bottom29);
                put(30,R.drawable.rad_bottom30);
                put(31,R.drawable.rad_bottom31);
                put(32,R.drawable.rad_bottom32);
                put(33,R.drawable.rad_bottom33);
                put(34,R.drawable.rad_bottom34);
                put(35,R.drawable.rad_bottom35);
                put(36,R.drawable.rad_bottom36);
                put(37,R.drawable.rad_bottom37);
                put(38,R.drawable.rad_bottom38);
                put(39,R.drawable.rad_bottom39);
                put(40,R.drawable.rad_bottom40);
                put(40,R.drawable.rad_bottom40);
                put(41,R.drawable.rad_bottom41);
                put(42,R.drawable.rad_bottom42);
                put(43,R.drawable.rad_bottom43);
                put(44,R.drawable.rad_bottom44);
                put(45,R.drawable.rad_bottom45);
                put(46,R.drawable.rad_bottom46);
                put(47,R.drawable.rad_bottom47);
                put(48,R.drawable.rad_bottom48);
                put(49,R.drawable.rad_bottom49);
                put(50,R.drawable.rad_bottom50);
            }
        }
    );

    /**
     * Maps a progress from 0 to 100 onto 51 layouts in steps of two. Key n gives progress_((n + 1)
     * / 2) with integer division: 37 gives 38 / 2 = 19, so progress_19, and 38 gives 39 / 2 = 19
     * as well. 0 gives progress_0 and 100 gives progress_50. Any value outside 0..100 gets null.
     */
    public static final Map<Integer, Integer> PROGRESSBAR_LAYOUTS = Collections.unmodifiableMap(
        new HashMap<Integer, Integer>() {
            {
                // Only key 0 maps to progress_0. Every other layout is shared by one odd key and
                // the even key after it, for example 99 and 100 for progress_50.
                put(0, R.layout.progress_0);
                put(1, R.layout.progress_1);
                put(2, R.layout.progress_1);
                put(3, R.layout.progress_2);
                put(4, R.layout.progress_2);
                put(5, R.layout.progress_3);
                put(6, R.layout.progress_3);
                put(7, R.layout.progress_4);
                put(8, R.layout.progress_4);
                put(9, R.layout.progress_5);
                put(10, R.layout.progress_5);
                put(11, R.layout.progress_6);
                put(12, R.layout.progress_6);
                put(13, R.layout.progress_7);
                put(14, R.layout.progress_7);
                put(15, R.layout.progress_8);
                put(16, R.layout.progress_8);
                put(17, R.layout.progress_9);
                put(18, R.layout.progress_9);
                put(19, R.layout.progress_10);
                put(20, R.layout.progress_10);
                put(21, R.layout.progress_11);
                put(22, R.layout.progress_11);
                put(23, R.layout.progress_12);
                put(24, R.layout.progress_12);
                put(25, R.layout.progress_13);
                put(26, R.layout.progress_13);
                put(27, R.layout.progress_14);
                put(28, R.layout.progress_14);
                put(29, R.layout.progress_15);
                put(30, R.layout.progress_15);
                put(31, R.layout.progress_16);
                put(32, R.layout.progress_16);
                put(33, R.layout.progress_17);
                put(34, R.layout.progress_17);
                put(35, R.layout.progress_18);
                put(36, R.layout.progress_18);
                put(37, R.layout.progress_19);
                put(38, R.layout.progress_19);
                put(39, R.layout.progress_20);
                put(40, R.layout.progress_20);
                put(41, R.layout.progress_21);
                put(42, R.layout.progress_21);
                put(43, R.layout.progress_22);
                put(44, R.layout.progress_22);
                put(45, R.layout.progress_23);
                put(46, R.layout.progress_23);
                put(47, R.layout.progress_24);
                put(48, R.layout.progress_24);
                put(49, R.layout.progress_25);
                put(50, R.layout.progress_25);
                put(51, R.layout.progress_26);
                put(52, R.layout.progress_26);
                put(53, R.layout.progress_27);
                put(54, R.layout.progress_27);
                put(55, R.layout.progress_28);
                put(56, R.layout.progress_28);
                put(57, R.layout.progress_29);
                put(58, R.layout.progress_29);
                put(59, R.layout.progress_30);
                put(60, R.layout.progress_30);
                put(61, R.layout.progress_31);
                put(62, R.layout.progress_31);
                put(63, R.layout.progress_32);
                put(64, R.layout.progress_32);
                put(65, R.layout.progress_33);
                put(66, R.layout.progress_33);
                put(67, R.layout.progress_34);
                put(68, R.layout.progress_34);
                put(69, R.layout.progress_35);
                put(70, R.layout.progress_35);
                put(71, R.layout.progress_36);
                put(72, R.layout.progress_36);
                put(73, R.layout.progress_37);
                put(74, R.layout.progress_37);
                put(75, R.layout.progress_38);
                put(76, R.layout.progress_38);
                put(77, R.layout.progress_39);
                put(78, R.layout.progress_39);
                put(79, R.layout.progress_40);
                put(80, R.layout.progress_40);
                put(81, R.layout.progress_41);
                put(82, R.layout.progress_41);
                put(83, R.layout.progress_42);
                put(84, R.layout.progress_42);
                put(85, R.layout.progress_43);
                put(86, R.layout.progress_43);
                put(87, R.layout.progress_44);
                put(88, R.layout.progress_44);
                put(89, R.layout.progress_45);
                put(90, R.layout.progress_45);
                put(91, R.layout.progress_46);
                put(92, R.layout.progress_46);
                put(93, R.layout.progress_47);
                put(94, R.layout.progress_47);
                put(95, R.layout.progress_48);
                put(96, R.layout.progress_48);
                put(97, R.layout.progress_49);
                put(98, R.layout.progress_49);
                put(99, R.layout.progress_50);
                put(100, R.layout.progress_50);
            }
        }
    );

    /**
     * Keys run from 1 to 31 only, and key d maps to calendar_day_d. There is no key 0, so get(0)
     * or get(32) returns null.
     */
    public static final Map<Integer, Integer> DATE_ICONS = Collections.unmodifiableMap(
        new HashMap<Integer, Integer>(){
            {
                put(1, R.drawable.calendar_day_1);
                put(2, R.drawable.calendar_day_2);
                put(3, R.drawable.calendar_day_3);
                put(4, R.drawable.calendar_day_4);
                put(5, R.drawable.calendar_day_5);
                put(6, R.drawable.calendar_day_6);
                put(7, R.drawable.calendar_day_7);
                put(8, R.drawable.calendar_day_8);
                put(9, R.drawable.calendar_day_9);
                put(10, R.drawable.calendar_day_10);
                put(11, R.drawable.calendar_day_11);
                put(12, R.drawable.calendar_day_12);
                put(13, R.drawable.calendar_day_13);
                put(14, R.drawable.calendar_day_14);
                put(15, R.drawable.calendar_day_15);
                put(16, R.drawable.calendar_day_16);
                put(17, R.drawable.calendar_day_17);
                put(18, R.drawable.calendar_day_18);
                put(19, R.drawable.calendar_day_19);
                put(20, R.drawable.calendar_day_20);
                put(21, R.drawable.calendar_day_21);
                put(22, R.drawable.calendar_day_22);
                put(23, R.drawable.calendar_day_23);
                put(24, R.drawable.calendar_day_24);
                put(25, R.drawable.calendar_day_25);
                put(26, R.drawable.calendar_day_26);
                put(27, R.drawable.calendar_day_27);
                put(28, R.drawable.calendar_day_28);
                put(29, R.drawable.calendar_day_29);
                put(30, R.drawable.calendar_day_30);
                put(31, R.drawable.calendar_day_31);
            }
        }
    );

    /**
     * 42 cell ids, 1-based in the id names but 0-based in the list: index i holds date_tv(i + 1).
     * The counts fit a grid of 7 columns and 6 rows (7 captions, 6 row sizers and 6 week numbers
     * below), and the border list shows cells run row by row. Cell n sits at row (n - 1) / 7 and
     * column (n - 1) % 7, so cell 15 is row 2, column 0.
     */
    public static final List<Integer> CALENDAR_DATES =
        Collections.unmodifiableList(
            new ArrayList<Integer>(){
                {
                    add(R.id.date_tv1);
                    add(R.id.date_tv2);
                    add(R.id.date_tv3);
                    add(R.id.date_tv4);
                    add(R.id.date_tv5);
                    add(R.id.date_tv6);
                    add(R.id.date_tv7);
                    add(R.id.date_tv8);
                    add(R.id.date_tv9);
                    add(R.id.date_tv10);
                    add(R.id.date_tv11);
                    add(R.id.date_tv12);
                    add(R.id.date_tv13);
                    add(R.id.date_tv14);
                    add(R.id.date_tv15);
                    add(R.id.date_tv16);
                    add(R.id.date_tv17);
                    add(R.id.date_tv18);
                    add(R.id.date_tv19);
                    add(R.id.date_tv20);
                    add(R.id.date_tv21);
                    add(R.id.date_tv22);
                    add(R.id.date_tv23);
                    add(R.id.date_tv24);
                    add(R.id.date_tv25);
                    add(R.id.date_tv26);
                    add(R.id.date_tv27);
                    add(R.id.date_tv28);
                    add(R.id.date_tv29);
                    add(R.id.date_tv30);
                    add(R.id.date_tv31);
                    add(R.id.date_tv32);
                    add(R.id.date_tv33);
                    add(R.id.date_tv34);
                    add(R.id.date_tv35);
                    add(R.id.date_tv36);
                    add(R.id.date_tv37);
                    add(R.id.date_tv38);
                    add(R.id.date_tv39);
                    add(R.id.date_tv40);
                    add(R.id.date_tv41);
                    add(R.id.date_tv42);
                }
            }
        );

    /**
     * Parallel to CALENDAR_DATES, with the same 42 entries and the same 1-based numbering. One
     * index therefore selects the indicator of the same cell.
     */
    public static final List<Integer> CALENDAR_DATES_EVENT_INDICATOR =
        Collections.unmodifiableList(
            new ArrayList<Integer>(){
                {
                    add(R.id.event_indicator1);
                    add(R.id.event_indicator2);
                    add(R.id.event_indicator3);
                    add(R.id.event_indicator4);
                    add(R.id.event_indicator5);
                    add(R.id.event_indicator6);
                    add(R.id.event_indicator7);
                    add(R.id.event_indicator8);
                    add(R.id.event_indicator9);
                    add(R.id.event_indicator10);
                    add(R.id.event_indicator11);
                    add(R.id.event_indicator12);
                    add(R.id.event_indicator13);
                    add(R.id.event_indicator14);
                    add(R.id.event_indicator15);
                    add(R.id.event_indicator16);
                    add(R.id.event_indicator17);
                    add(R.id.event_indicator18);
                    add(R.id.event_indicator19);
                    add(R.id.event_indicator20);
                    add(R.id.event_indicator21);
                    add(R.id.event_indicator22);
                    add(R.id.event_indicator23);
                    add(R.id.event_indicator24);
                    add(R.id.event_indicator25);
                    add(R.id.event_indicator26);
                    add(R.id.event_indicator27);
                    add(R.id.event_indicator28);
                    add(R.id.event_indicator29);
                    add(R.id.event_indicator30);
                    add(R.id.event_indicator31);
                    add(R.id.event_indicator32);
                    add(R.id.event_indicator33);
                    add(R.id.event_indicator34);
                    add(R.id.event_indicator35);
                    add(R.id.event_indicator36);
                    add(R.id.event_indicator37);
                    add(R.id.event_indicator38);
                    add(R.id.event_indicator39);
                    add(R.id.event_indicator40);
                    add(R.id.event_indicator41);
                    add(R.id.event_indicator42);
                }
            }
        );

    /**
     * Another 42-entry list aligned by index with CALENDAR_DATES, so index 0 holds background1.
     */
    public static final List<Integer> CALENDAR_DATES_BACKGROUND =
        Collections.unmodifiableList(
            new ArrayList<Integer>(){
                {
                    add(R.id.background1);
                    add(R.id.background2);
                    add(R.id.background3);
                    add(R.id.background4);
                    add(R.id.background5);
                    add(R.id.background6);
                    add(R.id.background7);
                    add(R.id.background8);
                    add(R.id.background9);
                    add(R.id.background10);
                    add(R.id.background11);
                    add(R.id.background12);
                    add(R.id.background13);
                    add(R.id.background14);
                    add(R.id.background15);
                    add(R.id.background16);
                    add(R.id.background17);
                    add(R.id.background18);
                    add(R.id.background19);
                    add(R.id.background20);
                    add(R.id.background21);
                    add(R.id.background22);
                    add(R.id.background23);
                    add(R.id.background24);
                    add(R.id.background25);
                    add(R.id.background26);
                    add(R.id.background27);
                    add(R.id.background28);
                    add(R.id.background29);
                    add(R.id.background30);
                    add(R.id.background31);
                    add(R.id.background32);
                    add(R.id.background33);
                    add(R.id.background34);
                    add(R.id.background35);
                    add(R.id.background36);
                    add(R.id.background37);
                    add(R.id.background38);
                    add(R.id.background39);
                    add(R.id.background40);
                    add(R.id.background41);
                    add(R.id.background42);
                }
            }
        );

    /**
     * Aligned by index with the other cell lists, with one border id per cell.
     * CALENDAR_DATES_BORDER, in contrast, has a varying number of edge ids per cell.
     */
    public static final List<Integer> CALENDAR_DATES_BACKGROUND_BORDER =
        Collections.unmodifiableList(
            new ArrayList<Integer>(){
                {
                    add(R.id.border1);
                    add(R.id.border2);
                    add(R.id.border3);
                    add(R.id.border4);
                    add(R.id.border5);
                    add(R.id.border6);
                    add(R.id.border7);
                    add(R.id.border8);
                    add(R.id.border9);
                    add(R.id.border10);
                    add(R.id.border11);
                    add(R.id.border12);
                    add(R.id.border13);
                    add(R.id.border14);
                    add(R.id.border15);
                    add(R.id.border16);
                    add(R.id.border17);
                    add(R.id.border18);
                    add(R.id.border19);
                    add(R.id.border20);
                    add(R.id.border21);
                    add(R.id.border22);
                    add(R.id.border23);
                    add(R.id.border24);
                    add(R.id.border25);
                    add(R.id.border26);
                    add(R.id.border27);
                    add(R.id.border28);
                    add(R.id.border29);
                    add(R.id.border30);
                    add(R.id.border31);
                    add(R.id.border32);
                    add(R.id.border33);
                    add(R.id.border34);
                    add(R.id.border35);
                    add(R.id.border36);
                    add(R.id.border37);
                    add(R.id.border38);
                    add(R.id.border39);
                    add(R.id.border40);
                    add(R.id.border41);
                    add(R.id.border42);
                }
            }
        );

    /**
     * 97 edge ids, not one per cell, so this list cannot be indexed by cell number. Every cell has
     * a bottom and a right edge. Cells 1–7 (the first row) also have a top edge, and cells 1, 8,
     * 15, 22, 29 and 36 (the first column) also have a left edge. Cell 1 has four, cells 2–7 three
     * each, the other first-column cells three, and the remaining 30 cells two: 4 + 18 + 15 + 60 =
     * 97.
     */
    public static final List<Integer> CALENDAR_DATES_BORDER =
        Collections.unmodifiableList(
            new ArrayList<Integer>(){
                {
                    // Entries run cell by cell, and within a cell the sides are in alphabetical
                    // order: bottom, left, right, top.
                    add(R.id.border1_bottom);
                    add(R.id.border1_left);
                    add(R.id.border1_right);
                    add(R.id.border1_top);
                    add(R.id.border2_bottom);
                    add(R.id.border2_right);
                    add(R.id.border2_top);
                    add(R.id.border3_bottom);
                    add(R.id.border3_right);
                    add(R.id.border3_top);
                    add(R.id.border4_bottom);
                    add(R.id.border4_right);
                    add(R.id.border4_top);
                    add(R.id.border5_bottom);
                    add(R.id.border5_right);
                    add(R.id.border5_top);
                    add(R.id.border6_bottom);
                    add(R.id.border6_right);
                    add(R.id.border6_top);
                    add(R.id.border7_bottom);
                    add(R.id.border7_right);
                    add(R.id.border7_top);
                    add(R.id.border8_bottom);
                    // Cell 8 starts the second row, so it gains a left edge but no top edge. The
                    // top edge of this row is the bottom edge of cell 1.
                    add(R.id.border8_left);
                    add(R.id.border8_right);
                    add(R.id.border9_bottom);
                    add(R.id.border9_right);
                    // From cell 9 on, cells outside the first column carry only bottom and right
                    // edges. Their left and top edges are the right edge and bottom edge of the
                    // neighboring cells.
                    add(R.id.border10_bottom);
                    add(R.id.border10_right);
                    add(R.id.border11_bottom);
                    add(R.id.border11_right);
                    add(R.id.border12_bottom);
                    add(R.id.border12_right);
                    add(R.id.border13_bottom);
                    add(R.id.border13_right);
                    add(R.id.border14_bottom);
                    add(R.id.border14_right);
                    add(R.id.border15_bottom);
                    add(R.id.border15_left);
                    add(R.id.border15_right);
                    add(R.id.border16_bottom);
                    add(R.id.border16_right);
                    add(R.id.border17_bottom);
                    add(R.id.border17_right);
                    add(R.id.border18_bottom);
                    add(R.id.border18_right);
                    add(R.id.border19_bottom);
                    add(R.id.border19_right);
                    add(R.id.border20_bottom);
                    add(R.id.border20_right);
                    add(R.id.border21_bottom);
                    add(R.id.border21_right);
                    add(R.id.border22_bottom);
                    add(R.id.border22_left);
                    add(R.id.border22_right);
                    add(R.id.border23_bottom);
                    add(R.id.border23_right);
                    add(R.id.border24_bottom);
                    add(R.id.border24_right);
                    add(R.id.border25_bottom);
                    add(R.id.border25_right);
                    add(R.id.border26_bottom);
                    add(R.id.border26_right);
                    add(R.id.border27_bottom);
                    add(R.id.border27_right);
                    add(R.id.border28_bottom);
                    add(R.id.border28_right);
                    add(R.id.border29_bottom);
                    add(R.id.border29_left);
                    add(R.id.border29_right);
                    add(R.id.border30_bottom);
                    add(R.id.border30_right);
                    add(R.id.border31_bottom);
                    add(R.id.border31_right);
                    add(R.id.border32_bottom);
                    add(R.id.border32_right);
                    add(R.id.border33_bottom);
                    add(R.id.border33_right);
                    add(R.id.border34_bottom);
                    add(R.id.border34_right);
                    add(R.id.border35_bottom);
                    add(R.id.border35_right);
                    add(R.id.border36_bottom);
                    add(R.id.border36_left);
                    add(R.id.border36_right);
                    add(R.id.border37_bottom);
                    add(R.id.border37_right);
                    add(R.id.border38_bottom);
                    add(R.id.border38_right);
                    add(R.id.border39_bottom);
                    add(R.id.border39_right);
                    add(R.id.border40_bottom);
                    add(R.id.border40_right);
                    add(R.id.border41_bottom);
                    add(R.id.border41_right);
                    add(R.id.border42_bottom);
                    add(R.id.border42_right);
                }
            }
        );

    /**
     * 42 click-target ids aligned by index with CALENDAR_DATES, so index i belongs to cell i + 1.
     */
    public static final List<Integer> CALENDAR_DATES_CLICK_LAYER =
        Collections.unmodifiableList(
            new ArrayList<Integer>(){
                {
                    add(R.id.click_layer1);
                    add(R.id.click_layer2);
                    add(R.id.click_layer3);
                    add(R.id.click_layer4);
                    add(R.id.click_layer5);
                    add(R.id.click_layer6);
                    add(R.id.click_layer7);
                    add(R.id.click_layer8);
                    add(R.id.click_layer9);
                    add(R.id.click_layer10);
                    add(R.id.click_layer11);
                    add(R.id.click_layer12);
                    add(R.id.click_layer13);
                    add(R.id.click_layer14);
                    add(R.id.click_layer15);
                    add(R.id.click_layer16);
                    add(R.id.click_layer17);
                    add(R.id.click_layer18);
                    add(R.id.click_layer19);
                    add(R.id.click_layer20);
                    add(R.id.click_layer21);
                    add(R.id.click_layer22);
                    add(R.id.click_layer23);
                    add(R.id.click_layer24);
                    add(R.id.click_layer25);
                    add(R.id.click_layer26);
                    add(R.id.click_layer27);
                    add(R.id.click_layer28);
                    add(R.id.click_layer29);
                    add(R.id.click_layer30);
                    add(R.id.click_layer31);
                    add(R.id.click_layer32);
                    add(R.id.click_layer33);
                    add(R.id.click_layer34);
                    add(R.id.click_layer35);
                    add(R.id.click_layer36);
                    add(R.id.click_layer37);
                    add(R.id.click_layer38);
                    add(R.id.click_layer39);
                    add(R.id.click_layer40);
                    add(R.id.click_layer41);
                    add(R.id.click_layer42);
                }
            }
        );


    /**
     * 42 indicator ids for the classic layout, again aligned by index with the other cell lists.
     */
    public static final List<Integer> CALENDAR_DATES_INDICATOR_CLASSIC =
        Collections.unmodifiableList(
            new ArrayList<Integer>(){
                {
                    add(R.id.background_indicator1);
                    add(R.id.background_indicator2);
                    add(R.id.background_indicator3);
                    add(R.id.background_indicator4);
                    add(R.id.background_indicator5);
                    add(R.id.background_indicator6);
                    add(R.id.background_indicator7);
                    add(R.id.background_indicator8);
                    add(R.id.background_indicator9);
                    add(R.id.background_indicator10);
                    add(R.id.background_indicator11);
                    add(R.id.background_indicator12);
                    add(R.id.background_indicator13);
                    add(R.id.background_indicator14);
                    add(R.id.background_indicator15);
                    add(R.id.background_indicator16);
                    add(R.id.background_indicator17);
                    add(R.id.background_indicator18);
                    add(R.id.background_indicator19);
                    add(R.id.background_indicator20);
                    add(R.id.background_indicator21);
                    add(R.id.background_indicator22);
                    add(R.id.background_indicator23);
                    add(R.id.background_indicator24);
                    add(R.id.background_indicator25);
                    add(R.id.background_indicator26);
                    add(R.id.background_indicator27);
                    add(R.id.background_indicator28);
                    add(R.id.background_indicator29);
                    add(R.id.background_indicator30);
                    add(R.id.background_indicator31);
                    add(R.id.background_indicator32);
                    add(R.id.background_indicator33);
                    add(R.id.background_indicator34);
                    add(R.id.background_indicator35);
                    add(R.id.background_indicator36);
                    add(R.id.background_indicator37);
                    add(R.id.background_indicator38);
                    add(R.id.background_indicator39);
                    add(R.id.background_indicator40);
                    add(R.id.background_indicator41);
                    add(R.id.background_indicator42);
                }
            }
        );

    /**
     * Six ids, one per grid row, numbered from 0 in the id names, unlike the 1-based cell lists.
     * Index r names date_tv_week r. The row of cell n is (n - 1) / 7, so cell 42 falls in row 5,
     * the last one.
     */
    public static final List<Integer> CALENDAR_WEEK_NUMBERS_CLASSIC =
        Collections.unmodifiableList(
            new ArrayList<Integer>(){
                {
                    add(R.id.date_tv_week0);
                    add(R.id.date_tv_week1);
                    add(R.id.date_tv_week2);
                    add(R.id.date_tv_week3);
                    add(R.id.date_tv_week4);
                    add(R.id.date_tv_week5);
                }
            }
        );

    /**
     * Seven caption ids, tv2 to tv8, one per grid column. Index c holds tv(c + 2), so index 0 is
     * tv2 and index 6 is tv8.
     */
    public static final List<Integer> CALENDAR_WEEKDAYS_CAPTION =
        Collections.unmodifiableList(
            new ArrayList<Integer>(){
                {
                    add(R.id.tv2);
                    add(R.id.tv3);
                    add(R.id.tv4);
                    add(R.id.tv5);
                    add(R.id.tv6);
                    add(R.id.tv7);
                    add(R.id.tv8);
                }
            }
        );

    /**
     * Six row ids, sizer_tv1 to sizer_tv6, 1-based like the cell lists: index r holds sizer_tv(r +
     * 1).
     */
    public static final List<Integer> CALENDAR_ROW_SIZER =
        Collections.unmodifiableList(
            new ArrayList<Integer>(){
                {
                    add(R.id.sizer_tv1);
                    add(R.id.sizer_tv2);
                    add(R.id.sizer_tv3);
                    add(R.id.sizer_tv4);
                    add(R.id.sizer_tv5);
                    add(R.id.sizer_tv6);
                }
            }
        );
}
