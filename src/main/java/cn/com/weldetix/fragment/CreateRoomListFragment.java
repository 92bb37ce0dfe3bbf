/*
 * Lists the rooms returned for the stored user ID, with a footer that checks with the server
 * before opening CreateRoomActivity. onCreateView resets the footer flag and runs findView,
 * initTitle, setListener and processLogic. processLogic starts RoomAsyncTask, and onResume, which
 * also follows creation, starts AsyncRefresh, so the first display issues two room loads that each
 * replace roomList and may each reach addFooter. Every load goes through getData, whose callback
 * fills a Response and a task-local list that onPostExecute copies into the adapter's shared
 * roomList. Tapping a room starts a meeting from stored credentials; tapping the footer runs
 * CheckRoomExistCourseTask.
 */
package cn.com.weldetix.fragment;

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

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;
import cn.com.weldetix.adapter.CreateRoomAdapter;
import cn.com.weldetix.parser.RoomParser;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.utils.StringUtils;
import cn.com.weldetix.view.CustomListView;
import cn.com.weldetix.view.LoadingView;
import cn.com.weldetix.view.TitleBarView;

import com.rennonix.android.ActiveMeeting7.CreateRoomActivity;
import com.rennonix.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CreateRoomListFragment extends Fragment {
    private static final String TAG = "CreateRoomListFragment";

    public static final String START_ROOM_INFO = "imm.contact.start.room";

    public static final String START_ROOM_CONTACT_LIMIT = "imm.contact.start.room.limit";

    private Context mContext;

    private View mBaseView;

    private CustomListView mCustomListView;

    private CreateRoomAdapter createRoomAdapter;

    private List<Room> roomList = new ArrayList<Room>();

    private LoadingView mLoadingView;

    private TitleBarView mTitleBarView;

    private SharedPreferences sp;

    private String username;

    private String userpass;

    private View create_list_item_footer;

    private LinearLayout create_list_item_footer_layout;

    private View create_list_item_textviewfooter;

    private int userId = 0;

    private String enterprisename;

    /**
     * True once the footers are attached to the current list view. It is reset in onCreateView
     * because a recreated view has new footer views that must be attached again.
     */
    private boolean footerAdded = false;

    /**
     * The footers are inflated with a null root so addFooter can attach them later. findView must
     * run first because the later helpers use the views and preference values it loads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_join_list, null);
        create_list_item_footer = inflater.inflate(
                R.layout.create_list_item_footer, null);
        create_list_item_textviewfooter = inflater.inflate(
                R.layout.create_list_item_textviewfooter, null);
        footerAdded = false;
        findView();
        initTitle();
        setListener();
        processLogic();
        return mBaseView;
    }

    /**
     * Besides resolving the views, it installs the row selector drawable and reads the user ID,
     * login name, password and enterprise name from preferences; a missing key yields 0 or an
     * empty string.
     */
    private void findView() {

        mCustomListView = (CustomListView) mBaseView
                .findViewById(R.id.lv_join_roomList);
        mCustomListView.setSelector(mContext.getResources().getDrawable(
                R.drawable.custome_listview_item_seletor));
        mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading);
        mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);

        create_list_item_footer_layout = (LinearLayout) create_list_item_footer
                .findViewById(R.id.create_list_item_footer_layout);
        sp = SpUtil.getSharePerference(mContext);
        userId = sp.getInt("userId", 0);
        username = sp.getString("loginname", "");
        userpass = sp.getString("password", "");
        enterprisename = sp.getString("enterprisename", "");
    }

    /**
     * Fetches the rooms again each time the fragment resumes. On first display, this runs
     * alongside the RoomAsyncTask started by processLogic.
     */
    @Override
    public void onResume() {
        super.onResume();

        new AsyncRefresh().execute(0);
    }

    /**
     * The selectable footer goes first, then the text footer. The flag is set before adding, so
     * any repeat call returns at once.
     */
    private void addFooter() {

        if (footerAdded) {
            return;
        }
        footerAdded = true;
        mCustomListView.addFooterView(create_list_item_footer, null, true);
        mCustomListView.addFooterView(create_list_item_textviewfooter);

    }

    private void initTitle() {
        mTitleBarView.setCommonTitle(0);
        mTitleBarView.setTitleText(R.string.create_room_title);
    }

    private void setListener() {

        // The footer does not open the creation screen directly; CheckRoomExistCourseTask first
        // asks the server, and its reply decides between a notice and CreateRoomActivity.
        create_list_item_footer_layout
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CheckRoomExistCourseTask().execute(0);

                    }
                });

        // The row id serves as an index into roomList, so the adapter's ids must equal positions
        // in that list.
        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // id is -1 for header and footer rows
                if (id != -1) {
                    Room meetRoom = roomList.get((int) id);
                    startMeeting(meetRoom);
                }

            }
        });
    }

    /**
     * Binds the adapter to the shared roomList, routes pull to refresh to AsyncRefresh, turns off
     * load-more paging, and starts the first load through RoomAsyncTask with the loading view.
     */
    private void processLogic() {

        createRoomAdapter = new CreateRoomAdapter(mContext, roomList);
        if (createRoomAdapter != null) {
            createRoomAdapter.setFragmentManager(getActivity()
                    .getSupportFragmentManager());
        }
        mCustomListView.setAdapter(createRoomAdapter);
        mCustomListView
                .setOnRefreshListener(new CustomListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new AsyncRefresh().execute(0);
                    }
                });
        mCustomListView.setCanLoadMore(false);

        new RoomAsyncTask(mLoadingView).execute(0);
    }

    /**
     * Loads rooms off the UI thread. On the UI thread, status 200 replaces roomList and attaches
     * the footers, while -1 and every other status show the network error dialog.
     */
    private class RoomAsyncTask extends AsyncTaskBase {

        List<Room> recentRoomList = new ArrayList<Room>();

        public RoomAsyncTask(LoadingView loadingView) {
            super(loadingView);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Response response = new Response();

            // The status is read straight after getData returns, so the callback must have filled
            // the response by then.
            getData(recentRoomList, response);

            return response.status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == -1) {
                CommonUtil.showInfoDialog(mContext,
                        mContext.getString(R.string.net_error));
            } else if (result == 200) {
                roomList.clear();
                roomList.addAll(recentRoomList);
                createRoomAdapter.notifyDataSetChanged();
                // Both tasks call addFooter on success; it adds the footers only once per
                // created view.
                addFooter();
            } else {
                CommonUtil.showInfoDialog(mContext,
                        mContext.getString(R.string.net_error));
            }

        }
    }

    /**
     * Sends the host-room request with the user ID as a decimal string, so the default 0 goes out
     * as "0". The callback records the status and message and adds any returned rooms to
     * recentRoomList. A null payload still records the status, so callers decide by status.
     */
    private void getData(final List<Room> recentRoomList,
                         final Response response) {

        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.api_method_host_room_get;
        request.jsonParser = new RoomParser();
        request.requestDataMap = new TreeMap<String, String>();
        request.requestDataMap.put("userId", userId + "");

        SOAServiceUtils serviceUtils = new SOAServiceUtils();
        serviceUtils.getDataFromServer(request,
                new SOAServiceUtils.DataCallback<List<Room>>() {
                    @Override
                    public void processData(List<Room> paramObject,
                                            int paramInt, String resultMessage) {
                        response.info = resultMessage;
                        response.status = paramInt;
                        if (paramObject != null) {
                            recentRoomList.addAll(paramObject);
                        }
                    }
                });

    }

    /**
     * Serves both pull to refresh and onResume. The status is kept in a field because the task's
     * result type is the room list.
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
            getData(recentRoomList, response);
            status = response.status;
            return recentRoomList;
        }

        @Override
        protected void onPostExecute(List<Room> result) {
            super.onPostExecute(result);
            if (status == -1) {
                CommonUtil.showInfoDialog(mContext,
                        mContext.getString(R.string.net_error));
            }
            // Only a 200 swaps in the new rooms, hides the loading view and attaches the footers.
            // On failure the old rows and the loading view stay, but the adapter is still notified
            // and the refresh indicator is closed.
            if (result != null && status == 200) {
                roomList.clear();
                roomList.addAll(result);
                mLoadingView.setVisibility(View.GONE);
                addFooter();
            }
            createRoomAdapter.notifyDataSetChanged();
            mCustomListView.onRefreshComplete();
        }
    }

    /**
     * Decides the footer tap's outcome from the server's integer. 200 shows the
     * create_room_preroom notice, and 405 opens CreateRoomActivity and finishes the host activity.
     * Anything else, including the 500 used when no value came back, shows the fetch-failure
     * dialog.
     */
    private class CheckRoomExistCourseTask extends
            AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            Response response = new Response();
            checkExistCourseFromServer(response);
            return (Integer) response.result;

        }

        @Override
        protected void onPostExecute(Integer result) {
            // A fragment left before the reply came is detached and can show nothing more.
            if (!isAdded()) return;
            super.onPostExecute(result);

            if (200 == result) {
                CommonUtil.showInfoDialog(mContext,
                        getString(R.string.create_room_preroom));
            } else if (405 == result) {
                Intent intent;
                intent = new Intent(mContext, CreateRoomActivity.class);
                startActivity(intent);
                getActivity().finish();

            } else {
                CommonUtil.showInfoDialog(mContext,
                        getString(R.string.get_data_from_fail));

            }

        }
    }

    /**
     * Queries the api_method_room_exists_course endpoint with the user ID and parses the reply as
     * an Integer. That number goes into result, kept apart from the call status in status, and is
     * what CheckRoomExistCourseTask branches on.
     */
    private void checkExistCourseFromServer(final Response response) {

        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.api_method_room_exists_course;
        request.jsonParser = new IntegerParser();
        Map<String, String> requestDataMap = new TreeMap<String, String>();
        requestDataMap.put("userId", userId + "");
        request.requestDataMap = requestDataMap;
        SOAServiceUtils serviceUtils = new SOAServiceUtils();
        serviceUtils.getDataFromServer(request,
                new SOAServiceUtils.DataCallback<Integer>() {
                    @Override
                    public void processData(Integer paramObject,
                                            int paramInt, String resultMessage) {
                        // 500 when the server returned no value
                        int result = 500;
                        if (paramObject != null) {
                            result = paramObject;
                        }
                        response.result = result;
                        response.status = paramInt;
                        response.info = resultMessage;

                    }
                });

    }

    /**
     * Builds a MeetingInfo from the room and the stored credentials, always as a non-anonymous
     * user. A non-blank enterprise name makes the orgloginname preference overwrite the username
     * field for this and later calls. An empty nickname falls back to the room's hostName.
     */
    private void startMeeting(Room room) {
        StartMeeting meeting = new StartMeeting();
        MeetingInfo info = new MeetingInfo();
        info.roomId = room.roomId;
        info.roompass = room.roomPass;
        String nickname = sp.getString("nickname", "");
        if (StringUtils.isNotBlank(enterprisename)) {
            info.enterprisename = enterprisename;
            username = sp.getString("orgloginname", "");
        }
        info.isAnonymous = 0;
        info.username = username;
        info.userpass = userpass;
        info.nickname = nickname == null || "".equals(nickname) ? room.hostName
                : nickname;

        info.userType = room.userRole;
        meeting.start(mContext, info);
    }
}
