/*
 * Handles callbacks from the push SDK's GTIntentService, mainly meeting invitations sent as JSON
 * payloads. onReceiveMessageData loads login state from SharedPreferences and settings from
 * ConfigService, then turns the invitation into a MeetingInfo. For a logged-in user it then either
 * opens JoinMeetingSelectActivity or stores the room ID through saveRoomNotify. The sp field is
 * assigned in onReceiveMessageData and read by saveRoomNotify, so that call must run first.
 */
package cn.com.weldetix.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;
import com.rennonix.android.ActiveMeeting7.JoinMeetingSelectActivity;
import com.rennonix.android.ActiveMeeting7.R;

import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息处理以及与个推服务器交互的返回值消息
 *
 * onReceiveMessageData 处理透传消息 onReceiveClientId 接收cid onReceiveOnlineState cid离线上线通知
 * onReceiveCommandResult各种事件处理回执
 */
public class DemoIntentService extends GTIntentService {
    private ConfigEntity configEntity;
    private SharedPreferences sp;
    public void onReceiveServicePid(Context context, int pid) {
    }


    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        sp = SpUtil.getSharePerference(context);
        configEntity = ConfigService.LoadConfig(context);//获取配置信息
        String localOrgName = sp.getString("enterprisename", "");//获取本机企业名称
        // A stored user ID of 0, the default, marks the device as not logged in; the localUserId >
        // 0 check below depends on this.
        int localUserId = sp.getInt("userId", 0);     //获取本机登陆账号
        String localNickName = sp.getString("nickname", "");
        if (localNickName == null || "".equals(localNickName)) {
            localNickName = "guest" + CommonUtil.getRandomCode(4);
        }
        byte[] payload = msg.getPayload();
        String data = new String(payload);
        int roomId = 0;
        String roompass = "";
        String inviteNickName = "";
        String orgName = "";
        String startTime = "";
        // Each field is read only when present and not JSON null, so absent ones keep the defaults
        // above. Any exception is swallowed, so a payload that is not JSON leaves every field at
        // its default and processing continues.
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (!jsonObject.isNull("roomId")) {
                roomId = jsonObject.getInt("roomId");
            }
            if (!jsonObject.isNull("roomPass")) {
                roompass = jsonObject.getString("roomPass");
            }
            if (!jsonObject.isNull("inviter")) {
                inviteNickName = jsonObject.getString("inviter");
            }
            if (!jsonObject.isNull("roomName")) {
                jsonObject.getString("roomName");
            }
            if (!jsonObject.isNull("startTime")) {
                startTime = jsonObject.getString("startTime");
            }
            if (!jsonObject.isNull("orgname")) {
                orgName = jsonObject.getString("orgname");
            }
        } catch (Exception e2) {
        }

        Date date = DateUtils.stringTime2Date(startTime);
        startTime = DateUtils.dateTime2String(date, "MM月dd日HH:ss");
        String notifyMsg = inviteNickName + "请您于" + startTime + "参加会议";
        MeetingInfo meetingInfo = new MeetingInfo();
        meetingInfo.roomId = roomId;
        meetingInfo.roompass = roompass;
        // Starts anonymous with the local nickname. When localUserId is 0, the method ends after
        // this object is built, without opening a screen or storing the room.
        meetingInfo.isAnonymous = 1;
        meetingInfo.nickname = localNickName;
        if (localUserId > 0) {
            meetingInfo.isAnonymous = 0;
            meetingInfo.username = sp.getString("loginname", "");
            // A non-blank local enterprise name switches the login to the organisation account and
            // carries the enterprise name.
            if (StringUtils.isNotBlank(localOrgName)) {
                meetingInfo.username = sp.getString("orgloginname", "");
                meetingInfo.enterprisename = localOrgName;
            }
            meetingInfo.userpass = sp.getString("password", "");
            meetingInfo.isAnonymous = 0;
            // Credentials survive only when the invitation's org name equals the local one. Local
            // "A" with no orgname in the payload compares "" to "A" and goes anonymous, while a
            // blank local name and a missing orgname match and keep the login.
            if (!orgName.equals(localOrgName)) {
                meetingInfo.isAnonymous = 1;
                meetingInfo.username = "";
                meetingInfo.enterprisename = "";
                meetingInfo.userpass = "";
            }
            // The selection screen opens only when agree_type is 1 and the static
            // ActiveMeeting7Activity reference is null; otherwise the room ID is just stored.
            if (configEntity.agree_type == 1 && ActiveMeeting7Activity.m_ActiveMeeting7Activity == null) {
                Intent intent = new Intent();
                // Needed because the context here is a service, not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, JoinMeetingSelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", meetingInfo);
                bundle.putString("invite_nickname", inviteNickName);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                saveRoomNotify(meetingInfo);
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId ->" + " clientid = " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        String msgCmd = cmdMessage.toString();
        System.out.println(msgCmd);
    }

    /**
     * Posts a notification whose only default is the sound, under an ID from a time-seeded Random
     * in 0 to Integer.MAX_VALUE - 1, and returns that ID.
     */
    public int PlaySound(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 创建一个Notification
        Notification mNotification = new Notification();
        // 设置为默认的声音
        mNotification.defaults = Notification.DEFAULT_SOUND;

        Random generator = new Random(System.currentTimeMillis());
        int num = generator.nextInt(Integer.MAX_VALUE);
        mNotificationManager.notify(num, mNotification);
        return num;
    }

    /**
     * The tap action is the intent StartMeeting prepares for this meeting, and the notification ID
     * is the room ID, so a second invitation to the same room replaces the first notification.
     */
    private void notification(String msg, String title, MeetingInfo meetingInfo,
                              Context context) {
        StartMeeting startmeeting = new StartMeeting();
        startmeeting.init(context, meetingInfo);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this);
        mBuilder.setSmallIcon(R.drawable.tv_icon).setContentTitle(title)
                .setContentText(msg);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching earlier PendingIntent and
        // replaces its extras with the new intent's.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                startmeeting.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(intent);
        Notification m = mBuilder.build();
        m.defaults = Notification.DEFAULT_ALL;
        m.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(meetingInfo.roomId, m);// 显示一条消息
    }

    public static final String LOGED_NOTIFY_ROOM_INFOS_UPDATE = "loged.notify.room.infos.update";
    public static final String LOGED_NOTIFY_ROOM_INFOS = "loged.notify.room.infos.storage.json";

    /**
     * Stores room IDs as a JSON object keyed by the ID as a string. Stored {"101":101} plus room
     * 202 becomes {"101":101,"202":202} and sets the update flag, while room 101 again changes
     * neither. Stored text that is not valid JSON throws JSONException and nothing is written.
     */
    private void saveRoomNotify(MeetingInfo meetingInfo) {
        String roomjson = sp.getString(LOGED_NOTIFY_ROOM_INFOS, "");
        SharedPreferences.Editor editor = sp.edit();
        try {
            JSONObject JSroominfos = null;
            if (roomjson != null && !roomjson.equals("")) {
                JSroominfos = new JSONObject(roomjson);
            } else {
                JSroominfos = new JSONObject();
            }
            if (JSroominfos.isNull("" + meetingInfo.roomId)) {
                JSroominfos.put("" + meetingInfo.roomId, meetingInfo.roomId);
                editor.putBoolean(LOGED_NOTIFY_ROOM_INFOS_UPDATE, true);
            }
            editor.putString(LOGED_NOTIFY_ROOM_INFOS, JSroominfos.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
