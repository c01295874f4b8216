package nl.velrevan.android.ndt.demo.xml.apiauth;

/**
 * The answer of the session service: a session id and how many minutes it stays valid, or an
 * error message.
 */
public class ApiAuthResult {

	private String sessionId;
	/**
	 * -1 until an answer sets validMinutes, so -1 means it was not given. The id and error stay
	 * null when absent.
	 */
	private long sessionValidMinutes = -1;
	private String errorMessage;

	public ApiAuthResult() {
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public long getSessionValidMinutes() {
		return sessionValidMinutes;
	}

	public void setSessionValidMinutes(long sessionValidMinutes) {
		this.sessionValidMinutes = sessionValidMinutes;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
