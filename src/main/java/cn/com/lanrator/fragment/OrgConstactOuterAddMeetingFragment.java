/*
 * Meeting-screen form that adds or edits one external contact, sends it to the server and updates
 * OrgContactFatherMeetingFragment's outRootList. onCreateView looks up the parent under the
 * "OrgContactMeetingActivity" tag, binds the views, fills them from orgContact and takes over the
 * parent's title and back views. The submit button validates both fields and runs EditOutConstact,
 * which sends the request through EditOutConstactFromServer in the background and applies the
 * reply afterwards. A null orgContact means add; otherwise the entry at position is edited.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import cn.com.lanrator.parser.JsonParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.bravino.android.ActiveMeeting7.R;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议界面外部联系人编辑界面
 */
public class OrgConstactOuterAddMeetingFragment extends Fragment implements View.OnClickListener {
	private View mBaseView;
	private Context mContext;
	private OrgContact orgContact;// 要编辑的联系人，为空时为新增
	private EditText org_contact_outer_name;
	private EditText org_contact_outer_num;
	Button org_contact_outer_btn;
	private OrgContactFatherMeetingFragment orgContactFatherMeetingFragment;
	private SharedPreferences sp;
	/**
	 * Comes from the stored "userId" preference, 0 when absent, and is sent as "uid".
	 */
	private int userId = 0;
	private LoadingView mLoadingView;
	/**
	 * List index overwritten on a successful edit; ignored when adding.
	 */
	private int position = 0;

	public OrgConstactOuterAddMeetingFragment(){
	}

