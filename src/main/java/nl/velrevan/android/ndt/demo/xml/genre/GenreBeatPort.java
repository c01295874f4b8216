package nl.velrevan.android.ndt.demo.xml.genre;

/**
 * One of more services can report a genre.
 * 
 * However genre's can have only slightly different names.
 * Examples are: "Breakbeat/Electro" vs. "Breakbeat",
 *               "Dubstep/Grime" vs. "Dubstep", "Funk / R&B" vs "Funk", "Hip Hop/R&B" vs. "Hip-Hop", and "Reggae / Dub" vs. "Reggae".
 *               
 * GenreBeatPort.java, GenreDanceTunes.java, and GenreJuno.java have the same 'purpose',
 * whereas GenreMixed.java is there to join all genres from various sources, and avoid duplicates because of slightly different names.
 *               
 */
public class GenreBeatPort extends Genre {

	/**
	 * Fixed serial version so serialized instances stay readable while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = 2027431215904982802L;

}
