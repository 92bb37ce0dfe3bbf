/*
 * Shows the outside contacts of the parent OrgContactFatherMeetingFragment as swipeable rows for
 * inviting to a meeting, with an add row as the list footer. The flow matches the organisation
 * contact list: row taps toggle selection into the parent's checkRecordsMap and callRecords, then
 * call the parent's setButton. Swipe-delete runs DeleteOutConstact against the server, and the
 * edit area opens the parent's add or edit form. The parent is found under the tag
 * "OrgContactMeetingActivity", so it must be registered before onCreateView. A successful delete
 * removes the entry by contact id, and the shared set of open swipe rows keeps at most the latest
 * opened row recorded.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SOAServiceUtils.DataCallback;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.SwipeListLayout;
import cn.com.lanrator.view.SwipeListLayout.OnSwipeStatusListener;
import cn.com.lanrator.view.SwipeListLayout.Status;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.bravino.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class OrgConstactOuterMeetingFragment extends Fragment implements
		OnClickListener{
	protected static final String TAG = "OrgConstactOuterFragment";
	private View mBaseView;
	private SharedPreferences sp;
	private Context mContext;
	private LoadingView mLoadingView;
	LinearLayout constact_add;
	private View constact_add_user_footer;
	private ListView ctsListView;
	ListAdapter listAdapter;
	/**
	 * Local copy of the parent's outRootList that the adapter reads; addAll shares the same
	 * OrgContact objects, so isChecked flags are common to both lists.
	 */
	List<OrgContact> list = new ArrayList<OrgContact>();
	private OrgContactFatherMeetingFragment orgContactFatherMeetingFragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The parent is looked up before initTitle and initData, which both dereference it, and
		// the footer is inflated before findView searches it for the add button.
		mContext = getActivity();
		mBaseView = inflater.inflate(
				R.layout.imm_fragment_org_contact_outer, null);
		constact_add_user_footer = inflater.inflate(
				R.layout.imm_constact_add_user_footer, null);
		getOrgFatherFragment();
		findView();
		initTitle();
		initData();
		return mBaseView;
	}

	public void findView() {
		sp = SpUtil.getSharePerference(mContext);
		ctsListView = (ListView) mBaseView.findViewById(R.id.imm_constact_list);
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.imm_loading);
		constact_add = (LinearLayout) constact_add_user_footer.findViewById(R.id.imm_constact_add);
		constact_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imm_constact_add:
			// Null contact with position 0 asks the parent for the form in add mode.
			orgContactFatherMeetingFragment.getFragmentOuterAdd(null, 0);
			break;
		default:
			break;
		}
	}

	private void initData() {
		sp = SpUtil.getSharePerference(mContext);
		list.clear();
		list.addAll(orgContactFatherMeetingFragment.outRootList);
		listAdapter = new ListAdapter();
		ctsListView.setAdapter(listAdapter);

		// The footer carries the add button wired in findView, placing it below the contacts.
		ctsListView.addFooterView(constact_add_user_footer);
		ctsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starting a touch scroll closes every row recorded in sets and removes it from
				// the set.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if (sets.size() > 0) {
						for (SwipeListLayout s : sets) {
							s.setStatus(Status.Close, true);
							sets.remove(s);
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 *	初始化标题栏数据
	 */
	private void initTitle() {
		// Writes into the title and back views owned by the parent: the invite title is shown and
		// the back control is hidden.
		orgContactFatherMeetingFragment.title.setVisibility(View.VISIBLE);
		orgContactFatherMeetingFragment.title.setText(R.string.imm_room_invited);
		orgContactFatherMeetingFragment.back.setVisibility(View.GONE);
	}

	private void getOrgFatherFragment() {
		orgContactFatherMeetingFragment = (OrgContactFatherMeetingFragment) getActivity()
				.getSupportFragmentManager()
				.findFragmentByTag("OrgContactMeetingActivity");
	}

	/**
	 * Sends the id as the "ids" parameter with an integer parser. The callback stores the call
	 * status in the caller's Response and replaces it with the parsed integer when one arrives, so
	 * data 200 leaves status 200.
	 */
	private void DeleteOutConstactFromServer(String ids, final Response response) {
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.imm_api_method_contacts_org_remove;
		request.jsonParser = new IntegerParser();
		Map<String, String> map = new TreeMap<String, String>();
		map.put("ids", ids);
		request.requestDataMap = map;
		SOAServiceUtils sOAServiceUtils = new SOAServiceUtils();
		sOAServiceUtils.getDataFromServer(request, new DataCallback<Integer>() {

			@Override
			synchronized public void processData(Integer data, int status,
					String info) {
				response.info = info;
				response.status = status;
				if (data != null) {
					response.status = data;
				}
			}
		});
	}

	/**
	 * Refreshes the parent's button after the checked set changes, unless the parent is absent.
	 */
	private void setCreateBottom() {
		if (orgContactFatherMeetingFragment!=null) {
			orgContactFatherMeetingFragment.setButton();
		}
	}
	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			// Row views are recycled, so all views and listeners are rebound here with this call's
			// position and contact.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				view = inflater.inflate(R.layout.imm_slip_list_item, null);
			}
			final OrgContact doc = list.get(i);
			TextView textView = (TextView) view.findViewById(R.id.imm_tv_name);
			textView.setText((doc.nickname));
			final SwipeListLayout swipeLayout = (SwipeListLayout) view
					.findViewById(R.id.imm_sll_main);
			TextView tvDelete = (TextView) view
					.findViewById(R.id.imm_tv_delete);
			
			LinearLayout imm_contact_out_item_layout = (LinearLayout) view.findViewById(R.id.imm_contact_out_item_layout);
			
			LinearLayout imm_contact_out_edit_layout = (LinearLayout) view.findViewById(R.id.imm_contact_out_edit_layout);
			ImageView selectImage = (ImageView) view
					.findViewById(R.id.imm_img_contact_org_deptuser_select);
			ImageView imm_img_contact_org_outuser_edit = (ImageView) view
					.findViewById(R.id.imm_img_contact_org_outuser_edit);
			// Only the select mark and edit icon swap. The edit area stays clickable, and its
			// listener opens the form whether or not the row is checked.
			if (doc.isChecked) {
				selectImage.setVisibility(View.VISIBLE);
				imm_img_contact_org_outuser_edit.setVisibility(View.GONE);
			} else {
				selectImage.setVisibility(View.GONE);
				imm_img_contact_org_outuser_edit.setVisibility(View.VISIBLE);
			}
			
			swipeLayout
					.setOnSwipeStatusListener(new MyOnSlipStatusListener(
							swipeLayout));
			tvDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					swipeLayout.setStatus(
							SwipeListLayout.Status.Close, true);
					// Closes the swipe row first, then deletes by contact id. The position is
					// passed too, but onPostExecute here matches by id instead.
					new DeleteOutConstact("" + list.get(i).id, i,mLoadingView).execute(0);
				}
			});
			imm_contact_out_item_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selection is blocked with a toast until the parent's isStartAuth is true.
					if (!orgContactFatherMeetingFragment.isStartAuth) {
						CommonUtil.showToast(mContext, getString(R.string.imm_org_not_start_room), Toast.LENGTH_LONG);
						return;
					}
					int id = doc.id;
					// Checking id 7 appends the contact to callRecords and puts (7, doc) in the
					// map. Unchecking removes key 7 from the map only, leaving callRecords as it
					// is.
					doc.isChecked = !doc.isChecked;
					ListAdapter.this.notifyDataSetChanged();
					if (doc.isChecked) {
						orgContactFatherMeetingFragment.callRecords.add(doc);
						orgContactFatherMeetingFragment.checkRecordsMap.put(id, doc);
					}else {
						orgContactFatherMeetingFragment.checkRecordsMap.remove(id);
					}
					setCreateBottom();
				}
			});
			
			imm_contact_out_edit_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					orgContactFatherMeetingFragment.getFragmentOuterAdd(doc, i);
				}
			});
			return view;
		}
	}

	/**
	 * Tracks open rows in sets: when a row opens, all recorded rows are closed and removed before
	 * it is added, and any other status drops it.
	 */
	class MyOnSlipStatusListener implements OnSwipeStatusListener {
		private SwipeListLayout slipListLayout;
		public MyOnSlipStatusListener(SwipeListLayout slipListLayout) {
			this.slipListLayout = slipListLayout;

		}
		@Override
		public void onStatusChanged(Status status) {
			if (status == Status.Open) {
				if (sets.size() > 0) {
					for (SwipeListLayout s : sets) {
						s.setStatus(Status.Close, true);
						sets.remove(s);
					}
				}
				sets.add(slipListLayout);
			} else {
				if (sets.contains(slipListLayout))
					sets.remove(slipListLayout);
			}
		}
		@Override
		public void onStartCloseAnimation() {
		}
		@Override
		public void onStartOpenAnimation() {
		}
	}
	/**
	 * Swipe rows currently open, shared by the scroll listener and each row's listener.
	 */
	private Set<SwipeListLayout> sets = new HashSet<SwipeListLayout>();
	/**
	 * 删除通讯录
	 * 
	 */
	class DeleteOutConstact extends AsyncTaskBase {
		String ids = "";
		int postion =0;
		public DeleteOutConstact(String ids,int postion,LoadingView mLoadingView) {
			super(mLoadingView);
			this.ids = ids;
			this.postion =postion;
		}
		@Override
		protected Integer doInBackground(Integer... arg0) {
			Response response = new Response();
			DeleteOutConstactFromServer(ids, response);
			// The task result is the status the callback has stored in the Response by the time
			// the server call returns.
			return response.status;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Status 200 is success. Any other value leaves both lists unchanged and shows a
			// failure dialog.
			if (result == 200) {
				// Removes the entry with the deleted id from the father's list, then re-copies it so
				// both lists stay in the same order.
				for (int i = 0; i < orgContactFatherMeetingFragment.outRootList.size(); i++) {
					// With ids "42", the first entry whose id is 42 is removed. If no id matches,
					// the parent's list is not changed.
					if (orgContactFatherMeetingFragment.outRootList.get(i).id == Integer.parseInt(ids)) {
						orgContactFatherMeetingFragment.outRootList.remove(i);
						break;
					}
				}
				list.clear();
				list.addAll(orgContactFatherMeetingFragment.outRootList);
				listAdapter.notifyDataSetChanged();
				// the checked map is keyed by the numeric contact id
				Integer key = Integer.valueOf(ids);
				if (orgContactFatherMeetingFragment.checkRecordsMap.containsKey(key)) {
					orgContactFatherMeetingFragment.checkRecordsMap.remove(key);
				}
			} else {
				CommonUtil.showInfoDialog(mContext,
						getString(R.string.imm_get_data_from_fail));
			}
		}

	}
	
	/**
	 * Rebuilds the rows so reset isChecked flags are redrawn. With no parent the list stays empty,
	 * and the adapter check covers calls made before the view exists.
	 */
	public void clearCheckData(){
		list.clear();
		if (orgContactFatherMeetingFragment != null) {
			list.addAll(orgContactFatherMeetingFragment.outRootList);
		}
		if (listAdapter!=null) {
			listAdapter.notifyDataSetChanged();
		}
	}
	
}
