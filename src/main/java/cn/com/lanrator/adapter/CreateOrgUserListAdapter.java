/*
 * Lists the users selected for a new organisation meeting, each row with a delete button. The rows
 * are a copy of the map's values in the map's iteration order. Deleting removes the user from both
 * the map and the rows and toggles the empty hint. updateData replaces both from a new map and
 * refreshes the view.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lanrator.vo.OrgContact;

import com.bravino.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 创建组织会议时参加人员列表信息适配器类 */
public class CreateOrgUserListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, so deletions here also change the caller's map.
	 */
	public Map<Integer,OrgContact> checkRecordsMap = new HashMap<Integer,OrgContact>();
	List<OrgContact> checkRecordsList;
	LinearLayout org_constact_user_null=null;
	
	/**
	 * 创建组织会议时参加人员列表信息适配器构造函数
	 * @param context 上下文环境
	 * @param checkRecordsMap 选择人员列表数据对象的Map
	 * @param org_constact_user_null 无选择
	 */
	public CreateOrgUserListAdapter(Context context,Map<Integer,OrgContact> checkRecordsMap,LinearLayout org_constact_user_null) {
		mContext = context;
		this.checkRecordsMap = checkRecordsMap;
		checkRecordsList = new ArrayList<OrgContact>(checkRecordsMap.values());
		this.org_constact_user_null = org_constact_user_null;
	}
	
	@Override
	public int getCount() {
		return checkRecordsList.size();
	}

	@Override
	public Object getItem(int position) {
		return checkRecordsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	public void updateData(Map<Integer,OrgContact> checkRecordsMap){
		this.checkRecordsMap = checkRecordsMap;
		checkRecordsList = new ArrayList<OrgContact>(checkRecordsMap.values());
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OrgContact docu = checkRecordsList.get(position);
		Holder holder = null;
		View view = null;
		// A new row is inflated into view; a recycled one is reused with its cached Holder.
		if (convertView == null) {
			holder = new Holder();
			view = LayoutInflater.from(mContext).inflate(R.layout.imm_org_create_user_list_item, null);
			holder.org_create_user_nickname = (TextView) view.findViewById(R.id.imm_org_create_user_nickname);
			holder.delete = (ImageView) view.findViewById(R.id.imm_delete);
			holder.mItemTitle = (RelativeLayout)view.findViewById(R.id.imm_invite_type);
			holder.mItemUser = (RelativeLayout)view.findViewById(R.id.imm_invite_user_item);
			holder.mItemTitleText = (TextView)view.findViewById(R.id.imm_invite_type_text);
			view.setTag(holder);
			
		} else {
			holder = (Holder) convertView.getTag();
			view = convertView;
		}
		
			// The header part of the shared row layout is always hidden here, since this list
			// holds user rows only.
			holder.mItemTitle.setVisibility(View.GONE);
			holder.mItemUser.setVisibility(View.VISIBLE);
			
			
			holder.org_create_user_nickname.setText(docu.nickname);
			// The listener captures this bind's position and user; notifyDataSetChanged after a
			// removal rebinds rows so later rows get their shifted positions.
			holder.delete.setOnClickListener(new View.OnClickListener() {                                                
		
	            @Override
	            public void onClick(View v) {
	            	checkRecordsMap.remove(docu.id);
	                checkRecordsList.remove(position);
	                
	                
					// With no header rows, the row count matches the map size, so an empty list
					// shows the no-selection hint.
					if(checkRecordsList.size()==0){
						org_constact_user_null.setVisibility(View.VISIBLE);
					} else {
						org_constact_user_null.setVisibility(View.GONE);
					}
					notifyDataSetChanged();
	            }
	        });
		return view;
	}
	
	class Holder {
		TextView org_create_user_nickname;
		ImageView delete;
		RelativeLayout mItemTitle;	//已邀请title
		TextView mItemTitleText;
		RelativeLayout mItemUser;	//邀请用户
	}
}
