/*
 * Draws small bitmaps for widget rendering and caches each one in a single map shared through a
 * lazily created singleton. The bitmaps are rounded list-item backgrounds, dots and rectangles
 * sized from a text size, and outlined or solid circles. Dots and rectangles take their size from
 * the measured height of a sample string at the requested text size. List-item backgrounds take
 * theirs from the widget's settings and size options. Repeated requests with the same parameters
 * return the same Bitmap object, so drawing into a returned bitmap changes what later callers
 * receive.
 */
package de.welnenor.android.calendar.core.utility;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.settings.SettingsManager;

import java.util.HashMap;

public class ImageFactory {

    private static ImageFactory instance;

    /**
     * Maps a key built from every drawing parameter to its bitmap; this class only adds entries.
     */
    HashMap<String, Bitmap> images;

    private ImageFactory() {
        images = new HashMap<>();
    }

    public static ImageFactory getInstance() {
        if (instance == null)
            instance = new ImageFactory();
        return instance;
    }

    public Bitmap getListItemBackgroundWithRoundCorners(Context context, int widgetId, int color) {

        int height = SettingsManager.getInstance().getOrCreateWidgetSettings(context, widgetId).getListitemHeight();
        // Heights under 50 are raised to 50; 40 becomes 50 and 80 stays 80, since the else branch
        // reads the same setting again.
        if (height < 50)
            height = 50;
        else
            height = SettingsManager.getInstance().getOrCreateWidgetSettings(context, widgetId).getListitemHeight();

        int radius = SettingsManager.getInstance().getOrCreateWidgetSettings(context, widgetId).getListitemBorderRadius();

        int width = 0;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        // Portrait uses the widget's minimum width and other orientations its maximum width, each
        // converted from dp to pixels.
        width = Utility.dpToPx(context, options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            width = Utility.dpToPx(context, options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH));
        }
        // Bundle.getInt yields 0 when the width option is absent, and Bitmap.createBitmap rejects
        // a zero width, so null is returned instead.
        if (width == 0)
            return null;

        // Width, height, radius and color are joined with separators. For example, widget 7,
        // width 300, height 60, radius 5 and color 255 give "7 300 60 5 255".
        String key = String.valueOf(widgetId) + " " + width + " " + height + " " + radius + " " + color;
        Bitmap bmp = images.get(key);
        if (bmp != null)
            return bmp;

