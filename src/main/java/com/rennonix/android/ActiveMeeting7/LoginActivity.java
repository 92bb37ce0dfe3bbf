/*
 * Collects a username and password, checks them locally, rewrites organisation-style names, and
 * posts them with the push client id to the login API. The BaseActivity hooks build the screen:
 * loadViewLayout sets the layout and window flags, findViewById binds the views and title bar,
 * processLogic opens the shared preferences and refills the last username, and setListener routes
 * clicks to onClick. onClick stores userType and enterprisename, and the login callback reads them
 * later. A 200 reply writes the user profile into the preferences and closes the screen; other
 * status codes become toasts.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.weldetix.parser.LoginParser;
import cn.com.weldetix.utils.PushUtils;
import cn.com.weldetix.utils.StringUtils;
import cn.com.weldetix.view.TitleBarViewWhite;
import cn.com.weldetix.vo.LoginInfo;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.TreeMap;

/**
 * [登录界面] <br/>
 *
 */
public class LoginActivity extends BaseActivity {

    private Button mLogin;
    private EditText et_username;
    private EditText et_password;
    private TextView mTextViewURL;
    private TextView tv_reg;// 去注册
    private Context mContext;
    private SharedPreferences sp;
    private TitleBarViewWhite mTitleBarView;
    private Button register;
    private LinearLayout forget_pass_ll;
    private LinearLayout reg_ll;
    private TextView tv_login_version;
    private int userType = 0;// 用户类型（0个人：参会成员   1企业：主持人）

    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	if (id == R.id.login) {
	            String username = et_username.getText().toString().trim();
	            String pass = et_password.getText().toString().trim();
	            // Checks run in order and stop at the first failure: empty username, empty
	            // password, a password rejected by StringUtils.isNumberOrChar, then the
	            // organisation-name rewrite.
	            if(username==null||"".equals(username)){
	            	CommonUtil.showToast(this, getString(R.string.login_username_isnull), Toast.LENGTH_LONG);
	            	return;
	            }else if(pass==null||"".equals(pass)){
	            	CommonUtil.showToast(this, getString(R.string.login_pass_isnull), Toast.LENGTH_LONG);
	            	return;
	            }else if(!StringUtils.isNumberOrChar(pass)){
	            	CommonUtil.showToast(this, getString(R.string.login_pass_is_only_number_or_char), Toast.LENGTH_LONG);
	            	return;
	            }else if(!StringUtils.isEmail(username)&&username.contains("@")){// 如果不是邮箱格式并且包含@的组织用户登录，则转换用户名加企业名的格式
	            	// For an input such as "alice@acme" that isEmail rejects, the split gives
	            	// ["alice","acme"], so the server gets "acme|alice", userType is 1 and
	            	// enterprisename is "acme". "a@b@c" splits into three parts, so the name is
	            	// sent unchanged with userType 0.
	            	String str[]=username.split("@");
	            	if(str.length == 2){
	            		username=str[1]+"|"+str[0];
	            		this.userType = 1;
	            		enterprisename = str[1];
	            	}else{
	            		this.userType = 0;
	            	}
	            }else{
            		this.userType = 0;
	            }
	            // The client id is fetched again on every attempt; when it is null the request
	            // leaves out the clientId parameter.
	            clientId = PushUtils.getClientId(mContext);
	            LoginFromServer(username,pass);
    	} else if (id == R.id.title_cfm_btn) {
	        	gotoReg();
    	} else if (id == R.id.tv_reg) {
	        	gotoReg();
    	} else if (id == R.id.reg_ll) {
	        	gotoReg();
    	} else if (id == R.id.forget_pass_ll) {
	        	startActivity(new Intent(mContext,LoginDynamicActivity.class));
        }
    }

    /**
     * The title-bar button, the tv_reg text and the reg_ll row all lead to this one method.
     */
    private void gotoReg(){
    	// 注册页面
    	startActivity(new Intent(mContext,RegisterActivity.class));
    }
    	
    	
    /** 登录参数 **/
    private String clientId;// 推送客户端id

    
    @Override
    protected void findViewById() {
        mLogin = (Button) findViewById(R.id.login);
        et_username = (EditText) findViewById(R.id.username);
        et_password = (EditText) findViewById(R.id.password);
        mTextViewURL = (TextView) findViewById(R.id.tv_forget_password);
        tv_reg       = (TextView) findViewById(R.id.tv_reg);
        mTitleBarView   = (TitleBarViewWhite) findViewById(R.id.title_bar);
        register        = (Button)mTitleBarView.findViewById(R.id.title_cfm_btn);
        forget_pass_ll  = (LinearLayout)findViewById(R.id.forget_pass_ll);
        reg_ll          = (LinearLayout) findViewById(R.id.reg_ll);
        tv_login_version= (TextView)findViewById(R.id.tv_login_version);
        initTitle();
    }
    
    @Override
    protected void loadViewLayout() {
    	mContext = this;
        setContentView(R.layout.activity_login);
        this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设置屏幕常亮
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void processLogic() {
    	// Needs findViewById to have already bound tv_login_version and et_username. The same
    	// preferences are written by the login callback.
    	sp = SpUtil.getSharePerference(mContext);
    	tv_login_version.setText(getString(R.string.setting_version)+CommonUtil.getAppVersionName(this));
    	// login_username holds the text as the user typed it, so an organisation login is refilled
    	// as "alice@acme", not the rewritten "acme|alice".
    	et_username.setText(sp.getString("login_username", ""));
    }

    @Override
    protected void setListener() {
        mLogin.setOnClickListener(this);
        register.setOnClickListener(this);
        tv_reg.setOnClickListener(this);
        reg_ll.setOnClickListener(this);
        forget_pass_ll.setOnClickListener(this);

    }

    
  //顶部条返回键监听
  		private View.OnClickListener comeBackClickListener = new View.OnClickListener() {
  			public void onClick(View v) {
  				comeback();
  			}
  		};
  		
    /**
	 * 初始化标题
	 */
	private void initTitle() {
		mTitleBarView.setVisibility(View.VISIBLE);
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.login_memu_title);
		mTitleBarView.setComeBackOnclickListener(comeBackClickListener);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}
	
	/** 企业名*/
	String enterprisename = "";
    
    /**
     * [登录服务器]<br/>
     * @param username	用户名
     * @param password	密码
     */
	private void LoginFromServer(String username, final String password) {
		Request request = new Request();
		request.context = mContext;
		// TreeMap keeps the request parameters sorted by key.
		TreeMap<String, String> paramMap = new TreeMap<String, String>();
		paramMap.put("username", username);
		paramMap.put("password", password);
		if(clientId!=null){
			paramMap.put("clientId", clientId);
		}
		request.requestDataMap = paramMap;
		request.jsonParser = new LoginParser();
		request.requestUrl = R.string.api_method_login;
		// LoginParser turns the reply into a LoginInfo. A null result leaves status at 0, which
		// falls through to the generic failure toast.
		getDataFromServer(request, new DataCallback<LoginInfo>() {
			@Override
			public void processData(LoginInfo loginInfo, boolean arg1) {
				int status = 0;
				if(loginInfo!=null){
					status = loginInfo.requestCode;
				}
				if (status == 200) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("userId", loginInfo.userId);
					editor.putString("loginname",loginInfo.loginname);
					editor.putString("username",loginInfo.username);
					editor.putString("password",loginInfo.password);
					editor.putString("nickname",loginInfo.nickname);
					editor.putString("email",loginInfo.mailaddr);
					editor.putString("mphone",loginInfo.mphone);
					// Organisation logins also store the org fields and the enterprise name
					// captured in onClick. Personal logins write an empty enterprisename so an
					// earlier organisation value does not remain. userType is written only in the
					// organisation branch.
					if(userType == 1){
						editor.putInt("userType",1);
						editor.putString("orgloginname",loginInfo.loginname);
						editor.putString("enterprisename",enterprisename);
						editor.putString("orgnumber",loginInfo.orgnumber);
						editor.putString("usernumber",loginInfo.usernumber);
					}else{
						editor.putString("enterprisename","");
					}
					// 保存登录用户名
					editor.putString("login_username", et_username.getText().toString().trim());
					// commit writes synchronously, so the values are stored before the screen
					// closes.
					editor.commit();
					LoginActivity.this.finish();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			comeback();
		}
		// Returns true for every back-key event, consuming it so the default handling does not
		// also act on it; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	private void comeback() {
		finish();
	}
	}
