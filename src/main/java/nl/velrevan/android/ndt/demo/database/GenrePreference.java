/*
 * Represents one genre of one shop, plus a flag saying whether to show it. The parcel layout is
 * showGenre, shopId, genreId, name, and the private Parcel constructor must read in that same
 * order. Sorting is by name only, with a null name placed first. equals and hashCode use shopId,
 * genreId and name but ignore showGenre.
 */
package nl.velrevan.android.ndt.demo.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class GenrePreference implements Serializable,Parcelable,Comparable<GenrePreference> {

	private static final long serialVersionUID = 2941455129181673583L;
	
	public static final Parcelable.Creator<GenrePreference> CREATOR = new Parcelable.Creator<GenrePreference>() {
    	@Override
        public GenrePreference createFromParcel(Parcel in) {
            return new GenrePreference(in);
        }

    	@Override
        public GenrePreference[] newArray(int size) {
            return new GenrePreference[size];
        }
    };

	private int shopId;
	private long genreId;
	private String name;
	/**
	 * Defaults to true. The field is package-private, so classes in this package can set it
	 * without the setter.
	 */
	boolean showGenre = true;
	
	public GenrePreference() {}
	
	private GenrePreference(Parcel in) {
		// The single flag is read as a one-element array, which matches the length of the array
		// written in writeToParcel.
		boolean[] booleanArray = new boolean[1];
		in.readBooleanArray(booleanArray);
		showGenre = booleanArray[0];
		shopId = in.readInt();
		genreId = in.readLong();
		name = in.readString();
	}
	
	@Override
	public String toString() {
		return "GenrePreference.name = " + name + ", genreId = " + genreId + ", shopId = " + shopId + ", showGenre = " + showGenre;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in the Parcel constructor, or the fields will be
		// filled from the wrong values.
		dest.writeBooleanArray(new boolean[] {showGenre});
		dest.writeInt(shopId);
		dest.writeLong(genreId);
		dest.writeString(name);
	}
	
	@Override
	public int compareTo(GenrePreference in) {
		int result = 0;
		if(in == null) {
			result = 1;
		} else { 
			String thisName = this.getName();
			String inName = in.getName();
			if(thisName == null && inName == null) {
				result = 0;
			} else if(thisName == null && inName != null) {
				result = -1;
			} else if(inName == null) {
				result = 1;
			} else {
				result = thisName.compareTo(inName);
			}
		} 
		return result;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit genreId into an int by XOR-ing its upper and lower 32 bits.
		result = prime * result + (int) (genreId ^ (genreId >>> 32));
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + shopId;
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
		GenrePreference other = (GenrePreference) obj;
		if (genreId != other.genreId) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (shopId != other.shopId) {
			return false;
		}
		return true;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getGenreId() {
		return genreId;
	}

	public void setGenreId(long genreId) {
		this.genreId = genreId;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public boolean isShowGenre() {
		return showGenre;
	}

	public void setShowGenre(boolean showGenre) {
		this.showGenre = showGenre;
	}
	
}
