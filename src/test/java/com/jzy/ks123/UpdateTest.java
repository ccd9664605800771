/*
 * Tests the forced-update download and the hot-fix check that init starts, against UpdateRoutes. A
 * forced update shows ConfirmDialog2; its left button starts the download under ProgressDialog2,
 * and a matching md5 leads to an ACTION_VIEW install intent for the saved apk. A hot fix is
 * downloaded only when the test names call it newer, and it is kept in the "hotfix" preferences
 * and the dex folder only when its md5 matches. UpdateRoutes, SDKSettings.isForceUpdate and the
 * HotFixManager singleton are static, so they are reset before and after each test.
 */
package com.jzy.ks123;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;

import com.elnorix.ConfirmDialog2;
import com.elnorix.HotFixManager;
import com.elnorix.ProgressDialog2;
import com.elnorix.standin.Backend;
import com.elnorix.standin.UpdateRoutes;
import com.elnorix.util.SDKSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Forced update and hot fix, started by init. */
public class UpdateTest extends GameTestBase {

    @Before
    public void resetUpdate() throws Exception {
        UpdateRoutes.reset();
        SDKSettings.isForceUpdate = false;
        Field f = HotFixManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void forget() {
        UpdateRoutes.reset();
        SDKSettings.isForceUpdate = false;
    }

    private ConfirmDialog2 awaitConfirm() {
        await("update confirm", () -> latestDialog() instanceof ConfirmDialog2 && latestDialog().isShowing());
        ConfirmDialog2 confirm = (ConfirmDialog2) latestDialog();
        System.out.println("[screen] " + texts(confirm.getWindow().getDecorView()).replace('\n', ' '));
        return confirm;
    }

    private File apkFile() {
        // The download target: shgame/release.apk under the app's external Pictures folder.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shgame/release.apk");
    }

    @Test
    public void forcedUpdateDownloadsWithProgressAndStartsTheInstaller() throws Exception {
        // Returns the apk bytes it will serve; true serves a matching md5, while false gives the
        // sign-error case below.
        byte[] apk = UpdateRoutes.forceUpdate(true);
        launch(true);
        ConfirmDialog2 confirm = awaitConfirm();
        confirm.findViewById(R.id.elnorix_confirm2_left_btn).performClick();
        assertFalse(confirm.isShowing());
        Dialog progress = latestDialog();
        assertTrue(progress instanceof ProgressDialog2 && progress.isShowing());
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still returns it.
        await("installer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        System.out.println("[intent] " + install + " progress " + ((TextView) progress.findViewById(R.id.elnorix_tv_update_progress_value)).getText());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The apk is shared through the app's fileProvider authority, not as a file path.
        assertEquals("content://com.jzy.ks123.fileProvider/shgame/release.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        await("the progress closes", () -> !progress.isShowing());
        assertTrue(((TextView) progress.findViewById(R.id.elnorix_tv_update_progress_value)).getText().toString().endsWith("%"));
        // The saved file must equal the served bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
        // while forced, login does nothing
        com.elnorix.sdk.SDKEntry.getSdkInstance().login(activity, null);
        // step() runs anything the login call posted before checking that no user/login request
        // went out.
        step();
        assertNull(Backend.last("user/login"));
    }

    @Test
    public void wrongMd5IsNotInstalled() throws Exception {
        UpdateRoutes.forceUpdate(false);
        launch(true);
        // The left button starts the download; the served md5 will not match.
        awaitConfirm().findViewById(R.id.elnorix_confirm2_left_btn).performClick();
        Dialog progress = latestDialog();
        await("sign error dialog", () -> latestDialog() instanceof ConfirmDialog2 && latestDialog().isShowing());
        String screen = texts(latestDialog().getWindow().getDecorView());
        System.out.println("[screen] " + screen.replace('\n', ' '));
        assertTrue(screen.contains(activity.getString(R.string.elnorix_update_sign_error)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse("the progress closes", progress.isShowing());
        // Pressing the left button on the sign-error dialog shows the same progress dialog again.
        latestDialog().findViewById(R.id.elnorix_confirm2_left_btn).performClick();
        assertTrue("continuing shows it again", progress.isShowing());
    }

    @Test
    public void anUpdateSentWithoutItsLengthIsInstalled() throws Exception {
        byte[] apk = UpdateRoutes.forceUpdate(true);
        // Sends the apk with no Content-Length; the saved file must still be complete.
        UpdateRoutes.chunked = true;
        launch(true);
        awaitConfirm().findViewById(R.id.elnorix_confirm2_left_btn).performClick();
        await("installer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
    }

    @Test
    public void leftoverLongerApkIsReplacedNotAppendedTo() throws Exception {
        UpdateRoutes.forceUpdate(true);
        launch(true);
        apkFile().getParentFile().mkdirs();
        // Writes 200000 zero bytes, longer than the served apk, after launch but before the
        // download starts.
        Files.write(apkFile().toPath(), new byte[200000]);
        awaitConfirm().findViewById(R.id.elnorix_confirm2_left_btn).performClick();
        await("installer", () -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    private SharedPreferences hotfix() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("hotfix", 0);
    }

    private File dexDir() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "dex");
    }

    @Test
    public void newerHotFixIsDownloadedUnpackedAndKept() throws Exception {
        // Offers version 2.4.20 with a matching md5 and returns the dex bytes served.
        byte[] dex = UpdateRoutes.offerHotFix("2.4.20", "2.4.0", true);
        launch(true);
        await("hot fix kept", () -> "2.4.20".equals(hotfix().getString("fix_ver", null)));
        Backend.Request r = Backend.last("index/hot_update");
        // The hot-fix request must carry the SDK's own version as sdk_ver.
        assertEquals(SDKSettings.SDK_VERSION, r.form.get("sdk_ver"));
        File f = new File(dexDir(), "patch.dex");
        assertArrayEquals(dex, Files.readAllBytes(f.toPath()));
        // The md5 is stored under the full path of patch.dex as its key.
        assertEquals(md5(dex), hotfix().getString(dexDir() + "/patch.dex", null));
    }

    @Test
    public void hotFixWithWrongMd5IsNotKept() throws Exception {
        UpdateRoutes.offerHotFix("2.4.20", "2.4.0", false);
        launch(true);
        await("hot fix download", () -> Backend.last("files/dex_2.4.20.zip") != null);
        // A rejection gives no event to wait on, so this allows about a second (20 rounds of 50 ms
        // plus step) for the check to finish before asserting that nothing was kept.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            step();
        }
        assertNull(hotfix().getString("fix_ver", null));
        assertFalse(new File(dexDir(), "patch.dex").exists());
    }

    @Test
    public void olderHotFixIsNotDownloaded() throws Exception {
        UpdateRoutes.offerHotFix("2.4.18", "2.4.0", true);
        apkFile().getParentFile().mkdirs();
        // A one-byte apk beside the dex folder checks that rejecting the hot fix does not delete
        // neighbouring files.
        Files.write(apkFile().toPath(), new byte[]{1});
        launch(true);
        await("hot fix request", () -> Backend.last("index/hot_update") != null);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            step();
        }
        assertNull(Backend.last("files/dex_2.4.18.zip"));
        assertFalse(dexDir().exists());
        assertNull(hotfix().getString("fix_ver", null));
        assertTrue("files beside the hot fix stay", apkFile().exists());
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder b = new StringBuilder();
        // Each digest byte becomes two lower-case hex digits; %x on a negative byte adds 256
        // first, so -1 prints "ff", not "-1".
        for (byte x : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }
}
