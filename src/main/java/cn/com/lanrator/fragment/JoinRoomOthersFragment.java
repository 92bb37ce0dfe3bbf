/*
 * Lets the user join a meeting by typing a room number and password, and keeps a short history of
 * rooms joined in SharedPreferences. onCreateView binds the views, then processLogic loads the
 * saved history, the user identity and a UserLoginTool, then setListener wires the join button.
 * Room ids that CommonUtil.isIacRoomIdFormat rejects go straight to UserLoginTool.EnterMeeting.
 * The others are checked by the server in JoinRoomAsyncTast, which starts the meeting on success
 * and records the room through storageRoom. HandlerStatus shows errors sent to the handler given
 * to UserLoginTool and can start the same server check for a RoomVo it receives.
 */
package cn.com.lanrator.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.parser.JoinRoomParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.utils.UserLoginTool;
import cn.com.lanrator.view.JoinRoomEditTextAndSpinnerView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.JoinRoomRtVo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;
import cn.com.lanrator.vo.RoomVo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravino.android.ActiveMeeting7.JoinRoomActivity;
import com.bravino.android.ActiveMeeting7.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class JoinRoomOthersFragment extends Fragment {
    /**
     * Preference key for the join history, a JSON array string whose elements hold room_id,
     * room_pwd, room_nickname, room_name and room_time, newest first.
     */
    public static final String LOGED_ROOM_INFOS="loged.room.infos.storage.json";//本地记录登录过的会议
    private static final String TAG = JoinRoomOthersFragment.class.getSimpleName();
    private View mBaseView;
    private Context mContext;
    private TitleBarView mTitleBarView; //标题栏

    public OnButtonClick getOnButtonClick() {
        return onButtonClick;
    }

    public void setOnButtonClick(OnButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    private OnButtonClick onButtonClick;

    public interface OnButtonClick {
        void onClick();
    }

    private Button ll_join_room_other_btn; //加入会议

    private EditText join_room_edit_pass; //密码



    private JoinRoomEditTextAndSpinnerView mEditTextAndSpinnerView; //下拉框

    //登陆相关

    private int userId;
    private String nickname;
    private String enterpriseName = "";
    /**
     * Rooms listed here are never added to the history by storageRoom; callers supply it through
     * setRoomList.
     */
    private List<Room> roomList = new ArrayList<>();
    /**
     * In-memory copy of the history array, loaded in processLogic and changed and written back by
     * storageRoom.
     */
    JSONArray rooms_info=null;

    public List<Room> getRoomList() {
        return roomList;
    }

    public void setRoomList(List<Room> roomList) {
        this.roomList = roomList;
    }



    //xml
    private SharedPreferences sp;

    private String mMcuAddress = "";
    private UserLoginTool m_UserLoginTool = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast means this fragment can only be hosted by JoinRoomActivity; any other host
        // throws ClassCastException.
        mContext = (JoinRoomActivity) getActivity();
        mBaseView = inflater.inflate(R.layout.imm_join_list_item_footer, null);
        // findViewById has to run before processLogic, which fills the spinner view it binds, and
        // setListener last because the click handler uses m_UserLoginTool.
        findViewById();
        processLogic();
        setListener();
        return mBaseView;
    }

    /**
     * 登陆信息
     */
    HandlerStatus m_handler = null;

    /**
     * Reads everything the join flow needs from preferences; missing keys fall back to empty
     * strings, or 0 for userId, and 0 means not logged in further on.
     */
    private void processLogic() {
        //获取userId,组织名称
        sp = SpUtil.getSharePerference(mContext);

          /*
            历史记录保存
          */
        String pre_loged_room_infos=sp.getString(LOGED_ROOM_INFOS,"");
        String string_room_infos=sp.getString(LOGED_ROOM_INFOS,"");
        // No saved history gives an empty array, so storageRoom can always call size() and add()
        // on rooms_info.
        if(string_room_infos.equals("")){
            rooms_info=new JSONArray();
        }else{
            rooms_info=JSONArray.parseArray(string_room_infos);
        }
        // Gives the saved history to the room-number view as its drop-down items; the -1 is passed
        // straight to setItemAdapter.
        mEditTextAndSpinnerView.setItemAdapter(rooms_info, -1);

        this.userId = sp.getInt("userId", 0);//获取用户id

        //获取登陆用户名
        this.nickname = sp.getString("nickname", "");

        //加入会议nickname，如果登陆成功，用登陆名，否则用假名字
        if (nickname == null || "".equals(nickname)) //在登陆失败的时候需要设置一个假名
        {
            // With no stored nickname the join name becomes "guest" followed by
            // CommonUtil.getRandomCode(4).
            this.nickname = "guest" + CommonUtil.getRandomCode(4);
        }
        //获取组织名称
        this.enterpriseName = sp.getString("enterprisename", "");

        //获取会议服务器
        mMcuAddress = sp.getString("join_et_server1", "");
        // Created on the thread running onCreateView, so messages are handled on that thread; it
        // holds only a weak reference to the activity.
        m_handler = new HandlerStatus(getActivity());
        m_UserLoginTool = new UserLoginTool(mContext, m_handler);
        //不自动进会
        m_UserLoginTool.setAutoJoinRoom(false);
    }

    /*======================
    *  初始化view信息
    * ======================*/
    private void findViewById() {
        mTitleBarView= (TitleBarView) mBaseView.findViewById(R.id.imm_title_bar);
        ll_join_room_other_btn = (Button) mBaseView.findViewById(R.id.imm_ll_join_room_other_btn);
        join_room_edit_pass = (EditText) mBaseView.findViewById(R.id.imm_join_room_edit_pass);
        mEditTextAndSpinnerView = (JoinRoomEditTextAndSpinnerView) mBaseView.findViewById(R.id.imm_join_room_edit_id);
        mEditTextAndSpinnerView.setHint(R.string.imm_join_room_edit_id_hint);
        mEditTextAndSpinnerView.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditTextAndSpinnerView.setTextSize(14.0F);
        mEditTextAndSpinnerView.setWidth(230);
        mEditTextAndSpinnerView.setHeight(40);
        //title赋值
        initTitle();
    }

    /**
     * Swaps the given fragment into imm_fl_content; the back arrow passes false, so leaving this
     * screen leaves nothing on the back stack.
     */
    public void replaceFragment(JoinRoomListFragment frag, String tagName, boolean isAddToBackStack) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.imm_fl_content, frag, tagName);
        // Keeping all the Fragment away from destroying itself so that User
        // can resume it at any point of time
        if (isAddToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }
    // 设置标题
    private void initTitle() {
        mTitleBarView.setCommonTitle(0);
        mTitleBarView.setTitleText(R.string.imm_join_other_room_title);
        mTitleBarView.setTitleComeBack(0);
        mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinRoomListFragment engagementFragment = new JoinRoomListFragment();
                replaceFragment(engagementFragment, "tag", false);
            }
        });
    }

    private void setListener() {
        ll_join_room_other_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input made only of spaces counts as empty and gets a
                // toast instead of a join attempt.
                String roomId = mEditTextAndSpinnerView.getText().toString().trim();
                String roompass = join_room_edit_pass.getText().toString().trim();
                if (roomId == null || "".equals(roomId)) {
                    CommonUtil.showToast(mContext, getString(R.string.imm_join_roomidOrmphone_isnull), Toast.LENGTH_SHORT);
                } else if (roompass == null || "".equals(roompass)) {
                    CommonUtil.showToast(mContext, getString(R.string.imm_join_roompass_isnull), Toast.LENGTH_SHORT);
                } else {
                    // Ids that fail the format check are handed to UserLoginTool with the stored
                    // server address; ids that pass are first checked by the server in the
                    // background.
                    if (!CommonUtil.isIacRoomIdFormat(roomId)) {
                        m_UserLoginTool.EnterMeeting(nickname, mMcuAddress, roomId, roompass);

                    } else {
                        new JoinRoomAsyncTast().execute(roomId, roompass);//验证输入数据是否在数据库库中存在
                    }
                }
            }
        });

    }

    /**
     * Runs verifyJoinRoom off the main thread and acts on its JoinRoomRtVo on the main thread;
     * roomId and roompass are kept in fields so onPostExecute can reuse them.
     */
    private class JoinRoomAsyncTast extends AsyncTask<String, Integer, JoinRoomRtVo> {
        private String roomId;
        private String roompass;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JoinRoomRtVo doInBackground(String... params) {
            Response response = new Response();
            roomId = params[0];
            roompass = params[1];
            verifyJoinRoom(roomId, roompass, response);
            // Returns whatever the callback stored in response; if it stored nothing, the result
            // is null.
            JoinRoomRtVo voRt = (JoinRoomRtVo) response.result;
            return voRt;
        }

        @Override
        protected void onPostExecute(JoinRoomRtVo voRt) {
            super.onPostExecute(voRt);
            // A null result leaves recode at 0, which matches no known code and ends in the
            // generic failure toast.
            Integer recode = 0;
            Integer roomId = 0;
            if (voRt != null) {
                recode = voRt.getRecode();
                roomId = voRt.getRoomId();
            }
            // 400 means the room does not exist, 405 a wrong password, and 200 lets the meeting
            // start.
            if (400 == recode) {
                CommonUtil.showToast(mContext, R.string.imm_join_room_notexist, Toast.LENGTH_LONG);
            } else if (405 == recode) {
                CommonUtil.showToast(mContext, R.string.imm_join_roompass_error, Toast.LENGTH_LONG);
            } else if (200 == recode) {//重新配置并建立连接
                StartMeeting meeting = new StartMeeting();
                MeetingInfo info = new MeetingInfo(); //进入会议需要的信息
                //服务器IP地址
                String srvIP = sp.getString("mcu_ip", "");
                info.srvIP = srvIP;
                // Without a stored server IP the join stops here with a toast, and the room is not
                // recorded.
                if (CommonUtil.isBlank(srvIP)) {
                    CommonUtil.showToast(mContext, R.string.imm_join_other_srvip_isnull, Toast.LENGTH_LONG);
                    return;
                }
                info.roomId = roomId;
                info.roompass = roompass;
                info.isAnonymous = 1;//默认匿名
                info.nickname = nickname;//根据登录情况获得
                info.userType = voRt.getUserRole();

                //如果需要登录
                if (voRt.getRoomLoginMode() == 1 || voRt.getRoomLoginMode() == 0) {
                    //未登录则无法匿名进入
                    if (userId == 0) {
                        CommonUtil.showInfoDialog(mContext, getString(R.string.imm_join_error_unable_anonymous));
                        return;
                    }
                    info.isAnonymous = 0;//不匿名
                    info.username = sp.getString("loginname", "");
                    info.userpass = sp.getString("password", "");
                    info.roompass = roompass;
                    //所属组织id
                    if (StringUtils.isNotBlank(enterpriseName)) {
                        // When an organisation name is stored, the organisation login name
                        // replaces the personal one and the name goes with it.
                        info.username = sp.getString("orgloginname", "");
                        //以组织名登陆
                        info.enterprisename = enterpriseName;
                    }

                } else if (voRt.getRoomLoginMode() == 2) {
                    //判断用户是否已经登陆
                    if (voRt.getUserRole() != 0 && userId != 0) {
                        if (voRt.getUserRole() == 0) {
                            info.isAnonymous = 1;//匿名
                        } else {
                            info.isAnonymous = 0;//不匿名
                        }
                        info.username = sp.getString("loginname", "");
                        info.userpass = sp.getString("password", "");
                        info.roompass = roompass;
                        //所属组织id
                        if (StringUtils.isNotBlank(enterpriseName)) {
                            info.username = sp.getString("orgloginname", "");
                            //以组织名登陆
                            info.enterprisename = enterpriseName;
                        }
                    }
                }
                //存储该跳转到列表中

                storageRoom(info,voRt.getRoomName());
                meeting.start(mContext, info);
            } else {
                CommonUtil.showToast(mContext, R.string.imm_get_data_from_fail, Toast.LENGTH_LONG);
            }
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     *
     * 向服务器验证房间号与密码
     *
     *
     */

    private void verifyJoinRoom(String roomId, String roompass, final Response response) {
        // The TreeMap keeps the request parameters sorted by key: roomKey, roompass, userId.
        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.imm_api_method_room_join_verify_rt;
        request.jsonParser = new JoinRoomParser();
        TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
        requestDataMap.put("roomKey", roomId);
        requestDataMap.put("roompass", roompass);
        // userId is sent as text, so a user who is not logged in is sent as "0".
        requestDataMap.put("userId", userId + "");
        request.requestDataMap = requestDataMap;

        SOAServiceUtils soaservice = new SOAServiceUtils();
        // The callback copies result, status and info into the shared Response that doInBackground
        // reads once this method returns.
        soaservice.getDataFromServer(request, new SOAServiceUtils.DataCallback<JoinRoomRtVo>() {
            @Override
            public void processData(JoinRoomRtVo result, int status, String info) {
                response.result = result;
                response.status = status;
                response.info = info;
            }
        });

    }

    /**
     * Ignores every message once the weakly held activity has been collected; any exception thrown
     * while handling is swallowed.
     */
    public class HandlerStatus extends Handler {
        WeakReference<Activity> mActivityReference;

        public HandlerStatus(Looper looper) {
            super(looper);
        }

        public HandlerStatus(Activity referense) {
            mActivityReference = new WeakReference<Activity>(
                    (Activity) referense);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (mActivityReference.get() == null) {
                    return;
                }
                super.handleMessage(msg);

                switch (msg.what) {
                    // What 3 reports a join failure: arg1 1001 and 1002 have their own messages,
                    // and any other code is appended to the room-not-found text.
                    case 3: {
                        if (msg.arg1 == 1001) {
                            Toast.makeText(mContext, R.string.imm_join_other_room_pwd_error, Toast.LENGTH_SHORT).show();
                        } else if (msg.arg1 == 1002) {
                            Toast.makeText(mContext, R.string.imm_join_other_room_sdk_callback_error, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.imm_join_other_room_not_find_cidroom) + msg.arg1, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case 4: {
                        RoomVo rd = (RoomVo) msg.obj;
                        // What 4 carries a RoomVo; it is verified through JoinRoomAsyncTast only
                        // when its roomId is positive and its password is not blank.
                        if (rd != null && rd.roomId > 0 && (!CommonUtil.isBlank(rd.roomPwd))) {
                            new JoinRoomAsyncTast().execute(rd.roomId + "", rd.roomPwd);
                        }
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * 历史记录记录加入
     *
     */

    private  void storageRoom(MeetingInfo info,String roomName){
        //判断是否加入列表

        if(info.roomId==1276){

            return;
        }

        if(info.roomId==1276){

            return;
        }




        //存储该跳转到列表中
        boolean is_new_room=false;
        // Any match with a room in roomList ends the method before the history is read or saved.
        for (int i=0;i<roomList.size();i++) {
            if(roomList.get(i).roomId==info.roomId) {
                is_new_room=true;

            }
        }
        if(is_new_room){//如果在房间列表中存在
            return;
        }


        // From here the flag means "no entry found" and is cleared when the room is already in the
        // history.
        is_new_room=true;



        for(int i=0;i<rooms_info.size();i++){
            JSONObject tmp_room=rooms_info.getJSONObject(i);
            int _room_id=tmp_room.getIntValue("room_id");

            // An existing entry is moved to index 0 with a new name and time, but keeps its saved
            // password and nickname.
            if(_room_id==info.roomId){
                rooms_info.remove(i);
                tmp_room.put("room_name",roomName);
                tmp_room.put("room_time",CommonUtil.dateTime2StringNotS(new Date()));
                rooms_info.add(0,tmp_room);
                is_new_room=false;
                break;
            }
        }
        if(is_new_room){
            JSONObject tmp_room=new JSONObject();
            tmp_room.put("room_id",info.roomId);
            tmp_room.put("room_pwd",info.roompass);
            tmp_room.put("room_nickname",info.nickname);
            tmp_room.put("room_name",roomName);
            tmp_room.put("room_time",CommonUtil.dateTime2StringNotS(new Date()));

            // The history holds at most five entries: with five saved, index 4 (the oldest) is
            // removed before the new room is put at index 0, so the count stays at five.
            if(rooms_info.size()>=5){
                rooms_info.remove(4);
            }
            rooms_info.add(0,tmp_room);
        }

        // The whole array is saved again as one JSON string; commit writes it synchronously before
        // returning.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LOGED_ROOM_INFOS,rooms_info.toString());//存入json串
        editor.commit();
    }


}
