/*
 * SAX callbacks that turn a tune listing into a NewReleasesResult of releases, each holding its
 * tracks. startDocument must run first: it creates the result and the text buffer that characters
 * fills and endElement reads and clears. A tune start opens a new Track, closing child elements
 * copy trimmed text into it, and the closing tune decides which release the track joins. For
 * BROWSE and SEARCH, tracks are grouped by album id into an open release that goes into the result
 * when the album changes or the root element closes. For CHARTS each track becomes its own release
 * with a position.
 */
package nl.velrevan.android.ndt.demo.xml.newrelease.dancetunes;

import android.util.Log;

import nl.velrevan.android.ndt.demo.DataType;
import nl.velrevan.android.ndt.demo.NDTApplication;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleasesResult;
import nl.velrevan.android.ndt.demo.xml.track.Track;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewReleasesDancetunesResultHandler extends DefaultHandler {
	
	/**
	 * Selects the grouping rule and the root element that flushes the open release: BROWSE and
	 * SEARCH flush on their own root element, CHARTS makes one release per track, and any type
	 * other than CHARTS groups tracks by album id.
	 */
	private DataType 		dataType = null;
	
	/**
	 * Created fresh by startDocument, so it is null until parsing begins, and each parse run with
	 * this handler replaces the previous result.
	 */
	private NewReleasesResult newReleasesResult = null;
	
	/**
	 * Collects character data between end tags. Every endElement empties it, so the text read at a
	 * closing tag is only what arrived since the previous closing tag, which for a leaf element is
	 * its own content.
	 */
	private StringBuilder 	builder = null;
	
	/**
	 * The release that tracks are currently being grouped into. Outside CHARTS it is not in the
	 * result until the album changes or the root element closes.
	 */
	private NewReleaseData	currentNewRelease = null;
	
	/**
	 * Track handled by the previous kept closing tune. Its album id decides whether the next track
	 * continues the same release.
	 */
	private Track			previousTrack = null;
	
	/**
	 * Set at each tune start and never cleared, so field elements write into the most recently
	 * started tune. Null means no tune has started yet.
	 */
	private Track			currentTrack = null;
	
	/**
	 * True from a tune start until its closing tag; it gates only the tun_id element.
	 */
	private boolean 		enteredTrack = false;
	
	public NewReleasesDancetunesResultHandler(DataType dataType) {
		this.dataType = dataType;
	}
	
	/**
	 * Meaningful only after the parser has finished the document; before startDocument it returns
	 * null.
	 */
	public NewReleasesResult getNewReleasesResult() {
		return newReleasesResult;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one element's text in several chunks, so the text is appended rather
		// than assigned.
		builder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // Element names are matched on localName, ignoring case, here and in endElement.
        if (localName.equalsIgnoreCase("tune")) {
        	this.currentTrack = new Track();
        	// Every track gets the same shop logo id as the releases created for it.
        	this.currentTrack.setLogoResourceId(NDTApplication.SHOP_ID_DANCETUNES);
            enteredTrack = true;
        }

	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
        super.endElement(uri, localName, name);
        // End tags that come before the first tune are ignored, and their text is dropped. This
        // includes a closing root element when the document has no tunes.
        if (currentTrack == null) {
        	builder.setLength(0);
        	return;
        }
        
        // Closing root of a browse listing: the last open release is still outside the result, so
        // it is added here. Without this step the final album would be lost.
        if (dataType == DataType.BROWSE && localName.equalsIgnoreCase("new_releases")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing NEW_RELEASES element, adding to result");
    		if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"current # of releases = "+newReleasesResult.getNewReleases().size());
        	// This was the last track, close current release and add to result
        	newReleasesResult.add(currentNewRelease);
        } else
        if (dataType == DataType.SEARCH && localName.equalsIgnoreCase("searchresult")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing SEARCH_RESULT element, adding to result");
    		if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"current # of releases = "+newReleasesResult.getNewReleases().size());
        	// This was the last track, close current release and add to result
        	newReleasesResult.add(currentNewRelease);
        } else if (dataType == DataType.CHARTS && localName.equalsIgnoreCase("chart")) {
        	// Chart tracks are flushed one by one at their closing tune, so the open release here
        	// is the empty one left by the last chart track.
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing CHART element, adding to result");
        	// Chart releases were already added per track, nothing left to add
        } else if (localName.equalsIgnoreCase("tune")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing TUNE element.");
        	// A track is kept only if it has an artist name, a title and a parsed tune id.
        	// Otherwise it is dropped with a warning, and no release is created or changed for it.
        	if (currentTrack.getArtistName() != null && currentTrack.getTitle() != null && currentTrack.getTuneId() != -1) {
        		long trackAlbumId = currentTrack.getAlbumId();
        		// Fallbacks for tracks without album data: an album id of -1 (missing or
        		// unparsable) becomes the tune id, and an empty album name becomes the title. For
        		// example, a single with tune id 42 and title X forms release 42 named X.
        		if (trackAlbumId == -1) trackAlbumId = currentTrack.getTuneId();
        		String trackAlbumName = currentTrack.getAlbumName();
        		if (trackAlbumName == null || trackAlbumName.length() <= 0) trackAlbumName = currentTrack.getTitle();
            	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"trackAlbumId = "+trackAlbumId+", trackAlbumName = "+trackAlbumName);
    	        // True only for the first kept track, because afterwards the field always holds a
    	        // release (CHARTS replaces it with an empty one). Later tracks get their release
    	        // id and title set in the branches below.
    	        if (currentNewRelease == null) {
    	        	currentNewRelease = new NewReleaseData();
    	        	currentNewRelease.setReleaseId(trackAlbumId);
    	       		currentNewRelease.setTitle(trackAlbumName);
    	       		currentNewRelease.setLogoResourceId(NDTApplication.SHOP_ID_DANCETUNES);
    	        	currentTrack.setReleaseId(trackAlbumId);
    	        	currentTrack.setReleaseTitle(trackAlbumName);
    	        }
            	// First track: it serves as its own reference
            	if (previousTrack == null) {
            		previousTrack = currentTrack;
            	}
    	        if (dataType != DataType.CHARTS) {
	            	// Compares the raw album ids, not the fallback ids, so two consecutive tracks
	            	// without album data (both -1) join the same release. The first kept track
	            	// always matches here, because previousTrack was just set to it.
	            	if (currentTrack.getAlbumId() == previousTrack.getAlbumId()) {
		           		if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"albumId of currenttrack "+currentTrack.getAlbumId()+" == albumId prev track "+previousTrack.getAlbumId()+", so add to current release");
		            	// this track belongs to the current album
		            	currentTrack.setReleaseId(trackAlbumId);
		            	currentTrack.setReleaseTitle(trackAlbumName);
		            	currentNewRelease.add(currentTrack);
	            	} else {
        	           	// See if the album id of this track can be found in the result album list
	            		// If so, add this track to the album it is in, so tracks of an album
	            		// that was already added end up next to its other tracks. The open
	            		// release is not in the result yet, so it is checked first.
	            		NewReleaseData existingRelease = currentNewRelease.getReleaseId() == currentTrack.getAlbumId()
	            				? currentNewRelease : newReleasesResult.getNewReleaseWithAlbumId(currentTrack.getAlbumId());
	            		// The found release may be an earlier one that is already in the result,
	            		// so the track is added there out of document order. For example, albums
	            		// A, B, A give release A with the first and third tracks, while B stays
	            		// open.
	            		if (existingRelease != null) {
			           		if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"release with albumId of currenttrack "+currentTrack.getAlbumId()+" already exists, so add to that release");
		            		// An album with albumId of currentTrack.getAlbumId() already exists!
	            			// so, add this track to that album
		            		currentTrack.setReleaseId(trackAlbumId);
		            		currentTrack.setReleaseTitle(trackAlbumName);
	            			existingRelease.add(currentTrack);
	            		} else {
			           		if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"albumId of currenttrack "+currentTrack.getAlbumId()+" != albumId prev track "+previousTrack.getAlbumId()+", so new album, add current release to result, and start new release with the current track");
		            		// The album id of this track is NOT found in the album list, so
	            			// the album id is not yet in the list of albums, so create a new album
		    		       	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"current # of releases = "+newReleasesResult.getNewReleases().size());
		        	    	// The album changed and no release has it, so the open release goes
		        	    	// into the result before a new one is started from this track.
		        	    	newReleasesResult.add(currentNewRelease);
		                	currentNewRelease = new NewReleaseData();
		        	       	currentNewRelease.setReleaseId(trackAlbumId);
		        	       	currentNewRelease.setTitle(trackAlbumName);
		        	       	currentNewRelease.setLogoResourceId(NDTApplication.SHOP_ID_DANCETUNES);
		            		currentTrack.setReleaseId(trackAlbumId);
		            		currentTrack.setReleaseTitle(trackAlbumName);
		                	currentNewRelease.add(currentTrack);
	            		}
	            	}
    	        } else {
    	        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"charts, so each track is an album with 1 track");
    	        	// CHARTS branch: currentNewRelease is the empty release left by the previous
    	        	// chart track, or the one created above for the first kept track, so its id,
    	        	// title and logo are filled from this track.
    	        	currentTrack.setReleaseId(trackAlbumId);
    	        	currentTrack.setReleaseTitle(trackAlbumName);
    	        	currentNewRelease.setReleaseId(trackAlbumId);
    	       		currentNewRelease.setTitle(trackAlbumName);
    	       		currentNewRelease.setLogoResourceId(NDTApplication.SHOP_ID_DANCETUNES);
    	        	currentNewRelease.add(currentTrack);
    	        	// Charts: every track we get has to be added to a new album
    		       	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"current # of releases = "+newReleasesResult.getNewReleases().size());
	        	    newReleasesResult.add(currentNewRelease);
    	        	// Position is the result size read after the add, so the third kept chart
    	        	// track gets 3; dropped tracks take no position.
    	        	currentNewRelease.setPosition(newReleasesResult.getNewReleases().size());
	                // Leaves an empty release for the next chart track, so the creation block
	                // above is skipped from then on.
	                currentNewRelease = new NewReleaseData();
	            }
	            // We set this track to be the previous track so that on the next new track,
	            // this one serves as reference
	            previousTrack = currentTrack;
	            if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Added new track to a new current release = "+currentTrack);
        	} else if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) { Log.w("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"No track title, artist name or track id found, SKIPPING this track!"); }
        	// Cleared whether or not the track was kept, so a tun_id that comes after this closing
        	// tag is ignored.
        	enteredTrack = false;
        } else if (enteredTrack && localName.equalsIgnoreCase("tun_id")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing TUNE_ID element");
        	// Unparsable or empty text leaves the id at -1, which the closing tune treats as
        	// missing, so the track is dropped.
        	String tuneIdStr = builder.toString().trim();
        	long tuneId = -1;
        	try { tuneId = Long.parseLong(tuneIdStr); } 
        	catch (Exception e) { if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Unable to parse tune id "+tuneIdStr); }
        	currentTrack.setTuneId(tuneId);
        } else if (localName.equalsIgnoreCase("ind_mix")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing IND_MIX element.");
        	// From here on, fields are matched by name alone and written into currentTrack.
        	currentTrack.setMixYN(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("release_date")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing RELEASE_DATE element.");
        	currentTrack.setReleaseDate(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("date_added")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing DATE_ADDED element.");
        	currentTrack.setDateAdded(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("title")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing TITLE element.");
        	currentTrack.setTitle(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("version")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing VERSION element.");
        	currentTrack.setVersion(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("art_id")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing VERSION element.");
        	String artIdStr = builder.toString().trim();
        	long artId = -1;
        	try { artId = Long.parseLong(artIdStr); } 
        	catch (Exception e) { if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Unable to parse art id "+artIdStr); }
        	// Numeric fields share one rule: text that Long.parseLong rejects, including empty
        	// text, is stored as -1.
        	currentTrack.setArtistId(artId);
        } else if (localName.equalsIgnoreCase("art_name")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing ART_NAME element.");
        	currentTrack.setArtistName(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("lab_id")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing LAB_ID element.");
        	String labelIdStr = builder.toString().trim();
        	long labelId = -1;
        	try { labelId = Long.parseLong(labelIdStr); } 
        	catch (Exception e) { if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Unable to parse art id "+labelIdStr); }
        	currentTrack.setLabelId(labelId);
        } else if (localName.equalsIgnoreCase("lab_name")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing LABEL_NAME element.");
        	currentTrack.setLabelName(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("sge_name")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing SGE_NAME element.");
        	currentTrack.setGenreName(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("sge_id")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing SGE_ID element.");
        	String genreIdStr = builder.toString().trim();
        	long genreId = -1;
        	try { genreId = Long.parseLong(genreIdStr); } 
        	catch (Exception e) { if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Unable to parse genre id "+genreIdStr); }
        	currentTrack.setGenreId(genreId);
        } else if (localName.equalsIgnoreCase("alb_name")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing ALB_NAME element.");
        	currentTrack.setAlbumName(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("alb_id")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing ALB_ID element.");
        	String albumIdStr = builder.toString().trim();
        	long albumId = -1;
        	try { albumId = Long.parseLong(albumIdStr); }
        	catch(Exception e) { if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Unable to parse album id "+albumIdStr); }
        	// An unparsable album id becomes -1. The closing tune replaces it with the tune id for
        	// the release, but compares the raw value against the previous track.
        	currentTrack.setAlbumId(albumId);
        } else if (localName.equalsIgnoreCase("preview_duration_sec")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing PREVIEW_DURATION_SEC element.");
        	String prevDurationStr = builder.toString().trim();
        	long prevDuration = -1;
        	try { prevDuration = Long.parseLong(prevDurationStr); } 
        	catch (Exception e) { if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Unable to parse prevDuration "+prevDurationStr); }
        	// Stored as whole seconds; a value with a fraction, such as 30.5, fails to parse and
        	// becomes -1.
        	currentTrack.setPreviewDurationSeconds(prevDuration);
        } else if (localName.equalsIgnoreCase("duration")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing DURATION element.");
        	// Duration and size are kept as trimmed text, unlike the ids, so they cannot fail to
        	// parse.
        	currentTrack.setDuration(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("size_mb")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing SIZE_MB element.");
        	currentTrack.setSizeInMb(builder.toString().trim());
        } else if (localName.equalsIgnoreCase("bitrate")) {
        	if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Processing closing BITRATE element.");
        	String bitrateStr = builder.toString().trim();
        	long bitrate = -1;
        	try { bitrate = Long.parseLong(bitrateStr); } 
        	catch (Exception e) { if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.d("NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName()+": "+"Unable to parse bitrate "+bitrateStr); }
        	currentTrack.setBitrate(bitrate);
        }
        // Runs after every closing tag, handled or not, so text from one element never carries
        // over into the next field.
        builder.setLength(0);

	}

	@Override
	public void startDocument() throws SAXException {
        super.startDocument();
        // Creates a fresh result and buffer for each document. characters and endElement need the
        // buffer to exist, so they cannot run before this.
        newReleasesResult = new NewReleasesResult();
        builder = new StringBuilder();

	}

}
