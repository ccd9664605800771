/*
 * Checks the floating windows the SDK adds over the game screen: the menu icon shown after login,
 * its menu and the user centre page it opens, and the red-packet icon that follows a role upload.
 * Tests log in with login(), which goes through the login dialog, then find SDK views among the
 * roots that Robolectric's ShadowWindowManagerImpl records for the activity's WindowManager,
 * counting top-level ImageViews as icons. forgetFloats clears the static controllers, URL list,
 * singletons and window managers before each test, so nothing from an earlier screen is counted or
 * reused.
 */
package com.jzy.ks123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.client.sdk.GameClientSDK;
import com.elnorix.DialogViewManager;
import com.elnorix.FloatConfig;
import com.elnorix.FloatWindowState;
import com.elnorix.floatingView.FloatingWindow;
import com.elnorix.floatingView.MenuListView;
import com.elnorix.redPacket.RedPacketFloatManager;
import com.elnorix.redPacket.view.RedPacketDialog;
import com.elnorix.standin.Backend;
import com.elnorix.standin.PayRoutes;
import com.elnorix.usercenter.FloatH5Bridge;
import com.elnorix.usercenter.ModifyPwdDialog;
import com.elnorix.usercenter.activity.UserCenterActivity;
import com.elnorix.util.SDKSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating menu after login and the red-packet icon after a role upload. */
public class FloatTest extends GameTestBase {

    /**
     * Fields are cleared by name through reflection, so renaming any of them in FloatingWindow or
     * RedPacketFloatManager makes getDeclaredField throw NoSuchFieldException here.
     */
    @Before
    public void forgetFloats() throws Exception {
        FloatWindowState.setCONTROLLER(null);
        FloatWindowState.setURLLIST(null);
        FloatConfig.setCONTROLLER(null);
        for (String f : new String[]{"sdkInstance", "windowManager"}) {
            clear(FloatingWindow.class, f);
        }
        for (String f : new String[]{"instance", "windowManager"}) {
            clear(RedPacketFloatManager.class, f);
        }
    }

    /**
     * Nulls a static field; Field.set with a null target throws NullPointerException if the field
     * is an instance field.
     */
    private static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Starts the game and logs in through a2 and the login dialog. */
    private void login(String name, String pwd) {
        Backend.addAccount(name, pwd);
        // Only the name is saved and any password removed, so the test relies on a2 showing the
        // login dialog, which is filled in and submitted below.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("elnorix", 0).edit()
                .putString("username", name).remove("password").commit();
        launch(true);
        awaitPage("javascript:initCallback");
        GameClientSDK.getInstance().a2();
        // One step lets the dialog show before latestDialog reads it.
        step();
        Dialog d = latestDialog();
        ((EditText) d.findViewById(R.id.user_edit)).setText(name);
        ((EditText) d.findViewById(R.id.pwd_edit)).setText(pwd);
        d.findViewById(R.id.enter_btn).performClick();
        awaitPage("javascript:loginCallback");
    }

