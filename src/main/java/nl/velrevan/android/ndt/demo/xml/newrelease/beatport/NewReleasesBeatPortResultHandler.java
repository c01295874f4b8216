/*
 * Turns a SAX stream of store XML into a NewReleasesResult, in one of two modes picked by the
 * DataType given at construction. In release mode each release element becomes a NewReleaseData,
 * filled from attributes when its child tags open and from text when they close. In CHARTS mode
 * each track element becomes a Track, and at its closing tag the Track is wrapped in its own
 * NewReleaseData and given a 1-based chart position. characters() buffers text that endElement()
 * reads and then clears, and boolean flags record which enclosing element is open, so that a plain
 * "name" tag lands on the right field. startDocument() must run before any other callback, because
 * it creates both the result and the text buffer.
 */
package nl.velrevan.android.ndt.demo.xml.newrelease.beatport;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import nl.velrevan.android.ndt.demo.DataType;
import nl.velrevan.android.ndt.demo.NDTApplication;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleasesResult;
import nl.velrevan.android.ndt.demo.xml.newrelease.dancetunes.NewReleasesDancetunesResultHandler;
import nl.velrevan.android.ndt.demo.xml.track.Track;
import nl.velrevan.android.ndt.demo.xml.tracks.beatport.BaseTracksBeatPortResultParser;
import nl.velrevan.android.ndt.demo.xml.tracks.beatport.TracksBeatPortResultHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds per-parse state in fields, so one instance can only serve one parse at a time.
 */
public class NewReleasesBeatPortResultHandler extends DefaultHandler
{
  /**
   * Replaced with a new, empty result in startDocument(), so it stays null until parsing begins
   * and each document gets its own result.
   */
  private NewReleasesResult   newReleasesResult     = null;
  
  /**
   * Collects all character data since the last end tag, of any element, because endElement()
   * clears it on every call in both modes. A closing tag's text is therefore only the text after
   * the previous closing tag.
   */
  private StringBuilder       builder               = null;
  
  /**
   * In release mode this is the release being filled between its start and end tags. In CHARTS
   * mode it is set to a fresh wrapper each time a track closes.
   */
  private NewReleaseData      currentNewRelease     = null;
  
  /**
   * enteredRelease gates every release-mode branch. The label, performer and artist flags tell
   * apart the name tags nested in those elements, and releaseNameSet makes only the first free
   * name the title.
   */
  private boolean             enteredRelease        = false;
  private boolean             enteredLabel          = false;
  private boolean             enteredPerformer      = false;
  private boolean             enteredArtistPerformer = false;
  private boolean             releaseNameSet         = false;
  
  /**
   * The track being built in CHARTS mode; it is replaced at each opening track tag.
   */
  private Track               currentTrack          = null;
  
  /**
   * enteredTrack gates every CHARTS branch; enteredGenre routes a name inside a genre element, and
   * trackNameSet makes the first name closed inside a track its title.
   */
  private boolean             enteredTrack          = false;
  private boolean             enteredGenre          = false;
  private boolean             trackNameSet          = false;

  private Track               previousTrack         = null;
  /**
   * Only an exact match with DataType.CHARTS picks the chart path; every other value, including
   * null, takes the release path in both startElement() and endElement().
   */
  private DataType dataType;
  
  public NewReleasesBeatPortResultHandler(DataType dataType)
  {
    this.dataType = dataType;
  }
  
  /**
   * Returns null before startDocument() has run, and after a parse it returns the object that
   * parse filled in.
   */
  public NewReleasesResult getNewReleasesResult()
  {
    return this.newReleasesResult;
  }
  
  /**
   * Appends rather than assigns because SAX may split one text node over several calls;
   * endElement() trims and reads the joined text.
   */
  @Override
  public void characters( char[] ch, int start, int length ) throws SAXException
  {
    super.characters( ch, start, length );
    this.builder.append( ch, start, length );    
  }
  
