/*
 * Keeps a list of uninstalled apps in SharedPreferences as JSON entries joined by a fixed
 * separator string. Each load parses every entry, drops apps that are installed again and writes
 * the pruned list back. addUninstalledApp therefore works on the pruned list. One shared instance
 * comes from getInstance.
 */
package app.ads.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rendatra.apksinstaller.base.App;

import app.detail.model.AppEntry;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class UninstalledAppStore {
    public static UninstalledAppStore instance;
    public SharedPreferences preferences;

    public UninstalledAppStore(Context context){
        this.preferences = context.getSharedPreferences("app_shared_pref", Context.MODE_PRIVATE);
    }

    /**
     * The first context passed in builds the instance; later calls return that same instance and
     * ignore their context.
     */
    public static UninstalledAppStore getInstance(Context context){
        if(instance == null){
            synchronized (UninstalledAppStore.class){
                if(instance == null){
                    instance = new UninstalledAppStore(context);
                }
            }
        }
        return instance;
    }

    public List<AppEntry> loadUninstalledApps(){
        Gson jsonParser = new Gson();
        // An empty stored string splits into no entries, so the first load returns an empty list.
        ArrayList<String> jsonStrings = new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString("listUninstalledApp", ""), "‚‗‚")));

        List<AppEntry> listApps = new ArrayList<>();

        for (String jsonString : jsonStrings) {
            // Parsed leniently; any content after the first JSON value rejects the entry.
            listApps.add(jsonParser.fromJson(jsonString, AppEntry.class));
        }

        Iterator<AppEntry> iterator = listApps.iterator();
        while(iterator.hasNext()){
            AppEntry e = iterator.next();

            // Entries whose package is installed again are removed through the iterator, which
            // allows removal during the loop.
            if(ApkUtils.isAppInstalled(App.instance, e.packageName)){
                iterator.remove();
            }
        }

        // Because of this write-back, a load also changes the stored data.
        saveUninstalledApps(listApps);

        return listApps;
    }

    public void addUninstalledApp(AppEntry newEntry){
        List<AppEntry> appEntries = loadUninstalledApps();
        boolean toAdd = true;
        // Check if it was added
        for(AppEntry appEntry: appEntries){

            // Duplicates are judged by packageName alone, so an existing entry keeps its older
            // data.
            if(appEntry.packageName.equals(newEntry.packageName)){
                toAdd = false;
                break;
            }
        }

        if(toAdd){
            appEntries.add(newEntry);
            saveUninstalledApps(appEntries);
        }
    }

    public void saveUninstalledApps(List<AppEntry> appEntries){
        checkKey("listUninstalledApp");
        Gson jsonParser = new Gson();
        List<String> entries = new ArrayList<>();
        for (AppEntry info : appEntries){
            entries.add(jsonParser.toJson(info));
        }
        checkKey("listUninstalledApp");
        String[] mStringArray = entries.toArray(new String[entries.size()]);
        // apply writes to disk asynchronously, but the in-memory preferences change at once.
        preferences.edit().putString("listUninstalledApp", TextUtils.join("‚‗‚", mStringArray)).apply();
    }

    public final void checkKey(String key){
        // Throwing null raises a NullPointerException, so a null key fails here.
        if(key == null) throw null;
    }

    public void saveInt(String key, int value){
        checkKey(key);
        preferences.edit().putInt(key, value).apply();
    }
}
