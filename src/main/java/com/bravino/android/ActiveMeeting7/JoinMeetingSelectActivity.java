/*
 * Shows an incoming meeting invitation and waits for the user to accept or decline it.
 * processLogic reads the MeetingInfo passed as the "data" extra, shows the inviter's nickname,
 * starts a ring or a vibration depending on the ringer mode, schedules a timeout and wakes the
 * screen. Accepting stops the alert, sets the room-list update flag in shared preferences and
 * starts the meeting through StartMeeting. Declining, or the timeout after 60 seconds, stops the
 * alert and records the room id in a JSON object of unanswered rooms. The shared Timer is
 * cancelled on each of these paths before the activity finishes.
 */
package com.bravino.android.ActiveMeeting7;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入会议选择接受拒绝弹出框页面
 */
public class JoinMeetingSelectActivity extends BaseActivity {
	private SharedPreferences sp;
	
	/**会议音乐*/
	MediaPlayer mMediaPlayer = null;
	Button ok;// 同意
	Button cancel; // 拒绝
	MeetingInfo meetingInfo = new MeetingInfo();
	Vibrator vibrator = null; //震动
	TextView invite_username;
	Timer timer = new Timer();

	AudioManager audioManager;//声音管理者
	/**
	 * Read in paly and reused by stop, so stop ends whichever alert was started; it stays NORMAL
	 * if paly never ran.
	 */
	int ringerMode = AudioManager.RINGER_MODE_NORMAL;//默认播放声音
	@Override
	public void onClick(View v) {
		// Cancelled first so the timeout task cannot also act after the user has answered.
		timer.cancel();
		int vId = v.getId();
		if(vId == R.id.imm_ok){
			stop();
			updateRoomList();
			StartMeeting meeting = new StartMeeting();
			meeting.startByService(context, meetingInfo);
			finish();
		}else if(vId == R.id.imm_cancel){
			stop();
			saveRoomNotify(meetingInfo);
			finish();
		}
	}
	

	@Override
	protected void findViewById() {
		ok = (Button) findViewById(R.id.imm_ok);
		cancel = (Button) findViewById(R.id.imm_cancel);
		invite_username = (TextView)findViewById(R.id.imm_invite_username);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.imm_activity_join_meeting_select);
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(this);
		String mEnterpriseName = sp.getString("enterprisename", "");
		
		int userId = sp.getInt("userId", 0);
		String nickname = sp.getString("nickname", "");
		if(nickname == null || "".equals(nickname)){
			nickname = "guest"+CommonUtil.getRandomCode(4);
		}
		
		meetingInfo = (MeetingInfo)getIntent().getSerializableExtra("data");
		try{
			invite_username.setText(getIntent().getStringExtra("invite_nickname"));
			// The first run comes after 60 s; the task cancels the timer, so the 10-minute repeat
			// period is never reached.
			timer.schedule(task, 60 * 1000, 10 * 60 * 1000);
			paly();
		}catch(Exception e){}
		wakeUpAndUnlock();
	}

	@Override
	protected void setListener() {
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
	}
	
	/***
	 * 播放铃声或振动
	 */
	private void paly(){
		//获取音频管理者
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		//获取系统当前音量配置
		ringerMode = audioManager.getRingerMode();
		//判断当前的音量是否为正常
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
        	startVoice();
        }
        //如果当前的音量不是正常，那么就开启震动
        else {
        	startVibrate();
        }
	}
	
	
	/***
	 * 停止播放
	 */
	private void stop(){
		//如果当前的音量是普通音量，执行停止音频，否则执行振动停止
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
        	stopVoice();
        }
        else {
        	stopViberate();
        }
	}
	
	
	
	/***
	 * 开始音乐
	 */
	private void startVoice() {
		if (mMediaPlayer == null) {
			// The player is created once and reused until stopVoice releases it and clears the
			// field.
			mMediaPlayer = MediaPlayer.create(this, R.raw.imm_music);
		}
			try {
				// Looping keeps the tone playing until stopVoice is called.
				mMediaPlayer.setLooping(true);
				mMediaPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
	}
	
	
	/***
	 * 停止播放音乐
	 */
	private void stopVoice(){
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			// Released and set to null, so a later stop, such as the one in onDestroy after a
			// button press, does nothing for sound.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	/***
	 * 开启震动
	 */
	private void startVibrate(){
		if (vibrator == null) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		// Repeat index 0 makes the vibrator replay the whole pattern from its start until cancel
		// is called.
		long[] pattern = { 1000, 1000, 1000, 1000, 1000, 1000 }; // 停止 开启 停止 开启
    	// 手机震动
		vibrator.vibrate(pattern, 0);	
	}
	
	/***
	 * 停止震动
	 */
	private void stopViberate(){
		//停止震动
		if (vibrator != null) {
        	vibrator.cancel();
        }
	}
	
	@Override
	protected void onDestroy() {
		// Also ends the timer and the alert when the activity is destroyed without a button press.
		timer.cancel();
		stop();
		super.onDestroy();
	}
	
	
	/***
	 * 更新页面房间列表的信息
	 */
	private void updateRoomList(){
		SharedPreferences.Editor editor = sp.edit();
		// This is the same flag that saveRoomNotify sets when a room is first recorded.
		editor.putBoolean("loged.notify.room.infos.update", true);
		editor.commit();
	}
	
	/***
	 * 通知未通过的房间列表
	 * @param meetingInfo
	 */
	private void saveRoomNotify(MeetingInfo meetingInfo){
		String loged_notify_room =  sp.getString("loged.notify.room.infos.storage.json", ""); 
		SharedPreferences.Editor e = sp.edit();
		JSONObject notify_room = null;
		try {
			if(loged_notify_room!=null && !loged_notify_room.equals("")){
				notify_room = new JSONObject(loged_notify_room);
			}else{
				notify_room = new JSONObject();
			}
			// The object maps each room id, as a string key, to itself; for example, room 305
			// gives {"305":305}. The update flag is set only when the room is not yet present, but
			// the object is rewritten every time.
			if(notify_room.isNull(""+meetingInfo.roomId)){
				notify_room.put(""+meetingInfo.roomId, meetingInfo.roomId);
				e.putBoolean("loged.notify.room.infos.update", true);
			}
			e.putString("loged.notify.room.infos.storage.json", notify_room.toString());
			e.commit();
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
		
	}

	TimerTask task = new TimerTask() { 
		@Override 
		public void run() { 
			// The Timer thread hands over to the UI thread. Unanswered, the invite is kept like a
			// declined one.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					timer.cancel();
					// Skips the work when a button press has already finished the activity.
					if (isFinishing())
						return;
					stop();
					saveRoomNotify(meetingInfo);
					finish();
				}
			});
		} 
	};
	
	@SuppressWarnings("deprecation")
	public void wakeUpAndUnlock() {
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean screenOn;
		// isInteractive exists from API 20; older systems use isScreenOn.
		if (Build.VERSION.SDK_INT >= 20)
			screenOn = powerManager.isInteractive();
		else
			screenOn = powerManager.isScreenOn();
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
		km.inKeyguardRestrictedInputMode();
		if (screenOn) {
		} else {
			// ACQUIRE_CAUSES_WAKEUP这个参数能从黑屏唤醒屏幕
			PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
			// 点亮屏幕
			wl.acquire(60000);
			wl.release();
		}
		// Any exception thrown while disabling the keyguard is ignored.
		try {
			km.isKeyguardSecure();
			// 解锁
			kl.disableKeyguard();
		} catch (Exception e) {
		}
		
	}
}
