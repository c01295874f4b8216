/*
 * Holds one release's access id, read state and saved time in milliseconds, and lets it travel
 * between Android components as a Parcelable. CREATOR rebuilds an instance through the private
 * constructor, which reads the three fields back in the same order that writeToParcel writes them.
 */
package nl.velrevan.android.ndt.demo.xml.newrelease;

import android.os.Parcel;
import android.os.Parcelable;

import nl.velrevan.android.ndt.demo.AccessStatus;

public class ReleaseAccessStatus extends AccessStatus {
    /**
     * Parcelable needs this static field; it rebuilds an instance from a parcel and allocates
     * typed arrays of the requested size.
     */
    public static final Parcelable.Creator<ReleaseAccessStatus> CREATOR = new Parcelable.Creator<ReleaseAccessStatus>() {
        public ReleaseAccessStatus createFromParcel(final Parcel in) {
            return new ReleaseAccessStatus(in);

        }

        public ReleaseAccessStatus[] newArray(final int size) {
            return new ReleaseAccessStatus[size];
        }
    };

    private static final long serialVersionUID = -8254211210656416661L;
    /**
     * The two long fields start at -1 and a new instance starts unread, until the setters or a
     * parcel supply values.
     */
    private long releaseAccessId = -1L;

    private int readStatus = STATUS_NOTREAD;
    private long savedTimestampMsec = -1L;

    public ReleaseAccessStatus() {
        // nothing special to do here
    }

    private ReleaseAccessStatus(final Parcel in) {
        // The read order must stay long, int, long to match writeToParcel; reordering either side
        // assigns bytes to the wrong fields.
        this.releaseAccessId = in.readLong();
        this.readStatus = in.readInt();
        this.savedTimestampMsec = in.readLong();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(this.releaseAccessId);
        dest.writeInt(this.readStatus);
        dest.writeLong(this.savedTimestampMsec);
    }

    public long getReleaseAccessId() {
        return this.releaseAccessId;
    }

    public void setReleaseAccessId(final long releaseAccessId) {
        this.releaseAccessId = releaseAccessId;
    }

    public int getReadStatus() {
        return this.readStatus;
    }

    public void setReadStatus(final int readStatus) {
        this.readStatus = readStatus;
    }

    public long getSavedTimestampMsec() {
        return this.savedTimestampMsec;
    }

    public void setSavedTimestampMsec(final long savedTimestampMsec) {
        this.savedTimestampMsec = savedTimestampMsec;
    }

}
