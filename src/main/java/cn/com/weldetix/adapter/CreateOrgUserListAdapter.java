/*
 * Shows the contacts chosen for a new organisation as a list, with a delete icon on each row. The
 * caller's map of chosen contacts, keyed by id, is kept by reference, and its values are copied
 * into a list that backs the rows. updateData replaces both the map and the list, then refreshes.
 * Tapping delete removes the contact from the shared map and from the list, shows or hides the
 * empty-state layout, and redraws.
 */
package cn.com.weldetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.weldetix.vo.OrgContact;

import com.rennonix.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateOrgUserListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Layout shown when no chosen contacts remain; only the delete handler changes its visibility.
	 */
	LinearLayout org_constact_user_null=null;
	public Map<Integer, OrgContact> checkRecordsMap = new HashMap<Integer, OrgContact>();
	
	List<OrgContact> checkRecordsList;

	public CreateOrgUserListAdapter(Context mContext,Map<Integer, OrgContact> checkRecordsMap,LinearLayout no) {
		this.mContext = mContext;
		this.checkRecordsMap = checkRecordsMap;
		// Row order follows the map's value iteration order.
		this.checkRecordsList = new ArrayList<OrgContact>(checkRecordsMap.values());
		this.org_constact_user_null = no;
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
		return 0;
	}
	public void updateData(Map<Integer, OrgContact> checkRecordsMap) {
		this.checkRecordsMap = checkRecordsMap;
		this.checkRecordsList = new ArrayList<OrgContact>(checkRecordsMap.values());
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 final OrgContact user= checkRecordsList.get(position);
		 Holder holder;
		 if (convertView != null) {
			holder  = (Holder) convertView.getTag();
		}
		else{
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.org_create_user_list_item, null);
			holder.org_create_user_nickname= (TextView) convertView.findViewById(R.id.org_create_user_nickname);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		}
		 holder.org_create_user_nickname.setText(user.nickname);
		 // The listener is set again on every bind, so a recycled row deletes the contact it now
		 // shows rather than the one it showed before.
		 holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Because the same map object is held, removing by id here also changes the
					// caller's map.
					checkRecordsMap.remove(user.id);
					checkRecordsList.remove(position);
					if (checkRecordsList.size() == 0) {
						org_constact_user_null.setVisibility(View.VISIBLE);
					}else {
						org_constact_user_null.setVisibility(View.GONE);
					}
					notifyDataSetChanged();
				}
			});
		 return convertView;
	}

	class Holder {
		ImageView delete;
		TextView org_create_user_nickname;
	}
	
}