  /**
   * Only reads attributes and opens flags; text values wait for endElement(), because the text is
   * not available yet when a tag opens.
   */
  @Override
  public void startElement( String uri, String localName, String name, Attributes attributes ) throws SAXException
  {
    super.startElement( uri, localName, name, attributes );
    // Each branch below is its own if, not an else-if, so one tag can match more than one branch,
    // as release and track both do.
    if (dataType != DataType.CHARTS)
    {
      if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
      {
        Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": startElement(): Processing non-CHARTS result");
      }
      // A missing or non-numeric count makes Long.parseLong throw, and the catch leaves -1 as the
      // stored total. For example, count="250" stores 250, and an absent count stores -1.
      if ( localName.equalsIgnoreCase( "result" ) )
      {
        String s_releaseCount = attributes.getValue( "count" );
        long   l_releaseCount = -1;
        try
        {
          l_releaseCount = Long.parseLong( s_releaseCount );
        }
        catch (Exception e)
        {
          if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": " + "Unable to parse count " + s_releaseCount );
          }
        }
        this.newReleasesResult.setTotalNrMatchingReleasesBeatPort( l_releaseCount );
      }
      // Clearing the flags here stops a label, performer or name state left open in the previous
      // release from carrying into this one.
      if ( localName.equalsIgnoreCase( "release" ) )
      {
        // Start a new currentNewRelease
        this.currentNewRelease = new NewReleaseData();
        this.currentNewRelease.setLogoResourceId( NDTApplication.SHOP_ID_BEATPORT );
        this.enteredRelease = true;
        this.enteredLabel = false;
        this.enteredPerformer = false;
        this.enteredArtistPerformer = false;
        this.releaseNameSet = false;
      }
      // RELEASE id
      if ( localName.equalsIgnoreCase( "release" ) )
      {
        if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
        {
          Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + "Processing RELEASE (and id) element" );
        }
        // Runs after the release object has been created just above, so the id goes onto the new
        // release. An id that is missing or not a number is stored as -1.
        String s_releaseId = attributes.getValue( "id" );
        long   l_releaseId = -1;
        try
        {
          l_releaseId = Long.parseLong( s_releaseId );
        }
        catch (Exception e)
        {
          if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": " + "Unable to parse releaseId " + s_releaseId );
          }
        }
        currentNewRelease.setReleaseId( l_releaseId );
      }
      // Label is only a flag: the label's own name arrives later as a nested name tag and is
      // caught in endElement() while this flag is set.
      if ( this.enteredRelease && localName.equalsIgnoreCase( "label" ) )
      {
        if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
        {
          Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + "Processing LABEL element" );
        }
        this.enteredLabel = true;
      }
      // PERFORMER id
      if ( this.enteredRelease && localName.equalsIgnoreCase( "performer" ) )
      {
        if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
        {
          Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + "Processing PERFORMER (and id) element" );
        }
        // Any performer opens the performer state, but only ref exactly "Artist" (case-sensitive)
        // also opens the artist state, so names of other performer kinds are never taken as artist
        // names.
        this.enteredPerformer = true;
        String ref = attributes.getValue( "ref" );
        if ( "Artist".equals( ref ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + "Processing Artist PERFORMER (and id) element" );
          }
          // We store the Artist Id
          // TODO Should be stored into a list, now only the last identified artist_id is retained...
          String s_artistId = attributes.getValue( "id" );
          // setArtistId is called once per artist performer, so with several artists the id of the
          // last one is the one kept.
          long   l_artistId = -1;
          try
          {
            l_artistId = Long.parseLong( s_artistId );
          }
          catch (Exception e)
          {
            if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
            {
              Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": " + "Unable to parse artistId " + s_artistId );
            }
          }
          this.currentNewRelease.setArtistId( l_artistId );
          this.enteredArtistPerformer = true;
        }
      }
      if ( this.enteredRelease && localName.equalsIgnoreCase( "image" ) )
      {
        if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
        {
          Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + "Processing IMAGE (and url) element" );
        }
        String s_width = attributes.getValue( "width" );
        String s_height = attributes.getValue( "height" );
        String ref = attributes.getValue( "ref" );
        // Width, height and ref are compared as exact strings, so only 60x60 and 500x500 release
        // images are picked up; any other size or ref is skipped, and a later match of the same
        // size overwrites an earlier one.
        if ( "60".equals( s_width ) && "60".equals( s_height ) && "release".equals( ref ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + "Processing IMAGE (and url) element and its 60x60 and a release" );
          }
          String url = attributes.getValue( "url" );
          this.currentNewRelease.setThumbUrl( url );
        }
        else if ( "500".equals( s_width ) && "500".equals( s_height ) && "release".equals( ref ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + "Processing IMAGE (and url) element and its 500x500 and a release" );
          }
          String url = attributes.getValue( "url" );
          this.currentNewRelease.setLargeThumbUrl( url );
        }
      }
    }
    else      // we are parsing CHART
    {
      if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
      {
        Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": startElement(): Processing CHARTS result");
      }
      if ( localName.equalsIgnoreCase( "track" ) )
      {
        // 1. Start new currentTrack
        this.currentTrack = new Track();
        this.currentTrack.setLogoResourceId( NDTApplication.SHOP_ID_BEATPORT );
        // Every chart track gets the same fixed size string and a 120-second preview length;
        // nothing in the XML changes them here.
        this.currentTrack.setSizeInMb( "1.441" );
        this.currentTrack.setPreviewDurationSeconds( 120L );
        this.enteredTrack = true;
        this.enteredLabel = false;
        this.enteredGenre = false;
        this.enteredArtistPerformer = false;
        this.enteredPerformer          = false;
        this.trackNameSet              = false;
      }
      // TRACK id
      if ( localName.equalsIgnoreCase( "track" ) )
      {
        if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
        {
          Log.d( getClass().getSimpleName(), "Processing TRACK (and id) element" );
        }
        // The track id and preview link both come from attributes of the track tag itself, and an
        // unparsable id becomes -1.
        String s_trackId = attributes.getValue( "id" );
        long   l_trackId = -1;
        try
        {
          l_trackId = Long.parseLong( s_trackId );
        }
        catch (Exception e)
        {
          if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Unable to parse trackId " + s_trackId );
          }
        }
        this.currentTrack.setTuneId( l_trackId );
        String s_previewURL       = attributes.getValue( "url" );
        this.currentTrack.setPreviewURL( s_previewURL );
      }
      // Like the release path, the label only raises a flag, and its name is picked up at a later
      // closing name tag.
      if ( this.enteredTrack && localName.equalsIgnoreCase( "label" ) )
      {
        if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
        {
          Log.d( getClass().getSimpleName(), "Processing LABEL element" );
        }
        this.enteredLabel = true;
      }
      // GENRE id
      if ( this.enteredTrack && localName.equalsIgnoreCase( "genre" ) )
      {
        if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
        {
          Log.d( getClass().getSimpleName(), "Processing GENRE (and id) element" );
        }
        // Sets the genre flag as well as the id, so a name closed inside the genre is stored as
        // the genre name until the genre tag closes.
        String s_genreId = attributes.getValue( "id" );
        long   l_genreId = -1;
        try
        {
          l_genreId = Long.parseLong( s_genreId );
        }
        catch (Exception e)
        {
          if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", BaseTracksBeatPortResultParser.class.getSimpleName() + ": " + "Unable to parse genreId " + s_genreId );
          }
        }
        this.currentTrack.setGenreId( l_genreId );
        this.enteredGenre = true;
      }
      // PERFORMER id
      if ( this.enteredTrack && localName.equalsIgnoreCase( "performer" ) )
      {
        if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
        {
          Log.d( getClass().getSimpleName(), "Processing PERFORMER (and id) element" );
        }
        this.enteredPerformer = true;
        // Same artist rule as in release mode: only ref "Artist" sets the id and enables capture
        // of the next name, and the last artist id wins.
        String ref = attributes.getValue( "ref" );
        if ( "Artist".equals( ref ) )
        { 
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( getClass().getSimpleName(), "Processing Artist PERFORMER (and id) element" );
          }
          // We store the Artist Id
          // TODO Should be stored into a list, now only the last identified artist_id is retained...
          String s_artistId = attributes.getValue( "id" );
          long   l_artistId = -1;
          try
          {
            l_artistId = Long.parseLong( s_artistId );
          }
          catch (Exception e)
          {
            if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
            {
              Log.d( "NDTDemo", BaseTracksBeatPortResultParser.class.getSimpleName() + ": " + "Unable to parse artistId " + s_artistId );
            }
          }
          this.currentTrack.setArtistId( l_artistId );
          this.enteredArtistPerformer = true;
        }
      }
      if ( this.enteredTrack && localName.equalsIgnoreCase( "image" ) )
      {
        if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
        {
          Log.d( getClass().getSimpleName(), "Processing IMAGE (and url) element" );
        }
        String s_width = attributes.getValue( "width" );
        String s_height = attributes.getValue( "height" );
        String ref = attributes.getValue( "ref" );
        // Track images are also matched on ref "release", so a track takes its release's 60x60 and
        // 500x500 artwork.
        if ( "60".equals( s_width ) && "60".equals( s_height ) && "release".equals( ref ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( getClass().getSimpleName(), "Processing IMAGE (and url) element and its 60x60 and a track" );
          }
          String url = attributes.getValue( "url" );
          this.currentTrack.setThumbUrl( url );
        }
        else if ( "500".equals( s_width ) && "500".equals( s_height ) && "release".equals( ref ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( getClass().getSimpleName(), "Processing IMAGE (and url) element and its 500x500 and a track" );
          }
          String url = attributes.getValue( "url" );
          this.currentTrack.setLargeThumbUrl( url );
        }
      }
      // The id of a release nested in a track becomes the track's release id, and at track close
      // it is used as the id of the wrapping NewReleaseData.
      if ( this.enteredTrack && localName.equalsIgnoreCase( "release" ) )
      {
        String s_releaseId = attributes.getValue( "id" );
        long   l_releaseId = -1;
        try
        {
          l_releaseId = Long.parseLong( s_releaseId );
        }
        catch (Exception e)
        {
          if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", BaseTracksBeatPortResultParser.class.getSimpleName() + ": " + "Unable to parse releaseId " + s_releaseId );
          }
        }
        this.currentTrack.setReleaseId( l_releaseId );
      }
    }
  }
  
  /**
   * Reads the buffered text for the closing tag, stores it on whichever object the open flags
   * point to, and then empties the buffer, even when no branch matched.
   */
  @Override
  public void endElement( String uri, String localName, String name ) throws SAXException
  {
    super.endElement( uri, localName, name );
    // Each mode uses one else-if chain, so only the first matching branch acts on a given closing
    // tag; the order of the branches decides where an ambiguous name goes.
    if (dataType != DataType.CHARTS)
    {
      if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
      {
        Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": endElement(): Processing non-CHARTS result");
      }
      // End tags before the first release are ignored, and their text is dropped below.
      if ( this.currentNewRelease != null )
      {
        // The release goes into the result only when its closing tag is seen; one whose end tag
        // never arrives is never added. Once enteredRelease is false, later end tags match nothing
        // until the next release opens.
        if ( this.enteredRelease && localName.equalsIgnoreCase( "release" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing RELEASE element." );
          }
          // Store the parsed newRelease
          this.newReleasesResult.add( this.currentNewRelease );
          this.enteredRelease = false;
        }
        else if ( this.enteredRelease && localName.equalsIgnoreCase( "priceUSD" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing PRICE_USD element." );
          }
          // Prices are kept as trimmed strings exactly as sent, with no number parsing.
          this.currentNewRelease.setPriceUSD( this.builder.toString().trim() );
        }
        else if ( this.enteredRelease && localName.equalsIgnoreCase( "priceEUR" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing PRICE_EUR element." );
          }
          this.currentNewRelease.setPriceEUR( this.builder.toString().trim() );
        }
        else if ( this.enteredRelease && localName.equalsIgnoreCase( "priceGBP" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing PRICE_GBP element." );
          }
          this.currentNewRelease.setPriceGBP( this.builder.toString().trim() );
        }
        else if ( this.enteredRelease && localName.equalsIgnoreCase( "dateReleased" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing DATE_RELEASED element." );
          }
          // The raw text is stored first, so the string form survives even when parsing it to a
          // Date fails.
          String s_releaseDate = this.builder.toString().trim();
          this.currentNewRelease.setReleasedDate( s_releaseDate );
          // A new formatter is made on each call, so no formatter is shared between calls.
          SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" );
          Date             releaseDate = null;
          try
          {
            releaseDate = sdf.parse( s_releaseDate );
          }
          catch (Exception ex)
          {
            if ( NDTApplication.LOGGING_WARN_LEVEL_ENABLED )
            {
              Log.w( "NDTDemo", NewReleasesBeatPortResultParser.class.getSimpleName() + ": " + "Unable to parse release date " + s_releaseDate + ", setting date to now(), ex = " , ex );
            }
            // Empty or unparsable text falls back to the current time, so the release still gets a
            // non-null date.
            releaseDate = new Date();
          }
          this.currentNewRelease.setReleasedDateDate( releaseDate );
        }
        else if ( this.enteredRelease && this.enteredLabel && localName.equalsIgnoreCase( "name" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing label NAME element." );
          }
          // Comes before the title branch, so a name inside a label never becomes the title, and
          // clearing the flag lets later names fall through to the title or artist branches.
          this.currentNewRelease.setLabelName( this.builder.toString().trim() );
          this.enteredLabel = false;
        }
        else if ( this.enteredRelease && localName.equalsIgnoreCase( "performer" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing DATE_RELEASED element." );
          }
          // Closing the performer turns off artist-name capture, so a name tag after the performer
          // cannot be taken as an artist.
          this.enteredPerformer = false;
        }
        else if ( this.enteredRelease && ! this.releaseNameSet && localName.equalsIgnoreCase( "name" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing NAME element." );
          }
          // Takes the first name closed outside a label. For release > name "A", label > name "B",
          // performer ref Artist > name "C": A becomes the title, B the label and C an artist,
          // since releaseNameSet blocks C from the title.
          this.currentNewRelease.setTitle( this.builder.toString().trim() );
          this.releaseNameSet = true;
        }
        // Artist name(s)
        else if ( this.enteredRelease && this.enteredPerformer && this.enteredArtistPerformer && localName.equalsIgnoreCase( "name" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing artist NAME element." );
          }
          // Artist names add up on the release, one per artist performer. Clearing the flag means
          // only the first name inside each performer is added.
          this.currentNewRelease.addArtistName( this.builder.toString().trim() );
          this.enteredArtistPerformer = false;
        }
      }         
      // Reset
      this.builder.setLength( 0 );
    }
    else      // we are parsing CHART
    {
      if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
      {
        Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": endElement(): Processing CHARTS result");
      }
      // Skips everything until the first track has opened, but the buffer is still cleared below,
      // so text outside tracks is dropped.
      if ( this.currentTrack != null )
      {
        // When a track closes, it is wrapped in a fresh NewReleaseData. The release id comes from
        // the track's release element, the title from the track's album name or else its own
        // title, and prices and images are copied over. Each chart entry becomes one release of
        // one track.
        if ( this.enteredTrack && localName.equalsIgnoreCase( "track" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing TRACK element." );
          }
          // Turned off first, so closing tags after this track and before the next one match no
          // branch.
          this.enteredTrack = false;
          long trackAlbumId   = this.currentTrack.getAlbumId();
          if (trackAlbumId == -1)
          {
            trackAlbumId = this.currentTrack.getTuneId();
          }
          // The album name falls back to the track's own title when it is null or empty, and the
          // result becomes the release title.
          String trackAlbumName = this.currentTrack.getAlbumName();
          if ((trackAlbumName == null) || (trackAlbumName.length() <= 0))
          {
            trackAlbumName = this.currentTrack.getTitle();
          }
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName() + ": " + "trackAlbumId = " + trackAlbumId + ", trackAlbumName = " + trackAlbumName );
          }
          this.currentNewRelease = new NewReleaseData();
          // The release id of the wrapper is the id read from the track's nested release element,
          // or -1 if there was none or it could not be parsed.
          long   newReleaseId    = this.currentTrack.getReleaseId();
          String newReleaseTitle = trackAlbumName;
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName() + ": " + "new track gets as release id = " + newReleaseId + ", release title = " + newReleaseTitle );
          }
          this.currentNewRelease.setReleaseId( newReleaseId );
          this.currentNewRelease.setTitle( newReleaseTitle );
          this.currentNewRelease.setLogoResourceId( NDTApplication.SHOP_ID_BEATPORT );
          this.currentNewRelease.setPriceEUR(this.currentTrack.getPriceEUR() );
          this.currentNewRelease.setPriceGBP(this.currentTrack.getPriceGBP() );
          this.currentNewRelease.setPriceUSD(this.currentTrack.getPriceUSD() );
          this.currentNewRelease.setThumbUrl(this.currentTrack.getThumbUrl() );
          this.currentNewRelease.setLargeThumbUrl(this.currentTrack.getLargeThumbUrl() );
          // Writes the chosen release id and title back onto the track, so the track and its
          // wrapper agree.
          this.currentTrack.setReleaseId(newReleaseId);
          this.currentTrack.setReleaseTitle(newReleaseTitle);
          this.currentNewRelease.add( this.currentTrack );
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesDancetunesResultHandler.class.getSimpleName() + ": " + "current # of releases = " + this.newReleasesResult.getNewReleases().size() );
          }
          // Adding before setPosition makes the size include this release, so the position is
          // 1-based: the first chart track gets 1 and the third gets 3.
          this.newReleasesResult.add( this.currentNewRelease );
          this.currentNewRelease.setPosition(this.newReleasesResult.getNewReleases().size());
        }
        else if ( this.enteredTrack && localName.equalsIgnoreCase( "dateReleased" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing DATE_RELEASED element." );
          }
          // The release date of a track is kept as a trimmed string, with no Date parsing as in
          // release mode.
          this.currentTrack.setReleaseDate( this.builder.toString().trim() );
        }
        else if ( this.enteredTrack && ! this.trackNameSet && localName.equalsIgnoreCase( "name" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing NAME element." );
          }
          // This branch comes before the label, genre and artist name branches, so the first name
          // closed anywhere inside the track becomes its title, whatever element holds it.
          this.currentTrack.setTitle( this.builder.toString().trim() );
          this.trackNameSet = true;
        }
        else if ( this.enteredTrack && localName.equalsIgnoreCase( "priceUSD" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing PRICE_USD element." );
          }
          // Same string copy as in release mode; these track prices are later copied onto the
          // wrapping release when the track closes.
          this.currentTrack.setPriceUSD( this.builder.toString().trim() );
        }
        else if ( this.enteredTrack && localName.equalsIgnoreCase( "priceEUR" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing PRICE_EUR element." );
          }
          this.currentTrack.setPriceEUR( this.builder.toString().trim() );
        }
        else if ( this.enteredTrack && localName.equalsIgnoreCase( "priceGBP" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing PRICE_GBP element." );
          }
          this.currentTrack.setPriceGBP( this.builder.toString().trim() );
        }
        else if ( this.enteredTrack && localName.equalsIgnoreCase( "trackNumber" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing TRACK_NR element." );
          }
          // A missing or non-numeric track number is stored as -1 through the catch.
          String s_trackNr = this.builder.toString().trim();
          long   l_trackNr = -1;
          try
          {
            l_trackNr = Long.parseLong( s_trackNr );
          }
          catch (Exception e)
          {
            if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
            {
              Log.d( "NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Unable to parse trackNr " + s_trackNr );
            }
          }
          this.currentTrack.setTrackNr( l_trackNr );
        }
        else if ( this.enteredTrack && localName.equalsIgnoreCase( "trackLength" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing TRACK_LENGTH element." );
          }
          // The length text goes in as a string, without being turned into seconds.
          this.currentTrack.setDuration( this.builder.toString().trim() );
        }
        else if ( this.enteredTrack && localName.equalsIgnoreCase( "performer" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", NewReleasesBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing DATE_RELEASED element." );
          }
          // Ends artist-name capture for this performer, as in release mode.
          this.enteredPerformer = false;
        }
        else if ( this.enteredTrack && localName.equalsIgnoreCase( "mixName" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing artist MIX_NAME element." );
          }
          // The mix name is stored as the track's version.
          this.currentTrack.setVersion( this.builder.toString().trim() );
        }
        // Label name
        else if ( this.enteredTrack && this.enteredLabel && localName.equalsIgnoreCase( "name" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing genre LABEL element." );
          }
          // Reached only once the title is set; clears the label flag so later names are not taken
          // as the label.
          this.currentTrack.setLabelName( this.builder.toString().trim() );
          this.enteredLabel = false;
        }
        // Genre
          else if ( this.enteredTrack && this.enteredGenre && localName.equalsIgnoreCase( "genre" ) )
          {
            if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
            {
              Log.d( "NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing genre GENRE element." );
            }
            // Ending the genre clears its flag; the genre-name branch below does not, so each
            // later name closed inside the same genre overwrites the genre name.
            this.enteredGenre = false;
          }
          else if ( this.enteredTrack && this.enteredGenre && localName.equalsIgnoreCase( "name" ) )
          {
            if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
            {
              Log.d( "NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing genre NAME element." );
            }
            // Needs trackNameSet to be true already, because the title branch comes first in the
            // chain.
            this.currentTrack.setGenreName( this.builder.toString().trim() );
          }
        // Artist name(s)
        else if ( this.enteredTrack && this.enteredPerformer && this.enteredArtistPerformer && localName.equalsIgnoreCase( "name" ) )
        {
          if ( NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED )
          {
            Log.d( "NDTDemo", TracksBeatPortResultHandler.class.getSimpleName() + ": " + "Processing closing artist NAME element." );
          }
          // setArtistName replaces rather than adds, so with several artist performers the track
          // keeps the name of the last one.
          this.currentTrack.setArtistName( this.builder.toString().trim() );
          this.enteredArtistPerformer = false;
        }
      }         
      // Reset
      this.builder.setLength( 0 );
    }
  }

  /**
   * Creates a new result and buffer for each document, so results from different parses never mix;
   * the parsing flags and the current objects are not reset here.
   */
  @Override
  public void startDocument() throws SAXException
  {
    super.startDocument();
    this.newReleasesResult = new NewReleasesResult();
    this.builder = new StringBuilder();
  }

}
