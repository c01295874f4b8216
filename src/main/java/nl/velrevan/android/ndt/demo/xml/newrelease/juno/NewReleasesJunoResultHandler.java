/*
 * Builds a NewReleasesResult from a SAX stream of bundle (release) elements, each with release
 * fields, formats, prices, artists and a list of bundle_track elements. startDocument creates the
 * result and the text buffer, characters gathers element text, startElement opens a new release,
 * track or format and raises the flags for the section being entered, and endElement stores the
 * gathered text according to the element name and the flags that are set. A track is finished and
 * added to its release when its bundle_track closes, and the release is added to the result when
 * its bundle closes. Fields of the release are copied into each track at that point, so they must
 * appear in the stream before the tracks.
 */
package nl.velrevan.android.ndt.demo.xml.newrelease.juno;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import nl.velrevan.android.ndt.demo.NDTApplication;
import nl.velrevan.android.ndt.demo.xml.format.ReleaseFormat;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleasesResult;
import nl.velrevan.android.ndt.demo.xml.newrelease.dancetunes.NewReleasesDancetunesResultHandler;
import nl.velrevan.android.ndt.demo.xml.track.Track;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The nesting is tracked with boolean flags, not a stack, so an element name that occurs at
 * several levels (format_prices, format_id, amount, currency_code) is read according to which
 * flags are set when it closes. One instance handles one parse at a time, because all parsing
 * state lives in fields.
 */
public class NewReleasesJunoResultHandler extends DefaultHandler {
	private NewReleasesResult newReleasesResult=null;		// result returned from handler, as a bean
	private StringBuilder builder=null;						// buffer used to build strings from chunks
	
	// State during parsing
	private NewReleaseData currentNewRelease = null;		// the current new release being parsed
	private String currentCurrencyCode = null;
	private Track currentTrack = null;						// keeps track of current track
	private ReleaseFormat currentFormat = null;				// the current format of the release/track being parsed
	/**
	 * Last release-level format_id that was parsed, starting at -1; the amount that closes after
	 * it is stored under the currency this id selects.
	 */
	private long currentPriceFormatId = -1;
	/**
	 * Same as the field above, but for the format_prices of a track, and also used to look up that
	 * format's bit rate and type in the current release.
	 */
	private long currentTrackPriceFormatId = -1;
	
	// State during parsing
	private boolean enteredRelease = false;					// currently in release element
	private boolean enteredTracks = false;					// currently in releases tracks element
	private boolean enteredTrack = false;					// currently in release track element
	private boolean enteredArtists = false;					// currently in artists element
	private boolean enteredCountryPrices = false;			// currently in country prices element
	private boolean enteredFormatPrices = false;			// currently in format prices element
	private boolean enteredFormats = false;					// currently in formats element
	private boolean enteredFormat = false;					// currently in format element

	/**
	 * Return result of parsing.
	 *
	 * This can be an empty new releases result in case the handler is unable to parse the data.
	 *
	 * @return The returned NewReleasesResult after parsing.
	 */
	public NewReleasesResult getNewReleasesResult() { return this.newReleasesResult;
	}
	
