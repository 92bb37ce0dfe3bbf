/*
 * Shows the signed-in user's profile and lets them edit nickname, email and password. processLogic
 * reads the user id, login name, user type and enterprise name from shared preferences and sets
 * which rows are visible. It then asks the server for the profile and fills the fields in the
 * callback. It relies on loadViewLayout having set mContext and on findViewById having bound the
 * views. The edit button checks the input, skips the request when nothing changed, and otherwise
 * sends an edit request whose 200 reply updates preferences and the cached values.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.weldetix.parser.UserSet_GetParser;
import cn.com.weldetix.utils.StringUtils;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.UserSetData;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.TreeMap;

/**
 * 用户资料管理
 */
public class UserInfoSettingActivity extends BaseActivity {

	private TitleBarView mTitleBarView;
	private Context mContext;
	private String username;
	/**
	 * user_email, user_nickname and user_pass hold the last values known from the server or from a
	 * successful save. isEquals compares the input against them to detect an unchanged form.
	 */
	private String user_email;
	private String user_nickname;
	private String user_pass;
	private int userId;
	private SharedPreferences sp;
	private EditText user_info_email;
	private EditText user_info_nickname;
	private EditText user_info_pass;
	private TextView user_info_username;
	private TextView user_info_banlance;
	private LinearLayout tab_user_info_banlance;
	private Button edit_userinfo_btn;
	
	private TextView user_info_orgname;
	/**企业名称**/
	private String enterprisename;
	private View 	user_info_line;
	
