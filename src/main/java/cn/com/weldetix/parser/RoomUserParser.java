/*
 * Builds the list of users in a room from the "userList" array when "return" is 200, and gives
 * null otherwise or for null input.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.weldetix.vo.RoomUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomUserParser extends BaseParser<List<RoomUser>> {

	@Override
	public List<RoomUser> parseJSON(String json) throws JSONException {
		if (null != json) {
			JSONObject jsonobj = new JSONObject(json);
			// "userList" must be present whatever the status, or getJSONArray throws.
			JSONArray datas=jsonobj.getJSONArray("userList");
			int status = jsonobj.getInt("return");
			
			if (status == 200) {
				List<RoomUser> roomUsers = new ArrayList<RoomUser>();
				for(int i=0;i<datas.length();i++){
					RoomUser roomUser = new RoomUser();
					JSONObject jsonData=datas.getJSONObject(i);
					// Position is the array index, so the third user gets 2.
					roomUser.setPosition(i);
					roomUser.setName(jsonData.getString("name"));
					// username is optional and stays unset when absent; name and userRole are
					// required.
					if(jsonData.has("username")){
						roomUser.setUsername(jsonData.getString("username"));
					}
					roomUser.setUserRole(jsonData.getInt("userRole"));
					roomUsers.add(roomUser);
				}
				return roomUsers;
			}
		}
		return null;
	}

}
