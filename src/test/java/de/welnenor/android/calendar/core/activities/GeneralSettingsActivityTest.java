/*
 * Drives the first-launch flow in order. With settings cleared, the settings screen starts
 * onboarding and finishes itself. Clicking through every onboarding page and then the start button
 * completes it. A second settings screen then stays open, lists three headers and opens the
 * widgets overview from the first one. Which path is taken depends on state kept in the shared
 * SettingsManager, so these steps only work in this order.
 */
package de.welnenor.android.calendar.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsActivityTest {

    @Test
    public void firstStartOpensOnboardingAndAfterItsLastPageTheHeadersShow() {
        // Empty settings are what make this launch count as a first start.
        SettingsManager.getInstance().clearAllSettings();
        GeneralSettingsActivity first = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        Intent onboarding = shadowOf(first).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Paging to the last slide completes the onboarding.
        OnboardingActivity slides = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        View next = slides.findViewById(R.id.button_next);
        // The loop ends only because the next button is hidden on the last page; if it stayed
        // visible, the loop would never stop.
        while (next.getVisibility() == View.VISIBLE)
            next.performClick();
        slides.findViewById(R.id.button_start).performClick();
        assertTrue(slides.isFinishing());

        GeneralSettingsActivity settings = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        // Runs posted main-looper work, so any deferred redirect would already have queued its
        // intent before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isFinishing());
        // A null intent means nothing was started, so onboarding is not shown a second time.
        assertNull(shadowOf(settings).getNextStartedActivity());
        ListView headers = settings.getListView();
        assertEquals(3, headers.getAdapter().getCount());
        assertEquals("Widgets", ((PreferenceActivity.Header) headers.getAdapter().getItem(0)).title);
        // A header opens its screen.
        headers.performItemClick(headers.getAdapter().getView(0, null, headers), 0, 0);
        assertEquals(WidgetInstancesOverviewActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
