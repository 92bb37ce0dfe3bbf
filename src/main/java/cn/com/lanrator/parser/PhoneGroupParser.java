/*
 * Builds the call phone book as a list of groups, each holding its contacts, from the "contacts"
 * array of a 200 reply. The group fields ID, NAME and GRADE are strict and throw JSONException,
 * while contact fields are lenient. A null reply returns null, and so does a non-200 code, since
 * the list is created only on 200.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.InviteRoom;
import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：呼叫电话簿分组数据
 **/
public class PhoneGroupParser extends BaseParser<List<TelPhoneGroup>>{

	@Override
	public List<TelPhoneGroup> parseJSON(String strJson) throws JSONException {
		
		if (strJson != null) {
			InviteRoom inviteRoom = new InviteRoom();
			List<TelPhoneGroup> listGroup = null;
            // 设置返回数据
        	JSONObject obj = new JSONObject(strJson);
            int status = inviteRoom.requestCode = obj.getInt("return");
            
            if(status == 200)
            {
            	// An empty "contacts" array gives an empty list, which differs from the null
            	// returned for a failed reply.
            	listGroup = new ArrayList<TelPhoneGroup>();
            	JSONArray array = obj.getJSONArray("contacts");
            	
                for(int i = 0; i < array.length(); i++){
                	
                	JSONObject objGroup = array.getJSONObject(i);
                	TelPhoneGroup group = new TelPhoneGroup();
                	
                	// Keys in this reply are upper case, unlike the lower-case keys of the other
                	// replies.
                	group.cls_id = objGroup.getInt("ID");
                	group.cls_name = objGroup.getString("NAME");
                	group.grade = objGroup.getInt("GRADE");       	
    				// The contact list is created before the try, so every group has a non-null
    				// list even when CONTACT_LIST is missing.
    				group.m_ArrayTelPhone = new ArrayList<TelPhoneInfo>();
    				
    				// A group without a readable contact list is still added, holding the contacts read
    				// before the failure.
    				try{
    					JSONArray arrayContact = objGroup.getJSONArray("CONTACT_LIST");
    					
    					for(int j = 0; j < arrayContact.length(); j++){
    						
    						JSONObject objContact = arrayContact.getJSONObject(j);
    						TelPhoneInfo phoneInfo = new TelPhoneInfo();
    						
    						// A missing or mistyped contact field reads as 0 or "", so the contact and
    						// those after it are kept.
    						phoneInfo.id = objContact.optInt("ID");
    						phoneInfo.cls_phone_name = objContact.optString("NAME");
    						phoneInfo.cls_phone = objContact.optString("MPHONE");
    						phoneInfo.order_index = objContact.optInt("ORDER_INDEX");
    						phoneInfo.memo = objContact.optString("MEMO");
    						phoneInfo.is_onLine = objContact.optInt("IS_ONLINE");
    						
    						group.m_ArrayTelPhone.add(phoneInfo);
    					}
    					
    				}catch(Exception e){
    	    		}
                	// Groups are added in the order the server sends them.
                	listGroup.add(group);
                }
            }
            return listGroup;
        }
        return null;
	}

}
