/*
 * Declares widget settings backup operations: reading a widget's stored properties, writing them
 * to backup files, listing, reading and deleting those files, and restoring properties into a
 * widget from a file, an asset or an in-memory set.
 */
package de.welnenor.android.calendar.core.backup;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface BackupManager {
    Properties properties(int widgetId);

    boolean backup(Properties props);

    boolean backup(int widgetId);

    Map<String,String> readFileFromAssets(String key);
    Map<String,String> readBackupProperties(String filename);
    Properties readBackupIntoProperties(String filename);
    boolean deleteBackup(String filename);

    boolean restore(int widgetId, String filename);

    boolean restore(int widgetId, String filename, boolean fromAssets);

    boolean restore(int widgetId, Properties properties);

    List<File> getBackupFiles();

}
