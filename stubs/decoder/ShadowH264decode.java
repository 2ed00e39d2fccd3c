// Stand-in for the native library libH264Decode behind com.video.h264.H264decode (see JcodecDecoders).
package decoder;

import com.video.VideoFrameInfor;
import com.video.h264.H264decode;

import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Decoder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(H264decode.class)
public class ShadowH264decode {

	@Implementation
	protected static long Initialize() {
		return JcodecDecoders.open(new H264Decoder());
	}

	@Implementation
	protected static VideoFrameInfor DecodeOneFrame(long handle, ByteBuffer in, ByteBuffer out, VideoFrameInfor info) {
		return JcodecDecoders.decode(handle, in, out, info);
	}

	@Implementation
	protected static void Destroy(long handle) {
		JcodecDecoders.close(handle);
	}

	@Implementation
	protected static void Freeyuv2rgb(long handle) {
		JcodecDecoders.close(handle);
	}
}
