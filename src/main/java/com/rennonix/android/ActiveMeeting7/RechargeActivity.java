/*
 * Lets the user top up their account with an sid and a pass typed into two fields. A button click
 * checks both fields and, only when both are non-empty, sends them with the stored userId to the
 * recharge API through getDataFromServer. The RechargeVo status in the reply picks the toast
 * shown, and the screen closes only on status 200. mContext is set in loadViewLayout and read by
 * processLogic and the request, so loadViewLayout has to run first.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.weldetix.parser.RechargeParser;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.RechargeVo;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.TreeMap;

public class RechargeActivity extends BaseActivity {

	private Button recharge_btn;
	private TitleBarView mTitleBarView;
	private Context mContext;
	private SharedPreferences sp;
	private int userId;
	private EditText recharge_sid;
	private EditText recharge_pass;
	private String sid;
	private String pass;

	@Override
	protected void findViewById() {
		recharge_sid = (EditText) findViewById(R.id.recharge_sid);
		recharge_pass = (EditText) findViewById(R.id.recharge_pass);
		recharge_btn = (Button) findViewById(R.id.recharge_btn);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.activity_recharge);
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		// Without a stored id, the default 0 is sent as the string "0".
		userId = sp.getInt("userId", 0);

	}

	@Override
	protected void setListener() {
		recharge_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_btn:
			// Because of the trim, input made only of spaces counts as empty.
			sid = recharge_sid.getText().toString().trim();
			pass = recharge_pass.getText().toString().trim();

			// The sid is checked before the pass, so each click shows at most one hint toast, for
			// the first empty field.
			if (sid == null || "".equals(sid)) {
				CommonUtil.showToast(mContext,
						getString(R.string.setting_recharge_sid_hint),
						Toast.LENGTH_LONG);
			} else if (pass == null || "".equals(pass)) {
				CommonUtil.showToast(mContext,
						getString(R.string.setting_recharge_pass_hint),
						Toast.LENGTH_LONG);
			} else {
				recharge();
			}
			break;
		}
	}

	/***
	 * 初始化TitleBar
	 */
	private void initTitle() {

		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.setting_recharge_title);
		mTitleBarView.setTitleComeBack(0);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void recharge() {
		Request request = new Request();

		// 设定解析器
		request.jsonParser = new RechargeParser();
		// 请求参数
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		// The map is shared with the request, not copied, so the entries put below still reach it.
		// As a TreeMap it holds them in key order pass, sid, userId.
		request.requestDataMap = requestDataMap;
		request.context = mContext;

		requestDataMap.put("userId", userId + "");
		requestDataMap.put("sid", sid);
		requestDataMap.put("pass", pass);

		// 设定请求URL
		request.requestUrl = R.string.api_method_user_fee_recharge;
		getDataFromServer(request, new DataCallback<RechargeVo>() {

			@Override
			public void processData(RechargeVo paramObject, boolean paramBoolean) {
				// A null reply is handled like an unknown status and shows the generic failure
				// toast.
				if (paramObject != null) {
					int status = paramObject.status;
					float balance = paramObject.balance;

					if (200 == status) {
						// The new balance is appended as a float, so a balance of 12.5 shows as
						// the message text followed by 12.5.
						String rechargeOk = getString(R.string.setting_recharge_ok)
								+ balance;

						CommonUtil.showToast(mContext, rechargeOk,
								Toast.LENGTH_LONG);
						finish();

					} else if (400 == status) {
						// Statuses 400, 405, 406 and 407 each map to their own message string. Any
						// other status falls through to the generic failure toast.
						CommonUtil.showToast(
								mContext,
								getString(R.string.setting_recharge_noexist),
								Toast.LENGTH_LONG);
					} else if (405 == status) {
						CommonUtil.showToast(
								mContext,
								getString(R.string.setting_recharge_novalid),
								Toast.LENGTH_LONG);
					} else if (406 == status) {
						CommonUtil.showToast(
								mContext,
								getString(R.string.setting_recharge_passd),
								Toast.LENGTH_LONG);
					} else if (407 == status) {
						CommonUtil.showToast(
								mContext,
								getString(R.string.setting_recharge_passerror),
								Toast.LENGTH_LONG);
					} else {
						CommonUtil.showToast(mContext,
								getString(R.string.setting_recharge_fail),
								Toast.LENGTH_LONG);
					}
				} else {
					CommonUtil.showToast(mContext,
							getString(R.string.setting_recharge_fail),
							Toast.LENGTH_LONG);
				}

			}
		});

	}
}
