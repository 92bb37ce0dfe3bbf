/*
 * First step of password-less login. It takes a username, asks the server to send a dynamic
 * password for it, and on success opens LoginDynamicVerifyActivity with the returned code and
 * username. These travel in the extras named by the two public keys. The BaseActivity hooks bind
 * the layout, the title bar and one login button, and only that button is routed to onClick.
 * Failures show a toast and leave the screen open for another try.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.weldetix.parser.DynamicLoginParser;
import cn.com.weldetix.view.TitleBarViewWhite;
import cn.com.weldetix.vo.DynamicLoginVo;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.TreeMap;

/**
 * [动态密码] 登录界面 
 *
 */
public class LoginDynamicActivity extends BaseActivity {

    private Button dy_login_btn;
    private Context mContext;
    private EditText dy_login_username;
    private EditText dy_login_pass;
    private Button dy_login_getpass_btn;
    private SharedPreferences sp;
    private TitleBarViewWhite mTitleBarView;

    @Override
    public void onClick(View v) {
    	if (v.getId() == R.id.dy_login_btn) {
				// Kept in a field so getDynamicPass can read it when it builds the request.
				usernameEd = dy_login_username.getText().toString().trim();
				if(usernameEd==null||"".equals(usernameEd)){
		            	CommonUtil.showToast(mContext, getString(R.string.dy_login_user_isnull), Toast.LENGTH_LONG);
		            	return;
		        }
				getDynamicPass();
		}
    }

    @Override
    protected void findViewById() {
    	dy_login_username = (EditText) findViewById(R.id.dy_login_username);
		dy_login_btn      = (Button)findViewById(R.id.dy_login_btn);
		mTitleBarView   = (TitleBarViewWhite) findViewById(R.id.title_bar);
    }
    
    @Override
    protected void loadViewLayout() {
    	mContext = this;
        setContentView(R.layout.activity_login_dynamic);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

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
		mTitleBarView.setTitleText(R.string.dy_login_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comeBack();
				
			}
		});
	}
	
	private void comeBack() {
		finish();
	}

	@Override
    protected void setListener() {
		dy_login_btn.setOnClickListener(this);

    }
    
    private String dynamicPass;
	private String userPass;
	private String usernameEd;
	private String passEd;
	private String username;
    /**
     * Extra keys shared with LoginDynamicVerifyActivity, which reads them in its processLogic.
     */
    public static final String DYNAMIC_FIND_PASS     = "dynamic.find.pass";
    public static final String DYNAMIC_FIND_USER     = "dynamic.find.username";
    
    
    /**
     * 获取动态密码
     */
	private void getDynamicPass() {
		Request request = new Request();
		request.context = LoginDynamicActivity.this;
		request.requestUrl = R.string.api_method_user_send_dynamic_pass;
		request.jsonParser = new DynamicLoginParser();
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("username",usernameEd);
		request.requestDataMap = params;
		getDataFromServer(request, new DataCallback<DynamicLoginVo>() {
			@Override
			public void processData(DynamicLoginVo loginVo, boolean isSuccess) {
				// A null reply shows nothing; no toast appears.
				if (loginVo != null) {
					int requestCode = loginVo.status;
					String userpass = loginVo.userPass;
					String dynamicpass = loginVo.dynamicPass;
					String username = loginVo.username;
					// Cleared before the status check, so a failed request does not keep a code
					// from an earlier success.
					dynamicPass         = "";
					if (requestCode ==   200) {
						dynamicPass = dynamicpass;
						userPass = userpass;
						// The username returned by the server, not the typed one, is passed on.
						// The verify screen uses it to resend codes and to change the password.
						LoginDynamicActivity.this.username = username;
						Intent intent = new Intent(mContext,LoginDynamicVerifyActivity.class);
					 	intent.putExtra(DYNAMIC_FIND_PASS, dynamicPass);
					 	intent.putExtra(DYNAMIC_FIND_USER, LoginDynamicActivity.this.username);
					 	// This screen is not finished, so backing out of the verify screen returns
					 	// here.
					 	mContext.startActivity(intent);
					}else if(400 == requestCode){
						CommonUtil.showToast(mContext, getString(R.string.dy_login_user_iserror),Toast.LENGTH_LONG);
					} else {
						CommonUtil.showToast(mContext, getString(R.string.get_data_from_fail),Toast.LENGTH_LONG);
					}
				}	
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			comeBack();
		}
		// Back-key events are always consumed here after comeBack has finished the activity on the
		// first press.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	
	
}
