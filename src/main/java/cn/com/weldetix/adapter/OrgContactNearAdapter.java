/*
 * Shows a plain list of organisation contacts by nickname, with a select mark on checked ones. The
 * adapter keeps its own list, filled by copying in the constructor and in setLists, which then
 * redraws. No holder is used: each getView looks up the views again, hides the edit icon, and
 * shows the select mark only when the contact isChecked.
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
import java.util.List;

public class OrgContactNearAdapter extends BaseAdapter {

	private Context mContext;
	List<OrgContact> list=new ArrayList<OrgContact>();


	public OrgContactNearAdapter(Context mContext, List<OrgContact> list) {
		this.mContext = mContext;
		this.list.clear();
		// Copying keeps later edits to the caller's list out of this adapter until setLists is
		// called.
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
	
	
	public void setLists(List<OrgContact> list){
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}


	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		if (contentView == null) {
			contentView = LayoutInflater.from(mContext).inflate(R.layout.slip_list_item_near, null);
		}
		OrgContact oc = list.get(position);
		TextView tv_name = (TextView) contentView.findViewById(R.id.tv_name);
		tv_name.setText(oc.nickname);
		LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.contact_out_edit_layout);
		ImageView select = (ImageView) contentView.findViewById(R.id.img_contact_org_deptuser_select);
		ImageView edit = (ImageView) contentView.findViewById(R.id.img_contact_org_outuser_edit);
		// Both icons are reset first, so a recycled row does not keep the previous contact's
		// state.
		edit.setVisibility(View.GONE);
		select.setVisibility(View.GONE);
		if (oc.isChecked) {
			select.setVisibility(View.VISIBLE);
		} else {
			select.setVisibility(View.GONE);
		}
		return contentView;
	}
}
