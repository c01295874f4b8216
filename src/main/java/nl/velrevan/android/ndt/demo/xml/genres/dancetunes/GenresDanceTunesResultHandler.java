/*
 * Builds a genre result from SAX events, reading each genre's fields from child elements rather
 * than attributes. startDocument creates the result and a text buffer, and a genre start tag
 * creates a fresh genre. End tags of sge_id and sge_name inside that genre set the id and name
 * from the buffered text, and the genre end tag appends the genre to the result. Tag names match
 * case-insensitively, and the buffer is emptied at every end tag.
 */
package nl.velrevan.android.ndt.demo.xml.genres.dancetunes;

import android.util.Log;

import nl.velrevan.android.ndt.demo.NDTApplication;
import nl.velrevan.android.ndt.demo.xml.genre.GenreDanceTunes;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GenresDanceTunesResultHandler extends DefaultHandler {

    private GenresDanceTunesResult genresResult = null;
    
    /**
     * Collects text across elements. It is cleared at every end tag.
     */
    private StringBuilder builder = null;

    private GenreDanceTunes currentGenre = null;
    private boolean entered_genre = false;     

    public GenresDanceTunesResultHandler() {
    }

    /**
     * Null until startDocument has run; read it only after parsing ends.
     */
    public GenresDanceTunesResult getGenresDanceTunesResult() {
        return genresResult;
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may deliver one text run in several pieces, so they are appended.
        builder.append(ch, start, length);
    }
    
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);

        if (localName.equalsIgnoreCase(BaseGenresDanceTunesResultParser.GENRE)) {
            currentGenre = new GenreDanceTunes();
            entered_genre = true;
        }
    }

    
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        
        // Skips end tags that come before any genre, whose text is dropped below.
        if (currentGenre != null) {
	        // Child tags after a genre closes are ignored, since entered_genre stays false until
	        // the next genre starts.
	        if (entered_genre && localName.equalsIgnoreCase(BaseGenresDanceTunesResultParser.GENRE)) {
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) {
					Log.d("NDTDemo", GenresDanceTunesResultHandler.class.getSimpleName()+": Processing closing GENRE element.");
				}
	        	genresResult.add(currentGenre);
	        	entered_genre = false;
	        } else if (entered_genre && localName.equalsIgnoreCase(BaseGenresDanceTunesResultParser.GENRE_ID)) {
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) {
					Log.d("NDTDemo", GenresDanceTunesResultHandler.class.getSimpleName()+": Processing closing ID element.");
				}
				String genreIdStr = builder.toString().trim();
				
	            // Stays -1 when the text is empty or not a whole number: <sge_id> 7 </sge_id>
	            // gives 7 after trimming, and <sge_id/> gives -1.
	            long id = -1;
	            
	        	try {
					id = Long.parseLong(genreIdStr);
				} catch (Exception e) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
						Log.d("NDTDemo",  GenresDanceTunesResultHandler.class.getSimpleName()+": Unable to parse genre id "+genreIdStr);
					}
				}
				
	            currentGenre.setId(id);
	        } else if (entered_genre && localName.equalsIgnoreCase(BaseGenresDanceTunesResultParser.GENRE_NAME)) {
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) {
					Log.d("NDTDemo", GenresDanceTunesResultHandler.class.getSimpleName()+": Processing closing NAME element.");
				}
	
	        	// Takes the text since the previous end tag and trims it, so whitespace around the
	        	// name inside the element is dropped.
	        	currentGenre.setName(builder.toString().trim());
	        }
		}
        builder.setLength(0);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        genresResult = new GenresDanceTunesResult();
        builder = new StringBuilder();
    }
}
