/*
 * Shows the tracks of one release as rows. getView reuses a recycled row or inflates track_row
 * with a TrackViewCache on its tag, then fills it: a placeholder thumbnail with its URL in the
 * tag, bold artist, title, duration with version, shop logo and prices. Logo and prices come from
 * ReleasesListAdapter's helpers, so they follow the same rules as release rows. The favorite star
 * and the viewed and listened marks are set last. Favorite status comes from a database lookup for
 * every row filled.
 */
package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.SortedSet;

import nl.velrevan.android.ndt.demo.xml.format.ReleaseFormat;
import nl.velrevan.android.ndt.demo.xml.track.Track;
import nl.velrevan.android.ndt.demo.xml.track.TrackAccessStatus;

/**
 * Contains row view information for the tracks list of a release, in the tracks fragment.
 */
public class TrackListAdapter extends ArrayAdapter<Track> {

	/**
	 * The shop of the release, and so of all its tracks.
	 */
	private int logoResourceId;

	/**
	 * Our dance tunes session id to access thumbnails.
	 */
	private String danceTunesSessionId = null;

	public TrackListAdapter(Activity activity, List<Track> tracks, ListView listView, int logoResourceId, String danceTunesSessionId,
			SortedSet<ReleaseFormat> formats) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(activity, 0, tracks);
		this.logoResourceId = logoResourceId;
		this.danceTunesSessionId = danceTunesSessionId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Activity activity = (Activity) getContext();
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.track_row, null);
			view.setTag(new TrackViewCache(view));
		}
		TrackViewCache viewCache = (TrackViewCache) view.getTag();
		try {
			Track track = getItem(position);

			viewCache.getThumbView().setImageResource(R.drawable.no_thumb_yet_color_50x50);
			// A Dance-Tunes track with a tune id other than -1 gets a picture request URL built
			// from the session id and the tune id. Every other track uses its own thumb URL.
			if (logoResourceId == NDTApplication.SHOP_ID_DANCETUNES && track.getTuneId() != -1)
				viewCache.getThumbView().setTag("http://main.dance-tunes.com/idt/pk_user_api.request?" + "p_message=<cmd>get_picture</cmd>"
						+ "<session>" + danceTunesSessionId + "</session>" + "<type>TU</type>" + "<id>" + track.getTuneId() + "</id>");
			else
				viewCache.getThumbView().setTag(track.getThumbUrl());

			// A null artist becomes "" so the span is built over a real string.
			String artist = track.getArtistName() == null ? "" : track.getArtistName();
			SpannableString ssArtist = new SpannableString(artist);
			ssArtist.setSpan(new StyleSpan(Typeface.BOLD), 0, artist.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewCache.getArtistView().setText(ssArtist);
			viewCache.getTitleView().setText(track.getTitle());
			// Duration and version are joined by one space in a single view.
			viewCache.getVersionView().setText(track.getDuration() + " " + track.getVersion());
			// The release's title, date and label stand above the list already.
			viewCache.getReleaseTitleView().setVisibility(View.GONE);
			viewCache.getReleasedView().setVisibility(View.GONE);
			viewCache.getLabelView().setVisibility(View.GONE);

			// The adapter's logo id, not the track's, picks the logo, so every row of the release
			// shows the same shop.
			viewCache.getShopLogoView().setImageResource(ReleasesListAdapter.shopLogo(logoResourceId));

			// Dance-Tunes tracks get no price; the others get their non-null prices joined by
			// spaces.
			String priceText = logoResourceId == NDTApplication.SHOP_ID_DANCETUNES ? "" : ReleasesListAdapter.joinPrices(track.getPriceUSD(), track.getPriceEUR(), track.getPriceGBP());
			viewCache.getPriceView().setText(priceText);
			// The price view and the small view are toggled in opposite directions, so exactly one
			// of them shows.
			viewCache.getPriceView().setVisibility("".equals(priceText) ? View.GONE : View.VISIBLE);
			viewCache.getSmallPriceView().setVisibility("".equals(priceText) ? View.VISIBLE : View.GONE);

			// In favorites: the star, and the viewed mark that goes with it.
			boolean inFavorites = ((NDTApplication) activity.getApplication()).getDbHelper()
					.getFavorite(track.getTuneId(), track.getLogoResourceId(), track.getReleaseId()) != null;
			TrackAccessStatus trackAccessStatus = track.getTrackAccessStatus();
			// A track counts as viewed only with STATUS_READ.
			boolean beenViewed = trackAccessStatus.getReadStatus() == AccessStatus.STATUS_READ;
			viewCache.getInFavoritesView().setVisibility(inFavorites ? View.VISIBLE : View.GONE);
			// Viewed tracks show at most one mark: this one when in favorites, the other view when
			// not.
			viewCache.getViewedView().setVisibility(beenViewed && inFavorites ? View.VISIBLE : View.GONE);
			viewCache.getViewedNoInFavoritesView().setVisibility(beenViewed && !inFavorites ? View.VISIBLE : View.GONE);
			// Listened shows for STATUS_LISTENED only, whether or not the track is in favorites.
			viewCache.getListenedView().setVisibility(trackAccessStatus.getListenedStatus() == AccessStatus.STATUS_LISTENED ? View.VISIBLE : View.GONE);
		} catch (Exception ex) {
			// The exception is swallowed and the partly filled row is still returned.
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
				Log.e("NDTDemo", TrackListAdapter.class.getSimpleName() + ": " + "getView(): unable to fill view. Exception = ", ex);
		}
		return view;
	}

}
