/*
 * Lets a user join a meeting room by number, password and nickname, prefilled from the last room
 * saved for this user. processLogic reads a JSON array stored in SharedPreferences under the user
 * id string and shows its first entry, or demo values when nothing is stored. On login the click
 * listener validates the fields. A room field of the form ##server##room starts a meeting directly
 * through GoActiveMeeting, which uses getNode to split it. A plain number is instead verified with
 * the server together with its password through verifyJoinRoom. Both successful paths record the
 * room through storageRoom, which writes the array back for the next visit.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.weldetix.parser.JoinRoomParser;
import cn.com.weldetix.view.TitleBarViewWhite;
import cn.com.weldetix.vo.JoinRoomVo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.Date;
import java.util.TreeMap;
import java.util.Vector;

public class JoinAnyoneRoomActivity extends BaseActivity {
    TitleBarViewWhite mTitleBarView;  //标题栏
    EditText room_id,room_pwd,room_nickname;  //房间号，房间密码，昵称

    Button login;  //登录

    /**
     * Saved rooms for this user, newest at index 0. processLogic sets it from preferences or to an
     * empty array, and storageRoom inserts into it and persists it.
     */
    JSONArray anyoneRoom=null;
    private SharedPreferences sp;
    int userId=0;


    @Override
    protected void findViewById() {
        mTitleBarView=(TitleBarViewWhite) findViewById(R.id.title_bar);//标题栏
        room_id=(EditText)findViewById(R.id.room_id);  //房间号
        room_pwd=(EditText)findViewById(R.id.room_pwd);  //房间密码
        room_nickname=(EditText)findViewById(R.id.room_nickname);  //昵称

        login=(Button) findViewById(R.id.login);  //登录
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_join_anyone_room);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void processLogic() {
        initTitle();

        sp = SpUtil.getSharePerference(this);
        userId = sp.getInt("userId", 0);
         // Each user's saved rooms live under the key ""+userId, so with no stored user the key is
         // "0".
         String roomsjson=sp.getString(""+userId, "");
         if(!roomsjson.equals("")){
            anyoneRoom = JSONArray.parseArray(roomsjson);

            // A room on the fixed default server, or with an empty server, is shown as the bare
            // number. Any other server is shown in the ##server##room form that GoActiveMeeting
            // accepts, e.g. ##host##1234.
            try
            {
                //默认服务器或无服务器地址时只显示房间号
                if( ((JSONObject) anyoneRoom.get(0)).getString("serverip").equals("master.confhost.example")||
                        ((JSONObject) anyoneRoom.get(0)).getString("serverip").equals(""))
                {
                    room_id.setText(""+ ((JSONObject) anyoneRoom.get(0)).getIntValue("room_id"));
                }else
                {
                    room_id.setText("##"+((JSONObject) anyoneRoom.get(0)).getString("serverip")+"##"+((JSONObject) anyoneRoom.get(0)).getIntValue("room_id"));
                }

            }catch (Exception e)
            {
                // If the entry has no serverip, getString yields null and equals throws, so this
                // fallback shows the bare room number.
                room_id.setText(""+ ((JSONObject) anyoneRoom.get(0)).getIntValue("room_id"));
            }
            room_pwd.setText(((JSONObject) anyoneRoom.get(0)).getString("room_pwd"));
            room_nickname.setText(((JSONObject) anyoneRoom.get(0)).getString("room_nickname"));
        }else{
             room_id.setText(getString(R.string.demo_room_id_1276));
             room_pwd.setText(getString(R.string.demo_room_pass_1276));
            // With no saved room, the demo room and password are filled in, and the nickname
            // becomes guest plus a four-character code from CommonUtil.getRandomCode.
            room_nickname.setText("guest"+CommonUtil.getRandomCode(4));

            anyoneRoom=new JSONArray();
        }
    }

    @Override
    protected void setListener() {
        login.setOnClickListener(joinAnyoneRoomClick);  //登录
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * 标题栏初始化
     */
    private void initTitle() {
        mTitleBarView.setCommonTitle(0);
        mTitleBarView.setTitleText(R.string.main_btn_join_meeiting);


        mTitleBarView.setComeBackOnclickListener(comeBackClickListener);
        mTitleBarView.setTitleComeBack(0);
    }

    /**
     * “回退键”监听事件
     */
    private View.OnClickListener comeBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener joinAnyoneRoomClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Checks run in this order: room field, then a nickname containing &, then an empty
            // nickname. Only after these does the ##server##room form get a chance.
            String roomKey = room_id.getText().toString().trim();
            String roomPwd= room_pwd.getText().toString().trim();
            String roomNickname= room_nickname.getText().toString().trim();

            // 房间号码+密码登录，空判断
            if ((roomKey == null)|| roomKey.equals("")) {
                CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.join_roomid_meeting_isnull, Toast.LENGTH_SHORT);
                return;
            }

            //判断是否包含&
            if(roomNickname.contains("&")){
                CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.join_nickname_is_error, Toast.LENGTH_SHORT);
                return;
            }

            // 验证昵称
            if ((roomNickname == null)|| roomNickname.equals("")) {
                CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.join_nickname_isnull, Toast.LENGTH_SHORT);
                return;
            }

            // GoActiveMeeting returns true whenever the field has the ##…## form with exactly two
            // parts, even when it only showed a format toast. The password and numeric checks
            // below therefore run only for other input, and the direct form needs no password.
            if(!GoActiveMeeting(roomKey, roomPwd, roomNickname))
            {
                //验证密码
                if ((roomPwd == null)|| roomPwd.equals("")) {
                    CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.join_roompass_isnull, Toast.LENGTH_SHORT);
                    return;
                }

                // 验证会议ID
                int roomId = 0;
                try {
                    // A non-numeric room key, or one beyond the int range, is reported as a
                    // missing room instead of being sent to the server.
                    roomId = Integer.parseInt(roomKey);
                } catch (Exception e) {
                    CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.join_room_notexist, Toast.LENGTH_SHORT);
                    return;
                }

                verifyJoinRoom(roomId,roomPwd, null);
            }

        }
    };


    /**
     * 直接登录到视频会议中
     */
    private View.OnClickListener loginClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(JoinAnyoneRoomActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    };

    /**
     * 按分隔符拆分字符串，忽略开头的分隔符
     */
    public static String[] getNode(String strSrc,String strMode){
        // Splits strSrc on strMode after dropping one leading separator. Tracing "host##1234" with
        // "##": the separator is found at 4, so "host" is added and iFind becomes 6; no further
        // match ends the loop, and "1234" is added as the tail. A trailing separator adds no empty
        // last element, so "a##" gives ["a"]; null input returns null.
        String[] strRet=null;
        if(strSrc==null)return null;
        if(strSrc.indexOf(strMode)==0)
            strSrc=strSrc.substring(strMode.length());
        Vector v= new Vector();
        int iFind=0;
        int iModeLen=strMode.length();
        while(strSrc.indexOf(strMode,iFind)>0){
            int iNextFind=strSrc.indexOf(strMode,iFind);
            v.addElement( strSrc.substring(iFind,iNextFind) );
            iFind=iNextFind+iModeLen;
        }
        if(iFind<strSrc.length())
            v.addElement(strSrc.substring(iFind));
        strRet=new String[v.size()];
        for(int i=0;i<v.size();i++){
            strRet[i]=(String)v.elementAt(i);
        }
        return strRet;
    }

    /**
     * 房间号格式为 ##服务器地址##房间号 时直接进入会议
     * @param roomKey 输入的房间号
     * @return 是否已按该格式处理
     */
    public boolean GoActiveMeeting(String roomKey,String roompass,String username){
        // The field must start with ## and contain another ## later. substring(2) drops the
        // leading one, and getNode must return exactly server and room: ##host##1234 yields
        // ["host", "1234"], while ##host##12##3 splits into three parts and returns false.
        if (roomKey.indexOf("##")==0 && roomKey.lastIndexOf("##")>0){
            String[] strRet=null;
            strRet= getNode(roomKey.substring(2),"##");
            if (strRet!=null &&strRet.length==2){
                StartMeeting startMeeting=new StartMeeting();
                MeetingInfo info=new MeetingInfo();
                try{
                    info.roomId = Integer.parseInt(strRet[1]);
                }catch (Exception e){
                    Toast.makeText(JoinAnyoneRoomActivity.this, "##MasterIP##ROOMID", Toast.LENGTH_LONG).show();
                    return true;
                }
                info.srvIP = strRet[0];
                info.username = username;
                info.nickname = username;
                info.roompass = roompass;
                // The direct path joins anonymously, with the nickname used as both user name and
                // nickname and serverUTF8 set to 0.
                info.isAnonymous = 1;
                info.serverUTF8 = 0;
                startMeeting.start(this,info);

                // The room is saved under the literal name "meetingname" with srvIP set, so the
                // next visit shows it in the ##server##room form unless the server is the default
                // or empty.
                storageRoom(info, "meetingname");

                return true;
            }
        }
        return false;
    }

    /**
     * 登录到用户输入的手动创建的会议室里面
     *
     * @param roompass
     *            : 会议密码
     */
    private void verifyJoinRoom(final int roomId,final String roompass, Response response) {
        final Request request = new Request();
        request.context = JoinAnyoneRoomActivity.this;
        request.requestUrl = R.string.api_method_room_join_verify_rt;// 验证我要加入会议室的权限
        request.jsonParser = new JoinRoomParser();// 设置解析类型
        final TreeMap<String, Object> requestDataMap = new TreeMap<String, Object>();// 接口参数设置
        requestDataMap.put("roomKey", "" + roomId);
        requestDataMap.put("roompass", roompass);// 会议密码

        request.requestDataMap = requestDataMap;

        // The callback sorts the verify response by status. A null result or an unlisted status
        // shows a generic failure, 400 and 405 show their own messages, and only 200 goes on
        // toward starting the meeting.
        getDataFromServer(request, new DataCallback<JoinRoomVo>() {

            @Override
            public void processData(JoinRoomVo retVo, boolean paramBoolean) {
                if (retVo == null) {
                    CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.get_data_from_fail, Toast.LENGTH_LONG);
                    return;
                }
                int status = retVo.status;
                if (400 == status) {// 会议室不存在
                    CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.join_room_notexist, Toast.LENGTH_LONG);
                    return;
                }
                // 返回数据为，会议室密码错误
                if (405 == status) {
                    CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.join_roompass_error, Toast.LENGTH_LONG);
                    return;
                }
                if (200 == status) {// -验证成功，直接跳转到会议室
                    StartMeeting startMeeting = new StartMeeting();
                    MeetingInfo mInfo = new MeetingInfo();
                    mInfo.roomId = roomId;
                    mInfo.roompass = roompass;
                    mInfo.isAnonymous = 1;

                    mInfo.nickname = room_nickname.getText().toString().trim();// 昵称

                    // Rooms whose roomLoginMode is 0 or 1 are refused before anything is stored,
                    // so a refused room never replaces the saved one.
                    if (retVo.roomLoginMode == 0 || retVo.roomLoginMode == 1) {//不允许匿名登入
                            CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.join_room_no_rule, Toast.LENGTH_LONG);
                        return;
                    }

                    // Saving happens before the meeting starts. This path leaves srvIP as
                    // MeetingInfo created it, and the room name comes from the server response.
                    storageRoom(mInfo, retVo.room_name);


                    startMeeting.start(JoinAnyoneRoomActivity.this, mInfo);
                } else {
                    CommonUtil.showToast(JoinAnyoneRoomActivity.this, R.string.get_data_from_fail, Toast.LENGTH_LONG);
                }
            }

        });
    }

    /**
     * Keeps the room entered last, skipping the demo room 1276. Entries are removed from the
     * array, and the new record with server, number, password, nickname, name and time goes in at
     * index 0, where processLogic reads it back. commit() writes synchronously under the ""+userId
     * key.
     */
    private void storageRoom(MeetingInfo mInfo,String room_name)
    {
        //演示房间1276不保存
        if(mInfo.roomId==1276){
            return;
        }
        for(int i=0; i<anyoneRoom.size();i++)
        {
            anyoneRoom.remove(i);
        }
        JSONObject roomdata=new JSONObject();
        roomdata.put("serverip",mInfo.srvIP);
        roomdata.put("room_id",mInfo.roomId);
        roomdata.put("room_pwd",mInfo.roompass);
        roomdata.put("room_nickname",mInfo.nickname);
        roomdata.put("room_name",room_name);
        //时间
        roomdata.put("room_time", CommonUtil.dateTime2StringNotS(new Date()));
        anyoneRoom.add(0,roomdata);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(""+userId, anyoneRoom.toString());
        editor.commit();
    }

}
