/*
 * Turns a list of releases into rows of a ListView. getView reuses a recycled row or inflates
 * release_row and stores a ReleaseViewCache as its tag, then passes the cached views and the item
 * to fillReleaseRow, which sets every part of the row from one NewReleaseData. The shopLogo and
 * joinPrices helpers are package-visible, and TrackListAdapter calls them too, so track rows pick
 * logos and prices by the same rules. getAllReleases and getReleasesRange copy items into new
 * lists.
 */
package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;

/**
 * Contains row view information for the releases list in the releases fragment.
 */
public class ReleasesListAdapter extends ArrayAdapter<NewReleaseData> {

	/**
	 * Our dance tunes session id to access thumbnails.
	 */
	private String danceTunesSessionId = null;

	/**
	 * Browse, search or charts: charts show their ranking.
	 */
	private DataType dataType;

	public ReleasesListAdapter(Activity activity, List<NewReleaseData> releases, ListView listView, String danceTunesSessionId,
			DataType dataType) {
		// Resource id 0 is passed because getView is overridden and inflates its own layout, so
		// ArrayAdapter never builds a view from a resource.
		super(activity, 0, releases);
		this.danceTunesSessionId = danceTunesSessionId;
		this.dataType = dataType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Activity activity = (Activity) getContext();
		// A row is inflated only when there is no recycled one; the cache on its tag spares a
		// findViewById per part on later reuse.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.release_row, null);
			view.setTag(new ReleaseViewCache(view));
		}
		ReleaseViewCache viewCache = (ReleaseViewCache) view.getTag();
		try {
			// The favorite and listened views go in as null, which is allowed because
			// fillReleaseRow never touches either of them.
			fillReleaseRow(activity, dataType, viewCache.getThumbView(), viewCache.getChartRankingView(), viewCache.getArtistResultView(),
					viewCache.getTitleView(), viewCache.getReleaseDateView(), viewCache.getLabelView(), viewCache.getShopLogoView(),
					viewCache.getPriceView(), viewCache.getSmallPriceView(), null, viewCache.getViewedView(), null, getItem(position),
					position, danceTunesSessionId);
			// The data shows and the progress view hides only after the fill succeeds; on an
			// exception the row keeps the visibility it already had.
			viewCache.getReleaseDataView().setVisibility(View.VISIBLE);
			viewCache.getProgressView().setVisibility(View.GONE);
		} catch (Exception ex) {
			// The exception is swallowed, so a failing item still returns its row.
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED)
				Log.e("NDTDemo", ReleasesListAdapter.class.getSimpleName() + ": " + "getView(): unable to fill view. Exception = ", ex);
		}
		return view;
	}

	/**
	 * Fills a release row: the thumbnail URL as the thumb's tag, the chart ranking for charts, artists,
	 * title, release date, label, the shop logo, the prices (or the small "no price" view) and the
	 * viewed mark. The favorite and listened views may be null.
	 */
	public static void fillReleaseRow(Activity activity, DataType dataType, ImageView thumbView, TextView chartRankingView,
			TextView artistView, TextView titleView, TextView releaseDateView, TextView labelView, ImageView shopLogoView,
			TextView priceView, TextView smallPriceView, ImageView favoriteView, ImageView viewedView, ImageView listenedToView,
			NewReleaseData release, int position, String danceTunesSessionId) {
		int logoResourceId = release.getLogoResourceId();

		// The placeholder is set first because a recycled row may still show the previous
		// release's thumbnail.
		thumbView.setImageResource(R.drawable.no_thumb_yet_color_50x50);
		thumbView.setTag(release.getThumbUrl());

		if (dataType == DataType.CHARTS) {
			// The ranking is 1-based: position 0 shows "1" and position 9 shows "10".
			chartRankingView.setText(String.valueOf(position + 1));
			chartRankingView.setVisibility(View.VISIBLE);
		} else {
			chartRankingView.setVisibility(View.GONE);
		}

		// Artist names ["A", "B"] become "A, B", and the bold span covers the whole string.
		String artists = TextUtils.join(", ", release.getArtistNames());
		SpannableString ssArtists = new SpannableString(artists);
		ssArtists.setSpan(new StyleSpan(Typeface.BOLD), 0, artists.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		artistView.setText(ssArtists);
		titleView.setText(release.getTitle());
		releaseDateView.setText("Released: " + release.getReleasedDate());
		labelView.setText("Label: " + release.getLabelName());

		shopLogoView.setImageResource(shopLogo(logoResourceId));

		// The logo id doubles as the shop id here. Dance-Tunes releases get an empty price text,
		// so they always show the small view. For the other shops, USD "$1.99", EUR null and GBP
		// "£1.49" give "$1.99 £1.49".
		String priceText = logoResourceId == NDTApplication.SHOP_ID_DANCETUNES ? "" : joinPrices(release.getPriceUSD(), release.getPriceEUR(), release.getPriceGBP());
		// An empty text also results when all three prices are null, so those releases show the
		// small view as well.
		if ("".equals(priceText)) {
			priceView.setVisibility(View.GONE);
			smallPriceView.setVisibility(View.VISIBLE);
		} else {
			priceView.setText(priceText);
			priceView.setVisibility(View.VISIBLE);
			smallPriceView.setVisibility(View.GONE);
		}

		// The viewed mark shows only for STATUS_READ; any other read status hides it.
		viewedView.setVisibility(release.getReleaseAccessStatus().getReadStatus() == AccessStatus.STATUS_READ ? View.VISIBLE : View.GONE);
	}

	/**
	 * The logo of the shop: 0 Beatport, 1 Dance-Tunes, else Juno.
	 */
	static int shopLogo(int logoResourceId) {
		// The checks run in order, and any id that matches neither shop falls through to the Juno
		// logo.
		if (logoResourceId == NDTApplication.SHOP_ID_BEATPORT)
			return R.drawable.beatport_logo_black_squarish_20x16;
		if (logoResourceId == NDTApplication.SHOP_ID_DANCETUNES)
			return R.drawable.dancetunes_logo_black_noborders_transp_20x16;
		return R.drawable.juno_logo_20x16;
	}

	/**
	 * The prices that are present, separated by a space; empty when none is.
	 */
	static String joinPrices(String priceUSD, String priceEUR, String priceGBP) {
		List<String> prices = new ArrayList<String>();
		// Nulls are skipped while the USD, EUR, GBP order is kept.
		for (String price : new String[] { priceUSD, priceEUR, priceGBP })
			if (price != null)
				prices.add(price);
		// With no prices left, join gives "".
		return TextUtils.join(" ", prices);
	}

	public List<NewReleaseData> getAllReleases() {
		return getReleasesRange(0, getCount());
	}

	/**
	 * At most count releases from start on.
	 */
	public List<NewReleaseData> getReleasesRange(int start, int count) {
		List<NewReleaseData> releases = new ArrayList<NewReleaseData>();
		// The upper bound is clipped to the item count: start 8, count 5 on 10 items takes
		// positions 8 and 9, so 2 releases. A start at or past the count gives an empty list.
		for (int i = start; i < Math.min(start + count, getCount()); i++)
			releases.add(getItem(i));
		return releases;
	}

}
