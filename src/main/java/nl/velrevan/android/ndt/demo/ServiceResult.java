package nl.velrevan.android.ndt.demo;

/** The result of a call to a service. */
public interface ServiceResult {

	/**
	 * Whether the call gave a result that can be used.
	 */
	public boolean isValid();

}
