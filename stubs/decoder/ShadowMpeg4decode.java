// Stand-in for the native library libMpeg4Decode behind com.video.mpeg4.Mpeg4decode (see JcodecDecoders).
package decoder;

import com.video.VideoFrameInfor;
import com.video.mpeg4.Mpeg4decode;

import java.nio.ByteBuffer;

import org.jcodec.codecs.mpeg4.MPEG4Decoder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Mpeg4decode.class)
public class ShadowMpeg4decode {

	@Implementation
	protected static long Initialize() {
		return JcodecDecoders.open(new MPEG4Decoder());
	}

	@Implementation
	protected static VideoFrameInfor DecodeOneFrame(long handle, ByteBuffer in, ByteBuffer out, VideoFrameInfor info) {
		return JcodecDecoders.decode(handle, in, out, info);
	}

	@Implementation
	protected static void Destroy(long handle) {
		JcodecDecoders.close(handle);
	}
}
