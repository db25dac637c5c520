/*
 * Defines how a service detector starts its periodic background checks.
 */
package com.ai.ipu.mobile.net.detect;

public interface IServiceDetector {

	void startDetect();
}
