// Stand-in for OkSocket's ConnectionInfo (com.xuhao.didi.*): the host and port a connection goes to.
package com.xuhao.didi.socket.client.sdk.client;

public class ConnectionInfo {
	private final String ip;
	private final int port;

	public ConnectionInfo(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		return ip + ":" + port;
	}
}
