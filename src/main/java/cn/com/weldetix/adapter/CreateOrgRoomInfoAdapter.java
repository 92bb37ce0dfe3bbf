/*
 * Shows a list of RoomUser entries. Each row gives the user's name plus, in parentheses, the part
 * of username after its first '|' when that part is not blank. The list is held by reference and
 * must not be null, since getCount calls size on it.
 */
package cn.com.weldetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.weldetix.utils.StringUtils;
import cn.com.weldetix.vo.RoomUser;

import com.rennonix.android.ActiveMeeting7.R;

import java.util.List;

public class CreateOrgRoomInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<RoomUser> list;

	public CreateOrgRoomInfoAdapter(Context mContext, List<RoomUser> list){
		this.mContext = mContext;
		this.list=list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RoomUser getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.create_org_room_info_userlist_item, null);
			viewHolder.img_org_create_info_userIcon=(ImageView) convertView.findViewById(R.id.img_org_create_info_userIcon);
			viewHolder.tv_create_org_info_userName=(TextView) convertView.findViewById(R.id.tv_create_org_info_userName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String userName=list.get(position).name;
		// With no '|', indexOf gives -1, so the substring starts at 0 and the whole username is
		// used. For example, "12|abc" gives "abc", "abc" gives "abc", and "12|" gives an empty
		// string. username must not be null.
		String username=list.get(position).username.substring(list.get(position).username.indexOf("|")+1, list.get(position).username.length());
		if(StringUtils.isBlank(username)){
			viewHolder.tv_create_org_info_userName.setText(userName);
		}
		else{
			viewHolder.tv_create_org_info_userName.setText(userName+"("+username+")");
		}
		return convertView;
	}
	
	/**
	 * Cached views of one row, kept in the row's tag.
	 */
	class ViewHolder{
		private ImageView img_org_create_info_userIcon;//头像
		private TextView tv_create_org_info_userName; //用户名
		private ImageView img_contact_org_deptuser_select;//是否选择
	}

}
