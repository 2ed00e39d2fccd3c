// Stand-in for the native decoder libraries (libH264Decode, libMpeg4Decode) that these machines lack:
// the shadows of H264decode and Mpeg4decode hand each frame on to jcodec and write RGB565 as the libraries did.
package decoder;

import com.video.VideoFrameInfor;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jcodec.common.VideoDecoder;
import org.jcodec.common.model.Picture;

public class JcodecDecoders {
	// The largest picture the app shows is under 761x761; jcodec keeps the returned picture as a reference.
	private static final int MAX = 768, BUFFERS = 4;
	private static final Map<Long, JcodecDecoders> open = new ConcurrentHashMap<>();
	private static final AtomicLong handles = new AtomicLong();

	private final VideoDecoder decoder;
	private final byte[][][] planes = new byte[BUFFERS][][];
	private int next;

	private JcodecDecoders(VideoDecoder decoder) {
		this.decoder = decoder;
	}

	static long open(VideoDecoder decoder) {
		long handle = handles.incrementAndGet();
		open.put(handle, new JcodecDecoders(decoder));
		return handle;
	}

	static void close(long handle) {
		open.remove(handle);
	}

	static VideoFrameInfor decode(long handle, ByteBuffer in, ByteBuffer out, VideoFrameInfor info) {
		info.DecodeLength = 0;
		JcodecDecoders d = open.get(handle);
		if (d == null) {
			return info;
		}
		ByteBuffer copy = ByteBuffer.allocate(in.remaining());
		copy.put(in.duplicate()).flip();
		Picture p;
		try {
			p = d.decoder.decodeFrame(copy, d.nextPlanes());
		} catch (RuntimeException e) {
			p = null;
		}
		if (p == null) {
			return info;
		}
		info.VideoWidth = p.getCroppedWidth();
		info.VideoHeight = p.getCroppedHeight();
		info.DecodeLength = in.remaining();
		toRgb565(p, out);
		return info;
	}

	private byte[][] nextPlanes() {
		next = (next + 1) % BUFFERS;
		if (planes[next] == null) {
			planes[next] = new byte[][] { new byte[MAX * MAX], new byte[MAX * MAX / 4], new byte[MAX * MAX / 4] };
		}
		return planes[next];
	}

	// Full-range YUV 4:2:0 (samples stored as value - 128) to RGB565, little-endian, from 0 of out
	private static void toRgb565(Picture p, ByteBuffer out) {
		byte[] Y = p.getPlaneData(0), U = p.getPlaneData(1), V = p.getPlaneData(2);
		int stride = p.getPlaneWidth(0), cstride = p.getPlaneWidth(1);
		int x0 = p.getStartX(), y0 = p.getStartY();
		int i = 0;
		for (int y = 0; y < p.getCroppedHeight(); y++) {
			for (int x = 0; x < p.getCroppedWidth(); x++) {
				int l = Y[(y + y0) * stride + x + x0] + 128;
				int c = ((y + y0) >> 1) * cstride + ((x + x0) >> 1);
				int u = U[c], v = V[c];
				int r = clip(l + 1.402 * v), g = clip(l - 0.344 * u - 0.714 * v), b = clip(l + 1.772 * u);
				int rgb = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				out.put(i++, (byte) rgb);
				out.put(i++, (byte) (rgb >> 8));
			}
		}
	}

	private static int clip(double v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}
}
