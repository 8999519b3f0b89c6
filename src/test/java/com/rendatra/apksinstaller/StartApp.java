package com.rendatra.apksinstaller;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The start (see README): runs the app in its host, Robolectric, as a phone's launcher does, and
 * prints what the screen shows. With -Dapk.file=PATH it instead hands that file to the app by
 * ACTION_VIEW, as a file manager does. Not one of the tests: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.start();
        // The user allows storage access when the Installer tab asks for it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        String path = System.getProperty("apk.file", "");
        Intent intent;
        if (path.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            File file = new File(path).getAbsoluteFile();
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), file.getName().endsWith(".apk")
                    ? "application/vnd.android.package-archive" : "application/octet-stream");
            ResolveInfo handler = app.getPackageManager().resolveActivity(intent, 0);
            if (handler == null) {
                System.out.println("No activity of the app opens " + file);
                return;
            }
            intent.setClassName(app, handler.activityInfo.name);
        }
        Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppHost.settle();

        System.out.println("== " + screen.getSimpleName() + (path.isEmpty() ? "" : " with " + path));
        if (activity instanceof MainActivity) {
            MainActivity main = (MainActivity) activity;
            MenuItem tab = main.bottomNavigation.getMenu().findItem(main.bottomNavigation.getSelectedItemId());
            System.out.println("tab: " + tab.getTitle());
        }
        for (String text : AppHost.visibleTexts(activity)) {
            System.out.println("  " + text);
        }
    }
}
