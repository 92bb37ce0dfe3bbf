/*
 * Shows the members of one room and lets the user either open the meeting or go back to
 * JoinRoomActivity. The room arrives as the "Room" parcelable extra. processLogic binds an empty
 * list to the adapter and starts RoomAsyncTask, whose doInBackground calls getData to request the
 * members by roomId and courseId, and whose onPostExecute appends them to roomList and toggles the
 * empty-list text. The enter button builds a MeetingInfo from the room and from values kept in
 * shared preferences, then hands it to StartMeeting. loadViewLayout must run before findViewById,
 * which reads preferences through mContext.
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
import android.widget.Toast;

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

/**
 * 房间成员信息
 *
 */
public class CreateRoomItemInfoActivity extends BaseActivity
{

	public static final String TAG = "CreateOrgRoomInfoActivity";
	
	private TitleBarView mTitleBarView;
	private LoadingView mLoadingView;
	
	private LinearLayout title_come_back;
	
	private Button create_org_info_close;
	
	private Button create_org_info_enter;
	
	private ListView roomUserListView;
	
	private CreateOrgRoomInfoAdapter roomUserAdapter;
	/**
	 * Backing list shared with the adapter; rows are added only in onPostExecute, followed by
	 * notifyDataSetChanged so the list view redraws.
	 */
	private List<RoomUser> roomList = new ArrayList<RoomUser>();
	
	private Room room;
	
	private TextView create_room_info_null;
	
	private CreateRoomInfo roomInfo;
	
	private int roomType = 2;
	private int roomStd = 384;
	
	private SharedPreferences sp;
	
	private Context mContext;
	
	private int userId;
	
