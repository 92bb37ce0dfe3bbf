/*
 * Stand-in for the meeting-management web server (its data and business rules): the in-memory state
 * behind MeetServer, one method per API call the app makes, each answering the JSON object
 * the app's parsers read, with the business code in "return".
 */
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class MeetState {

	static class User {
		int id, orgId, deptId;
		String loginname, username, truename, nickname, password, mphone, email, usernumber = "", state = "active", clientId = "";
		double balance;
		JSONObject rules, limits;
		List<Outer> outer = new ArrayList<Outer>();
		List<Integer> near = new ArrayList<Integer>();
	}
	static class Outer { int id; String name, contact; }
	static class Org { int id; String name, orgnumber; List<Dept> depts = new ArrayList<Dept>(); }
	static class Dept { int id, grade, pid, orgId; String name; }
	static class Room {
		int roomId, creatId, roomType, roomStd, roomUCount, isDefaultRoom, isPermanent, roomLoginMode = 2, isMixScreen;
		String meetingSerial = "", roomName = "", roomPass = "", roomSubject = "", startTime = "", endTime = "";
		Set<Integer> inviteUsers = new LinkedHashSet<Integer>();
		Set<String> inviteOthers = new LinkedHashSet<String>();
	}
	static class Group { int gid, ownerId, grade; String name; }
	static class Contact { int id, ownerId, orderIndex; String name, mphone, memo = ""; Set<Integer> gids = new LinkedHashSet<Integer>(); }
	static class Card { String sid, pass, expiry; double amount; int type; boolean used; }
	static class Record { int userId, type; double money, balance; String time; }

	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<Integer, Org> orgs = new LinkedHashMap<Integer, Org>();
	final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
	final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	final Map<Integer, Contact> contacts = new LinkedHashMap<Integer, Contact>();
	final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	final List<Record> records = new ArrayList<Record>();
	final Map<String, String> verifyCodes = new LinkedHashMap<String, String>();
	final Map<Integer, String> dynamicCodes = new LinkedHashMap<Integer, String>();
	final Set<Integer> loggedIn = new LinkedHashSet<Integer>();
	final Random random = new Random();
	JSONObject prices = new JSONObject(), defaults = new JSONObject();
	JSONObject liveUpdate = JSON.parseObject("{\"appName\":\"ActiveMeeting7\",\"version\":\"1.0.0.1\",\"notes\":\"\",\"apkName\":\"update.apk\"}");
	String priceUnit = "";
	int nextUserId = 1, nextRoomId = 1301, nextId = 1001;

	/** Builds the start state: the demo room 1276 / 123456, then everything the seed holds. */
	MeetState(JSONObject seed) {
		Room demo = publicRoom(1276, "演示会议室", "123456");
		rooms.put(demo.roomId, demo);
		if (seed == null)
			seed = new JSONObject();
		if (seed.containsKey("defaults"))
			defaults = seed.getJSONObject("defaults");
		JSONObject pr = seed.getJSONObject("prices");
		if (pr != null) {
			priceUnit = pr.getString("priceUnit");
			prices = pr.getJSONObject("byStd");
		}
		if (seed.containsKey("liveUpdate"))
			liveUpdate = seed.getJSONObject("liveUpdate");
		for (Object o : arr(seed, "rooms")) {
			JSONObject r = (JSONObject) o;
			Room room = publicRoom(r.getIntValue("roomId"), r.getString("roomName"), r.getString("roomPass"));
			if (r.containsKey("roomLoginMode"))
				room.roomLoginMode = r.getIntValue("roomLoginMode");
			rooms.put(room.roomId, room);
		}
		for (Object o : arr(seed, "orgs")) {
			JSONObject j = (JSONObject) o;
			Org org = new Org();
			org.id = j.getIntValue("id");
			org.name = j.getString("name");
			org.orgnumber = s(j.getString("orgnumber"));
			for (Object d : arr(j, "depts")) {
				JSONObject dj = (JSONObject) d;
				Dept dept = new Dept();
				dept.id = dj.getIntValue("id");
				dept.name = dj.getString("name");
				dept.grade = dj.getIntValue("grade");
				dept.pid = dj.getIntValue("pid");
				dept.orgId = org.id;
				org.depts.add(dept);
			}
			orgs.put(org.id, org);
		}
		for (Object o : arr(seed, "users")) {
			JSONObject j = (JSONObject) o;
			if (j.containsKey("id"))
				nextUserId = j.getIntValue("id");
			User u = newUser(j.getString("loginname"), j.getString("password"), s(j.getString("mphone")), s(j.getString("email")), j.getIntValue("orgId"));
			u.nickname = s(j.getString("nickname"));
			u.truename = s(j.getString("truename"));
			u.usernumber = s(j.getString("usernumber"));
			u.deptId = j.getIntValue("deptId");
			u.balance = j.getDoubleValue("balance");
			if (j.containsKey("state"))
				u.state = j.getString("state");
			for (Object oc : arr(j, "outer"))
				addOuter(u, ((JSONObject) oc).getString("name"), ((JSONObject) oc).getString("contact"));
			for (Object n : arr(j, "near"))
				u.near.add(((Number) n).intValue());
		}
		for (Object o : arr(seed, "cards")) {
			JSONObject j = (JSONObject) o;
			Card c = new Card();
			c.sid = j.getString("sid");
			c.pass = j.getString("pass");
			c.amount = j.getDoubleValue("amount");
			c.expiry = j.getString("expiry");
			c.type = j.containsKey("type") ? j.getIntValue("type") : 1;
			c.used = j.getBooleanValue("used");
			cards.put(c.sid, c);
		}
	}

	/** Answers one API method (the last path segment) with the request's parameters. */
	synchronized JSONObject call(String method, Map<String, String> p) {
		if ("login".equals(method) || "user_login_third_party".equals(method)) return login(p);
		if ("user_send_dynamic_pass".equals(method)) return sendDynamicPass(p);
		if ("user_edit_pass".equals(method)) return editPass(p);
		if ("verifycode_get".equals(method)) return verifycodeGet(p);
		if ("user_register_rt".equals(method)) return register(p);
		if ("user_get".equals(method)) return userGet(p);
		if ("user_edit".equals(method)) return userEdit(p);
		if ("room_edit_info".equals(method)) return roomEditInfo(p);
		if ("user_fee_recharge".equals(method)) return recharge(p);
		if ("user_fee_recharge_get".equals(method)) return rechargeGet(p);
		if ("room_create_fee".equals(method)) return createFee(p);
		if ("room_create".equals(method)) return roomCreate(p);
		if ("room_get_limits".equals(method)) return userPart(p, "limits");
		if ("org_user_cancmt".equals(method)) return userPart(p, "rules");
		if ("room_exists_course".equals(method)) return existsCourse(p);
		if ("host_room_get".equals(method)) return hostRooms(p);
		if ("join_room_get".equals(method)) return joinRooms(p, null);
		if ("join_room_search".equals(method)) return joinRooms(p, s(p.get("searchValue")));
		if ("room_join_verify_rt".equals(method)) return joinVerify(p);
		if ("room_info_third_party".equals(method)) return roomByCid(p);
		if ("room_info_user".equals(method)) return roomUsers(p);
		if ("room_prem".equals(method)) return roomPrem(p);
		if ("remove_prem_room".equals(method)) return removePrem(p);
		if ("invite".equals(method)) return invite(p);
		if ("remove_create_room".equals(method)) return removeRoom(p);
		if ("contacts_depart_root_get".equals(method)) return departRoot(p);
		if ("contacts_depart_get".equals(method)) return depart(p);
		if ("contacts_org_edit".equals(method)) return orgEdit(p);
		if ("contacts_org_remove".equals(method)) return orgRemove(p);
		if ("contacts_get".equals(method)) return contactsGet(p);
		if ("contact_edit".equals(method)) return contactEdit(p);
		if ("contact_remove".equals(method)) return contactRemove(p);
		if ("contact_group_get".equals(method)) return groupsOf(p, false);
		if ("contact_groups".equals(method)) return groupsOf(p, true);
		if ("contact_group_edit".equals(method)) return groupEdit(p);
		if ("contact_group_remove".equals(method)) return groupRemove(p);
		if ("contacts_sync".equals(method)) return contactsSync(p);
		return code(404);
	}

	// ---- users and accounts

	JSONObject login(Map<String, String> p) {
		User u = findUser(s(p.get("username")));
		if (u == null) return code(400);
		String pass = s(p.get("password"));
		if (!pass.equals(u.password) && !pass.equalsIgnoreCase(md5(u.password))) return code(405);
		if ("expired".equals(u.state)) return code(406);
		if ("disabled".equals(u.state)) return code(407);
		if (p.get("clientId") != null)
			u.clientId = p.get("clientId");
		loggedIn.add(u.id);
		JSONObject info = new JSONObject(true);
		info.put("userId", u.id);
		info.put("username", u.username);
		info.put("loginname", u.loginname);
		info.put("nickname", u.nickname);
		info.put("password", md5(u.password));
		info.put("mailaddr", u.email);
		info.put("mphone", u.mphone);
		info.put("usernumber", u.usernumber);
		info.put("orgnumber", u.orgId > 0 ? orgs.get(u.orgId).orgnumber : "");
		return code(200).fluentPut("loginInfo", info);
	}

	JSONObject sendDynamicPass(Map<String, String> p) {
		User u = findUser(s(p.get("username")));
		if (u == null) return code(400);
		String code = digits(6);
		dynamicCodes.put(u.id, code);
		System.out.println("[stubserver] dynamic password for " + u.loginname + ": " + code);
		return code(200).fluentPut("userPass", md5(u.password)).fluentPut("dynamicPass", code).fluentPut("username", canonical(u));
	}

	JSONObject editPass(Map<String, String> p) {
		User u = findUser(s(p.get("username")));
		String pass = s(p.get("pass"));
		if (u == null) return code(400);
		if (pass.length() == 0) return code(404);
		u.password = pass;
		dynamicCodes.remove(u.id);
		return code(200);
	}

	JSONObject verifycodeGet(Map<String, String> p) {
		String mphone = s(p.get("mphone"));
		if (mphone.length() == 0) return code(404);
		if (byPhone(mphone) != null) return code(400);
		String code = digits(6);
		verifyCodes.put(mphone, code);
		System.out.println("[stubserver] verify code for " + mphone + ": " + code);
		return code(200).fluentPut("verifycode", code);
	}

	JSONObject register(Map<String, String> p) {
		String mphone = s(p.get("mphone")), pass = s(p.get("password"));
		if (mphone.length() == 0 || pass.length() == 0) return code(404);
		if (byPhone(mphone) != null) return code(400);
		User u = newUser(mphone, pass, mphone, s(p.get("email")), 0);
		verifyCodes.remove(mphone);
		return code(200).fluentPut("userId", u.id);
	}

	JSONObject userGet(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) return code(400);
		JSONArray roomInfo = new JSONArray();
		for (Room r : ownRooms(u.id)) {
			JSONObject j = new JSONObject(true);
			j.put("roomId", r.roomId);
			j.put("roomName", r.roomName);
			j.put("roomPass", r.roomPass);
			j.put("roomRemark", r.roomSubject);
			j.put("isCourseRoom", r.isDefaultRoom == 1 ? 0 : 1);
			roomInfo.add(j);
		}
		JSONObject info = new JSONObject(true);
		info.put("userId", u.id);
		info.put("username", u.username);
		info.put("nickname", u.nickname);
		info.put("password", md5(u.password));
		info.put("mphone", u.mphone);
		info.put("email", u.email);
		info.put("balance", money(u.balance));
		info.put("usernumber", u.usernumber);
		info.put("roomInfo", roomInfo);
		return code(200).fluentPut("userInfo", info);
	}

	JSONObject userEdit(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) return code(400);
		if (p.get("nickname") != null)
			u.nickname = decode(p.get("nickname"));
		if (p.get("email") != null)
			u.email = p.get("email");
		String pass = s(p.get("password"));
		if (pass.length() > 0 && !pass.equalsIgnoreCase(md5(u.password)))
			u.password = pass;
		return code(200);
	}

	JSONObject roomEditInfo(Map<String, String> p) {
		User u = user(p.get("userId"));
		Room def = null;
		if (u != null)
			for (Room r : ownRooms(u.id))
				if (r.isDefaultRoom == 1) def = r;
		if (def == null) return code(400);
		if (s(p.get("roompass")).length() > 0)
			def.roomPass = p.get("roompass");
		if (s(p.get("defRoomName")).length() > 0)
			def.roomName = p.get("defRoomName");
		return code(200);
	}

	/** room_get_limits (limits) and org_user_cancmt (rules): the user's own settings. */
	JSONObject userPart(Map<String, String> p, String part) {
		User u = user(p.get("userId"));
		if (u == null) return code(400);
		JSONObject rt = code(200);
		rt.putAll("limits".equals(part) ? u.limits : u.rules);
		return rt;
	}

	// ---- fees

	JSONObject recharge(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) return code(404);
		Card c = cards.get(s(p.get("sid")));
		if (c == null) return code(400);
		if (!c.pass.equals(s(p.get("pass")))) return code(407);
		if (c.used) return code(405);
		if (c.expiry.compareTo(now().substring(0, 10)) < 0) return code(406);
		c.used = true;
		u.balance += c.amount;
		Record rec = new Record();
		rec.userId = u.id;
		rec.money = c.amount;
		rec.balance = u.balance;
		rec.type = c.type;
		rec.time = now();
		records.add(rec);
		return code(200).fluentPut("balance", money(u.balance));
	}

	JSONObject rechargeGet(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) return code(400);
		String from = date(p.get("startDate")), to = date(p.get("endDate"));
		JSONArray list = new JSONArray();
		for (Record r : records) {
			String day = r.time.substring(0, 10);
			if (r.userId != u.id || (from != null && day.compareTo(from) < 0) || (to != null && day.compareTo(to) > 0))
				continue;
			JSONObject j = new JSONObject(true);
			j.put("rechareMoney", money(r.money));
			j.put("rechareBalance", money(r.balance));
			j.put("rechareType", r.type);
			j.put("rechareTime", r.time);
			list.add(j);
		}
		return code(200).fluentPut("rechargeInfo", list);
	}

	double price(String roomStd) {
		Object v = prices.get(s(roomStd));
		if (v == null) v = prices.get("0");
		return v == null ? 0 : ((Number) v).doubleValue();
	}

	JSONObject createFee(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) return code(400);
		double price = price(p.get("roomStd"));
		double fee = price * Math.max(num(p.get("roomUCount")), 0);
		JSONObject info = new JSONObject(true);
		info.put("userId", u.id);
		info.put("userBalance", money(u.balance));
		info.put("currentFee", money(fee));
		info.put("price", money(price));
		info.put("priceUnit", s(priceUnit));
		info.put("afterFeeBalance", money(u.balance - fee));
		return code(200).fluentPut("feeInfo", info);
	}

	// ---- rooms

	JSONObject roomCreate(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) return code(400);
		boolean org = p.containsKey("isMixScreen");
		String start = time(p.get("startTime")), end = time(p.get("endTime"));
		int count = num(p.get("roomUCount"));
		if (start == null || end == null || end.compareTo(start) <= 0 || count < 1) return code(404);
		if (count > u.limits.getIntValue("maxUser")) return code(403);
		double fee = org ? 0 : price(p.get("roomStd")) * count;
		if (fee > u.balance + 0.001) return code(402);
		u.balance -= fee;
		Room r = new Room();
		r.roomId = nextRoomId++;
		r.meetingSerial = String.format("8%07d", r.roomId);
		r.creatId = u.id;
		r.roomName = org ? decode(p.get("roomName")) : s(p.get("roomName"));
		r.roomSubject = org ? decode(p.get("roomSubject")) : s(p.get("roomSubject"));
		r.roomPass = digits(6);
		r.startTime = start;
		r.endTime = end;
		r.roomType = num(p.get("roomType"));
		r.roomStd = num(p.get("roomStd"));
		r.roomUCount = count;
		r.isMixScreen = num(p.get("isMixScreen"));
		rooms.put(r.roomId, r);
		addInvitees(u, r, s(p.get("roomInvites")));
		return code(200).fluentPut("roomId", r.roomId).fluentPut("password", r.roomPass);
	}

	JSONObject existsCourse(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) return code(400);
		for (Room r : ownRooms(u.id))
			if (r.isDefaultRoom == 0 && (r.endTime.length() == 0 || r.endTime.compareTo(now()) > 0))
				return code(200);
		return code(405);
	}

	JSONObject hostRooms(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) return code(400);
		return roomList(u, ownRooms(u.id));
	}

	JSONObject joinRooms(Map<String, String> p, String search) {
		User u = user(p.get("userId"));
		String mobile = s(p.get("mobiles"));
		List<Room> list = new ArrayList<Room>();
		for (Room r : rooms.values()) {
			boolean joinable = r.creatId == 0 || (u != null && (r.creatId == u.id || invited(u, r)))
					|| (mobile.length() > 0 && r.inviteOthers.contains(mobile));
			if (search == null || search.length() == 0 ? joinable
					: r.roomName.contains(search) || String.valueOf(r.roomId).contains(search) || r.meetingSerial.contains(search))
				list.add(r);
		}
		return roomList(u, list);
	}

	JSONObject joinVerify(Map<String, String> p) {
		Room r = findRoom(s(p.get("roomKey")), true);
		if (r == null) return code(400);
		if (!r.roomPass.equals(s(p.get("roompass")))) return code(405);
		User u = user(p.get("userId"));
		JSONObject rt = code(200);
		rt.put("roomLoginMode", r.roomLoginMode);
		rt.put("roomId", r.roomId);
		rt.put("roomName", r.roomName);
		rt.put("userRole", u == null ? 0 : u.id == r.creatId ? 1 : 2);
		rt.put("startTime", r.startTime);
		rt.put("endTime", r.endTime);
		return rt;
	}

	JSONObject roomByCid(Map<String, String> p) {
		Room r = findRoom(s(p.get("cid")), false);
		if (r == null) return code(400);
		return code(200).fluentPut("roomId", r.roomId).fluentPut("roomPass", r.roomPass)
				.fluentPut("cid", r.meetingSerial.length() > 0 ? r.meetingSerial : String.valueOf(r.roomId));
	}

	JSONObject roomUsers(Map<String, String> p) {
		Room r = findRoom(s(p.get("roomId")), false);
		if (r == null) r = findRoom(s(p.get("courseId")), false);
		JSONArray list = new JSONArray();
		if (r == null) return code(400).fluentPut("userList", list);
		User owner = users.get(r.creatId);
		if (owner != null)
			list.add(member(owner.nickname, owner.loginname, 1));
		for (int id : r.inviteUsers) {
			User m = users.get(id);
			if (m != null)
				list.add(member(m.nickname, m.loginname, 2));
		}
		for (String other : r.inviteOthers) {
			User m = byPhone(other);
			list.add(member(m != null ? m.nickname : other, other, 2));
		}
		return code(200).fluentPut("userList", list);
	}

	JSONObject roomPrem(Map<String, String> p) {
		Room r = findRoom(s(p.get("roomId")), false);
		JSONArray list = new JSONArray();
		if (r != null)
			for (int id : r.inviteUsers) {
				User m = users.get(id);
				if (m != null)
					list.add(new JSONObject(true).fluentPut("nickname", m.nickname).fluentPut("userId", m.id).fluentPut("username", m.loginname));
			}
		return code(r == null ? 400 : 200).fluentPut("arr_user", list);
	}

	JSONObject removePrem(Map<String, String> p) {
		Room r = findRoom(s(p.get("roomId")), false);
		if (r == null) return code(400);
		List<Integer> ids = ids(p.get("userId"));
		if (ids.isEmpty()) return code(500);
		for (int id : ids)
			if (!r.inviteUsers.contains(id)) return code(402);
		r.inviteUsers.removeAll(ids);
		return code(200);
	}

	JSONObject invite(Map<String, String> p) {
		Room r = findRoom(s(p.get("roomId")), false);
		if (r == null) return code(400);
		addInvitees(user(p.get("userId")), r, s(p.get("attendees")));
		return code(200);
	}

	JSONObject removeRoom(Map<String, String> p) {
		Room r = findRoom(s(p.get("roomId")), false);
		if (r == null) return code(400);
		if (r.creatId != num(p.get("userId"))) return code(401);
		rooms.remove(r.roomId);
		return code(200);
	}

	// ---- organisation contacts

	JSONObject departRoot(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null || orgs.get(u.orgId) == null) return code(400);
		Org org = orgs.get(u.orgId);
		JSONObject root = new JSONObject(true).fluentPut("id", 0).fluentPut("name", org.name)
				.fluentPut("deptInfoList", depts(org, 0)).fluentPut("deptUserList", deptUsers(org, 0));
		JSONArray outer = new JSONArray();
		for (Outer o : u.outer)
			outer.add(orgUser(o.id, o.name, "", "", "", "", 0, 0, o.contact));
		JSONArray near = new JSONArray();
		for (int id : u.near) {
			User n = users.get(id);
			if (n != null)
				near.add(orgUser(n));
		}
		JSONArray list = new JSONArray();
		list.add(root);
		list.add(new JSONObject(true).fluentPut("id", -200).fluentPut("deptUserList", outer));
		list.add(new JSONObject(true).fluentPut("id", -100).fluentPut("deptUserList", near));
		return code(200).fluentPut("rootDeptList", list);
	}

	JSONObject depart(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null || orgs.get(u.orgId) == null) return code(400);
		Org org = orgs.get(u.orgId);
		int deptId = num(p.get("deptId"));
		if (deptId != 0 && dept(org, deptId) == null) return code(400);
		return code(200).fluentPut("deptInfoList", depts(org, deptId)).fluentPut("deptUserList", deptUsers(org, deptId));
	}

	JSONObject orgEdit(Map<String, String> p) {
		User u = user(p.get("uid"));
		String name = s(p.get("name")), contact = s(p.get("contact"));
		if (u == null || name.length() == 0 || contact.length() == 0) return code(404);
		Outer edit = null;
		if (p.get("id") != null) {
			for (Outer o : u.outer)
				if (o.id == num(p.get("id"))) edit = o;
			if (edit == null) return code(400);
		}
		for (Outer o : u.outer)
			if (o != edit && o.contact.equals(contact)) return code(400);
		if (edit == null)
			edit = addOuter(u, name, contact);
		edit.name = name;
		edit.contact = contact;
		return code(200).fluentPut("rtId", edit.id);
	}

	JSONObject orgRemove(Map<String, String> p) {
		List<Integer> ids = ids(p.get("ids"));
		for (User u : users.values())
			for (Iterator<Outer> it = u.outer.iterator(); it.hasNext();)
				if (ids.contains(it.next().id)) it.remove();
		return code(200);
	}

	// ---- personal contacts and groups

	JSONObject contactsGet(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) return code(400);
		JSONArray list = new JSONArray();
		for (Group g : groups.values())
			if (g.ownerId == u.id)
				list.add(phoneGroup(g.gid, g.name, g.grade, u.id));
		JSONObject none = phoneGroup(0, "未分组", 0, u.id);
		if (!none.getJSONArray("CONTACT_LIST").isEmpty())
			list.add(none);
		return code(200).fluentPut("contacts", list);
	}

	JSONObject contactEdit(Map<String, String> p) {
		String name = s(p.get("name")), mphone = s(p.get("mphone"));
		if (name.length() == 0 || mphone.length() == 0) return code(404);
		Contact c;
		if (p.get("id") != null) {
			c = contacts.get(num(p.get("id")));
			if (c == null) return code(400);
		} else {
			User u = user(p.get("userId"));
			if (u == null) return code(400);
			c = addContact(u.id, name, mphone, "");
		}
		c.name = name;
		c.mphone = mphone;
		if (p.get("groups") != null) {
			c.gids.clear();
			for (int gid : ids(p.get("groups"))) {
				Group g = groups.get(gid);
				if (g != null && g.ownerId == c.ownerId) c.gids.add(gid);
			}
		}
		return code(200).fluentPut("rtId", c.id);
	}

	JSONObject contactRemove(Map<String, String> p) {
		contacts.keySet().removeAll(ids(p.get("ids")));
		return code(200);
	}

	JSONObject groupsOf(Map<String, String> p, boolean ofContact) {
		Contact c = ofContact ? contacts.get(num(p.get("contactId"))) : null;
		User u = ofContact ? null : user(p.get("userId"));
		if (c == null && u == null) return code(400);
		JSONArray list = new JSONArray();
		for (Group g : groups.values())
			if (ofContact ? c.gids.contains(g.gid) : g.ownerId == u.id)
				list.add(new JSONObject(true).fluentPut("gid", g.gid).fluentPut("gname", g.name).fluentPut("ggrade", g.grade));
		return code(200).fluentPut("groupInfo", list);
	}

	JSONObject groupEdit(Map<String, String> p) {
		String name = s(p.get("name"));
		if (name.length() == 0) return code(404);
		int gid = num(p.get("gid"));
		Group g;
		if (gid == 0) {
			User u = user(p.get("userId"));
			if (u == null) return code(400);
			g = new Group();
			g.gid = nextId++;
			g.ownerId = u.id;
			groups.put(g.gid, g);
		} else if ((g = groups.get(gid)) == null)
			return code(400);
		g.name = name;
		return code(200).fluentPut("rtId", g.gid);
	}

	JSONObject groupRemove(Map<String, String> p) {
		Group g = groups.remove(num(p.get("gid")));
		if (g == null) return code(400);
		for (Contact c : contacts.values())
			c.gids.remove(g.gid);
		return code(200);
	}

	JSONObject contactsSync(Map<String, String> p) {
		User u = user(p.get("userId"));
		if (u == null) return code(400);
		JSONArray list;
		try {
			list = JSON.parseObject(s(p.get("contacts"))).getJSONArray("contacts");
		} catch (RuntimeException e) {
			return code(404);
		}
		if (list == null) return code(404);
		for (Object o : list) {
			JSONObject j = (JSONObject) o;
			String mphone = s(j.getString("mphone"));
			boolean known = mphone.length() == 0;
			for (Contact c : contacts.values())
				known |= c.ownerId == u.id && c.mphone.equals(mphone);
			if (!known)
				addContact(u.id, s(j.getString("name")), mphone, s(j.getString("memo")));
		}
		return code(200);
	}

	// ---- helpers

	Room publicRoom(int id, String name, String pass) {
		Room r = new Room();
		r.roomId = id;
		r.roomName = s(name);
		r.roomPass = s(pass);
		r.isPermanent = 1;
		nextRoomId = Math.max(nextRoomId, id + 1);
		return r;
	}

	User newUser(String loginname, String password, String mphone, String email, int orgId) {
		User u = new User();
		u.id = nextUserId++;
		u.loginname = u.username = u.nickname = u.truename = loginname;
		u.password = password;
		u.mphone = mphone;
		u.email = email;
		u.orgId = orgId;
		JSONObject d = defaults.getJSONObject(orgId > 0 ? "org" : "personal");
		u.rules = new JSONObject(true);
		u.limits = new JSONObject(true);
		for (String k : new String[] { "canMt", "canSip", "canSms", "canFlash", "canMixScreen", "mtLimitMode" })
			u.rules.put(k, d == null ? 0 : d.getIntValue(k));
		for (String k : new String[] { "maxUser", "maxBandwidth", "maxVideo", "maxMcu", "freeUser" })
			u.limits.put(k, d == null ? 0 : d.getIntValue(k));
		users.put(u.id, u);
		Room r = new Room();
		r.roomId = nextRoomId++;
		r.meetingSerial = String.format("8%07d", r.roomId);
		r.creatId = u.id;
		r.roomName = loginname + "的会议室";
		r.roomPass = digits(6);
		r.isDefaultRoom = r.isPermanent = 1;
		r.roomUCount = u.limits.getIntValue("maxUser");
		rooms.put(r.roomId, r);
		return u;
	}

	Outer addOuter(User u, String name, String contact) {
		Outer o = new Outer();
		o.id = nextId++;
		o.name = s(name);
		o.contact = s(contact);
		u.outer.add(o);
		return o;
	}

	Contact addContact(int ownerId, String name, String mphone, String memo) {
		Contact c = new Contact();
		c.id = nextId++;
		c.ownerId = ownerId;
		c.name = name;
		c.mphone = mphone;
		c.memo = memo;
		for (Contact o : contacts.values())
			if (o.ownerId == ownerId) c.orderIndex = Math.max(c.orderIndex, o.orderIndex);
		c.orderIndex++;
		contacts.put(c.id, c);
		return c;
	}

	/** Splits "5,7," / "a b" attendees: a number naming a user is an org invitee, anything else a phone or e-mail. */
	void addInvitees(User inviter, Room r, String list) {
		for (String a : list.split("[ ,]+")) {
			if (a.length() == 0) continue;
			User m = a.matches("\\d{1,9}") ? users.get(Integer.parseInt(a)) : null;
			if (m == null) {
				r.inviteOthers.add(a);
				continue;
			}
			r.inviteUsers.add(m.id);
			if (inviter != null && m.id != inviter.id) {
				inviter.near.remove((Integer) m.id);
				inviter.near.add(0, m.id);
				if (inviter.near.size() > 20) inviter.near.remove(20);
			}
		}
	}

	boolean invited(User u, Room r) {
		return r.inviteUsers.contains(u.id) || (u.mphone.length() > 0 && r.inviteOthers.contains(u.mphone))
				|| (u.email.length() > 0 && r.inviteOthers.contains(u.email));
	}

	JSONObject roomList(User u, List<Room> list) {
		JSONArray arr = new JSONArray();
		for (Room r : list) {
			User owner = users.get(r.creatId);
			boolean own = u != null && u.id == r.creatId;
			JSONObject j = new JSONObject(true);
			j.put("roomId", r.roomId);
			j.put("roomName", r.roomName);
			j.put("roomPass", r.roomPass);
			j.put("startTime", r.startTime);
			j.put("endTime", r.endTime);
			j.put("roomSubject", r.roomSubject);
			j.put("meetingSerial", r.meetingSerial);
			j.put("courseId", r.roomId);
			j.put("isPermRoom", own || (u != null && invited(u, r)) ? 1 : 0);
			j.put("isPermanent", r.isPermanent);
			j.put("userRole", own ? 1 : 2);
			j.put("onlineUser", -1);
			j.put("hostStatus", 0);
			j.put("nTotalUser", r.roomUCount);
			j.put("nTOnline", 0);
			j.put("hostName", owner == null ? "" : owner.nickname);
			j.put("hostPass", "");
			j.put("isDefaultRoom", r.isDefaultRoom);
			j.put("creatId", r.creatId);
			j.put("serverip", "");
			arr.add(j);
		}
		return code(200).fluentPut("roomInfo", arr);
	}

	List<Room> ownRooms(int userId) {
		List<Room> list = new ArrayList<Room>();
		for (Room r : rooms.values())
			if (r.creatId == userId) list.add(r.isDefaultRoom == 1 ? 0 : list.size(), r);
		return list;
	}

	/** A room by id or meeting serial, and (for the join check) by its owner's mobile number. */
	Room findRoom(String key, boolean byOwnerPhone) {
		for (Room r : rooms.values())
			if (String.valueOf(r.roomId).equals(key) || (r.meetingSerial.length() > 0 && r.meetingSerial.equals(key)))
				return r;
		User owner = byOwnerPhone && key.length() > 0 ? byPhone(key) : null;
		List<Room> own = owner == null ? new ArrayList<Room>() : ownRooms(owner.id);
		return own.isEmpty() ? null : own.get(0);
	}

	JSONObject phoneGroup(int gid, String name, int grade, int ownerId) {
		JSONArray list = new JSONArray();
		for (Contact c : contacts.values()) {
			if (c.ownerId != ownerId || (gid == 0 ? !c.gids.isEmpty() : !c.gids.contains(gid)))
				continue;
			User other = byPhone(c.mphone);
			list.add(new JSONObject(true).fluentPut("ID", c.id).fluentPut("NAME", c.name).fluentPut("MPHONE", c.mphone)
					.fluentPut("ORDER_INDEX", c.orderIndex).fluentPut("MEMO", c.memo)
					.fluentPut("IS_ONLINE", other != null && loggedIn.contains(other.id) ? 1 : 0));
		}
		return new JSONObject(true).fluentPut("ID", gid).fluentPut("NAME", name).fluentPut("GRADE", grade).fluentPut("CONTACT_LIST", list);
	}

	Dept dept(Org org, int id) {
		for (Dept d : org.depts)
			if (d.id == id) return d;
		return null;
	}

	JSONArray depts(Org org, int pid) {
		JSONArray list = new JSONArray();
		for (Dept d : org.depts)
			if (d.pid == pid)
				list.add(new JSONObject(true).fluentPut("id", d.id).fluentPut("name", d.name).fluentPut("grade", d.grade)
						.fluentPut("pid", d.pid).fluentPut("orgId", d.orgId));
		return list;
	}

	JSONArray deptUsers(Org org, int deptId) {
		JSONArray list = new JSONArray();
		for (User u : users.values())
			if (u.orgId == org.id && u.deptId == deptId) list.add(orgUser(u));
		return list;
	}

	JSONObject orgUser(User u) {
		return orgUser(u.id, u.nickname, u.loginname, u.truename, u.email, u.mphone, u.orgId, u.deptId, u.mphone);
	}

	JSONObject orgUser(int id, String nickname, String username, String truename, String mail, String mphone, int orgId, int deptId, String contact) {
		return new JSONObject(true).fluentPut("id", id).fluentPut("nickname", nickname).fluentPut("username", username)
				.fluentPut("truename", truename).fluentPut("mail", mail).fluentPut("mphone", mphone).fluentPut("orgId", orgId)
				.fluentPut("deptId", deptId).fluentPut("contact", contact);
	}

	JSONObject member(String name, String username, int role) {
		return new JSONObject(true).fluentPut("name", s(name)).fluentPut("username", s(username)).fluentPut("userRole", role);
	}

	/** "firm|user" → user in the organisation named firm; otherwise login name, mobile or e-mail (personal users first). */
	User findUser(String name) {
		int bar = name.indexOf('|');
		if (bar >= 0) {
			String firm = name.substring(0, bar), login = name.substring(bar + 1);
			for (User u : users.values())
				if (u.orgId > 0 && orgs.get(u.orgId).name.equalsIgnoreCase(firm) && matches(u, login)) return u;
			return null;
		}
		User found = null;
		for (User u : users.values())
			if (matches(u, name) && (found == null || (found.orgId > 0 && u.orgId == 0))) found = u;
		return found;
	}

	boolean matches(User u, String name) {
		return name.length() > 0 && (name.equalsIgnoreCase(u.loginname) || name.equals(u.mphone) || name.equalsIgnoreCase(u.email));
	}

	String canonical(User u) {
		return u.orgId > 0 ? orgs.get(u.orgId).name + "|" + u.loginname : u.loginname;
	}

	User byPhone(String mphone) {
		for (User u : users.values())
			if (mphone.length() > 0 && (mphone.equals(u.mphone) || mphone.equalsIgnoreCase(u.email))) return u;
		return null;
	}

	User user(String id) {
		return users.get(num(id));
	}

	static JSONObject code(int code) {
		return new JSONObject(true).fluentPut("return", code);
	}

	static JSONArray arr(JSONObject j, String key) {
		JSONArray a = j.getJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	static List<Integer> ids(String csv) {
		List<Integer> list = new ArrayList<Integer>();
		for (String s : s(csv).split("[ ,]+"))
			if (s.matches("\\d{1,9}")) list.add(Integer.valueOf(s));
		return list;
	}

	static String s(String v) {
		return v == null ? "" : v;
	}

	static int num(String v) {
		try {
			return Integer.parseInt(s(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}

	/** The client URL-encoded these values itself, so they arrive encoded once more. */
	static String decode(String v) {
		try {
			return URLDecoder.decode(s(v), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s(v);
		} catch (IllegalArgumentException e) {
			return s(v);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** "yyyy-MM-dd HH:mm[:ss]" → "yyyy-MM-dd HH:mm:ss", or null. */
	static String time(String v) {
		String t = s(v).trim();
		SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" })
			try {
				SimpleDateFormat in = new SimpleDateFormat(f);
				in.setLenient(false);
				return out.format(in.parse(t));
			} catch (ParseException e) {
				// next form
			}
		return null;
	}

	/** "yyyy-MM-dd", or null when blank or unreadable (an open end). */
	static String date(String v) {
		String t = s(v).trim();
		return t.matches("\\d{4}-\\d{2}-\\d{2}") ? t : null;
	}

	static String md5(String v) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s(v).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
