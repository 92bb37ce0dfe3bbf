/*
 * Shows the user list of a room passed in the "Room" extra and lets the user enter that meeting or
 * go back to JoinRoomActivity. processLogic binds the adapter to roomList and starts
 * RoomAsyncTask. Its background step calls getData, whose callback fills a temporary list and the
 * response status. onPostExecute appends that list to roomList only on status 200 and switches the
 * empty-state text. Entering builds a MeetingInfo from the Room and the saved credentials and
 * hands it to StartMeeting.
 */
package com.rennonix.android.ActiveMeeting7;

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

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;
import cn.com.weldetix.adapter.CreateOrgRoomInfoAdapter;
import cn.com.weldetix.fragment.AsyncTaskBase;
import cn.com.weldetix.parser.RoomUserParser;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.utils.StringUtils;
import cn.com.weldetix.view.LoadingView;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.CreateRoomInfo;
import cn.com.weldetix.vo.RoomUser;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CreateOrgRoomInfoActivity extends BaseActivity {
	
	public static final String TAG = "CreateOrgRoomInfoActivity" ;
	private TitleBarView mTitleBarView;
	private LoadingView mLoadingView;
	private ListView roomUserListView;
	private LinearLayout title_come_back;
	private TextView create_room_info_null; //列表为空显示
	private Button create_org_info_close,create_org_info_enter;//关闭按钮，进入按钮
	private CreateOrgRoomInfoAdapter roomUserAdapter;
	private Context mContext;
	private CreateRoomInfo roomInfo;
	private int userId;
	private SharedPreferences sp;
	/**
	 * This list is shared with the adapter, so it is only appended to and then followed by
	 * notifyDataSetChanged.
	 */
	private List<RoomUser> roomList = new ArrayList<RoomUser>();
	/**
	 * Set from the intent in processLogic; getData and startMeeting read its fields, so a missing
	 * extra fails there.
	 */
	private Room room;
	private String enterpriseName = "";
	
	private int roomType = 2;  //会议室类型 1 自由会议 ; 2 企业会议
	private int roomStd = 384; //最大码率

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.create_org_info_close){
			gotoJoinRoomCreate();
		}else if(id == R.id.create_org_info_enter){
			startMeeting(room);
		}else if(id == R.id.title_come_back){
			gotoJoinRoomCreate();
		}
	}

	/**
	 * Reports CreateOrgRoomInfoActivityComeBack to JoinRoomActivity and closes this screen; both
	 * the close and back buttons use it.
	 */
	private void gotoJoinRoomCreate() {
		Intent intent = new Intent(mContext, JoinRoomActivity.class);
		intent.putExtra("TAG", "CreateOrgRoomInfoActivityComeBack");
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mLoadingView = (LoadingView) findViewById(R.id.loading);
		title_come_back = (LinearLayout)findViewById(R.id.title_come_back);
		roomUserListView = (ListView) findViewById(R.id.org_create_room_info_userList);
		create_room_info_null = (TextView) findViewById(R.id.create_room_info_null);
		create_org_info_close = (Button)findViewById(R.id.create_org_info_close);
		create_org_info_enter = (Button)findViewById(R.id.create_org_info_enter);
		
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId",0);
		enterpriseName = sp.getString("enterprisename","");
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.create_org_room_info);	
		// mContext is set here, before findViewById passes it to SpUtil.
		mContext = this;
	}

	@Override
	protected void processLogic() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.login_anim);
		animation.setFillAfter(true);
		roomUserAdapter = new CreateOrgRoomInfoAdapter(mContext,roomList);
		roomUserListView.setAdapter(roomUserAdapter);
		Intent intent = getIntent();
		// The room must be read before the task starts, because getData uses its roomId and
		// courseId.
		room = (Room) intent.getParcelableExtra("Room");
		new RoomAsyncTask(mLoadingView).execute(0);
	}
	
	@Override
	protected void setListener() {
		create_org_info_close.setOnClickListener(this);
		create_org_info_enter.setOnClickListener(this);
		title_come_back.setOnClickListener(this);
	}
	
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.create_org_room_info);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}
	
	/**
	 * 异步加载 创建成功后的会议信息，如果成功显示会议信息，失败显示失败提示或为空提示
	 */
	private class RoomAsyncTask extends AsyncTaskBase{

		List<RoomUser> recentRoomList = new ArrayList<RoomUser>();
		public RoomAsyncTask(LoadingView mLoadingView) {
			super(mLoadingView);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			getData(recentRoomList,response);
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// -1 shows a network-error dialog and 200 merges the users. Any other status changes
			// only the empty-state view.
			if(result == -1){
				CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.net_error));
			}
			if(result == 200){
				roomList.addAll(recentRoomList);
				roomUserAdapter.notifyDataSetChanged();
			}
			if(roomList.size() >0){
				create_room_info_null.setVisibility(View.GONE);
			}else{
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
	 * The callback copies the info text and status into response, and adds any non-null list to
	 * recentRoomList.
	 */
	private void getData(final List<RoomUser> recentRoomList, final Response response) {
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_room_info_user;
		request.jsonParser = new RoomUserParser();
		TreeMap<String, String> map = new TreeMap<String, String>();
		request.requestDataMap = map;
		map.put("roomId", ""+room.roomId);
		map.put("courseId", ""+room.courseId);

		new SOAServiceUtils().getDataFromServer(request, new SOAServiceUtils.DataCallback<List<RoomUser>>() {
			@Override
			public void processData(List<RoomUser> paramObject,int paramBoolean,String paramObject1) {
				response.info = paramObject1;
				response.status = paramBoolean;
				if(paramObject != null){
					recentRoomList.addAll(paramObject);
				}
			}
		});
	}
	
	/**
	 * When an enterprise name is saved, the enterprise name and the "orgloginname" preference
	 * replace the username from getMeetingInfo.
	 */
	private void startMeeting(Room room) {
		StartMeeting startMeeting = new StartMeeting();
		MeetingInfo meetingInfo = getMeetingInfo(room);;
		if(StringUtils.isNotBlank(enterpriseName)){
			meetingInfo.enterprisename = enterpriseName;
			meetingInfo.username =  sp.getString("orgloginname","");
		}
		startMeeting.start(mContext, meetingInfo);
	}
	
	/**
	 * Copies the room id and password, and takes the nickname and credentials from preferences. An
	 * empty nickname becomes "guest" plus a random four-character code; the user is marked
	 * non-anonymous with type 1.
	 */
	private MeetingInfo getMeetingInfo(Room room) {
		MeetingInfo meetingInfo = new MeetingInfo();
		meetingInfo.roomId = room.roomId;
		meetingInfo.roompass = room.roomPass;
		String nickname = sp.getString("nickname","");
		String username = sp.getString("username","");
		String userpass = sp.getString("password","");
		meetingInfo.isAnonymous = 0;
		if(nickname ==null ||"".equals(nickname)){
			nickname = "guest"+ CommonUtil.getRandomCode(4);
		}
		meetingInfo.nickname = nickname;
		meetingInfo.username = username;
		meetingInfo.userpass = userpass;
		meetingInfo.userType = 1;
		return meetingInfo;
	}
}
