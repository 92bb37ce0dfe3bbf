/*
 * Shows an organization's departments and people inside the meeting-contact parent fragment, and
 * lets the user drill into departments and check people as participants. Clicking a department
 * pushes a ContactBackRecord onto cbrList and starts ConstactAsyncTask, which fetches the children
 * through getConstactFromServer and refills ctsList on the main thread. The parent's back button
 * pops that stack. Checked people live in the parent's checkRecordsMap, keyed by contact id, and
 * each reload uses that map to restore check marks. The parent is looked up by tag in findView, so
 * findView must run before initTitle, initData or any click.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

public class OrgConstactMeetingFragment extends Fragment {

	private View mBaseView;
	private Context mContext;


	private LoadingView mLoadingView;
	private ListView ctsListView;
	/**
	 * Rows shown by the list view; it is cleared and refilled in place, and this same object is
	 * handed to the adapter.
	 */
	List<OrgContact> ctsList = new ArrayList<OrgContact>();
	protected static final String TAG = "OrgConstactMeetingFragment";
	private OrgContactGroupAdapter orgAdapter;
	private OrgContactFatherMeetingFragment orgContactFatherMeetingFragment;
	private SharedPreferences sp;
	private int userId;
	private boolean isFromCreateOrgRoomComeBack = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: findView sets sp, userId and the parent fragment reference, and
		// initTitle and initData then use them.
		mContext = getActivity();
		mBaseView = inflater.inflate(
				R.layout.imm_fragment_org_contact, null);
		findView();
		initTitle();
		initData();

		// When the screen is reopened from room creation, the parent's button is refreshed at
		// once, so preselected people are reflected.
		if(isFromCreateOrgRoomComeBack) {
			setCreateBottom();
		}

		return mBaseView;
	}

	public void findView() {
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);

		ctsListView = (ListView) mBaseView.findViewById(R.id.imm_constact_list);
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.imm_loading);
		getOrgFatherMeetingFragment();
		ctsListView.setOnItemClickListener(departItemListener);

	}


	private void initData() {
		// On first creation the rows come from the parent's innerRootList. If the view is rebuilt,
		// the existing adapter is reattached so the current department stays on screen.
		if (orgAdapter == null) {
			ctsList.addAll(orgContactFatherMeetingFragment.innerRootList);
			orgAdapter = new OrgContactGroupAdapter(mContext, ctsList);
			ctsListView.setAdapter(orgAdapter);
		} else {
			ctsListView.setAdapter(orgAdapter);
			orgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * listview点击事件
	 */
	private AdapterView.OnItemClickListener departItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			{
				if (orgAdapter == null) {
					return;
				}

				OrgContact mDepart = ctsList.get(position);
				ContactBackRecord cbr = new ContactBackRecord();
				cbr.oId = mDepart.orgId;
				cbr.pid = mDepart.pid;
				cbr.dId = mDepart.id;
				cbr.deptName = mDepart.name;

				// Type 0 is a department. Drilling from the root into A and then B leaves cbrList
				// as [A, B] and index as 2. The list and back button are disabled until the load
				// finishes.
				if (mDepart.type == 0) {
					BackOnclikEnable(false);
					cbrList.add(cbr);
					new ConstactAsyncTask(mLoadingView, mDepart.orgId,
							mDepart.id).execute(1);
					orgContactFatherMeetingFragment.title.setText(cbr.deptName);
					index = cbrList.size();
					isRootDept = false;

				} else {

					//如果开启鉴权标志位为false，视为未开启当前模块，不能选择参会人员
					if(!orgContactFatherMeetingFragment.isStartAuth) {
						CommonUtil.showToast(mContext, getString(R.string.imm_org_not_start_room), Toast.LENGTH_LONG);
						return;
					}

					// A user cannot pick themselves as a participant.
					if (userId == mDepart.id) {
						CommonUtil.showToast(mContext, R.string.imm_not_check_self,
								Toast.LENGTH_SHORT);
						return;
					}
					int key = mDepart.id;
					boolean isChecked = !mDepart.isChecked;
					// The parent's limit is checked only when adding a person, so unchecking
					// always works.
					if(isChecked && !getIsAllowSelect())

					{
						CommonUtil.showToast(mContext, getString(R.string.imm_contact_count_too_more), Toast.LENGTH_LONG);
						return;
					}

					mDepart.isChecked = isChecked;
					orgAdapter.notifyDataSetChanged();


					//更新已选择集合
					if (mDepart.isChecked) {
						// On check, the contact is appended to callRecords and mapped by id. On
						// uncheck, only the map entry is removed.
						orgContactFatherMeetingFragment.callRecords.add(mDepart);
						orgContactFatherMeetingFragment.checkRecordsMap.put(key, mDepart);
					} else {
						orgContactFatherMeetingFragment.checkRecordsMap.remove(key);
					}
					setCreateBottom();
				}
			}
				
			}
		};

	private List<ContactBackRecord> cbrList = new ArrayList<ContactBackRecord>();

	/**
	 * Loads one department's children off the main thread, then swaps them into ctsList.
	 */
	class ConstactAsyncTask extends AsyncTaskBase {
		int orgId;
		int deptId;
		List<OrgContact> dept = new ArrayList<OrgContact>();

		public ConstactAsyncTask(LoadingView mLoadingView) {
			super(mLoadingView);
		}

		public ConstactAsyncTask(LoadingView mLoadingView, int orgId,
				int deptId) {
			super(mLoadingView);

			this.orgId = orgId;
			this.deptId = deptId;
			BackOnclikEnable(false);
			// A deptId below 1 is treated as top level, so the back button is hidden.
			if (deptId < 1) {
				orgContactFatherMeetingFragment.back.setVisibility(View.GONE);
			} else
				orgContactFatherMeetingFragment.back.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Integer... p) {
			Response res = new Response();
			dept.clear();
			// The status comes from the Response filled in by the callback, which also fills
			// dept; ctsList is refilled from it on the main thread.
			getConstactFromServer(deptId, dept, res);
			return res.status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Check marks are rebuilt from the shared map because fetched objects arrive
			// unchecked. Ids added by setExistCheckList with null values still match through
			// containsKey.
			ctsList.clear();
			ctsList.addAll(dept);

			for(OrgContact constact : ctsList) {
				if(orgContactFatherMeetingFragment.checkRecordsMap.containsKey(constact.id))
				{
					constact.isChecked = true;
				}
			}

			if (orgAdapter == null) {
				orgAdapter = new OrgContactGroupAdapter(mContext, ctsList);
				ctsListView.setAdapter(orgAdapter);
			} else
				orgAdapter.setLists(ctsList);
			super.onPostExecute(result);
			// Clicks are enabled again only once the rows are in place.
			BackOnclikEnable(true);
		}
	}

	/**
	 * Number of back steps left. It is set to cbrList.size() on drill-down and decremented before
	 * each back read.
	 */
	private int index;
	private long mLastTime = new Date().getTime();
	private long mCurTime = new Date().getTime();
	private boolean isRootDept = true;;

	private View.OnClickListener comeBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// A back click within 300 ms of the previous one is ignored, so a double tap pops only
			// one level.
			mLastTime = mCurTime;
			mCurTime = System.currentTimeMillis();
			if ((mCurTime - mLastTime) > 300) {

				// With cbrList [A, B] and index 2: the first back makes index 1, titles the screen
				// with A, removes B and loads B.pid. The next back makes index 0, removes A and
				// restores the root list without a request.
				index--;
				if (index >= 0) {
					ContactBackRecord cbr = cbrList.get(index);
					int orgId = cbr.oId;
					int pid = cbr.pid;
					int dId = cbr.dId;
					if (index == 0) {// 根节点
						orgContactFatherMeetingFragment.back.setVisibility(View.GONE);
						// When the saved server address contains the fixed host text past its
						// first character, the invite string is used as the title.
						if (sp.getString("join_et_server1", "")
								.indexOf("videomeet.example") > 0)
							orgContactFatherMeetingFragment.title.setText(R.string.imm_room_invent);
						else {
							String rootName = orgContactFatherMeetingFragment.getRootDeptName();
							if(CommonUtil.isBlank(rootName)){
								orgContactFatherMeetingFragment.title
										.setText(R.string.imm_constact_org_title);
							}else{
								orgContactFatherMeetingFragment.title
										.setText(rootName);
							}
						}

						// The root level needs no request because innerRootList is kept by the
						// parent.
						cbrList.remove(index);
						ctsList.clear();
						ctsList.addAll(orgContactFatherMeetingFragment.innerRootList);
						orgAdapter.setLists(ctsList);
						isRootDept = true;
					} else {
						orgContactFatherMeetingFragment.back.setVisibility(View.VISIBLE);
						orgContactFatherMeetingFragment.title
								.setText(cbrList.get(index - 1).deptName);
						cbrList.remove(index);
						ctsList.clear();
						new ConstactAsyncTask(mLoadingView, orgId,
								pid).execute(1);
					}
				}
			}
		}
	};

	private void getConstactFromServer(int deptId,
			final List<OrgContact> recentConstactList, final Response response) {
		// The list is emptied first, so a failed request leaves no stale rows.
		recentConstactList.clear();
		Request req = new Request();
		req.context = mContext;
		req.requestUrl = R.string.imm_api_method_contacts_depart_get;
		req.jsonParser = new DepartParse();
		TreeMap<String, String> params = new TreeMap<String, String>();
		req.requestDataMap = params;
		params.put("userId", "" + userId);
		// A deptId of -2 sends the request with userId only.
		if (deptId != -2)
			params.put("deptId", "" + deptId);
		new SOAServiceUtils().getDataFromServer(req,
				new SOAServiceUtils.DataCallback<List<OrgContact>>() {

					@Override
					public synchronized void processData(List<OrgContact> paramObject,
							int status, String resultInfo) {
						// status and info are always copied. The list is filled only when the
						// parser returned a non-null result.
						response.info = resultInfo;
						response.status = status;
						if (paramObject != null) {
							recentConstactList.addAll(paramObject);
						}
					}
				});
	}

	/**
	 * 初始化标题栏
	 * */
	private void initTitle() {
		orgContactFatherMeetingFragment.title.setVisibility(View.VISIBLE);

		if (sp.getString("join_et_server1", "").indexOf("videomeet.example") > 0)
			orgContactFatherMeetingFragment.title.setText(R.string.imm_room_invent);
		else {
			String rootName = orgContactFatherMeetingFragment.getRootDeptName();
			if(CommonUtil.isBlank(rootName)){
				orgContactFatherMeetingFragment.title.setText(R.string.imm_constact_org_title);
			}else{
				orgContactFatherMeetingFragment.title.setText(rootName);
			}
		}

		// The back button belongs to the parent and is hidden until the user drills into a
		// department.
		orgContactFatherMeetingFragment.back.setOnClickListener(comeBackClickListener);
		orgContactFatherMeetingFragment.back.setVisibility(View.GONE);
	}

	/**
	 * Blocks both back navigation and item clicks while a load is running, so cbrList and index
	 * cannot change mid-request.
	 */
	private void BackOnclikEnable(boolean state) {
		orgContactFatherMeetingFragment.back.setClickable(state);
		ctsListView.setClickable(state);
		ctsListView.setEnabled(state);
	}

	private void setCreateBottom() {
		if (orgContactFatherMeetingFragment != null)
			orgContactFatherMeetingFragment.setButton();
	}


	public void clearCheckData() {
		for(OrgContact c : ctsList)
		{
			if(c.isChecked)
			{
				c.isChecked = false;
			}
		}

		if(orgAdapter != null)
			orgAdapter.notifyDataSetChanged();
	}

	//是否允许选择
	private boolean getIsAllowSelect() {
		if(orgContactFatherMeetingFragment != null)
			return orgContactFatherMeetingFragment.isAllowSelect();
		else
			return true;
	}

	public void setComeFromCreateOrgRoomComeBack(boolean isFromCreateOrgRoomComeBack) {
		this.isFromCreateOrgRoomComeBack = isFromCreateOrgRoomComeBack;
	}

	public void setExistCheckList(ArrayList<Integer> list) {
		// Only the ids are recorded, with null values, so later loads tick those people. This
		// needs findView to have set the parent reference first.
		if(isFromCreateOrgRoomComeBack) {
			if(list.size() > 0) {
				for(Integer i : list) {
					orgContactFatherMeetingFragment.checkRecordsMap.put(i, null);
				}
			}

		}
	}

	private void getOrgFatherMeetingFragment() {
		orgContactFatherMeetingFragment = (OrgContactFatherMeetingFragment)getActivity().getSupportFragmentManager().findFragmentByTag("OrgContactMeetingActivity");
	}
}
