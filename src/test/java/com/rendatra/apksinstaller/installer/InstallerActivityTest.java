/*
 * Exercises InstallerActivity and ApkInstaller on Robolectric with the package installer session
 * shadowed by InstallDevice.RecordingSession. Each test opens the screen through open or view,
 * which feed it an intent and then call AppHost.settle. InstallDevice exposes what was written to
 * the session and whether it was committed, and InstallDevice.answer plays back the session's
 * result so the screen shows success or failure. The cases cover an apk given as a tab row, as a
 * shared file, as a content URI, and packed as .apks or .xapk. They also cover missing files,
 * other extensions and the result the screen returns when closed.
 */
package com.rendatra.apksinstaller.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.rendatra.apksinstaller.AppHost;
import com.rendatra.apksinstaller.InstallDevice;
import com.rendatra.apksinstaller.TestData;

import app.ads.ui.ApkUtils;
import app.installer.ApkInstaller;
import app.installer.model.ApkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallDevice.RecordingSession.class)
public class InstallerActivityTest {
    /**
     * Public Downloads folder where the tests write the files they install.
     */
    private File download;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // InstallDevice is reset here and again mid-test, so each check reads only the install
        // under test.
        InstallDevice.reset();
        download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    private InstallerActivity open(Intent intent) {
        // setup runs the activity through create, start and resume, where it reads its intent;
        // AppHost.settle follows so the assertions see the state after that.
        InstallerActivity activity = Robolectric.buildActivity(InstallerActivity.class, intent).setup().get();
        AppHost.settle();
        return activity;
    }

    private InstallerActivity view(File file) {
        // Opens the screen with ACTION_VIEW on a file URI, the way another app hands over a file.
        return open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
    }

