/*
 * Lists phone contacts, with a catalog header above the first row of each group or letter, and a
 * checkbox or edit icon on each row. The list is held by reference and replaced by updateListView.
 * getView picks the header by contactGroupId: grouped contacts are headed by group name when the
 * group changes, and ungrouped ones by sortLetters through the SectionIndexer methods. The edit
 * icon's tag carries the row position, which the shared listener uses to open EditContactActivity
 * for that contact.
 */
package cn.com.weldetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.weldetix.vo.Contact;

import com.rennonix.android.ActiveMeeting7.EditContactActivity;
import com.rennonix.android.ActiveMeeting7.R;

import java.util.List;

public class PhoneContactAdapter extends BaseAdapter implements SectionIndexer {

	private List<Contact> list = null;
	private Context mContext;
	private boolean isNeedEdit;

	public PhoneContactAdapter(Context mContext, List<Contact> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(List<Contact> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Sets whether unchecked rows show the edit icon; the change takes effect on the next getView.
	 */
	public void isNeedEdit(boolean isNeedEdit) {
		this.isNeedEdit = isNeedEdit;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final Contact mContent = list.get(position);
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.fragment_phone_constacts_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvPhoneNum = (TextView) view.findViewById(R.id.phoneNum);
			viewHolder.cb = (CheckBox) view.findViewById(R.id.constact_item_cb);
			viewHolder.img_edit = (ImageView) view.findViewById(R.id.img_edit);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		int groupId = mContent.contactGroupId;
		// For a grouped contact, a header shows when the previous row's group id differs; for
		// example, previous 3 and current 5 shows the group name. At position 0 the previous id
		// counts as 0, so a grouped first row always gets a header.
		if (groupId != 0) {
			int groupNum = 0;
			if ((position - 1) >= 0) {
				groupNum = list.get(position - 1).contactGroupId;
			}
			if (groupNum != groupId) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.contactGroupName);
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
		} else {
			// For an ungrouped contact, the header shows only if this row is the first ungrouped
			// row whose upper-cased first letter equals this row's section.
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.sortLetters);
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
		}

		viewHolder.tvTitle.setText(mContent.contactName);
		viewHolder.tvPhoneNum.setText(mContent.contactNumber);
		// Checked rows show a ticked checkbox and hide the edit icon. Unchecked rows hide the
		// checkbox and show the edit icon when isNeedEdit is set; otherwise the icon is INVISIBLE,
		// so it still takes up its space.
		if (mContent.isCheck) {
			viewHolder.cb.setVisibility(View.VISIBLE);
			viewHolder.img_edit.setVisibility(View.GONE);

		} else {
			if(isNeedEdit){
				viewHolder.img_edit.setVisibility(View.VISIBLE);
			}else {
				viewHolder.img_edit.setVisibility(View.INVISIBLE);
			}
			viewHolder.cb.setVisibility(View.GONE);
		}
		viewHolder.cb.setChecked(mContent.isCheck);
		viewHolder.img_edit.setOnClickListener(listener);
		// The tag is rewritten on each bind, so a recycled icon points at its current row.
		viewHolder.img_edit.setTag(position);
		return view;

	}

	public View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position=-1;
			try {
				 // Reads the row position that getView stored as the view's tag.
				 position = Integer.parseInt(v.getTag().toString());
			} catch (Exception e) {
			}
			Contact mContent = list.get(position);
			Intent intent = new Intent(mContext, EditContactActivity.class);
			// Passes the contact's id, name and number as extras under contactId, contactName and
			// contactMphone.
			intent.putExtra("contactId", mContent.contactId);
			intent.putExtra("contactName", mContent.contactName);
			intent.putExtra("contactMphone", mContent.contactNumber);
			mContext.startActivity(intent);
			
		}
	};

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tvPhoneNum;

		CheckBox cb;

		ImageView img_edit;

	}

	class Item {
		public String name;
		public boolean b = false;

		public Item(String name, boolean b) {
			this.name = name;
			this.b = b;
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		String py = list.get(position).sortLetters;
		return py.charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).sortLetters;
			int groupId = list.get(i).contactGroupId;
			// 跳过群组中的联系人
			if (groupId != 0) {
				continue;
			}
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@SuppressWarnings("unused")
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@SuppressWarnings("unused")
	@Override
	public Object[] getSections() {
		return null;
	}

}
