/*
 * Turns the server's user-info JSON reply into a UserSetData object, or returns null when the
 * input is null or the reply's "return" code is not 200. On success it copies the fixed user
 * fields from "userInfo". It then fills a room list from "roomInfo" only when that value is a JSON
 * array, with each array entry becoming one RoomInfo_UserSet.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.RoomInfo_UserSet;
import cn.com.lanrator.vo.UserSetData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 获取用户信息
 * 
 */
public class UserSet_GetParser extends BaseParser<UserSetData> {
	public UserSet_GetParser() {

	}

	/**
	 * 获取用户信息
	 */
	@Override
	public UserSetData parseJSON(String json) throws JSONException {
		if (json != null) {
			UserSetData userData = new UserSetData();
			JSONObject jsonObject = new JSONObject(json);
			// A missing or non-numeric "return" key throws JSONException out of this method
			// instead of yielding null.
			userData.code = jsonObject.getInt("return");
			if (userData.code == 200) {
				JSONObject user = jsonObject.getJSONObject("userInfo");
				userData.userID = user.getInt("userId");
				userData.username = user.getString("username");
				userData.nickname = user.getString("nickname");
				userData.password = user.getString("password");
				userData.mphone = user.getString("mphone");
				userData.email = user.getString("email");
				userData.balance = user.getInt("balance");
				userData.usernumber = user.getString("usernumber");
				userData.roomInfo = new ArrayList<RoomInfo_UserSet>();
				// roomInfo is tokenized as text so that its JSON type can be tested; an object
				// leaves roomInfo as the empty list created above.
				Object userinfo = new JSONTokener(user.getString("roomInfo"))
						.nextValue();
				// 只有房间信息为数组时才解析
				if (userinfo instanceof JSONObject) {

				} else if (userinfo instanceof JSONArray) {
					JSONArray resultArray = user.getJSONArray("roomInfo");
					for (int i = 0; i < resultArray.length(); i++) {
						RoomInfo_UserSet info = new RoomInfo_UserSet();
						JSONObject json2 = resultArray.getJSONObject(i);
						// Each room key is optional: a missing or null key keeps the field's
						// default value.
						if (!json2.isNull("isCourseRoom"))
							info.isCourseRoom = json2
									.getInt("isCourseRoom");
						if (!json2.isNull("roomId"))
							info.roomId = json2.getInt("roomId");
						if (!json2.isNull("roomName"))
							info.roomName = json2.getString("roomName");
						if (!json2.isNull("roomPass"))
							info.roomPass = json2.getString("roomPass");
						if (!json2.isNull("roomRemark"))
							info.roomRemark = json2.getString("roomRemark");
						userData.roomInfo.add(info);
					}
				}
			} else
				userData = null;
			return userData;

		} else
			return null;
	}

}
