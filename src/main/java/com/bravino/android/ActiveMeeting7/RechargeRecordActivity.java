/*
 * Lists the current user's recharge records for a date range. The range arrives as the two extras
 * that RechargeSearchActivity sends. processLogic reads the stored user id and the dates, then
 * requests the records through getDataFromServer. The callback either fills the list with a
 * RechargeInfoAdapter or shows the empty-state text.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanrator.adapter.RechargeInfoAdapter;
import cn.com.lanrator.parser.RechargeInfoParse;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.RechargeInfoVo;
import cn.com.lanrator.vo.Request;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.List;
import java.util.TreeMap;

/**
 * 充值记录
 * @see 充值记录界面
 */
public class RechargeRecordActivity extends BaseActivity{

	private SharedPreferences sp;
	/**上下文对象**/
    private Context mContext;  
    //当前用户
    private int userId;
    
    private TitleBarView mTitleBarView;
    
    private ListView listView;
    
    private TextView recharge_none;
    
	/**
	 * Nothing on this screen registers this listener, because setListener is empty.
	 */
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView)findViewById(R.id.imm_title_bar);
		listView = (ListView)findViewById(R.id.imm_recharge_list);
		recharge_none = (TextView)findViewById(R.id.imm_recharge_none);
		initTitle();
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void loadViewLayout() {
		mContext = RechargeRecordActivity.this;
		setContentView(R.layout.imm_activity_recharge_list);
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
	    userId = sp.getInt("userId", 0);
	    Intent intent = getIntent();
	    // Without these extras the dates are null and are put into the request map as null values.
	    String startDate = intent.getStringExtra(RechargeSearchActivity.RECHARGE_S_STARTDATE);
	    String endDate = intent.getStringExtra(RechargeSearchActivity.RECHARGE_S_ENDDATE);
	    
	    Request request = new Request();
		request.jsonParser = new RechargeInfoParse();
		TreeMap<String,String> dataMap = new TreeMap<String,String>();
		request.requestDataMap = dataMap;
		request.context = mContext;
		dataMap.put("userId", userId + "");
		dataMap.put("startDate", startDate);
		dataMap.put("endDate", endDate);
		request.requestUrl = R.string.imm_api_method_user_fee_recharge_get;
		getDataFromServer(request, new DataCallback<List<RechargeInfoVo>>() {
			@Override
			public void processData(List<RechargeInfoVo> paramObject,
					boolean paramBoolean) {
				// A non-empty list hides the placeholder and gets a new adapter. A null or empty
				// result leaves the list as it is and shows the "none" text.
				if(paramObject != null && paramObject.size() > 0){
					recharge_none.setVisibility(View.GONE);
					RechargeInfoAdapter adapter = new RechargeInfoAdapter(mContext, paramObject);
					listView.setAdapter(adapter);
				}else{
					recharge_none.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * The back control in the title bar only finishes this activity.
	 */
	private void initTitle(){
    	//设置标题
    	mTitleBarView.setCommonTitle(View.VISIBLE);
    	mTitleBarView.setTitleText(R.string.imm_setting_recharge_record_title);
    	//设置左侧按钮
    	mTitleBarView.setTitleComeBack(View.VISIBLE);
    	mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RechargeRecordActivity.this.finish();
			}
		});
    }
	
}
