/*
 * Holds one release track as plain fields and moves it between components in two ways: Java
 * serialization, and Android's Parcel through writeToParcel and the private Parcel constructor
 * that CREATOR calls. The parcel format is positional, so the constructor must read the fields in
 * exactly the order and with exactly the types that writeToParcel writes them. Both equals and
 * hashCode work over the array that identity() builds, which keeps the two consistent. The
 * access-status object travels in the parcel but is left out of that array, so it never affects
 * equality.
 */
package nl.velrevan.android.ndt.demo.xml.track;

import java.io.Serializable;
import java.util.Arrays;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a release, as the shop handlers fill it and as the favorites table stores it.
 * Ids are -1 while not set; the logo resource id is the shop code (0 Beatport, 1 Dance-Tunes, 2 Juno).
 */
public class Track implements Serializable, Parcelable {

	/**
	 * Fixes the serialized form's version; changing it makes Track instances serialized earlier
	 * fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 4129361785467725364L;

	/**
	 * Android finds this field by its exact name when it rebuilds a Track from a Parcel, so it
	 * must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
		@Override
		public Track createFromParcel(Parcel in) {
			// Delegates to the private constructor, which reads the fields back in the order
			// writeToParcel wrote them.
			return new Track(in);
		}

		@Override
		public Track[] newArray(int size) {
			// Returns an array of size null slots for the caller to fill; no Track is created
			// here.
			return new Track[size];
		}
	};

	private long tuneId = -1;
	private String mixYN;
	private String releaseDate;
	private String dateAdded;
	private String title;
	private String version;
	private long artistId = -1;
	private String artistName;
	private long labelId = -1;
	private String labelName;
	private long genreId = -1;
	private String genreName;
	private String albumName;
	private long albumId = -1;
	private String previewURL;
	private long previewDurationSeconds;
	private String duration;
	private String sizeInMb;
	private long bitrate = -1;
	private long trackNr;
	private String thumbUrl;
	private String largeThumbUrl;
	private int logoResourceId;
	private String priceUSD;
	private String priceEUR;
	private String priceGBP;
	private long releaseId = -1;
	private String releaseTitle;
	/**
	 * A Track made with the no-argument constructor starts with a non-null status, but the setter
	 * and the Parcel constructor store whatever value they are given.
	 */
	private TrackAccessStatus trackAccessStatus = new TrackAccessStatus();

	/**
	 * Leaves every field at its declared default, so the code that fills a Track sets only the
	 * fields its source provides.
	 */
	public Track() {
	}

	/**
	 * Only CREATOR reaches this constructor. Swapping two readString lines would silently swap
	 * those values, and a long read where a String was written would shift every later field.
	 */
	private Track(Parcel in) {
		this.tuneId = in.readLong();
		this.mixYN = in.readString();
		this.releaseDate = in.readString();
		this.dateAdded = in.readString();
		this.title = in.readString();
		this.version = in.readString();
		this.artistId = in.readLong();
		this.artistName = in.readString();
		this.labelId = in.readLong();
		this.labelName = in.readString();
		this.genreId = in.readLong();
		this.genreName = in.readString();
		this.albumName = in.readString();
		this.albumId = in.readLong();
		this.previewURL = in.readString();
		this.previewDurationSeconds = in.readLong();
		this.duration = in.readString();
		this.sizeInMb = in.readString();
		this.bitrate = in.readLong();
		this.trackNr = in.readLong();
		this.thumbUrl = in.readString();
		this.largeThumbUrl = in.readString();
		// This is the only int in the sequence; writeInt in writeToParcel must stay at the same
		// position.
		this.logoResourceId = in.readInt();
		this.priceUSD = in.readString();
		this.priceEUR = in.readString();
		this.priceGBP = in.readString();
		this.releaseId = in.readLong();
		this.releaseTitle = in.readString();
		// Passes TrackAccessStatus's own class loader so the parcel can instantiate that class;
		// the default loader may not find application classes.
		this.trackAccessStatus = in.readParcelable(TrackAccessStatus.class.getClassLoader());
	}

