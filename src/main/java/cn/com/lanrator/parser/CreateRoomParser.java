/*
 * Reads the reply to creating a meeting room into a Room. The return code is kept in every case,
 * and the room id and any password only on 200.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.Room;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：新建会议
 **/
public class CreateRoomParser extends BaseParser<Room>{

	@Override
	public Room parseJSON(String strJson) throws JSONException {
		if (strJson != null) {
            // 设置返回数据
        	JSONObject obj = new JSONObject(strJson);
            int status = obj.getInt("return");
            Room roomVo = new Room();
            
            roomVo.retunrCode =status;
            
            if(status == 200)
            {
            	int roomId = obj.getInt("roomId");
            	// isNull is true for an absent key as well as for a JSON null, so a room without a
            	// password leaves roomPass unset instead of failing.
            	if(!obj.isNull("password"))
            	{
            	String roomPass = obj.getString("password");
            	roomVo.roomPass = roomPass;
            	}
            	roomVo.roomId = roomId;
            }
            return roomVo;
        }
        return null;
	}

}
