/*
 * Groups the state of one tracks request in mutable fields with plain getters and setters and no
 * checks on what is stored. A new instance has no session id, no release and no request, and all
 * three shop error flags are false.
 */
package nl.velrevan.android.ndt.demo;

import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;

import org.apache.http.client.methods.HttpGet;

/** 
 * POJO holding the state of a tracks request: the danceTunes session id, the release,
 * the per-shop error flags for beatport, danceTunes and junodownload and the {@link HttpGet} in use
 *
 */
public class TracksRequestData {

	/**
	 * Null until a caller sets it.
	 */
	private String danceTunesSessionId;
	private NewReleaseData release;
	/**
	 * Each shop has its own flag, so recording a failure for one shop leaves the others' flags
	 * unchanged. Only a setter clears a flag again.
	 */
	private boolean errorLoadingBeatPort;
	private boolean errorLoadingDanceTunes;
	private boolean errorLoadingJuno;	
	/**
	 * Holds the HttpGet object in use for this request. It is null until set, so callers must
	 * check for null before using it.
	 */
	private HttpGet tracksGet;
	
	/**
	 * These assignments match Java's field defaults; they only make the starting state explicit.
	 */
	public TracksRequestData() {
		this.danceTunesSessionId = null;
		this.release = null;
		this.errorLoadingBeatPort = false;
		this.errorLoadingDanceTunes = false;
		this.errorLoadingJuno = false;
		this.tracksGet = null;
	}

	public String getDanceTunesSessionId() {
		return danceTunesSessionId;
	}

	public void setDanceTunesSessionId(String danceTunesSessionId) {
		this.danceTunesSessionId = danceTunesSessionId;
	}

	public NewReleaseData getRelease() {
		return release;
	}

	public void setRelease(NewReleaseData release) {
		this.release = release;
	}

	public boolean isErrorLoadingBeatPort() {
		return errorLoadingBeatPort;
	}

	public void setErrorLoadingBeatPort(boolean errorLoadingBeatPort) {
		this.errorLoadingBeatPort = errorLoadingBeatPort;
	}

	public boolean isErrorLoadingDanceTunes() {
		return errorLoadingDanceTunes;
	}

	public void setErrorLoadingDanceTunes(boolean errorLoadingDanceTunes) {
		this.errorLoadingDanceTunes = errorLoadingDanceTunes;
	}

	public boolean isErrorLoadingJuno() {
		return errorLoadingJuno;
	}

	public void setErrorLoadingJuno(boolean errorLoadingJuno) {
		this.errorLoadingJuno = errorLoadingJuno;
	}

	public HttpGet getTracksGet() {
		return tracksGet;
	}

	public void setTracksGet(HttpGet tracksGet) {
		this.tracksGet = tracksGet;
	}
	
}
