// Stand-in for OkSocket's IPulseSendable (com.xuhao.didi.*): a heartbeat packet. The stand-in sends none.
package com.xuhao.didi.core.iocore.interfaces;

public interface IPulseSendable extends ISendable {
}
