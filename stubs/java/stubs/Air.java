/*
 * Stand-in, not the product: the air that the USB stick stand-in receives and the engine stand-in
 * reads its services and EPG from. It is one plain text file, stubs/air.txt, or the file that the
 * system property "air" names.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lines of key=value pairs (values with spaces in double quotes); # starts a comment.
 * <pre>
 * mux frequency=474000000 bandwidth=8000000 snr=12 ber=0 power=-60 charset=ISO-8859-1
 * service number=1 name="Channel One" type=tv lcn=1 video=256 audio=257 size=720x576 aspect=16:9
 * event start=-10 duration=30 name="News" text="The day's news."
 * </pre>
 * A service belongs to the mux above it and an event to the service above it. Event starts are
 * minutes from the time the file is read, durations minutes. charset is the one the names are
 * broadcast in: ISO-8859-1 or UTF-16-Taiwan.
 */
public class Air {
	public static class Mux {
		public int frequency, bandwidth, snr, ber, power;
		public String charset = "ISO-8859-1";
		public final List<Service> services = new ArrayList<>();
	}

	public static class Service {
		public Mux mux;
		public int number, lcn, videoPid, audioPid, width, height, aspectX = 4, aspectY = 3;
		public String name;
		public boolean radio;
		public final List<Event> events = new ArrayList<>();
	}

	public static class Event {
		public int id;
		public long startMillis;
		public int durationSeconds;
		public String name, text;
	}

	public final List<Mux> muxes = new ArrayList<>();
	private static Air current;
	private static String currentPath;

	/** The air of this run, read when first asked for and again when the property names another file. */
	public static synchronized Air get() {
		String path = System.getProperty("air", "stubs/air.txt");
		if (current == null || !path.equals(currentPath)) {
			try {
				current = read(path, System.currentTimeMillis());
				currentPath = path;
			} catch (IOException e) {
				throw new IllegalStateException("cannot read the air file", e);
			}
		}
		return current;
	}

	public static Air read(String path, long now) throws IOException {
		Air air = new Air();
		Mux mux = null;
		Service service = null;
		int eventId = 1;
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String kind = line.split("\\s+", 2)[0];
			Map<String, String> v = pairs(line);
			if (kind.equals("mux")) {
				mux = new Mux();
				mux.frequency = Integer.parseInt(v.get("frequency"));
				mux.bandwidth = Integer.parseInt(v.get("bandwidth"));
				mux.snr = Integer.parseInt(v.getOrDefault("snr", "12"));
				mux.ber = Integer.parseInt(v.getOrDefault("ber", "0"));
				mux.power = Integer.parseInt(v.getOrDefault("power", "-60"));
				mux.charset = v.getOrDefault("charset", mux.charset);
				air.muxes.add(mux);
			} else if (kind.equals("service")) {
				service = new Service();
				service.mux = mux;
				service.number = Integer.parseInt(v.get("number"));
				service.name = v.get("name");
				service.radio = "radio".equals(v.get("type"));
				service.lcn = Integer.parseInt(v.getOrDefault("lcn", "-1"));
				service.videoPid = Integer.parseInt(v.getOrDefault("video", "-1"));
				service.audioPid = Integer.parseInt(v.get("audio"));
				if (v.containsKey("size")) {
					String[] size = v.get("size").split("x");
					service.width = Integer.parseInt(size[0]);
					service.height = Integer.parseInt(size[1]);
				}
				if (v.containsKey("aspect")) {
					String[] aspect = v.get("aspect").split(":");
					service.aspectX = Integer.parseInt(aspect[0]);
					service.aspectY = Integer.parseInt(aspect[1]);
				}
				mux.services.add(service);
			} else if (kind.equals("event")) {
				Event event = new Event();
				event.id = eventId++;
				event.startMillis = (now / 60000 + Long.parseLong(v.get("start"))) * 60000;
				event.durationSeconds = Integer.parseInt(v.get("duration")) * 60;
				event.name = v.get("name");
				event.text = v.getOrDefault("text", "");
				service.events.add(event);
			}
		}
		return air;
	}

	private static Map<String, String> pairs(String line) {
		Map<String, String> map = new LinkedHashMap<>();
		Matcher m = Pattern.compile("(\\w+)=(\"([^\"]*)\"|\\S+)").matcher(line);
		while (m.find()) map.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
		return map;
	}

	public Mux mux(int frequency, int bandwidth) {
		for (Mux mux : muxes) {
			if (mux.frequency == frequency && mux.bandwidth == bandwidth) return mux;
		}
		return null;
	}

	public Service service(int frequency, int bandwidth, int number) {
		Mux mux = mux(frequency, bandwidth);
		if (mux != null) {
			for (Service service : mux.services) {
				if (service.number == number) return service;
			}
		}
		return null;
	}

	/**
	 * Text as the broadcast carries it in the mux's character set. The Taiwan set is UTF-16 with
	 * 0x20 as the high byte of the Latin-1 characters, since a 0 byte ends the text.
	 */
	public static byte[] encode(String text, String charset) {
		if (!"UTF-16-Taiwan".equals(charset)) {
			return text.getBytes(StandardCharsets.ISO_8859_1);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (char c : text.toCharArray()) {
			out.write(c < 0x100 ? 0x20 : c >> 8);
			out.write(c & 0xFF);
		}
		return out.toByteArray();
	}
}
