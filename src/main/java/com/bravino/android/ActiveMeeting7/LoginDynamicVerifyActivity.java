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

import cn.com.lanrator.parser.DynamicLoginParser;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SmsContent;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.DynamicLoginVo;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.Request;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.Map;
import java.util.TreeMap;

/**
 * Description: 获取验证码完成验证
 * 
 * @Title: LoginDynamicVerifyActivity.java
 */
public class LoginDynamicVerifyActivity extends BaseActivity {

	/**
	 * 上下文引用
	 */
	private Context mContext;

	/**
	 * 标题栏
	 */
	private TitleBarView mTitleBarView;

	/**
	 * 工具SharedPreferences
	 */
	private SharedPreferences sp;

	// 资源引用
	/**
	 * 按钮，重新获取验证码，确定
	 * */
	private Button pass_verify_get_next, dy_login_btn;

	/**
	 * 验证码，新密码，确认密码
	 */
	private EditText pass_verifycode, pass_new, pass_new_cfg;

	/**
	 * 验证码
	 */
	private String verifycode;
	/**
	 * 用户名
	 */
	private String username;
	/**
	 * 短信接收监听
	 */
	private SmsContent content;
	/**
	 * Holds the running countdown so onDestroy can cancel it. The resend button is enabled only by
	 * onFinish, so a new timer is created only after the previous one has ended.
	 */
	private MyCount mCount;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imm_pass_verify_get_next) {
			// 60秒之后可以重新获取
			pass_verify_get_next.setText(R.string.imm_get_verify_after_sixth);// 设置显示的文字
			pass_verify_get_next.setEnabled(false); // 设置按钮不可以点击
			// A 60000 ms total with a 1000 ms interval gives roughly one onTick per second; the
			// button is re-enabled after 60 seconds.
			mCount = new MyCount(60000, 1000);
			mCount.start();
			// The new code is not accepted until the server reply adds it to verifycode.
			getDynamicPass();
		} else if (id == R.id.imm_dy_login_btn) {
			String passverifycode=pass_verifycode.getText().toString().trim();
			String passnew = pass_new.getText().toString().trim();
			String passnewcfg = pass_new_cfg.getText().toString().trim();
			// Checks run in order: code empty, code not in the list, new password empty,
			// confirmation empty, mismatch. Only the first failure shows a toast.
			if (passverifycode == null || "".equals(passverifycode)) {
				CommonUtil.showToast(mContext, getString(R.string.imm_verify_code_isnull), Toast.LENGTH_LONG);
			}else if(!isVerifyCodeValid(passverifycode)){
				CommonUtil.showToast(mContext, getString(R.string.imm_verify_code_error), Toast.LENGTH_LONG);
			} else if (passnew == null || "".equals(passnew)) {
				CommonUtil.showToast(mContext, getString(R.string.imm_dy_login_pass_new_isnull), Toast.LENGTH_LONG);
			} else if (passnewcfg == null || "".equals(passnewcfg)) {
				CommonUtil.showToast(mContext, getString(R.string.imm_dy_login_pass_new_cfg_isnull), Toast.LENGTH_LONG);
			} else if(!passnew.equals(passnewcfg)){
				CommonUtil.showToast(mContext, getString(R.string.imm_dy_login_pass_new_cfg_not), Toast.LENGTH_LONG);
			}else{
				// The account comes from the intent extra, not from any field on this screen.
				editPass(username,passnew);
			}
		}
	}

	@Override
	protected void findViewById() {
		pass_verify_get_next = (Button) findViewById(R.id.imm_pass_verify_get_next);
		dy_login_btn = (Button) findViewById(R.id.imm_dy_login_btn);
		pass_verifycode = (EditText) findViewById(R.id.imm_pass_verifycode);
		pass_new = (EditText) findViewById(R.id.imm_pass_new);
		pass_new_cfg = (EditText) findViewById(R.id.imm_pass_new_cfg);
		mTitleBarView = (TitleBarView) findViewById(R.id.imm_title_bar);
		// initTitle runs here because it needs mTitleBarView, which is assigned just above.
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.imm_activity_login_dynamic_verify);
	}

	@Override
	protected void processLogic() {
		// Seeds the accepted code list with the single code from the first screen. It may be null
		// if the extra is absent, and isVerifyCodeValid then rejects every input.
		verifycode = getIntent().getStringExtra(LoginDynamicActivity.DYNAMIC_FIND_PASS);
		username = getIntent().getStringExtra(LoginDynamicActivity.DYNAMIC_FIND_USER);
		// Starts the same resend lockout as a manual resend, so a code cannot be requested again
		// for 60 seconds after this screen opens.
		pass_verify_get_next.setEnabled(false);
		mCount = new MyCount(60000, 1000);
		mCount.start();
		sp = SpUtil.getSharePerference(mContext);
		//注册短信变化监听
		content =new SmsContent(this, new Handler(),pass_verifycode);
		this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,content); 
	}
	
	@Override
	protected void setListener() {
		pass_verify_get_next.setOnClickListener(this);
		dy_login_btn.setOnClickListener(this);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.imm_dy_setting_title);
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(comeBackOnclickListener);
	}
	/**
	 * 校验输入的验证码是否与已获取的某个验证码完全一致
	 */
	private boolean isVerifyCodeValid(String input) {
		if (verifycode == null) {
			return false;
		}
		// String.split drops trailing empty strings, so "1234,5678," gives "1234" and "5678"; an
		// input of "5678" matches after trim. Matching is exact, so a partial code fails.
		for (String code : verifycode.split(",")) {
			if (code.trim().equals(input)) {
				return true;
			}
		}
		return false;
	}

	private View.OnClickListener comeBackOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * 根据账户获取动态密码
	 */
	private void getDynamicPass() {
		Request requestMD = new Request();
		requestMD.context = this;
		requestMD.requestUrl = R.string.imm_api_method_user_send_dynamic_pass;
		requestMD.jsonParser = new DynamicLoginParser();
		Map<String, String> requestMap = new TreeMap<String, String>();
		requestMap.put("username", username);
		requestMD.requestDataMap = requestMap;
		getDataFromServer(requestMD, new DataCallback<DynamicLoginVo>() {
			@Override
			public void processData(DynamicLoginVo paramObject, boolean paramBoolean) {
				if (paramObject != null) {
					int status=paramObject.status;
					String dynamicPass=paramObject.dynamicPass;
					if(status==200){
						// Example: an initial "1234" plus a new "5678" gives "1234,5678,"; a third
						// "9012" gives "1234,5678,,9012,". The empty element between the doubled
						// commas cannot match, because empty input is rejected before the check.
						if(verifycode!=null && !"".equals(verifycode)){
							verifycode = verifycode+","+dynamicPass+",";
						}else{
							verifycode = dynamicPass+",";
						}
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
	 * 修改密码
	 */
	private void editPass(String username,String newpsss) {
		Request requestMD = new Request();
		requestMD.context = this;
		requestMD.requestUrl = R.string.imm_api_method_user_edit_pass;
		requestMD.jsonParser = new IntegerParser();
		Map<String, String> requestMap = new TreeMap<String, String>();
		requestMap.put("username", username);
		requestMap.put("pass", newpsss);
		requestMD.requestDataMap = requestMap;
		// IntegerParser turns the reply into a plain status code; 200 means the password changed.
		getDataFromServer(requestMD, new DataCallback<Integer>() {
			@Override
			public void processData(Integer paramObject, boolean paramBoolean) {
				if (paramObject != null) {
					int requestCode = paramObject;
					if (200 == requestCode) {// 密码修改成功
						CommonUtil.showToast(mContext, getString(R.string.imm_dy_edit_pass_ok), Toast.LENGTH_LONG);
						//自动登录
						LoginFromServer(username,newpsss);
						//关闭本界面
						finish();
						return;
					}else{
						CommonUtil.showToast(mContext, getString(R.string.imm_dy_edit_pass_fail), Toast.LENGTH_LONG);
					}
				}
			}
		});
	}
	
	/**
	 * 从服务器端获取数据，登录
	 */
	private void LoginFromServer(final String loginName, String password) {
		Request requestMD = new Request();
		requestMD.context = this.mContext;
		Map<String, String> requestMap = new TreeMap<String, String>();
		requestMap.put("username", loginName);
		requestMap.put("password", password);
		requestMD.requestDataMap = requestMap;
		requestMD.jsonParser = new LoginParser();
		requestMD.requestUrl = R.string.imm_api_method_login;
		getDataFromServer(requestMD, new DataCallback<LoginInfo>() {
			@Override
			public void processData(LoginInfo paramObject, boolean paramBoolean) {
				// Starts at 0 so that a null result falls through to the generic failure toast;
				// paramObject is dereferenced only in the 200 branch, where it is known to be
				// non-null.
				int requestCode = 0;
				if (paramObject != null) {
					requestCode = paramObject.requestCode;
				}
				if(200==requestCode){
					// MainActivity reads "userId" from these preferences and skips straight to
					// JoinRoomActivity on later launches; commit writes synchronously.
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("userId", paramObject.userId);
					editor.putString("loginname", paramObject.loginname);
					editor.putString("username", paramObject.username);
					editor.putString("password", paramObject.password);
					editor.putString("nickname", paramObject.nickname);
					editor.putString("email", paramObject.mailaddr);
					editor.putString("mphone", paramObject.mphone);
					editor.commit();
					Intent intent = new Intent(mContext, JoinRoomActivity.class);
					startActivity(intent);
					finish();
				}else if(405==requestCode){
					//用户口令错误
					CommonUtil.showToast(mContext, getString(R.string.imm_login_password_error), Toast.LENGTH_LONG);
				}else if(400==requestCode){
					//用户不存在(未注册激活)
					CommonUtil.showToast(mContext, getString(R.string.imm_login_user_notexist), Toast.LENGTH_LONG);
				}else if(406==requestCode || 407==requestCode){
					//用户过期/停用状态
					CommonUtil.showToast(mContext, getString(R.string.imm_login_user_isnotvalid), Toast.LENGTH_LONG);
				}else{
					//获取数据失败
					CommonUtil.showToast(mContext, getString(R.string.imm_get_data_from_fail), Toast.LENGTH_LONG);
				}
			}
		});
	}
	
	/**
	 * 重新获取验证码倒计时
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the button's label and makes it clickable again; this is the only place
			// that re-enables resend.
			pass_verify_get_next.setText(R.string.imm_get_verify_agin);
			pass_verify_get_next.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 每隔countDownInterval毫秒执行一次
			pass_verify_get_next.setText(millisUntilFinished / 1000 + getString(R.string.imm_get_verify_after_puffix)); // 设置显示的文字
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the same observer instance that processLogic registered.
		this.getContentResolver().unregisterContentObserver(content);
		if (mCount != null) {
			mCount.cancel();
		}
	}
}
