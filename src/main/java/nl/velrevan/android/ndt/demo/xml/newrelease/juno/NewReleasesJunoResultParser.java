package nl.velrevan.android.ndt.demo.xml.newrelease.juno;

import java.io.InputStream;

import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleasesResult;

/**
 * Unlike the dancetunes parser, parsing here takes no DataType.
 */
public interface NewReleasesJunoResultParser {

  /**
   * Parse the result from the InputStream
   * @param is The InputStream
   * @return The result as an object
   */
  public NewReleasesResult parse(final InputStream is);

}
