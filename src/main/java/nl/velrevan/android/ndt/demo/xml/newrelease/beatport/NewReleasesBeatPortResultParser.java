/*
 * Contract for turning a BeatPort release feed stream into a NewReleasesResult for the given data
 * type.
 */
package nl.velrevan.android.ndt.demo.xml.newrelease.beatport;

import java.io.InputStream;

import nl.velrevan.android.ndt.demo.DataType;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleasesResult;

public interface NewReleasesBeatPortResultParser {
    NewReleasesResult parse(InputStream inputStream, final DataType dataType);

}
