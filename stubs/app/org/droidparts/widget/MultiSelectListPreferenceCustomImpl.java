// The app's name for DroidParts' MultiSelectListPreference (org.droidparts:droidparts:1.5.6).
package org.droidparts.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MultiSelectListPreferenceCustomImpl extends MultiSelectListPreference {

	public MultiSelectListPreferenceCustomImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
