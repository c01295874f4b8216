/*
 * Inflates the tracks intro layout, turns on the options menu, and registers a global layout
 * listener on the view tree in onActivityCreated. It removes that same listener in onDestroyView.
 */
package nl.velrevan.android.ndt.demo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class TracksIntroFragment extends Fragment {
	
	private View mContentView;
				
	/**
	 * Kept in a field so the add and the remove calls get the same instance, because removal only
	 * matches the object that was registered.
	 */
	ViewTreeObserver.OnGlobalLayoutListener
	layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
	    public void onGlobalLayout() {
	    }
	};
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		mContentView = inflater.inflate(R.layout.tracks_intro_fragment,container,false);
		return mContentView;
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // determine if we should have a menu
        setHasOptionsMenu(true);
        
        ViewTreeObserver vto = getView().getViewTreeObserver();
        vto.addOnGlobalLayoutListener(layoutListener);
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();    
        ViewTreeObserver vto = getView().getViewTreeObserver();
        // Removes the listener that was added in onActivityCreated.
        vto.removeGlobalOnLayoutListener(layoutListener);  
    }
}