    private List<View> windows() {
        // Every root view added through the activity's WindowManager, the activity's own decor
        // included.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    /**
     * Collects views of the given type from all windows, depth first.
     */
    private <T extends View> List<T> windowViews(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (View v : windows()) {
            find(v, type, out);
        }
        return out;
    }

    private static <T extends View> void find(View v, Class<T> type, List<T> out) {
        // A match is added and its subtree is not searched, so a MenuListView counts once even if
        // it holds views of its own type.
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** The bare icons the SDK added to the window (not the activity's own decor). */
    private List<View> icons() {
        List<View> out = new ArrayList<>();
        for (View v : windows()) {
            // Only roots that are themselves ImageViews count, so image views inside the decor or
            // inside a menu never do.
            if (v instanceof ImageView) {
                out.add(v);
            }
        }
        return out;
    }

    @Test
    public void loginShowsTheFloatingIconWhoseMenuOpensTheUserCentre() {
        login("floaty", "pw123456");
        // Exactly one icon after login, and the URL list must hold 5 entries, matching the 5
        // children the opened menu shows below.
        await("floating icon", () -> icons().size() == 1);
        assertEquals(5, FloatWindowState.getURLLIST().size());

        icons().get(0).performClick();
        List<MenuListView> menus = windowViews(MenuListView.class);
        assertEquals(1, menus.size());
        assertEquals(5, menus.get(0).getChildCount());
        // The second menu item, index 1, must open UserCenterActivity for result with request code
        // 101, status gift and a url carrying gameid=1001.
        menus.get(0).getChildAt(1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent i = started.intent;
        assertEquals(UserCenterActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(101, started.requestCode);
        assertEquals("gift", i.getStringExtra("status"));
        System.out.println("[menu] " + i.getStringExtra("url"));
        assertEquals("http://127.0.0.1:18921/float/gift.html?gameid=1001", i.getStringExtra("url"));

        // A real UserCenterActivity is built from the same intent; its WebView must load that url
        // with the session token appended as tokenid.
        UserCenterActivity page = Robolectric.buildActivity(UserCenterActivity.class, i).setup().get();
        WebView web = page.findViewById(R.id.wb_user_info);
        assertEquals(i.getStringExtra("url") + "&tokenid=" + SDKSettings.token, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false keeps a page on the menu's own host inside the WebView; true for another host
        // means it was started as an outside activity whose data is that address.
        assertFalse("the menu's own site stays in the page", client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18921/float/user.html"));
        assertTrue("another site opens outside, away from the bridge", client.shouldOverrideUrlLoading(web, "http://other.example/"));
        assertEquals("http://other.example/", shadowOf(page).getNextStartedActivity().getDataString());
        FloatH5Bridge bridge = (FloatH5Bridge) shadowOf(web).getJavascriptInterface("shFloatViewJSFunction");
        // Asking the bridge for ModifyPwdDialog finishes the page; receiveResult then hands its
        // result back to MainActivity as Android would on return, after which that dialog must
        // show.
        bridge.switchSHAnyView("com.elnorix.usercenter.ModifyPwdDialog");
        assertTrue(page.isFinishing());
        bridge.closeFloatH5Activity(); // a second close from the page does nothing
        shadowOf(activity).receiveResult(i, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        await("modify password dialog", () -> DialogViewManager.getInstance().getLastDialogView() instanceof ModifyPwdDialog
                && latestDialog().isShowing());

        // After the logoutCallback no icon and no menu may remain in any window.
        GameClientSDK.getInstance().a7();
        awaitPage("javascript:logoutCallback");
        assertTrue("logout removes the icon", icons().isEmpty());
        assertTrue(windowViews(MenuListView.class).isEmpty());
    }

    /**
     * roleId is the only placeholder, filled per test; serverId 7 is a JSON number while the other
     * fields are strings.
     */
    private static final String ROLE = "{\"type\":\"SetRoleInfo\",\"serverId\":7,\"serverName\":\"s7\",\"roleName\":\"hero\","
            + "\"roleId\":\"%s\",\"roleLevel\":\"5\",\"hasGold\":\"10\",\"vipLevel\":\"1\"}";

    @Test
    public void roleUploadShowsTheRedPacketWhoseDialogOpensTheRolesPage() {
        login("packet", "pw123456");
        await("floating icon", () -> icons().size() == 1);
        View menuIcon = icons().get(0);
        GameClientSDK.getInstance().a4(String.format(ROLE, "r88"));
        await("red packet icon", () -> icons().size() == 2);
        // The window list gives the two icons no fixed order, so the packet is whichever one is
        // not the menu icon seen before.
        View packet = icons().get(icons().get(0) == menuIcon ? 1 : 0);

        packet.performClick();
        Dialog d = latestDialog();
        assertTrue(d instanceof RedPacketDialog && d.isShowing());
        String url = shadowOf((WebView) d.findViewById(R.id.content)).getLastLoadedUrl();
        System.out.println("[red packet] " + url);
        String base = "http://127.0.0.1:18921/xyx/h5_red_packet?param=";
        assertTrue(url, url.startsWith(base));
        // The param is Base64 of a comma list; for role r88 on server 7 it must read ks123_921,
        // the token, r88, 7 and the current redPackageId, in that order.
        String[] f = new String(Base64.getDecoder().decode(url.substring(base.length()))).split(",");
        assertEquals(Arrays.asList("ks123_921", SDKSettings.token, "r88", "7", String.valueOf(SDKSettings.redPackageId)), Arrays.asList(f));
        // redPackageId must be set above zero by the time the dialog loads.
        assertTrue(SDKSettings.redPackageId > 0);

        GameClientSDK.getInstance().a7();
        awaitPage("javascript:logoutCallback");
        assertTrue("logout removes both icons", icons().isEmpty());
    }

    @Test
    public void aNewGameScreenGetsBothIconsAndTheClosedOneKeepsNone() {
        login("first", "pw123456");
        GameClientSDK.getInstance().a4(String.format(ROLE, "r66"));
        await("both icons", () -> icons().size() == 2);
        // activity still names the closed screen after the controller destroys it, so icons()
        // reads that screen's windows, which must then be empty.
        MainActivity closed = activity;
        closed.finish();
        game.pause().stop().destroy();
        activity = closed;
        assertTrue("closing the screen takes its icons away", icons().isEmpty());

        // Cleared so the second login's awaitPage calls wait for the new screen's callbacks, not
        // the first screen's.
        page.clear();
        login("second", "pw123456");
        GameClientSDK.getInstance().a4(String.format(ROLE, "r67"));
        await("both icons", () -> icons().size() == 2);
        // Each icon must belong to the new activity; an icon kept on the closed one would fail
        // assertSame.
        for (View icon : icons()) {
            assertSame("on the new screen", activity, icon.getContext());
        }
    }

    @Test
    public void aRoleTheBackendDoesNotNameGetsNoRedPacket() throws Exception {
        login("nopacket", "pw123456");
        await("floating icon", () -> icons().size() == 1);
        GameClientSDK.getInstance().a4(String.format(ROLE, "r99"));
        // Waits, without stepping the looper, until the role upload has recorded r99 in
        // PayRoutes.roles, so removing it below takes effect before the SDK asks about the role.
        while (!PayRoutes.roles.contains("r99")) {
            Thread.sleep(10);
        }
        PayRoutes.roles.remove("r99"); // the backend no longer names the role when the SDK asks
        await("red packet answer", () -> Backend.last("xyx/show_red_packet") != null);
        // Ten steps of 100 ms of looper time, with short real sleeps, give a late answer time to
        // arrive before the icon count is checked.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            step();
        }
        // Field 2 of the show_red_packet request must be the role id r99; the test then expects
        // only the menu icon and no FloatConfig controller.
        assertEquals("r99", Backend.last("xyx/show_red_packet").field(2));
        assertEquals(1, icons().size());
        assertNull(FloatConfig.getCONTROLLER());
    }
}
