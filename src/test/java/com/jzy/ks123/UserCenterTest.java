/*
 * Exercises the user centre, customer service and the H5 dialog switch, starting from a game where
 * login has gone through the dialog. Each test begins with fresh SDKSettings uname and phone and a
 * Backend account player1 with password secret12. login() waits for SDKSettings.uname instead of a
 * page call, so user info has arrived before the UserCenterActivity built by userCenter() reads
 * it. Dialogs are reached through latestDialog after a button click, and results are read back
 * from the account's fields in Backend, from Backend.codes and from toasts.
 */
package com.jzy.ks123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.client.sdk.GameClientSDK;
import com.elnorix.DialogViewManager;
import com.elnorix.login.LoginDialog;
import com.elnorix.sdk.SDKEntry;
import com.elnorix.standin.Backend;
import com.elnorix.usercenter.FloatH5Bridge;
import com.elnorix.usercenter.TipDialog;
import com.elnorix.usercenter.activity.UserCenterActivity;
import com.elnorix.usercenter.activity.UserCenterBandPhoneActivity;
import com.elnorix.usercenter.activity.UserCenterUnbandPhoneActivity;
import com.elnorix.usercenter.activity.UserCertificationActivity;
import com.elnorix.util.SDKSettings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The user centre, customer service and the H5 page's dialog switch, from a logged-in game. */
public class UserCenterTest extends GameTestBase {
    /**
     * The account registered for each test; tests read its pwd, phone, mail and closed fields
     * after the backend has changed them.
     */
    private Backend.Account account;

    @Before
    public void resetSession() {
        SDKSettings.uname = null;
        SDKSettings.phone = null;
        account = Backend.addAccount("player1", "secret12");
    }

