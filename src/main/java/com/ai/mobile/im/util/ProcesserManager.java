/*
 * A lazily created singleton that holds one connection processor and one message processor. The
 * getters build the default implementations on first use. The init methods replace whichever
 * instance is held, so every getter call made after an injection returns the injected
 * implementation.
 */
package com.ai.mobile.im.util;

import android.content.Context;

import com.ai.mobile.im.codec.IMessageProcesser;
import com.ai.mobile.im.codec.impl.MessageProcesser;
import com.ai.mobile.im.connect.IConnectProcesser;
import com.ai.mobile.im.connect.impl.ConnectProcesser;

public class ProcesserManager {

	private IConnectProcesser connectProcesser;
	private IMessageProcesser messageProcesser;

	private static ProcesserManager instance;

	private ProcesserManager() {
	}

	public static ProcesserManager getInstance() {
		if (instance == null) {
			instance = new ProcesserManager();
		}
		return instance;
	}

	/**
	 * The context is used only when the default is first built; later calls return the held
	 * instance and ignore the argument.
	 */
	public IConnectProcesser getConnectProcesser(Context context) {
		if (connectProcesser == null) {
			connectProcesser = new ConnectProcesser(context);
		}
		return connectProcesser;
	}

	public IMessageProcesser getMessageProcesser() {
		if (messageProcesser == null) {
			messageProcesser = new MessageProcesser();
		}
		return messageProcesser;
	}

	public void initConnectProcesser(IConnectProcesser connectProcesser) {
		this.connectProcesser = connectProcesser;
	}

	public void initMessageProcesser(IMessageProcesser messageProcesser) {
		this.messageProcesser = messageProcesser;
	}

}
