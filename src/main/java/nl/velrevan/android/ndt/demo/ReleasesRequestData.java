/*
 * Holds the paging and status of a releases request for each shop, and moves it through a Parcel.
 * Each shop starts at page 1, with no error and not exhausted. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order and encoding: booleans as 1 or
 * 0, dataType as its ordinal or -1 for null. copy round-trips through one Parcel, so only what
 * writeToParcel writes survives. The HttpPost is left out of that round trip, so every rebuilt
 * instance has a null post.
 */
package nl.velrevan.android.ndt.demo;

import org.apache.http.client.methods.HttpPost;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of a releases request, kept across pages and screens: the page number and error flag per
 * shop, whether each shop has no more matches, the data type with its search, the danceTunes
 * session id and the {@link HttpPost} in use (which is not parcelled).
 */
public class ReleasesRequestData implements Parcelable {

	/**
	 * Android needs this static CREATOR to rebuild instances from a Parcel; newArray supplies
	 * typed arrays for parcelled arrays of this class.
	 */
	public static final Parcelable.Creator<ReleasesRequestData> CREATOR = new Parcelable.Creator<ReleasesRequestData>() {
		@Override
		public ReleasesRequestData createFromParcel(Parcel in) {
			return new ReleasesRequestData(in);
		}

		@Override
		public ReleasesRequestData[] newArray(int size) {
			return new ReleasesRequestData[size];
		}
	};

	/**
	 * Page numbers start at 1, not 0.
	 */
	private int beatPortPageNr = 1;
	private int danceTunesPageNr = 1;
	private int junoPageNr = 1;
	private String danceTunesSessionId;
	private DataType dataType;
	private String searchString;
	private int searchTypeIndex = 0;
	private boolean errorLoadingBeatPort = false;
	private boolean errorLoadingDanceTunes = false;
	private boolean errorLoadingJuno = false;
	private boolean retrievedAllBeatPortMatches = false;
	private boolean retrievedAllDanceTunesMatches = false;
	private boolean retrievedAllJunoMatches = false;
	/**
	 * Not written to the Parcel, so it is null in any instance built from one.
	 */
	private HttpPost post;

	public ReleasesRequestData() {
	}

	/**
	 * A copy of the given request data without its request in flight; null gives null.
	 */
	public static ReleasesRequestData copy(ReleasesRequestData other) {
		if (other == null)
			return null;
		// The Parcel comes from a pool and is recycled in finally, even when reading it back
		// throws.
		Parcel parcel = Parcel.obtain();
		try {
			other.writeToParcel(parcel, 0);
			// Rewinding is needed because reads start at the current position, which after writing
			// is the end of the data.
			parcel.setDataPosition(0);
			return new ReleasesRequestData(parcel);
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * Each read must match writeToParcel's order exactly. A field added to one method without the
	 * other shifts every later value.
	 */
	private ReleasesRequestData(Parcel in) {
		this.beatPortPageNr = in.readInt();
		this.danceTunesPageNr = in.readInt();
		this.junoPageNr = in.readInt();
		this.danceTunesSessionId = in.readString();
		int dataTypeOrdinal = in.readInt();
		// -1 maps back to null; other values index DataType.values(), so the ordinal follows the
		// enum's declaration order.
		this.dataType = dataTypeOrdinal < 0 ? null : DataType.values()[dataTypeOrdinal];
		this.searchString = in.readString();
		this.searchTypeIndex = in.readInt();
		// Only 1 reads as true; any other int gives false.
		this.errorLoadingBeatPort = in.readInt() == 1;
		this.errorLoadingDanceTunes = in.readInt() == 1;
		this.errorLoadingJuno = in.readInt() == 1;
		this.retrievedAllBeatPortMatches = in.readInt() == 1;
		this.retrievedAllDanceTunesMatches = in.readInt() == 1;
		this.retrievedAllJunoMatches = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		// Holds no file descriptors, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(beatPortPageNr);
		dest.writeInt(danceTunesPageNr);
		dest.writeInt(junoPageNr);
		dest.writeString(danceTunesSessionId);
		// A null dataType is written as -1 so the reader can tell it apart from ordinal 0.
		dest.writeInt(dataType == null ? -1 : dataType.ordinal());
		dest.writeString(searchString);
		dest.writeInt(searchTypeIndex);
		// Booleans go out as ints, 1 for true and 0 for false, to match the reads.
		dest.writeInt(errorLoadingBeatPort ? 1 : 0);
		dest.writeInt(errorLoadingDanceTunes ? 1 : 0);
		dest.writeInt(errorLoadingJuno ? 1 : 0);
		dest.writeInt(retrievedAllBeatPortMatches ? 1 : 0);
		dest.writeInt(retrievedAllDanceTunesMatches ? 1 : 0);
		dest.writeInt(retrievedAllJunoMatches ? 1 : 0);
	}

	public int getBeatPortPageNr() {
		return beatPortPageNr;
	}

	public void setBeatPortPageNr(int beatPortPageNr) {
		this.beatPortPageNr = beatPortPageNr;
	}

	public int getDanceTunesPageNr() {
		return danceTunesPageNr;
	}

	public void setDanceTunesPageNr(int danceTunesPageNr) {
		this.danceTunesPageNr = danceTunesPageNr;
	}

	public int getJunoPageNr() {
		return junoPageNr;
	}

	public void setJunoPageNr(int junoPageNr) {
		this.junoPageNr = junoPageNr;
	}

	public String getDanceTunesSessionId() {
		return danceTunesSessionId;
	}

	public void setDanceTunesSessionId(String danceTunesSessionId) {
		this.danceTunesSessionId = danceTunesSessionId;
	}

	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public int getSearchTypeIndex() {
		return searchTypeIndex;
	}

	public void setSearchTypeIndex(int searchTypeIndex) {
		this.searchTypeIndex = searchTypeIndex;
	}

	public boolean getErrorLoadingBeatPort() {
		return errorLoadingBeatPort;
	}

	public void setErrorLoadingBeatPort(boolean errorLoadingBeatPort) {
		this.errorLoadingBeatPort = errorLoadingBeatPort;
	}

	public boolean getErrorLoadingDanceTunes() {
		return errorLoadingDanceTunes;
	}

	public void setErrorLoadingDanceTunes(boolean errorLoadingDanceTunes) {
		this.errorLoadingDanceTunes = errorLoadingDanceTunes;
	}

	public boolean getErrorLoadingJuno() {
		return errorLoadingJuno;
	}

	public void setErrorLoadingJuno(boolean errorLoadingJuno) {
		this.errorLoadingJuno = errorLoadingJuno;
	}

	public boolean isRetrievedAllBeatPortMatches() {
		return retrievedAllBeatPortMatches;
	}

	public void setRetrievedAllBeatPortMatches(boolean retrievedAllBeatPortMatches) {
		this.retrievedAllBeatPortMatches = retrievedAllBeatPortMatches;
	}

	public boolean isRetrievedAllDanceTunesMatches() {
		return retrievedAllDanceTunesMatches;
	}

	public void setRetrievedAllDanceTunesMatches(boolean retrievedAllDanceTunesMatches) {
		this.retrievedAllDanceTunesMatches = retrievedAllDanceTunesMatches;
	}

	public boolean isRetrievedAllJunoMatches() {
		return retrievedAllJunoMatches;
	}

	public void setRetrievedAllJunoMatches(boolean retrievedAllJunoMatches) {
		this.retrievedAllJunoMatches = retrievedAllJunoMatches;
	}

	public HttpPost getPost() {
		return post;
	}

	public void setPost(HttpPost post) {
		this.post = post;
	}

}
