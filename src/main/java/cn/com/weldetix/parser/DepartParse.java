/*
 * Flattens one department reply into a single list of OrgContact: departments from deptInfoList
 * come first with type 0, then users from deptUserList with type 1. The first entry of each
 * section is flagged as that section's head. A null input or a return code other than 200 yields
 * null, while a success with empty arrays yields an empty list.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.weldetix.vo.OrgContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartParse extends BaseParser<List<OrgContact>> {

	@Override
	public List<OrgContact> parseJSON(String paramString) throws JSONException {
		List<OrgContact> orgContactLi = new ArrayList<OrgContact>();
		if (paramString != null) {
			JSONObject jsonObject = new JSONObject(paramString);
			int returnCodeInt = jsonObject.getInt("return");
			if (returnCodeInt == 0xc8) {
				// getJSONArray throws JSONException when a key is missing, so both arrays must be
				// present in a successful reply, even if empty.
				JSONArray deptInfoListArr = jsonObject.getJSONArray("deptInfoList");
				JSONArray deptUserListArr = jsonObject.getJSONArray("deptUserList");
				if (deptInfoListArr != null)
					for (int i = 0; i < deptInfoListArr.length(); i++) {
						JSONObject dept = deptInfoListArr.getJSONObject(i);
						OrgContact contact = new OrgContact();
						contact.id = dept.getInt("id");
						contact.name = dept.getString("name");
						contact.grade = dept.getInt("grade");
						contact.pid = dept.getInt("pid");
						contact.orgId = dept.getInt("orgId");
						contact.type = 0;// 部门
						// Only the department at index 0 gets isDepartHead, which marks the start
						// of the department section.
						if(i == 0){
							contact.isDepartHead = true;
						}
						orgContactLi.add(contact);
					}
				if(deptUserListArr != null){
					for (int i = 0; i < deptUserListArr.length(); i++) {
						OrgContact  orgContact = new OrgContact();
						JSONObject user = deptUserListArr.getJSONObject(i);
						orgContact.id = user.getInt("id");
						orgContact.nickname = user.getString("nickname");
						orgContact.username = user.getString("username");
						orgContact.truename = user.getString("truename");
						// The server key mail is stored in the email field. Unlike
						// DepartRootParse, every user field except contact is required here, and a
						// missing one throws out of parseJSON.
						orgContact.email = user.getString("mail");
						orgContact.mphone = user.getString("mphone");
						orgContact.orgId = user.getInt("orgId");
						orgContact.deptId = user.getInt("deptId");
						orgContact.type = 1; //用户
						// contact is optional: isNull is true both for an absent key and for JSON
						// null, and the field then keeps its default.
						if(!user.isNull("contact")){
						    orgContact.contact = user.getString("contact");
                        }
						if(i == 0){
							orgContact.isSetUserHead = true;
						}
						orgContactLi.add(orgContact);
					}
				}
				
			} else {
				return null;
			}
		}else{
			return null;
			
		}
		return orgContactLi;
	}
}
