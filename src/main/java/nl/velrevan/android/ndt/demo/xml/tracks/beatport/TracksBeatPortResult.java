package nl.velrevan.android.ndt.demo.xml.tracks.beatport;

import java.util.ArrayList;
import java.util.List;

import nl.velrevan.android.ndt.demo.xml.track.Track;

/**
 * The tracks of a release as the BeatPort tracks feed gives them.
 */
public class TracksBeatPortResult {

	private List<Track> tracks = new ArrayList<Track>();

	public TracksBeatPortResult() {
	}

	public void add(Track track) {
		tracks.add(track);
	}

	/**
	 * This is the live list, not a copy, so changes made through it change this result.
	 */
	public List<Track> getTracks() {
		return tracks;
	}

}
