/*
 * Returns the meeting list that fastjson maps from the "roomInfo" text of a 200 reply onto Room
 * items, and null for a null reply or any other code.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.Room;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：会议列表
 **/
public class RoomParser extends BaseParser<List<Room>>{

	@Override
	public List<Room> parseJSON(String strJson) throws JSONException {
		if (strJson != null) {
            // 设置返回数据
        	JSONObject obj = new JSONObject(strJson);
            int status = obj.getInt("return");
            
            if(status == 200)
            {
            	String roomInfo = obj.getString("roomInfo");
            	// Room fields are filled here by matching names in the JSON, unlike the
            	// create-room reply, which sets them one by one.
            	List<Room> room = JSON.parseArray(roomInfo.toString(), Room.class);
                return room;
            }
        }
        return null;
	}

}
