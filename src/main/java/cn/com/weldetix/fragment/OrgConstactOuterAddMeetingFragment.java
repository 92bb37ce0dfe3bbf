/*
 * Lets the user add or edit one outside contact from the meeting flow and saves it to the server.
 * The father fragment is found under the tag "OrgContactMeetingActivity", and its title and back
 * views are set up directly rather than through a title bar object. A contact passed to the
 * constructor selects edit mode, with position marking its entry in the father's outRootList; no
 * contact selects add mode. The button validates both fields and starts EditOutConstact, which
 * calls EditOutConstactFromServer and, on a saved reply, updates outRootList and calls
 * getFragmentOuter and setButton on the father.
 */
package cn.com.weldetix.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.weldetix.parser.JsonParser;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.utils.StringUtils;
import cn.com.weldetix.view.LoadingView;
import cn.com.weldetix.vo.OrgContact;

import com.rennonix.android.ActiveMeeting7.R;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgConstactOuterAddMeetingFragment extends Fragment implements
        View.OnClickListener {
    private Context mContext;
    private View mBaseView;
    Button org_contact_outer_btn;
    private EditText org_contact_outer_name;
    private EditText org_contact_outer_num;
    private SharedPreferences sp;
    private int userId = 0;
    private LoadingView mLoadingView;
    private OrgContact orgContact;
    private OrgContactFatherMeetingFragment orgContactFatherMeetingFragment;
    /**
     * Index of the edited entry in the father's outRootList; unused in add mode.
     */
    private int position = 0;

    public OrgConstactOuterAddMeetingFragment() {
    }

    /**
     * With a null orgContact the form opens empty in add mode. With a contact it opens prefilled,
     * and position must still point at that contact when the reply arrives.
     */
    public OrgConstactOuterAddMeetingFragment(OrgContact orgContact, int position) {
        this.orgContact = orgContact;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_org_contact_add, null);

        // Order matters here: initData needs both the father reference and the bound EditTexts.
        getOrgFatherFragment();
        findView();
        initData();

        return mBaseView;
    }

    private void initData() {
        sp = SpUtil.getSharePerference(mContext);
        // With no stored id, userId stays 0 and is sent as uid "0".
        userId = sp.getInt("userId", 0);

        if (orgContact != null) {
            org_contact_outer_name.setText(orgContact.nickname);
            org_contact_outer_num.setText(orgContact.contact);
        }

        initTitle();
        orgContactFatherMeetingFragment.hideButton();
    }

    private void initTitle() {

        // The father's title view is made visible and given the add or edit title, chosen by
        // whether orgContact is null.
        orgContactFatherMeetingFragment.title.setVisibility(View.VISIBLE);
        if (orgContact == null) {
            orgContactFatherMeetingFragment.title.setText(R.string.contact_org_add_title);
        } else {
            orgContactFatherMeetingFragment.title.setText(R.string.contact_org_edit_title);
        }
        // The father's back view gets this fragment's listener, replacing whatever listener it had
        // before.
        orgContactFatherMeetingFragment.back.setOnClickListener(comeBackClickListener);

        orgContactFatherMeetingFragment.back.setVisibility(View.VISIBLE);
    }

    /**
     * Going back calls the same father methods as a successful save but leaves outRootList as it
     * was.
     */
    private View.OnClickListener comeBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            orgContactFatherMeetingFragment.getFragmentOuter();
            orgContactFatherMeetingFragment.setButton();
        }
    };

    public void findView() {
        org_contact_outer_name = (EditText) mBaseView
                .findViewById(R.id.org_contact_outer_name);
        org_contact_outer_num = (EditText) mBaseView
                .findViewById(R.id.org_contact_outer_num);

        org_contact_outer_btn = (Button) mBaseView
                .findViewById(R.id.org_contact_outer_btn);

        mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading);

        org_contact_outer_btn.setOnClickListener(this);
    }

    private void getOrgFatherFragment() {
        // The tag must match the one used when the father fragment was added; a null result makes
        // initData throw on title.
        orgContactFatherMeetingFragment = (OrgContactFatherMeetingFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag(
                        "OrgContactMeetingActivity");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.org_contact_outer_btn:
                // Blank checks use trimmed text, so a field of only spaces is rejected with its
                // own tip; the name is checked before the number, so only the first empty field is
                // reported.
                if (StringUtils.isBlank(org_contact_outer_name.getText()
                        .toString().trim())) {
                    CommonUtil.showInfoDialog(mContext,
                            getString(R.string.org_contact_tip_username_null));
                    return;
                }
                if (StringUtils.isBlank(org_contact_outer_num.getText()
                        .toString().trim())) {
                    CommonUtil.showInfoDialog(mContext,
                            getString(R.string.org_contact_tip_usernum_null));
                    return;
                }
                EditOutConstact editOutConstact = new EditOutConstact(mLoadingView);
                editOutConstact.execute(0);
                break;
        }
    }

    class EditOutConstact extends AsyncTaskBase {
        /**
         * Holding name and contact on the task ties the stored values to the request that was
         * sent, not to later edits of the fields.
         */
        JSONObject result_json = new JSONObject();
        String name = "";
        String contact = "";

        public EditOutConstact(LoadingView loadview) {
            super(loadview);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Response response = new Response();
            JSONArray result = new JSONArray();
            name = org_contact_outer_name.getText().toString();
            contact = org_contact_outer_num.getText().toString();
            // Status and body come back through the callback into response and result, which are
            // read right after this call returns; only the first object in result is used.
            EditOutConstactFromServer(result, name, contact, response);
            if (result.length() > 0) {
                try {
                    result_json = result.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return response.status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A transport status other than 200 shows the fetch failure dialog. Otherwise the
            // body's "return" code decides: 200 saves locally, 400 reports an existing contact,
            // and any other code shows the network error.
            if (result == 200) {
                try {
                    // With no body, result_json is still the empty object. getInt then throws, and
                    // the catch below shows the network error dialog.
                    int _return = result_json.getInt("return");
                    if (_return == 200) {
                        // Adding appends a new OrgContact whose id is the server's rtId. Editing
                        // overwrites nickname and contact of the entry at position and keeps its
                        // id.
                        if (orgContact == null) {
                            int rtId = result_json.getInt("rtId");
                            // This local hides the orgContact field, which remains null in add
                            // mode.
                            OrgContact orgContact = new OrgContact();
                            orgContact.id = rtId;
                            orgContact.nickname = name;
                            orgContact.contact = contact;
                            orgContactFatherMeetingFragment.outRootList.add(orgContact);
                        } else {
                            orgContactFatherMeetingFragment.outRootList.get(position).nickname = name;
                            orgContactFatherMeetingFragment.outRootList.get(position).contact = contact;
                        }
                        orgContactFatherMeetingFragment.getFragmentOuter();
                        orgContactFatherMeetingFragment.setButton();

                    } else if (_return == 400) {
                        CommonUtil.showInfoDialog(mContext,
                                getString(R.string.org_contact_tip_user_exist));
                    } else {
                        CommonUtil.showInfoDialog(mContext,
                                getString(R.string.net_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.showInfoDialog(mContext,
                            getString(R.string.net_error));
                }
            } else {
                CommonUtil.showInfoDialog(mContext,
                        getString(R.string.get_data_from_fail));
            }
        }
    }

    /**
     * Assembles the edit request with uid, name and contact, plus id in edit mode. Since the map
     * is a TreeMap, an edit sends its keys in the order contact, id, name, uid.
     */
    private void EditOutConstactFromServer(final JSONArray result,
                                           String name, String contact, final Response response) {
        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.api_method_contacts_org_edit;
        request.jsonParser = new JsonParser();
        TreeMap<String, Object> requestDataMap = new TreeMap<String, Object>();
        request.requestDataMap = requestDataMap;

        requestDataMap.put("uid", userId + "");
        requestDataMap.put("name", name);
        requestDataMap.put("contact", contact);
        // The presence of id is what marks a request as an edit of an existing contact rather than
        // an add.
        if (orgContact != null)
            requestDataMap.put("id", orgContact.id + "");

        SOAServiceUtils loginService = new SOAServiceUtils();
        loginService.getDataFromServer(request,
                new SOAServiceUtils.DataCallback<JSONObject>() {
                    @Override
                    public synchronized void processData(JSONObject response1,
                                                         int status, String errorMsg) {
                        response.info = errorMsg;
                        response.status = status;
                        if (response1 != null) {
                            result.put(response1);
                        }
                    }
                });
    }
}
