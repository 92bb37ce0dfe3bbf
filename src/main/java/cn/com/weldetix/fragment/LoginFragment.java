/*
 * Handles the personal-account login screen. It reads a username and password, and rewrites the
 * username to "org|user" form when it has an ASCII or full-width at-sign followed by a dot-free
 * suffix. It then sends the credentials through SOAServiceUtils in a background LoginTask. On
 * success it saves the account fields to shared preferences and replaces the fl_content container
 * with a screen chosen by type. setType has to be called before the view is created, because
 * initTextTS reads type during onCreateView. If the host activity implements
 * IRoomFragmentListener, it is told to update its bar buttons and login state.
 */
package cn.com.weldetix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.weldetix.parser.LoginParser;
import cn.com.weldetix.utils.PushUtils;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.utils.SOAServiceUtils.DataCallback;
import cn.com.weldetix.utils.StringUtils;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.LoginInfo;

import com.rennonix.android.ActiveMeeting7.LoginDynamicActivity;
import com.rennonix.android.ActiveMeeting7.R;
import com.rennonix.android.ActiveMeeting7.RegisterActivity;

import java.util.TreeMap;

public class LoginFragment extends Fragment {
	// id：要查找的所有控件
	private LinearLayout login_body,forget_pass_ll,reg_ll;// 背影框
	private Button mLogin;// 登录按钮
	private EditText et_username, et_password;// 用户名密码
	private Context mContext;
	private View mBaseView;
	private TextView mTextViewURL;// 忘记密码
	private TitleBarView mTitleBarView;
	private IRoomFragmentListener mIRoomFragmentListener;
	private TextView tv_reg,tv_login_ts,tv_login_version;
	private Button register;
	private SharedPreferences sp;
	private ProgressDialog progressDialog;
	
	/**
	 * Only loginname starts as ""; the others are null until a login click. username may be
	 * rewritten to the "org|user" form, while username_orguser keeps the text exactly as typed.
	 */
	private String username, password , clientId , username_orguser ,loginname = "";
	/**
	 * Picks both the hint text and the screen opened after a successful login; it stays 0 unless
	 * setType is called, which leads to the default branches.
	 */
	private int type;
	/**
	 * Holds -1 when the preference was never written; 0 is stored after a successful login from
	 * this screen.
	 */
	private int userType;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		
		
		mBaseView = inflater.inflate(R.layout.activity_login, null);

		// findViewById must run first, because processLogic and setListener use the views it
		// assigns; it also calls initTextTS, which reads type.
		findViewById();
		processLogic();
		setListener();