        Bitmap dotBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dotBitmap);

        RectF rectf = new RectF(0, 0, width, height);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(10);  //this is the stroke (the border) width

        float radiusinPixels = radius;
        // The paint keeps its default FILL style, so the whole rounded rectangle is filled; radius
        // is used directly as pixels.
        canvas.drawRoundRect(rectf, radiusinPixels, radiusinPixels, paint);
        images.put(key, dotBitmap);
        return dotBitmap;
    }

    public Bitmap getDotImage(Context context, int dpTextSize, int color, boolean flat) {
        return getDotImage(context, dpTextSize, color, flat, true);
    }

    static String DOT = "dot";
    static String DOT_OUTLINED = "dot_outlined";

    /**
     * Side length is round((sample text height + dpTextSize - 2) * 0.8). For dp 12 and a text
     * height of 25 that is round(35 * 0.8) = 28, so Rect(1,1,28,28) gives a 29×29 bitmap. With
     * flat set, the rect's height is 0 and the bitmap is 29×2.
     */
    public Bitmap getDotImage(Context context, int dpTextSize, int color, boolean flat, boolean solid) {

        // The key holds every input that changes the drawing, so a different color, size, flat or
        // solid value never reuses a bitmap.
        String key = "key-" + dpTextSize + "-" + DOT + "-" + color + "-" + flat + "-" + solid;

        Bitmap dotBitmap = images.get(key);
        if (dotBitmap != null)
            return dotBitmap;

        int minDot = dpTextSize;

        // Converts the dp size to pixels and scales it by 0.98, truncating to int.
        int textSize = (int) (Utility.convertDpToPixel(dpTextSize, context) * 0.98);

        Rect bText = new Rect();
        Paint textPaint = new Paint();
        textPaint.setColor(color);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(1.8f);
        textPaint.setTextSize(textSize);

        // the dot size follows the height of a sample text at the given size
        String textToPaint = "2 h 26 min";
        textPaint.getTextBounds(textToPaint, 0, textToPaint.length(), bText);

        minDot = Math.round((bText.height() + minDot - 2) * 0.8f);
        Rect r = new Rect(1, 1, minDot, flat ? 1 : minDot);
        int width = r.width() + 2;
        int height = r.height() + 2;

        if (width > 0 && width > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint circlePaint = new Paint();

            // Integer division sets the radius to half the width: 29 gives 14. For an outline it
            // shrinks by half the stroke, rounded; a stroke of 3 takes it to 12, keeping the
            // stroke inside the bitmap.
            float x = bitmap.getWidth() / 2;

            if (solid) {
                circlePaint.setStyle(Paint.Style.FILL);
            } else {
                circlePaint.setStyle(Paint.Style.STROKE);
                float strokeWidth = Math.round(context.getResources().getDimension(R.dimen.month_calendar_today_date_stroke_width));
                circlePaint.setStrokeWidth(strokeWidth);
                x -= Math.round(strokeWidth / 2);
            }

            circlePaint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            circlePaint.setColor(color);
            // In flat mode the bitmap is 2 pixels high and centered at y 1, so only a thin
            // horizontal band of the circle is drawn.
            canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, x, circlePaint);
            canvas.drawBitmap(bitmap, r, r, circlePaint);

            images.put(key, bitmap);
            return bitmap;
        }
        return null;
    }


    public Bitmap getRectangleImage(Context context, int dpTextSize, int color, boolean flat) {
        return getRectangleImage(context, dpTextSize, color, 0, flat);
    }

    /**
     * Uses the same sizing as getDotImage, but fills a rectangle whose corners are rounded by
     * cornerRadius pixels.
     */
    public Bitmap getRectangleImage(Context context, int dpTextSize, int color, int cornerRadius, boolean flat) {

        // Parts are joined with the "dot" text; dp 12, radius 4, color -1 and flat false give
        // "rec12dot4dot-1false".
        String _key = "rec" + dpTextSize + DOT + cornerRadius + DOT + color + flat;

        Bitmap bitmap = images.get(_key);
        if (bitmap != null)
            return bitmap;

        int minDot = dpTextSize;

        int textSize = (int) (Utility.convertDpToPixel(dpTextSize, context) * 0.98);

        Rect bText = new Rect();
        Paint textPaint = new Paint();
        textPaint.setColor(color);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(1.8f);
        textPaint.setTextSize(textSize);

        String textToPaint = "2 h 26 min";
        textPaint.getTextBounds(textToPaint, 0, textToPaint.length(), bText);

        minDot = Math.round((bText.height() + minDot - 2) * 0.8f);
        Rect r = new Rect(1, 1, minDot, flat ? 1 : minDot);
        int width = r.width() + 2;
        int height = r.height() + 2;

        if (width > 0 && width > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint rectPaint = new Paint();

            rectPaint.setStyle(Paint.Style.FILL);
            rectPaint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            rectPaint.setColor(color);
            canvas.drawRoundRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), cornerRadius, cornerRadius, rectPaint);
            canvas.drawBitmap(bitmap, r, r, rectPaint);

            images.put(_key, bitmap);
            return bitmap;
        }
        return null;
    }

    /**
     * Defaults to a round, filled dot.
     */
    public Bitmap getDotImage(Context context, int dpTextSize, int color) {
        return getDotImage(context, dpTextSize, color, false);
    }

    /**
     * Goes through createBitmap, whose "key_" prefix and drawing path differ from getDotImage's
     * "key-" entries.
     */
    public Bitmap getOutlinedDotImage(Context context, int dpTextSize, int color) {
        return createBitmap(context, dpTextSize, color, false, false);
    }

    /**
     * Returns the same filled round dot as getDotImage with text size 50.
     */
    public Bitmap getOutlinedDotImage(Context context, int backgroundColor) {
        return getDotImage(context, 50, backgroundColor, false);
    }

    /**
     * dipHeight is used as a pixel length, and the stroke is 2 dp converted to pixels. For a
     * height of 30 and a stroke of 6, the rect side is 36, the bitmap 48×48 and the circle radius
     * (48 - 12) / 2 = 18. Centered at 24, the stroke then reaches only 21 px from the center.
     */
    private Bitmap createBitmap(Context context, Integer dipHeight, int color, boolean flat, boolean solid) {

        String key = "key_" + (solid ? DOT : DOT_OUTLINED) + "-" + dipHeight + "-" + color + "-" + flat;
        Bitmap dotBitmap = images.get(key);
        if (dotBitmap != null)
            return dotBitmap;

        // The key is built before this fallback, so a null height is cached under a key containing
        // "null".
        if (dipHeight == null)
            dipHeight = Utility.dpToPx(context, 50);

        int strokeWidth = Math.round(Utility.dpToPx(context, 2.0f));
        int dw = strokeWidth;
        Rect r = new Rect(0, 0, dipHeight + dw, dipHeight + dw);
        int width = r.width() + 2 * dw;
        int height = r.height() + 2 * dw;

        if (width > 0 && width > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();

            paint.setColor(color);
            paint.setAntiAlias(true);
            if (solid) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else {
                paint.setStyle(Paint.Style.STROKE);
            }
            paint.setStrokeWidth(strokeWidth);
            // Flat mode paints the whole square with the color instead of drawing a circle.
            if (flat) {
                canvas.drawColor(color);
            } else {
                canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, (bitmap.getWidth() - 2 * dw) / 2, paint);
            }
            images.put(key, bitmap);
            return bitmap;
        }
        return null;
    }
}
