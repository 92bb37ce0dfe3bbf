/*
 * Stand-in for the Getui (个推) push SDK's com.igexin.sdk.message.GTCmdMessage: the receipt of an SDK
 * command, which the app only prints (toString).
 */
package com.igexin.sdk.message;

public class GTCmdMessage {

	private final int action;

	public GTCmdMessage(int action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return "GTCmdMessage{action=" + action + "}";
	}
}
