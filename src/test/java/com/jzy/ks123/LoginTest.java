/*
 * Drives login from the game page's side and checks what follows: the quick login of a saved
 * account and its notice, the login dialog's password checks, the under-age limit and its
 * real-name form, logout, and an account copied in the user centre that a fresh install logs in.
 * Saved credentials are written to the elnorix preferences right after launch and before a2 is
 * called; the tests then step the main looper and reach the SDK's dialogs through
 * DialogViewManager and latestDialog. Results are judged by the javascript callbacks the page
 * receives, by requests Backend recorded, and by toasts, alarms and log lines.
 */
package com.jzy.ks123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.client.sdk.GameClientSDK;
import com.elnorix.DialogViewManager;
import com.elnorix.FloatWindowState;
import com.elnorix.ForceNoticeDialog;
import com.elnorix.base.BaseDialog;
import com.elnorix.certification.RealNameDialog;
import com.elnorix.login.LoginDialog;
import com.elnorix.login.QuickLoginDialog;
import com.elnorix.sdk.SDKEntry;
import com.elnorix.standin.Backend;
import com.elnorix.usercenter.FloatH5Bridge;
import com.elnorix.usercenter.activity.UserCenterActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login, logout and the minor-protection check, from the game page. */
public class LoginTest extends GameTestBase {

    @Before
    public void loggedOut() {
        // Closes dialogs an earlier test may have left with the DialogViewManager singleton, so
        // getLastDialogView reads this test's dialogs.
        DialogViewManager.getInstance().dismissAllDialogView();
    }

    private void startWithSavedAccount(String name, String pwd) {
        // Name and password are both written after setup and before a2, so a2 finds a complete
        // saved account.
        launch(true).getSharedPreferences("elnorix", 0).edit().putString("username", name).putString("password", pwd).commit();
        awaitPage("javascript:initCallback");
        GameClientSDK.getInstance().a2();
    }

    private LoginDialog openLoginDialog(String name) {
        // Only the name is saved and the password removed; the cast throws ClassCastException if
        // the last dialog after one step is not a LoginDialog.
        launch(true).getSharedPreferences("elnorix", 0).edit().putString("username", name).remove("password").commit();
        awaitPage("javascript:initCallback");
        GameClientSDK.getInstance().a2();
        step();
        return (LoginDialog) DialogViewManager.getInstance().getLastDialogView();
    }

    private void enter(BaseDialog dialog, String name, String pwd) {
        ((EditText) dialog.getDialogView().findViewById(R.id.user_edit)).setText(name);
        ((EditText) dialog.getDialogView().findViewById(R.id.pwd_edit)).setText(pwd);
        // Looks the fields up in the dialog's own view by id, then submits with the enter button.
        dialog.getDialogView().findViewById(R.id.enter_btn).performClick();
    }

