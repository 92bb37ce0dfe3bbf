/*
 * Shows the rooms a user can join as a pull-to-refresh list, built from server results, one room
 * saved in shared preferences and a fixed demo room, and starts a meeting when a room is tapped.
 * onCreateView wires the views, reads the stored user identity and starts RoomAsyncTask for the
 * first load. Later reloads come from pull-to-refresh (AsyncRefresh) or from a background thread
 * that every two seconds asks the main-thread handler to reload if a preference flag is set.
 * Logged-in users of type 1 get a search box that runs a debounced server search, and its results
 * replace the adapter. shownRoomList tracks whichever list the adapter currently shows, so click
 * positions resolve to the right Room. After loads and joins, a count of listed rooms with pending
 * notifications is pushed to the hosting activity.
 */
package cn.com.weldetix.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;
import cn.com.weldetix.adapter.JoinRoomAdapter;
import cn.com.weldetix.parser.JoinRoomParser;
import cn.com.weldetix.parser.RoomParser;
import cn.com.weldetix.sort.ClearEditText;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.utils.StringUtils;
import cn.com.weldetix.view.CustomListView;
import cn.com.weldetix.view.LoadingView;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.JoinRoomVo;

import com.rennonix.android.ActiveMeeting7.JoinRoomActivity;
import com.rennonix.android.ActiveMeeting7.JoinRoomOthersActivity;
import com.rennonix.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入聊天室  fragment
 */
public class JoinRoomListFragment extends Fragment {
	private final static String TAG = "JoinRoomListFragment";
	private JoinRoomActivity mContext;
	private View mBaseView;
	
	/**
	 * Full list from the last successful load. The default adapter holds this same instance, so it
	 * is changed in place with clear and addAll and then notified, never replaced.
	 */
	private List<Room> roomList = new ArrayList<Room>();
	/**
	 * Results of the latest search. filterData empties it on every text change, and
	 * AsyncRoomFilter refills it and binds a new adapter to it.
	 */
	private List<Room> roomList_filter = new ArrayList<Room>();
	/**
	 * Points at the list behind the current adapter, either roomList or roomList_filter. The item
	 * click handler indexes into it, so every adapter swap must update it as well.
	 */
	private List<Room> shownRoomList = roomList;
	private CustomListView mCustomListView;
	private JoinRoomAdapter joinRoomAdapter;
	private LoadingView mLoadingView;
	private SharedPreferences sp;
	private int userId;
	private String nickname;
	/**
	 * Phone number read in processLogic and sent with the room-list request. It is an empty string
	 * when CommonUtil returns null.
	 */
	private String mobiles = "";
	/**
	 * Organisation name from preferences. When it is non-blank, verified joins log in with the org
	 * login name instead of the plain one.
	 */
	private String enterpriseName = "";  //组织名
	/**
	 * Pending debounce timer for the search box. Each non-blank keystroke replaces it, and it is
	 * cleared once it fires.
	 */
	Timer timer = null;
	
	private TitleBarView mTitleBarView;
	private View joinRoomEdit;
	private View join_list_item_textviewfooter;
	private LinearLayout join_list_item_footer_layout;
	private ProgressDialog progressDialog;

	private ClearEditText mClearEditText;
	private View filter_search_input;
	private String searchValue;
	
	public List<Room> getRoomList() {
		return roomList;
	}

	public OnButtonClick getOnButtonClick() {
		return onButtonClick;
	}

	public void setOnButtonClick(OnButtonClick onButtonClick) {
		this.onButtonClick = onButtonClick;
	}

