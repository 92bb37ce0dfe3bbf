/*
 * Signs an enterprise user in with a firm name, user name and password. The click handler checks
 * the fields, stores the firm name, joins it to the user name as firm|user and calls
 * LoginFromServer. Its callback turns the server code into a toast or, on 200, saves the user
 * profile in SharedPreferences and closes the screen. username_orguser carries the plain user name
 * from the request to the reply, and processLogic fills the form from the last successful login.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.PushUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.TitleBarViewWhite;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.Request;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.TreeMap;

public class LoginActivity extends BaseActivity {

	private Button mLogin;
	private TitleBarViewWhite mTitleBarView;
	private EditText et_firm_name, et_username, et_password;
	private TextView tv_login_version;// 版本号

	private SharedPreferences sp;
	/**
	 * Push client id, read just before each request and left out of the request map when null.
	 */
	private String clientId;
	private String username_orguser;// 临时保存机构下的用户名称

	@Override
	public void onClick(View view) {

		int id = view.getId();
		if (id == R.id.imm_firm_login) {

			String firmname = et_firm_name.getText().toString().trim();
			String username = et_username.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			// Checks run in this order: firm name, user name, password, then password characters;
			// the first one that fails shows its toast and stops.
			if (StringUtils.isBlank(firmname)) {
				String firm_name = getString(R.string.imm_login_firm_name_isnull);
				CommonUtil.showToast(this, firm_name, Toast.LENGTH_LONG);
				return;
			}
			if (username == null || "".equals(username)) {
				String username_isnull = getString(R.string.imm_login_firm_username_hint);
				CommonUtil.showToast(this, username_isnull, Toast.LENGTH_LONG);
				return;
			}
			if (password == null || "".equals(password)) {
				String pass_isnull = getString(R.string.imm_login_pass_isnull);
				CommonUtil.showToast(this, pass_isnull, Toast.LENGTH_LONG);
				return;
			}
			
			// The password must pass StringUtils.isNumberOrChar, otherwise no request is sent.
			if(!StringUtils.isNumberOrChar(password)) {
				String pass_is_only_number_or_char = getString(R.string.imm_login_pass_is_only_number_or_char);
				CommonUtil.showToast(this, pass_is_only_number_or_char, Toast.LENGTH_LONG);
				return;
			}
			
			SharedPreferences.Editor edit = sp.edit();
			try {
				if (firmname == null || "".equals(firmname)) {
					username_orguser = null;
					edit.putString("enterprisename", "");
				} else {
					// 保存企业用户登录时的用户名
					username_orguser = username;
					// Example: firm acme and user bob send acme|bob, while bob is kept in
					// username_orguser for the reply.
					username = firmname+"|"+username;
					edit.putString("enterprisename", firmname);
				}
			} catch (Exception e) {
				edit.putString("enterprisename", "");
			}
			// The firm name is committed before the request, so it stays stored even if the login
			// then fails.
			edit.commit();

			clientId = PushUtils.getClientId(this);
			hiddenInputMode();
			LoginFromServer(username, password);
		}
	}

	@Override
	protected void findViewById() {
		mLogin = (Button) findViewById(R.id.imm_firm_login);
		et_firm_name = (EditText) findViewById(R.id.imm_firmName);
		et_username = (EditText) findViewById(R.id.imm_firmUsername);
		et_password = (EditText) findViewById(R.id.imm_firmPassword);
		mTitleBarView = (TitleBarViewWhite) findViewById(R.id.imm_title_bar);
		tv_login_version = (TextView) findViewById(R.id.imm_tv_login_version);
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.imm_activity_org_login);
		// The form runs full screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keep screen awake
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(this);
		tv_login_version.setText(getString(R.string.imm_setting_version) + CommonUtil.getAppVersionName(this));

		// 登录用户的方式
		et_firm_name.setText(sp.getString("login_regname", ""));
		et_username.setText(sp.getString("login_username", ""));
	}

	@Override
	protected void setListener() {
		mLogin.setOnClickListener(this);
	}

	private void initTitle() {
		mTitleBarView.setVisibility(View.VISIBLE);
		mTitleBarView.setCommonTitle(0);
		mTitleBarView.setTitleText(R.string.imm_login_memu_title);
		mTitleBarView.setComeBackOnclickListener(comeBackClickListener);
		mTitleBarView.setTitleComeBack(0);
	}

	/**
	 * 登录用户
	 * 
	 */
	private void LoginFromServer(final String username, final String password) {

		Request request = new Request();
		request.context = this;

		// 请求数据
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("username", username);
		map.put("password", password);
		if (clientId != null)
			map.put("clientId", clientId);

		request.requestDataMap = map;
		LoginParser parser = new LoginParser();
		request.jsonParser = parser;
		request.requestUrl = R.string.imm_api_method_login;
		getDataFromServer(request, new DataCallback<LoginInfo>() {

			@Override
			public void processData(LoginInfo loginInfo, boolean flag) {

				int requestCode = 0;
				if (loginInfo != null)
					requestCode = loginInfo.requestCode;
				// On 200 the profile fields are saved in a single commit, then the activity
				// finishes.
				if (requestCode == 200) {
					SharedPreferences.Editor edit = sp.edit();
					edit.putInt("userId", loginInfo.userId);
					edit.putInt("userType", 1);
					// For enterprise logins the server's loginname goes to orgloginname and the
					// typed name to loginname and username; JoinRoomOthersActivity reads
					// orgloginname when enterprisename is set.
					if (username_orguser ==  null || "".equals(username_orguser) ) {
						edit.putString("loginname", loginInfo.loginname);
						// 用户名称
						edit.putString("username", loginInfo.username);
					} else {
						edit.putString("orgloginname", loginInfo.loginname);
						edit.putString("loginname", username_orguser);
						edit.putString("username", username_orguser);
					}
					edit.putString("orgnumber", loginInfo.orgnumber);
					edit.putString("usernumber", loginInfo.usernumber);
					edit.putString("password", loginInfo.password);
					edit.putString("nickname", loginInfo.nickname);
					edit.putString("email", loginInfo.mailaddr);
					edit.putString("mphone", loginInfo.mphone);

					edit.putString("login_regname", et_firm_name.getText().toString().trim());
					edit.putString("login_username", et_username.getText().toString().trim());
					edit.commit();
					LoginActivity.this.finish();

				} else if (requestCode == 405) {// 密码错误
					CommonUtil.showToast(LoginActivity.this, getString(R.string.imm_login_password_error), Toast.LENGTH_LONG);
				} else if (requestCode == 400) { // 不存在
					CommonUtil.showToast(LoginActivity.this, getString(R.string.imm_login_user_notexist), Toast.LENGTH_LONG);
				} else if (requestCode == 406 || requestCode == 407) { // 不可用
					CommonUtil.showToast(LoginActivity.this, getString(R.string.imm_login_user_isnotvalid), Toast.LENGTH_LONG);
				} else {// 获取数据失败
					// Any other code is appended to the failure text, including 0 when no
					// LoginInfo came back.
					CommonUtil.showToast(LoginActivity.this, getString(R.string.imm_get_data_from_fail) + requestCode, Toast.LENGTH_LONG);
				}
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			comeback();
		}
		// Back is consumed here, repeated back events without closing the activity; other keys
		// get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener comeBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			comeback();
		}
	};

	private void comeback() {
		LoginActivity.this.finish();
	}
	
	/**
	 * 隐藏输入法
	 */
	private void hiddenInputMode() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput with HIDE_NOT_ALWAYS closes the soft keyboard left open by the text
		// fields before the request goes out.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
