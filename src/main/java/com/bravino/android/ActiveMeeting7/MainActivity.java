package com.bravino.android.ActiveMeeting7;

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

/**
 * 软件启动初始界面，在此界面有登录，注册，参加会议等。
 */
public class MainActivity extends BaseActivity {

	public static final String GOTOLOGIN_EXRTA = "go_to_login";
	public static final String GOTOREG_EXRTA = "go_to_reg";
	// 上下文引用
	private Context mContext;
	// 资源
	private RelativeLayout main_memu;
	private Button btn_join_meet;
	private Button btn_reg;
	private Button btn_login;
	
	/**
	 * 工具SharedPreferences
	 */
	private SharedPreferences sp;
	private int userId;

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imm_btn_join_meet) { // 进入自由会议;
			Intent intent_join = new Intent(mContext, JoinRoomActivity.class);
			startActivity(intent_join);
			// Only the join path finishes this screen; register and login keep it on the back
			// stack so the user can return.
			finish();
		} else if (id == R.id.imm_btn_reg) { // 注册
			Intent intent_re = new Intent(mContext, RegisterActivity.class);
			startActivity(intent_re);
		} else if (id == R.id.imm_btn_login) { // 登录
			Intent intent_l = new Intent(mContext, LoginActivity.class);
			startActivity(intent_l);
		}
	}

	@Override
	protected void findViewById() {
		main_memu = (RelativeLayout) findViewById(R.id.imm_main_memu);
		btn_join_meet = (Button) findViewById(R.id.imm_btn_join_meet);
		btn_reg = (Button) findViewById(R.id.imm_btn_reg);
		btn_login = (Button) findViewById(R.id.imm_btn_login);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.imm_activity_main);
		mContext = MainActivity.this;
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		// The default of 0 stands for no stored login; LoginDynamicVerifyActivity writes userId
		// after a successful login.
		if(userId>0){
			gotoJoinList();
		}
		// This still runs after gotoJoinList, because finish() does not stop the method.
		initCopyright();
	}
	
	
 
	private void gotoJoinList(){
		Intent intent = new Intent(this,JoinRoomActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void setListener() {
		btn_join_meet.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}


	// 上次按下back的时间戳
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/** 判断是否点击了返回键 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// mExitTime starts at 0, so the first press always shows the toast. A second press,
			// say 1500 ms later, finishes and exits; one made 2500 ms later shows the toast again.
			if ((currentTime - mExitTime) > 2000) {
				// 显示信息
				Toast.makeText(this, R.string.imm_exist_app_ts, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// 退出应用
				 finish();
				 // Ends the whole process after finishing this screen, not just this activity.
				 System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 初始化版权信息显示
	private void initCopyright() {
		TextView copyright = (TextView) findViewById(R.id.imm_copyright);
		String versionName = CommonUtil.getAppVersionName(context);
		copyright.setText(getString(R.string.imm_copyright) + versionName);
	}
}
