// Stand-in for a networked DVR and its connection server (the device these machines lack): the server side of
// ../shared/dvr-protocol.md. It logs clients in, streams each asked channel as H.264 (jcodec) drawn here, takes
// PTZ keys, and with a device ID answers look-ups on port 10088 as the connection server would.
// Run: mvn test-compile exec:java -Dexec.args="PORT USER PASSWORD CHANNELS CLIENTS [DEVICE_ID]"
package dvr;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

public class DvrServer {
	public static final int LOOKUP_PORT = 10088;
	static final int WIDTH = 352, HEIGHT = 288;
	// One colour a channel, as 0xRRGGBB
	static final int[] COLOURS = { 0xC00000, 0x00A000, 0x0000C0, 0xC0C000, 0xC000C0, 0x00C0C0, 0x808080, 0xE08000 };

	/** Every login, parameter, view, PTZ command and closed connection, in the order they came. */
	public final List<String> received = new CopyOnWriteArrayList<>();
	/** While set, no frame is sent. */
	public volatile boolean silent;

	private final String user, password, deviceId;
	private final int channels, clientLimit;
	private final ServerSocket server;
	private ServerSocket lookup;
	private final AtomicInteger clients = new AtomicInteger();

	public DvrServer(int port, String user, String password, int channels, int clientLimit, String deviceId)
			throws IOException {
		this.user = user;
		this.password = password;
		this.channels = channels;
		this.clientLimit = clientLimit;
		this.deviceId = deviceId;
		server = new ServerSocket(port);
		accept(server, this::serveClient);
		if (deviceId != null) {
			lookup = new ServerSocket(LOOKUP_PORT);
			accept(lookup, this::serveLookup);
		}
	}

	public static void main(String[] args) throws IOException {
		new DvrServer(Integer.parseInt(args[0]), args[1], args[2], Integer.parseInt(args[3]),
				Integer.parseInt(args[4]), args.length > 5 ? args[5] : null);
		System.out.println("DVR listening on " + args[0]);
	}

	public int port() {
		return server.getLocalPort();
	}

	/** The colour channel (0-based) is drawn in, as 0xRRGGBB. */
	public static int colour(int channel) {
		return COLOURS[channel % COLOURS.length];
	}

	public void close() throws IOException {
		server.close();
		if (lookup != null) {
			lookup.close();
		}
	}

	interface Session {
		void run(Socket s) throws Exception;
	}

	private static void accept(ServerSocket ss, Session session) {
		Thread t = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					Socket s = ss.accept();
					new Thread(() -> {
						try (Socket c = s) {
							session.run(c);
						} catch (Exception e) {
							// the client went away
						}
					}).start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		t.start();
	}

	private void log(String line) {
		System.out.println("DVR: " + line);
		received.add(line);
	}

	// Connection server: a 600-byte NetRequest asking for the DVR with an ID
	private void serveLookup(Socket s) throws IOException {
		byte[] req = new byte[600];
		new DataInputStream(s.getInputStream()).readFully(req);
		String id = new String(req, 4, 200, "US-ASCII").trim();
		log("lookup " + id);
		ByteBuffer answer = le(600);
		if (id.equals(deviceId)) {
			answer.putInt(107).put(s.getLocalAddress().getHostAddress().getBytes("US-ASCII"));
			answer.putInt(224, port());
		} else {
			answer.putInt(-1010);
		}
		s.getOutputStream().write(answer.array());
	}

