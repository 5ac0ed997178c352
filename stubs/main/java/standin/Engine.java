/* Stand-in for the native engine (Unreal Engine 3), which is not part of this program. */
package standin;

/**
 * Stand-in for the native engine (Unreal Engine 3), which is not part of this program: it hears
 * the NativeCallback_ and WBNetlistener calls that UE3JavaApp hands it and records each with its
 * arguments as "engine <- call(args)". The start's script plays the engine's own calls.
 */
public final class Engine {
	private Engine() {
	}

	public static void receive(String call, Object... args) {
		Transcript.add("engine <- " + call + Transcript.args(args));
	}
}
