/*
 * Parses a user-settings reply into UserSetData: the nested "userInfo" object supplies the account
 * fields, and its "roomInfo" array supplies one RoomInfo_UserSet per room. Every field uses a
 * strict getter, so any missing key throws JSONException.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.weldetix.vo.RoomInfo_UserSet;
import cn.com.weldetix.vo.UserSetData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSet_GetParser extends BaseParser<UserSetData>{

	@Override
	public UserSetData parseJSON(String json) throws JSONException {
		if (json == null)
		{
			return null;
		}
		else
		{    
			UserSetData userGet = new UserSetData();
			JSONObject jsonobj = new JSONObject(json);			
			// The code is stored, but a non-200 code still returns null below, so callers never
			// see it.
			userGet.code = jsonobj.getInt("return");
			if(userGet.code == 200)
			{
				JSONObject jsonobjuser = jsonobj.getJSONObject("userInfo");		
				userGet.userID = jsonobjuser.getInt("userId");
				userGet.username = jsonobjuser.getString("username");
				userGet.nickname = jsonobjuser.getString("nickname");
				userGet.password = jsonobjuser.getString("password");
				userGet.mphone = jsonobjuser.getString("mphone");
				userGet.email = jsonobjuser.getString("email");
				// balance is read with getInt, so a fractional JSON number is truncated.
				userGet.balance = jsonobjuser.getInt("balance");
				userGet.usernumber = jsonobjuser.getString("usernumber");
				
				// Rooms are added in array order; an empty array gives an empty list.
				userGet.roomInfo = new ArrayList<RoomInfo_UserSet>();
				JSONArray jsConArray =  jsonobjuser.getJSONArray("roomInfo");
				for (int i = 0; i < jsConArray.length(); i++) {
					RoomInfo_UserSet roominfo_user = new RoomInfo_UserSet();
					JSONObject jsCon = jsConArray.getJSONObject(i);
					roominfo_user.isCourseRoom = jsCon.getInt("isCourseRoom");
					roominfo_user.roomId = jsCon.getInt("roomId");
					roominfo_user.roomName = jsCon.getString("roomName");
					roominfo_user.roomPass = jsCon.getString("roomPass");
					roominfo_user.roomRemark = jsCon.getString("roomRemark");
					userGet.roomInfo.add(roominfo_user);
				}	
			
				return userGet;
			}
			else
			{
				return null;
			}
		}
	}

}
