/*
 * Parses a genre feed stream into a GenresDanceTunesResult.
 */
package nl.velrevan.android.ndt.demo.xml.genres.dancetunes;

import java.io.InputStream;

public interface GenresDanceTunesResultParser {
	GenresDanceTunesResult parse(InputStream inputStream);
}
