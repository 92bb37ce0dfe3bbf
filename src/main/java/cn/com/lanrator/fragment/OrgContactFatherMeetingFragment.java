/*
 * Builds the contact picker used to choose people for a meeting. It shows a title bar, up to three
 * tabs (inner, outer, near) hosted in one content frame, a line with the room id and password, and
 * confirm and cancel buttons. On creation two AsyncTasks run: one fetches the user's rules, which
 * can set the start flag and reveal the outer tab, and one fetches the root department name and
 * three root contact lists. When the root lists arrive, the inner tab is loaded into the frame.
 * Child fragments and this one share checkRecordsMap as the selection; setButton redraws the
 * buttons from its size, and confirming passes the map to the invite activity.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.parser.DepartRootParse;
import cn.com.lanrator.parser.UserRuleParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.UserRule;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.bravino.android.ActiveMeeting7.InventOrgMeetingUserActivity;
import com.bravino.android.ActiveMeeting7.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrgContactFatherMeetingFragment extends Fragment {
    /**
     * Fragment tag under which the inner tab is added, so it can be looked up again by this
     * string.
     */
    private static final String APP_PAGE_OrgContact = "OrgConstactMeetingFragment";
    private String TAG = "OrgContactFatherMeeting";

    private View mBaseView;
    private LoadingView mLoadingView;
    private Context mContext;

    // 内外用户的父容器. 行，资源列表
    private FrameLayout imm_title_bar;
    private FrameLayout fl_org_contact;
    private LinearLayout ll_org_contact;
    private LinearLayout imm_meeting_invite_llayout;
    private TextView imm_meeting_roominfo;

    // 移动会议增加 取消和确定按钮
    private Button org_selectCancel;
    private Button org_select_contact_btn;

    private OrgConstactMeetingFragment orgConstactMeetingFragment;
    private OrgConstactOuterAddMeetingFragment constactOuterAddMeetingFragment;

    private LinearLayout org_constact;
    private LinearLayout org_constact_outer;
    private LinearLayout org_constact_near;

    private OrgConstactOuterMeetingFragment constactOuterMeetingFragment;
    private OrgConstactNearMeetingFragment constactNearMeetingFragment;

    View org_constact_line1;
    View org_constact_line2;
    View org_constact_line3;
    LinearLayout org_contact_title_items;

    //标题上面的x返回
    public ImageView back;
    //标题文字
    public TextView title;

    //判断是创建会议还是从RoomController进入选择人员
    private boolean isFromCreatContact = false;
    private boolean isFromCreateOrgRoomComeBack = false;
    /**
     * Ids selected earlier, handed to the inner tab only when isFromCreateOrgRoomComeBack is true.
     */
    private ArrayList<Integer> goToCreateRoomList = new ArrayList<Integer>();
    private SharedPreferences sp;
    /**
     * Read in findView from shared preferences (0 when absent) and sent as the "userId" parameter
     * of both server requests.
     */
    private int userId = 0;

    String rootDeptName = "";

    /**
     * The three root lists are replaced wholesale when the root reply arrives; until then they are
     * empty.
     */
    List<OrgContact> innerRootList = new ArrayList<OrgContact>();

    List<OrgContact> outRootList = new ArrayList<OrgContact>();

    List<OrgContact> nearRootList = new ArrayList<OrgContact>();

    public List<OrgContact> callRecords = new ArrayList<OrgContact>();

    /**
     * Current selection keyed by contact id. Its size drives the button labels, and it is the
     * extra sent to the invite activity.
     */
    public Map<Integer,OrgContact> checkRecordsMap = new HashMap<Integer,OrgContact>();

    /**
     * Set to true only when the rules reply is 200 and getCanMt() is 1; it is never reset here.
     */
    public boolean isStartAuth = false;

    /**
     * Upper bound on selections checked by isAllowSelect; zero or less means no bound.
     */
    private int roomUserCount;

    /**
     * False from construction of the root task until its onPostExecute finishes.
     */
    public boolean isReloadOk = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // findView must run before setButton, because setButton writes to the views and reads the
        // shared preferences that findView binds.
        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.imm_fragment_org_contact_father_meeting, null);
        findView();
        setButton();
        // The two tasks run independently. Only the root task's onPostExecute loads a tab, via
        // getFragment.
        new UserCreateAsyncTask().execute( 0);
        new ConstacRoottAsyncTask(mLoadingView).execute( 1);

        return mBaseView;
    }

    private void getFragment() {
        // When the server string contains this text, the tab strip shows with the first line;
        // otherwise setItemLine(0) hides the strip.
        if(sp.getString("join_et_server1", "").indexOf("liveuc.net") >= 0)
            setItemLine(1);
        else
            setItemLine(0);

        // Each tab switch replaces whatever is in the single content frame and pushes a back-stack
        // entry, so Back returns to the previously shown tab.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        orgConstactMeetingFragment = new OrgConstactMeetingFragment();

        // The earlier selection is forwarded only on the come-back path; otherwise the inner tab
        // starts with nothing preselected.
        if (isFromCreateOrgRoomComeBack) {
            orgConstactMeetingFragment.setComeFromCreateOrgRoomComeBack(isFromCreateOrgRoomComeBack);
            orgConstactMeetingFragment.setExistCheckList(goToCreateRoomList);
        }

        transaction.replace(R.id.imm_fl_org_content, orgConstactMeetingFragment, APP_PAGE_OrgContact);
        transaction.addToBackStack(TAG);
        // Unlike the other tab switches, this commit does not throw if the activity state has
        // already been saved, since it runs from an async callback.
        transaction.commitAllowingStateLoss();
    }

    public void getFragmentOuter() {
        // Shows the tab strip with only the second underline visible.
        setItemLine(2);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        constactOuterMeetingFragment = new OrgConstactOuterMeetingFragment();

        transaction.replace(R.id.imm_fl_org_content, constactOuterMeetingFragment, "OrgConstactOuterMeetingFragment");
        transaction.addToBackStack(TAG);
        transaction.commit();

    }

    public void getFragmentNear() {
        setItemLine(3);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        constactNearMeetingFragment = new OrgConstactNearMeetingFragment();

        transaction.replace(R.id.imm_fl_org_content, constactNearMeetingFragment, "OrgConstactNearMeetingFragment");
        transaction.addToBackStack(TAG);
        transaction.commit();

    }

    /**
     * Hides the whole tab strip (setItemLine(0)) while the add-contact page is shown under the
     * given parent node and user type.
     */
    public void getFragmentOuterAdd(OrgContact parentNode, int userType) {
        setItemLine(0);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        constactOuterAddMeetingFragment = new OrgConstactOuterAddMeetingFragment(parentNode, userType);
        transaction.replace(R.id.imm_fl_org_content, constactOuterAddMeetingFragment, "ConstactOuterAddMeetingFragment");
        transaction.addToBackStack(TAG);
        transaction.commit();

    }

    private void findView(){
        // Preferences are fetched first because userId is needed by the server requests started
        // right after findView returns.
        sp = SpUtil.getSharePerference(mContext);
        userId = sp.getInt("userId", 0);

        mLoadingView = (LoadingView)mBaseView.findViewById(R.id.imm_loading);
        imm_title_bar =  (FrameLayout)mBaseView.findViewById(R.id.imm_title_bar);

        fl_org_contact = (FrameLayout) mBaseView.findViewById(R.id.imm_fl_org_content);

        ll_org_contact = (LinearLayout) mBaseView.findViewById(R.id.imm_ll_org_contact);
        imm_meeting_invite_llayout = (LinearLayout) mBaseView.findViewById(R.id.imm_meeting_invite_llayout);
        imm_meeting_roominfo = (TextView) mBaseView.findViewById(R.id.imm_meeting_roominfo);
        org_selectCancel = (Button) mBaseView.findViewById(R.id.imm_org_selectcancel);
        org_select_contact_btn = (Button) mBaseView.findViewById(R.id.imm_org_select_contact_btn);

        org_constact = (LinearLayout) mBaseView.findViewById(R.id.imm_org_constact);
        org_constact_outer = (LinearLayout) mBaseView.findViewById(R.id.imm_org_constact_outer);
        org_constact_near = (LinearLayout) mBaseView.findViewById(R.id.imm_org_constact_near);
        org_constact_line1 = (View) mBaseView.findViewById(R.id.imm_org_constact_line1);
        org_constact_line2 = (View) mBaseView.findViewById(R.id.imm_org_constact_line2);
        org_constact_line3 = (View) mBaseView.findViewById(R.id.imm_org_constact_line3);
        org_contact_title_items = (LinearLayout) mBaseView.findViewById(R.id.imm_org_contact_title_items);

        back = (ImageView) mBaseView.findViewById(R.id.imm_back);
        title = (TextView) mBaseView.findViewById(R.id.imm_title);

        org_constact.setOnClickListener(orgMenuClickListene);
        org_constact_outer.setOnClickListener(orgMenuClickListene);
        org_constact_near.setOnClickListener(orgMenuClickListene);

        org_selectCancel.setOnClickListener(orgSelectCancelListener);

        org_select_contact_btn.setOnClickListener(orgSelectBtnListener);

        back.setOnClickListener(onBackClickListener);
        imm_title_bar.setVisibility(View.VISIBLE);

        // Room id and password come from static fields of the meeting activity and are shown as
        // one line, formatted as label, id, a space, label, password.
        String m_roomid = ActiveMeeting7Activity.m_roomid;
        String m_roompwd = ActiveMeeting7Activity.m_roompwd;
        imm_meeting_roominfo.setText(mContext.getString(R.string.imm_create_room_list_item_copyinfo_roomid)+m_roomid+" "+mContext.getString(R.string.imm_create_room_list_item_copyinfo_roompwd)+m_roompwd);
    }

    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any exception from the back press is swallowed, so the click does nothing in that
            // case.
            try {
                getActivity().onBackPressed();
            } catch (Exception e) {
            }
        }
    };

    private View.OnClickListener orgMenuClickListene = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.imm_org_constact) {
                getFragment();
            }else if(id == R.id.imm_org_constact_outer){
                getFragmentOuter();
            }else if (id == R.id.imm_org_constact_near) {
                getFragmentNear();
            }
        }
    };

    private View.OnClickListener orgSelectCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is written by setButton: 1 means nothing is selected, 2 means a selection
            // exists.
            int tag = (int) v.getTag();
            if(tag == 1){
                // When nothing is selected in create mode, cancel closes the activity; otherwise
                // it only redraws the buttons.
                if(isFromCreatContact) {
                    getActivity().finish();
                }else{
                    setButton();
                }
            }else if(tag == 2){
                // Clears this fragment's map and root flags, then asks each tab that has been
                // created to clear its own check state.
                clearCheckData();
                if(orgConstactMeetingFragment!=null) {
                    orgConstactMeetingFragment.clearCheckData();
                }
                if(constactOuterMeetingFragment!=null) {
                    constactOuterMeetingFragment.clearCheckData();
                }
                if(constactNearMeetingFragment!=null) {
                    constactNearMeetingFragment.clearCheckData();
                }
            }
        }
    };

    private View.OnClickListener orgSelectBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Confirm with an empty selection only shows a hint and does not leave the screen.
            if(checkRecordsMap.size() == 0){
                CommonUtil.showToast(mContext, getString(R.string.imm_create_org_room_select_user_hint),
                        Toast.LENGTH_SHORT);
                return;
            }
            goToInventMeetingUserActivity();
        }
    };

    /**
     * Empties the shared selection, redraws the buttons, and unchecks every root node in all three
     * lists, so the tabs no longer show stale ticks.
     */
    private void clearCheckData(){
        checkRecordsMap.clear();
        setButton();
        for(OrgContact oc: innerRootList){
            if(oc.isChecked){
                oc.isChecked = false;
            }
        }

        for(OrgContact oc: outRootList){
            if(oc.isChecked){
                oc.isChecked = false;
            }
        }

        for(OrgContact oc: nearRootList){
            if(oc.isChecked){
                oc.isChecked = false;
            }
        }
    }


    /**
     * The strip is made visible first; case 0 then hides it, and cases 1 to 3 show only the
     * matching underline. Any other value leaves the strip visible and the underlines as they
     * were.
     */
    public void setItemLine(int i) {
        org_contact_title_items.setVisibility(View.VISIBLE);
        switch (i){
            case 0:
                org_contact_title_items.setVisibility(View.GONE);
                break;
            case 1:
                org_constact_line1.setVisibility(View.VISIBLE);
                org_constact_line2.setVisibility(View.INVISIBLE);
                org_constact_line3.setVisibility(View.INVISIBLE);
                break;
            case 2:
                org_constact_line1.setVisibility(View.INVISIBLE);
                org_constact_line2.setVisibility(View.VISIBLE);
                org_constact_line3.setVisibility(View.INVISIBLE);
                break;
            case 3:
                org_constact_line1.setVisibility(View.INVISIBLE);
                org_constact_line2.setVisibility(View.INVISIBLE);
                org_constact_line3.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void goToInventMeetingUserActivity(){
        Intent intent = new Intent(mContext,InventOrgMeetingUserActivity.class);
        // The whole selection map goes to the invite activity as one Serializable extra, and this
        // activity finishes so Back does not return here.
        intent.putExtra("imm.goto.create.org.room",(Serializable)checkRecordsMap);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Example: with a bound of 5, four selections allow more and five do not. With a bound of 0,
     * selecting is always allowed.
     */
    public boolean isAllowSelect(){
        return roomUserCount<=0 || checkRecordsMap.size() < roomUserCount;
    }

    /**
     * Returns a new map so the caller can change it without touching the argument; a null argument
     * gives an empty map.
     */
    public Map<Integer,String> getCheckContactMap(Map<Integer,String> checkContactMap){
        Map<Integer,String> cmap = new HashMap<>();
        if(checkContactMap!=null)
            cmap.putAll(checkContactMap);
        return cmap;
    }

    /**
     * A blank or null name comes back as the empty string.
     */
    public String getRootDeptName(){
        String s = "";
        if(!CommonUtil.isBlank(rootDeptName)){
            s = rootDeptName;
        }
        return s;
    }

    public void setComeFromCreateOrgRoomComeBack(boolean isComeBack){
        isFromCreateOrgRoomComeBack = isComeBack;
    }

    public void setComeFromSelect(boolean is){
        isFromCreatContact = is;
    }

    public void setCheckRecordsMap(Map<Integer,OrgContact> checkRecords){
        checkRecordsMap = checkRecords;
    }

    /**
     * An empty list is ignored, so an earlier non-empty list stays in place.
     */
    public void setIsFromCreateRoomCheckList(ArrayList<Integer> list){
        if(list.size()>0){
            goToCreateRoomList.clear();
            goToCreateRoomList = list;
        }
    }

    /**
     * Called after any change to checkRecordsMap. The label uses the count, e.g. three picks give
     * the confirm text followed by "（3）" and the person text.
     */
    public void setButton(){
        int size = checkRecordsMap.size();

        // In create mode the button row is always shown. The cancel tag and the swap between the
        // invite row and the room-info line depend on whether anything is picked.
        if(isFromCreatContact){
            if(size>=0){
                ll_org_contact.setVisibility(View.VISIBLE);

                if(size == 0){
                    org_select_contact_btn.setText(getString(R.string.imm_btn_confirm));
                    org_selectCancel.setText(getString(R.string.imm_btn_cancel));
                    org_selectCancel.setTag(1);
                    imm_meeting_invite_llayout.setVisibility(View.GONE);
                    imm_meeting_roominfo.setVisibility(View.VISIBLE);
                }else{
                    String text = getString(R.string.imm_btn_confirm)
                            + "（" + size
                            + "）" + getString(R.string.imm_person);
                    org_select_contact_btn.setText(text);
                    org_selectCancel.setText(getString(R.string.imm_cancel));
                    org_selectCancel.setTag(2);
                    imm_meeting_invite_llayout.setVisibility(View.VISIBLE);
                    imm_meeting_roominfo.setVisibility(View.GONE);
                }
            }
        }else{
            // Outside create mode the button row appears only once something is picked; with
            // nothing picked it is hidden and the invite row is shown.
            if(size>0){
                ll_org_contact.setVisibility(View.VISIBLE);
                imm_meeting_invite_llayout.setVisibility(View.GONE);
                imm_meeting_roominfo.setVisibility(View.VISIBLE);

                String text = getString(R.string.imm_btn_confirm)
                        + "（" + size + "）"
                        + getString(R.string.imm_person);
                org_select_contact_btn.setText(text);
                org_selectCancel.setText(getString(R.string.imm_cancel));
                org_selectCancel.setTag(2);
            }else{
                ll_org_contact.setVisibility(View.GONE);
                imm_meeting_invite_llayout.setVisibility(View.VISIBLE);
                imm_meeting_roominfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 请求组织机构树服务开始
     */
    class ConstacRoottAsyncTask extends AsyncTaskBase
    {

        /**
         * Filled by the server callback: slot 0 is the root department name, and slots 1 to 3 are
         * the inner, outer and near root lists.
         */
        Object[] allOrgRootInfo = new Object[4];

        public ConstacRoottAsyncTask(LoadingView mLoadingView) {
            super(mLoadingView);
            // Marks the reload as running as soon as the task is created, before it executes.
            isReloadOk=false;
        }

        @Override
        protected Integer doInBackground(Integer... paramArrayOfParams) {

            Response response = new Response();
            // The status returned is whatever the callback wrote into response.
            getConstactRootFromServer(allOrgRootInfo, response);
            return (Integer) response.status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A fragment left before the reply came is detached and can show nothing more.
            if (!isAdded()) return;

            // Slots stay null if the callback got no data; the checks below turn null lists into
            // empty ones.
            rootDeptName = (String)allOrgRootInfo[0];

            innerRootList.clear();;
            outRootList.clear();;
            nearRootList.clear();;

            innerRootList = (List<OrgContact>) allOrgRootInfo[1];
            outRootList = (List<OrgContact>) allOrgRootInfo[2];
            nearRootList = (List<OrgContact>) allOrgRootInfo[3];


            // Replacing nulls keeps the for-each loops in clearCheckData and initSelect from
            // failing.
            if(innerRootList==null)

                innerRootList = new ArrayList<OrgContact>();;


            if(outRootList==null)

                outRootList = new ArrayList<OrgContact>();;


            if(nearRootList==null)

                nearRootList = new ArrayList<OrgContact>();;


            // A selection made before the lists arrived is copied onto the new root nodes here.
            if(checkRecordsMap.size() > 0){
                initSelect();
            }

            super.onPostExecute(result);
            // The inner tab is created only now, after the root lists and any preselection are in
            // place.
            getFragment();
            isReloadOk=true;

            imm_title_bar.setVisibility(View.VISIBLE);
            // Same domain test as getFragment; it decides whether the tab strip stays visible.
            if(sp.getString("join_et_server1", "").indexOf("liveuc.net") >= 0) {
                org_contact_title_items.setVisibility(View.VISIBLE);
            }else{
                org_contact_title_items.setVisibility(View.GONE);
            }
        }
    }

    /**
     *  请求服务开始.查询根组织机构异步执行方法
     * */
    private void getConstactRootFromServer(final Object[] allRootDeptInfo, final Response response){

        // The request carries only userId; DepartRootParse turns the reply into the four-element
        // array copied below.
        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.imm_api_method_contacts_depart_root_get;
        request.jsonParser = new DepartRootParse();
        request.requestDataMap = new TreeMap<String,String>();
        request.requestDataMap.put("userId", ""+userId);

        SOAServiceUtils utils = new SOAServiceUtils();
        utils.getDataFromServer(request,new SOAServiceUtils.DataCallback<Object[]>(){
            @Override
            public synchronized void processData(Object[] paramObject, int paramInt, String paramString) {
                response.info = paramString;
                response.status = paramInt;
                if (paramObject != null) {
                    allRootDeptInfo[0] = paramObject[0];
                    allRootDeptInfo[1] = paramObject[1];
                    allRootDeptInfo[2] = paramObject[2];
                    allRootDeptInfo[3] = paramObject[3];
                }
            }
        });
    }

    /**
     * Fetches this user's meeting rules and applies them to the flags and the outer tab.
     */
    class UserCreateAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {

            Response response = new Response();
            getUserCreateRoomLimit(response);
            // Carries the code that processData wrote: the server code, or 0 when no data arrived.
            return (Integer) response.result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A fragment left before the reply came is detached and can show nothing more.
            if (!isAdded()) return;

            super.onPostExecute(result);
            // Any result other than 200, including the 0 set for missing data, shows the failure
            // dialog.
            if(200 == result){
                if(userRule.getCanMt() == 1){
                    isStartAuth=true;
                }

                // The outer tab is only ever made visible here, and only when the mode is 1.
                if(userRule.getMtLimitMode() == 1){
                    org_constact_outer.setVisibility(View.VISIBLE);
                }

            }else{
                CommonUtil.showInfoDialog(mContext, getString(R.string.imm_get_data_from_fail));
            }


        }
    }//end of class

    /**
     * Starts as a default object; it is replaced only by a 200 reply that carries data.
     */
    private UserRule userRule = new UserRule();
    /**
     * 查询本用户限制的方法
     * */
    private synchronized void getUserCreateRoomLimit(
            final Response response) {

        // Marked synchronized on this fragment, so two calls on one fragment do not overlap.
        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.imm_api_method_org_user_cancmt;
        request.jsonParser = new UserRuleParser();
        request.requestDataMap = new TreeMap<String,String>();
        request.requestDataMap.put("userId", ""+userId);

        SOAServiceUtils utils = new SOAServiceUtils();
        utils.getDataFromServer(request,new SOAServiceUtils.DataCallback<UserRule>(){
            @Override
            public void processData(UserRule paramObject, int paramInt, String paramString) {
                response.result = paramInt;

                // This runs on the worker thread, so with no data the failure is only recorded
                // here and onPostExecute shows it; userRule keeps its previous value. It is
                // replaced only when data is present and the code is 200.
                if(paramObject == null){
                    response.result = 0;
                    return;
                }

                if(paramInt == 200){
                    userRule = paramObject;
                }
            }
        });
    }

    /**
     * Hides only the button row; setButton can show it again.
     */
    public void hideButton(){
        ll_org_contact.setVisibility(View.GONE);
    }

    /**
     * Ticks each root node whose id is a key in the selection. Nodes below the roots are not
     * touched here.
     */
    public void initSelect(){
        setButton();
        for(OrgContact oc: innerRootList){
            if(checkRecordsMap.containsKey(oc.id)){
                oc.isChecked = true;
            }
        }

        for(OrgContact oc: outRootList){
            if(checkRecordsMap.containsKey(oc.id)){
                oc.isChecked = true;
            }
        }

        for(OrgContact oc: nearRootList){
            if(checkRecordsMap.containsKey(oc.id)){
                oc.isChecked = true;
            }
        }

        // Redraws the buttons again after the ticks are set, so the count shown matches the map.
        setButton();
    }



}
