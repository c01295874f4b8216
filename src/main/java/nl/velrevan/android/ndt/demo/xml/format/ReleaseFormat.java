/*
 * Holds one release format record (id, name and bit rate) that can be serialized, passed through
 * an Android Parcel, and sorted by id. The private Parcel constructor reads the fields in the same
 * order that writeToParcel writes them, so the two must change together. Fields that were never
 * set keep -1 or null.
 */
package nl.velrevan.android.ndt.demo.xml.format;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ReleaseFormat implements Serializable, Parcelable, Comparable<ReleaseFormat> {
    
    private static final long serialVersionUID = 2926060190540343594L;

    public static final Parcelable.Creator<ReleaseFormat> CREATOR =
    		new Parcelable.Creator<ReleaseFormat>() {
    	public ReleaseFormat createFromParcel(Parcel in) {
    		return new ReleaseFormat(in);
    	}

    	public ReleaseFormat[] newArray(int size) {
    		return new ReleaseFormat[size];
    	}
    };

    /**
     * -1 marks an unset id, and compareTo orders it before any set id.
     */
    private long formatId = -1;
    private String name = null;
    private long bitRate = -1;
    
    // Constructor
    public ReleaseFormat() {}
    
    /**
     * Reads a long, a string and a long in the order writeToParcel wrote them; reordering either
     * side would restore values into the wrong fields.
     */
    private ReleaseFormat(Parcel in) {
    	this.formatId = in.readLong();
    	this.name = in.readString();
    	this.bitRate = in.readLong();
    }
    
	public String toString() {
		return "formatId = " + this.formatId +
			       "name = " + this.name +
			       "bitRate = " + this.bitRate;
	}
    
    /**
     * Comparator for sort order, that puts greater id at the end of (sorted) list.
     * A null value to compare with is placed before this one.
     * 
     * Therefor use follow sort order:
     * 
     *  <ol>
     *    <li>formatId: increasing
     *  </ol>
     */
    public int compareTo(ReleaseFormat in) {
    	// Starting at 1 makes a null argument, and any case not matched below, sort this object
    	// after the other.
    	int result = 1;
    	if (in != null) {
    		long thisFormatId = this.getFormatId();
    		long inFormatId = in.getFormatId();
    		if ((thisFormatId == -1) && (inFormatId == -1)) {
    			result = 0;
    		}
    		else if ((thisFormatId == -1) && (inFormatId != -1)) {
				 result = -1;
    		}
    		else {
    			// Equal set ids compare as 0, a smaller id sorts first.
    			if (thisFormatId < inFormatId) {
    				result = -1;
    			}
    			else if (thisFormatId == inFormatId) {
    				result = 0;
    			}
    		}
    	}
    	return result;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.formatId);
	    dest.writeString(this.name);
	    dest.writeLong(this.bitRate);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds each 64-bit field into an int by XORing its upper and lower halves; all three
		// fields that equals checks feed the hash, so equal objects hash alike.
		result = prime * result + (int) (bitRate ^ (bitRate >>> 32));
		result = prime * result + (int) (formatId ^ (formatId >>> 32));
		result = prime * result + ((name == null) ? 0 : name.hashCode());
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
		ReleaseFormat other = (ReleaseFormat) obj;
		if (bitRate != other.bitRate)
			return false;
		if (formatId != other.formatId)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	public long getFormatId() {
		return formatId;
	}

	public void setFormatId(long formatId) {
		this.formatId = formatId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getBitRate() {
		return bitRate;
	}

	public void setBitRate(long bitRate) {
		this.bitRate = bitRate;
	}

}
