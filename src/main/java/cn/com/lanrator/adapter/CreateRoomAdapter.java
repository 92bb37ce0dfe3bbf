/*
 * Binds a list of Room objects to list rows, reusing inflated rows through a Holder kept in each
 * view's tag. getView shows each room's name, number, start time and password, and writes the row
 * index back into the Room, which getItemId later returns. The enterprise name is read from shared
 * preferences once, in the constructor.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.vo.Room;

import com.bravino.android.ActiveMeeting7.R;

import java.util.List;

public class CreateRoomAdapter extends BaseAdapter{
	protected static final String TAG = "CreateRoomAdapter";
	private List<Room> lists;
	private Context mContext;
	private FragmentManager fm;
	private String enterpriseName = "";
private SharedPreferences sp;
	
	public CreateRoomAdapter(Context mContext,
			List<Room> lists) {
		super();
		this.mContext = mContext;
		this.lists = lists;
		this.sp = SpUtil.getSharePerference(mContext);
		// Read once here with an empty default, so a value stored later is not seen by this
		// adapter.
		enterpriseName = sp.getString("enterprisename", "");		
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if(lists != null){
			count = lists.size();
		} 
		return count;
	}

	public void setFragmentManager(FragmentManager fm){
		this.fm=fm;
	}
	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the index that getView last wrote into this Room, so the id matches the row only
		// after that row has been drawn at least once.
		return lists.get(position).getPosition();
	}

	class Holder{
		TextView create_item_room_name;	//房间名称
		TextView create_item_room_id;	//房间ID
		TextView create_item_room_time;		//开始时间
		TextView create_item_room_pwd;	//房间密码
		ImageView create_item_room_icon;		//房间icon

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Room room = lists.get(position);
		// Writes the row index into the Room object itself, which is the same object held in the
		// caller's list, and getItemId depends on it.
		lists.get(position).setPosition(position);
		Holder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.imm_create_list_item, null);
			holder = new Holder();
			holder.create_item_room_name = (TextView) convertView.findViewById(R.id.imm_create_item_room_name);
			holder.create_item_room_id = (TextView) convertView.findViewById(R.id.imm_create_item_room_id);
			holder.create_item_room_time = (TextView) convertView.findViewById(R.id.imm_create_item_room_time);
			holder.create_item_room_pwd = (TextView) convertView.findViewById(R.id.imm_create_item_room_pwd);
			holder.create_item_room_icon = (ImageView) convertView.findViewById(R.id.imm_room_info_title_icon);

			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		
		holder.create_item_room_name.setText(room.roomName);
		// A non-blank meeting serial takes the place of the numeric room id; for example a blank
		// serial with roomId 42 shows "42".
		if(CommonUtil.isBlank(room.meetingSerial)){
			holder.create_item_room_id.setText(room.roomId + "");
		}else{
			holder.create_item_room_id.setText(room.meetingSerial + "");
		}
		
		// A default room (flag 1) shows a fixed string in place of its start time; any other value
		// shows startTime as given.
		if(room.isDefaultRoom == 1){
		    holder.create_item_room_time.setText(R.string.imm_defRoom);
		}else{
		    holder.create_item_room_time.setText(room.startTime);
		}
		holder.create_item_room_pwd.setText(room.roomPass);
		if(StringUtils.isNotBlank(enterpriseName)){
		}
        
		return convertView;
	}
}
