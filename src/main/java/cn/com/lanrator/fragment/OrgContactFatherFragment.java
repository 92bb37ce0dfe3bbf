/*
 * Shows an organisation contact picker that swaps a content frame between inner, outer and nearby
 * contact lists and gathers the user's picks in checkRecordsMap, keyed by contact id. onCreateView
 * binds the views and draws the bottom bar. It then starts two background loads: one for the
 * user's room rules, and one for the root department name and three root contact lists, after
 * which the inner list fragment is shown. Callers and child fragments share state through the
 * public checkRecordsMap, its backup and the setter flags, which the first setButton call reads.
 * Confirm either finishes the activity or starts CreateOrgRoomActivity with a copy of the picks.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.parser.DepartRootParse;
import cn.com.lanrator.parser.UserRuleParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.UserRule;

import com.bravino.android.ActiveMeeting7.CreateOrgRoomActivity;
import com.bravino.android.ActiveMeeting7.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrgContactFatherFragment extends Fragment {

    private Context mContext;
    private LoadingView mLoadingView;
    private View mBaseView;

    private FrameLayout fl_org_contact;
    private LinearLayout ll_org_contact;
    public TitleBarView mTitleBarView;

    private SharedPreferences sp;


    private Button org_selectCancel;
    private Button org_select_contact_btn;

    private LinearLayout org_constact;
    private LinearLayout org_constact_outer;
    private LinearLayout org_constact_near;
    LinearLayout org_contact_title_items;
    View org_constact_line1;
    View org_constact_line2;
    View org_constact_line3;

    /**
     * When true, the fragment returns to a caller: cancel restores the backup and finishes, and
     * confirm finishes instead of opening room creation.
     */
    private boolean isFromCreatContact = false;
    private boolean isFromCreateOrgRoomComeBack = false;
    /**
     * Contact ids handed to the inner list fragment to pre-check when coming back from room
     * creation.
     */
    private ArrayList<Integer> goToCreateRoomList = new ArrayList<Integer>();

    private OrgConstactFragment orgConstactFragment;
    private OrgConstactOuterFragment constactOuterFragment;
    private OrgConstactNearFragment constactNearFragment;
    private OrgConstactOuterAddFragment constactOuterAddFragment;
    /**
     * Read from preferences in findView, 0 when absent, and sent as a string by both requests.
     */
    private int userId = 0;
    private boolean isCreatScreenRoom = false;
    private boolean isFromCreateGoToInvite = false;
    private int mFromGoOnInviteRoomId = 0;
    String rootDeptName="";
    List<OrgContact> innerRootList = new ArrayList<OrgContact>();
    List<OrgContact> outRootList = new ArrayList<OrgContact>();
    List<OrgContact> nearRootList = new ArrayList<OrgContact>();
    final int bottomHeight = 90;
    private int roomUserCount;


    /**
     * Picks keyed by contact id; initSelect and clearCheckData match them against the root lists,
     * and setButton shows their count. checkRecordsMapBack holds the entries given through
     * setCheckRecordsMap so cancel in select mode can put them back.
     */
    public Map<Integer, OrgContact> checkRecordsMap = new HashMap<Integer, OrgContact>();
    public Map<Integer, OrgContact> checkRecordsMapBack = new HashMap<Integer, OrgContact>();
    /**
     * isStartAuth is set when the rules reply has canMt 1; isReloadOk is false from the root
     * task's construction until its onPostExecute has applied the results.
     */
    public boolean isStartAuth = false;
    public boolean isReloadOk = true;


    private UserRule userRule = new UserRule();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.imm_fragment_org_contact_father, null);
        // findView must run first: it loads sp and userId, which both requests send, and binds the
        // views that setButton writes to.
        findView();
        setButton();
        // The rules reply only changes flags and the outer tab's visibility, while the root reply
        // fills the lists and shows the first list fragment.
        new UserCreateAsyncTask().execute(0);
        new ConstacRoottAsyncTask(mLoadingView).execute(1);
        return mBaseView;
    }


    /**
     * Each tap on a tab builds a new child fragment instance for that tab rather than reusing the
     * earlier one.
     */
    private View.OnClickListener orgMenuClickListene = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.imm_org_constact) {
                getFragment();
            } else if (viewId == R.id.imm_org_constact_outer) {
                getFragmentOuter();
            } else if (viewId == R.id.imm_org_constact_near) {
                getFragmentNear();
            }
        }
    };
    private void getFragment() {
        // Tab 1's underline is drawn only when the saved "join_et_server1" address contains this
        // host text at an index above 0; otherwise setItemLine(0) hides the whole tab strip. An
        // address that starts with the text gives index 0, so the strip is hidden.
        if(sp.getString("join_et_server1", "").indexOf("vendor-host.example")>0) {
            setItemLine(1);
        }else{
            setItemLine(0);
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        orgConstactFragment = new OrgConstactFragment();
        // Coming back from room creation, the new fragment gets the flag and the ids in
        // goToCreateRoomList to pre-check.
        if (isFromCreateOrgRoomComeBack) {
            orgConstactFragment.setComeFromCreateOrgRoomComeBack(isFromCreateOrgRoomComeBack);
            orgConstactFragment.setExistCheckList(goToCreateRoomList);
        }
        ft.replace(R.id.imm_fl_org_content, orgConstactFragment, "OrgConstactFragment");
        // The first load finds the frame empty and pushes no back stack entry, so Back from the
        // first list cannot reveal an empty frame; later replacements can be popped.
        if (getFragmentManager().findFragmentById(R.id.imm_fl_org_content) != null) {
            ft.addToBackStack("OrgFatherContact");
        }
        // This method also runs from the root task's onPostExecute, and commitAllowingStateLoss
        // does not throw if the activity's state was already saved.
        ft.commitAllowingStateLoss();

    }

    /**
     * Unlike getFragment, this always pushes a back stack entry and uses commit, which throws if
     * called after the state is saved.
     */
    public void getFragmentOuter() {
        setItemLine(2);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        constactOuterFragment = new OrgConstactOuterFragment();
        ft.replace(R.id.imm_fl_org_content, constactOuterFragment, "OrgConstactOuterFragment");
        ft.addToBackStack("OrgFatherContact");
        ft.commit();

    }

    public void getFragmentNear() {
        setItemLine(3);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        constactNearFragment = new OrgConstactNearFragment();
        ft.replace(R.id.imm_fl_org_content, constactNearFragment, "OrgConstactNearFragment");
        ft.addToBackStack("OrgFatherContact");
        ft.commit();
    }

    /**
     * Key 0 hides the tab strip while the add form for the given contact is shown; goType is
     * passed through unchanged.
     */
    public void getFragmentOuterAdd(OrgContact user, int goType) {
        setItemLine(0);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        constactOuterAddFragment = new OrgConstactOuterAddFragment(user,goType);
        ft.replace(R.id.imm_fl_org_content, constactOuterAddFragment, "constactOuterAddFragment");
        ft.addToBackStack("OrgFatherContact");
        ft.commit();
    }

    private void findView() {
        sp = SpUtil.getSharePerference(mContext);
        userId =  sp.getInt("userId", 0);
        mLoadingView = (LoadingView) mBaseView.findViewById(R.id.imm_loading);
        fl_org_contact = (FrameLayout) mBaseView.findViewById(R.id.imm_fl_org_content);
        ll_org_contact = (LinearLayout) mBaseView.findViewById(R.id.imm_ll_org_contact);
        org_selectCancel = (Button) mBaseView.findViewById(R.id.imm_org_selectcancel);
        org_select_contact_btn = (Button) mBaseView.findViewById(R.id.imm_org_select_contact_btn);
        org_constact = (LinearLayout) mBaseView.findViewById(R.id.imm_org_constact);
        org_constact_outer = (LinearLayout) mBaseView.findViewById(R.id.imm_org_constact_outer);
        org_constact_near = (LinearLayout) mBaseView.findViewById(R.id.imm_org_constact_near);
        mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.imm_title_bar);
        org_constact_line1 = (View) mBaseView.findViewById(R.id.imm_org_constact_line1);
        org_constact_line2 = (View) mBaseView.findViewById(R.id.imm_org_constact_line2);
        org_constact_line3 = (View) mBaseView.findViewById(R.id.imm_org_constact_line3);
        org_contact_title_items = (LinearLayout) mBaseView.findViewById(R.id.imm_org_contact_title_items);


        org_constact.setOnClickListener(orgMenuClickListene);
        org_constact_outer.setOnClickListener(orgMenuClickListene);
        org_constact_near.setOnClickListener(orgMenuClickListene);
        org_selectCancel.setOnClickListener(orgSelectCancelListener);
        org_select_contact_btn.setOnClickListener(orgSelectBtnListener);
    }

    private View.OnClickListener orgSelectCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // setButton sets this tag: 1 in select mode, 2 otherwise; any other value does
            // nothing.
            int tag = (int) (Integer) v.getTag();
            if (tag == 1) {
                // Drops the picks made here and restores the entries captured by
                // setCheckRecordsMap, so the caller sees its original selection in the shared map,
                // then closes the activity.
                if (isFromCreatContact) {
                    checkRecordsMap.clear();

                    checkRecordsMap.putAll(checkRecordsMapBack);
                    OrgContactFatherFragment.this.getActivity().finish();
                } else {
                    setButton();
                }
            } else if (tag == 2) {
                // Clears the local picks, then asks each child fragment created so far to clear
                // its own marks; a null field means that tab was never opened.
                clearCheckData();
                if (orgConstactFragment != null) {
                    orgConstactFragment.clearCheckData();
                }
                if (constactOuterFragment != null) {
                    constactOuterFragment.clearCheckData();
                }
                if (constactNearFragment != null) {
                    constactNearFragment.clearCheckData();
                }
            }
        }
    };

    private View.OnClickListener orgSelectBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Select mode with invite restores the backup entries and finishes even with nothing
            // new picked; select mode without invite needs at least one pick, else only a toast
            // appears; outside select mode, room creation is opened.
            if (isFromCreatContact) {
                if (isFromCreateGoToInvite) {
                    checkRecordsMap.putAll(checkRecordsMapBack);
                    OrgContactFatherFragment.this.getActivity().finish();

                } else {
                    if (checkRecordsMap.size() == 0) {
                        CommonUtil.showToast(mContext, getString(R.string.imm_create_org_room_select_user_hint), Toast.LENGTH_SHORT);
                    } else {
                        OrgContactFatherFragment.this.getActivity().finish();
                    }
                }
            } else {
                goToCreateRoomActivity();
            }
        }
    };

    /**
     * Empties the picks, lets setButton relabel or hide the bar, and clears isChecked on every
     * contact of the three root lists.
     */
    private void clearCheckData() {
        checkRecordsMap.clear();
        setButton();

        for (OrgContact user : innerRootList) {
            if (user.isChecked) {
                user.isChecked = false;
            }
        }
        for (OrgContact user : outRootList) {
            if (user.isChecked) {
                user.isChecked = false;
            }
        }
        for (OrgContact user : nearRootList) {
            if (user.isChecked) {
                user.isChecked = false;
            }
        }
    }

    /**
     * Key 0 hides the tab strip; keys 1 to 3 show it with only the matching underline. The strip
     * is made visible first so a tab key undoes an earlier 0; other keys only show the strip.
     */
    public void setItemLine(int key) {
        org_contact_title_items.setVisibility(View.VISIBLE);
        switch (key) {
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
            default:
                break;
        }
    }


    /**
     * The picks are copied into a new map before clearCheckData empties checkRecordsMap, so the
     * extra still carries them. isCreatScreenRoom comes from the rules reply. The hosting activity
     * is then finished, so Back does not return here.
     */
    public void goToCreateRoomActivity() {
        Intent intent = new Intent(mContext, CreateOrgRoomActivity.class);
        intent.putExtra("imm.is.from.org.contact", true);
        Map<Integer, OrgContact> bundlecheckRecordsSend = new HashMap<Integer, OrgContact>();
        bundlecheckRecordsSend.putAll(checkRecordsMap);
        intent.putExtra("imm.create.org_room.info_user", (Serializable) bundlecheckRecordsSend);
        clearCheckData();
        hideButton();
        intent.putExtra("isCreatScreenRoom", isCreatScreenRoom);

        startActivity(intent);
        OrgContactFatherFragment.this.getActivity().finish();
    }

    /**
     * With roomUserCount 5, picking stays allowed while fewer than 5 are checked: 4 picks give
     * true, 5 give false; 0 or less means no limit.
     */
    public boolean isAllowSelect() {
        if (roomUserCount > 0) {
            if (checkRecordsMap.size() >= roomUserCount) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Returns a new map holding incomeData's entries, or an empty map for null, so the caller can
     * change the result without touching the input.
     */
    public Map<Integer, String> getCheckContactMap(Map<Integer, String> incomeData) {
        Map<Integer, String> data = new HashMap<Integer, String>();
        if (incomeData != null) {
            data.putAll(incomeData);
        }

        return data;
    }

    /**
     * Returns "" whenever CommonUtil.isBlank reports the name blank.
     */
    public String getRootDeptName() {
        if(!CommonUtil.isBlank(rootDeptName)){
            return rootDeptName;
        }
        return "";
    }

    public void setComeFromCreateOrgRoomComeBack(boolean isFromCreateOrgRoomComeBack) {
        this.isFromCreateOrgRoomComeBack = isFromCreateOrgRoomComeBack;
    }

    public void setComeFromSelect(boolean isFromCreatContact) {
        this.isFromCreatContact = isFromCreatContact;
    }

    public void setFromCreateGoToInvite(boolean isFromCreateGoToInvite) {
        this.isFromCreateGoToInvite = isFromCreateGoToInvite;
    }

    public void setFromCreateGoToInviteRoomId(int roomId) {
        this.mFromGoOnInviteRoomId = roomId;
    }

    /**
     * Uses the caller's map object itself, so picks made here show up in the caller's map; the
     * entries present now are also copied into checkRecordsMapBack for cancel to restore. Repeated
     * calls add to the backup without clearing it.
     */
    public void setCheckRecordsMap(Map<Integer, OrgContact> goToCheckRecordsMap) {
        checkRecordsMap = goToCheckRecordsMap;
        checkRecordsMapBack.putAll(checkRecordsMap);
    }

    /**
     * An empty list is ignored and the earlier ids are kept; otherwise the old list is cleared and
     * the caller's list object is used from then on.
     */
    public void setIsFromCreateRoomCheckList(ArrayList<Integer> goToCreateRoomList) {
        if (goToCreateRoomList.size() > 0) {
            this.goToCreateRoomList.clear();
            this.goToCreateRoomList = goToCreateRoomList;
        }
    }

    /**
     * In select mode, cancel gets the come-back label and tag 1, and the bar is always shown with
     * 50 dp of bottom padding on the frame. The confirm label reads invite or create, with the
     * count appended when above 0: 3 picks give the label + "（3）" + the person word. Otherwise
     * cancel gets tag 2, and the bar shows only with at least one pick; hiding it removes the
     * padding.
     */
    public void setButton() {
        int count = checkRecordsMap.size();
        if (isFromCreatContact) {
            org_selectCancel.setText(getString(R.string.imm_org_create_room_comeback));
            org_selectCancel.setTag(1);
            if (count >= 0) {
                ll_org_contact.setVisibility(View.VISIBLE);
                fl_org_contact.setPadding(0, 0, 0, CommonUtil.dipTopx(mContext, 50.0F));
                if (count == 0) {
                    if (isFromCreateGoToInvite) {
                        org_select_contact_btn.setText(getString(R.string.imm_create_room_list_item_invite));
                    } else {
                        org_select_contact_btn.setText(getString(R.string.imm_org_contact_goto_create));
                    }
                } else {
                    String btnString = "";
                    if (isFromCreateGoToInvite) {
                        btnString = getString(R.string.imm_create_room_list_item_invite) + "（" + count + "）" + getString(R.string.imm_person);
                    } else {
                        btnString = getString(R.string.imm_org_contact_goto_create) + "（" + count + "）" + getString(R.string.imm_person);
                    }
                    org_select_contact_btn.setText(btnString);
                }
            }
        } else {
            org_selectCancel.setText(getString(R.string.imm_cancel));
            org_selectCancel.setTag(2);
            if (count > 0) {
                ll_org_contact.setVisibility(View.VISIBLE);
                fl_org_contact.setPadding(0, 0, 0, CommonUtil.dipTopx(mContext, 50.0F));
                String btnString = getString(R.string.imm_btn_confirm) + "（" + count + "）" + getString(R.string.imm_person);
                org_select_contact_btn.setText(btnString);
            } else {
                ll_org_contact.setVisibility(View.GONE);
                fl_org_contact.setPadding(0, 0, 0, 0);
            }
        }
    }

    public void hideButton() {
        ll_org_contact.setVisibility(View.GONE);
    }


    /**
     * Sends the userId to the root department method, parsed by DepartRootParse. The callback
     * stores status and info in response and, when objects is non-null, copies its first four
     * entries into allRootDeptInfo in the order onPostExecute reads them: name, then inner, outer
     * and near lists. With null objects, the slots keep their earlier values, which are null for a
     * new task.
     */
    private void getConstactRootFromServer(final Object[] allRootDeptInfo, final Response response) {
        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.imm_api_method_contacts_depart_root_get;
        request.jsonParser = new DepartRootParse();
        request.requestDataMap = new TreeMap<String, String>();
        request.requestDataMap.put("userId", userId + "");
        SOAServiceUtils soaService = new SOAServiceUtils();
        soaService.getDataFromServer(request, new SOAServiceUtils.DataCallback<Object[]>() {
            @Override
            public synchronized void processData(Object[] objects, int result, String info) {
                response.info = info;
                response.status = result;
                if (objects != null) {
                    allRootDeptInfo[0] = objects[0];
                    allRootDeptInfo[1] = objects[1];
                    allRootDeptInfo[2] = objects[2];
                    allRootDeptInfo[3] = objects[3];
                }
            }
        });
    }

    class ConstacRoottAsyncTask extends AsyncTaskBase {

        /**
         * Each task owns a fresh four-slot array, so one load's results are never mixed with
         * another's.
         */
        Object[] allOrgRootInfo = new Object[4];

        public ConstacRoottAsyncTask(LoadingView loadingView) {
            super(loadingView);
            isReloadOk = false;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Response response = new Response();
            getConstactRootFromServer(allOrgRootInfo, response);
            // Returns whatever status the callback has stored in response by the time
            // getConstactRootFromServer returns.
            return response.status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A fragment left before the reply came is detached and can show nothing more.
            if (!isAdded()) return;
            rootDeptName = (String) allOrgRootInfo[0];
            // The old lists are emptied before the references are swapped; a null slot becomes an
            // empty list, so the loops in initSelect and clearCheckData never meet null.
            innerRootList.clear();
            outRootList.clear();
            nearRootList.clear();
            innerRootList = (List<OrgContact>) allOrgRootInfo[1];
            outRootList = (List<OrgContact>) allOrgRootInfo[2];
            nearRootList = (List<OrgContact>) allOrgRootInfo[3];

            if (innerRootList == null) {
                innerRootList = new ArrayList<>();
            }
            if (outRootList == null) {
                outRootList = new ArrayList<>();
            }
            if (nearRootList == null) {
                nearRootList = new ArrayList<>();
            }
            // Picks passed in before loading are applied to the new contact objects' isChecked
            // flags before any list fragment shows them.
            if (checkRecordsMap.size() > 0) {
                initSelect();
            }
            super.onPostExecute(result);
            // The inner list is shown only once the lists are in place. The strip's visibility is
            // then set again with the same host test that getFragment uses.
            getFragment();
            isReloadOk = true;
            if(sp.getString("join_et_server1", "").indexOf("vendor-host.example")>0) {
                org_contact_title_items.setVisibility(View.VISIBLE);
            }else{
                org_contact_title_items.setVisibility(View.GONE);
            }
        }
    }

    class UserCreateAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            Response response = new Response();
            getUserCreateRoomLimit(response);
            // The code is 200 on success, the server's code on failure, and 0 when no rule bean
            // came back.
            return (Integer) response.result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A fragment left before the reply came is detached and can show nothing more.
            if (!isAdded()) return;
            super.onPostExecute(result);
            // On 200, canMt 1 sets isStartAuth, mtLimitMode 1 reveals the outer tab, and
            // canMixScreen 1 decides isCreatScreenRoom. isStartAuth and the outer tab are not
            // reset here when the values are not 1. Any other code shows an error dialog.
            if (200 == result) {
                if (userRule.getCanMt() == 1) {
                    isStartAuth = true;
                }
                if (userRule.getMtLimitMode() == 1) {
                    org_constact_outer.setVisibility(View.VISIBLE);
                }
                if (userRule.getCanMixScreen() == 1) {
                    isCreatScreenRoom = true;
                } else {
                    isCreatScreenRoom = false;
                }
            } else {
                CommonUtil.showInfoDialog( mContext, getString(R.string.imm_get_data_from_fail));
            }
        }
    }

    /**
     * Sends the userId to the user-rule method, parsed by UserRuleParser; the method holds the
     * fragment's monitor while it runs.
     */
    private synchronized void getUserCreateRoomLimit(final Response response) {
        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.imm_api_method_org_user_cancmt;
        request.jsonParser = new UserRuleParser();
        request.requestDataMap = new TreeMap<String, String>();
        request.requestDataMap.put("userId", userId + "");
        SOAServiceUtils soaService = new SOAServiceUtils();
        soaService.getDataFromServer(request, new SOAServiceUtils.DataCallback<UserRule>() {
            @Override
            public void processData(UserRule bean, int result, String info) {
                // This runs on the worker thread, so a failure is only recorded here (no rule
                // counts as one) and onPostExecute shows it. userRule is replaced only on code 200
                // with a bean; otherwise it keeps its earlier or default rule.
                response.result = result;
                if (null == bean) {
                    response.result = 0;
                } else {
                    if (result == 200) {
                        userRule = bean;
                    }
                }
            }
        });
    }

    /**
     * Marks each root contact whose id is a key in checkRecordsMap as checked, so lists opened
     * afterwards show the earlier picks; setButton redraws the bar with the current count.
     */
    public void initSelect(){

        setButton();

        for (OrgContact user : innerRootList) {
            if (checkRecordsMap.containsKey(user.id)) {
                user.isChecked = true;
            }
        }
        for (OrgContact user : outRootList) {
            if (checkRecordsMap.containsKey(user.id)) {
                user.isChecked = true;
            }
        }
        for (OrgContact user : nearRootList) {
            if (checkRecordsMap.containsKey(user.id)) {
                user.isChecked = true;
            }
        }
        setButton();
    }

}
