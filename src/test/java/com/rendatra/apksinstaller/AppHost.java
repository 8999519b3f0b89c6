package com.rendatra.apksinstaller;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ads.ui.UninstalledAppStore;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * What Android does around the app, here under Robolectric: it creates the manifest's content
 * providers, runs background work and the main looper until the app settles, starts the services
 * the app asks for, and reads what a screen shows.
 */
public final class AppHost {
    private static final Deque<Runnable> background = new ArrayDeque<>();

    private AppHost() {
    }

    /**
     * Creates each content provider the manifest declares, as Android does at start, and queues
     * AsyncTask work for settle().
     */
    @SuppressWarnings("unchecked")
    public static void start() throws Exception {
        // A new process holds no store from an earlier one, and ButterKnife's click debouncer is
        // open (its re-enabling post may have been dropped with an earlier test's looper queue).
        UninstalledAppStore.instance = null;
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        background.clear();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's install-time permissions, which Android grants when the app is installed.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.REQUEST_DELETE_PACKAGES);
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers != null) {
            for (ProviderInfo provider : providers) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        }
    }

    /**
     * Runs queued background work, the background loopers (a Filter's, say) and the main looper
     * until all are empty.
     */
    public static void settle() {
        int rounds = 0;
        do {
            Runnable task;
            while ((task = background.poll()) != null) {
                task.run();
            }
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            // A round can start more work (a filter's result, a task's next task): run a few.
        } while (!background.isEmpty() || ++rounds < 3);
    }

    /**
     * Starts each service the app asked for, as Android does, then settles.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                // An implicit intent for another app's service (the Facebook SDK asks for Google
                // Play services): no such app is installed here.
                continue;
            }
            Class<Service> service = (Class<Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
            settle();
        }
    }

    /**
     * The texts a screen shows: every shown TextView (buttons included) with text, in layout order.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
