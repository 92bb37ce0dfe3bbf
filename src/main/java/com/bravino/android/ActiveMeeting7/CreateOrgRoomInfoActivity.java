/*
 * Shows the members of the room passed in the "Room" intent extra and lets the user enter that
 * room or go back to the join screen. processLogic binds an adapter over roomList and starts
 * RoomAsyncTask. Its background step requests room users by the room's roomId and courseId and
 * collects them in a task-local list. On completion that list is appended to roomList and the
 * empty label is toggled. The enter button builds a MeetingInfo from the room and stored
 * preference values and hands it to StartMeeting, while the close button and the title back area
 * both open JoinRoomActivity and finish this screen.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lanrator.adapter.CreateOrgRoomInfoAdapter;
import cn.com.lanrator.fragment.AsyncTaskBase;
import cn.com.lanrator.parser.RoomUserParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;
import cn.com.lanrator.vo.RoomUser;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CreateOrgRoomInfoActivity extends BaseActivity {

    public static final String TAG = "CreateOrgRoomInfoActivity";
    private TitleBarView mTitleBarView;
    private LoadingView mLoadingView;
    /**
     * Backing list shared with roomUserAdapter; it is only appended to on a 200 result, so the
     * adapter has to be notified after each change.
     */
    private List<RoomUser> roomList = new ArrayList<RoomUser>();
    private CreateOrgRoomInfoAdapter roomUserAdapter ;

    private Button create_org_info_close,create_org_info_enter;

    private ListView roomUserListView;

    private TextView create_room_info_null;

    private Context mContext;
    private LinearLayout title_come_back;
    private int userId;

    private Room room;
    private CreateRoomInfo roomInfo;
    private int roomType = 2,roomStd = 384;
    private SharedPreferences sp;
    /**
     * Enterprise name read from preferences; when it is not blank, startMeeting joins with the
     * organisation login name instead.
     */
    private String enterpriseName = "";
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imm_create_org_info_close) {
            gotoJoinRoomCreate();
        } else if (id == R.id.imm_create_org_info_enter) {
            /*进入房间*/
            startMeeting(room);
        } else if (id == R.id.imm_title_come_back) {
            gotoJoinRoomCreate();
        }
    }

    /**
     * Opens JoinRoomActivity with a "TAG" extra of "CreateOrgRoomInfoActivityComeBack" (TAG plus
     * "ComeBack") and finishes this activity, so pressing back on the join screen does not return
     * here.
     */
    private void gotoJoinRoomCreate(){
        Intent i = new Intent(mContext,JoinRoomActivity.class);
        i.putExtra("TAG", TAG + "ComeBack");
        startActivity(i);
        finish();
    }

    @Override
    protected void findViewById() {
        mTitleBarView = (TitleBarView) findViewById(R.id.imm_title_bar);
        mLoadingView = (LoadingView) findViewById(R.id.imm_loading);
        title_come_back = (LinearLayout) findViewById(R.id.imm_title_come_back);
        roomUserListView = (ListView) findViewById(R.id.imm_org_create_room_info_userList);

        create_room_info_null = (TextView) findViewById(R.id.imm_create_room_info_null);

        create_org_info_close = (Button) findViewById(R.id.imm_create_org_info_close);
        create_org_info_enter = (Button) findViewById(R.id.imm_create_org_info_enter);
        sp = SpUtil.getSharePerference(mContext);
        userId = sp.getInt("userId", 0);
        enterpriseName = sp.getString("enterprisename", "");
        initTitle();
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.imm_create_org_room_info);	
        // mContext is assigned here and is used later by findViewById, the task, the dialogs and
        // the navigation intents.
        mContext = this;
    }

    @Override
    protected void processLogic() {
        Animation anim =AnimationUtils.loadAnimation(this, R.anim.imm_login_anim);
        anim.setFillAfter(true);

        roomUserAdapter = new CreateOrgRoomInfoAdapter(mContext,roomList);
        roomUserListView.setAdapter(roomUserAdapter);
        room = getIntent().getParcelableExtra("Room");
        new RoomAsyncTask(mLoadingView).execute(0);
    }

    @Override
    protected void setListener() {
        create_org_info_close.setOnClickListener(this);
        create_org_info_enter.setOnClickListener(this);
        title_come_back.setOnClickListener(this);
    }

    private void initTitle(){
        mTitleBarView.setCommonTitle(View.VISIBLE);
        mTitleBarView.setTitleText(R.string.imm_create_org_room_info);
        mTitleBarView.setTitleComeBack(View.VISIBLE);
    }

    //async task block

    private class RoomAsyncTask extends AsyncTaskBase {
        List<RoomUser> recentRoomList = new ArrayList<RoomUser>();
        public RoomAsyncTask(LoadingView loadingView) {
            super(loadingView);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Response response = new Response();
            // Reads response.status straight after getData returns, so it relies on the service
            // callback having filled the Response by then; that status is what onPostExecute
            // branches on.
            getData(recentRoomList, response);
            return response.status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // -1 is treated as a network failure and only shows a dialog; roomList is left as it
            // was.
            if(result == -1){
                CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.imm_net_error));
            }

            // Only a 200 status copies the fetched users in, so any other code keeps whatever
            // roomList already held.
            if (result == 200) {
                roomList.addAll(recentRoomList);
                roomUserAdapter.notifyDataSetChanged();
            }

            // check content is not null for listv
            if (roomList.size() > 0) {
                create_room_info_null.setVisibility(View.GONE);
            } else {
                create_room_info_null.setVisibility(View.VISIBLE);
                roomUserListView.setEmptyView(create_room_info_null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Sends the current room's roomId and courseId as string parameters (the TreeMap orders them
     * courseId, then roomId) and lets RoomUserParser turn the reply into RoomUser objects. The
     * callback copies status and info into the caller's Response and appends users only when data
     * is non-null, so a failed call leaves recentRoomList empty.
     */
    private void getData(final List<RoomUser> recentRoomList, final Response response) {

        final Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.imm_api_method_room_info_user;
        request.jsonParser = new RoomUserParser();
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        request.requestDataMap = treeMap;
        treeMap.put("roomId", room.roomId + "");
        treeMap.put("courseId", room.courseId + "");
        new SOAServiceUtils().getDataFromServer(request,
                new SOAServiceUtils.DataCallback<List<RoomUser>>() {
                    @Override
                    public void processData(List<RoomUser> data, int status, String info) {
                        response.info = info;
                        response.status = status;
                        if (null != data) {
                            recentRoomList.addAll(data);
                        }
                    }
                });
    }
    /**
     * Start meeting room.
     */
    private void startMeeting(Room room) {
        StartMeeting startMeeting = new StartMeeting();
        MeetingInfo meetingInfo = getMeetingInfo(room);
        // With a non-blank enterprise name the meeting is joined as the organisation user:
        // enterprisename is set and username is replaced by the stored "orgloginname", overwriting
        // the "username" value from getMeetingInfo.
        if(StringUtils.isNotBlank(enterpriseName)){
            meetingInfo.enterprisename = enterpriseName;
            meetingInfo.username = sp.getString("orgloginname","");
        }
        startMeeting.start(mContext, meetingInfo);
    }
    /**
     * Fills room id and password from room and the login fields from preferences, with isAnonymous
     * fixed to 0 and userType fixed to 1.
     */
    private MeetingInfo getMeetingInfo(Room room) {
        MeetingInfo meetingInfo = new MeetingInfo();
        meetingInfo.roomId = room.roomId;
        meetingInfo.roompass = room.roomPass;
        String nickName = sp.getString("nickname", "");
        String userName = sp.getString("username", "");
        String userpasswd = sp.getString("password", "");
        meetingInfo.isAnonymous = 0;
        // An empty stored nickname is replaced by a generated one: "guest" followed by
        // CommonUtil.getRandomCode(4).
        if (null == nickName || "".equals(nickName)) {
            meetingInfo.nickname = "guest" + CommonUtil.getRandomCode(4);
        } else {
            meetingInfo.nickname = nickName;
        }
        meetingInfo.username = userName;
        meetingInfo.userpass = userpasswd;
        meetingInfo.userType = 1;
        return meetingInfo;
    }
}
