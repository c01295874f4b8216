/*
 * Collects parsed new-release entries in a sorted set, with two per-source match totals, so
 * results from several feeds can be merged through addAll and then searched by release id. The set
 * is a TreeSet made without a comparator, so entries are ordered and duplicates dropped by their
 * natural ordering. Equality and hash code depend only on the set, never on the totals.
 */
package nl.velrevan.android.ndt.demo.xml.newrelease;

import android.util.Log;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import nl.velrevan.android.ndt.demo.NDTApplication;
import nl.velrevan.android.ndt.demo.ServiceResult;

public class NewReleasesResult implements ServiceResult {

	/**
	 * getNewReleases hands out this live set, so a caller that changes it changes this result.
	 */
	private SortedSet<NewReleaseData> newReleases = new TreeSet<NewReleaseData>();

	/**
	 * Both totals start at -1 and keep that value until the matching setter is called.
	 */
	private long totalNrMatchingReleasesBeatPort = -1L;
	private long totalNrMatchingReleasesJuno = -1L;

	public boolean isValid() {
		// No check is made; every result reports itself valid.
		return true;
	}

	public void add(final NewReleaseData newRelease) {
		this.newReleases.add(newRelease);

	}

	public void addAll(final NewReleasesResult newReleasesResult) {
		if (newReleasesResult != null) {
			for (final NewReleaseData newReleaseData : newReleasesResult
					.getNewReleases()) {
				// An entry that compares equal to one already held is ignored, so merging the same
				// result twice leaves the set unchanged.
				this.newReleases.add(newReleaseData);

			}

		}
	}

	public NewReleaseData getNewReleaseWithAlbumId(final long albumId) {
		if (NDTApplication.LOGGING_XML_PARSING_LEVEL_ENABLED) {
			Log.d("NDTDemo", NewReleasesResult.class.getSimpleName() + ": " + "getNewReleaseWithAlbumId(): entering");
		}

		NewReleaseData matchingNewRelease = null;
		// Linear scan in set order: the first entry whose release id equals albumId is returned,
		// and null comes back when none does.
		for (final Iterator<NewReleaseData> iterator = this.newReleases
				.iterator(); iterator.hasNext();) {
			final NewReleaseData newRelease = iterator.next();
			if (newRelease.getReleaseId() == albumId) {
				matchingNewRelease = newRelease;
				break;

			}

		}
		return matchingNewRelease;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((this.newReleases == null) ? 0 : this.newReleases.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		final NewReleasesResult other = (NewReleasesResult) obj;
		// A null set, which setNewReleases allows, equals only another null set.
		if (this.newReleases == null) {
			if (other.newReleases != null){
				return false;

			}
		} else if (!this.newReleases.equals(other.newReleases)){
			return false;
		}
		return true;
	}

	public SortedSet<NewReleaseData> getNewReleases() {
		return this.newReleases;
	}

	public long getTotalNrMatchingReleasesBeatPort() {
		return this.totalNrMatchingReleasesBeatPort;
	}

	public void setTotalNrMatchingReleasesBeatPort(
			long totalNrMatchingReleasesBeatPort) {
		this.totalNrMatchingReleasesBeatPort = totalNrMatchingReleasesBeatPort;
	}

	public long getTotalNrMatchingReleasesJuno() {
		return this.totalNrMatchingReleasesJuno;
	}

	public void setTotalNrMatchingReleasesJuno(long totalNrMatchingReleasesJuno) {
		this.totalNrMatchingReleasesJuno = totalNrMatchingReleasesJuno;
	}

	public void setNewReleases(SortedSet<NewReleaseData> newReleases) {
		this.newReleases = newReleases;
	}

}
