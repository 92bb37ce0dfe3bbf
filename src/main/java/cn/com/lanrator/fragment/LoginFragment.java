/*
 * Shows the personal-account login form inside the host activity's content frame and prefills the
 * last personal login name saved in shared preferences. Pressing login checks both fields,
 * rewrites a name written as user@enterprise into enterprise|user, and starts LoginTask. LoginTask
 * sends the login request from a worker thread through LoginFromServer and reads back the Response
 * that the request callback fills. On code 200 it saves the account to preferences and replaces
 * itself with a fragment chosen by the type given to setType. The title bar switches between this
 * form and OrgLoginFragment, and the host activity, when it implements IRoomFragmentListener, is
 * told about bar and login changes.
 */
package cn.com.lanrator.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.PushUtils;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SOAServiceUtils.DataCallback;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.bravino.android.ActiveMeeting7.LoginDynamicActivity;
import com.bravino.android.ActiveMeeting7.R;
import com.bravino.android.ActiveMeeting7.RegisterActivity;

import java.util.TreeMap;

public class LoginFragment extends Fragment{
	private LinearLayout login_body;// 整个布局
	private Button mLogin;// 登录
	private EditText et_username;
	private EditText et_password;
	private TextView mTextViewURL;// 忘记密码
	private TextView tv_reg;// 注册
	private TitleBarView mTitleBarView;// 标题栏
	private Button register;
	
	private ProgressDialog progressDialog;
	private Context mContext;
	
	private SharedPreferences sp;

	/**
	 * The username field is rewritten to the enterprise|user form before sending, so it may differ
	 * from what was typed.
	 */
	private String username, password;
	/**
	 * Holds the name exactly as typed when the enterprise form was used, and is empty otherwise;
	 * on success it decides which names are stored.
	 */
	private String username_orguser;
	private String clientId;
	private View mBaseView;

	private LinearLayout forget_pass_ll, reg_ll;
	private TextView tv_login_ts,tv_login_version;
	/**
	 * Set through setType before the view is created; it picks the hint text and the fragment
	 * shown after login, and any value other than 1 to 3 falls back to JoinRoomListFragment.
	 */
	private int type;
	
	private IRoomFragmentListener mIRoomFragmentListener;
	
