/*
 * Serves as the start screen: a user with a stored positive userId goes straight to
 * JoinRoomActivity, and anyone else gets join, register and login buttons. processLogic reads the
 * shared preferences through mContext, which loadViewLayout assigns, so loadViewLayout must run
 * before it. Ending the process takes two back presses within two seconds.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

public class MainActivity extends BaseActivity{
	public static final String GOTOREG_EXRTA="go_to_reg";
	public static final String GOTOLOGIN_EXRTA="go_to_login";
	private RelativeLayout main_memu;	
	private Button btn_join_meet,btn_reg,btn_login;
	private SharedPreferences sp;
	private int userId;
	private long mExitTime;
	private Context mContext;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_join_meet://加入会议
			startActivity(new Intent(mContext, JoinRoomActivity.class));
			// Only the join path closes this screen, so after register or login the user comes
			// back here.
			finish();
			break;
		case R.id.btn_reg://注册
			startActivity(new Intent(mContext, RegisterActivity.class));
			break;
		case R.id.btn_login://登陆
			startActivity(new Intent(mContext, LoginActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		//activity_main
		main_memu = (RelativeLayout) findViewById(R.id.main_memu);

		//主页
		btn_join_meet = (Button) findViewById(R.id.btn_join_meet);
		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_login = (Button) findViewById(R.id.btn_login);
		
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_main);
		mContext = this;
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		
		// The stored id defaults to 0, so a missing or non-positive value keeps the user on this
		// screen.
		if(userId>0){
			gotoJoinList();
		}
		// Runs even after gotoJoinList, because finish does not return from this method.
		initCopyright();
		
	}
	private void gotoJoinList(){
		startActivity(new Intent(mContext, JoinRoomActivity.class));
		finish();	
	}
	

	@Override
	protected void setListener() {
		btn_join_meet.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if(keyCode == KeyEvent.KEYCODE_BACK) {  
			// mExitTime starts at 0, so the first press always shows the toast. A second press
			// 1500 ms later exits, while one 2500 ms later only shows the toast again and restarts
			// the two-second window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, R.string.exist_app_ts, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {				
				finish();
				System.exit(0);
			}			
			// Back is consumed in both branches, so the default back handling never runs.
			return true;  
		}  
		return super.onKeyDown(keyCode, event);  
    } 

	
	/**
	 * 初始化版权信息
	 */
	private void initCopyright(){
		TextView tv=(TextView)this.findViewById(R.id.copyright);
		
		String version=CommonUtil.getAppVersionName(this.context);
		String strCopyright=this.getString(R.string.copyright)+version;
		tv.setText(strCopyright);
	}
}
