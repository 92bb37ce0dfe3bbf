/*
 * Reads the join-meeting reply into a JoinRoomRtVo through its setters. The return code is always
 * stored, and the room details only on 200.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.JoinRoomRtVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：加入会议
 **/
public class JoinRoomParser extends BaseParser<JoinRoomRtVo>{

	@Override
	public JoinRoomRtVo parseJSON(String strJson) throws JSONException {
		
		if(strJson != null){
			
			JSONObject obj = new JSONObject(strJson);
			JoinRoomRtVo rtVo = new JoinRoomRtVo();
			int status = obj.getInt("return");
			rtVo.setRecode(status);
			if(status == 200)
			{
				rtVo.setRoomLoginMode(obj.getInt("roomLoginMode"));
				rtVo.setRoomId(obj.getInt("roomId"));
				// roomName and userRole are optional, but roomLoginMode, roomId, startTime and
				// endTime must all be present, or a JSONException ends the parse.
				if(!obj.isNull("roomName"))
				{
				rtVo.setRoomName(obj.getString("roomName"));
				}
				if(!obj.isNull("userRole"))
				{
				rtVo.setUserRole(obj.getInt("userRole"));
				}
				
				// Times are kept as the raw strings sent by the server, not parsed into dates.
				String beginDate = obj.getString("startTime");
				rtVo.setStartTime(beginDate);
				String endDate = obj.getString("endTime");
				rtVo.setEndTime(endDate);
			}
			return rtVo;
		}
		return null;
	}

}
