/*
 * Lists the rooms the logged-in user owns, fetched from a server by user id, in a pull-to-refresh
 * list; tapping a room joins it as a meeting, and the footer row leads to creating a new room.
 * onCreateView inflates the views, reads the login details from shared preferences, wires the
 * listeners and starts the first load, and onResume and pull-to-refresh start further loads. Each
 * loader calls getData on a background thread, which fills a task-local list and a Response
 * through a callback. The task then copies the rooms into the shared roomList on the UI thread and
 * adds the footers.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import cn.com.lanrator.adapter.CreateRoomAdapter;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.RoomParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.CustomListView;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;

import com.bravino.android.ActiveMeeting7.CreateRoomActivity;
import com.bravino.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CreateRoomListFragment extends Fragment {

	private final static String TAG = "CreateRoomListFragment";
	private Context mContext;
	private CreateRoomAdapter createRoomAdapter;
	/**
	 * Given to the adapter when it is built, and the loaders clear and refill this same object
	 * before calling notifyDataSetChanged, so the field is never reassigned.
	 */
	private List<Room> roomList = new ArrayList<Room>();
    private View footer;
    private View textviewFooter;
    private CustomListView mCustomListView;
    private LinearLayout ll_meeting_footer;
	private SharedPreferences sp;
	/**
	 * Defaults to 0 when absent and is sent as a decimal string in both the room request and the
	 * room-exists request.
	 */
	private int userId;
	private String username,userpass,enterprisename;
	private LoadingView mLoadingView;
	
	private View baseView;
	private TitleBarView mTitleBarView;
	/**
	 * Keeps addFooter from adding the footer rows twice; onCreateView resets it because each new
	 * view starts without footers.
	 */
	private boolean footerAdded = false;

	public static final String START_ROOM_INFO = "imm.contact.start.room";
	public static final String START_ROOM_CONTACT_LIMIT = "imm.contact.start.room.limit";
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// The footers are inflated here but attached to the list only after a load succeeds, so an
		// empty or failed list shows no create row.
		baseView = inflater.inflate(R.layout.imm_fragment_join_list, null);
        footer = inflater.inflate(R.layout.imm_create_list_item_footer, null);
        textviewFooter = inflater.inflate(R.layout.imm_create_list_item_textviewfooter, null);
        footerAdded = false;
		findView();
		initTitle();
		setListener();
		// processLogic starts a load, and onResume starts another when the fragment first shows,
		// so two room requests run on first display.
		processLogic();
		return baseView;
	}

	private void findView() {
      mCustomListView = (CustomListView) baseView.findViewById(R.id.imm_lv_join_roomList);
      mCustomListView.setSelector(mContext.getResources().getDrawable(R.drawable.imm_custome_listview_item_seletor));
      mLoadingView = (LoadingView) baseView.findViewById(R.id.imm_loading);
      mTitleBarView = (TitleBarView) baseView.findViewById(R.id.imm_title_bar);
      
      // Only this inner layout of the footer takes clicks for creating a room, not the plain text
      // footer.
      ll_meeting_footer = (LinearLayout)footer.findViewById(R.id.imm_create_list_item_footer_layout);

	  // Read once per created view; if the preferences change, the values here are stale until the
	  // view is rebuilt. Missing strings become empty.
	  sp = SpUtil.getSharePerference(mContext);
	  userId = sp.getInt("userId",0); // 根据用户Id拿到该用户所拥有的会议室
	  username = sp.getString("loginname", "");
	  userpass = sp.getString("password","");
	  enterprisename = sp.getString("enterprisename", "");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so a room made in CreateRoomActivity appears when the user
		// comes back.
		new AsyncRefresh().execute(0);
	}

	private void addFooter() {
		if (footerAdded) {
			return;
		}
		footerAdded = true;
		// The first footer is selectable with no data object; the text footer uses the default
		// overload.
		mCustomListView.addFooterView(footer, null, true);
		mCustomListView.addFooterView(textviewFooter);
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(0);
		mTitleBarView.setTitleText(R.string.imm_create_room_title);
	}

	private void setListener() {

        ll_meeting_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				new CheckRoomExistCourseTask().execute(0);
            }

        });

        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row id is the index into roomList; footer rows report -1 and are skipped.
                if(id!=-1){
                    Room room = roomList.get((int)id);
                    startMeeting(room);
                }
            }
        });
    }

    private void processLogic() {
		createRoomAdapter = new CreateRoomAdapter(mContext,roomList);
		if(createRoomAdapter!=null){
			createRoomAdapter.setFragmentManager(getActivity().getSupportFragmentManager());
		}
		mCustomListView.setAdapter(createRoomAdapter);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncRefresh().execute(0);
			}
		});
		// Load-more is turned off, and each request returns the user's whole room list.
		mCustomListView.setCanLoadMore(false);
		new RoomAsyncTask(mLoadingView).execute(0);
	}



	/**
	 * Runs for resume and pull-to-refresh. doInBackground can return only the list, so the
	 * HTTP-like status is kept in a field for onPostExecute.
	 */
	private class AsyncRefresh extends AsyncTask<Integer, Integer, List<Room>> {
		private int status;
		private List<Room> recentRoomList = new ArrayList<Room>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Room> doInBackground(Integer... params) {
			Response response = new Response();
			getData(recentRoomList,response);
			status = response.status;
			return recentRoomList;
		}

		@Override
		protected void onPostExecute(List<Room> result) {
			super.onPostExecute(result);
			// A -1 status shows the network error dialog. Any other non-200 code keeps the old
			// list without a message.
			if (status == -1) {
				CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.imm_net_error));
			}
			if (result != null && status == 200) {
				roomList.clear();
				roomList.addAll(result);
				mLoadingView.setVisibility(View.GONE);
				addFooter();
			}
			// Runs on success and on failure, so the pull-to-refresh header is always reset.
			createRoomAdapter.notifyDataSetChanged();
			mCustomListView.onRefreshComplete();
		}

	}

    /**
     * Runs the first load with the loading view. It returns the status, and the rooms arrive in
     * its own list field.
     */
    private class RoomAsyncTask extends AsyncTaskBase {
        List<Room> recentRoomList = new ArrayList<Room>();

        public RoomAsyncTask(LoadingView mLoadingView) {
            super(mLoadingView);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
            // Both -1 and any other code except 200 show the same network error dialog.
            if (result==-1) {
                CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.imm_net_error));
            } else if(result==200){
                roomList.clear();
                roomList.addAll(recentRoomList);
                createRoomAdapter.notifyDataSetChanged();
                // Both tasks add the footers on success; addFooter adds them once per created view.
                addFooter();
            }else {
                CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.imm_net_error));
            }
        }

    }

	/**
	 * 获取数据
	 * @param recentRoomList
	 * @param response
	 */
	private void getData(final List<Room> recentRoomList, final Response response){
		// Builds a request for the host-room method. RoomParser turns the reply into a List<Room>,
		// and the callback copies status and info into the caller's Response and appends the rooms
		// to the caller's list. A null room list leaves the caller's list unchanged.
		Request request = new Request();
		request.context = mContext;
		request.requestUrl= R.string.imm_api_method_host_room_get;
		request.jsonParser = new RoomParser();
		// The TreeMap keeps parameter keys sorted; only userId is sent.
		Map<String, String> dataMap = new TreeMap<String, String>();
		dataMap.put("userId", ""+userId);
		request.requestDataMap = dataMap;
		new SOAServiceUtils().getDataFromServer(request,new SOAServiceUtils.DataCallback<List<Room>>() {
			@Override
			public void processData(List<Room> paramObject, int status,String info) {
				response.info = info;
				response.status = status;
				if(paramObject!=null){
					recentRoomList.addAll(paramObject);
				}
			}
		});
	}

    /**
     * Asks whether the user already has a room. IntegerParser reads the reply as a code that goes
     * into response.result, with 500 when no value comes back.
     */
    private void checkExistCourseFromServer(final Response response) {
        Request request = new Request();
        request.context = mContext;
        request.requestUrl= R.string.imm_api_method_room_exists_course;
        request.jsonParser = new IntegerParser();
        Map<String,String> dataMap = new TreeMap<String,String>();
        dataMap.put("userId", ""+userId);
        request.requestDataMap = dataMap;
        new SOAServiceUtils().getDataFromServer(request,new SOAServiceUtils.DataCallback<Integer>() {
            @Override
            public void processData(Integer paramObject, int status, String info) {
                int result = 500; // 无返回值时按失败处理
                if(null!=paramObject){
                    result = paramObject.intValue();
                }
                response.result = result;
                response.status = status;
                response.info = info;
            }
        });
    }

	/**
	 * Runs after a footer click and picks the next step from the code. For example, 405 opens
	 * CreateRoomActivity, 200 shows the existing-room dialog, and 500 or any other code shows the
	 * fetch-failure dialog.
	 */
	private class CheckRoomExistCourseTask extends AsyncTask<Integer,Integer,Integer>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... integers) {
			Response response = new Response();
			checkExistCourseFromServer(response);
			return (Integer) response.result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A fragment left before the reply came is detached and can show nothing more.
			if (!isAdded()) return;
			super.onPostExecute(result);

			if(200==result){ // 如果该用户已经有建立好的会议室，则需要弹出提示框
				CommonUtil.showInfoDialog(mContext, getString(R.string.imm_create_room_preroom));
			} else if(405==result){ // 进入新建新会议页面
				Intent intent = new Intent(mContext,CreateRoomActivity.class);
				startActivity(intent);
			} else {
				CommonUtil.showInfoDialog(mContext, getString(R.string.imm_get_data_from_fail));
			}



		}
	}

	/**
	 * Builds the join details from the tapped room and the stored login and hands them to
	 * StartMeeting. For example, with an empty nickname in preferences and a room hosted by
	 * "host", the nickname sent is "host".
	 */
	private void startMeeting(Room room){
		StartMeeting viewRoom = new StartMeeting();
		MeetingInfo viewRoomInfo = new MeetingInfo();
		viewRoomInfo.roomId = room.roomId;
		viewRoomInfo.roompass = room.roomPass;
		viewRoomInfo.nickname = sp.getString("nickname", "");
		// When the user has an enterprise name, the field username is replaced by the org login
		// name. The replacement stays for later taps until the view is rebuilt.
		if(StringUtils.isNotBlank(enterprisename)){
			viewRoomInfo.enterprisename = enterprisename;
			//加入企业会议使用企业帐号
			this.username = sp.getString("orgloginname", "");
		}
		viewRoomInfo.isAnonymous=0;// 非匿名
		viewRoomInfo.username=username;
		viewRoomInfo.userpass=userpass;

		if(viewRoomInfo.nickname==null||"".equals(viewRoomInfo.nickname)){
			viewRoomInfo.nickname = room.hostName;
		}

		// The user's role in the meeting comes from the room record, not from preferences.
		viewRoomInfo.userType = room.userRole;

		viewRoom.start(mContext,viewRoomInfo);
	}
}
