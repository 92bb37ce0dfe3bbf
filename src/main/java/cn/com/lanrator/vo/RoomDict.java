/*
 * Maps four room settings between a display name and a number. getName and getValue scan every
 * constant and return "" or 0 when nothing matches; for example, getValue("高清") gives 768.
 */
package cn.com.lanrator.vo;

public enum RoomDict {
	TYPE_MEETING("视频会议", 2),
	TYPE_FLASH("直播会议", 5),
	STD_SD("标清", 384),
	STD_HD("高清", 768);

	private String name;
	private int index;

	private RoomDict(String name, int index) {
		this.name = name;
		this.index = index;
	}

	public static String getName(int index) {
		for (RoomDict c : RoomDict.values()) {
			if (c.getIndex() == index) {
				return c.name;
			}
		}
		return "";
	}
	
	public static int getValue(String name) {
		for (RoomDict c : RoomDict.values()) {
			if (c.getName().equals(name)) {
				return c.index;
			}
		}
		return 0;
	}

	// get set 方法
	public String getName() {
		return name;
	}

	/**
	 * Changes the shared constant itself, so every later lookup sees the new name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}


}
