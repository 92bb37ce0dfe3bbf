/*
 * Parses the contact-book root reply into a four-slot array. Index 0 holds the organisation name,
 * index 1 its departments followed by its users, index 2 the users from the entry with id -200,
 * and index 3 the users from the entry with id -100. Each entry of rootDeptList is routed by its
 * id, and getOrgDept and getOrgUser build the OrgContact objects. For a null input or a non-200
 * code, the array holds an empty name and three empty lists, so this method does not return null.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.weldetix.vo.OrgContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartRootParse extends BaseParser<Object[]>{

	@Override
	public Object[] parseJSON(String strJson) throws JSONException {
		Object[] objs = new Object[4];
		List<OrgContact> mOrgLi = new ArrayList<OrgContact>();
		List<OrgContact> mCollectLi = new ArrayList<OrgContact>();
		List<OrgContact> mFriendLi = new ArrayList<OrgContact>();
		String orgName = "";
		if(strJson != null){
			JSONObject datajson = new JSONObject(strJson);
			int returnCode = datajson.getInt("return");
			if(returnCode == 200){//取通讯录的根节点
				JSONArray tJsonArr = datajson.getJSONArray("rootDeptList");
				if(tJsonArr != null){
					for (int i = 0,li = tJsonArr.length(); i < li; i++) {
						JSONObject listItem = tJsonArr.getJSONObject(i);
						int id = listItem.getInt("id");
						// Entries with any id other than 0, -100 or -200 are ignored. If several
						// entries have id 0, their lists are appended and the last name wins.
						if(id == 0){//部门的根节点
							JSONArray deptInfoList = listItem.getJSONArray("deptInfoList");
							JSONArray deptUserArr = listItem.getJSONArray("deptUserList");
							orgName = listItem.getString("name");
							mOrgLi.addAll(getOrgDept(deptInfoList));
							mOrgLi.addAll(getOrgUser(deptUserArr));
						}else if(id == -100){
							JSONArray arrCo = listItem.getJSONArray("deptUserList");
							mCollectLi.addAll(getOrgUser(arrCo));
						}else if(id == -200){
							JSONArray arrSen = listItem.getJSONArray("deptUserList");
							mFriendLi.addAll(getOrgUser(arrSen));
						}
					}
				}
			}
		}
		// The -200 list goes to index 2 and the -100 list to index 3, the reverse of the order in
		// which they are tested above.
		objs[0] = orgName;
		objs[1] = mOrgLi;
		objs[2] = mFriendLi;
		objs[3] = mCollectLi;

		return objs;
	}
	
	/**
	 * 部门列表
	 * @param deptInfoList
	 * @return 部门的列表
	 */
	private List<OrgContact> getOrgDept(JSONArray deptInfoList){
		// Each department is parsed in its own try, so an entry with a missing or mistyped field
		// is logged and skipped while the rest are kept. The head flag depends on index 0, so if
		// the first entry fails, no department is flagged.
		List<OrgContact> contactList = new ArrayList<OrgContact>();
		if(deptInfoList != null){
			for (int i = 0,li = deptInfoList.length(); i < li; i++) {
				try {
					JSONObject dept = deptInfoList.getJSONObject(i);
					OrgContact contact = new OrgContact();
					contact.id = dept.getInt("id");
					contact.name = dept.getString("name");
					contact.grade = dept.getInt("grade");
					contact.pid = dept.getInt("pid");
					contact.orgId = dept.getInt("orgId");
					contact.type = 0;// 部门
					if(i == 0){
						contact.isDepartHead = true;
					}
					contactList.add(contact);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		}
		return contactList;
	}
	
	/**
	 * 用户的列表
	 * @param deptUserList
	 * @return  用户的列表
	 */
	private List<OrgContact> getOrgUser(JSONArray deptUserList){
		// Only id and nickname are required for a user. Every other field is read only when it is
		// present and not JSON null, so a sparse entry still yields a contact. As in getOrgDept, a
		// failing entry is skipped, and isSetUserHead goes only to the element at index 0, even if
		// that element failed.
		List<OrgContact> contactList = new ArrayList<OrgContact>();
		if(deptUserList != null){
			for (int i = 0,li = deptUserList.length(); i < li; i++) {
				try {
					OrgContact  orgContact = new OrgContact();
					JSONObject user = deptUserList.getJSONObject(i);
					orgContact.id = user.getInt("id");
					orgContact.nickname = user.getString("nickname");
					if(!user.isNull("username")){
						orgContact.username = user.getString("username");
					}
					if(!user.isNull("truename")){
						orgContact.truename = user.getString("truename");
					}
					if(!user.isNull("mail")){
						orgContact.email = user.getString("mail");
					}
					if(!user.isNull("mphone")){
						orgContact.mphone = user.getString("mphone");
					}
					if(!user.isNull("orgId")){
						orgContact.orgId = user.getInt("orgId");
					}
					if(!user.isNull("deptId")){
						orgContact.deptId = user.getInt("deptId");
					}
					orgContact.type = 1; //用户
					if(!user.isNull("contact")){
						orgContact.contact = user.getString("contact");
					}
					if(i == 0){
						orgContact.isSetUserHead = true;
					}
					contactList.add(orgContact);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return contactList;
	}
}
