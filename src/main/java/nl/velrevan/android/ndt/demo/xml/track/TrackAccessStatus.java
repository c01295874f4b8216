package nl.velrevan.android.ndt.demo.xml.track;

import android.os.Parcel;
import android.os.Parcelable;

import nl.velrevan.android.ndt.demo.AccessStatus;

/**
 * Parcelable and serializable holder of read, listened and saved state for one track access.
 */
public class TrackAccessStatus extends AccessStatus {

  /**
   * Changing this breaks reading earlier serialized instances.
   */
  private static final long serialVersionUID = -317387371668301353L;

  /**
   * Creator for this class.
   */
  public static final Parcelable.Creator<TrackAccessStatus> CREATOR = new Parcelable.Creator<TrackAccessStatus>() {
    @Override
    public TrackAccessStatus createFromParcel(Parcel in) {
      // Rebuilds an instance from fields written by writeToParcel.
      return new TrackAccessStatus(in);
    }

    @Override
    public TrackAccessStatus[] newArray(int size) {
      return new TrackAccessStatus[size];
    }
  };

  /**
   * -1 marks an id and timestamp not yet set; the status fields start at 0.
   */
  private long trackAccessId = -1;
  private int readStatus = STATUS_NOTREAD;
  private int listenedStatus = STATUS_NOT_LISTENED;
  private long savedTimestampMsec = -1;

  /**
   * Create a TrackAccessStatus object.
   */
  public TrackAccessStatus() {
  }

  /**
   * Create a Parcelable.
   *
   * @param in The Parcel
   */
  private TrackAccessStatus(Parcel in) {
    // Where you read back in order you wrote
    this.trackAccessId = in.readLong();
    // Reads must follow the exact order and types of writeToParcel: long, int, int, long.
    this.readStatus = in.readInt();
    this.listenedStatus = in.readInt();
    this.savedTimestampMsec = in.readLong();
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no special content flags.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Where you write in the order you declared
    dest.writeLong(this.trackAccessId);
    // Adding or reordering a field here needs the same change in the Parcel constructor, or fields
    // are read shifted.
    dest.writeInt(this.readStatus);
    dest.writeInt(this.listenedStatus);
    dest.writeLong(savedTimestampMsec);
  }

  /**
   * @return the trackAccessId
   */
  public long getTrackAccessId() {
    return trackAccessId;
  }

  /**
   * @param trackAccessId the trackAccessId to set
   */
  public void setTrackAccessId(long trackAccessId) {
    this.trackAccessId = trackAccessId;
  }

  /**
   * @return the readStatus
   */
  public int getReadStatus() {
    return readStatus;
  }

  /**
   * @param readStatus the readStatus to set
   */
  public void setReadStatus(int readStatus) {
    this.readStatus = readStatus;
  }

  /**
   * @return the listenedStatus
   */
  public int getListenedStatus() {
    return listenedStatus;
  }

  /**
   * @param listenedStatus the listenedStatus to set
   */
  public void setListenedStatus(int listenedStatus) {
    this.listenedStatus = listenedStatus;
  }

  /**
   * @return the savedTimestampMsec
   */
  public long getSavedTimestampMsec() {
    return savedTimestampMsec;
  }

  /**
   * @param savedTimestampMsec the savedTimestampMsec to set
   */
  public void setSavedTimestampMsec(long savedTimestampMsec) {
    this.savedTimestampMsec = savedTimestampMsec;
  }
}
