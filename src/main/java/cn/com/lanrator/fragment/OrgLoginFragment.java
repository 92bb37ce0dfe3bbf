/*
 * Shows a department login form and, on success, stores the account in shared preferences and
 * moves to another fragment. onCreateView inflates the layout, binds the views, loads preferences
 * and attaches listeners. The title bar swaps between the person login and this form, and its back
 * button returns to the room list. A valid click joins the department and user names and starts
 * LoginTask. LoginTask sends the credentials, then saves the returned fields or shows a toast for
 * the result code. The click handler and the task share the username, password, username_orguser
 * and Type fields.
 */
package cn.com.lanrator.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.PushUtils;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.bravino.android.ActiveMeeting7.R;

import java.util.TreeMap;

/**
 * 
 * <p>Description: 部门登陆fragment</p>
 *
 */
public class OrgLoginFragment extends Fragment {
	
	/**
	 * Set to the host activity in onCreateView and used for toasts, the dialog, preferences and
	 * the input service.
	 */
	private Context firmContext;
	/**
	 * 本fragment视图
	 */
	private View firmBaseView;
	/**
	 * 标题 
	 */
	private TitleBarView mTitleBarView;
	/**
	 * 部门名字组件
	 */
	private EditText et_firm_name;
	/**
	 * 部门用户名组件
	 */
	private EditText et_firm_username;
	/**
	 * 部门密码组件
	 */
	private EditText et_firm_password;
	/**
	 * 登录按钮
	 */	
	private Button firmLogin;
	/**
	 * 部门名称
	 */
	private String firmName;

	/**
	 * After a valid click this holds the joined "department|user" string that is sent to the
	 * server, not the raw entry.
	 */
	private String username;

	private String password;
	/**
	 * 磁盘对象
	 */
	private SharedPreferences sp;
	/**
	 * 进度条
	 */
	private ProgressDialog progressDialog;
	/**
	 * 版本号显示组件
	 */
	private TextView tv_login_version;
	
	/**
	 * Filled on the background thread just before each request and sent under the "clientId" key.
	 */
	private String clientId;
	
	/**
	 * Read from the "loginname" preference in processLogic, with "" as the default.
	 */
	private String loginname = "";
	
	/**
	 * Chooses where a successful login leads: 1 goes to CreateOrgRoomListFragment, 2 to
	 * OrgContactFatherFragment, and 3 or any other value to JoinRoomListFragment.
	 */
	private int Type = 0;
	
	/**
	 * Raw typed user name, kept before username is rewritten. Since firmName must be non-blank to
	 * reach the task, it is set on every submitted attempt.
	 */
	private String username_orguser;
	
