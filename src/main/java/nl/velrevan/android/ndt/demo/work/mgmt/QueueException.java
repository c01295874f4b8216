package nl.velrevan.android.ndt.demo.work.mgmt;

/** A failure of the work queue. */
public class QueueException extends Exception {

	/**
	 * Exception is Serializable, so the id is fixed for this class.
	 */
	private static final long serialVersionUID = 1L;

}
