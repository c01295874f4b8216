/*
 * Shares the element names of the Dancetunes release feed, and a parsed feed URL, with the
 * concrete parsers of that feed. The names are package-private, so classes in this package can
 * compare parsed tags with them.
 */
package nl.velrevan.android.ndt.demo.xml.newrelease.dancetunes;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class BaseNewReleasesDancetunesResultParser implements NewReleasesDancetunesResultParser {

	static final String NEW_RELEASES = "new_releases";
	
	static final String SEARCH_RESULT = "searchresult";
	static final String TUNE = "tune";
	static final String SEARCH_INFO = "search_info";
	
	/**
	 * Names of the values nested under each tune; any change here must keep the feed's own
	 * spelling exactly.
	 */
	static final String TUNE_ID = "tun_id";
	static final String PREVIEW_DURATION_SEC = "preview_duration_sec";
	static final String RELEASE_DATE = "release_date";
	static final String LAB_ID = "lab_id";
	static final String LAB_NAME = "lab_name";
	static final String ALB_ID = "alb_id";
	static final String ALB_NAME = "alb_name";
	static final String TITLE = "title";
	static final String VERSION = "version";
	static final String SGE_NAME = "sge_name";
	static final String DURATION = "duration";
	static final String BITRATE = "bitrate";
	static final String IND_MIX = "ind_mix";
	static final String ART_ID = "art_id";
	static final String ART_NAME = "art_name";
	static final String SIZE_MB = "size_mb";
	static final String DATE_ADDED = "date_added";
	static final String SGE_ID = "sge_id";
	static final String CHART = "chart";
	
	final URL feedUrl;

	protected BaseNewReleasesDancetunesResultParser(final String feedUrl) {
		try {
			this.feedUrl = new URL(feedUrl);
		} catch (final MalformedURLException e) {

			// A malformed URL is rethrown unchecked, so construction fails at once and no parser
			// ever exists without a feed URL.
			throw new RuntimeException(e);
		}

	}

}
