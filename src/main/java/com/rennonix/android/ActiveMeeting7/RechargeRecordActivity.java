/*
 * Lists the user's recharge records for a date range given by the calling intent. processLogic
 * sends the stored userId and the two date extras to the recharge query API. When the parsed list
 * has entries, it is shown through RechargeInfoAdapter; otherwise the empty-state text is shown.
 * Apart from the title bar back button, which closes the screen, nothing here takes clicks.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.weldetix.adapter.RechargeInfoAdapter;
import cn.com.weldetix.parser.RechargeInfoParse;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.RechargeInfoVo;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.List;
import java.util.TreeMap;

public class RechargeRecordActivity extends BaseActivity {

	private TitleBarView mTitleBarView;
	private Context mContext;
	private SharedPreferences sp;
	private int userId;
	private ListView listView;
	private TextView recharge_none;

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		listView = (ListView) findViewById(R.id.recharge_list);
		recharge_none = (TextView) findViewById(R.id.recharge_none);
		initTitle();

	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.activity_recharge_list);
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);

		// Either extra is null when the caller did not set it. A TreeMap accepts null values, so
		// the request is still built.
		String startDate = getIntent().getStringExtra("recharge.s.startdate");
		String endDate = getIntent().getStringExtra("recharge.s.enddate");

		Request request = new Request();

		// 设定解析器
		request.jsonParser = new RechargeInfoParse();
		// 请求参数
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		request.requestDataMap = requestDataMap;
		request.context = mContext;

		requestDataMap.put("userId", userId + "");
		requestDataMap.put("startDate", startDate);
		requestDataMap.put("endDate", endDate);

		// 设定请求URL
		request.requestUrl = R.string.api_method_user_fee_recharge_get;
		getDataFromServer(request, new DataCallback<List<RechargeInfoVo>>() {

			@Override
			public void processData(List<RechargeInfoVo> paramObject,
					boolean paramBoolean) {
				// A null list and an empty list are treated the same, and both show the
				// empty-state text.
				if (paramObject != null && paramObject.size() > 0) {
					recharge_none.setVisibility(View.GONE);

					RechargeInfoAdapter adapter = new RechargeInfoAdapter(
							mContext, paramObject);
					// A new adapter is built from the returned list each time a reply arrives.
					listView.setAdapter(adapter);
				}else{
					recharge_none.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * Left empty because setListener registers no views with this activity.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	protected void setListener() {

	}

	/***
	 * 初始化TitleBar
	 */
	private void initTitle() {

		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.setting_recharge_record_title);
		mTitleBarView.setTitleComeBack(0);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
