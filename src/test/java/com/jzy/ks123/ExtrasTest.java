/*
 * Drives the started game through its extras beside login and pay, and checks what reaches the
 * page, the host app and Android: a shared picture through the chooser, ad limits and ad
 * callbacks, the logo asset paths, the RemoteService binding, and a reminder alarm with its
 * notification. Most tests call started() first, then call into GameClientSDK or SDKEntry, then
 * poll with await or awaitPage from GameTestBase while the main looper is stepped. resetExtras
 * clears static state before each test, so no handler, routes or ad limits carry over from an
 * earlier test.
 */
package com.jzy.ks123;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.client.sdk.GameClientSDK;
import com.elnorix.DialogViewManager;
import com.elnorix.adnetwork.AdNetwork;
import com.elnorix.sdk.SDKEntry;
import com.elnorix.service.RemoteService;
import com.elnorix.service.RemoteServiceHandler;
import com.elnorix.standin.Backend;
import com.elnorix.standin.ExtrasRoutes;
import com.elnorix.util.SDKSettings;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Share, ads, game images, the remote service: what the page and the host get beside login and pay. */
public class ExtrasTest extends GameTestBase {

    @Before
    public void resetExtras() throws Exception {
        // a fresh process: no remote service bound yet
        Field f = RemoteServiceHandler.class.getDeclaredField("instance");
        f.setAccessible(true);
        // A null target works here only because instance is a static field; the next use of
        // RemoteServiceHandler then finds no handler from an earlier test.
        f.set(null, null);
        ExtrasRoutes.reset();
        // Nulled so that the await on ad_limit_rolelevel can only succeed on values fetched during
        // this test's init.
        SDKSettings.ad_limit_money = null;
        SDKSettings.ad_limit_rolelevel = null;
    }

    /**
     * Passes agreed as true so the privacy gate counts as passed, and blocks until the page has
     * been handed its initCallback, which the SDK calls in these tests need first.
     */
    private void started() {
        launch(true);
        awaitPage("javascript:initCallback");
    }

