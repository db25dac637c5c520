package com.ai.mobile.im.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.webview.IpuWebView;
import com.ai.mobile.im.PushService;
import com.ai.mobile.im.connect.ConnectorManager;
import com.ai.mobile.im.util.ProcesserManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.push.PushServerStandIn;
import testsupport.Launch;
import testsupport.Page;
import testsupport.ShadowOuterContextImpl;

/**
 * Pages register for push, send texts and get them through MobilePush, PushService and the MINA link to the push
 * server stand-in on 127.0.0.1:8080 (the app's push_address/push_port).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOuterContextImpl.class)
public class MobilePushTest {
	private static final Pattern PUSHED = Pattern.compile("\\(function\\(msg\\)\\{onPush\\(unescape\\(msg\\)\\);\\}\\)\\('([^']*)'\\)");
	private PushServerStandIn server;
	private IpuWebView webView;
	private ServiceController<PushService> service;
	private int startId;
	private final List<String> scripts = new ArrayList<String>();
	private boolean registered;

	@Before
	public void setUp() throws Exception {
		// one app per process on a phone; here each test has its own, so the push singletons start anew
		ReflectionHelpers.setStaticField(ConnectorManager.class, "instance", null);
		ReflectionHelpers.setStaticField(ProcesserManager.class, "instance", null);
		server = new PushServerStandIn("127.0.0.1", 8080, 60);
		server.start();
		webView = Launch.behindLicenceCheck(NetMobileActivity.class, null).getCurrentWebView();
	}

	@After
	public void tearDown() throws Exception {
		try {
			if (registered) {
				unregister();
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void aTextFromOneAccountReachesTheOthersPageCallbackUnescaped() throws Exception {
		register("alice");
		Peer bob = new Peer("bob");
		waitFor(() -> server.accounts().toString().equals("[alice, bob]"));
		Page.call(webView, "setCallbackForPush", "cb", new JSONArray().put("onPush"));

		String text = "你好 <b>&'\"% 1+1]]>";
		bob.send("<message><mid>1</mid><type>text</type><timestamp>1</timestamp><handleKey></handleKey><sender>bob</sender>"
				+ "<receiver>alice</receiver><title></title><content><![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>")
				+ "]]></content><format>txt</format></message>");
		waitFor(() -> pushed() != null);
		assertEquals(text, Page.unescape(pushed()));

		Page.call(webView, "sendText", "sent", new JSONArray().put("bob").put("收到 & 谢谢"));
		waitFor(() -> scripts.contains("IpuMobile.callback('sent','" + com.ai.ipu.basic.string.EscapeUnescape.escape("收到 & 谢谢") + "')"));
		String frame = bob.frames.poll(10, TimeUnit.SECONDS);
		assertTrue(frame, frame.contains("<sender>alice</sender>") && frame.contains("<content><![CDATA[收到 & 谢谢]]></content>"));
		bob.close();
	}

	@Test
	public void registeringAgainDoesNotDeliverATextTwice() throws Exception {
		register("alice");
		Page.call(webView, "registerForPush", "again", new JSONArray().put("alice"));
		Page.call(webView, "setCallbackForPush", "cb", new JSONArray().put("onPush"));
		Peer bob = new Peer("bob");
		waitFor(() -> server.accounts().size() == 2);
		bob.send("<message><mid>1</mid><type>text</type><timestamp>1</timestamp><handleKey></handleKey><sender>bob</sender>"
				+ "<receiver>alice</receiver><title></title><content>once</content><format>txt</format></message>");
		waitFor(() -> pushed() != null);
		// every receiver gets the broadcast in the same round of the looper
		assertEquals(1, scripts.stream().filter(script -> PUSHED.matcher(script).matches()).count());
		bob.close();
	}

	@Test
	public void unregisterDropsTheAccountAndClosesTheLink() throws Exception {
		register("alice");
		unregister();
		waitFor(() -> server.sessions() == 0);
		assertTrue(server.accounts().isEmpty());
	}

	@Test
	public void withTheServerGoneTheClientReconnectsAndRegistersAgainWhenItReturns() throws Exception {
		register("alice");
		server.stop();
		Thread.sleep(1000);
		server = new PushServerStandIn("127.0.0.1", 8080, 60);
		server.start();
		waitFor(() -> server.accounts().contains("alice"));
		assertEquals(1, server.sessions());
	}

	private void register(String account) throws Exception {
		scripts.clear();
		Page.call(webView, "registerForPush", "reg", new JSONArray().put(account));
		registered = true;
		waitFor(() -> scripts.contains("IpuMobile.callback('reg','" + com.ai.ipu.basic.string.EscapeUnescape.escape("连接成功") + "')")
				&& server.accounts().contains(account));
	}

	private void unregister() throws Exception {
		Page.call(webView, "unregisterForPush", "unreg", new JSONArray());
		registered = false;
		waitFor(() -> scripts.contains("IpuMobile.callback('unreg','" + com.ai.ipu.basic.string.EscapeUnescape.escape("链接销毁成功") + "')"));
	}

	private String pushed() {
		for (String script : scripts) {
			Matcher m = PUSHED.matcher(script);
			if (m.matches()) {
				return m.group(1);
			}
		}
		return null;
	}

	/** Runs the main looper task by task (keeping each script the page gets) and the push service, until done. */
	private void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			runLooper();
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (service == null) {
					// the looper is idle here, so the controller's create runs no page task
					service = Robolectric.buildService(PushService.class, intent).create();
				}
				// straight to onStartCommand: the controller's startCommand would also run the looper
				service.get().onStartCommand(intent, 0, ++startId);
				if (shadowOf(service.get()).isStoppedBySelf()) {
					service = null;
				}
			}
			runLooper();
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("not done; scripts: " + scripts);
	}

	private void runLooper() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!looper.isIdle()) {
			looper.runOneTask();
			String last = shadowOf(webView).getLastEvaluatedJavascript();
			if (last != null && (scripts.isEmpty() || scripts.get(scripts.size() - 1) != last)) {
				scripts.add(last);
			}
		}
	}

	/** A second account on a plain socket. */
	private static class Peer {
		final Socket socket;
		final BlockingQueue<String> frames = new LinkedBlockingQueue<String>();

		Peer(String account) throws Exception {
			socket = new Socket("127.0.0.1", 8080);
			Thread reader = new Thread(() -> {
				try {
					InputStream in = socket.getInputStream();
					ByteArrayOutputStream frame = new ByteArrayOutputStream();
					for (int b; (b = in.read()) >= 0;) {
						if (b == 8) {
							frames.add(new String(frame.toByteArray(), StandardCharsets.UTF_8));
							frame.reset();
						} else {
							frame.write(b);
						}
					}
				} catch (Exception e) {
					// closed
				}
			});
			reader.setDaemon(true);
			reader.start();
			send("<message><mid>1</mid><type>register</type><timestamp>1</timestamp><handleKey>client_register</handleKey>"
					+ "<key></key><account>" + account + "</account><deviceType>test</deviceType><deviceId>peer</deviceId>"
					+ "<deviceModel>test</deviceModel></message>");
		}

		void send(String xml) throws Exception {
			OutputStream out = socket.getOutputStream();
			out.write(xml.getBytes(StandardCharsets.UTF_8));
			out.write(8);
			out.flush();
		}

		void close() throws Exception {
			socket.close();
		}
	}
}
