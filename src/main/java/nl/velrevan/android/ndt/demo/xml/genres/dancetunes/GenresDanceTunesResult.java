/*
 * Holds the genres read from one feed in the order added. equals and hashCode depend only on that
 * list, so two results with equal genres in the same order are equal.
 */
package nl.velrevan.android.ndt.demo.xml.genres.dancetunes;

import java.util.ArrayList;
import java.util.List;

import nl.velrevan.android.ndt.demo.xml.genre.GenreDanceTunes;

public class GenresDanceTunesResult {
	private static final long serialVersionUID = -4770351240155841057L;

	private List<GenreDanceTunes> genres = new ArrayList<GenreDanceTunes>();

	@Override
	public String toString() {
		return "genres "+
			" = "+
			genres +
			".";
	}

	public boolean isValid() {
		return true;
	}

	/**
	 * No duplicate check: adding a genre twice lists it twice.
	 */
	public void add(GenreDanceTunes genre) {
		genres.add(genre);
	}

	public List<GenreDanceTunes> getGenres() {
		return genres;
	}

	public void setGenres(List<GenreDanceTunes> genres) {
		this.genres = genres;
	}

	@Override
	public int hashCode() {
		// Example: an empty list hashes to 1, so 32; a null list gives 31.
		return 31 + (genres == null ? 0 : genres.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		GenresDanceTunesResult other = (GenresDanceTunesResult) obj;

		if (genres == null) {
			if (other.genres != null) {
				return false;
			}
		} else if (!genres.equals(other.genres)) {
			return false;
		}

		return true;
	}
}
