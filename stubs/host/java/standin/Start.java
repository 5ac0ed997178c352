/* The start: the launcher's entry point, run through Maven and Robolectric. */
package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: boots the game under Robolectric and plays the engine's script named by the setting
 * "script", printing every recorded line as it comes (see Host). Run through Maven, which brings up
 * Robolectric: mvn test -Dtest=Start -Dscript=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Transcript.echo = true;
		Host.runFile(System.getProperty("script"));
	}
}
