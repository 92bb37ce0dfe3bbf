/*
 * Reads the invitees of a booked meeting from "arr_user" into OrgContact entries, each marked as
 * already invited.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.OrgContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：[获取预约会议用户集合
 **/
public class RoomPremUserParser extends BaseParser<List<OrgContact>>{

	/* (non-Javadoc)
	 * @see cn.com.lanrator.parser.BaseParser#parseJSON(java.lang.String)
	 */
	@Override
	public List<OrgContact> parseJSON(String strJson) throws JSONException {
		
		// An empty string is treated like null and returns null before JSONObject can reject it.
		if(strJson == null || strJson.equals("")){
			
			return null;
		}
		
		List<OrgContact> listRoomMem = new ArrayList<OrgContact>();
		
		JSONObject objResult = new JSONObject(strJson);
		// The return code is not tested; it is copied into each entry's recode. arr_user must
		// exist whatever the code is, or JSONException is thrown.
		int requestCode = objResult.getInt("return");
		
		JSONArray arrRoomMember = objResult.getJSONArray("arr_user");

		for(int i = 0; i < arrRoomMember.length(); i++){
			
			JSONObject objRoomMember = arrRoomMember.getJSONObject(i);
			OrgContact orgContact = new OrgContact();
			
			orgContact.recode = requestCode;
			// Each entry needs nickname, userId and username; a missing one throws JSONException
			// and discards the whole list.
			orgContact.nickname = objRoomMember.getString("nickname");
			orgContact.id = objRoomMember.getInt("userId");
			orgContact.username = objRoomMember.getString("username");;
			orgContact.isHasInviteUser = true;
			listRoomMem.add(orgContact);
		}
		
		return listRoomMem;
	}

}
