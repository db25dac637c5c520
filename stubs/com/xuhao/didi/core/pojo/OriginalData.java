// Stand-in for OkSocket's OriginalData (com.xuhao.didi.*): the bytes one read from the socket brought.
package com.xuhao.didi.core.pojo;

public class OriginalData {
	private final byte[] bodyBytes;

	public OriginalData(byte[] bodyBytes) {
		this.bodyBytes = bodyBytes;
	}

	public byte[] getBodyBytes() {
		return bodyBytes;
	}
}