	private OnButtonClick onButtonClick; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the host to be JoinRoomActivity, because updatePoint is called on it
		// later.
		mContext = (JoinRoomActivity)getActivity();
		// The footer, text footer and search views are inflated now but are attached to the list
		// only by addFooter, once the first load returns 200 or 0.
		mBaseView = inflater.inflate(R.layout.fragment_join_list, null);
		joinRoomEdit = inflater.inflate(R.layout.join_list_item_footer_other_room, null); 
		join_list_item_textviewfooter = inflater.inflate(R.layout.join_list_item_textviewfooter, null); 
		filter_search_input = inflater.inflate(R.layout.search_input, null);
		// Clearing here stops a recreated view from appending the new load onto rooms left from a
		// previous one, because RoomAsyncTask adds its results with addAll.
		roomList.clear();
		// Order matters here: findView assigns the list view and sp, and setListener and
		// processLogic both use them.
		findView();
		initTitle();
		setListener();
		processLogic();
		return mBaseView;
	}

	private void findView() {
		mCustomListView = (CustomListView) mBaseView.findViewById(R.id.lv_join_roomList);
		mCustomListView.setSelector(mContext.getResources().getDrawable(R.drawable.custome_listview_item_seletor));
		
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading);
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		
		// The search box starts hidden. It sits in a header view that addFooter attaches only when
		// isNeedSearch holds.
		mClearEditText = (ClearEditText) filter_search_input.findViewById(R.id.search_input);
		mClearEditText.setVisibility(View.GONE);
		
		join_list_item_footer_layout = (LinearLayout)joinRoomEdit.findViewById(R.id.join_list_item_footer_layout);

		// userId falls back to 0 when none is stored. An empty nickname becomes "guest" plus a
		// four-character random code, and JoinRoomAsyncTast later uses this nickname field.
		sp = SpUtil.getSharePerference(mContext);
		//获取参数
		userId = sp.getInt("userId",0);
		nickname = sp.getString("nickname","");
		
		if(nickname==null||"".equals(nickname)){		//昵称
			nickname = "guest"+CommonUtil.getRandomCode(4);
		}
		
		enterpriseName = sp.getString("enterprisename", "");
	}
	 
	
	
	/**
	 * 添加 搜索输入框 和 加入其他会议室 选项
	 */
	private void addFooter() {
		// The header is added only for logged-in users of type 1. For anyone else the search box
		// never appears, so filterData never runs.
		if(isNeedSearch()){		//搜索输入框
			mCustomListView.addHeaderView(filter_search_input);
		}
		// Both footers report id -1 to the item click listener, so taps on them are handled only
		// by the footer layout's own click listener.
		mCustomListView.addFooterView(joinRoomEdit); 			//加入其他会议室 选项
		mCustomListView.addFooterView(join_list_item_textviewfooter);
	}

	 
	private void initTitle() {
		mTitleBarView.setCommonTitle(0);
		mTitleBarView.setTitleText(R.string.join_room_btn_title);
	}
	
	private void setListener(){
		
		join_list_item_footer_layout.setOnClickListener(new View.OnClickListener() {  //加入其他会议室
			@Override
			public void onClick(View v) {
				// Opens JoinRoomOthersActivity for joining a room that is not in this list.
				Intent intent = new Intent(mContext,JoinRoomOthersActivity.class);
 				startActivity(intent);
			}
		});
		
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position,long id) {
				// Once header or footer views are added, the list reports id -1 for them. Clicks
				// on the search box or the footers are ignored here, and any other id is used as
				// an index into the list the adapter currently shows.
				if(id!=-1){				//点击 listView item中的区域
					Room room = shownRoomList.get((int)id);
					startMeeting(room);
				}
			}
		});
		
		
		//监听数据 TextWatcher
		mClearEditText.addTextChangedListener(new TextWatcher() {

			// Each change reruns filterData with the full current text, which restarts the
			// one-second debounce.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mClearEditText.requestFocus();
				filterData(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				mClearEditText.requestFocus();
			}
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the rows when the screen returns. joinRoomAdapter is set in processLogic
		// during onCreateView, so it is non-null by this point.
		joinRoomAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		// Stopping the polling thread and dropping any queued message 0 keeps RefashRoomList from
		// running after the view is gone.
		if(roomNotifyThread != null){
			roomNotifyThread.interrupt();
			roomNotifyThread = null;
		}
		handler.removeMessages(0);
		super.onDestroyView();
	}
	private String username;
	private String userpass;
	private String enterprisename = "";
	/**
	 * Saved-room array, rebuilt by each getData callback. It is only read inside that callback.
	 */
	JSONArray rooms_info = null;
	private void processLogic(){
		mobiles = CommonUtil.getPhoneNumber(mContext);
		if(mobiles==null){
			mobiles = "";
		}
		// The adapter wraps roomList itself while it is still empty; RoomAsyncTask fills it later
		// and notifies the adapter.
		joinRoomAdapter = new JoinRoomAdapter(mContext, roomList);
		shownRoomList = roomList;
		mCustomListView.setAdapter(joinRoomAdapter);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncRefresh().execute(0);
			}
		});
		mCustomListView.setCanLoadMore(false);
		new RoomAsyncTask(mLoadingView).execute(0);
		// Credentials are captured once here for startMeeting, which may later overwrite username
		// with the org login name.
		username = sp.getString("loginname", "");
		userpass = sp.getString("password", "");	
		enterprisename=sp.getString("enterprisename", "");
		// Clearing the reload flag before the poller starts keeps a stale flag from firing a
		// second load on top of the initial RoomAsyncTask.
		cancelUpdateNotifyRoom();
		if(roomNotifyThread == null){
			// This thread runs until the view is destroyed. Every 2000 ms it posts to handler on the main thread, which
			// refreshes only if the notify flag is set.
			roomNotifyThread = new Thread(roomNofityRunnable);
			roomNotifyThread.start();
		}
	}
	/**
	 * 获取数据  
	 * @param recentRoomList
	 * @param response
	 */
	private void getData(final List<Room> recentRoomList,final Response response) {
		// Builds the join-room list request, keyed by user id and phone number, and parses the
		// reply with RoomParser.
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_join_room_get;
		request.jsonParser = new RoomParser();
		Map<String, String> requestDataMap = new TreeMap<String, String>();
		request.requestDataMap = requestDataMap;
		requestDataMap.put("userId", userId + "");
		requestDataMap.put("mobiles", mobiles);

		SOAServiceUtils mSOAServiceUtils = new SOAServiceUtils();
		// The tasks that call getData read response.status as soon as it returns, so they see
		// whatever this callback has written by then.
		mSOAServiceUtils.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<Room>>() {
			@Override
			public void processData(List<Room> paramObject, int status,String info) {
				response.info = info;
				response.status = status;
				
				// A null result still lets the rest of the callback run with an empty list, so
				// saved rooms and the demo room are still added.
				if(paramObject != null){
					recentRoomList.addAll(paramObject);
				}else{
					paramObject = new ArrayList<Room>();
				}
				
				//本地保存的已加入房间
				try {
					// Saved rooms are a JSON array stored under a key equal to the user id as
					// text, for example "0" when no user id is stored.
					String roomStr =sp.getString(userId+"", "");
					if(roomStr.equals("")||roomStr==null){
						rooms_info = new JSONArray();
					}else{
						try {
							rooms_info = new JSONArray(roomStr);
						} catch (JSONException e) {
							e.printStackTrace();
						} 
					}
					// Walks the saved rooms in order. The first one whose room_id is not among the
					// server rooms goes to the front as roomType 2, and the walk stops there.
					// Example: server rooms 10 and 11, saved rooms 11 then 12. 11 matches, 12 is
					// inserted, giving 12, 10, 11 and then the demo room.
					for(int i=0;i<rooms_info.length();i++){
						JSONObject jsonObject = rooms_info.getJSONObject(i);
						Room room = new Room();
						room.serverip = jsonObject.getString("serverip");
						// A missing server address falls back to the default host. startMeeting
						// treats roomType 2 on that host as needing verification first.
						if(room.serverip==null||room.serverip.equals("")){
							room.serverip = "conf-server.example";
						}
						room.roomId = jsonObject.getInt("room_id");
						room.roomPass = jsonObject.getString("room_pwd");
						room.roomName = jsonObject.getString("room_name");
						room.startTime = jsonObject.getString("room_time");
						boolean flag_roomId = false;
						for(int j=0;j<paramObject.size();j++){		//最近房间列表(服务返回)中是否包含要加入的房间号 
							if(paramObject.get(j).roomId==room.roomId){
								flag_roomId = true;
								break;
							}
						}
						if(flag_roomId==false){						//不包含
							room.roomType = 2;
							recentRoomList.add(0, room);
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				/*增加一条新的，显示 demo 会议室*/
				Room room = new Room();
				// The demo room is built from string resources and appended last. Its isPermRoom 0
				// and userRole 2 make startMeeting join it anonymously.
				room.roomId = Integer.parseInt(mContext.getString(R.string.demo_room_id_1276));
				room.roomName = mContext.getString(R.string.demo_room_name_1276);
				room.roomPass = mContext.getString(R.string.demo_room_pass_1276);
				 
				room.isPermRoom = 0;
				room.userRole = 2;
				room.startTime = mContext.getString(R.string.demo_room_time);
				recentRoomList.add(room);
				
			}
		});
	}
	
	
	/**
	 * 根据 搜索条件获取数据  
	 * @param recentRoomList
	 * @param response
	 */
	private void getDataFilter(final List<Room> recentRoomList,final Response response) {
		// Same flow as getData, but it calls the search endpoint with searchValue, adds no saved
		// rooms, and uses a different set of demo-room resources.
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_join_room_search;
		request.jsonParser = new RoomParser();
		Map<String, String> requestDataMap = new TreeMap<String, String>();
		request.requestDataMap = requestDataMap;
		requestDataMap.put("userId", userId + "");
		// searchValue is the field last set by filterData, not a parameter.
		requestDataMap.put("searchValue", searchValue);

		SOAServiceUtils mSOAServiceUtils = new SOAServiceUtils();
		mSOAServiceUtils.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<Room>>() {
			@Override
			public void processData(List<Room> paramObject, int status,String info) {
				response.info = info;
				response.status = status;
				if(paramObject != null){
					recentRoomList.addAll(paramObject);
				}
				/*增加一条新的，显示 demo 会议室*/
				Room room = new Room();
				room.roomId = Integer.parseInt(mContext.getString(R.string.demo_room_id));
				room.roomName = mContext.getString(R.string.demo_room_name);
				room.roomPass = mContext.getString(R.string.demo_room_pass);
				room.isPermRoom = 0;
				room.userRole = 2;
				room.startTime = mContext.getString(R.string.demo_room_time);
				recentRoomList.add(room);
			}
		});
	}
	
	/**
	 * 根据输入数据筛选数据
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		searchValue=filterStr;
		//获取匹配条件的数据
		roomList_filter.clear();
		// Non-blank text schedules a search 1000 ms out and cancels any pending one, so only a
		// pause in typing sends a request. Example: typing "a" then "ab" within a second cancels
		// the first timer and searches once, for "ab".
		if (!StringUtils.isBlank(filterStr)) {
			//取消上一次的timer任务
			if(timer != null){
				timer.cancel();
			}
			timer = new Timer();
			TimerTask task = new TimerTask(){
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					// The TimerTask runs on the timer's own thread, so it hands off to
					// timerHandler, which does the UI work.
					timerHandler.sendMessage(msg);
				}
			};
			timer.schedule(task, 1000);
		} else {
			if(timer != null){
				timer.cancel();
			}
			//还原
			joinRoomAdapter = new JoinRoomAdapter(mContext, roomList);
			shownRoomList = roomList;
			mCustomListView.setAdapter(joinRoomAdapter);
			mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new AsyncRefresh().execute(0);
				}
			});
			mCustomListView.setCanLoadMore(false);
		} 
	}
	
	/**
	 * 判断作为 搜索输入框
	 * @return
	 */
	private boolean isNeedSearch() {
		int userType = sp.getInt("userType",0);
		// Search applies only when a user id above 0 is stored and userType is 1.
		return sp.getInt("userId",0)>0 && userType==1;  //已登录 且 userType 为 1
	}
	
	/**
	 * 点击 item 开始会议
	 * @param room
	 */
	private void startMeeting(Room room){
		StartMeeting start = new StartMeeting();
		MeetingInfo meetingInfo = new MeetingInfo();
		meetingInfo.roomId = room.roomId;
		
		if(room.serverip!=null&&!room.serverip.equals("")){
			meetingInfo.srvIP = room.serverip;
		}else{
			meetingInfo.srvIP = "conf-server.example";
		}
		meetingInfo.roompass = room.roomPass;
		
		String nickName = sp.getString("nickname","");		//昵称
		// The room is cleared from the notification record before anything else, so the activity's
		// count is recomputed without it even if verification then fails.
		changeNotifyRoomList(room.roomId);
		// Saved-only rooms (roomType 2) on the default host go through server verification in
		// JoinRoomAsyncTast instead of starting directly.
		if(room.roomType==2&&(room.serverip.equals("conf-server.example")||room.serverip.equals(""))){	//先校验房间再加入
			new JoinRoomAsyncTast().execute(room.roomId+"",room.roomPass+"");
			return;
		}else{
 			// 如果是实名制，  需要 设置 orgname 和原有登录名
			if(StringUtils.isNotBlank(enterprisename)){
				meetingInfo.enterprisename = enterprisename;
				// This overwrites the username field, so later joins from this fragment also use
				// the org login name.
				username=sp.getString("orgloginname", "");
			}
			// A room that is neither permanent (isPermRoom 1) nor has userRole 1 is joined
			// anonymously with a nickname. Otherwise the stored credentials are sent, and the host
			// name fills in an empty nickname.
			if(room.isPermRoom!=1 && room.userRole!=1 ){		//普通会议室 或普通用户
				meetingInfo.isAnonymous = 1; //匿名，游客入会
				if(nickName==null||"".equals(nickName)){		//昵称
					nickName = "guest"+CommonUtil.getRandomCode(4);
				}
			}else{	//启用用户管理 的会议室
				meetingInfo.isAnonymous = 0;
				
				 meetingInfo.username = username;
				 meetingInfo.userpass = userpass;
				 
				if(nickName==null||"".equals(nickName)){		//昵称
					nickName = room.hostName;
				}
			}
			meetingInfo.nickname = nickName;
			meetingInfo.userType = room.userRole;
			
			// serverUTF8 is 1 only for the default host or an empty address; a room-specific
			// server gets 0.
			if(meetingInfo.srvIP.equals("conf-server.example")||meetingInfo.srvIP.equals("")){
				meetingInfo.serverUTF8 = 1;
			}else {					
				meetingInfo.serverUTF8 = 0;
			}

			start.start(mContext, meetingInfo);
		}
	}
	
	/**
	 * 获取校验 加入会议室的返回结果
	 * @param roomKey
	 * @param roompass
	 * @param response
	 */
	private void verifyJoinRoom(final String roomKey,final String roompass,final Response response) {
		// Verification request carrying the room key, password and user id. JoinRoomParser turns
		// the reply into a JoinRoomVo, which is placed in response.result.
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_room_join_verify_rt;
		request.jsonParser = new JoinRoomParser();
		Map<String, String> requestDataMap = new TreeMap<String, String>();
		requestDataMap.put("roomKey", roomKey);
		requestDataMap.put("roompass", roompass);
		requestDataMap.put("userId", userId + "");
		request.requestDataMap = requestDataMap;

		SOAServiceUtils mSOAServiceUtils = new SOAServiceUtils();
		mSOAServiceUtils.getDataFromServer(request, new SOAServiceUtils.DataCallback<JoinRoomVo>() {
			@Override
			public void processData(JoinRoomVo paramObject, int status, String info) {
				response.result = paramObject;
				response.status = status;
				response.info = info;
			}
		});
	}
	//-----------------------界面交互----------------------
	
	/**
	 * 按搜索条件获取房间列表
	 */
	private class AsyncRoomFilter extends AsyncTask<Integer, Integer, List<Room>> {

		/**
		 * Status copied from the response in the background thread for onPostExecute to read.
		 */
		private int status;
		private List<Room> recentRoomList = new ArrayList<Room>();

		protected List<Room> doInBackground(Integer... params) {
			Response response = new Response();
			getDataFilter(recentRoomList, response);
			status = response.status;
			return recentRoomList;
		}

 		protected void onPreExecute() {
			super.onPreExecute();
		}

 		protected void onPostExecute(List<Room> result) {
			super.onPostExecute(result);
			
			// -1 shows a network dialog, and only a 200 with a result refills the filter list. The
			// adapter is rebound to roomList_filter either way, so a failed search shows the list
			// filterData already emptied.
			if(status==-1){
				CommonUtil.showInfoDialog(mContext,mContext.getString(R.string.net_error));
			}

			if(result != null && status==200){
				roomList_filter.clear();
				roomList_filter.addAll(result);
				mLoadingView.setVisibility(View.GONE);
			}
			
			// Swapping the adapter and shownRoomList together makes clicks index the filtered
			// rows.
			joinRoomAdapter = new JoinRoomAdapter(mContext, roomList_filter);
			shownRoomList = roomList_filter;
			mCustomListView.setAdapter(joinRoomAdapter);
			mCustomListView.setCanLoadMore(false);
		}
	}
	
	
	/**
	 * 作为 点击roomList 中的item 启动会议
	 */
	private class JoinRoomAsyncTast extends AsyncTask<String, Integer, JoinRoomVo>{
		private String roomId;
		private String roompass;
		
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected JoinRoomVo doInBackground(String... params) {
			Response response = new Response();
			// The params are the room id then the password, as passed by startMeeting.
			roomId = params[0];
			roompass = params[1];
			verifyJoinRoom(roomId,roompass,response);
			return (JoinRoomVo)response.result;
		}
		
		protected void onPostExecute(JoinRoomVo result) {
			super.onPostExecute(result);
			// A null result leaves status at 0, which falls through to the generic failure toast.
			Integer roomId = 0;
			int status = 0;
			if(result != null){
				status = result.status;
				roomId = result.returnInfo;
			}
			
			if(400==status){  	//会议室不存在
				CommonUtil.showToast(mContext,R.string.join_room_notexist,Toast.LENGTH_LONG);
			}else if(405==status){  //房间密码错误
				CommonUtil.showToast(mContext, R.string.join_roompass_error, Toast.LENGTH_LONG);
			}else if(200==status){  //成功加入房间，开始会议
				StartMeeting start = new StartMeeting();
				MeetingInfo meetingInfo = new MeetingInfo();
				meetingInfo.roomId = roomId;
				meetingInfo.roompass = roompass;		//赋值房间密码
				meetingInfo.isAnonymous = 1;
				meetingInfo.nickname = nickname;
				// A non-zero userRole joins with the stored login. With userRole 0, login modes 0
				// and 1 show a rule toast and stop, and any other mode joins anonymously with the
				// fragment's nickname.
				if(result.userRole != 0){
					meetingInfo.isAnonymous = 0;
					meetingInfo.username = sp.getString("loginname", "");
					if(StringUtils.isNotBlank(enterpriseName)){
						meetingInfo.username = sp.getString("orgloginname", "");
						meetingInfo.enterprisename = enterpriseName;
					}
					meetingInfo.userpass = sp.getString("password", "");
				}else if(result.roomLoginMode==0 || result.roomLoginMode==1){
					CommonUtil.showToast(mContext, R.string.join_room_no_rule, Toast.LENGTH_LONG);
					return;
				}
				start.start(mContext, meetingInfo);
			}else{
				CommonUtil.showToast(mContext,R.string.get_data_from_fail,Toast.LENGTH_LONG);
			}
		}

		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * 下拉或收到通知时刷新房间列表
	 */
	private class AsyncRefresh extends AsyncTask<Integer, Integer, List<Room>> {

		private int status;
		/**
		 * Created fresh for each task, so every refresh builds its list from scratch before
		 * replacing roomList.
		 */
		private List<Room> recentRoomList = new ArrayList<Room>();

		protected List<Room> doInBackground(Integer... params) {
			Response response = new Response();
			getData(recentRoomList, response);
			status = response.status;
			return recentRoomList;
		}

 		protected void onPreExecute() {
			super.onPreExecute();
		}

 		protected void onPostExecute(List<Room> result) {
			super.onPostExecute(result);
			
			if(status==-1){
				CommonUtil.showInfoDialog(mContext,mContext.getString(R.string.net_error));
			}

			// On success roomList is replaced in place. The adapter is notified and the
			// pull-to-refresh indicator closed whatever the status.
			if(result != null && status==200){
				roomList.clear();
				roomList.addAll(result);
				mLoadingView.setVisibility(View.GONE);
			}
			joinRoomAdapter.notifyDataSetChanged();

			//更新房间列表 聊天室标签 图示
			 updateJoinRoomActivityPoint();
			
			mCustomListView.onRefreshComplete();
		}
	}
	
	
	/**
	 * 进行页面中数据展示
	 */
	private class RoomAsyncTask extends AsyncTaskBase{
		List<Room> recentRoomList = new ArrayList<Room>();

		public RoomAsyncTask(LoadingView loadingView) {
			super(loadingView);
		}

		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			getData(recentRoomList, response);
			return response.status;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// -1 is a network error. A result of 200 or 0 appends the rooms and attaches the
			// header and footers, and 0 also removes the stored userId. Any other status shows the
			// network dialog.
			if(result==-1){
				CommonUtil.showInfoDialog(mContext,mContext.getString(R.string.net_error));
			}else if(result==200||result==0){
					if(result==0){			//未登录
						SpUtil.removeSharedPerference(sp, "userId");
					}
					roomList.addAll(recentRoomList);
					joinRoomAdapter.notifyDataSetChanged();
					// addFooter runs only here, once per view, after the first load.
					addFooter();

					//更新房间列表 聊天室标签 图示
					 updateJoinRoomActivityPoint();
			}else if(result==0){			//未登录
				SpUtil.removeSharedPerference(sp, "userId");
			}else{
				CommonUtil.showInfoDialog(mContext,mContext.getString(R.string.net_error));
			}
		}
	}
	
	public interface OnButtonClick{
		public void onClick();
	}
	//-----------------------handler----------------------
	Handler timerHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				new AsyncRoomFilter().execute(1);
				
				//搜索时隐藏软键盘
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
				
				// Dropping the fired timer lets the next keystroke start a fresh one.
				if (timer != null) {
					timer.cancel(); 
					timer = null;
				}
			};
			super.handleMessage(msg);
		}
	};

    //-----------------------线程----------------------
	/**
	 * 通知用户刷新房间列表
	 */
	private Thread roomNotifyThread;

	private Runnable roomNofityRunnable = new Runnable() {
		@Override
		public void run() {
			// Posts message 0 every 2000 ms. The thread ends on an interrupt, whether it arrives
			// during sleep or is seen by the loop check.
			while (!Thread.currentThread().isInterrupted()) {
				handler.sendEmptyMessage(0);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	};
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its what value, goes to RefashRoomList on the handler's
			// thread.
			RefashRoomList();
		}
	};
	 

	/**
	 * 在处理通知时刷新房间列表
	 */
	public void RefashRoomList() {
		// The flag is stored in preferences under loged.notify.room.infos.update. It is cleared
		// before the reload so the next poll does not start another one.
		boolean update = getUpdateNotifyRoom();
		if (update) {  //需要更新
			cancelUpdateNotifyRoom();
			//刷新列表
			new AsyncRefresh().execute(0);
		}
	}
	
	/**
	 * 取消在处理通知时刷新房间列表 的通知
	 */
	private void cancelUpdateNotifyRoom() {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("loged.notify.room.infos.update", false);
		editor.commit();
	}
	
	/**
	 * 查询在处理通知时刷新房间列表 的通知
	 */
	private boolean getUpdateNotifyRoom() {
		return sp.getBoolean("loged.notify.room.infos.update", false);
	}
	
	
	/**
	 * 判断通知记录中是否有该房间，有则移除
	 * @params room_id  房间号
	 */
	public void changeNotifyRoomList(int room_id) {
		// The notification record is a JSON object keyed by room id as text. The room's key is
		// removed and written back only if it is present.
		String jsonString = sp.getString("loged.notify.room.infos.storage.json", "");
		SharedPreferences.Editor editor = sp.edit();
		try {
			JSONObject inroom = null;
			if(jsonString==null||jsonString.equals("")){
				inroom = new JSONObject();
			}else{
				inroom = new JSONObject(jsonString);
			}
			if(!inroom.isNull(room_id+"")){
				inroom.remove(room_id+"");
				editor.putString("loged.notify.room.infos.storage.json", inroom.toString());
				editor.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//更新加入聊天室图标颜色
		updateJoinRoomActivityPoint();
	}
	
	/**
	 * 更新房间列表 聊天室标签 图示
	 */
	public void updateJoinRoomActivityPoint() {
		// Counts the listed rooms whose id is a key in the stored notification object and passes
		// the count to the activity. Example: stored keys "12" and "99" with listed rooms 10 and
		// 12 give 1.
		String jsonString = sp.getString("loged.notify.room.infos.storage.json", "");
		SharedPreferences.Editor editor = sp.edit();
		
		JSONObject storageInRooms = null;
			try {
				if (jsonString == null || jsonString.equals("")) {
					storageInRooms = new JSONObject();
				} else {
					storageInRooms = new JSONObject(jsonString);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		int count = 0;
		// Only roomList is counted, not search results.
		for(int i=0;i<roomList.size();i++){
			if(!storageInRooms.isNull(roomList.get(i).roomId+"")){
				count++;
			}
		}
		//更新加入聊天室图标颜色
		mContext.updatePoint(count);
	}
}
