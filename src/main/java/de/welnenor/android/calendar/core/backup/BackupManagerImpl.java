/*
 * Saves and restores a widget's configuration as XML property files in a folder under the public
 * Downloads directory. Each property row becomes an entry keyed as category, colon, key, found
 * through the widget's instance id. Restoring strips the category again, sends keys beginning with
 * "layout" to layout properties and the rest to widget properties, and replaces the old layout
 * properties inside one database transaction. Files can also be imported from another path, listed
 * newest first, read into maps and deleted; the media scanner is told after writes and deletions.
 */
package de.welnenor.android.calendar.core.backup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.welnenor.android.calendar.core.AppConfigurationProvider;
import de.welnenor.android.calendar.core.database.CalendarDatabaseHelper;
import de.welnenor.android.calendar.core.database.PropertyContract;
import de.welnenor.android.calendar.core.settings.Settings;
import de.welnenor.android.calendar.core.settings.SettingsManager;
import de.welnenor.android.calendar.core.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.acra.ACRA;

public class BackupManagerImpl implements BackupManager {
    /**
     * Relative to the public external storage root, so every method resolves it through
     * getExternalStoragePublicDirectory.
     */
    public static String BACKUP_LOCATION = Environment.DIRECTORY_DOWNLOADS + "/" + AppConfigurationProvider.get().getBackupFolderName() + "/";
    public static String FILE_EXTENSION = ".config";

    public static String CATEGORY_DELIMITER = ":";

    Context context;
    SettingsManager settingsManager;

    private CalendarDatabaseHelper calendarDatabaseHelper;

    public BackupManagerImpl(Context context, SettingsManager settingsManager) {
        this.context = context;
        this.settingsManager = settingsManager;
        this.calendarDatabaseHelper = new CalendarDatabaseHelper(context);
    }

    /**
     * Copies the file at filePath into the backup folder under the current epoch milliseconds plus
     * FILE_EXTENSION, then deletes the source. Returns an empty string on success and the
     * exception message on failure. From API 33 the permission check is skipped. Without
     * permission it requests it with request code 5 and also returns an empty string with nothing
     * copied; that branch needs an Activity context because of the cast.
     */
    public static String importConfigFile(Context context, String filePath, String filename) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String destination_path = new File(Environment.getExternalStoragePublicDirectory(BACKUP_LOCATION), new Date().getTime() + FILE_EXTENSION).getPath();

            File destination_folder = new File(Environment.getExternalStoragePublicDirectory(BACKUP_LOCATION).toString());
            File destination_file = new File(destination_path);

