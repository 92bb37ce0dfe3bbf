/*
 * Backs a phone-contact list view that shows a header above the first row of each group or initial
 * letter, the contact's name and number, and either a checkbox or an edit icon. getView decides
 * headers through getSectionForPosition and getPositionForSection, which read sortLetters and
 * contactGroupId from the same list. Tapping an edit icon reaches the shared listener, which finds
 * the contact by the row position stored in the icon's tag and opens EditContactActivity with its
 * id, name and number.
 */
package cn.com.lanrator.adapter;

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

import cn.com.lanrator.vo.Contact;

import com.bravino.android.ActiveMeeting7.EditContactActivity;
import com.bravino.android.ActiveMeeting7.R;

import java.util.List;

public class PhoneContactAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	private List<Contact> list = null;
	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// If the tag is missing or not a number, position stays -1, list.get throws and the
			// catch below drops the click, so nothing opens.
			int position = -1;
			try {
				position = Integer.parseInt(view.getTag().toString());
			} catch (Exception e) {
			}
			try {
				Contact o = list.get(position);

				Intent intent = new Intent(mContext, EditContactActivity.class);
				intent.putExtra("contactId", o.contactId);
				intent.putExtra("contactName", o.contactName);
				intent.putExtra("contactMphone", o.contactNumber);
				mContext.startActivity(intent);
			} catch (Exception e) {
			}
		}
	};

	private boolean isNeedEdit;

	public PhoneContactAdapter(Context mContext, List<Contact> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show on the
	 * next redraw.
	 */
	public void updateListView(List<Contact> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void isNeedEdit(boolean isneeded) {
		isNeedEdit = isneeded;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final Contact cl = list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.imm_fragment_phone_constacts_item,
					null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.imm_title);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.imm_catalog);
			viewHolder.tvPhoneNum = (TextView) convertView.findViewById(R.id.imm_phoneNum);
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.imm_constact_item_cb);
			viewHolder.img_edit = (ImageView) convertView.findViewById(R.id.imm_img_edit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		int section = cl.contactGroupId;
		// A contact with a non-zero contactGroupId gets a header with the group name when the
		// previous row is in another group; row 0 compares against 0, so it always gets one. For
		// ids 3, 3, 5 the headers land on rows 0 and 2.
		if (section != 0) {

			int prePosition = position - 1;
			int preSection = prePosition >= 0 ? list.get(prePosition).contactGroupId : 0;

			if (preSection != section) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(cl.contactGroupName);
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
		} else {
			// An ungrouped contact gets a letter header only if it is the first ungrouped row
			// whose sortLetters starts with that character. With "B" at rows 4 and 5, the section
			// is 66, the scan returns 4, and only row 4 shows "B".
			int lastFirstLetter = getPositionForSection(getSectionForPosition(position));
			if (position == lastFirstLetter) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(cl.sortLetters);
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
		}
		
		viewHolder.tvTitle.setText(cl.contactName);
		viewHolder.tvPhoneNum.setText(cl.contactNumber);

		if (cl.isCheck) {
			viewHolder.cb.setVisibility(View.VISIBLE);
			viewHolder.img_edit.setVisibility(View.GONE);
		} else {
			if (isNeedEdit) {
				viewHolder.img_edit.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE, unlike GONE, keeps the icon's space, so the row layout stays the same
				// whether editing is on or off.
				viewHolder.img_edit.setVisibility(View.INVISIBLE);
			}
			viewHolder.cb.setVisibility(View.GONE);
		}
		viewHolder.cb.setChecked(cl.isCheck);
		
		viewHolder.img_edit.setOnClickListener(listener);
		// The listener parses this tag to find the contact, so it must be refreshed every time a
		// row is reused for another position.
		viewHolder.img_edit.setTag(position);
		return convertView;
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

	public Object[] getSections() {
		return null;
	}

	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).sortLetters;
			if (list.get(i).contactGroupId == 0) {
				char firstChar = sortStr.toUpperCase().charAt(0);

				if (firstChar == section) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).sortLetters.charAt(0);
	}
	
	static final class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		CheckBox cb;
		ImageView img_edit;
		TextView tvPhoneNum;
	}

	class Item {
		public String name;
		public boolean b = false;

		public Item(String name, boolean b) {
			this.name = name;
			this.b = b;
		}
	}
}
