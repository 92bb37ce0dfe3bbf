/*
 * Shows the organization contact picker as a side panel on the right and returns the chosen
 * members to the activity that started it. onCreate loads the selection map from the intent and
 * sizes the window to 45% of the screen width and the full height. It then installs
 * OrgContactFatherMeetingFragment with that map. Every finish sets result code 4 carrying the
 * fragment's checkRecordsMap. On back, CreateOrgRoomActivity is also started first whenever the
 * static ActiveMeeting7Activity.m_ActiveMeeting7Activity reference is null.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.fragment.OrgContactFatherMeetingFragment;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.OrgContact;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OrgContactMeetingActivity extends FragmentActivity{
	public static final String TAG = "OrgContactMeetingActivity";
    private Context mContext;
    
    private SharedPreferences sp;
    
    //保存前界面选中的记录
    public Map<Integer, OrgContact> checkRecordsMap = new HashMap<Integer, OrgContact>();
    OrgContactFatherMeetingFragment orgContactFatherMeetingFragment;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    //设置全屏
		if (Build.VERSION.SDK_INT != 26) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.imm_activity_org_contact); 
		mContext = OrgContactMeetingActivity.this;
		sp = SpUtil.getSharePerference(mContext);
	    // Here the selection map is read from "imm.create.org_room.info", the key
	    // OrgContactActivity uses for the room info. A missing extra becomes an empty map, so the
	    // fragment never gets null.
	    checkRecordsMap = (Map<Integer, OrgContact>) getIntent().getSerializableExtra("imm.create.org_room.info");
		if(checkRecordsMap == null){
			checkRecordsMap = new HashMap<Integer, OrgContact>();
		}
		
		//隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //设置dailog显示的位置    
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is fully opaque and anchored to the right edge.
        lp.alpha = 1.0f;
        lp.gravity = Gravity.RIGHT;
        
        // The panel size comes from the display's pixel metrics. On a 1920×1080 screen the width
        // is (int)(0.45×1920) = 864 px and the height is the full 1080 px.
        DisplayMetrics d = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(d); 
        //这里的px是像素点的单位
        int dWidth = d.widthPixels;
        int dHeight = d.heightPixels;
        
        //直接设置布局显示的大小 
        lp.width=(int)(0.45*dWidth);
        lp.height=dHeight;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.imm_mSlide_meet_dlg); //添加动画
        // A touch outside the panel finishes the activity, and finish always sets the result, so
        // the selection is returned this way too.
        setFinishOnTouchOutside(true);
	    FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction beginTransaction = fm.beginTransaction();
		orgContactFatherMeetingFragment = new OrgContactFatherMeetingFragment();
		orgContactFatherMeetingFragment.setComeFromSelect(true);
		orgContactFatherMeetingFragment.setCheckRecordsMap(checkRecordsMap);
		beginTransaction.replace(R.id.imm_fl_content,orgContactFatherMeetingFragment,"OrgContactMeetingActivity");
		beginTransaction.commit();
	}
	
	/**
	 * 控制返回建
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
				// When the static meeting-activity reference is null, CreateOrgRoomActivity is
				// opened before finishing, so the user lands on room creation.
				if(ActiveMeeting7Activity.m_ActiveMeeting7Activity == null){
					startActivity(new Intent(mContext,CreateOrgRoomActivity.class));
				}
				finish();
			}
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Repeats onCreate's extra reading: the map from "imm.create.org_room.info", or a new empty
	 * HashMap when that extra is absent.
	 */
	public void getFromOrgContactData(){
		checkRecordsMap = (Map<Integer, OrgContact>) getIntent().getSerializableExtra("imm.create.org_room.info");
		if(checkRecordsMap == null){
			checkRecordsMap = new HashMap<Integer, OrgContact>();
		}
	}
	
	@Override
	public void finish() {
		// setResult must come before super.finish for the caller to receive code 4 and the
		// "imm.goto.create.org.room" map. The map is taken from the fragment, not from this
		// activity's field.
		Intent intent=new Intent();  
		intent.putExtra("imm.goto.create.org.room", (Serializable)orgContactFatherMeetingFragment.checkRecordsMap);  
		setResult(4, intent); 
		super.finish();
	}
}
