/*
 * Renders an organisation contact list that mixes departments (type 0) and department users (type
 * 1) in one ListView. Items live in a list owned by the adapter and copied from the caller's;
 * setLists clears and refills it before redrawing. Each row shows or hides the section title,
 * divider, department icon, user icon and select mark according to its type, so a recycled row
 * gets those views set for its new item. Flags on the contact (isDepartHead, isSetUserHead) decide
 * whether a row opens a section with a title.
 */
package cn.com.weldetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.weldetix.vo.OrgContact;

import com.rennonix.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组适配器
 */
public class OrgContactGroupAdapter extends BaseAdapter {

	private Context mContext;

	public OrgContactGroupAdapter(Context mContext) {
		this.mContext = mContext;
		// The list is created here, so getCount and setLists start from an empty list rather than
		// null.
		lists = new ArrayList<OrgContact>();
	}
	
	public OrgContactGroupAdapter(Context mContext,List<OrgContact> contactList) {
		this.mContext = mContext;
		lists = new ArrayList<OrgContact>();
		// Elements are copied, so later changes to the caller's list do not reach this adapter.
		this.lists.addAll(contactList);
	}
	public void setLists(List<OrgContact> contacts){
		// The existing list is reused when present; otherwise a new one is created, so setLists
		// works in either state.
		if (this.lists != null) {
			this.lists.clear();
			this.lists.addAll(contacts);
		}else {
			this.lists = new ArrayList<OrgContact>();
			this.lists.addAll(contacts);
		}
		notifyDataSetChanged();
	}
	
	private List<OrgContact> lists;
	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists != null ? lists.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentview, ViewGroup arg2) {
		final OrgContact contact;
		try {
			// A position past the end returns the incoming view unchanged instead of throwing;
			// with an empty list and no recycled view, that is null.
			if (position > getCount() - 1) {
				return contentview;
			}
			contact = lists.get(position);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while reading the item yields null as the row view.
			return null;
		}
		ViewHolder holder;
		if (contentview == null) {
			holder = new ViewHolder();
			contentview = LayoutInflater.from(mContext).inflate(R.layout.activity_contact_org_listitem, null);
			holder.tv_deptName = (TextView) contentview.findViewById(R.id.tv_contact_org_deptName);
			holder.tv_title = (TextView) contentview.findViewById(R.id.contact_title);
			holder.img_deptInfo = (ImageView) contentview.findViewById(R.id.img_contact_org_deptInfo);
			holder.img_userIcon = (ImageView) contentview.findViewById(R.id.img_departuserIcon);
			holder.img_userSelect = (ImageView) contentview.findViewById(R.id.img_contact_org_deptuser_select);
			 holder.line = contentview.findViewById(R.id.line);
			// type is recorded only when the holder is first built; on reuse it keeps the value
			// from the item that created the row.
			holder.type = contact.type;
			contentview.setTag(holder);

		} else {
			holder = (ViewHolder) contentview.getTag();
		}
		// type 0: department, type 1: department user
		if (contact.type == 0) {
			// A department flagged isDepartHead opens its section, so the title and divider are
			// shown; other departments hide both and clear the title text.
			if (contact.isDepartHead) {
				holder.tv_title.setVisibility(View.VISIBLE);
				holder.tv_title.setText(R.string.contact_depart);
				holder.line.setVisibility(View.VISIBLE);
			} else {
				holder.tv_title.setVisibility(View.GONE);
				holder.tv_title.setText("");
				holder.line.setVisibility(View.GONE);
			}
			holder.tv_deptName.setVisibility(View.VISIBLE);
			holder.img_deptInfo.setVisibility(View.VISIBLE);
			holder.img_userIcon.setVisibility(View.GONE);
			holder.img_userSelect.setVisibility(View.GONE);
			holder.tv_deptName.setText(contact.name);
		} else if (contact.type == 1) {
			// For users, isSetUserHead plays the same role, with the department-user title.
			if (contact.isSetUserHead) {
				holder.tv_title.setVisibility(View.VISIBLE);
				holder.tv_title.setText(R.string.contact_depart_user);
				holder.line.setVisibility(View.VISIBLE);
			} else {
				holder.tv_title.setVisibility(View.GONE);
				holder.tv_title.setText("");
				holder.line.setVisibility(View.GONE);
				holder.img_deptInfo.setVisibility(View.GONE);
			}
			holder.tv_deptName.setVisibility(View.VISIBLE);
			holder.img_userIcon.setVisibility(View.VISIBLE);
			holder.img_userSelect.setVisibility(View.VISIBLE);

			holder.img_deptInfo.setVisibility(View.GONE);
			holder.tv_deptName.setText(contact.nickname);
			// The select mark's selected state follows isChecked, so the layout's drawable states
			// decide how a checked user looks.
			holder.img_userSelect.setSelected(contact.isChecked);
		}
		// Items whose type is neither 0 nor 1 fall through, and the views keep whatever the
		// recycled row last showed.
		return contentview;
	}

	/**
	 * Caches the row's views, looked up once when the row is inflated.
	 */
	public class ViewHolder {
		public int type;
		private TextView tv_deptName;
		private TextView tv_title;
		private View line;
		private ImageView img_deptInfo, img_userSelect, img_userIcon;
	}
}
