package app.ads.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rendatra.apksinstaller.base.App;

import app.detail.model.AppEntry;
import d.e.c.c0.t;
import d.e.c.e0.b_2;
import d.e.c.p;
import d.e.c.w;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps app entries as JSON strings, joined by a separator, under one preference key. Every load
 * drops apps that are installed again and rewrites the list.
 */
public class UninstalledAppStore {
    public static UninstalledAppStore instance;
    public SharedPreferences preferences;

    public UninstalledAppStore(Context context){
        this.preferences = context.getSharedPreferences("app_shared_pref", Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context opens the preferences; contexts passed later are ignored.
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
        d.e.c.e_2 jsonParser = new d.e.c.e_2();
        // The separator must never occur inside a serialized entry, or splitting would cut that
        // entry apart.
        ArrayList<String> jsonStrings = new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString("listUninstalledApp", ""), "‚‗‚")));

        List<AppEntry> listApps = new ArrayList<>();

        for (String jsonString : jsonStrings) {
            Class targetClass = AppEntry.class;
            Object parsed = null;
            if (jsonString != null) {
                StringReader reader = new StringReader(jsonString);
                d.e.c.e0.a_2 jsonReader = new d.e.c.e0.a_2(reader);
                boolean lenient = jsonParser.i;
                jsonReader.c = lenient;
                boolean isEmpty = true;
                // Parse leniently, restoring the previous mode afterwards
                jsonReader.c = true;
                try {
                    jsonReader.y();
                    isEmpty = false;
                    parsed = jsonParser.b(new d.e.c.d0.a_2<>(AppEntry.class)).a(jsonReader);
                } catch (EOFException e) {
                    // isEmpty is cleared only after the first read succeeds. So EOF at the start
                    // leaves parsed null, while EOF later is rethrown.
                    if (!isEmpty) {
                        throw new w(e);
                    }
                } catch (IllegalStateException e) {
                    throw new w(e);
                } catch (IOException e) {
                    throw new w(e);
                } finally {
                    jsonReader.c = lenient;
                }
                if (parsed != null) {
                    try {
                        // Any content after the first JSON value rejects the entry.
                        if (jsonReader.y() != b_2.END_DOCUMENT) {
                            throw new p("JSON document was not fully consumed.");
                        }
                    } catch (d.e.c.e0.d_2 e) {
                        throw new w(e);
                    } catch (IOException e) {
                        throw new p(e);
                    }
                }
            }
            Class wrapperClass = t.a.get(AppEntry.class);
            if (wrapperClass != null) {
                targetClass = wrapperClass;
            }
            listApps.add((AppEntry) targetClass.cast(parsed));
        }

        Iterator<AppEntry> iterator = listApps.iterator();
        while(iterator.hasNext()){
            AppEntry e = iterator.next();

            if(ApkUtils.isAppInstalled(App.instance, e.packageName)){
                iterator.remove();
            }
        }

        // Written back on every load, so the stored list matches what is returned.
        saveUninstalledApps(listApps);

        return listApps;
    }

    /**
     * Entries are unique by packageName; a duplicate is ignored and the existing one kept.
     */
    public void addUninstalledApp(AppEntry newEntry){
        List<AppEntry> appEntries = loadUninstalledApps();
        boolean toAdd = true;
        // Check if it was added
        for(AppEntry appEntry: appEntries){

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
        d.e.c.e_2 jsonParser = new d.e.c.e_2();
        List<String> entries = new ArrayList<>();
        for (AppEntry info : appEntries){
            entries.add(jsonParser.e(info));
        }
        checkKey("listUninstalledApp");
        String[] mStringArray = entries.toArray(new String[entries.size()]);
        preferences.edit().putString("listUninstalledApp", TextUtils.join("‚‗‚", mStringArray)).apply();
    }

    public final void checkKey(String key){
        if(key == null) throw null;
    }

    public void saveInt(String key, int value){
        checkKey(key);
        preferences.edit().putInt(key, value).apply();
    }
}
