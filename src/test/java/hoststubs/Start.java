package hoststubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import de.welnenor.android.agenda.CalendarWidgetProvider;
import de.welnenor.android.agenda.SettingsActivity;
import de.welnenor.android.agenda.WidgetHost;
import de.welnenor.android.calendar.core.activities.WidgetInstancesOverviewActivity;
import de.welnenor.android.calendar.core.database.WidgetContract;
import de.welnenor.android.calendar.core.utility.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part under Robolectric (which creates MyApplication from the manifest)
 * and writes target/start/overview.png, widget.png and widget.txt. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The device: mid-morning local time, the calendar and contacts providers with a few
        // events and a birthday (the tests' host does the same)
        WidgetHost host = new WidgetHost();
        Application app = host.app;
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        host.event("Dentist", 16, 17);
        host.event("Team meeting", 12, 13.5);
        host.event("Coffee with Sam", 14.5, 15);
        host.birthdayToday("Ann");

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
            AppWidgetManager widgets = host.widgets;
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
            WidgetHost.settle();
            if (WidgetContract.Widget.isNewWidget(app, id))
                throw new IllegalStateException("configure activity stored no widget row");

            // Back on the overview, which lists the placed widget on resume
            overview.pause().resume();
            WidgetHost.settle();

            File out = new File("target/start");
            out.mkdirs();
            png(overview.get().getWindow().getDecorView(), 0, 0, new File(out, "overview.png"));
            View widget = shadowOf(widgets).getViewFor(id);
            png(widget, 420, 1100, new File(out, "widget.png"));
            List<String> dump = new ArrayList<>();
            WidgetHost.texts(widget, dump);
            Files.write(new File(out, "widget.txt").toPath(), dump, StandardCharsets.UTF_8);
            System.out.println("Start wrote " + out.getAbsolutePath() + ":\n" + String.join("\n", dump));
        } finally {
            themes.stop();
            google.stop();
            graph.stop();
            ycw.stop();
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
}
