package de.welnenor.android.calendar.core.settings;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Process-wide cache of the blurred background image of each widget, keyed by widget id. A
 * widget's entry is dropped when its image or blur radius changes.
 */
public class BlurredBackground {

    private static BlurredBackground instance;

    HashMap<Integer, Bitmap> images;

    private BlurredBackground() {
        images = new HashMap<>();
    }

    public static BlurredBackground getInstance() {
        if (instance == null)
            instance = new BlurredBackground();
        return instance;
    }

    public void reset(int appWidgetId) {
        images.remove(appWidgetId);
    }
}
