/*
 * Reads and replaces the mInstrumentation field of the process's current ActivityThread through
 * Reflector; one shared instance is built at class initialization and captures that ActivityThread
 * at that moment.
 */
package app.hook;

import android.app.ActivityThread;
import android.app.Instrumentation;

import app.host.reflect.Reflector;

public final class InstrumentationHolder {
	private static InstrumentationHolder instance;
	private Reflector reflector;
	
	static {
		instance = new InstrumentationHolder();
	}

	public InstrumentationHolder() {
		reflector = Reflector.from(
			 ActivityThread.currentActivityThread()
		);
	}
	
	public static InstrumentationHolder getInstance() {
		return instance;
	}
	
	public Instrumentation getInstrumentation() {
		return (Instrumentation) reflector.get("mInstrumentation");
	}
	
	public void setInstrumentation(Instrumentation instrumentation) {
		reflector.set("mInstrumentation", instrumentation);
	}
}
