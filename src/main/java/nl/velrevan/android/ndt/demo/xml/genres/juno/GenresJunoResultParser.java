/*
 * Contract for turning a genres XML stream into a GenresJunoResult.
 */
package nl.velrevan.android.ndt.demo.xml.genres.juno;

import java.io.InputStream;

public interface GenresJunoResultParser {

	public GenresJunoResult parse(InputStream is);

}
