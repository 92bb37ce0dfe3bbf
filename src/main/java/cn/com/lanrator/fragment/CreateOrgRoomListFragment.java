/*
 * Lists the meetings the signed-in user has created, fetched from the server, and lets the user
 * join, share, invite to or delete them. onCreateView inflates the views, and processLogic first
 * asks for the user's rights. Only a 200 reply applies those rights and starts the room fetch,
 * whose success fills roomList and adds the footers. Pull-to-refresh fetches again and replaces
 * roomList. Each server call fills a Response through a callback that the calling AsyncTask reads
 * in doInBackground and acts on in onPostExecute, and every change to roomList is followed by
 * notifyDataSetChanged.
 */
package cn.com.lanrator.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.com.lanrator.adapter.CreateRoomAdapter;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.RemoveRoomParser;
import cn.com.lanrator.parser.RoomParser;
import cn.com.lanrator.parser.UserRuleParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.view.CustomListView;
import cn.com.lanrator.view.CustomStyleDialog;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.RemoveRoomVo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;
import cn.com.lanrator.vo.UserRule;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bravino.android.ActiveMeeting7.CreateOrgRoomActivity;
import com.bravino.android.ActiveMeeting7.CreateOrgRoomUserListActivity;
import com.bravino.android.ActiveMeeting7.CreateRoomActivity;
import com.bravino.android.ActiveMeeting7.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 我发起的会议fragment
 */
public class CreateOrgRoomListFragment extends Fragment{
	private static final String TAG = "CreateRoomOrgListFragment";
	private View mBaseView;
	private Context mContext;
	/**
	 * Inflated in onCreateView without a parent; addFooter attaches both footer views to the list
	 * after a successful first load.
	 */
	private View create_list_item_footer;
	private View create_list_item_textviewfooter;
	/**
	 * Swipe-menu list with pull-to-refresh, whose rows are bound to roomList through
	 * createRoomAdapter.
	 */
	private CustomListView mCustomListView;
	/**
	 * Backs the adapter. RoomAsyncTask adds to it, AsyncRefresh clears and refills it, and
	 * DeleteRoomTask removes from it, all in onPostExecute on the UI thread. Row positions and ids
	 * from the list view are used directly as indexes into it.
	 */
	private List<Room> roomList = new ArrayList<Room>();
	private CreateRoomAdapter createRoomAdapter;
	private LoadingView mLoadingView;
	private TitleBarView mTitleBarView;
	private LinearLayout join_list_item_footer_layout;
	private TextView create_more_room;
	/** 创建会议是否是同屏会议 */
	public static boolean isCreatScreenRoom = false;
	/**
	 * Starts as a default object and is replaced in getUserRule only when the server returns a
	 * non-null rule; setCreateRoomRule reads it.
	 */
	private UserRule userRule = new UserRule();
	private SharedPreferences sp;
	/**
	 * Read from preferences in findView and defaults to 0. It is sent with every request and
	 * compared with Room.creatId to decide which rooms are listed and which may be deleted.
	 */
	private int userId;
	/** 创建会议后新建会议的id值 */
	private int mNewCreateRoomId = 0;
	private TextView create_list_item_tv;
	/**
	 * Login name, password and nickname are read once in findView, so preference changes after the
	 * view is built are not seen here.
	 */
	private String username;
	private String userpass;
	private String enterprisename;
	private String nickname;