		return mBaseView;
	}

	/**
	 * Rebuilds this personal login screen and carries the current type over, so the post-login
	 * destination is kept.
	 */
	private OnClickListener leftBtnOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mTitleBarView.setCenterBtnSelected(0);
			
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			
			LoginFragment fragment = new LoginFragment();
			fragment.setType(type);
			transaction.replace(R.id.fl_content, fragment, "LoginFragment");
			transaction.commit();
		}
	};
	
	/**
	 * Swaps to the enterprise login tab and passes the same type along.
	 */
	private OnClickListener rightBtnOncClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mTitleBarView.setCenterBtnSelected(1);
			
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			
			OrgLoginFragment fragment = new OrgLoginFragment();
			fragment.setType(type);
			transaction.replace(R.id.fl_content, fragment, "OrgLoginFragment");
			transaction.commit();
			
			
		}
	};
	/**
	 * 去注册页面
	 */
	private void gotoReg()
	{
		Intent regIntent = new Intent(mContext,
				RegisterActivity.class);
		startActivity(regIntent);
	}
	private void findViewById() {
		login_body = (LinearLayout) mBaseView.findViewById(R.id.login_body);
		mLogin = (Button) mBaseView.findViewById(R.id.login);
		et_username = (EditText) mBaseView.findViewById(R.id.username);
		et_username.requestFocus();

		et_password = (EditText) mBaseView.findViewById(R.id.password);
		mTextViewURL = (TextView) mBaseView
				.findViewById(R.id.tv_forget_password);
		tv_reg = (TextView) mBaseView.findViewById(R.id.tv_reg);
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		// The register button is looked up inside the title bar, not in the fragment's own layout.
		register = (Button) mTitleBarView.findViewById(R.id.title_cfm_btn);
		forget_pass_ll = (LinearLayout) mBaseView.findViewById(R.id.forget_pass_ll);
		reg_ll = (LinearLayout) mBaseView.findViewById(R.id.reg_ll);
		tv_login_ts = (TextView) mBaseView.findViewById(R.id.tv_login_ts);
		tv_login_version = (TextView) mBaseView.findViewById(R.id.tv_login_version);
		initTitle();
		initTextTS();
	}

	private void processLogic() {
		
		// sp is assigned here, and both the login click handler and LoginTask.onPostExecute write
		// through it.
		sp = SpUtil.getSharePerference(mContext);
		loginname = sp.getString("loginname", "");
		userType = sp.getInt("userType", -1);
		// The username is prefilled only when the last saved login came from this personal screen,
		// where onPostExecute stores userType 0.
		if (userType == 0 && !StringUtils.isBlank(loginname)) {
			et_username.setText(loginname);
		}
		
		tv_login_version.setText(mContext.getString(R.string.setting_version) + CommonUtil.getAppVersionName(mContext));
	}

	private void setListener() {
		mLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				username = et_username.getText().toString().trim();
				password = et_password.getText().toString().trim();
				if (username != null && !"".equals(username)) {
					if (password != null && !"".equals(password)) {
						//判断用企业用户登录
						int index = username.indexOf("@");
						if (index < 0) {
							index = username.indexOf("＠");
						}
						SharedPreferences.Editor editor = sp.edit();
						// Cleared on every attempt, so an earlier enterprise login cannot mark
						// this one as enterprise in onPostExecute.
						username_orguser = "";
						if (index >= 0) {
							try {
								String strOrg = username.substring(index + 1);
								String strUser = username.substring(0, index);
								if (strOrg != null && !"".equals(strOrg) && !strOrg.contains(".")) {
									username_orguser = username;
									username = strOrg + "|" +strUser;
									editor.putString("enterprisename", strOrg);
								}
							} catch (Exception e) {
								// If splitting throws, the saved enterprise name is blanked before
								// the commit below.
								editor.putString("enterprisename", "");
								
							}
							editor.commit();
							
						}else{
							editor.putString("enterprisename", "");
							editor.commit();
						}
						// The keyboard is hidden before the progress dialog appears.
						hiddenInputMode();
						//登录
						new LoginTask().execute(1);
					} else {
						CommonUtil.showToast(mContext,
								getString(R.string.login_pass_isnull), 1);
					}
				} else {
					CommonUtil.showToast(mContext,
							getString(R.string.login_username_isnull), 1);
				}
			}
		});
		register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoReg();
				
			}
		});
		
		tv_reg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoReg();
				
			}
		});
		reg_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoReg();
			}
		});
		forget_pass_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				Intent dynamicIntent = new Intent(mContext,
						LoginDynamicActivity.class);
				startActivity(dynamicIntent);	
			}
		});
	
	}

	
	private void showProgressDialog() {
		// Any previous dialog is dismissed and nulled first, so a new dialog is built every time
		// and only one is ever shown.
		closeProgressDialog();
		
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext, R.style.dialog_light);
		}
		progressDialog.setMessage(getString(R.string.LoginLoadContent));;
		progressDialog.show();
	}

	
	private void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the fragment when it is destroyed
		// mid-login.
		closeProgressDialog();
	}

	private void initTitle() {
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setCenterBtnSelected(0);
		mTitleBarView.setVisibility(View.VISIBLE);
		mTitleBarView.setCenterBtn(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(comeBackClickListener);
		mTitleBarView.setCenterLeftBtnText(R.string.setting_login_person);
		mTitleBarView.setCenterRightBtnText(R.string.setting_login_firm);
		mTitleBarView.setCenterLeftBtnOnclickListener(leftBtnOnClickListener);
		mTitleBarView.setCenterRightBtnOnclickListener(rightBtnOncClickListener);
	}
	/**
	 * Back goes to the join-room list and resets the host's bar buttons to state 0.
	 */
	private OnClickListener comeBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			
			JoinRoomListFragment fragment = new JoinRoomListFragment();
			transaction.replace(R.id.fl_content, fragment, "JoinRoomListFragment");
			transaction.commit();
			
			if (mIRoomFragmentListener != null) {
				mIRoomFragmentListener.setBarButtonView(0);
			}
		}
	};

	
	
	private class LoginTask extends AsyncTask<Integer, Integer, Integer> {
		LoginInfo loginInfo = null;
		@Override
		protected Integer doInBackground(Integer... params) {

			Response response = new Response();
			// clientId is fetched on the worker thread and stored in a field, because
			// LoginFromServer reads it from there.
			clientId = PushUtils.getClientId(mContext);
			LoginFromServer(username, password, response);
			// response.result is read as soon as LoginFromServer returns, so this depends on
			// processData having run by then; if not, loginInfo stays null.
			loginInfo = (LoginInfo) response.result;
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
			// A null loginInfo leaves requestCode at 0, which falls through to the generic failure
			// toast showing "--0".
			int requestCode = 0;
			if (loginInfo != null) {
				requestCode = loginInfo.requestCode;
			}
			//登录成功
			if (requestCode == 200) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("userId", loginInfo.userId);

				editor.putInt("userType", 0);

				// A personal login saves the server's loginname. An enterprise login saves the
				// server name as orgloginname and the typed "alice@acme" form as both loginname
				// and username.
				if (username_orguser == null || "".equals(username_orguser)) {//人员登录
					editor.putString("loginname", loginInfo.loginname);
					editor.putString("username",loginInfo.username);
				} else {//企业用户登录
					editor.putString("orgloginname", loginInfo.loginname);
					editor.putString("loginname", username_orguser);
					editor.putString("username", username_orguser);
				}
				editor.putString("password", loginInfo.password);
				editor.putString("nickname", loginInfo.nickname);
				editor.putString("email", loginInfo.mailaddr);
				editor.putString("mphone", loginInfo.mphone);
				editor.commit();

				FragmentManager fm = getFragmentManager();
				if (fm != null) {
					FragmentTransaction transaction = fm.beginTransaction();
					// type 1 opens room creation, 2 opens contacts, and 3 opens the join list and
					// resets the bar buttons; any other value opens the join list.
					switch (type) {
					case 1:
						CreateRoomListFragment createFragment = new CreateRoomListFragment();
						transaction.replace(R.id.fl_content, createFragment,
								"CreateRoomListFragment");
						break;
					case 2:
						ConstactFatherFragment constactFatherFragment = new ConstactFatherFragment();
						transaction.replace(R.id.fl_content,
								constactFatherFragment, "ConstactFatherFragment");
						break;
					case 3:
						JoinRoomListFragment joinFragment_setting = new JoinRoomListFragment();
						transaction.replace(R.id.fl_content, joinFragment_setting,
								"JoinRoomListFragmentFromLogin");
						if (mIRoomFragmentListener != null) {
							mIRoomFragmentListener.setBarButtonView(0);
						}
						break;

					default:
						JoinRoomListFragment defaultFragment = new JoinRoomListFragment();
						transaction.replace(R.id.fl_content, defaultFragment,
								"JoinRoomListFragmentFromLogin");
						break;
					}

					// The task can finish after the activity has saved its state, where a plain
					// commit would throw IllegalStateException.
					transaction.commitAllowingStateLoss();
				}
				
				// Tells the host that a login has completed, using value 1.
				if (mIRoomFragmentListener != null) {
					mIRoomFragmentListener.setRpLoginOrSetting(1);
				}
				
			} else if(requestCode == 405){
				CommonUtil.showToast(mContext,
						mContext.getString(R.string.login_password_error), 1);
			} else if(requestCode == 400){
				CommonUtil.showToast(mContext,
						mContext.getString(R.string.login_org_user_notexist), 1);
			} else if (requestCode == 406 || requestCode == 407) {
				CommonUtil.showToast(mContext,
						mContext.getString(R.string.login_user_isnotvalid), 1);
			} else {
				CommonUtil.showToast(mContext,
						mContext.getString(R.string.get_data_from_fail) + "--"
								+ requestCode, 1);
			}

		}

	}

	/**
	 * Builds the login request and copies the callback's info, status and parsed LoginInfo into
	 * the caller's response object.
	 */
	private void LoginFromServer(String name, String pass, Response response) {
		Request request = new Request();
		request.context = mContext;
		// The TreeMap keeps its keys sorted: clientId, password, username.
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		requestDataMap.put("username", name);
		requestDataMap.put("password", pass);
		requestDataMap.put("clientId", clientId);
		request.requestDataMap = requestDataMap;
		request.jsonParser = new LoginParser();
		// This holds a string resource id for the login API method, not the address itself.
		request.requestUrl = R.string.api_method_login;
		Log.i("info", "clientId===" + clientId);
		
		SOAServiceUtils soaSu = new SOAServiceUtils();
		soaSu.getDataFromServer(request, new DataCallback<LoginInfo>() {

			@Override
			public void processData(LoginInfo paramObject, int resultCode,
					String info) {
				response.info = info;
				response.status = resultCode;
				response.result = paramObject;
			}
		});
	}

	/**
	 * Takes effect only if called before onCreateView, since the hint text is set while the view
	 * is built.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	//隐藏键盘
	private void hiddenInputMode() {
		InputMethodManager imm = (InputMethodManager) mContext.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mBaseView.getWindowToken(), 0);
	}
	
	//显示键盘
	private void setInputMode() {
		InputMethodManager imm = (InputMethodManager) mContext.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}
	
	private void initTextTS() {
		switch (type) {
		case 1:
			tv_login_ts.setText(R.string.login_ts_create);
			break;
		case 2:
			tv_login_ts.setText(R.string.login_ts_contact);
			break;
		case 3:
			tv_login_ts.setText(R.string.login_ts_setting);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try{
			// If the activity does not implement the interface, the exception is swallowed and the
			// listener stays null; every use checks for null.
			mIRoomFragmentListener = (IRoomFragmentListener) activity;
		}catch (Exception e) {
		}
		
	}
}
