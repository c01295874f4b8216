/*
 * Holds one release built up from tracks, with its artists, prices, shop, formats and release
 * date, and moves it between Android components as a Parcel or by Java serialization. Tracks
 * arrive through add, where the earliest track fills the title, label, artist and date while they
 * are still unset; the shop id must be set before that first add because it decides how the date
 * text is read. writeToParcel and the private Parcel constructor must keep the same field order,
 * since a Parcel carries no field names. equals and hashCode use the same fields, while ordering
 * comes from a per-instance creation counter.
 */
package nl.velrevan.android.ndt.demo.xml.newrelease;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

import nl.velrevan.android.ndt.demo.NDTApplication;
import nl.velrevan.android.ndt.demo.xml.format.ReleaseFormat;
import nl.velrevan.android.ndt.demo.xml.newrelease.beatport.NewReleasesBeatPortResultParser;
import nl.velrevan.android.ndt.demo.xml.track.Track;

/**
 * One release with its tracks, artists and formats; compareTo orders releases as they were made,
 * so sorted collections keep them in the order they were read and never see two instances as
 * equal.
 */
public class NewReleaseData implements Serializable, Parcelable,
		Comparable<NewReleaseData> {

	private static final long serialVersionUID = 9174000640513057484L;

	/**
	 * Shared by all instances and threads; getAndIncrement hands each new object a distinct
	 * number, so the first object made gets 0, the next 1, and so on.
	 */
	private static final AtomicLong releasesMade = new AtomicLong();

	/** The order in which this release was made, among all releases. */
	private final long madeAs = releasesMade.getAndIncrement();

	/**
	 * Fields start at their declared defaults: -1 for ids, shop and position, null for text, and
	 * empty collections.
	 */
	public NewReleaseData() {
	}

	// ***********************************************
	// Parcelable stuff
	// ***********************************************

	private NewReleaseData(Parcel in) {
		// Reads fields in exactly the order writeToParcel wrote them; changing one side without
		// the other shifts every later value. The madeAs initialiser still runs here, so a release
		// rebuilt from a Parcel gets a new number, later than every release made before it.
		position = in.readLong();
		// Each collection is preceded by its size so the array can be allocated at the length
		// readTypedArray and readStringArray expect to fill.
		int nrTracks = in.readInt();
		Track[] arrayOfTracks = new Track[nrTracks];
		in.readTypedArray(arrayOfTracks, Track.CREATOR);
		for (int index = 0; index < arrayOfTracks.length; index++) {
			tracks.add(arrayOfTracks[index]);
		}
		int nrArtistNames = in.readInt();
		String[] arrayOfArtistNames = new String[nrArtistNames];
		in.readStringArray(arrayOfArtistNames);
		for (int index = 0; index < arrayOfArtistNames.length; index++) {
			// Adding into the TreeSet puts the names back in sorted, duplicate-free form.
			artistNames.add(arrayOfArtistNames[index]);
		}
		artistId = in.readLong();
		title = in.readString();
		labelName = in.readString();
		releasedDate = in.readString();
		releaseId = in.readLong();
		logoResourceId = in.readInt();
		thumbUrl = in.readString();
		priceUSD = in.readString();
		priceEUR = in.readString();
		priceGBP = in.readString();
		int nrFormats = in.readInt();
		ReleaseFormat[] arrayOfFormats = new ReleaseFormat[nrFormats];
		in.readTypedArray(arrayOfFormats, ReleaseFormat.CREATOR);
		for (int index = 0; index < arrayOfFormats.length; index++) {
			formats.add(arrayOfFormats[index]);
		}
	}

	/**
	 * Android looks up this field by name to rebuild releases from a Parcel; it hands each Parcel
	 * to the private constructor.
	 */
	public static final Parcelable.Creator<NewReleaseData> CREATOR = new Parcelable.Creator<NewReleaseData>() {
		@Override
		public NewReleaseData createFromParcel(Parcel in) {
			return new NewReleaseData(in);
		}

		@Override
		public NewReleaseData[] newArray(int size) {
			return new NewReleaseData[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each size is written before its array so the reading constructor can size its arrays,
		// and flags are passed on to every Track and ReleaseFormat. largeThumbUrl,
		// releasedDateDate and releaseAccessStatus are not written, so a copy read back holds
		// their declared defaults.
		dest.writeLong(position);
		dest.writeInt(tracks.size());
		Track[] arrayOfTracks = tracks.toArray(new Track[0]);
		dest.writeTypedArray(arrayOfTracks, flags);
		dest.writeInt(artistNames.size());
		String[] arrayOfArtistNames = artistNames.toArray(new String[0]);
		dest.writeStringArray(arrayOfArtistNames);
		dest.writeLong(artistId);
		dest.writeString(title);
		dest.writeString(labelName);
		dest.writeString(releasedDate);
		dest.writeLong(releaseId);
		dest.writeInt(logoResourceId);
		dest.writeString(thumbUrl);
		dest.writeString(priceUSD);
		dest.writeString(priceEUR);
		dest.writeString(priceGBP);
		dest.writeInt(formats.size());
		ReleaseFormat[] arrayOfFormats = formats.toArray(new ReleaseFormat[0]);
		dest.writeTypedArray(arrayOfFormats, flags);
	}

	/**
	 * Scans the formats in their set order and returns the bit rate of the first with this id, or
	 * -1 when none matches, including when the set is empty.
	 */
	public long getFormatBitRate(long formatId) {
		for (ReleaseFormat format : formats) {
			if (format.getFormatId() == formatId) {
				return format.getBitRate();
			}
		}
		return -1;
	}

	/**
	 * Same lookup as getFormatBitRate, but gives the format name, and an empty string when no
	 * format has the id.
	 */
	public String getFormatType(long formatId) {
		for (ReleaseFormat format : formats) {
			if (format.getFormatId() == formatId) {
				return format.getName();
			}
		}
		return "";
	}

	/**
	 * -1 until setPosition is called; it takes part in equals, hashCode and the Parcel.
	 */
	private long position = -1;

	/**
	 * Tracks in the order add received them, with no duplicate check.
	 */
	private List<Track> tracks = new ArrayList<Track>();

	/**
	 * Sorted and duplicate-free; add fills it from a track only while it is empty, so later
	 * tracks' artists enter only through addArtistName.
	 */
	private SortedSet<String> artistNames = new TreeSet<String>();

	/**
	 * -1L means not yet known; add copies a track's artist id only while it is still -1L.
	 */
	private long artistId = -1L;

	private String title = null;

	/**
	 * Display text, in yyyy-MM-dd form when filled by add; releasedDateDate holds the parsed
	 * value.
	 */
	private String releasedDate = null;

	private long releaseId = -1L;

	/**
	 * Shop identifier; add compares it with NDTApplication.SHOP_ID_DANCETUNES to choose the date
	 * pattern, so it must be set before the first track arrives.
	 */
	private int logoResourceId = -1;

	private String thumbUrl = null;

	private String largeThumbUrl = null;

	private String priceUSD = null;

	private String priceEUR = null;

	private String priceGBP = null;

	private String labelName = null;

	/**
	 * The parsed release date, or the time of the first add when the date text could not be
	 * parsed.
	 */
	private java.util.Date releasedDateDate = null;

	private ReleaseAccessStatus releaseAccessStatus = new ReleaseAccessStatus();

	/**
	 * Ordered and de-duplicated by ReleaseFormat's own comparison; getFormatBitRate and
	 * getFormatType scan it in that order.
	 */
	private SortedSet<ReleaseFormat> formats = new TreeSet<ReleaseFormat>();

	/**
	 * Appends the track after copying the matching value into each release field that is still
	 * unset, where unset means null, -1L or, for artist names, an empty set, so the earliest track
	 * wins each field.
	 */
	public void add(Track track) {
		// The first track is responsible for setting various values
		if (artistNames.size() == 0) {
			artistNames.add(track.getArtistName());
		}
		if (artistId == -1L) {
			artistId = track.getArtistId();
		}
		if (title == null) {
			title = track.getTitle();
		}
		if (labelName == null) {
			labelName = track.getLabelName();
		}
		// The block sets releasedDate, so it runs only for the first track unless a date was
		// already given through setReleasedDate.
		if (releasedDate == null) {
			String releaseDateStr = track.getReleaseDate();
			
			SimpleDateFormat sdf;
			// Dance-Tunes delivers its release dates as MM/dd/yyyy
			if (logoResourceId == NDTApplication.SHOP_ID_DANCETUNES) {
				sdf = new SimpleDateFormat("MM/dd/yyyy");
			} else {
				sdf = new SimpleDateFormat("yyyy-MM-dd");
			}
			java.util.Date date;
			try {
				// Any exception, such as text that does not fit the pattern, falls through to the
				// current time below.
				date = sdf.parse(releaseDateStr);
			} catch (Exception ex) {
				if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED)
					Log.w("NDTDemo",
							NewReleasesBeatPortResultParser.class
									.getSimpleName()
									+ ": "
									+ "Unable to parse release date "
									+ releaseDateStr + ", setting date to now(), ex = ",
							ex);
				// The release still gets a date and the add still succeeds, but it shows the day
				// the track was added.
				date = new java.util.Date();
			}
			
			// Both branches pick yyyy-MM-dd, so a Dance-Tunes date read as month/day/year is
			// rewritten year first for display.
			SimpleDateFormat sdfDisplay;
			if (logoResourceId == NDTApplication.SHOP_ID_DANCETUNES) {
				sdfDisplay = new SimpleDateFormat("yyyy-MM-dd");
			} else {
				sdfDisplay = new SimpleDateFormat("yyyy-MM-dd");
			}
			String releaseDateStrDisplay = sdfDisplay.format(date);
			
			// Both forms are stored together so the text and the parsed date describe the same
			// day.
			this.setReleasedDate(releaseDateStrDisplay);
			this.setReleasedDateDate(date);
		}
		this.tracks.add(track);
	}

	/**
	 * The sorted set drops a name that is already present.
	 */
	public void addArtistName(String artistName) {
		this.artistNames.add(artistName);
	}

	public void addFormat(ReleaseFormat format) {
		this.formats.add(format);
	}

	/**
	 * Always true; no field is checked.
	 */
	public boolean isValid() {
		return true;
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	/**
	 * Returns the list itself, so a caller's changes alter this release and its equals and
	 * hashCode.
	 */
	public List<Track> getTracks() {
		return tracks;
	}

	public void setTracks(List<Track> tracks) {
		this.tracks = tracks;
	}

	public String getTitle() {
		return title;
	}

	public String getReleasedDate() {
		return releasedDate;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLogoResourceId() {
		return logoResourceId;
	}

	public void setLogoResourceId(int logoResourceId) {
		this.logoResourceId = logoResourceId;
	}

	public void setReleasedDate(String releasedDate) {
		this.releasedDate = releasedDate;
	}

	public long getArtistId() {
		return artistId;
	}

	public void setArtistId(long artistId) {
		this.artistId = artistId;
	}

	/**
	 * Returns the internal sorted set typed as a Set, so iteration follows natural String order
	 * and a caller's changes alter this release.
	 */
	public Set<String> getArtistNames() {
		return artistNames;
	}

	public void setArtistNames(SortedSet<String> artistNames) {
		this.artistNames = artistNames;
	}

	/**
	 * Long.compare gives -1, 0 or 1, so the release made as number 2 sorts before number 4
	 * whatever their contents.
	 */
	@Override
	public int compareTo(NewReleaseData another) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", NewReleaseData.class.getSimpleName()
					+ ": compareTo(): entering");
		// The order of making, so this order is not consistent with equals.
		return Long.compare(madeAs, another.madeAs);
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

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public java.util.Date getReleasedDateDate() {
		return releasedDateDate;
	}

	public void setReleasedDateDate(java.util.Date releasedDateDate) {
		this.releasedDateDate = releasedDateDate;
	}

	public ReleaseAccessStatus getReleaseAccessStatus() {
		return releaseAccessStatus;
	}

	public void setReleaseAccessStatus(ReleaseAccessStatus releaseAccessStatus) {
		this.releaseAccessStatus = releaseAccessStatus;
	}

	public long getReleaseId() {
		return releaseId;
	}

	public void setReleaseId(long releaseId) {
		this.releaseId = releaseId;
	}

	/**
	 * Combines the same fields equals compares with the usual multiply-by-31 scheme, folding each
	 * long into an int by XOR of its high and low halves; null fields count as 0.
	 */
	@Override
	public int hashCode() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", NewReleaseData.class.getSimpleName()
					+ ": hashCode(): entering");
		final int prime = 31;
		int result = 1;
		// For an artistId of 5 the high half is 0 and 5 is added; for -1L the XOR leaves only the
		// high 32 bits set, and the int cast turns that into 0.
		result = prime * result + (int) (artistId ^ (artistId >>> 32));
		result = prime * result + logoResourceId;
		result = prime * result + (int) (position ^ (position >>> 32));
		result = prime * result
				+ ((priceEUR == null) ? 0 : priceEUR.hashCode());
		result = prime * result
				+ ((priceGBP == null) ? 0 : priceGBP.hashCode());
		result = prime * result
				+ ((priceUSD == null) ? 0 : priceUSD.hashCode());
		result = prime * result + (int) (releaseId ^ (releaseId >>> 32));
		result = prime * result
				+ ((releasedDate == null) ? 0 : releasedDate.hashCode());
		result = prime
				* result
				+ ((releasedDateDate == null) ? 0 : releasedDateDate.hashCode());
		result = prime * result
				+ ((thumbUrl == null) ? 0 : thumbUrl.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((tracks == null) ? 0 : tracks.hashCode());
		return result;
	}

	/**
	 * Requires exactly the same class, then compares ids, shop, position, prices, dates,
	 * thumbnail, title and tracks; artistNames, labelName, formats, largeThumbUrl and
	 * releaseAccessStatus are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", NewReleaseData.class.getSimpleName()
					+ ": equals(): entering");
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NewReleaseData other = (NewReleaseData) obj;
		if (artistId != other.artistId)
			return false;
		if (logoResourceId != other.logoResourceId)
			return false;
		if (position != other.position)
			return false;
		if (priceEUR == null) {
			if (other.priceEUR != null)
				return false;
		} else if (!priceEUR.equals(other.priceEUR))
			return false;
		if (priceGBP == null) {
			if (other.priceGBP != null)
				return false;
		} else if (!priceGBP.equals(other.priceGBP))
			return false;
		if (priceUSD == null) {
			if (other.priceUSD != null)
				return false;
		} else if (!priceUSD.equals(other.priceUSD))
			return false;
		if (releaseId != other.releaseId)
			return false;
		if (releasedDate == null) {
			if (other.releasedDate != null)
				return false;
		} else if (!releasedDate.equals(other.releasedDate))
			return false;
		// Date.equals compares millisecond instants, so when parsing fell back to the current
		// time, two otherwise identical releases built at different moments compare unequal.
		if (releasedDateDate == null) {
			if (other.releasedDateDate != null)
				return false;
		} else if (!releasedDateDate.equals(other.releasedDateDate))
			return false;
		if (thumbUrl == null) {
			if (other.thumbUrl != null)
				return false;
		} else if (!thumbUrl.equals(other.thumbUrl))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		// List equality compares tracks pairwise in order, so the same tracks added in another
		// order are not equal.
		if (tracks == null) {
			if (other.tracks != null)
				return false;
		} else if (!tracks.equals(other.tracks))
			return false;
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", NewReleaseData.class.getSimpleName()
					+ ": equals(): returning true");
		return true;
	}

	public SortedSet<ReleaseFormat> getFormats() {
		return formats;
	}

	public void setFormats(SortedSet<ReleaseFormat> formats) {
		this.formats = formats;
	}

	/**
	 * Lists every field, including those equals ignores, except madeAs and largeThumbUrl.
	 */
	@Override
	public String toString() {
		return "NewReleaseData [position=" + position + ", tracks=" + tracks
				+ ", artistNames=" + artistNames + ", artistId=" + artistId
				+ ", title=" + title + ", releasedDate=" + releasedDate
				+ ", releaseId=" + releaseId + ", logoResourceId="
				+ logoResourceId + ", thumbUrl=" + thumbUrl + ", priceUSD="
				+ priceUSD + ", priceEUR=" + priceEUR + ", priceGBP="
				+ priceGBP + ", labelName=" + labelName
				+ ", releasedDateDate=" + releasedDateDate
				+ ", releaseAccessStatus=" + releaseAccessStatus + ", formats="
				+ formats + "]";
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getLargeThumbUrl() {
		return largeThumbUrl;
	}

	public void setLargeThumbUrl(String largeThumbUrl) {
		this.largeThumbUrl = largeThumbUrl;
	}

}
