/*
 * Shows the rooms a user can join inside JoinRoomActivity, lets them search the server for more,
 * and starts a meeting for the chosen row. onCreateView inflates the views, reads the login
 * details from preferences, wires the listeners and calls processLogic. processLogic loads the
 * locally stored rooms, starts RoomAsyncTask, and starts a thread that ticks every two seconds.
 * getData merges the server's room list with the stored rooms into roomList. Search results go to
 * roomList_filter, and the adapter is rebuilt whenever the shown list switches. A room is started
 * either directly through StartMeeting or, for stored rooms, after a server check in
 * JoinRoomAsyncTast.
 */
package cn.com.lanrator.fragment;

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

import cn.com.lanrator.adapter.JoinRoomAdapter;
import cn.com.lanrator.parser.JoinRoomParser;
import cn.com.lanrator.parser.RoomParser;
import cn.com.lanrator.sort.ClearEditText;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.CustomListView;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.JoinRoomRtVo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;

import com.bravino.android.ActiveMeeting7.JoinRoomActivity;
import com.bravino.android.ActiveMeeting7.JoinRoomOthersActivity;
import com.bravino.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinRoomListFragment extends Fragment {
	private static final String TAG = JoinRoomListFragment.class
			.getSimpleName();
	/**
	 * Preference key for a JSON array of rooms the user joined from elsewhere. getData reads each
	 * entry's room_id, room_pwd, room_name and room_time, plus room_cid when it is present.
	 */
	public final static String LOGED_ROOM_INFOS = "loged.room.infos.storage.json";
	private JoinRoomAdapter joinRoomAdapter;
	// 最近加入的会议列表
	private List<Room> roomList = new ArrayList<Room>();
	private View filter_search_input;
	private ClearEditText mClearEditText;
	/**
	 * Holds the rows of the latest server search. joinRoomAdapter is rebuilt over either this list
	 * or roomList, so item ids always index the list currently shown.
	 */
	private List<Room> roomList_filter = new ArrayList<Room>();
	/**
	 * The device phone number, or "" when none is available. getData sends it only when it is
	 * non-empty.
	 */
	private String mobiles = "";
	private View mBaseView;
	private View joinRoomEdit;
	/**
	 * Set by casting getActivity(), so the fragment works only inside JoinRoomActivity.
	 * updateJoinRoomActivityPoint calls updatePoint on it.
	 */
	private JoinRoomActivity mContext;
	private TitleBarView mTitleBarView;
	private CustomListView mCustomListView;
	private View join_list_item_textviewfooter;
	private LoadingView mLoadingView;
	private SharedPreferences sp;
	private int userId;
	private LinearLayout join_list_item_footer_layout;
	// 加入会议使用
	private String enterpriseName = "";
	private String mMcuAddress = "";// 当前mcu地址
	private String nickname;
	private String username;
	private String userpass;
	/**
	 * Parsed once in processLogic and then read by getData on the AsyncTask background thread for
	 * every load and refresh.
	 */
	JSONArray rooms_info = null;
	/**
	 * Debounce timer for the search box. Each keystroke cancels it and replaces it.
	 */
	Timer timer = null;
	/**
	 * Read from the same "enterprisename" preference as enterpriseName, but in processLogic
	 * instead of findView. startMeeting uses this copy and JoinRoomAsyncTast uses the other.
	 */
	private String enterprisename = "";
	// 搜索
	private String searchValue;
	private OnButtonClick onButtonClick;
	private Thread roomNotifyThread;
	private ProgressDialog progressDialog;

	public List<Room> getRoomList() {
		return roomList;
	}

	public OnButtonClick getOnButtonClick() {
		return onButtonClick;
	}

	public void setOnButtonClick(OnButtonClick onButtonClick) {
		this.onButtonClick = onButtonClick;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The header and footer views are inflated here but attached to the list only by
		// addFooter, after the first load ends.
		mContext = (JoinRoomActivity) getActivity();
		mBaseView = inflater.inflate(R.layout.imm_fragment_join_list, null);
		joinRoomEdit = inflater.inflate(R.layout.imm_join_list_item_footer_other_room, null);
		join_list_item_textviewfooter = inflater.inflate(R.layout.imm_join_list_item_textviewfooter, null);
		filter_search_input = inflater.inflate(R.layout.imm_search_input, null);
		// The list field outlives a recreated view, and RoomAsyncTask appends to it. Without this
		// clear, each recreation would add a second copy of every room.
		roomList.clear();
		findView();
		initTitle();
		setListener();
		processLogic();
		return mBaseView;
	}

	private void findView() {
		mCustomListView = (CustomListView) mBaseView
				.findViewById(R.id.imm_lv_join_roomList);
		mCustomListView.setSelector(mContext.getResources().getDrawable(
				R.drawable.imm_custome_listview_item_seletor));
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.imm_loading);
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.imm_title_bar);
		mClearEditText = (ClearEditText) filter_search_input.findViewById(R.id.imm_search_input);
		mClearEditText.setVisibility(View.GONE);
		join_list_item_footer_layout = (LinearLayout) joinRoomEdit
				.findViewById(R.id.imm_join_list_item_footer_layout);
		sp = SpUtil.getSharePerference(mContext);
		// 0 means no logged-in user. JoinRoomAsyncTast relies on this when it refuses rooms that
		// need a login.
		userId = sp.getInt("userId", 0);
		nickname = sp.getString("nickname", "");
		if (nickname == null || "".equals(nickname)) {
			// The generated guest name is used only by JoinRoomAsyncTast. startMeeting reads the
			// preference again and makes its own fallback.
			nickname = "guest" + CommonUtil.getRandomCode(4);
		}
		enterpriseName = sp.getString("enterprisename", "");
		mMcuAddress = sp.getString("join_et_server1", "");
	}
	/**
	 * Runs once per view, from RoomAsyncTask after a successful first load. The search header is
	 * added only when isNeedSearch passes, while both footers are always added.
	 */
	private void addFooter() {
		// 是否需要呈现搜索框
		if(isNeedSearch()){
			//显示搜索框
			mCustomListView.addHeaderView(filter_search_input);
			mClearEditText.setVisibility(View.VISIBLE);
		}
		//显示加入其它会议
		mCustomListView.addFooterView(joinRoomEdit);
		//添加脚注
		mCustomListView.addFooterView(join_list_item_textviewfooter);
		
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.imm_join_room_btn_title);
	}

	private void setListener() {
		join_list_item_footer_layout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 加入会议
						Intent intent = new Intent(mContext,JoinRoomOthersActivity.class);
						startActivity(intent);
					}
				});
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Header and footer rows report id -1 and are ignored. For real rows the
						// id, not the position, is the index into the list the adapter shows
						// (roomList, or roomList_filter after a search), so headers do not shift it.
						if (id != -1) {

							// 拿到点击的 那条会议
							Room room = (Room) joinRoomAdapter.getItem((int) id);
							if (null == room)
								return;
							// 加入会议判断时间
							if (!CommonUtil.isBlank(room.startTime)) {
								// The parse is chosen by the number of colon-separated parts.
								// Three parts (time with seconds) use the default pattern and two
								// use "yyyy-MM-dd HH:mm". Any other shape leaves startTime at 0,
								// which is never in the future, so the join goes ahead.
								long startTime = 0;
								String[] str = room.startTime.split(":");
								if (3 == str.length)
									startTime = DateUtils
											.dateTimeString2Long(room.startTime);
								else if (2 == str.length)
									startTime = DateUtils
											.dateTimeString2Long(
													room.startTime,
													"yyyy-MM-dd HH:mm");

								// Only a start that is still in the future blocks the join.
								// endTime is shown in the dialog but never checked.
								if (startTime > System.currentTimeMillis()) {
									CommonUtil
											.showInfoDialog(
													mContext,
													mContext.getString(R.string.imm_join_room_item_time_arrived1)
															+ "\n"
															+ mContext
																	.getString(R.string.imm_join_room_item_time_arrived2)
															+ room.startTime
															+ "\n"
															+ mContext
																	.getString(R.string.imm_join_room_item_time_arrived3)
															+ room.endTime);

									return;
								}
							}

							startMeeting(room);
						}
					}
				});
		// 查询 输入框的监听
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 获取焦点
				mClearEditText.requestFocus();
				// 过滤
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mClearEditText.requestFocus();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// joinRoomAdapter already exists here, because processLogic creates it during
		// onCreateView, before onResume.
		joinRoomAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		// 停止房间通知轮询线程
		if (roomNotifyThread != null) {
			// The interrupt ends the polling loop, either through the interrupt check or through
			// InterruptedException in sleep. removeMessages then drops ticks that were already
			// queued, so no refresh starts after the view is gone.
			roomNotifyThread.interrupt();
			roomNotifyThread = null;
		}
		handler.removeMessages(0);
		super.onDestroyView();
	}

	private void processLogic() {
		// 手机号码 -mobiles
		mobiles = CommonUtil.getPhoneNumber(mContext);

		if (mobiles == null) {
			mobiles = "";
		}

		joinRoomAdapter = new JoinRoomAdapter(mContext, roomList);

		mCustomListView.setAdapter(joinRoomAdapter);

		// 设置是否能刷新，回调处理刷新操作
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// AsyncRefresh replaces the contents of roomList rather than appending to them.
				new AsyncRefresh().execute(0);
			}
		});
		mCustomListView.setCanLoadMore(false);
		username = sp.getString("loginname", "");
		userpass = sp.getString("password", "");
		enterprisename = sp.getString(
				"enterprisename", "");
		// 获取登陆过的加入会议号码
		String storRoom = sp.getString(LOGED_ROOM_INFOS, "");
		if (!storRoom.equals("") && storRoom != null) {
			try {
				rooms_info = new JSONArray(storRoom);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			rooms_info = new JSONArray();
		}
		// 获取数据 (after rooms_info is read: the task merges it into the server's rows)
		new RoomAsyncTask(mLoadingView).execute(0);
		// Clears any update flag left over from earlier, so the first polling tick does not start
		// a refresh on top of RoomAsyncTask.
		cancelUpdateNotifyRoom();

		// Only one polling thread runs at a time. onDestroyView resets the field so the next view
		// can start a new one.
		if (roomNotifyThread == null) {
			roomNotifyThread = new Thread(roomNofityRunnable);
			roomNotifyThread.start();
		}
	}

	/**
	 * Called from doInBackground of AsyncRefresh and RoomAsyncTask, which read the response and
	 * the list right after it returns. They therefore depend on the callback having run by then.
	 * Server rooms come first, then each stored room that matches none of them. Example: the
	 * server returns ids 10 and 11 and storage holds 11 and 12, so the result is 10, 11, 12, with
	 * only 12 marked roomType 2.
	 */
	private void getData(List<Room> recentRoomList, Response response) {
		// 取得个人最近的 加入会议号码
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.imm_api_method_join_room_get;
		request.jsonParser = new RoomParser();
		// TreeMap keeps the request parameters in key order.
		TreeMap map = new TreeMap();
		request.requestDataMap = map;
		map.put("userId", userId + "");
		if (null != mobiles && !mobiles.equals("")) {
			// 手机
			map.put("mobiles", mobiles);
		}

		SOAServiceUtils soaServiceUtils = new SOAServiceUtils();
		soaServiceUtils.getDataFromServer(request,
				new SOAServiceUtils.DataCallback<List<Room>>() {

					@Override
					public void processData(List<Room> list, int status,
							String info) {
						response.info = info;
						response.status = status;
						if (list != null) {
							recentRoomList.addAll(list);
						} else {
							// With no server list, matching runs against an empty list, so every
							// stored room is added.
							list = new ArrayList<Room>();
						}
						try {
							for (int i = 0; i < rooms_info.length(); i++) {
								JSONObject jsonObject = rooms_info.getJSONObject(i);
								Room room = new Room();
								// getInt and getString throw when a key is missing. That ends the
								// loop: stored rooms before the bad entry are kept and the rest
								// are skipped.
								room.roomId = jsonObject.getInt("room_id");
								// Entries written without room_cid (JoinAnyoneRoomActivity) get no serial, so
								// only their roomId can match a server room.
								room.meetingSerial = jsonObject.optString("room_cid", null);
								room.roomPass = jsonObject.getString("room_pwd");
								room.roomName = jsonObject.getString("room_name");
								room.startTime = jsonObject.getString("room_time");
								// 查看是否存在已经加入了的
								boolean isHave = false;
								for (Room roomL : list) {
									if (roomL.roomId == room.roomId
											|| roomL.meetingSerial
													.equals(room.meetingSerial)) {
										isHave = true;
										break;
									}
								}
								if (isHave == false) {
									room.roomType = 2;// 标记是加入其它会议生成的临时Room
									recentRoomList.add(room);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Same request flow as getData, but against the search endpoint, and stored rooms are not
	 * merged in.
	 */
	private void getDataFilter(List<Room> recentRoomList, Response response) {
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.imm_api_method_join_room_search;
		request.jsonParser = new RoomParser();
		TreeMap map = new TreeMap();
		request.requestDataMap = map;
		map.put("userId", userId + "");
		// searchValue is read when the delayed task runs, so it holds the latest text typed.
		map.put("searchValue", searchValue);

		SOAServiceUtils soaServiceUtils = new SOAServiceUtils();
		soaServiceUtils.getDataFromServer(request,
				new SOAServiceUtils.DataCallback<List<Room>>() {

					@Override
					public void processData(List<Room> list, int status,
							String info) {
						response.info = info;
						response.status = status;
						if (list != null) {
							recentRoomList.addAll(list);
						}
					}
				});
	}

	/**
	 * Blank text restores the full list at once. Other text schedules one search a second later,
	 * and each new keystroke cancels the pending one. Typing "a" then "ab" within a second sends a
	 * single request, for "ab".
	 */
	private void filterData(String value) {

		searchValue = value;
		roomList_filter.clear();

		if (StringUtils.isBlank(value)) {
			if (timer != null) {
				timer.cancel();
			}
			// A new adapter over roomList, with pull-to-refresh wired again, brings back the
			// unfiltered view.
			joinRoomAdapter = new JoinRoomAdapter(mContext, roomList);
			mCustomListView.setAdapter(joinRoomAdapter);
			// 设置是否能刷新，回调处理刷新操作
			mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new AsyncRefresh().execute(0);
				}
			});
			mCustomListView.setCanLoadMore(false);

		} else {

			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// The TimerTask runs on the timer's own thread. It only posts a message, so the
			// AsyncTask and the keyboard call happen on the handler's thread.
			TimerTask task = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 1;
					timerHandler.sendMessage(message);
				}
			};
			timer.schedule(task, 1000);
		}

	}

	/**
	 * Created without an explicit Looper, so it handles messages on the thread that constructs the
	 * fragment.
	 */
	Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 发送查询的请求
				new AsyncRoomFilter().execute(1);
				// 发送过滤的过程中，屏蔽掉软键盘
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
				// The timer has fired once and is finished. Clearing the field stops a later blank
				// text from cancelling an already-spent timer.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 判断用户是否能够查找会议
	private boolean isNeedSearch() {
		int userType = sp.getInt("userType",
				0);
		int userId = sp.getInt("userId", 0);
		if (userId > 0 && userType == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Needs a non-blank mcu_ip preference before anything else runs. Stored rooms (roomType 2) are
	 * checked by the server first. All other rooms are started directly with credentials or as a
	 * guest.
	 */
	private void startMeeting(Room room) {
		StartMeeting meeting = new StartMeeting();
		MeetingInfo info = new MeetingInfo();

		// mcu地址这个要判断
		info.srvIP = sp.getString("mcu_ip", "");
		// mcu地址为空检查
		if (CommonUtil.isBlank(info.srvIP)) {
			CommonUtil.showToast(mContext,
					R.string.imm_join_other_srvip_isnull, Toast.LENGTH_SHORT);
			return;
		}
		//记录roomID
		info.roomId = room.roomId;
		info.roompass = room.roomPass;
		String nickname = sp.getString("nickname", "");
		// Clears the room's new-room marker and badge before the join is attempted, so the marker
		// is gone even if joining later fails.
		changeNotifyRoomList(room.roomId);
		if( room.roomType == 2){
			new JoinRoomAsyncTast().execute(""+room.roomId,""+room.roomPass);
		} else {
			// 企业名称
			if (StringUtils.isNotBlank(enterprisename)) {
				info.enterprisename = enterprisename;
				// Enterprise users log in with orgloginname. This overwrites the username field,
				// so later joins also use it.
				username = sp.getString("orgloginname", "");
			}
			//　判断是不是匿名
			if (room.isPermRoom == 1 || room.userRole == 1) {
				info.isAnonymous = 0;
				info.username = username;
				info.userpass = userpass;
				if (nickname == null || "".equals(nickname)) {
					nickname = room.hostName;
				}
			} else {
				info.isAnonymous = 1;// 是否匿名0表示非匿名 1表示匿名
				if (nickname == null || "".equals(nickname)) {
					nickname = "guest" + CommonUtil.getRandomCode(4);
				}
			}
			info.nickname = nickname;
			info.userType = room.userRole;
			meeting.start(mContext, info);
		}
	}
	/**
	 * params[0] is the room id and params[1] the room password, both as strings. The password is
	 * kept in the field for onPostExecute.
	 */
	private class JoinRoomAsyncTast extends AsyncTask<String, Integer, JoinRoomRtVo>{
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
			return (JoinRoomRtVo)response.result;
		}
		@Override
		protected void onPostExecute(JoinRoomRtVo result) {
			super.onPostExecute(result);
			// A null result leaves recode at 0, which falls through to the generic failure toast.
			int recode = 0;
			Integer roomId = 0;
			
			if (result != null) {
				recode = result.getRecode();
				roomId = result.getRoomId();
			}
			if (400 == recode) {
				// 会议不存在
				CommonUtil.showToast(mContext, R.string.imm_join_room_notexist,
						Toast.LENGTH_LONG);

			} else if ( 405 == recode) {
				// 会议密码错误
				CommonUtil.showToast(mContext, R.string.imm_join_roompass_error,
						Toast.LENGTH_LONG);

			} else if (200 == recode) {
				StartMeeting meeting = new StartMeeting();
				MeetingInfo info = new MeetingInfo();
				// mcu地址这个要判断   
				info.srvIP = sp.getString("mcu_ip", "");
				// mcu地址为空检查
				if (CommonUtil.isBlank(info.srvIP)) {
					CommonUtil.showToast(mContext,
							R.string.imm_join_other_srvip_isnull,
							Toast.LENGTH_LONG);
					return;
				}
				info.roomId = roomId;
				info.roompass = roompass;
				info.isAnonymous = 1;// 默认为匿名登陆
				info.nickname = nickname;
				// A server role of 0 is passed on as userType 2. Only a non-zero role turns off
				// anonymous login at this point.
				info.userType = result.getUserRole();
				
				if (info.userType == 0) {
					info.userType = 2;
				}
				if (result.getUserRole() != 0) {
					info.isAnonymous = 0;
				}
				// Login modes 0 and 1 require an account: with userId 0 a dialog is shown and
				// nothing starts. Mode 2 passes the credentials only when logged in. Any other
				// mode, or mode 2 without a login, joins anonymously under the nickname.
				if(result.getRoomLoginMode() == 1 ||
						result.getRoomLoginMode() == 0){
					if(userId == 0){
						CommonUtil.showInfoDialog(mContext, getString(R.string.imm_join_error_unable_anonymous));
						return;
					} else {
						info.isAnonymous = 0;
						info.username = sp.getString("loginname", "");
						info.userpass = sp.getString("password", "");
						info.roompass = roompass;
						if (StringUtils.isNotBlank(enterpriseName)) {
							// 登陆名，密码，企业   ，  用户类型， 匿名
							info.username = sp.getString("orgloginname", "");
							info.enterprisename = enterpriseName;
						}
					}
				}else if(result.getRoomLoginMode() == 2 && userId != 0){
					if(result.getUserRole() == 0){
						info.isAnonymous = 1;// 默认为匿名登陆
					} else {
						info.isAnonymous = 0;
					}
					info.username = sp.getString("loginname", "");
					info.userpass = sp.getString("password", "");
					info.roompass = roompass;
					if (StringUtils.isNotBlank(enterpriseName)) {
						// 登陆名，密码，企业   ，  用户类型， 匿名
						info.username = sp.getString("orgloginname", "");
						info.enterprisename = enterpriseName;
					}
				}
				meeting.start(mContext, info);
			} else {
				CommonUtil.showToast(mContext, R.string.imm_get_data_from_fail,
						Toast.LENGTH_LONG);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	/**
	 * roomKey carries the room id. The callback stores a JoinRoomRtVo in response.result for
	 * JoinRoomAsyncTast to read.
	 */
	private void verifyJoinRoom(String roomKey,String roomPass,Response response){
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.imm_api_method_room_join_verify_rt;
		request.jsonParser = new JoinRoomParser();
		TreeMap map = new TreeMap();
		map.put("roomKey", roomKey);
		map.put("roompass", roomPass);
		map.put("userId", userId + "");
		request.requestDataMap = map;

		SOAServiceUtils soaServiceUtils = new SOAServiceUtils();
		soaServiceUtils.getDataFromServer(request,
				new SOAServiceUtils.DataCallback<JoinRoomRtVo>() {

					@Override
					public void processData(JoinRoomRtVo result, int status,
							String info) {
						response.result = result;
						response.status = status;
						response.info = info;
					}
				});
	}
	/**
	 * Runs the delayed search and always switches the list to roomList_filter. The results are
	 * copied in only on status 200. filterData cleared that list when the text changed, so a
	 * failed search shows an empty list.
	 */
	private class AsyncRoomFilter extends AsyncTask<Integer, Integer, List<Room>> {

		private int status;
		private List<Room> recentRoomList = new ArrayList<Room>();	
		
		@Override
		protected List<Room> doInBackground(Integer... params) {
			Response response = new Response();
			getDataFilter(recentRoomList,response);
			status = response.status;
			return recentRoomList;
		}

		@Override
		protected void onPostExecute(List<Room> recentRoomList) {

			super.onPostExecute(recentRoomList);
			if (status == -1) {
				CommonUtil.showInfoDialog(mContext,
						mContext.getString(R.string.imm_net_error));
			} 
			if(null != recentRoomList && status == 200){
				roomList_filter.clear();
				roomList_filter.addAll(recentRoomList);
				mLoadingView.setVisibility(View.GONE);
			}
			joinRoomAdapter = new JoinRoomAdapter(mContext, roomList_filter);
			mCustomListView.setAdapter(joinRoomAdapter);
			mCustomListView.setCanLoadMore(false);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}	
	}
	/**
	 * Reloads server and stored rooms for pull-to-refresh and for polling ticks. roomList is
	 * replaced only on status 200, but the badge update and onRefreshComplete run on every
	 * outcome.
	 */
	private class AsyncRefresh extends AsyncTask<Integer, Integer, List<Room>> {

		private int status;
		private List<Room> recentRoomList = new ArrayList<Room>();	
		
		@Override
		protected List<Room> doInBackground(Integer... params) {
			Response response = new Response();
			getData(recentRoomList,response);
			status = response.status;
			return recentRoomList;
		}

		@Override
		protected void onPostExecute(List<Room> recentRoomList) {

			super.onPostExecute(recentRoomList);
			if (status == -1) {
				CommonUtil.showInfoDialog(mContext,
						mContext.getString(R.string.imm_net_error));
			} 
			if(null != recentRoomList && status == 200){
				roomList.clear();
				roomList.addAll(recentRoomList);
				mLoadingView.setVisibility(View.GONE);
			}
			joinRoomAdapter.notifyDataSetChanged();
			updateJoinRoomActivityPoint();
			mCustomListView.onRefreshComplete();
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}	
		
	}
	
	
	/**
	 * The first load after the view is created. It appends to roomList, which onCreateView
	 * emptied. Status 0 also counts as success, but it first removes the saved userId, so
	 * addFooter then hides the search header.
	 */
	private class RoomAsyncTask extends AsyncTaskBase{
		List<Room> recentRoomList = new ArrayList<Room>();
		public RoomAsyncTask(LoadingView loadView) {
			super(loadView);
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			
			Response response = new Response();
			getData(recentRoomList,response);
			
			return response.status;
		}
		
		@Override
		protected void onPostExecute(Integer status) {

			super.onPostExecute(status);

			if (status == -1) {
				CommonUtil.showInfoDialog(mContext,
						mContext.getString(R.string.imm_net_error));
			} else if (status == 200 || status == 0) {
				if (status == 0) {
					SpUtil.removeSharedPerference(sp, "userId");
				}
				roomList.addAll(recentRoomList);
				joinRoomAdapter.notifyDataSetChanged();
				addFooter();
				updateJoinRoomActivityPoint();
			} else{
				CommonUtil.showInfoDialog(mContext,
						mContext.getString(R.string.imm_net_error));
			}

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}
		
	}
	
	
	
	public interface OnButtonClick{
		public void onClick();
	}

	
	/**     		下面代码只要是 房间通知 之用的      */
	  private Runnable roomNofityRunnable = new Runnable() {  
          public void run() {  
              //发Message给Handler去通知更新
              while(!Thread.currentThread().isInterrupted()){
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
      	public void handleMessage(Message msg) {
      		RefashRoomList();
      	};
      };  
      /**
       * Runs on each tick. The "loged.notify.room.infos.update" flag is cleared before the refresh
       * starts, so each time the flag is set it causes exactly one refresh.
       */
      public void RefashRoomList(){
      	//显示 应该更新房间
      	if(getUpdateNotifyRoom()){
      		cancelUpdateNotifyRoom();
      		new AsyncRefresh().execute(0);
      	}
      }
      private void cancelUpdateNotifyRoom(){
      	SharedPreferences.Editor editor = sp.edit();
  		editor.putBoolean("loged.notify.room.infos.update", false);
  		editor.commit();
      }
      private boolean getUpdateNotifyRoom(){
    	  return sp.getBoolean("loged.notify.room.infos.update", false);//是否应该更新列表
      }
      
      /**
       * The stored notify JSON is an object keyed by room id as a string. The entry is removed and
       * committed only when present. The badge is recounted in every case.
       */
      public void changeNotifyRoomList(int roomId){
    	 
  		String jsonStrs = sp.getString("loged.notify.room.infos.storage.json", "");
  		SharedPreferences.Editor editor = sp.edit();

  		// 用字符串加载 现存的信息
  		JSONObject notify_room_infos;
  		try {
  			if (jsonStrs == null || jsonStrs.equals("")) {
  				notify_room_infos = new JSONObject();
  			} else {
  				notify_room_infos = new JSONObject(jsonStrs);
  			}

  			// isNull is true for a missing key and also for a JSON null value, so a key holding
  			// null is left in place.
  			if (!notify_room_infos.isNull(roomId+"")) {
  				notify_room_infos.remove(roomId + "");
  				editor.putString(
  						"loged.notify.room.infos.storage.json",
  						notify_room_infos.toString());
  				editor.commit();
  			}

  		} catch (JSONException e) {
  			e.printStackTrace();
  		}
  		updateJoinRoomActivityPoint();
      }
      
      /**
       * Counts the rooms in roomList whose id is a key in the notify JSON, and sends the count to
       * the activity. Example: roomList ids 5, 7 and 9 with keys "7" and "12" give 1. Search
       * results are not counted.
       */
      public void updateJoinRoomActivityPoint(){
    	  
    	  // 加载已经登陆过的信息  判断是否 保存信息
          String jsonStrs = sp.getString("loged.notify.room.infos.storage.json", "");
          JSONObject notify_room_infos = null;
          sp.edit();
          // 用字符串加载 现存的信息
          try {
              if(jsonStrs==null||jsonStrs.equals("")){
            	  notify_room_infos = new JSONObject();
              } else{
            	  notify_room_infos = new JSONObject(jsonStrs);
              }
          } catch (JSONException e) {
              e.printStackTrace();
          }
          int pointNum = 0;
          //保存 本activity的new 点点点
          for(int i=0; i<roomList.size();i++){
          	if(!notify_room_infos.isNull(roomList.get(i).roomId+"")){
          		pointNum++;
          	}
          }
          mContext.updatePoint(pointNum);
      }
      
}
