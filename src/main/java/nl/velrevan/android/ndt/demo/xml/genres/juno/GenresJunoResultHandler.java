/*
 * Turns SAX events for a genres document into a GenresJunoResult. startDocument creates the result
 * and the text buffer, characters collects text, and a genre start tag opens a fresh GenreJuno.
 * End tags for id and name copy the buffered text into that genre, and a genre end tag adds it to
 * the result. Every end tag then empties the buffer, so an element's value is the text seen since
 * the previous end tag; read the result through getGenresJunoResult once parsing has finished.
 */
package nl.velrevan.android.ndt.demo.xml.genres.juno;

import android.util.Log;

import nl.velrevan.android.ndt.demo.NDTApplication;
import nl.velrevan.android.ndt.demo.xml.genre.GenreJuno;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GenresJunoResultHandler extends DefaultHandler {

	/**
	 * Null until startDocument runs, so it is null if read before a parse.
	 */
	private GenresJunoResult genresResult = null;

	private StringBuilder builder = null;

	private GenreJuno currentGenre = null;

	/**
	 * True only between a genre start tag and its end tag; id and name end tags outside that span
	 * are ignored even though currentGenre stays set.
	 */
	private boolean enteredGenre = false;

	public GenresJunoResultHandler() {
		super();
	}

	public GenresJunoResult getGenresJunoResult() {
		return this.genresResult;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one text node over several calls, so text is appended rather than
		// assigned.
		builder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase(BaseGenresJunoResultParser.GENRE)) {
			currentGenre = new GenreJuno();
			enteredGenre = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// End tags before the first genre are ignored, and their text is dropped below.
		if (currentGenre != null) {

			if (enteredGenre
					&& localName
							.equalsIgnoreCase(BaseGenresJunoResultParser.GENRE)) {
				// The Rock check below is case-sensitive, so a genre named rock in lower case is
				// still added.
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d("NDTDemo",
							GenresJunoResultHandler.class.getSimpleName()
									+ ": "
									+ "Processing closing GENRE element.");
				// Skip adding the "Rock" genre
				if (!"Rock".equals(currentGenre.getName()))
					genresResult.add(currentGenre);
				enteredGenre = false;
			} else if (enteredGenre
					&& localName
							.equalsIgnoreCase(BaseGenresJunoResultParser.GENRE_ID)) {
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d("NDTDemo",
							GenresJunoResultHandler.class.getSimpleName()
									+ ": "
									+ "Processing closing ID element.");
				// Trimmed because the buffer also holds whitespace after the genre start tag: for
				// a genre tag, a newline, then an id element holding 7, the buffer holds the
				// newline and 7, giving 7.
				String genreIdStr = builder.toString().trim();
				// An id that is missing or not a whole number leaves -1, and that -1 is still
				// stored on the genre.
				long genreId = -1L;
				try {
					genreId = Long.parseLong(genreIdStr);
				} catch (Exception ex) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
						Log.d("NDTDemo",
								GenresJunoResultHandler.class.getSimpleName()
										+ ": " + "Unable to parse genre id "
										+ genreIdStr);
				}
				currentGenre.setId(genreId);
			} else if (enteredGenre
					&& localName
							.equalsIgnoreCase(BaseGenresJunoResultParser.GENRE_NAME)) {
				if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED)
					Log.d("NDTDemo",
							GenresJunoResultHandler.class.getSimpleName()
									+ ": "
									+ "Processing closing NAME element.");
				currentGenre.setName(builder.toString().trim());
			}
		}
		// Cleared on every end tag, including ones not handled above, so text never carries over
		// into the next element.
		builder.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		genresResult = new GenresJunoResult();
		// Explicitly initialise string buffer
		builder = new StringBuilder();
	}

}
