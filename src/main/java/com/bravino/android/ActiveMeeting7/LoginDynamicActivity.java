/*
 * Lets the user request a dynamic password for an account. Tapping the login button with a
 * non-empty account name sends that name to the server, and the reply is parsed into a
 * DynamicLoginVo. A status of 200 opens LoginDynamicVerifyActivity, passing the returned dynamic
 * password and username as extras. Status 400 and any other status each show an error toast.
 * findViewById depends on the layout that loadViewLayout sets, and mContext is assigned there
 * before the other hooks use it.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.DynamicLoginParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarViewWhite;
import cn.com.lanrator.vo.DynamicLoginVo;
import cn.com.lanrator.vo.Request;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.Map;
import java.util.TreeMap;

/**
 * Description: 获取验证码
 * 
 * @Title: LoginDynamicActivity.java
 */
public class LoginDynamicActivity extends BaseActivity {

	/**
	 * 密码
	 */
	public static final String DYNAMIC_FIND_PASS = "dynamic.find.pass";

	/**
	 * 用户名
	 */
	public static final String DYNAMIC_FIND_USER = "dynamic.find.username";

	/**
	 * 上下文引用
	 */
	private Context mContext;

	/**
	 * 标题栏
	 */
	private TitleBarViewWhite mTitleBarView;

	/**
	 * 工具SharedPreferences
	 */
	private SharedPreferences sp;

	// 资源引用
	/**
	 * 按钮，获取密码，登录
	 * */
	private Button dy_login_getpass_btn, dy_login_btn;

	/**
	 * 账号，密码
	 */
	private EditText dy_login_username, dy_login_pass;

	/**
	 * 登录信息
	 */
	private String username, passEd, userPass,dynamicPass;
	/**
	 * 用户名
	 */
	private String usernameEd;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imm_dy_login_btn) {
			usernameEd = dy_login_username.getText().toString().trim();
			// Input is trimmed first, so whitespace-only input counts as empty: it shows a toast
			// and sends no request.
			if (usernameEd == null || "".equals(usernameEd)) {
				CommonUtil.showToast(mContext, getString(R.string.imm_dy_login_user_isnull), Toast.LENGTH_LONG);
			} else {
				getDynamicPass();
			}
		}
	}

	@Override
	protected void findViewById() {
		dy_login_username = (EditText) findViewById(R.id.imm_dy_login_username);
		dy_login_btn = (Button) findViewById(R.id.imm_dy_login_btn);
		mTitleBarView = (TitleBarViewWhite) findViewById(R.id.imm_title_bar);
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.imm_activity_login_dynamic);
		//全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		initTitle();
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.imm_dy_login_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comeBack();
			}
		});
	}

	/**
	 * 返回，关闭本界面
	 */
	private void comeBack() {
		this.finish();
	}

	@Override
	protected void setListener() {
		dy_login_btn.setOnClickListener(this);
	}

	/**
	 * 根据账户获取动态密码
	 */
	private void getDynamicPass() {
		Request requestMD = new Request();
		requestMD.context = this;
		// requestUrl is set to a string resource id, not literal URL text.
		requestMD.requestUrl = R.string.imm_api_method_user_send_dynamic_pass;
		requestMD.jsonParser = new DynamicLoginParser();
		// TreeMap keeps the request parameters ordered by key; only "username" is sent here.
		Map<String, String> requestMap = new TreeMap<String, String>();
		requestMap.put("username", usernameEd);
		requestMD.requestDataMap = requestMap;
		getDataFromServer(requestMD, new DataCallback<DynamicLoginVo>() {
			@Override
			public void processData(DynamicLoginVo paramObject, boolean paramBoolean) {
				// A null result shows nothing, so the user gets no feedback.
				if (paramObject != null) {
					int status=paramObject.status;
					String userPass=paramObject.userPass;
					String dynamicPass=paramObject.dynamicPass;
					String username = paramObject.username;
					// The field is cleared before the status check, so a non-200 reply leaves no
					// earlier dynamic password behind.
					LoginDynamicActivity.this.dynamicPass="";
					if(status==200){
						LoginDynamicActivity.this.dynamicPass=dynamicPass;
						LoginDynamicActivity.this.userPass=userPass;
						LoginDynamicActivity.this.username = username;
						
						Intent intent = new Intent(mContext,LoginDynamicVerifyActivity.class);
						// The verify screen reads these two extras in its processLogic, as its
						// first accepted code list and as the account whose password it changes.
						intent.putExtra(DYNAMIC_FIND_PASS, LoginDynamicActivity.this.dynamicPass);
						intent.putExtra(DYNAMIC_FIND_USER, LoginDynamicActivity.this.username);
						mContext.startActivity(intent);
					}else if(400==status){
						CommonUtil.showToast(mContext, getString(R.string.imm_dy_login_user_iserror), Toast.LENGTH_LONG);
					}else{
						CommonUtil.showToast(mContext, getString(R.string.imm_get_data_from_fail), Toast.LENGTH_LONG);
					}
				}
			}
		});
	}

	/**
	 * 手机后退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen; held-key repeats have a repeat count
		// above 0 and are ignored here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			comeBack();
		}
		// Every back event returns true, including repeats, so the default back handling never
		// runs; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
