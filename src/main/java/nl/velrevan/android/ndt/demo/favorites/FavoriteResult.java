/*
 * Service result that carries a list of favorites. It starts with an empty ArrayList and always
 * reports itself as valid. Two results are equal when their lists are equal element by element.
 */
package nl.velrevan.android.ndt.demo.favorites;

import java.util.ArrayList;
import java.util.List;

import nl.velrevan.android.ndt.demo.ServiceResult;

/**
 * Result holding a list of favorites
 *
 */
public class FavoriteResult implements ServiceResult {

	/**
	 * getFavorites returns this list itself, not a copy, so a caller that adds to it changes this
	 * result.
	 */
	private List<FavoriteData> favorites;

	public FavoriteResult() {
		favorites = new ArrayList<FavoriteData>();
	}

	@Override
	public boolean isValid() {
		// Returns true whatever the list holds, including when it is empty or has been set to
		// null.
		return true;
	}

	@Override
	public String toString() {
		return "Favorites = " + getFavorites() + ".";
	}

	public List<FavoriteData> getFavorites() {
		return favorites;
	}

	/**
	 * Replaces the favorites list. Passing null makes getFavorites return null.
	 */
	public void setFavorites(List<FavoriteData> favorites) {
		this.favorites = favorites;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null list contributes 0, so the hash is 31; otherwise the list's own content-based
		// hash is added.
		result = prime * result
				+ ((favorites == null) ? 0 : favorites.hashCode());
		return result;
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
		FavoriteResult other = (FavoriteResult) obj;
		if (favorites == null) {
			if (other.favorites != null) {
				return false;
			}
		} else if (!favorites.equals(other.favorites)) {
			return false;
		}
		return true;
	}

}
