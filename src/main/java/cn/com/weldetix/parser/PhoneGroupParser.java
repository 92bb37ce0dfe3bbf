/*
 * Turns a JSON contacts reply into a list of phone groups, each with its own list of contacts.
 * Only a "return" of 200 yields a list, built from the "contacts" array; null input or any other
 * code gives null. Group fields use strict getters, so a missing ID, NAME or GRADE throws
 * JSONException, while contact fields use opt getters and fall back to 0 or an empty string.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.lanrator.vo.InviteRoom;
import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneGroupParser extends BaseParser<List<TelPhoneGroup>> {
	@Override
	public List<TelPhoneGroup> parseJSON(String json) throws JSONException {
		if (null != json) {
			InviteRoom room = new InviteRoom();
			JSONObject jsonobj = new JSONObject(json);
			int statuscode = jsonobj.getInt("return");
			room.requestCode = statuscode;
			// Groups keep the order of the "contacts" array; an empty array gives an empty list,
			// not null.
			List<TelPhoneGroup> tArrayList=new ArrayList<TelPhoneGroup>();
			if (statuscode == 200) {
				JSONArray jsonArray = jsonobj.getJSONArray("contacts");
				for (int i=0;i<jsonArray.length();i++) {
					 JSONObject jsonObject = jsonArray.getJSONObject(i);
					 TelPhoneGroup telPhoneGroup=new TelPhoneGroup();	
					 telPhoneGroup.cls_id = jsonObject.getInt("ID");
					 telPhoneGroup.cls_name = jsonObject.getString("NAME");
					 telPhoneGroup.grade = jsonObject.getInt("GRADE");
					 // The list is created before the try block, so a group without CONTACT_LIST
					 // still gets an empty, non-null list.
					 telPhoneGroup.m_ArrayTelPhone = new ArrayList<TelPhoneInfo>();
						 try {
								 JSONArray jsContacts=jsonObject.getJSONArray("CONTACT_LIST");
								 for (int j = 0; j < jsContacts.length(); j++) {
									   JSONObject jsContact = jsContacts.getJSONObject(j);
									   TelPhoneInfo telPhoneInfo=new TelPhoneInfo();
									   telPhoneInfo.id = jsContact.optInt("ID");
									   telPhoneInfo.cls_phone_name = jsContact.optString("NAME");
									   telPhoneInfo.cls_phone = jsContact.optString("MPHONE");
									   telPhoneInfo.order_index = jsContact.optInt("ORDER_INDEX");
									   telPhoneInfo.memo = jsContact.optString("MEMO");
									   telPhoneInfo.is_onLine = jsContact.optInt("IS_ONLINE");
									   telPhoneGroup.m_ArrayTelPhone.add(telPhoneInfo);
								}
						}catch (Exception e) {
							// the group is kept with the contacts read so far
						}
				    tArrayList.add(telPhoneGroup);
				 }
			   return tArrayList;
			}
		}
		return null;
	}

}
