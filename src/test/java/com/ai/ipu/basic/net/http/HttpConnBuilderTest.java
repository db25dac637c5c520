package com.ai.ipu.basic.net.http;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A session kept across requests: the cookies a loopback server sets on one answer are read from
 * its connection and sent back with the next request that the builder makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpConnBuilderTest {

	@Test
	public void cookiesSetByOneAnswerGoBackWithTheNextRequest() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/login")) {
				exchange.getResponseHeaders().add("Set-Cookie", "sid=a1b2; Path=/; HttpOnly");
				exchange.getResponseHeaders().add("Set-Cookie", "lang=zh");
			}
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			byte[] body = String.valueOf(cookie).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			HttpURLConnection login = (HttpURLConnection) new URL(base + "/login").openConnection();
			assertEquals(200, login.getResponseCode());
			HttpConnBuilder builder = new HttpConnBuilder(login);
			login.disconnect();
			assertEquals("a1b2", builder.cookie("sid"));
			assertEquals("zh", builder.cookie("lang"));

			HttpURLConnection next = builder.setUrl(new URL(base + "/next")).build();
			InputStream in = next.getInputStream();
			String sent = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			next.disconnect();
			assertEquals(2, sent.split("; ").length);
			assertEquals(true, sent.contains("sid=a1b2") && sent.contains("lang=zh"));
		} finally {
			server.stop(0);
		}
	}
}
