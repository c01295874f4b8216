package nl.velrevan.android.ndt.demo.xml.tracks.beatport;

import java.io.InputStream;

/**
 * Turns a tracks XML stream into a TracksBeatPortResult.
 */
public interface TracksBeatPortResultParser {
	
	/**
	 * Parses the incoming XML document containing tracks.
	 * 
	 * @param xmlInputStream	The incoming data stream.
	 * @return	A result containing the tracks.
	 */
	public TracksBeatPortResult parse(InputStream xmlInputStream);
}