    @Test
    public void savedAccountLogsInThroughQuickLoginAndSeesTheLoginNotice() {
        Backend.Account a = Backend.addAccount("player1", "secret123");
        // The notice is served under the keys lb_title and lb_content; the content holds a link,
        // used below.
        Backend.loginNotice.put("lb_title", "停服公告");
        Backend.loginNotice.put("lb_content", "今晚维护两小时，详见 https://notice.example/a");
        startWithSavedAccount("player1", "secret123");
        step();
        // With a full saved account the first dialog after one step must be the QuickLoginDialog,
        // not the login dialog.
        assertTrue(DialogViewManager.getInstance().getLastDialogView() instanceof QuickLoginDialog);
        String call = awaitPage("javascript:loginCallback");
        assertTrue(call, call.contains("\"uid\":\"" + a.uid + "\""));
        // Takes the first issued token, so the check assumes this login is the only one that
        // issued a token.
        assertTrue(call.contains(Backend.tokens.keySet().iterator().next()));
        // Fields 0 and 1 of the login request are the saved name and password, sent as stored.
        assertEquals("player1", Backend.last("user/login").field(0));
        assertEquals("secret123", Backend.last("user/login").field(1));
        await("login notice", () -> latestDialog() instanceof ForceNoticeDialog && latestDialog().isShowing());
        String shown = texts(latestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("停服公告") && shown.contains("今晚维护两小时"));
        // its link, on a device with nothing to open it, leaves the game running
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TextView content = latestDialog().findViewById(R.id.tv_fn_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void loginDialogChecksThePassword() {
        Backend.addAccount("player2", "right123");
        LoginDialog dialog = openLoginDialog("player2");

        // An empty password must stop at a toast, with no login request reaching Backend.
        enter(dialog, "player2", "");
        step();
        assertEquals(activity.getString(R.string.elnorix_account_pwd_login_null), ShadowToast.getTextOfLatestToast());
        assertNull("nothing is sent without a password", Backend.last("user/login"));

        enter(dialog, "player2", "wrong123");
        // A wrong password reaches the server, whose refusal shows as a toast, and no
        // loginCallback may follow.
        await("the server's refusal", () -> ShadowToast.showedToast("密码错误"));
        assertNull(pageCall("javascript:loginCallback"));

        enter(dialog, "player2", "right123");
        // Checked straight after the click, before stepping, so the loading view must already be
        // up.
        assertTrue("the second try shows its loading too", latestDialog().isShowing() && latestDialog().findViewById(R.id.id_tv_loadingmsg) != null);
        awaitPage("javascript:loginCallback");
        assertTrue(SDKEntry.getSdkInstance().loggedIn);
        // A successful login stores the password it used in the elnorix preferences.
        assertEquals("right123", activity.getSharedPreferences("elnorix", 0).getString("password", ""));
    }

    @Test
    public void minorSeesTheLimitUntilRealNamed() {
        Backend.addAccount("young", "young123").minor = true;
        startWithSavedAccount("young", "young123");
        await("under-age dialog", () -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.elnorix_tv_fill_real_name) != null);
        // About a second of looper time passes so that a login callback arriving late would still
        // be caught.
        for (int i = 0; i < 10; i++) {
            step();
        }
        assertNull("no login while limited", pageCall("javascript:loginCallback"));
        assertTrue(!SDKEntry.getSdkInstance().loggedIn);

        latestDialog().findViewById(R.id.elnorix_tv_fill_real_name).performClick();
        step();
        RealNameDialog realName = (RealNameDialog) DialogViewManager.getInstance().getLastDialogView();
        ((EditText) realName.getDialogView().findViewById(R.id.et_name_input)).setText("张三");
        ((EditText) realName.getDialogView().findViewById(R.id.et_id_input)).setText("110101199001011234");
        // Submitting the real name must let the login go on to its callback and mark the account
        // realNamed in Backend.
        realName.getDialogView().findViewById(R.id.bt_cer).performClick();
        awaitPage("javascript:loginCallback");
        assertTrue(Backend.accounts.get("young").realNamed);
    }

    @Test
    public void aMinorOnANewGameScreenStillSeesTheLimit() {
        Backend.addAccount("adult1", "adult123");
        startWithSavedAccount("adult1", "adult123");
        awaitPage("javascript:loginCallback");
        GameClientSDK.getInstance().a7();
        awaitPage("javascript:logoutCallback");
        activity.finish();
        // Closes the first screen completely; page.clear then makes the next awaits see only the
        // new screen's calls.
        game.pause().stop().destroy();
        page.clear();
        Backend.addAccount("young2", "young123").minor = true;
        startWithSavedAccount("young2", "young123");
        await("under-age dialog", () -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.elnorix_tv_fill_real_name) != null);
        assertNull("no login while limited", pageCall("javascript:loginCallback"));
    }

