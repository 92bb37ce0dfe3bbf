/*
 * Collects a start and end date for a recharge search, checks them and opens
 * RechargeRecordActivity with both strings as extras. Each date field opens CalendarActivity for a
 * result, and onActivityResult writes the picked date back into the field that matches request
 * code 1 or 2. processLogic fills default dates and relies on the fields already bound in
 * findViewById. setListener routes the search button and both date fields to onClick.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.weldetix.calendar.CalendarActivity;
import cn.com.weldetix.utils.DateUtils;
import cn.com.weldetix.view.TitleBarView;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.Date;

public class RechargeSearchActivity extends BaseActivity {

    private Context mContext;
       
 
    private EditText startDateEd;

    private EditText endDateEd;
    
    private TitleBarView mTitleBarView;
    
    
    private Button s_btn;


    /**
     * Hold the trimmed field text from the last click; the search reads both, and each calendar
     * click refreshes one.
     */
    private String startDate;

    private String endDate;
    
    
    /**
     * Extra keys under which the two date strings are handed to RechargeRecordActivity.
     */
    public static final String RECHARGE_S_STARTDATE="recharge.s.startdate";
    public static final String RECHARGE_S_ENDDATE="recharge.s.enddate";
    
    
    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        if(btnId == R.id.recharge_search_btn){
             startDate =  startDateEd.getText().toString().trim();
             endDate =  endDateEd.getText().toString().trim();
            
            if(startDate == null || "".equals(startDate)){
                CommonUtil.showToast(mContext, getString(R.string.setting_recharge_sc_startdate_hint), Toast.LENGTH_LONG);
                return;
            }
            
            if(endDate == null || "".equals(endDate)){
                CommonUtil.showToast(mContext, getString(R.string.setting_recharge_sc_enddate_hint), Toast.LENGTH_LONG);
                return;
            }   
            // Both strings go through the same DateUtils parser, so the comparisons below are
            // between millisecond values.
            long start = DateUtils.dateString2Long(startDate);
            long end = DateUtils.dateString2Long(endDate);
            
           
            // Checks run in order: missing start, missing end, start after end, then a span over
            // 30 days; the first failure shows its toast and stops before any navigation.
            if(start > end){
                CommonUtil.showToast(mContext, getString(R.string.setting_recharge_sc_ebs), Toast.LENGTH_LONG);
                return;
            }
            // 1000L keeps the product in long arithmetic: 1000*60*60*24*30 is 2,592,000,000 ms,
            // above Integer.MAX_VALUE, so an int product would overflow. A span of exactly 30 days
            // passes; one millisecond more is rejected.
            if(end-start > 1000L*60*60*24*30){
                CommonUtil.showToast(mContext, getString(R.string.setting_recharge_sc_time_big), Toast.LENGTH_LONG);
                return;
            }
            Intent intent =  new Intent(mContext,RechargeRecordActivity.class);
            intent.putExtra(RECHARGE_S_STARTDATE, startDate);
            intent.putExtra(RECHARGE_S_ENDDATE, endDate);
            startActivity(intent);
            
        }else if(btnId == R.id.startDate){
            // The current text goes to the calendar under the same extra key that the end field
            // uses; request code 1 marks the answer for the start field.
            startDate = startDateEd.getText().toString().trim();
            Intent i = new Intent(mContext,CalendarActivity.class);
            i.putExtra("imm.create.room.startdate", startDate);
            
            startActivityForResult(i,1);
        }else if(btnId == R.id.endDate){
            endDate = endDateEd.getText().toString().trim();
            Intent i = new Intent(mContext,CalendarActivity.class);
            i.putExtra("imm.create.room.startdate", endDate);
            // Request code 2 sends the picked date back to the end field in onActivityResult.
            startActivityForResult(i,2);
        }
    }

    @Override
    protected void findViewById() {
        startDateEd = (EditText) this.findViewById(R.id.startDate);
        endDateEd = (EditText) this.findViewById(R.id.endDate);
        s_btn =(Button) this.findViewById(R.id.recharge_search_btn);
        mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
        initTitle();
    }

    @Override
    protected void loadViewLayout() {
        mContext = this;
        setContentView(R.layout.activity_recharge_search);
    }

    @Override
    protected void processLogic() {
        Date today = new Date();
        long nowtime = today.getTime();
      
        // The default start is the value DateUtils.getEndValidDate4Day derives from now with an
        // offset of -30. The default end is today, and both are formatted by long2DateString.
        long currentDate = DateUtils.getEndValidDate4Day(nowtime, -30);
        String time2Date = DateUtils.long2DateString(currentDate);
        startDateEd.setText(time2Date);
        
        endDateEd.setText(DateUtils.long2DateString(nowtime));
   
    }

    @Override
    protected void setListener() {
        s_btn.setOnClickListener(this);
        startDateEd.setOnClickListener(this);
        endDateEd.setOnClickListener(this);
    }
    
    private void initTitle(){
        mTitleBarView.setCommonTitle(View.VISIBLE);
        mTitleBarView.setTitleText(R.string.setting_recharge_sc_title);
        mTitleBarView.setTitleComeBack(View.VISIBLE);
        mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
     @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent i) {
            // Only result code 100 carries a date under "imm.date.rt"; any other result leaves
            // both fields as they were.
            if(resultCode== 100){
                String date = i.getStringExtra("imm.date.rt");
                if(requestCode == 1){
                    startDateEd.setText(date);
                }
                if(requestCode == 2){
                    endDateEd.setText(date);
                }
            }
        }

}
