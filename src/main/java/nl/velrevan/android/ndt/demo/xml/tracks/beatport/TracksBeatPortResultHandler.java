/*
 * Turns a SAX event stream of track XML into a TracksBeatPortResult holding Track objects.
 * startDocument creates the result and a shared text buffer. startElement opens a new Track at
 * each track element and reads ids, URLs and image links from attributes, and characters gathers
 * element text into the buffer. endElement copies the trimmed text into the open Track, choosing
 * the field by element name and by flags that mark whether a label, genre or performer is open,
 * and then empties the buffer. Each track is added to the result when its closing tag arrives, and
 * getTracksBeatPortResult returns the result once the parse is finished.
 */
package nl.velrevan.android.ndt.demo.xml.tracks.beatport;

import android.util.Log;

import nl.velrevan.android.ndt.demo.NDTApplication;
import nl.velrevan.android.ndt.demo.xml.newrelease.beatport.NewReleasesBeatPortResultHandler;
import nl.velrevan.android.ndt.demo.xml.track.Track;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * All state lives in instance fields and is rebuilt by startDocument, so the result is meant to be
 * read only after the parser has finished the document.
 */
public class TracksBeatPortResultHandler extends DefaultHandler {
	
	private TracksBeatPortResult tracksResult = null;
	/**
	 * Holds the text of the element being closed. It is emptied at every closing tag but not at
	 * opening tags, so it can carry whitespace from before a nested start tag, which is why every
	 * read trims it.
	 */
	private StringBuilder builder = null;
	/**
	 * Stays set after its track closes, so the null check in endElement only filters out closing
	 * tags that come before the first track; enteredTrack is what marks a track as open.
	 */
	private Track currentTrack = null;
	private boolean enteredTrack = false;
	private boolean enteredPerformer = false;
	private boolean enteredLabel = false;
	private boolean enteredGenre = false;
	/**
	 * Set only for a performer whose ref attribute is exactly Artist, so only such a performer's
	 * name becomes the artist name.
	 */
	private boolean enteredArtistPerformer = false;
	
	/**
	 * True once the first closing name inside the current track has been stored as the title;
	 * later name elements then fall through to the label, genre or artist branches.
	 */
	private boolean trackNameSet = false;
	
