/*
 * Lists organisation contacts for a room in one of two modes, chosen in processLogic. In selection
 * mode it shows the contacts picked for a room being created, which arrive as the Serializable
 * checkRecordsMap intent extra, and it hands that map and createRoomInfo back to
 * CreateOrgRoomActivity or on to OrgContactActivity. In invite mode it fetches the users already
 * permitted in roomId and drops them from the picked map. It then shows both through
 * CreateOrgInviteUserListAdapter and, on confirmation, sends the remaining ids as attendees in a
 * background task. checkRecordsMap is the state that every path reads, clears or replaces.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.lanrator.adapter.CreateOrgInviteUserListAdapter;
import cn.com.lanrator.adapter.CreateOrgUserListAdapter;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.RemoveRoomParser;
import cn.com.lanrator.parser.RoomPremUserParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.RemoveRoomVo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CreateOrgRoomUserListActivity extends BaseActivity {
    private TitleBarView mTitleBarView;
    ListView constact_list;
    private Button invite_user;
    LinearLayout org_constact_user_null;
    CreateOrgUserListAdapter userListAdapter;
    /*判断是否需从邀请列表邀请用户*/
    private boolean isFromGoToInvite;
    CreateOrgInviteUserListAdapter adapter;
    /*从组织联系人列表选择的邀请用户*/
    public Map<Integer, OrgContact> checkRecordsMap =  new HashMap<Integer,OrgContact>();
    CreateRoomInfo createRoomInfo;
    private int roomId;
    /*进入邀请联系人列表按钮*/
    private Button mBtnGotoInvite;
    /*已在房间邀请或存在的联系人*/
    public  List<OrgContact> premUserList   = new ArrayList<OrgContact>();
    private LinearLayout mGoToInviteLLayout;
    private SharedPreferences sp ;
    private int userId;

    private int requestCode = 4;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imm_invite_user) {
            // Passes the current selection and createRoomInfo to the contact screen and finishes
            // this one.
            Intent intent1 = new Intent(this,OrgContactActivity.class);
            intent1.putExtra("imm.create.org_room.info_user", (Serializable)checkRecordsMap);
            intent1.putExtra("imm.create.org_room.info", createRoomInfo);
            startActivity(intent1);
            finish();
        } else if (id == R.id.imm_org_goto_invite_btn) {
            // Same as the invite button, plus the "imm.create.room.go.on.invite" flag and roomId
            // for the contact screen.
            Intent intent = new Intent(this,OrgContactActivity.class);
            /*用户标记是否从预约进入邀请列表*/
            /*已选中的联系人*/
            intent.putExtra("imm.create.org_room.info_user", (Serializable)checkRecordsMap);
            intent.putExtra("imm.create.room.go.on.invite", true);
            intent.putExtra("imm.create.org_room.info", createRoomInfo);
            intent.putExtra("imm.create.room.go.on.invite.roomid", roomId);
            startActivity(intent);
            finish();
        } else if (id == R.id.imm_org_goto_invite_ok_btn) {
            // Invitations are sent only when something is picked; a null or empty map shows a
            // toast and closes the screen without any request.
            if(checkRecordsMap != null && checkRecordsMap.size()>0){
                new InventUserAsyncTask().execute(0);
            }else{
                CommonUtil.showToast(this,R.string.imm_create_room_list_item_invite_not_user,Toast.LENGTH_SHORT);
                finish();
            }
        }
    }
    @Override
    protected void findViewById() {
        mTitleBarView = (TitleBarView) findViewById(R.id.imm_title_bar);
        constact_list = (ListView) findViewById(R.id.imm_constact_list);
        invite_user   = (Button) findViewById(R.id.imm_invite_user);
        org_constact_user_null = (LinearLayout) findViewById(R.id.imm_org_constact_user_null);
        mGoToInviteLLayout   = (LinearLayout) findViewById(R.id.imm_go_to_invite_layout);
        mBtnGotoInvite   = (Button) findViewById(R.id.imm_org_goto_invite_btn);
        // mBtnGotoInviteOk is the field declared further down, beside InventUserAsyncTask.
        mBtnGotoInviteOk   = (Button) findViewById(R.id.imm_org_goto_invite_ok_btn);


    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.imm_activity_org_create_user_list);
    }

    @Override
    protected void processLogic() {
        // Preferences are loaded here rather than in findViewById; userId defaults to 0 when none
        // is stored.
        sp = SpUtil.getSharePerference(this);
        userId = sp.getInt("userId", 0);
        initTitle();
        isFromGoToInvite = getIntent().getBooleanExtra("imm.create.room.go.on.invite.user", false);
        roomId =  getIntent().getIntExtra("imm.create.room.go.on.invite.roomid", 0);

        String htServer = sp.getString("join_et_server1","");
        // Invite mode needs the flag and a stored server in which "meeting-host.example" is absent
        // (indexOf gives -1) or at index 0. For example, an empty stored server gives -1, so a set
        // flag selects invite mode; a match at any later position falls through to selection mode.
        if(isFromGoToInvite && htServer.indexOf("meeting-host.example")<=0){
            mTitleBarView.setTitleText(R.string.imm_create_room_list_item_invite_title);
            mTitleBarView.setRightTextMenuVisibility(View.GONE);
            /*邀请逻辑*/
            mGoToInviteLLayout.setVisibility(View.VISIBLE);
            invite_user.setVisibility(View.GONE);
            // The invite adapter is created inside this request's callback, not here.
            getHasInviteUser();
        }else{
            /*选择用户逻辑*/
            mGoToInviteLLayout.setVisibility(View.GONE);
            invite_user.setVisibility(View.VISIBLE);
            // The map is loaded from the intent before the adapter is built, so the adapter
            // receives the passed-in selection rather than the initial empty map.
            getFromOrgContactData();

            userListAdapter = new CreateOrgUserListAdapter(this,checkRecordsMap,org_constact_user_null);
            constact_list.setAdapter(userListAdapter);
        }
    }

    @Override
    protected void setListener() {
        // Mirrors the hardware back key in onKeyDown: when isFromGoToInvite is false the selection
        // is returned to CreateOrgRoomActivity, and in every case the screen finishes.
        mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFromGoToInvite) {
                    Intent intent1 = new Intent(CreateOrgRoomUserListActivity.this, CreateOrgRoomActivity.class);
                    intent1.putExtra("imm.create.org_room.info_user", (Serializable) checkRecordsMap);
                    intent1.putExtra("imm.create.org_room.info", createRoomInfo);
                    startActivity(intent1);
                }
                finish();
            }
        });
        invite_user.setOnClickListener(this);
        mBtnGotoInvite.setOnClickListener(this);
        mBtnGotoInviteOk.setOnClickListener(this);
        // The clear action in the title's right-hand text opens a confirmation dialog wired to the
        // ok and cancel listeners below.
        mTitleBarView.setCenterRightTextMenuText(clearDataLisenter,getString(R.string.imm_org_contact_user_clear));
    }

    //清空逻辑
    private View.OnClickListener clearDataLisenter = new View.OnClickListener() {//右上角文字事件监听

        @Override
        public void onClick(View v) {
            CommonUtil.showInfoDialog(CreateOrgRoomUserListActivity.this, getString(R.string.imm_org_contact_user_clear_tip),
                    getString(R.string.imm_title),
                    getString(R.string.imm_contact_group_add_cfm),
                    ok,
                    getString(R.string.imm_contact_btn_cance),
                    cancel);
        }
    };


    private  DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The map is cleared in place rather than replaced, so anything holding this same
            // reference sees it empty.
            checkRecordsMap.clear();
            String htServer = sp.getString("join_et_server1","");
            // This condition is the exact negation of the invite-mode test in processLogic, so
            // only the selection-mode adapter is refreshed and the empty placeholder shown;
            // userListAdapter stays null in invite mode.
            if( (!isFromGoToInvite) || (htServer.indexOf("meeting-host.example") > 0) ){
                if(userListAdapter != null){
                    userListAdapter.updateData(checkRecordsMap);
                    org_constact_user_null.setVisibility(View.VISIBLE);
                }
            }
            dialog.dismiss();
        }
    };

    private  DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    private void initTitle() {
        mTitleBarView.setCommonTitle(View.VISIBLE);
        mTitleBarView.setTitleText(R.string.imm_create_room_user_list_title);
        mTitleBarView.setTitleComeBack(View.VISIBLE);
        mTitleBarView.setRightTextMenuVisibility(View.VISIBLE);
    }


    /**
     * 从创建页面过来-获取数据
     */
    public void getFromOrgContactData(){

        // Replaces checkRecordsMap with the map carried in "imm.create.org_room.info_user", or
        // with a new empty HashMap when the extra is absent, so later code needs no null check;
        // createRoomInfo may still be null.
        Intent intent = getIntent();
        checkRecordsMap = (Map<Integer, OrgContact>) intent.getSerializableExtra("imm.create.org_room.info_user");
        if(checkRecordsMap == null ){
            checkRecordsMap = new HashMap<Integer,OrgContact>();
        }
        createRoomInfo = (CreateRoomInfo) intent.getSerializableExtra("imm.create.org_room.info");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and true is returned so the default handling does not also run;
        // any other key goes to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(!isFromGoToInvite){
                Intent intent1 = new Intent(this,CreateOrgRoomActivity.class);
                intent1.putExtra("imm.create.org_room.info_user", (Serializable)checkRecordsMap);
                intent1.putExtra("imm.create.org_room.info", createRoomInfo);
                startActivity(intent1);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }


    /**
     * Requests the users already permitted in roomId through RoomPremUserParser. The callback
     * rebuilds premUserList, reloads the selection from the intent and removes every picked
     * contact whose id is already permitted. For example, picked {5: A, 8: B} with permitted id 8
     * leaves {5: A}. It then binds a new invite adapter over both.
     */
    private void getHasInviteUser() {
        Request request = new Request();
        request.context = this;
        request.requestUrl = R.string.imm_api_method_room_prem;
        request.jsonParser = new RoomPremUserParser();
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("roomId", roomId + "");
        request.requestDataMap = treeMap;
        getDataFromServer(request, new DataCallback<List<OrgContact>>() {
            @Override
            public void processData(List<OrgContact> data, boolean paramBoolean) {
                // Cleared first so a repeated response cannot duplicate entries; null or empty
                // data leaves the list empty.
                premUserList.clear();
                if(data != null && data.size() >0){
                    premUserList.addAll(data);
                }

                /*将实体转移到map中*/
                getFromOrgContactData();
                if(premUserList.size()>0){
                    for(OrgContact org:premUserList){
                        if(checkRecordsMap.get(org.id) != null){
                            // Integer.valueOf boxes the int id to match the map's Integer keys.
                            checkRecordsMap.remove(Integer.valueOf(org.id));
                        }
                    }
                }
                adapter = new CreateOrgInviteUserListAdapter(CreateOrgRoomUserListActivity.this,premUserList,checkRecordsMap,org_constact_user_null);
                constact_list.setAdapter(adapter);
            }
        });
    }

    /**
     * Withdraws permission for userIds in roomId and does nothing unless both pars and userIds
     * hold at least one element. Several ids are sent comma-joined with a trailing comma, so [3,
     * 7] becomes "3,7,", while a single id is sent bare, as "3".
     */
    public void deleteHasInviteUser(List<Integer> pars,List<Integer> userIds) {
        if(pars == null || pars.size() == 0|| (userIds == null ||userIds.size() == 0))
            return;
        Request request = new Request();
        request.context = this;
        request.requestUrl = R.string.imm_api_method_remove_prem_room;
        request.jsonParser = new RemoveRoomParser();
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("roomId", roomId + "");
        StringBuilder sb = new StringBuilder();
        if(userIds.size()>1){
            // The loop variable shadows the userId field, so the current user's own id plays no
            // part here.
            for(int userId:userIds){
                sb.append(userId+",");
            }
            treeMap.put("userId", sb.toString()+"");
        }else if(userIds.size()==1){
            treeMap.put("userId", ""+String.valueOf(userIds.get(0)));
        }
        request.requestDataMap = treeMap;
        getDataFromServer(request, new DataCallback<RemoveRoomVo>() {
            @Override
            public void processData(RemoveRoomVo data, boolean paramBoolean) {
                // Each known recode shows its own toast; a null result or any other code shows
                // nothing.
                if(data != null){
                    if(data.recode == 200){
                        CommonUtil.showToast(CreateOrgRoomUserListActivity.this, R.string.imm_create_room_list_item_remove_premuser_200, Toast.LENGTH_SHORT);
                        // Only on 200 is the local list trimmed, walking backwards so that
                        // removing index i does not shift entries still to be checked; the adapter
                        // then gets pars together with the trimmed list.
                        for (int i = premUserList.size() - 1; i >= 0; i--){
                            if(userIds.contains(premUserList.get(i).id)){
                                premUserList.remove(i);
                            }
                        }
                        if(adapter != null){
                            adapter.updateHasInviteData(pars,premUserList);
                        }
                    }else if(data.recode == 400){
                        CommonUtil.showToast(CreateOrgRoomUserListActivity.this, R.string.imm_create_room_list_item_remove_premuser_400, Toast.LENGTH_SHORT);
                    }else if(data.recode == 401){
                        CommonUtil.showToast(CreateOrgRoomUserListActivity.this, R.string.imm_create_room_list_item_remove_premuser_401, Toast.LENGTH_SHORT);
                    }else if(data.recode == 402){
                        CommonUtil.showToast(CreateOrgRoomUserListActivity.this, R.string.imm_create_room_list_item_remove_premuser_402, Toast.LENGTH_SHORT);
                    }else if(data.recode == 500){
                        CommonUtil.showToast(CreateOrgRoomUserListActivity.this, R.string.imm_create_room_list_item_remove_premuser_500, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    private Button mBtnGotoInviteOk;
    /**
     * Sends the invitation off the UI thread and, whatever the outcome, closes the screen after a
     * success or failure toast.
     */
    class InventUserAsyncTask extends AsyncTask<Integer,Void,Integer>{

        public InventUserAsyncTask() {

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Response response = new Response();
            // Returns response.status as soon as sentInventUserFromServer returns, so it depends
            // on the callback having run by then.
            sentInventUserFromServer(response);
            return response.status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only 200 counts as success, and this is the value after the callback may have
            // replaced the transport status with the parsed integer.
            if(result == 200){
                CommonUtil.showToast(CreateOrgRoomUserListActivity.this,getString(R.string.imm_opt_ok1),Toast.LENGTH_SHORT);
            }else{
                CommonUtil.showToast(CreateOrgRoomUserListActivity.this,getString(R.string.imm_get_data_from_fail),Toast.LENGTH_SHORT);
            }
            finish();
        }
    }



    /**
     * Posts the current userId, roomId and the picked attendee ids. In the callback the transport
     * status is stored first and then replaced by the parsed integer when there is one, so status
     * 200 with data 500 yields 500 and the failure toast.
     */
    private void sentInventUserFromServer(final Response response) {
        final Request request = new Request();
        request.context = this;
        request.requestUrl  = R.string.imm_api_method_invite;
        request.jsonParser = new IntegerParser();
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        request.requestDataMap = treeMap;
        treeMap.put("userId", ""+userId);
        treeMap.put("roomId", ""+roomId);
        treeMap.put("attendees",getOrgContactUserId());
        request.requestDataMap = treeMap;
        new SOAServiceUtils().getDataFromServer(request,new SOAServiceUtils.DataCallback<Integer>() {
            @Override
            public synchronized void processData(Integer data, int status, String info) {
                response.info = info;
                response.status = status;
                if(null != data){
                    response.status = data;
                }
            }
        });
    }
    // add for invite user
    private String getOrgContactUserId(){
        // Joins the ids of all picked contacts except the current user with commas, in the map's
        // iteration order, then strips the final comma. For example, ids 4, 9 and 12 with userId 9
        // give "4,12", and an empty map gives an empty string.
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<Integer, OrgContact> entry:checkRecordsMap.entrySet()){
            if(entry.getValue().id != userId){
                sb.append(entry.getValue().id+",");
            }
        }
        // delete last character
        if(sb.toString().endsWith(",")){
            sb.delete(sb.length()-1,sb.length());
        }
        return sb.toString();
    }
}
