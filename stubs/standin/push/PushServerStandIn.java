/*
 * Stand-in for the push server that com.ai.mobile.im (MobilePush, ConnectorManager) talks to: MINA over TCP on
 * loopback, UTF-8 XML frames each ended by one 0x08 byte. A register message maps its account to the session, an
 * unregister (handleKey client_unregister) drops it, a text message is forwarded to its receiver's session as a
 * whole text frame (a reply with code 404 goes back when the receiver is not registered), and a session that has
 * written nothing for the heartbeat time gets a reply frame as heartbeat.
 */
package standin.push;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PushServerStandIn {
	private final String host;
	private final int port;
	private final int heartbeatSeconds;
	private final Map<String, IoSession> accounts = new ConcurrentHashMap<String, IoSession>();
	private final AtomicLong mids = new AtomicLong();
	private NioSocketAcceptor acceptor;

	public PushServerStandIn(String host, int port, int heartbeatSeconds) {
		this.host = host;
		this.port = port;
		this.heartbeatSeconds = heartbeatSeconds;
	}

	public synchronized void start() throws Exception {
		acceptor = new NioSocketAcceptor();
		acceptor.setReuseAddress(true);
		TextLineCodecFactory codec = new TextLineCodecFactory(StandardCharsets.UTF_8, new LineDelimiter("\b"), new LineDelimiter("\b"));
		codec.setDecoderMaxLineLength(1 << 20);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
		acceptor.getSessionConfig().setIdleTime(IdleStatus.WRITER_IDLE, heartbeatSeconds);
		acceptor.setHandler(new Handler());
		acceptor.bind(new InetSocketAddress(host, port));
	}

	/** Closes every link and stops listening. */
	public synchronized void stop() {
		if (acceptor != null) {
			acceptor.unbind();
			acceptor.dispose(true);
			acceptor = null;
		}
		accounts.clear();
	}

	/** The accounts registered now. */
	public Set<String> accounts() {
		return new TreeSet<String>(accounts.keySet());
	}

	/** The links open now. */
	public int sessions() {
		NioSocketAcceptor a = acceptor;
		return a == null ? 0 : a.getManagedSessionCount();
	}

	private class Handler extends IoHandlerAdapter {
		@Override
		public void messageReceived(IoSession session, Object frame) throws Exception {
			Document doc = parse((String) frame);
			String type = text(doc, "type");
			if ("register".equals(type)) {
				String account = text(doc, "account");
				if ("client_unregister".equals(text(doc, "handleKey"))) {
					accounts.remove(account, session);
					log("unregister " + account);
				} else {
					accounts.put(account, session);
					log("register " + account + " device " + text(doc, "deviceId"));
				}
			} else if ("text".equals(type)) {
				String sender = text(doc, "sender");
				String receiver = text(doc, "receiver");
				IoSession to = accounts.get(receiver);
				if (to != null && to.isConnected()) {
					to.write(textFrame(text(doc, "handleKey"), sender, receiver, text(doc, "title"), text(doc, "content"), text(doc, "format")));
					log("text " + sender + " -> " + receiver);
				} else {
					session.write(replyFrame(sender, "404", "receiver " + receiver + " is not registered"));
				}
			}
		}

		@Override
		public void sessionIdle(IoSession session, IdleStatus status) {
			String account = null;
			for (Map.Entry<String, IoSession> e : accounts.entrySet()) {
				if (e.getValue() == session) {
					account = e.getKey();
				}
			}
			session.write(replyFrame(account, "0", "heartbeat"));
		}

		@Override
		public void sessionClosed(IoSession session) {
			accounts.values().removeIf(s -> s == session);
		}

		@Override
		public void exceptionCaught(IoSession session, Throwable cause) {
			log("error " + cause);
		}
	}

	private String textFrame(String handleKey, String sender, String receiver, String title, String content, String format) {
		return "<message><mid>" + mids.incrementAndGet() + "</mid><type>text</type><timestamp>" + System.currentTimeMillis()
				+ "</timestamp><handleKey>" + esc(handleKey) + "</handleKey><sender>" + esc(sender) + "</sender><receiver>"
				+ esc(receiver) + "</receiver><title>" + esc(title) + "</title><content>" + cdata(content)
				+ "</content><format>" + esc(format) + "</format></message>";
	}

	private String replyFrame(String account, String code, String content) {
		return "<message><mid>" + mids.incrementAndGet() + "</mid><type>reply</type><timestamp>" + System.currentTimeMillis()
				+ "</timestamp><handleKey>server_reply</handleKey><account>" + esc(account) + "</account><code>" + code
				+ "</code><content>" + cdata(content) + "</content><format>txt</format></message>";
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static String text(Document doc, String tag) {
		Node node = doc.getElementsByTagName(tag).item(0);
		return node == null ? "" : node.getTextContent();
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String cdata(String s) {
		return "<![CDATA[" + (s == null ? "" : s.replace("]]>", "]]]]><![CDATA[>")) + "]]>";
	}

	private static void log(String line) {
		System.out.println("[push] " + line);
	}

	/** java standin.push.PushServerStandIn [port [heartbeatSeconds]] */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int heartbeat = args.length > 1 ? Integer.parseInt(args[1]) : 60;
		new PushServerStandIn("127.0.0.1", port, heartbeat).start();
		log("listening on 127.0.0.1:" + port);
	}
}