    private static Intent success(String packageName) {
        return InstallDevice.status(PackageInstaller.STATUS_SUCCESS).putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName);
    }

    @Test
    public void installsARowOfTheTabAndOkReturnsTheResult() throws Exception {
        File apk = TestData.write(new File(download, "one.apk"), TestData.apk("one.apk"));
        ApkInfo apkInfo = ApkUtils.getApkInfo(RuntimeEnvironment.getApplication(), apk);
        // Opened like a row of the manage tab, with an already parsed ApkInfo and the row's
        // position 3 instead of a file.
        InstallerActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), InstallerActivity.class)
                .putExtra("apkInfo", apkInfo).putExtra("itemPosition", 3));

        assertEquals("Example One", activity.tvAppName.getText().toString());
        assertEquals("Preparing to install…", activity.tvMessage.getText().toString());
        assertEquals(View.VISIBLE, activity.pbInstalling.getVisibility());
        assertTrue(InstallDevice.committed);
        // The single apk goes into the session as 0.apk with its bytes unchanged.
        assertEquals(List.of("0.apk"), List.copyOf(InstallDevice.files.keySet()));
        assertArrayEquals(TestData.apk("one.apk"), InstallDevice.files.get("0.apk"));

        // Until this answer, the screen stays at the preparing message; the success moves it to
        // installed and shows the launch button.
        InstallDevice.answer(success("com.example.one"));
        assertEquals("The app is installed.", activity.tvMessage.getText().toString());
        assertEquals(View.VISIBLE, activity.btLaunchApp.getVisibility());

        // Open launches the installed app.
        ComponentName launcher = new ComponentName("com.example.one", "com.example.one.Main");
        // Opening the app needs a MAIN/LAUNCHER activity in the package, so one is registered for
        // com.example.one.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        activity.btLaunchApp.performClick();
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());

        activity.btOk.performClick();
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        // OK hands back RESULT_OK together with the same position and ApkInfo the screen was
        // given.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(3, shadow.getResultIntent().getIntExtra("itemPosition", -1));
        assertEquals("com.example.one", ((ApkInfo) shadow.getResultIntent().getSerializableExtra("apkInfo")).packageName);
    }

    @Test
    public void aFailedInstallShowsTheMappedMessageAndOkCancels() throws Exception {
        File apk = TestData.write(new File(download, "one.apk"), TestData.apk("one.apk"));
        InstallerActivity activity = open(new Intent().putExtra("apkInfo",
                ApkUtils.getApkInfo(RuntimeEnvironment.getApplication(), apk)).putExtra("itemPosition", 1));

        // A conflict whose legacy status has a table entry shows that entry's text instead of a
        // generic message.
        InstallDevice.answer(InstallDevice.status(PackageInstaller.STATUS_FAILURE_CONFLICT)
                .putExtra("android.content.pm.extra.LEGACY_STATUS", -25));
        assertEquals(View.VISIBLE, activity.clInstallFailed.getVisibility());
        assertEquals("A newer version of the app is installed.", activity.tvErrorMessage.getText().toString());

        activity.btOkFailed.performClick();
        assertTrue(activity.isFinishing());
        // After a failure, OK returns RESULT_CANCELED rather than RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void anApkSentByAnotherAppIsCopiedReadAndInstalled() throws Exception {
        File apk = TestData.write(new File(download, "sent.apk"), TestData.apk("two.apk"));
        InstallerActivity activity = Robolectric.buildActivity(InstallerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(apk))).setup().get();
        // The copy keeps the shared file's name and sits in the cache directory.
        File copy = new File(activity.getCacheDir(), "sent.apk");
        // The copy is made in the background, not while the screen opens.
        assertFalse(copy.exists());
        AppHost.settle();

        assertEquals("Example Two", activity.tvAppName.getText().toString());
        assertEquals("Version: 2.0", activity.tvAppVersion.getText().toString());
        assertArrayEquals(TestData.apk("two.apk"), InstallDevice.files.get("0.apk"));
        assertTrue(copy.exists());

        InstallDevice.answer(success("com.example.two"));
        assertEquals("The app is installed.", activity.tvMessage.getText().toString());
        // The copy is deleted once the install succeeds.
        assertFalse(copy.exists());
    }

    @Test
    public void aSharedFileThatCannotBeOpenedShowsTheFailure() {
        // The file was never written, so opening it fails; the error names the file and no session
        // is committed.
        InstallerActivity activity = view(new File(download, "gone.apk"));
        assertEquals(View.VISIBLE, activity.clInstallFailed.getVisibility());
        assertTrue(activity.tvErrorMessage.getText().toString().contains("gone.apk"));
        assertFalse(InstallDevice.committed);
    }

    @Test
    public void aSecondInstallLeavesTheFirstOnesResultOnItsWay() throws Exception {
        // A second screen opens before the first gets its answer, and answer is then called with
        // 0; the first screen still shows its success.
        InstallerActivity first = view(TestData.write(new File(download, "one.apk"), TestData.apk("one.apk")));
        view(TestData.write(new File(download, "two.apk"), TestData.apk("two.apk")));
        InstallDevice.answer(0, success("com.example.one"));
        assertEquals("The app is installed.", first.tvMessage.getText().toString());
    }

    @Test
    public void aSuccessReachesAScreenThatHasReadNoFile() throws Exception {
        // Reopened from recents, the screen reads no file; another install's success still shows.
        InstallerActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(download, "one.apk")))
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        TestData.install("com.example.one", "Example One", "1.3", 3, null, false);
        // The success comes straight from InstallService; the package is installed first so that
        // the screen can take the app's name from it.
        Robolectric.buildService(InstallService.class, success("com.example.one")).create().startCommand(0, 1);
        AppHost.settle();
        assertEquals("The app is installed.", activity.tvMessage.getText().toString());
        assertEquals("Example One", activity.tvAppName.getText().toString());
    }

    @Test
    public void aPickedContentUriAndAnUpperCaseExtensionInstallAsAnApk() throws Exception {
        ApkInstaller installer = new ApkInstaller(RuntimeEnvironment.getApplication());
        // A content URI ending in a file name; the shadow ContentResolver serves its bytes, and it
        // is still installed as a single apk.
        Uri picked = Uri.parse("content://com.example.files/document/one.apk");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(TestData.apk("one.apk")));
        installer.installFromUri(picked, 0);
        assertArrayEquals(TestData.apk("one.apk"), InstallDevice.files.get("0.apk"));

        InstallDevice.reset();
        // The upper-case TWO.APK shows that the extension check ignores case.
        installer.installFromUri(Uri.fromFile(TestData.write(new File(download, "TWO.APK"), TestData.apk("two.apk"))), 1);
        assertArrayEquals(TestData.apk("two.apk"), InstallDevice.files.get("0.apk"));
    }

    @Test
    public void everyApkOfAnApksAndAnXapkGoesIntoTheSession() throws Exception {
        // LinkedHashMap keeps insertion order, so the archive lists base.apk before the split and
        // the session names follow that order.
        Map<String, byte[]> apks = new LinkedHashMap<>();
        apks.put("meta.sai_v2.json", "{}".getBytes());
        apks.put("base.apk", TestData.apk("one.apk"));
        apks.put("split_config.en.apk", TestData.apk("two.apk"));
        InstallerActivity activity = view(TestData.zip(new File(download, "bundle.apks"), apks));
        // meta.sai_v2.json is skipped; only the two .apk entries go into the session, numbered 0
        // and 1 in archive order.
        assertEquals(List.of("0.apk", "1.apk"), List.copyOf(InstallDevice.files.keySet()));
        assertArrayEquals(TestData.apk("one.apk"), InstallDevice.files.get("0.apk"));
        assertArrayEquals(TestData.apk("two.apk"), InstallDevice.files.get("1.apk"));

        // The archive cannot be read as one APK; the installed package names the app.
        TestData.install("com.example.one", "Example One", "1.3", 3, null, false);
        InstallDevice.answer(success("com.example.one"));
        assertEquals("Example One", activity.tvAppName.getText().toString());
        assertEquals("The app is installed.", activity.tvMessage.getText().toString());

        InstallDevice.reset();
        Map<String, byte[]> xapk = new LinkedHashMap<>();
        xapk.put("manifest.json", "{}".getBytes());
        xapk.put("icon.png", new byte[]{1, 2});
        xapk.put("com.example.two.apk", TestData.apk("two.apk"));
        xapk.put("config.arm64_v8a.apk", TestData.apk("one.apk"));
        view(TestData.zip(new File(download, "app.xapk"), xapk));
        // manifest.json and icon.png are skipped, and the package-named apk, listed first, becomes
        // 0.apk.
        assertEquals(List.of("0.apk", "1.apk"), List.copyOf(InstallDevice.files.keySet()));
        assertArrayEquals(TestData.apk("two.apk"), InstallDevice.files.get("0.apk"));
    }

    @Test
    public void aFileWithAnotherExtensionInstallsNothingAndBackCloses() throws Exception {
        InstallerActivity activity = view(TestData.write(new File(download, "one.zip"), TestData.apk("one.apk")));
        // A .zip is not installed even though its bytes are an APK: nothing is committed and the
        // message never moves past preparing.
        assertFalse(InstallDevice.committed);
        assertEquals("Preparing to install…", activity.tvMessage.getText().toString());

        // iv_back closes the screen while no install is running.
        activity.findViewById(com.rendatra.apksinstaller.R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());

        // Nor does a file with no extension at all.
        view(TestData.write(new File(download, "one"), TestData.apk("one.apk")));
        assertFalse(InstallDevice.committed);
    }
}
