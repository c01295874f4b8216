/*
 * Contract for turning a tune listing stream into releases, grouped according to the given data
 * type.
 */
package nl.velrevan.android.ndt.demo.xml.newrelease.dancetunes;

import java.io.InputStream;

import nl.velrevan.android.ndt.demo.DataType;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleasesResult;

public interface NewReleasesDancetunesResultParser {

	NewReleasesResult parse(InputStream inputStream, DataType dataType);

}
