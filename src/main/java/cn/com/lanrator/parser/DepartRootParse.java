/*
 * Splits the root organisation reply into three contact lists by the id of each root entry: 0 for
 * the organisation tree, -100 for public contacts and -200 for recent contacts; other ids are
 * skipped. The result is a four-slot array holding the root name, the tree contacts, the recent
 * list and the public list, in that order, so callers must cast by position. A null reply or a
 * non-200 code still yields the array, with an empty name and empty lists. The helpers catch
 * errors per item, so one bad entry drops only itself.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.OrgContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：[根组织解析
 **/
public class DepartRootParse extends BaseParser<Object[]> {

	@Override
	public Object[] parseJSON(String strJson) throws JSONException {
		
		// The slot order (name, tree, recent, public) differs from the order the ids are tested
		// below, where -100 public comes before -200 recent.
		Object[] arrObject = new Object[4];
		List<OrgContact> listContact = new ArrayList<OrgContact>();
		List<OrgContact> listPublic = new ArrayList<OrgContact>();
		List<OrgContact> listRecent = new ArrayList<OrgContact>();
		String rootDeptName = "";
		
		if(strJson != null){
			
			JSONObject objReturn = new JSONObject(strJson);
			int requestCode = objReturn.getInt("return");
			
			if(requestCode == 200){
				// Fields read in this loop (id, the arrays, name) are not guarded, unlike those in
				// the helpers. A bad root entry therefore throws JSONException out of parseJSON,
				// and the whole array is lost.
				JSONArray arrRootDept = objReturn.getJSONArray("rootDeptList");
				
				if(arrRootDept != null){
					
					for(int i = 0; i < arrRootDept.length(); i++){
						JSONObject objDept = arrRootDept.getJSONObject(i);
						int deptId = objDept.getInt("id");
						JSONArray arrDeptInfo;
						JSONArray arrDeptUser;
						
						// Entries with the same id append rather than replace, so two 0 entries
						// merge into one tree list, and the root name then comes from the last of
						// them.
						if(deptId == 0){
							
							arrDeptInfo = objDept.getJSONArray("deptInfoList");
							arrDeptUser = objDept.getJSONArray("deptUserList");
							rootDeptName = objDept.getString("name");
							// Departments are added before users, so the tree list reads
							// sub-departments first, then users.
							listContact.addAll(getOrgDept(arrDeptInfo));
							listContact.addAll(getOrgUser(arrDeptUser));
							
						}else if(deptId == -100){
							
							arrDeptUser = objDept.getJSONArray("deptUserList");
							listPublic.addAll(getOrgUser(arrDeptUser));
							
						}else if(deptId == -200){
							
							arrDeptUser = objDept.getJSONArray("deptUserList");
							listRecent.addAll(getOrgUser(arrDeptUser));
						}
						
					}
				}
			}
		}
		
		arrObject[0] = rootDeptName;
		arrObject[1] = listContact;
		arrObject[2] = listRecent;
		arrObject[3] = listPublic;
		
		return arrObject;
	}

	/**
	 * 获取部门数据
	 * @param arrayDept
	 * @return
	 */
	private List<OrgContact> getOrgDept(JSONArray arrayDept){
		
		List<OrgContact> listDepart = new ArrayList<OrgContact>();
		
		if(arrayDept != null){
			
			for(int i = 0; i < arrayDept.length(); i++){
				
				// The try wraps each item, so an entry missing a field is printed and skipped
				// while later entries still parse. Because the flag is tied to i, a failure at
				// index 0 leaves no entry marked as the department head.
				try {
				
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
				
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
		}
		
		return listDepart;
	}
	
	/**
	 * 获取用户数据，包括公共和个人常用
	 * @param arrayUser
	 * @return
	 */
	private List<OrgContact> getOrgUser(JSONArray arrayUser){
		
		List<OrgContact> listDepart = new ArrayList<OrgContact>();
		
		if(arrayUser != null){
			
			for(int i = 0; i < arrayUser.length(); i++){
				
				try{
					
					OrgContact orgContact = new OrgContact();
					JSONObject objResult = arrayUser.getJSONObject(i);
					
					// Each user field is read only when its key is present and non-null, so
					// missing fields leave the OrgContact defaults instead of throwing.
					if(!objResult.isNull("id")){
						
						orgContact.id = objResult.getInt("id");
					}
					
					if(!objResult.isNull("nickname")){
						
						orgContact.nickname = objResult.getString("nickname");
					}
					
					if(!objResult.isNull("username")){
						
						orgContact.username = objResult.getString("username");
					}
					
					if(!objResult.isNull("truename")){
						
						orgContact.truename = objResult.getString("truename");
					}
					
					if(!objResult.isNull("mail")){
						
						orgContact.email = objResult.getString("mail");
					}
					
					if(!objResult.isNull("mphone")){
						
						orgContact.mphone = objResult.getString("mphone");
					}
					
					if(!objResult.isNull("orgId")){
						
						orgContact.orgId = objResult.getInt("orgId");
					}
					
					if(!objResult.isNull("deptId")){
						
						orgContact.deptId = objResult.getInt("deptId");
					}
					
					orgContact.type = 1;
					
					if(!objResult.isNull("contact")){
						
						orgContact.contact = objResult.getString("contact");
					}
					
					if(i == 0){
						
						// 第一条数据为本人信息
						orgContact.isSetUserHead = true;
					}
					
					// An entry is kept only when its id is 0 or more, so a negative id from the
					// server drops it. If that entry was index 0, its head flag is lost with it.
					if(orgContact.id >= 0){
						listDepart.add(orgContact);
						
						}
					
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}	
		
		return listDepart;
	}
}
