/*
 * Fills a ListPreference with the installed apps that can be launched, doing the work off the UI
 * thread. doInBackground collects package-name-to-label pairs, sorts them by label and splits them
 * into two index-aligned arrays. onPostExecute, on the UI thread, gives the labels to the
 * preference as entries and the package names as entry values. Nothing is loaded or set when the
 * preference is null.
 */
package de.welnenor.android.calendar.core.tasks.google;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.ListPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PreferenceLoadAppListAsyncTask extends AsyncTask<Object, Void, Object> {

    Context context;
    ListPreference preference;

    CharSequence[] entriesValues;
    CharSequence[] entries;

    public PreferenceLoadAppListAsyncTask(Context context, ListPreference preference) {
        this.context = context;
        this.preference = preference;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Orders entries by label with String.compareTo, which is case sensitive, so "Zoo" sorts
     * before "alarm". Equal labels keep their prior relative order because the sort is stable. The
     * returned object is a LinkedHashMap behind the HashMap type, and that is what preserves the
     * sorted order when callers iterate it.
     */
    public HashMap<String, String> sortByValue(HashMap<String, String> unsortedMap) {

        // 1. Convert Map to List of Map entries
        List<Map.Entry<String, String>> list =
                new LinkedList<>(unsortedMap.entrySet());

        // 2. Sort Entry based on the values
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {

            @Override
            public int compare(Map.Entry<String, String> obj1,
                               Map.Entry<String, String> obj2) {
                return obj1.getValue().compareTo(obj2.getValue());
            }

        });

        // 3. Put sorted list to a new HashMap
        HashMap<String, String> sortedMap = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Object doInBackground(Object... arg0) {

        Date start = new Date();
        System.out.println("SETUP TASKS START" + start);

        if (preference != null) {

            HashMap<String, String> apps = new HashMap<>();

            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo applicationInfo : packages) {

                CharSequence c = pm.getApplicationLabel(applicationInfo);
                // Only apps with a launch intent and a label are kept. Keys are package names, so
                // each package appears once, while two apps may share a label.
                if (pm.getLaunchIntentForPackage(applicationInfo.packageName) != null && c != null) {
                    apps.put(applicationInfo.packageName, c.toString());
                }
            }

            List<String> appNames = new ArrayList<>();
            List<String> appPackageNames = new ArrayList<>();

            // Now minus start, so the logged value is the elapsed milliseconds.
            System.out.println("SETUP TASKS END" + (new Date().getTime() - start.getTime()));

            apps = sortByValue(apps);

            for (Map.Entry<String, String> entry : apps.entrySet()) {
                appPackageNames.add(entry.getKey());
                appNames.add(entry.getValue());

                System.out.println("apps are " + entry.getValue() + " " + entry.getKey());
            }

            // Both arrays are filled in the same loop, so position i of entries labels the package
            // at position i of entriesValues.
            entriesValues = appPackageNames.toArray(new CharSequence[appPackageNames.size()]);
            entries = appNames.toArray(new CharSequence[appNames.size()]);
        }

        return "";
    }

    @Override
    protected void onPostExecute(Object result) {
        // entries stays null when no preference was given, so nothing is set then.
        if (preference != null && entries != null) {
            preference.setEntries(entries);
            preference.setEntryValues(entriesValues);
        }
    }
}
