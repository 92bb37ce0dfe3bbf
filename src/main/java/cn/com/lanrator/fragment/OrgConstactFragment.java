/*
 * Shows an organisation contact tree as a drill-down list inside a parent
 * OrgContactFatherFragment, which it finds by tag and shares state with: the root list, the title
 * bar and the map of checked contacts. Tapping a department row (type 0) pushes a
 * ContactBackRecord onto cbrList and loads that department's children from the server in
 * ConstactAsyncTask. Tapping any other row toggles its check mark in the shared map. The title
 * bar's back button pops cbrList, either restoring the root list or reloading the parent
 * department. findView must run before initTitle and initData, because both use the parent
 * fragment and SharedPreferences it sets up.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.com.lanrator.adapter.OrgContactGroupAdapter;
import cn.com.lanrator.parser.DepartParse;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.vo.ContactBackRecord;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.bravino.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class OrgConstactFragment extends Fragment {
	protected static final String TAG = "OrgConstactFragment";
	private Context mContext;

	private View mBaseView;
	private ListView ctsListView;
	private OrgContactGroupAdapter orgAdapter;
	private LoadingView mLoadingView;
	private OrgContactFatherFragment orgContactFatherFragment;
	/**
	 * Backing list for the adapter; it is cleared and refilled in place on every navigation step.
	 */
	List<OrgContact> ctsList = new ArrayList<OrgContact>();
	private int userId;
	private SharedPreferences sp;
	private boolean isFromCreateContact = false;
	
	/**
	 * Navigation stack, one record per department entered; index mirrors its size after each
	 * forward step and is decremented on back.
	 */
	private List<ContactBackRecord> cbrList = new ArrayList<ContactBackRecord>();
	private int index;
	private boolean isFromCreateOrgRoomComeBack = false;
	/**
	 * Timestamps of the last two back clicks, used to drop clicks closer than 300 ms apart.
	 */
	private long mLastTime = new Date().getTime();
	private long mCurTime = new Date().getTime();

	private boolean isRootDept = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.imm_fragment_org_contact, null);
		findView();
		initTitle();
		initData();
		if (isFromCreateOrgRoomComeBack) {
			setCreateBottom();			
		}

		return mBaseView;
	}

	/**
	 * Also installs the row click listener and resolves orgContactFatherFragment, which nearly
	 * every other method dereferences without a null check.
	 */
	public void findView() {
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		ctsListView = (ListView) mBaseView.findViewById(R.id.imm_constact_list);
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.imm_loading);
		getOrgFatherFragment();
		ctsListView.setOnItemClickListener(departItemListener);

	}

	/**
	 * On first creation the list is seeded from the parent's root list; on a recreated view the
	 * existing adapter and its current level are reattached instead.
	 */
	private void initData() {
		if (orgAdapter == null) {
			ctsList.addAll(orgContactFatherFragment.innerRootList);
			orgAdapter = new OrgContactGroupAdapter(mContext, ctsList);
			ctsListView.setAdapter(orgAdapter);
		} else {
			ctsListView.setAdapter(orgAdapter);
			orgAdapter.notifyDataSetChanged();
		}
	}

	public void clearCheckData() {
		for (OrgContact c : ctsList) {
			if (c.isChecked) {
				c.isChecked = false;
			}
		}
		if (orgAdapter != null)
			orgAdapter.notifyDataSetChanged();
	}

	private boolean getIsAllowSelect() {
		if (orgContactFatherFragment != null) {
			return orgContactFatherFragment.isAllowSelect();
		}
		return true;
	}

	public void setComeFromCreateOrgRoomComeBack(
			boolean isFromCreateOrgRoomComeBack) {
		this.isFromCreateOrgRoomComeBack = isFromCreateOrgRoomComeBack;
	}

	public void setComeFromCreateOrgRoom(boolean isFromCreateContact) {
		this.isFromCreateContact = isFromCreateContact;
	}

	/**
	 * Only the keys matter here: onPostExecute tests checkRecordsMap with containsKey, so ids
	 * stored with a null value still show as checked when their department is loaded.
	 */
	public void setExistCheckList(ArrayList<Integer> list) {
		if (isFromCreateOrgRoomComeBack && list.size() > 0) {
			for (Integer checkedId : list) {
				orgContactFatherFragment.checkRecordsMap.put(checkedId, null);
			}
		}
	}

	/**
	 * Department rows (type 0) navigate deeper; every other row is treated as a selectable
	 * contact.
	 */
	private AdapterView.OnItemClickListener departItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (orgAdapter == null)
				return;
			OrgContact constact = ctsList.get(position);

			ContactBackRecord cbr = new ContactBackRecord();
			cbr.oId = constact.orgId;
			cbr.pid = constact.pid;
			cbr.dId = constact.id;
			cbr.deptName = constact.name;
			
			if (constact.type == 0) {

				// List and back button stay disabled until the load finishes and onPostExecute
				// re-enables them, which prevents overlapping loads.
				BackOnclikEnable(false);

				cbrList.add(cbr);
				new ConstactAsyncTask(mLoadingView, constact.orgId, constact.id)
						.execute(1);

				orgContactFatherFragment.mTitleBarView
						.setTitleText(cbr.deptName);

				// For example, after entering two nested departments cbrList holds two records and
				// index is 2.
				index = cbrList.size();

				isRootDept = false;
			} else {

				if (!orgContactFatherFragment.isStartAuth) {
					CommonUtil
							.showToast(
									mContext,
									getString(R.string.imm_org_not_start_room),
									1);
					return;
				}
				if (userId == constact.id) {
					CommonUtil.showToast(mContext, R.string.imm_not_check_self,
							0);
					return;
				} else {
					int dataId = constact.id;
					// A contact is only newly checked if the parent still allows selection;
					// unchecking is always permitted.
					boolean isChecked = !constact.isChecked;

					if (isChecked) {
						if (!getIsAllowSelect()) {
							CommonUtil
									.showToast(
											mContext,
											getString(R.string.imm_contact_count_too_more),
											1);
							return;
						}
					}
					constact.isChecked = isChecked;
					orgAdapter.notifyDataSetChanged();
					if (constact.isChecked) {
						orgContactFatherFragment.checkRecordsMap.put(dataId,
								constact);
					} else {
						orgContactFatherFragment.checkRecordsMap.remove(Integer.valueOf(dataId));
					}
					setCreateBottom();
				}
			}
		}
	};

	/**
	 * Continuing the example with index 2: back sets index to 1, reads the second record, titles
	 * the bar with the first record's name, removes record 1, and loads the second record's pid,
	 * which is the first department. A second back sets index to 0, restores the root list and
	 * empties the stack.
	 */
	private View.OnClickListener comeBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mLastTime = mCurTime;
			mCurTime = System.currentTimeMillis();
			long diffTime = mCurTime - mLastTime;
			// ignore clicks that come too quickly after the previous one
			if (diffTime > 300) {
			index--;
			if (index < 0)return;
			ContactBackRecord cbr = cbrList.get(index);
			int oId = cbr.oId;
			int pid = cbr.pid;
			int dId = cbr.dId;

			if (index == 0) {
				orgContactFatherFragment.mTitleBarView.setTitleComeBack(View.GONE);
				// The server string held in preferences decides whether the root title is a fixed
				// resource or the parent's root department name. A blank name falls back to the
				// fixed resource.
				if(sp.getString("join_et_server1", "").indexOf("org-server.example") > 0){
					orgContactFatherFragment.mTitleBarView.setTitleText(R.string.imm_constact_org_title);
				}else{
					String rootName = orgContactFatherFragment.getRootDeptName();
					if(CommonUtil.isBlank(rootName)){
						orgContactFatherFragment.mTitleBarView.setTitleText(R.string.imm_constact_org_title);
					}else{
						orgContactFatherFragment.mTitleBarView.setTitleText(rootName);
					}
				}
				cbrList.remove(index);

				ctsList.clear();
				ctsList.addAll(orgContactFatherFragment.innerRootList);
				orgAdapter.setLists(ctsList);
				
				isRootDept = true;

			} else {
				orgContactFatherFragment.mTitleBarView
						.setTitleComeBack(View.VISIBLE);
				orgContactFatherFragment.mTitleBarView
						.setTitleText(cbrList.get(index - 1).deptName);
				cbrList.remove(index);

				// The list is emptied at once; the task refills it from the server in
				// onPostExecute.
				ctsList.clear();

				new ConstactAsyncTask(mLoadingView, oId, pid).execute(1);
			}
		}
		}
	};

	/**
	 * Results arrive through the callback, which copies status and info into response and appends
	 * data to recentConstactList. A deptId of -2 sends the request without a deptId parameter.
	 */
	private void getConstactFromServer(int deptId,
			List<OrgContact> recentConstactList, final Response response) {

		recentConstactList.clear();
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.imm_api_method_contacts_depart_get;
		request.jsonParser = new DepartParse();
		TreeMap<String, String> map = new TreeMap<String, String>();
		request.requestDataMap = map;
		map.put("userId", "" + userId);
		if (deptId != -2) {
			map.put("deptId", "" + deptId);
		}
		SOAServiceUtils service = new SOAServiceUtils();
		service.getDataFromServer(request,
				new SOAServiceUtils.DataCallback<List<OrgContact>>() {

					@Override
					public synchronized void processData(
							List<OrgContact> data, int state, String info) {
						response.info = info;
						response.status = state;
						if (data != null) {
							recentConstactList.addAll(data);
						}

					}
				});
	}

	/**
	 * Passes the loading view to AsyncTaskBase, whose onPostExecute is invoked at the end of this
	 * class's own.
	 */
	class ConstactAsyncTask extends AsyncTaskBase {
		List<OrgContact> dept = new ArrayList<OrgContact>();
		int orgId;
		int deptId;

		public ConstactAsyncTask(LoadingView loadingView) {
			super(loadingView);
		}

		public ConstactAsyncTask(LoadingView loadingView, int orgId, int deptId) {
			super(loadingView);
			this.orgId = orgId;
			this.deptId = deptId;
			BackOnclikEnable(false);
			// A deptId below 1 is treated as top level, so the back arrow is hidden.
			if (deptId < 1) {

				orgContactFatherFragment.mTitleBarView
						.setTitleComeBack(View.GONE);
			} else {

				orgContactFatherFragment.mTitleBarView
						.setTitleComeBack(View.VISIBLE);
			}
		}

		@Override
		protected Integer doInBackground(Integer... ints) {
			Response response = new Response();
			dept.clear();
			// The returned status is whatever the callback wrote into response; it stays at
			// Response's default if the callback has not run.
			getConstactFromServer(deptId, dept, response);
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			ctsList.clear();
			ctsList.addAll(dept);
			// Restores check marks for contacts already chosen, since each server response arrives
			// with fresh objects.
			for (OrgContact c : ctsList) {
				if (orgContactFatherFragment.checkRecordsMap
						.containsKey(c.id)) {
					c.isChecked = true;
				}
			}

			if (orgAdapter == null) {
				orgAdapter = new OrgContactGroupAdapter(mContext, ctsList);
				ctsListView.setAdapter(orgAdapter);
			} else {
				orgAdapter.setLists(ctsList);
			}
			super.onPostExecute(result);

			BackOnclikEnable(true);
		}
	}

	/**
	 * Locks or unlocks both the back button and the list together so navigation cannot start while
	 * a load is pending.
	 */
	private void BackOnclikEnable(boolean flag) {
		orgContactFatherFragment.mTitleBarView
				.setComeBackOnclickEnable(flag);

		ctsListView.setClickable(flag);
		ctsListView.setEnabled(flag);
	}

	private void getOrgFatherFragment() {
		// Relies on the parent having been added under the tag "OrgContactFatherFragment";
		// otherwise the field stays null.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		orgContactFatherFragment = (OrgContactFatherFragment) fm
				.findFragmentByTag("OrgContactFatherFragment");
	}

	private void setCreateBottom() {
		if (orgContactFatherFragment != null) {
			orgContactFatherFragment.setButton();
		}
	}

	/**
	 * Registers the back listener and hides the arrow, because the fragment always starts at the
	 * root level.
	 */
	private void initTitle() {
		orgContactFatherFragment.mTitleBarView.setCommonTitle(0);
		if(sp.getString("join_et_server1", "").indexOf("org-server.example") > 0){
			orgContactFatherFragment.mTitleBarView.setTitleText(R.string.imm_constact_org_title);
		}else{
			String rootName = orgContactFatherFragment.getRootDeptName();
			if(CommonUtil.isBlank(rootName)){
				orgContactFatherFragment.mTitleBarView.setTitleText(R.string.imm_constact_org_title);
			}else{
				orgContactFatherFragment.mTitleBarView.setTitleText(rootName);
			}
		}
		orgContactFatherFragment.mTitleBarView.setComeBackOnclickListener(comeBackClickListener);
		orgContactFatherFragment.mTitleBarView.setTitleComeBack(View.GONE);
	}
}
