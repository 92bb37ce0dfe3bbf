/*
 * Lets the user pick contacts to invite to an organisation meeting, in a page with three tabs
 * (inner, outer and near) and a bar that confirms or clears the picks. onCreateView starts two
 * background tasks: one fetches the user's meeting rule, and one fetches the root department data;
 * the inner tab first appears only when the root task has finished. Picked contacts live in
 * checkRecordsMap, keyed by contact id. setButton turns its size into the bar's text and
 * visibility, and confirming hands the map to InventOrgMeetingUserActivity. The setters are meant
 * to be called before the view is built, because setButton and getFragment read the flags they
 * set.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.weldetix.parser.DepartRootParse;
import cn.com.weldetix.parser.UserRuleParser;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.view.LoadingView;
import cn.com.weldetix.vo.OrgContact;
import cn.com.weldetix.vo.UserRule;

import com.rennonix.android.ActiveMeeting7.InventOrgMeetingUserActivity;
import com.rennonix.android.ActiveMeeting7.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Hosts one child page at a time in fl_org_content and keeps the selection state that the children
 * and the bottom bar share.
 */
public class OrgContactFatherMeetingFragment extends Fragment {
    private SharedPreferences sp;
    private LoadingView mLoadingView;
    private FrameLayout fl_org_contact;
    private LinearLayout ll_org_contact;
    private Button org_selectCancel, org_select_contact_btn;
    private OrgConstactMeetingFragment orgConstactMeetingFragment;
    private OrgConstactOuterMeetingFragment constactOuterMeetingFragment;
    private OrgConstactNearMeetingFragment constactNearMeetingFragment;
    private OrgConstactOuterAddMeetingFragment constactOuterAddMeetingFragment;
    private LinearLayout org_constact, org_constact_outer, org_constact_near;
    private Context mContext;
    private View mBaseView;
    View org_constact_line1, org_constact_line2, org_constact_line3;
    LinearLayout org_contact_title_items;
    public ImageView back;
    public TextView title;
    /**
     * When true, an empty selection still gets the cancel tag 1, and a click on it finishes the
     * host activity.
     */
    private boolean isFromCreatContact = false;
    private boolean isFromCreateOrgRoomComeBack = false;// 是否从创建企业空间会议页面而来
    /**
     * Ids that were already chosen; getFragment hands them to the inner tab only when
     * isFromCreateOrgRoomComeBack is set.
     */
    private ArrayList<Integer> goToCreateRoomList = new ArrayList<>();// 保留的用户数组
    /**
     * Read from preferences in findView, with 0 when absent, and sent as the userId parameter of
     * both server requests.
     */
    private int userId = 0;
    private int roomUserCount;
    String rootDeptName = "";
    /**
     * The three root lists are replaced, not filled, when the root task finishes, so a reference
     * taken earlier goes stale.
     */
    List<OrgContact> innerRootList = new ArrayList<>();
    List<OrgContact> outRootList = new ArrayList<>();
    List<OrgContact> nearRootList = new ArrayList<>();
    public List<OrgContact> callRecords = new ArrayList<>();
    /**
     * Selected contacts keyed by id. setCheckRecordsMap swaps in the caller's map, so both sides
     * then see the same object.
     */
    public Map<Integer, OrgContact> checkRecordsMap = new HashMap<>();
    /**
     * Set to true once the rule reply says the user may hold video meetings; nothing here sets it
     * back to false.
     */
    public boolean isStartAuth = false;
    /**
     * False from the moment a root task is built until its onPostExecute has finished.
     */
    public boolean isReloadOk = true;
    /**
     * Default rule kept when the rule request fails; a 200 reply with a rule replaces it.
     */
    private UserRule userRule = new UserRule();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStatebundle) {
        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_org_contact_father_meeting, null);
        findView();
        setButton();
        UserCreateAsyncTask userCreateRoomAsyncTask = new UserCreateAsyncTask();
        userCreateRoomAsyncTask.execute(0);
        ConstacRoottAsyncTask constacRoottAsyncTask = new ConstacRoottAsyncTask(mLoadingView);
        constacRoottAsyncTask.execute(1);
        return mBaseView;
    }

    /**
     * Each call builds a fresh inner tab and pushes a back-stack entry. commitAllowingStateLoss is
     * used because this also runs from onPostExecute, which can come after the state has been
     * saved.
     */
    private void getFragment() {
        setItemLine(1);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        orgConstactMeetingFragment = new OrgConstactMeetingFragment();
        if (isFromCreateOrgRoomComeBack) {// 如果从创建企业会议页过来，要初始化选中
            orgConstactMeetingFragment.setComeFromCreateOrgRoomComeBack(isFromCreateOrgRoomComeBack);
            orgConstactMeetingFragment.setExistCheckList(goToCreateRoomList);
        }
        ft.replace(R.id.fl_org_content, orgConstactMeetingFragment, "OrgConstactMeetingFragment");
        ft.addToBackStack("OrgContactFatherMeeting");
        ft.commitAllowingStateLoss();
    }
    /**
     * Like getFragment, each call creates a new outer tab. Plain commit() throws if the state is
     * already saved, so it relies on being reached only from a click.
     */
    public void getFragmentOuter() {
        setItemLine(2);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        constactOuterMeetingFragment = new OrgConstactOuterMeetingFragment();
        ft.replace(R.id.fl_org_content, constactOuterMeetingFragment, "OrgConstactOuterMeetingFragment");
        ft.addToBackStack("OrgContactFatherMeeting");
        ft.commit();
    }

    public void getFragmentNear() {
        setItemLine(3);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        constactNearMeetingFragment = new OrgConstactNearMeetingFragment();
        ft.replace(R.id.fl_org_content, constactNearMeetingFragment, "OrgConstactNearMeetingFragment");
        ft.addToBackStack("OrgContactFatherMeeting");
        ft.commit();
    }

    /**
     * Position 0 hides the whole tab strip while the add-outer page is shown; the next tab switch
     * shows it again.
     */
    public void getFragmentOuterAdd(OrgContact orgContact,int MB) {
        setItemLine(0);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        constactOuterAddMeetingFragment = new OrgConstactOuterAddMeetingFragment(orgContact,MB);
        ft.replace(R.id.fl_org_content, constactOuterAddMeetingFragment, "ConstactOuterAddMeetingFragment");
        ft.addToBackStack("OrgContactFatherMeeting");
        ft.commit();
    }

    /**
     * Also reads userId and wires every click listener, so it must run once the layout is
     * inflated.
     */
    private void findView() {
        sp = SpUtil.getSharePerference(mContext);
        userId = sp.getInt("userId", 0);
        mLoadingView = mBaseView.findViewById(R.id.loading);
        fl_org_contact = (FrameLayout) mBaseView.findViewById(R.id.fl_org_content);
        ll_org_contact = (LinearLayout) mBaseView.findViewById(R.id.ll_org_contact);
        org_selectCancel = (Button) mBaseView.findViewById(R.id.org_selectcancel);
        org_select_contact_btn = (Button) mBaseView.findViewById(R.id.org_select_contact_btn);
        org_constact = (LinearLayout) mBaseView.findViewById(R.id.org_constact);
        org_constact_outer = (LinearLayout) mBaseView.findViewById(R.id.org_constact_outer);
        org_constact_near = (LinearLayout) mBaseView.findViewById(R.id.org_constact_near);
        org_constact_line1 = mBaseView.findViewById(R.id.org_constact_line1);
        org_constact_line2 = mBaseView.findViewById(R.id.org_constact_line2);
        org_constact_line3 = mBaseView.findViewById(R.id.org_constact_line3);
        org_contact_title_items = (LinearLayout) mBaseView.findViewById(R.id.org_contact_title_items);
        back = mBaseView.findViewById(R.id.back);
        title = mBaseView.findViewById(R.id.title);
        org_constact.setOnClickListener(orgMenuClickListene);
        org_constact_outer.setOnClickListener(orgMenuClickListene);
        org_constact_near.setOnClickListener(orgMenuClickListene);
        org_selectCancel.setOnClickListener(orgSelectCancelListener);
        org_select_contact_btn.setOnClickListener(orgSelectBtnListener);

    }

    // 清除选中状态
    private void clearCheckData() {
        checkRecordsMap.clear();
        setButton();
        for (OrgContact orgContact : innerRootList) {
            if (orgContact.isChecked) {
                orgContact.isChecked = false;
            }
        }
        for (OrgContact orgContact : outRootList) {
            if (orgContact.isChecked) {
                orgContact.isChecked = false;
            }
        }
        for (OrgContact orgContact : nearRootList) {
            if (orgContact.isChecked) {
                orgContact.isChecked = false;
            }
        }
    }

    /**
     * The strip is shown first, and case 0 hides it again. For any value other than 0 to 3, only
     * the strip is shown and the underlines keep their state.
     */
    public void setItemLine(int pos) {
        org_contact_title_items.setVisibility(View.VISIBLE);
        switch (pos) {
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

    // 创建企业会议界面跳转
    public void goToInventMeetingUserActivity() {
        // The map goes into the intent as Serializable, so a map set through setCheckRecordsMap
        // must be serializable, as HashMap is. The host activity is finished right after the
        // start.
        Intent intent = new Intent(mContext, InventOrgMeetingUserActivity.class);
        intent.putExtra("imm.goto.create.org.room", (Serializable) checkRecordsMap);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * A count of zero or less means no limit. With roomUserCount 5 and 5 picked, it returns false;
     * with 4 picked, it returns true.
     */
    public boolean isAllowSelect() {
        if (roomUserCount > 0 && checkRecordsMap.size() >= roomUserCount) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns a new HashMap holding the given entries, or an empty one for null, so changes to the
     * result never reach the argument.
     */
    public Map<Integer, String> getCheckContactMap(Map<Integer, String> checkNameMap) {
        Map<Integer, String> resultMap = new HashMap<>();
        if (null != checkNameMap) {
            resultMap.putAll(checkNameMap);
        }
        return resultMap;
    }

    // 是否从创建企业空间会议页面而来
    public void setComeFromCreateOrgRoomComeBack(boolean comeFromCreateOrgRoomComeBack) {
        isFromCreateOrgRoomComeBack = comeFromCreateOrgRoomComeBack;
    }

    // 本页面在被选界面打开
    public void setComeFromSelect(boolean isFrom) {
        isFromCreatContact = isFrom;
    }

    // 上一个页面返回来的选中列表
    public void setCheckRecordsMap(Map<Integer, OrgContact> checkRecords) {
        this.checkRecordsMap = checkRecords;
    }

    /**
     * An empty list is ignored and keeps the current ids. Otherwise the old list is cleared, and
     * the field then points at the caller's list itself.
     */
    public void setIsFromCreateRoomCheckList(ArrayList<Integer> mCheckList) {
        if (mCheckList.size() > 0) {
            goToCreateRoomList.clear();
            goToCreateRoomList = mCheckList;
        }
    }


    /**
     * Each tab click makes a new child page, even when that tab is already showing.
     */
    private View.OnClickListener orgMenuClickListene = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.org_constact:
                    getFragment();
                    break;
                case R.id.org_constact_outer:

                    getFragmentOuter();
                    break;
                case R.id.org_constact_near:
                    getFragmentNear();
                    break;
            }
        }
    };

    /**
     * The tag comes from setButton: 1 marks the empty state and 2 marks a non-empty selection.
     */
    private View.OnClickListener orgSelectCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer cancelOrInitialize = (Integer) v.getTag();
            switch (cancelOrInitialize) {
                case 1:
                    // In select mode, cancelling with nothing picked leaves the page. Otherwise
                    // the bar is only refreshed.
                    if (isFromCreatContact) {
                        getActivity().finish();
                    } else {
                        setButton();
                    }
                    break;
                case 2:
                    // Clears the shared state first, then each child that has been created, so any
                    // tab opened earlier drops its ticks too.
                    clearCheckData();
                    if (orgConstactMeetingFragment != null) {
                        orgConstactMeetingFragment.clearCheckData();
                    }
                    if (constactOuterMeetingFragment != null) {
                        constactOuterMeetingFragment.clearCheckData();
                    }
                    if (constactNearMeetingFragment != null) {
                        constactNearMeetingFragment.clearCheckData();
                    }
                    break;
            }
        }
    };

    /**
     * Confirming an empty selection only shows a hint; it never opens the invite screen.
     */
    private View.OnClickListener orgSelectBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkRecordsMap.size() == 0) {
                CommonUtil.showToast(mContext, getString(R.string.create_org_room_select_user_hint), Toast.LENGTH_SHORT);
            } else {
                goToInventMeetingUserActivity();
            }
        }
    };

    /**
     * In select mode, size 0 still resets the texts and sets tag 1 before hiding the bar, and the
     * size check never fails. With 3 picked, the confirm text is the confirm label, then 3 in
     * full-width brackets, then the person label, with tag 2. Outside select mode, an empty
     * selection only hides the bar and leaves the texts and tag as they were.
     */
    public void setButton() {
        int listSize = checkRecordsMap.size();
        if (isFromCreatContact) {
            if (listSize >= 0) {
                ll_org_contact.setVisibility(View.VISIBLE);
                String sureBtnText;
                if (listSize == 0) {
                    sureBtnText = getString(R.string.btn_confirm);
                    org_select_contact_btn.setText(sureBtnText);
                    org_selectCancel.setText(getString(R.string.btn_cancel));
                    org_selectCancel.setTag(1);
                    ll_org_contact.setVisibility(View.GONE);
                } else {
                    sureBtnText = getString(R.string.btn_confirm) + "（" + listSize + "）" + getString(R.string.person);
                    org_select_contact_btn.setText(sureBtnText);
                    org_selectCancel.setText(getString(R.string.cancel));
                    org_selectCancel.setTag(2);
                }
            }

        } else {
            if (listSize > 0) {
                ll_org_contact.setVisibility(View.VISIBLE);
                String sureBtnText = getString(R.string.btn_confirm) + "（" + listSize + "）" + getString(R.string.person);
                org_select_contact_btn.setText(sureBtnText);
                org_selectCancel.setText(getString(R.string.cancel));
                org_selectCancel.setTag(2);
            } else {
                ll_org_contact.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Loads the root department data. Slot 0 holds the root department name, and slots 1 to 3 hold
     * the inner, outer and near lists, filled by getConstactRootFromServer.
     */
    class ConstacRoottAsyncTask extends AsyncTaskBase{
        Object[] allOrgRootInfo = new Object[4];
        public ConstacRoottAsyncTask(LoadingView mLoadingView){
            super(mLoadingView);
            // Flags a reload as running as soon as the task exists, before it is even executed.
            isReloadOk = false;
        }
        @Override
        protected Integer doInBackground(Integer... integers) {
            Response response = new Response();
            getConstactRootFromServer(allOrgRootInfo, response);
            return response.status;
        }
        @Override
        protected void onPostExecute(Integer responseStatus) {
            // A fragment left before the reply came is detached and can show nothing more.
            if (!isAdded()) return;
            rootDeptName = (String) allOrgRootInfo[0];
            // Clearing before the swap also empties the old list objects, so anything still
            // holding them sees no items.
            innerRootList.clear();
            outRootList.clear();
            nearRootList.clear();
            innerRootList = (List<OrgContact>) allOrgRootInfo[1];
            outRootList = (List<OrgContact>) allOrgRootInfo[2];
            nearRootList = (List<OrgContact>) allOrgRootInfo[3];
            // A failed request leaves the slots null, which become empty lists here so the loops
            // below never see null.
            if (innerRootList == null) {
                innerRootList = new ArrayList<>();
            }
            if (outRootList == null) {
                outRootList = new ArrayList<>();
            }
            if (nearRootList == null) {
                nearRootList = new ArrayList<>();
            }
            // The ticks are restored before getFragment, so the new inner tab is built from lists
            // that already carry them.
            if (checkRecordsMap.size() > 0) {
                initSelect();
            }
            super.onPostExecute(responseStatus);
            getFragment();
            isReloadOk = true;
            org_contact_title_items.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Status and info are always recorded. The four slots are copied only when the parsed result
     * is non-null, and that result must hold at least four entries.
     */
    private void getConstactRootFromServer(final Object[] allRootDeptInfo, final Response response) {

        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.api_method_contacts_depart_root_get;
        request.jsonParser = new DepartRootParse();

        request.requestDataMap = new TreeMap<>();
        request.requestDataMap.put("userId", userId + "");

        SOAServiceUtils utils = new SOAServiceUtils();
        utils.<Object[]>getDataFromServer(request, new SOAServiceUtils.DataCallback<Object[]>() {
            @Override
            public synchronized void processData(Object[] destObjs, int status, String info) {
                response.info = info;
                response.status = status;
                if (destObjs != null) {
                    allRootDeptInfo[0] = destObjs[0];
                    allRootDeptInfo[1] = destObjs[1];
                    allRootDeptInfo[2] = destObjs[2];
                    allRootDeptInfo[3] = destObjs[3];
                }

            }
        });
    }


    /**
     * Its result is the reply status, or 0 when no rule came back. onPostExecute compares it with
     * 200.
     */
    class UserCreateAsyncTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... integers) {
            Response response = new Response();
            getUserCreateRoomLimit(response);// 获取用户创建会议权限信息
            return (Integer) response.result;
        }

        @Override
        protected void onPostExecute(Integer responseResult) {
            // A fragment left before the reply came is detached and can show nothing more.
            if (!isAdded()) return;
            super.onPostExecute(responseResult);
            if (200 == responseResult) {
                // Read from userRule, which the callback replaced only on a 200 reply that carried
                // a rule.
                if (userRule.getCanMt() == 1) {// 视频会议权限
                    isStartAuth = true;
                }
                // Mode 1 shows the outer tab. Any other mode leaves its visibility as the layout
                // set it.
                if (userRule.getMtLimitMode() == 1) {// 可见范围 【0内部可见，1外部可见】,应该显示外部tab
                    org_constact_outer.setVisibility(View.VISIBLE);//外部可见
                }
            } else {
                // Any result other than 200, including 0 when no rule came back, shows the same
                // failure dialog.
                String sourceError = getString(R.string.get_data_from_fail);
                CommonUtil.showInfoDialog(mContext, sourceError);
            }
        }
    }

    /**
     * Synchronized on the fragment, so two calls never run at the same time on one instance.
     */
    private synchronized void getUserCreateRoomLimit(final Response response) {

        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.api_method_org_user_cancmt;
        request.jsonParser = new UserRuleParser();

        request.requestDataMap = new TreeMap<>();
        request.requestDataMap.put("userId", userId + "");

        SOAServiceUtils utils = new SOAServiceUtils();
        utils.<UserRule>getDataFromServer(request, new SOAServiceUtils.DataCallback<UserRule>() {
            @Override
            public void processData(UserRule userRule, int status, String info) {
                // This runs on the worker thread, so a failure is only recorded here (no rule
                // counts as one) and onPostExecute shows it. userRule is replaced only on a
                // non-null 200 reply. Otherwise the default UserRule stays.
                response.result = status;
                if (userRule == null) {
                    response.result = 0;
                } else {
                    if (status == 200) {
                        OrgContactFatherMeetingFragment.this.userRule = userRule;
                    }
                }
            }
        });

    }


    /**
     * Hides the bar without changing its texts or tag; the next setButton call decides its
     * visibility again.
     */
    public void hideButton() {
        ll_org_contact.setVisibility(View.GONE);
    }

    /**
     * An item is ticked when its id is a key of the map. Items already ticked stay ticked, since
     * nothing here unticks them.
     */
    public void initSelect() {
        // 初始化所选中的联系人
        setButton();
        for (OrgContact orgContact : innerRootList) {
            if (checkRecordsMap.containsKey(orgContact.id)) {
                orgContact.isChecked = true;
            }
        }
        for (OrgContact orgContact : outRootList) {
            if (checkRecordsMap.containsKey(orgContact.id)) {
                orgContact.isChecked = true;
            }
        }
        for (OrgContact orgContact : nearRootList) {
            if (checkRecordsMap.containsKey(orgContact.id)) {
                orgContact.isChecked = true;
            }
        }
        // Runs again once the loops are done, so the bar matches the map after the ticks are
        // restored.
        setButton();
    }

}
