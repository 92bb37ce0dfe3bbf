/*
 * Parses one department's reply into a flat list of OrgContact entries: sub-departments first,
 * tagged type 0, then users, tagged type 1. Under a 200 reply both arrays are required, and a
 * missing key or field throws JSONException. A null reply or a non-200 code returns null, while an
 * empty list means both arrays were empty.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.OrgContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：[组织树子部门解析
 **/
public class DepartParse extends BaseParser<List<OrgContact>>{

	/* (non-Javadoc)
	 * @see cn.com.lanrator.parser.BaseParser#parseJSON(java.lang.String)
	 */
	@Override
	public List<OrgContact> parseJSON(String strJson) throws JSONException {
		// The list is created before the status check but is returned only on 200.
		List<OrgContact> listDepart = new ArrayList<OrgContact>();
		
		if(strJson != null){
			
			JSONObject obj = new JSONObject(strJson);
			int requestCode = obj.getInt("return");
			
			if(requestCode == 200){
				
				JSONArray arrayDept = obj.getJSONArray("deptInfoList");
				JSONArray arrayUser = obj.getJSONArray("deptUserList");
				
				if(arrayDept != null){
					
					for(int i = 0; i < arrayDept.length(); i++){
						JSONObject objResult = arrayDept.getJSONObject(i);
						OrgContact orgContact = new OrgContact();
						
						orgContact.id = objResult.getInt("id");
						orgContact.name = objResult.getString("name");
						orgContact.grade = objResult.getInt("grade");
						orgContact.pid = objResult.getInt("pid");
						orgContact.orgId = objResult.getInt("orgId");
						
						orgContact.type = 0;
						
						if(i == 0){
							
							// 第一条数据为当前部门
							orgContact.isDepartHead = true;
						}
						
						listDepart.add(orgContact);
					}
					
				}
				
				if(arrayUser != null){
					
					for(int i = 0; i < arrayUser.length(); i++){
						OrgContact orgContact = new OrgContact();
						JSONObject objResult = arrayUser.getJSONObject(i);
						orgContact.id = objResult.getInt("id");
						orgContact.nickname = objResult.getString("nickname");
						orgContact.username = objResult.getString("username");
						orgContact.truename = objResult.getString("truename");
						orgContact.email = objResult.getString("mail");
						orgContact.mphone = objResult.getString("mphone");
						orgContact.orgId = objResult.getInt("orgId");
						orgContact.deptId = objResult.getInt("deptId");
						orgContact.type = 1;
						// Only contact is optional here; every other user field must be present or
						// the whole parse fails with JSONException.
						if(!objResult.isNull("contact"))
						{
						orgContact.contact = objResult.getString("contact");
						}
						
						// Each array sets its own head flag, so when both arrays are non-empty the
						// list holds one department head and one user head. For example, 2
						// departments and 3 users give 5 entries, with the entries at index 0 and
						// index 2 flagged.
						if(i == 0){
							
							// 第一条数据为本人信息
							orgContact.isSetUserHead = true;
						}
						
						listDepart.add(orgContact);
					}
					
				}
				
				return listDepart;
			}
			
		}
		
		return null;
	}

}
