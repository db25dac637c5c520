package com.ai.ipu.mobile.framework;

public final class R {
	private R() {
	}

}