    /** The picture the chooser's ACTION_SEND shares. */
    private Bitmap awaitSharedPicture() throws Exception {
        // Polls with peek so the chooser stays queued, then takes it off the queue with
        // getNextStartedActivity.
        await("share chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent travels inside the chooser as EXTRA_INTENT and must carry a PNG image.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Removing the last path segment leaves only the provider authority and directory, so the
        // check holds whatever file name was written; a uri ending in shgame/x.png becomes one
        // ending in shgame/.
        assertEquals("content://com.jzy.ks123.fileProvider/shgame/", uri.toString().replace(uri.getLastPathSegment(), ""));
        // Reading back through the content resolver shows the provider serves the file; the
        // decoded bitmap's size is what the tests compare.
        return BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));
    }

    /**
     * With a link and no imgUrl, the shared picture must have the share background's size, 320 by
     * 480, not a size of its own.
     */
    @Test
    public void invitationLinkSharesTheQrPictureOnTheBackground() throws Exception {
        started();
        GameClientSDK.getInstance().a6("{\"title\":\"邀请\",\"link\":\"http://127.0.0.1:18921/invite?yqm_code=AB12\"}");
        Bitmap shared = awaitSharedPicture();
        assertEquals("the share background's size", 320, shared.getWidth());
        assertEquals(480, shared.getHeight());
    }

    /**
     * The picture is asked for with size=32 and must come back 32 by 32, so it is shared as
     * downloaded rather than drawn onto the 320 by 480 background.
     */
    @Test
    public void imageShareDownloadsThePictureAndSharesIt() throws Exception {
        started();
        GameClientSDK.getInstance().a6("{\"title\":\"t\",\"link\":\"\",\"imgUrl\":\"http://127.0.0.1:18921/share/picture.bmp?size=32\"}");
        Bitmap shared = awaitSharedPicture();
        assertEquals(32, shared.getWidth());
        assertEquals(32, shared.getHeight());
    }

    @Test
    public void adListAtInitThenEachAdTypeReachesThePage() {
        // Registered before launch so the answers during init can carry them: key 1001 maps
        // position v1 to net-video-7, and ks123_921 gets the limits 30 and 12.
        ExtrasRoutes.adSlots.put("1001", Map.of("v1", "net-video-7"));
        ExtrasRoutes.adLimits.put("ks123_921", new String[]{"30", "12"});
        started();
        // The array order maps to the settings: its first entry, 30, must land in ad_limit_money
        // and its second, 12, in ad_limit_rolelevel.
        await("ad params", () -> "12".equals(SDKSettings.ad_limit_rolelevel));
        assertEquals("30", SDKSettings.ad_limit_money);
        // Field 0 of the last ad/get_all_ad request must be 1001, the key the slot map was
        // registered under.
        assertEquals("1001", Backend.last("ad/get_all_ad").field(0));

        // A video at v1 must report the mapped slot net-video-7 in full, while the banner and
        // screen calls below expect their own positions, b1 and s1, back as the slot.
        GameClientSDK.getInstance().a10("{\"type\":\"video\",\"pos\":\"v1\"}");
        assertEquals("javascript:adCallback('{\"ret\":\"success\",\"info\":{\"type\":\"video\",\"slot\":\"net-video-7\"}}')",
                awaitPage("javascript:adCallback('{\"ret\":\"success\",\"info\":{\"type\":\"video\""));
        GameClientSDK.getInstance().a10("{\"type\":\"banner\",\"pos\":\"b1\"}");
        awaitPage("javascript:adCallback('{\"ret\":\"success\",\"info\":{\"type\":\"banner\",\"slot\":\"b1\"");
        GameClientSDK.getInstance().a10("{\"type\":\"screen\",\"pos\":\"s1\"}");
        awaitPage("javascript:adCallback('{\"ret\":\"success\",\"info\":{\"type\":\"screen\",\"slot\":\"s1\"");
    }

    @Test
    public void refusedSlotReachesThePageAsFail() {
        started();
        // The refused position must come back to the page as ret fail with code 1002; only a
        // prefix is compared, so anything after the code may vary.
        AdNetwork.refuseSlot("no-fill");
        GameClientSDK.getInstance().a10("{\"type\":\"video\",\"pos\":\"no-fill\"}");
        String call = awaitPage("javascript:adCallback");
        assertTrue(call, call.startsWith("javascript:adCallback('{\"ret\":\"fail\",\"info\":{\"type\":\"video\",\"slot\":\"no-fill\",\"code\":1002"));
    }

    @Test
    public void logoPathPointsAtTheAssetAndSetCopiesIt() throws Exception {
        started();
        Context c = activity;
        assertEquals("file:///android_asset/shansu/SSQuickPackLogo.png", SDKEntry.getSdkInstance().getGameLogoPath(c));
        assertEquals("file:///android_asset/shansu/SSQuickPackLoading.png", SDKEntry.getSdkInstance().getGameLoadingPath(c));
        File out = new File(c.getFilesDir(), "game/logo.png");
        // setGameLogoPath must return true and leave at the given path a byte-for-byte copy of the
        // logo asset, checked below against the asset stream.
        assertTrue(SDKEntry.getSdkInstance().setGameLogoPath(c, out.getAbsolutePath()));
        try (InputStream in = c.getAssets().open("shansu/SSQuickPackLogo.png")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(out.toPath()));
        }
    }

    @Test
    public void remoteServiceIsBoundExplicitlyAndInitsWithTheGameIds() {
        // Cleared first so the await below can only see a value written during this test.
        System.clearProperty("ninetwoone.init");
        Intent bind = new Intent("com.android.aidl.action.REMOTESERVICE");
        // Robolectric binds only services it was told about: the RemoteService component is paired
        // with the binder that a created RemoteService returns from onBind.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RemoteService.class),
                Robolectric.buildService(RemoteService.class, bind).create().get().onBind(bind));
        started();
        await("initService", () -> System.getProperty("ninetwoone.init") != null);
        // Split with limit -1 so empty fields keep their places and indexes 0, 2 and 4 stay fixed;
        // a,,c gives three entries, a, empty and c, instead of dropping the empty one.
        String[] args = System.getProperty("ninetwoone.init").split(",", -1);
        assertEquals("com.jzy.ks123", args[0]);
        assertEquals(SDKSettings.gameId, args[2]);
        assertEquals("ks123_921", args[4]);
        // The bind request is recorded as a started service; Android 5 and later reject implicit
        // service intents, so its package must be set.
        Intent bound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(bound);
        assertEquals("Android 5+ binds explicit intents only", "com.jzy.ks123", bound.getPackage());
    }

    @Test
    public void afterLoginStopSetsTheReminderAndItsAlarmPostsTheNotification() throws Exception {
        // Closes dialogs an earlier test may have left with the DialogViewManager singleton.
        DialogViewManager.getInstance().dismissAllDialogView();
        Backend.addAccount("player9", "secret123");
        // The credentials are written after setup and before a2, so a2 finds a complete saved
        // account; isPush is removed so that preference starts absent.
        launch(true).getSharedPreferences("elnorix", 0).edit().putString("username", "player9").putString("password", "secret123")
                .remove("isPush").commit();
        awaitPage("javascript:initCallback");
        GameClientSDK.getInstance().a2();
        awaitPage("javascript:loginCallback");
        // Stopping the activity after login is what must schedule the reminder.
        new Instrumentation().callActivityOnStop(activity);

        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("reminder alarm set", alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The trigger must fall at hour 12 or 18 local time and lie after the current time.
        assertTrue("at noon or six", at.get(Calendar.HOUR_OF_DAY) == 12 || at.get(Calendar.HOUR_OF_DAY) == 18);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // Robolectric does not deliver to manifest receivers without an intent filter: deliver as the system would
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // get(0) takes the first matching receiver; with none registered it throws
        // IndexOutOfBoundsException.
        ActivityInfo receiver = activity.getPackageManager().queryBroadcastReceivers(fired, 0).get(0).activityInfo;
        ((BroadcastReceiver) Class.forName(receiver.name).getConstructor().newInstance()).onReceive(activity.getApplicationContext(), fired);
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // The come-back notification must be posted under id 2.
        Notification n = shadowOf(nm).getNotification(2);
        assertNotNull("come-back notification", n);
        assertTrue(n.tickerText.toString(), n.tickerText.toString().contains("我"));
        // The notification's text must equal the pushMsg extra of the fired intent, read from
        // EXTRA_TEXT as current Android shows it.
        assertEquals("shown on current Android", fired.getStringExtra("pushMsg"), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue("the application's icon", n.icon != 0 && n.icon == activity.getApplicationInfo().icon);
        assertNotNull("Android 8+ shows only notifications on a channel", nm.getNotificationChannel(n.getChannelId()));
        assertTrue("opens the game", shadowOf(n.contentIntent).isActivity());
        // The tap target must be MainActivity itself, not only some activity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
