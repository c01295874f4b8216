package nl.velrevan.android.ndt.demo.xml.genre;

import android.util.Log;

import java.util.SortedSet;
import java.util.TreeSet;

import nl.velrevan.android.ndt.demo.NDTApplication;
import nl.velrevan.android.ndt.demo.ServiceResult;

/**
 * Joins the genres provided by one or more services into one list,
 * merging genres whose names differ only slightly.
 *
 */
public class GenresResult implements ServiceResult {
	
	/**
	 * Genres ordered by name.
	 */
	private SortedSet<GenreMixed> genres = new TreeSet<GenreMixed>();
    
    // Constructor
	public GenresResult() {}
	
	public boolean isValid() {
		return true;
	}
	
	/**
	 * Merges a genre into an existing entry with the same or a known related name, otherwise adds
	 * a new entry; a null name is dropped.
	 */
	public void add(Genre inGenre) {		
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
			Log.d("NDTDemo", GenresResult.class.getSimpleName() + ": " + "add(genre): entering with genre name = " + inGenre.getName() + ", genreid = " + inGenre.getId() + ", instanceof = " + inGenre.getClass().getName());
		}

		// Entries are only created from genres with a non-null name, so genre.getName() in the
		// loop never returns null unless setName(null) is called elsewhere.
		if (inGenre.getName() != null) {
			boolean containsGenreName = false;
			
			// Linear scan; matching is case-insensitive and partly name-specific, so the TreeSet
			// lookup by exact name cannot be used here.
			loop_genres :
			for (GenreMixed genre: genres) {
				// Lowercasing uses the default locale.
				String genreLC = genre.getName().toLowerCase();
				String inGenreLC = inGenre.getName().toLowerCase(); 
				
				if (genreLC.equals(inGenreLC)) {
					genre.setId(inGenre);
					containsGenreName = true;
					break loop_genres;
				}
				else if ("breakbeat".equals(inGenreLC) && "breakbeat/electro".equals(genreLC)) {
			    	// match beatport genre on dance-tunes.com... Could invert
					genre.setId(inGenre);
					containsGenreName = true;
					break loop_genres;
				}
				else if ("drum and bass".equals(inGenreLC) && "drum & bass".equals(genreLC)) {
			    	// match beatport genre on dance-tunes.com... Could invert
					genre.setId(inGenre);
					containsGenreName = true;
					break loop_genres;
				}
				else if ("dubstep".equals(inGenreLC) && "dubstep/grime".equals(genreLC)) {
			    	// match beatport genre on dance-tunes.com... Could invert
					genre.setId(inGenre);
					containsGenreName = true;
					break loop_genres;
				}
				else if ("funk".equals(inGenreLC) && "funk / r&b".equals(genreLC)) {
			    	// match beatport genre on dance-tunes.com... Could invert
					genre.setId(inGenre);
					containsGenreName = true;
					break loop_genres;
				}
				else if ("hip-hop".equals(inGenreLC) && "hip hop/r&b".equals(genreLC)) {
			    	// match beatport genre on dance-tunes.com... Could invert
					genre.setId(inGenre);
					containsGenreName = true;
					break loop_genres;
				}
				else if ("reggae".equals(inGenreLC) && "reggae / dub".equals(genreLC)) {
			    	// match beatport genre on dance-tunes.com... Could invert
					genre.setId(inGenre);
					containsGenreName = true;
					break loop_genres;
				}				
				else if ("breakbeat".equals(genreLC) && "breakbeat/electro".equals(inGenreLC)) {
			    	// match dance-tunes.com genre on beatport... Could invert
					genre.setId(inGenre);
					// Renaming an element already in the TreeSet changes its sort key without
					// re-sorting, so later lookups and ordering in the set can go wrong.
					genre.setName(inGenre.getName());
					containsGenreName = true;
					break loop_genres;
				}
				else if ("dubstep".equals(genreLC) && "dubstep/grime".equals(inGenreLC)) {
			    	// match dance-tunes.com genre on beatport... Could invert
					genre.setId(inGenre);
					genre.setName(inGenre.getName());
					containsGenreName = true;
					break loop_genres;
				}
				else if ("hip-hop".equals(genreLC) && "hip hop/r&b".equals(inGenreLC)) {
			    	// match dance-tunes.com genre on beatport... Could invert
					genre.setId(inGenre);
					genre.setName(inGenre.getName());
					containsGenreName = true;
					break loop_genres;
				}
				else if ("funk".equals(genreLC) && "funk / r&b".equals(inGenreLC)) {
			    	// match dance-tunes.com genre on beatport... Could invert
					genre.setId(inGenre);
					genre.setName(inGenre.getName());
					containsGenreName = true;
					break loop_genres;
				}
				else if ("reggae".equals(genreLC) && "reggae / dub".equals(inGenreLC)) {
			    	// match dance-tunes.com genre on beatport... Could invert
					genre.setId(inGenre);
					genre.setName(inGenre.getName());
					containsGenreName = true;
					break loop_genres;
				}
				else {
					// Check next reference array element.
				}
			}
			// Only reached with no match, so each case-insensitive name gives at most one entry.
			if (!containsGenreName) {
				// TreeSet.add also drops it if the exact name already compares equal.
				genres.add(new GenreMixed(inGenre));
			}
		}
		else {
	        if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
			    Log.w("NDTDemo", GenresResult.class.getSimpleName() + ": " + "add(): name == null, so NOT adding to list of genres.");
            }
		}
	}

	/**
	 * Returns the live set, so changes by the caller change this result.
	 */
	public SortedSet<GenreMixed> getGenres() {
		return genres;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((genres == null) ? 0 : genres.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GenresResult other = (GenresResult) obj;
		if (genres == null) {
			if (other.genres != null)
				return false;
		} else if (!genres.equals(other.genres))
			return false;
		return true;
	}

}
