/*
 * Shows an organization's department tree as a drillable contact list inside the meeting-invite
 * flow, and keeps selected contacts in the parent fragment that is found by tag. The list starts
 * from the parent's innerRootList. Tapping a department row pushes a ContactBackRecord onto
 * cbrList and loads that department's children through ConstactAsyncTask. Tapping a person toggles
 * their selection in the parent's checkRecordsMap and callRecords. The parent's back button pops
 * cbrList one level at a time, reloading from the server or restoring the root list at the top,
 * and the parent's title, back button and map are shared state this fragment writes.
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

public class OrgConstactMeetingFragment extends Fragment {
	protected static final String TAG = "OrgConstactMeetingFragment";
	private SharedPreferences sp;

	/** 上下文 */
	private Context mContext;
	/** 创建视图 */
	private View mBaseView;
	/**
	 * Read from shared preferences in findView with a default of 0, and sent as the userId
	 * parameter of every department request.
	 */
	private int userId;
	/** 联系人列表*/
	private OrgContactGroupAdapter orgAdapter;
	/**
	 * Backing list of the adapter; it is refilled in place on each level change, so the adapter
	 * keeps working on the same list object.
	 */
	List<OrgContact> ctsList = new ArrayList<OrgContact>();
	private ListView ctsListView;
	/** 加载进度条*/
	private LoadingView mLoadingView;
	/** 组织联系人 父类 */
	private OrgContactFatherMeetingFragment orgContactFatherMeetingFragment;
	/** 标识点 */
	private int index;
	
	/**
	 * Stack of entered departments, one record per drill-down, so its size is the current depth.
	 */
	private List<ContactBackRecord> cbrList = new ArrayList<ContactBackRecord>();
	/** 标识是否创建房间返回  */
	private boolean isFromCreateOrgRoomComeBack = false;
	
	/**
	 * Both stamps start at construction time; comeBackClickListener shifts them to measure the gap
	 * between two back clicks.
	 */
	private long mLastTime = new Date().getTime();
	private long mCurTime = new Date().getTime();
	private boolean isRootDept = true;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_org_contact, null);
		// 初始化view控件
		findView();
		initTitle();
		// 初始化Listview adapter  加载数据
		initData();
		if (isFromCreateOrgRoomComeBack) {
			setCreateBottom();
		}

		return mBaseView;
	}

	// 初始化Listview 数据 点击方法
	public void findView() {
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);

		ctsListView = (ListView) mBaseView.findViewById(R.id.constact_list);
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading);
		getOrgFatherMeetingFragment();
		ctsListView.setOnItemClickListener(departItemListener);
	}

	/** 初始化数据 */
    private void initData() {
    	// On first creation the list is seeded from the parent's root list; when the view is
    	// recreated with an adapter kept, the existing adapter and its current list are reattached
    	// instead.
    	if(orgAdapter == null){
    		ctsList.addAll(orgContactFatherMeetingFragment.innerRootList);
    		orgAdapter = new OrgContactGroupAdapter(mContext, ctsList);
    		ctsListView.setAdapter(orgAdapter);
    	}else{
    		ctsListView.setAdapter(orgAdapter);
    		orgAdapter.notifyDataSetChanged();
    	}
	}
    
   public void clearCheckData(){
       // Clears flags only on entries of the level now shown; the parent's checkRecordsMap is left
       // as it is.
       for(OrgContact record : ctsList){
	       if(record.isChecked){
		       record.isChecked = false;
	       }
       }
	   if(orgAdapter!=null){
		   orgAdapter.notifyDataSetChanged();
	   }
   }
   
   private boolean getIsAllowSelect(){
       boolean isAllowSelect = false;
       // With no parent fragment found, selection is allowed without limit.
       if(orgContactFatherMeetingFragment != null){
               isAllowSelect = orgContactFatherMeetingFragment.isAllowSelect();
       }else{
               isAllowSelect = true;
       }
       return isAllowSelect;
   }
    
    /** 设置是否从创建房间返回 */
    public void setComeFromCreateOrgRoomComeBack(boolean isFromCreateOrgRoomComeBack){
    	this.isFromCreateOrgRoomComeBack = isFromCreateOrgRoomComeBack;
    }
    /** 设置 呼叫记录*/
	public void setExistCheckList( ArrayList<Integer> existlist){
		// Ids are stored with null values because only key presence matters: onPostExecute marks
		// any loaded contact whose id is a key as checked. This takes effect only if
		// setComeFromCreateOrgRoomComeBack(true) was called first.
		if(isFromCreateOrgRoomComeBack && existlist.size() > 0){
			for(Integer id : existlist){
				orgContactFatherMeetingFragment.checkRecordsMap.put(id, null);
			}
		}
	}
	
    /** 获取Follow Meeting父类 */
    private void getOrgFatherMeetingFragment() {
    	// Leaves the field null when no fragment carries this tag; setCreateBottom and
    	// getIsAllowSelect check for that case.
    	orgContactFatherMeetingFragment = (OrgContactFatherMeetingFragment) this
				.getActivity().getSupportFragmentManager()
				.findFragmentByTag("OrgContactMeetingActivity");
	}
    
    /** 开启呼叫 */
	private void setCreateBottom() {
		if(orgContactFatherMeetingFragment != null){
			orgContactFatherMeetingFragment.setButton();
		}
	}

	/** 获取服务器部门通讯录  List*/
	private void getConstactFromServer(int deptId, List<OrgContact> ctsList, Response response) {
		// Clears the caller's list first, so the results of one request are not added to an
		// earlier level's entries.
		ctsList.clear();
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_contacts_depart_get;
		request.jsonParser = new DepartParse();
		request.requestDataMap = new TreeMap<String, String>();
		request.requestDataMap.put("userId", userId + "");
		// TODO =-2应该用定义类型来取代
		if(deptId != -2){
			request.requestDataMap.put("deptId", deptId + "");
		}
		SOAServiceUtils util = new SOAServiceUtils();
		util.getDataFromServer(request,
				new SOAServiceUtils.DataCallback<List<OrgContact>>() {
					@Override
					public synchronized void processData(
							List<OrgContact> paramObject, int status,
							String result) {
						// Copies status and text into the caller's Response, which doInBackground
						// returns; a null result list leaves ctsList empty.
						response.info = result;
						response.status = status;
						if (paramObject != null) {
							ctsList.addAll(paramObject);
						}
					}
				});
	}
    
    /** 初始化控表 */
    private void initTitle() {
    	orgContactFatherMeetingFragment.title.setVisibility(View.VISIBLE);
    	orgContactFatherMeetingFragment.title.setText(R.string.imm_room_invent);
    	orgContactFatherMeetingFragment.back.setOnClickListener(comeBackClickListener);
    	orgContactFatherMeetingFragment.back.setVisibility(View.GONE);
	}

    /**
     * Loads one department's children into its own dept list in doInBackground, then swaps them
     * into ctsList in onPostExecute.
     */
    class ConstactAsyncTask extends AsyncTaskBase {
    	List<OrgContact> dept = new ArrayList<OrgContact>();
		int orgId;
    	int deptId;

		public ConstactAsyncTask(LoadingView loading) {
			super(loading);
		}
		
		public ConstactAsyncTask(LoadingView loading, int orgId, int deptId) {
			super(loading);
			this.orgId = orgId;
			this.deptId = deptId;
			// Back button and list stay disabled until onPostExecute re-enables them, so a second
			// tap cannot start another load mid-request. A deptId below 1 counts as top level and
			// hides back: 0 hides it, 5 shows it.
			BackOnclikEnable(false);
			if (deptId < 1) {
				orgContactFatherMeetingFragment.back.setVisibility(View.GONE);
			} else {
				orgContactFatherMeetingFragment.back.setVisibility(View.VISIBLE);
			}			
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			getConstactFromServer(deptId, dept, response);

			return response.status;
		}

		@Override
		protected void onPostExecute(Integer status) {
			// Check marks are reapplied from the parent's map, so contacts chosen on another level
			// or passed through setExistCheckList show as checked when revisited.
			ctsList.clear();
			ctsList.addAll(dept);
			for(OrgContact contact : ctsList){
					if(orgContactFatherMeetingFragment.checkRecordsMap.containsKey(contact.id)){
						contact.isChecked = true;
					}
			}
			
			if (orgAdapter == null) {
				orgAdapter = new OrgContactGroupAdapter(mContext, ctsList);
				ctsListView.setAdapter(orgAdapter);
			} else {
				orgAdapter.setLists(ctsList);
			}
			super.onPostExecute(status);
			BackOnclikEnable(true);
		}
    	
    }
    
    private AdapterView.OnItemClickListener departItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(orgAdapter == null){
				return;
			}
			OrgContact orgContact = ctsList.get(position);
			ContactBackRecord contactBackRecord = new ContactBackRecord();
			contactBackRecord.oId = orgContact.orgId;
			contactBackRecord.pid = orgContact.pid;
		    contactBackRecord.dId = orgContact.id;
		    contactBackRecord.deptName = orgContact.name;
			// Type 0 marks a department row; any other type is a selectable contact.
			if(orgContact.type == 0){
				BackOnclikEnable(false);
				cbrList.add(contactBackRecord);
				new ConstactAsyncTask(mLoadingView, orgContact.orgId, orgContact.id).execute(1);
				orgContactFatherMeetingFragment.title.setText(contactBackRecord.deptName);
				// index equals the new depth, for example 1 after the first drill-down and 2 after
				// the second; the back listener decrements it.
				index = cbrList.size();
				isRootDept = false;
			}else{
				if(orgContactFatherMeetingFragment.isStartAuth == false){
					CommonUtil.showToast(mContext, getString(R.string.org_not_start_room), Toast.LENGTH_LONG);
					return;
				}
				
				final int itemId = orgContact.id;
				boolean checked = orgContact.isChecked;
				// The limit from getIsAllowSelect applies only when checking; unchecking is always
				// permitted.
				checked = !checked;
				if(checked && getIsAllowSelect() == false){
				    CommonUtil.showToast(mContext, getString(R.string.contact_count_too_more), Toast.LENGTH_LONG);
				    return;
				}
				orgContact.isChecked = checked;
				orgAdapter.notifyDataSetChanged();
				// Checking adds the contact to both callRecords and checkRecordsMap; unchecking
				// removes only the map entry.
				if(orgContact.isChecked){
				   orgContactFatherMeetingFragment.callRecords.add(orgContact);
				   orgContactFatherMeetingFragment.checkRecordsMap.put(itemId, orgContact);
				}else{
					orgContactFatherMeetingFragment.checkRecordsMap.remove(itemId);
				}
				setCreateBottom();
			}
		}
	};
	
    /** 
     * 控标 返回按钮 到上一层 OnClick
     */
    private View.OnClickListener comeBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    mLastTime = mCurTime;
		    mCurTime = System.currentTimeMillis();
		    // A back click 300 ms or less after the previous one is ignored.
		    if((mCurTime - mLastTime) > 300){
			    // Worked example: after two drill-downs cbrList holds [A, B] and index is 2. The
			    // first back sets index to 1, takes B's oId and pid, titles the view with A's
			    // name, drops B and loads department B.pid. The second back sets index to 0, drops
			    // A and restores the root list. Further clicks give a negative index and do
			    // nothing.
			    index -= 1;
				if (index >= 0) {
					int orgId = -1;
					int pid = -1;
					if(index == 0){
				    orgId = cbrList.get(index).oId;
						pid = cbrList.get(index).pid;
				    orgContactFatherMeetingFragment.back.setVisibility(View.GONE);
				    orgContactFatherMeetingFragment.title.setText(R.string.imm_room_invent);
				    cbrList.remove(index);
				    ctsList.clear();
				    ctsList.addAll(orgContactFatherMeetingFragment.innerRootList);
				    orgAdapter.setLists(ctsList);
				    isRootDept = true;
					} else {
						orgId = cbrList.get(index).oId;
						pid = cbrList.get(index).pid;
						orgContactFatherMeetingFragment.back.setVisibility(View.VISIBLE);
						orgContactFatherMeetingFragment.title
								.setText(cbrList.get(index - 1).deptName);
						cbrList.remove(index);
						ctsList.clear();
						// Empties the view at once, before the load for the parent level finishes.
						orgAdapter.notifyDataSetChanged();
						new ConstactAsyncTask(mLoadingView, orgId, pid)
							.execute(1);
					}
				}
	    }
		}
	};
	
	/** 根据返回数控制是否 可点击 */
	private void BackOnclikEnable(boolean b) {
		// Toggles both the parent's back button and the whole list together.
		orgContactFatherMeetingFragment.back.setClickable(b);
		ctsListView.setClickable(b);
		ctsListView.setEnabled(b);
	}

  }
