/*
 * Second registration step: checks the SMS code the user types against the code carried over from
 * RegisterActivity or refreshed by a resend, then registers the number and password with the
 * server. A 60-second MyCount countdown keeps the resend button disabled and relabels it each
 * second; it starts on entry and again on each resend. On a 200 registration reply the account
 * fields are written to shared preferences and JoinRoomActivity replaces this screen. An SMS
 * content observer is registered on entry and unregistered in onDestroy, where the timer is also
 * cancelled.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.RegisterParser;
import cn.com.lanrator.parser.StringParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SmsContent;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.RegisterVo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.StringVo;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.TreeMap;

/**
 * 注册第二步，验证短信代码。
 * 
 */
public class RegisterVerifyActivity extends BaseActivity {

	private Context mContext;
	private TitleBarView mTitleBarView;
	/**
	 * Expected code. It starts as the intent extra and is replaced only when a resend returns
	 * status 200, so a failed resend keeps the previous value.
	 */
	private String verifycode;
	private Button verify_get_next;
	private String mphone;
	private EditText et_verifycode, et_loginpass;
	private Button reg_btn;
	private SmsContent content;
	private SharedPreferences sp;
	/**
	 * Current countdown. Each resend replaces this reference, and onDestroy cancels whichever
	 * timer it holds at that point.
	 */
	private MyCount mc;

	@Override
	public void onClick(View arg0) {
		int viewId = arg0.getId();
		if (viewId == R.id.imm_verify_get_next) {
			verify_get_next.setText(R.string.imm_get_verify_after_sixth);
			verify_get_next.setEnabled(false); // 不可点击
			// 60000 ms in total with 1000 ms ticks gives about one label update per second before
			// onFinish re-enables the button.
			mc = new MyCount(60000, 1000);
			mc.start();// 启动计时
			// 执行发送，获取验证码函数
			getVerifycode();

		} else if (viewId == R.id.imm_reg_btn) {
			String scode = et_verifycode.getText().toString().trim();
			String loginpass = et_loginpass.getText().toString().trim();
			// The checks run in order: empty code, empty password, then code mismatch. The first
			// failure shows its toast and no request is sent.
			if (scode == null || "".equals(scode)) {
				CommonUtil.showToast(mContext, getString(R.string.imm_verify_code_isnull), Toast.LENGTH_LONG);
				return;
			}
			if (loginpass == null || "".equals(loginpass)) {
				CommonUtil.showToast(mContext, getString(R.string.imm_user_login_pass_isnull),
						1);
				return;
			}

			// This is an exact, case-sensitive match. If no code was ever received, verifycode is
			// null and every entry fails here.
			if (!scode.equals(verifycode)) {
				CommonUtil.showToast(mContext, getString(R.string.imm_verify_code_error), Toast.LENGTH_LONG);
				return;
			}

			sendRegToServer(mphone, loginpass);

		}
	}

	private void getVerifycode() {
		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.imm_api_method_verifycode_get;
		request.jsonParser = new StringParser();
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		requestDataMap.put("mphone", mphone);
		request.requestDataMap = requestDataMap;
		getDataFromServer(request, new DataCallback<StringVo>() {

			@Override
			public void processData(StringVo paramObject, boolean paramBoolean) {
				if (paramObject != null) {
					int status = paramObject.status;
					String verifyCode = paramObject.returnInfo;
					if (status == 200) {
						verifycode = verifyCode;// 获取验证码

					} else {
						if (400 == status) {
							CommonUtil.showInfoDialog(mContext, getString(R.string.imm_user_is_reg));
						} else {
							CommonUtil.showInfoDialog(mContext, getString(R.string.imm_get_data_from_fail));
						}
						return;
					}
				}
			}
		});
	}

	private void sendRegToServer(final String mphone, final String password) {
		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.imm_api_method_user_register_rt;
		request.jsonParser = new RegisterParser();
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		requestDataMap.put("mphone", mphone);
		// The registration request always sends an empty email alongside the number and password.
		requestDataMap.put("email", "");
		requestDataMap.put("password", password);
		request.requestDataMap = requestDataMap;
		getDataFromServer(request, new DataCallback<RegisterVo>() {

			@Override
			public void processData(RegisterVo paramObject, boolean paramBoolean) {
				if (paramObject != null) {
					int status = paramObject.status;
					long userId = paramObject.userId;
					if (200 == status) { // 注册成功
						SharedPreferences.Editor edit = sp.edit();
						// The long userId is narrowed to int for storage, so only ids within int
						// range are kept unchanged.
						edit.putInt("userId", (int) userId);
						edit.putString("loginname", mphone);
						edit.putString("username", mphone);
						edit.putString("password", password);
						edit.putString("nickname", mphone);
						edit.putString("email", "");
						edit.putString("mphone", mphone);
						// commit writes synchronously, so the preferences are saved before the
						// next screen is started.
						edit.commit();

						Intent intent = new Intent(mContext, JoinRoomActivity.class);
						startActivity(intent);
						finish();
					} else {
						CommonUtil.showInfoDialog(mContext, getString(R.string.imm_reg_faild));
					}
				}
			}
		});
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.imm_title_bar);
		verify_get_next = (Button) findViewById(R.id.imm_verify_get_next);
		et_verifycode = (EditText) findViewById(R.id.imm_verifycode);
		et_loginpass = (EditText) findViewById(R.id.imm_loginpass);
		reg_btn = (Button) findViewById(R.id.imm_reg_btn);
		initTitle();
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.imm_reg_verify_title);
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleComeBack(0);
		mTitleBarView.setComeBackOnclickListener(comeBackOnclickListener);

	}

	/**
	 * Back from the title bar starts a fresh RegisterActivity and finishes this one, rather than
	 * only finishing.
	 */
	private View.OnClickListener comeBackOnclickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// 返回前一个页面
			Intent intent = new Intent(mContext, RegisterActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.imm_activity_register_verify);
		mContext = this;
	}

	@Override
	protected void processLogic() {
		verifycode = getIntent().getStringExtra(
				RegisterActivity.verifycodeExtra);
		mphone = getIntent().getStringExtra(RegisterActivity.regMphoneExtra);
		// The button is disabled on entry because the previous screen has just requested a code;
		// the timer re-enables it after a minute.
		verify_get_next.setEnabled(false); // 不可点击
		mc = new MyCount(60000, 1000);
		mc.start();// 启动计时
		sp = SpUtil.getSharePerference(mContext);
		content = new SmsContent(this, new Handler(), et_verifycode);
		this.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);

	}

	@Override
	protected void setListener() {
		verify_get_next.setOnClickListener(this);
		reg_btn.setOnClickListener(this);
	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		} // 倒计时
		@Override
		public void onFinish() {
			// 如果计时器正常结束，1分钟后会执行这里
			verify_get_next.setText(R.string.imm_get_verify_agin);
			verify_get_next.setEnabled(true);
		}
		/**
		 * Integer division truncates the seconds: 59400 ms left shows as 59 followed by the suffix
		 * string.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// 在1分钟内，这里会每1秒钟执行一次
			verify_get_next.setText(millisUntilFinished / 1000
					+ getString(R.string.imm_get_verify_after_puffix));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in processLogic. Cancelling mc stops onTick and onFinish
		// from touching the button after the activity is gone.
		this.getContentResolver().unregisterContentObserver(content);
		if (mc != null) {
			mc.cancel();
		}
	}

}
