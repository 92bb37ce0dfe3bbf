/*
 * Lists the rooms the user has created, one row per Room showing name, id, start time and
 * password. The list is held by reference and may be null, in which case the count is zero. The
 * enterprise name is read from shared preferences once, at construction. getView stamps each Room
 * with its row index, and getItemId returns that Room's getPosition value.
 */
package cn.com.weldetix.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Room;
import cn.com.weldetix.utils.StringUtils;

import com.rennonix.android.ActiveMeeting7.R;

import java.util.List;

public class CreateRoomAdapter extends BaseAdapter {
	protected static final String TAG = "CreateRoomAdapter";
	private Context mContext;
	private List<Room> lists;
	private FragmentManager fm;
	private SharedPreferences sp;
	private String enterpriseName = "";

	public CreateRoomAdapter(Context mContext, List<Room> lists) {
		this.mContext = mContext;
		this.lists = lists;

		sp = SpUtil.getSharePerference(mContext);
		// If the key is absent, this yields the empty string.
		enterpriseName = sp.getString("enterprisename", "");

	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	public void setFragmentManager(FragmentManager fm) {
		this.fm = fm;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return lists.get(position).getPosition();
	}

	@Override
	public View getView(final int position, View contentview, ViewGroup arg2) {
		final Room room = lists.get(position);
		// The room's position is set on each bind; getItemId reads it back through getPosition.
		room.setPosition(position);
		Holder holder;
		if (contentview == null) {
			contentview = LayoutInflater.from(mContext).inflate(R.layout.create_list_item, null);
			holder = new Holder();
			holder.create_item_room_name = (TextView) contentview.findViewById(R.id.create_item_room_name);
			holder.create_item_room_id = (TextView) contentview.findViewById(R.id.create_item_room_id);
			holder.create_item_room_time = (TextView) contentview.findViewById(R.id.create_item_room_time);
			holder.create_item_room_pwd = (TextView) contentview.findViewById(R.id.create_item_room_pwd);
			contentview.setTag(holder);
		} else {
			holder = (Holder) contentview.getTag();
		}
		holder.create_item_room_name.setText(room.roomName);
		// Prefixing "" turns roomId into a String, so the text overload of setText is used rather
		// than one that takes a resource id.
		holder.create_item_room_id.setText("" + room.roomId);
		// A default room (isDefaultRoom equal to 1) shows the defRoom label in place of a start
		// time.
		if (room.isDefaultRoom == 1) {
			holder.create_item_room_time.setText(R.string.defRoom);
		} else {
			holder.create_item_room_time.setText(room.startTime);
		}

		holder.create_item_room_pwd.setText(room.roomPass);
		StringUtils.isNotBlank(enterpriseName);
		
		return contentview;
	}

	class Holder {
		TextView create_item_room_name;
		TextView create_item_room_id;
		TextView create_item_room_time;
		TextView create_item_room_pwd;
	}

}
