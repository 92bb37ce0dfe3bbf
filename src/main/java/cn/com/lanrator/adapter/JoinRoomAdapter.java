/*
 * Fills the room-join list: each row shows a room's name, number, start time, online count, host
 * state and icon, with a red dot when stored notification data has an entry for that room. The
 * notification data is a JSON object read from shared preferences by getRoomNotify, once in the
 * constructor and again on every notifyDataSetChanged, so rooms_info is already set when getView
 * first runs. The current user's id, also from preferences, decides which rooms get the own-room
 * icon.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Room;

import com.bravino.android.ActiveMeeting7.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinRoomAdapter extends BaseAdapter {
    protected static final String TAG = "JoinRoomAdapter";
    private List<Room> lists;
    private Context mContext;
    private SharedPreferences sp ;
    /**
     * Read once in the constructor with default 0; compared with each room's creatId in getView.
     */
    private int userId ;
    /**
     * Set by getRoomNotify before any row is drawn; getView reads it without a null check.
     */
    JSONObject rooms_info = null ;
    public JoinRoomAdapter(Context mContext,
            List<Room> lists) {
        super();
        this.mContext = mContext;
        this.lists = lists;
        this.sp = SpUtil.getSharePerference(mContext);
        userId = sp.getInt("userId", 0);
        getRoomNotify();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (lists != null) {
            count = lists.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder {
        TextView join_item_room_id; // 房间ID
        TextView join_item_room_name; // 房间名称
        TextView join_item_room_pass; // 密码
        TextView join_item_room_time; // 开始时间
        ImageView room_info_title_icon; //房间图标

        TextView join_item_online_number; // 在线人数
        TextView join_item_host_online; //主持人是否在线
        LinearLayout join_room_online_message;
        ImageView red_point;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        Room room = lists.get(position);

        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.imm_join_list_item, null);
            holder = new Holder();
            holder.join_item_room_name = (TextView) convertView
                    .findViewById(R.id.imm_join_item_room_name);
            holder.join_item_room_id = (TextView) convertView
                    .findViewById(R.id.imm_join_item_room_id);
            holder.join_item_room_time = (TextView) convertView
                    .findViewById(R.id.imm_join_item_room_time);

            holder.room_info_title_icon = (ImageView) convertView
                    .findViewById(R.id.imm_room_info_title_icon);

            holder.join_item_online_number = (TextView) convertView
                    .findViewById(R.id.imm_join_item_online_number);

            holder.join_item_host_online = (TextView) convertView
                    .findViewById(R.id.imm_join_item_host_online);

            holder.join_room_online_message = (LinearLayout) convertView.findViewById(R.id.imm_join_room_online_message);

            holder.red_point = (ImageView) convertView.findViewById(R.id.imm_red_point);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.join_item_room_name.setEnabled(true);
        holder.join_item_room_name.setText(room.roomName);
        //判断是否显示会议号
        if(CommonUtil.isBlank(room.meetingSerial)){
            holder.join_item_room_id.setText(room.roomId + "");
        }else{
            holder.join_item_room_id.setText(room.meetingSerial + "");
        }
        
        holder.join_item_room_time.setText(room.startTime);
        // Permanent rooms (flag 1) replace the start time just set with a fixed string.
        if (room.isPermanent == 1) {
            holder.join_item_room_time.setText(R.string.imm_join_room_time_forever);
        }
        // A negative online count hides the count block and shows the host as offline; zero or
        // more shows the count and the host state from hostStatus, where only 1 means online.
        if (room.onlineUser < 0) {
            holder.join_room_online_message.setVisibility(View.GONE);
            holder.join_item_host_online.setText(R.string.imm_join_room_outline);
       } else {
            holder.join_room_online_message.setVisibility(View.VISIBLE);
            holder.join_item_online_number.setText(room.onlineUser + "");
            if (room.hostStatus == 1) {
                holder.join_item_host_online.setText(R.string.imm_join_room_online);
            } else {
                holder.join_item_host_online.setText(R.string.imm_join_room_outline);
            }
        }

        // Two fixed room ids get their own icons; other rooms choose by roomType, with 2 giving
        // one icon and any other value the other.
        if (room.roomId == 1275) {
            holder.room_info_title_icon
                    .setImageResource(R.drawable.imm_join_list_icon_title_sd);
        } else if (room.roomId == 1276) {
            holder.room_info_title_icon
                    .setImageResource(R.drawable.imm_join_list_icon_title_hd);
        } else {
            if (room.roomType == 2) {
                holder.room_info_title_icon
                        .setImageResource(R.drawable.imm_join_list_icon_title_anyone);
            } else {
                holder.room_info_title_icon
                        .setImageResource(R.drawable.imm_join_list_icon_title_myroom);
            }
        }
        
        // Runs after the icon choice above, so a room the current user created always shows the
        // own-room icon, whatever its id or type.
        if(room.creatId==userId){
            holder.room_info_title_icon.setImageResource(R.drawable.imm_room_list_icon_my_create);
        }

        // isNull is true both for a missing key and for a JSON null, so the dot shows only when
        // the room id, as a string, maps to a real value; for room 42 the key looked up is "42".
        if ( rooms_info.isNull(room.roomId+"")) {
            holder.red_point.setVisibility(View.GONE);
        } else {
            holder.red_point.setVisibility(View.VISIBLE);
        }
        
        return convertView;

    }
    @Override
    public void notifyDataSetChanged() {
       
        // Reloads the stored JSON before the base call asks the list to redraw, so red dots follow
        // notification data saved since the last refresh.
        getRoomNotify();
        super.notifyDataSetChanged();
    };
    /**
     * Called from the constructor and from notifyDataSetChanged; it replaces rooms_info as a whole
     * rather than merging into it.
     */
    private void getRoomNotify(){
        // A missing or empty value gives an empty object. A parse error leaves the previous
        // rooms_info in place, or gives an empty object when there is none yet.
        String json_rooms = sp.getString("loged.notify.room.infos.storage.json", "");
        sp.edit();
        try {
            if(null == json_rooms || json_rooms.equals("")){
                rooms_info = new JSONObject();
            }else{
                rooms_info = new JSONObject(json_rooms);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (rooms_info == null) {
                rooms_info = new JSONObject();
            }
        }
    }
}
