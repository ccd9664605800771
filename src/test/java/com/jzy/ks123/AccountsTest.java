/*
 * Robolectric tests that drive the SDK's account dialogs through their views: one-tap and phone
 * registration, the phone registration dialog with its agreement and privacy pages, finding a
 * password by mail or phone, changing a password and binding a mobile number. Each test launches
 * the game through GameTestBase and reaches a dialog with start and top. It then types into views
 * found by resource name, clicks, and checks toasts, the page's loginCallback and the accounts,
 * codes and requests Backend records.
 */
package com.jzy.ks123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import com.client.sdk.GameClientSDK;
import com.elnorix.AccountPwdDialog;
import com.elnorix.AgreementDialog;
import com.elnorix.PrivacyDialog2;
import com.elnorix.BindMobileDialog;
import com.elnorix.DialogViewManager;
import com.elnorix.RegisterDialog;
import com.elnorix.RegisterPhoneDialog;
import com.elnorix.base.BaseDialog;
import com.elnorix.login.HistoryAccountAdapter;
import com.elnorix.login.LoginDialog;
import com.elnorix.sdk.SDKEntry;
import com.elnorix.standin.Backend;
import com.elnorix.usercenter.FindPwdDialog;
import com.elnorix.util.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Registration, finding and changing a password and binding a mobile, from the login dialogs. */
public class AccountsTest extends GameTestBase {

    @Before
    public void fresh() {
        // DialogViewManager is a shared instance, so dialogs left by an earlier test would
        // otherwise still be on its stack.
        DialogViewManager.getInstance().dismissAllDialogView();
    }

    /** Starts the game and asks it to log in; with a saved account name the login dialog opens, else registration. */
    private <T extends BaseDialog> T start(String savedName, Class<T> opens) {
        launch(true);
        if (savedName != null) {
            // Written before a2 is called, so the saved name is in place when the first dialog is
            // chosen.
            activity.getSharedPreferences("elnorix", 0).edit().putString("username", savedName).commit();
        }
        // a2 is only called once the page has received initCallback.
        awaitPage("javascript:initCallback");
        GameClientSDK.getInstance().a2();
        return top(opens);
    }

    private <T extends BaseDialog> T top(Class<T> type) {
        // Keeps waiting while the stack is empty or a different dialog is on top; the class's
        // simple name labels the wait.
        await(type.getSimpleName(), () -> DialogViewManager.getInstance().getDialogViewStackSize() > 0
                && type.isInstance(DialogViewManager.getInstance().getLastDialogView()));
        return type.cast(DialogViewManager.getInstance().getLastDialogView());
    }

    /**
     * Ids are resolved by resource name through ResourceUtil, so the tests follow the SDK's view
     * names rather than generated constants.
     */
    private <T extends android.view.View> T view(BaseDialog d, String id) {
        return d.getDialogView().findViewById(ResourceUtil.getId(activity, id));
    }

    /**
     * Switches the TabHost directly; index 1 is the second tab, used below for phone registration
     * and for changing a password.
     */
    private void tab(BaseDialog d, int i) {
        ((TabHost) d.getDialogView().findViewById(android.R.id.tabhost)).setCurrentTab(i);
    }

    private void type(BaseDialog d, String id, String text) {
        ((TextView) view(d, id)).setText(text);
    }

    private void click(BaseDialog d, String id) {
        view(d, id).performClick();
        step();
    }

    /**
     * Expected toasts are read from resources, so the asserts follow the resource wording.
     */
    private String string(String name) {
        return activity.getString(ResourceUtil.getStringId(activity, name));
    }