	/**
	 * Read from preferences with -1 as the default. The value 1 selects the layout with an org
	 * number and no balance row, and the user@org display of the login name.
	 */
	private int userType;
	private LinearLayout user_info_setting_userinfo_orgnumber_layout;
	private LinearLayout user_info_setting_userinfo_orgname_layout;
	private TextView user_info_setting_userinfo_orgnumber;
	private View user_info_setting_userinfo_orgnumber_view;
	private View user_info_setting_userinfo_orgname_view;
	
	
	/**
	 * Starting the cached values as empty strings keeps isEquals from comparing against null
	 * before the profile loads. Because validation rejects empty input, any submitted form differs
	 * from them.
	 */
	public UserInfoSettingActivity() {
		user_pass = "";
		user_email = "";
		user_nickname = "";
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: password empty,
	 * email empty, email format, nickname empty, nickname special characters, then password
	 * characters. A form equal to the cached values returns silently with no request.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_userinfo_btn:
			String pass = user_info_pass.getText().toString().trim();
			String email = user_info_email.getText().toString().trim();
			String nickname = user_info_nickname.getText().toString().trim();
			
			if(pass == null || "".equals(pass)){
				CommonUtil.showToast(mContext, R.string.setting_userinfo_pass_isnull, Toast.LENGTH_LONG);
				return;
			}else{
				if(email == null || "".equals(email)){
					CommonUtil.showToast(mContext, R.string.setting_userinfo_email_isnull, Toast.LENGTH_LONG);
					return;
				}else{
					if (!StringUtils.isEmail(email)) {
						CommonUtil.showToast(mContext, R.string.setting_userinfo_email_error, Toast.LENGTH_LONG);
						return;
					} else {
						if (nickname == null || "".equals(nickname)) {
							CommonUtil.showToast(mContext, R.string.setting_userinfo_nickname_isnull, Toast.LENGTH_LONG);
							return;
						} else {
							if (StringUtils.isSpecialChar(nickname)) {
								CommonUtil.showToast(mContext, R.string.setting_userinfo_nickname_not_specialcharl, Toast.LENGTH_LONG);
								return;
							} else {
								//校验密码
								if(!StringUtils.isNumberOrChar(pass)){
									CommonUtil.showToast(this, getString(R.string.login_pass_is_only_number_or_char), Toast.LENGTH_LONG);
					                return;
								}else if(isEquals(pass,email,nickname)){
									return;
								}else{
									this.saveUserInfo(pass,nickname,email);
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		user_info_username = (TextView) findViewById(R.id.user_info_username);
		user_info_banlance = (TextView) findViewById(R.id.user_info_banlance);
		user_info_nickname = (EditText) findViewById(R.id.user_info_nickname);
		user_info_pass = (EditText) findViewById(R.id.user_info_pass);
		user_info_email = (EditText) findViewById(R.id.user_info_email);
		edit_userinfo_btn = (Button) findViewById(R.id.edit_userinfo_btn);
		tab_user_info_banlance = (LinearLayout) findViewById(R.id.tab_user_info_banlance);
		user_info_line = (View) findViewById(R.id.user_info_line);
		
		user_info_orgname = (TextView) findViewById(R.id.user_info_orgname);
		
		user_info_setting_userinfo_orgnumber = (TextView) findViewById(R.id.user_info_setting_userinfo_orgnumber);
		user_info_setting_userinfo_orgnumber_view = (View) findViewById(R.id.user_info_setting_userinfo_orgnumber_view);
		user_info_setting_userinfo_orgnumber_layout = (LinearLayout) findViewById(R.id.user_info_setting_userinfo_orgnumber_layout);
		user_info_setting_userinfo_orgname_layout = (LinearLayout) findViewById(R.id.user_info_setting_userinfo_orgname_layout);
		user_info_setting_userinfo_orgname_view = (View) findViewById(R.id.user_info_setting_userinfo_orgname_view);
		
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_edit_user_info);
		mContext = this;
	}
	
	@Override
	protected void processLogic() {
		// A missing userId falls back to 0 and is still sent to the server as "0".
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		username = sp.getString("loginname", "");
		userType = sp.getInt("userType", -1);
		enterprisename = sp.getString("enterprisename", "");
		// The org-name row is hidden for every user type, even though its text is set below.
		user_info_setting_userinfo_orgname_layout.setVisibility(View.GONE);
		user_info_setting_userinfo_orgname_view.setVisibility(View.GONE);
		// Type 1 hides the balance row and its divider. Every other type hides the org-number row
		// and its divider instead.
		if(userType == 1){
			tab_user_info_banlance.setVisibility(View.GONE);
			user_info_line.setVisibility(View.GONE);
		}else{
			user_info_setting_userinfo_orgnumber_layout.setVisibility(View.GONE);
			user_info_setting_userinfo_orgnumber_view.setVisibility(View.GONE);
		}
		user_info_orgname.setText(enterprisename);
		Request request = new Request();
		request.jsonParser = new UserSet_GetParser();
		request.requestDataMap = new TreeMap<String, String>();
		request.context = context;
		request.requestDataMap.put("userId", "" + userId);
		request.requestUrl = R.string.api_method_user_get;
		closeProgressDialog();
		// The fields are filled only when the parsed reply is non-null with code 200. A stored
		// email is replaced only by a non-null server email, so a missing email leaves the
		// previous value.
		getDataFromServer(request, new DataCallback<UserSetData>() {
			@Override
			public void processData(UserSetData paramObject, boolean paramBoolean) {
				if(paramObject != null && paramObject.code == 200){
					user_nickname = paramObject.nickname;
					user_pass = paramObject.password;
					user_info_nickname.setText(user_nickname);
					if (paramObject.email != null) {
						user_email = paramObject.email;
					}
					user_info_email.setText(user_email);
					user_info_pass.setText(user_pass);
					// The login name from preferences wins. The server's username is shown only
					// when the stored name is empty.
					if (username == null || username.equals("")) {
						user_info_username.setText(paramObject.username);
					} else {
						user_info_username.setText(username);
					}
					// For type 1, a name such as "acme|alice" splits on the pipe and is shown as
					// "alice@acme". The part before the first pipe becomes the domain.
					if(userType == 1 && user_info_username.getText().toString().contains("|")){
						String[] arrayUserName = user_info_username.getText().toString().split("\\|");
						user_info_username.setText(arrayUserName[1]+"@"+arrayUserName[0]);
					}
					user_info_banlance.setText("￥" + paramObject.balance + "");
					String usernumber = paramObject.usernumber;
					// When the first '0' is not at index 0, it is set off with spaces. For
					// example, "12305" has its first '0' at index 3 and becomes "123 0 5". A
					// number that starts with '0', or has no '0' at all (index -1), is shown
					// unchanged.
					if(usernumber.indexOf("0",0) > 0){//不是以0开始的参会号码
						usernumber = usernumber.substring(0, usernumber.indexOf("0",0))
								+" 0 "+usernumber.substring(usernumber.indexOf("0",0)+1, usernumber.length());
					}
					user_info_setting_userinfo_orgnumber.setText(usernumber);
				}
			}
		});
		user_pass = user_info_pass.getText().toString().trim();
		user_email = user_info_email.getText().toString().trim();
		user_nickname = user_info_nickname.getText().toString().trim();
	}

	@Override
	protected void setListener() {
		edit_userinfo_btn.setOnClickListener(this);
	}
	
	/**
	 * The non-short-circuit & evaluates all three equals calls. The result is true only when the
	 * password, email and nickname all match the cached values exactly. The input is already
	 * trimmed by onClick.
	 */
	private boolean isEquals(String pass,String email,String nickname){
		if(pass.equals(user_pass) & email.equals(user_email) & nickname.equals(user_nickname)){
			return true;
		}else{
			return false;
		}
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.setting_userinfo_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserInfoSettingActivity.this.finish();
			}
		});
	}
	
	/**
	 * The parameters are final so the callback can write them to preferences and to the cached
	 * fields once the server confirms the edit.
	 */
	private void saveUserInfo(final String pass,final String nickname ,final String email){
		Request request = new Request();
		request.jsonParser = new IntegerParser();
		request.requestDataMap = new TreeMap<String, String>();
		request.context = context;
		request.requestUrl = R.string.api_method_user_edit;
		request.requestDataMap.put("userId", ""+userId);
		request.requestDataMap.put("nickname", nickname);
		request.requestDataMap.put("email", email);
		request.requestDataMap.put("password", pass);
		getDataFromServer(request, new DataCallback<Integer>() {
			@Override
			public void processData(Integer paramObject, boolean paramBoolean) {
				// Only a parsed integer of 200 counts as success. Any other reply or a null leaves
				// preferences and the cached values untouched, so isEquals still compares against
				// the old values.
				if(paramObject != null && 200 == paramObject){
					// commit writes synchronously. Updating the cached fields afterwards makes an
					// identical resubmission return silently in onClick.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("email",email);
					editor.putString("password",pass);
					editor.putString("nickname",nickname);
					editor.commit();
					user_pass = pass;
					user_email = email;
					user_nickname = nickname;
					CommonUtil.showToast(mContext, R.string.setting_ok,
							Toast.LENGTH_LONG);
				}
			}
			
		});
	}
}
