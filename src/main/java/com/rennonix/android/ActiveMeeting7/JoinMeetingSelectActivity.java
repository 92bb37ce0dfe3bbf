/*
 * Presents an incoming meeting invitation. It rings in a loop when the ringer is in normal mode
 * and vibrates otherwise, and it closes itself if nobody answers within a minute. The MeetingInfo
 * comes from the Intent extra "data". Accepting flags the room list for refresh and starts the
 * meeting through StartMeeting.startByService, while declining records the room id in a
 * notification store in SharedPreferences. ringerMode, read in paly, is what stop() uses to choose
 * between stopping the player and stopping the vibrator.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

public class JoinMeetingSelectActivity extends BaseActivity {

    Button ok;
    Button cancel;
    TextView invite_username;

    private SharedPreferences sp;

    MediaPlayer mMediaPlayer = null;
    MeetingInfo meetingInfo =new MeetingInfo();
    Vibrator vibrator = null;
    Timer timer= new Timer();
    AudioManager audioManager;
    /**
     * Defaults to normal mode, so stop() goes to stopVoice if paly never ran; stopVoice's catch
     * absorbs the error from the missing player.
     */
    int ringerMode = AudioManager.RINGER_MODE_NORMAL;

    /**
     * 查找xml，设置View
     */
    @Override
    protected void findViewById() {
        ok = (Button) findViewById(R.id.ok);
        cancel = (Button) findViewById(R.id.cancel);
        invite_username=(TextView) findViewById(R.id.invite_username);
    }

    /**
     * 界面布局
     */
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_join_meeting_select);
    }

    /**
     * 业务逻辑处理
     */
    @Override
    protected void processLogic() {
        sp = SpUtil.getSharePerference(this);
        String enterprise_name = sp.getString("enterprisename", "");
        int userId = sp.getInt("userId", 0);
        String nickName = sp.getString("nickname", "");
        String userName = nickName;


        if (nickName == null|| "".equals(nickName)) {
            userName = "guest" + CommonUtil.getRandomCode(4);
        }
        meetingInfo = (MeetingInfo) getIntent().getSerializableExtra("data"); // 会议对象传递参数
        try {

            invite_username.setText(getIntent().getStringExtra("invite_nickname"));
            // The first run comes after 60 seconds, and the task cancels the timer, so the
            // ten-minute period is never reached. An exception from any of these calls is ignored,
            // leaving the screen open without sound.
            timer.schedule(task, 60*1000,10*60*1000);
            paly();
        } catch (Exception e) {

        }


    }

    /**
     * 事件监听器
     */
    @Override
    protected void setListener() {
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancelling first keeps the auto-close task from firing after the user has chosen;
        // onDestroy cancels again, which Timer allows.
        timer.cancel();
        switch (v.getId()) {
            case R.id.ok:
                //接入会议
                stop();
                // The refresh flag is written before the meeting starts, whereas the decline path
                // in saveRoomNotify sets it only for a room not yet stored.
                updateRoomList();
                new StartMeeting().startByService(context,meetingInfo);
                finish();
                break;
            case R.id.cancel:
                //拒绝接入会议
                stop();
                //保存本通知信息到本地
                saveRoomNotify(meetingInfo);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        // stop() may run here after onClick has already stopped the sound; on the player path, the
        // catch in stopVoice absorbs the error from a released instance.
        stop();
        super.onDestroy();
    }

    private void paly(){
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ringerMode = audioManager.getRingerMode();

        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            startVoice();

        }else{
            startVibrate();
        }

    }

    private void stop(){
        if(ringerMode == AudioManager.RINGER_MODE_NORMAL){
            stopVoice();
        }else{
            stopViberate();
        }
    }

    private void startVoice() {
        if (mMediaPlayer == null)
            mMediaPlayer = MediaPlayer.create(this, R.raw.music);
        try {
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

    private void stopVoice() {
        try {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        } catch (Exception e) {

        }
    }

    /**
     * 系统震动
     */
    private void startVibrate(){
        if (vibrator== null)
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Android reads the pattern as alternating off and on times in milliseconds, so this waits
        // 1 s, vibrates 1 s and so on. Repeat index 0 loops from the start until cancel().
        long[] pattern = { 1000, 1000, 1000, 1000,1000,1000 };
        vibrator.vibrate(pattern, 0);
    }

    private void stopViberate(){
        if (vibrator != null)
            vibrator.cancel();
    }

    // 超时未处理则自动关闭
    TimerTask task = new TimerTask() {
        // Runs on the Timer's own thread, not the UI thread; it stops the sound, cancels the timer
        // and finishes the activity.
        @Override
        public void run() {

            stop();

            timer.cancel();
            finish();

        }
    };

    /**
     * 保存本次会议室邀请信息到本地，并且过滤重复的会议通知
     */
    private void saveRoomNotify(MeetingInfo mInfo)
    {
        // Stores declined invitations as a JSON object whose keys are room ids, so room 42 becomes
        // {"42":42}. A room already present is left as it is and does not set the update flag,
        // which filters out repeats. A JSON parse error skips the write entirely.
        JSONObject json = null;
        //通知信息
        String notify_room_list=sp.getString("loged.notify.room.infos.storage.json", "");
        // sp的更新者
        SharedPreferences.Editor editor = sp.edit();
        try {
            if (notify_room_list == null || notify_room_list.equals("")) {//尚无通知记录
                json = new JSONObject();
            }else
            {
                json = new JSONObject(notify_room_list);
            }

            if(json.isNull(""+mInfo.roomId)){//如果不存通知消息列表，则添加
                json.put(""+mInfo.roomId, mInfo.roomId);
                //刷新通知infos
                editor.putBoolean("loged.notify.room.infos.update",true);
            }

            editor.putString("loged.notify.room.infos.storage.json",json.toString());
            editor.commit();

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * 标记会议室列表需要刷新
     */
    private void updateRoomList(){
        SharedPreferences.Editor editor = sp.edit();
        //刷新通知infos
        editor.putBoolean("loged.notify.room.infos.update",true);
        editor.commit();
    }

}
