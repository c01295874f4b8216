package nl.velrevan.android.ndt.demo;

/** DataType: different types of data interaction */
public enum DataType {
	/**
	 * Callers pass ordinal() through intent extras, so reordering or inserting constants changes
	 * the meaning of values already sent.
	 */
	BROWSE, SEARCH, CHARTS
}