	/**
	 * findView must run first, because initTitle, setListener and processLogic use the views and
	 * preference values it sets.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.imm_fragment_join_list, null);
		create_list_item_footer = inflater.inflate(R.layout.imm_create_list_item_footer, null);
		create_list_item_textviewfooter = inflater.inflate(R.layout.imm_create_list_item_textviewfooter, null);
		findView();
		initTitle();
		setListener();
		processLogic();
		return mBaseView;
	}
	
	/**
	 * Looks up the list, loading and title views, the views inside the two standalone footers, and
	 * the user's identity from preferences.
	 */
	private void findView(){
		mCustomListView = (CustomListView) mBaseView.findViewById(R.id.imm_lv_join_roomList);
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.imm_loading);
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.imm_title_bar);
		join_list_item_footer_layout = (LinearLayout)create_list_item_footer.findViewById(R.id.imm_create_list_item_footer_layout);
		create_more_room = (TextView)create_list_item_footer.findViewById(R.id.imm_create_list_item_others_info);
		create_list_item_tv = (TextView)create_list_item_textviewfooter.findViewById(R.id.imm_create_item_room_name);
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		enterprisename = sp.getString("enterprisename", "");
		username = sp.getString("loginname", "");
		userpass = sp.getString("password", "");
		nickname = sp.getString("nickname", "");
		// indexOf returns -1 when the text is absent, so the swipe menu and footer text are set up
		// only when "liveuc.net" is missing from the saved server string.
		if(sp.getString("join_et_server1", "").indexOf("liveuc.net") < 0){
			create_list_item_tv.setText(R.string.imm_create_room_ts_active);
			setSwipListView();
		}
	}
	/**
	 * 显示会议详情弹框和分享信息
	 */
	public void showRoomInfoDlg(Room room)
	{
		if(room == null)
		{
			return ;
		}
		try
		{
			// Splitting on ':' identifies the time format. A value with hours and minutes only
			// gives 2 parts and is parsed with the minute pattern, while one with seconds gives 3
			// parts and uses DateUtils' default pattern. Any other shape leaves the time at 0.
			String[] paramss = room.startTime.split(":");
			Long startTime = 0L;
			// 开始时间
			if(paramss.length == 3){
				startTime = DateUtils.dateTimeString2Long(room.startTime);
			}else if(paramss.length == 2){
				startTime = DateUtils.dateTimeString2Long(room.startTime,"yyyy-MM-dd HH:mm");
			}
			// 结束时间
			String[] paramsf = room.endTime.split(":");
			Long endTime = 0L;
			if(paramsf.length == 3){
				endTime = DateUtils.dateTimeString2Long(room.endTime);
			}else if(paramsf.length == 2){
				endTime = DateUtils.dateTimeString2Long(room.endTime,"yyyy-MM-dd HH:mm");
			}
			// 会议时长（小时）
			int timelen = (int)((endTime - startTime)/1000/60/60);
			// content1 is the text shown in the dialog. content2, built next, is what the copy
			// button puts on the clipboard, and it ends with a download hint and link instead of
			// the closing hint.
			String content1 = nickname+mContext.getString(R.string.imm_create_room_list_item_copyinfo_title)+"\n"+
							mContext.getString(R.string.imm_create_room_list_item_copyinfo_roomname)+room.roomName+"\n"+
							mContext.getString(R.string.imm_create_room_list_item_copyinfo_room_starttime)+room.startTime+"\n"+
							mContext.getString(R.string.imm_create_room_list_item_copyinfo_room_timelen)+timelen+
							mContext.getString(R.string.imm_create_room_list_item_copyinfo_room_timelen2)+"\n"+
							mContext.getString(R.string.imm_create_room_list_item_copyinfo_roomid)+room.roomId+"\n"+
							mContext.getString(R.string.imm_create_room_list_item_copyinfo_roompwd)+room.roomPass+"\n"+
							mContext.getString(R.string.imm_create_room_list_item_copyinfo_hint);
			String tip3;
			// Picks one of two download-link strings by comparing the app name resource with the
			// third-party app name resource.
			tip3 = mContext.getString(R.string.imm_app_name).equals(mContext.getString(R.string.imm_third_cug_app_name))?mContext.getString(R.string.imm_create_room_list_item_download_url_cug):mContext.getString(R.string.imm_create_room_list_item_download_url);
			String content2 = nickname+mContext.getString(R.string.imm_create_room_list_item_copyinfo_title)+"\n"+
							mContext.getString(R.string.imm_create_room_list_item_copyinfo_roomname)+room.roomName+"\n"+
							mContext.getString(R.string.imm_create_room_list_item_copyinfo_room_starttime)+room.startTime+"\n"+
							mContext.getString(R.string.imm_create_room_list_item_copyinfo_room_timelen)+timelen+
							mContext.getString(R.string.imm_create_room_list_item_copyinfo_room_timelen2)+"\n"+
							mContext.getString(R.string.imm_create_room_list_item_copyinfo_roomid)+room.roomId+"\n"+
							mContext.getString(R.string.imm_create_room_list_item_copyinfo_roompwd)+room.roomPass+"\n"+
							mContext.getString(R.string.imm_create_room_list_item_download_hint)+"\n"+
							tip3;
			// Made final so the copy button's listener can still use it after this method returns.
			final String copyInfo = content2;
			final CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(mContext);
			builder.setLargeDialog(true);
			builder.setTitle(R.string.imm_create_room_list_item_copyinfo_share);
			builder.setMessage(content1);
			builder.setPositiveButton(mContext.getString(R.string.imm_create_room_list_item_copyinfo_copy), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
					ClipData clipData =  ClipData.newPlainText("Label", copyInfo);
					cmb.setPrimaryClip(clipData);
					CommonUtil.showToast(mContext, R.string.imm_create_room_list_item_copyinfo_copy_hint, Toast.LENGTH_SHORT);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(mContext.getString(R.string.imm_org_create_room_comeback),// 返回
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		catch(Exception ex)
		{
			// A parse or resource failure is only logged, and no dialog appears.
			ex.printStackTrace();
		}
	}
	/**
	 * 设置侧滑
	 */
	private void setSwipListView() {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			// Items are added in the order share, invite, delete, which fixes the index values 0,
			// 1 and 2 handled in onMenuItemClick; reordering here means changing that switch too.
			// Each item is 90 dp wide, converted to pixels for the screen.
			@Override
			public void create(SwipeMenu menu) {
				// create "share" item
				SwipeMenuItem shareItem = new SwipeMenuItem(
						mContext.getApplicationContext());
				// set item background
				shareItem.setBackground(new ColorDrawable(Color.rgb(0xf7, 0xbb,
						0x2b)));
				// set item width
				shareItem.setWidth(CommonUtil.dipTopx(mContext, 90));
				// set item title
				shareItem.setTitle(mContext.getString(R.string.imm_create_room_list_item_copyinfo_share));
				// set item title fontsize
				shareItem.setTitleSize(18);
				// set item title font color
				shareItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(shareItem);
				// create "inviet" item
				SwipeMenuItem inviteItem = new SwipeMenuItem(
						mContext.getApplicationContext());
				// set item background
				inviteItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				inviteItem.setWidth(CommonUtil.dipTopx(mContext, 90));
				// set item title
				inviteItem.setTitle(mContext.getString(R.string.imm_create_room_list_item_invite));
				// set item title fontsize
				inviteItem.setTitleSize(18);
				// set item title font color
				inviteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(inviteItem);
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						mContext.getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(CommonUtil.dipTopx(mContext, 90));
				// set item title
				deleteItem.setTitle(mContext.getString(R.string.imm_create_room_list_item_delete));
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mCustomListView.setMenuCreator(creator);
		
		// Menus open by swiping a row to the left.
		mCustomListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		// step 2. listener item click event
		mCustomListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
						int index) {
						 // position is used directly as the roomList index.
						 Room room = roomList.get(position);
						 if(room == null){
							 CommonUtil.showToast(mContext, R.string.imm_create_room_list_item_get_error, Toast.LENGTH_SHORT);
							 return false;
						 }
						 
						switch (index) {
						//查看、分享
							case 0:
								showRoomInfoDlg(room);
								
								break;
							// invite
							case 1:
								// An empty selection map is passed along with a true flag and the
								// room id. The cast selects the Serializable overload of putExtra,
								// which HashMap satisfies.
								final Map<Integer,String> participantsCheckedMap = new HashMap<Integer,String>();
								Intent convertIntent = new Intent(mContext,CreateOrgRoomUserListActivity.class);
								convertIntent.putExtra("imm.create.org_room.info_user", (Serializable)participantsCheckedMap);
								convertIntent.putExtra("imm.create.room.go.on.invite.user", true);
								convertIntent.putExtra("imm.create.room.go.on.invite.roomid", room.roomId);
								startActivity(convertIntent);
								break;
							case 2:
								// Only the room's creator may delete it. Anyone else gets the 401
								// message locally, without a server call.
								if(room.creatId == userId)
								{
									new DeleteRoomTask().execute(room);
								}
								else
								{
									CommonUtil.showToast(mContext, R.string.imm_create_room_list_item_remove_error_401, Toast.LENGTH_SHORT);
								}
								
								break;
						}
						// false : close the menu; true : not close the menu
						return false;
					}
				});
	}


	/**
	 * The create-room footer is added as selectable with no data. Because footers are not adapter
	 * rows, their item id is -1 and onItemClick ignores them.
	 */
	private void addFooter() {
		mCustomListView.addFooterView(create_list_item_footer, null, true);
		mCustomListView.addFooterView(create_list_item_textviewfooter);//  自己添加的itemtextview
	}
	
	private void initTitle(){
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.imm_create_room_title);
	}
	private void setListener(){
		// Opening the create screen also finishes the host activity, so Back does not return to
		// this list.
		join_list_item_footer_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,CreateOrgRoomActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// id, not position, is the roomList index. Rows outside the adapter, such as the
				// footers, report id -1 and are skipped.
				if(id != -1){
					Room room = roomList.get((int)id);
					if(room == null)return;
					// Changes userRole on the Room object held in roomList itself; startMeeting
					// later passes this value on as userType.
					room.userRole = 1;
					//判断是否已到会议开始时间，若未到，则给出提示语
					//在有开始时间的情况下与当前时间比较
					if(!CommonUtil.isBlank(room.startTime)){
						//带有时分
						String[] paramss = room.startTime.split(":");
						Long stime = 0L;
						if(paramss.length == 3){
							stime = DateUtils.dateTimeString2Long(room.startTime);
						}else if(paramss.length == 2){
							stime = DateUtils.dateTimeString2Long(room.startTime,"yyyy-MM-dd HH:mm");
						}
						
						// A start time in the future blocks joining and shows the start and end
						// times. A past start time, or one that could not be parsed and stayed 0,
						// lets the join go ahead.
						if(stime > System.currentTimeMillis()){
							CommonUtil.showInfoDialog(mContext, 
									mContext.getString(R.string.imm_join_room_item_time_arrived1)+
									"\n"+
									mContext.getString(R.string.imm_join_room_item_time_arrived2)+
									room.startTime+
									"\n"+
									mContext.getString(R.string.imm_join_room_item_time_arrived3)+room.endTime);
							return;
						}
					}
					
					startMeeting(room);
				}
			}
		});
	}
	private void processLogic(){
		// The adapter is built over roomList, and the tasks call notifyDataSetChanged after each
		// change to that list.
		createRoomAdapter = new CreateRoomAdapter(mContext, roomList);
		if(createRoomAdapter != null){
			createRoomAdapter.setFragmentManager(getActivity().getSupportFragmentManager());
		}
		mCustomListView.setAdapter(createRoomAdapter);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Each pull starts a new AsyncRefresh, which replaces roomList only when the reply
				// status is 200.
				new AsyncRefresh().execute(0);
			}
		});
		create_more_room.setText(R.string.imm_create_room_profile);
		// The room request carries no paging values, so load-more is switched off.
		mCustomListView.setCanLoadMore(false);
		// Begins the startup chain: user rights first, then, on success, the room list.
		new UserRuleAsyncTask().execute(0);
	}
	
	/**
	 * Requests the rooms for userId, appends any parsed rooms to roomsList, and copies the reply
	 * status and message into respose. Callers read both as soon as this returns, so they see only
	 * what the callback has written by then.
	 */
	private void getData(List<Room> roomsList, Response respose){
        
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.imm_api_method_host_room_get;
		request.jsonParser = new RoomParser();
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		requestDataMap.put("userId", userId+"");
		request.requestDataMap = requestDataMap;
		SOAServiceUtils service = new SOAServiceUtils();
		service.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<Room>>() {

			@Override
			public void processData(List<Room> paramObject,
					int respose_status, String info_returned) {
				respose.info = info_returned;
				respose.status = respose_status;
					if (paramObject != null) {
						roomsList.addAll(paramObject);
					}
			}
		});
	}

	//获取当前用户获取状态
		private void getUserRule(final Response respose){
			// Fetches the create-room rights for userId. The reply status goes into both result
			// and status, because UserRuleAsyncTask returns result. A null parsed rule leaves the
			// previous userRule in place.
			Request request = new Request();
			request.context = mContext;
			request.requestUrl = R.string.imm_api_method_org_user_cancmt;
			request.jsonParser = new UserRuleParser();
			TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
			requestDataMap.put("userId", userId+"");
			request.requestDataMap = requestDataMap;
			SOAServiceUtils service = new SOAServiceUtils();
			service.getDataFromServer(request, new SOAServiceUtils.DataCallback<UserRule>() {

				@Override
				public void processData(UserRule paramObject,
						int respose_status, String info_returned) {
					respose.result = respose_status;
					respose.status = respose_status;
					respose.info = info_returned;
						if (paramObject != null) {
							userRule = paramObject;
						}
				}
			});
		}
		//检测服务器是否有课程存在
		private void checkExistCourseFromServer(final Response respose) {

			// Asks whether the server has a course for userId. The parsed integer becomes
			// respose.result, and 500 is used when nothing was parsed, which leads the task to
			// show the failure dialog.
			Request request = new Request();
			request.context = mContext;
			request.requestUrl = R.string.imm_api_method_room_exists_course;
			request.jsonParser = new IntegerParser();
			TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
			requestDataMap.put("userId", userId + "");
			request.requestDataMap = requestDataMap;
			SOAServiceUtils service = new SOAServiceUtils();
			service.getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {

				@Override
				public void processData(Integer paramObject, int respose_status,
						String info_returned) {
					int status = 500;
					if (paramObject != null) {
						status = paramObject;
					}
					respose.result = status;
					respose.status = respose_status;
					respose.info = info_returned;
				}
			});
		}
		
		
		/**
		 * Runs checkExistCourseFromServer off the UI thread and branches on its integer. 200 shows
		 * a notice dialog, 405 opens CreateRoomActivity, and any other value shows the
		 * fetch-failed dialog.
		 */
		private class CheckRoomExistCourseTask extends
				AsyncTask<Integer, Integer, Integer> {
			@Override
			protected Integer doInBackground(Integer... arg0) {
				Response respose = new Response();
				checkExistCourseFromServer(respose);
				return (Integer) respose.result;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(Integer result) {
				// A fragment left before the reply came is detached and can show nothing more.
				if (!isAdded()) return;
				super.onPostExecute(result);
				if (200 == result) {
					CommonUtil.showInfoDialog(mContext, getString(R.string.imm_create_room_preroom));
				} else if(405 == result){
					Intent intent = new Intent(mContext,CreateRoomActivity.class);
					startActivity(intent);
				}else{
					CommonUtil.showInfoDialog(mContext, getString(R.string.imm_get_data_from_fail));
				}
			}
		}
		
		/**
		 * The first loading step. Only on a 200 reply does it apply the rights through
		 * setCreateRoomRule and start RoomAsyncTask with the loading view; otherwise it shows the
		 * fetch-failed dialog.
		 */
		private class UserRuleAsyncTask extends AsyncTask<Integer, Integer, Integer>{

			@Override
			protected Integer doInBackground(Integer... position) {
				Response respose = new Response();
				getUserRule(respose);
				return (Integer)respose.result;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Integer status) {
				// A fragment left before the reply came is detached and can show nothing more.
				if (!isAdded()) return;
				super.onPostExecute(status);
				if(200 == status){
					setCreateRoomRule();
					new RoomAsyncTask(mLoadingView).execute(0);
				}else{
					CommonUtil.showInfoDialog(mContext, getString(R.string.imm_get_data_from_fail));
				}
			}
			
		}
	
		/**
		 * The initial room load. recentRoomList belongs to this task, so the background thread
		 * fills it while roomList is touched only on the UI thread. A -1 status shows the
		 * network-error dialog. A 200 copies rooms in, refreshes the adapter and adds the footers.
		 * Other statuses change nothing here.
		 */
		private class RoomAsyncTask extends AsyncTaskBase{
			
			List<Room> recentRoomList = new ArrayList<Room>();
			
			public RoomAsyncTask(LoadingView layout) {
				super(layout);
			}

			@Override
			protected Integer doInBackground(Integer... position) {
				Response respose = new Response();
				getData(recentRoomList, respose);
				// Returns status rather than result, since getData writes only status and info.
				return respose.status;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Integer status) {
				super.onPostExecute(status);
				if (-1 == status) {
					CommonUtil.showInfoDialog(mContext,mContext.getString(R.string.imm_net_error));
				}
				if(200 == status){
					// The first load appends to roomList without clearing it. When the saved server
					// does not contain "liveuc.net", only rooms created by this user are kept;
					// otherwise every returned room is added.
					if(sp.getString("join_et_server1", "").indexOf("liveuc.net") < 0){
						Room newInvitedRoom = null;//判断是否有创建成功后返回的会议(针对首次创建成功后自动显示)
						for (Room room : recentRoomList) {
							if(room.creatId == userId){
								roomList.add(room);
							}
							// When a room id above 0 was set through setmNewCreateRoomId and a
							// loaded room has that id, that room's details dialog opens after the
							// loop. This check runs for every returned room, not only the user's
							// own.
							if(getmNewCreateRoomId() > 0 && getmNewCreateRoomId() == room.roomId)
							{
								newInvitedRoom = room;
							}
						}
						if(newInvitedRoom != null)
						{
							showRoomInfoDlg(newInvitedRoom);//显示
						}
					}else{
						roomList.addAll(recentRoomList);
					}
					createRoomAdapter.notifyDataSetChanged();
					addFooter();
				}
			}

		}	

		/**
		 * The pull-to-refresh load. status is kept in a field because doInBackground can return
		 * only the list. On 200, roomList is cleared and refilled with the same filter as
		 * RoomAsyncTask. On any status the adapter is refreshed, the pull header is reset and the
		 * loading view is hidden, so a failed refresh leaves the old rows showing.
		 */
		private class AsyncRefresh extends
				AsyncTask<Integer, Integer, List<Room>> {

			private int status;
			private List<Room> recentRoomList = new ArrayList<Room>();

			@Override
			protected List<Room> doInBackground(Integer... postion) {
				Response respose = new Response();
				getData(recentRoomList, respose);
				status = respose.status;
				return recentRoomList;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(List<Room> recentRoomList) {
				super.onPostExecute(recentRoomList);
				   if (status == -1) {
					CommonUtil.showInfoDialog(mContext,
							mContext.getString(R.string.imm_net_error));
				}
				if (recentRoomList != null) {
					if (status == 200) {
						roomList.clear();
						// contains here is the same test as the indexOf check in RoomAsyncTask and
						// findView.
						if (!sp.getString("join_et_server1", "").contains(
								"liveuc.net")) {
							for (Room room : recentRoomList) {
								if (room.creatId == userId) {
									roomList.add(room);
								}
							}
						} else {
							roomList.addAll(recentRoomList);
						}
					}
				}
				createRoomAdapter.notifyDataSetChanged();
				mCustomListView.onRefreshComplete();
				mLoadingView.setVisibility(View.GONE);
			}
		}
		/**
		 * canMt 0 shows the no-permission text and stops the create footer from taking clicks; any
		 * other value shows the normal text. canMixScreen 1 sets the public static
		 * isCreatScreenRoom, which is shared by all instances, and any other value clears it.
		 */
		public void setCreateRoomRule(){
			if(null != userRule && userRule.getCanMt() == 0){
				// setOnClickListener in setListener made the footer clickable. This turns clicking
				// off again, so any later setOnClickListener call would undo it.
				join_list_item_footer_layout.setClickable(false);
				create_more_room.setText(R.string.imm_create_room_no_perm);
			}	
			else
			{
				create_more_room.setText(R.string.imm_create_room_profile);
			}
			if(userRule.getCanMixScreen() == 1){
				isCreatScreenRoom = true;
			}else{
				isCreatScreenRoom = false;
			}
		}
		
		/**
		 * Deletes one room on the server. The room is kept in a field so onPostExecute can remove
		 * that same entry from roomList. The callback fills response only for a 200 reply, so any
		 * other status leaves result null, and onPostExecute returns without a message.
		 */
		class DeleteRoomTask extends AsyncTask<Room, Void, RemoveRoomVo>{
			
			private Room room;
			@Override
			protected RemoveRoomVo doInBackground(final Room... roomtemp) {
				room = roomtemp[0];
				final Response response = new Response();
				Request request = new Request();
				request.context = mContext;
				request.requestUrl = R.string.imm_api_method_remove_create_room;
				request.jsonParser = new RemoveRoomParser();
				
				TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
				requestDataMap.put("roomId", ""+roomtemp[0].roomId);
				requestDataMap.put("userId", ""+userId);
				request.requestDataMap = requestDataMap;
				
				SOAServiceUtils service = new SOAServiceUtils();
				service.getDataFromServer(request, new SOAServiceUtils.DataCallback<RemoveRoomVo>() {

					@Override
					public void processData(RemoveRoomVo paramObject,
							int respose_status, String info_returned) {
						if(respose_status == 200)
						{	
							response.result = paramObject;
							response.status = respose_status;
							response.info = info_returned;
						}
					}
				});
				return (RemoveRoomVo) response.result;
			}
			@Override
			protected void onPostExecute(RemoveRoomVo result) {
				super.onPostExecute(result);
				if(result == null)
				{
					return;
				}
				// recode is the server's outcome inside a 200 reply. 200 removes the row, while
				// 400, 401 and 500 each show their own message; other codes show nothing.
				if(result.recode == 200) {
					CommonUtil.showToast(mContext, R.string.imm_create_room_list_item_remove_success, Toast.LENGTH_SHORT);
					// The room object was taken from roomList when the swipe menu was used, so it
					// matches its entry there.
					roomList.remove(room);
					createRoomAdapter.notifyDataSetChanged();
				} else if(result.recode == 400) {
					CommonUtil.showToast(mContext, R.string.imm_create_room_list_item_remove_error_400, Toast.LENGTH_SHORT);
				} else if(result.recode == 401) {
					CommonUtil.showToast(mContext, R.string.imm_create_room_list_item_remove_error_401, Toast.LENGTH_SHORT);
				} else if(result.recode == 500) {
					CommonUtil.showToast(mContext, R.string.imm_create_room_list_item_remove_error_500, Toast.LENGTH_SHORT);
				}
			}
			
		}
		
		/**
		 * 通过SDK接口加入会议
		 */
		private void startMeeting(Room room ){
			// Joins through StartMeeting using the server address from the "mcu_ip" preference; a
			// blank address shows a toast and stops. The nickname is read from preferences again
			// and falls back to the room's hostName when empty. The stored login name and password
			// are sent with isAnonymous set to 0.
			StartMeeting startMeeting = new StartMeeting();
			MeetingInfo info = new MeetingInfo();
			info.srvIP = sp.getString("mcu_ip", "");//服务器IP地址
			//如果地址不存在，提示
			if (CommonUtil.isBlank(info.srvIP)) {
				CommonUtil.showToast(mContext, R.string.imm_join_other_srvip_isnull,Toast.LENGTH_SHORT);
				return;
			}
				info.roomId = room.roomId;
				info.roompass = room.roomPass;
				//nickname
				String nicknameTemp = sp.getString("nickname", "");
				info.isAnonymous = 0;
				info.username = username;
				info.userpass = userpass;
				if(nicknameTemp == null || "".equals(nicknameTemp))
				{
					nicknameTemp = room.hostName;
				}
				info.nickname = nicknameTemp;
				info.userType = room.userRole;
				startMeeting.start(mContext, info);
		}
		/**
		 * 设置新创建的会议id
		 */
		public void setmNewCreateRoomId(int val)
		{
			// A value above 0 makes RoomAsyncTask open the details dialog of the loaded room with
			// that id. 0 matches no room, so no dialog opens.
			mNewCreateRoomId = val;
		}
		/**
		 * 获取新创建会议ID
		 * @return
		 */
		public int getmNewCreateRoomId()
		{
			return mNewCreateRoomId;
		}
}
