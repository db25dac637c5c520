// Stand-in for a label printer on the LAN, speaking the old ("common") protocol as the printer SDK
// (com.ixvodor) sends it over the network connection, written from the SDK's own code: frames
// 66 LEN CMD ... CS answered with 66 04 CMD STATUS, the data frame 66 AB LL LH <rows>, and the UDP
// LAN search (NetworkRequestData in, NetworkResponseData out). It keeps each label it receives as
// a 1-bit image and can write it out as PNG. Tests start it on 127.0.0.1 and close it themselves.
// After useNewProtocol() it speaks the new protocol instead (names such as P31): frames 66 LL LH CMD
// ... CS, each answered with the 36-byte status frame 66 24 00 10 ...; it keeps no labels then.
// Standalone: java standin.printer.LabelPrinterStandIn NAME PORT OUTDIR [ADDRESS]
package standin.printer;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class LabelPrinterStandIn implements Closeable {

	/** UDP port the SDK's LAN search sends its request to (NetworkSearchHelper.searchPort). */
	public static final int SEARCH_PORT = 59999;

	/** Status byte of the A1 reply: 0 ready; the SDK maps 1 to cover open, 5 to no labels, 2 to memory failure. */
	public static final int STATUS_READY = 0x00, STATUS_COVER_OPEN = 0x01, STATUS_MEMORY_FAILED = 0x02, STATUS_NO_LABELS = 0x05;

	private static final int CMD_SHAKE_HAND = 0xA0, CMD_STATUS = 0xA1, CMD_READY = 0xAE, CMD_BLOCK = 0xAA, CMD_DATA = 0xAB,
			CMD_PAGE_END = 0xAD, CMD_MODEL_ID = 0xBD, CMD_CUT = 0xE5;

	private final String name;
	private final ServerSocket server;
	private final DatagramSocket search;
	private final List<Label> labels = new ArrayList<>();
	private final List<Block> page = new ArrayList<>();
	private volatile int status = STATUS_READY;
	private volatile boolean closed;
	private volatile Socket client;
	private Block pending;
	private volatile boolean newProtocol, exitOnData;
	private volatile int cancels;

	/**
	 * Listens for the SDK's TCP connection on address (any free port) and for its LAN search on
	 * address:SEARCH_PORT, answering the search with this printer's name, address and port.
	 */
	public LabelPrinterStandIn(String name, String address) throws IOException {
		this(name, address, 0);
	}

	public LabelPrinterStandIn(String name, String address, int port) throws IOException {
		this.name = name;
		InetAddress bind = InetAddress.getByName(address);
		server = new ServerSocket();
		server.bind(new InetSocketAddress(bind, port));
		search = new DatagramSocket(null);
		search.setReuseAddress(true);
		search.bind(new InetSocketAddress(bind, SEARCH_PORT));
		start("printer-standin-tcp", this::acceptLoop);
		start("printer-standin-search", this::searchLoop);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public String getName() {
		return name;
	}

	/** Sets the status the printer reports to the SDK's status query (66 05 A1). */
	public void setStatus(int status) {
		this.status = status;
	}

	/** Speaks the new protocol from the next frame on. */
	public void useNewProtocol() {
		newProtocol = true;
	}

	/** New protocol: answers each label data frame (1B) with status 10, the printer asking to exit the job. */
	public void setExitOnData(boolean exitOnData) {
		this.exitOnData = exitOnData;
	}

	/** New protocol: how many cancel frames (66 06 00 10 03 CS) have arrived. */
	public int getCancels() {
		return cancels;
	}

	/** Labels received so far, in order. */
	public List<Label> getLabels() {
		synchronized (labels) {
			return new ArrayList<>(labels);
		}
	}

	/** Waits until count labels have arrived or the time is up; returns what has arrived. */
	public List<Label> awaitLabels(int count, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (labels) {
			while (labels.size() < count && System.currentTimeMillis() < end) {
				labels.wait(Math.max(1, end - System.currentTimeMillis()));
			}
			return new ArrayList<>(labels);
		}
	}

	@Override
	public void close() {
		closed = true;
		search.close();
		try {
			server.close();
		} catch (IOException ignored) {
		}
		Socket current = client;
		if (current != null) {
			try {
				current.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static void start(String threadName, Runnable body) {
		Thread thread = new Thread(body, threadName);
		thread.setDaemon(true);
		thread.start();
	}

	private void acceptLoop() {
		while (!closed) {
			try (Socket socket = server.accept()) {
				client = socket;
				serve(socket.getInputStream(), socket.getOutputStream());
			} catch (IOException e) {
				if (!closed) System.out.println("Printer stand-in: connection ended, " + e.getMessage());
			}
		}
	}

	/** One connection: reads frames until the app hangs up, answering each as the SDK expects. */
	private void serve(InputStream in, OutputStream out) throws IOException {
		while (true) {
			int first = in.read();
			if (first < 0) return;
			// The idle heartbeat is raw 00 00 00 00 and gets no answer; every frame starts with 0x66.
			if (first != 0x66) continue;
			if (newProtocol) {
				byte[] frame = readFully(in, (readByte(in) | (readByte(in) << 8)) - 3);
				if (frame[0] == 0x10 && frame[1] == 3) cancels++;
				byte[] status = new byte[36];
				status[0] = 0x66;
				status[1] = 36;
				status[3] = 0x10;
				if (frame[0] == 0x1B && exitOnData) status[4] = 0x10;
				out.write(status);
				out.flush();
				continue;
			}
			int second = readByte(in);
			if (second == CMD_DATA) {
				int total = readByte(in) | (readByte(in) << 8);
				byte[] rows = readFully(in, total - 4);
				out.write(reply(CMD_DATA, receiveRows(rows) ? 0 : 1));
				out.flush();
				continue;
			}
			byte[] frame = new byte[second];
			frame[0] = 0x66;
			frame[1] = (byte) second;
			System.arraycopy(readFully(in, second - 2), 0, frame, 2, second - 2);
			int sum = 0;
			for (byte b : frame) sum += b;
			if ((sum & 0xFF) != 0) {
				System.out.println("Printer stand-in: dropped a frame with a bad checksum");
				continue;
			}
			byte[] answer = answer(frame);
			if (answer != null) {
				out.write(answer);
				out.flush();
			}
		}
	}

	private byte[] answer(byte[] frame) {
		int command = frame[2] & 0xFF;
		switch (command) {
			case CMD_READY:
				// Connect handshake and ready poll: 00 = ready; byte 4 = 01 means 203 dpi.
				return new byte[]{0x66, 0x06, (byte) CMD_READY, 0x00, 0x01, 0x00};
			case CMD_STATUS:
				return reply(command, status);
			case CMD_BLOCK:
				synchronized (page) {
					pending = new Block(frame[3] & 0xFF, u16(frame, 4), frame[6] & 0xFF, u16(frame, 7));
				}
				return reply(command, 0);
			case CMD_PAGE_END:
				endPage();
				return reply(command, 0);
			case CMD_MODEL_ID:
				// Sent without waiting for an answer.
				return null;
			case CMD_CUT:
				// Tear/cut (byte 3 = 1) is sent without waiting for an answer; the cut-type query (0) is answered.
				return frame[3] == 1 ? null : reply(command, 0);
			case CMD_SHAKE_HAND:
			default:
				return reply(command, 0);
		}
	}

	private boolean receiveRows(byte[] rows) {
		synchronized (page) {
			if (pending == null || rows.length != pending.widthBytes * pending.height) return false;
			pending.rows = rows;
			page.add(pending);
			pending = null;
			return true;
		}
	}

	private void endPage() {
		Label label;
		synchronized (page) {
			int widthBytes = 0, height = 0;
			for (Block block : page) {
				widthBytes = Math.max(widthBytes, block.left + block.widthBytes);
				height = Math.max(height, block.top + block.height);
			}
			byte[] rows = new byte[widthBytes * height];
			for (Block block : page) {
				for (int y = 0; y < block.height; y++) {
					System.arraycopy(block.rows, y * block.widthBytes, rows, (block.top + y) * widthBytes + block.left, block.widthBytes);
				}
			}
			page.clear();
			label = new Label(widthBytes, height, rows);
		}
		synchronized (labels) {
			labels.add(label);
			labels.notifyAll();
		}
	}

	/** Answers the LAN search: the request (58 bytes) names the app's address; the answer goes back to it. */
	private void searchLoop() {
		byte[] buffer = new byte[1024];
		while (!closed) {
			try {
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				search.receive(request);
				if (request.getLength() < 58) continue;
				byte[] response = searchResponse();
				search.send(new DatagramPacket(response, response.length, request.getSocketAddress()));
			} catch (IOException e) {
				if (!closed) System.out.println("Printer stand-in: search failed, " + e.getMessage());
			}
		}
	}

	private byte[] searchResponse() {
		ByteBuffer response = ByteBuffer.allocate(121);
		response.putShort((short) 121);
		response.put((byte) 16);
		response.put(field(name, 24));
		response.put(field("", 24));
		response.put(field(name, 16));
		response.put(field(server.getInetAddress().getHostAddress(), 48));
		response.putShort((short) getPort());
		response.putShort((short) 0);
		response.putShort((short) 0);
		return response.array();
	}

	private static byte[] field(String text, int length) {
		byte[] field = new byte[length];
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, length));
		return field;
	}

	private static byte[] reply(int command, int status) {
		return new byte[]{0x66, 0x04, (byte) command, (byte) status};
	}

	private static int u16(byte[] frame, int index) {
		return (frame[index] & 0xFF) | ((frame[index + 1] & 0xFF) << 8);
	}

	private static int readByte(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0) throw new EOFException("connection closed inside a frame");
		return b;
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] data = new byte[Math.max(length, 0)];
		int read = 0;
		while (read < data.length) {
			int count = in.read(data, read, data.length - read);
			if (count < 0) throw new EOFException("connection closed inside a frame");
			read += count;
		}
		return data;
	}

	private static final class Block {
		final int left, top, widthBytes, height;
		byte[] rows;

		Block(int left, int top, int widthBytes, int height) {
			this.left = left;
			this.top = top;
			this.widthBytes = widthBytes;
			this.height = height;
		}
	}

	/** One printed label: rows of widthBytes bytes, 1 bit per dot, most significant bit leftmost, 1 = black. */
	public static final class Label {
		public final int widthBytes;
		public final int height;
		public final byte[] rows;

		Label(int widthBytes, int height, byte[] rows) {
			this.widthBytes = widthBytes;
			this.height = height;
			this.rows = rows;
		}

		public boolean isBlack(int x, int y) {
			return (rows[y * widthBytes + x / 8] & (0x80 >> (x % 8))) != 0;
		}

		public void writePng(File file) throws IOException {
			BufferedImage image = new BufferedImage(widthBytes * 8, height, BufferedImage.TYPE_BYTE_BINARY);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < widthBytes * 8; x++) {
					image.setRGB(x, y, isBlack(x, y) ? 0xFF000000 : 0xFFFFFFFF);
				}
			}
			ImageIO.write(image, "png", file);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("usage: LabelPrinterStandIn NAME PORT OUTDIR [ADDRESS]");
			return;
		}
		File dir = new File(args[2]);
		dir.mkdirs();
		LabelPrinterStandIn printer = new LabelPrinterStandIn(args[0], args.length > 3 ? args[3] : "127.0.0.1", Integer.parseInt(args[1]));
		System.out.println("Printer stand-in " + args[0] + " on " + printer.server.getLocalSocketAddress());
		for (int written = 0; ; written++) {
			List<Label> received = printer.awaitLabels(written + 1, Long.MAX_VALUE / 2);
			File file = new File(dir, "label-" + (written + 1) + ".png");
			received.get(written).writePng(file);
			System.out.println("Printer stand-in: wrote " + file);
		}
	}
}
