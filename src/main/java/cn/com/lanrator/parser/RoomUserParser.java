/*
 * Reads the meeting's user list into RoomUser objects, each remembering its index in the reply; a
 * null reply or a non-200 code gives null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.RoomUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：获取会议用户
 **/
public class RoomUserParser extends BaseParser<List<RoomUser>>{

	@Override
	public List<RoomUser> parseJSON(String strJson) throws JSONException {
		if (strJson != null) {
            // 设置返回数据
        	
        	JSONObject obj = new JSONObject(strJson);
        	// The array is read before the return code, so a reply lacking "userList" throws
        	// JSONException even when the code is not 200.
        	JSONArray arrayUser = obj.getJSONArray("userList");
        	
            int status = obj.getInt("return");
            
            if(status == 200)
            {
            	List<RoomUser> roomUser = new ArrayList<RoomUser>();
            	
            	for(int i =0;i<arrayUser.length();i++)
            	{
            		RoomUser user = new RoomUser();
            		JSONObject userObject = arrayUser.getJSONObject(i);
            		// position equals the index in userList, so the first user gets 0, the second
            		// 1, and so on.
            		user.setPosition(i);
            		user.setName(userObject.getString("name"));
            		// Only username is optional; name and userRole must be present or the parse
            		// fails.
            		if(userObject.has("username"))
            		{
            		user.setUsername(userObject.getString("username"));
            		}
            		user.setUserRole(userObject.getInt("userRole"));
            		roomUser.add(user);
            	}
                return roomUser;
            }
        }
        return null;
	}

}
