/*
 * Inflates the favorites intro layout and declares that the fragment adds options menu items. Once
 * the host activity is created, it registers a global layout listener on its view tree, and it
 * removes that listener in onDestroyView. The listener's callback has an empty body.
 */
package nl.velrevan.android.ndt.demo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class FavoritesIntroFragment extends Fragment {

	private View mContentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with attachToRoot false; the caller attaches the returned root view.
		View rootView = inflater.inflate(R.layout.favorites_intro_fragment,
				container, false);
		mContentView = rootView;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// has its own options menu
		setHasOptionsMenu(true);

		// listener called when the layout is completed
		ViewTreeObserver observer = getView().getViewTreeObserver();
		// getView() is non-null here because onCreateView has returned the root view.
		observer.addOnGlobalLayoutListener(layoutListener);
	}

	/**
	 * removeGlobalOnLayoutListener is the deprecated name of removeOnGlobalLayoutListener; the
	 * annotation silences that warning.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getView().getViewTreeObserver().removeGlobalOnLayoutListener(
				layoutListener);
	}

	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
		}
	};
}
