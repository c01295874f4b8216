/*
 * Wraps one row's root view and finds its child views by id only when a getter first asks for
 * them. Each result is kept in a field, so later calls return the same reference without searching
 * the view tree again. A cache lives as long as the row it wraps and is meant to be reused
 * whenever that row is recycled.
 */
package nl.velrevan.android.ndt.demo;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ReleaseViewCache {

    /**
     * Every getter searches below this view, so it must be non-null and already inflated before
     * the first getter call.
     */
    private View baseView = null;
    private ImageView thumbView = null;
    private TextView chartRankingView = null;
    private TextView artistResultView = null;
    private TextView titleView = null;
    private TextView releaseDateView = null;
    private TextView labelView = null;
    private ImageView shopLogoView = null;
    private TextView priceView = null;
    private TextView smallPriceView = null;
    private ImageView viewedView = null;
    private ImageView favoriteView = null;
    private ImageView listenedView = null;
    private ProgressBar progressView = null;
    private View releaseDataView = null;

    /**
     * Only the root is stored here; no child lookup happens until a getter is called.
     */
    public ReleaseViewCache(View baseView) {
        this.baseView = baseView;
    }

    public ImageView getThumbView() {
        // The null check is the only guard against repeat lookups. If the layout lacks this id,
        // findViewById returns null and the search is repeated on every call.
        if (thumbView == null) {
            thumbView = (ImageView) baseView.findViewById(R.id.thumb);
        }
        return (thumbView);
    }

    public TextView getChartRankingView() {
        if (chartRankingView == null) {
            chartRankingView = (TextView) baseView.findViewById(R.id.chartRanking);
        }
        return (chartRankingView);
    }

    public TextView getArtistResultView() {
        if (artistResultView == null) {
            artistResultView = (TextView) baseView.findViewById(R.id.artistResult);
        }
        return (artistResultView);
    }

    public TextView getTitleView() {
        if (titleView == null) {
            titleView = (TextView) baseView.findViewById(R.id.title);
        }
        return (titleView);
    }

    public TextView getReleaseDateView() {
        if (releaseDateView == null) {
            releaseDateView = (TextView) baseView.findViewById(R.id.releaseDate);
        }
        return (releaseDateView);
    }

    public TextView getLabelView() {
        if (labelView == null) {
            labelView = (TextView) baseView.findViewById(R.id.label);
        }
        return (labelView);
    }

    public ImageView getShopLogoView() {
        if (shopLogoView == null) {
            // The shop logo is looked up the same lazy way; the caller must check for null if the
            // layout may omit it.
            shopLogoView = (ImageView) baseView.findViewById(R.id.shopLogo);
        }
        return (shopLogoView);
    }

    public TextView getPriceView() {
        if (priceView == null) {
            priceView = (TextView) baseView.findViewById(R.id.price);
        }
        return (priceView);
    }

    public TextView getSmallPriceView() {
        if (smallPriceView == null) {
            smallPriceView = (TextView) baseView.findViewById(R.id.priceSmall);
        }
        return (smallPriceView);
    }

    public ImageView getViewedView() {
        if (viewedView == null) {
            viewedView = (ImageView) baseView.findViewById(R.id.viewed);
        }
        return (viewedView);
    }

    public ProgressBar getProgressView() {
        if (progressView == null) {
            // The progress bar is found under the id throbber, which differs from the getter's
            // name.
            progressView = (ProgressBar) baseView.findViewById(R.id.throbber);
        }
        return (progressView);
    }

    public View getReleaseDataView() {
        if (releaseDataView == null) {
            // The result is kept as a plain View, so callers get no widget-specific methods
            // without a cast.
            releaseDataView = (View) baseView.findViewById(R.id.releaseData);
        }
        return (releaseDataView);
    }
}
