/* Stand-in for the in-app billing helper (Google Play Billing is a service that is not here). */
package lanvilia.google.util;

public class IabResult {
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;
	public static final int ERROR = 6;

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public boolean isCanceled() {
		return response == USER_CANCELED;
	}

	@Override
	public String toString() {
		return "IabResult(" + response + ", " + message + ")";
	}
}
