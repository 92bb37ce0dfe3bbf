/*
 * Lets the user pick contacts for a meeting room: one of three tabs (inner, outer, nearby) loads a
 * child contact fragment into a content frame, and a bottom bar shows how many contacts are
 * picked. On creation, two background tasks fetch from the server the current user's room rule and
 * the root department's name with its three contact lists. The picked contacts live in the public
 * map checkRecordsMap, keyed by contact id, which the child fragments can reach through this
 * fragment. Depending on isFromCreatContact, the bottom bar either finishes the host activity with
 * the selection or opens CreateOrgRoomActivity with a copy of it.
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
import android.widget.LinearLayout;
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
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.OrgContact;
import cn.com.weldetix.vo.UserRule;

import com.rennonix.android.ActiveMeeting7.CreateOrgRoomActivity;
import com.rennonix.android.ActiveMeeting7.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrgContactFatherFragment extends Fragment{
	
	private View mBaseView;
	private LinearLayout org_constact;	//全部通讯录菜单
	private LinearLayout org_constact_outer;	//外网通讯录菜单
	private LinearLayout org_constact_near;	//附近通讯录菜单
	private Button org_selectCancel; //取消/返回
	private Button org_select_contact_btn;//确定/创建会议
    private LinearLayout ll_org_contact;//创建会议栏
    private FrameLayout fl_org_contact;//内容栏
    private Context mContext;
	private OrgConstactFragment orgConstactFragment;
	private OrgConstactOuterFragment constactOuterFragment;
	private OrgConstactNearFragment constactNearFragment;
	private OrgConstactOuterAddFragment constactOuterAddFragment;
	/**
	 * Maximum number of contacts that may be picked, read by isAllowSelect; zero or a negative
	 * value means there is no limit.
	 */
	private int roomUserCount;
	
	private boolean isFromCreatContact = false;//判断是否来源于创建会议联系人框
	private boolean isFromCreateOrgRoomComeBack = false;//判断是否来自创建组织会议室后，返回的通讯录
	/**
	 * Contact ids already chosen on an earlier visit to room creation; getFragment passes them to
	 * the inner tab's fragment when isFromCreateOrgRoomComeBack is set.
	 */
	private ArrayList<Integer> goToCreateRoomList = new ArrayList<Integer>();
	private int userId = 0;
	private SharedPreferences sp;
	View org_constact_line1;
	View org_constact_line2;
	View org_constact_line3;
	LinearLayout org_contact_title_items;
	private LoadingView mLoadingView;
	/**
	 * Bottom padding, in pixels, given to the content frame while the bottom bar is visible, so
	 * the bar does not cover the last list rows.
	 */
	final int bottomHeight = 90;
	String rootDeptName = "";//Root组织结构名称
	List<OrgContact> innerRootList = new ArrayList<OrgContact>();//Root组织结构下的内网用户
	List<OrgContact> outRootList = new ArrayList<OrgContact>();//Root组织结构下的外网用户
	List<OrgContact> nearRootList = new ArrayList<OrgContact>();//Root组织结构下的附近群组
	public Map<Integer, OrgContact> checkRecordsMap = new HashMap<Integer, OrgContact>();//存放邀请会议用户的数组
	/**
	 * Snapshot taken in setCheckRecordsMap; the "back" action copies it into checkRecordsMap to
	 * undo the picks made on this screen.
	 */
	public Map<Integer, OrgContact> checkRecordsMapBack = new HashMap<Integer, OrgContact>();//存放邀请会议用户的数组
	public TitleBarView mTitleBarView;
	/**
	 * Set by UserCreateAsyncTask when the server rule's canMt is 1.
	 */
	public boolean isStartAuth = false;//是否启用用户权限控制
    /**
     * False while the root-list task is running; set back to true at the end of its onPostExecute.
     */
    public boolean isReloadOk = true;
    /**
     * Replaced only by a successful rule reply; until then its default values are used.
     */
    private UserRule userRule = new UserRule();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mContext = getActivity();
		// Must run before the two tasks start, because findView reads userId from the stored
		// preferences and both requests send it.
		mBaseView = inflater.inflate(R.layout.fragment_org_contact_father, null);
		findView();
		setButton();
		UserCreateAsyncTask userAs = new UserCreateAsyncTask();
		userAs.execute(0);
		
		ConstacRoottAsyncTask mcroot=new ConstacRoottAsyncTask(mLoadingView);
		mcroot.execute(1);
		
		return mBaseView;
	}
	
	
	/**
	 * 内部通讯录
	 * */
	private void getFragment(){
		setItemLine(1);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		orgConstactFragment = new OrgConstactFragment();
		if(isFromCreateOrgRoomComeBack){
			orgConstactFragment.setComeFromCreateOrgRoomComeBack(isFromCreateOrgRoomComeBack);
			orgConstactFragment.setExistCheckList(goToCreateRoomList);
		}
		// The first inner tab is not added to the back stack, so pressing Back does not return to
		// an empty content frame. commitAllowingStateLoss is used because this method is also
		// called from onPostExecute, which may run after the activity has saved its state, where a
		// plain commit would throw.
		fragmentTransaction.replace(R.id.fl_org_content, orgConstactFragment, "OrgConstactFragment");
		// Every tab switch after the first child pushes a new back stack entry under the same name.
		if(getFragmentManager().findFragmentById(R.id.fl_org_content) != null){
			fragmentTransaction.addToBackStack("OrgFatherContact");
		}
		fragmentTransaction.commitAllowingStateLoss(); 
	}
	
	/**
	 * 外网通讯录
	 * */
	public void getFragmentOuter(){
		setItemLine(2);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		constactOuterFragment = new OrgConstactOuterFragment();
		fragmentTransaction.replace(R.id.fl_org_content, constactOuterFragment, "OrgConstactOuterFragment");
		fragmentTransaction.addToBackStack("OrgFatherContact");
		fragmentTransaction.commit(); 
	}
	
	/**
	 * 附近通讯录
	 * */
	public void getFragmentNear(){
		setItemLine(3);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		constactNearFragment = new OrgConstactNearFragment();
		fragmentTransaction.replace(R.id.fl_org_content, constactNearFragment, "OrgConstactNearFragment");
		fragmentTransaction.addToBackStack("OrgFatherContact");
		fragmentTransaction.commit(); 
	}
	
	public void getFragmentOuterAdd(OrgContact orgContact,int parent) {
		// Flag 0 hides the whole tab row. The row comes back when any tab method calls setItemLine
		// with 1, 2 or 3.
		setItemLine(0);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		constactOuterAddFragment = new OrgConstactOuterAddFragment(orgContact,parent);
		fragmentTransaction.replace(R.id.fl_org_content, constactOuterAddFragment, "constactOuterAddFragment");
		fragmentTransaction.addToBackStack("OrgFatherContact");
		fragmentTransaction.commit();
	}
	
	/**
	 * 控件初始化
	 * */
	private void findView() {
		sp = SpUtil.getSharePerference(mContext);
		// Falls back to 0 when no user id is stored, and that 0 is then sent in both server
		// requests.
		userId = sp.getInt("userId", 0);
		mLoadingView=(LoadingView) mBaseView.findViewById(R.id.loading);
        fl_org_contact = (FrameLayout) mBaseView.findViewById(R.id.fl_org_content);
        ll_org_contact = (LinearLayout) mBaseView.findViewById(R.id.ll_org_contact);
		org_selectCancel = (Button) mBaseView.findViewById(R.id.org_selectcancel);
		org_select_contact_btn = (Button) mBaseView.findViewById(R.id.org_select_contact_btn);
		org_constact = (LinearLayout) mBaseView.findViewById(R.id.org_constact);
		org_constact_outer = (LinearLayout) mBaseView.findViewById(R.id.org_constact_outer);
		org_constact_near = (LinearLayout) mBaseView.findViewById(R.id.org_constact_near);
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		
		org_constact_line1 = (View)mBaseView.findViewById(R.id.org_constact_line1);
		org_constact_line2 = (View)mBaseView.findViewById(R.id.org_constact_line2);
		org_constact_line3 = (View)mBaseView.findViewById(R.id.org_constact_line3);
		
		
		org_contact_title_items = (LinearLayout)mBaseView.findViewById(R.id.org_contact_title_items);
		
		org_constact.setOnClickListener(orgMenuClickListene);
		org_constact_outer.setOnClickListener(orgMenuClickListene);
		org_constact_near.setOnClickListener(orgMenuClickListene);
		org_selectCancel.setOnClickListener(orgSelectCancelListener);
		org_select_contact_btn.setOnClickListener(orgSelectBtnListener);
	}
	
	/**
	 * tab click监听
	 * */
	private View.OnClickListener orgMenuClickListene = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.org_constact:
				getFragment();
				break;
			case R.id.org_constact_outer:
				getFragmentOuter();
				break;
			case R.id.org_constact_near:
				getFragmentNear();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 返回取消点击事件
	 * */
	private View.OnClickListener orgSelectCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is set by setButton: 1 in create-contact mode, 2 otherwise. setButton runs
			// in onCreateView, so the tag exists before any click.
			int tag = (Integer) view.getTag();
			switch (tag) {
			case 1:
				if(isFromCreatContact){
					// checkRecordsMap is the caller's own map object, set through
					// setCheckRecordsMap, so refilling it in place hands the caller back its
					// original selection.
					checkRecordsMap.clear();
					checkRecordsMap.putAll(checkRecordsMapBack);
					getActivity().finish();
				}else{
					setButton();
				}
				break;
			case 2:
				clearCheckData();
				// Each child fragment that has been created is also asked to clear its own check
				// state, so the lists shown match the emptied map.
				if(orgConstactFragment!=null) orgConstactFragment.clearCheckData();
				if(constactOuterFragment!=null) constactOuterFragment.clearCheckData();
				if(constactNearFragment!=null) constactNearFragment.clearCheckData();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 创建会议点击事件
	 * */
	private View.OnClickListener orgSelectBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(isFromCreatContact){
				// In create-contact mode the activity is finished only once at least one contact
				// is picked; otherwise a hint toast is shown.
				if(checkRecordsMap.size()==0){
					CommonUtil.showToast(mContext, getString(R.string.create_org_room_select_user_hint), Toast.LENGTH_SHORT);
				}else{
					getActivity().finish();
				}
			}else{
				goToCreateRoomActivity();
			}
		}
	};
	
	/**
	 * 清空选人信息
	 * */
	private void clearCheckData(){
		checkRecordsMap.clear();
		// In normal mode an empty map makes setButton hide the bottom bar and remove the frame
		// padding.
		setButton();
		for(OrgContact orgContact:innerRootList){
			if(orgContact.isChecked) orgContact.isChecked = false;
		}
		for(OrgContact orgContact:outRootList){
			if(orgContact.isChecked) orgContact.isChecked = false;
		}
		for(OrgContact orgContact:nearRootList){
			if(orgContact.isChecked) orgContact.isChecked = false;
		}
	}
	public void setItemLine(int flag){
		// The tab row is made visible first, so flags 1 to 3 underline one tab. Flag 0 then hides
		// the row again, and any other flag leaves the underlines as they were.
		org_contact_title_items.setVisibility(View.VISIBLE);
		switch (flag) {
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
			
		case 0:
			org_contact_title_items.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	/**
	 * 跳转至创建组织会议室activity
	 * */
	public void goToCreateRoomActivity(){
		Intent intent = new Intent(mContext,CreateOrgRoomActivity.class);
		intent.putExtra("imm.is.from.org.contact", true);
		// The map is copied before clearCheckData runs, because that call empties checkRecordsMap
		// and the extra would otherwise carry an empty selection. A HashMap can be passed as a
		// Serializable extra.
		Map<Integer, OrgContact> checkUser = new HashMap<Integer, OrgContact>();
		checkUser.putAll(checkRecordsMap);
		intent.putExtra("imm.create.org_room.info_user",(Serializable)checkUser);
		clearCheckData();
		hideButton();
		startActivity(intent);
		getActivity().finish();
	}
	//添加对创建组织会议室个数限制判断
	public boolean isAllowSelect(){
		// For example, with a limit of 5, four picked contacts return true and five return false.
		if (roomUserCount <= 0 || checkRecordsMap.size() < roomUserCount) {
			return true;
		}
		return false;
	}
	
	public Map<Integer, String> getCheckContactMap(Map<Integer, String> checkRoomUserNumber) {
		// Returns a new map, so later changes do not affect the argument; a null argument gives an
		// empty map.
		Map<Integer ,String> checkContactMap = new HashMap<Integer, String>();
		if(checkRoomUserNumber != null){
			checkContactMap.putAll(checkRoomUserNumber);
		}
		return checkContactMap;
	}
	/**
	 * 设置是否来自于创建组织会议室后返回的通讯录
	 * */
	public void setComeFromCreateOrgRoomComeBack(boolean isComeFromCreatOrgRoom){
		this.isFromCreateOrgRoomComeBack = isComeFromCreatOrgRoom;
	}
	
	/**
	 * 设置是否来自于创建组织会议室
	 * */
	public void setComeFromSelect(boolean isFrom){
		this.isFromCreatContact = isFrom;
	}
	
	/**
	 * 设置选中好的对象listMap
	 * */
	public void setCheckRecordsMap(Map<Integer, OrgContact> map){
		// The map is kept by reference, not copied, so the caller sees every later pick. Only the
		// snapshot in checkRecordsMapBack is a copy.
		this.checkRecordsMap = map;
		checkRecordsMapBack.putAll(checkRecordsMap);
	}
	
	/**
	 * 设置经过创建组织会议室时已经选中好的list
	 * */
	public void setIsFromCreateRoomCheckList(ArrayList<Integer> list){
		// An empty list is ignored and keeps the current one. Otherwise the current list object is
		// emptied and then replaced by the argument.
		if(list.size()>0){
			this.goToCreateRoomList.clear();
			goToCreateRoomList = list;
		}
	}
	
	/**
	 * 是否显示下方布局
	 * */
	public void setButton(){
		int size = checkRecordsMap.size();
		// In create-contact mode the bar is shown even with no picks. With 3 picks the button
		// reads the "goto create" text followed by "（3）" and the "person" string.
		if(isFromCreatContact){
			org_selectCancel.setText(getString(R.string.org_create_room_comeback));
			org_selectCancel.setTag(1);
			if(size >=0){
				ll_org_contact.setVisibility(View.VISIBLE);
	            fl_org_contact.setPadding(0, 0, 0, bottomHeight);
	            if(size==0)
				org_select_contact_btn.setText(getString(R.string.org_contact_goto_create));
				else
				org_select_contact_btn.setText(getString(R.string.org_contact_goto_create)+"（"+size+"）"+getString(R.string.person));
			}
		}else{
			org_selectCancel.setText(getString(R.string.cancel));
			org_selectCancel.setTag(2);
			// Outside create-contact mode the bar appears only while something is picked, and the
			// confirm button shows the count in the same format.
			if(size>0){
				ll_org_contact.setVisibility(View.VISIBLE);
                fl_org_contact.setPadding(0, 0, 0, bottomHeight);
				org_select_contact_btn.setText(getString(R.string.btn_confirm)+"（"+size+"）"+getString(R.string.person));
			}else{
				ll_org_contact.setVisibility(View.GONE);
                fl_org_contact.setPadding(0, 0, 0, 0);
			}
		}
	}
	
	//隐藏底部操作按钮
	public void hideButton(){
		ll_org_contact.setVisibility(View.GONE);
	}
	
	private void getConstactRootFromServer(final Object[] allRootDeptInfo,final Response response){
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_contacts_depart_root_get;
		request.jsonParser = new DepartRootParse();
		request.requestDataMap = new TreeMap<String, String>();
		request.requestDataMap.put("userId", userId+"");
		new SOAServiceUtils().getDataFromServer(request,
				new SOAServiceUtils.DataCallback<Object[]>() {
					@Override
					public synchronized void processData(Object[] paramObject, int paramInt,String parmString) {
						// Status and info are recorded even when the reply carries no data, so the
						// task can still report the status.
						response.info = parmString;
						response.status = paramInt;
						
						if (paramObject != null) {
							// Slot 0 holds the root department name and slots 1 to 3 hold the
							// inner, outer and nearby lists, matching the casts in
							// ConstacRoottAsyncTask.onPostExecute.
							allRootDeptInfo[0] = paramObject[0];
							allRootDeptInfo[1] = paramObject[1];
							allRootDeptInfo[2] = paramObject[2];
							allRootDeptInfo[3] = paramObject[3];
						}
					}
				});
	}
	
	//获得限制组织会议室通信录
		private synchronized void getUserCreateRoomLimit(final Response response){
			// The status code is stored in response.result, which UserCreateAsyncTask returns as
			// its result.
			Request request = new Request();
			request.context = mContext;
			request.requestUrl = R.string.api_method_org_user_cancmt;
			request.jsonParser = new UserRuleParser();
			request.requestDataMap = new TreeMap<String, String>();
			request.requestDataMap.put("userId", userId + "");
			new SOAServiceUtils().getDataFromServer(request, new SOAServiceUtils.DataCallback<UserRule>() {
				@Override
				public void processData(UserRule paramObject, int paramInt, String parmString) {
					response.result = paramInt;
					// This runs on the worker thread, so a failure is only recorded here (no rule
					// counts as one) and onPostExecute shows it. userRule is replaced only on a
					// non-null result with status 200; otherwise it keeps its default.
					if (paramObject == null) {
						response.result = 0;
					} else if (paramInt == 200) {
						userRule = paramObject;
					}

				}
			});
		}
	
	/**
	 * 初始化已经被选中的用户
	 * */
	public void initSelect(){
		setButton();
		// Marks each entry of the three root lists whose id is already a key of the map; entries
		// that are not in the map keep their current flag.
		for(OrgContact orgContact:innerRootList){
			if(checkRecordsMap.containsKey(orgContact.id))
				orgContact.isChecked = true;
		}
		for(OrgContact orgContact:outRootList){
			if(checkRecordsMap.containsKey(orgContact.id))
				orgContact.isChecked = true;
		}
		for(OrgContact orgContact:nearRootList){
			if(checkRecordsMap.containsKey(orgContact.id))
				orgContact.isChecked = true;
		}
		setButton();
	}
	
	//查询用户权限
	class UserCreateAsyncTask extends AsyncTask<Integer, Integer, Integer>{
		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			getUserCreateRoomLimit(response);
			// Returns whatever the callback has written to response.result by the time
			// getUserCreateRoomLimit returns.
			return (Integer) response.result;
		}
		@Override
		protected void onPostExecute(Integer result) {
			// A fragment left before the reply came is detached and can show nothing more.
			if (!isAdded()) return;
			super.onPostExecute(result);
			// Only a 200 status applies the rule: canMt 1 turns on user permission checks, and
			// mtLimitMode 1 shows the outer-network tab. Any other status shows a fetch-failure
			// dialog.
			if(200 == result){
				if(userRule.getCanMt() == 1){
					isStartAuth = true;
				}
				if(userRule.getMtLimitMode() == 1){
					org_constact_outer.setVisibility(View.VISIBLE);
				}
				
			}else{
				CommonUtil.showInfoDialog(mContext, getString(R.string.get_data_from_fail));
			}
		}
	}
	
	
	class ConstacRoottAsyncTask extends AsyncTaskBase{
   
		/**
		 * Filled in by the request callback; it stays all null if no data arrives.
		 */
		Object[] allOrgRootInfo=new Object[4];
        public ConstacRoottAsyncTask(LoadingView view)
        {
        	super(view);
        	// Cleared here, before the request starts, so isReloadOk stays false for the whole
        	// time the lists are loading.
        	isReloadOk = false;
        }
	    @Override
        protected Integer doInBackground(Integer... params) {
        	   
			Response response = new Response();
			getConstactRootFromServer(allOrgRootInfo,response);
			  return response.status;
        }


        @Override
        protected void onPostExecute(Integer result) {
            // A fragment left before the reply came is detached and can show nothing more.
            if (!isAdded()) return;
        	
        	rootDeptName = (String)allOrgRootInfo[0];
        	// The old list objects are emptied before being replaced, so anything still holding
        	// them sees them empty.
        	innerRootList.clear();//Root组织结构下的内网用户
            outRootList.clear();//Root组织结构下的外网用户
            nearRootList.clear();//Root组织结构下的附近群组
        	innerRootList = (List<OrgContact>)allOrgRootInfo[1];//Root组织结构下的内网用户
            outRootList = (List<OrgContact>)allOrgRootInfo[2];//Root组织结构下的外网用户
            nearRootList = (List<OrgContact>)allOrgRootInfo[3];//Root组织结构下的附近群组
			// A missing list becomes an empty one, so the loops in clearCheckData and initSelect
			// do not have to check for null.
			if(innerRootList==null) innerRootList = new ArrayList<OrgContact>();
			if(outRootList==null) outRootList = new ArrayList<OrgContact>();
			if(nearRootList==null) nearRootList = new ArrayList<OrgContact>();
			// Picks handed in before the lists arrived are marked on the new lists before the
			// inner tab is shown.
			if(checkRecordsMap.size()>0) initSelect();
        	super.onPostExecute(result);
        	getFragment();
        	isReloadOk = true;
        	org_contact_title_items.setVisibility(View.VISIBLE);
        }
   }
	
	

}