    private void awaitToast(String text) {
        await("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /**
     * The code Backend recorded for the phone serves both to type the right code and to derive a
     * wrong one.
     */
    private String awaitCode(String phone) {
        await("code for " + phone, () -> Backend.codes.containsKey(phone));
        return Backend.codes.get(phone);
    }

    /** The page got loginCallback with the uid of the account; the account is kept for the next start. */
    private void assertLoggedIn(String name, String pwd) {
        String call = awaitPage("javascript:loginCallback");
        System.out.println("[page] " + call);
        // The call must carry the uid Backend assigned to that account.
        assertTrue(call, call.contains("\"uid\":\"" + Backend.accounts.get(name).uid + "\""));
        assertTrue(SDKEntry.getSdkInstance().loggedIn);
        // Both the name and the password are kept under "username" and "password" in the "elnorix"
        // preferences.
        assertEquals(name, activity.getSharedPreferences("elnorix", 0).getString("username", ""));
        assertEquals(pwd, activity.getSharedPreferences("elnorix", 0).getString("password", ""));
        // A new adapter reads the saved history, and its first entry must be this account.
        HistoryAccountAdapter saved = new HistoryAccountAdapter(new TextView(activity), activity);
        assertEquals(name, saved.items.get(0).account);
        assertEquals(pwd, saved.items.get(0).password);
    }

    @Test
    public void oneTapRegistrationLogsTheNewAccountIn() {
        RegisterDialog reg = start(null, RegisterDialog.class);
        type(reg, "password", "abc123");
        // Submitting without the agreement box checked is refused with a toast.
        click(reg, "login");
        awaitToast("请先同意条款");
        ((CheckBox) view(reg, "checkBox")).setChecked(true);
        // A five-character password is refused, while the six-character one used below is
        // accepted.
        type(reg, "password", "abc12");
        click(reg, "login");
        awaitToast(string("elnorix_regist_pwd_error"));
        // Neither refusal reached Backend as a user/register request.
        assertNull("nothing sent", Backend.last("user/register"));

        type(reg, "password", "abc123");
        click(reg, "login");
        await("registered", () -> Backend.accounts.size() == 1);
        // The one-tap flow picks the account name itself, so it is read back from the only account
        // Backend holds.
        String name = Backend.accounts.keySet().iterator().next();
        assertLoggedIn(name, "abc123");
        assertEquals("abc123", Backend.accounts.get(name).pwd);
        awaitToast(string("elnorix_regist_suc"));
    }

    @Test
    public void phoneRegistrationNeedsTheRightCode() {
        RegisterDialog reg = start(null, RegisterDialog.class);
        tab(reg, 1);
        ((CheckBox) view(reg, "checkBox")).setChecked(true);
        type(reg, "mobile", "13800138000");
        click(reg, "get_verify_code");
        String code = awaitCode("13800138000");
        // The get-code button stays disabled while its countdown runs.
        await("countdown", () -> !view(reg, "get_verify_code").isEnabled());
        type(reg, "mobile_password", "pass1234");
        // Picks a six-digit code that is certain to differ from the real one.
        type(reg, "verify_code", code.equals("000000") ? "111111" : "000000");
        click(reg, "login");
        awaitToast("验证码错误");
        // A wrong code must not log in, so the page has seen no loginCallback.
        assertNull(pageCall("javascript:loginCallback"));

        type(reg, "verify_code", code);
        click(reg, "login");
        // The phone number becomes the account name.
        assertLoggedIn("13800138000", "pass1234");
    }

    @Test
    public void phoneRegisterDialogRegistersWithTheCode() {
        // With this init switch, start opens RegisterPhoneDialog instead of RegisterDialog.
        Backend.initConfig.put("isPhoneRegister", true);
        RegisterPhoneDialog reg = start(null, RegisterPhoneDialog.class);
        type(reg, "reg_phone_edit", "13900139000");
        click(reg, "get_regist_code");
        String code = awaitCode("13900139000");
        type(reg, "reg_code_edit", code);
        type(reg, "reg_pwd_edit", "pass5678");
        click(reg, "enter_btn");
        assertLoggedIn("13900139000", "pass5678");
        step();
        // The extra step lets the dialog close before the check that no content observer on the
        // SMS provider remains registered.
        assertTrue("the closed dialog stops watching SMS",
                shadowOf(activity.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());
    }

    @Test
    public void phoneRegisterAsksForTheAgreementAndShowsItAndThePrivacyPage() {
        Backend.initConfig.put("isPhoneRegister", true);
        // With isShowUserPro set, submitting without agreeing is refused below.
        Backend.initConfig.put("isShowUserPro", true);
        RegisterPhoneDialog reg = start(null, RegisterPhoneDialog.class);
        type(reg, "reg_phone_edit", "13900139000");
        type(reg, "reg_code_edit", "123456");
        click(reg, "enter_btn");
        awaitToast(string("elnorix_should_agree_regist_terms"));
        // The refusal comes before any code check request reaches Backend.
        assertNull("nothing sent", Backend.last("user/verify_pin"));

        click(reg, "reg_agree");
        // The agreement link stacks AgreementDialog over the registration dialog.
        AgreementDialog agreement = top(AgreementDialog.class);
        assertTrue(((TextView) view(agreement, "agreement_text")).getText().toString().startsWith("用户协议"));
        assertEquals("http://127.0.0.1:18921/agreement.html", shadowOf((WebView) view(agreement, "item")).getLastLoadedUrl());
        click(agreement, "reg_item_back_btn");
        // Back returns to the very same RegisterPhoneDialog instance, checked by identity.
        assertTrue(top(RegisterPhoneDialog.class) == reg);
        click(reg, "privacy");
        assertEquals("http://127.0.0.1:18921/privacy.html", shadowOf((WebView) view(top(PrivacyDialog2.class), "item")).getLastLoadedUrl());
    }

    @Test
    public void findPasswordSendsANewOneToTheMailOrPhone() {
        // The account gets both a mail address and a phone so each recovery path can be checked.
        Backend.Account a = Backend.addAccount("player1", "secret1");
        a.mail = "p1@example.com";
        a.phone = "13700137000";
        LoginDialog login = start("player1", LoginDialog.class);
        click(login, "forget_text");
        FindPwdDialog find = top(FindPwdDialog.class);
        // The find dialog opens prefilled with the account shown in the login dialog.
        assertEquals("player1", ((TextView) view(find, "usercenter_account_edit")).getText().toString());
        type(find, "confirm_pwd_edit", "p1@example.com");
        click(find, "usercenter_commit");
        awaitToast(string("elnorix_find_pwd_mail"));
        // Field 4 of the recorded request names the channel. The new password Backend sent to the
        // address must equal the account's stored one.
        assertEquals("mail", Backend.last("user/pwd_getback2").field(4));
        assertEquals(Backend.codes.get("p1@example.com"), a.pwd);

        // The login dialog stays under the find dialog, so forget_text opens a new FindPwdDialog.
        click(login, "forget_text");
        find = top(FindPwdDialog.class);
        // A phone that differs in its last digit is refused before the right one succeeds.
        type(find, "confirm_pwd_edit", "13700137001");
        click(find, "usercenter_commit");
        awaitToast(string("elnorix_find_pwd_phone_error"));
        type(find, "confirm_pwd_edit", "13700137000");
        click(find, "usercenter_commit");
        awaitToast(string("elnorix_find_pwd_phone"));
        assertEquals(Backend.codes.get("13700137000"), a.pwd);
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() {
        Backend.addAccount("player2", "oldpw1");
        start("player2", LoginDialog.class);
        // AccountPwdDialog is opened directly through DialogViewManager over the login dialog.
        DialogViewManager.getInstance().startDialogView(activity, AccountPwdDialog.class);
        AccountPwdDialog pwd = top(AccountPwdDialog.class);
        tab(pwd, 1);
        type(pwd, "old_password", "wrong1");
        type(pwd, "new_password", "newpw2");
        type(pwd, "new_password_confirm", "newpw2");
        click(pwd, "confirm");
        awaitToast(string("elnorix_input_wrong_pwd"));
        // A wrong old password leaves Backend's stored password unchanged.
        assertEquals("oldpw1", Backend.accounts.get("player2").pwd);

        type(pwd, "old_password", "oldpw1");
        click(pwd, "confirm");
        awaitToast(string("elnorix_modify_pwd_success"));
        // Success also replaces the saved password.
        assertEquals("newpw2", activity.getSharedPreferences("elnorix", 0).getString("password", ""));

        // After the change the login dialog is on top again.
        LoginDialog login = top(LoginDialog.class);
        type(login, "user_edit", "player2");
        type(login, "pwd_edit", "oldpw1");
        click(login, "enter_btn");
        awaitToast("密码错误");
        type(login, "pwd_edit", "newpw2");
        click(login, "enter_btn");
        await("login", () -> SDKEntry.getSdkInstance().loggedIn);
        // field(1) of the last login request carries the password that was typed.
        assertEquals("newpw2", Backend.last("user/login").field(1));
    }

    @Test
    public void bindMobileBindsWithTheRightCode() {
        Backend.addAccount("player3", "secret3");
        start("player3", LoginDialog.class);
        DialogViewManager.getInstance().startDialogView(activity, AccountPwdDialog.class);
        // bind_mobile in AccountPwdDialog opens BindMobileDialog.
        click(top(AccountPwdDialog.class), "bind_mobile");
        BindMobileDialog bind = top(BindMobileDialog.class);
        type(bind, "account", "player3");
        type(bind, "password", "secret3");
        type(bind, "mobile", "13600136000");
        click(bind, "get_verify_code");
        String code = awaitCode("13600136000");
        // Same trick as above: a wrong code is tried first to see the failure toast.
        type(bind, "verify_code", code.equals("000000") ? "111111" : "000000");
        click(bind, "confirm");
        awaitToast(string("elnorix_band_phone_fail"));
        type(bind, "verify_code", code);
        click(bind, "confirm");
        awaitToast(string("elnorix_band_phone_success"));
        // Only the right code stores the phone on the account.
        assertEquals("13600136000", Backend.accounts.get("player3").phone);
    }
}
