/*
 * Builds a genre result from SAX events. startDocument creates an empty result and text buffer,
 * and each genre start tag creates a genre and reads its id attribute. A name end tag inside that
 * genre sets its name from the buffered text, and the genre end tag appends the genre to the
 * result. Tag names are matched case-insensitively against the base parser's constants. The result
 * is read back with getTracksBeatPortResult once parsing ends.
 */
package nl.velrevan.android.ndt.demo.xml.genres.beatport;

import android.util.Log;

import nl.velrevan.android.ndt.demo.NDTApplication;
import nl.velrevan.android.ndt.demo.xml.genre.GenreBeatPort;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GenresBeatPortResultHandler extends DefaultHandler {

    private GenresBeatPortResult genresResult = null;
    
    /**
     * Collects text across elements. It is cleared at every end tag.
     */
    private StringBuilder builder = null;

    private GenreBeatPort currentGenre = null;
    private boolean entered_genre = false;     

    public GenresBeatPortResultHandler() {
    }

    /**
     * Null until startDocument has run; after a parse it holds every genre whose end tag was seen.
     */
    public GenresBeatPortResult getTracksBeatPortResult() {
        return genresResult;
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // The parser may split one text run over several calls, so pieces are appended rather than
        // replaced.
        builder.append(ch, start, length);
    }
    
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);

        if (localName.equalsIgnoreCase(BaseGenresBeatPortResultParser.GENRE)) {
            currentGenre = new GenreBeatPort();
            entered_genre = true;

            String genreIdStr = attributes.getValue(BaseGenresBeatPortResultParser.ATTR_ID);
            
            // Stays -1 when the id attribute is missing or not a whole number: id="abc" gives -1,
            // id="12" gives 12.
            long genreId = -1;
            
        	try {
				genreId = Long.parseLong(genreIdStr);
			} catch (Exception e) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
					Log.d("NDTDemo",  GenresBeatPortResultHandler.class.getSimpleName()+": Unable to parse genreId "+genreIdStr);
				}
			}
            
            currentGenre.setId(genreId);
        }
    }

    
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        
        // Skips end tags that come before any genre, whose text is dropped below.
        if (currentGenre != null) {
	        if (entered_genre && localName.equalsIgnoreCase(BaseGenresBeatPortResultParser.GENRE)) {
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) {
					Log.d("NDTDemo", GenresBeatPortResultHandler.class.getSimpleName()+": Processing closing GENRE element.");
				}
	        	genresResult.add(currentGenre);
	        	entered_genre = false;
	        } else if (entered_genre && localName.equalsIgnoreCase(BaseGenresBeatPortResultParser.NAME)) {
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) {
					Log.d("NDTDemo", GenresBeatPortResultHandler.class.getSimpleName()+": Processing closing NAME element.");
				}
	        	// The buffer holds all text since the previous end tag, so <name> House </name>
	        	// gives "House" after trimming.
	        	currentGenre.setName(builder.toString().trim());
	        }
		}
        builder.setLength(0);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        genresResult = new GenresBeatPortResult();
        builder = new StringBuilder();
    }
}
