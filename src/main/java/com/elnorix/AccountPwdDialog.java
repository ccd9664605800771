/*
 * Shows a two-tab password dialog: tab 0 sends an account and a contact to the presenter to
 * recover a password, and tab 1 sends the account, old, new and confirmed passwords to change it.
 * Both account fields start from the "username" stored in the "elnorix" preferences. The confirm
 * button picks the request from the current tab. The presenter answers through receiveUserFindPwd
 * or receiveUserModifyPwd with a status code that selects a toast. A successful change also writes
 * the new password to preferences and to the local user table, while close, back and the
 * mobile-binding link each open another dialog and dismiss this one.
 */
package com.elnorix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elnorix.base.BaseDialog;
import com.elnorix.login.LoginDialog;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.UserDbHelper;
import com.elnorix.util.widget.ViewDialog;

/**
 * Acts as its own click and tab-change listener, so every button press and tab switch is routed to
 * onClick and onTabChanged below.
 */
public class AccountPwdDialog extends BaseDialog<PasswordView, PasswordPresenter>
		implements PasswordView, View.OnClickListener, TabHost.OnTabChangeListener {
	private TabHost tabHost;
	private EditText findAccountEdit;
	private EditText contactEdit;

	private ImageButton closeButton;
	private ImageButton backButton;
	private EditText modifyAccountEdit;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText newPasswordConfirmEdit;
	private TextView bindMobileView;
	private Button confirmButton;

	public AccountPwdDialog(Context context) {
		super(context, ResourceUtil.getStyleId(context, "elnorix_dialog"));
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(getViewContext(), "elnorix_new_usercenter_view");
	}

	@Override
	protected PasswordPresenter createPresenter() {
		return new PasswordPresenter();
	}

	/**
	 * Views are looked up by resource name through ResourceUtil, so each name here must exist in
	 * the layout; the tabs are built last, after the fields and listeners are set.
	 */
	@Override
	protected void onConvertView(final ViewDialog view) {
		Context context = getViewContext();
		findAccountEdit = (EditText) view.getView(ResourceUtil.getId(context, "find_account"));
		contactEdit = (EditText) view.getView(ResourceUtil.getId(context, "contact"));
		modifyAccountEdit = (EditText) view.getView(ResourceUtil.getId(context, "modify_account"));
		oldPasswordEdit = (EditText) view.getView(ResourceUtil.getId(context, "old_password"));
		newPasswordEdit = (EditText) view.getView(ResourceUtil.getId(context, "new_password"));
		newPasswordConfirmEdit = (EditText) view.getView(ResourceUtil.getId(context, "new_password_confirm"));

		closeButton = (ImageButton) view.getView(ResourceUtil.getId(context, "close"));

		bindMobileView = (TextView) view.getView(ResourceUtil.getId(context, "bind_mobile"));

		confirmButton = (Button) view.getView(ResourceUtil.getId(context, "confirm"));

		backButton = (ImageButton) view.getView(ResourceUtil.getId(context, "back"));

		confirmButton.setOnClickListener(this);
		bindMobileView.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		SharedPreferences preferences = getViewContext().getSharedPreferences("elnorix", Context.MODE_PRIVATE);
		String account = preferences.getString("username", "");
		findAccountEdit.setText(account);
		modifyAccountEdit.setText(account);
		// With cancel turned off, the dialog is left only through the close, back or bind-mobile
		// handlers in onClick, each of which opens another dialog first.
		setCancelable(false);
		initTabs(view);
	}

	/**
	 * The context must be an Activity, since its inflater is taken by a cast. setup() has to run
	 * before addTab because the TabHost comes from a layout. tab1 (index 0) is password recovery
	 * and tab2 (index 1) is password change, and onClick relies on that order.
	 */
	private void initTabs(ViewDialog view) {
		LayoutInflater inflater = ((Activity) getViewContext()).getLayoutInflater();
		tabHost = (TabHost) view.getView(android.R.id.tabhost);
		tabHost.setup();

		Context context = getViewContext();
		View tab1 = inflater.inflate(ResourceUtil.getLayoutId(context, "elnorix_tabhost_tab_layout"), null);
		TextView tab1Title = tab1.findViewById(ResourceUtil.getId(context, "title"));
		tab1Title.setText("找回密码");
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(tab1).setContent(ResourceUtil.getId(getViewContext(), "tab1")));

		View tab2 = inflater.inflate(ResourceUtil.getLayoutId(context, "elnorix_tabhost_tab_layout"), null);
		TextView tab2Title = tab2.findViewById(ResourceUtil.getId(context, "title"));
		tab2Title.setText("修改密码");
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(tab2).setContent(ResourceUtil.getId(getViewContext(), "tab2")));

		// The listener is registered after setCurrentTab(0), so the first highlight comes from the
		// direct selectTab(0) call instead.
		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(this);
		selectTab(0);
	}

	private void submitFindPwd() {
		String account = findAccountEdit.getText().toString();
		String contact = contactEdit.getText().toString();

		presenter.userFindPwd(getViewContext(), account, contact);
	}

	private void submitModifyPwd() {
		String account = modifyAccountEdit.getText().toString();
		String oldPwd = oldPasswordEdit.getText().toString();
		String newPwd = newPasswordEdit.getText().toString();
		String confirmPwd = newPasswordConfirmEdit.getText().toString();

		presenter.userModifyPwd(getViewContext(), account, oldPwd, newPwd, confirmPwd);
	}

	/**
	 * Ids are compared against ResourceUtil lookups on each click. For confirm, index 0 submits
	 * recovery and any other index submits a change; the next dialog is started before this one is
	 * dismissed.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		Context context = getViewContext();
		if (viewId == ResourceUtil.getId(context, "confirm")) {
			int index = tabHost.getCurrentTab();
			if (index == 0) {
				submitFindPwd();
			} else {
				submitModifyPwd();
			}

		} else if (viewId == ResourceUtil.getId(context, "bind_mobile")) {
			DialogViewManager.getInstance().startDialogView(getViewContext(), BindMobileDialog.class);
			dismissDialogView();
		} else if (viewId == ResourceUtil.getId(context, "close") || viewId == ResourceUtil.getId(context, "back")) {
			DialogViewManager.getInstance().startDialogView(getViewContext(), LoginDialog.class);
			dismissDialogView();
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		selectTab(tabHost.getCurrentTab());
	}

	/**
	 * Walks every child of the tab widget: the selected tab gets a visible underline and an orange
	 * title, and the rest get an invisible underline, which keeps its space, and a gray title. An
	 * index outside the child range leaves all tabs unhighlighted.
	 */
	private void selectTab(int selectIndex) {
		TabWidget tabWidget = tabHost.getTabWidget();
		int len = tabWidget.getChildCount();
		int position;
		View tab;
		TextView titleView;
		ImageView underline;
		for (position = 0; position < len; ++position) {
			tab = tabWidget.getChildAt(position);
			underline = tab.findViewById(ResourceUtil.getId(getViewContext(), "underline"));
			underline.setVisibility(selectIndex == position ? View.VISIBLE : View.INVISIBLE);
			titleView = tab.findViewById(ResourceUtil.getId(getViewContext(), "title"));
			titleView.setTextColor(Color.parseColor(selectIndex == position ? "#ff6d19" : "#868686"));
		}
	}

	/**
	 * Status 0 means success, -1 failure, -2 a parameter error and -9 a wrong password; any other
	 * status shows nothing. The account and new password are read from the fields when the reply
	 * arrives, and the dialog stays open on any non-zero status so the user can retry.
	 */
	@Override
	public void receiveUserModifyPwd(int status, String msg) {
		if (status == 0) {
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_modify_pwd_success")));
			SharedPreferences preferences = getViewContext().getSharedPreferences("elnorix", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			String userName = modifyAccountEdit.getText().toString();
			String newPassword = newPasswordEdit.getText().toString();
			editor.putString("password", newPassword);
			// Only the "password" key is rewritten; "username" keeps the value loaded in
			// onConvertView.
			editor.commit();
			UserDbHelper usersDbHelper = new UserDbHelper(getViewContext());
			// single quotes are doubled so the values stay inside their SQL literals
			String sql = "update user set time = '" + System.currentTimeMillis() + "',"
					+ "pwd = '" + newPassword.replace("'", "''") + "'"
					+ " where name = '" + userName.replace("'", "''") + "'";
			usersDbHelper.executeSql(sql);
			dismissDialogView();
		} else if (status == -1) {
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_modify_pwd_fail")));
		} else if (status == -2) {
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_http_param_error")));
		} else if (status == -9) {
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_input_wrong_pwd")));
		}
	}

	@Override
	public void receiveUserFindPwd(int status, String msg) {
		if (status == 0) {
			if (contactEdit.getText().toString().contains("@")) {
				ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_find_pwd_mail")));
			} else {
				ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_find_pwd_phone")));
			}
			dismissDialogView();
		} else if (status == -1) {
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_find_pwd_fail")));
		} else if (status == -2) {
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_find_pwd_param_error")));
		} else if (status == -10) {
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_find_pwd_email_error")));
		} else if (status == -11) {
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_find_pwd_phone_error")));
		}
	}
}
