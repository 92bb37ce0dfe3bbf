/*
 * Second step of password-less login: checks the code the user enters against the codes sent so
 * far, sets a new password, then logs in with it. processLogic reads the first code and the
 * username from the intent and starts a 60-second countdown that keeps the resend button disabled.
 * It also registers an SmsContent observer on the SMS provider, bound to the code field. onDestroy
 * cancels the timer and unregisters that observer. Each resend adds the new code to verifycode, so
 * any code sent while this screen is open is accepted. A valid form calls editPass, and a 200
 * reply from it triggers LoginFromServer, which saves the profile and opens JoinRoomActivity.
 */
package com.rennonix.android.ActiveMeeting7;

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

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.weldetix.parser.DynamicLoginParser;
import cn.com.weldetix.parser.LoginParser;
import cn.com.weldetix.utils.SmsContent;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.DynamicLoginVo;
import cn.com.weldetix.vo.LoginInfo;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.TreeMap;

/**
 * [动态密码] 登录界面 
 *
 */
public class LoginDynamicVerifyActivity extends BaseActivity {

	private Button pass_verify_get_next;
	private Button dy_login_btn;
    private Context mContext;
    private EditText pass_verifycode;
    private EditText pass_new;
    private EditText pass_new_cfg;
    private SharedPreferences sp;
    private SmsContent content;
	private TitleBarView mTitleBarView;
	/**
	 * Comma-separated list of every code received, e.g. "1234" from the intent, then "1234,5678,"
	 * after one resend.
	 */
	private String verifycode;
	/**
	 * Username from the previous screen, used both for resending codes and for the password
	 * change.
	 */
	private String username;
	private MyCount mCount;


    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	if (id == R.id.pass_verify_get_next) {
				pass_verify_get_next.setText(R.string.get_verify_after_sixth);
				pass_verify_get_next.setEnabled(false);
				// The running timer is cancelled before a new one replaces it, so two timers never
				// update the button at once.
				if (mCount != null) {
					mCount.cancel();
				}
				mCount = new MyCount(60000, 1000);
				mCount.start();
				getDynamicPass();

    	} else if (id == R.id.dy_login_btn) {
				// 检查验证码是否输入正确 和  密码是否与重复密码一样
	            String code = pass_verifycode.getText().toString().trim();
	            String newpass = pass_new.getText().toString().trim();
	            String newcfgpass = pass_new_cfg.getText().toString().trim();
	            if(code==null||"".equals(code)){
	            	CommonUtil.showToast(mContext, getString(R.string.verify_code_isnull), Toast.LENGTH_LONG);
	            	return;
	            }
	            // 已发送的验证码以逗号分隔，需整段匹配
	            if(!code.equals(verifycode)&&(verifycode==null||!("," + verifycode + ",").contains("," + code + ","))){
	            	CommonUtil.showToast(mContext, getString(R.string.verify_code_error), Toast.LENGTH_LONG);
	            	return;
	            }else if(newpass==null||"".equals(newpass)){
	            	CommonUtil.showToast(mContext, getString(R.string.dy_login_pass_new_isnull), Toast.LENGTH_LONG);
	            	return;
	            }else if(newcfgpass==null||"".equals(newcfgpass)){
	            	CommonUtil.showToast(mContext, getString(R.string.dy_login_pass_new_cfg_isnull), Toast.LENGTH_LONG);
	            	return;
	            }else if(!newpass.equals(newcfgpass)){
	            	CommonUtil.showToast(mContext, getString(R.string.dy_login_pass_new_cfg_not), Toast.LENGTH_LONG);
	            	return;
	            }else{
	            	editPass(username,newcfgpass);
	            }
		}
    }

    @Override
    protected void findViewById() {
    	pass_verify_get_next = (Button) findViewById(R.id.pass_verify_get_next);
    	dy_login_btn          = (Button)findViewById(R.id.dy_login_btn);
    	pass_verifycode      = (EditText) findViewById(R.id.pass_verifycode);
		pass_new      = (EditText) findViewById(R.id.pass_new);
		pass_new_cfg       = (EditText) findViewById(R.id.pass_new_cfg);
		mTitleBarView   = (TitleBarView) findViewById(R.id.title_bar);
		initTitle();
    }
    
    @Override
    protected void loadViewLayout() {
    	mContext = this;
        setContentView(R.layout.activity_login_dynamic_verify);
    }

    @Override
    protected void processLogic() {
    	verifycode =  getIntent().getStringExtra(LoginDynamicActivity.DYNAMIC_FIND_PASS);
    	username  =  getIntent().getStringExtra(LoginDynamicActivity.DYNAMIC_FIND_USER);
        // Resend starts disabled because the previous screen has just had a code sent.
        pass_verify_get_next.setEnabled(false);
        mCount = new MyCount(60000, 1000);
        mCount.start();
    	sp = SpUtil.getSharePerference(mContext);
        content = new SmsContent(this,new Handler(), pass_verifycode);
        getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, content);

    }

    @Override
    protected void setListener() {
		pass_verify_get_next.setOnClickListener(this);
		dy_login_btn.setOnClickListener(this);

    }
    
    private View.OnClickListener comeBackOnclickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			
		}
	};
    
    /**
	 * 初始化标题
	 */
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.dy_setting_title);
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(comeBackOnclickListener);
	}
    
    
    /**
     * 获取动态密码
     */
	private void getDynamicPass() {
		Request request = new Request();
		request.context = LoginDynamicVerifyActivity.this;
		request.requestUrl = R.string.api_method_user_send_dynamic_pass;
		request.jsonParser = new DynamicLoginParser();
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("username",this.username);
		request.requestDataMap = params;
		getDataFromServer(request, new DataCallback<DynamicLoginVo>() {
			@Override
			public void processData(DynamicLoginVo loginVo, boolean isSuccess) {
				if (loginVo != null) {
					int requestCode = loginVo.status;
					String dynamicpass = loginVo.dynamicPass;
					if (requestCode ==   200) {
						// Example: a null or empty list becomes "5678,", and "1234" becomes
						// "1234,5678,". Empty entries from the trailing commas never match,
						// because an empty code is rejected before the comparison.
						if(verifycode!=null&&!"".equals(verifycode)){
							verifycode = verifycode + "," + dynamicpass + ",";
						}else{
							verifycode = dynamicpass + ",";
						}
					}else if(400 == requestCode){
						CommonUtil.showToast(mContext, getString(R.string.dy_login_user_iserror),Toast.LENGTH_LONG);
					} else {
						CommonUtil.showToast(mContext, getString(R.string.get_data_from_fail),Toast.LENGTH_LONG);
					}
				}	
			}
		});
	}
	
	/**
     * 修改密码
     */
	private void editPass(final String username, final String pass) {
		Request request = new Request();
		request.context = LoginDynamicVerifyActivity.this;
		request.requestUrl = R.string.api_method_user_edit_pass;
		request.jsonParser = new IntegerParser();
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("username",username);
		params.put("pass",pass);
		request.requestDataMap = params;
		getDataFromServer(request, new DataCallback<Integer>() {
			@Override
			public void processData(Integer stats, boolean isSuccess) {
				// A null result shows nothing; any integer other than 200 shows the failure toast.
				if (stats != null) {
					if (200 ==  stats.intValue()) {
						CommonUtil.showToast(mContext, getString(R.string.dy_edit_pass_ok),Toast.LENGTH_LONG);
						// Logs in with the new password at once; finish is called without waiting
						// for the login reply.
						LoginFromServer(username, pass);
						LoginDynamicVerifyActivity.this.finish();
					}else {
						CommonUtil.showToast(mContext, getString(R.string.dy_edit_pass_fail),Toast.LENGTH_LONG);
					}
				}	
			}
		});
	}
	
	
	/**
     * [登录服务器]<br/>
     * @param username	用户名
     * @param password	密码
     */
	private void LoginFromServer(String username, final String password) {
		Request request = new Request();
		request.context = mContext;
		TreeMap<String, String> paramMap = new TreeMap<String, String>();
		paramMap.put("username", username);
		paramMap.put("password", password);
		request.requestDataMap = paramMap;
		request.jsonParser = new LoginParser();
		request.requestUrl = R.string.api_method_login;
		getDataFromServer(request, new DataCallback<LoginInfo>() {
			@Override
			public void processData(LoginInfo loginInfo, boolean arg1) {
				int status = 0;
				if(loginInfo!=null){
					status = loginInfo.requestCode;
				}
				if (status == 200) {
					// Unlike LoginActivity, this writes no userType, enterprise or login_username
					// keys.
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("userId", loginInfo.userId);
					editor.putString("loginname",loginInfo.loginname);
					editor.putString("username",loginInfo.username);
					editor.putString("password",loginInfo.password);
					editor.putString("nickname",loginInfo.nickname);
					editor.putString("email",loginInfo.mailaddr);
					editor.putString("mphone",loginInfo.mphone);
					editor.commit();
					// On success the user goes straight to the join-room screen.
					Intent intent = new Intent(mContext, JoinRoomActivity.class);
					startActivity(intent);
					LoginDynamicVerifyActivity.this.finish();
				} else if (status == 405) {
					CommonUtil.showToast(mContext, getString(R.string.login_password_error),Toast.LENGTH_LONG);
				} else if(status == 400){
					CommonUtil.showToast(mContext, getString(R.string.login_user_notexist),Toast.LENGTH_LONG);
				} else if(status == 406||status==407){
					CommonUtil.showToast(mContext, getString(R.string.login_user_isnotvalid),Toast.LENGTH_LONG);
				}else {
					CommonUtil.showToast(mContext, getString(R.string.get_data_from_fail),Toast.LENGTH_LONG);
				}
			}
		});
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCount != null) {
			mCount.cancel();
		}
		getContentResolver().unregisterContentObserver(content);
	}
	/*
	 * 
	 * 定义一个倒计时的内部类
	 */
	class MyCount extends CountDownTimer {
		/**
		 * Both values are in milliseconds; this activity uses 60000 and 1000, which gives one tick
		 * per second for sixty seconds.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button becomes clickable again with the retry label.
			pass_verify_get_next.setText(R.string.get_verify_agin);
			pass_verify_get_next.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division turns 59400 ms into 59, which is shown before the suffix string.
			pass_verify_get_next.setText((millisUntilFinished / 1000)
					+ getString(R.string.get_verify_after_puffix));
		}
	}
}
