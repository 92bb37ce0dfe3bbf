/*
 * First registration step: reads a mobile number, checks it locally and asks the server for a
 * verification code. If READ_PHONE_STATE is granted, the field is prefilled from the device. On a
 * 200 reply it opens RegisterVerifyActivity, passing the returned code and the number under the
 * two extra keys below; a 400 reply or any other status only shows a dialog. The permission
 * request and its result callback share one request code, and both use CommonUtil.getPhoneNumber
 * to fill the field.
 */
package com.bravino.android.ActiveMeeting7;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.lanrator.parser.StringParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.view.TextURLView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.StringVo;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.TreeMap;

/**
 * 用户注册第一步，输入电话号码，等待下一步
 * 
 */
public class RegisterActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Set in loadViewLayout and used by every toast, dialog and Intent here, so those paths
	 * require loadViewLayout to have run first.
	 */
	private Context mContext;
	private TextURLView mTextViewURL;
	private Button next;
	private String phoneNumber;
	private EditText et_phoneNumber;
	/**
	 * Passed to requestPermissions in processLogic and matched again in
	 * onRequestPermissionsResult; changing one without the other stops the prefill after a grant.
	 */
	public static final int REQUEST_READ_PHONE_STATE = 1;
	private TitleBarView mTitleBarView;
	/**
	 * RegisterVerifyActivity.processLogic reads these keys back to recover the number and the
	 * code.
	 */
	public static final String regMphoneExtra = "imm.user.reg.mphone";
	public static final String verifycodeExtra = "imm.user.verifycode";

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.imm_btn_next) {
			// Kept in a field because the asynchronous reply in getVerifycode reads phoneNumber
			// again when it builds the next Intent; an empty or whitespace-only entry stops here
			// with a toast.
			phoneNumber = et_phoneNumber.getText().toString().trim();
			if (phoneNumber == null || phoneNumber.equals("")) {
				CommonUtil.showToast(mContext, getString(R.string.imm_login_username_hint),
						0);
				return;
			}
			boolean isVaildNumber = CommonUtil.isValidMobiNumber(phoneNumber);
			if (isVaildNumber) {
				getVerifycode();
			} else {
				CommonUtil.showInfoDialog(mContext, getString(R.string.imm_phoneNumber_is_notValid));
				return;
			}

		}
	}

	private void getVerifycode() {
		Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.imm_api_method_verifycode_get;
		request.jsonParser = new StringParser();
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		requestDataMap.put("mphone", phoneNumber);
		request.requestDataMap = requestDataMap;
		// A null reply object matches none of the branches, so the screen stays as it is and no
		// message appears.
		getDataFromServer(request, new DataCallback<StringVo>() {

			@Override
			public void processData(StringVo paramObject, boolean paramBoolean) {
				if (paramObject != null) {
					int status = paramObject.status;
					String verifyCode = paramObject.returnInfo;
					if (status == 200) {
						Intent intent = new Intent(mContext, RegisterVerifyActivity.class);
						intent.putExtra(verifycodeExtra, verifyCode);
						intent.putExtra(regMphoneExtra, phoneNumber);
						startActivity(intent);
					} else if (400 == status) {
						CommonUtil.showInfoDialog(mContext, getString(R.string.imm_user_is_reg));
					} else {
						CommonUtil.showInfoDialog(mContext, getString(R.string.imm_get_data_from_fail));
					}
				}
			}
		});
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.imm_title_bar);
		mTextViewURL = (TextURLView) findViewById(R.id.imm_tv_url);
		next = (Button) findViewById(R.id.imm_btn_next);
		et_phoneNumber = (EditText) findViewById(R.id.imm_et_phoneNumber);
		initTitle();
		initTvUrl();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.imm_activity_register);
		mContext = this;
	}

	@Override
	protected void processLogic() {

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			// 请求读取本机号码权限
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE },
					REQUEST_READ_PHONE_STATE);
		} else {
			// The permission is already held, so the field is prefilled directly; it is left
			// untouched when no number comes back.
			String deviceId = CommonUtil.getPhoneNumber(mContext);
			if (deviceId != null) {
				et_phoneNumber.setText(deviceId);
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_READ_PHONE_STATE) {
			// An empty grantResults array, as on a cancelled request, or a denial leaves the field
			// for manual entry.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				String deviceId = CommonUtil.getPhoneNumber(mContext);
				if (deviceId != null) {
					et_phoneNumber.setText(deviceId);
				}
			}
		}
	}

	@Override
	protected void setListener() {
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				comeback();
			}
		});
		next.setOnClickListener(this);
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.imm_reg_title);
		mTitleBarView.setTitleComeBack(0);
	}

	private void initTvUrl() {
		mTextViewURL.setText(R.string.imm_tv_xieyi_url);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			comeback();
		}
		// Back is always reported as handled, so the default back handling never runs here. A held
		// back key sends repeat events with a count above 0; these are consumed without calling
		// comeback again.
		return KeyEvent.KEYCODE_BACK == keyCode || super.onKeyDown(keyCode, event);

	}

	private void comeback() {
		finish();
	}

}
