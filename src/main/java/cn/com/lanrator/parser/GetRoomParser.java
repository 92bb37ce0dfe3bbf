package cn.com.lanrator.parser;

import cn.com.lanrator.vo.RoomVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：按会议号(cid)获取会议室信息
 **/
public class GetRoomParser extends BaseParser<RoomVo> {

	@Override
	public RoomVo parseJSON(String strJson) throws JSONException {
		if (strJson != null) {
			RoomVo roomVo = new RoomVo();
			JSONObject obj = new JSONObject(strJson);
			// resCode is always set, and the room fields are filled only when it is 200.
			roomVo.resCode = obj.getInt("return");
			if (roomVo.resCode == 200) {
				roomVo.roomId = obj.getInt("roomId");
				roomVo.roomPwd = obj.getString("roomPass");
				roomVo.cid = obj.getString("cid");
			}
			return roomVo;
		}
		return null;
	}

}
