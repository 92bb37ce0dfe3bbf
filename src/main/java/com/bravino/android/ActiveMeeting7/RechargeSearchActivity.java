/*
 * Collects a date range and opens RechargeRecordActivity for it. processLogic pre-fills the fields
 * with DateUtils.getEndValidDate4Day(now, -30) and now. Tapping a date field opens
 * CalendarActivity for a result; request code 1 is the start field and 2 the end field.
 * onActivityResult writes a returned date back only when the result code is 100. The search button
 * checks that both dates are present, ordered and at most 30 days apart before passing them on
 * under the public keys.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.calendar.CalendarActivity;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.view.TitleBarView;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.Date;

/**
 * 充值记录查询
 * @see 充值记录查询
 */
public class RechargeSearchActivity extends BaseActivity{
	
	/**
	 * These keys are shared with RechargeRecordActivity, which reads the dates under them.
	 */
	public static final String RECHARGE_S_STARTDATE = "recharge.s.startdate";
	public static final String RECHARGE_S_ENDDATE = "recharge.s.enddate";
	
    private Context mContext;
    
    //开始时间
    private EditText startDateEd;
    //结束时间
    private EditText endDateEd;
    //查询按钮
    private Button s_btn;
    
    //开始时间
    private String startDate;
    //结束时间
    private String endDate;
    
    private TitleBarView mTitleBarView;
	
	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		if (clickId == R.id.imm_recharge_search_btn) {
			startDate = startDateEd.getText().toString().trim();
			endDate = endDateEd.getText().toString().trim();
			// The start date is checked first, so with both fields empty only the start hint
			// appears.
			if(startDate == null || "".equals(startDate)){
                CommonUtil.showToast(mContext, this.getString(R.string.imm_setting_recharge_sc_startdate_hint), Toast.LENGTH_LONG);
			}else if(endDate == null || "".equals(endDate)){
                CommonUtil.showToast(mContext, this.getString(R.string.imm_setting_recharge_sc_enddate_hint), Toast.LENGTH_LONG);
			}else{
				// Both strings are converted to milliseconds by DateUtils before they are
				// compared.
				long t1 = DateUtils.dateString2Long(startDate);
				long t2 = DateUtils.dateString2Long(endDate);
				// A start after the end is rejected; equal dates pass and give a one-day query.
				if(t1 > t2){
                    CommonUtil.showToast(mContext, this.getString(R.string.imm_setting_recharge_sc_ebs), Toast.LENGTH_LONG);
				}else{
					long d = t2 - t1;
					// The (long) cast on 30 makes the whole product a long. 30 days is
					// 2,592,000,000 ms, more than the int maximum of 2,147,483,647. A span of
					// exactly 30 days passes; 31 days is rejected.
					if(d > (long)30*1000*60*60*24){
	                    CommonUtil.showToast(mContext, this.getString(R.string.imm_setting_recharge_sc_time_big), Toast.LENGTH_LONG);
					}else{
						/**搜索明细*/
						Intent intent = new Intent(mContext, RechargeRecordActivity.class);
						intent.putExtra(RECHARGE_S_STARTDATE, startDate);
						intent.putExtra(RECHARGE_S_ENDDATE, endDate);
						startActivity(intent);
					}
				}
			}
		} else if (clickId == R.id.imm_startDate) {
			// The current text goes to the calendar under "imm.create.room.startdate". Request
			// code 1 routes its answer to the start field.
			startDate = startDateEd.getText().toString().trim();
			Intent intent1 = new Intent(mContext, CalendarActivity.class);
			intent1.putExtra("imm.create.room.startdate", startDate);
			startActivityForResult(intent1, 1);
		} else if (clickId == R.id.imm_endDate) {
			endDate = endDateEd.getText().toString().trim();
			Intent intent2 = new Intent(mContext, CalendarActivity.class);
			// The end date is also sent under the "startdate" key. Only request code 2 tells the
			// result apart.
			intent2.putExtra("imm.create.room.startdate", endDate);
			startActivityForResult(intent2, 2);
		}
	}

	@Override
	protected void findViewById() {
		startDateEd = (EditText)findViewById(R.id.imm_startDate);
		endDateEd = (EditText)findViewById(R.id.imm_endDate);
		s_btn = (Button)findViewById(R.id.imm_recharge_search_btn);
		mTitleBarView = (TitleBarView)findViewById(R.id.imm_title_bar);
		initTitle();
	}

	@Override
	protected void setListener() {
		s_btn.setOnClickListener(this);
		// The date fields are clickable so that a tap opens the calendar picker.
		startDateEd.setOnClickListener(this);
		endDateEd.setOnClickListener(this);
	}

	@Override
	protected void loadViewLayout() {
		mContext = RechargeSearchActivity.this;
		setContentView(R.layout.imm_activity_recharge_search);
	}

	@Override
	protected void processLogic() {
		// The defaults come from the current time: the start is getEndValidDate4Day(now, -30) and
		// the end is now, both formatted by long2DateString.
		long now = (new Date()).getTime();
		long s = DateUtils.getEndValidDate4Day(now, -30);
		String _startd = DateUtils.long2DateString(s);
		String _endd = DateUtils.long2DateString(now);
		startDateEd.setText(_startd);
		endDateEd.setText(_endd);
	}
	
	private void initTitle(){
    	//设置标题
    	mTitleBarView.setCommonTitle(View.VISIBLE);
    	mTitleBarView.setTitleText(R.string.imm_setting_recharge_sc_title);
    	//设置左侧按钮
    	mTitleBarView.setTitleComeBack(View.VISIBLE);
    	mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RechargeSearchActivity.this.finish();
			}
		});
    }
	
	/**
	 * Only result code 100 is used, and its "imm.date.rt" string goes into the field picked by the
	 * request code. Any other result code leaves both fields unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 100) {
			String dateString = data.getStringExtra("imm.date.rt");
	        if (requestCode == 1) {
	        	startDateEd.setText(dateString);
	        }
	        if (requestCode == 2) {
	        	endDateEd.setText(dateString);
	        }
		}
	}

	
}
