package hoststubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.welnenor.android.agenda.CalendarWidgetProvider;
import de.welnenor.android.agenda.SettingsActivity;
import de.welnenor.android.calendar.core.activities.WidgetInstancesOverviewActivity;
import de.welnenor.android.calendar.core.utility.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part under Robolectric (which creates MyApplication from the manifest)
 * and writes target/start/overview.png, widget.png and widget.txt. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final long HOUR = 3600_000L;

    @Test
    public void start() throws Exception {
        // The device's clock: mid-morning local time, so the day view has a morning and afternoon
        int offset = 10 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", offset < -12 ? offset + 24 : offset)));
        Application app = RuntimeEnvironment.getApplication();

        // The host's calendar and contacts providers, with a few events and a birthday
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS,
                Manifest.permission.POST_NOTIFICATIONS);
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com");
        v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personal");
        v.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xff3366cc);
        long calendar = ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, v));
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = midnight.getTimeInMillis();
        event(app, calendar, "Dentist", today + 16 * HOUR, today + 17 * HOUR);
        event(app, calendar, "Team meeting", today + 12 * HOUR, today + 13 * HOUR + HOUR / 2);
        event(app, calendar, "Coffee with Sam", today + 14 * HOUR + HOUR / 2, today + 15 * HOUR);
        v.clear();
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
        v.put(ContactsContract.Data.DISPLAY_NAME, "Ann");
        v.put(ContactsContract.CommonDataKinds.Event.START_DATE, String.format(Locale.ROOT, "1990-%1$tm-%1$td", today));
        v.put(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);

        // The servers, on this machine, with the code's settings pointed at them
        PatchSupport.install();
        ThemeServerStandIn themes = new ThemeServerStandIn();
        GoogleTasksStandIn google = new GoogleTasksStandIn();
        GraphTodoStandIn graph = new GraphTodoStandIn();
        YcwBackendStandIn ycw = new YcwBackendStandIn();
        Constants.THEME_URL = themes.url();
        Constants.GOOGLE_TASKS_ROOT_URL = google.url();
        Constants.MICROSOFT_GRAPH_URL = graph.graphUrl();
        Constants.YCW_URL = ycw.url();
        try {
            AppWidgetManager widgets = AppWidgetManager.getInstance(app);
            ActivityController<WidgetInstancesOverviewActivity> overview = Robolectric.buildActivity(WidgetInstancesOverviewActivity.class).setup();

            // The launcher places the widget: allocate and bind an id, run the configure activity
            AppWidgetHost launcher = new AppWidgetHost(app, 1);
            shadowOf(launcher).setAppWidgetIdToAllocate(42);
            int id = launcher.allocateAppWidgetId();
            shadowOf(widgets).bindAppWidgetId(id, new ComponentName(app, CalendarWidgetProvider.class));
            Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                    .setClass(app, SettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            Activity settings = Robolectric.buildActivity(SettingsActivity.class, configure).setup().get();
            if (shadowOf(settings).getResultCode() != Activity.RESULT_OK)
                throw new IllegalStateException("configure activity refused the widget");
            settings.finish();
            idle();

            // Back on the overview, which lists the placed widget on resume
            overview.pause().resume();
            idle();

            File out = new File("target/start");
            out.mkdirs();
            png(overview.get().getWindow().getDecorView(), 0, 0, new File(out, "overview.png"));
            View widget = shadowOf(widgets).getViewFor(id);
            png(widget, 420, 1100, new File(out, "widget.png"));
            StringBuilder dump = new StringBuilder();
            texts(widget, dump);
            Files.write(new File(out, "widget.txt").toPath(), dump.toString().getBytes(StandardCharsets.UTF_8));
            System.out.println("Start wrote " + out.getAbsolutePath() + ":\n" + dump);
        } finally {
            themes.stop();
            google.stop();
            graph.stop();
            ycw.stop();
        }
    }

    private static void event(Application app, long calendar, String title, long begin, long end) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, calendar);
        v.put(CalendarContract.Events.TITLE, title);
        v.put(CalendarContract.Events.DTSTART, begin);
        v.put(CalendarContract.Events.DTEND, end);
        v.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
    }

    /** Lets the app's background threads and main looper run until they are quiet. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lays the view out at the given size (0: as it is) and writes it as a PNG. */
    private static void png(View view, int width, int height, File file) throws Exception {
        if (width > 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.GRAY);
        view.draw(canvas);
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    /** The texts the widget shows, in layout order. */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }
}