    /** Starts the game and logs in through the login dialog; waits for the user info. */
    private void login() {
        launch(true);
        awaitPage("javascript:initCallback");
        // Only the username is seeded here; the password is typed into the dialog through
        // loginWith.
        activity.getSharedPreferences("elnorix", 0).edit().putString("username", account.name).commit();
        GameClientSDK.getInstance().a2();
        await("login dialog", () -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.enter_btn) != null);
        loginWith(account.pwd);
        // User info is loaded after login, so this wait covers the fields the user-centre screens
        // show.
        await("user info", () -> account.name.equals(SDKSettings.uname));
    }

    private void loginWith(String pwd) {
        set(latestDialog(), R.id.pwd_edit, pwd);
        latestDialog().findViewById(R.id.enter_btn).performClick();
    }

    private Activity userCenter() {
        // Builds a new UserCenterActivity on each call.
        return Robolectric.buildActivity(UserCenterActivity.class).setup().get();
    }

    private Dialog open(Activity uc, int button) {
        uc.findViewById(button).performClick();
        // Returns whatever dialog the click opened last, with no wait, so it relies on the click
        // showing its dialog immediately.
        return latestDialog();
    }

    private static void set(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    private void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginFillsUserInfoAndModifyPasswordChecksTheOldOne() {
        // A phone set before login is reported back as bPhoneBind and as SDKSettings.phone.
        account.phone = "13800000001";
        login();
        assertTrue(SDKSettings.bPhoneBind);
        assertFalse(SDKSettings.bMailBind);
        assertEquals("13800000001", SDKSettings.phone);

        Dialog d = open(userCenter(), R.id.modify_password);
        set(d, R.id.old_pwd_edit, "wrong123");
        set(d, R.id.new_pwd_edit, "newpass1");
        set(d, R.id.confirm_pwd_edit, "newpass1");
        d.findViewById(R.id.usercenter_commit).performClick();
        // A wrong old password gives the expected toast and leaves the stored password as it was.
        awaitToast("原密码错误");
        assertEquals("secret12", account.pwd);

        set(d, R.id.old_pwd_edit, "secret12");
        d.findViewById(R.id.usercenter_commit).performClick();
        // On success the new password is also saved in the "elnorix" preferences.
        await("saved password", () -> "newpass1".equals(activity.getSharedPreferences("elnorix", 0).getString("password", "")));
        assertEquals("newpass1", account.pwd);
    }

    @Test
    public void bindPhoneWithTheSentCode() {
        login();
        Dialog d = open(userCenter(), R.id.bind_mobile);
        set(d, R.id.et_pwd_input, "secret12");
        set(d, R.id.et_phone_input, "13800000002");
        d.findViewById(R.id.tv_get_code).performClick();
        // Backend.codes maps a phone number to the code it sent, which the test then types in.
        await("code sent", () -> Backend.codes.containsKey("13800000002"));
        set(d, R.id.et_code_input, Backend.codes.get("13800000002"));
        d.findViewById(R.id.usercenter_commit).performClick();
        await("phone bound", () -> "13800000002".equals(account.phone));
    }

    @Test
    public void bindMailShowsTipAndAWrongPasswordIsRefused() {
        login();
        Dialog d = open(userCenter(), R.id.bind_mail);
        set(d, R.id.old_pwd_edit, "wrong123");
        set(d, R.id.new_pwd_edit, "p1@mail.example");
        d.findViewById(R.id.usercenter_commit).performClick();
        awaitToast("密码错误");
        // A refused bind leaves mail as the empty string.
        assertEquals("", account.mail);

        set(d, R.id.old_pwd_edit, "secret12");
        d.findViewById(R.id.usercenter_commit).performClick();
        await("tip dialog", () -> latestDialog() instanceof TipDialog && latestDialog().isShowing());
        assertEquals("p1@mail.example", account.mail);
    }

    @Test
    public void dropAccountClosesItAndItCanNoLongerLogIn() {
        login();
        Dialog d = open(userCenter(), R.id.drop_account);
        set(d, R.id.pwd_edit, "wrong123");
        // The first attempt presses cancellation_confirm, ticks the checkbox and confirms with a
        // wrong password, which must leave the account open.
        d.findViewById(R.id.cancellation_confirm).performClick();
        ((android.widget.CheckBox) d.findViewById(R.id.checkbox)).setChecked(true);
        d.findViewById(R.id.confirm_cancellation).performClick();
        awaitToast("原密码错误");
        assertFalse(account.closed);

        set(d, R.id.pwd_edit, "secret12");
        // The checkbox is still ticked from the first attempt, so it is not set again.
        d.findViewById(R.id.cancellation_confirm).performClick();
        d.findViewById(R.id.confirm_cancellation).performClick();
        await("account closed", () -> ShadowToast.showedToast(activity.getString(R.string.elnorix_cancellation_success_text)));
        assertTrue(account.closed);

        // Opens the login dialog directly to try the closed account; the toast must contain the
        // expected refusal text and loggedIn stays false.
        DialogViewManager.getInstance().startDialogView(activity, LoginDialog.class);
        set(latestDialog(), R.id.user_edit, account.name);
        loginWith("secret12");
        await("login refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("帐号不存在"));
        assertFalse(SDKEntry.getSdkInstance().loggedIn);
    }

    @Test
    public void unbindPhoneScreenAsksCodeThenUnbinds() {
        account.phone = "13800000003";
        login();
        Activity s = Robolectric.buildActivity(UserCenterUnbandPhoneActivity.class).setup().get();
        assertEquals("13800000003", ((TextView) s.findViewById(R.id.tv_unband_phone_number)).getText().toString());
        s.findViewById(R.id.tv_unband_get_code).performClick();
        await("code sent", () -> Backend.codes.containsKey("13800000003"));
        ((TextView) s.findViewById(R.id.et_unband_code_input)).setText("000000");
        s.findViewById(R.id.usercenter_unband_commit).performClick();
        // Checked right after the click: the second request shows its loading dialog with the
        // unbind text at once.
        assertTrue("the second request shows its loading too", latestDialog().isShowing() && s.getString(R.string.elnorix_sure_unband_phone)
                .equals(((TextView) latestDialog().findViewById(R.id.id_tv_loadingmsg)).getText().toString()));
        await("wrong code answered", () -> Backend.last("userExt/unPhoneVerify") != null);
        // step() lets the answer to the refused request be handled before the phone is checked as
        // unchanged.
        step();
        assertEquals("13800000003", account.phone);

        ((TextView) s.findViewById(R.id.et_unband_code_input)).setText(Backend.codes.get("13800000003"));
        s.findViewById(R.id.usercenter_unband_commit).performClick();
        await("phone unbound", () -> account.phone.isEmpty());
    }

    @Test
    public void bandPhoneScreenStopsWatchingSmsWhenClosed() {
        ActivityController<UserCenterBandPhoneActivity> screen = Robolectric.buildActivity(UserCenterBandPhoneActivity.class).setup();
        Uri sms = Uri.parse("content://sms");
        ShadowContentResolver resolver = shadowOf(screen.get().getContentResolver());
        assertEquals(1, resolver.getContentObservers(sms).size());
        screen.pause().stop().destroy();
        assertTrue(resolver.getContentObservers(sms).isEmpty());
    }

    @Test
    public void customerServiceShowsTheInitAnswersContacts() {
        // The contacts are set before login so that the init answer carries them to the
        // customer-service dialog.
        Backend.initConfig.put("kf_qq", "800123");
        Backend.initConfig.put("kf_weixin", "ks123kf");
        Backend.initConfig.put("kf_time", "9:00-21:00");
        login();
        GameClientSDK.getInstance().a9();
        await("kefu dialog", () -> latestDialog().findViewById(R.id.tv_kf_QQ) != null);
        String shown = texts(latestDialog().getWindow().getDecorView());
        System.out.println("[screen] " + shown.replace('\n', ' '));
        assertTrue(shown.contains("800123") && shown.contains("ks123kf") && shown.contains("9:00-21:00"));
        latestDialog().findViewById(R.id.tv_kf_QQ).performClick();
        // No QQ app is installed in the test, so clicking the QQ entry must show a toast instead.
        awaitToast("您尚未安装QQ");
    }

    @Test
    public void certificationEntryOpensTheRealNamePage() throws Exception {
        login();
        userCenter().findViewById(R.id.iv_certification).performClick();
        // The intent is read from the application shadow, which records activities started from
        // any activity.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserCertificationActivity.class.getName(), i.getComponent().getClassName());
        String url = i.getStringExtra("url");
        // The real-name URL is built on SDKSettings.baseUrl with a param query.
        assertTrue(url, url.startsWith(SDKSettings.baseUrl + "userExt/act_realname?param="));
        Activity page = Robolectric.buildActivity(UserCertificationActivity.class, i).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wb_user_info)).getLastLoadedUrl());
        // fetch loads the same URL from the backend, whose page must show the player as not yet
        // verified.
        assertTrue(fetch(url).contains("player1 未实名"));
    }

    @Test
    public void pageSwitchOpensTheNamedDialog() {
        login();
        Intent open = new Intent(activity, UserCenterActivity.class);
        // Request code 101 lets receiveResult below route the user centre's result back to the
        // game.
        activity.startActivityForResult(open, 101);
        Activity uc = userCenter();
        // Asking the bridge for the dialog by class name finishes the user centre; the dialog
        // opens only after its result reaches the game activity.
        new FloatH5Bridge(uc).switchSHAnyView("com.elnorix.certification.PhoneCertificationDialog");
        assertTrue(uc.isFinishing());
        // Forwards the finished user centre's code and intent to the game, as the system would on
        // return.
        shadowOf(activity).receiveResult(open, shadowOf(uc).getResultCode(), shadowOf(uc).getResultIntent());
        await("certification dialog", () -> latestDialog().findViewById(R.id.bt_cer) != null);
        Dialog d = latestDialog();
        set(d, R.id.et_phone_input, "13800000004");
        d.findViewById(R.id.tv_get_code).performClick();
        await("code sent", () -> Backend.codes.containsKey("13800000004"));
        set(d, R.id.et_code_input, Backend.codes.get("13800000004"));
        d.findViewById(R.id.bt_cer).performClick();
        await("phone bound", () -> "13800000004".equals(account.phone));
    }
}
