/*
 * Unit tests for the protocol layer: the bytes MEDemuxFilter writes, and encode-decode round trips
 * of NetCommand, NetRequest and FrameHeaderInfo. They also cover the ArrayQueue ring buffer and
 * two socket tests. In one, a fake DVR sends frames split across reads; in the other, a player is
 * stopped while it is still connecting. Messages are built from little-endian ints with le, frame
 * headers with frame, and pieces are concatenated with join.
 */
package com.MilaLix.MESourceLayer;

import static org.junit.Assert.*;

import com.MilaLix.AndroidV2;
import com.MilaLix.MEPlayerLayer.MEPlayerCore;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	MEDemuxFilter demux = new MEDemuxFilter();

	static ByteBuffer le(int... ints) {
		ByteBuffer b = ByteBuffer.allocate(4 * ints.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int i : ints) {
			b.putInt(i);
		}
		return b;
	}

	@Test
	public void demuxWritesEachMessageOfTheProtocol() {
		byte[] login = demux.doRequestLogin("administrator", "123456789");
		assertEquals(34, login.length);
		// The header is five ints, 20 bytes; the 14-byte payload holds a 6-byte name and an 8-byte
		// password, each cut to fit.
		assertArrayEquals(le(18, 14, 0, 0, 0).array(), Arrays.copyOf(login, 20));
		assertEquals("admini12345678", new String(login, 20, 14));
		assertArrayEquals(Arrays.copyOf("ad\0\0\0\0pw\0\0\0\0\0\0".getBytes(), 14),
				Arrays.copyOfRange(demux.doRequestLogin("ad", "pw"), 20, 34));
		assertArrayEquals(le(15, 7, 0, 0, 0).array(), demux.Getparamsrequest(7));
		assertArrayEquals(le(13, 0, 3, 0, 0).array(), demux.GetlocalViewcmd(3));
		// Key 13 for down, channel 2, flag 1, and (5 << 8) | 16 = 1296 in the last int.
		assertArrayEquals(le(16, 13, 2, 1, (5 << 8) | 16).array(), demux.GetptzcontrolEx(AndroidV2.MD_DOWN, 2, 5, 16, 1));
		assertArrayEquals(le(16, 48, 0, 3, (200 << 8) | 63).array(), demux.GetptzcontrolEx(AndroidV2.ACTION_PRESET, 0, 200, 63, 3));
		assertNull(demux.GetptzcontrolEx(AndroidV2.MD_STOP, 0, 0, 16, 1));
		byte[] lookup = demux.GetSVRLISTEN("20261210");
		// The lookup is 600 bytes: the command int, then the ID in a 200-byte field.
		assertEquals(600, lookup.length);
		assertArrayEquals(le(109).array(), Arrays.copyOf(lookup, 4));
		assertEquals("20261210", new String(lookup, 4, 200).trim());
		assertEquals(0, lookup[599]);
	}

	@Test
	public void netCommandAndNetRequestRoundTrip() {
		NetCommand c = new NetCommand();
		c.command = 18;
		// Negative and multi-byte values check that every byte of each int survives the round
		// trip.
		c.length = -2;
		c.page = 3;
		c.play_fileId = 0x01020304;
		c.searchDate = -1;
		NetCommand back = new NetCommand();
		back.decode(c.encode());
		assertEquals(Arrays.asList(18, -2, 3, 0x01020304, -1),
				Arrays.asList(back.command, back.length, back.page, back.play_fileId, back.searchDate));

		NetRequest r = new NetRequest();
		r.cmd = -1010;
		r.dvrName = Arrays.copyOf("127.0.0.1".getBytes(), 200);
		r.port1 = 9000;
		NetRequest read = new NetRequest();
		read.decode(r.encode());
		assertEquals(-1010, read.cmd);
		assertEquals("127.0.0.1", new String(read.dvrName).trim());
		assertEquals(9000, read.port1);

		FrameHeaderInfo header = new FrameHeaderInfo();
		// The header is read from offset 4 in the joined array, and its frame count is the int 32
		// bytes into it.
		assertTrue(header.decode(join(new byte[4], frame(5, 0, 2)), 4));
		assertEquals(2, header.ulFrameNumber);
		assertFalse(header.decode(new byte[40], 8));
	}

	@Test
	public void arrayQueueWrapsRefusesWhenFullAndGoesBack() {
		ArrayQueue q = new ArrayQueue(16);
		byte[] ten = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		assertTrue(q.enqueue(ten));
		q.dequeue(10);
		// After all ten are taken, the next ten wrap around the end of the 16-byte buffer.
		assertTrue(q.enqueue(ten, 10));
		assertEquals(10, q.length());
		// 10 + 6 would fill all 16 bytes and is refused, while 10 + 5 fits, so at most 15 bytes
		// are held.
		assertFalse(q.enqueue(new byte[6]));
		assertTrue(q.enqueue(new byte[5]));
		assertArrayEquals(new byte[] { 0, 1, 2, 3 }, q.dequeue(4));
		q.GotoBack(4);
		assertArrayEquals(ten, q.dequeue(10));
		q.dequeue(5);
		assertEquals(0, q.length());
		assertNull(q.dequeue(1));
		// On an empty queue, going back 3 returns 3 and yields the last 3 bytes written, which are
		// zeros from the five-byte enqueue.
		assertEquals(3, q.GotoBack(3));
		assertArrayEquals(new byte[3], q.dequeue(3));
	}

	static byte[] frame(int dataLen, int timeSec, int frames) {
		ByteBuffer h = ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN);
		// The 36-byte header holds data length, 1, time and two zero ints, then the byte 0x56 at
		// offset 20 and the frame count at 32.
		h.putInt(dataLen).putInt(1).putInt(timeSec).putInt(0).putInt(0).put((byte) 0x56);
		h.position(32);
		return h.putInt(frames).array();
	}

	static byte[] join(byte[]... parts) {
		ByteBuffer b = ByteBuffer.allocate(Arrays.stream(parts).mapToInt(p -> p.length).sum());
		for (byte[] p : parts) {
			b.put(p);
		}
		return b.array();
	}

	/** b's frame leaves no room for one more read in the 256 KiB queue until it is taken off. */
	@Test
	public void networkFilterReadsSplitFramesAndPages() throws Exception {
		byte[] a = new byte[300], b = new byte[262144 - 8196 - 56], c = { 1, 2, 3, 4, 5 }, d = { 9, 8, 7 };
		Arrays.fill(a, (byte) 0xA);
		Arrays.fill(b, (byte) 0xB);
		byte[] get = le(2, 0, 0, 0, 0).array();
		byte[] one = join(get, frame(a.length, 1, 1), a), two = join(get, frame(b.length, 1, 2), b);
		// A page holding two frames; c is followed by 3 zero bytes, which the reader must step
		// over so that d comes out whole.
		byte[] page = join(frame(5, 0, 0), c, new byte[3], frame(3, 0, 0), d);
		byte[] three = join(get, frame(page.length, 0, 2), page);
		try (ServerSocket dvr = new ServerSocket(0)) {
			MEPlayerCore core = new MEPlayerCore();
			MESourceControl source = new MESourceControl();
			source.Source_Init(core);
			source.SetDvrInfo("127.0.0.1:" + dvr.getLocalPort(), 0, "admin", "1234");
			new Thread(() -> {
				try (Socket s = dvr.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					OutputStream out = s.getOutputStream();
					in.readFully(new byte[34]);
					// Answers the 34-byte login with a header, then takes 40 more bytes before
					// sending frames.
					out.write(le(18, 1, 2, 0, 4).array());
					in.readFully(new byte[40]);
					// one is cut 30 bytes in, inside its frame header; its rest goes out with the
					// start of two, and the remainder of two and then three follow as separate
					// writes.
					for (byte[] part : new byte[][] { Arrays.copyOf(one, 30), join(Arrays.copyOfRange(one, 30, one.length),
							Arrays.copyOf(two, 2000)), Arrays.copyOfRange(two, 2000, two.length), three }) {
						out.write(part);
						out.flush();
						Thread.sleep(300);
						while (core.mQueue.length() > 2000) { // the reader catches up with all but two's first part
							Thread.sleep(20);
						}
					}
					Thread.sleep(1000);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
			assertTrue(source.Source_Start());
			for (int t = 0; t < 50 && core.mPacket.size() < 4; t++) {
				Thread.sleep(100);
			}
			source.Source_Stop();
			for (byte[] expected : new byte[][] { a, b, c, d }) {
				// Packets must come out in the order a, b, c, d with their bytes intact.
				assertArrayEquals(expected, core.mPacket.deQueue().iData);
			}
		}
	}

	@Test
	public void aPlayerStoppedWhileConnectingStartsAgain() throws Exception {
		try (ServerSocket dvr = new ServerSocket(0)) {
			MEPlayerCore core = new MEPlayerCore();
			core.Init("127.0.0.1:" + dvr.getLocalPort(), 0, "admin", "1234");
			AndroidV2.IsinPlayerView = false;
			core.Player_Start(0, null, 0);
			Thread.sleep(200); // connected: Network_Start waits 500 ms before it returns
			// The player is stopped while Network_Start still waits, then started again, and its
			// state must not be stopped.
			core.Player_Stop();
			Thread.sleep(800);
			core.Player_Start(0, null, 0);
			assertNotEquals(2, core.GetPlayerState());
			Thread.sleep(800);
			core.Player_Stop();
		} finally {
			// The static flag is restored for later tests.
			AndroidV2.IsinPlayerView = true;
		}
	}
}
