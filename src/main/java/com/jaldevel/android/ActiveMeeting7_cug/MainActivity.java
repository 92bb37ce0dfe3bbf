/*
 * Screen for joining a meeting by room number. The base class's hooks load the layout, bind the
 * views, and read two saved values: the server address stored under "mcu_ip" and the last nickname
 * used. joinmeetingclick checks the inputs, saves the nickname and passes the join request to
 * UserLoginTool. UserLoginTool reports results back as Messages to HandlerStatus, which shows a
 * toast for each result code.
 */
package com.jaldevel.android.ActiveMeeting7_cug;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.UserLoginTool;
import cn.com.lanrator.view.TitleBarView;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseActivity {
	private TitleBarView mTitleBarView;
	
	EditText editroomid = null;
	EditText editroompass = null;
	EditText username_et = null;

	private Context mContext;
	private SharedPreferences sp;
	private View mProgressView;
	private ImageView mImgJoinHead;
	
	private LinearLayout m_progressLayout = null;
	private UserLoginTool m_UserLoginTool = null;
	
	private String mStrMcuIp = "";

	HandlerStatus m_handler = null;

	@Override
	protected void findViewById() {
		// The content view must already be set by loadViewLayout before any of these lookups can
		// find their views.
		mTitleBarView = (TitleBarView) findViewById(R.id.imm_title_bar);
		editroomid = (EditText) this.findViewById(R.id.imm_editroomid);
		username_et = (EditText) this.findViewById(R.id.imm_username_et);
		mProgressView = (ProgressBar) findViewById(R.id.imm_login_progress);
		m_progressLayout = (LinearLayout) findViewById(R.id.imm_progresslinearlayout);
		
		editroompass = (EditText) this.findViewById(R.id.imm_editroompass);
		mImgJoinHead = (ImageView) this.findViewById(R.id.imm_join_head_img);

		mContext = this;
		mTitleBarView.setTitleText(R.string.imm_join_meet_quick);// 设置Title内容
		mTitleBarView.setTitleComeBack(0);// 设置后退图标为0，则不显示后退图标
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The handler is created first because UserLoginTool takes it and delivers its results to
		// it.
		m_handler = new HandlerStatus(this);
		m_UserLoginTool = new UserLoginTool(this, m_handler);
		
		// The header image changes only when the app-name string equals the third-party name
		// string.
		if (mContext.getString(R.string.imm_iactive_app_name)
				.equals(mContext
						.getString(R.string.imm_iactive_third_cug_app_name))) {
			mImgJoinHead.setBackgroundResource(R.mipmap.imm_login_head_cug);
		}
	}

	@Override
	protected void loadViewLayout() {
		// todo 加载资源文件
		setContentView(R.layout.imm_app_activity_main);
		// 添加Activity到堆栈
		BaseApplication.getInstance().addActivity(this);

	}

	@Override
	protected void setListener() {
		// todo 添加事件监听,事件绑定

	}

	@Override
	protected void processLogic() {
		// todo 获取数据
		sp = SpUtil.getSharePerference(this);
		// The default is empty when no address was ever saved, so joinmeetingclick rejects every
		// attempt until one exists.
		mStrMcuIp = sp.getString("mcu_ip", "");

		String lastJoinName = sp.getString("Login_Quick_JoinMeet", "");
		username_et.setText(lastJoinName);
	}

	@Override
	public void onClick(View v) {
		// todo 点击

	}
	
	public void joinmeetingclick(View v) {
		// Room id and password are trimmed but the nickname is not, so a nickname made only of
		// spaces passes the empty check.
		String strroomid = editroomid.getText().toString().trim();
		String strconfpassworld = editroompass.getText().toString().trim();
		String nickname = username_et.getText().toString();

		// Checks run in order: server, room, password, nickname. Only the first failure shows a
		// toast, then the method returns.
		if (mStrMcuIp.equals("")) {
			CommonUtil.showToast(mContext, R.string.imm_get_mcu_server_failed, Toast.LENGTH_SHORT);
			return;
		}
		
		if (strroomid.equals("")) {
			CommonUtil.showToast(mContext, R.string.imm_input_room_id, Toast.LENGTH_SHORT);
			return;
		}
		
		if (strconfpassworld.equals("")) {
			CommonUtil.showToast(mContext, R.string.imm_input_room_pass, Toast.LENGTH_SHORT);
			return;
		}

		if (nickname.equals("")) {
			CommonUtil.showToast(mContext, R.string.imm_input_join_nick, Toast.LENGTH_SHORT);
			return;
		}
		
		// The nickname is committed synchronously before joining, so it is kept whether or not the
		// join succeeds.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("Login_Quick_JoinMeet", nickname);
		editor.commit();

		m_UserLoginTool.JoinMeeting(nickname, mStrMcuIp, strroomid, strconfpassworld);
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
				// If the activity has been collected, the message is dropped without touching the
				// UI.
				final Activity activity = mActivityReference.get();
				if (activity == null) {
					return;
				}	
				
				super.handleMessage(msg);
					
				switch (msg.what) {
				case 3:// 连接connect失败
					// Example: what 3 with arg1 10001 shows the room-password prompt, 10002 shows
					// the SDK info error, and any other arg1 shows room-not-found.
					if(msg.arg1 == 10001) {
						CommonUtil.showToast(MainActivity.this, R.string.imm_input_room_pass, Toast.LENGTH_SHORT);
					} else if(msg.arg1 == 10002) {
						CommonUtil.showToast(MainActivity.this, R.string.imm_sdk_result_info_error, Toast.LENGTH_SHORT);
					} else {
						CommonUtil.showToast(MainActivity.this, R.string.imm_notfind_relative_room, Toast.LENGTH_SHORT);
					}

					break;
				// Code 4 only shows a toast; this handler does not navigate anywhere.
				case 4:
					CommonUtil.showToast(MainActivity.this, R.string.imm_meet_auth_success, Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 
	 * 作用:显示动画
	 */
	private void showProgress(final boolean show) {
		// On API 13 and newer, the bar fades over the platform's short animation time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			m_progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// The visibility is set again when the fade ends, so the final state
							// matches show even if the fade is cut off.
							mProgressView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
		} else {
			m_progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
