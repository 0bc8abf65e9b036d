/*
 * Previews a widget configuration read from a file and imports it when the user confirms. The
 * settings are parsed into a WidgetInstanceSettings and stored under a fixed id. They are then
 * rendered as a preview whose background depends on the title font colour. The import button
 * checks storage permission on older Android versions, creates the backup folder and hands the
 * intent to Utility.getContent. RESULT_OK is reported only after a successful import, and the
 * screen closes whenever it is paused, except right after a permission request.
 */
package de.welnenor.android.calendar.core.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.R;
import de.welnenor.android.calendar.core.WidgetInstanceSettings;
import de.welnenor.android.calendar.core.backup.BackupManagerImpl;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Utility;

import java.io.IOException;

public class ImportSettingsActivity extends AppCompatActivity {
  public static String FILE_TO_IMPORT_URI = "de.welnenor.android.calendar.file.to.import.uri";

  boolean closeable = true;

  /**
   * A permission dialog pauses this activity. closeable is cleared before that request so this one
   * pause skips finish, and it is then set again so the next pause closes the screen.
   */
  @Override protected void onPause() {
    super.onPause();
    if (closeable) {
      finish();
    }
    closeable = true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set up front so that every exit other than a successful import reports cancellation.
    setResult(RESULT_CANCELED);

    if (getIntent().hasExtra(FILE_TO_IMPORT_URI)) {
      Uri uri = Uri.parse(getIntent().getExtras().getString(FILE_TO_IMPORT_URI));
      // When the extra is present, its URI replaces the intent's data before the intent is passed
      // to the parsing and import calls below.
      getIntent().setData(uri);
    }

    final Context context = getApplicationContext();

    final Activity activity = this;

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_import_settings);

    try {
      WidgetInstanceSettings widgetInstanceSettings = AppConfigurationProvider.get().getWidgetInstanceSettingsFactory()
          .fromProperties(context, -123, Utility.getInputStream(getIntent(), getContentResolver()));
      SettingsManager.getInstance().putSettings(-123, widgetInstanceSettings);

      Utility.createWidgetPreview(context, -123, findViewById(R.id.root), false, true);

      // OR-ing in 0xFF000000 sets the alpha byte, which makes the int negative, and abs turns it
      // positive. White 0xFFFFFFFF becomes 1 and gets background_opacity_dark. Black 0xFF000000
      // becomes 16777216, which is above 8000000, and gets background_opacity.
      int color = Math.abs(0xFF000000 | widgetInstanceSettings.getDefaultTitleSettings().fontColor());

      LinearLayout root = (LinearLayout) findViewById(R.id.root);
      if (color > 8000000) {
        root.setBackground(context.getResources().getDrawable(R.drawable.background_opacity));
      } else {
        root.setBackground(context.getResources().getDrawable(R.drawable.background_opacity_dark));
      }
    } catch (Exception e) {
      // Any failure while reading, storing or previewing shows a toast and finishes with
      // RESULT_CANCELED.
      Toast.makeText(context, context.getString(R.string.import_configuration_unreadable), Toast.LENGTH_LONG).show();
      finish();
    }
    final Button button = (Button) findViewById(R.id.import_settings);

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // From API 33 on, the storage check is skipped. Below that, without the permission, a
        // request with code 5 is made and nothing is imported on this tap.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
          ActivityCompat.requestPermissions(activity,
              new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
              5);
          closeable = false;
        } else {
          try {
            BackupManagerImpl backupManagerImpl = new BackupManagerImpl(context, SettingsManager.getInstance());
            backupManagerImpl.createBackupFolder();

            Utility.getContent(context, getIntent(), getContentResolver());

            button.setVisibility(View.GONE);

            Toast.makeText(context, context.getText(R.string.import_configuration_success), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
          } catch (IOException me) {
            // On failure the result stays RESULT_CANCELED and the button stays visible, so the
            // import can be tried again.
            Toast.makeText(context, context.getText(R.string.import_configuration_failed), Toast.LENGTH_LONG).show();
          }
        }
      }
    });
  }
}
