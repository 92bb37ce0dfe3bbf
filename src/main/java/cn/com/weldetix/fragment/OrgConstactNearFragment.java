/*
 * Shows the parent fragment's nearRootList of recent contacts as a checkable list, mirrors each
 * toggle into the parent's checkRecordsMap, and then asks the parent to refresh its button. The
 * parent is looked up by tag before any view setup, because initTitle and initData both
 * dereference it.
 */
package cn.com.weldetix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.weldetix.adapter.OrgContactNearAdapter;
import cn.com.weldetix.view.LoadingView;
import cn.com.weldetix.vo.OrgContact;

import com.rennonix.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;

public class OrgConstactNearFragment extends Fragment {
	
	protected static final String TAG = "OrgConstactNearFragment";
	/** 上下文 */
	private Context mContext;
	/** 创建视图 */
	private View mBaseView;
	/** 联系人列表*/
	List<OrgContact> list = new ArrayList<OrgContact>();
	OrgContactNearAdapter listAdapter;
	private ListView ctsListView;
	/** 加载进度条*/
	private LoadingView mLoadingView;
	/** 组织联系人 父类 */
	private OrgContactFatherFragment orgContactFatherFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_org_contact_near, null);
		// 获取Constact 父类
		getOrgFatherFragment();
		// 初始化view控件
		findView();
		// 初始化标题
		initTitle();
		// 初始化Listview adapter  加载数据
        initData();
		return mBaseView;
	}
	
	/** 获取Constact 父类 */
    private void getOrgFatherFragment() {
		// Leaves the field null when no fragment carries this tag; only setCreateBottom checks for
		// that case.
		orgContactFatherFragment = (OrgContactFatherFragment) this
				.getActivity()
				.getSupportFragmentManager()
				.findFragmentByTag("OrgContactFatherFragment");
	}
	
	// 初始化Listview 数据 点击方法
	public void findView() {
		ctsListView = (ListView) mBaseView.findViewById(R.id.constact_list);
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading);
	}
	
	/** 初始化 Title */
	private void initTitle() {
		orgContactFatherFragment.mTitleBarView.setCommonTitle(View.VISIBLE);
		orgContactFatherFragment.mTitleBarView.setTitleText(R.string.constact_org_title);
	    orgContactFatherFragment.mTitleBarView.setTitleComeBack(View.GONE);
	}
	
	/** 初始化数据 */
	private void initData() {
		// The list is cleared first, so calling this again does not duplicate the parent's
		// entries.
		list.clear();
		list.addAll(orgContactFatherFragment.nearRootList);
		listAdapter = new OrgContactNearAdapter(mContext, list);
		ctsListView.setAdapter(listAdapter);
		ctsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrgContact orgContact = list.get(position);
				// While the parent's isStartAuth is false, a tap only shows a message and leaves
				// the selection unchanged.
				if(orgContactFatherFragment.isStartAuth == false){
					CommonUtil.showToast(mContext, getString(R.string.org_not_start_room), Toast.LENGTH_LONG);
					return;
				}
				
				final int itemId = orgContact.id;
				// There is no selection limit here; each tap flips the flag, and the map entry
				// keyed by the contact id follows it.
				orgContact.isChecked = !orgContact.isChecked;
				listAdapter.notifyDataSetChanged();
				if(orgContact.isChecked){
					orgContactFatherFragment.checkRecordsMap.put(itemId, orgContact);
				}else{
					orgContactFatherFragment.checkRecordsMap.remove(itemId);
				}
				setCreateBottom();
			}
		});
	}
	
    /** 是否开启会议功能*/
	private void setCreateBottom() {
		// The button state is recomputed by the parent after every toggle.
		if(orgContactFatherFragment != null){
			orgContactFatherFragment.setButton();
		}
	}
   
	//当要清除选中状态时
	public void clearCheckData() {
		// Rebuilds the list from nearRootList; addAll copies references, so check flags are
		// whatever those shared entries currently hold.
		list.clear();
		list.addAll(orgContactFatherFragment.nearRootList);
		if(listAdapter != null){
		    listAdapter.notifyDataSetChanged();
		}
	}
}
