package nl.velrevan.android.ndt.demo;

import android.os.Parcelable;

import java.io.Serializable;

/**
 * Base class for keeping track of read/unread (not read status) and favorite/non favorite status of entities 
 */
public abstract class AccessStatus implements Serializable, Parcelable {
	
	/**
	 * Favorite, read and listened flags all share the same 1/0 encoding, so a stored int means
	 * nothing without knowing which status it belongs to.
	 */
	public static final int STATUS_FAVORITE = 1;
	public static final int STATUS_NOT_FAVORITE = 0;
	
	public static final int STATUS_READ = 1;  
	public static final int STATUS_NOTREAD = 0;

	public static final int STATUS_LISTENED = 1;
	public static final int STATUS_NOT_LISTENED = 0;

}