	/**
	 * Returns 0 because the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order from here down must match the read order in the Parcel constructor field
		// for field.
		dest.writeLong(tuneId);
		dest.writeString(mixYN);
		dest.writeString(releaseDate);
		dest.writeString(dateAdded);
		dest.writeString(title);
		dest.writeString(version);
		dest.writeLong(artistId);
		dest.writeString(artistName);
		dest.writeLong(labelId);
		dest.writeString(labelName);
		dest.writeLong(genreId);
		dest.writeString(genreName);
		dest.writeString(albumName);
		dest.writeLong(albumId);
		dest.writeString(previewURL);
		dest.writeLong(previewDurationSeconds);
		dest.writeString(duration);
		dest.writeString(sizeInMb);
		dest.writeLong(bitrate);
		dest.writeLong(trackNr);
		dest.writeString(thumbUrl);
		dest.writeString(largeThumbUrl);
		dest.writeInt(logoResourceId);
		dest.writeString(priceUSD);
		dest.writeString(priceEUR);
		dest.writeString(priceGBP);
		dest.writeLong(releaseId);
		dest.writeString(releaseTitle);
		// Writes the status object's class name and then its own data, passing on the same flags,
		// so readParcelable can rebuild it with the matching loader.
		dest.writeParcelable(trackAccessStatus, flags);
	}

	public long getTuneId() {
		return tuneId;
	}

	public void setTuneId(long tuneId) {
		this.tuneId = tuneId;
	}

	public String getMixYN() {
		return mixYN;
	}

	public void setMixYN(String mixYN) {
		this.mixYN = mixYN;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(String dateAdded) {
		this.dateAdded = dateAdded;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getArtistId() {
		return artistId;
	}

	public void setArtistId(long artistId) {
		this.artistId = artistId;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public long getLabelId() {
		return labelId;
	}

	public void setLabelId(long labelId) {
		this.labelId = labelId;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public long getGenreId() {
		return genreId;
	}

	public void setGenreId(long genreId) {
		this.genreId = genreId;
	}

	public String getGenreName() {
		return genreName;
	}

	public void setGenreName(String genreName) {
		this.genreName = genreName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public String getPreviewURL() {
		return previewURL;
	}

	public void setPreviewURL(String previewURL) {
		this.previewURL = previewURL;
	}

	public long getPreviewDurationSeconds() {
		return previewDurationSeconds;
	}

	public void setPreviewDurationSeconds(long previewDurationSeconds) {
		this.previewDurationSeconds = previewDurationSeconds;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getSizeInMb() {
		return sizeInMb;
	}

	public void setSizeInMb(String sizeInMb) {
		this.sizeInMb = sizeInMb;
	}

	public long getBitrate() {
		return bitrate;
	}

	public void setBitrate(long bitrate) {
		this.bitrate = bitrate;
	}

	public long getTrackNr() {
		return trackNr;
	}

	public void setTrackNr(long trackNr) {
		this.trackNr = trackNr;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getLargeThumbUrl() {
		return largeThumbUrl;
	}

	public void setLargeThumbUrl(String largeThumbUrl) {
		this.largeThumbUrl = largeThumbUrl;
	}

	public int getLogoResourceId() {
		return logoResourceId;
	}

	public void setLogoResourceId(int logoResourceId) {
		this.logoResourceId = logoResourceId;
	}

	public String getPriceUSD() {
		return priceUSD;
	}

	public void setPriceUSD(String priceUSD) {
		this.priceUSD = priceUSD;
	}

	public String getPriceEUR() {
		return priceEUR;
	}

	public void setPriceEUR(String priceEUR) {
		this.priceEUR = priceEUR;
	}

	public String getPriceGBP() {
		return priceGBP;
	}

	public void setPriceGBP(String priceGBP) {
		this.priceGBP = priceGBP;
	}

	public long getReleaseId() {
		return releaseId;
	}

	public void setReleaseId(long releaseId) {
		this.releaseId = releaseId;
	}

	public String getReleaseTitle() {
		return releaseTitle;
	}

	public void setReleaseTitle(String releaseTitle) {
		this.releaseTitle = releaseTitle;
	}

	public TrackAccessStatus getTrackAccessStatus() {
		return trackAccessStatus;
	}

	/**
	 * The status is not part of identity(), so replacing it on a Track held in a HashSet or
	 * HashMap keeps it findable; changing any other field after insertion changes the hash and
	 * breaks lookup.
	 */
	public void setTrackAccessStatus(TrackAccessStatus trackAccessStatus) {
		this.trackAccessStatus = trackAccessStatus;
	}

	/**
	 * The same track from the same shop, whatever its access status: all other fields are compared.
	 */
	@Override
	public boolean equals(Object obj) {
		// The same reference is always equal, which skips building two identity arrays.
		if (this == obj)
			return true;
		// instanceof is false for null, so a null argument returns false before any cast.
		if (!(obj instanceof Track))
			return false;
		// Arrays.equals compares element by element with equals, so boxed ids compare by value and
		// a null String matches only another null.
		return Arrays.equals(identity(), ((Track) obj).identity());
	}

	@Override
	public int hashCode() {
		// Hashes the same array that equals compares, which keeps equal tracks at equal hash
		// codes; null elements contribute 0.
		return Arrays.hashCode(identity());
	}

	/**
	 * Boxes the long and int fields and returns a new array on each call, so every equals builds
	 * two of them. Two tracks that differ only in trackAccessStatus are equal; two that differ
	 * only in priceEUR are not.
	 */
	private Object[] identity() {
		return new Object[] { tuneId, mixYN, releaseDate, dateAdded, title, version, artistId, artistName, labelId, labelName, genreId, genreName, albumName, albumId, previewURL, previewDurationSeconds, duration, sizeInMb, bitrate, trackNr, thumbUrl, largeThumbUrl, logoResourceId, priceUSD, priceEUR, priceGBP, releaseId, releaseTitle };
	}

}
