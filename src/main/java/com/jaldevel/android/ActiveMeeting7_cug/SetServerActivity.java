/*
 * Screen for entering and testing the server address that other screens read from the "mcu_ip"
 * preference. onCreate fills the field with the stored address, or a default, and creates the
 * handler and login tool. Saving shows a progress dialog and calls Loginmcu with the field text.
 * The handler closes the dialog, drops the native connection, and stores the tested address and
 * closes only on success code 2. Both back paths leave only when the field is not blank.
 */
package com.jaldevel.android.ActiveMeeting7_cug;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.UserLoginTool;
import cn.com.lanrator.view.TitleBarView;

import com.belrelor.android.Natives.NativeFuncs;

import java.lang.ref.WeakReference;

public class SetServerActivity extends Activity {

	private TitleBarView mTitleBarView;
	private EditText mEtMcuIp;
	private Button mBtnSave;
	private Context mContext;
	private SharedPreferences sp;
	private String mStrMcuIp = "";
	private String mStrTestedIp = "";
	private ImageView mImgSetSrvHead;
	
	UserLoginTool m_UserLoginTool = null;
	private ProgressDialog progressDialog = null;
	HandlerStatus m_handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imm_activity_set_server);

		BaseApplication.getInstance().addActivity(this);
		mContext = this;
		sp = SpUtil.getSharePerference(this);

		initView();
		initData();
		
		// This must run in onCreate, because finish() dereferences m_UserLoginTool.
		InitUserLoginStatus();
	}
	
	public void InitUserLoginStatus() {
		m_handler = new HandlerStatus(this);
		m_UserLoginTool = new UserLoginTool(this, m_handler);
	}

	/**
	 * Every finish path, including success in the handler, also calls ClearOnCallBackListener on the
	 * login tool.
	 */
	public void finish() {
		super.finish();
		
		m_UserLoginTool.ClearOnCallBackListener();
	}

	private void initView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.imm_title_bar);
		mEtMcuIp = (EditText) findViewById(R.id.imm_et_mcu_ip);
		mBtnSave = (Button) findViewById(R.id.imm_btn_save);
		mImgSetSrvHead = (ImageView) this.findViewById(R.id.imm_setsrv_head_img);

		mTitleBarView.setTitleText(R.string.imm_set_mcu_server);// 设置Title内容
		mTitleBarView.setTitleComeBack(0);// 设置后退图标为0，则不显示后退图标
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With a blank field, the toast from checkConfigParams is shown and the screen
				// stays open.
				if (checkConfigParams()) {
					finish();
				}
			}
		});
		
		if ( mContext.getString(R.string.imm_iactive_app_name).equals(mContext.getString(R.string.imm_iactive_third_cug_app_name)) ) {
			mImgSetSrvHead.setBackgroundResource(R.mipmap.imm_login_head_cug);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Blank field and blank loaded address: the whole app exits. Blank field with a loaded
			// address: the screen stays. Non-blank field: the screen finishes. The back key is
			// consumed in all three cases.
			boolean valid = checkConfigParams();
			if (!valid && CommonUtil.isBlank(mStrMcuIp)) {
				BaseApplication.getInstance().exit();
			} else if (valid) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 作用：初始化数据
	 * 
	 */
	private void initData() {
		// The default is used only when the key is absent, so the field always starts filled.
		mStrMcuIp = sp.getString("mcu_ip", "mcu-server.example");
		mEtMcuIp.setText(mStrMcuIp);
	}

	public void onSaveConfig(View v) {

		if (checkConfigParams()) {
			String strMcuAddr = mEtMcuIp.getText().toString();
			// The sent address is remembered so the handler saves exactly what was tested, even if
			// the field is edited while waiting.
			mStrTestedIp = strMcuAddr;
			showProgressDialog(SetServerActivity.this);
			m_UserLoginTool.Loginmcu(strMcuAddr);
		}
	}

	protected void showProgressDialog(Context context) {
		// An existing dialog is reused. The handler sets this field to null after dismissing, so
		// the next save builds a new dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}

		progressDialog.setMessage(context.getString(R.string.imm_mcu_check));
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// An alpha of 0.6 makes the dialog window partly see-through.
		wl.alpha = 0.6f;
		window.setAttributes(wl);

		progressDialog.show();
	}

	private boolean checkConfigParams() {
		if (CommonUtil.isBlank(mEtMcuIp.getText().toString())) {
			CommonUtil.showToast(mContext, R.string.imm_input_mcu_address,
					Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}
	
	public class HandlerStatus extends Handler {
		WeakReference<Activity> mActivityReference;

		public HandlerStatus(Activity activity) {
			mActivityReference = new WeakReference<Activity>(activity);
		}

		public HandlerStatus(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				final Activity activity = mActivityReference.get();
				if (activity == null) {
					return;
				}

				super.handleMessage(msg);
				try {
					// The dialog is dismissed for every message code. Any exception here is
					// swallowed so the disconnect and switch still run.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} catch (Exception ee) {

				}

				// This runs before the switch, for every code including success, so the test
				// connection is never left open.
				NativeFuncs.nativeDisconnectServer();// 主动的去释放连接

				switch (msg.what) {
				case 1:// 连接connect失败
					Toast.makeText(activity, "mcu地址设置访问不通", Toast.LENGTH_SHORT).show();
					break;

				case 2:// 连接成功，保存地址
					// This writes the key that MainActivity reads as its server address.
					SharedPreferences sp = SpUtil.getSharePerference(activity);
					SharedPreferences.Editor editor = sp.edit();
					// Stores the address that was tested, untrimmed.
					editor.putString("mcu_ip", mStrTestedIp); 
					editor.commit();
					// This goes through the overridden finish(), which also clears the login
					// tool's callback listener.
					finish();
					break;

				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	}
}
