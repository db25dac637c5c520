// Stand-in for OkSocket's ISendable (com.xuhao.didi.*): what IConnectionManager.send writes, as bytes.
package com.xuhao.didi.core.iocore.interfaces;

public interface ISendable {
	/** The bytes written to the socket. */
	byte[] parse();
}
