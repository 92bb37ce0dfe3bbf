/*
 * Routes engine callbacks to one registered listener at a time. Each static method reads the
 * volatile field once into a local and calls the listener on the caller's own thread; with no
 * listener the call does nothing. ActiveMeeting7Activity reads the current listener, installs its
 * own and puts the saved one back when it leaves, so a screen that started the meeting gets its
 * callbacks again afterwards.
 */
package com.belrelor.android.Natives;

/**
 * 引擎回调入口：引擎（NativeFuncs）和 Java 代码都通过这里的静态方法回调，
 * 每个静态方法同步转给当前注册的唯一监听器；没有监听器时丢弃。
 */
public class NativeCallback {

	public interface OnNativeCallbackListener {
		void Callbackopengl(int value);

		void callbackiactiveStatusCallIPCallback(int nAckState);

		void callbackiactiveStatusCallback(byte[] buff, int nLen);

		void callbackVocData(byte[] buff, int nLen);

		void callbackVideoData(int dwImgSize, int dwGroupID, int dwVseqNum);

		void callbackScrData(int dwImgSize, int dwVseqNum);

		void callbackEWBData(byte[] buff, int nLen, int nVNum);

		void callbackStatus(byte[] buff, int nLen, int nStatus);

		void callbackUserLoginStatus(int state);

		void callbackMeetingInfoStatus(int state);
	}

	/**
	 * Volatile so a listener set on the UI thread is seen by engine threads calling in without a
	 * lock; a callback racing a setter may still reach the old listener once.
	 */
	private static volatile OnNativeCallbackListener mListener = null;

	/** null 表示取消监听 */
	public static void setOnCallbackListener(OnNativeCallbackListener listener) {
		// Replaces whatever was registered without keeping it, so a caller that wants the old
		// listener back must read it with getOnCallbackListener first.
		mListener = listener;
	}

	/** 当前的监听器（会议界面退出时恢复进入前的监听器） */
	public static OnNativeCallbackListener getOnCallbackListener() {
		return mListener;
	}

	public static void Callbackopengl(int value) {
		// Copying to a local means a concurrent setOnCallbackListener(null) between the null check
		// and the call cannot cause a NullPointerException; every method below follows the same
		// pattern.
		OnNativeCallbackListener l = mListener;
		if (l != null)
			l.Callbackopengl(value);
	}

	public static void callbackiactiveStatusCallIPCallback(int nAckState) {
		OnNativeCallbackListener l = mListener;
		if (l != null)
			l.callbackiactiveStatusCallIPCallback(nAckState);
	}

	public static void callbackiactiveStatusCallback(byte[] buff, int nLen) {
		OnNativeCallbackListener l = mListener;
		if (l != null)
			l.callbackiactiveStatusCallback(buff, nLen);
	}

	public static void callbackVocData(byte[] buff, int nLen) {
		OnNativeCallbackListener l = mListener;
		if (l != null)
			l.callbackVocData(buff, nLen);
	}

	public static void callbackVideoData(int dwImgSize, int dwGroupID, int dwVseqNum) {
		OnNativeCallbackListener l = mListener;
		if (l != null)
			l.callbackVideoData(dwImgSize, dwGroupID, dwVseqNum);
	}

	public static void callbackScrData(int dwImgSize, int dwVseqNum) {
		OnNativeCallbackListener l = mListener;
		if (l != null)
			l.callbackScrData(dwImgSize, dwVseqNum);
	}

	public static void callbackEWBData(byte[] buff, int nLen, int nVNum) {
		OnNativeCallbackListener l = mListener;
		if (l != null)
			l.callbackEWBData(buff, nLen, nVNum);
	}

	public static void callbackStatus(byte[] buff, int nLen, int nStatus) {
		OnNativeCallbackListener l = mListener;
		if (l != null)
			l.callbackStatus(buff, nLen, nStatus);
	}

	public static void callbackUserLoginStatus(int state) {
		OnNativeCallbackListener l = mListener;
		if (l != null)
			l.callbackUserLoginStatus(state);
	}

	public static void callbackMeetingInfoStatus(int state) {
		OnNativeCallbackListener l = mListener;
		if (l != null)
			l.callbackMeetingInfoStatus(state);
	}
}