	/**
	 * Edit mode: position must point at this contact in the parent's outRootList, since the reply
	 * handler writes there.
	 */
	public OrgConstactOuterAddMeetingFragment(OrgContact orgContact, int position){
		this.orgContact = orgContact;
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.imm_fragment_org_contact_add, null);
		// The parent lookup has to come first, because initData and initTitle dereference
		// orgContactFatherMeetingFragment.
		getOrgFatherFragment();
		findView();
		initData();
		return mBaseView;
	}

	private void initData() {
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		if (orgContact != null) {
			org_contact_outer_name.setText(orgContact.nickname);
			org_contact_outer_num.setText(orgContact.contact);
		}
		initTitle();
		orgContactFatherMeetingFragment.hideButton();
	}

	/**
	 * 设置标题栏文字
	 */
	private void initTitle() {
		// Unlike a title bar object, the parent's plain title and back views are set directly, and
		// both are made visible here.
		orgContactFatherMeetingFragment.title.setVisibility(View.VISIBLE);
		if (orgContact == null) {
			orgContactFatherMeetingFragment.title
					.setText(R.string.imm_contact_org_add_title);
		} else {
			orgContactFatherMeetingFragment.title
					.setText(R.string.imm_contact_org_edit_title);
		}
		// The back view gets this fragment's listener, replacing whatever listener it had before.
		orgContactFatherMeetingFragment.back
				.setOnClickListener(comeBackClickListener);
		orgContactFatherMeetingFragment.back.setVisibility(View.VISIBLE);
	}

	/**
	 * 标题栏返回按钮
	 */
	private View.OnClickListener comeBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Returns to the outer list without a request; the same two parent calls follow a
			// successful save.
			orgContactFatherMeetingFragment.getFragmentOuter();
			orgContactFatherMeetingFragment.setButton();
		}
	};

	public void findView() {
		org_contact_outer_name = (EditText) mBaseView
				.findViewById(R.id.imm_org_contact_outer_name);
		org_contact_outer_num = (EditText) mBaseView
				.findViewById(R.id.imm_org_contact_outer_num);
		org_contact_outer_btn = (Button) mBaseView
				.findViewById(R.id.imm_org_contact_outer_btn);
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.imm_loading);
		org_contact_outer_btn.setOnClickListener(this);
	}

	private void getOrgFatherFragment() {
		orgContactFatherMeetingFragment = (OrgContactFatherMeetingFragment) getActivity()
				.getSupportFragmentManager()
				.findFragmentByTag("OrgContactMeetingActivity");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imm_org_contact_outer_btn) {
			// Both fields must hold non-blank text after trimming; each failure shows its own
			// dialog and returns before any task is created.
			if (StringUtils.isBlank(org_contact_outer_name.getText().toString()
					.trim())) {
				CommonUtil.showInfoDialog(mContext,
						getString(R.string.imm_org_contact_tip_username_null));
				return;
			}
			if (StringUtils.isBlank(org_contact_outer_num.getText().toString()
					.trim())) {
				CommonUtil.showInfoDialog(mContext,
						getString(R.string.imm_org_contact_tip_usernum_null));
				return;
			}
			EditOutConstact editOutConstact = new EditOutConstact(mLoadingView);
			editOutConstact.execute(0);
		}
	}


	class EditOutConstact extends AsyncTaskBase {
		JSONObject result_json = new JSONObject();
		String name = "";
		String contact = "";
		public EditOutConstact(LoadingView mLoadingView) {
			super(mLoadingView);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			JSONArray result = new JSONArray();
			// Saved on the task, so onPostExecute uses the same name and number that went into the
			// request.
			name = org_contact_outer_name.getText()
					.toString();
			contact = org_contact_outer_num.getText()
					.toString();
			// 提交到服务器
			EditOutConstactFromServer(result,name, contact, response);
			// If the callback delivered nothing, result_json keeps its empty initial value and the
			// reply handler falls into the JSONException branch.
			if (result.length() > 0) {
				try {
					result_json = result.getJSONObject(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Returned to onPostExecute as res, where only 200 leads to reading the body.
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer res) {
			super.onPostExecute(res);
			if (res == 200) {
				try {
					// An empty result_json makes this throw JSONException, which shows a load
					// failure.
					int returnCode = result_json
							.getInt("return");
					// Only "return" 200 changes the list; 400 means the contact already exists,
					// and any other code shows a network error.
					if (returnCode == 200) {
						if (orgContact == null) {
							// A new entry is appended with the server's "rtId" as its id, so a
							// reply without that key ends in the load-failure dialog instead.
							int rtId = result_json.getInt("rtId");
							OrgContact contact = new OrgContact();
							contact.id = rtId;
							contact.nickname = name;
							contact.contact = this.contact;
							orgContactFatherMeetingFragment.outRootList.add(contact);
						} else {
							// Edit updates the existing object in place, keeping its id and list
							// position.
							orgContactFatherMeetingFragment.outRootList.get(position).nickname = name;
							orgContactFatherMeetingFragment.outRootList.get(position).contact = contact;
						}
						orgContactFatherMeetingFragment.getFragmentOuter();
						orgContactFatherMeetingFragment.setButton();
					} else {
						if (returnCode == 400) {
							CommonUtil.showInfoDialog(mContext, getString(R.string.imm_org_contact_tip_user_exist));
						} else {
							CommonUtil.showInfoDialog(mContext,
									getString(R.string.imm_net_error));
						}
					}
				} catch (JSONException e) {
					// The stack trace is printed and the user also sees the load-failure dialog.
					e.printStackTrace();
					CommonUtil.showInfoDialog(mContext,
							getString(R.string.imm_get_data_from_fail));
				}
			} else {
				// A transport status other than 200 shows the same load-failure dialog as an
				// unreadable body.
				CommonUtil.showInfoDialog(mContext,
						getString(R.string.imm_get_data_from_fail));
			}

		}
	}

	//向服务器提交外部联系人的新增或修改
	private void EditOutConstactFromServer(final JSONArray result, String name,String contact,
										   final Response response) {
		Request request = new Request();
		request.context = mContext;
		// The same API method handles add and edit; the server tells them apart by the presence of
		// "id".
		request.requestUrl = R.string.imm_api_method_contacts_org_edit;
		request.jsonParser = new JsonParser();
		// 组装请求数据
		Map<String, String> requestDataMap = new TreeMap<String, String>();
		request.requestDataMap = requestDataMap;
		requestDataMap.put("uid", "" + userId);
		requestDataMap.put("name", name);
		requestDataMap.put("contact", contact);
		if (orgContact != null){
			// Only in edit mode; without "id" the request is an add.
			requestDataMap.put("id", "" + orgContact.id);
		}
		// Results come back through the shared result and response objects, since this method
		// itself returns nothing; processData fills response's status and info and appends a
		// non-null body.
		SOAServiceUtils.DataCallback<JSONObject> callback = new SOAServiceUtils.DataCallback<JSONObject>() {

			@Override
			public synchronized void processData(JSONObject object,
												 int status, String info) {
				response.info = info;
				response.status = status;
				if (object != null) {
					result.put(object);
				}

			}
		};
		SOAServiceUtils soaServiceUtils = new SOAServiceUtils();
		soaServiceUtils.getDataFromServer(request, callback);
	}
}
