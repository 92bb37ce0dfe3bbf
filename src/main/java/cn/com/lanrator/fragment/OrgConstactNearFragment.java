/*
 * Shows the parent OrgContactFatherFragment's nearRootList of nearby contacts and lets the user
 * check or uncheck them. Selections go straight into the parent's checkRecordsMap, keyed by
 * contact id, and the parent's button is refreshed after every toggle. The parent is found by tag
 * before findView, initTitle and initData run, because those steps use its title bar and lists.
 * Unlike the meeting variant, no self-selection or count limit is checked here.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.com.lanrator.adapter.OrgContactNearAdapter;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.vo.OrgContact;

import com.bravino.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;

public class OrgConstactNearFragment extends Fragment {

	protected static final String TAG = "OrgConstactNearFragment";
	private View mBaseView;
	private Context mContext;

	private LoadingView mLoadingView;
	private ListView ctsListView;
	OrgContactNearAdapter listAdapter;
	List<OrgContact> list = new ArrayList<OrgContact>();
	private OrgContactFatherFragment orgContactFatherFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(
				R.layout.imm_fragment_org_contact_near, null);
		
		// The parent must be resolved first, since initTitle and initData dereference it.
		getOrgFatherFragment();
		findView();

		initTitle();
		initData();
		return mBaseView;
	}
	
	private void getOrgFatherFragment() {
		orgContactFatherFragment = (OrgContactFatherFragment)getActivity().getSupportFragmentManager().findFragmentByTag("OrgContactFatherFragment");
	}

	public void findView() {

		ctsListView = (ListView) mBaseView.findViewById(R.id.imm_constact_list);
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.imm_loading);
	}

	/**
	 * 初始化标题栏
	 * */
	private void initTitle() {
		orgContactFatherFragment.mTitleBarView.setCommonTitle(View.VISIBLE);
		orgContactFatherFragment.mTitleBarView.setTitleText(R.string.imm_constact_org_title);
		// There is no drill-down on this list, so the back control stays hidden.
		orgContactFatherFragment.mTitleBarView.setTitleComeBack(View.GONE);
	}

	private void initData() {
		// The list is cleared before copying, so recreating the view never duplicates rows.
		list.clear();
		list.addAll(orgContactFatherFragment.nearRootList);
		listAdapter = new OrgContactNearAdapter(mContext, list);

		ctsListView.setAdapter(listAdapter);
		ctsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrgContact constact = list.get(position);
				
				//如果开启鉴权标志位为false，视为未开启当前模块，不能选择参会人员
				if(!orgContactFatherFragment.isStartAuth) {
					CommonUtil.showToast(mContext, getString(R.string.imm_org_not_start_room), Toast.LENGTH_LONG);
					return;
				}

				// 更新已选择集合
				int userID = constact.id;
				// A check adds the contact to the parent's map, and an uncheck removes it by id.
				constact.isChecked = !constact.isChecked;
				listAdapter.notifyDataSetChanged();
				if (constact.isChecked) {
					orgContactFatherFragment.checkRecordsMap.put(userID, constact);
				} else {
					orgContactFatherFragment.checkRecordsMap.remove(userID);
				}
				setCreateBottom();
			}
		});
	}


	private void setCreateBottom() {
		if (orgContactFatherFragment != null)
			orgContactFatherFragment.setButton();

	}

	public void clearCheckData() {

		// Rebuilds rows from the parent's nearRootList and redraws, so rows show whatever flags
		// those objects now carry.
		list.clear();
		list.addAll(orgContactFatherFragment.nearRootList);
		if(listAdapter != null)
			listAdapter.notifyDataSetChanged();
	}
}
