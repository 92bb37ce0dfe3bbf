/*
 * Handles push callbacks for meeting invitations by decoding each transmitted payload as JSON into
 * a MeetingInfo that also carries the credentials stored in SharedPreferences.
 * onReceiveMessageData first reloads preferences and config into the sp and configEntity fields.
 * It then drops the invitation when no user is logged in, and strips the credentials when the
 * invitation's organization differs from the logged-in one. Finally it either opens the
 * join-selection screen or has saveRoomNotify record the room id, reusing the sp loaded earlier in
 * the same call.
 */
package cn.com.lanrator.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.com.lanrator.vo.MeetingInfo;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;
import com.bravino.android.ActiveMeeting7.JoinMeetingSelectActivity;
import com.bravino.android.ActiveMeeting7.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {

	/**
	 * 新会议邀请通知房间号列表
	 */
	public static final String LOGED_NOTIFY_ROOM_INFOS = "loged.notify.room.infos.storage.json";
	
	/**
	 * Preference key of a boolean that saveRoomNotify sets to true whenever it records a room id
	 * not seen before; nothing here resets it.
	 */
	public static final String LOGED_NOTIFY_ROOM_INFOS_UPDATE = "loged.notify.room.infos.update";
	
	/**
	 * Both fields are reloaded at the start of every onReceiveMessageData, and saveRoomNotify
	 * reads sp, so it must run after that load.
	 */
	private SharedPreferences sp;
	private ConfigEntity configEntity;

    public DemoIntentService() {
    	super();
    }

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}
	
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
    	sp = SpUtil.getSharePerference(context);
        configEntity = ConfigService.LoadConfig(context); 
        String orgloginname = sp.getString("enterprisename", "");
		int userId = sp.getInt("userId", 0);
		   
		String nickname = sp.getString("nickname", "");   
        if(nickname == null || "".equals(nickname))
        {
        	nickname = "guest" + CommonUtil.getRandomCode(4);
        }
        

        byte[] payload = msg.getPayload();
        String data = new String(payload);
        
        int roomId = 0;
        String roompass = "";
        String roomName = "";
        String starttime = "";
        String orgname = "";
        String inviter = "";
        
        // Each field is read only when present and non-null. If parsing throws, fields read before
        // the failure keep their values and the rest keep the defaults above; for example, a
        // non-numeric roomId leaves every field empty and roomId at 0.
        try
        {
        	JSONObject jsonObj = new JSONObject(data);
        	if(!jsonObj.isNull("roomId"))
        	{
        		roomId = jsonObj.getInt("roomId");
        	}
        	if(!jsonObj.isNull("roomPass"))
        	{
        		roompass = jsonObj.getString("roomPass");
        	}
        	if(!jsonObj.isNull("inviter"))
        	{
        		inviter = jsonObj.getString("inviter");
        	}
        	if(!jsonObj.isNull("roomName"))
        	{
        		roomName = jsonObj.getString("roomName");
        	}
        	if(!jsonObj.isNull("startTime"))
        	{
        		starttime = jsonObj.getString("startTime");
        	}
        	if ( !jsonObj.isNull("orgname") ){
    			orgname = jsonObj.getString("orgname");
    		}
        }
        catch(Exception ex)
        {
        	
        }
        
        String content = inviter + "请您于" + DateUtils.dateTime2String(DateUtils.stringTime2Date(starttime), "MM月dd日HH:ss") + "参加会议";   
        MeetingInfo mi = new MeetingInfo();
    	mi.roomId = roomId;
    	mi.roompass = roompass;
    	mi.isAnonymous = 1;
    	mi.nickname = nickname;
    	
		//未登录时不处理邀请
		if ( userId > 0 ){
			mi.isAnonymous = 0;
			mi.username =  sp.getString("loginname", "");
			// When an enterprise name is stored, the organization login name replaces the personal
			// one, and that enterprise name is later compared with the invitation's orgname.
			if ( StringUtils.isNotBlank(orgloginname) ){
	    		mi.username = sp.getString("orgloginname", "");
	    		mi.enterprisename = orgloginname;
	    	}
			mi.userpass =  sp.getString("password", "");
			mi.isAnonymous = 0;
		}else {
			return;
		}
		
		//邀请不属于当前登录的企业时，匿名入会
		if ( !orgname.equals(orgloginname) ){
			mi.isAnonymous = 1;
			mi.username = "";
			mi.enterprisename = "";
			mi.userpass = "";
		}
		 
		//自动同意且主界面未运行时，直接打开入会选择页；否则记录邀请
		if ( configEntity.agree_type == 1 && ActiveMeeting7Activity.m_ActiveMeeting7Activity == null ){
    		
			Intent intent = new Intent();
			// A service context can start an activity only into a new task, hence this flag.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  		intent.setClass(context, JoinMeetingSelectActivity.class);
	  		
	  		Bundle bundle = new Bundle();
	  		bundle.putSerializable("data", mi);
	  		bundle.putString("invite_nickname", inviter);
	  		intent.putExtras(bundle);
	  		context.startActivity(intent);
    	}else {
        	saveRoomNotify(mi);
    	}
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        String taskid = cmdMessage.toString();
        System.out.println(taskid);
       
    }
    
    /**
     * Posts a content-less notification whose only default is sound, under an id drawn from a
     * time-seeded Random in 0 to Integer.MAX_VALUE - 1. The id is returned because
     * NotificationManager.cancel needs it.
     */
    public int PlaySound(Context context){
    	NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	Notification nt = new Notification();
    	nt.defaults = Notification.DEFAULT_SOUND;// 设置为声音提醒
    	Random random = new Random(System.currentTimeMillis());
    	int notifyid = random.nextInt(Integer.MAX_VALUE);    	
    	mgr.notify(notifyid, nt); // 执行通知
    	
    	return notifyid;
    	
    }
    
    
    
    /**
     *  通知信息
     * @param message
     * @param title
     */
    private void notification(String message, String title, MeetingInfo mi, Context context)
    {
    	
    	// Tapping the notification launches the StartMeeting intent built from mi. Using mi.roomId
    	// as the notification id lets a later invitation for the same room replace the earlier
    	// one. Request code 0 with FLAG_UPDATE_CURRENT gives a matching existing PendingIntent the
    	// newest extras.
    	StartMeeting startMeeting =new StartMeeting();
    	startMeeting.init(context, mi);    	
        
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)  
		.setSmallIcon(R.drawable.imm_tv_icon) 
		.setContentTitle(title)  
		.setContentText(message);
		PendingIntent broadcast = PendingIntent.getActivity(context, 0, startMeeting.getIntent(),
		        PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(broadcast);
		Notification n = builder.build();
		// DEFAULT_ALL adds sound, vibration and lights; assigning flags replaces whatever the
		// builder set with auto-cancel only.
		n.defaults = Notification.DEFAULT_ALL;
		n.flags = Notification.FLAG_AUTO_CANCEL;
				
		manager.notify(mi.roomId, n);
    }
    
    /**
     * Room ids are kept as a JSON object keyed by the id as text, with the id as value. Example:
     * stored {"12":12} and roomId 34 gives {"12":12,"34":34} and sets the update flag, while
     * roomId 12 changes nothing. The string is committed synchronously even when unchanged; a
     * corrupt stored string throws, gets printed, and leaves preferences untouched.
     */
    private void saveRoomNotify(MeetingInfo name){
		String roomids = sp.getString(LOGED_NOTIFY_ROOM_INFOS, "");		
		SharedPreferences.Editor editor =sp.edit();
		
		try{
			JSONObject json = null;
			if ( roomids == null || roomids.equals("") ){
				json = new JSONObject();				 				
			}else {
				json = new JSONObject(roomids);
			}			
			
			//如果存在就跳过
			if ( json.isNull(""+name.roomId) ){
				json.put(""+name.roomId, name.roomId);
				editor.putBoolean(LOGED_NOTIFY_ROOM_INFOS_UPDATE, true);
			}
			
			editor.putString(LOGED_NOTIFY_ROOM_INFOS,  json.toString());
			editor.commit();			
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		
	}
}