            try {
                destination_folder.mkdirs();
                destination_file.createNewFile();
                
                try (InputStream in = new FileInputStream(filePath);
                     OutputStream out = new FileOutputStream(destination_path)) {

                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    // Ensure that everything is really written out and close
                    out.flush();
                    out.close();
                    // The source is deleted only after the copy was flushed and closed without an
                    // exception.
                    new File(filePath).delete();

                    return "";
                }

            } catch (FileNotFoundException fnfe1) {
                return fnfe1.getMessage();
            } catch (Exception e) {
                return e.getMessage();
            }
        } else {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            return "";
        }
    }

    public void createBackupFolder() {
        File destination_folder = new File(Environment.getExternalStoragePublicDirectory(BACKUP_LOCATION).toString());
        if (!destination_folder.exists()) {
            destination_folder.mkdirs();
        }
    }

    public boolean backup(Properties props) {
        // The name comes from Utility; an existing file of that name is truncated and overwritten.
        String filename = Utility.createBackupFilename(context);
        OutputStream out = null;
        File destination_folder = new File(Environment.getExternalStoragePublicDirectory(BACKUP_LOCATION).toString());
        File destination_file = new File(Environment.getExternalStoragePublicDirectory(BACKUP_LOCATION), filename);
        try {
            destination_folder.mkdirs();
            destination_file.createNewFile();

            out = new FileOutputStream(destination_file);
            // storeToXML writes UTF-8 XML without a comment line and leaves the stream open for
            // the finally block to close.
            props.storeToXML(out, null);

            // Makes the new file visible to other apps without waiting for a rescan.
            MediaScannerConnection.scanFile(context, new String[]{destination_file.toString()}, null, null);
        } catch (Exception e1) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // A failure to close is reported but does not change the true result.
                    ACRA.getErrorReporter().handleException(e);
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Returns the widget's properties mapped as category:key to value, or null if the query fails;
     * a widget without rows yields an empty set. For example, key "x", value "1", category
     * "layout" becomes "layout:x" = "1".
     */
    public Properties properties(int widgetId) {
        Properties properties = new Properties();
        SQLiteDatabase db = null;
        try {
            db = getCalendarDatabaseHelper().getWritableDatabase();
            // The subquery maps the widget instance id to the widget table's _id, which property
            // rows reference.
            Cursor cursor = db.rawQuery("select key,value,category from property where property_2_widget=(select _id from widget where widget_instance_id=?);", new String[]{String.valueOf(widgetId)});
            if (cursor.moveToFirst()) {
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    // String.valueOf turns a null column into the text "null", since Properties
                    // rejects null values.
                    properties.setProperty(cursor.getString(2) + CATEGORY_DELIMITER + cursor.getString(0), String.valueOf(cursor.getString(1)));
                }
            }
            cursor.close();
        } catch (Exception e1) {
            ACRA.getErrorReporter().handleException(e1);
            return null;
        } finally {
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
                ACRA.getErrorReporter().handleException(e);
            }
        }
        return properties;
    }

    /**
     * Runs the same query as properties but writes the result straight to a new backup file; any
     * exception is reported and gives false.
     */
    public boolean backup(int widgetId) {
        Properties properties = new Properties();

        String filename = Utility.createBackupFilename(context);
        OutputStream out = null;
        File destination_folder = new File(Environment.getExternalStoragePublicDirectory(BACKUP_LOCATION).toString());
        File destination_file = new File(Environment.getExternalStoragePublicDirectory(BACKUP_LOCATION), filename);

        SQLiteDatabase db = null;
        try {
            destination_folder.mkdirs();
            destination_file.createNewFile();

            db = getCalendarDatabaseHelper().getWritableDatabase();
            out = new FileOutputStream(destination_file);
            Cursor cursor = db.rawQuery("select key,value,category from property where property_2_widget=(select _id from widget where widget_instance_id=?);", new String[]{String.valueOf(widgetId)});
            if (cursor.moveToFirst()) {
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    properties.setProperty(cursor.getString(2) + CATEGORY_DELIMITER + cursor.getString(0), String.valueOf(cursor.getString(1)));
                }
            }
            cursor.close();

            //remove ms accounts before storing
            properties.remove("widget_property" + CATEGORY_DELIMITER + Settings.TasksAccountsMicrosoft.getIdentifier());

            properties.storeToXML(out, null);
            MediaScannerConnection.scanFile(context, new String[]{destination_file.toString()}, null, null);
        } catch (Exception e1) {
            ACRA.getErrorReporter().handleException(e1);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ACRA.getErrorReporter().handleException(e);
                    e.printStackTrace();
                }
            }
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
                ACRA.getErrorReporter().handleException(e);
            }
        }

        return true;
    }


    /**
     * Throws IOException if the file or asset is missing or is not valid properties XML; callers
     * choose how to report it.
     */
    private Properties getProperties(String filename, boolean fromAssets) throws IOException {
        Properties loadedProperties = new Properties();
        if (!fromAssets) {
            loadedProperties.loadFromXML(new FileInputStream(new File(Environment.getExternalStoragePublicDirectory(BACKUP_LOCATION), filename)));
        } else {
            loadedProperties.loadFromXML(context.getAssets().open(filename));
        }
        return loadedProperties;
    }

    /**
     * Writes the given set into the widget as one transaction; returns false if any step throws.
     */
    @Override
    public boolean restore(int widgetId, Properties properties) {

        SQLiteDatabase db = null;
        try {
            db = calendarDatabaseHelper.getWritableDatabase();
            // If any save throws, endTransaction in finally rolls back everything, including the
            // deletion of the old layout properties.
            db.beginTransaction();

            //delete layout properties
            PropertyContract.Property.deleteLayoutProperties(db, widgetId);

            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                String key = String.valueOf(entry.getKey());
                String value = String.valueOf(entry.getValue());
                // Matched before the category is stripped: "layout:x" is saved as layout property
                // "x", "widget_property:y" as widget property "y".
                if (key.startsWith("layout")) {
                    settingsManager.saveAsLayoutProperty(db, widgetId, new SettingsManager.SimpleSetting(removePrefix(key), value));
                } else
                    settingsManager.saveAsWidgetProperty(db, widgetId, new SettingsManager.SimpleSetting(removePrefix(key), value));

            }

            db.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Exception e) {
                ACRA.getErrorReporter().handleException(e);
                // A return in finally replaces the earlier result, so a failure while ending or
                // closing yields false even after a commit.
                return false;
            }
        }
    }


    @Override
    public boolean restore(int widgetId, String filename) {
        return restore(widgetId, filename, false);
    }

    @Override
    public boolean restore(int widgetId, String filename, boolean fromAssets) {
        Properties loadedProperties = new Properties();
        SQLiteDatabase db = null;
        try {
            db = calendarDatabaseHelper.getWritableDatabase();
            db.beginTransaction();
            // Loaded before the delete, so a missing or unreadable file leaves the existing layout
            // properties untouched.
            loadedProperties = getProperties(filename, fromAssets);

            //delete layout properties and write new ones
            PropertyContract.Property.deleteLayoutProperties(db, widgetId);

            for (Map.Entry<Object, Object> entry : loadedProperties.entrySet()) {
                String key = String.valueOf(entry.getKey());
                String value = String.valueOf(entry.getValue());
                if (key.startsWith("layout")) {
                    settingsManager.saveAsLayoutProperty(db, widgetId, new SettingsManager.SimpleSetting(removePrefix(key), value));
                } else
                    settingsManager.saveAsWidgetProperty(db, widgetId, new SettingsManager.SimpleSetting(removePrefix(key), value));
            }

            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Exception e) {
                ACRA.getErrorReporter().handleException(e);
                return false;
            }
        }
    }

    /**
     * Reports a read failure and returns an empty map; keys come back without their category.
     */
    public Map<String,String> readFileFromAssets(String fileName) {
        try {
            return toMap(getProperties(fileName, true));
        } catch (Exception e) {
            ACRA.getErrorReporter().handleException(e);
            return new HashMap<>();
        }
    }

    /**
     * Unlike readFileFromAssets, a failure here is not reported and yields an empty map.
     */
    @Override
    public Map<String, String> readBackupProperties(String filename) {
        try {
            return toMap(getProperties(filename, false));
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Returns null rather than an empty set when the file cannot be read.
     */
    @Override
    public Properties readBackupIntoProperties(String filename) {
        try {
            return getProperties(filename, false);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keys differing only in category collapse into one entry, and which value remains depends on
     * the Properties iteration order.
     */
    public Map<String,String> toMap(Properties properties) {
        Map<String,String> result = new HashMap<>();
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            String key = String.valueOf(entry.getKey());
            String value = String.valueOf(entry.getValue());
            result.put(removePrefix(key), value);
        }
        return result;
    }

    private String removePrefix(String key) {
        // Without a delimiter indexOf gives -1 and the whole key is kept; "layout:a:b" becomes
        // "a:b".
        return key.substring(key.indexOf(CATEGORY_DELIMITER) + 1);
    }

    /**
     * Lists only regular files ending in FILE_EXTENSION, newest modification first; a missing or
     * unreadable folder gives an empty list.
     */
    @Override
    public List<File> getBackupFiles() {
        File destination_folder = new File(Environment.getExternalStoragePublicDirectory(BACKUP_LOCATION).toString());

        ArrayList<File> files = new ArrayList<File>();
        File[] folderFiles = destination_folder.listFiles();
        if (folderFiles != null) {
            for (File file : folderFiles) {
                if (!file.isDirectory() && file.getName().endsWith(FILE_EXTENSION))
                    files.add(file);
            }
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File object1, File object2) {
                    // Compared by sign rather than casting the long difference to int, which could
                    // overflow and invert the order.
                    long diff = object2.lastModified() - object1.lastModified();
                    if (diff > 0) {
                        return 1;
                    } else if (diff < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }

            });
        }
        return files;
    }

    /**
     * Returns true only if the file existed and was removed, then tells the media scanner so it
     * drops out of the index.
     */
    @Override
    public boolean deleteBackup(String filename) {

        File destination_folder = new File(Environment.getExternalStoragePublicDirectory(BACKUP_LOCATION).toString());

        File file = new File(destination_folder + "/" + filename);

        if (file.exists() && file.delete()) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            return true;
        }
        return false;
    }

    public CalendarDatabaseHelper getCalendarDatabaseHelper() {
        return calendarDatabaseHelper;
    }

    /**
     * Every later database access of this instance, in backup and restore alike, uses the replaced
     * helper.
     */
    public void setCalendarDatabaseHelper(CalendarDatabaseHelper calendarDatabaseHelper) {
        this.calendarDatabaseHelper = calendarDatabaseHelper;
    }

}
