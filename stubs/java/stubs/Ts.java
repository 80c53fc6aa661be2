/*
 * Stand-in, not the product: the MPEG-2 transport stream pieces that the stick, engine and decoder
 * stand-ins share: TS packets, PES with PTS, and the video sequence header.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class Ts {
	public static final int PACKET = 188;
	public static final int VIDEO_STREAM = 0xE0;
	public static final int AUDIO_STREAM = 0xC0;

	public static int pid(byte[] ts, int off) {
		return ((ts[off + 1] & 0x1F) << 8) | (ts[off + 2] & 0xFF);
	}

	public static boolean unitStart(byte[] ts, int off) {
		return (ts[off + 1] & 0x40) != 0;
	}

	/** Where the packet's payload starts, after any adaptation field. */
	public static int payloadStart(byte[] ts, int off) {
		return off + 4 + (((ts[off + 3] & 0x20) != 0) ? 1 + (ts[off + 4] & 0xFF) : 0);
	}

	/** The stream id of a PES that starts in this packet, else -1. */
	public static int streamId(byte[] ts, int off) {
		int start = payloadStart(ts, off);
		if (ts[off] != 0x47 || !unitStart(ts, off) || start + 4 > off + PACKET) return -1;
		return ts[start + 3] & 0xFF;
	}

	/** The PTS of a PES that starts in this packet, else -1. */
	public static long packetPts(byte[] ts, int off) {
		int start = payloadStart(ts, off);
		if (streamId(ts, off) < 0 || start + 14 > off + PACKET) return -1;
		byte[] head = new byte[14];
		System.arraycopy(ts, start, head, 0, 14);
		return pts(head);
	}

	/** First and last PTS of the PES that start in the TS, or null when there are none. */
	public static long[] ptsSpan(byte[] ts) {
		long first = -1, last = -1;
		for (int off = 0; off + PACKET <= ts.length; off += PACKET) {
			long pts = packetPts(ts, off);
			if (pts < 0) continue;
			if (first < 0 || pts < first) first = pts;
			if (pts > last) last = pts;
		}
		return first < 0 ? null : new long[] { first, last };
	}

	/**
	 * A PES with a PTS (90 kHz) and its payload.
	 */
	public static byte[] pes(int streamId, long pts, byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int length = 3 + 5 + payload.length;
		out.write(0); out.write(0); out.write(1); out.write(streamId);
		out.write(length >> 8); out.write(length);
		out.write(0x80); out.write(0x80); out.write(5);
		out.write((int) (0x21 | ((pts >> 29) & 0x0E)));
		out.write((int) (pts >> 22)); out.write((int) (0x01 | ((pts >> 14) & 0xFE)));
		out.write((int) (pts >> 7)); out.write((int) (0x01 | ((pts << 1) & 0xFE)));
		out.write(payload, 0, payload.length);
		return out.toByteArray();
	}

	/** The PTS of a PES, or -1 when it has none. */
	public static long pts(byte[] pes) {
		if (pes.length < 14 || pes[0] != 0 || pes[1] != 0 || pes[2] != 1 || (pes[7] & 0x80) == 0) return -1;
		return ((long) (pes[9] & 0x0E) << 29) | ((pes[10] & 0xFF) << 22) | ((pes[11] & 0xFE) << 14)
				| ((pes[12] & 0xFF) << 7) | ((pes[13] & 0xFE) >> 1);
	}

	/**
	 * Cuts a PES into TS packets of the PID; the last one is padded with an adaptation field.
	 */
	public static void packetize(int pid, byte[] pes, int[] continuity, ByteArrayOutputStream out) {
		int pos = 0;
		while (pos < pes.length) {
			int room = PACKET - 4;
			int take = Math.min(room, pes.length - pos);
			out.write(0x47);
			out.write((pos == 0 ? 0x40 : 0) | (pid >> 8));
			out.write(pid);
			int cc = continuity[0]++ & 0x0F;
			if (take < room) {
				int stuffing = room - take;
				out.write(0x30 | cc);
				out.write(stuffing - 1);
				if (stuffing > 1) {
					out.write(0x00);
					for (int i = 2; i < stuffing; i++) out.write(0xFF);
				}
			} else {
				out.write(0x10 | cc);
			}
			out.write(pes, pos, take);
			pos += take;
		}
	}

	/**
	 * MPEG-2 sequence header for the picture size and aspect ratio (4:3 code 2, 16:9 code 3), then
	 * a picture start code.
	 */
	public static byte[] sequenceHeader(int width, int height, int aspectX, int aspectY) {
		// Any ratio other than 16:9 is written as code 2, that is 4:3. MPEG-2 also defines code 1
		// for square samples and code 4 for 2.21:1, and this stub never writes either.
		int aspect = (aspectX * 9 == aspectY * 16) ? 3 : 2;
		return new byte[] { 0, 0, 1, (byte) 0xB3, (byte) (width >> 4), (byte) ((width << 4) | (height >> 8)),
				(byte) height, (byte) ((aspect << 4) | 3), (byte) 0xFF, (byte) 0xFF, (byte) 0xE0, 0x18,
				0, 0, 1, 0, 0, 0x0F, (byte) 0xFF, (byte) 0xF8 };
	}

	/**
	 * Width, height and the aspect ratio's x and y from the first sequence header in a PES, or
	 * null when it has none.
	 */
	public static int[] readSequenceHeader(byte[] pes) {
		for (int i = 9; i + 8 <= pes.length; i++) {
			if (pes[i] == 0 && pes[i + 1] == 0 && pes[i + 2] == 1 && (pes[i + 3] & 0xFF) == 0xB3) {
				int width = ((pes[i + 4] & 0xFF) << 4) | ((pes[i + 5] & 0xF0) >> 4);
				int height = ((pes[i + 5] & 0x0F) << 8) | (pes[i + 6] & 0xFF);
				int aspect = (pes[i + 7] & 0xF0) >> 4;
				// Every code but 3 reads back as 4:3, so codes 1 and 4 (square samples and 2.21:1
				// in MPEG-2) come out as 4:3 here.
				return aspect == 3 ? new int[] { width, height, 16, 9 } : new int[] { width, height, 4, 3 };
			}
		}
		return null;
	}

	/**
	 * Gathers the PES of some PIDs out of TS packets and hands each whole PES on.
	 */
	public static class PesAssembler {
		public interface Sink {
			void onPes(int pid, byte[] pes);
		}

		private final Map<Integer, ByteArrayOutputStream> open = new HashMap<>();
		private final Sink sink;

		public PesAssembler(Sink sink) {
			this.sink = sink;
		}

		public void watch(int pid) {
			open.put(pid, null);
		}

		public void packet(byte[] ts, int off) {
			int pid = pid(ts, off);
			if (!open.containsKey(pid)) return;
			ByteArrayOutputStream pes = open.get(pid);
			if (unitStart(ts, off)) {
				flush(pid);
				pes = new ByteArrayOutputStream();
				open.put(pid, pes);
			}
			if (pes == null) return;
			int start = payloadStart(ts, off);
			if ((ts[off + 3] & 0x10) != 0 && start < off + PACKET) pes.write(ts, start, off + PACKET - start);
			byte[] bytes = pes.toByteArray();
			if (bytes.length >= 6) {
				int length = ((bytes[4] & 0xFF) << 8) | (bytes[5] & 0xFF);
				if (length != 0 && bytes.length >= 6 + length) flush(pid);
			}
		}

		private void flush(int pid) {
			ByteArrayOutputStream pes = open.get(pid);
			if (pes != null && pes.size() > 0) {
				open.put(pid, null);
				sink.onPes(pid, pes.toByteArray());
			}
		}
	}
}