	private String enterpriseName = "";
	
	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		
		if(id == R.id.create_org_info_close)
		{
			gotoJoinRoomCreate();
		}
		else if(id == R.id.create_org_info_enter)
		{
			startMeeting(room);
		}
		else if(id == R.id.title_come_back)
		{
			gotoJoinRoomCreate();
		}
	}

	/**
	 * Both the close button and the title back area land here; the TAG extra carries a fixed
	 * marker string to JoinRoomActivity, and finish removes this screen so Back does not return to
	 * it.
	 */
	private void gotoJoinRoomCreate()
	{
		Intent intent = new Intent(mContext, JoinRoomActivity.class);
		intent.putExtra("TAG", "CreateOrgRoomInfoActivityComeBack");
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void findViewById()
	{
		mTitleBarView = (TitleBarView)findViewById(R.id.title_bar);
		mLoadingView = (LoadingView) findViewById(R.id.loading);
		
		title_come_back = (LinearLayout) findViewById(R.id.title_come_back);
		
		roomUserListView = (ListView)findViewById(R.id.org_create_room_info_userList);
		create_room_info_null = (TextView)findViewById(R.id.create_room_info_null);
		//分别设置了关闭和进入房间
		create_org_info_close = (Button) findViewById(R.id.create_org_info_close);
		create_org_info_enter = (Button) findViewById(R.id.create_org_info_enter);
		
		// Needs mContext, which loadViewLayout sets; userId defaults to 0 and enterpriseName to an
		// empty string when the keys are absent, and a blank enterpriseName later means the plain
		// user login is used.
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		enterpriseName = sp.getString("enterprisename", "");
		initTitle();
		
	}

	@Override
	protected void loadViewLayout()
	{
		setContentView(R.layout.create_org_room_info);
		mContext = this;
	}

	@Override
	protected void processLogic()
	{
		Animation animationList = AnimationUtils.loadAnimation(this, R.anim.login_anim);
		animationList.setFillAfter(true);
				
		roomUserAdapter = new CreateOrgRoomInfoAdapter(mContext, roomList);
		roomUserListView.setAdapter(roomUserAdapter);
		
		// room must be set before the task runs, because getData reads roomId and courseId from it
		// and startMeeting reads it again on enter.
		room = (Room) this.getIntent().getParcelableExtra("Room");
		
		RoomAsyncTask roomAsyncTask = new RoomAsyncTask(mLoadingView);
		roomAsyncTask.execute(0);

	}

	@Override
	protected void setListener()
	{
		
		create_org_info_close.setOnClickListener(this);
		create_org_info_enter.setOnClickListener(this);
		title_come_back.setOnClickListener(this);
	}
	
	private void initTitle()
	{
		mTitleBarView.setCommonTitle(0);
		mTitleBarView.setTitleText(R.string.create_room_item_info);
		
		mTitleBarView.setTitleComeBack(0);
		
	}
	
	/**
	 * Fills recentRoomList and response through the callback: status and info are copied every
	 * time, members are appended only when the parser returned a list, and a null list shows a
	 * hint toast instead. The parameters are final so the anonymous callback can use them.
	 */
	private void getData(final List<RoomUser> recentRoomList, final Response response)
	{
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_room_info_user;
		request.jsonParser = new RoomUserParser();
		
		// A TreeMap keeps the request keys in sorted order; both ids are sent as strings.
		TreeMap<String, Object> requestDataMap = new TreeMap<String, Object>();
		request.requestDataMap = requestDataMap;
		requestDataMap.put("roomId", "" + room.roomId);
		requestDataMap.put("courseId", "" + room.courseId);
		

		SOAServiceUtils soaServiceUtils = new SOAServiceUtils();
		soaServiceUtils.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<RoomUser>>()
		{
			@Override
			public void processData(List<RoomUser> paramList, int status, String info)
			{
				response.info = info;
				response.status = status;
				
				//返回成功
				if(paramList != null)
				{
					recentRoomList.addAll(paramList);
				}
				else
				{
					CommonUtil.showToast(mContext, getString(R.string.create_item_info_hint), Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	private class RoomAsyncTask extends AsyncTaskBase
	{
		/**
		 * Collects the fetched members apart from roomList, so the adapter's list is only touched
		 * in onPostExecute.
		 */
		List<RoomUser> recentRoomList = new ArrayList<RoomUser>();

		public RoomAsyncTask(LoadingView mLoadingView)
		{
			super(mLoadingView);
		}
		
		@Override
		protected Integer doInBackground(Integer... params)
		{
			Response response = new Response();
			getData(recentRoomList, response);
			// Returns the status the callback wrote into response by the time getData returns.
			return response.status;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			
			// A result of -1 only shows the network error dialog; the empty-view check below still
			// runs.
			if(result == -1)//NET_ERROR
			{
				CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.net_error));
			}
			
			// Members are copied only on status 200 with a non-empty result, so any other status
			// leaves roomList unchanged.
			if(result == 200)
			{
				if(recentRoomList.size() > 0)
				{
					roomList.addAll(recentRoomList);
					roomUserAdapter.notifyDataSetChanged();
				}
			}
			
			// The empty-list text is shown exactly when roomList has no rows, whatever the status
			// was.
			if(roomList.size() > 0)
			{
				create_room_info_null.setVisibility(View.GONE);
			}
			else
			{
				create_room_info_null.setVisibility(View.VISIBLE);
				roomUserListView.setEmptyView(create_room_info_null);
			}
		}
		
	}

	private void startMeeting(Room room)
	{
		
		StartMeeting meeting = new StartMeeting();
		MeetingInfo meetingInfo = getMeetingInfo(room);
		//如果是组织用户进入，分别设置用户名和企业名称
		if(StringUtils.isNotBlank(enterpriseName))
		{
			meetingInfo.enterprisename = enterpriseName;
			meetingInfo.username = sp.getString("orgloginname", "");;
		}
		meeting.start(mContext, meetingInfo);
	}
	
	private MeetingInfo getMeetingInfo(Room room)
	{
		final MeetingInfo meetingInfo = new MeetingInfo();
		meetingInfo.roomId = room.roomId;
		meetingInfo.roompass = room.roomPass;
		String nickname = sp.getString("nickname", "");
		String username = sp.getString("username", "");
		String userpass = sp.getString("password", "");
		meetingInfo.isAnonymous = 0;
		// An empty or missing nickname becomes "guest" followed by CommonUtil.getRandomCode(4);
		// any other stored nickname is used as is.
		meetingInfo.nickname = nickname==null||"".equals(nickname)?"guest"+CommonUtil.getRandomCode(4):nickname;
		meetingInfo.username = username;
		meetingInfo.userpass = userpass;
		meetingInfo.userType = 1;
		return meetingInfo;
	}

}
