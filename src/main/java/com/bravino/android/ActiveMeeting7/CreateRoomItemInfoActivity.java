/*
 * Shows the users of a room passed in through the launching Intent, and lets the user enter that
 * room or go back. processLogic reads the Room extra and starts RoomAsyncTask, whose background
 * step calls getData to fetch the room's users from the server. onPostExecute then appends those
 * users to roomList, the list the adapter was built over, and shows or hides the empty-list text.
 * The enter button builds a MeetingInfo from the room plus login values saved in SharedPreferences
 * and hands it to StartMeeting, while close and the title back area both return to
 * JoinRoomActivity.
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
import android.widget.Toast;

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

public class CreateRoomItemInfoActivity extends BaseActivity {

	public static final String TAG = "CreateOrgRoomInfoActivity";

	private Context mContext;
	private TitleBarView mTitleBarView;
	private LoadingView mLoadingView;

	private LinearLayout title_come_back;
	private ListView roomUserListView;
	private TextView create_room_info_null;
	private List<RoomUser> roomList = new ArrayList<RoomUser>();
	private CreateOrgRoomInfoAdapter roomUserAdapter;
	private Button create_org_info_close, create_org_info_enter;
	private Room room;

	private int roomType = 2;
	private int roomStd = 384;

	private int userId;
	private CreateRoomInfo roomInfo;

	private SharedPreferences sp;
	private String enterpriseName = "";
	/**
	 * Dispatches by view id. Close and title back share the same exit, and enter uses the room
	 * read in processLogic, so it needs that extra to have been present.
	 */
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.imm_create_org_info_close) {
			gotoJoinRoomCreate();

		} else if (viewId == R.id.imm_create_org_info_enter) {
			startMeeting(room);

		} else if (viewId == R.id.imm_title_come_back) {
			gotoJoinRoomCreate();

		}
	}

	/**
	 * Marks the Intent with a TAG extra naming this screen as the source, then finishes so this
	 * activity leaves the back stack.
	 */
	private void gotoJoinRoomCreate() {
		Intent intent = new Intent(mContext, JoinRoomActivity.class);
		intent.putExtra("TAG", "CreateOrgRoomInfoActivityComeBack");
		startActivity(intent);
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
		// Uses mContext, which is set only in loadViewLayout, so that method has to run first;
		// userId defaults to 0 and enterpriseName to empty when no login values are stored.
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		enterpriseName = sp.getString("enterprisename", "");
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.imm_create_org_room_info);
		mContext = this;
	}

	@Override
	protected void processLogic() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.imm_login_anim);
		animation.setFillAfter(true);
		// The adapter is given roomList, and rows are later added to that same list before
		// notifyDataSetChanged is called, which is how the list refreshes.
		roomUserAdapter = new CreateOrgRoomInfoAdapter(mContext, roomList);
		roomUserListView.setAdapter(roomUserAdapter);

		Intent intent = getIntent();
		// room must be read before the task starts, since getData reads its roomId and courseId.
		room = intent.getParcelableExtra("Room");
		new RoomAsyncTask(mLoadingView).execute(0);
	}

	@Override
	protected void setListener() {
		create_org_info_close.setOnClickListener(this);
		create_org_info_enter.setOnClickListener(this);
		title_come_back.setOnClickListener(this);

	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(0);
		mTitleBarView.setTitleText(R.string.imm_create_room_item_info);
		mTitleBarView.setTitleComeBack(0);
	}

	/**
	 * Loads the room's users off the UI thread; results land in recentRoomList first and are
	 * merged into roomList only in onPostExecute on the UI thread.
	 */
	private class RoomAsyncTask extends AsyncTaskBase {

		List<RoomUser> recentRoomList = new ArrayList<RoomUser>();

		public RoomAsyncTask(LoadingView loadingView) {
			super(loadingView);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			getData(recentRoomList, response);
			// The status returned is the one the server callback in getData stored into response.
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// -1 shows a network error dialog, 200 appends any rows, and other statuses add
			// nothing; the empty text is then set from roomList's size, so a 200 reply with zero
			// users still shows it.
			if (result == -1) {
				CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.imm_net_error));
			}
			if (result == 200) {
				if (recentRoomList.size() > 0) {
					roomList.addAll(recentRoomList);
					roomUserAdapter.notifyDataSetChanged();
				}
			}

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
	 * Posts roomId and courseId to the room-users method and lets RoomUserParser turn the reply
	 * into RoomUser objects. The callback writes info and status into the caller's response and
	 * copies the parsed users into recentRoomList; a null result shows a hint toast and leaves the
	 * list unchanged.
	 */
	private void getData(final List<RoomUser> recentRoomList, final Response response) {

		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.imm_api_method_room_info_user;
		request.jsonParser = new RoomUserParser();
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		request.requestDataMap = requestDataMap;
		requestDataMap.put("roomId", room.roomId + "");
		requestDataMap.put("courseId", room.courseId + "");
		new SOAServiceUtils().getDataFromServer(request, new SOAServiceUtils.DataCallback<List<RoomUser>>() {

			@Override
			public void processData(List<RoomUser> paramObject, int status, String info) {
				response.info = info;
				response.status = status;
				if (paramObject != null) {
					recentRoomList.addAll(paramObject);
				} else {
					CommonUtil.showToast(mContext, getString(R.string.imm_create_item_info_hint), Toast.LENGTH_SHORT);
				}
			}
		});
	}

	private void startMeeting(Room room) {
		StartMeeting startMeeting = new StartMeeting();
		MeetingInfo meetingInfo = getMeetingInfo(room);
		// With a saved enterprise name, the meeting login uses the stored orgloginname instead of
		// the username that getMeetingInfo set.
		if(StringUtils.isNotBlank(enterpriseName)){
			meetingInfo.enterprisename = enterpriseName;
			meetingInfo.username = sp.getString("orgloginname", "");
		}
		startMeeting.start(mContext, meetingInfo);
	}

	private MeetingInfo getMeetingInfo(Room room) {
		MeetingInfo meetingInfo = new MeetingInfo();
		meetingInfo.roomId = room.roomId;
		meetingInfo.roompass = room.roomPass;
		String nickname = sp.getString("nickname", "");
		String username = sp.getString("username", "");
		String userpass = sp.getString("password", "");
		meetingInfo.isAnonymous = 0;
		// Without a saved nickname the user joins as "guest" followed by the result of
		// CommonUtil.getRandomCode(4).
		if (nickname == null || "".equals(nickname)) {
			nickname = "guest" + CommonUtil.getRandomCode(4);
		}
		meetingInfo.nickname = nickname;
		meetingInfo.username = username;
		meetingInfo.userpass = userpass;
		meetingInfo.userType = 1;
		return meetingInfo;
	}

}
