/*
 * Lets the user join a meeting room by typing a room id and password, checks them against the
 * server, and starts the meeting on success. When the view is created, the code finds the views,
 * loads the signed-in user's id, nickname, enterprise name and saved room history from shared
 * preferences, and attaches the join button listener. A click passes the trimmed inputs to a
 * background task. That task runs the server check through verifyJoinRoom and, back on the main
 * thread, turns the returned status into either an error toast or a MeetingInfo. Before a meeting
 * starts, storageRoom rewrites the saved history under the user's id.
 */
package cn.com.weldetix.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;
import cn.com.weldetix.parser.JoinRoomParser;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.utils.StringUtils;
import cn.com.weldetix.view.JoinRoomEditTextAndSpinnerView;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.JoinRoomVo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rennonix.android.ActiveMeeting7.JoinRoomActivity;
import com.rennonix.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class JoinRoomOthersFragment extends Fragment {

    private static final String TAG = "JoinRoomOthersFragment";
    private Context mContext;
    private View mBaseView;
    private TitleBarView mTitleBarView;
    private Button ll_join_room_other_btn;
    private EditText join_room_edit_pass;
    private JoinRoomEditTextAndSpinnerView mEditTextAndSpinnerView;
    private SharedPreferences sp;
    private String nickname;
    private int userId;
    private String enterpriseName = "";
    private List<Room> roomList = new ArrayList<Room>();
    /**
     * Room history parsed from preferences in processLogic and handed to the id field's dropdown.
     * storageRoom changes and saves this same array, so processLogic must have set it before any
     * join succeeds.
     */
    JSONArray rooms_info = null;
    private OnButtonClick onButtonClick;
    /**
     * Order matters here. findViewById must run before processLogic, which fills the id field's
     * adapter, and setListener needs the button to be found first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = (JoinRoomActivity) getActivity();
        mBaseView = inflater.inflate(R.layout.join_list_item_footer,null);
        findViewById();
        processLogic();
        setListener();

        return mBaseView;
    }
    public List<Room> getRoomList() {
        return roomList;
    }

    public void setRoomList(List<Room> roomList) {
        this.roomList = roomList;
    }

    public OnButtonClick getOnButtonClick() {
        return onButtonClick;
    }

    public void setOnButtonClick(OnButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    private void processLogic() {
        sp = SpUtil.getSharePerference(mContext);
        userId = sp.getInt("userId", 0);
        String rooms = sp.getString(userId + "", "");
        // A user with no saved history gets a fresh empty array rather than a parse of the stored
        // text.
        if (rooms.equals("")) {
            rooms_info = new JSONArray();
        } else {
            rooms_info = JSONArray.parseArray(rooms);
        }
        mEditTextAndSpinnerView.setItemAdapter(rooms_info,-1);
        nickname = sp.getString("nickname", "");
        // Without a stored nickname, the user joins as "guest" followed by whatever
        // CommonUtil.getRandomCode(4) returns.
        if (nickname == null || "".equals(nickname)) {
            nickname = "guest" + CommonUtil.getRandomCode(4);
        }
        enterpriseName = sp.getString("enterprisename", "");
    }

    private void setListener() {
        ll_join_room_other_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so a field with only spaces counts as empty. The room
                // id is checked first, so when both are empty only the id toast shows.
                String roomId = mEditTextAndSpinnerView.getText().toString().trim();
                String roomPass = join_room_edit_pass.getText().toString().trim();
                if (roomId == null || "".equals(roomId)) {
                    CommonUtil.showToast(mContext, getString(R.string.join_roomidOrmphone_isnull), Toast.LENGTH_SHORT);
                } else if (roomPass == null || "".equals(roomPass)) {
                    CommonUtil.showToast(mContext, getString(R.string.join_roompass_isnull), Toast.LENGTH_SHORT);
                } else {
                    // The id and password reach doInBackground as params[0] and params[1], in this
                    // order.
                    new JoinRoomAsyncTast().execute(roomId, roomPass);
                }
            }
        });
    }
    /**
     * A new task is created for each valid click. roomId and roompass are kept as fields so
     * onPostExecute can put the password into the MeetingInfo.
     */
    private class JoinRoomAsyncTast extends AsyncTask<String, Integer, JoinRoomVo> {
        private String roomId;
        private String roompass;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JoinRoomVo doInBackground(String... params) {
            Response response = new Response();
            roomId = params[0];
            roompass = params[1];
            verifyJoinRoom(roomId, roompass, response);
            // Returns whatever the callback in verifyJoinRoom stored, which may be null;
            // onPostExecute handles that case.
            return (JoinRoomVo) response.result;
        }

        /**
         * Picks a toast or the start path from the returned status: 400 means the room is missing,
         * 405 a wrong password, 200 success, and anything else a fetch failure. A null result
         * leaves status at 0, so it lands in the fetch-failure branch.
         */
        @Override
        protected void onPostExecute(JoinRoomVo vo) {
            super.onPostExecute(vo);
            int status = 0;
            Integer returnInfo = 0;
            if (vo != null) {
                status = vo.status;
                returnInfo = vo.returnInfo;
            }
            if (400 == status) {
                CommonUtil.showToast(mContext, R.string.join_room_notexist, Toast.LENGTH_LONG);
            } else if (405 == status) {
                CommonUtil.showToast(mContext, R.string.join_roompass_error, Toast.LENGTH_LONG);
            } else if (200 == status) {
                StartMeeting meeting = new StartMeeting();
                MeetingInfo startMeetingInfo = new MeetingInfo();
                // On success the meeting starts with returnInfo from the server as the room id,
                // not the text the user typed.
                startMeetingInfo.roomId = returnInfo;
                startMeetingInfo.roompass = roompass;
                startMeetingInfo.isAnonymous = 1;
                startMeetingInfo.nickname = nickname;
                // A nonzero userRole joins as a named user, with the login name and password from
                // preferences. A non-blank enterprise name switches the name to the org login name
                // and passes the enterprise along.
                if (vo.userRole != 0) {
                    startMeetingInfo.isAnonymous = 0;
                    startMeetingInfo.username = sp.getString("loginname", "");
                    if (StringUtils.isNotBlank(enterpriseName)) {
                        startMeetingInfo.username = sp.getString("orgloginname", "");
                        startMeetingInfo.enterprisename = enterpriseName;
                    }
                    startMeetingInfo.userpass = sp.getString("password", "");
                } else {
                    // Anonymous users are refused for rooms whose login mode is 0 or 1: a toast
                    // shows, and nothing is stored or started.
                    if (vo.roomLoginMode == 0 || vo.roomLoginMode == 1) {
                        CommonUtil.showToast(mContext, R.string.join_room_no_rule,
                                Toast.LENGTH_LONG);
                        return;
                    }
                }
                // History is saved before the meeting starts, using the room name returned by the
                // server.
                storageRoom(startMeetingInfo,vo.room_name);
                meeting.start(mContext, startMeetingInfo);
            } else {
                CommonUtil.showToast(mContext, R.string.get_data_from_fail, Toast.LENGTH_LONG);
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
    private void findViewById() {
        mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
        ll_join_room_other_btn = (Button) mBaseView.findViewById(R.id.ll_join_room_other_btn);
        join_room_edit_pass = (EditText) mBaseView.findViewById(R.id.join_room_edit_pass);
        mEditTextAndSpinnerView = (JoinRoomEditTextAndSpinnerView) mBaseView.findViewById(R.id.join_room_edit_id);
        mEditTextAndSpinnerView.setHint(R.string.join_room_edit_id_hint);
        mEditTextAndSpinnerView.setInputType(2);
        mEditTextAndSpinnerView.setTextSize(14);
        mEditTextAndSpinnerView.setWidth(230);
        mEditTextAndSpinnerView.setHeight(40);
        initTitle();
    }
    /**
     * With istatues true, the replacement is added to the back stack so Back returns here. The
     * title bar's back button passes false, so it leaves no back entry.
     */
    public void replaceFragment(JoinRoomListFragment mJoinRoomListFragment,String tag,boolean istatues){
        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
        mTransaction.replace(R.id.fl_content, mJoinRoomListFragment, tag);
        if(istatues){
            mTransaction.addToBackStack(null);
        }
        mTransaction.commit();
    }
    private void initTitle() {
        mTitleBarView.setCommonTitle(View.VISIBLE);
        mTitleBarView.setTitleText(R.string.join_other_room_title);
        mTitleBarView.setTitleComeBack(View.VISIBLE);
        mTitleBarView.setComeBackOnclickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                JoinRoomListFragment mJoinRoomListFragment = new JoinRoomListFragment();
                replaceFragment(mJoinRoomListFragment,"tag",false);
            }
        });
    }
    // 验证房间号是否存在
    private void verifyJoinRoom(String roomKey, String roomPass, final Response response) {
        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.api_method_room_join_verify_rt;
        request.jsonParser = new JoinRoomParser();
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("roomKey", roomKey);
        map.put("roompass", roomPass);
        map.put("userId", userId + "");
        request.requestDataMap = map;
        // The callback copies the parsed JoinRoomVo, the status and the info into the caller's
        // Response, and doInBackground returns its result. The TreeMap keeps the request
        // parameters ordered by key.
        new SOAServiceUtils().getDataFromServer(request, new SOAServiceUtils.DataCallback<JoinRoomVo>() {
            public void processData(JoinRoomVo paramObject, int status, String info) {
                response.result = paramObject;
                response.status = status;
                response.info = info;
            }
        });
    }
    /**
     * Saves the joined room as the only entry of the user's history, stored in preferences under
     * the user id as a string.
     */
    private void storageRoom(MeetingInfo startMeetingInfo,String room_name){
        // A room id of 1276 is never written to history.
        if (startMeetingInfo.roomId == 1276) {
            return;
        }
        // Every old entry is removed first, so the stored list holds only the latest room; for
        // example, joining a third room drops the two earlier ones.
        for (int i = rooms_info.size() - 1; i >= 0; i--) {
            rooms_info.remove(i);
        }

        JSONObject room = new JSONObject();
        room.put("room_id", startMeetingInfo.roomId);
        room.put("room_pwd", startMeetingInfo.roompass);
        room.put("room_nickname", startMeetingInfo.nickname);
        room.put("room_name", room_name);
        room.put("room_time",
                CommonUtil.dateTime2StringNotS(new Date()));
        // The new room goes in at index 0, with the room's id, password, nickname, name and the
        // current time.
        rooms_info.add(0, room);
        SharedPreferences.Editor edit = sp.edit();
        // The array is stored as its JSON text, and commit writes it synchronously.
        edit.putString(userId + "", rooms_info.toString());
        edit.commit();
    }
    public interface OnButtonClick {
        void onClick();
    }
}
