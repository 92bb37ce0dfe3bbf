/*
 * Reads the reply to dissolving a meeting into a RemoveRoomVo that holds only the return code,
 * whatever its value. A null reply gives null, and a reply without an integer "return" throws
 * JSONException.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.RemoveRoomVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：解散会议
 **/
public class RemoveRoomParser extends BaseParser<RemoveRoomVo>{

	@Override
	public RemoveRoomVo parseJSON(String strJson) throws JSONException {
		if (strJson != null) {
            // 设置返回数据
        	JSONObject obj = new JSONObject(strJson);
            int status = obj.getInt("return");
            RemoveRoomVo removeRoom = new RemoveRoomVo();
            removeRoom.recode = status;
            return removeRoom;
        }
        return null;
	}

}
