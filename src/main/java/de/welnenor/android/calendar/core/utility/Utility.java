/*
 * Static helpers for the calendar widget. They build the widget shown as a notification, and its
 * preview, from stored WidgetInstanceSettings; split multi-day and multi-week calendar events into
 * per-day or per-week parts; format relative times and locale-ordered date patterns; and pack and
 * unpack ARGB colours for RemoteViews backgrounds. Shared state lives in the SettingsManager
 * singleton: licence flags, timestamps, the next-update time and an OAuth token record are read
 * and written through it. The preview path rewrites a widget's settings under PREVIEW_WIDGET_ID
 * and registers them before getNotificationWidgetRemoteViews renders that id. The OAuth helpers
 * run in order: startOauthFlow makes a PKCE verifier and challenge and hands the redirect code to
 * a token fetcher, storeAccessToken records the token response, and getCurrentAccessToken
 * refreshes it once its stored deadline passes. Most date helpers use the default Calendar time
 * zone, so their results depend on the device zone.
 */
package de.welnenor.android.calendar.core.utility;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.CalendarContract;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.backup.BackupManagerImpl;
import de.welnenor.android.calendar.core.events.CalendarEvent;
import de.welnenor.android.calendar.core.events.ContactsBirthdayPreviewEvent;
import de.welnenor.android.calendar.core.events.DayCaptionEvent;
import de.welnenor.android.calendar.core.events.EmptyDayPlaceholderEvent;
import de.welnenor.android.calendar.core.events.EmptyDayPlaceholderEventOfOtherMonth;
import de.welnenor.android.calendar.core.events.Event;
import de.welnenor.android.calendar.core.events.EventHappen;
import de.welnenor.android.calendar.core.events.PromotionEvent;
import de.welnenor.android.calendar.core.events.SplitCalendarEvent;
import de.welnenor.android.calendar.core.events.SplitCalendarEventFirstPart;
import de.welnenor.android.calendar.core.events.SplitCalendarEventLastPart;
import de.welnenor.android.calendar.core.events.TaskEvent;
import de.welnenor.android.calendar.core.events.WeekDividerEvent;
import de.welnenor.android.calendar.core.layout.Layout;
import de.welnenor.android.calendar.core.layout.factory.AgendaInlineListRemoteViewsFactory;
import de.welnenor.android.calendar.core.layout.factory.AgendaListRemoteViewsFactory;
import de.welnenor.android.calendar.core.layout.factory.ListRemoteViewsFactory;
import de.welnenor.android.calendar.core.layout.factory.ListRemoteViewsFactoryBase;
import de.welnenor.android.calendar.core.preview.PreviewRemoteView;
import de.welnenor.android.calendar.core.preview.PreviewRemoteViewListItem;
import de.welnenor.android.calendar.core.purchase.InAppProduct;
import de.welnenor.android.calendar.core.services.EventListenerService;
import de.welnenor.android.calendar.core.services.ReanimationService;
import de.welnenor.android.calendar.core.services.api26.HeartbeatService;
import de.welnenor.android.calendar.core.settings.CalendarSettings;
import de.welnenor.android.calendar.core.settings.CalendarSettingsGeneral;
import de.welnenor.android.calendar.core.settings.Padding;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.settings.identifier.KeyDecorator;
import de.welnenor.android.calendar.core.tasks.ycw.TokenFetcherAWS;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Utility {
	/**
	 * Target action of broadcastUpdateWidget; ACTION_WIDGET_UPDATE_ALL and its force-flag extra
	 * key below are used together by broadcastUpdateAllWidgets.
	 */
	public static final String ACTION_WIDGET_UPDATE = "de.welnenor.android.calendar.core.WIDGET_UPDATE";
	public static final String ACTION_WIDGET_UPDATE_ALL = "de.welnenor.android.calendar.core.WIDGET_UPDATE_ALL";
	public static final String ACTION_WIDGET_UPDATE_ALL_PARAMETER_FORCE_UPDATE = "de.welnenor.android.calendar.core.WIDGET_UPDATE_ALL_FORCE_UPDATE";
	/**
	 * The extra keys and actions below are matched by their string values on both the sending and
	 * the receiving side, so a value can only be changed when every user of it changes with it.
	 */
	public static final String START_TIME_IN_MILLIS = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_START_IN_MILLIS";
	public static final String EXTRA_CALENDAR_EVENT_START_MILLIS = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_EVENT_START";
	public static final String EXTRA_CALENDAR_EVENT_END_MILLIS = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_EVENT_END";
	public static final String EXTRA_CALENDAR_ID = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_CALENDAR_ID";
	public static final String EXTRA_CONTACT_LOOKUP_URI = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.CONTACT_LOOKUP_URI";
	public static final String EXTRA_IS_PROMOTION_EVENT = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.IS_PROMOTION_EVENT";
	public static final String EXTRA_IS_TASK_EVENT = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.IS_TASK_EVENT";
	public static final String EXTRA_IS_EMPTY_DAY_PLACEHOLDER = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_IS_EMPTY_DAY_PLACEHOLDER";
	public static final String EXTRA_TASK_EVENT_ID = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_ID";
	public static final String EXTRA_TASK_EVENT_PROVIDER = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASK_EVENT_PROVIDER";
	public static final String EXTRA_TASKLIST_EVENT_ID = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.TASKLIST_EVENT_ID";
	public static final String ACTION_ENTRY_CLICKED = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ENTRY_CLICKED";
	public static final String ACTION_ADD_EVENT_CLICKED = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ADD_EVENT_CLICKED";
	public static final String ACTION_ADD_EVENT_CLICKED_WIDGET_ID = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_ADD_EVENT_CLICKED_WIDGET_ID";
	public static final String ACTION_SYNC_TASKS = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.ACTION_SYNC_TASKS";
	public static final String ACTION_NOTIFICATION_DISMISSED = "de.welnenor.android.calendar.CalendarWidgetProvider.NOTIFICATION_DISMISSED";
	public static final String LAYOUT_ID_SIMPLE = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.SIMPLEWIDGET";
    public static final String EXTRA_SHOW_CHANGELOG = "de.welnenor.android.calendar.Layout.SimpleLayout.SimpleLayout.EXTRA_SHOW_CHANGELOG";

    /**
     * Adds FLAG_IMMUTABLE to pending intent flags on Android 12 and above
     * */
    public static int enhanceFlag(int flags) {
        // SDK_INT > 30 means API level 31 or later: there FLAG_UPDATE_CURRENT becomes
        // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE, while on API 30 and below the flags pass through
        // unchanged.
        return Build.VERSION.SDK_INT > 30 ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    /**
     * Builds an application/x-www-form-urlencoded body from the map, joining key=value pairs with
     * '&' in the map's iteration order; for a single entry grant_type=refresh_token the result is
     * 'grant_type=refresh_token', and an empty map yields an empty string.
     */
    public static String getRequestDataString(Map<String, String> params) {
        StringBuilder result = new StringBuilder();
        // first suppresses the separator before the first pair, so the body never starts with '&'.
        boolean first = true;

        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            // Key and value are percent-encoded as UTF-8, so a space becomes '+' and an '&' or '='
            // inside a value cannot split a pair.
            try {
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (Exception ex) {}
        }

        return result.toString();
    }

    /**
     * Adds bookkeeping fields to the raw token-endpoint JSON and persists the whole object as one
     * string under Settings.TasksTokenYCW in the general settings; getCurrentAccessToken reads the
     * same keys back. The response must be a JSON object, otherwise JSONException propagates
     * before anything is saved.
     */
    public static void storeAccessToken(Context context, String accessTokenResponse, String tokenUrl, String clientId) throws JSONException {
        JSONObject jsonObject = new JSONObject(accessTokenResponse);
        // The lifetime is fixed at 1380 minutes (23 hours) instead of being taken from the
        // response; it is stored so that a refresh can compute the next deadline from it.
        jsonObject.put("validity_in_minutes", 1380);
        // valid_until is an absolute epoch-millisecond deadline: now plus 1380 × 60,000 =
        // 82,800,000 ms.
        jsonObject.put("valid_until", new Date().getTime() + TimeUnit.MINUTES.toMillis(1380));

        // client_id is written only when supplied, and its presence later decides whether the
        // refresh request carries a client_id parameter.
        if (clientId != null) {
            jsonObject.put("client_id", clientId);
        }

        // Storing the token URL makes refreshes go back to the endpoint that issued the token.
        jsonObject.put("token_url", tokenUrl);

        SettingsManager settingsManager = SettingsManager.getInstance();
        settingsManager.save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.TasksTokenYCW, jsonObject.toString()));
    }

    /**
     * Delegates without a client id, so later refreshes send no client_id parameter.
     */
    public static void storeAccessToken(Context context, String accessTokenResponse, String tokenUrl) throws JSONException {
        storeAccessToken(context, accessTokenResponse, tokenUrl, null);
    }

    /**
     * Uses the built-in default token endpoint and no client id.
     */
    public static void storeAccessToken(Context context, String accessTokenResponse) throws JSONException {
        storeAccessToken(context, accessTokenResponse, "https://auth.app.example/oauth2/token", null);
    }

    /**
     * should be called from background thread
     */
    public static String getCurrentAccessToken(final Context context) {
        // Returns the stored token record as JSON text, refreshing it first when valid_until has
        // passed. The refresh is a blocking POST limited by the 5-second connect and read
        // timeouts, which is why the method belongs on a background thread.
        try {
            SettingsManager settingsManager = SettingsManager.getInstance();
            String json = settingsManager.loadSetting(context, Constants.GENERAL_SETTINGS, Settings.TasksTokenYCW, "");

            // With no record stored yet, callers get an empty string rather than JSON.
            if (json == null || json.isEmpty()) {
                return "";
            }

            JSONObject jsonObject = new JSONObject(json);

            // A refresh happens only once the deadline lies in the past; an unexpired record is
            // returned as stored without any network access.
            if (Long.valueOf(jsonObject.getLong("valid_until")) < new Date().getTime()) {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "refresh_token");
                params.put("refresh_token", jsonObject.getString("refresh_token"));

                // Mirrors storeAccessToken: client_id is sent only if it was saved with the token.
                boolean hasClientIdInRequest = jsonObject.has("client_id");

                if (hasClientIdInRequest) {
                    params.put("client_id", jsonObject.getString("client_id"));
                }

                // getString throws JSONException when token_url is missing, which ends in the
                // catch block below.
                String tokenUrl = jsonObject.getString("token_url");

                final String requestData = getRequestDataString(params);
                // The body is encoded to bytes first so that Content-Length carries the exact byte
                // count rather than the character count.
                byte[] postData = requestData.getBytes("UTF-8");

                final URL url = new URL(tokenUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setRequestProperty("Content-Length", Integer.toString(postData.length));

                // try-with-resources closes the request stream after writing, which completes the
                // POST body before the response is read.
                try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                    wr.write(postData);
                }

                conn.connect();

                // Any status other than 200 disconnects and throws; the catch block below shows
                // the message as a toast and the method returns an empty string.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    throw new RuntimeException("Unable to refresh the access token");
                } else {
                    try {
                        InputStream inputStream = conn.getInputStream();
                        String line;
                        String result = "";
                        // Reads the whole response line by line, re-adding the newlines that
                        // readLine strips.
                        try (BufferedReader in = new BufferedReader(new InputStreamReader(inputStream))) {
                            while ((line = in.readLine()) != null) {
                                result += line + "\n";
                            }
                        }

                        // The new deadline comes from the stored validity_in_minutes, e.g. 1380
                        // minutes gives now + 82,800,000 ms.
                        jsonObject.put("valid_until", new Date().getTime() + TimeUnit.MINUTES.toMillis(jsonObject.getInt("validity_in_minutes")));

                        JSONObject resultObject = new JSONObject(result);
                        jsonObject.put("access_token", resultObject.getString("access_token"));

                        // When the endpoint sends no new refresh token, the old one stays in the
                        // record and is reused on the next refresh.
                        if (resultObject.has("refresh_token")) {
                            jsonObject.put("refresh_token", resultObject.getString("refresh_token"));
                        }

                        // The merged record replaces the stored one, so later calls see the fresh
                        // deadline and token.
                        settingsManager.save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.TasksTokenYCW, jsonObject.toString()));
                    } finally {
                        // disconnect runs even when parsing or saving throws.
                        conn.disconnect();
                    }
                }
            } else {
                // Unexpired: the stored JSON text is returned unchanged.
                return json;
            }

            // After a successful refresh the merged record is returned; callers take access_token
            // out of it.
            return jsonObject.toString();
        } catch (final Exception ex) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast is posted through the Activity's UI thread because this method
                    // runs on a background thread; the cast above means the error path requires an
                    // Activity context.
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }

        // Reached only after an exception: the failure has been shown as a toast and an empty
        // string is returned.
        return "";
    }

	/**
	 * Combines event id and begin millis so separate occurrences get separate ids, e.g. id 42
	 * beginning at 1000 ms gives ' 42-1000 '; the leading and trailing spaces belong to the value,
	 * so any comparison or search must include them.
	 */
	public static String getNotificationEventId(Event event) {
		return " " + event.getEventId() + "-" + event.getBegin().getTime() + " ";
	}

	/**
	 * Shortest overload: ripple enabled and the normal rounded background.
	 */
	public static void setBackgroundColor(RemoteViews view, int viewId, int backgroundColor, int borderRadius) {
		setBackgroundColor(view, viewId, backgroundColor, borderRadius, true, BackgroundType.Normal);
	}

	/**
	 * Keeps the normal rounded background while letting the caller turn ripple off.
	 */
	public static void setBackgroundColor(RemoteViews view, int viewId, int backgroundColor, int borderRadius, boolean enableRipple) {
		setBackgroundColor(view, viewId, backgroundColor, borderRadius, enableRipple, BackgroundType.Normal);
	}

	/**
	 * Forwards with useBorderLayout set to false.
	 */
	public static void setBackgroundColor(RemoteViews view, int viewId, int backgroundColor, int borderRadius, boolean enableRipple, BackgroundType backgroundType) {
		setBackgroundColor(view, viewId, backgroundColor, borderRadius, enableRipple, false, backgroundType);
	}

    /**
     * Maps a boolean-valued multiline setting to a line count: 'true' in any case becomes '99',
     * 'false' becomes '1', and any other value such as '3' is returned unchanged; a null value
     * throws NullPointerException.
     */
    public static String convertValueOfMultilineSetting(String value) {
	    if (value.toLowerCase().equals("true")) {
	        return "99";
        }

	    if (value.toLowerCase().equals("false")) {
	        return "1";
        }

	    return value;
    }

    /**
     * Selects the drawable family in setBackgroundColor: Normal, Top and Bottom choose a
     * radius-keyed layout map, NoRadius looks up key 0 in the chosen map, and Left, Right and the
     * four single-corner values replace the lookup result with a fixed drawable.
     */
    public enum BackgroundType {
        /** Container with rounded corners
         * */
	    Normal,

        /** Background with rounded corner at right top and bottom, left is even
         * */
	    Left,

        /**
         * Background with rounded top left corner
         * */
	    TopLeft,

        /**
         * Background with rounded bottom left corner
         * */
        BottomLeft,

        /**
         * Background with rounded top right corner
         * */
        TopRight,

        /**
         * Background with rounded bottom right corner
         * */
        BottomRight,

        /** Background with rounded corner at left top and bottom, right is even
         * */
		Right,

        /** Background with rounded corner at top left and right, bottom is even
         * */
	    Top,

        /** Background with rounded corner at bottom left and right, top is even
         * */
	    Bottom,

        /** Background without any rounded corners.
         * */
	    NoRadius
	};

	/**
	 * Resolves a drawable for the clamped radius and background type, then tints it through
	 * setBackground; colour and alpha are applied separately because the colour filter receives an
	 * opaque version of the colour.
	 */
	public static void setBackgroundColor(RemoteViews view, int viewId, int backgroundColor, int borderRadius, boolean enableRipple, boolean useBorderLayout, BackgroundType backgroundType) {
		// Alpha is taken from the original colour before anything else, e.g. 0x80FF0000 gives 128.
		int alpha = getAlpha(backgroundColor);

		// The radius is clamped to [LISTITEM_MIN_BORDER_RADIUS, LISTITEM_MAX_BORDER_RADIUS]
		// because it is used directly as the map key below.
		if (borderRadius > Constants.LISTITEM_MAX_BORDER_RADIUS) {
			borderRadius = Constants.LISTITEM_MAX_BORDER_RADIUS;
		}

		if (borderRadius < Constants.LISTITEM_MIN_BORDER_RADIUS) {
			borderRadius = Constants.LISTITEM_MIN_BORDER_RADIUS;
		}

		// Ripple drawables need API 21, so below that the plain layouts are chosen even when
		// ripple is requested.
		boolean ripple = enableRipple && Build.VERSION.SDK_INT >= 21;
		Map<Integer, Integer> layoutVersions = ripple ? Constants.RADIUS_RIPPLE_LAYOUTS : Constants.RADIUS_LAYOUTS;

		// Types other than Top and Bottom keep the map chosen just above.
		if (backgroundType == BackgroundType.Normal) {
			layoutVersions = ripple ? Constants.RADIUS_RIPPLE_LAYOUTS : Constants.RADIUS_LAYOUTS;
		} else if (backgroundType == BackgroundType.Top) {
			layoutVersions = ripple ? Constants.RADIUS_RIPPLE_TOP_LAYOUTS : Constants.RADIUS_TOP_LAYOUTS;
		} else if (backgroundType == BackgroundType.Bottom) {
			layoutVersions = ripple ? Constants.RADIUS_RIPPLE_BOTTOM_LAYOUTS : Constants.RADIUS_BOTTOM_LAYOUTS;
		}

		// The border map overrides both the ripple and the type choice.
		if (useBorderLayout) {
			layoutVersions = Constants.RADIUS_BORDER_LAYOUTS;
		}

		// NoRadius uses key 0 instead of the radius; for Left, Right and the single-corner types
		// the lookup still runs with the radius, but its result is replaced below.
		int resourceId = layoutVersions.get(backgroundType == BackgroundType.NoRadius ? 0 : borderRadius);

		// These types ignore the radius and use fixed drawables.
		if (backgroundType == BackgroundType.Left) {
			resourceId = R.drawable.rad3_left;
		} else if (backgroundType == BackgroundType.Right) {
			resourceId = R.drawable.rad3_right;
		} else if (backgroundType == BackgroundType.BottomRight) {
			resourceId = R.drawable.rad3_bottom_right;
		} else if (backgroundType == BackgroundType.TopRight) {
			resourceId = R.drawable.rad3_top_right;
		} else if (backgroundType == BackgroundType.BottomLeft) {
			resourceId = R.drawable.rad3_bottom_left;
		} else if (backgroundType == BackgroundType.TopLeft) {
			resourceId = R.drawable.rad3_top_left;
		}

		setBackground(view, viewId, resourceId, backgroundColor, alpha);
	}

	/**
	 * Sets the drawable, tints it with the colour made fully opaque and carries the transparency
	 * as image alpha, so 0x80FF0000 becomes tint 0xFFFF0000 with alpha 128.
	 */
	public static void setBackground(RemoteViews view, int viewId, int drawableId, int backgroundColor, int alpha) {
		view.setImageViewResource(viewId, drawableId);
		view.setInt(viewId, "setColorFilter", removeAlpha(backgroundColor));

		// setImageAlpha exists from API 16; older versions fall back to the deprecated setAlpha.
		if (Build.VERSION.SDK_INT >= 16) {
			view.setInt(viewId, "setImageAlpha", alpha);
		} else {
			view.setInt(viewId, "setAlpha", alpha);
		}
	}

	/**
	 * Undoes the tint and alpha set by setBackground while keeping the current drawable.
	 */
	public static void resetBackground(RemoteViews view, int viewId) {
		view.setInt(viewId, "setColorFilter", Color.TRANSPARENT);

		if (Build.VERSION.SDK_INT >= 16) {
			view.setInt(viewId, "setImageAlpha", 255);
		} else {
			view.setInt(viewId, "setAlpha", 255);
		}
	}

	/**
	 * normalizedAlpha is a transparency percentage string: alpha = 255 − round(p / 100 × 255), so
	 * '0' gives 255 (opaque), '100' gives 0 and '50' gives 255 − 128 = 127; the RGB of color is
	 * kept. A non-numeric string throws NumberFormatException.
	 */
	public static int getColorWithNormalizedAlpha(int color, String normalizedAlpha) {
		return applyAlphaOfSecondColor(color, Color.argb(255 - Integer.valueOf(Math.round(Float.valueOf(normalizedAlpha.toString()) / 100f * 255f)).intValue(), 0, 0, 0));
	}

    /**
     * Inverse of getColorWithNormalizedAlpha: alpha 255 gives 0, and alpha 127 gives 100 −
     * round(49.8) = 50.
     */
    public static int getNormalizedAlphaFromColor(int color) {
        return 100 - Math.round(getAlpha(color) / 255f * 100f);
    }

	/**
	 * Renders the preview as the free variant with settings created afresh.
	 */
	public static View updatePreview(Context context, int widgetId, View configView) {
		return createWidgetPreview(context, widgetId, configView, false, false);
	}

	/**
	 * Same as above with the pro flag chosen by the caller.
	 */
	public static View updatePreview(Context context, int widgetId, View configView, boolean isPro) {
		return createWidgetPreview(context, widgetId, configView, isPro, false);
	}

    /**
     * Rebuilds the preview inside configView's R.id.root container: prepares the preview settings,
     * renders the notification-widget RemoteViews for PREVIEW_WIDGET_ID, inflates them and fixes
     * the container height. A null configView returns null without doing anything.
     */
    public static View createWidgetPreview(Context context, int widgetId, View configView, boolean isPro, boolean settingsAlreadySetPreview) {
        if (configView == null) {
            return null;
        }

        SettingsManager settingsManager = SettingsManager.getInstance();
        WidgetInstanceSettings temporarySettings = settingsManager.getOrCreateWidgetSettings(context, widgetId);

        // Clearing the container first keeps repeated preview updates from stacking views;
        // disabling the layout transition stops the swap from being animated.
        LinearLayout main = (LinearLayout) configView.findViewById(R.id.root);
        main.removeAllViews();
        main.setLayoutTransition(null);

        // View.findViewById returns the view itself when its own id matches, so this resolves to
        // main again and serves as the parent for inflation.
        LinearLayout outerLayout = (LinearLayout) main.findViewById(R.id.root);

        // When the caller has already prepared temporarySettings they are reused; otherwise fresh
        // settings for widgetId are created through the factory and prepared.
        if (settingsAlreadySetPreview) {
            setPreviewSettings(temporarySettings, isPro);
        } else  {
            setPreviewSettings(context, widgetId, isPro);
        }

        WidgetInstanceSettings savedWidgetInstanceSettingsWithBackupSettings = temporarySettings;
        // Rendered with isFree false; for free users the timeline slot is replaced by a
        // placeholder below instead.
        RemoteViews remoteViews = getNotificationWidgetRemoteViews(context, Constants.PREVIEW_WIDGET_ID, false);

        // Checked on temporarySettings: a free preview whose timeline is enabled shows the
        // placeholder layout in the timeline slot, with the slot's padding removed.
        if (savedWidgetInstanceSettingsWithBackupSettings.isTimelineEnabled() && !isPro) {
            remoteViews.setInt(R.id.timeline_container, "setVisibility", View.VISIBLE);
            remoteViews.removeAllViews(R.id.timeline_container);
            remoteViews.addView(R.id.timeline_container, new RemoteViews(context.getPackageName(), R.layout.placeholder_no_timeline));
            remoteViews.setViewPadding(R.id.timeline_container, 0, 0, 0, 0);
        }

        // apply inflates the RemoteViews locally, with outerLayout supplying layout parameters,
        // and the result is added to main.
        View view = remoteViews.apply(context, outerLayout);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        main.addView(view);
        // Minimum height and layout height are both set to PREVIEW_LAYOUT_HEIGHT_IN_DP in pixels,
        // so the preview keeps a constant height whatever the number of events.
        main.setMinimumHeight(dpToPx(context, Constants.PREVIEW_LAYOUT_HEIGHT_IN_DP));
        main.getLayoutParams().height = dpToPx(context, Constants.PREVIEW_LAYOUT_HEIGHT_IN_DP);
        return configView;
    }

    /**
     * Like createWidgetPreview, but updates an existing PreviewRemoteView in place through
     * updatePreviewWidget and then asks it to redraw; a null preview is ignored.
     */
    public static void updateWidgetPreview(Context context, int widgetId, PreviewRemoteView previewRemoteView, boolean isPro, boolean settingsAlreadySetPreview) {
        if (previewRemoteView == null) {
            return;
        }

        SettingsManager settingsManager = SettingsManager.getInstance();
        WidgetInstanceSettings temporarySettings = settingsManager.getOrCreateWidgetSettings(context, widgetId);

        if (settingsAlreadySetPreview) {
            setPreviewSettings(temporarySettings, isPro);
        } else  {
            setPreviewSettings(context, widgetId, isPro);
        }

        // Passing previewRemoteView makes getNotificationWidgetRemoteViews feed its list rows to
        // the preview as well as building the RemoteViews.
        RemoteViews remoteViews = updatePreviewWidget(context, Constants.PREVIEW_WIDGET_ID, previewRemoteView);

        if (temporarySettings.isTimelineEnabled() && !isPro) {
            remoteViews.setInt(R.id.timeline_container, "setVisibility", View.VISIBLE);
            remoteViews.removeAllViews(R.id.timeline_container);
            remoteViews.addView(R.id.timeline_container, new RemoteViews(context.getPackageName(), R.layout.placeholder_no_timeline));
            remoteViews.setViewPadding(R.id.timeline_container, 0, 0, 0, 0);
        }

        // update runs last, after the timeline placeholder has been set, so the redraw includes
        // it.
        previewRemoteView.update();
    }

    /**
     * Mutates the given settings into preview form and registers them under PREVIEW_WIDGET_ID,
     * keeping the real id through setOriginalAppWidgetId. The returned object can differ from the
     * argument when updateBackgroundColor substitutes a copy.
     */
    public static WidgetInstanceSettings setPreviewSettings(WidgetInstanceSettings savedWidgetInstanceSettings, boolean isPro) {
        int previewAppWidgetId = Constants.PREVIEW_WIDGET_ID;
        int savedAppWidgetId = savedWidgetInstanceSettings.getAppWidgetId();
        // -1 turns event notifications off (isUpdatedNeededForNotification returns false for -1),
        // so the preview does not trigger them.
        savedWidgetInstanceSettings.setShowNotificationsInMinutes(-1);
        // The id is changed before updateBackgroundColor, which compares the saved id with the
        // settings' current id to detect a moved notification widget.
        savedWidgetInstanceSettings.setAppWidgetId(previewAppWidgetId);
        // For the notification widget, savedAppWidgetId is WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION
        // while the settings now carry the preview id, so a transparent panel is replaced by solid
        // black or white in a copy.
        savedWidgetInstanceSettings = updateBackgroundColor(savedAppWidgetId, savedWidgetInstanceSettings);
        // The preview lists 4 events when tasks and contact events are both enabled, otherwise 3.
        savedWidgetInstanceSettings.setMaxNumberOfEvents(savedWidgetInstanceSettings.isTasksEnabled() && savedWidgetInstanceSettings.isContactEventsEnabled() ? 4 : 3);

        // Free users get the timeline turned off in the preview settings.
        if (!isPro) {
            savedWidgetInstanceSettings.setTimelineEnabled(false);
        }

        // Registering before updateEvents makes these the settings found for PREVIEW_WIDGET_ID by
        // later lookups such as getNotificationWidgetRemoteViews.
        SettingsManager.getInstance().putSettings(previewAppWidgetId, savedWidgetInstanceSettings);
        savedWidgetInstanceSettings.updateEvents(true);

        // With all-day events hidden, all-day CalendarEvents are dropped while entries of other
        // types, such as dividers and tasks, stay.
        if (!savedWidgetInstanceSettings.isShowAllDayEvents()) {
            List<Event> eventList = new ArrayList<>();
            for (Event event: savedWidgetInstanceSettings.getEvents()) {
                if (!event.isAllDay() || !(event instanceof CalendarEvent)) {
                    eventList.add(event);
                }
            }

            // Trailing entries that are not CalendarEvents are then trimmed, so for [divider,
            // event, divider] the last divider goes; if no CalendarEvent remains, the list ends up
            // empty.
            while(eventList.size() > 0 && !(eventList.get(eventList.size() - 1) instanceof CalendarEvent)) {
                eventList.remove(eventList.size() - 1);
            }

            savedWidgetInstanceSettings.setEvents(eventList.toArray(new Event[eventList.size()]));
        }

        // Keeps the real widget id reachable after the settings were re-keyed to the preview id.
        savedWidgetInstanceSettings.setOriginalAppWidgetId(savedAppWidgetId);
        return savedWidgetInstanceSettings;
    }

    /**
     * Creates settings for appWidgetId through the configured factory, then prepares them as
     * above.
     */
    public static WidgetInstanceSettings setPreviewSettings(Context context, int appWidgetId, boolean isPro) {
        WidgetInstanceSettings savedWidgetInstanceSettings = AppConfigurationProvider.get().getWidgetInstanceSettingsFactory().create(context, appWidgetId);
        return setPreviewSettings(savedWidgetInstanceSettings, isPro);
    }

	public static float measureText(Paint paint, CharSequence text, int start, int end) {
		return paint.measureText(text, start, end);
	}
    
	/**
	 * densityDpi / 160 is the dp scale factor: at 480 dpi, 10 dp gives 30 px. The result stays a
	 * float, unlike dpToPx, which truncates.
	 */
	public static float convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}

    /**
     * Uses the platform conversion and truncates toward zero, e.g. 4.5 dp at density 2.0 gives 9
     * px.
     */
    public static int convertDiptoPix(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns date2 − date1 in the given unit, truncated toward zero by TimeUnit.convert: 90
     * minutes in HOURS is 1 and −90 minutes is −1. The result is negative when date2 is earlier.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
    }

    /**
     * Zeroes only the seconds of date2, not its milliseconds, before subtracting; a date2 of
     * 10:05:40.250 is treated as 10:05:00.250.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit, boolean clearSeconds) {
        Calendar currentTime = Calendar.getInstance();
		currentTime.setTime(date2);

		if (clearSeconds) {
			currentTime.set(Calendar.SECOND, 0);
		}

		return getDateDiff(date1, currentTime.getTime(), timeUnit);
    }

	/**
	 * Tomorrow at 00:00:00.001 local time; Calendar.add rolls the month and year, so the last day
	 * of a month gives the first day of the next.
	 */
	public static Date getDateOfNextDay() {
		Calendar calendar = Calendar.getInstance();
		final Date currentDate = new Date();
		calendar.setTime(currentDate);
		calendar.add(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 1);
		return calendar.getTime();
	}

	/**
	 * Midnight at the start of today in the default time zone.
	 */
	public static Date getTodayDateWithNoTimeElapsed() {
        Calendar calendar = Calendar.getInstance();
        final Date currentDate = new Date();
        calendar.setTime(currentDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getDateWithNoTimeElapsed(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 23:59:59.000 today; the final 999 ms of the day lie after this value.
     */
    public static Date getTodayDateWithLastPossibleTime() {
        Calendar calendar = Calendar.getInstance();
        final Date currentDate = new Date();
        calendar.setTime(currentDate);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Same cut-off as getTodayDateWithLastPossibleTime, applied to the day of the given date.
     */
    public static Date getDateWithLastPossibleTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

	/**
	 * Uses whole hours truncated toward zero: 24 h 59 min counts as 24 and returns false, so only
	 * spans of 25 hours or more return true.
	 */
	public static boolean isEventLongerThan24Hours(Date begin, Date end) {
		return getDateDiff(begin, end, TimeUnit.HOURS) > 24;
	}

	/**
	 * Compares year and day of year of begin and end in the local zone; an event ending exactly at
	 * midnight of the next day counts as multi-day because its end lies on the next date.
	 */
	public static boolean isMultiDayEvent(Event event) {
		Date begin = event.getBegin();
		Date end = event.getEnd();
		Calendar beginCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		beginCal.setTime(begin);
		endCal.setTime(end);

		if (beginCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR) ||
			beginCal.get(Calendar.DAY_OF_YEAR) != endCal.get(Calendar.DAY_OF_YEAR)) {

		    return true;
        }

		return false;
	}

	/**
	 * Outside month navigation, or with a day selected, this checks whether the event begins in
	 * the current month; while navigating without a selected day, every event counts.
	 */
	public static boolean sameMonth(WidgetInstanceSettings widgetInstanceSettings, Event event) {
		boolean anyEventOfCurrentMonth = false;

		if (!widgetInstanceSettings.isNavigating() || widgetInstanceSettings.hasSelectedDay()) {
			anyEventOfCurrentMonth = Utility.sameMonth(event.getBegin(), new Date());
		} else {
			anyEventOfCurrentMonth = true;
		}

		return anyEventOfCurrentMonth;
	}

	/**
	 * Year is compared as well, so the same month in two different years does not match.
	 */
	public static boolean sameMonth(Date date1, Date date2) {
		final Calendar date1Cal = Calendar.getInstance();
		final Calendar date2Cal = Calendar.getInstance();
		date1Cal.setTime(date1);
		date2Cal.setTime(date2);

		return date1Cal.get(Calendar.YEAR) == date2Cal.get(Calendar.YEAR) &&
				date1Cal.get(Calendar.MONTH) == date2Cal.get(Calendar.MONTH);
	}

	public static boolean sameYear(Date date1, Date date2) {
		final Calendar date1Cal = Calendar.getInstance();
		final Calendar date2Cal = Calendar.getInstance();
		date1Cal.setTime(date1);
		date2Cal.setTime(date2);

		return date1Cal.get(Calendar.YEAR) == date2Cal.get(Calendar.YEAR);
	}

	public static int getYear(Date date) {
		final Calendar date1Cal = Calendar.getInstance();
		date1Cal.setTime(date);
		return date1Cal.get(Calendar.YEAR);
	}

	public static String getDateRange(WidgetInstanceSettings widgetSettings, Date begin, Date end) {
		// Defaults to the multiline form.
		return getDateRange(widgetSettings, begin, end, true);
	}

	public static String getDateRange(WidgetInstanceSettings widgetSettings, Date begin, Date end, boolean multiline) {
		// Defaults to not appending the year.
		return getDateRange(widgetSettings, begin, end, multiline, false);
	}

	/**
	 * Within one month, begin is formatted with the same-month pattern and its literal '999' is
	 * replaced by end's day of month, so a pattern 'MMM\nd - 999' from the 3rd to the 7th gives
	 * 'Mar', a newline and '3 - 7'. Across months, both dates use the range pattern joined by ' -
	 * '.
	 */
	public static String getDateRange(WidgetInstanceSettings widgetSettings, Date begin, Date end, boolean multiline, boolean addYear) {
		String dateText;
		if (sameMonth(begin, end)) {
			Calendar e = Calendar.getInstance();
			e.setTime(end);
			// replaceAll takes '999' as a regular expression, which here matches only the literal
			// digits.
			dateText = widgetSettings.getDateFormatForDayRangeSameDay().format(begin).replaceAll("999", String.valueOf(e.get(Calendar.DAY_OF_MONTH)));

			// Single-line callers get the line breaks turned into spaces.
			if (!multiline) {
				dateText = dateText.replace("\n", " ");
			}
		} else {
			dateText = widgetSettings.getDateFormatForDayRange().format(begin) + (multiline ? " -\n" : " - ") + widgetSettings.getDateFormatForDayRange().format(end);
		}

		// The four-digit year of end is appended only when end lies in a year other than the
		// current one.
		if (addYear && !Utility.sameYear(end, new Date())) {
			dateText += " " + getYear(end);
		}

		return dateText;
	}

    /**
     * Counts the calendar days an event touches, treating the end as exclusive by stepping it back
     * one second. Begin and end on the same day return 0, not 1. Example: begin Monday 10:00 and
     * end Wednesday 00:00 make end − 1 s Tuesday 23:59:59, so days = Tuesday − Monday + 1 = 2.
     */
    public static int getAmountOfDaysEventTakesPlace(Date begin, Date end) {
        if (datesAreOnSameDay(begin, end)) {
            return 0;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(begin);
        int firstDayInYear = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTime(end);
        // The one-second step back makes an end at exactly midnight count toward the previous day.
        calendar.add(Calendar.SECOND, -1);

        int lastDayInYear = calendar.get(Calendar.DAY_OF_YEAR);

        // End date may reach into new year
        if (lastDayInYear < firstDayInYear) {
            // Adds the length of begin's year: begin on day 364 of a 365-day year and end − 1 s on
            // day 2 give 2 + 365 = 367, so days = 367 − 364 + 1 = 4.
            calendar.setTime(begin);
            lastDayInYear += calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        }

        int days = lastDayInYear - firstDayInYear + 1;
        return days;
    }

	/**
	 * Minutes from now to date, truncated, then compared strictly: 9 min 59 s counts as 9 and
	 * passes a limit of 10, and past dates give negative differences that also return true.
	 */
	public static boolean isEventHappeningWithinTheNextMinutes(Date date, int minutes) {
		long dateDiff = getDateDiff(new Date(), date, TimeUnit.MINUTES);
		return dateDiff < minutes;
	}

	/**
	 * Splits a CalendarEvent spanning several days into one entry per day: the first part keeps
	 * the original begin and ends at the next midnight, middle parts cover whole days as all-day
	 * entries, and the last part gets the original end unless the event is all-day. The passed
	 * event is modified in place (title and end) and wrapped as the first part.
	 */
	public static CalendarEvent[] splitEventInMultipleEvents(CalendarEvent event, boolean removePastParts, boolean keepTitleUnchanged) {
		Date begin = event.getBegin();
		Date end = event.getEnd();
		int days = getAmountOfDaysEventTakesPlace(begin, end);

		// Same-day events (0) and one-day events are returned untouched, without a title suffix.
		if (days <= 1) {
			return new CalendarEvent[] { event };
		}

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(event.getBegin());
		end = event.getEnd();
		boolean isAllDay = event.isAllDay();
		// part numbers the pieces; unless keepTitleUnchanged, titles get a suffix such as '
		// 2/3'.
		int part = 1;

		List<CalendarEvent> events = new ArrayList<>();
		String title = event.getTitle();
		// The original event's own title is overwritten here, while title keeps the unsuffixed
		// text for the later parts.
		event.setTitle(keepTitleUnchanged ? title : title + "     " + part++ + "/" + days);

        // Moves calendar to midnight at the start of the day after begin; milliseconds are not
        // reset and carry over from begin.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);

		// The first part ends at that midnight; the same event object is wrapped, so later copies
		// start from this shortened end.
		event.setEnd(calendar.getTime());
		// Stepping back one second and then setting 00:00:01 leaves calendar at 00:00:01 on the
		// begin day, so the loop's first add lands on 00:00:01 of the following day.
		calendar.add(Calendar.SECOND, -1);
		events.add(new SplitCalendarEventFirstPart(event, removePastParts));

		calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);

        // i runs from 1 to days − 1, so days − 1 parts follow the first, e.g. days = 3 gives parts
        // for the second and third day.
        for (int i = 1; i < days; i++) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);

			// Each later part copies the already-shortened event and then gets its own begin, sort
			// key and an end of 23:59:59 on its day.
			CalendarEvent newEvent = new CalendarEvent(event);
			newEvent.setBeginForSort(calendar.getTime());
			newEvent.setBegin(calendar.getTime());
            newEvent.setEnd(getDateWithLastPossibleTime(calendar.getTime()));
            newEvent.setAllDay(true);

            newEvent.setTitle(keepTitleUnchanged ? title : title + "     " + part++ + "/" + days);

			// The last index is wrapped as the last-part type so it can be told apart from middle
			// parts.
			if (i == days - 1) {
				events.add(new SplitCalendarEventLastPart(newEvent, removePastParts));
			} else {
				events.add(new SplitCalendarEvent(newEvent, removePastParts));
			}
		}

		// The last part restores the original all-day flag and, for timed events, the original
		// end: an event ending Wednesday 14:00 has its last part end at 14:00 instead of 23:59:59.
		CalendarEvent lastEvent = events.get(events.size() - 1);
		lastEvent.setAllDay(isAllDay);

		if (!isAllDay) {
            lastEvent.setEnd(end);
		}

        // Parts beginning before today's midnight are dropped; the first part keeps the original
        // begin, so it is removed whenever the event began before today.
        if (removePastParts) {
            List<CalendarEvent> remainingEvents = new ArrayList<>();
            long startTime = getTodayDateWithNoTimeElapsed().getTime();

            for (CalendarEvent e : events) {
                if (e.getBegin().getTime() < startTime) {
                	continue;
                }

                remainingEvents.add(e);
            }

            events = remainingEvents;
        }

		return events.toArray(new CalendarEvent[events.size()]);
	}

	/**
	 * Splits an event into one entry per week using the configured first day of week. weeks is the
	 * caller's total week count; for an event that started earlier, only the weeks from now on get
	 * parts, while numbering continues after the skipped weeks so the suffix still reads k/weeks.
	 */
	public static CalendarEvent[] splitEventInMultipleEventsForWeek(CalendarSettings calendarSettings, CalendarEvent event, int weeks, boolean keepTitleUnchanged) {
	    Date originalEnd = event.getEnd();
		Calendar tempCal = Calendar.getInstance();
		Calendar currentWeekStart = Calendar.getInstance();
		Calendar currentWeekEnd = Calendar.getInstance();

		currentWeekStart.setFirstDayOfWeek(calendarSettings.getFirstDayOfWeek());
		currentWeekEnd.setFirstDayOfWeek(calendarSettings.getFirstDayOfWeek());
		tempCal.setTime(event.getBegin());

		// Event started in the past
		boolean onlyFutureDays = event.getBegin().getTime() < new Date().getTime();

		int additionalPastWeeks = 0;
		int weeksToDisplay = weeks;

		// For a past start, the weeks from now to the end decide how many parts are produced, and
		// the difference to weeks counts the skipped ones: weeks = 5 with 3 weeks left gives
		// additionalPastWeeks = 2 and parts numbered 3/5 to 5/5.
		if (onlyFutureDays) {
		    Calendar now = Calendar.getInstance();
		    now.setTime(new Date());

		    tempCal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));

            int currentWeeksInFuture = getEventDurationInWeeks(now.getTime(), event.getEnd(), calendarSettings.getFirstDayOfWeek());
            additionalPastWeeks = weeks - currentWeeksInFuture;
            weeksToDisplay = currentWeeksInFuture;

            // With weeks skipped and more than one remaining, the event itself is marked all-day,
            // so every copy made from it below is all-day too.
            if (additionalPastWeeks > 0 && currentWeeksInFuture > 1) {
                event.setAllDay(true);
            }
        }

		int part = 1;
        part += additionalPastWeeks;

		// The single-week check follows the counter setup; a one-week event is returned as passed,
		// without a suffix.
		if (weeks <= 1) {
			return new CalendarEvent[] { event };
		}

		// The array size is weeksToDisplay, so a past-start event gets slots only for the current
		// and future weeks.
		CalendarEvent[] splitEvents = new CalendarEvent[weeksToDisplay];
		String title = event.getTitle();
		event.setTitle(keepTitleUnchanged ? title : title + "     " + part++ + "/" + weeks);

		// The first part is copied after the title change, so it carries the suffix; only its sort
		// key moves, while its begin stays the original begin.
		CalendarEvent firstSplit = new CalendarEvent(event);

		// A past start sorts the first part at now, or at 00:00:01 today for all-day events,
		// placing it on the current day rather than on its real start date.
		if (onlyFutureDays) {
			if (!event.isAllDay()) {
                firstSplit.setBeginForSort(new Date());
            } else {
                firstSplit.setBeginForSort(new Date(Utility.getTodayDateWithNoTimeElapsed().getTime() + 1000));
            }

			currentWeekStart.setTime(new Date());
		} else {
			firstSplit.setBeginForSort(tempCal.getTime());
			currentWeekStart.setTime(tempCal.getTime());
		}

		// currentWeekStart moves to the first day of the following week at 00:00:01.000, where
		// each later part begins.
		currentWeekStart.add(Calendar.WEEK_OF_YEAR, 1);
		currentWeekStart.set(Calendar.DAY_OF_WEEK, calendarSettings.getFirstDayOfWeek());
		currentWeekStart.set(Calendar.HOUR_OF_DAY, 0);
		currentWeekStart.set(Calendar.MINUTE, 0);
		currentWeekStart.set(Calendar.SECOND, 1);
        currentWeekStart.set(Calendar.MILLISECOND, 0);

		// The week end is six days after the week start, at 23:59:59.
		currentWeekEnd.setTime(currentWeekStart.getTime());
		currentWeekEnd.add(Calendar.DATE, 6);
		currentWeekEnd.set(Calendar.HOUR_OF_DAY, 23);
        currentWeekEnd.set(Calendar.MINUTE, 59);
        currentWeekEnd.set(Calendar.SECOND, 59);

		// The returned value is discarded; the call only makes the Calendar recompute its fields
		// after the set calls.
		currentWeekEnd.getTime();
		splitEvents[0] = firstSplit;

		// Later parts begin at successive week starts; the end is capped to the week end only
		// while that week ends before the original end, so the final part keeps the original end.
		for (int i = 1; i < weeksToDisplay; i++) {
			CalendarEvent newEvent = new CalendarEvent(event);

			newEvent.setBegin(currentWeekStart.getTime());

            newEvent.setTitle(keepTitleUnchanged ? title : title + "     " + part++ + "/" + weeks);

			if (currentWeekEnd.getTime().getTime() < originalEnd.getTime()) {
                newEvent.setEnd(currentWeekEnd.getTime());
            }

			splitEvents[i] = newEvent;
			currentWeekStart.add(Calendar.WEEK_OF_YEAR, 1);
			currentWeekEnd.add(Calendar.WEEK_OF_YEAR, 1);
		}

		return splitEvents;
	}

    public static String millisToNextEvent(Context context, long millis) {
        // Defaults: current day included, long text, no forced past text.
        return millisToNextEvent(context, millis, true, false, false);
    }

    public static String millisToNextEvent(Context context, long millis, boolean includeCurrentDay) {
        return millisToNextEvent(context, millis, includeCurrentDay, false, false);
    }

    public static String millisToNextEvent(Context context, long millis, boolean includeCurrentDay, boolean shortText) {
        return millisToNextEvent(context, millis, includeCurrentDay, shortText, false);
    }

    /**
     * millis: including current or only completed days in millis
     * */
    public static String millisToNextEvent(Context context, long millis, boolean includeCurrentDay, boolean shortText, boolean forcePastTextForYesterday) {
        // Formats a duration: negative values read 'yesterday' or 'N days ago', spans below two
        // days become minutes or hours and minutes, and longer spans become day counts.
        // includeCurrentDay adds one to the minutes or days shown.
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        long hours = TimeUnit.MILLISECONDS.toHours(millis);

        // days is truncated toward zero, so −1.5 days gives −1 and reads 'yesterday'; only −2 days
        // or less produce 'N days ago' with N = −days.
        if (millis < 0) {
			if (days < -1) {
            	return String.format(context.getString(R.string.general_days_ago), String.valueOf(days * -1));
			} else {
                return String.format(context.getString(R.string.general_yesterday));
			}
        }

        // days ≤ 1 means under 48 hours; with forcePastTextForYesterday the hour and minute format
        // is limited to 24 hours or less, and longer spans fall through to the day count.
        if (days <= 1 && (hours <= 24 || !forcePastTextForYesterday)) {
        	if (forcePastTextForYesterday && hours > 24 && hours < 48) {
				return String.format("%d " + context.getString(R.string.general_day_plural), 2);
			}

        	// Under one hour only minutes are shown: 42 min 30 s gives '42 min', or '43 min' with
        	// includeCurrentDay.
        	if (hours < 1) {
        		return String.format("%d min", TimeUnit.MILLISECONDS.toMinutes(millis) + (includeCurrentDay ? 1 : 0));
			} else if (TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours) + (includeCurrentDay ? 1 : 0) == 60) {
        		// Remaining minutes add up to a full hour
        		return String.format("%dh", hours + (includeCurrentDay ? 1 : 0));
			} else {
        		// minutes is the remainder after whole hours, e.g. 2 h 26 min gives '2h 26m', or
        		// '2h 27m' with includeCurrentDay; a remainder of 59 plus that one reaches 60 and
        		// is shown above as the next full hour ('3h'), and a zero remainder shows only the
        		// hours.
        		long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours) + (includeCurrentDay ? 1 : 0);

        		if (minutes == 0) {
        			return String.format("%dh", hours);
				} else {
					return String.format("%dh %dm", hours, minutes);
				}
			}
        } else {
            // Day count: 3 days 5 hours gives '3' with the day label, or '4' with
            // includeCurrentDay; shortText switches to the short label resource.
            if (shortText) {
                return String.format("%d " + context.getString(R.string.general_day_plural_short), days + (includeCurrentDay ? 1 : 0));
            }

            return String.format("%d " + context.getString(R.string.general_day_plural), days + (includeCurrentDay ? 1 : 0));
        }
    }

	/**
	 * Sends an explicit broadcast to the configured widget provider class, so only that receiver
	 * gets it; the force flag travels as a boolean extra.
	 */
	public static void broadcastUpdateAllWidgets(Context context, boolean forceUpdate) {
		Intent intent = new Intent(context, AppConfigurationProvider.get().getWidgetProviderClass());

		intent.putExtra(Utility.ACTION_WIDGET_UPDATE_ALL_PARAMETER_FORCE_UPDATE, forceUpdate);
		intent.setAction(ACTION_WIDGET_UPDATE_ALL);
		context.sendBroadcast(intent);
	}

	/**
	 * Same explicit broadcast carrying one widget id in the standard EXTRA_APPWIDGET_ID extra.
	 */
	public static void broadcastUpdateWidget(Context context, int appWidgetId) {
		Intent intent = new Intent(context, AppConfigurationProvider.get().getWidgetProviderClass());
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.setAction(Utility.ACTION_WIDGET_UPDATE);
		context.sendBroadcast(intent);
	}

	/**
	 * Last or next day +-3 hours
	 * */
	public static String getDayCountString(Context context, Event event) {
        // Takes the midnight-to-midnight difference between the event's sort date and today and
        // adds 3 hours, so a difference across a 23-hour day (23 h, which toDays truncates to 0)
        // becomes 26 h and still counts as one day.
        Date today = event.getBeginForSort();
        Date compare = new Date();
        long dates = getDateWithNoTimeElapsed(today).getTime() - getDateWithNoTimeElapsed(compare).getTime() + TimeUnit.HOURS.toMillis(3);

        // An event tomorrow gives 24 h + 3 h = 27 h, which with forcePastTextForYesterday falls to
        // the day count and reads 'in' plus '1' and the day label.
        if (dates >= 0) {
            return context.getString(R.string.general_in_small) + " " + millisToNextEvent(context, dates, false, false, true);
        } else  {
            // Subtracting the 3 hours again leaves the raw negative difference: −24 h reads
            // 'yesterday' and −72 h reads '3 days ago'.
            return millisToNextEvent(context, dates - TimeUnit.HOURS.toMillis(3), true, false, true);
        }
	}

    public static long millisToDays(Context context, long millis) {
        return TimeUnit.MILLISECONDS.toDays(millis);
    }

    /**
     * Moves the clock one minute forward and zeroes the seconds but not the milliseconds, so at
     * 10:05:40.300 the target is 10:06:00.300 and the result is 20,000 ms.
     */
    public static long millisUntilNextMinute() {
        Long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        cal.add(Calendar.MINUTE, 1);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis() - now;
    }

   	/**
   	 * Posts a plain text notification keyed by tag and widget id, so each tag and widget pair has
   	 * one notification that a later call replaces.
   	 */
   	public static void showNotification(Context context, String title, String text, PendingIntent pendingIntent, PendingIntent deleteIntent, int widgetId, String tag) {
   		int icon = R.drawable.ic_info_white_24dp;

   		// Probes the info icon and falls back to the generic status icon when loading it throws.
   		try {
   			context.getResources().getDrawable(R.drawable.ic_info_white_24dp);
   		} catch (Exception ex) {
   			icon = R.drawable.ic_stat_name;
   		}

   		Notification.Builder mBuilder = new Notification.Builder(context).setContentTitle(title).setContentText(text).setSmallIcon(icon).setContentIntent(pendingIntent).setAutoCancel(true);
   		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

   		// Channels exist from API 26; the channel has vibration and sound off, and creating it
   		// again on each call reuses the existing channel with the same id.
   		if (Build.VERSION.SDK_INT >= 26) {
   			int importance = NotificationManager.IMPORTANCE_DEFAULT;
   			NotificationChannel channel = new NotificationChannel("eventNotificationChannel", context.getString(R.string.notification_channel_calendar_events), importance);
   			channel.enableVibration(false);
            channel.setSound(null, null);
   			notificationManager.createNotificationChannel(channel);
   			mBuilder.setChannelId("eventNotificationChannel");
   		}

   		if (deleteIntent != null) {
   			mBuilder.setDeleteIntent(deleteIntent);
   		}

   		Notification notification = mBuilder.build();

   		// The assignment replaces every flag the builder set, so the notification ends up with
   		// exactly one of these two: alert-once when a delete intent exists, ongoing otherwise.
   		if (deleteIntent != null) {
   			notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
   		} else {
   			notification.flags = Notification.FLAG_ONGOING_EVENT;
   		}

   		mBuilder.setOnlyAlertOnce(true);
   		// A later call with the same tag and id replaces this notification, and
   		// cancelNotification(context, id, tag) removes it.
   		notificationManager.notify(tag, widgetId, notification);
   	}

    public static void startServices(Context context) {
        // Includes the reanimation service by default.
        startServices(context, true);
    }

    public static void startServices(Context context, boolean startReanimation) {
        EventListenerService.addListener(context);

        // From API 26 the heartbeat runs through the api26 HeartbeatService singleton; before
        // that, the services-package HeartbeatService is started only when the activity manager
        // does not list it as running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            HeartbeatService.getInstance(context).start();
        } else  {
            if (!Utility.isMyServiceRunning(context, de.welnenor.android.calendar.core.services.HeartbeatService.class)) {
                context.startService(new Intent(context, de.welnenor.android.calendar.core.services.HeartbeatService.class));
            }
        }

        if (startReanimation) {
        	ReanimationService.getInstance(context).start();
		}
    }

    /**
     * Stops everything repeatedly while the older HeartbeatService still appears running, then
     * starts all services again; any exception ends the restart without a message.
     */
    public static void restartServices(Context context) {
        try {
            while (Utility.isMyServiceRunning(context, de.welnenor.android.calendar.core.services.HeartbeatService.class)) {
                Utility.stopServices(context);
            }

            Utility.startServices(context);
        } catch (Exception ex) {}
	}

   	/**
   	 * Stores the current time as first-open date only while the stored value is 0 or absent, so
   	 * the first recorded time is kept on later calls.
   	 */
   	public static void createFirstOpenDate(Context context) {
		final SettingsManager settingsManager = SettingsManager.getInstance();
		final Long firstOpenDateInMillis = Long.valueOf(settingsManager.loadSetting(context, Constants.GENERAL_SETTINGS, Settings.GeneralFirstOpenDate, "0"));

		if (firstOpenDateInMillis == 0) {
			settingsManager.save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.GeneralFirstOpenDate, String.valueOf(new Date().getTime())));
		}
   	}

    /**
     * Matches by fully qualified class name against the services ActivityManager reports; from API
     * 26 that list contains only the caller's own services, which is all this check needs.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the next date, at 23:59:59, that falls on dayOfWeek, counting the given date itself;
     * with checkEventEqualsDayOfWeek, a date already on that weekday moves a full week ahead. From
     * a Wednesday looking for Sunday, the loop adds 4 days.
     */
    public static Date getLastDayOfWeek(Date date, int dayOfWeek, boolean checkEventEqualsDayOfWeek) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Utility.getDateWithLastPossibleTime(date));

        if (checkEventEqualsDayOfWeek && calendar.get(Calendar.DAY_OF_WEEK) == dayOfWeek) {
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        } else {
            for (int i = 0; i < 7; i++) {
                if (dayOfWeek == calendar.get(Calendar.DAY_OF_WEEK)) {
                    break;
                }

                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
        }

        return calendar.getTime();
    }

	public static void createPromotionEvent(Context context, int widgetId, List<Event> eventsToAdd) {
        // The promotion entry is inserted at index 0 so it is listed before all other entries.
        PromotionEvent promotionEvent = new PromotionEvent(Constants.PROMOTION_EVENT_ID, context.getString(R.string.app_name) + " - " + context.getString(R.string.promotion_event_title2), context.getString(R.string.promotion_event_description), Constants.PROMOTION_EVENT_COLOR);
        promotionEvent.setLocation(context.getString(R.string.promotion_event_description2));
		eventsToAdd.add(0, promotionEvent);
	}

    public static int getDayOfYear() {
        // Day of year in the local calendar, 1 for the first day of the year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static RemoteViews getPreviewWidget(Context context, int appWidgetId) {
        // Builds the preview rows without a PreviewRemoteView to feed.
        return getNotificationWidgetRemoteViews(context, appWidgetId, false, null);
    }

    public static RemoteViews updatePreviewWidget(Context context, int appWidgetId, PreviewRemoteView previewRemoteView) {
        // Same build, with rows also handed to the given preview.
        return getNotificationWidgetRemoteViews(context, appWidgetId, false, previewRemoteView);
    }

    public static RemoteViews getNotificationWidgetRemoteViews(Context context, int appWidgetId, boolean isFree) {
        // Without a preview object, the rows are built for a real notification.
        return getNotificationWidgetRemoteViews(context, appWidgetId, isFree, null);
    }

    /**
     * Replaces a transparent background with black in dark mode and white otherwise
     * */
    private static WidgetInstanceSettings updateBackgroundColor(int appWidgetId, WidgetInstanceSettings widgetInstanceSettings) {
        // Applies only to the notification widget: either the id equals the notification id offset
        // by −100000, or the caller passes the notification id while the settings already carry
        // another id, as after setPreviewSettings re-keys them. Otherwise, or when the panel
        // background is not fully transparent, the settings are returned unchanged.
        boolean isOffsetNotificationWidgetId = appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION - 100000;
        boolean isMovedNotificationWidget = appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION
                && widgetInstanceSettings.getAppWidgetId() != Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION;

        if (!(isOffsetNotificationWidgetId || isMovedNotificationWidget) || !isTransparent(widgetInstanceSettings.getBasePanel().backgroundColor())) {
            return widgetInstanceSettings;
        }

        // The colour is set on a copy made with the current id, which is then registered under
        // that id.
        WidgetInstanceSettings copiedSettings = AppConfigurationProvider.get().getWidgetInstanceSettingsFactory().copy(widgetInstanceSettings, widgetInstanceSettings.getAppWidgetId());

        // Dark mode is read from the configuration of the copy's own context.
        if (isDarkMode(copiedSettings.getContext())) {
            copiedSettings.getBasePanel().setBackgroundColor(Color.BLACK);
        } else {
            copiedSettings.getBasePanel().setBackgroundColor(Color.WHITE);
        }

        SettingsManager.getInstance().putSettings(copiedSettings.getAppWidgetId(), copiedSettings);
        return copiedSettings;
    }

    /**
     * Builds the notification-widget RemoteViews for appWidgetId: the layout configures the frame,
     * then a list factory chosen by presentation mode produces each row, and the rows are added to
     * list_container one by one.
     */
    public static RemoteViews getNotificationWidgetRemoteViews(Context context, int appWidgetId, boolean isFree, PreviewRemoteView previewRemoteView) {
        Layout notificationLayout = AppConfigurationProvider.get().getLayoutFactory().createNotificationWidgetLayout();
        notificationLayout.setPreviewRemoteView(previewRemoteView);

        WidgetInstanceSettings savedWidgetInstanceSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
        // updateBackgroundColor runs before the layout is configured, so a substituted copy with a
        // solid background is already registered when configure looks up the settings.
        savedWidgetInstanceSettings = updateBackgroundColor(savedWidgetInstanceSettings.getAppWidgetId(), savedWidgetInstanceSettings);

        RemoteViews widgetView = notificationLayout.configure(context, AppWidgetManager.getInstance(context), appWidgetId);

        // Rows are rebuilt for normal rendering and for previews that ask for list updates; a
        // preview without that request keeps its existing rows and only the frame is reconfigured.
        if (previewRemoteView == null || previewRemoteView.isUpdateListItems()) {
            Intent serviceIntent = new Intent();
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            // The row limit counts calendar events only; the inline single-line mode allows 30
            // instead of 22.
            int eventLimit = 22;
            ListRemoteViewsFactoryBase factory;

            // DAYS and INLINE_AGENDA are exact matches while the two single-line modes are prefix
            // matches; any other value uses the plain list factory.
            if (savedWidgetInstanceSettings.getShowWeeks().equals(CalendarSettingsGeneral.PresentationMode.DAYS.toString())) {
                factory = new AgendaListRemoteViewsFactory(context, serviceIntent);
            } else if (savedWidgetInstanceSettings.getShowWeeks().startsWith(CalendarSettingsGeneral.PresentationMode.DAYS_SINGLE_LINE.toString())) {
                factory = new AgendaListRemoteViewsFactory(context, serviceIntent);
            } else if (savedWidgetInstanceSettings.getShowWeeks().equals(CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA.toString())) {
                factory = new AgendaInlineListRemoteViewsFactory(context, serviceIntent);
            } else if (savedWidgetInstanceSettings.getShowWeeks().startsWith(CalendarSettingsGeneral.PresentationMode.INLINE_AGENDA_SINGLE_LINE.toString())) {
                eventLimit = 30;
                factory = new AgendaInlineListRemoteViewsFactory(context, serviceIntent);
            } else {
                factory = new ListRemoteViewsFactory(context, serviceIntent);
            }

            // Events are loaded and the factory initialised before any row is requested;
            // notification mode is switched on after init.
            factory.setPreviewRemoteView(previewRemoteView);
            factory.loadEvents();
            factory.init();
            factory.setNotification(true);

            // Existing rows are removed first so that re-rendering does not append duplicates.
            widgetView.removeAllViews(R.id.list_container);
            Event[] events = factory.getEvents();
            int counter = 0;
            int adapterPosition = 0;
            for (Event event : events) {
                if (event instanceof CalendarEvent) {
                    counter++;
                }

                // For previews, each row gets its own PreviewRemoteViewListItem bound to the
                // matching child, and the factory is pointed at it before getViewAt so the row's
                // updates reach that item.
                if (previewRemoteView != null) {
                    PreviewRemoteViewListItem preview = new PreviewRemoteViewListItem(context, previewRemoteView.getListChild(adapterPosition));
                    preview.setSettingThatWasChanged(previewRemoteView.getSettingThatWasChanged());
                    previewRemoteView.addListItem(preview);
                    factory.setPreviewRemoteView(preview);
                }

                RemoteViews item = factory.getViewAt(adapterPosition++);

                // A null row stops building and returns the rows added so far.
                if (item == null) {
                    return widgetView;
                }

                widgetView.addView(R.id.list_container, item);

                // The check runs after adding, so with a limit of 22 the 23rd calendar event is
                // still added before the loop stops; rows that are not calendar events do not
                // count.
                if (counter > eventLimit) {
                    break;
                }
            }
        }

        return widgetView;
    }

    /**
     * Reports whether the keyguard is currently locked.
     */
    public static boolean isScreenLocked(Context context) {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        if (myKM.isKeyguardLocked()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts or removes the ongoing notification that mirrors a widget; the fixed
     * WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION serves as both the settings key and the notification
     * id.
     */
    public static void showWidgetAsNotification(Context context) {
        int notificationWidgetId = Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION;
        WidgetInstanceSettings widgetInstanceSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, notificationWidgetId);

        // Turned off in settings: the notification is cancelled and nothing is posted.
        if (!widgetInstanceSettings.isShowWidgetAsNotification()) {
            cancelNotification(context, notificationWidgetId);
            return;
        }

        boolean displayMinimalNotification = widgetInstanceSettings.isWidgetNotificationTransparentIcon();
        boolean isProVersion = isProVersion(context, InAppProduct.CalendarWidgetProForNotificationWidget);

        // Minimal mode uses a neutral icon; otherwise the icon for today's day of month comes from
        // DATE_ICONS.
        int iconId = R.drawable.notification_minimal;

        if (!displayMinimalNotification) {
            Calendar now = Calendar.getInstance();
            int day = now.get(Calendar.DAY_OF_MONTH);
            iconId = Constants.DATE_ICONS.get(day);
        }

        int icon = iconId;

        // Probes the icon and falls back to the generic status icon when loading it throws.
        try {
            context.getResources().getDrawable(icon);
        } catch (Exception ex) {
            icon = R.drawable.ic_stat_name;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // With 'only if not empty' on, a list without CalendarEvents (see isEmpty) removes the
        // notification, unless the user is navigating months.
        if (widgetInstanceSettings.isShowWidgetAsNotificationOnlyIfNotEmpty() && isEmpty(widgetInstanceSettings.getEvents()) && !widgetInstanceSettings.isNavigating()) {
            notificationManager.cancel(Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION);
            return;
        }

        // isFree is passed as the inverse of the notification-widget licence check.
        RemoteViews widgetView = getNotificationWidgetRemoteViews(context, notificationWidgetId, !isProVersion);

        if (widgetView == null) {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NotificationWidget");

        builder.setSmallIcon(icon);
        builder.setContent(widgetView);

        // The same RemoteViews serve as collapsed and expanded content.
        if (bigNotificationLayoutNeeded(widgetInstanceSettings)) {
            builder.setCustomBigContentView(widgetView);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id depends on priority: high priority uses the '_high' suffix with
            // default importance, otherwise the 'low' suffix with minimum importance. An app
            // cannot raise an existing channel's importance, so switching the setting moves the
            // notification to another channel id.
            String notificationChannelId = "notificationWidgetChannel" + (widgetInstanceSettings.isShowWidgetAsNotificationOnHighPriority() ? "_high" : "low");
            NotificationChannel channel = new NotificationChannel(notificationChannelId, context.getString(R.string.notification_channel_notification_widget),
                    widgetInstanceSettings.isShowWidgetAsNotificationOnHighPriority() ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_MIN);
            channel.enableVibration(false);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(notificationChannelId);
        }

        // Priority is the pre-API-26 counterpart of channel importance; it starts at minimum and
        // is raised to maximum only for high priority with the pro licence.
        builder.setPriority(Notification.PRIORITY_MIN);

        Notification customNotification = builder.build();
        customNotification.priority = Notification.PRIORITY_MIN;

        if (widgetInstanceSettings.isShowWidgetAsNotificationOnHighPriority() && isProVersion) {
            customNotification.priority = Notification.PRIORITY_MAX;
        }

        // Only FLAG_ONGOING_EVENT remains, so the user cannot swipe the notification away.
        customNotification.flags = Notification.FLAG_ONGOING_EVENT;

        if (notificationManager != null) {
            notificationManager.notify(notificationWidgetId, customNotification);
        }
    }

    /**
     * Hides an all-day event that falls on today once the current time has reached the configured
     * 'show all-day events not after' time, unless a day is selected; timed events and events on
     * other days are kept.
     */
    public static boolean omitEventDueToCurrentTime(CalendarSettings calendarSettings, Event event, long currentTime) {
        if (event.isAllDay() && calendarSettings.getWidgetSettings().isShowAllDayEventsNotAfter()) {
            if (currentTime >= calendarSettings.getWidgetSettings().getShowAllDayEventsNotAfterTimeInMillis() && !calendarSettings.getWidgetSettings().hasSelectedDay()) {
                    boolean isToday = eventIsToday(event, new Date());

                    if (isToday) {
                       return true;
                    }
            }
        }

        return false;
    }

    /**
     * Same time test without looking at an event, for deciding about today's all-day events as a
     * group.
     */
    public static boolean omitEventTodayAllDayEventDueToCurrentTime(CalendarSettings calendarSettings, long currentTime) {
        if (calendarSettings.getWidgetSettings().isShowAllDayEventsNotAfter()) {
            if (currentTime >= calendarSettings.getWidgetSettings().getShowAllDayEventsNotAfterTimeInMillis() && !calendarSettings.getWidgetSettings().hasSelectedDay()) {
                    return true;
            }
        }

        return false;
    }

    /**
     * On the first call, stores an expiry of now + (TEST_PHASE_IN_DAYS + 15) days and reports not
     * expired; later calls compare now with that stored deadline.
     */
    public static boolean isTestPhaseExpired(Context context) {
		SettingsManager settingsManager = SettingsManager.getInstance();
		Long freeVersionExpirationReferenceDate = Long.valueOf(settingsManager.loadSetting(context, Constants.GENERAL_SETTINGS, Settings.FreeVersionExpirationReferenceDate, String.valueOf(0)));
        Date now = new Date();

        if (freeVersionExpirationReferenceDate == 0) {
            settingsManager.save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.FreeVersionExpirationReferenceDate, String.valueOf(now.getTime() + TimeUnit.DAYS.toMillis(Constants.TEST_PHASE_IN_DAYS + 15))));
            return false;
        }

		return now.getTime() > freeVersionExpirationReferenceDate;
    }

    /**
     * True once more than days have passed since the first-open date held in the widget settings;
     * a missing value (0) triggers createFirstOpenDate and returns false.
     */
    public static boolean isInstalledSince(Context context, WidgetInstanceSettings widgetInstanceSettings, int days) {
        boolean isFreeVersionExpired = false;
        Long lastAccess = widgetInstanceSettings.getAppFirstOpenedDateInMillis();

        if (lastAccess == 0) {
            createFirstOpenDate(context);
        } else {
            Date now = new Date();
            long installedTime = lastAccess;
            isFreeVersionExpired = now.getTime() > installedTime + TimeUnit.DAYS.toMillis(days);
        }

        return isFreeVersionExpired;
    }

    /**
     * Only entries that are CalendarEvent instances count as events, so an array holding nothing
     * else is reported as empty, as is null or a zero-length array.
     */
    public static boolean isEmpty(Event[] events) {
        if (events == null || events.length == 0) {
            return true;
        }

        for (int i = 0; i < events.length; i++) {
            if (events[i] instanceof CalendarEvent) {
                return false;
            }
        }

        return true;
    }

   	/**
   	 * Cancels a notification posted without a tag, such as the widget notification.
   	 */
   	public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
   	}

	/**
	 * Tag and id must both match the pair given to notify, as in showNotification.
	 */
	public static void cancelNotification(Context context, int notificationId, String tag) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(tag, notificationId);
	}

	/**
	 * Renders text into a bitmap whose width comes from the measured text and whose height comes
	 * from a fixed sample string, on a rounded rectangle filled with the element's background
	 * colour and, with drawBorder, outlined in the font colour. Returns null when the computed
	 * width or height is not positive.
	 */
	public static Bitmap createBorderedText(Context context, String s, SettingsManager.LayoutElementSettings textSettings, boolean drawBorder, int borderRadius) {
		// Slightly smaller text leaves a small margin at the top
		float fontSize = (int) (convertDpToPixel((float) textSettings.fontSize(), context) * 0.98);
		// size is the font size in dp as an int and is added directly to the pixel height below.
		int size = textSettings.fontSize();

		Rect testSize = new Rect();
		Rect numberTestSize = new Rect();
		int fontColor = textSettings.fontColor();

		Paint textPaint = new Paint();
		textPaint.setColor(fontColor);
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(1.8f);
		textPaint.setFakeBoldText(textSettings.bold() == null ? false : textSettings.bold());
		textPaint.setTextSize(fontSize);

		String setFont = textSettings.typeface(false);
		Typeface newFont = Typeface.create(setFont == null ? "sans-serif-condensed" : setFont, Typeface.NORMAL);
		textPaint.setTypeface(newFont);

		// The height is measured on this fixed sample string rather than on s, so it does not vary
		// with the characters in s.
		String dummyString = "2 h 26 min";
		textPaint.getTextBounds(dummyString, 0, dummyString.length(), testSize);
		textPaint.getTextBounds(s, 0, s.length(), numberTestSize);

		float length = measureText(textPaint, s, 0, s.length());

		// Height is the sample text height plus the dp font size, then shifted per screen density
		// below.
		float extraHeight = testSize.height() + size;
		int density = getDensity(context);
		float cutOffAtBottom = 0;

		// Density buckets shift the bottom edge: above 480 dpi by +6 px, 361–480 by +2, 281–360
		// not at all, 280 or less by −3.
		if (density > 480) {
			cutOffAtBottom = 6.f;
		} else if (density > 360) {
			cutOffAtBottom = 2.f;
		} else if (density <= 280) {
			cutOffAtBottom = -3.f;
		}

		// Draw background
		RectF rect = new RectF(1, 1, length, extraHeight - 2 + cutOffAtBottom);
		// The bitmap adds two pixels to the rectangle's size, around a rectangle that starts at
		// (1, 1).
		int w = (int) (rect.width() + 2);
		int h = (int) (rect.height() + 2);

		if (w <= 0 || h <= 0) {
			return null;
		}

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// Without a border the stroke uses the background colour and only widens the fill; with a
		// border the stroke uses the font colour.
		if (!drawBorder) {
			textPaint.setColor(textSettings.backgroundColor());
			textPaint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(rect, borderRadius, borderRadius, textPaint);

			textPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(rect, borderRadius, borderRadius, textPaint);
		} else {
			textPaint.setColor(textSettings.backgroundColor());
			textPaint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(rect, borderRadius, borderRadius, textPaint);

			textPaint.setColor(fontColor);
			textPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(rect, borderRadius, borderRadius, textPaint);
		}

		// Write text
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(fontColor);

		// The baseline sits at 1.3 × sample height − 2, e.g. a 20 px sample height puts it at 24
		// px.
		canvas.drawText(s, 0, s.length(), 0, ((testSize.height() * 1.3f) - 2), textPaint);
		return bitmap;
	}

    /**
     * Splits an ARGB colour into an opaque tint and a separate alpha, e.g. 0x80FFFFFF gives tint
     * 0xFFFFFFFF and alpha 128, and sets the drawable first.
     */
    public static void setupIconColor(RemoteViews remoteViews, int imageViewId, Integer drawableId, int iconColor) {
        int alpha = Utility.getAlpha(iconColor);
        setupIconColor(remoteViews, imageViewId, drawableId, Utility.removeAlpha(iconColor), alpha);
    }

    public static void setupIconColor(RemoteViews remoteViews, int imageViewId, int iconColor) {
        // Same split, keeping the image currently set.
        int alpha = Utility.getAlpha(iconColor);
        setupIconColor(remoteViews, imageViewId, null, Utility.removeAlpha(iconColor), alpha);
    }

    /**
     * A null drawableId keeps the current image; setAlpha is used here on every API level, unlike
     * setBackground.
     */
    public static void setupIconColor(RemoteViews remoteViews, int imageViewId, Integer drawableId, int iconColor, int alpha) {
        if (drawableId != null) {
            remoteViews.setImageViewResource(imageViewId, drawableId);
        }

        remoteViews.setInt(imageViewId, "setColorFilter", iconColor);
        remoteViews.setInt(imageViewId, "setAlpha", alpha);
    }

    /**
     * Neutralises the tint and alpha set by setupIconColor.
     */
    public static void clearIconColor(RemoteViews remoteViews, int imageViewId) {
		remoteViews.setInt(imageViewId, "setColorFilter", Color.TRANSPARENT);
		remoteViews.setInt(imageViewId, "setAlpha", 255);
    }

	/**
	 * Draws the widget background bitmap: a rectangle, rounded when enabled, filled with color and
	 * sized width × height in dp scaled by display density, with an optional stroke in the border
	 * colour. A zero width or height becomes 300, and any exception is printed and gives null.
	 */
	public static Bitmap getBackground(int color, int width, int height, Context context, int appWidgetId) {
		if (width == 0) {
			width = 300;
		}

		if (height == 0) {
			height = 300;
		}

		try {
			WidgetInstanceSettings widgetInstanceSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
			boolean roundCorners = widgetInstanceSettings.isRoundCorners();

			int radius = 0;

			// Round corners
			if (roundCorners) {
				radius = Utility.dpToPx(context, widgetInstanceSettings.getBackgroundCornersRadius());
			}

			int alpha = Color.alpha(color);

			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			hsv[2] -= (float) 0.1;
			Color.HSVToColor(alpha, hsv);

			hsv[2] += (float) 0.3;
			Color.HSVToColor(alpha, hsv);

			GradientDrawable background = new GradientDrawable();
			GradientDrawable border = new GradientDrawable();

			border.setColor(color);
			border.setShape(GradientDrawable.RECTANGLE);

			background.setShape(GradientDrawable.RECTANGLE);

			if (roundCorners) {
				border.setCornerRadius(radius);
				background.setCornerRadius(radius);
			}

			// Compensate DPI
			float densityMultiplier = context.getResources().getDisplayMetrics().density;
			// The border is 1.35 × the divider height dimension, rounded; half of it insets the
			// rectangle so the stroke stays inside the bitmap.
			int borderWidth = Math.round((context.getResources().getDimension(R.dimen.divider_height) * 1.35f));
			int halfBorderWidth = borderWidth / 2;

			// Draw background
			Bitmap bitmap = Bitmap.createBitmap(Math.round(width * densityMultiplier), Math.round(height * densityMultiplier), Bitmap.Config.ARGB_8888);
			boolean hasBorder = !isTransparent(widgetInstanceSettings.getWidgetBorderColor());
			Canvas canvas = new Canvas(bitmap);

			// With a border, the fill is inset by half the stroke on the left and top and by the
			// full stroke on the right and bottom: a 3 px border on a 600 px bitmap gives left 1
			// and right 597.
			int left = hasBorder ? halfBorderWidth : 0;
			int top = hasBorder ? halfBorderWidth : 0;
            int right = hasBorder ? canvas.getWidth() - borderWidth : canvas.getWidth();
            int bottom = hasBorder ? canvas.getHeight() - borderWidth : canvas.getHeight();

            border.setBounds(left, top, right, bottom);
			border.draw(canvas);

			if (hasBorder) {
				int strokeWidth = borderWidth;
				RectF rect = new RectF(left, top, right, bottom);
				Paint stroke = new Paint();
				stroke.setStrokeWidth(strokeWidth);
				stroke.setColor(widgetInstanceSettings.getWidgetBorderColor());
				stroke.setStyle(Paint.Style.STROKE);
				// The stroke uses the same radius as the fill, so its corners follow the rounded
				// shape.
				canvas.drawRoundRect(rect, radius, radius, stroke);
			}

			// Shrinks by 10 % per side per pass until the bitmap holds at most 12,000,000 bytes;
			// each pass leaves about 81 % of the bytes, so 16,000,000 becomes about 12,960,000 and
			// then about 10,497,600.
			while (bitmap.getByteCount() > 12000000) {
				// Scale down bitmap as widget cannot draw too big bitmaps
				float factor = 0.9f;
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * factor), (int) (bitmap.getHeight() * factor), true);
			}

			return bitmap;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * density × 160 gives the screen dpi, e.g. 3.0 gives 480; createBorderedText buckets by this
	 * value.
	 */
	public static int getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return (int) (metrics.density * 160f);
	}

	/**
	 * Radius in pixel
	 * */
	private static int getBorderRadius(Context context) {
		// 4.5 dp converted and truncated, e.g. 9 px at density 2.0.
		return convertDiptoPix(context, 4.5f);
	}

	public static SimpleDateFormat getDateFormatForDay() {
		// A new instance on each call, so callers can keep or use it without sharing formatter
		// state.
		return new SimpleDateFormat("EEE");
	}

    public static SimpleDateFormat getTimeFormat(Context context) {
        // Follows the device setting: 'h:mm a' gives '9:05 PM', while 'H:mm' gives '21:05'.
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            return new SimpleDateFormat("h:mm a");
        } else  {
            return new SimpleDateFormat("H:mm");
        }
    }

    public static SimpleDateFormat getTimeFormatWithLeadingZero(Context context) {
        // Two-digit hours: '09:05 PM' or '09:05'.
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            return new SimpleDateFormat("hh:mm a");
        } else  {
            return new SimpleDateFormat("HH:mm");
        }
    }

	public static SimpleDateFormat getDateFormatForChangelog(Context context) {
		// Every branch yields the same 'MMMM yyyy' pattern of full month name and four-digit year.
		String format =  ((SimpleDateFormat) android.text.format.DateFormat.getLongDateFormat(context)).toPattern();
		String simpleDateFormat = "MMMM yyyy";

		boolean monthBeforeDay = format.toLowerCase().indexOf("m") < format.toLowerCase().indexOf("d");

		if (monthBeforeDay) {
			simpleDateFormat = "MMMM yyyy";
		} else if (format.toLowerCase().contains("d.")) {
			simpleDateFormat = "MMMM yyyy";
		} else {
			simpleDateFormat = "MMMM yyyy";
		}

		return new SimpleDateFormat(simpleDateFormat);
	}

	public static SimpleDateFormat getDateFormat(Context context) {
		// Derives day and month order from the device long-date pattern: if the first 'm' comes
		// before the first 'd' (case-insensitive) the month goes first ('EEE MMM d'); a pattern
		// containing 'd.' gives 'EEE d. MMM'; anything else gives 'EEE d MMM'. A pattern without
		// 'd' yields index −1, which makes the month-first test false.
		String format =  ((SimpleDateFormat) android.text.format.DateFormat.getLongDateFormat(context)).toPattern();
		String simpleDateFormat = "EEE MMM d";

		boolean monthBeforeDay = format.toLowerCase().indexOf("m") < format.toLowerCase().indexOf("d");

		if (monthBeforeDay) {
			simpleDateFormat = "EEE MMM d";
		} else if (format.toLowerCase().contains("d.")) {
			simpleDateFormat = "EEE d. MMM";
		} else {
			simpleDateFormat = "EEE d MMM";
		}

		return new SimpleDateFormat(simpleDateFormat);
	}

	public static SimpleDateFormat getDateFormatForDaysDayOnTop(Context context) {
		// Two-line variant with the weekday on top, ordered by the same test as getDateFormat,
		// e.g. 'EEE', a newline and 'd. MMM'.
		String format =  ((SimpleDateFormat) android.text.format.DateFormat.getLongDateFormat(context)).toPattern();
		String simpleDateFormat = "EEE\nMMM d";

		boolean monthBeforeDay = format.toLowerCase().indexOf("m") < format.toLowerCase().indexOf("d");

		if (monthBeforeDay) {
			simpleDateFormat = "EEE\nMMM d";
		} else if (format.toLowerCase().contains("d.")) {
			simpleDateFormat = "EEE\nd. MMM";
		} else {
			simpleDateFormat = "EEE\nd MMM";
		}

		return new SimpleDateFormat(simpleDateFormat);
	}

	public static SimpleDateFormat getDateFormatForDaysBigDay(Context context, boolean withDayOfMonth) {
		// Without the day of month only the abbreviated weekday remains.
		if (!withDayOfMonth) {
			return new SimpleDateFormat("EEE");
		}

		// Deletes the day-of-month field by removing 'd ', 'd. ', ' d' and ' d.' in that order, so
		// 'EEE\nd. MMM' becomes 'EEE\nMMM' and 'EEE\nMMM d' also becomes 'EEE\nMMM'.
		String format = getDateFormatForDaysDayOnTop(context).toPattern().replace("d ", "").replace("d. ", "").replace(" d", "").replace(" d.", "");
		return new SimpleDateFormat(format);
	}

	public static SimpleDateFormat getDateFormatForDaysRange(Context context) {
		// Range pattern without weekday: 'MMM d', 'd. MMM' or 'd MMM', chosen by the same order
		// test.
		String format =  ((SimpleDateFormat) android.text.format.DateFormat.getLongDateFormat(context)).toPattern();
		String simpleDateFormat = "MMM d";

		boolean monthBeforeDay = format.toLowerCase().indexOf("m") < format.toLowerCase().indexOf("d");

		if (monthBeforeDay) {
			simpleDateFormat = "MMM d";
		} else if (format.toLowerCase().contains("d.")) {
			simpleDateFormat = "d. MMM";
		} else {
			simpleDateFormat = "d MMM";
		}

		return new SimpleDateFormat(simpleDateFormat);
	}

	public static SimpleDateFormat getDateFormatForDaysWithRangeInSameMonth(Context context, boolean multiLine) {
		// '999' is a literal placeholder that getDateRange replaces with the end day; digits are
		// not pattern letters, so SimpleDateFormat copies them. Single-line turns each newline
		// into a space, e.g. 'd. - 999. MMM'.
		String format =  ((SimpleDateFormat) android.text.format.DateFormat.getLongDateFormat(context)).toPattern();
		String simpleDateFormat = "MMM\nd - 999";

		boolean monthBeforeDay = format.toLowerCase().indexOf("m") < format.toLowerCase().indexOf("d");

		if (monthBeforeDay) {
			simpleDateFormat = "MMM\nd - 999";
		} else if (format.toLowerCase().contains("d.")) {
			simpleDateFormat = "d. - 999.\nMMM";
		} else {
			simpleDateFormat = "d - 999\nMMM";
		}

		if (!multiLine) {
			simpleDateFormat = simpleDateFormat.replaceAll("\n", " ");
		}

		return new SimpleDateFormat(simpleDateFormat);
	}

    public static SimpleDateFormat getDateFormatForDaysInline(Context context, boolean showFullDate) {
        // Weekday plus day ('EEE d' or 'EEE d.'); with showFullDate the month is inserted after
        // the weekday for month-first locales ('EEE MMM d') or appended otherwise ('EEE d. MMM').
        String format = ((SimpleDateFormat) android.text.format.DateFormat.getLongDateFormat(context)).toPattern();

        boolean monthBeforeDay = format.toLowerCase().indexOf("m") < format.toLowerCase().indexOf("d");

        String simpleDateFormat = format.toLowerCase().contains("d.") ? "EEE d." : "EEE d";

        if (showFullDate) {
            if (monthBeforeDay) {
                simpleDateFormat = simpleDateFormat.replace(" ", " MMM ");
            } else {
                simpleDateFormat = simpleDateFormat + " MMM";
            }
        }

        return new SimpleDateFormat(simpleDateFormat);
    }

	public static SimpleDateFormat getDateFormatForTodayDay(Context context) {
		// Full weekday name with the same ordering, e.g. 'EEEE d. MMM'.
		String format =  ((SimpleDateFormat) android.text.format.DateFormat.getLongDateFormat(context)).toPattern();
		String simpleDateFormat = "EEEE MMM d";

		boolean monthBeforeDay = format.toLowerCase().indexOf("m") < format.toLowerCase().indexOf("d");

		if (monthBeforeDay) {
			simpleDateFormat = "EEEE MMM d";
		} else if (format.toLowerCase().contains("d.")) {
			simpleDateFormat = "EEEE d. MMM";
		} else {
			simpleDateFormat = "EEEE d MMM";
		}

		return new SimpleDateFormat(simpleDateFormat);
	}

	public static SimpleDateFormat getDateFormatForTodayDayLongMonth(Context context, boolean shortDay, boolean shortMonth, boolean keepMonth) {
		// Starts from full names such as 'EEEE, d. MMMM'; shortDay and shortMonth abbreviate, and
		// without keepMonth every 'M' is deleted, leaving 'EEEE, d. ' with its trailing separator.
		String format =  ((SimpleDateFormat) android.text.format.DateFormat.getLongDateFormat(context)).toPattern();

		boolean monthBeforeDay = format.toLowerCase().indexOf("m") < format.toLowerCase().indexOf("d");

		String simpleDateFormat = "EEEE, MMMM d";

		if (monthBeforeDay) {
			simpleDateFormat = "EEEE, MMMM d";
		} else if (format.toLowerCase().contains("d.")) {
			simpleDateFormat = "EEEE, d. MMMM";
		} else {
			simpleDateFormat = "EEEE, d MMMM";
		}

		if (shortDay) {
			simpleDateFormat = simpleDateFormat.replace("EEEE", "EEE");
		}

		if (shortMonth) {
			simpleDateFormat = simpleDateFormat.replace("MMMM", "MMM");
		}

		if (!keepMonth) {
			simpleDateFormat = simpleDateFormat.replaceAll("M", "");
		}

		return new SimpleDateFormat(simpleDateFormat);
	}

	public static SimpleDateFormat getWidgetHeaderDateFormat(Context context, WidgetInstanceSettings widgetInstanceSettings) {
		// Defaults to the home-screen header.
		return getWidgetHeaderDateFormat(context, widgetInstanceSettings, false);
	}

	public static SimpleDateFormat getWidgetHeaderDateFormat(Context context, WidgetInstanceSettings widgetInstanceSettings, boolean isNotification) {
		// Picks the header pattern: notifications show the month, adding the year only when
		// navigating to another year; agenda mode shows today's or the selected day's date, or
		// year and month for other months; other modes show weekday, day and month, or month and
		// year, on several lines. The result passes through updateFormat.
		String format = "MMMM yyyy";

		if (isNotification) {
			if (widgetInstanceSettings.isNavigating() && !Utility.sameYear(new Date(), widgetInstanceSettings.getMonthCalendarSelectedMonth())) {
				// Show the year for months of another year
				format = "MMMM yyyy";
			} else {
				format = "MMMM";
			}
		} else {
			if (widgetInstanceSettings.isAgendaDisplayMode()) {
				if (widgetInstanceSettings.hasSelectedDay() || widgetInstanceSettings.isMonthCalendarInTodaysMonth()) {
					// For today or a selected day, small headers prefix the daily pattern with the
					// compact format string; large headers turn every 'M' in it into 'E', so 'd.
					// MMMM' becomes 'd. EEEE' under a month line.
					final SimpleDateFormat dailyDateFormat = getDateFormatForTodayDayDaily(context, false, false);
					String dailyDateFormatPattern = dailyDateFormat.toPattern();

					if (widgetInstanceSettings.isSmallHeader()) {
						format = context.getString(R.string.general_date_format_compact);
						format = format + " " + dailyDateFormatPattern;
					} else {
						format = "MMMM" + "\n" + dailyDateFormatPattern.replaceAll("M", "E");
					}
				} else {
					if (!widgetInstanceSettings.isSmallHeader()) {
						format = "yyyy\nMMMM";
					} else {
						format = "MMMM yyyy";
					}
				}
			} else {
				if ((widgetInstanceSettings.hasSelectedDay() || widgetInstanceSettings.isMonthCalendarInTodaysMonth())) {
					format = "EEEE\nd\nMMMM";
				} else {
					format = "MMMM\nyyyy";
				}
			}
		}

		format = updateFormat(widgetInstanceSettings, format);
		return new SimpleDateFormat(format);
	}

	public static SimpleDateFormat getMonthCalendarHeaderDateFormat(WidgetInstanceSettings widgetInstanceSettings) {
		// Month-year header passed through updateFormat, which turns it into the standalone 'LLLL
		// yyyy' form.
		String format = "MMMM yyyy";

		format = updateFormat(widgetInstanceSettings, format);
		return new SimpleDateFormat(format);
	}

	protected static String updateFormat(WidgetInstanceSettings widgetInstanceSettings, String format) {
		// Applies the abbreviation settings first, then switches exact month-year patterns to
		// standalone month letters ('MMMM yyyy' becomes 'LLLL yyyy', the nominative form in
		// languages whose month names inflect); the navigation marker is appended last, so it
		// stays out of that equality test.
		if (widgetInstanceSettings.isHeaderAbbreviateMonth()) {
			format = format.replace("MMMM", "MMM");
		}

		if (widgetInstanceSettings.isHeaderAbbreviateWeekday()) {
			format = format.replace("EEEE", "EEE");
		}

		// Use the standalone month form
		if (format.equals("MMMM yyyy") || format.equals("MMM yyyy")) {
			format = format.replaceAll("M", "L");
		}

		if (widgetInstanceSettings.isNavigating()) {
			format = format + " " + Constants.NAVIGATION_SIGN;
		}

		return format;
	}

	public static SimpleDateFormat getDateFormatForTodayDayDaily(Context context, boolean onlyMonth, boolean shortMonth) {
		// Day and full month ordered as in getDateFormat; onlyMonth replaces the pattern by
		// 'MMMM', which shortMonth then abbreviates to 'MMM'.
		String format =  ((SimpleDateFormat) android.text.format.DateFormat.getLongDateFormat(context)).toPattern();
		String simpleDateFormat = "MMMM d";

		boolean monthBeforeDay = format.toLowerCase().indexOf("m") < format.toLowerCase().indexOf("d");

		if (monthBeforeDay) {
			simpleDateFormat = "MMMM d";
		} else if (format.toLowerCase().contains("d.")) {
			simpleDateFormat = "d. MMMM";
		} else {
			simpleDateFormat = "d MMMM";
		}

		if (onlyMonth) {
			simpleDateFormat = "MMMM";
		}

		if (shortMonth) {
			simpleDateFormat = simpleDateFormat.replace("MMMM", "MMM");
		}

		return new SimpleDateFormat(simpleDateFormat);
	}

	public static SimpleDateFormat getDateFormatWithoutDay(Context context) {
		// Drops the 'EEE ' weekday prefix, so 'EEE d. MMM' becomes 'd. MMM'.
		String dateFormat = getDateFormat(context).toPattern();
		dateFormat = dateFormat.replaceAll("EEE ", "");
		return new SimpleDateFormat(dateFormat);
	}

	public static int dpToPx(Context context, int dp) {
		// Truncates toward zero: 15 dp at density 1.5 gives 22 px instead of 22.5.
		int px = (int) (dp * context.getResources().getDisplayMetrics().density);
		return px;
	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	public static int pxToDp(Context context, int px) {
		// Inverse with truncation: 22 px at density 1.5 gives 14 dp, so a round trip through
		// dpToPx can lose a unit.
		return (int) (px / context.getResources().getDisplayMetrics().density);
	}

	public static int getEventDurationInWeeks(Date begin, Date end) {
		// Weeks start on Monday by default.
		return getEventDurationInWeeks(begin, end, Calendar.MONDAY);
	}

	public static int getEventDurationInWeeks(Date begin, Date end, int firstDayOfWeek) {
        // Counts the calendar weeks touched from begin to end inclusive by WEEK_OF_YEAR with the
        // given first day of week: begin in week 10 and end in week 12 give 3, and both in the
        // same week give 1.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(firstDayOfWeek);
        calendar.setTime(begin);
        int firstWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        calendar.setTime(end);
        int lastWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

        // A smaller end week means the range crossed into a new year, so the week count of the
        // relevant year is added: begin in week 52 of a 52-week year and end in week 2 give 2 + 52
        // − 52 + 1 = 3.
        if (firstWeekOfYear > lastWeekOfYear) {
            calendar.setTime(begin);
            // A begin in early January can still lie in the last week of the year before.
            if (calendar.get(Calendar.MONTH) == Calendar.JANUARY)
                calendar.add(Calendar.YEAR, -1);
            lastWeekOfYear += calendar.getActualMaximum(Calendar.WEEK_OF_YEAR);
        }

        return lastWeekOfYear - firstWeekOfYear + 1;
    }

	public static boolean adjustTimeFromAllDayEventDependentOnTimezone(CalendarEvent event, Date now) {
		// Expects begin and end as UTC midnights, the way the calendar provider stores all-day
		// events, and shifts them back by the local offset so they land on local midnight; it then
		// makes the end inclusive and returns whether the event has not yet ended at now. Timed
		// events are left alone and return false.
		if (!event.isAllDay()) {
			return false;
		}

		Date begin = event.getBegin();
		Date end = event.getEnd();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(begin);
		TimeZone timeZone = calendar.getTimeZone();
		int offset = timeZone.getRawOffset();

		if (timeZone.inDaylightTime(begin)){
			// A flat hour is added while the date is in daylight time; in UTC+1 without daylight
			// time, 00:00 UTC (01:00 local) moves back to 00:00 local.
			offset += (int) TimeUnit.HOURS.toMillis(1);
		}

		int offsetEnd = timeZone.getRawOffset();

		if (timeZone.inDaylightTime(end)){
			offsetEnd += (int) TimeUnit.HOURS.toMillis(1);
		}

		calendar.add(Calendar.MILLISECOND, -offset);
		event.setBegin(calendar.getTime());

		calendar.setTime(end);
		calendar.add(Calendar.MILLISECOND, -offsetEnd);

		// A gap of more than one second marks a real span: a one-day event ends at the next local
		// midnight and is pulled back to 23:59:59 of its own day.
		boolean moreThanOneDay = end.getTime() - begin.getTime() > 1000;

		if (moreThanOneDay) {
			// Move the exclusive end back by one second
			calendar.add(Calendar.SECOND, -1);
			event.setEnd(calendar.getTime());
		} else {
			// For a zero-length event the end becomes 23:59:59 of its local day.
			event.setEnd(Utility.getDateWithLastPossibleTime(calendar.getTime()));;
		}

		// Event has already ended
		if (event.getEnd().getTime() < now.getTime()) {
			return false;
		}

		return true;
	}

	public static Date toUTCDate(Date date) {
        // Subtracts the local offset (raw, plus one hour in daylight time) from the instant, e.g.
        // in UTC+2 without daylight time the result lies two hours earlier.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        TimeZone timeZone = calendar.getTimeZone();
        int offset = timeZone.getRawOffset() * -1;

        if (timeZone.inDaylightTime(date)){
            offset -= (int) TimeUnit.HOURS.toMillis(1);
        }

        calendar.add(Calendar.MILLISECOND, offset);
        return calendar.getTime();
    }

    public static Date addTimezoneHours(Date date)
    {
        // Opposite of toUTCDate: adds the local offset, e.g. two hours in UTC+2.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        TimeZone timeZone = calendar.getTimeZone();
        int offset = timeZone.getRawOffset();

        if (timeZone.inDaylightTime(date)){
            offset += (int) TimeUnit.HOURS.toMillis(1);
        }

        calendar.add(Calendar.MILLISECOND, offset);
        return calendar.getTime();
    }

    public static boolean datesAreOnSameDay(Date date1, Date date2) {
        // Compares day, month and year in the default time zone, so two instants on the same UTC
        // day can still differ here.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);

        final int dayParamter = calendar1.get(Calendar.DAY_OF_MONTH);
        final int monthParameter = calendar1.get(Calendar.MONTH);
        final int yearParameter = calendar1.get(Calendar.YEAR);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);

        final int dayParamter2 = calendar2.get(Calendar.DAY_OF_MONTH);
        final int monthParameter2 = calendar2.get(Calendar.MONTH);
        final int yearParameter2 = calendar2.get(Calendar.YEAR);

        return dayParamter == dayParamter2 && monthParameter == monthParameter2 && yearParameter == yearParameter2;
    }

    public static boolean eventsAreOnSameDay(Event event1, Event event2) {
		// Events touching today (per eventIsToday) are grouped together even when a multi-day one
		// began earlier; otherwise their sort dates are compared by calendar day.
		Date now = new Date();

		if (eventIsToday(event1, now)) {
			return eventIsToday(event2, now);
		}

		return datesAreOnSameDay(event1.getBeginForSort(), event2.getBeginForSort());
    }

    public static boolean isPreviewWidget(int appWidgetId) {
        // Preview ids are those at or below PREVIEW_WIDGET_ID_RANGE.
        return appWidgetId <= Constants.PREVIEW_WIDGET_ID_RANGE;
    }

    private static InAppProduct getProductForWidgetId(int appWidgetId) {
        // The notification widget has its own product; every other id maps to the home-screen
        // product.
        if (appWidgetId == Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION) {
            return InAppProduct.CalendarWidgetProForNotificationWidget;
        }

        return InAppProduct.CalendarWidgetProForHomescreenWidget;
    }

    public static boolean isProVersion(Context context, int appWidgetId) {
        InAppProduct inAppProduct = getProductForWidgetId(appWidgetId);
        return isProVersion(context, inAppProduct);
    }

	public static boolean isProVersion(Context context, InAppProduct productWidget) {
		// Any one of five sources grants pro: the general pro purchase flag, the pro-and-task
		// subscription, the pro-with-tasks purchase, a separately installed pro app with a
		// matching signature, or the product for this widget type. Purchase flags are stored as
		// 'true' or 'false' strings under settings id 0.
		boolean onGooglePlay = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, 0, InAppProduct.CalendarWidgetPro, "false"));
		boolean onAPS = hasProSubscription(context);
		boolean proWithTaskIntegration = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, 0, InAppProduct.CalendarWidgetProWithTaskIntegration, "false"));
		boolean paidApp = hasProApp(context);
		boolean forThisWidget = Boolean.valueOf(SettingsManager.getInstance().loadSetting(context, 0, productWidget, "false"));

		// PRO version
		if (onGooglePlay || onAPS || proWithTaskIntegration || paidApp || forThisWidget) {
			return true;
		}

		return false;
	}

	public static SettingsManager.LayoutElementSettings darkMode(final Context context, final SettingsManager.LayoutElementSettings design) {
		// In dark mode, inverts the RGB of the font colour and, when one is set, of the background
		// colour, keeping alpha; the design is changed in place and returned, and a second call
		// would restore the original colours.
		if (isDarkMode(context)) {
			design.setFontColor(invertColor(design.fontColor()));

			if (design.backgroundColor(false) != null) {
				design.setBackgroundColor(invertColor(design.backgroundColor()));
			}
		}

		return design;
	}

	public static boolean isDarkMode(final Context context) {
		Configuration config = context.getResources().getConfiguration();
		return isDarkMode(config);
	}

	public static boolean isDarkMode(final Configuration config) {
		// Masks the night bits out of uiMode; an undefined night mode counts as not dark.
		int uiMode = config.uiMode & Configuration.UI_MODE_NIGHT_MASK;
		return uiMode == Configuration.UI_MODE_NIGHT_YES;
	}

	/**
	 * Get the system default textColorPrimary for the current theme
	 */
	public static int getDefaultSystemFontColor(Context context)
	{
		// The fallback white is used when the attribute holds no colour.
		int colorPrimary;

		// Resolves textColorPrimary through the theme, then reads it as a colour from the style
		// resource that tv.data points to; white is returned when no colour resolves.
		final TypedValue tv = new TypedValue();

		Resources.Theme theme = context.getTheme();
		theme.resolveAttribute(android.R.attr.textColorPrimary, tv, true);

		TypedArray arr = context.obtainStyledAttributes(tv.data, new int[] { android.R.attr.textColorPrimary });
		colorPrimary = arr.getColor(0, Color.WHITE);

		return colorPrimary;
	}

	public static boolean hasProSubscription(Context context) {
        // Reads only the one-year pro-and-task subscription flag.
        SettingsManager settingsManager = SettingsManager.getInstance();
        return Boolean.valueOf(settingsManager.loadSetting(context, 0, InAppProduct.CalendarWidgetProAndTaskSubscriptionOneYear, "false"));
    }

	public static boolean hasTaskAccess(Context context) {
		// Task features are unlocked by any one of four purchase flags.
		SettingsManager settingsManager = SettingsManager.getInstance();
		return Boolean.valueOf(settingsManager.loadSetting(context, 0, InAppProduct.TaskSubscriptionOneYear, "false"))
				|| Boolean.valueOf(settingsManager.loadSetting(context, 0, InAppProduct.CalendarWidgetProAndTaskSubscriptionOneYear, "false"))
				|| Boolean.valueOf(settingsManager.loadSetting(context, 0, InAppProduct.TaskIntegration, "false"))
				|| Boolean.valueOf(settingsManager.loadSetting(context, 0, InAppProduct.CalendarWidgetProWithTaskIntegration, "false"));
	}

    public static boolean isFreeVersion(Context context, int appWidgetId) {
        return !isProVersion(context, appWidgetId);
    }

	public static void extendFreeVersion(Context context) {
		// Overwrites the stored free-version deadline with now +
		// TEST_PHASE_EXTENSION_TIME_IN_DAYS, so isTestPhaseExpired reports false until then even
		// if an earlier deadline had passed.
		final long freeVersionExpirationReferenceDate = (new Date().getTime() + TimeUnit.DAYS.toMillis(Constants.TEST_PHASE_EXTENSION_TIME_IN_DAYS));

		SettingsManager settingsManager = SettingsManager.getInstance();
		settingsManager.save(context, Constants.GENERAL_SETTINGS, new SettingsManager.SimpleSetting(Settings.FreeVersionExpirationReferenceDate, String.valueOf(freeVersionExpirationReferenceDate)));
	}

	public static boolean isProVersion(Context context, SQLiteDatabase database) {
		// Reads the pro flag straight from an open database and falls back to the installed pro
		// app check.
		SettingsManager settingsManager = SettingsManager.getInstance();

		final boolean proVersion = Boolean.valueOf(settingsManager.loadSetting(database, 0, InAppProduct.CalendarWidgetPro, "false"));
		if (!proVersion) {
			return hasProApp(context);
		}

		return proVersion;
	}

    private static boolean hasProApp(Context context) {
        // checkSignatures returns SIGNATURE_MATCH only when both packages are installed and signed
        // with the same certificate, so the result needs no separate install check.
        PackageManager packageManager = context.getPackageManager();

        try {
            packageManager.getPackageInfo("de.welnenor.android.calendarpro", 0);
        } catch (Exception ex) {}

        return (packageManager.checkSignatures("de.welnenor.android.calendar", "de.welnenor.android.calendarpro") == PackageManager.SIGNATURE_MATCH);
    }

	public static void enableProVersion(Activity activity, InAppProduct id) {
        // Stores the product flag as 'true' under settings id 0 through the application context;
        // isProVersion and hasTaskAccess read it back.
        Context applicationContext = activity.getApplicationContext();
        SettingsManager.SimpleSetting setting = SettingsManager.createEmptySettings(id);
        setting.setValue(String.valueOf(Boolean.TRUE));
        SettingsManager.getInstance().save(applicationContext, 0, setting);
	}

	public static void disableProVersion(Activity activity, InAppProduct id) {
		// Stores 'false' for the product under settings id 0.
		Context applicationContext = activity.getApplicationContext();
		SettingsManager.getInstance().save(applicationContext, 0, new SettingsManager.SimpleSetting(id, String.valueOf(Boolean.FALSE)));
	}

	public static void restartApp(Activity activity, Class activityClass, Integer appWidgetId) {
		// Finishes the current activity and starts activityClass with CLEAR_TOP, passing the
		// widget id when given; a null activity does nothing.
		if (activity == null) {
			return;
		}

		Context context = activity.getApplicationContext();
		Intent intent = new Intent(context, activityClass);

		if (appWidgetId != null) {
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		}

		activity.finish();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

    public static void stopServices(Context context) {
        // Counterpart of startServices: removes the listener, stops the services-package
        // HeartbeatService and stops the reanimation service.
        EventListenerService.removeListener(context);
        context.stopService(new Intent(context, de.welnenor.android.calendar.core.services.HeartbeatService.class));
        ReanimationService.getInstance(context).stop();
    }

    public static void cleanCommunityThemeSettings(Properties properties) {
        // Strips account, purchase and device entries from a widget property set: calendar
        // selections, filters, purchase flags, background image data, the token and dismissed
        // event ids are removed, and task account and list keys are set to 'placeholder'. Keys
        // carry the 'widget_property:' or 'layout:' prefix they are stored with.
        properties.remove("widget_property:" + Settings.SourceCalendars.getIdentifier());
		properties.setProperty("widget_property:" + Settings.TasksAccounts.getIdentifier(), "placeholder");
        properties.setProperty("widget_property:" + Settings.TasksLists.getIdentifier(), "placeholder");
        properties.remove("widget_property:" + Settings.BlurredBackground.getIdentifier());
        properties.remove("widget_property:" + Settings.MaxNumberOfEvents.getIdentifier());
        properties.remove("widget_property:" + Settings.EventFilterContains.getIdentifier());
        properties.remove("widget_property:" + Settings.EventFilterExactMatch.getIdentifier());
        properties.remove("widget_property:" + Settings.EventFilterEnabled.getIdentifier());
        properties.remove("widget_property:" + Settings.ShowAllDayEvents.getIdentifier());
        properties.remove("widget_property:" + Settings.RepeatingEventsShowOnlyNextOccurrence.getIdentifier());
        properties.remove("widget_property:" + Settings.ShowAllDayEvents.getIdentifier());
        properties.remove("widget_property:" + Settings.ShowAllDayEventsNotAfter.getIdentifier());
        properties.remove("layout:" + Settings.HidePreferenceIcon.getIdentifier());
        properties.remove("widget_property:" + InAppProduct.CalendarWidgetPro.getIdentifier());
        properties.remove("widget_property:" + InAppProduct.CalendarWidgetProAndTaskSubscriptionOneYear.getIdentifier());
        properties.remove("widget_property:" + InAppProduct.TaskSubscriptionOneYear.getIdentifier());
        properties.remove("widget_property:" + InAppProduct.CalendarWidgetProForHomescreenWidget.getIdentifier());
        properties.remove("widget_property:" + InAppProduct.CalendarWidgetProForNotificationWidget.getIdentifier());
        properties.remove("widget_property:" + InAppProduct.TaskIntegration.getIdentifier());
        properties.remove("widget_property:" + InAppProduct.CalendarWidgetProWithTaskIntegration.getIdentifier());
        properties.remove("widget_property:" + Settings.UseEnglishLocale.getIdentifier());
        properties.remove("widget_property:" + Settings.TasksAccountsMicrosoft.getIdentifier());
        properties.remove("widget_property:" + Settings.BlurredBackgroundBase64.getIdentifier());
        properties.remove("widget_property:de.welnenor.android.calendar.Settings.Settings_blurred_background_uri");
        properties.remove("widget_property:de.welnenor.android.calendar.Settings.Settings_oauth_access_token_ycw");
        properties.remove("widget_property:de.welnenor.android.calendar.Settings.KeyDecorator_dismissed_event_ids");
    }

    public static void saveLastAccess(Context context) {
    	// Records now as last access only when it is later than the stored value, so the value
    	// only moves forward; hasClockTurnedBack compares against it. Errors are ignored.
    	try {
			SettingsManager settingsManager = SettingsManager.getInstance();
			final long time = new Date().getTime();

			if (Long.valueOf(settingsManager.loadSetting(context, 0, new KeyDecorator(Constants.LAST_ACCESS_DATE_IN_MILLIS), "0")) < time) {
				settingsManager.save(context, 0, new SettingsManager.SimpleSetting(new KeyDecorator(Constants.LAST_ACCESS_DATE_IN_MILLIS), String.valueOf(time)));
			}
		} catch (Exception ex) {
    		// Ignore
		}
    }

    public static int[] getAllWidgetInstanceIds(Context context) {
        return getAllWidgetInstanceIds(context, false);
    }

    public static int[] getAllWidgetInstanceIds(Context context, boolean includeNotificationWidget) {
        // Asks AppWidgetManager for the ids of the configured provider; with
        // includeNotificationWidget the notification widget id is appended as the last element of
        // a new array.
        ComponentName comp = new ComponentName(context, AppConfigurationProvider.get().getWidgetProviderClass());
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(comp);

        if (!includeNotificationWidget) {
            return ids;
        }

        int[] newList = new int[ids.length + 1];
        System.arraycopy(ids, 0, newList, 0, ids.length);
        newList[newList.length-1] = Constants.WIDGET_ID_FOR_WIDGET_AS_NOTIFICATION;
        return newList;
    }

    public static Date clearSeconds(Date date) {
        // Zeroes seconds only; milliseconds are kept.
        Calendar start = Calendar.getInstance();
        start.setTime(date);
        start.set(Calendar.SECOND, 0);

        return start.getTime();
    }

    private static boolean hasClockTurnedBack(Context context) {
        // Reports a turned-back clock when the saved last access lies more than 20 seconds ahead
        // of now, e.g. last access 10:00:30 gives 10:00:10, which is after a current 10:00:05. No
        // saved value (0) counts as not turned back.
        SettingsManager settingsManager = SettingsManager.getInstance();
        KeyDecorator keyLastAccess = new KeyDecorator(Constants.LAST_ACCESS_DATE_IN_MILLIS);
		boolean clockWasTurnedBack = false;

        long lastAccess = Long.valueOf(settingsManager.loadSetting(context, 0, keyLastAccess, "0"));

        if (lastAccess == 0) {
            return false;
        }

        Calendar lastAccessCal = Calendar.getInstance();
        lastAccessCal.setTimeInMillis(lastAccess);
        lastAccessCal.add(Calendar.SECOND, -20);
        long timeInMillis = lastAccessCal.getTime().getTime();
        long dateInMillis = new Date().getTime();

        if (timeInMillis > dateInMillis) {
            clockWasTurnedBack = true;
        }

        return clockWasTurnedBack;
    }

    public static boolean hasProFeatureTemporarilyEnabled(Context context, String setting, Date expired) {
    	// A setting's stored timestamp grants access for
    	// TEMP_ACCESS_TO_SETTING_EXPIRE_TIME_IN_MINUTES after it, and a turned-back clock denies
    	// it. While access lasts and expired is non-null, expired is set to the end time as an
    	// output; a missing or invalid value gives false.
    	try {
			if (hasClockTurnedBack(context)) {
				return false;
			}

			Calendar now = Calendar.getInstance();
			long timeEnabledInMillis = Long.valueOf(SettingsManager.getInstance().loadSetting(context, 0, new KeyDecorator(setting), "0"));

			if (timeEnabledInMillis > 0) {
				now.setTime(new Date(timeEnabledInMillis));
				now.add(Calendar.MINUTE, Constants.TEMP_ACCESS_TO_SETTING_EXPIRE_TIME_IN_MINUTES);

				long timeExpiredInMillis = now.getTimeInMillis();
				long timeNowInMillis = (new Date()).getTime();

				if (timeExpiredInMillis > timeNowInMillis) {
					if (expired != null) {
						expired.setTime(timeExpiredInMillis);
					}

					return true;
				}
			}
		} catch (Exception ex) {
    		// Ignore
		}

        return false;
    }

    public static int getProgress(Event e) {
        // Percentage of the event already elapsed, (length − remaining) × 100 / length: a
        // 60-minute event with 15 minutes left gives 75. Before begin or after end the value falls
        // outside 0–100, and getProgressLayout clamps it.
        long fullLengthEvent = e.getEnd().getTime() - e.getBegin().getTime();
        long remainingTime = e.getEnd().getTime() - (new Date()).getTime();

        return (int) (((fullLengthEvent - remainingTime) * 100) / fullLengthEvent);
    }

    public static RemoteViews getProgressLayout(Context context, int p) {
        // Clamps to 0..100 and picks the matching progress bar layout.
        if (p < 0) {
            p = 0;
        }

        if (p > 100) {
            p = 100;
        }

        return new RemoteViews(context.getPackageName(), Constants.PROGRESSBAR_LAYOUTS.get(p));
    }

    public static int getVersionCode(Context context) {
        // Returns UNKNOWN_VERSION when the own package cannot be found.
        int vnum = 0;
        try {
            vnum = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return Constants.UNKNOWN_VERSION;
        }

        return vnum;
    }

    public static ArrayList<Event> getDayDividerEvents(CalendarSettings calendarSettings) {
        // One DayCaptionEvent per day of the relevant timeframe, each at local midnight, starting
        // from the configured start date; zero or negative days give an empty list.
        ArrayList<Event> dividers = new ArrayList<>();
        int days = calendarSettings.getRelevantTimeframeInDays();

        if (days <= 0) {
            return dividers;
        }

        Date startDate = new Date(calendarSettings.getStartDateInMillis());
        Calendar tempCal = Calendar.getInstance();
        tempCal.setTime(Utility.getDateWithNoTimeElapsed(startDate));

        for (int i = 0; i < days; i++) {
            DayCaptionEvent dayCaptionEvent = new DayCaptionEvent(0, tempCal.getTime(), tempCal.getTime(), "DIVIDER", "", true, Color.TRANSPARENT);
            dividers.add(dayCaptionEvent);
            tempCal.add(Calendar.DATE, 1);
        }

        return dividers;
    }

    public static ArrayList<Event> getEmptyAgendaDayPlaceholderEvents(Context context, CalendarSettings calendarSettings) {
        // Builds one placeholder per day of the timeframe, or 2 days for previews. The first day
        // uses the 'no events' text when today's month is shown, later days the 'other day' text,
        // and outside today's month the other-month subclass is used.
        ArrayList<Event> dividers = new ArrayList<>();
        int days = calendarSettings.getRelevantTimeframeInDays();

        if (days <= 0) {
            return dividers;
        }

        if (calendarSettings.getWidgetSettings().getAppWidgetId() <= Constants.PREVIEW_WIDGET_ID_RANGE) {
        	days = 2;
		}

        Date startDate = new Date(calendarSettings.getStartDateInMillis());
        Calendar tempCal = Calendar.getInstance();
        tempCal.setTime(Utility.getDateWithNoTimeElapsed(startDate));
        // Placeholders begin 2 ms after local midnight and end at 23:59:59 of the same day.
        tempCal.add(Calendar.MILLISECOND, 2);
        String noEventsToday = context.getString(R.string.general_no_events);
        Event emptyDayDividerEvent;

        if (calendarSettings.getWidgetSettings().isMonthCalendarInTodaysMonth()) {
            emptyDayDividerEvent = new EmptyDayPlaceholderEvent(0, tempCal.getTime(), Utility.getDateWithLastPossibleTime(tempCal.getTime()), noEventsToday, "", false, Color.rgb(180, 180, 180));
        } else {
            emptyDayDividerEvent = new EmptyDayPlaceholderEventOfOtherMonth(0, tempCal.getTime(), Utility.getDateWithLastPossibleTime(tempCal.getTime()), context.getString(R.string.general_no_events_other_day), "", false, Color.rgb(180, 180, 180));
        }

        dividers.add(emptyDayDividerEvent);
        tempCal.add(Calendar.DATE, 1);
        String noEvents = context.getString(R.string.general_no_events_other_day);

        for (int i = 1; i < days; i++) {
            if (calendarSettings.getWidgetSettings().isMonthCalendarInTodaysMonth()) {
                emptyDayDividerEvent = new EmptyDayPlaceholderEvent(0, tempCal.getTime(), Utility.getDateWithLastPossibleTime(tempCal.getTime()), noEvents, "", false, Color.rgb(180, 180, 180));
            } else {
                emptyDayDividerEvent = new EmptyDayPlaceholderEventOfOtherMonth(0, tempCal.getTime(), Utility.getDateWithLastPossibleTime(tempCal.getTime()), noEvents, "", false, Color.rgb(180, 180, 180));
            }

            dividers.add(emptyDayDividerEvent);
            tempCal.add(Calendar.DATE, 1);
        }

        return dividers;
    }

    public static ArrayList<Event> getWeekDividerEvents(int firstDayOfWeekSetting, int relevantTimeframeInWeeks) {
        // Week dividers counted from the week that contains now.
        return getWeekDividerEvents(firstDayOfWeekSetting, relevantTimeframeInWeeks, new Date());
    }

    public static ArrayList<Event> getWeekDividerEvents(int firstDayOfWeekSetting, int relevantTimeframeInWeeks, Date date) {
        // Finds the start of the week containing date (first day of week at 00:00), then emits
        // relevantTimeframeInWeeks dividers, each running from its week start to 23:59:59 six days
        // later.
        ArrayList<Event> weekDividerEvents = new ArrayList<>();

        Calendar currentWeekStart = Calendar.getInstance();
        Calendar currentWeekEnd = Calendar.getInstance();

        currentWeekStart.setTime(date);
        currentWeekEnd.setTime(date);

        currentWeekStart.setFirstDayOfWeek(firstDayOfWeekSetting);
        currentWeekEnd.setFirstDayOfWeek(firstDayOfWeekSetting);

        currentWeekStart.set(Calendar.DAY_OF_WEEK, firstDayOfWeekSetting);
        currentWeekStart.set(Calendar.HOUR_OF_DAY, 0);
        currentWeekStart.set(Calendar.MINUTE, 0);
        currentWeekStart.set(Calendar.SECOND, 0);
        currentWeekStart.set(Calendar.MILLISECOND, 0);

        // Setting DAY_OF_WEEK can land on or after date, so a start not before date steps back 7
        // days: with Monday first and date Monday 00:00:00.000, the start equals date and moves to
        // the previous Monday.
        if (currentWeekStart.getTimeInMillis() >= date.getTime()) {
			currentWeekStart.add(Calendar.DAY_OF_YEAR, -7);
		}

		// A start more than 7 days before date moves forward a week, so date lies within 7 days
		// after the start.
		if (currentWeekStart.getTimeInMillis() + TimeUnit.DAYS.toMillis(7) < date.getTime()) {
			currentWeekStart.add(Calendar.DAY_OF_YEAR, 7);
		}

        currentWeekEnd.setTimeInMillis(currentWeekStart.getTime().getTime());
        currentWeekEnd.add(Calendar.DATE, 6);
        currentWeekEnd.set(Calendar.HOUR_OF_DAY, 23);
        currentWeekEnd.set(Calendar.MINUTE, 59);
        currentWeekEnd.set(Calendar.SECOND, 59);

        for (int i = 0; i < relevantTimeframeInWeeks; i++) {
            WeekDividerEvent weekDividerEvent = new WeekDividerEvent(-1,currentWeekStart.getTime(), currentWeekEnd.getTime(), "", "", false, Color.TRANSPARENT);
            weekDividerEvents.add(weekDividerEvent);

            currentWeekStart.add(Calendar.DAY_OF_YEAR, 7);
            currentWeekEnd.add(Calendar.DAY_OF_YEAR, 7);
        }

		// Sort the first divider before earlier events of today
		weekDividerEvents.get(0).setBeginForSort(new Date(date.getTime() - TimeUnit.DAYS.toMillis(365)));
        return weekDividerEvents;
    }

    public static int mergeColors(int backgroundColor, int foregroundColor) {

		final int alphaForeground = (foregroundColor >> 24) & 0xFF;
		final int alphaBackground = (backgroundColor >> 24) & 0xFF;

		if (alphaForeground == 0x00) { //fully transparent
			return backgroundColor;
		}

		if (alphaBackground == 0x00) { //fully transparent
			return foregroundColor;
		}

		if (alphaForeground == 0xFF) { //fully opaque
			return foregroundColor;
		}

		if (alphaBackground == 0xFF) { //fully opaque
			return backgroundColor;
		}

		// With aF = 128, background red 0 and foreground red 255: portion ≈ 0.498, so r = 255 +
		// (int)(−127.0) = 128.
		final float backgroundPortion = 1.0f - alphaForeground / 255.0f;

		final int rBack = (backgroundColor & 0x00ff0000) >> 16;
		final int gBack = (backgroundColor & 0x0000ff00) >> 8;
		final int bBack = (backgroundColor & 0x000000ff);
		final int rFor = (foregroundColor & 0x00ff0000) >> 16;
		final int gFor = (foregroundColor & 0x0000ff00) >> 8;
		final int bFor = (foregroundColor & 0x000000ff);
		final int a = Math.max(alphaForeground, alphaBackground);

		final int r = rFor + (int) ((rBack - rFor) * backgroundPortion);
		final int g = gFor + (int) ((gBack - gFor) * backgroundPortion);
		final int b = bFor + (int) ((bBack - bFor) * backgroundPortion);

		return (a << 24 | r << 16 | g << 8 | b);
	}

    public static int applyOpacity(int backgroundColor, float opacity) {
        // Replaces alpha with round(opacity × 255) and keeps RGB, e.g. 0.5 gives alpha 128.
        int color = backgroundColor & 0xffffff;
        int alpha = Math.round(opacity * 255);
        return color | (alpha << 24);
    }

    public static boolean isTransparent(int color) {
        // Only alpha 0 counts; RGB is ignored.
        return getAlpha(color) == 0;
    }

    public static Date getFirstDateForCalendarView(int firstDayOfWeekSettingsShift, Date currentDate) {
        // Returns the first grid day of a month view: goes to the first day of currentDate's
        // month, then steps back day by day to the configured first weekday, keeping the time of
        // day. A month beginning on a Wednesday with Monday first goes back 2 days.
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(firstDayOfWeekSettingsShift);
        cal.setTime(currentDate);
        cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_MONTH) - 1));

        while((cal.get(Calendar.DAY_OF_WEEK)) != firstDayOfWeekSettingsShift) {
            cal.add(Calendar.DAY_OF_YEAR, -1);
        }

        return cal.getTime();
    }

	public static boolean isUpdatedNeededForWidget(WidgetInstanceSettings widgetInstanceSettings) {
		// Due once the stored next-update time is at most one second in the future.
		if (Long.valueOf(widgetInstanceSettings.getNextUpdateTimestampInMillis()) <= (new Date().getTime() + 1000)) {
			return true;
		}

		return false;
	}

	public static boolean isUpdatedNeededForNotification(WidgetInstanceSettings widgetInstanceSettings) {
		// Only the first CalendarEvent in the list is checked: the update is due when its begin,
		// seconds cleared, minus the notification lead time is at most now + 5 ms. A lead time of
		// -1 turns the check off.
		final int notificationTimeInMinutes = widgetInstanceSettings.getShowNotificationsInMinutes();

		if (notificationTimeInMinutes == -1) {
			return false;
		}

		final Event[] events = widgetInstanceSettings.getEvents();

		if (events == null) {
			return false;
		}

		for (Event event : events) {
			if (event instanceof CalendarEvent) {

				Date start = clearSeconds(event.getBegin());
				long startInMillis = start.getTime();

				boolean isUpdateNeededForNotification = (startInMillis - TimeUnit.MINUTES.toMillis(widgetInstanceSettings.getShowNotificationsInMinutes())) <= (new Date().getTime() + 5);
				return isUpdateNeededForNotification;
			}
		}

		return false;
	}

	public static long getDateInMillisForNextUpdateOfWidget(final Context context, final int appWidgetId) {
		// Decides when the widget next needs refreshing. Entries from tomorrow on give next
		// midnight; the first timed, not completed event decides otherwise: 0 (update now) when it
		// begins within the 'soon' window, else one hour before its begin, with next midnight
		// taking over when it comes first. A null event array gives 0, and no deciding event gives
		// next midnight.
		long nextUpdate = getDateOfNextDay().getTime();
		WidgetInstanceSettings widgetInstanceSettings = SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId);
		Event[] events = widgetInstanceSettings.getEvents();

		if (events == null) {
			return 0;
		}

		for (Event event : events) {
			if (event instanceof CalendarEvent) {

				EventHappen happen = event.when();

				if (happen.tomorrow() || happen.later()) {
					return nextUpdate;
				}

				if (!event.isAllDay() && !happen.isCompleted()) {
					Date start = event.getBegin();

					int millis = Utility.getSoonHappeningEventMillis(widgetInstanceSettings);

					boolean eventHappensSoon = start.getTime() <= (new Date().getTime() + millis);

					if (eventHappensSoon) {
						return 0;
					}

					// Example: begin 20:00 today, now 10:00, 30-minute window: midnight lies after
					// the begin, so the result is 19:00.
					boolean updateOnNextDay = nextUpdate <= (start.getTime() + 5);

					if (updateOnNextDay) {
						return nextUpdate;
					}

					// Update one hour before the event begins
					return start.getTime() - TimeUnit.HOURS.toMillis(1);
				}
			}
		}

		return nextUpdate;
	}

	public static boolean eventIsSoon(Event event) {
		// Today's events whose sort begin, seconds cleared, is less than
		// EVENT_HAPPEN_SOON_TIME_IN_MINUTES plus 10 seconds away; already started events give a
		// negative difference and also count.
		EventHappen happen = event.when();

		return happen.today() && Utility.getDateDiff(new Date(), Utility.clearSeconds(event.getBeginForSort()), TimeUnit.MILLISECONDS) < TimeUnit.MINUTES.toMillis(Constants.EVENT_HAPPEN_SOON_TIME_IN_MINUTES) + (10 * 1000);
	}

    public static int getSoonHappeningEventMillis(final WidgetInstanceSettings widgetInstanceSettings) {
        // With time counting for today's events, 'soon' stretches to 23:59:59 today; otherwise it
        // is the fixed EVENT_HAPPEN_SOON_TIME_IN_MINUTES. The int cast holds up to about 24.8 days
        // of milliseconds, far more than one day.
        int millis = (int) (widgetInstanceSettings.isShowTimeCountForTodaysEvents() ? (Utility.getTodayDateWithLastPossibleTime().getTime() - new Date().getTime()) : TimeUnit.MINUTES.toMillis(Constants.EVENT_HAPPEN_SOON_TIME_IN_MINUTES));
        return millis;
    }

	public static boolean isFirstEventOfToday(Event[] events, Event event) {
		// Running and completed calendar events are skipped; the first remaining one decides, true
		// only if it is today and has event's id.
		for (Event currentEvent : events) {
			if (currentEvent instanceof CalendarEvent) {
				EventHappen when = currentEvent.when();

				if (when == EventHappen.Now || when == EventHappen.Completed) {
					continue;
				}

				if (when == EventHappen.Today) {
					return currentEvent.getEventId() == event.getEventId();
				} else {
					return false;
				}
			}
		}

		return false;
	}

    public static void setNextUpdateTime(Context context, int appWidgetId) {
        // Computes and stores the next update time on the widget's settings object, where
        // isUpdatedNeededForWidget reads it.
        SettingsManager settingsManager = SettingsManager.getInstance();
        final long nextUpdateDate = getDateInMillisForNextUpdateOfWidget(context, appWidgetId);
        settingsManager.getOrCreateWidgetSettings(context, appWidgetId).setNextUpdateTimestampInMillis(nextUpdateDate);
    }

    public static boolean eventIsToday(Event futureEvent, Date immutableDate) {
        // An event is today when it begins or ends on the date's local day or spans it; a null
        // event is not.
        if (futureEvent == null) {
            return false;
        }

        if (datesAreOnSameDay(immutableDate, futureEvent.getBegin())) {
            return true;
        }

        if (datesAreOnSameDay(immutableDate, futureEvent.getEnd())) {
            return true;
        }

        return futureEvent.getBegin().getTime() <= immutableDate.getTime() && immutableDate.getTime() <= futureEvent.getEnd().getTime();
    }

    public static boolean isHuawei() {
		// Matches the lower-cased manufacturer string, with spaces removed, against three vendor
		// substrings; any one of them gives true.
		String manufacturer = Build.MANUFACTURER.toLowerCase().replaceAll(" ", "");
		boolean isHuawei = manufacturer.contains("huawei");
		boolean isHonor = manufacturer.contains("honor");
		boolean isAsus = manufacturer.contains("asus");

    	return isHuawei || isHonor || isAsus;
	}

    public static boolean isXiaomi() {
        // Same normalisation against a single manufacturer substring.
        String manufacturer = Build.MANUFACTURER.toLowerCase().replaceAll(" ", "");
        return manufacturer.contains("xiaomi");
    }

	public static void invalidateCacheForHuawei() {
		// Drop the cached widget remote views
		if (Utility.isHuawei()) {
			SettingsManager.getInstance().invalidateWidgetRemoteViews();
		}
	}

	public static boolean hasRoundCorners(final WidgetInstanceSettings widgetInstanceSettings, int threshold) {
    	// Round corners apply when the widget uses them or when list item backgrounds are on with
    	// a radius of at least threshold.
    	if (widgetInstanceSettings.isRoundCorners()) {
    		return true;
		}

    	if (widgetInstanceSettings.isListitemBackgroundEnabled() && widgetInstanceSettings.getListitemBorderRadius() >= threshold) {
    		return true;
		}

		return false;
	}

	public static List<Event> loadPreviewEvents(Context context, int appWidgetId) {
		// Builds sample content for the preview: optional week dividers, sample meetings placed
		// around now, an all-day birthday two days ahead, turned into a contact birthday when
		// contact events are on, and a sample task when tasks are on. Location, description and
		// attendee status texts follow the widget settings.
		ArrayList<Event> events = new ArrayList<>();

		CalendarSettingsGeneral calendarSettings = new CalendarSettingsGeneral(context, appWidgetId);
		calendarSettings.getShowWeeks();

		// Add week dividers
		if (calendarSettings.getShowWeekEvents()) {
			// The divider count is the timeframe in whole weeks plus 2, e.g. 14 days give 4
			// dividers.
			events.addAll(Utility.getWeekDividerEvents(calendarSettings.getFirstDayOfWeek(), calendarSettings.getRelevantTimeframeInDays() / 7 + 2));
		}

		// Add appointments
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		int darkGreen = Color.rgb(54, 178, 54);
		int lightGreen = Color.rgb(176, 236, 53);
		int blue = Color.rgb(48, 159, 241);
		Color.rgb(255, 130, 67);

		// The first meeting runs from 75 to 15 minutes before now, so it has already ended and is
		// added only when completed events are shown.
		calendar.add(Calendar.HOUR_OF_DAY, -1);
		Date begin = new Date(calendar.getTime().getTime() - TimeUnit.MINUTES.toMillis(15));
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		Date end = new Date(calendar.getTime().getTime() - TimeUnit.MINUTES.toMillis(15));

		CalendarEvent appointment1 = new CalendarEvent(0, begin, end, "Meeting with Bill", calendarSettings.getWidgetSettings().isShowEventLocation() ? "Shoreline Amphitheatre in Mountain View, CA" : "", false, darkGreen);
		if (calendarSettings.getShowCompletedEvents()) {
			events.add(appointment1);
		}

		calendar.setTime(new Date());
		begin = new Date(Utility.getTodayDateWithNoTimeElapsed().getTime() + 500);
		end = Utility.getTodayDateWithLastPossibleTime();
		new CalendarEvent(0, begin, end, "Google Developer Day | Google Play Games Festival", calendarSettings.getWidgetSettings().isShowEventLocation() ? "Shoreline Amphitheatre in Mountain View, CA" : "", true, darkGreen);

		// The session starts 30 minutes ago and ends in 30 minutes, so it is in progress; lunch
		// follows for the next hour.
		calendar.setTime(new Date());
		calendar.add(Calendar.MINUTE, -30);
		begin = calendar.getTime();
		calendar.add(Calendar.HOUR, 1);
		end = new Date(calendar.getTime().getTime() + TimeUnit.DAYS.toMillis(0));
		CalendarEvent olderEvent = new CalendarEvent(0, begin, end, "[Session] Fragments in the Architecture Components world", calendarSettings.getWidgetSettings().isShowEventLocation() ? "Stage 8" : "", false, darkGreen);
		olderEvent.setDescription(calendarSettings.getWidgetSettings().isShowEventDescription() ? "In this session we learn about fragments" : "");
		events.add(olderEvent);

		begin = calendar.getTime();
		calendar.add(Calendar.HOUR, 1);
		end = calendar.getTime();

		String tentative = "[" + context.getString(R.string.general_event_attendee_status_tentative).toUpperCase() + "] ";
		CalendarEvent noonEvent = new CalendarEvent(0, begin, end, calendarSettings.isShowAttendeeStatus() ? tentative + "Lunch" : "Lunch", calendarSettings.getWidgetSettings().isShowEventLocation() ? "Building 202 Canteen" : "", false, lightGreen);
		events.add(noonEvent);

		// The birthday begins 200 ms after midnight two days after lunch ends and ends at now + 2
		// days + 2.5 hours.
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		begin = Utility.getDateWithNoTimeElapsed(calendar.getTime());
		begin = new Date(begin.getTime() + 200);
		calendar.add(Calendar.HOUR, 1);
		end = calendar.getTime();
		CalendarEvent allDayEvent = new CalendarEvent(0, begin, end, "Anna Birthday", "", true, blue);

		if (calendarSettings.getWidgetSettings().isContactEventsEnabled()) {
			allDayEvent = new ContactsBirthdayPreviewEvent(context, allDayEvent, calendarSettings.getWidgetSettings().isUseSinglelineLayout());
			allDayEvent.setSourceCalendarColor(calendarSettings.getWidgetSettings().getContactEventsSourceColor());
		}

		events.add(allDayEvent);

		if (calendarSettings.getWidgetSettings().isTasksEnabled()) {
			TaskEvent taskEvent = new TaskEvent("", "", "", context.getString(R.string.preview_task_event_title), 0, "", "", "", calendarSettings.getWidgetSettings().getTasksSourceColor(), 0, "");
			events.add(taskEvent);
		}

		return events;
	}

	public static String parseColor(String color) {
		// Normalises a hex colour without '#': 8 digits are ARGB, 6 are RGB with opaque 'ff'
		// prefixed, 4 and 3 are short forms expanded digit by digit ('ff' alpha for 3), and any
		// other length just gets '#'; 'f0a' becomes '#ffff00aa'.
		if (color.length() == 8) {
			return "#" + color;
		}

		if (color.length() == 6) {
			return "#ff" + color;
		}

		if (color.length() == 4) {
			return "#" + expandHexValue(color);
		}

		if (color.length() == 3) {
			return "#ff" + expandHexValue(color);
		}

		return "#" + color;
	}

	/**
	 * Doubles every hex digit, e.g. "f0a" becomes "ff00aa"
	 * */
	private static String expandHexValue(String value) {
		// Consumes value one character at a time; an empty input gives an empty string.
		String expanded = "";

		while (value.length() > 0) {
			String digit = String.valueOf(value.charAt(0));
			expanded = expanded + digit + digit;

			if (value.length() <= 1) {
				value = "";
			} else {
				value = value.substring(1);
			}
		}

		return expanded;
	}

    public static void openCalendar(Context context, long eventId) {
        // Builds a view intent on the provider's 'time' path with eventId appended and sends it
        // through a PendingIntent; a cancelled intent is ignored. The request code is the current
        // second, so calls in different seconds get different pending intents.
        Uri uri = CalendarContract.CONTENT_URI;
        uri = uri.buildUpon().appendPath("time").build();
        uri = ContentUris.withAppendedId(uri, eventId);

        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);

        final int requestCode = (int) (System.currentTimeMillis() / 1000);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {}
    }

    public static void addEvent(Context context, Date currentDate) {
        PendingIntent pendingIntent = getPendingIntentForAdEventAction(context, currentDate);

        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
	}

	public static PendingIntent getPendingIntentForAdEventAction(Context context, Date currentDate) {
		// Opens the insert screen with the begin rounded down to a multiple of 5 minutes of epoch
		// time, e.g. 10:07:42 becomes 10:05:00; the title is empty and the event is not all-day.
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		long startInMillis = cal.getTimeInMillis();

		// Round down to a multiple of 5 minutes
		startInMillis = startInMillis - (startInMillis % TimeUnit.MINUTES.toMillis(5));
		cal.setTimeInMillis(startInMillis);

		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setData(CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
		intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
		intent.putExtra(CalendarContract.Events.TITLE, "");

        // The int cast of the millisecond clock changes from one millisecond to the next, so
        // earlier pending intents are not updated by a later call.
        final int requestCode = (int) System.currentTimeMillis();
		return PendingIntent.getActivity(context, requestCode, intent, Utility.enhanceFlag(PendingIntent.FLAG_UPDATE_CURRENT));
	}

    public static void applyPadding(RemoteViews remoteViews, int id, Padding padding) {
        remoteViews.setViewPadding(id, padding.getLeft(), padding.getTop(), padding.getRight(), padding.getBottom());
    }

    public static void shareFile(final Context context, final File file) {
        // Shares an existing file as text/plain through a chooser, with a content URI from the
        // '<package>.provider' FileProvider authority; nothing is started when the file does not
        // exist. The VM policy is reset to an empty one before the URI is built.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Uri fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

        if (file.exists()) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_app_chooser_title)));
        }
    }

    public static InputStream getInputStream(Intent intent, ContentResolver contentResolver) throws FileNotFoundException {
        // Opens the intent's data for reading when the action is VIEW or absent and the scheme is
        // content, file or absent; other schemes and a missing URI give null.
        String action = intent.getAction();

        if (action == null || action.compareTo(Intent.ACTION_VIEW) == 0) {
            String scheme = intent.getScheme();

            if (scheme == null || scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0 || scheme.compareTo(ContentResolver.SCHEME_FILE) == 0) {
                Uri u = intent.getData();

                if (u == null) {
                    return null;
                }

                return contentResolver.openInputStream(u);
            } else if (scheme.compareTo("http") == 0) {
                // not supported
            } else if (scheme.compareTo("ftp") == 0) {
                // not supported
            }
        }

        return null;
    }

    public static void getContent(final Context context, final Intent intent, final ContentResolver contentResolver) throws IOException {
        // Imports a backup from a VIEW intent: content URIs are saved under a generated backup
        // name, file URIs keep their last path segment once it passes isPlainFileName, and other
        // schemes are ignored. The data is parsed as an XML properties file and rewritten in the
        // public backup folder.
        String action = intent.getAction();

        if (action == null || action.compareTo(Intent.ACTION_VIEW) == 0) {
            String scheme = intent.getScheme();

            if (scheme == null || scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
                Uri u = intent.getData();

                if (u == null) {
                    return;
                }

                InputStream is = contentResolver.openInputStream(u);
                String fileName = createBackupFilename(context);
                savePropertyFile(context, is, Environment.getExternalStoragePublicDirectory(BackupManagerImpl.BACKUP_LOCATION).toString() + "/" + fileName);
            } else if (scheme.compareTo(ContentResolver.SCHEME_FILE) == 0) {
                Uri u = intent.getData();
                String fileName = u.getLastPathSegment();

                // The name must be a single path segment, so the target stays inside the backup
                // folder; otherwise IOException is thrown before anything is opened.
                if (!isPlainFileName(fileName)) {
                    throw new IOException("Invalid file name: " + fileName);
                }

                InputStream is = contentResolver.openInputStream(u);
                savePropertyFile(context, is, Environment.getExternalStoragePublicDirectory(BackupManagerImpl.BACKUP_LOCATION) + "/" + fileName);
            } else if (scheme.compareTo("http") == 0) {
                // not supported
            } else if (scheme.compareTo("ftp") == 0) {
                // not supported
            }
        }
    }

    private static boolean isPlainFileName(String fileName) {
        // Non-empty, not '.' or '..', and free of '/', '\' and NUL.
        return fileName != null && !fileName.isEmpty() && !fileName.equals(".") && !fileName.equals("..")
                && fileName.indexOf('/') < 0 && fileName.indexOf('\\') < 0 && fileName.indexOf('\0') < 0;
    }

    private static String getContentName(ContentResolver resolver, Uri uri){
        // Reads the display name from the first row of the query; null when that column is absent.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        cursor.moveToFirst();
        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        if (nameIndex >= 0) {
            return cursor.getString(nameIndex);
        } else {
            return null;
        }
    }

    private static void savePropertyFile(Context context, InputStream inputStream, String name) throws IOException {
        // Loads XML properties, removes every key containing the source-calendar setting name,
        // writes the rest as XML to name and asks the media scanner to index the file. Invalid XML
        // throws before anything is written.
        Properties properties = new Properties();
        properties.loadFromXML(inputStream);

        for (String key : properties.stringPropertyNames()) {
            if (key.contains(Settings.SourceCalendars.toString())) {
                properties.remove(key);
            }
        }

		File file = new File(name);
		OutputStream outputStream = new FileOutputStream(file);

		try {
			properties.storeToXML(outputStream, null);
		} finally {
			outputStream.close();
		}

		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
    }

    public static String createBackupFilename(Context context) {
        // App name without spaces, '_', a local timestamp with underscores as separators and the
        // backup extension, so the name contains no ':'.
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd'T'HH_mm_ss");
        String fileName = context.getString(R.string.app_name).replace(" ", "") + "_" + simpleDateFormat.format(now) + BackupManagerImpl.FILE_EXTENSION;
        return fileName;
    }

    public static boolean eventIsToday(EventHappen happen) {
        // Running and completed events of today count as today, along with upcoming ones.
        return happen == EventHappen.Today || happen == EventHappen.Now || happen == EventHappen.Completed;
    }

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int cornerRadius) {
		// Draws an opaque rounded rectangle, then the source bitmap with SRC_IN, so only source
		// pixels inside the rectangle survive and the mask colour itself does not show.
		Bitmap roundedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundedBitmap);

		int color = 0xff424242;
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return roundedBitmap;
	}

	public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId, float scaling) {
		// Renders a drawable into a square bitmap whose side is the birthday icon height dimension
		// times scaling, in pixels; below API 21 it is first wrapped and mutated through
		// DrawableCompat.
		Drawable drawable = ContextCompat.getDrawable(context, drawableId);

		if (Build.VERSION.SDK_INT < 21) {
			drawable = DrawableCompat.wrap(drawable).mutate();
		}

		int heightInDp = (int) (context.getResources().getDimension(R.dimen.birthday_icon_height) * scaling);

		Bitmap bitmap = Bitmap.createBitmap(heightInDp, heightInDp, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	public static String setToString(Set<String> set) {
		// Uses '-1' as prefix.
		return setToString(set, "-1");
	}

    public static String setToString(Set<String> set, String prefix) {
		// Joins the sorted set after prefix with ', ': {b, a} with prefix '-1' gives '-1, a, b',
		// and an empty prefix starts with the first id. stringToSet with separator '-1' reverses
		// it.
		Set<String> sorted = new TreeSet<>(set);
		String result = prefix;

        for (String id : sorted) {
			if (result.length() > 0) {
				result += ", " + id;
			} else {
				result = id;
			}
        }

        return result;
    }

    public static Set<String> resolveAccountNames(Context context, Set<String> accountHash) {
		// Maps stored MD5 hashes back to current account names by hashing each account of type
		// 'com.google'; without READ_CONTACTS, or with a null context, the result is empty.
		if (context == null) {
			return Collections.emptySet();
		}

		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			return new HashSet<>();
		}

    	Set<String> accountNames = new HashSet<>();
		Account[] accounts = Utility.getGoogleAccounts(context);

		for (Account account : accounts) {
			String hash = md5(account.name);

			if (accountHash.contains(hash)) {
				accountNames.add(account.name);
			}
		}

    	return accountNames;
	}

    public static String taskDateToString(Date date) {
		// Local time without a zone, milliseconds included.
		String formattedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(date);
    	return formattedDate;
	}

    public static Date taskStringToDate(String date) {
		// XXX accepts 'Z' or an offset such as '+02:00'; unparsable input gives null.
		try {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Set<String> hashAccountNames(Set<String> accountNames) {
		// Stores hashes instead of names; resolveAccountNames turns them back into names of
		// accounts present on the device.
		Set<String> hash = new HashSet<>();

		for (String accountName : accountNames) {
			hash.add(md5(accountName));
		}

		return hash;
	}

	public static String md5(String s) {
		// Hex digest of the string's bytes in the platform default charset, two lowercase digits
		// per byte (32 characters); an unavailable algorithm gives an empty string.
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}

			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}

    public static SimpleDateFormat getWeekdayFormatForTodayAgendaDay(Context context, boolean onlyDay) {
		// 'EEEE d', 'd. EEEE' or 'd EEEE' by the same order test; onlyDay keeps only the weekday.
		String format =  ((SimpleDateFormat) android.text.format.DateFormat.getLongDateFormat(context)).toPattern();
        String simpleDateFormat = "EEEE d";

        boolean monthBeforeDay = format.toLowerCase().indexOf("m") < format.toLowerCase().indexOf("d");

        if (monthBeforeDay) {
            simpleDateFormat = "EEEE d";
        } else if (format.toLowerCase().contains("d.")) {
            simpleDateFormat = "d. EEEE";
        } else {
            simpleDateFormat = "d EEEE";
        }

        if (onlyDay) {
			simpleDateFormat = "EEEE";
		}

        return new SimpleDateFormat(simpleDateFormat);
	}

    public static SimpleDateFormat getMonthFormatForTodayAgendaDay(Context context, boolean withDay, boolean shortMonth) {
        // Every branch yields 'MMMM'; shortMonth abbreviates it to 'MMM'.
        String format =  ((SimpleDateFormat) android.text.format.DateFormat.getLongDateFormat(context)).toPattern();
        String simpleDateFormat = "MMMM";

        boolean monthBeforeDay = format.toLowerCase().indexOf("m") < format.toLowerCase().indexOf("d");

        if (monthBeforeDay) {
            simpleDateFormat = "MMMM";
        } else if (format.toLowerCase().contains("d.")) {
            simpleDateFormat = "MMMM";
        } else {
            simpleDateFormat = "MMMM";
        }

        if (shortMonth) {
            simpleDateFormat = simpleDateFormat.replace("MMMM", "MMM");
        }

        return new SimpleDateFormat(simpleDateFormat);
    }

	public static Set<String> stringToSet(String accountNames, String separator) {
		// Splits on commas.
		return stringToSet(accountNames, separator, ",");
	}

    public static Set<String> stringToSet(String accountNames, String separator, String delimiter) {
        // Splits on delimiter characters, trims each token and drops the separator token, so '-1,
        // a, b' with separator '-1' gives {a, b}; an empty input or one equal to the separator
        // gives an empty set.
        TreeSet<String> set = new TreeSet<>();

        if (!accountNames.isEmpty() && !accountNames.equals(separator)) {
            StringTokenizer tokenizer = new StringTokenizer(accountNames, delimiter);

            while (tokenizer.hasMoreTokens()) {
                String account = tokenizer.nextToken();
                set.add(account.trim());
            }
        }

        set.remove(separator);
        return set;
    }

    public static String getAllDayText(Context context, int appWidgetId) {
		// Empty when the widget hides the all-day label.
		if (SettingsManager.getInstance().getOrCreateWidgetSettings(context, appWidgetId).isHideAllDayText()) {
			return "";
		}

    	return context.getString(R.string.general_allday);
	}

    public static String buildSummary(Set<String> values, CharSequence[] entryValues, CharSequence[] entries) {
        // Converts both arrays to strings and delegates; entries is indexed with entryValues'
        // length, so both arrays must have the same length. An empty selection gives an empty
        // string.
        if (values.size() == 0) {
            return "";
        }

        String[] xentryValues = new String[entryValues.length];
        String[] xentries = new String[entries.length];

        for (int i = 0; i < entryValues.length; i++) {
            xentryValues[i] = entryValues[i].toString();
            xentries[i] = entries[i].toString();
        }

        return buildSummary(values, xentryValues, xentries);
    }

    public static String buildSummary(Set<String> values, String[] entryValues, String[] entries) {
        // Collects the labels whose values are selected, sorts them case-insensitively with exact
        // order as tie-break, and joins them with ', '; a value listed twice in entryValues adds
        // its label twice.
        List<String> selected = new ArrayList<>();

        for (CharSequence i : values) {
            for (int j = 0; j < entryValues.length; j++) {
                String e = entryValues[j];

                if (e.equals(String.valueOf(i))) {
                    selected.add(entries[j]);
                }
            }
        }

        String summary = "";

        if (selected.size() == 0) {
            return "";
        }

        Collections.sort(selected, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                int result = String.CASE_INSENSITIVE_ORDER.compare(lhs, rhs);

                if (result == 0) {
                    result = lhs.compareTo(rhs);
                }

                return result;
            }
        });

        for (String selectedEntry : selected) {
            if (summary.isEmpty()) {
                summary = selectedEntry;
            } else {
                summary += ", " + selectedEntry;
            }
        }

        return summary;
    }

	public static Account[] getGoogleAccounts(Context context) {
		// Accounts of type 'com.google', sorted by name case-insensitively with a case-sensitive
		// tie-break.
		Account[] accounts = null;
		AccountManager accountManager = AccountManager.get(context);

		accounts = accountManager.getAccountsByType("com.google");
		Arrays.sort(accounts, new Comparator<Account>(){
			@Override
			public int compare(Account account1, Account account2) {
				int result = String.CASE_INSENSITIVE_ORDER.compare(account1.name, account2.name);

				if (result == 0) {
					result = account1.name.compareTo(account2.name);
				}

				return result;
			}
		});
		return accounts;
	}

    public static void setWidgetLocale(Context context, Locale locale) {
        // From API 17, changes the process default locale and updates the resources' configuration
        // in place; older versions keep their locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Locale.setDefault(locale);
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    public static String generateCodeChallenge(String codeVerifier) {
        // PKCE S256 challenge: SHA-256 of the ASCII verifier, Base64 URL-safe without padding or
        // line breaks, so the 32-byte digest gives 43 characters; any failure gives an empty
        // string.
        try {
            byte[] bytes = codeVerifier.getBytes("US-ASCII");
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(bytes, 0, bytes.length);
            byte[] digested = md.digest();
            return Base64.encodeToString(digested, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
        } catch (Exception ex) {
        }

        return "";
    }

    /**
     * 32 random bytes from SecureRandom, URL-safe Base64 without padding or line breaks.
     */
    public static String generateCodeVerifier() {
        // The 32 random bytes encode to 43 characters.
        SecureRandom sr = new SecureRandom();
        byte[] code = new byte[32];
        sr.nextBytes(code);
        return Base64.encodeToString(code, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
    }

    public static void startOauthFlow(final Context context, final WebView webView) {
    	// Runs an authorization-code login with PKCE in the given WebView: builds the login URL
    	// with client id, state and challenge, intercepts the redirect, checks the state and hands
    	// the code plus verifier to TokenFetcherAWS for the token request.
    	webView.setVisibility(View.VISIBLE);

        // A random state ties the redirect to this flow; a redirect carrying another state is not
        // processed.
        final String uniqueState = UUID.randomUUID().toString();
        final String clientId = context.getString(R.string.ycw_client_id);
        // PKCE
        final String codeVerifier = generateCodeVerifier();
        final String codeChallenge = generateCodeChallenge(codeVerifier);

        // Without a challenge the flow stops with a toast before the WebView loads anything.
        if (codeChallenge == null || codeChallenge.isEmpty()) {
            Toast.makeText(context, "Challenge failed", Toast.LENGTH_LONG).show();
            return;
        }

        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only the redirect address is handled; every other navigation returns false and
                // loads normally.
                if (request.getUrl().toString().startsWith("http://localhost:8080/login/oauth2/code/cognito")) {
                    if (!request.getUrl().getQueryParameter("state").equals(uniqueState)) {
                        return false;
                    }

                    final String authCode = request.getUrl().getQueryParameter("code");

                    if (authCode != null && authCode.length() > 0) {
                        Map<String, String> params = new HashMap<>();
                        params.put("grant_type", "authorization_code");
                        params.put("client_id", clientId);
                        params.put("code", authCode);
                        // PKCE
                        params.put("code_verifier", codeVerifier);
                        params.put("redirect_uri", "http://localhost:8080/login/oauth2/code/cognito");

                        try {
                        	// The WebView is hidden before the exchange starts; the verifier
                        	// captured here is the one whose hash went into the login URL.
                        	webView.setVisibility(View.GONE);

                            TokenFetcherAWS tok = new TokenFetcherAWS(context, clientId);
                            String requestData = getRequestDataString(params);
                            tok.execute(requestData);
                        } catch (Exception ex) {
                            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, "no auth code", Toast.LENGTH_LONG).show();
                    }

                }

                // Returning false lets the WebView load the URL itself as well.
                return false;
            }
        };

        webView.setWebViewClient(client);

        Uri uri = Uri.parse("https://auth.app.example/login");
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", "http://localhost:8080/login/oauth2/code/cognito")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", "openid")
        		.appendQueryParameter("state", uniqueState)
                // PKCE
                .appendQueryParameter("code_challenge", codeChallenge)
                .appendQueryParameter("code_challenge_method", "S256");

        String authUrl = uriBuilder.build().toString();
        Toast.makeText(context, authUrl, Toast.LENGTH_LONG).show();

        // Clearing the cache first makes the login page load fresh.
        webView.clearCache(true);
        webView.loadUrl(authUrl);
    }

    /**
     * Keeps the RGB values of the first color and takes the alpha of the second one
     * */
    public static int applyAlphaOfSecondColor(int color, int alphaSource) {
        // color 0xFF112233 with source 0x80000000 gives 0x80112233.
        return ((alphaSource >> 24) & 0xFF) << 24 | (color & 0x00FFFFFF);
    }

	public static void showPowerSavingPopup(Context context) {
	}

	public static void showPowerSavingPopup(Context context, boolean alwaysShow) {
	}

	public static int getAlpha(int color) {
		// Unsigned top byte: the mask undoes sign extension, so 0x80FF0000 gives 128.
		return (color >> 24) & 0xFF;
	}

	public static int removeAlpha(int color) {
		// Forces alpha to 0xFF and keeps RGB.
		int red = (color & 0x00FF0000) >> 16;
		int green = (color & 0x0000FF00) >> 8;
		int blue = (color & 0x000000FF);
		return 0xFF000000 | (red << 16) | (green << 8) | blue;
	}

	public static int invertColor(int color) {
        // XOR flips RGB and keeps alpha: 0xFF202020 becomes 0xFFDFDFDF, and applying it twice
        // returns the original.
        return color ^ 0x00ffffff;
    }

    public static boolean isSameColor(int color1, int color2, boolean withoutAlpha) {
        // withoutAlpha compares only RGB.
        int alpha1 = (color1 >> 24) & 0xFF;
        int red1 = (color1 & 0x00FF0000) >> 16;
        int green1 = (color1 & 0x0000FF00) >> 8;
        int blue1 = (color1 & 0x000000FF);

        int alpha2 = (color2 >> 24) & 0xFF;
        int red2 = (color2 & 0x00FF0000) >> 16;
        int green2 = (color2 & 0x0000FF00) >> 8;
        int blue2 = (color2 & 0x000000FF);

        if (withoutAlpha) {
            return red1 == red2 && green1 == green2 && blue1 == blue2;
        }

        return alpha1 == alpha2 && red1 == red2 && green1 == green2 && blue1 == blue2;
    }

	public static int mergeColors(int backgroundColor, int foregroundColor, float opacity) {
		// Linear blend of every channel including alpha, channel = (1 − opacity) × bg + opacity ×
		// fg with each term truncated; opacity is clamped to 0..1. Opacity 0.5 over bg 0xFF000000
		// with fg 0xFFFFFFFF gives alpha 127 + 127 = 254 and RGB 127 each, i.e. 0xFE7F7F7F.
		if (opacity > 1.0f) {
			opacity = 1.0f;
		} else if (opacity < 0.0f) {
			opacity = 0.0f;
		}

		final float backgroundOpacity = 1.0f - opacity;
		return ((int) (backgroundOpacity * (backgroundColor & 255)) + (int) (opacity * (foregroundColor & 255))) & 0xFF
				| (((int) (opacity * ((foregroundColor >> 24) & 255)) + (int) (backgroundOpacity * ((backgroundColor >> 24) & 255))) & 0xFF) << 24
				| (((int) (opacity * ((foregroundColor & 0xff0000) >> 16)) + (int) (backgroundOpacity * ((backgroundColor & 0xff0000) >> 16))) & 0xFF) << 16
				| (((int) (opacity * ((foregroundColor & 0xff00) >> 8)) + (int) (backgroundOpacity * ((backgroundColor & 0xff00) >> 8))) & 0xFF) << 8;
	}

    private static boolean bigNotificationLayoutNeeded(WidgetInstanceSettings widgetInstanceSettings) {
        // Returns true regardless of settings, so showWidgetAsNotification sets the expanded view
        // every time.
        return true;
    }
}
