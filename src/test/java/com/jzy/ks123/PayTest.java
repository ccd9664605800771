/*
 * Drives the game client under Robolectric against Backend and PayRoutes, then checks which
 * requests reach the backend and which javascript calls reach the game page. Most tests first call
 * start() or login(). login() seeds the saved username, calls a2, types the credentials into the
 * dialog and waits for loginCallback. payThroughCashier builds on login() to carry an a5 order
 * through PayWebActivity and hand the result back with receiveResult. Backend and PayRoutes keep
 * static records (requests, accounts, orders, roles, actions) that the assertions read. The
 * channel test sets initConfig flags before start() so that the init answer carries them.
 */
package com.jzy.ks123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.client.sdk.GameClientSDK;
import com.elnorix.ConfirmDialog;
import com.elnorix.PayWebActivity;
import com.elnorix.sdk.SDKEntry;
import com.elnorix.standin.Backend;
import com.elnorix.standin.PayRoutes;
import com.elnorix.third.sdk.ThirdSDK;
import com.lefengwan.sdk.ISDKCallback;
import com.lefengwan.sdk.LefengwanSDK;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Role upload (a4), pay with the cashier (a5), exit (a8), action log, and the channel's login and billing. */
public class PayTest extends GameTestBase {
    /**
     * The request path looked up with Backend.last; the upload test reads positional fields of the
     * matching request.
     */
    static final String UPLOAD = "package/query/package_code/ks123_921/interfaceId/upload_role";
    /**
     * JSON handed to a4; r77, hero, server 3 and the "1" are the values the upload test expects to
     * find in the request fields.
     */
    static final String ROLE = "{\"type\":\"CreateRoleInfo\",\"serverId\":3,\"serverName\":\"s3\",\"roleName\":\"hero\","
            + "\"roleId\":\"r77\",\"roleLevel\":\"5\",\"hasGold\":\"10\",\"vipLevel\":\"1\"}";

    /**
     * launch(true) skips the privacy gate, which StartTest shows. Waiting for initCallback means
     * init has answered before a test calls into the SDK.
     */
    private void start() {
        launch(true);
        awaitPage("javascript:initCallback");
    }

