/*
 * Holds a row view and finds its genre-name TextView on the first request, then returns the stored
 * view on later calls.
 */
package nl.velrevan.android.ndt.demo;

import android.view.View;
import android.widget.TextView;

public class GenreViewCache {
	private View baseView;
    private TextView genreView;

	public GenreViewCache(View baseView) {
		this.baseView = baseView;
	}

    public TextView getGenreView() {
		// A lookup that finds nothing leaves the field null, so the search repeats on the next
		// call.
		if (genreView == null) {
			genreView = (TextView) baseView.findViewById(R.id.genreName);
		}
		return(genreView);
	}
}
