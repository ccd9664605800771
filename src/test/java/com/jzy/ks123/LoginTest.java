package com.jzy.ks123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.client.sdk.GameClientSDK;
import com.elnorix.DialogViewManager;
import com.elnorix.base.BaseDialog;
import com.elnorix.certification.RealNameDialog;
import com.elnorix.login.LoginDialog;
import com.elnorix.login.QuickLoginDialog;
import com.elnorix.sdk.SDKEntry;
import com.elnorix.standin.Backend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login, logout and the minor-protection check, from the game page. */
public class LoginTest extends GameTestBase {

    @Before
    public void loggedOut() {
        SDKEntry.getSdkInstance().loggedIn = false;
        DialogViewManager.getInstance().dismissAllDialogView();
    }

    private void startWithSavedAccount(String name, String pwd) {
        launch(true).getSharedPreferences("elnorix", 0).edit().putString("username", name).putString("password", pwd).commit();
        awaitPage("javascript:initCallback");
        GameClientSDK.getIntance().a2();
    }

    private LoginDialog openLoginDialog(String name) {
        launch(true).getSharedPreferences("elnorix", 0).edit().putString("username", name).remove("password").commit();
        awaitPage("javascript:initCallback");
        GameClientSDK.getIntance().a2();
        step();
        return (LoginDialog) DialogViewManager.getInstance().getLastDialogView();
    }

    private void enter(BaseDialog dialog, String name, String pwd) {
        ((EditText) dialog.getDialogView().findViewById(R.id.user_edit)).setText(name);
        ((EditText) dialog.getDialogView().findViewById(R.id.pwd_edit)).setText(pwd);
        dialog.getDialogView().findViewById(R.id.enter_btn).performClick();
    }

    @Test
    public void savedAccountLogsInThroughQuickLogin() {
        Backend.Account a = Backend.addAccount("player1", "secret123");
        startWithSavedAccount("player1", "secret123");
        step();
        assertTrue(DialogViewManager.getInstance().getLastDialogView() instanceof QuickLoginDialog);
        String call = awaitPage("javascript:loginCallback");
        assertTrue(call, call.contains("\"uid\":\"" + a.uid + "\""));
        assertTrue(call.contains(Backend.tokens.keySet().iterator().next()));
        assertEquals("player1", Backend.last("user/login").field(0));
        assertEquals("secret123", Backend.last("user/login").field(1));
    }

    @Test
    public void loginDialogChecksThePassword() {
        Backend.addAccount("player2", "right123");
        LoginDialog dialog = openLoginDialog("player2");

        enter(dialog, "player2", "");
        step();
        assertEquals(activity.getString(R.string.elnorix_account_pwd_login_null), ShadowToast.getTextOfLatestToast());
        assertNull("nothing is sent without a password", Backend.last("user/login"));

        enter(dialog, "player2", "wrong123");
        await("the server's refusal", () -> ShadowToast.showedToast("密码错误"));
        assertNull(pageCall("javascript:loginCallback"));

        enter(dialog, "player2", "right123");
        awaitPage("javascript:loginCallback");
        assertTrue(SDKEntry.getSdkInstance().loggedIn);
        assertEquals("right123", activity.getSharedPreferences("elnorix", 0).getString("password", ""));
    }

    @Test
    public void minorSeesTheLimitUntilRealNamed() {
        Backend.addAccount("young", "young123").minor = true;
        startWithSavedAccount("young", "young123");
        await("under-age dialog", () -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.elnorix_tv_fill_real_name) != null);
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
        realName.getDialogView().findViewById(R.id.bt_cer).performClick();
        awaitPage("javascript:loginCallback");
        assertTrue(Backend.accounts.get("young").realNamed);
    }

    @Test
    public void logoutReachesThePageOnlyAfterLogin() {
        Backend.addAccount("player3", "pass1234");
        startWithSavedAccount("player3", "pass1234");
        GameClientSDK.getIntance().a7();
        step();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.elnorix_need_login)));
        awaitPage("javascript:loginCallback");
        assertNull(pageCall("javascript:logoutCallback"));

        GameClientSDK.getIntance().a7();
        String call = awaitPage("javascript:logoutCallback");
        assertNotNull(call);
        assertNull(com.elnorix.util.SDKSettings.uid);
    }

    @Test
    public void accountCopiedByTheUserCentreLogsIn() {
        Backend.Account a = Backend.addAccount("copied", "copy1234");
        Backend.copyCodes.put("LOGIN-7Q2", "copied");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "LOGIN-7Q2"));
        RuntimeEnvironment.getApplication().getSharedPreferences("elnorix", 0).edit().clear().commit();
        launch(true);
        awaitPage("javascript:initCallback");
        await("the copied account", () -> activity.getSharedPreferences("elnorix", 0).getBoolean("pasteLoginToken", false));
        assertEquals("copied", activity.getSharedPreferences("elnorix", 0).getString("username", ""));

        GameClientSDK.getIntance().a2();
        assertTrue(awaitPage("javascript:loginCallback").contains("\"uid\":\"" + a.uid + "\""));
    }
}
