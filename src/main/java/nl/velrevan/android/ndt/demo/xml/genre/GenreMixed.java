package nl.velrevan.android.ndt.demo.xml.genre;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;

import nl.velrevan.android.ndt.demo.NDTApplication;

/**
 * One of more services can report a genre.
 * 
 * However genre's can have only slightly different names.
 * Examples are: "Breakbeat/Electro" vs. "Breakbeat",
 *               "Dubstep/Grime" vs. "Dubstep", "Funk / R&B" vs "Funk", "Hip Hop/R&B" vs. "Hip-Hop", and "Reggae / Dub" vs. "Reggae".
 *               
 * GenreBeatPort.java, GenreDanceTunes.java, and GenreJuno.java have the same 'purpose',
 * whereas GenreMixed.java is there to join all genres from various sources, and avoid duplicates because of slightly different names.
 *               
 */
public class GenreMixed implements Serializable, Parcelable, Comparable<GenreMixed> {
    
    /**
     * Fixed serial version; equality, hashing and ordering use name only, so one entry carries the
     * ids from all three sources.
     */
    private static final long serialVersionUID = -7799930176937783987L;
    
    public static final Parcelable.Creator<GenreMixed> CREATOR =
        		new Parcelable.Creator<GenreMixed>() {
        	public GenreMixed createFromParcel(Parcel in) {
        		return new GenreMixed(in);
        	}

        	public GenreMixed[] newArray(int size) {
        		return new GenreMixed[size];
        	}
        };	
    
    private long beatPortId = -1;
    
    private long danceTunesId = -1;
    
    private long junoId = -1;
    
    private String name = null;
    
    /**
     * Reads in the same order writeToParcel writes: beatPortId, danceTunesId, junoId, name.
     */
    private GenreMixed(Parcel in) {
    	this.beatPortId = in.readLong();
    	this.danceTunesId = in.readLong();
    	this.junoId = in.readLong();
    	this.name = in.readString();
    }
    
    // Constructor
    public GenreMixed(Genre genre) {
    	// The name is copied even for an unknown Genre subclass, which then has all three ids left
    	// at -1.
    	this.name = genre.getName();
    	
    	// The subclass picks which id slot is filled; the other two stay -1 until setId is called
    	// with another source.
    	if (genre instanceof GenreBeatPort) {
    		this.beatPortId = genre.getId();
    	}
    	else if (genre instanceof GenreDanceTunes) {
    		this.danceTunesId = genre.getId();
    	}
    	else if (genre instanceof GenreJuno) {
    		this.junoId = genre.getId();
    	}
    	else {
            if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
			    Log.e("NDTDemo", GenreMixed.class.getSimpleName() + ": " + "add(): unknown genre type = " + genre + ", so NOT adding to list of genres.");
            }
    	}
    }
    
	public String toString() {
		return "GenreMixed.beatPortId = " + this.beatPortId +
		       ", danceTunesId = " + this.danceTunesId +
		       ", junoId = " + this.junoId + 
		       ", name = " + this.name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.beatPortId);
		dest.writeLong(this.danceTunesId);
		dest.writeLong(this.junoId);
	    dest.writeString(this.name);
	}
	
	/**
	 * Fills the id slot for the genre's source, overwriting any earlier id from that same source;
	 * the name is left unchanged.
	 */
	public void setId(Genre genre) {
    	if (genre instanceof GenreBeatPort) {
    		this.beatPortId = genre.getId();
    	}
    	else if (genre instanceof GenreDanceTunes) {
    		this.danceTunesId = genre.getId();
    	}
    	else if (genre instanceof GenreJuno) {
    		this.junoId = genre.getId();
    	}
    	else {
            if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
			    Log.e("NDTDemo", GenreMixed.class.getSimpleName() + ": " + "add(): unknown genre type = " + genre + ", so NOT adding to list of genres.");
            }
    	}
	}
	
    /**
     * Comparator for sort order by name.
     * A null value to compare with is placed before this one,
     * a null name is placed before a non-null name.
     * 
     * Therefor use follow sort order:
     * 
     *  <ol>
     *    <li>Name
     *  </ol>
     */
    public int compareTo(GenreMixed in) {
    	// Null argument keeps 1, placing this object after null.
    	int result = 1;
    	if (in == null) {
    		// NULL y is later in list then x.
    	}
    	else {
    		String thisName = this.getName();
    		String inName = in.getName();
    		if ((thisName == null) && (inName == null)){
    			result = 0;
    		}
    		else if ((thisName == null) && (inName != null)) {
    			result = -1; 
    		}
    		else if (inName == null) {
    			result = 1;
    		}
    		else {
    			// Case-sensitive, so "Funk" and "funk" are distinct in a TreeSet even though add
    			// matches them case-insensitively.
    			result = thisName.compareTo(inName);
    		}
    	}
    	return result;
    }

	public long getBeatPortId() {
		return beatPortId;
	}

	public void setBeatPortId(long beatPortId) {
		this.beatPortId = beatPortId;
	}

	public long getDanceTunesId() {
		return danceTunesId;
	}

	public void setDanceTunesId(long danceTunesId) {
		this.danceTunesId = danceTunesId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getJunoId() {
		return junoId;
	}

	public void setJunoId(long junoId) {
		this.junoId = junoId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only name so hashCode agrees with equals, which also ignores the ids.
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
		GenreMixed other = (GenreMixed) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

}
