package com.rendatra.apksinstaller;

import static org.robolectric.Shadows.shadowOf;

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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
        background.clear();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers != null) {
            for (ProviderInfo provider : providers) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        }
    }

    /**
     * Runs queued background work and the main looper until both are empty.
     */
    public static void settle() {
        Looper looper = Looper.getMainLooper();
        shadowOf(looper).idle();
        Runnable task;
        while ((task = background.poll()) != null) {
            task.run();
            shadowOf(looper).idle();
        }
    }

    /**
     * Starts each service the app asked for, as Android does, then settles.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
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
