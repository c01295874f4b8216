/*
 * Records a favorite track with its id, the track and the time it was saved in milliseconds. It
 * travels between components as a parcel written in the order favoriteId, track, savedDate, and
 * the private constructor reads it back in that order. getPublishedFormattedRelativeDate turns
 * savedDate into display text through the RelativeDate helper. equals and hashCode use all three
 * fields.
 */
package nl.velrevan.android.ndt.demo.favorites;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import nl.velrevan.android.ndt.demo.NDTApplication;
import nl.velrevan.android.ndt.demo.xml.track.Track;
import nl.velrevan.android.util.RelativeDate;

/**
 * Pojo representing a saved favorite track
 *
 */
public class FavoriteData implements Serializable,Parcelable {
	
	private static final long serialVersionUID = 1122655258915964810L;
	
	public static final Parcelable.Creator<FavoriteData> CREATOR = new Parcelable.Creator<FavoriteData>() {
        @Override
        public FavoriteData createFromParcel(Parcel in) {
            return new FavoriteData(in);
        }

        @Override
        public FavoriteData[] newArray(int size) {
            return new FavoriteData[size];
        }
    };
    
    /**
     * The no-argument constructor sets this to -1, as it does savedDate.
     */
    private long favoriteId;
    private Track track;
    /**
     * Epoch milliseconds, since it is passed directly to setTimeInMillis.
     */
    private long savedDate;
	
	public FavoriteData() {
		this.favoriteId = -1;
		this.track = null;
		this.savedDate = -1;
	}
	
	public FavoriteData(long favoriteId,Track track,long savedDate) {
		this.favoriteId = favoriteId;
		this.track = track;
		this.savedDate = savedDate;
	}
	
	private FavoriteData(Parcel in) {
		this.favoriteId = in.readLong();
		// The Track class loader is passed so the nested Parcelable can be rebuilt into a Track.
		this.track = in.readParcelable(Track.class.getClassLoader());
		this.savedDate = in.readLong();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(favoriteId);
		dest.writeParcelable(track,flags);
		dest.writeLong(savedDate);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public String toString() {
		return "favoriteId = " + getFavoriteId() + ", track = " + getTrack() + ", savedDate = " + getSavedDate() + ".";
	}
	
	/**
	 * Sets a static date format on RelativeDate before each call, so that pattern (hour:minute,
	 * day, short month, year) also stays in effect for any later RelativeDate user. A savedDate of
	 * -1 from the default constructor is formatted as one millisecond before the epoch.
	 */
	public String getPublishedFormattedRelativeDate() {
		String result = null;
		
		Calendar publishedDate = GregorianCalendar.getInstance();
		publishedDate.setTimeInMillis(savedDate);
		
		RelativeDate.setDateFormat(new SimpleDateFormat("HH:mm dd MMM yyyy"));
		
		result = RelativeDate.getRelativeDate(publishedDate);
		
		// Both log lines run only when the application's debug flag is on.
		if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo",FavoriteData.class.getSimpleName()+": "+ "String published date = " + savedDate);
		
		if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo",FavoriteData.class.getSimpleName()+": "+ "Relative published date returned = " + result);
		
		return result;
	}

	public long getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(long favoriteId) {
		this.favoriteId = favoriteId;
	}

	public Track getTrack() {
		return track;
	}

	public void setTrack(Track track) {
		this.track = track;
	}

	public long getSavedDate() {
		return savedDate;
	}

	public void setSavedDate(long savedDate) {
		this.savedDate = savedDate;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (favoriteId ^ (favoriteId >>> 32));
		// Each long field is folded to an int by XOR-ing its high and low halves before being
		// mixed in with the prime 31.
		result = prime * result + (int) (savedDate ^ (savedDate >>> 32));
		result = prime * result + ((track == null) ? 0 : track.hashCode());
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
		FavoriteData other = (FavoriteData) obj;
		if (favoriteId != other.favoriteId) {
			return false;
		}
		if (savedDate != other.savedDate) {
			return false;
		}
		if (track == null) {
			if (other.track != null) {
				return false;
			}
		} else if (!track.equals(other.track)) {
			return false;
		}
		return true;
	}
    
}