	/**
	 * A parser may deliver the text of one element in several chunks, so the chunks are appended
	 * here and the buffer is emptied only at the end of endElement; the text read at each closing
	 * tag therefore includes everything since the previous closing tag, which is why every read
	 * trims it.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);	
		builder.append(ch, start, length);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// The bundles check is chained with else to the bundle check only; the checks below are
		// independent ifs, so one start tag could raise several flags if its name matched more
		// than one of them.
		if(localName.equalsIgnoreCase("bundles")) {
			// root element, nothing to set up
		} else if(localName.equalsIgnoreCase("bundle")) {
			// Start a new release
			this.currentNewRelease = new NewReleaseData();
			// Every release and every track built here is tagged with the same shop id constant as
			// its logo resource id.
			this.currentNewRelease.setLogoResourceId(NDTApplication.SHOP_ID_JUNO);

			this.enteredRelease = true;
			// Cleared at each new bundle so a tracks flag from the previous release does not carry
			// over.
			this.enteredTracks = false;
		}
		if(localName.equalsIgnoreCase("bundle_tracks")) {
			this.enteredTracks = true;
		}
		if(localName.equalsIgnoreCase("bundle_track")) {
			// start a new track
			this.currentTrack = new Track();
			// A new Track replaces the previous one; the previous track was already added to its
			// release when its bundle_track closed.
			this.currentTrack.setLogoResourceId(NDTApplication.SHOP_ID_JUNO);

			this.enteredTrack = true;
		}
		// These section flags are only raised inside a release. format_prices raises the same flag
		// at release and at track level; endElement tells the two apart with enteredTrack.
		if(enteredRelease && localName.equalsIgnoreCase("artists")) {
			this.enteredArtists = true;
		}
		if(enteredRelease && localName.equalsIgnoreCase("format_prices")) {
			this.enteredFormatPrices = true;
		}
		if(enteredRelease && localName.equalsIgnoreCase("country_prices")) {
			this.enteredCountryPrices = true;
		}
		if(enteredRelease && localName.equalsIgnoreCase("formats")) {
			this.enteredFormats = true;
		}
		// A format element is only taken as a release format inside formats inside a bundle, so
		// format elements elsewhere create no ReleaseFormat.
		if(enteredRelease && enteredFormats && localName.equalsIgnoreCase("format")) {
			currentFormat = new ReleaseFormat();
			this.enteredFormat = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		// End tags before the first <bundle> opens are ignored, and their text is dropped, since
		// there is no release to fill yet. That includes a <total_results> that comes before any
		// bundle.
		if(currentNewRelease == null) {
			// currentNewRelease is never set back to null, so this guard applies only before the
			// first bundle opens; after that, elements outside any bundle reach the branches
			// below, where most require enteredRelease.
			builder.setLength(0);
			return;
		}

		// </bundle> : end of release
		if(enteredRelease && localName.equalsIgnoreCase("bundle")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing RELEASE element.");
			// The release is added only here, after all its tracks have been added at their
			// closing bundle_track tags; clearing enteredRelease makes later release-level
			// elements outside a bundle fall through every branch that requires it.
			this.newReleasesResult.add(currentNewRelease);
			this.enteredRelease = false;
		}
		// <title_id> : release id
		else if(enteredRelease && localName.equalsIgnoreCase("title_id")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing TITLE_ID element.");
			
			String releaseIdStr = builder.toString().trim();
			long releaseId = -1;
			try {
				releaseId = Long.parseLong(releaseIdStr);
			} catch(Exception e) {
				if(NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Unable to parse release id "+releaseIdStr);
			}
			
			// A missing or non-numeric id leaves the release id at -1.
			currentNewRelease.setReleaseId(releaseId);
		}
		// <product_id> : product id, also used [in part] as the artist id in the generic release/track model
		else if(enteredRelease && localName.equalsIgnoreCase("product_id")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing PRODUCT_ID element.");
			
			String productIdStr = builder.toString().trim();
			long productId = -1;
			try {
				productId = Long.parseLong(productIdStr);
			} catch(Exception e) {
				if(NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Unable to parse product id "+productIdStr);
			}
			// Set the product id temporarily as the artist id so we can pick it up again when we start the track later (track doesn't have a product id)
			if(productIdStr.length() < 2) productIdStr = "0"+productIdStr;
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": Setting productId (in artistId) to "+productId);
			// The artist id field carries the numeric product id so tracks can pick it up later.
			// The text form is padded to two digits for the image URLs only: "7" becomes "07" in
			// the URLs while the artist id is 7. If parsing fails the artist id is -1 while the
			// URLs still use the raw text. The URLs also use the release id set so far, so
			// title_id has to close before product_id.
			currentNewRelease.setArtistId(productId);
			

			// Thumbnail image
			currentNewRelease.setThumbUrl("http://images.juno.co.uk/75/CS"+currentNewRelease.getReleaseId()+"-"+productIdStr+"A-TN.jpg");

			// Full size image
			currentNewRelease.setLargeThumbUrl("http://images.juno.co.uk/full/CS"+currentNewRelease.getReleaseId()+"-"+productIdStr+"A-BIG.jpg");
		}
		// <title>
		else if(enteredRelease && localName.equalsIgnoreCase("title")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing TITLE element.");
			currentNewRelease.setTitle(builder.toString().trim());
		}
		// </formats> : get ready to process a new release format
		else if(enteredRelease && enteredFormats && localName.equalsIgnoreCase("formats")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing release FORMATS element.");
			// Closing formats stops format and its child ids, bit rates and types from being read
			// as release formats.
			this.enteredFormats = false;
		}
		// </format>
		else if(enteredRelease && enteredFormats && enteredFormat && localName.equalsIgnoreCase("format")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing release FORMAT element.");
			// Add the format to the current release's collection of formats
			this.currentNewRelease.addFormat(this.currentFormat);
			this.enteredFormat = false;
	
		}
		// <format><id> : format ID
		else if(enteredRelease && enteredFormats && enteredFormat && localName.equalsIgnoreCase("id")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing release FORMATTYPE_ID element.");
			
			String formatIdStr = builder.toString().trim();
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)  Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Setting FORMATTYPE_ID type  = "+formatIdStr);

			long formatId = -1L;
			try {
				formatId = Long.parseLong(formatIdStr);
			} catch(Exception e) {
				if(NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo",NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Unable to parse format id "+formatIdStr);
			}

			// Parse failure stores -1 as the format id.
			this.currentFormat.setFormatId(formatId);
		}
		// <format><bit_rate> : format bit rate
		else if(enteredRelease && enteredFormats && enteredFormat && localName.equalsIgnoreCase("bit_rate")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing release BIT_RATE element.");
			
			String bitRateStr = builder.toString().trim();
			long bitRate = -1;
			try {
				bitRate = Long.parseLong(bitRateStr);
			} catch(Exception e) {
				if(NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Unable to parse bitrate str "+bitRateStr);
			}
			// A missing or non-numeric bit rate stays -1, which the track price text later treats
			// as having no bit rate.
			this.currentFormat.setBitRate(bitRate);
		}
		// <format><type> : format type, stored as the format name
		else if(enteredRelease && enteredFormats && enteredFormat && localName.equalsIgnoreCase("type")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing release format NAME (type) element.");
			this.currentFormat.setName(builder.toString().trim());
		}
		// </country_prices> : the prices that follow are format prices again
		else if(enteredRelease && enteredCountryPrices && localName.equalsIgnoreCase("country_prices")) {
			// While enteredCountryPrices is set, the format_id, currency_code and amount branches
			// below are skipped at both release and track level, so only format_prices values are
			// used.
			this.enteredCountryPrices = false;
		}
		// </format_prices> : closing release format_prices element
		else if(enteredRelease && enteredFormatPrices && !enteredTrack && localName.equalsIgnoreCase("format_prices")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing release format prices FORMAT_PRICES element.");
			// The !enteredTrack test keeps this branch for the release-level format_prices; the
			// track-level closing tag is handled further down.
			enteredFormatPrices = false;
		}
		// <format_prices><format_id> : closing action in release format_prices element, by format_id of format currently in transaction
		else if(enteredRelease && enteredFormatPrices && !enteredCountryPrices && !enteredTrack && localName.equalsIgnoreCase("format_id")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing release format prices FORMAT_ID element.");
			String currentPriceFormatIdStr = builder.toString().trim();
			try {
				// If parsing fails the field keeps the id from the previous format_id, or -1 if
				// none was parsed yet.
				currentPriceFormatId = Long.parseLong(currentPriceFormatIdStr);
			} catch(Exception e) {
				if(NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Unable to parse currentPriceFormatId "+currentPriceFormatIdStr);
			}
		}
		// <format_prices><currency_code> : currency of prices
		else if(enteredRelease && enteredFormatPrices && !enteredCountryPrices && !enteredTrack && localName.equalsIgnoreCase("currency_code")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing release format prices CURRENCY_CODE element.");
			this.currentCurrencyCode = builder.toString().trim();
		}
		// <format_prices><amount> : closing action in release format_prices element, by format_id of format currently in transaction
		else if(enteredRelease && enteredFormatPrices && !enteredCountryPrices && !enteredTrack && localName.equalsIgnoreCase("amount")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing release format prices AMOUNT element.");
			String amount = builder.toString().trim();
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"current format id = " + this.currentPriceFormatId);
			// The raw amount text is stored, without a currency sign: format id 1 sets the USD
			// price, 2 the EUR price, 3 the GBP price, and any other id is only logged. For
			// example format_id 2 followed by amount "9.99" sets the EUR price to "9.99".
			if(this.currentPriceFormatId==1L) this.currentNewRelease.setPriceUSD(amount);
			else if(this.currentPriceFormatId==2L) this.currentNewRelease.setPriceEUR(amount);
			else if(this.currentPriceFormatId==3L) this.currentNewRelease.setPriceGBP(amount);
			else if(NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Skipping release format_prices amount (format id not in 1,2,3): format_id " + this.currentPriceFormatId + ", amount = " + amount);
		}
		
		
		// <bundle_track><format_prices>  (under our new release <bundle>'s track <bundle_track>)
		else if(enteredTrack && enteredFormatPrices && localName.equalsIgnoreCase("format_prices")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing track format prices FORMAT_PRICES element.");
			// Closing the track's format_prices clears the shared flag, so a later format_prices
			// at release level must raise it again.
			this.enteredFormatPrices = false;
		}
		// <bundle_track><format_prices><currency_code>
		else if(enteredTrack && enteredFormatPrices && !enteredCountryPrices && localName.equalsIgnoreCase("currency_code")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing track format prices CURRENCY_CODE element.");
			// The code is stored in a field only; the currency actually used for a track price
			// comes from the format id.
			this.currentCurrencyCode = builder.toString().trim();
		}
		// <bundle_track><format_prices><format_id>
		else if(enteredTrack && enteredFormatPrices && !enteredCountryPrices && localName.equalsIgnoreCase("format_id")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing track FORMAT_ID element.");
			String currentTrackPriceFormatIdStr = builder.toString().trim();
			try {
				// If parsing fails the field keeps the id from the previous track format_id, or -1
				// initially.
				currentTrackPriceFormatId = Long.parseLong(currentTrackPriceFormatIdStr);
			} catch(Exception e) {
				if(NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Unable to parse currentTrackPriceFormatId "+currentTrackPriceFormatIdStr);
			}
		}
		// <bundle_track><format_prices><amount> : closing action in release format_prices element, by format_id of format currently in transaction
		else if(enteredTrack && enteredFormatPrices && !enteredCountryPrices && localName.equalsIgnoreCase("amount")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing track format prices AMOUNT element.");
			String amount = builder.toString().trim();
			
			long currentTrackFormatBitRate = this.currentNewRelease.getFormatBitRate(currentTrackPriceFormatId);
			String currentTrackFormatType = this.currentNewRelease.getFormatType(currentTrackPriceFormatId);
			// The bit rate is put in front of the type only when the format has one: bit rate 320
			// with type "MP3" gives "320MP3", while bit rate -1 gives just "MP3".
			String bitRateFormatText =  currentTrackFormatBitRate==-1? currentTrackFormatType : currentTrackFormatBitRate+currentTrackFormatType; 
			
			// amount is a String, so the char is concatenated as text, not added as a number. With
			// format id 1, amount "1.49" and the text "320MP3" the USD price becomes
			// "$1.49(320MP3)"; ids 2 and 3 use the euro and pound signs instead.
			if(currentTrackPriceFormatId==1L) this.currentTrack.setPriceUSD('$'+amount+"("+bitRateFormatText+")");
			else if(currentTrackPriceFormatId==2L) this.currentTrack.setPriceEUR('\u20ac'+amount+"("+bitRateFormatText+")");
			else if(currentTrackPriceFormatId==3L) this.currentTrack.setPriceGBP('\u00a3'+amount+"("+bitRateFormatText+")");
			else if(NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Skipping track format_prices amount (not usd, eur or gbp) "+amount);
		}
		// <label>
		else if(enteredRelease && localName.equalsIgnoreCase("label")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing LABEL element.");
			String labelStr = builder.toString().trim();
			// A closing label anywhere inside the release, including inside a track, sets the
			// release's label name, because no track branch above matches that name.
			currentNewRelease.setLabelName(labelStr);
		}
		// <release_date>
		else if(enteredRelease && localName.equalsIgnoreCase("release_date")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing RELEASE_DATE element.");
			
			// Parse date str to set 'releasedDateDate' time
			String releaseDateStr = builder.toString().trim();
			long releaseDateSec = -1;
			try {
				// The value is read as whole seconds since the epoch; if parsing fails it stays
				// -1.
				releaseDateSec = Long.parseLong(releaseDateStr);
			} catch(Exception e) {
				if(NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Unable to parse releaseDateStr "+releaseDateStr);
			}
			if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Parsed releaseDateStr in sec "+releaseDateStr);

			// time in sec to time in ms
			Date dateObj = new Date(releaseDateSec * 1000L);
			// Seconds are scaled to milliseconds for Date, for example 86400 becomes 86400000.
			currentNewRelease.setReleasedDateDate(dateObj);

			if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Date from releaseDateStr in sec "+dateObj);

			// UI functionality: set 'released' date as used in the UI
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The display string is formatted in the device's default time zone, so the day shown
			// can differ from the day in UTC.
			currentNewRelease.setReleasedDate(sdf.format(dateObj));
		}
		// </bundle_tracks> : end of the release's tracks
		else if(enteredRelease && localName.equalsIgnoreCase("bundle_tracks")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing BUNDLE_TRACKS element.");
			// Only enteredTracks is cleared here; enteredTrack is cleared when each bundle_track
			// closes.
			this.enteredTracks = false;
		}
		// </artists>
		else if(enteredRelease && enteredArtists && localName.equalsIgnoreCase("artists")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing artist ARTISTS element.");
			
			// Once artists has closed, artist elements no longer add names to the release.
			this.enteredArtists = false;
		}
		// <artists><artist> : name of artist
		else if(enteredRelease && enteredArtists && localName.equalsIgnoreCase("artist")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing artist ARTIST_NAME element.");
			// Names build up on the release in document order; each track later receives all of
			// them.
			currentNewRelease.addArtistName(builder.toString().trim());
		}
		// </bundle_track> : finish the current track
		else if(enteredTracks && enteredTrack && localName.equalsIgnoreCase("bundle_track")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing BUNDLE_TRACK element.");
			
			// Fit the artists to the track
			StringBuffer artists = new StringBuffer();
			for(String artist : currentNewRelease.getArtistNames()) {
				if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing artist names for track: "+artist);
				if(artists.toString().length() > 0) artists.append(", ");
				artists.append(artist);
			}
			currentTrack.setArtistName(artists.toString());
			// The artist id holds the product id that was stored on the release when product_id
			// closed.
			currentTrack.setArtistId(currentNewRelease.getArtistId());

			// Fit the images etc, from parent entity 'release' sections
			currentTrack.setThumbUrl(currentNewRelease.getThumbUrl());
			currentTrack.setLargeThumbUrl(currentNewRelease.getLargeThumbUrl());
			currentTrack.setLabelName(currentNewRelease.getLabelName());
			// These release fields are copied as they stand at this moment, so a label, release
			// date, title or image that closes after the track is not copied into it.
			currentTrack.setReleaseDate(currentNewRelease.getReleasedDate());
			
			// Fit the release title and releaseId, from parent release 
			currentTrack.setReleaseTitle(currentNewRelease.getTitle());
			currentTrack.setReleaseId(currentNewRelease.getReleaseId());

			// Audio preview
			String productIdStr = String.valueOf(currentNewRelease.getArtistId()); // artist id contains product id
			
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": productIdStr = "+productIdStr );
			// pad to at least 2 digits
			if(productIdStr != null && productIdStr.length()<2) productIdStr = "0"+productIdStr;
			else if(productIdStr == null) productIdStr = "02"; // safety
			
			String trackIdStr = String.valueOf(currentTrack.getTuneId());
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": trackIdStr = "+trackIdStr );
			
			// Track ids under two characters are padded the same way, for example 7 becomes "07".
			if(trackIdStr != null && trackIdStr.length()<2) trackIdStr = "0"+trackIdStr;
			else if(trackIdStr == null) trackIdStr = "01"; // safety
			
			// generate a preview url 
			String previewURL = "http://mp3.juno.co.uk/MP3/SF"+currentTrack.getReleaseId() + "-" + productIdStr + "-01-" +
						trackIdStr + ".mp3";
			
			// The preview file name joins the release id, the padded product id, a fixed 01 and
			// the padded track id with hyphens; release 123, product 5 and track 7 give the part
			// 123-05-01-07.
			currentTrack.setPreviewURL(previewURL);
			
			// The finished track joins its release here, and the release joins the result only
			// when its bundle closes.
			this.currentNewRelease.add(currentTrack);

			this.enteredTrack = false;
		}
		// Track ID
		else if(enteredTracks && enteredTrack && localName.equalsIgnoreCase("bundle_track_id")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing TRACK_ID element.");
			
			String tuneIdStr = builder.toString().trim();
			long tuneId = -1;
			try {
				tuneId = Long.parseLong(tuneIdStr);
			} catch(Exception e) {
				if(NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Unable to parse tune id "+tuneIdStr);
			}
			
			// A missing or non-numeric track id leaves -1, which String.valueOf above turns into
			// "-1" in the preview URL.
			currentTrack.setTuneId(tuneId);
		}
		// Track title
		else if(enteredTracks && enteredTrack && localName.equalsIgnoreCase("track_title")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing TRACK_TITLE element.");
			currentTrack.setTitle(builder.toString().trim());
		}
		// Track version
		else if(enteredTracks && enteredTrack && localName.equalsIgnoreCase("track_mix_title")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing TRACK_MIX_TITLE element.");
			currentTrack.setVersion(builder.toString().trim());
		}
		// Genre Id
		else if(enteredTracks && enteredTrack && localName.equalsIgnoreCase("track_genre_id")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing TRACK_GENRE_ID element.");
			
			String genreIdStr = builder.toString().trim();
			long genreId = -1;
			try {
				genreId = Long.parseLong(genreIdStr);
			} catch(Exception e) {
				if(NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Unable to parse genre id "+genreIdStr);
			}

			// Parse failure stores -1 as the genre id.
			currentTrack.setGenreId(genreId);
		}
		// Duration
		else if(enteredTracks && enteredTrack && localName.equalsIgnoreCase("track_length")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing TRACK_LENGTH element.");
			String lengthStr = builder.toString().trim();
			long length = -1;
			try {
				length = Long.parseLong(lengthStr);
			} catch(Exception e) {
				if(NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Unable to parse length "+lengthStr);
			}

			// length / 60L is already integer division, so Math.floor receives a whole number: 245
			// seconds gives 4 minutes and 5 seconds.
			long minutes = (long)Math.floor(length / 60L);
			long seconds = length % 60;
			// Both parts are zero-padded to two digits, so 245 seconds becomes "04:05".
			currentTrack.setDuration(String.format("%02d:%02d", minutes, seconds));
			
		}
		// <total_results> : total nr of matching available releases
		else if(localName.equalsIgnoreCase("total_results")) {
			if(NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Processing closing TOTAL_RESULTS element.");
			
			String countStr = builder.toString().trim();
			long count = -1;
			try {
				count = Long.parseLong(countStr);
			} catch(Exception e) {
				if(NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.d("NDTDemo",NewReleasesJunoResultHandler.class.getSimpleName()+": "+"Unable to parse total_results "+countStr);
			}
			
			// A non-numeric count is stored as -1.
			newReleasesResult.setTotalNrMatchingReleasesJuno(count);
		}
	
		// The buffer is emptied after every end tag, including ones no branch handled, so text
		// from one element does not run into the next one read.
		this.builder.setLength(0);
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A fresh result and buffer are made at the start of each document, so the handler can be
		// reused for another parse; characters and endElement rely on this having run first,
		// because both use the buffer.
		this.newReleasesResult = new NewReleasesResult();
		this.builder = new StringBuilder();
	}
}
