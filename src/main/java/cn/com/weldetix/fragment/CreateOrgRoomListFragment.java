/*
 * Shows the rooms returned for the stored user ID and gates a room-creation footer on the user's
 * rule. onCreateView inflates the views and then runs findView, initTitle, setListener and
 * processLogic in that order. processLogic starts UserRuleAsyncTask, and only a successful rule
 * load applies the rule through setCreateRoomRule and then starts RoomAsyncTask. Rooms and the
 * rule arrive through SOAServiceUtils callbacks that fill a Response and, for rooms, a task-local
 * list that the task later copies into roomList, the list the adapter shares. Pull to refresh
 * reloads the same endpoint through AsyncRefresh; tapping a room starts a meeting from stored
 * credentials, and tapping the footer opens CreateOrgRoomActivity.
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
import android.widget.TextView;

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
import cn.com.weldetix.parser.UserRuleParser;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.utils.StringUtils;
import cn.com.weldetix.view.CustomListView;
import cn.com.weldetix.view.LoadingView;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.UserRule;

import com.rennonix.android.ActiveMeeting7.CreateOrgRoomActivity;
import com.rennonix.android.ActiveMeeting7.CreateRoomActivity;
import com.rennonix.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CreateOrgRoomListFragment extends Fragment {

    private static final String TAG = "CreateRoomOrgListFragment";

    /**
     * The host activity, captured in onCreateView and used as the context for requests, dialogs
     * and intents.
     */
    private Context mContext ;

    private View mBaseView;

    private CustomListView mCustomListView;

    private CreateRoomAdapter createRoomAdapter;

    /**
     * Backing list shared with createRoomAdapter. Tasks change it in place on the UI thread and
     * then call notifyDataSetChanged, so the adapter must be built over this same instance.
     */
    private List<Room> roomList = new ArrayList<Room>();

    private LoadingView mLoadingView;

    private TitleBarView mTitleBarView ;

    private SharedPreferences sp ;

    /**
     * Login name sent with a meeting. startMeeting overwrites this field with the orgloginname
     * preference when an enterprise name is stored, so later taps keep that value.
     */
    private String username;

    private String userpass;

    /**
     * Inflated without a parent in onCreateView; it joins the list only when addFooter runs after
     * a successful room load.
     */
    private View create_list_item_footer;

    private LinearLayout join_list_item_footer_layout;

    private View create_list_item_textviewfooter;

    private TextView create_more_room;

    /**
     * Read from preferences in findView with a default of 0, and sent as the userId request
     * parameter by the request methods.
     */
    private int userId = 0;

    private String enterprisename;

    /**
     * Starts as a fresh UserRule and is replaced only by a non-null payload in getUserRule, so it
     * is never null when setCreateRoomRule reads it.
     */
    private UserRule userRule = new UserRule();

    /**
     * Set by setCreateRoomRule once the rule loads. The footer click reads it at click time, so a
     * tap before then sends false.
     */
    private boolean isCreatScreenRoom = false;

    /**
     * The footers are inflated with a null root so they have no parent and can be passed to
     * addFooterView later. The helper order matters: findView must resolve the views and
     * preference values before setListener and processLogic use them.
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
        findView();
        initTitle();
        setListener();
        processLogic();
        return mBaseView;
    }

    /**
     * Resolves the list, loading and title views and the footer's clickable layout and text, then
     * loads the user ID, enterprise name, login name and password from preferences; a missing key
     * yields 0 or an empty string.
     */
    private void findView() {

        mCustomListView = (CustomListView) mBaseView
                .findViewById(R.id.lv_join_roomList);
        mLoadingView = (LoadingView) mBaseView
                .findViewById(R.id.loading);

        mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);

        join_list_item_footer_layout = (LinearLayout) create_list_item_footer
                .findViewById(R.id.create_list_item_footer_layout);

        create_more_room = (TextView) create_list_item_footer
                .findViewById(R.id.create_list_item_others_info);
        sp = SpUtil.getSharePerference(mContext);
        userId = sp.getInt("userId", 0);
        enterprisename = sp.getString("enterprisename", "");
        username = sp.getString("loginname", "");
        userpass = sp.getString("password", "");
    }

    /**
     * Adds the selectable footer, with null data, before the text footer, so they appear in that
     * order below the rooms. It has no guard of its own; in this class only RoomAsyncTask calls
     * it, and that task is started once per created view.
     */
    private void addFooter() {
        mCustomListView.addFooterView(create_list_item_footer, null, true);
        mCustomListView.addFooterView(create_list_item_textviewfooter);
    }

    private void initTitle() {
        mTitleBarView.setCommonTitle(0);
        mTitleBarView.setTitleText(R.string.create_room_title);
    }

    private void setListener() {

        // Opens CreateOrgRoomActivity with the current isCreatScreenRoom value and finishes the
        // host activity. setCreateRoomRule runs after this listener is set, so its
        // setClickable(false) overrides the clickable state set here and stops the tap.
        join_list_item_footer_layout
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,
                                CreateOrgRoomActivity.class);
                        intent.putExtra("isCreatScreenRoom",
                                isCreatScreenRoom);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });

        // The row id is used directly as an index into roomList, so the adapter's ids must equal
        // positions in that list.
        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // id is -1 for header and footer rows
                if (id != -1) {
                    Room meetRoom = roomList.get((int) id);
                    startMeeting(meetRoom);
                }

            }
        });
    }

    /**
     * Binds the adapter to the shared roomList and routes pull to refresh to AsyncRefresh. The
     * footer gets the profile text as a default until setCreateRoomRule replaces it, and load-more
     * paging is turned off.
     */
    private void processLogic() {

        createRoomAdapter = new CreateRoomAdapter(mContext, roomList);
        if (createRoomAdapter != null) {
            createRoomAdapter.setFragmentManager(getActivity()
                    .getSupportFragmentManager());
        }
        mCustomListView.setAdapter(createRoomAdapter);
        mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AsyncRefresh().execute(0);
            }
        });
        create_more_room.setText(R.string.create_room_profile);
        mCustomListView.setCanLoadMore(false);
        // the room list is loaded once the user's permissions are known
        new UserRuleAsyncTask().execute(0);
    }

    /**
     * First load of the list. Rooms are fetched into the task's own list off the UI thread. On the
     * UI thread, status 200 appends them and attaches the footers, -1 shows the network error
     * dialog, and any other status leaves the screen unchanged.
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

            // The status is read right after getData returns, so the callback must have filled the
            // response by then.
            getData(recentRoomList, response);

            return response.status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == -1) {
                CommonUtil.showInfoDialog(mContext,
                        mContext.getString(R.string.net_error));
            }
            if (result == 200) {
                // Rooms are appended, not swapped in, and this is the only place in this class
                // where the footers get attached.
                roomList.addAll(recentRoomList);
                createRoomAdapter.notifyDataSetChanged();
                addFooter();
            }

        }
    }

    /**
     * Sends the host-room request with the user ID as a decimal string; for example, userId 42 is
     * sent as "42" and the default as "0". The callback records the status and message in response
     * and adds any returned rooms to recentRoomList. A null payload leaves the list unchanged but
     * still records the status, so callers go by status, not by list size.
     */
    private void getData(final List<Room> recentRoomList,
                         final Response response) {

        Request request = new Request();
        request.context = mContext;
        // requestUrl holds a string resource ID for the endpoint, not the URL text.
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
     * Requests the user's rule and stores the call's status in both result and status, because
     * UserRuleAsyncTask reads result. The userRule field changes only when a payload arrives, so a
     * failed call keeps the previous rule.
     */
    private void getUserRule(final Response response) {

        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.api_method_org_user_cancmt;
        request.jsonParser = new UserRuleParser();
        request.requestDataMap = new TreeMap<String, String>();
        request.requestDataMap.put("userId", userId + "");

        SOAServiceUtils serviceUtils = new SOAServiceUtils();
        serviceUtils.getDataFromServer(request,
                new SOAServiceUtils.DataCallback<UserRule>() {
                    @Override
                    public void processData(UserRule paramObject,
                                            int paramInt, String resultMessage) {
                        response.result = paramInt;
                        response.status = paramInt;
                        response.info = resultMessage;
                        if (paramObject != null) {
                            userRule = paramObject;
                        }
                    }
                });

    }

    /**
     * Pull-to-refresh reload. The status is kept in a field because the task's result is the room
     * list itself.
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

        /**
         * Only a 200 replaces roomList; any other status keeps the old rows. In every case the
         * adapter is notified, the refresh indicator is closed and the loading view is hidden, so
         * a failed refresh does not leave the spinner showing.
         */
        @Override
        protected void onPostExecute(List<Room> result) {
            super.onPostExecute(result);
            if (status == -1) {
                CommonUtil.showInfoDialog(mContext,
                        mContext.getString(R.string.net_error));
            }
            if (result != null && status == 200) {
                roomList.clear();
                roomList.addAll(result);
            }
            createRoomAdapter.notifyDataSetChanged();
            mCustomListView.onRefreshComplete();
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a MeetingInfo from the room and the stored credentials and hands it to StartMeeting,
     * always as a non-anonymous user. With a non-blank enterprise name, the orgloginname
     * preference replaces the username field itself. A null or empty nickname falls back to the
     * room's hostName, and the user type comes from the room's userRole.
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

            } else {
                CommonUtil.showInfoDialog(mContext,
                        getString(R.string.get_data_from_fail));

            }

        }
    }

    /**
     * Gate for the room list. Only result 200 applies the rule and starts RoomAsyncTask. Any other
     * result shows the fetch-failure dialog, and the list stays empty until a pull to refresh.
     */
    private class UserRuleAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            Response response = new Response();
            getUserRule(response);
            return (Integer) response.result;

        }

        @Override
        protected void onPostExecute(Integer result) {
            // A fragment left before the reply came is detached and can show nothing more.
            if (!isAdded()) return;
            super.onPostExecute(result);
            if (200 == result) {
                setCreateRoomRule();
                new RoomAsyncTask(mLoadingView).execute(0);
            } else {
                CommonUtil.showInfoDialog(mContext,
                        getString(R.string.get_data_from_fail));
            }
        }
    }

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
     * Applies userRule to the footer. When getCanMt() is 0, the footer is made unclickable and
     * shows the no-permission text; any other value shows the profile text. Only a
     * getCanMixScreen() value of exactly 1 sets isCreatScreenRoom, so a value of 2, for example,
     * leaves it false.
     */
    public void setCreateRoomRule() {

        if (userRule != null && userRule.getCanMt() == 0) {
            join_list_item_footer_layout.setClickable(false);
            create_more_room.setText(R.string.create_room_no_perm);
        }
        else {
            create_more_room.setText(R.string.create_room_profile);
        }
        if (userRule.getCanMixScreen() == 1) {
            isCreatScreenRoom = true;
        } else {
            isCreatScreenRoom = false;
        }

    }
}
