/*
 * Feeds a list view of organisation contacts, each row showing the contact's nickname and, only
 * when the contact is checked, a selection icon. The adapter holds its own copy of the contacts:
 * the constructor and setLists both clear it and copy in the given entries, and setLists then
 * tells the view to redraw.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanrator.vo.OrgContact;

import com.bravino.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;

public class OrgContactNearAdapter extends BaseAdapter {
	
	private Context mContext;
	List<OrgContact> list = new ArrayList<OrgContact>();

	public OrgContactNearAdapter(Context context,List<OrgContact> list){
		mContext = context;
		this.list.clear();
		this.list.addAll(list);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OrgContact getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setLists(List<OrgContact> ls) {
		this.list.clear();
		this.list.addAll(ls);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		if (convertView == null) {
			// Rows are inflated without a parent and reused when they come back through
			// convertView, so every visible state below is set again for each row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.imm_slip_list_item_near, null);
		} 
		
		OrgContact contact = list.get(position);

		TextView tv = (TextView) convertView.findViewById(R.id.imm_tv_name);
		tv.setText(contact.nickname);
		
		LinearLayout outEditLayout = (LinearLayout) convertView.findViewById(R.id.imm_contact_out_edit_layout);
		
		ImageView selectIcon = (ImageView) convertView.findViewById(R.id.imm_img_contact_org_deptuser_select);
		ImageView edtImg = (ImageView) convertView.findViewById(R.id.imm_img_contact_org_outuser_edit);
		// The edit icon is always hidden, and the selection icon is reset before the check so a
		// reused row never keeps the previous contact's state.
		edtImg.setVisibility(View.GONE);
		selectIcon.setVisibility(View.GONE);
		
		if(contact.isChecked){
			selectIcon.setVisibility(View.VISIBLE);
		}else{
			selectIcon.setVisibility(View.GONE);
		}
		
		return  convertView;
	}

}
