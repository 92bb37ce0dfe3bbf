/*
 * Shows the meeting's participants as read-only rows, each with a name and, when present, the
 * account part of the username in brackets.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.vo.RoomUser;

import com.bravino.android.ActiveMeeting7.R;

import java.util.List;

/** 创建组织会议界面 参加人员列表适配器类 */
public class CreateOrgRoomInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<RoomUser> list;

	public CreateOrgRoomInfoAdapter(Context mContext, List<RoomUser> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null; it is held by reference, so changes the caller makes show
		// after a refresh.
		return list.size();
	}

	@Override
	public RoomUser getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.imm_create_org_room_info_userlist_item, null);
			holder.img_org_create_info_userIcon = (ImageView) convertView.findViewById(R.id.img_org_create_info_userIcon);
			holder.tv_create_org_info_userName = (TextView) convertView.findViewById(R.id.imm_tv_create_org_info_userName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String name = list.get(position).name; //姓名
		//帐号
		String account=list.get(position).username.substring(list.get(position).username.indexOf("|")+1, list.get(position).username.length());
		if(StringUtils.isBlank(account)){
			holder.tv_create_org_info_userName.setText(name);
		} else {
			holder.tv_create_org_info_userName.setText(name +"("+account+")");
		}

		return convertView;
	}

	/** 创建组织会议界面 参加人员列表Item存放类 */
	class ViewHolder {
		private ImageView img_contact_org_deptuser_select;
		private ImageView img_org_create_info_userIcon;
		private TextView tv_create_org_info_userName;
	}

}