    /** Starts the game and logs in through a2 and the login dialog; returns the account. */
    private Backend.Account login() {
        // The account is registered before launch so that the login request finds it.
        Backend.Account a = Backend.addAccount("player1", "secret1");
        start();
        // Seeds the saved username with an empty password before a2 runs; commit, unlike apply,
        // writes before it returns.
        activity.getSharedPreferences("elnorix", 0).edit().putString("username", "player1").putString("password", "").commit();
        GameClientSDK.getInstance().a2();
        // Waiting for enter_btn, not just any dialog, makes sure the login dialog itself is the
        // latest one before its fields are filled.
        await("login dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.enter_btn) != null);
        Dialog d = latestDialog();
        ((EditText) d.findViewById(R.id.user_edit)).setText("player1");
        ((EditText) d.findViewById(R.id.pwd_edit)).setText("secret1");
        d.findViewById(R.id.enter_btn).performClick();
        // Returning only after loginCallback means callers act on a logged-in session.
        awaitPage("javascript:loginCallback");
        return a;
    }

    /**
     * Builds the order JSON by concatenation, so uid and money go in unescaped and callers pass
     * plain values; "600" goes on to the cashier or the channel, "0" is refused.
     */
    private void a5(String uid, String money) {
        GameClientSDK.getInstance().a5("{\"uid\":\"" + uid + "\",\"role_id\":\"r77\",\"role_name\":\"hero\",\"role_level\":\"5\","
                + "\"server_id\":\"3\",\"server_name\":\"s3\",\"game_no\":\"g1\",\"pay_money\":\"" + money + "\","
                + "\"order_desc\":\"60 gems\",\"order_name\":\"gems\",\"product_name\":\"p60\",\"ext\":\"x\"}");
    }

    /** Pays through the cashier: optionally marks the order paid in the stand-in, closes the cashier, returns the page's paymentCallback. */
    private String payThroughCashier(boolean paid) throws Exception {
        Backend.Account a = login();
        a5(a.uid, "600");
        ShadowActivity game = shadowOf(activity);
        AtomicReference<ShadowActivity.IntentForResult> started = new AtomicReference<>();
        // getNextStartedActivityForResult removes the intent it returns, so compareAndSet keeps
        // the first non-null one and later polls read the stored value instead of popping again;
        // when it returns null, compareAndSet(null, null) succeeds but get() stays null and the
        // wait goes on.
        await("cashier", () -> started.get() != null || started.compareAndSet(null, game.getNextStartedActivityForResult()) && started.get() != null);
        // The request code must be 1, because receiveResult below hands the result back under this
        // intent.
        assertEquals(1, started.get().requestCode);
        Intent intent = started.get().intent;
        String order = intent.getStringExtra("order_num");
        // The order number given to the cashier must name an order that PayRoutes recorded for
        // this account's uid.
        assertEquals(a.uid, PayRoutes.orders.get(order).uid);
        // Building the cashier from the game's own intent makes it load the same order.
        PayWebActivity cashier = Robolectric.buildActivity(PayWebActivity.class, intent).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) cashier.findViewById(R.id.wb_with921)).getLastLoadedUrl().endsWith("pay/cashier?order_num=" + order));
        if (paid) {
            // Marking the order before the close decides the result code: 1 when paid, 2 when not.
            PayRoutes.orders.get(order).paid = true;
        }
        cashier.findViewById(R.id.elnorix_pay_close).performClick();
        // Waiting on isFinishing allows for a close that does not finish the activity within the
        // click.
        await("cashier closes", cashier::isFinishing);
        int result = shadowOf(cashier).getResultCode();
        assertEquals(paid ? 1 : 2, result);
        // Hands the cashier's result back to the game activity; without this no paymentCallback
        // reaches the page.
        game.receiveResult(intent, result, null);
        return awaitPage("javascript:paymentCallback");
    }

    @Test
    public void roleUploadAfterLoginReachesTheBackend() throws Exception {
        Backend.Account a = login();
        GameClientSDK.getInstance().a4(ROLE);
        // Waits for both the upload and game/createrole requests so the PayRoutes.roles check
        // below sees the role.
        await("upload_role", () -> Backend.last(UPLOAD) != null && Backend.last("game/createrole") != null);
        Backend.Request r = Backend.last(UPLOAD);
        // Fields are positional: 0 carries the uid, 5 the role id, 6 the role name and 8 the
        // server id.
        assertEquals(a.uid, r.field(0));
        assertEquals("1", r.field(4));
        assertEquals("r77", r.field(5));
        assertEquals("hero", r.field(6));
        assertEquals("3", r.field(8));
        assertTrue(PayRoutes.roles.contains("r77"));
    }

    @Test
    public void roleUploadBeforeLoginAsksToLogIn() {
        start();
        // Without a login, a4 must only show the need-login toast and send no upload request.
        GameClientSDK.getInstance().a4(ROLE);
        await("need login toast", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Backend.last(UPLOAD));
    }

    @Test
    public void closingTheCashierUnpaidGivesFail() throws Exception {
        String call = payThroughCashier(false);
        System.out.println("[page] " + call);
        // The page call is also the assertion message, so a failure prints what the page got.
        assertTrue(call, call.contains("\"ret\":\"fail\""));
    }

    @Test
    public void anOrderMarkedPaidGivesSuccess() throws Exception {
        String call = payThroughCashier(true);
        System.out.println("[page] " + call);
        assertTrue(call, call.contains("\"ret\":\"success\""));
    }

    @Test
    public void refusedPayIniGivesFailWithoutCashier() {
        Backend.Account a = login();
        // A money of "0" gets a fail answer carrying the amount error text, and no cashier
        // activity is started.
        a5(a.uid, "0");
        String call = awaitPage("javascript:paymentCallback");
        assertTrue(call, call.contains("\"ret\":\"fail\"") && call.contains("支付金额错误"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // a payment message with quotes and a line break reaches the page whole
        page.clear();
        GameClientSDK.getInstance().onSdkPaymentCallback(false, "can't pay \"g1\"\nnow");
        // The message is JSON-escaped and then escaped again for the single-quoted javascript
        // string. For example, "g1" in quotes becomes \"g1\" in JSON and \\"g1\\" in the URL, the
        // line break becomes \\n, and the apostrophe becomes \'.
        assertEquals("javascript:paymentCallback('{\"ret\":\"fail\",\"info\":\"can\\'t pay \\\\\"g1\\\\\"\\\\nnow\"}')",
                awaitPage("javascript:paymentCallback"));
    }

    @Test
    public void aPaymentAppThatIsNotInstalledLeavesTheGameRunning() {
        start();
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves, as when the payment app is not installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView game = GameClientSDK.getInstance().getWeb();
        // The weixin URL must still be claimed by the client (true) without the exception ending
        // the game activity.
        assertTrue(shadowOf(game).getWebViewClient().shouldOverrideUrlLoading(game, "weixin://wap/pay?prepayid=wx1"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitConfirmFiresExitCallback() {
        start();
        AtomicReference<Boolean> exited = new AtomicReference<>();
        // exited::set records what the exit callback receives, so the assertion can check for TRUE
        // after the click.
        SDKEntry.getSdkInstance().exitGame(activity, exited::set);
        Dialog d = latestDialog();
        assertTrue(d instanceof ConfirmDialog && d.isShowing());
        System.out.println("[screen] " + texts(d.getWindow().getDecorView()).replace('\n', ' '));
        // The confirm button of this dialog is the find_pwd_confirm_btn id; the callback has run
        // by the time performClick returns.
        d.findViewById(R.id.find_pwd_confirm_btn).performClick();
        assertEquals(Boolean.TRUE, exited.get());
        assertFalse(d.isShowing());
    }

    @Test
    public void exitCancelKeepsTheGameGoing() {
        start();
        GameClientSDK.getInstance().a8();
        await("exit confirm", () -> latestDialog() instanceof ConfirmDialog && latestDialog().isShowing());
        Dialog d = latestDialog();
        // Cancelling only dismisses the dialog; the activity must not be finishing.
        d.findViewById(R.id.find_pwd_cancel_btn).performClick();
        assertFalse(d.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void actionLogReachesTheBackend() throws Exception {
        start();
        SDKEntry.getSdkInstance().logAction(activity, "open_shop", new JSONObject().put("item", "p60"));
        // PayRoutes.actions holds the action name and the JSON text joined by a space;
        // JSONObject.toString gives {"item":"p60"} with no spaces.
        await("action/log", () -> PayRoutes.actions.contains("open_shop {\"item\":\"p60\"}"));
    }

    @Test
    public void channelLoginAndPayStayUnpaidUntilTheChannelReportsIt() throws Exception {
        // Both flags are set before start() so that the init answer carries them.
        Backend.initConfig.put("isThirdLogin", true);
        Backend.initConfig.put("isThirdPayment", true);
        start();
        // With isThirdLogin set, a2 reaches loginCallback with no login dialog to fill.
        GameClientSDK.getInstance().a2();
        String login = awaitPage("javascript:loginCallback");
        System.out.println("[page] " + login);
        // The package/login request carries an id beginning with "lfw-" in field 0.
        assertTrue(Backend.last("package/login").field(0).startsWith("lfw-"));
        // Takes the first account Backend holds; the next assertion ties it to the login by its
        // uid.
        Backend.Account a = Backend.accounts.values().iterator().next();
        assertTrue(login, login.contains(a.uid));

        a5(a.uid, "600");
        await("order", () -> !PayRoutes.orders.isEmpty());
        // step() lets queued work run, so the two null checks below are not merely early.
        step();
        assertNull("the channel's billing, not the cashier", shadowOf(activity).getNextStartedActivityForResult());
        assertNull("unpaid until the channel reports it", pageCall("javascript:paymentCallback"));
        // the channel reports the payment through the callback ThirdSDK handed to LefengwanSDK.Init
        Field sdk = ThirdSDK.class.getDeclaredField("sdk");
        sdk.setAccessible(true);
        Field callback = LefengwanSDK.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((ISDKCallback) callback.get(sdk.get(ThirdSDK.getInstance()))).onPay(PayRoutes.orders.keySet().iterator().next());
        String call = awaitPage("javascript:paymentCallback");
        assertTrue(call, call.contains("\"ret\":\"success\""));

        GameClientSDK.getInstance().a7();
        awaitPage("javascript:logoutCallback");
        // Counts the requests after logout so that any request from the following a4 would show up
        // as a difference.
        int sent = Backend.requests.size();
        GameClientSDK.getInstance().a4(ROLE);
        // The toast text is read from the elnorix_need_login resource.
        await("need login toast", () -> activity.getString(R.string.elnorix_need_login).equals(ShadowToast.getTextOfLatestToast()));
        // step() runs queued work before the count is compared.
        step();
        assertEquals("nothing reaches the backend", sent, Backend.requests.size());
    }
}