    @Test
    public void logoutReachesThePageOnlyAfterLoginAndLeavesNoAlarmOrDialog() {
        Backend.Account a = Backend.addAccount("player3", "pass1234");
        a.minor = true; // real-named: plays, with the under-age heartbeat running
        a.realNamed = true;
        startWithSavedAccount("player3", "pass1234");
        // Called before the login finishes, so only the need-login toast may follow, never a
        // logoutCallback.
        GameClientSDK.getInstance().a7();
        step();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.elnorix_need_login)));
        awaitPage("javascript:loginCallback");
        assertNull(pageCall("javascript:logoutCallback"));
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // A minor who is real-named plays with two alarms scheduled, which logout must cancel.
        await("under-age alarms", () -> alarms.getScheduledAlarms().size() == 2);
        GameClientSDK.getInstance().a9();
        // After a9 the test waits for a dialog holding tv_kf_QQ and keeps it, to check that logout
        // closes it.
        await("customer service", () -> latestDialog().findViewById(R.id.tv_kf_QQ) != null);
        Dialog open = latestDialog();

        GameClientSDK.getInstance().a7();
        String call = awaitPage("javascript:logoutCallback");
        assertNotNull(call);
        // Logout must clear the uid, cancel both alarms and close the open dialog.
        assertNull(com.elnorix.util.SDKSettings.uid);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(open.isShowing());
    }

    @Test
    public void accountCopiedInTheUserCentreLogsInOnceThenTheLoginDialogWaits() throws Exception {
        Backend.Account a = Backend.addAccount("copied", "copy1234");
        startWithSavedAccount("copied", "copy1234");
        awaitPage("javascript:loginCallback");
        // the user centre page (the floating menu's first item) shows a login code that its link copies
        await("floating menu", () -> FloatWindowState.getURLLIST() != null);
        // Opens the user centre on the url stored in the first menu entry's JSON.
        Intent open = new Intent().putExtra("url", FloatWindowState.getJsonData(FloatWindowState.getURLLIST().get(0)).get("url"));
        WebView web = Robolectric.buildActivity(UserCenterActivity.class, open).setup().get().findViewById(R.id.wb_user_info);
        // Fetches the page's HTML from Backend and captures the quoted argument of
        // copyTextToClipboard; copyTextToClipboard('abc') yields abc.
        Matcher copy = Pattern.compile("copyTextToClipboard\\('([^']+)'\\)").matcher(fetch(shadowOf(web).getLastLoadedUrl()));
        assertTrue(copy.find());
        ((FloatH5Bridge) shadowOf(web).getJavascriptInterface("shFloatViewJSFunction")).copyTextToClipboard(copy.group(1));
        GameClientSDK.getInstance().a7();
        awaitPage("javascript:logoutCallback");

        // a new install reads the clipboard at init; the login dialog logs the copied account in by itself
        RuntimeEnvironment.getApplication().getSharedPreferences("elnorix", 0).edit().clear().commit();
        // Cleared so the callbacks awaited next come from the new start only.
        page.clear();
        launch(true);
        awaitPage("javascript:initCallback");
        // Init must read the clipboard, set pasteLoginToken and store the copied user name.
        await("the copied account", () -> activity.getSharedPreferences("elnorix", 0).getBoolean("pasteLoginToken", false));
        assertEquals("copied", activity.getSharedPreferences("elnorix", 0).getString("username", ""));
        switchToLoginDialog();
        assertTrue(awaitPage("javascript:loginCallback").contains("\"uid\":\"" + a.uid + "\""));
        // No log line may contain the account's password.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse("the password stays out of the log: " + log.msg, log.msg.contains("copy1234"));
        }

        // After a second logout the copied account must not log in again by itself; the login
        // dialog stays up and no loginCallback arrives.
        page.clear();
        GameClientSDK.getInstance().a7();
        awaitPage("javascript:logoutCallback");
        switchToLoginDialog();
        for (int i = 0; i < 5; i++) {
            step();
        }
        assertTrue("the login dialog waits for the player", latestDialog().isShowing());
        assertNull(pageCall("javascript:loginCallback"));
    }

    /** a2 opens the quick login of the saved account; its switch-user link opens the login dialog. */
    private void switchToLoginDialog() {
        // tv_swtich_user is the id as spelled in the layout; after its click the last dialog must
        // be the LoginDialog.
        GameClientSDK.getInstance().a2();
        step();
        latestDialog().findViewById(R.id.tv_swtich_user).performClick();
        step();
        assertTrue(DialogViewManager.getInstance().getLastDialogView() instanceof LoginDialog);
    }
}
