/*
 * Stand-in, not the product: the natives that the player's own classes read from libmgone, as
 * Robolectric shadows: the current frame (YUVReader), the PCM (AudioReader), the frame lock
 * (MgGLYUVShader) and the TS demuxer (YUVVideoRenderer). Frames are black and PCM silent.
 */
package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

public class ShadowPlayerNatives {
	@Implements(className = "com.melneza.demuxplayer.YUVReader")
	public static class ShadowYUVReader {
		@RealObject private Object reader;

		@Implementation
		protected boolean read() {
			int[] frame = Decoder.frame();
			if (frame == null) return false;
			int width = frame[1], height = frame[2];
			ByteBuffer y = ReflectionHelpers.getField(reader, "yBuffer");
			if (y == null || y.capacity() != width * height) {
				ReflectionHelpers.setField(reader, "yBuffer", plane(width * height, 16));
				ReflectionHelpers.setField(reader, "uBuffer", plane(width * height / 4, 128));
				ReflectionHelpers.setField(reader, "vBuffer", plane(width * height / 4, 128));
			}
			ReflectionHelpers.setField(reader, "serial", frame[0]);
			ReflectionHelpers.setField(reader, "width", width);
			ReflectionHelpers.setField(reader, "height", height);
			ReflectionHelpers.setField(reader, "aspectW", (float) frame[3]);
			ReflectionHelpers.setField(reader, "aspectH", (float) frame[4]);
			return true;
		}

		private static ByteBuffer plane(int size, int value) {
			byte[] bytes = new byte[size];
			Arrays.fill(bytes, (byte) value);
			ByteBuffer buffer = ByteBuffer.allocateDirect(size);
			buffer.put(bytes).position(0);
			return buffer;
		}
	}

	@Implements(className = "com.melneza.demuxplayer.AudioReader")
	public static class ShadowAudioReader {
		@Implementation
		protected int NDKreadPCM(byte[] data) {
			if (!Decoder.takePcm()) return 0;
			Arrays.fill(data, (byte) 0);
			return data.length;
		}
	}

	@Implements(className = "com.melneza.demuxplayer.MgGLYUVShader")
	public static class ShadowMgGLYUVShader {
		private static final ReentrantLock frameLock = new ReentrantLock();

		@Implementation
		protected void NDKlockYUV(boolean lock) {
			if (lock) {
				frameLock.lock();
			} else if (frameLock.isHeldByCurrentThread()) {
				frameLock.unlock();
			}
		}
	}

	@Implements(className = "com.melneza.demuxplayer.YUVVideoRenderer")
	public static class ShadowYUVVideoRenderer {
		private final Ts.PesAssembler demuxer = new Ts.PesAssembler((pid, pes) -> {
			if ((pes[3] & 0xF0) == Ts.VIDEO_STREAM) Decoder.videoPes(pes); else Decoder.audioPes(pes);
		});

		/** PES of every stream in the TS go to the decoder. */
		@Implementation
		protected void demux(byte[] data, int off, int len) {
			for (int p = off; p + Ts.PACKET <= off + len; p += Ts.PACKET) {
				if (Ts.streamId(data, p) >= Ts.AUDIO_STREAM) demuxer.watch(Ts.pid(data, p));
				demuxer.packet(data, p);
			}
		}
	}
}
