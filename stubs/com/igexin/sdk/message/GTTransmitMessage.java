/*
 * Stand-in for the Getui (个推) push SDK's com.igexin.sdk.message.GTTransmitMessage: a pass-through
 * message, of which the app reads only the payload.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

	private final byte[] payload;

	public GTTransmitMessage(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}
}