	/**
	 * 更换人员登陆fragment监听
	 */
	private View.OnClickListener leftBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passing Type on to the new fragment keeps the post-login destination when the user
			// switches forms.
			mTitleBarView.setCenterBtnSelected(0);
			FragmentManager fm =  ((FragmentActivity) getActivity()).getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment fragment = new LoginFragment();
			((LoginFragment)fragment).setType(Type);
			ft.replace(R.id.imm_fl_content, fragment,"LoginFragment");
			ft.commit();
		}
	};
	/**
	 * 部门登录fragment监听
	 */
	private View.OnClickListener rightBtnOncClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mTitleBarView.setCenterBtnSelected(1);
			FragmentManager fm =  ((FragmentActivity) getActivity()).getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Re-selecting the department tab builds a fresh instance with the same Type, which
			// clears anything already typed.
			Fragment fragment = new OrgLoginFragment();
			((OrgLoginFragment)fragment).setType(Type);
			ft.replace(R.id.imm_fl_content, fragment,"FirmLoginFragment");
			ft.commit();
		}
	};

	/**
	 * Set in onAttach and left null when the host does not implement the interface, so every use
	 * checks for null.
	 */
	private IRoomFragmentListener mIRoomFragmentListener;
	private View.OnClickListener comeBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Going back shows the room list and asks the host to reset its bar button view to 0.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			JoinRoomListFragment fragment = new JoinRoomListFragment();
			ft.replace(R.id.imm_fl_content, fragment,"JoinRoomListFragment");
			ft.commit();
			if(mIRoomFragmentListener!=null){
				mIRoomFragmentListener.setBarButtonView(0);
			}
		}
	};

	/**
	 * 创建
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		firmContext = getActivity();
		firmBaseView = inflater.inflate(R.layout.imm_activity_org_login, null);
		// findViewById must run first, because processLogic uses tv_login_version and setListener
		// uses firmLogin.
		findViewById();
		processLogic();
		setListener();
		return firmBaseView;
	}

	/**
	 * 获取组件元素
	 */
	private void findViewById() {
		firmLogin = (Button) firmBaseView.findViewById(R.id.imm_firm_login);
		et_firm_name = (EditText) firmBaseView.findViewById(R.id.imm_firmName);
		et_firm_username = (EditText) firmBaseView.findViewById(R.id.imm_firmUsername);		
		et_firm_password = (EditText) firmBaseView.findViewById(R.id.imm_firmPassword);
		mTitleBarView = (TitleBarView) firmBaseView.findViewById(R.id.imm_title_bar);
		tv_login_version = (TextView) firmBaseView.findViewById(R.id.imm_tv_login_version);
		// Called here because it needs mTitleBarView to be bound already.
		initTitle();
	}

	/**
	 * 逻辑处理
	 */
	private void processLogic() {
		// The click handler and LoginTask both use sp, so onCreateView has to run before any login
		// attempt.
		sp = SpUtil.getSharePerference(firmContext);
		loginname = sp.getString("loginname", "");
		if(loginname != null && !"".equals(loginname)){
		}
		// The label is the version string resource followed by the app's version name.
		tv_login_version.setText(firmContext.getString(R.string.imm_setting_version)  + CommonUtil.getAppVersionName(firmContext));
	}
    /**
     * 设置标题
     */
	private void initTitle() {
		mTitleBarView.setVisibility(View.VISIBLE);
		mTitleBarView.setCenterBtn(View.VISIBLE);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(comeBackClickListener);
		mTitleBarView.setCenterLeftBtnText(R.string.imm_setting_login_person);
		mTitleBarView.setCenterRightBtnText(R.string.imm_setting_login_firm);
		mTitleBarView.setCenterLeftBtnOnclickListener(leftBtnOnClickListener);
		mTitleBarView.setCenterRightBtnOnclickListener(rightBtnOncClickListener);
		// Index 1 highlights the department button to match this fragment; the left listener
		// selects 0.
		mTitleBarView.setCenterBtnSelected(1);
	}

	private void setListener() {
		firmLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are trimmed, so input made only of spaces counts as empty.
				firmName = et_firm_name.getText().toString().trim();
				username = et_firm_username.getText().toString().trim();
				password = et_firm_password.getText().toString().trim();
				// Checks run in the order department, user name, password, and only the first
				// failure shows a toast.
				if(StringUtils.isBlank(firmName)){
					CommonUtil.showToast(firmContext, getString(R.string.imm_login_firm_name_isnull), Toast.LENGTH_LONG);
					return;
				}
				if (username == null || "".equals(username)){
					CommonUtil.showToast(firmContext, getString(R.string.imm_login_firm_username_hint), Toast.LENGTH_LONG);
				} else if (password == null || "".equals(password)){
						CommonUtil.showToast(firmContext, getString(R.string.imm_login_pass_isnull), Toast.LENGTH_LONG);
				} else {
					// The department name is committed before the request runs, whatever the login
					// result turns out to be.
					SharedPreferences.Editor editor = sp.edit();
					try {
						String enterprisename = firmName;
						String loginUserName = username;
						if(enterprisename != null && !"".equals(enterprisename)){
							username_orguser = username;
							// For example, department "Sales" and user "amy" give username
							// "Sales|amy" and username_orguser "amy". The password is sent
							// unchanged.
							username = enterprisename + "|" + loginUserName;
							editor.putString("enterprisename", enterprisename);
						}else{
							editor.putString("enterprisename", "");
						}
					} catch (Exception e) {
						editor.putString("enterprisename", "");
					}
					editor.commit();
					hiddenInputMode();
					// The argument 1 is not read by doInBackground.
					new LoginTask().execute(1);
				}
			}
		});
	}

	/** 
	 * 显示进度条
	 */
	private void showProgressDialog() {
		// Closing first sets progressDialog to null, so a new dialog is built on every call.
		closeProgressDialog();
		if(progressDialog == null ){
			progressDialog = new ProgressDialog(firmContext,R.style.imm_dialog_light);
		}		
		progressDialog.setMessage(getString(R.string.imm_LoginLoadContent));
		progressDialog.show();
	}
	/**
	 * 退出进度条
	 */
	private void closeProgressDialog() {
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Builds a Request whose TreeMap holds username, password and clientId, parsed by LoginParser,
	 * with the URL given as a string resource id. The callback copies the message, status and
	 * parsed object into the caller's Response, which LoginTask reads once this method returns.
	 */
	private void LoginFromServer(String username, String password,final Response response) {
		SOAServiceUtils soaServiceUtils = new SOAServiceUtils();
		Request request = new Request();
		request.context = firmContext;
		TreeMap<String, String> maps = new TreeMap<String, String>();
		maps.put("username",username );
		maps.put("password", password);
		maps.put("clientId", clientId);
		request.requestDataMap = maps;
		request.jsonParser = new LoginParser();
		request.requestUrl = R.string.imm_api_method_login;
		soaServiceUtils.getDataFromServer(request, new  SOAServiceUtils.DataCallback<LoginInfo>() {
			@Override
			public void processData(LoginInfo paramObject, int requestId, String requestMessage) {
				//将返回结果保存到response中供调用方使用
				response.info = requestMessage;
				response.status = requestId;
				response.result = paramObject;
			}
		});
	}
	
	private class LoginTask extends AsyncTask<Integer, Integer, Integer>{
		/**
		 * Written in doInBackground and read in onPostExecute. If the callback set no result, it
		 * stays null, requestCode stays 0 and the generic failure toast is shown.
		 */
		LoginInfo loginInfo = null;
		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			// Fetched before LoginFromServer, because that method reads the clientId field when it
			// builds the map.
			clientId = PushUtils.getClientId(firmContext);
			LoginFromServer(username,password,response);		
			loginInfo = (LoginInfo) response.result;
			// onPostExecute ignores this value and goes by loginInfo instead.
			return 1;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}
		@Override
		protected void onPostExecute(Integer result) {
			closeProgressDialog();
			int requestCode = 0;
			if(loginInfo != null ){requestCode = loginInfo.requestCode;}
			// Result codes: 200 is success, 405 a wrong password, 400 an unknown user, 406 or 407
			// an invalid user, and anything else a generic failure.
			if(requestCode == 200){
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("userId", loginInfo.userId);
				// userType 1 is written for logins made through this department form.
				editor.putInt("userType", 1);
				// When set, the server's loginname goes to orgloginname, while loginname and
				// username keep the raw typed name.
				if(username_orguser != null && !"".equals(username_orguser)){
					editor.putString("orgloginname", loginInfo.loginname);
					editor.putString("loginname", username_orguser);
					editor.putString("username", username_orguser);
				}else{
					editor.putString("loginname", loginInfo.loginname);
					editor.putString("username", loginInfo.username);
				}

				editor.putString("password", loginInfo.password);
				editor.putString("nickname", loginInfo.nickname);
				editor.putString("email", loginInfo.mailaddr);
				editor.putString("mphone", loginInfo.mphone);
				editor.commit();
				// This may be null if the fragment is no longer attached when the task ends; the
				// screen then stays put, but the host is still notified below.
				FragmentManager fManager = getFragmentManager();

				if (fManager != null) {
					FragmentTransaction ft = fManager.beginTransaction();
					Fragment jRComment;
					switch (Type) {
						case 1:
							jRComment = new CreateOrgRoomListFragment();
							ft.replace(R.id.imm_fl_content, jRComment,"CreateOrgRoomListFragment");
							break;
						case 2:
							jRComment = new OrgContactFatherFragment();
							ft.replace(R.id.imm_fl_content, jRComment,"OrgContactFatherFragment");
							break;
						case 3:
							jRComment = new JoinRoomListFragment();
							ft.replace(R.id.imm_fl_content, jRComment,"JoinRoomListFragmentFromLogin");
							if(mIRoomFragmentListener!=null){
								mIRoomFragmentListener.setBarButtonView(0);
							}
							break;
						default:
							jRComment = new JoinRoomListFragment();
							ft.replace(R.id.imm_fl_content, jRComment,"JoinRoomListFragmentFromLogin");
							break;
					}
					// The task can finish after the activity saved its state; this commit does not
					// throw then, though the transaction may be lost.
					ft.commitAllowingStateLoss();
				}
				if(mIRoomFragmentListener!=null){
					// Tells the host that a login completed, passing 1.
					mIRoomFragmentListener.setRpLoginOrSetting(1);
				}
			}else if(requestCode == 405){
				//密码错误
				CommonUtil.showToast(firmContext, firmContext.getString(R.string.imm_login_password_error), Toast.LENGTH_LONG);
			}else if(requestCode == 400){
				//没有此用户
				CommonUtil.showToast(firmContext, firmContext.getString(R.string.imm_login_org_user_notexist), Toast.LENGTH_LONG);
			}else if(requestCode == 406 || requestCode == 407){
				//此用户已失效
				CommonUtil.showToast(firmContext, firmContext.getString(R.string.imm_login_user_isnotvalid), Toast.LENGTH_LONG);
			}else{
				//登录失败，获取数据失败
				CommonUtil.showToast(firmContext, firmContext.getString(R.string.imm_get_data_from_fail), Toast.LENGTH_LONG);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still showing so it does not outlive the fragment.
		closeProgressDialog();
	}
	
	/**
	 * Must be called before the fragment is shown; Type is read only when the tabs swap and after
	 * a successful login.
	 */
	public void setType(int type){
		this.Type = type;
	}
	
	private void hiddenInputMode(){
		InputMethodManager imm =(InputMethodManager) firmContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hides the keyboard using the root view's window token.
		imm.hideSoftInputFromWindow(firmBaseView.getWindowToken(), 0);

	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// If the host does not implement the interface, the cast fails, the exception is
			// swallowed and the listener stays null.
			mIRoomFragmentListener = (IRoomFragmentListener) activity;
		}catch (Exception e){
			// 宿主未实现监听接口时不处理
		}
	}

}
