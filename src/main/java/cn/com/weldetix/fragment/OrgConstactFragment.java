/*
 * Shows an organization's departments as a drill-down list and lets the user check contacts for a
 * room. The root list, title bar, checked-contact map and selection limit all live in the parent
 * fragment, which is found by tag, so that fragment must be registered before onCreateView runs.
 * Tapping a department pushes a back record and loads its children from the server through
 * ConstactAsyncTask. Tapping a user toggles that user in the shared map. The title bar back button
 * pops records, restoring the root list at depth zero and otherwise reloading the parent
 * department.
 */
package cn.com.weldetix.fragment;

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

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.weldetix.adapter.OrgContactGroupAdapter;
import cn.com.weldetix.parser.DepartParse;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.view.LoadingView;
import cn.com.weldetix.vo.ContactBackRecord;
import cn.com.weldetix.vo.OrgContact;

import com.rennonix.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class OrgConstactFragment extends Fragment{

	protected static final String TAG = "OrgConstactFragment";
	
	private Context  mContext;
	
	private View mBaseView;
	
	private ListView ctsListView;
	
	private OrgContactGroupAdapter orgAdapter;

	private SharedPreferences sp;
	
	private LoadingView mLoadingView;
	
	List<OrgContact> ctsList = new ArrayList<OrgContact>();
	
	private int userId;
	
	private boolean isFromCreateContact = false;
	
	private List<ContactBackRecord> cbrList = new ArrayList<ContactBackRecord>();
	
	private boolean isFromCreateOrgRoomComeBack = false;
	
	private OrgContactFatherFragment orgContactFatherFragment;
	
	/**
	 * mLastTime and mCurTime hold the times of the last two back presses, so that presses closer
	 * together than 300 ms are ignored.
	 */
	private long mLastTime = new Date().getTime();
	
	private long mCurTime = new Date().getTime();

	private boolean isRootDept = true;
	
	/**
	 * Depth of the drill-down, equal to cbrList.size() after each drill. The back handler
	 * decrements it before reading, so it then points at the record being left.
	 */
	private int index;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_org_contact, null);
		findView();
		initTitle();
		initData();
		if (isFromCreateOrgRoomComeBack) {
			setCreateBottom();
		}
	   
		return mBaseView;
	}
	
	public void findView(){
		sp = SpUtil.getSharePerference(mContext);
		// Falls back to 0 when no user is stored, and is sent as the userId request parameter.
		userId = sp.getInt("userId", 0);
		ctsListView = (ListView) mBaseView.findViewById(R.id.constact_list);
		mLoadingView = (LoadingView)mBaseView.findViewById(R.id.loading);
		
		// Must run before initTitle and initData, which dereference the parent fragment without a
		// null check.
		getOrgFatherFragment();
		
		ctsListView.setOnItemClickListener(departItemListener);
	}

	
	private void  initData(){

		// The adapter and ctsList are fields, so they survive view recreation. Reusing them avoids
		// adding the root list into ctsList a second time.
		if(orgAdapter == null){
			ctsList.addAll(orgContactFatherFragment.innerRootList);//加载机构列表
			orgAdapter = new OrgContactGroupAdapter(mContext,ctsList);
			ctsListView.setAdapter(orgAdapter);
		}else{
			ctsListView.setAdapter(orgAdapter);
			orgAdapter.notifyDataSetChanged();
		}
		
	}
	
	private AdapterView.OnItemClickListener departItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			if(orgAdapter == null)
				return;
			// position indexes ctsList directly, so ctsList must stay the same list that the
			// adapter displays.
			final OrgContact model  = ctsList.get(position);
			ContactBackRecord cbr = new ContactBackRecord(); 
			cbr.oId = model.orgId;
			cbr.pid = model.pid;
			cbr.dId = model.id;
			cbr.deptName = model.name;
			// Type 0 is a department and any other type is treated as a selectable user.
			if(model.type==0){
				//查看下级部门，机构
				BackOnclikEnable(false);//跳转期间，屏蔽返回操作
				cbrList.add(cbr);
				new ConstactAsyncTask(mLoadingView,model.orgId,model.id).execute(1);
				orgContactFatherFragment.mTitleBarView.setTitleText(cbr.deptName);
				// For example, after drilling into A and then into B, cbrList is [A, B] and index
				// is 2.
				index = cbrList.size();
				isRootDept = false;
			} else {
				//选中用户
				if(!orgContactFatherFragment.isStartAuth){
					CommonUtil.showToast(mContext, getString(R.string.org_not_start_room), Toast.LENGTH_LONG);
					return;
				}
				int dId = model.id;
				boolean isChecked = !model.isChecked;
				
				// The selection limit is checked only when checking a user, so unchecking is
				// always allowed.
				if (isChecked) {
					if (!getIsAllowSelect()) {
						CommonUtil.showToast(mContext, getString(R.string.contact_count_too_more), Toast.LENGTH_LONG);
						return;
					}
				}
				
				model.isChecked = isChecked;
				orgAdapter.notifyDataSetChanged();
				
				if (model.isChecked) {
					// Keyed by the contact id, so one id stays checked wherever it appears in the
					// tree.
					orgContactFatherFragment.checkRecordsMap.put(dId,model);
				} else {
					orgContactFatherFragment.checkRecordsMap.remove(dId);
				}
				
				setCreateBottom();
			}
		}
	};
	
	public void clearCheckData() {
		
		for (OrgContact model : ctsList) {
			if (model.isChecked) {
				model.isChecked = false;
			}
		}
		if (orgAdapter != null) {
			orgAdapter.notifyDataSetChanged();
		}
		
	}
	
	private boolean getIsAllowSelect() {
		if (orgContactFatherFragment != null) {
			return orgContactFatherFragment.isAllowSelect();
		}
		// With no parent fragment there is no limit to enforce.
		return true;
	}

	public void setComeFromCreateOrgRoomComeBack(boolean b) {
		isFromCreateOrgRoomComeBack = b;
	}
	
	public void setComeFromCreateOrgRoom(boolean b) {
		this.isFromCreateContact = b;
	}
	
	/**
	 * 恢复上次选中数据，仅在返回时生效
	 * @param startusList
	 */
	public void setExistCheckList(ArrayList<Integer> startusList){
		
		// Only the keys matter. onPostExecute re-marks items with containsKey, so the null values
		// are never read there.
		if (isFromCreateOrgRoomComeBack && startusList.size() > 0) {
			for (Integer id : startusList) {
				orgContactFatherFragment.checkRecordsMap.put(id, null);
			}
		}
	}
	
	private void getOrgFatherFragment()
	{
		orgContactFatherFragment = (OrgContactFatherFragment) getActivity().getSupportFragmentManager().findFragmentByTag("OrgContactFatherFragment");
	}
	
	/**
	 * 动态改变底部栏
	 */
	private void setCreateBottom(){
		if (orgContactFatherFragment != null) {
			orgContactFatherFragment.setButton();
		}
	}
	
	private void getConstactFromServer(final int deptId,final List<OrgContact> recentConstactList,
			final Response response) {

		// Cleared before the request so that results from an earlier load never mix with the new
		// ones.
		recentConstactList.clear();

		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_contacts_depart_get;
		request.jsonParser = new DepartParse();
		TreeMap<String, String> paramMap = new TreeMap<String, String>();
		request.requestDataMap = paramMap;
		paramMap.put("userId", userId + "");
		// A deptId of -2 leaves the parameter out, so the request carries only userId.
		if(deptId != -2)
			paramMap.put("deptId", deptId + "");

		SOAServiceUtils soaServiceUtil = new SOAServiceUtils();
		soaServiceUtil.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<OrgContact>>() {
					@Override
					public synchronized void processData(List<OrgContact> contacts,
							int rspCode, String rspDesc) {
						// doInBackground reads response.status as soon as getDataFromServer
						// returns.
						response.info = rspDesc;
						response.status = rspCode;
						
						if (contacts != null) {
							recentConstactList.addAll(contacts);
						}
					}
				});

	}
	
	/**
	 * 初始化顶部栏
	 */
	private void  initTitle(){
		orgContactFatherFragment.mTitleBarView.setCommonTitle(0);
		orgContactFatherFragment.mTitleBarView.setTitleText(R.string.constact_org_title);
		orgContactFatherFragment.mTitleBarView.setComeBackOnclickListener(comeBackClickListener);
		orgContactFatherFragment.mTitleBarView.setTitleComeBack(View.GONE);
	}
	
	
	private View.OnClickListener comeBackClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			mLastTime = mCurTime;
		    mCurTime = System.currentTimeMillis();
			long timee = mCurTime - mLastTime;
			// Debounce: a quick second press is dropped, yet it still updates mCurTime.
			if(timee>300){
				index --;
				// Below zero means the root is already shown. index stays negative until the next
				// drill resets it to the list size.
				if(index<0) return;
				else{ //取上一级的记录
					// With [A, B] and index 2, the decrement gives 1, so cbrr is B. The title
					// becomes A, B is removed, and B's parent, oId and pid, is loaded.
					ContactBackRecord cbrr = cbrList.get(index);
					int oId = cbrr.oId;
					int pid = cbrr.pid;
					int dId = cbrr.dId;
					
					// The record being left is a first-level department, so the cached root list
					// is restored without a server call.
					if(index == 0){ //点击返回是上级是总部
						//隐藏回退按钮
						orgContactFatherFragment.mTitleBarView.setTitleComeBack(View.GONE);
						orgContactFatherFragment.mTitleBarView.setTitleText(R.string.constact_org_title);
						cbrList.remove(index);
						ctsList.clear();
						ctsList.addAll(orgContactFatherFragment.innerRootList);
						orgAdapter.setLists(ctsList);
						isRootDept = true;
					}else{
						//显示回退按钮
							orgContactFatherFragment.mTitleBarView.setTitleComeBack(View.VISIBLE);
							orgContactFatherFragment.mTitleBarView.setTitleText(cbrList.get(index-1).deptName);
						//清除当前机构
						cbrList.remove(index);
						ctsList.clear();
						//加载上级
						new ConstactAsyncTask(mLoadingView,oId,pid).execute(1);
					}
				}
			}
		}
	};
	
	private void BackOnclikEnable(boolean b){
		orgContactFatherFragment.mTitleBarView.setComeBackOnclickEnable(b);
		// Disabling the list blocks taps while a load runs. onPostExecute turns it back on.
		ctsListView.setClickable(b);
		ctsListView.setEnabled(b);
	}
	
	/**
	 * 加载当前机构部门信息后要处理的事
	 */
	class ConstactAsyncTask extends AsyncTaskBase{
		
		/**
		 * Filled by getConstactFromServer on the background thread and copied into ctsList only on
		 * the UI thread.
		 */
		List<OrgContact> dept = new ArrayList<OrgContact>();
		
		int orgId;
        int deptId;
		
		/**
		 * This constructor leaves orgId and deptId at 0 and skips the title and back-button setup.
		 */
		public ConstactAsyncTask(LoadingView mLoadingView) {
			super(mLoadingView);
		}
		
		public ConstactAsyncTask(LoadingView mLoadingView,int orgId,int deptId) {
			super(mLoadingView);
			this.orgId= orgId;
			this.deptId = deptId;
			
			BackOnclikEnable(false);
			
            // A deptId below 1 is treated as top level, so the back button is hidden.
            if(deptId<1){
            	orgContactFatherFragment.mTitleBarView.setTitleComeBack(View.GONE);  
            }else{
            	orgContactFatherFragment.mTitleBarView.setTitleComeBack(View.VISIBLE);  
            }
			
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			// Results are collected in dept, apart from the list the adapter shows, and copied
			// into ctsList in onPostExecute.
			getConstactFromServer(deptId,dept,
					response);
			Integer result = response.status;
			return result;	
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			ctsList.clear();
			ctsList.addAll(dept);
			for (OrgContact model : ctsList) {
				// Restores the check marks of users selected earlier, including ids restored by
				// setExistCheckList.
				if (orgContactFatherFragment.checkRecordsMap.containsKey(model.id)) {
					model.isChecked = true;
				}
			}
			
			if(orgAdapter==null){
				orgAdapter = new OrgContactGroupAdapter(mContext, ctsList);
				ctsListView.setAdapter(orgAdapter);
			}else{
				// setLists passes the refilled ctsList to the existing adapter instead of creating
				// a new one.
				orgAdapter.setLists(ctsList);
			}

			super.onPostExecute(result);
			
			// Re-enables the back button and the list that BackOnclikEnable(false) disabled when
			// the load began.
			BackOnclikEnable(true);
		}
	}
}
