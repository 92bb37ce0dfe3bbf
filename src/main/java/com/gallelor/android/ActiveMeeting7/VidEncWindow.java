package com.gallelor.android.ActiveMeeting7;

import android.hardware.Camera;

/**
 * Device stand-in: the camera preview and video encoder window of the meeting screen. This build has
 * no camera capture or encoder, so it only keeps the state the meeting code reads and sets: the camera
 * parameters (null, no camera is opened), the encode width and whether it is compressing.
 */
public class VidEncWindow {

	/** 已打开摄像头的参数；没有摄像头时为 null */
	public static Camera.Parameters mParameters = null;

	/** 正在采集并编码 */
	public boolean isCompressing = false;

	private short mEncodeWidth = 0;

	/** 服务器要求的编码宽度；宽度有变化时返回 true，需要重新预览 */
	public boolean ChangeEncode(short width) {
		if (width <= 0 || width == mEncodeWidth)
			return false;
		mEncodeWidth = width;
		return true;
	}

	/** 没有摄像头，无预览可重启 */
	public void StartPreview() {
	}
}
