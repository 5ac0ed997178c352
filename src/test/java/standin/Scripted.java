package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Test helper: each test boots the game through the host and reads what was recorded. */
@RunWith(RobolectricTestRunner.class)
public abstract class Scripted {
	protected Host host;

	@Before
	public void boot() throws Exception {
		host = new Host();
	}

	/** Runs script lines in the start's language. */
	protected void run(String... script) throws Exception {
		host.run(String.join("\n", script));
	}

	/** The recorded lines that start with the prefix, in order. */
	protected static List<String> lines(String prefix) {
		List<String> found = new ArrayList<String>();
		for (String line : Transcript.lines()) {
			if (line.startsWith(prefix)) {
				found.add(line);
			}
		}
		return found;
	}

	protected static void has(String line) {
		if (!Transcript.lines().contains(line)) {
			fail("missing: " + line + "\nrecorded:\n" + String.join("\n", Transcript.lines()));
		}
	}

	protected static void hasNo(String line) {
		if (Transcript.lines().contains(line)) {
			fail("unexpected: " + line);
		}
	}

	/** The last "return: " recorded. */
	protected static String returned() {
		List<String> returns = lines("return: ");
		return returns.isEmpty() ? null : returns.get(returns.size() - 1).substring("return: ".length());
	}

	protected static void returns(String expected) {
		assertEquals(expected, returned());
	}
}