	private void serveClient(Socket s) throws Exception {
		OutputStream out = s.getOutputStream();
		if (clients.incrementAndGet() > clientLimit) {
			clients.decrementAndGet();
			out.write(command(10, 0, 0, 0));
			return;
		}
		Streamer streamer = new Streamer(out);
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] head = new byte[20];
			while (true) {
				in.readFully(head);
				ByteBuffer cmd = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
				int command = cmd.getInt(), length = cmd.getInt(), page = cmd.getInt(), fileId = cmd.getInt(),
						date = cmd.getInt();
				if (command == 18) {
					byte[] login = new byte[length];
					in.readFully(login);
					String u = new String(login, 0, 6, "US-ASCII").trim(), p = new String(login, 6, 8, "US-ASCII").trim();
					boolean ok = u.equals(cut(user, 6)) && p.equals(cut(password, 8));
					log("login " + u + " " + p + (ok ? " accepted" : " refused"));
					send(out, ok ? command(18, 1, 2, channels) : command(18, -2, 3, 0));
				} else if (command == 15) {
					log("parameter frame rate " + length);
					streamer.rate = Math.max(1, length);
				} else if (command == 13) {
					log("view channel " + page);
					streamer.view(page);
				} else if (command == 16) {
					String how = fileId == 1 ? "press" : fileId == 2 ? "release" : "once";
					log("ptz key " + length + " channel " + page + " " + how + " data " + (date >> 8) + " speed "
							+ (date & 0xff));
				}
			}
		} finally {
			clients.decrementAndGet();
			streamer.stop = true;
			log("closed");
		}
	}

	private static String cut(String s, int len) {
		return s.length() > len ? s.substring(0, len) : s;
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	static byte[] command(int command, int length, int page, int date) {
		return le(20).putInt(command).putInt(length).putInt(page).putInt(0).putInt(date).array();
	}

	private static void send(OutputStream out, byte[] bytes) throws IOException {
		synchronized (out) {
			out.write(bytes);
			out.flush();
		}
	}

	// Sends the viewed channel, one frame every 1/rate s, a key frame every second
	private class Streamer extends Thread {
		final OutputStream out;
		volatile int rate = 5, channel = -1;
		volatile boolean stop;

		Streamer(OutputStream out) {
			this.out = out;
		}

		synchronized void view(int ch) {
			channel = ch;
			if (!isAlive()) {
				start();
			}
		}

		@Override
		public void run() {
			H264Encoder encoder = null;
			int shown = -1, number = 0;
			Picture pic = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
			try {
				while (!stop) {
					long next = System.currentTimeMillis() + 1000 / rate;
					int ch = channel;
					if (ch != shown) {
						encoder = H264Encoder.createH264Encoder();
						shown = ch;
					}
					encoder.setKeyInterval(rate);
					if (ch >= 0 && ch < channels && !silent) {
						draw(pic, ch, number);
						EncodedFrame ef = encoder.encodeFrame(pic, ByteBuffer.allocate(WIDTH * HEIGHT * 3));
						ByteBuffer data = ef.getData();
						byte[] bytes = new byte[data.remaining()];
						data.get(bytes);
						long now = System.currentTimeMillis();
						ByteBuffer frame = le(20 + 36 + bytes.length);
						frame.put(command(2, 0, 0, 0));
						frame.putInt(bytes.length).putInt(ef.isKeyFrame() ? 1 : 0).putInt((int) (now / 1000))
								.putInt((int) (now % 1000 * 1000)).putInt(0);
						frame.put((byte) 0x56).put(new byte[3]).putInt(ch).put((byte) 0).put((byte) 2).put(new byte[2])
								.putInt(number++);
						frame.put(bytes);
						send(out, frame.array());
					}
					Thread.sleep(Math.max(1, next - System.currentTimeMillis()));
				}
			} catch (Exception e) {
				// the client went away
			}
		}
	}

	// The channel's colour, with a white bar across the top that moves from frame to frame
	static void draw(Picture pic, int channel, int number) {
		int rgb = colour(channel);
		int r = rgb >> 16, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
		int y = (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
		int u = (int) Math.round(-0.1687 * r - 0.3313 * g + 0.5 * b);
		int v = (int) Math.round(0.5 * r - 0.4187 * g - 0.0813 * b);
		byte[] Y = pic.getPlaneData(0);
		java.util.Arrays.fill(Y, (byte) (y - 128));
		java.util.Arrays.fill(pic.getPlaneData(1), (byte) Math.max(-128, Math.min(127, u)));
		java.util.Arrays.fill(pic.getPlaneData(2), (byte) Math.max(-128, Math.min(127, v)));
		int bar = (number * 16) % WIDTH;
		for (int row = 0; row < 16; row++) {
			for (int x = bar; x < Math.min(WIDTH, bar + 32); x++) {
				Y[row * WIDTH + x] = 127;
			}
		}
	}
}
