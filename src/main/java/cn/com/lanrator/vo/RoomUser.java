/*
 * One room member: list position, display name, account name and role; fields are public and each
 * setter just assigns.
 */
package cn.com.lanrator.vo;

/**
 * 会议室成员
 */
public class RoomUser {
	public int position;
	public String name;
	public String username;
	public int userRole;

	public void setPosition(int position) {
		this.position = position;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}
}
