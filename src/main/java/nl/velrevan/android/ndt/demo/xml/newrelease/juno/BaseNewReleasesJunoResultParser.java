/*
 * Holds the XML element names of the juno new-releases feed and the feed URL for its parser
 * implementations, which supply parse themselves. SaxNewReleasesJunoResultParser is one such
 * implementation, built through NewReleasesJunoResultParserFactory. The constants have package
 * access, so only code in this package can match on them. The constructor turns the URL string
 * into a URL once, so a malformed string fails when the parser is created rather than when it
 * parses.
 */
package nl.velrevan.android.ndt.demo.xml.newrelease.juno;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class BaseNewReleasesJunoResultParser implements NewReleasesJunoResultParser {

    // We don't use namespaces
    final static String ARTIST_NAME = "artist";
    final static String ARTISTS = "artists";
    final static String AMOUNT = "amount";
    final static String BIT_RATE = "bit_rate";
    final static String BUNDLE_TITLE = "title";
    final static String BUNDLE_TRACK = "bundle_track";
    final static String BUNDLE_TRACKS = "bundle_tracks";
    final static String CATALOGUE_NR = "cat_no";
    final static String COUNTRY_CODE = "country_code";
    final static String COUNTRY_PRICE = "country_price";
    final static String COUNTRY_PRICES = "country_prices";
    final static String CURRENCY_CODE = "currency_code";
    final static String CURRENT_PAGE = "current_page";
    final static String FORMAT = "format";
    final static String FORMAT_PRICE = "format_price";
    final static String FORMAT_PRICES = "format_prices";
    final static String FORMAT_ID = "format_id";
    final static String FORMATTYPE_ID = "id";
    final static String FORMATS = "formats";
    final static String GENRE_ID = "genre_id";
    final static String INDIVIDUAL_SALE = "individual_sale";
    final static String LABEL = "label";
    /**
     * Constant names do not always match the tag text: NAME is the element type and FORMATTYPE_ID
     * is id.
     */
    final static String NAME = "type";
    final static String PAGINATION = "pagination";
    final static String PRODUCT_ID = "product_id";
    /**
     * A release is the element bundle, and the list of them is bundles.
     */
    final static String RELEASE = "bundle";
    final static String RELEASE_DATE = "release_date";
    final static String RESULT = "bundles";
    final static String TITLE_ID = "title_id";
    final static String TOTAL_PAGES = "total_pages";
    final static String TOTAL_RESULTS = "total_results";
    final static String TRACK_GENRE_ID = "track_genre_id";
    final static String TRACK_ID = "bundle_track_id";
    final static String TRACK_LENGTH = "track_length";
    final static String TRACK_MIX_ARTIST = "track_mix_artist";
    final static String TRACK_MIX_TITLE = "track_mix_title";
    final static String TRACK_TITLE = "track_title";

    final URL feedUrl;

    protected BaseNewReleasesJunoResultParser(String feedUrl){
        try {
            // A MalformedURLException is rethrown unchecked, so callers of the constructor need no
            // try block.
            this.feedUrl = new URL(feedUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }
}
