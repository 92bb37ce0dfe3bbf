/*
 * Pairs each room type and standard with a display label and a number, looked up either way.
 */
package cn.com.weldetix.vo;

/**
 * 枚举类型的数据
 *
 */
public enum  RoomDict {
	TYPE_MEETING("视频会议",2),
	TYPE_FLASH("直播会议",5),
	STD_SD("标清",384),
	STD_HD("高清",768);

	public static String getName(int index) {
		for (RoomDict c : RoomDict.values()) {
			if (c.getIndex() == index) {
				return c.name;
			}
		}
		return "";
	}
	
	/**
	 * Returns 0 when no label matches, including for null; getName(int) likewise returns "" for an
	 * unknown index.
	 */
	public static int getValue(String name){
		for(RoomDict r:RoomDict.values()){
			if(r.getName().equals(name)){
				return r.index;
			}
		}
		return 0;
	}
		
	private String name;
	private int index;

	private RoomDict(String name, int index) {
		this.name = name;
		this.index = index;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Changes the shared enum constant, so every later lookup anywhere sees the new label.
	 */
	public void setName(String name){
		this.name=name;
	}

	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index){
		this.index=index;
	}
}
