/*
 * Lets the user add a new external contact or edit an existing one, sends the name and number to
 * the server, then updates the parent fragment's list. onCreateView finds the parent
 * OrgContactFatherFragment by tag, binds the views and fills them from orgContact, so the parent
 * must already be registered under that tag. The submit button checks both fields, then runs
 * EditOutConstact: its background step builds the request in EditOutConstactFromServer, and its
 * completion step reads the server reply. A null orgContact means add; a non-null one means edit
 * at the list index held in position.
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
 * 外部联系人编辑界面
 */
public class OrgConstactOuterAddFragment extends Fragment implements View.OnClickListener {
	private View mBaseView;
	private Context mContext;
	private OrgContact orgContact;// 要编辑的联系人，为空时为新增
	private EditText org_contact_outer_name;
	private EditText org_contact_outer_num;
	Button org_contact_outer_btn;
	private OrgContactFatherFragment orgContactFatherFragment;
	private SharedPreferences sp;
	/**
	 * Read from shared preferences in initData and sent as "uid"; it stays 0 when no "userId" is
	 * stored.
	 */
	private int userId = 0;
	private LoadingView mLoadingView;
	/**
	 * Index into the parent's outRootList that an edit overwrites; only used when orgContact is
	 * non-null, and 0 by default.
	 */
	private int position = 0;

	public OrgConstactOuterAddFragment(){
	}

	/**
	 * Edit mode: the contact fills the fields and its id goes into the request, so position must
	 * be that contact's index in outRootList.
	 */
	public OrgConstactOuterAddFragment(OrgContact orgContact, int position){
		this.orgContact = orgContact;
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.imm_fragment_org_contact_add, null);
		// Must run before initData, which calls into the parent fragment for the title bar and
		// buttons.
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
		// Hides the parent's buttons while the form shows; both the back listener and a successful
		// save call setButton again.
		orgContactFatherFragment.hideButton();
	}

	/**
	 * 设置标题栏文字
	 */
	private void initTitle() {
		orgContactFatherFragment.mTitleBarView.setCommonTitle(0);
		if (orgContact == null) {
			orgContactFatherFragment.mTitleBarView.setTitleText(
					R.string.imm_contact_org_add_title);
		} else {
			orgContactFatherFragment.mTitleBarView.setTitleText(
					R.string.imm_contact_org_edit_title);
		}
		orgContactFatherFragment.mTitleBarView
				.setComeBackOnclickListener(comeBackClickListener);
		orgContactFatherFragment.mTitleBarView
				.setTitleComeBack(0);
	}

	/**
	 * 标题栏返回按钮
	 */
	private View.OnClickListener comeBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Leaves the form without sending anything; the parent gets the same getFragmentOuter
			// and setButton calls as after a successful save.
			orgContactFatherFragment.getFragmentOuter();
			orgContactFatherFragment.setButton();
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
		orgContactFatherFragment = (OrgContactFatherFragment) getActivity()
				.getSupportFragmentManager()
				.findFragmentByTag("OrgContactFatherFragment");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imm_org_contact_outer_btn) {
			// Only a value that is blank after trimming stops the request; the text actually sent
			// is read again, untrimmed, in doInBackground.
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
			// A new task is made on each click, with the LoadingView handed to AsyncTaskBase.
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
			// The values are kept on the task so onPostExecute builds or updates the list entry
			// from exactly what was sent.
			name = org_contact_outer_name.getText()
					.toString();
			contact = org_contact_outer_num.getText()
					.toString();
			// 提交到服务器
			EditOutConstactFromServer(result,name, contact, response);
			// Only the first object the callback added is kept; if none arrived, result_json stays
			// the empty object from its initializer.
			if (result.length() > 0) {
				try {
					result_json = result.getJSONObject(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// This transport status decides in onPostExecute whether the JSON body is read at all.
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer res) {
			super.onPostExecute(res);
			// Two levels: res is the transport status, and the body's "return" code then gives the
			// outcome; for example, res 200 with return 400 shows the already-exists dialog.
			if (res == 200) {
				try {
					int returnCode = result_json
							.getInt("return");
					if (returnCode == 200) {
						// On add, the server's "rtId" becomes the new entry's id; on edit, the
						// entry at position is changed in place, so the list keeps its order.
						if (orgContact == null) {
							int rtId = result_json.getInt("rtId");
							OrgContact contact = new OrgContact();
							contact.id = rtId;
							contact.nickname = name;
							contact.contact = this.contact;
							orgContactFatherFragment.outRootList.add(contact);
						} else {
							orgContactFatherFragment.outRootList.get(position).nickname = name;
							orgContactFatherFragment.outRootList.get(position).contact = contact;
						}
						orgContactFatherFragment.getFragmentOuter();
						orgContactFatherFragment.setButton();
					} else {
						if (returnCode == 400) {
							CommonUtil.showInfoDialog(mContext, getString(R.string.imm_org_contact_tip_user_exist));
						} else {
							CommonUtil.showInfoDialog(mContext,
									getString(R.string.imm_net_error));
						}
					}
				} catch (JSONException e) {
					// A missing "return" or "rtId" key, including the empty result_json case, is
					// only logged here and no dialog is shown.
					e.printStackTrace();
				}
			} else {
				CommonUtil.showInfoDialog(mContext,
						getString(R.string.imm_get_data_from_fail));
			}

		}
	}

	//向服务器提交外部联系人的新增或修改
	private void EditOutConstactFromServer(final JSONArray result, String name,String contact,
										   final Response response) {
		// One method serves both add and edit; the two are told apart only by whether "id" is in
		// the map.
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.imm_api_method_contacts_org_edit;
		request.jsonParser = new JsonParser();
		// 组装请求数据
		Map<String, String> requestDataMap = new TreeMap<String, String>();
		request.requestDataMap = requestDataMap;
		requestDataMap.put("uid", "" + userId);
		requestDataMap.put("name", name);
		requestDataMap.put("contact", contact);
		if (orgContact != null){
			requestDataMap.put("id", "" + orgContact.id);
		}
		// The callback only copies status and info into response and adds a non-null object to
		// result; doInBackground reads both right after getDataFromServer returns, so only what
		// was delivered by then is used.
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
