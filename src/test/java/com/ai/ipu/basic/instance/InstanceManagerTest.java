package com.ai.ipu.basic.instance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;

import com.ai.ipu.basic.util.IpuBaseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Shared beans: built through a chosen constructor, cached per argument values, and refused for
 * a class that holds a field that can change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstanceManagerTest {

	static class Greeter {
		private final String text;

		private Greeter(String text) {
			this.text = text;
		}
	}

	static class Counter {
		private int count;

		Counter(String name) {
		}
	}

	@Test
	public void beansAreBuiltWithTheirArgumentsAndSharedPerArguments() throws Exception {
		Class<?>[] types = new Class<?>[] { String.class };
		Greeter hi = InstanceManager.createBean(Greeter.class, new Object[] { "hi" }, types);
		assertEquals("hi", hi.text);
		assertSame(hi, InstanceManager.createBean(Greeter.class, new Object[] { "hi" }, types));
		assertNotSame(hi, InstanceManager.createBean(Greeter.class, new Object[] { "ho" }, types));
	}

	@Test
	public void aClassWithAChangeableFieldIsRefused() throws Exception {
		try {
			InstanceManager.createBean(Counter.class, new Object[] { "c" }, new Class<?>[] { String.class });
			fail();
		} catch (IpuBaseException e) {
			assertEquals(Counter.class.getName() + "存在可修改全局变量,无法被实例化", e.getMessage());
		}
	}
}
