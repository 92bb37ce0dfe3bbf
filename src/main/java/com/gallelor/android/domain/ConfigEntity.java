package com.gallelor.android.domain;

/**
 * 会议设置（视频、传输、渲染、邀请通知），由ConfigService读写。
 */
public class ConfigEntity {
	/** 收到会议邀请时：0 仅通知，1 弹出入会选择 */
	public int agree_type = 0;
	/** 视频码流 kbps */
	public int flow = 512;
	/** 视频帧率 */
	public int frameRate = 15;
	/** 视频采集大小 "宽*高" */
	public String previewSize = "352*288";
	/** 接收协议：0 TCP，1 UDP，2 组播 */
	public int protocol = 0;
	/** 发送协议：0 TCP，1 UDP */
	public int protocolsend = 0;
	/** 硬件解码：0 关，1 开 */
	public int open_hard_solution = 0;
	/** OpenGL渲染：0 关，1 开 */
	public int open_gl = 0;
	/** 显示视频信息 */
	public boolean isShowVideoInfo = false;
	public boolean isupnet = false;
	public boolean isdownnet = false;
}
