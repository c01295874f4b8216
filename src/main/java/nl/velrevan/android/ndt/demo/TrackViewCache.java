/*
 * Holds one track row's root view and looks up each child widget by its id the first time its
 * getter is called, keeping the result in a field so later calls skip the tree search. Every
 * getter follows the same null-check, find, cast and store pattern, and getters can be called in
 * any order. If an id is not found, findViewById returns null, the field stays null and the search
 * is repeated on every later call. If an id names a widget of a different type, the cast throws
 * ClassCastException.
 */
package nl.velrevan.android.ndt.demo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class TrackViewCache {

/**
 * Root that every getter searches; it is set once in the constructor and never replaced.
 */
private View baseView;
    
    /**
     * Each widget field starts null and is filled only by its own getter, so reading a field
     * directly before its getter has run yields null.
     */
    private TextView titleView;
    private TextView artistView;
    private ImageView thumbView;
    private ImageView shopLogoView;
    private TextView priceView;
    private TextView smallPriceView;
    private TextView releaseTitleView;
    private TextView releasedView;    
    private TextView labelView;
    private TextView versionView;
    private ImageView inFavoritesView;
    private ImageView viewedView;
    private ImageView viewedNoInFavoritesView;
    private ImageView listenedView;

    public TrackViewCache(View baseView) {
        this.baseView = baseView;
    }

    /**
     * Example: the first call searches baseView for R.id.title and stores the match, and a second
     * call returns that same stored TextView without searching.
     */
    public TextView getTitleView() {
        if (titleView == null) {
            titleView = (TextView) baseView.findViewById(R.id.title);
        }
        return titleView;
    }

    public TextView getArtistView() {
        if (artistView == null) {
            artistView = (TextView) baseView.findViewById(R.id.artist);
        }
        return artistView;
    }
    
    public ImageView getThumbView() {
    	if(thumbView == null) {
    		thumbView = (ImageView) baseView.findViewById(R.id.thumb);
    	}
		return thumbView;
	}
    
    public ImageView getShopLogoView() {
    	if(shopLogoView == null) {
    		shopLogoView = (ImageView) baseView.findViewById(R.id.shopLogo);
    	}
		return shopLogoView;
	}
    
    public TextView getPriceView() {
    	if(priceView == null) {
    		priceView = (TextView) baseView.findViewById(R.id.price);
    	}
		return priceView;
	}
    
    public TextView getSmallPriceView() {
    	if(smallPriceView == null) {
    		smallPriceView = (TextView) baseView.findViewById(R.id.priceSmall);
    	}
		return smallPriceView;
	}
    
    public TextView getReleaseTitleView() {
    	if(releaseTitleView == null) {
    		releaseTitleView = (TextView) baseView.findViewById(R.id.releaseTitle);
    	}
		return releaseTitleView;
	}
    
    public TextView getReleasedView() {
    	if(releasedView == null) {
    		releasedView = (TextView) baseView.findViewById(R.id.releaseDate);
    	}
		return releasedView;
	}
    
    public TextView getLabelView() {
    	if(labelView == null) {
    		labelView = (TextView) baseView.findViewById(R.id.label);
    	}
		return labelView;
	}
    
    public TextView getVersionView() {
    	if(versionView == null) {
    		versionView = (TextView) baseView.findViewById(R.id.version);
    	}
		return versionView;
	}
    
    public ImageView getInFavoritesView() {
    	if(inFavoritesView == null) {
    		inFavoritesView = (ImageView) baseView.findViewById(R.id.inFavorites);
    	}
		return inFavoritesView;
	}
    
    public ImageView getViewedView() {
    	if(viewedView == null) {
    		viewedView = (ImageView) baseView.findViewById(R.id.viewed);
    	}
		return viewedView;
	}
    
    /**
     * The id here is R.id.noInFavoritesViewed, so the field name and the id name do not match.
     */
    public ImageView getViewedNoInFavoritesView() {
    	if(viewedNoInFavoritesView == null) {
    		viewedNoInFavoritesView = (ImageView) baseView.findViewById(R.id.noInFavoritesViewed);
    	}
		return viewedNoInFavoritesView;
	}
    
    /**
     * Looks up R.id.listenedTo, whose name differs from this getter's name.
     */
    public ImageView getListenedView() {
    	if(listenedView == null) {
    		listenedView = (ImageView) baseView.findViewById(R.id.listenedTo);
    	}
		return listenedView;
	}
}