	/**
	 * Returns null until startDocument has run.
	 */
	public TracksBeatPortResult getTracksBeatPortResult() {
		return this.tracksResult;
	}
	
	
	/**
	 * The parser may split one element's text over several calls, so the pieces are appended
	 * rather than assigned; builder must already exist, which startDocument ensures.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		
		// Collect the element text
		this.builder.append(ch, start, length);
	}


	public void endElement(String namespaceUri, String localName, String name) throws SAXException {
		super.endElement(namespaceUri, localName, name);
		
		// Closing tags before the first track are ignored, and their text is dropped below.
		if (this.currentTrack != null) {
		
			// The branches below form one else-if chain, so their order matters: a closing name is
			// tried as the title first, then as the label name, then as the genre name, then as
			// the artist name, and only the first match runs.
			if ((this.enteredTrack) && (localName.equalsIgnoreCase("track"))) {
				
				// End entry
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing TRACK element.");
	
				// Copy track
				this.tracksResult.add(this.currentTrack);
				// Clearing this keeps the branches below and in startElement from touching
				// currentTrack until the next track element opens.
				this.enteredTrack = false;
				
			}
			else if ((this.enteredTrack) &&  (localName.equalsIgnoreCase("dateReleased"))) {
	
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing DATE_RELEASED element.");
			
				this.currentTrack.setReleaseDate(this.builder.toString().trim());
			}
			else if ((this.enteredTrack) && (!this.trackNameSet) && (localName.equalsIgnoreCase("name"))) {

				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing NAME element.");
				
				this.currentTrack.setTitle(this.builder.toString().trim());
				this.trackNameSet = true;
			}
			else if ((this.enteredTrack) && (localName.equalsIgnoreCase("priceUSD"))) {
	
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing PRICE_USD element.");
			
				this.currentTrack.setPriceUSD(this.builder.toString().trim());
			}
			else if ((this.enteredTrack) && (localName.equalsIgnoreCase("priceEUR"))) {
	
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing PRICE_EUR element.");
			
				this.currentTrack.setPriceEUR(this.builder.toString().trim());
			}
			else if ((this.enteredTrack) && (localName.equalsIgnoreCase("priceGBP"))) {
	
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing PRICE_GBP element.");
			
				this.currentTrack.setPriceGBP(this.builder.toString().trim());
			}
			else if ((this.enteredTrack) && (localName.equalsIgnoreCase("trackNumber"))) {
	
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing TRACK_NR element.");
			
				// A text of 7 gives 7; empty or non-numeric text makes parseLong throw, and the
				// track number is set to -1.
				String trackNrStr = this.builder.toString().trim();
				long trackNr = -1;
				try {
					trackNr = Long.parseLong(trackNrStr);
				} catch (Exception e) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
						Log.d("NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Unable to parse trackNr " + trackNrStr);
				}
				this.currentTrack.setTrackNr(trackNr);
			}
			else if ((this.enteredTrack) && (localName.equalsIgnoreCase("trackLength"))) {
	
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing TRACK_LENGTH element.");
			
				this.currentTrack.setDuration(this.builder.toString().trim());
			}
			else if ((this.enteredTrack) && (localName.equalsIgnoreCase("performer"))) {
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d("NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing DATE_RELEASED element.");
				
				// Only the performer flag is cleared here; the artist flag is cleared when the
				// artist's name closes.
				this.enteredPerformer = false;
		
			}
			else if ((this.enteredTrack) && (localName.equalsIgnoreCase("mixName"))) {

				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing artist MIX_NAME element.");
				
				this.currentTrack.setVersion(this.builder.toString().trim());
			}
			else if ((this.enteredTrack) && (this.enteredLabel) && (localName.equalsIgnoreCase("name")))  {

				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing genre LABEL element.");
				
				// The label
				this.currentTrack.setLabelName(this.builder.toString().trim());
				// The label flag ends at the label's first name, so a second name inside the same
				// label is not stored as the label.
				this.enteredLabel = false;
			}
			else if ((this.enteredTrack) && (this.enteredGenre) && (localName.equalsIgnoreCase("genre"))) {

				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing genre GENRE element.");

				// Tested before the genre name branch. After the genre closes, later name elements
				// are no longer read as genre names.
				this.enteredGenre = false;
			}
			else if ((this.enteredTrack) && (this.enteredGenre) && (localName.equalsIgnoreCase("name"))) {

				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing genre NAME element.");
				
				// The genre
				this.currentTrack.setGenreName(this.builder.toString().trim());
			}
			else if ((this.enteredTrack) && (this.enteredPerformer) && (this.enteredArtistPerformer) && (localName.equalsIgnoreCase("name"))) {
				
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing artist NAME element.");
				
				// With several Artist performers in one track, each overwrites the artist name, so
				// the last one wins.
				this.currentTrack.setArtistName(this.builder.toString().trim());
				this.enteredArtistPerformer = false;
			}
			
		}
		// Runs for every closing tag, inside a track or not, so one element's text never leaks
		// into the next element's value.
		this.builder.setLength(0);
	}
	
	
	public void startElement(String namespaceUri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(namespaceUri, localName, name, attributes);
		
		// Processing track only.
		// Starting a new TRACK.
		if (localName.equalsIgnoreCase("track")) {
			// Create a new track.
			this.currentTrack = new Track();
			
			// Set dummy attributes
			this.currentTrack.setLogoResourceId(NDTApplication.SHOP_ID_BEATPORT);
			this.currentTrack.setSizeInMb("1.441");
			this.currentTrack.setPreviewDurationSeconds(120);
				
			// Clear the states
			this.enteredTrack = true;
			// Every nested flag is reset at each track start, so a flag left open by the previous
			// track cannot route this track's names.
			this.enteredLabel = false;
			this.enteredGenre = false;
			this.enteredArtistPerformer = false;
			this.enteredPerformer = false;
			
			this.trackNameSet = false;
		}
		
		// Prepare the parsing of attributes.
		if (localName.equalsIgnoreCase("track")) {
			if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
				Log.d(this.getClass().getSimpleName(), "Processing TRACK (and id) element");
			
			// Pick up the id of the TRACK
			String trackIdStr = attributes.getValue("id");
			
			// getValue returns null when the id attribute is absent; parseLong then throws, as it
			// does for non-numeric text, and the id is set to -1.
			long trackId = -1;
			try {
				trackId = Long.parseLong(trackIdStr);
			} catch (Exception e) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
					Log.d("NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": "
								+ "Unable to parse trackId " + trackIdStr);
			}

			// And process it
			this.currentTrack.setTuneId(trackId);
			
			// Process preview URL.
			String previewURL = attributes.getValue("url");
			
			// And process it.
			this.currentTrack.setPreviewURL(previewURL);
		}

		// Processing LABEL only.
		// Starting a new LABEL.
		if ((this.enteredTrack) && (localName.equalsIgnoreCase("label"))) {
			
			if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
				Log.d(this.getClass().getSimpleName(), "Processing LABEL element");
			
			// And process it
			this.enteredLabel = true;
		}
		
		// Processing GENRE only.
		// Starting a new GENRE.
		if ((this.enteredTrack) && (localName.equalsIgnoreCase("genre"))) {
			// Process the attributes
			if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
				Log.d(this.getClass().getSimpleName(), "Processing GENRE (and id) element");
			
			// Pick up the id of the GENRE
			String genreIdStr = attributes.getValue("id");
			
			// As with the track id, a missing or non-numeric genre id leaves -1.
			long genreId = -1;
			try {
				genreId = Long.parseLong(genreIdStr);
			} catch (Exception e) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
					Log.d("NDTDemo", BaseTracksBeatPortResultParser.class.getSimpleName() + ": "
								+ "Unable to parse genreId " + genreIdStr);
			}

			// And process it
			this.currentTrack.setGenreId(genreId);
			
			// Processing entered genre.
			this.enteredGenre = true;
		}
		
		// Processing PERFORMER only.
		// Starting a new PERFORMER.
		if ((this.enteredTrack) && (localName.equalsIgnoreCase("performer"))) {
			if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
				Log.d(this.getClass().getSimpleName(), "Processing PERFORMER (and id) element");
			
			// Processing entered performer.
			this.enteredPerformer = true;
			
			// Pick up the ref of the PERFORMER
			String ref = attributes.getValue("ref");
			
			// This test is case-sensitive, unlike the element-name tests, which ignore case.
			if ("Artist".equals(ref)) {

				// Process the attributes
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d(this.getClass().getSimpleName(), "Processing Artist PERFORMER (and id) element");
				
				// Pick up the id of the ARTIST
				String artistIdStr = attributes.getValue("id");
				
				// Each Artist performer overwrites the artist id set by an earlier one in the same
				// track.
				long artistId = -1;
				try {
					artistId = Long.parseLong(artistIdStr);
				} catch (Exception e) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
						Log.d("NDTDemo", BaseTracksBeatPortResultParser.class.getSimpleName() + ": "
									+ "Unable to parse artistId " + artistIdStr);
				}

				// And process it
				this.currentTrack.setArtistId(artistId);
				
				// Processing artist.
				this.enteredArtistPerformer = true;
			}
		}
		
		// Processing IMAGE only.
		// Starting a new IMAGE.
		if ((this.enteredTrack) && (localName.equalsIgnoreCase("image"))) {
			if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
				Log.d(this.getClass().getSimpleName(), "Processing IMAGE (and url) element");
				
			// Pick up the IMAGE attributes.
			String width = attributes.getValue("width");
			String height = attributes.getValue("height");
			// Width, height and ref are compared as exact strings, so any other size or ref, or a
			// size written differently, sets neither thumbnail.
			String ref = attributes.getValue("ref");
			
			// Check 60x60 thumbnails.
			if (("60".equals(width)) && ("60".equals(height)) && ("release".equals(ref))) {

				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d(this.getClass().getSimpleName(), "Processing IMAGE (and url) element and its 60x60 and a track");
				
				// Process the image URL and update the track.
				String url = attributes.getValue("url");
				
				// And process it.
				this.currentTrack.setThumbUrl(url);
			}
			// Check 500x500 thumbnails.
			else if (("500".equals(width)) && ("500".equals(height)) && ("release".equals(ref))) {

				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d(this.getClass().getSimpleName(), "Processing IMAGE (and url) element and its 500x500 and a track");
				
				// Process the image URL and update the track.
				String url = attributes.getValue("url");
				
				// And process it.
				this.currentTrack.setLargeThumbUrl(url);
			}
		}
		
		// Processing TRACK_RELEASE only.
		// Starting a new TRACK_RELEASE.
		if ((this.enteredTrack) && (localName.equalsIgnoreCase("release"))) {
			
			// Pick up the id of the TRACK RELEASE
			String releaseIdStr = attributes.getValue("id");
			
			// A later release element inside the same track overwrites this id; a missing or
			// non-numeric id gives -1.
			long releaseId = -1;
			try {
				releaseId = Long.parseLong(releaseIdStr);
			} catch (Exception e) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
					Log.d("NDTDemo", BaseTracksBeatPortResultParser.class.getSimpleName() + ": "
								+ "Unable to parse releaseId " + releaseIdStr);
			}

			// And process it
			this.currentTrack.setReleaseId(releaseId);
		}
	}


	public void startDocument() throws SAXException {
		super.startDocument();
		// A new result and buffer per document: a handler reused for another parse starts empty,
		// and the earlier result is no longer returned.
		this.tracksResult = new TracksBeatPortResult();
		this.builder = new StringBuilder();
	}

}
