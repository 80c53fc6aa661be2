/*
 * Stand-in, not the product: the maker's native TV engine (libbrengine), which can't be had. What
 * BREngine's natives did, done plainly: it keeps the channel storage, drives the receiver named in
 * the init string (the app's own AndroidUsbSianoReceiver), scans, tunes, hands the PES of the
 * service's PIDs to the decoder named in the init string, records and plays files, and passes
 * events to BREngine.onEvent. ShadowBREngine, ShadowAndroidUsbSianoReceiver and the decoder
 * stand-in call into it. Services, their PIDs and their EPG come from the Air.
 */
package stubs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Error;
import com.fenlavo.brengine.T1RecFileProperty;
import com.fenlavo.brengine.T1Status;
import com.fenlavo.brengine.channellist.DVBTChannelKey;
import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.channellist.T1ChannelListRetriever;
import com.fenlavo.brengine.epg.T1EpgListRetriever;
import com.fenlavo.brengine.epg.T1EventInfo;
import com.fenlavo.usbhost.AndroidUsbSianoReceiver;
import com.fenlavo.util.StringConvert;

import kr.co.brivivex.mgffmpegdvbtdecoder.MGFFmpegDVBTDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Engine {
	public static final int SUCCESS = BREngine.BRE_RET_SUCCESS, FAIL = BREngine.BRE_RET_FAIL;
	public static final int ERROR_OUT_OF_STORAGE = 29;
	/** A recording needs this much free room to start, and stops with STORAGE_LACK below it. */
	public static final long MIN_FREE_BYTES = 64 * 1024;

	private static Engine current = new Engine();

	/** Room on the record folder's card; the system property "quota" sets it for a run. */
	public long storageQuota = Long.getLong("quota", Long.MAX_VALUE);
	/** The largest recording file (FAT32's limit); the system property "maxfile" sets it. */
	public long maxFileSize = Long.getLong("maxfile", 0xFFFFFFFFL);

	private final Handler main = new Handler(Looper.getMainLooper());
	private Context context;
	private Map<String, String> init = new HashMap<>();
	private File storageFile;
	private List<Stored> stored = new ArrayList<>();
	private List<Stored> beforeScan;
	private AndroidUsbSianoReceiver receiver;
	private ViewGroup videoView;
	private MGFFmpegDVBTDecoder decoder;
	private int streamMode = BREngine.SM_Main;
	private Air.Service service;
	private boolean playing;
	private Ts.PesAssembler airPes;
	private Scan scan;
	private Recording recording;
	private FilePlay filePlay;
	private int lastError;
	/** When the tuned multiplex was first received; its time table follows TIME_TABLE_MILLIS later. */
	private long tunedAt;
	static final long TIME_TABLE_MILLIS = 2000;
	private int nextSession = 1;
	private final Map<Integer, List<T1ChannelInfo>> channelSessions = new HashMap<>();
	private final Map<T1EpgListRetriever, List<T1EventInfo>> epgSessions = new IdentityHashMap<>();
	private static final Map<Integer, byte[]> payloads = new HashMap<>();
	private static final AtomicInteger nextPayload = new AtomicInteger(1);

	/** A channel in the storage file: its key, number, kind, hidden flag and broadcast name. */
	static class Stored {
		int frequency, bandwidth, number, lcn;
		boolean radio, hidden;
		byte[] name;
		String charset;

		String line() {
			StringBuilder hex = new StringBuilder();
			for (byte b : name) hex.append(String.format("%02x", b));
			return frequency + ";" + bandwidth + ";" + number + ";" + lcn + ";" + (radio ? 1 : 0) + ";" + (hidden ? 1 : 0) + ";" + charset + ";" + hex;
		}

		static Stored parse(String line) {
			String[] f = line.split(";", -1);
			Stored s = new Stored();
			s.frequency = Integer.parseInt(f[0]);
			s.bandwidth = Integer.parseInt(f[1]);
			s.number = Integer.parseInt(f[2]);
			s.lcn = Integer.parseInt(f[3]);
			s.radio = f[4].equals("1");
			s.hidden = f[5].equals("1");
			s.charset = f[6];
			s.name = new byte[f[7].length() / 2];
			for (int i = 0; i < s.name.length; i++) s.name[i] = (byte) Integer.parseInt(f[7].substring(2 * i, 2 * i + 2), 16);
			return s;
		}

		Stored copy() {
			return parse(line());
		}
	}

	public static synchronized Engine get() {
		return current;
	}

	/** A new engine for the next test; the old one's threads and receiver stop. */
	public static synchronized void reset() {
		Engine old = current;
		current = new Engine();
		old.shutdown();
	}

	// ---------------------------------------------------------------- life cycle

	void setContext(Context context) {
		this.context = context;
	}

	synchronized int initialize(String initString) {
		init = ShadowParamList.parse(initString);
		String path = init.get("storage-filepath");
		if (path == null || path.isEmpty()) return FAIL;
		storageFile = new File(path);
		stored = new ArrayList<>();
		try {
			if (storageFile.exists()) {
				for (String line : Files.readAllLines(storageFile.toPath(), StandardCharsets.UTF_8)) {
					if (!line.isEmpty()) stored.add(Stored.parse(line));
				}
			}
		} catch (IOException | RuntimeException e) {
			stored = new ArrayList<>();
		}
		return SUCCESS;
	}

	private void save() {
		StringBuilder text = new StringBuilder();
		for (Stored s : stored) text.append(s.line()).append('\n');
		try {
			Files.write(storageFile.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized int finalizeEngine() {
		shutdown();
		receiver = null;
		return SUCCESS;
	}

	private void shutdown() {
		if (scan != null) scan.stop(false);
		if (filePlay != null) filePlay.finish();
		if (recording != null) recording.close();
		final AndroidUsbSianoReceiver r = receiver;
		if (r != null) {
			// the receiver's own finalize waits for its loop to end; a loop that died never ends
			Thread finalizer = new Thread(() -> r.finalize(0), "receiver-finalize");
			finalizer.setDaemon(true);
			finalizer.start();
			try {
				finalizer.join(3000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	synchronized int connect(String connectString) {
		if (!"android-usb-siano".equals(init.get("receiver")) || context == null) return FAIL;
		if (receiver == null) {
			receiver = new AndroidUsbSianoReceiver();
			if (!receiver.initialize(context)) return FAIL;
		}
		return receiver.connect(connectString) ? SUCCESS : FAIL;
	}

	void setVideoView(ViewGroup view) {
		videoView = view;
	}

	// ---------------------------------------------------------------- events

	/** Events go to the app's handlers from the main thread, as messages. */
	void event(final int what, final int arg1, final int arg2) {
		main.post(() -> BREngine.getInstance().onEvent(what, arg1, arg2));
	}

	/** What the receiver pushes. */
	void onReceiverEvent(int type, int code, int param) {
		Scan s;
		synchronized (this) {
			s = scan;
		}
		if (type == 1001 && s != null) {
			s.tuneResult(code == 1);
			return;
		}
		if (type == 1003) return;
		if (type == 1001 && code == 1) {
			synchronized (this) {
				tunedAt = System.currentTimeMillis();
			}
		}
		event(type, code, param);
	}

	/** The TS the receiver pushes: recorded, and on air assembled into PES for the decoder. */
	void onTS(byte[] data, int offset, int length) {
		Recording rec;
		Ts.PesAssembler pes;
		synchronized (this) {
			rec = recording;
			pes = (playing && streamMode == BREngine.SM_Main) ? airPes : null;
		}
		for (int off = offset; off + Ts.PACKET <= offset + length; off += Ts.PACKET) {
			if (data[off] != 0x47) continue;
			if (rec != null) rec.write(data, off);
			if (pes != null) pes.packet(data, off);
		}
	}

	// ---------------------------------------------------------------- decoder

	/** The PES behind a payload handle given to the decoder. */
	public static byte[] payload(int handle) {
		synchronized (payloads) {
			return payloads.get(handle);
		}
	}

	private void startDecoder(boolean audioOnly) {
		if (!"mgffmpeg-android".equals(init.get("decoder")) || videoView == null) return;
		decoder = new MGFFmpegDVBTDecoder(context, videoView);
		decoder.setAudioOnly(audioOnly);
		decoder.start();
	}

	private void stopDecoder() {
		if (decoder != null) decoder.Destroy();
		decoder = null;
	}

	/** Hands one PES to the decoder, video or audio by its stream id. */
	void deliver(MGFFmpegDVBTDecoder to, byte[] pes) {
		if (to == null || pes.length < 4) return;
		int handle = nextPayload.getAndIncrement();
		synchronized (payloads) {
			payloads.put(handle, pes);
		}
		if ((pes[3] & 0xF0) == Ts.VIDEO_STREAM) {
			to.transferVideoPES(handle, pes.length, true, false);
		} else {
			to.transferAudioPES(handle, pes.length, true, false);
		}
		synchronized (payloads) {
			payloads.remove(handle);
		}
	}

	// ---------------------------------------------------------------- tune and play

	synchronized int tune(String tuneString) {
		if (receiver == null || streamMode != BREngine.SM_Main) return FAIL;
		Map<String, String> p = ShadowParamList.parse(tuneString);
		try {
			service = Air.get().service(Integer.parseInt(p.get("frequency")), Integer.parseInt(p.get("bandwidth")),
					Integer.parseInt(p.get("programNumber")));
		} catch (RuntimeException e) {
			return FAIL;
		}
		return receiver.tune(tuneString) ? SUCCESS : FAIL;
	}

	synchronized int play() {
		if (service == null || !tuned()) return FAIL;
		final Air.Service playService = service;
		int[] pids = playService.radio ? new int[] { playService.audioPid } : new int[] { playService.audioPid, playService.videoPid };
		receiver.setPIDListToReceive(pids);
		receiver.start();
		startDecoder(playService.radio);
		final MGFFmpegDVBTDecoder to = decoder;
		airPes = new Ts.PesAssembler((pid, pes) -> deliver(to, pes));
		for (int pid : pids) airPes.watch(pid);
		playing = true;
		return SUCCESS;
	}

	synchronized int stop() {
		if (filePlay != null) stopFilePlay();
		stopDecoder();
		playing = false;
		airPes = null;
		AndroidUsbSianoReceiver.TStatus st = status();
		if (st != null && (st.bIsTuned || st.bIsTryToTune)) receiver.stop();
		return SUCCESS;
	}

	/** The receiver's status, or null before there is a receiver. */
	private AndroidUsbSianoReceiver.TStatus status() {
		if (receiver == null) return null;
		AndroidUsbSianoReceiver.TStatus st = receiver.getNewStatus();
		receiver.getStatus(st);
		return st;
	}

	private boolean tuned() {
		AndroidUsbSianoReceiver.TStatus st = status();
		return st != null && st.bIsTuned;
	}

	synchronized int getStatus(T1Status out) {
		AndroidUsbSianoReceiver.TStatus st = status();
		out.mode = streamMode;
		out.isConnected = st != null && st.bIsConnected;
		out.isTuned = tuned();
		out.isPlaying = playing || filePlay != null;
		out.isRecording = recording != null;
		out.isPaused = filePlay != null && filePlay.paused;
		out.isScanning = scan != null;
		out.isScanPaused = scan != null && scan.paused;
		return SUCCESS;
	}

	synchronized int switchStreamMode(int mode) {
		if (mode != BREngine.SM_Main && mode != BREngine.SM_Sub) return FAIL;
		streamMode = mode;
		return SUCCESS;
	}

	/** UTC seconds from the multiplex's time table, 0 until one has come. */
	synchronized long airTime() {
		long now = System.currentTimeMillis();
		return tuned() && now - tunedAt >= TIME_TABLE_MILLIS ? now / 1000 : 0;
	}

	/** The receiver's keys for BREngine's parameter ids. */
	private static final Map<Integer, Integer> RECEIVER_KEYS = new HashMap<>();
	static {
		RECEIVER_KEYS.put(BREngine.RCV_GET_FIRMWARE_VERSION, 1);
		RECEIVER_KEYS.put(BREngine.RCV_GET_HARDWARE_VERSION, 2);
		RECEIVER_KEYS.put(BREngine.RCV_GET_SIGNAL_STRENGTH, 3);
		RECEIVER_KEYS.put(BREngine.RCV_GET_HAS_BATTERY, 4);
		RECEIVER_KEYS.put(BREngine.RCV_GET_HW_INBANDPOWER, 3000);
		RECEIVER_KEYS.put(BREngine.RCV_GET_HW_SNR, 3001);
		RECEIVER_KEYS.put(BREngine.RCV_GET_HW_BER, 3002);
	}

	/** Fills buffer and returns the size the app expects, or -1 when the id has no value. */
	synchronized int getParam(int id, byte[] buffer) {
		if (id == BREngine.BRE_GET_NUM_OF_SCAN_CHANNEL) {
			int n = stored.size();
			buffer[0] = (byte) n; buffer[1] = (byte) (n >> 8); buffer[2] = (byte) (n >> 16); buffer[3] = (byte) (n >> 24);
			return 4;
		}
		Integer key = RECEIVER_KEYS.get(id);
		if (key == null || receiver == null) return -1;
		Object size = receiver.newInteger(0);
		if (!receiver.getParam(key, buffer, size)) return -1;
		return (Integer) org.robolectric.util.ReflectionHelpers.getField(size, "value");
	}

	synchronized int getLastError(T1Error error) {
		error.errorCode = lastError;
		return SUCCESS;
	}

	// ---------------------------------------------------------------- channel list and EPG

	private T1ChannelInfo channelInfo(Stored s) {
		String name = StringConvert.byteToString(s.name);
		return T1ChannelInfo.createChannelInfo(DVBTChannelKey.createDVBTChannelKey(s.frequency, s.bandwidth, s.number),
				name, s.radio, s.lcn, false, s.hidden);
	}

	synchronized int channelListFirst(T1ChannelListRetriever r) {
		List<T1ChannelInfo> list = new ArrayList<>();
		if (r.standard == T1ChannelListRetriever.BROADCAST_DVBT) {
			for (Stored s : stored) list.add(channelInfo(s));
		}
		r.key = nextSession++;
		channelSessions.put(r.key, list);
		r.read = 0;
		return channelPage(r, list);
	}

	synchronized int channelListNext(T1ChannelListRetriever r) {
		List<T1ChannelInfo> list = channelSessions.get(r.key);
		return list == null ? FAIL : channelPage(r, list);
	}

	private int channelPage(T1ChannelListRetriever r, List<T1ChannelInfo> list) {
		int n = Math.min(Math.max(r.count, 1), list.size() - r.read);
		for (int i = 0; i < n; i++) r.addChannelInfo(list.get(r.read + i));
		r.read += n;
		r.remain = list.size() - r.read;
		return SUCCESS;
	}

	synchronized int channelListEnd(T1ChannelListRetriever r) {
		return channelSessions.remove(r.key) != null ? SUCCESS : FAIL;
	}

	/** Keeps the hidden flags of the channels given. */
	synchronized int setChannelList(int operation, T1ChannelListRetriever r) {
		if (operation != BREngine.SCOM_UpdateItems) return FAIL;
		for (int i = 0; i < Math.min(r.count, r.channelList.size()); i++) {
			T1ChannelInfo info = r.getChannelInfo(i);
			DVBTChannelKey key = (DVBTChannelKey) info.key;
			for (Stored s : stored) {
				if (s.frequency == key.frequency && s.bandwidth == key.bandwidth && s.number == key.programNumber) s.hidden = info.isHidden;
			}
		}
		save();
		return SUCCESS;
	}

	/** The events of the channel that the tune string names, from now on. */
	synchronized int epgListFirst(String channelKey, T1EpgListRetriever r) {
		Map<String, String> p = ShadowParamList.parse(channelKey);
		Air.Service s;
		try {
			s = Air.get().service(Integer.parseInt(p.get("frequency")), Integer.parseInt(p.get("bandwidth")),
					Integer.parseInt(p.get("programNumber")));
		} catch (RuntimeException e) {
			return FAIL;
		}
		if (s == null || r.standard != T1ChannelListRetriever.BROADCAST_DVBT) return FAIL;
		List<T1EventInfo> events = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (Air.Event e : s.events) {
			if (e.startMillis + e.durationSeconds * 1000L <= now) continue;
			T1EventInfo info = new T1EventInfo();
			info.eventId = e.id;
			info.startTime = new Date(e.startMillis);
			info.duration = e.durationSeconds;
			info.programName = StringConvert.byteToString(Air.encode(e.name, s.mux.charset));
			info.programDescription = StringConvert.byteToString(Air.encode(e.text, s.mux.charset));
			info.channelKey = channelKey;
			events.add(info);
		}
		epgSessions.put(r, events);
		return epgPage(r, events);
	}

	synchronized int epgListNext(T1EpgListRetriever r) {
		List<T1EventInfo> events = epgSessions.get(r);
		return events == null ? FAIL : epgPage(r, events);
	}

	private int epgPage(T1EpgListRetriever r, List<T1EventInfo> events) {
		int read = r.eventList.size();
		int n = Math.min(Math.max(r.count, 1), events.size() - read);
		for (int i = 0; i < n; i++) r.addEventInfo(events.get(read + i));
		r.remain = events.size() - read - n;
		return SUCCESS;
	}

	synchronized int epgListEnd(T1EpgListRetriever r) {
		return epgSessions.remove(r) != null ? SUCCESS : FAIL;
	}

	// ---------------------------------------------------------------- scan

	synchronized int startScan(String scanString) {
		if (receiver == null || scan != null) return FAIL;
		Map<String, String> p = ShadowParamList.parse(scanString);
		if (!"air".equals(p.get("type"))) return FAIL;
		try {
			scan = new Scan(Long.parseLong(p.get("start")), Integer.parseInt(p.get("bandwidth")), Integer.parseInt(p.get("count")),
					Integer.parseInt(p.getOrDefault("timeout", "25000")));
		} catch (RuntimeException e) {
			return FAIL;
		}
		if ("1".equals(p.get("clearstorage")) || beforeScan == null) {
			beforeScan = copy(stored);
		}
		if ("1".equals(p.get("clearstorage"))) stored = new ArrayList<>();
		scan.start();
		return SUCCESS;
	}

	synchronized int pauseScan() {
		if (scan == null) return FAIL;
		scan.paused = true;
		return SUCCESS;
	}

	synchronized int resumeScan() {
		if (scan == null) return FAIL;
		scan.paused = false;
		notifyAll();
		return SUCCESS;
	}

	/** discard 1 stops and restores the channels from before the scan; 0 keeps those found. */
	synchronized int stopScan(int discard) {
		if (scan == null) return FAIL;
		scan.stop(discard == 1);
		return SUCCESS;
	}

	synchronized int rollback() {
		if (beforeScan == null) return FAIL;
		stored = copy(beforeScan);
		save();
		return SUCCESS;
	}

	private static List<Stored> copy(List<Stored> list) {
		List<Stored> copy = new ArrayList<>();
		for (Stored s : list) copy.add(s.copy());
		return copy;
	}

	/**
	 * Tunes each step of the band in turn; a step with signal registers its multiplex's services.
	 * Event 3000 after each step (arg1 the step count, arg2 0x10000 plus the services found), and
	 * 3001 at the end (arg1 1 when stopped).
	 */
	class Scan extends Thread {
		final long start;
		final int bandwidth, count, timeout;
		volatile boolean paused, stopped, discard;
		private Boolean result;

		Scan(long start, int bandwidth, int count, int timeout) {
			super("engine-scan");
			this.start = start;
			this.bandwidth = bandwidth;
			this.count = count;
			this.timeout = timeout;
			setDaemon(true);
		}

		void tuneResult(boolean signal) {
			synchronized (Engine.this) {
				result = signal;
				Engine.this.notifyAll();
			}
		}

		void stop(boolean discard) {
			synchronized (Engine.this) {
				this.discard = discard;
				stopped = true;
				paused = false;
				Engine.this.notifyAll();
			}
		}

		@Override
		public void run() {
			for (int step = 0; step < count; step++) {
				int found = 0;
				synchronized (Engine.this) {
					while (paused && !stopped) waitEngine(0);
					if (stopped) break;
					int frequency = (int) (start + (long) step * bandwidth);
					result = null;
					receiver.tune("frequency=" + frequency + "; bandwidth=" + bandwidth);
					long until = System.currentTimeMillis() + timeout;
					while (result == null && !stopped && System.currentTimeMillis() < until) waitEngine(until - System.currentTimeMillis());
					Air.Mux mux = Air.get().mux(frequency, bandwidth);
					if (Boolean.TRUE.equals(result) && mux != null) found = register(mux);
				}
				event(3000, count & 0xFFFF, found > 0 ? 0x10000 | found : 0);
			}
			synchronized (Engine.this) {
				if (tuned()) receiver.stop();
				if (stopped && discard) stored = copy(beforeScan);
				save();
				scan = null;
			}
			event(3001, stopped ? 1 : 0, 0);
		}

		private int register(Air.Mux mux) {
			int found = 0;
			for (Air.Service s : mux.services) {
				boolean known = false;
				for (Stored k : stored) known |= k.frequency == mux.frequency && k.bandwidth == mux.bandwidth && k.number == s.number;
				if (known) continue;
				Stored n = new Stored();
				n.frequency = mux.frequency;
				n.bandwidth = mux.bandwidth;
				n.number = s.number;
				n.lcn = s.lcn;
				n.radio = s.radio;
				n.charset = mux.charset;
				n.name = Air.encode(s.name, mux.charset);
				stored.add(n);
				found++;
			}
			return found;
		}
	}

	private void waitEngine(long millis) {
		try {
			wait(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---------------------------------------------------------------- recording

	/** The TS of the service being watched, written to a file. */
	class Recording {
		final File file;
		final OutputStream out;
		final List<Integer> pids = new ArrayList<>();
		volatile boolean active;
		long bytes;
		boolean lackSent, tooLargeSent;

		Recording(File file, Air.Service s, boolean audioOnly) throws IOException {
			this.file = file;
			out = new FileOutputStream(file);
			if (!audioOnly && !s.radio) pids.add(s.videoPid);
			pids.add(s.audioPid);
		}

		synchronized void write(byte[] ts, int off) {
			if (!active || !pids.contains(Ts.pid(ts, off))) return;
			if (bytes + Ts.PACKET > maxFileSize) {
				if (!tooLargeSent) event(4001, 0, 0);
				tooLargeSent = true;
				return;
			}
			if (freeBytes(file.getParentFile()) < MIN_FREE_BYTES) {
				if (!lackSent) event(4000, 0, 0);
				lackSent = true;
				return;
			}
			try {
				out.write(ts, off, Ts.PACKET);
				bytes += Ts.PACKET;
			} catch (IOException e) {
				if (!lackSent) event(4000, 0, 0);
				lackSent = true;
			}
		}

		synchronized void close() {
			active = false;
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	/** Free room in the folder: the disk's, or what the quota leaves. */
	long freeBytes(File folder) {
		long used = 0;
		File[] files = folder.listFiles();
		if (files != null) for (File f : files) used += f.length();
		return Math.min(folder.getUsableSpace(), storageQuota - used);
	}

	synchronized int prepareRecord(String prepareString) {
		Map<String, String> p = ShadowParamList.parse(prepareString);
		String path = p.get("file");
		if (path == null || service == null || !playing) return FAIL;
		File file = new File(path);
		if (file.getParentFile() == null || !file.getParentFile().isDirectory() || freeBytes(file.getParentFile()) < MIN_FREE_BYTES) {
			lastError = ERROR_OUT_OF_STORAGE;
			return FAIL;
		}
		try {
			recording = new Recording(file, service, "1".equals(p.get("isAudioOnly")));
		} catch (IOException e) {
			lastError = ERROR_OUT_OF_STORAGE;
			return FAIL;
		}
		lastError = 0;
		return SUCCESS;
	}

	synchronized int startRecord() {
		if (recording == null) return FAIL;
		recording.active = true;
		return SUCCESS;
	}

	synchronized int stopRecord() {
		if (recording == null) return FAIL;
		recording.close();
		recording = null;
		return SUCCESS;
	}

	/** The file's duration in seconds from the first to the last PTS it holds. */
	synchronized int fileProperty(String fileString, T1RecFileProperty property) {
		String path = ShadowParamList.parse(fileString).get("file");
		if (path == null || !new File(path).isFile()) return FAIL;
		try {
			long[] span = Ts.ptsSpan(Files.readAllBytes(new File(path).toPath()));
			property.duration = span == null ? 0 : (span[1] - span[0]) / 90000;
		} catch (IOException e) {
			return FAIL;
		}
		return SUCCESS;
	}

	// ---------------------------------------------------------------- file play

	synchronized int prepareFilePlay(String fileString) {
		String path = ShadowParamList.parse(fileString).get("file");
		if (streamMode != BREngine.SM_Sub || path == null || !new File(path).isFile()) return FAIL;
		if (filePlay != null) filePlay.finish();
		try {
			filePlay = new FilePlay(Files.readAllBytes(new File(path).toPath()));
		} catch (IOException e) {
			filePlay = null;
			return FAIL;
		}
		if (filePlay.firstPts < 0) {
			filePlay = null;
			return FAIL;
		}
		return SUCCESS;
	}

	synchronized int startFilePlay() {
		if (filePlay == null || filePlay.isAlive()) return FAIL;
		startDecoder(!filePlay.hasVideo);
		filePlay.decoder = decoder;
		filePlay.start();
		return SUCCESS;
	}

	synchronized int pauseFilePlay() {
		if (filePlay == null || filePlay.paused) return FAIL;
		filePlay.setPaused(true);
		if (decoder != null) decoder.pause();
		return SUCCESS;
	}

	synchronized int resumeFilePlay() {
		if (filePlay == null || !filePlay.paused) return FAIL;
		if (decoder != null) decoder.resume();
		filePlay.setPaused(false);
		return SUCCESS;
	}

	synchronized int restartFilePlay() {
		if (filePlay == null || !filePlay.paused) return FAIL;
		if (decoder != null) decoder.restart();
		filePlay.setPaused(false);
		return SUCCESS;
	}

	synchronized int stopFilePlay() {
		if (filePlay == null) return FAIL;
		filePlay.finish();
		filePlay = null;
		stopDecoder();
		return SUCCESS;
	}

	synchronized int setPositionFilePlay(long seconds) {
		if (filePlay == null) return FAIL;
		return filePlay.seek(seconds) ? SUCCESS : FAIL;
	}

	synchronized long positionFilePlay() {
		return filePlay == null ? 0 : filePlay.position();
	}

	/**
	 * Feeds a recorded file's TS to the decoder at the pace of its PTS. At the end of the file the
	 * PES stop, and the decoder reports the stream stopped.
	 */
	class FilePlay extends Thread {
		final byte[] ts;
		final long firstPts;
		final boolean hasVideo;
		MGFFmpegDVBTDecoder decoder;
		volatile boolean paused, stopped;
		private int next;
		private long currentPts, anchorPts = -1, anchorTime;

		FilePlay(byte[] ts) {
			super("engine-file-play");
			setDaemon(true);
			this.ts = ts;
			long[] span = Ts.ptsSpan(ts);
			firstPts = span == null ? -1 : span[0];
			currentPts = firstPts;
			boolean video = false;
			for (int off = 0; off + Ts.PACKET <= ts.length; off += Ts.PACKET) {
				video |= (Ts.streamId(ts, off) & 0xF0) == Ts.VIDEO_STREAM;
			}
			hasVideo = video;
		}

		synchronized long position() {
			return Math.max(0, (currentPts - firstPts) / 90000);
		}

		synchronized boolean seek(long seconds) {
			long target = firstPts + seconds * 90000;
			for (int off = 0; off + Ts.PACKET <= ts.length; off += Ts.PACKET) {
				long pts = Ts.packetPts(ts, off);
				if (pts >= target) {
					next = off;
					currentPts = pts;
					anchorPts = -1;
					return true;
				}
			}
			return false;
		}

		synchronized void setPaused(boolean p) {
			paused = p;
			anchorPts = -1;
			notifyAll();
		}

		synchronized void finish() {
			stopped = true;
			notifyAll();
		}

		@Override
		public void run() {
			final MGFFmpegDVBTDecoder to = decoder;
			Ts.PesAssembler pes = new Ts.PesAssembler((pid, bytes) -> deliver(to, bytes));
			while (true) {
				int off;
				synchronized (this) {
					while (paused && !stopped) {
						try {
							wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					if (stopped || next + Ts.PACKET > ts.length) return;
					off = next;
					long pts = Ts.packetPts(ts, off);
					if (pts >= 0) {
						if (anchorPts < 0) {
							anchorPts = pts;
							anchorTime = System.currentTimeMillis();
						}
						long due = anchorTime + (pts - anchorPts) / 90;
						long now = System.currentTimeMillis();
						if (due > now) {
							try {
								wait(due - now);
							} catch (InterruptedException e) {
								return;
							}
							continue;
						}
						currentPts = pts;
						if (Ts.streamId(ts, off) >= Ts.AUDIO_STREAM) pes.watch(Ts.pid(ts, off));
					}
					next = off + Ts.PACKET;
				}
				pes.packet(ts, off);
			}
		}
	}
}
