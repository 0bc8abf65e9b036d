/*
 * Exercises the community theme requests against ThemeServerStandIn at Constants.THEME_URL:
 * uploading a theme's properties, paging the list newest first or by downloads, counting a
 * download, and failing once the server is stopped. AsyncTask bodies run inline and the main
 * looper is idled, so every callback has fired before the assertions. Themes are Properties maps
 * keyed by widget_property: plus a setting identifier.
 */
package de.welnenor.android.calendar.core.themes.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.themes.preview.WidgetPreview;
import de.welnenor.android.calendar.core.utility.Constants;

import hoststubs.ThemeServerStandIn;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommunityThemesTest {
    /**
     * Property key of the list item background color.
     */
    private static final String COLOR = "widget_property:" + Settings.ListItemBackgroundColor.getIdentifier();
    private final Context context = RuntimeEnvironment.getApplication();
    private ThemeServerStandIn server;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new ThemeServerStandIn();
        Constants.THEME_URL = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Properties theme(String color) {
        Properties properties = new Properties();
        properties.setProperty(COLOR, color);
        // SourceCalendars is included so the upload test can check that it is dropped from the
        // stored theme.
        properties.setProperty("widget_property:" + Settings.SourceCalendars.getIdentifier(), "3,4");
        return properties;
    }

    /** One page as the community tab asks for it; null when the request failed. */
    private List<String> page(String order, int page) {
        // A list lets the anonymous callback hand out its value; a null entry marks a failed
        // request.
        final List<List<String>> result = new ArrayList<>();
        // Arguments are the sort order, the page index and a page size of 10.
        new GetThemesAsyncTask(context, order, page, 10, new GetThemesAsyncTask.Callback() {
            @Override
            public void callback(List<WidgetPreview> previews) {
                List<String> ids = null;
                if (previews != null) {
                    ids = new ArrayList<>();
                    for (WidgetPreview preview : previews) ids.add(preview.getId());
                }
                result.add(ids);
            }
        }).execute();
        shadowOf(Looper.getMainLooper()).idle();
        // Throws if the callback never ran.
        return result.get(0);
    }

    @Test
    public void uploadStoresThemeWithoutPrivateSettings() throws Exception {
        final boolean[] success = {false};
        new UploadThemeAsyncTask(context, theme("-65536"), new UploadThemeAsyncTask.Callback() {
            @Override
            public void callback(boolean ok) {
                success[0] = ok;
            }
        }).execute();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(success[0]);
        Properties stored = new Properties();
        // The server keeps the uploaded properties as XML text under content, read back here with
        // loadFromXML.
        stored.loadFromXML(new ByteArrayInputStream(server.theme(1).getString("content").getBytes(StandardCharsets.UTF_8)));
        assertEquals("-65536", stored.getProperty(COLOR));
        assertFalse(stored.containsKey("widget_property:" + Settings.SourceCalendars.getIdentifier()));
        // The accounts setting, absent from the input, is stored with the fixed value placeholder.
        assertEquals("placeholder", stored.getProperty("widget_property:" + Settings.TasksAccounts.getIdentifier()));
    }

    @Test
    public void listsNewestFirstAndByDownloadsPageByPage() throws Exception {
        for (int i = 1; i <= 12; i++) {
            // Theme i gets i downloads, except theme 4 with 99, and a timestamp of 1000 times i,
            // so higher ids are newer.
            server.add(UploadThemeAsyncTask.getPropertyAsString(theme(String.valueOf(i))), i == 4 ? 99 : i, 1000L * i);
        }
        List<String> first = page("newest", 0);
        assertEquals(10, first.size());
        assertEquals("12", first.get(0));
        // Twelve themes at 10 per page leave themes 2 and 1 for page 1.
        assertEquals(Arrays.asList("2", "1"), page("newest", 1));
        // By downloads: theme 4 with 99 first, then 12 and 11.
        assertEquals(Arrays.asList("4", "12", "11"), page("downloads", 0).subList(0, 3));
    }

    @Test
    public void downloadIsCounted() throws Exception {
        int id = server.add(UploadThemeAsyncTask.getPropertyAsString(theme("1")), 0, 1L);
        new DownloadThemeAsyncTask(context, id).execute();
        shadowOf(Looper.getMainLooper()).idle();
        // Running the download raises the stored count from 0 to 1.
        assertEquals(1, server.theme(id).getInt("downloads"));
    }

    @Test
    public void stoppedServerTakesTheErrorPath() {
        server.stop();
        // With the server stopped the callback receives null and a load-failed toast is shown.
        assertNull(page("newest", 0));
        assertEquals(context.getString(R.string.action_load_themes_failed), ShadowToast.getTextOfLatestToast());
    }
}
