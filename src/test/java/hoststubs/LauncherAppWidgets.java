package hoststubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stands in for the launcher's side of AppWidgetManager (registered in robolectric.properties):
 * like a real host it drops updates for ids no launcher bound, such as the app's preview ids,
 * where Robolectric's own shadow throws, and applies the others after the app's call returns, on
 * the main looper, not inside the app's broadcast.
 */
@Implements(AppWidgetManager.class)
public class LauncherAppWidgets extends ShadowAppWidgetManager {
    private final Set<Integer> bound = new HashSet<>();

    @Override
    public void bindAppWidgetId(int appWidgetId, ComponentName provider) {
        bound.add(appWidgetId);
        super.bindAppWidgetId(appWidgetId, provider);
    }

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        if (bound.contains(appWidgetId))
            new Handler(Looper.getMainLooper()).post(() -> super.updateAppWidget(appWidgetId, views));
    }

    /** A partial update changes the shown widget; what the launcher holds to rebuild it stays. */
    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        if (bound.contains(appWidgetId))
            new Handler(Looper.getMainLooper()).post(() -> {
                if (getViewFor(appWidgetId) != null)
                    views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
            });
    }
}
