/*
 * Reads a join-room reply into a JoinRoomVo that holds the return code as status. The room id,
 * login mode, user role and room name are filled only on 200, and a null input yields null.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.weldetix.vo.JoinRoomVo;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinRoomParser extends BaseParser<JoinRoomVo> {

    @Override
    public JoinRoomVo parseJSON(String strJson) throws JSONException {

        if (strJson != null) {
            JSONObject datajson = new JSONObject(strJson);
            int result = datajson.getInt("return");
            JoinRoomVo loginResult = new JoinRoomVo();
            loginResult.status = result;
            if (result == 200) {
            	// The room id is stored in returnInfo and roomName in room_name. All four keys are
            	// required on success, and a missing one throws JSONException.
            	int returnInfo = datajson.getInt("roomId");
            	int roomLoginMode = datajson.getInt("roomLoginMode");
            	int userRole = datajson.getInt("userRole");
            	String roomName = datajson.getString("roomName");
            	loginResult.returnInfo = returnInfo;
            	loginResult.roomLoginMode = roomLoginMode;
            	loginResult.userRole = userRole;
            	loginResult.room_name = roomName;
            }
            return loginResult;
        }
        return null;
    }
}
