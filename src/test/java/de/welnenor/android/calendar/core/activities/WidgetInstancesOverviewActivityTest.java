/*
 * Checks the widget overview screen. The changelog icon shows as unread until the changelog is
 * opened from the toolbar menu. A placed widget's preview card is 350 dp tall. The drawer's
 * contact and share items start mail, store and share intents. open() resets settings and builds a
 * fresh overview before each test, idling the main looper so posted setup work has run. The
 * helpers read the toolbar menu, select drawer items directly, and click a button on the latest
 * dialog.
 */
package de.welnenor.android.calendar.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.changelog.Changelog;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.themes.RecyclerViewAdapter;
import de.welnenor.android.calendar.core.utility.Utility;

import de.welnenor.android.agenda.WidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetInstancesOverviewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WidgetInstancesOverviewActivity overview;

    @Before
    public void open() {
        SettingsManager.getInstance().clearAllSettings();
        overview = Robolectric.buildActivity(WidgetInstancesOverviewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Menu toolbarMenu(WidgetInstancesOverviewActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private void drawer(int item) {
        // Calls the selection listener directly with the menu item instead of opening the drawer.
        overview.onNavigationItemSelected(((NavigationView) overview.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    private void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idles so work posted by the click, such as starting an activity, has run before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changelogIsUnreadUntilShownFromTheMenuThenMarkedSeen() {
        assertFalse(new Changelog(app).hasChangelogBeenSeen());
        // getCreatedFromResId tells which drawable the icon was created from, which is how unread
        // and read are told apart.
        int unread = shadowOf(toolbarMenu(overview).findItem(R.id.changelog).getIcon()).getCreatedFromResId();
        assertEquals(R.drawable.whats_new_unread, unread);

        overview.onOptionsItemSelected(toolbarMenu(overview).findItem(R.id.changelog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Showing the dialog is enough to mark the changelog seen; it is never dismissed here.
        assertTrue(new Changelog(app).hasChangelogBeenSeen());

        // A new overview reads the seen flag when it starts, so its icon switches to the read
        // drawable.
        WidgetInstancesOverviewActivity again = Robolectric.buildActivity(WidgetInstancesOverviewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.whats_new, shadowOf(toolbarMenu(again).findItem(R.id.changelog).getIcon()).getCreatedFromResId());
    }

    @Test
    public void aPlacedWidgetIsPreviewedAtTheStandardSize() {
        WidgetHost.place(app, 42);
        WidgetInstancesOverviewActivity withWidget = Robolectric.buildActivity(WidgetInstancesOverviewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = withWidget.findViewById(R.id.recycler_view);
        RecyclerViewAdapter adapter = (RecyclerViewAdapter) list.getAdapter();
        int card = 0;
        // Finds the card by its id rather than by position.
        while (!"42".equals(adapter.getThemes().get(card).getId()))
            card++;
        RecyclerViewAdapter.ThemeViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(card));
        adapter.bindViewHolder(holder, card);
        shadowOf(Looper.getMainLooper()).idle();

        // The expected height is 350 dp converted to pixels for the emulated density.
        assertEquals(Utility.dpToPx(app, 350), holder.preview.getLayoutParams().height);
    }

    @Test
    public void drawerSendsSupportMailStoreLinkAndShareText() {
        drawer(R.id.contact_developer);
        // The negative button leads to the mail intent and the positive one to the store link, so
        // the drawer item is selected once for each.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Intent mail = shadowOf(overview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        String uri = mail.getData().toString();
        assertTrue(uri, uri.startsWith("mailto:support@example.com?subject=Agenda Widget&body="));
        // The mail body carries the app version and the Android API level on separate lines.
        assertTrue(uri, uri.contains("Version: 1.2.0\nAndroid-Version: 35\n"));

        drawer(R.id.contact_developer);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=de.welnenor.android.agenda", shadowOf(overview).getNextStartedActivity().getDataString());

        drawer(R.id.share_the_app);
        // Sharing starts a chooser wrapping a plain-text send intent with the app name and store
        // link.
        Intent chooser = shadowOf(overview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Agenda Widget\nhttps://play.google.com/store/apps/details?id=de.welnenor.android.agenda", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
