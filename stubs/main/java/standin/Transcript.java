/* Stand-in plumbing (not part of the game): the record of what the stand-ins receive and the host sees. */
package standin;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in plumbing, not part of the game: the record of what the stand-ins (engine, SDKs, server)
 * receive and what the host sees, one line each with its prefix ("engine <- ", "sdk: ", ...).
 * The start prints each line as it comes; tests read them back.
 */
public final class Transcript {
	public static volatile boolean echo = false;
	private static final List<String> lines = new ArrayList<String>();

	private Transcript() {
	}

	public static synchronized void add(String line) {
		lines.add(line);
		if (echo) {
			System.out.println(line);
		}
	}

	public static synchronized List<String> lines() {
		return new ArrayList<String>(lines);
	}

	public static synchronized void clear() {
		lines.clear();
	}

	/** An SDK stand-in was called: "sdk: Name.method(args)". */
	public static void sdk(String call, Object... args) {
		add("sdk: " + call + args(args));
	}

	public static String args(Object... args) {
		StringBuilder out = new StringBuilder("(");
		for (int i = 0; i < args.length; i++) {
			out.append(i == 0 ? "" : ", ").append(text(args[i]));
		}
		return out.append(")").toString();
	}

	/** Arrays and maps element by element (maps sorted by key), contexts by their class. */
	public static String text(Object value) {
		if (value instanceof Object[]) {
			List<String> items = new ArrayList<String>();
			for (Object item : (Object[]) value) {
				items.add(text(item));
			}
			return items.toString();
		}
		if (value instanceof byte[]) {
			return new String((byte[]) value, StandardCharsets.UTF_8);
		}
		if (value instanceof Map) {
			Map<String, String> sorted = new TreeMap<String, String>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				sorted.put(String.valueOf(entry.getKey()), text(entry.getValue()));
			}
			return sorted.toString();
		}
		if (value instanceof Context) {
			return value.getClass().getSimpleName();
		}
		if (value instanceof Throwable) {
			return value + " " + Arrays.toString(((Throwable) value).getStackTrace());
		}
		return String.valueOf(value);
	}
}