	private int userType;
	private String loginname = "";//真实登录名
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findViewById must run before processLogic, because processLogic writes into the views it
		// looks up.
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.imm_activity_login, null);
		findViewById();
		processLogic();
		setListener();
		return mBaseView;
	}
	
	private void gotoReg(){
		Intent intent =new Intent(mContext,RegisterActivity.class);
		startActivity(intent);
	}

	private void findViewById() {
		login_body = (LinearLayout) mBaseView.findViewById(R.id.imm_login_body);
		mLogin = (Button) mBaseView.findViewById(R.id.imm_login);
		et_username = (EditText)  mBaseView.findViewById(R.id.imm_username);
		et_username.requestFocus();
		et_password = (EditText)  mBaseView.findViewById(R.id.imm_password);
		mTextViewURL = (TextView) mBaseView.findViewById(R.id.imm_tv_forget_password);
		
		tv_reg = (TextView)  mBaseView.findViewById(R.id.imm_tv_reg);
		
		mTitleBarView = (TitleBarView)  mBaseView.findViewById(R.id.imm_title_bar);
		// The register button lives inside the title bar, so it is looked up from the title bar
		// view rather than the base view.
		register = (Button) mTitleBarView.findViewById(R.id.imm_title_cfm_btn);
		
		forget_pass_ll = (LinearLayout)  mBaseView.findViewById(R.id.imm_forget_pass_ll);
		
		reg_ll = (LinearLayout)  mBaseView.findViewById(R.id.imm_reg_ll);
		
		tv_login_ts = (TextView)  mBaseView.findViewById(R.id.imm_tv_login_ts);
		tv_login_version = (TextView)  mBaseView.findViewById(R.id.imm_tv_login_version);
		
		initTitle();
		// initTextTS reads type, so setType has to be called before this fragment's view is
		// created or the hint text is left unchanged.
		initTextTS();
	}

	private void processLogic() {
		sp  = SpUtil.getSharePerference(mContext);
		
		loginname = sp.getString("loginname", "");
		
		// -1 means no login has ever been saved; only 0, which a successful login here stores,
		// triggers the prefill.
		userType = sp.getInt("userType", -1);
		// 个人用户时回填上次的登录名
		if(userType==0){// 个人用户
			if(!StringUtils.isBlank(loginname))
				et_username.setText(loginname);
		}
		
		// Shows the version label followed by the installed app's version name.
		tv_login_version.setText(mContext.getString(R.string.imm_setting_version)+CommonUtil.getAppVersionName(mContext));
	}

	private void setListener() {
	
		mLogin.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				
				username = et_username.getText().toString().trim();
				password = et_password.getText().toString().trim();

				// Input has already been trimmed, so a field holding only spaces counts as empty
				// here.
				if (username == null || "".equals(username)) {
					CommonUtil.showToast(mContext, getString(R.string.imm_login_username_isnull), Toast.LENGTH_LONG);
					return;
				}
				if (password == null || "".equals(password)) {
					CommonUtil.showToast(mContext, getString(R.string.imm_login_pass_isnull), Toast.LENGTH_LONG);
					return;
				}
				
				//先用英文的@或者中文的@查找，如果英文没找到才用中文查找
				int position_sb = username.indexOf("@");
				// The full-width at sign is searched only when the ASCII one is absent.
				if(position_sb<0)
					position_sb = username.indexOf("＠");
				Editor editor = sp.edit();
				username_orguser = "";
				if (position_sb >= 0) {
					try {
						String entername = username.substring(position_sb + 1);
						// This local variable hides the loginname field, which keeps the name
						// loaded from preferences.
						String loginname = username.substring(0, position_sb);
						if (entername != null && !"".equals(entername) && !entername.contains(".")) {
							username_orguser = username;
							username = entername + "|" + loginname;
							
							editor.putString("enterprisename",  entername);
						}
						
					} catch (Exception ex) {
						editor.putString("enterprisename",  "");
					}
					editor.commit();
					
				}else{
					editor.putString("enterprisename",  "");
					editor.commit();
				}
			
				hiddenInputMode();
				// The keyboard is hidden first so it does not cover the progress dialog that
				// onPreExecute shows.
				new LoginTask().execute(1);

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
				Intent intent = new Intent(mContext, LoginDynamicActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * 显示进度对话框
	 */
	private void showProgressDialog() {
		// Closing first dismisses any dialog that is still open and clears the field, so a new
		// dialog is built for each show.
		closeProgressDialog();
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext, R.style.imm_dialog_light);
		}
		progressDialog.setMessage(getString(R.string.imm_LoginLoadContent));
		progressDialog.show();
	}

	/**
	 * 关闭进度框
	 */
	private void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog left open when the fragment is destroyed mid-login, so its window is
		// not left attached.
		closeProgressDialog();
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
	 * the task shares username, password, clientId and username_orguser with the fragment.
	 */
	private class LoginTask extends AsyncTask<Integer, Integer, Integer> {
		
		LoginInfo loginInfo = null;

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
 
			// clientId is stored in the field before LoginFromServer puts it into the request map.
			clientId = PushUtils.getClientId(mContext);
			LoginFromServer(username, password, response);

			// Stays null when the callback did not set a result, and onPostExecute treats that as
			// code 0.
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
			// Code 0 here, meaning no result, falls to the final branch and shows the failure text
			// with "--0".
			int requestCode = 0;
			if (loginInfo != null) {
				requestCode = loginInfo.requestCode;
			}
			if (requestCode == 200) {
				Editor editor = sp.edit();
				editor.putInt("userId", loginInfo.userId);
				editor.putInt("userType", 0);
				// For an enterprise-form login, the server's login name is kept as orgloginname,
				// while the typed user@enterprise text is stored as loginname so the next prefill
				// shows it.
				if(username_orguser!=null && !"".equals(username_orguser)){//说明是按照企业个人方式登录的
					editor.putString("orgloginname",  loginInfo.loginname);
					editor.putString("loginname",  username_orguser);
					editor.putString("username",  username_orguser);
				}
				else{
					editor.putString("loginname", loginInfo.loginname);
					editor.putString("username", loginInfo.username);
				}
				editor.putString("password",  loginInfo.password);
				editor.putString("nickname", loginInfo.nickname);
				editor.putString("email", loginInfo.mailaddr);
				editor.putString("mphone", loginInfo.mphone);
				editor.commit();

				// getFragmentManager returns null once the fragment is detached; in that case no
				// screen change is made, but the preferences are still saved.
				FragmentManager mgr = getFragmentManager();
				if(mgr!=null){
					FragmentTransaction transaction = mgr.beginTransaction();
					// 1 opens the created-room list, 2 the contacts, and 3 or any other value the
					// joined-room list; only case 3 resets the host's bar buttons.
					switch(type){
					case 1:{//创建会中
						CreateRoomListFragment createRoomListFragment = new CreateRoomListFragment();
						transaction.replace(R.id.imm_fl_content, createRoomListFragment,"CreateRoomListFragment");
						break;
					}
					case 2:{//个人联系人
						ConstactFatherFragment contactFatherFragment = new ConstactFatherFragment();
						transaction.replace(R.id.imm_fl_content, contactFatherFragment, "ConstactFatherFragment");
						break;
					}
					case 3:{//设置
						JoinRoomListFragment joinRoomListFragment = new JoinRoomListFragment();
						transaction.replace(R.id.imm_fl_content, joinRoomListFragment,"JoinRoomListFragmentFromLogin");
						//加入会中
						if(mIRoomFragmentListener!=null)
							mIRoomFragmentListener.setBarButtonView(0);
						break;
					}
					default:{
						JoinRoomListFragment joinRoomListFragment = new JoinRoomListFragment();
						transaction.replace(R.id.imm_fl_content, joinRoomListFragment,"JoinRoomListFragmentFromLogin");
						break;
					}
					}
					// commitAllowingStateLoss lets the switch go through even if the activity has
					// already saved its state while the request was running.
					transaction.commitAllowingStateLoss();
				}
				//fragment回调
				if(mIRoomFragmentListener!=null)
					mIRoomFragmentListener.setRpLoginOrSetting(1);
				
			} else if (requestCode == 405) {
				// 405 is shown as a wrong-password message.
				CommonUtil.showToast(mContext, mContext.getString(R.string.imm_login_password_error), Toast.LENGTH_LONG);

			} else if (requestCode == 400) {
				// 400 is shown as a message that the enterprise user does not exist.
				CommonUtil.showToast(mContext, mContext.getString(R.string.imm_login_org_user_notexist), Toast.LENGTH_LONG);
			}else if (requestCode == 406 || requestCode == 407) {
				// 406 and 407 share one message saying the user is not valid.
				CommonUtil.showToast(mContext, mContext.getString(R.string.imm_login_user_isnotvalid), Toast.LENGTH_LONG);

			} else {
				// Any other code, including 0 when there is no result, is added to the generic
				// failure text.
				CommonUtil.showToast(mContext, mContext.getString(R.string.imm_get_data_from_fail) + "--" + requestCode, Toast.LENGTH_LONG);
			}
		}
	}
	/**
	 * 初始化Title
	 */
	private void initTitle() {
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setCenterBtnSelected(0);
		mTitleBarView.setVisibility(View.VISIBLE);
		mTitleBarView.setCenterBtn(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(comeBackClickListener);
		mTitleBarView.setCenterLeftBtnText(R.string.imm_setting_login_person);
		mTitleBarView.setCenterRightBtnText(R.string.imm_setting_login_firm);
		mTitleBarView.setCenterLeftBtnOnclickListener(leftBtnOnClickListener);
		mTitleBarView.setCenterRightBtnOnclickListener(rightBtnOncClickListener);
	}
	
	/**
	 * Replaces this form with a fresh LoginFragment of the same type, which clears any typed
	 * input.
	 */
	private OnClickListener leftBtnOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mTitleBarView.setCenterBtnSelected(0);
			FragmentManager mgr = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = mgr.beginTransaction();
			LoginFragment loginFragment = new LoginFragment();
			loginFragment.setType(type);
			transaction.replace(R.id.imm_fl_content, loginFragment,"LoginFragment");
			transaction.commit();
		}
	};
	
	/**
	 * Switches to the enterprise login form and passes on the current type.
	 */
	private OnClickListener rightBtnOncClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v){
			mTitleBarView.setCenterBtnSelected(1);
			FragmentManager mgr = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = mgr.beginTransaction();
			OrgLoginFragment orgLoginFragment = new OrgLoginFragment();
			orgLoginFragment.setType(type);
			transaction.replace(R.id.imm_fl_content, orgLoginFragment,"OrgLoginFragment");
			transaction.commit();
		}
	};
	
	/**
	 * Going back opens the joined-room list under the tag "JoinRoomListFragment", which differs
	 * from the tag used after a login.
	 */
	private OnClickListener comeBackClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FragmentManager mgr = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = mgr.beginTransaction();
			JoinRoomListFragment joinRoomListFragment = new JoinRoomListFragment();
			transaction.replace(R.id.imm_fl_content, joinRoomListFragment,"JoinRoomListFragment");
			transaction.commit();
			if(mIRoomFragmentListener!=null)
				mIRoomFragmentListener.setBarButtonView(0);
		}
	};
	
	/**
	 * Request keys go into a TreeMap, so they are kept in sorted order. The callback copies the
	 * text, code and parsed LoginInfo into the caller's Response, and the caller reads
	 * response.result right after this returns, so the result is only seen if the callback has run
	 * by then.
	 */
	private void LoginFromServer(final String username, final String password, final Response response) {
		Request request = new Request();
		request.context = mContext;
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("username", username);
		map.put("password", password);
		map.put("clientId", clientId);

		request.requestDataMap = map;

		request.jsonParser = new LoginParser();
		// The URL is passed as a string resource id, not as text.
		request.requestUrl = R.string.imm_api_method_login;
		Log.i("info","clientId==="+clientId);
		SOAServiceUtils soaServiceUtils = new SOAServiceUtils();
		soaServiceUtils.getDataFromServer(request, new DataCallback<LoginInfo>() {

			@Override
			public void processData(LoginInfo paramObject, int requestCode, String resultStr) {
				response.info = resultStr;
				response.status = requestCode;
				response.result = paramObject;
			}
		});

	}
	
	public void setType(int type){
		this.type = type;
	}
	/**
	 * 隐藏输入法
	 */
	private void hiddenInputMode(){
		InputMethodManager imManager = (InputMethodManager) mContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the base view's window token, so it only works while the view is attached.
        imManager.hideSoftInputFromWindow(mBaseView.getWindowToken(), 0);
	} 
	
	/**
	 * 弹出输入法
	 */
	private void setInputMode(){
		InputMethodManager imManager = (InputMethodManager) mContext.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	} 
	
	private void initTextTS(){
		// Types other than 1 to 3 leave the text set in the layout.
		switch(type){
		case 1:{
			tv_login_ts.setText(R.string.imm_login_ts_create);
			break;
		}
		case 2:{
			tv_login_ts.setText(R.string.imm_login_ts_contact);
			break;
		}
		case 3:{
			tv_login_ts.setText(R.string.imm_login_ts_setting);
			break;
		}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// If the activity does not implement IRoomFragmentListener, the cast exception is
			// swallowed and the listener stays null, so every use checks for null first.
			mIRoomFragmentListener = (IRoomFragmentListener)activity;
		}catch(Exception e){
			
		}
	}
}
