/*
 * Parses a genre feed stream into a GenresBeatPortResult.
 */
package nl.velrevan.android.ndt.demo.xml.genres.beatport;

import java.io.InputStream;

public interface GenresBeatPortResultParser {
	GenresBeatPortResult parse(InputStream inputStream);
}
