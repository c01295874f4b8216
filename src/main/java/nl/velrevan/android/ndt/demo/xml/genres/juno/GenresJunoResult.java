/*
 * Collects the genres produced by a parse, in the order the handler added them, and defines
 * equality by that list alone.
 */
package nl.velrevan.android.ndt.demo.xml.genres.juno;

import java.util.ArrayList;
import java.util.List;

import nl.velrevan.android.ndt.demo.xml.genre.GenreJuno;

public class GenresJunoResult {

	public GenresJunoResult() {
		super();
	}

	/**
	 * Starts empty, so a document with no kept genre elements yields an empty list rather than
	 * null.
	 */
	private List<GenreJuno> genres = new ArrayList<GenreJuno>();

	public List<GenreJuno> getGenres() {
		return genres;
	}

	public void setGenres(List<GenreJuno> genres) {
		this.genres = genres;
	}

	/**
	 * Always true; no content is checked, so an empty result still passes.
	 */
	public boolean isValid() {
		return true;
	}

	public void add(GenreJuno genre) {
		this.genres.add(genre);
	}

	/**
	 * Equal results hash alike because both methods look only at genres; a null list hashes as 31
	 * * 1 + 0 = 31.
	 */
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
		GenresJunoResult other = (GenresJunoResult) obj;
		if (genres == null) {
			if (other.genres != null)
				return false;
		} else if (!genres.equals(other.genres))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "genres" + "  = " + genres + ".";
	}
}
