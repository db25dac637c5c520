// Stand-in for the inkjet printer that InkjetPrinter sends a file to over Wi-Fi (TCP port 6080). Written from the
// app's packets (CommonUtil.getDataStrList): each starts with a 4-byte little-endian type; 0 = file name
// (total content length, chunk length, name bytes), 1 = content (chunk length, bytes), 2 = end of file. A packet
// holds at most 65535 bytes (ModelContent.oneSocketPackageSize). At the end it checks the content length, writes the
// file under its output directory and answers "OK <name> <length>"; a broken transfer is answered "ERROR <reason>"
// and written nowhere. Tests start it on 127.0.0.1 and close it themselves.
// Standalone: java standin.inkjet.InkjetPrinterStandIn OUTDIR [PORT]
package standin.inkjet;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class InkjetPrinterStandIn implements Closeable {
	/** The port InkjetPrinter connects to. */
	public static final int PORT = 6080;
	/** Largest packet the printer takes. */
	public static final int MAX_PACKET = 65535;

	private static final int TYPE_NAME = 0, TYPE_CONTENT = 1, TYPE_END = 2;

	private final ServerSocket server;
	private final File outDir;

	public InkjetPrinterStandIn(int port, File outDir) throws IOException {
		this.outDir = outDir;
		server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		Thread t = new Thread(this::acceptLoop, "inkjet-standin");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try (Socket client = server.accept()) {
				receive(client);
			} catch (IOException e) {
				// closed, or the client went away: wait for the next one
			}
		}
	}

	/** Takes one connection's files, one after another, until the client closes. */
	private void receive(Socket client) throws IOException {
		DataInputStream in = new DataInputStream(client.getInputStream());
		OutputStream out = client.getOutputStream();
		Transfer transfer = new Transfer();
		while (true) {
			int type;
			try {
				type = readIntLE(in);
			} catch (EOFException e) {
				return;
			}
			String error = null;
			if (type == TYPE_NAME) {
				int total = readIntLE(in);
				int length = readIntLE(in);
				if (12 + length > MAX_PACKET) {
					error = "packet of " + (12 + length) + " bytes";
				} else if (transfer.total >= 0 && transfer.total != total) {
					error = "content length changed";
				} else {
					transfer.total = total;
					transfer.name.write(readBytes(in, length));
				}
			} else if (type == TYPE_CONTENT) {
				int length = readIntLE(in);
				if (8 + length > MAX_PACKET) {
					error = "packet of " + (8 + length) + " bytes";
				} else {
					transfer.content.write(readBytes(in, length));
				}
			} else if (type == TYPE_END) {
				String name = new File(transfer.name.toString(StandardCharsets.UTF_8.name())).getName();
				byte[] content = transfer.content.toByteArray();
				if (name.isEmpty()) {
					error = "no file name";
				} else if (content.length != transfer.total) {
					error = "received " + content.length + " of " + transfer.total + " bytes";
				} else {
					File tmp = new File(outDir, name + ".part");
					Files.write(tmp.toPath(), content);
					Files.move(tmp.toPath(), new File(outDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING,
							StandardCopyOption.ATOMIC_MOVE);
					answer(out, "OK " + name + " " + content.length);
					transfer = new Transfer();
				}
			} else {
				error = "unknown packet type " + type;
			}
			if (error != null) {
				// the stream can't be followed past a bad packet
				answer(out, "ERROR " + error);
				return;
			}
		}
	}

	private static void answer(OutputStream out, String text) throws IOException {
		out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private static int readIntLE(DataInputStream in) throws IOException {
		return Integer.reverseBytes(in.readInt());
	}

	private static byte[] readBytes(DataInputStream in, int length) throws IOException {
		if (length < 0 || length > MAX_PACKET) {
			throw new IOException("bad length " + length);
		}
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return bytes;
	}

	/** The file being received: its name and content so far, and the content length the name packets give. */
	private static class Transfer {
		final ByteArrayOutputStream name = new ByteArrayOutputStream();
		final ByteArrayOutputStream content = new ByteArrayOutputStream();
		int total = -1;
	}

	public static void main(String[] args) throws Exception {
		File outDir = new File(args.length > 0 ? args[0] : ".");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
		InkjetPrinterStandIn printer = new InkjetPrinterStandIn(port, outDir);
		System.out.println("inkjet printer stand-in on 127.0.0.1:" + printer.getPort() + ", files go to " + outDir);
		Thread.currentThread().join();
	}
}
