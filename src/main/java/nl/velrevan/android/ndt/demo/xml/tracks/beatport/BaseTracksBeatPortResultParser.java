/*
 * Holds the element and attribute names of the BeatPort tracks feed and the feed URL for its
 * parser implementations, such as SaxTracksBeatPortResultParser. The URL string is parsed once in
 * the constructor, and a malformed one is rethrown there as a RuntimeException.
 */
package nl.velrevan.android.ndt.demo.xml.tracks.beatport;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class BaseTracksBeatPortResultParser implements TracksBeatPortResultParser {

    // We don't use namespaces
    static final String DOCUMENT = "document";
    static final String RESULT = "result";
    public static final String TRACK = "track";
    public static final String NAME = "name";
    public static final String MIX_NAME = "mixName";
    public static final String PERFORMER = "performer";
    public static final String RELEASE = "release";
    public static final String LABEL = "label";
    public static final String GENRE = "genre";
    public static final String TRACK_NR = "trackNumber";
    public static final String TRACK_LENGTH = "trackLength";
    public static final String PRICE_EUR = "priceEUR";
    public static final String PRICE_GBP = "priceGBP";
    public static final String PRICE_USD = "priceUSD";
    public static final String DATE_ADDED = "dateAdded";
    public static final String DATE_RELEASED = "dateReleased";
    /**
     * Same text as NAME, so the element name alone cannot tell a release name from a track name;
     * the enclosing element has to.
     */
    public static final String RELEASE_NAME = "name";
    public static final String IMAGE = "image";
    // attributes
    public static final String ATTR_ID = "id";
    public static final String ATTR_WIDTH = "width";
    public static final String ATTR_HEIGHT = "height";
    public static final String ATTR_RELEASE_ID = "id";
    public static final String ATTR_GENRE_ID = "id";
    public static final String ATTR_PREVIEW_URL = "url";
    public static final String ATTR_URL = "url";
    public static final String ATTR_REF = "ref";

    final URL feedUrl;

    protected BaseTracksBeatPortResultParser(String feedUrl){
        try {
            this.feedUrl = new URL(feedUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }
}
