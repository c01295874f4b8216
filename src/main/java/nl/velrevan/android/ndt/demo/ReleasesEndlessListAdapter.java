/*
 * Builds an endless-scrolling list of new music releases by asking per-source helpers for
 * BeatPort, Dance Tunes and Juno releases. The list is shown through a wrapped ThumbnailAdapter
 * whose inner adapter is a ReleasesListAdapter. cacheInBackground fetches one batch through
 * doInBackgroundGetReleasesData, keeps it in mReleasesResult, and asks moreReleasesAvailable
 * whether to continue. appendCachedData then adds that batch to the inner adapter, refreshes the
 * views, and reports the count and any loading errors. The fetch asks the sources in the order
 * held in the static displayReleasesOrder, and moves to a later source only while the merged batch
 * holds fewer than MAX_SEARCH_RESULTS_PER_PAGE releases. A ReleasesRequestData object is kept
 * across calls and carries page numbers, per-source retrieved-all and error flags, search settings
 * and the Dance Tunes session id; the per-source methods read and update it.
 */
package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.licensing.util.Base64;
import com.commonsware.cwac.endless.EndlessAdapter;
import com.commonsware.cwac.thumbnail.ThumbnailAdapter;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;

import nl.velrevan.android.ndt.demo.xml.ParserType;
import nl.velrevan.android.ndt.demo.xml.apiauth.ApiAuthResult;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleasesResult;
import nl.velrevan.android.ndt.demo.xml.newrelease.ReleaseAccessStatus;
import nl.velrevan.android.ndt.demo.xml.newrelease.beatport.NewReleasesBeatPortResultParser;
import nl.velrevan.android.ndt.demo.xml.newrelease.beatport.NewReleasesBeatPortResultParserFactory;
import nl.velrevan.android.ndt.demo.xml.newrelease.dancetunes.NewReleasesDancetunesResultParser;
import nl.velrevan.android.ndt.demo.xml.newrelease.dancetunes.NewReleasesDancetunesResultParserFactory;
import nl.velrevan.android.ndt.demo.xml.newrelease.juno.NewReleasesJunoResultParser;
import nl.velrevan.android.ndt.demo.xml.newrelease.juno.NewReleasesJunoResultParserFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * The <code>ReleasesEndlessListAdapter</code> Adapter based on CWAC-Endless.
 *
 */
public class ReleasesEndlessListAdapter extends EndlessAdapter
{ 
	public static final int MAX_RELEASES_WINDOW = 10;
	// max search results per page
	public static final int MAX_SEARCH_RESULTS_PER_PAGE = 50;
	/**
	 * Upper bound on rows in the inner adapter. cacheInBackground stops as soon as one more page
	 * of MAX_SEARCH_RESULTS_PER_PAGE could reach this bound: with 50 per page, fetching stops once
	 * 850 rows are listed. appendCachedData adds a notice to its message once the count is 900 or
	 * more.
	 */
	private static final int MAX_NR_RELEASES_SUPPORTED = 900;

	/**
	 * Patterns for SimpleDateFormat. Of these, only BEATPORT_DATE_FORMAT is applied in this class;
	 * it produces dates such as 2014-02-25 for the BeatPort publishDate parameters.
	 */
	public static final String DATE_FORMAT_DISPLAY = "yyyy-MM-dd";
	public static final String BEATPORT_DATE_FORMAT = "yyyy-MM-dd";
	public static final String DANCETUNES_DATE_FORMAT = "MM/dd/yyyy";
	public static final String DANCETUNES_DATE_FORMAT_DISPLAY = "yyyy-MM-dd";
	public static final String JUNO_DATE_FORMAT = "yyyy-MM-dd"; 
	
	/**
	 * Sent to Juno as items_per_page. getReleasesJunoAPI still keeps no more than the first three
	 * releases of the reply.
	 */
	private static final int MINIMAL_NR_JUNO_RESULTS = 5;

	// timeout when retrieving the Releases data
	private static final int RELEASES_CONNECT_TIMEOUT = 30000; 
	/**
	 * Both timeouts are in milliseconds, so 30 seconds each. They feed
	 * CoreConnectionPNames.CONNECTION_TIMEOUT and SO_TIMEOUT in each HTTP client built by the API
	 * methods below.
	 */
	private static final int RELEASES_DATA_TIMEOUT = 30000; 

	// contains nr which order to display releases
	private static int displayReleasesOrder = 
		PreferencesActivity.VALUE_RELEASES_DISPLAY_ORDER_PREF_DEFAULT;

    /**
     * GET request handed to every fetch through doInBackgroundGetReleasesData and
     * moreReleasesAvailable. The BeatPort API method sets a new URI on it before each execution,
     * so the same object is reused across calls.
     */
    private HttpGet searchGet = null;
    private HttpPost searchPost = null;  //not used anymore
	/**
	 * Last toast shown by appendCachedData, kept so cancelToast can dismiss it. It is null until a
	 * toast has been shown.
	 */
	private Toast theToast = null;
	/**
	 * Supplies the LayoutInflater and the NDTPrefsFile preferences read in cacheInBackground, and
	 * is passed to fillReleaseRow for each rebound row.
	 */
	private Activity activityRef = null;
	private LayoutInflater inflater = null;
	private RotateAnimation rotate = null;
	/**
	 * Copied from the request data after each successful fetch in cacheInBackground, then passed
	 * to fillReleaseRow for every rebound row. It stays null until the first fetch completes.
	 */
	private String danceTunesSessionId = null;
	/**
	 * Hand-off between the two halves of a load. cacheInBackground replaces it with each new
	 * batch, and appendCachedData adds that batch's releases to the list.
	 */
	private NewReleasesResult mReleasesResult = null;
	/**
	 * Shared, mutable request state: page numbers, retrieved-all and error flags per source, data
	 * type, search settings and the Dance Tunes session id. Every fetch reads and updates it, so
	 * it carries the paging position from one batch to the next.
	 */
	private ReleasesRequestData releasesRequestData = null; 
	/**
	 * Selects the date window for BROWSE. The oldest date is today minus (periodSelectedIndex + 1)
	 * days, so 0 means one day back and 6 means seven days back.
	 */
	private int periodSelectedIndex = 0;
	/**
	 * A value of -1 means there is no genre for that source. For BROWSE and CHARTS the matching
	 * API method then skips the source and marks it as fully retrieved.
	 */
	private long beatPortGenreId = -1;
	private long danceTunesGenreId = -1;
	private long junoGenreId = -1;
	
	// app context
	private Context appContextRef = null;
	/**
	 * Passed to fillReleaseRow when rows are rebound. The fetch methods use the data type stored
	 * in releasesRequestData instead.
	 */
	private DataType dataType = null;

	/**
	 * Keeps the arguments for later batches and fetches nothing itself. The inflater is taken from
	 * the activity straight away, so activityRef must not be null here.
	 */
	public ReleasesEndlessListAdapter( Context inAppContextRef, Activity activityRef, ThumbnailAdapter thumbs, int periodSelectedIndex, long beatPortGenreId, long danceTunesGenreId, long junoGenreId, ReleasesRequestData inReleasesRequestData, HttpGet get, HttpPost post, DataType dataType )
    {
        // thumbs becomes the wrapped adapter. Later code casts getWrappedAdapter() back to
        // ThumbnailAdapter, and its list adapter to ReleasesListAdapter, so it has to wrap one.
        super( thumbs );
        if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
    		Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": ReleasesEndlessListAdapter(thumbs): entering" );
        this.activityRef = activityRef;
        inflater = activityRef.getLayoutInflater();
        this.releasesRequestData = inReleasesRequestData;
        this.periodSelectedIndex = periodSelectedIndex;
        this.beatPortGenreId = beatPortGenreId;
        this.danceTunesGenreId = danceTunesGenreId;
        this.junoGenreId = junoGenreId;
        this.searchGet = get;
        this.searchPost = post;
        this.appContextRef = inAppContextRef;
		this.dataType = dataType;
    }
    
    /**
     * Reloads from the preferences the order in which sources are asked. The value lands in a
     * static field shared by every instance and by the static fetch methods. Integer.parseInt
     * throws NumberFormatException if the stored value is not a number. Until this runs, the
     * preference default order is used.
     */
    public static void setReleasesOrder( Context appContextRef )
    {
		displayReleasesOrder = Integer.parseInt( PreferencesActivity.getReleasesDisplayOrder( appContextRef ) );
    }
    
	/**
	 * Builds the placeholder row shown while a batch loads, with the release data hidden and the
	 * throbber visible. A ReleaseViewCache is stored as the row tag because rebindPendingView
	 * casts getTag() back to it. A failure after inflation is logged, and the row is returned as
	 * far as it was set up.
	 */
	@Override
	protected View getPendingView(ViewGroup parent)
	{
		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
			Log.w( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": ---------> getPendingView(): entering" );
		
		View row = inflater.inflate(R.layout.release_row, null);

		try {
			ReleaseViewCache viewCache = new ReleaseViewCache( row );
			row.setTag( viewCache );

			View child = row.findViewById(R.id.releaseData);
			child.setVisibility(View.GONE);

			child = row.findViewById(R.id.throbber);
			child.setVisibility(View.VISIBLE);
		} catch ( Exception ex )
		{
			if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
				Log.e( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": ---------> getPendingView(): unexpected exception: ", ex);
		}

		return(row);
	}

	/**
	 * Turns the placeholder row at position into a real row once the batch is appended. It fills
	 * the views from the release at that position in the inner adapter, lets the thumbnail adapter
	 * process the row, then swaps the throbber for the data. Any exception is logged and the row
	 * is left as it was.
	 */
	@Override
	protected void rebindPendingView(int position, View row)
	{
		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
			Log.w( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": --------------> rebindPendingView(): entering, position = " + position );

		try {
			ReleaseViewCache viewCache = (ReleaseViewCache) row.getTag();

			// The wrapped adapter must be a ThumbnailAdapter around a ReleasesListAdapter.
			// Otherwise these casts throw, and the catch below leaves the row untouched.
			ThumbnailAdapter thumbAdapter = (ThumbnailAdapter)getWrappedAdapter();
			ReleasesListAdapter releasesAdapter = (ReleasesListAdapter)thumbAdapter.getListAdapter();

			//  If the position to rebind is too large hence the row is not yet available, then don't rebind it, only hide the throbber.
			if ( position > (releasesAdapter.getCount()-1) )
			{
				if ( NDTApplication.LOGGING_WARN_LEVEL_ENABLED )
					Log.w( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": rebindPendingView(): position too large. Maybe an exception, maybe the request was aborted. NOT rebinding pendingView." );
				// Example: with 20 releases loaded (positions 0 to 19), a pending row at position
				// 20 only has its throbber hidden and gets no data bound.
				View child = row.findViewById(R.id.throbber);
				child.setVisibility(View.GONE);

				return;
			}

			NewReleaseData release = releasesAdapter.getItem(position);

			// fetch the views from the row
			ImageView   	thumbView   		  = viewCache.getThumbView();
			TextView    	chartRankingView      = viewCache.getChartRankingView();
			TextView    	artistView            = viewCache.getArtistResultView();
			TextView    	titleView             = viewCache.getTitleView();
			TextView    	releaseDateView       = viewCache.getReleaseDateView();
			TextView    	labelView             = viewCache.getLabelView();
			ImageView   	shopLogoView          = viewCache.getShopLogoView();
			TextView		priceView             = viewCache.getPriceView();
			TextView		smallPriceView        = viewCache.getSmallPriceView();
			// favoriteView and listenedToView are passed as null, so fillReleaseRow receives no
			// views for those two parts of the row.
			ImageView   	favoriteView          = null;
			ImageView 		viewedView            = viewCache.getViewedView();
			ImageView		listenedToView        = null;

			// fill the view row
			ReleasesListAdapter.fillReleaseRow( activityRef, dataType, thumbView, chartRankingView, artistView, titleView, releaseDateView, labelView, shopLogoView, priceView, smallPriceView, favoriteView, viewedView, listenedToView, release, position, danceTunesSessionId );

			// Runs after fillReleaseRow, so the thumbnail adapter sees the image views already
			// bound to this release.
			thumbAdapter.processView( row );

			// The data is made visible only after binding succeeded. An exception anywhere above
			// jumps to the catch and leaves the throbber showing.
			View child = row.findViewById(R.id.releaseData);
			child.setVisibility(View.VISIBLE);
			child = row.findViewById(R.id.throbber);
			child.setVisibility(View.GONE);
		} catch ( Exception ex )
		{
			if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
				Log.e( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": --------------> rebindPendingView(): unexpected exception, ignoring.", ex);
		}
	}

	/**
	 * Fetches the next batch into mReleasesResult and returns whether another batch should be
	 * requested. It returns false in four cases: the fetch throws, the inner adapter plus one more
	 * page would reach MAX_NR_RELEASES_SUPPORTED, moreReleasesAvailable says so, or any other
	 * exception occurs.
	 */
	@Override
	protected boolean cacheInBackground()
	{
		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
			Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": cacheInBackground(): entering" );
		
        boolean moreReleasesAvailable = false;
        
		try {
			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
				Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": cacheInBackground(): current BeatPort page nr = " + releasesRequestData.getBeatPortPageNr() + ", current DanceTunes pageNr = " + releasesRequestData.getDanceTunesPageNr() );
			// Private preferences file, passed down to the Dance Tunes authentication in
			// doInBackgroundGetReleasesData.
			SharedPreferences prefs = activityRef.getSharedPreferences( "NDTPrefsFile", Context.MODE_PRIVATE );

			// Reset to an empty result first. If the fetch below throws, mReleasesResult stays
			// empty, so appendCachedData reports no more releases instead of adding the previous
			// batch a second time.
			mReleasesResult = new NewReleasesResult();
			try {
				// With nextCallCheck false, the fetch loads the stored access status of each
				// release and lets BeatPort advance its page number.
				mReleasesResult = ReleasesEndlessListAdapter.doInBackgroundGetReleasesData( appContextRef, searchGet, prefs, beatPortGenreId, danceTunesGenreId, junoGenreId, releasesRequestData, periodSelectedIndex, false );
				//store the given sessionId in the local var to let the ReleasesListAdapter know the session id to get the thumbs and cover art.
				danceTunesSessionId = releasesRequestData.getDanceTunesSessionId();
			} catch (Exception ex) {
				if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
					Log.e( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": cacheInBackground(): unable to get releases data for beatPortPageNr = " + releasesRequestData.getBeatPortPageNr() + ", danceTunesPageNr = " + releasesRequestData.getDanceTunesPageNr() + ", beatPortGenreId = " + beatPortGenreId + ", danceTunesGenreId = " + danceTunesGenreId + ", periodSelectedIndex = " + periodSelectedIndex + ". Trying to continue... Exc = ", ex );
				// Returning false here ends further loading after a failed fetch. The error has
				// only been logged.
				return false;
			}

			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
				Log.e( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": cacheInBackground(): retrieved " + mReleasesResult.getNewReleases().size() + " releases, going to check if more data avail for next call" );

			// get total current nr of releases in listview
			ThumbnailAdapter thumbAdapter = (ThumbnailAdapter)getWrappedAdapter();
			// The count does not yet include the batch just fetched; appendCachedData adds that
			// batch later.
			ReleasesListAdapter releasesAdapter = (ReleasesListAdapter)thumbAdapter.getListAdapter();
			// stop retrieving releases when the next page would exceed the max nr of supported releases
			if ( ( releasesAdapter.getCount() + MAX_SEARCH_RESULTS_PER_PAGE ) >= MAX_NR_RELEASES_SUPPORTED )
			{
				// Example: with 850 rows listed, 850 + 50 = 900 reaches the limit. All three
				// sources are then marked as fully retrieved and false is returned.
				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": cacheInBackground(): max releases result reached, returning false indicating no more releases" );

				// Setting all three flags makes every later per-source flag check treat the
				// sources as exhausted.
				releasesRequestData.setRetrievedAllBeatPortMatches( true );
				releasesRequestData.setRetrievedAllDanceTunesMatches( true );
				releasesRequestData.setRetrievedAllJunoMatches( true );

				//no more Releases available, stop
				return false;
			}

		    // Determine if there is more releases available for next call hence when calling cacheInBackground() 
		    moreReleasesAvailable = ReleasesEndlessListAdapter.moreReleasesAvailable( appContextRef, mReleasesResult, searchGet, prefs, beatPortGenreId, danceTunesGenreId, junoGenreId, releasesRequestData, periodSelectedIndex );
		    if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
		        Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": cacheInBackground(): moreReleases = " + moreReleasesAvailable );
		} catch ( Exception ex )
		{
			if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
				Log.e( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": cacheInBackground(): moreReleases, unexpected exception, returning false. Ex = ", ex );			
			moreReleasesAvailable = false;
		}

		return moreReleasesAvailable;
	}

	/**
	 * Adds every release of mReleasesResult to the inner ReleasesListAdapter, notifies all three
	 * adapter layers, and optionally shows a toast with the count. endlessEnabled only changes the
	 * wording for counts above one. Loading errors recorded in the request data go to
	 * ReleasesFragment.handleLoadingErrors whether or not a toast is shown. Any exception is
	 * logged and ignored.
	 */
	@Override
	protected void appendCachedData(boolean endlessEnabled, boolean showToast)
	{
		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
			Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": appendCachedData(): entering" );
		
		try {
			ThumbnailAdapter thumbAdapter = (ThumbnailAdapter)getWrappedAdapter();
			ReleasesListAdapter releasesAdapter = (ReleasesListAdapter)thumbAdapter.getListAdapter();

			// Iteration follows the sorted set's order, so releases are appended to the list in
			// that order.
			SortedSet<NewReleaseData> filteredResults = mReleasesResult.getNewReleases();
			for (NewReleaseData nextRelease : filteredResults) 
			{
				releasesAdapter.add(nextRelease);
			}
			thumbAdapter.notifyDataSetChanged();
			releasesAdapter.notifyDataSetChanged();
			this.notifyDataSetChanged();

			// Depending on the retrieved nr of new results, show the message
			String msgPrefix = "Found ";
			int releasesResultsCount = filteredResults.size(); 
			String toastText = "";
			// Example messages: 0 gives No more releases found., 1 gives Found one more release.,
			// and 12 with endlessEnabled gives Found 12 releases. Scroll down to load more.
			if ( releasesResultsCount == 0 )
				toastText = "No more releases found.";
			else if ( releasesResultsCount == 1 )
				toastText = msgPrefix + "one more release.";
			else if ( endlessEnabled )
				toastText = msgPrefix + releasesResultsCount + " releases. Scroll down to load more.";
			else
				toastText = msgPrefix + releasesResultsCount + " releases.";

			//max data supported limit reached? Inform user
			if ( releasesAdapter.getCount() >= MAX_NR_RELEASES_SUPPORTED )
			{
				// The count now includes this batch. At 900 or more, the notice is appended to the
				// message and all sources are marked as fully retrieved.
				toastText += "\nMaximum number of releases reached";
				releasesRequestData.setRetrievedAllBeatPortMatches( true );
				releasesRequestData.setRetrievedAllDanceTunesMatches( true );
				releasesRequestData.setRetrievedAllJunoMatches( true );
			}

			if ( showToast )
			{
				theToast = Toast.makeText( appContextRef, toastText, Toast.LENGTH_SHORT);
				theToast.setGravity( Gravity.BOTTOM, 0, 0 );
				theToast.show();
			}

			//if an error occurred, still show a dialog, since this could be important to the user
			boolean loadBeatPortError = releasesRequestData.getErrorLoadingBeatPort();
			boolean loadDTError = releasesRequestData.getErrorLoadingDanceTunes();
			boolean loadJunoError = releasesRequestData.getErrorLoadingJuno();
			ReleasesFragment.handleLoadingErrors(appContextRef, loadBeatPortError, loadDTError, loadJunoError );
		} catch ( Exception ex ) {
			if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
				Log.e( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": appendCachedData(): unexpected exception, ignore. Ex = ", ex );
		}
	}	

	/**
	 * Appends a result fetched elsewhere by replacing mReleasesResult, with no toast and the
	 * non-endless wording. Errors recorded in the request data are still passed on for reporting.
	 */
	protected void appendCachedData(NewReleasesResult additionalNewReleasesResult)
	{
		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
			Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": appendCachedData(newReleasesResult): entering" );
		mReleasesResult = additionalNewReleasesResult;
		appendCachedData(false, false);
	}

	/**
	 * Retrieves the releases of BeatPort, Dance Tunes and Juno in the configured display order.
	 *
	 * @param nextCallCheck	When false, the access status of every release is fetched from the local db.
	 * @return				The combined new releases result.
	 */
	public static NewReleasesResult doInBackgroundGetReleasesData( Context appContextRef, HttpGet searchGet, SharedPreferences prefs, long inBeatPortGenreId, long inDanceTunesGenreId, long inJunoGenreId, ReleasesRequestData inReleasesRequestData, int periodSelectedIndex, boolean nextCallCheck ) throws Exception
	{
		// Each source call receives the merged count so far as its offset argument; for the first
		// source that count is 0. Each source's result is merged into releasesResult before the
		// next count is taken. Exceptions from any source, and from the access-status lookup,
		// propagate to the caller.
		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
			Log.e( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + "---------------> doInBackgroundGetReleasesData: " + "background task - entering" );
		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
			Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + "---------------> doInBackgroundGetReleasesData: " + "nextCallCheck = " + nextCallCheck + "." );
		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
			Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + "---------------> doInBackgroundGetReleasesData: " + "beatPortGenreId = " + inBeatPortGenreId + ", dancetunesGenreId = " + inDanceTunesGenreId + ", junoGenreId = " + inJunoGenreId );
		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
			Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + "---------------> doInBackgroundGetReleasesData: " + "retrievedAllBeatPortMatches = " + inReleasesRequestData.isRetrievedAllBeatPortMatches() );

		// First authenticate with dance tunes hence need the session ID to obtain the releases 
		ApiAuthResult apiAuthResult = NDTApplication.authenticateDanceTunes( prefs );
		// Authentication runs before every batch. Only a non-null, non-empty session id replaces
		// the stored one, so a failed attempt keeps any earlier id and the fetch continues.
		if ( apiAuthResult != null && apiAuthResult.getSessionId() != null && !"".equals( apiAuthResult.getSessionId() ) )
			inReleasesRequestData.setDanceTunesSessionId( apiAuthResult.getSessionId() );
		else if ( NDTApplication.LOGGING_WARN_LEVEL_ENABLED )
			Log.w( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): unable to authenticate with DanceTunes, apiAuthResult == " + apiAuthResult + ". Continuing, maybe works later on, errorMsg = " + ( apiAuthResult != null ? apiAuthResult.getErrorMessage() : "n/a" ) );

		NewReleasesResult releasesResult = new NewReleasesResult();

		// Six orders are handled in the same way. The first source is always asked. The second is
		// asked only if fewer than MAX_SEARCH_RESULTS_PER_PAGE releases were merged, and the third
		// only if the total is still below that. Example with BeatPort first: 3 BeatPort releases
		// leave 3 < 50, so Dance Tunes is asked with offset 3; with 3 more, the total of 6 is
		// still below 50, so Juno is asked with offset 6.
		switch ( displayReleasesOrder )	
		{
		//FIRST BP then DT then Juno
		case PreferencesActivity.VALUE_FIRST_BEATPORT_THEN_DANCETUNES_THEN_JUNO:
		{
			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
				Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "FIRST BeatPort then DT then Juno" );
			NewReleasesResult beatPortReleasesResult = getBeatPortReleases( appContextRef, searchGet, prefs, 0, inBeatPortGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
			releasesResult.addAll( beatPortReleasesResult );
			// The per-source set is cleared once its releases are merged. The same
			// merge-then-clear step follows every source call below.
			beatPortReleasesResult.getNewReleases().clear();

			long nrResultsTillNow = releasesResult.getNewReleases().size(); 
			if ( nrResultsTillNow < MAX_SEARCH_RESULTS_PER_PAGE )
			{
				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "not sufficient BP releases for one page (" + releasesResult.getNewReleases().size() + " total new releases), so check for DT releases." );
				NewReleasesResult danceTunesReleasesResult = getDanceTunesReleases( appContextRef, searchGet, prefs, nrResultsTillNow, inDanceTunesGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
				releasesResult.addAll( danceTunesReleasesResult );
				danceTunesReleasesResult.getNewReleases().clear();

				nrResultsTillNow = releasesResult.getNewReleases().size(); 
				if ( releasesResult.getNewReleases().size() < MAX_SEARCH_RESULTS_PER_PAGE )
				{
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "not sufficient BP+DT releases for one page (" + releasesResult.getNewReleases().size() + " total new releases), so check for Juno releases." );
					NewReleasesResult junoReleasesResult = getJunoReleases( appContextRef, searchGet, prefs, nrResultsTillNow, inJunoGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
					releasesResult.addAll( junoReleasesResult );
					junoReleasesResult.getNewReleases().clear();
				}
			}

			break;
		}
		//FIRST BP then Juno then DT
		case PreferencesActivity.VALUE_FIRST_BEATPORT_THEN_JUNO_THEN_DANCETUNES:
		{
			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
				Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "FIRST BeatPort then Juno then DT" );
			NewReleasesResult beatPortReleasesResult = getBeatPortReleases( appContextRef, searchGet, prefs, 0, inBeatPortGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
			releasesResult.addAll( beatPortReleasesResult );
			beatPortReleasesResult.getNewReleases().clear();
			
			long nrResultsTillNow = releasesResult.getNewReleases().size(); 
			if ( nrResultsTillNow < MAX_SEARCH_RESULTS_PER_PAGE )
			{
				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "not sufficient BP releases for one page (" + releasesResult.getNewReleases().size() + " total new releases), so check for Juno releases." );
				NewReleasesResult junoReleasesResult = getJunoReleases( appContextRef, searchGet, prefs, nrResultsTillNow, inJunoGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
				releasesResult.addAll( junoReleasesResult );
				junoReleasesResult.getNewReleases().clear();
				
				nrResultsTillNow = releasesResult.getNewReleases().size(); 
				if ( releasesResult.getNewReleases().size() < MAX_SEARCH_RESULTS_PER_PAGE )
				{
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "not sufficient BP+Juno releases for one page (" + releasesResult.getNewReleases().size() + " total new releases), so check for DT releases." );
					NewReleasesResult danceTunesReleasesResult = getDanceTunesReleases( appContextRef, searchGet, prefs, nrResultsTillNow, inDanceTunesGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
					releasesResult.addAll( danceTunesReleasesResult );
					danceTunesReleasesResult.getNewReleases().clear();
				}

			}

			break;
		}
		//FIRST DT then BP then Juno
		case PreferencesActivity.VALUE_FIRST_DANCETUNES_THEN_BEATPORT_THEN_JUNO:
		{
			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
				Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "FIRST DT then BP then Juno" );
			NewReleasesResult danceTunesReleasesResult = getDanceTunesReleases( appContextRef, searchGet, prefs, 0, inDanceTunesGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
			releasesResult.addAll( danceTunesReleasesResult );
			danceTunesReleasesResult.getNewReleases().clear();
			
			long nrResultsTillNow = releasesResult.getNewReleases().size(); 
			if ( nrResultsTillNow < MAX_SEARCH_RESULTS_PER_PAGE )
			{
				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "not sufficient DT releases for one page (" + releasesResult.getNewReleases().size() + " total new releases), so check for BP releases." );
				NewReleasesResult beatPortReleasesResult = getBeatPortReleases( appContextRef, searchGet, prefs, nrResultsTillNow, inBeatPortGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
				releasesResult.addAll( beatPortReleasesResult );
				beatPortReleasesResult.getNewReleases().clear();
				
				nrResultsTillNow = releasesResult.getNewReleases().size(); 
				if ( releasesResult.getNewReleases().size() < MAX_SEARCH_RESULTS_PER_PAGE )
				{
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "not sufficient DT+BP releases for one page (" + releasesResult.getNewReleases().size() + " total new releases), so check for Juno releases." );
					NewReleasesResult junoReleasesResult = getJunoReleases( appContextRef, searchGet, prefs, nrResultsTillNow, inJunoGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
					releasesResult.addAll( junoReleasesResult );
					junoReleasesResult.getNewReleases().clear();
				}

			}

			break;
		}
		//FIRST DT then Juno then BP
		case PreferencesActivity.VALUE_FIRST_DANCETUNES_THEN_JUNO_THEN_BEATPORT:
		{
			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
				Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "FIRST DT then Juno then BP" );
			NewReleasesResult danceTunesReleasesResult = getDanceTunesReleases( appContextRef, searchGet, prefs, 0, inDanceTunesGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
			releasesResult.addAll( danceTunesReleasesResult );
			danceTunesReleasesResult.getNewReleases().clear();
			
			long nrResultsTillNow = releasesResult.getNewReleases().size(); 
			if ( nrResultsTillNow < MAX_SEARCH_RESULTS_PER_PAGE )
			{
				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "not sufficient DT releases for one page (" + releasesResult.getNewReleases().size() + " total new releases), so check for Juno releases." );
				NewReleasesResult junoReleasesResult = getJunoReleases( appContextRef, searchGet, prefs, nrResultsTillNow, inJunoGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
				releasesResult.addAll( junoReleasesResult );
				junoReleasesResult.getNewReleases().clear();
				
				nrResultsTillNow = releasesResult.getNewReleases().size(); 
				if ( releasesResult.getNewReleases().size() < MAX_SEARCH_RESULTS_PER_PAGE )
				{
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "not sufficient DT+Juno releases for one page (" + releasesResult.getNewReleases().size() + " total new releases), so check for BP releases." );
					NewReleasesResult beatPortReleasesResult = getBeatPortReleases( appContextRef, searchGet, prefs, nrResultsTillNow, inBeatPortGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
					releasesResult.addAll( beatPortReleasesResult );
					beatPortReleasesResult.getNewReleases().clear();
				}

			}

			break;
		}
		//FIRST Juno then BP then DT
		case PreferencesActivity.VALUE_FIRST_JUNO_THEN_BEATPORT_THEN_DANCETUNES:
		{
			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
				Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "FIRST Juno then BP then DT" );
			NewReleasesResult junoReleasesResult = getJunoReleases( appContextRef, searchGet, prefs, 0, inJunoGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
			releasesResult.addAll( junoReleasesResult );
			junoReleasesResult.getNewReleases().clear();
			
			long nrResultsTillNow = releasesResult.getNewReleases().size(); 
			if ( nrResultsTillNow < MAX_SEARCH_RESULTS_PER_PAGE )
			{
				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "not sufficient Juno releases for one page (" + releasesResult.getNewReleases().size() + " total new releases), so check for BP releases." );
				NewReleasesResult beatPortReleasesResult = getBeatPortReleases( appContextRef, searchGet, prefs, nrResultsTillNow, inBeatPortGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
				releasesResult.addAll( beatPortReleasesResult );
				beatPortReleasesResult.getNewReleases().clear();
				
				nrResultsTillNow = releasesResult.getNewReleases().size(); 
				if ( releasesResult.getNewReleases().size() < MAX_SEARCH_RESULTS_PER_PAGE )
				{
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "not sufficient Juno+BP releases for one page (" + releasesResult.getNewReleases().size() + " total new releases), so check for DT releases." );
					NewReleasesResult danceTunesReleasesResult = getDanceTunesReleases( appContextRef, searchGet, prefs, nrResultsTillNow, inDanceTunesGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
					releasesResult.addAll( danceTunesReleasesResult );
					danceTunesReleasesResult.getNewReleases().clear();
				}

			}

			break;
		}
		//FIRST Juno then DT then BP
		case PreferencesActivity.VALUE_FIRST_JUNO_THEN_DANCETUNES_THEN_BEATPORT:
		{
			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
				Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "FIRST Juno then DT then BP" );
			NewReleasesResult junoReleasesResult = getJunoReleases( appContextRef, searchGet, prefs, 0, inJunoGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
			releasesResult.addAll( junoReleasesResult );
			junoReleasesResult.getNewReleases().clear();
			
			long nrResultsTillNow = releasesResult.getNewReleases().size(); 
			if ( nrResultsTillNow < MAX_SEARCH_RESULTS_PER_PAGE )
			{
				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "not sufficient Juno releases for one page (" + releasesResult.getNewReleases().size() + " total new releases), so check for DT releases." );
				NewReleasesResult danceTunesReleasesResult = getDanceTunesReleases( appContextRef, searchGet, prefs, nrResultsTillNow, inDanceTunesGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
				releasesResult.addAll( danceTunesReleasesResult );
				danceTunesReleasesResult.getNewReleases().clear();
				
				nrResultsTillNow = releasesResult.getNewReleases().size(); 
				if ( releasesResult.getNewReleases().size() < MAX_SEARCH_RESULTS_PER_PAGE )
				{
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "not sufficient Juno+DT releases for one page (" + releasesResult.getNewReleases().size() + " total new releases), so check for BP releases." );
					NewReleasesResult beatPortReleasesResult = getBeatPortReleases( appContextRef, searchGet, prefs, nrResultsTillNow, inBeatPortGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
					releasesResult.addAll( beatPortReleasesResult );
					beatPortReleasesResult.getNewReleases().clear();
				}

			}

			break;
		}
		// An unrecognised order value is logged as an error and handled with BeatPort first, then
		// Dance Tunes, then Juno.
		default:
		{
			if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
				Log.e( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "Unknown displayReleasesOrder, is" + displayReleasesOrder + ", defaulting to FIRST BP then DT then Juno" );
			NewReleasesResult beatPortReleasesResult = getBeatPortReleases( appContextRef, searchGet, prefs, 0, inBeatPortGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
			releasesResult.addAll( beatPortReleasesResult );
			beatPortReleasesResult.getNewReleases().clear();
			
			long nrResultsTillNow = releasesResult.getNewReleases().size(); 
			if ( nrResultsTillNow < MAX_SEARCH_RESULTS_PER_PAGE )
			{
				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "not sufficient BP releases for one page (" + releasesResult.getNewReleases().size() + " total new releases), so check for DT releases." );
				NewReleasesResult danceTunesReleasesResult = getDanceTunesReleases( appContextRef, searchGet, prefs, nrResultsTillNow, inDanceTunesGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
				releasesResult.addAll( danceTunesReleasesResult );
				danceTunesReleasesResult.getNewReleases().clear();
				
				nrResultsTillNow = releasesResult.getNewReleases().size(); 
				if ( releasesResult.getNewReleases().size() < MAX_SEARCH_RESULTS_PER_PAGE )
				{
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "not sufficient BP+DT releases for one page (" + releasesResult.getNewReleases().size() + " total new releases), so check for Juno releases." );
					NewReleasesResult junoReleasesResult = getJunoReleases( appContextRef, searchGet, prefs, nrResultsTillNow, inJunoGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
					releasesResult.addAll( junoReleasesResult );
					junoReleasesResult.getNewReleases().clear();
				}

			}

			break;
		}
		}
		
		//Fetch the access status for the releases from the local db
		if ( !nextCallCheck )
		{
			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
				Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "getting access status on all releases." );
			SortedSet<NewReleaseData> releases = releasesResult.getNewReleases();
			if ( releases != null && releases.size() > 0 )
			{
				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "processing " + releases.size() + "releases for access status." );		
				for (NewReleaseData release : releases) {
					// The cast requires appContextRef to be the NDTApplication instance; any other
					// Context throws ClassCastException, which propagates out of the fetch.
					ReleaseAccessStatus accessStatus = ( ( NDTApplication )appContextRef ).getDbHelper().getReleaseAccessStatus( release.getReleaseId(), release.getLogoResourceId() );
					if ( accessStatus != null )
					{
						if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
							Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "access status found for this release, readStatus = " + accessStatus.getReadStatus() );
						release.setReleaseAccessStatus( accessStatus );
					}
					else
						if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
							Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundGetReleasesData(): " + "no access status found for this release." );
				} 
			}
		}


		return releasesResult;
	}
	
	/**
	 * Get the beatport releases data
	 * @param appContextRef
	 * @param searchGet
	 * @param prefs
	 * @param nrBeatPortResultsTillNow
	 * @param beatPortGenreId
	 * @param inReleasesRequestData
	 * @param periodSelectedIndex
	 * @param nextCallCheck
	 * @return the (empty) BeatPort releases result
	 * @throws Exception
	 */
	private static NewReleasesResult getBeatPortReleases( Context appContextRef, HttpGet searchGet, SharedPreferences prefs, long nrBeatPortResultsTillNow, long beatPortGenreId, ReleasesRequestData inReleasesRequestData, int periodSelectedIndex, boolean nextCallCheck ) throws Exception
	{
		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
			Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getBeatPortReleases(): entering" );

		// The returned result is always empty. The body only reads the cancel flag and the
		// BeatPort retrieved-all flag, for logging, and adds nothing.
		NewReleasesResult releasesResult = new NewReleasesResult();

		if ( !ReleasesFragment.isCancelledByUser() )
		{
			inReleasesRequestData.isRetrievedAllBeatPortMatches();
		}

		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
			Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getBeatPortReleases(): canceledByUser = " + ReleasesFragment.isCancelledByUser() + ", retrievedAll = " + inReleasesRequestData.isRetrievedAllBeatPortMatches() );

		return releasesResult;
	}

	/**
	 * Same contract as getBeatPortReleases, for Dance Tunes: it returns a new, empty result and
	 * only reads and logs the cancel and retrieved-all state.
	 */
	private static NewReleasesResult getDanceTunesReleases( Context appContextRef, HttpGet searchGet, SharedPreferences prefs, long nrDanceTunesResultsTillNow, long danceTunesGenreId, ReleasesRequestData inReleasesRequestData, int periodSelectedIndex, boolean nextCallCheck ) throws Exception
	{
		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
			Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getDanceTunesReleases(): entering" );

		NewReleasesResult releasesResult = new NewReleasesResult();

		if ( !ReleasesFragment.isCancelledByUser() )
		{
			inReleasesRequestData.isRetrievedAllDanceTunesMatches();
		}

		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
			Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getDanceTunesReleases(): canceledByUser = " + ReleasesFragment.isCancelledByUser() + ", retrievedAll = " + inReleasesRequestData.isRetrievedAllDanceTunesMatches() );

		return releasesResult;
	}

	/**
	 * Calls the Juno API only when the user has not cancelled and Juno is not yet fully retrieved;
	 * otherwise it returns an empty result. Exceptions thrown by getReleasesJunoAPI propagate to
	 * doInBackgroundGetReleasesData.
	 */
	private static NewReleasesResult getJunoReleases( Context appContextRef, HttpGet searchGet, SharedPreferences prefs, long nrJunoResultsTillNow, long junoGenreId, ReleasesRequestData inReleasesRequestData, int periodSelectedIndex, boolean nextCallCheck ) throws Exception
	{
		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
			Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getJunoReleases(): entering" );
		NewReleasesResult releasesResult = new NewReleasesResult();

		if ( !ReleasesFragment.isCancelledByUser() && !inReleasesRequestData.isRetrievedAllJunoMatches() )
		{
			List<NewReleaseData> junoReleases = getReleasesJunoAPI( nrJunoResultsTillNow, junoGenreId, inReleasesRequestData, periodSelectedIndex, nextCallCheck );
			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
				Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getJunoReleases(): found " + junoReleases.size() + " Juno results" );
			// The returned list is added into the result's sorted set, so ordering and any
			// duplicate handling follow that set's comparator.
			releasesResult.getNewReleases().addAll( junoReleases );
		}
		else       		
			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
				Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getBeatPortReleases(): canceledByUser = " + ReleasesFragment.isCancelledByUser() + ", retrievedAll = " + inReleasesRequestData.isRetrievedAllJunoMatches() );

		return releasesResult;
	}

	/**
	 * Retrieve releases from the Beatport API
	 * 
	 * @param theGet
	 * @param nrResultsTillNow
	 * @param inBeatPortGenreId
	 * @param inReleasesRequestData
	 * @param periodSelectedIndex
	 * @param nextCallCheck
	 * @return a list of BeatPort NewReleaseData objects
	 */
	private static List<NewReleaseData> getReleasesBeatPortAPI( HttpGet theGet, long nrResultsTillNow, long inBeatPortGenreId, ReleasesRequestData inReleasesRequestData, int periodSelectedIndex, boolean nextCallCheck ) throws Exception
	{
		// Issues at most one GET per call. It returns an empty list without a request when the
		// data type is BROWSE or CHARTS with genre -1, when a SEARCH has search type 1, 2 or 3, or
		// when BeatPort is already fully retrieved. Exceptions from URI building escape through
		// the outer catch, which rethrows them unchanged.
		try {
			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
				Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesBeatPortAPI(): entering" );

			//Needed for the loading dialog
			ReleasesFragment.updateReleasesDialogBeatPort();

			DataType dataType = inReleasesRequestData.getDataType();

			// The error flag is cleared at the start of each call, so it reflects only the latest
			// attempt. appendCachedData later passes it on for reporting.
			inReleasesRequestData.setErrorLoadingBeatPort( false );

			// -1 marks a missing genre. The source is also marked done, so later calls return
			// early at the retrieved-all check as well.
			if ( (( dataType == DataType.BROWSE ) || ( dataType == DataType.CHARTS )) && ( inBeatPortGenreId == -1 ) )
			{
				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesBeatPortAPI(): no beatport genreId found, so NOT getting any beatPort releases." );
				inReleasesRequestData.setRetrievedAllBeatPortMatches( true );
				return new ArrayList<NewReleaseData>();
			}
			else
			{
				if ( dataType == DataType.SEARCH )
				{
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesBeatPortAPI(): search on artist, label etc not supported for beatport, returning 0 elements" );
					// Only search type 0, or an index outside 1 to 3, goes on to a BeatPort
					// search. Types 1 to 3 mark BeatPort done and return nothing.
					if ( ( inReleasesRequestData.getSearchTypeIndex() == 1 ) || ( inReleasesRequestData.getSearchTypeIndex() == 2 ) || ( inReleasesRequestData.getSearchTypeIndex() == 3 ) )
					{
						inReleasesRequestData.setRetrievedAllBeatPortMatches( true );
						return new ArrayList<NewReleaseData>();
					}
				}

				if ( inReleasesRequestData.isRetrievedAllBeatPortMatches() )
				{
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesBeatPortAPI() already retrieved all BP matches, return 0 elements" );
					return new ArrayList<NewReleaseData>();
				}

				// Page number for this request. It advances below only for real fetches, so a
				// check call would ask for the same page again.
				int currentPageNr = inReleasesRequestData.getBeatPortPageNr(); 
				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + "getReleasesBeatPortAPI(): " + "beatPortPageNr = " + currentPageNr );

				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = RELEASES_CONNECT_TIMEOUT;
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = RELEASES_DATA_TIMEOUT;

				// A fresh client with both 30-second timeouts is built for each call and shut down
				// in the finally block below, on both success and failure.
				HttpParams httpParameters = new BasicHttpParams();
				httpParameters.setIntParameter( CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutConnection);
				httpParameters.setIntParameter( CoreConnectionPNames.SO_TIMEOUT, timeoutSocket);
				HttpClient client = new DefaultHttpClient(httpParameters);

				// demo version: limited to 3 results per page
				int BP_SEARCH_MAX_RESULTS_PER_PAGE = 3;
				if ( dataType == DataType.BROWSE )
				{
					// startDate is now, and endDate is now minus (periodSelectedIndex + 1) days.
					// With index 2, a browse covers the last three days.
					GregorianCalendar startDate = new GregorianCalendar();
					GregorianCalendar endDate = new GregorianCalendar();
					endDate.add( Calendar.DAY_OF_MONTH, -( periodSelectedIndex + 1 ) );
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesBeatPortAPI(): search all startDate = " + startDate + ", endDate = " + endDate );
					SimpleDateFormat sdf = new SimpleDateFormat( BEATPORT_DATE_FORMAT ); //2014-02-25  
					String publishDateStart = sdf.format( startDate.getTime() );
					// URLEncoder turns the space and the colons into +22%3A00%3A00. The time of
					// day therefore follows the date already encoded, as in
					// 2014-02-25+22%3A00%3A00.
					publishDateStart += URLEncoder.encode( " 22:00:00" );
					String publishDateEnd = sdf.format( endDate.getTime() );
					publishDateEnd += URLEncoder.encode( " 22:00:00" );
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesBeatPortAPI(): search all publishDateStart = " + publishDateStart + ", publishDateEnd = " + publishDateEnd );
					String beatportURL = "http://api.beatport.com/catalog/releases?&sortBy=publishDate%20desc,releaseId%20desc";
					beatportURL += "&perPage=" + BP_SEARCH_MAX_RESULTS_PER_PAGE;
					beatportURL += "&genreId=" + inBeatPortGenreId;
					beatportURL += "&page=" + currentPageNr;
					beatportURL += "&format=xml";
					beatportURL += "&v=1.0";
					// the oldest date is the start of the range, today the end
					beatportURL += "&publishDateStart=" + publishDateEnd;
					beatportURL += "&publishDateEnd=" + publishDateStart;
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesBeatPortAPI(): browse URL = " + beatportURL );
					URI beatportReleasesURI = new URI(beatportURL);
					theGet.setURI(beatportReleasesURI);
				}
				else if ( dataType == DataType.SEARCH )
				{
					String beatportURL = "http://api.beatport.com/catalog/search?&sortBy=score%20desc,lastPublishDate%20desc&facets[0]=fieldType:release";
					beatportURL += "&perPage=" + BP_SEARCH_MAX_RESULTS_PER_PAGE;
					beatportURL += "&page=" + currentPageNr;
					beatportURL += "&format=xml";
					beatportURL += "&v=2.0";
					// The one-argument URLEncoder.encode uses the platform default charset to
					// encode the search string.
					String searchStringEncoded = URLEncoder.encode( inReleasesRequestData.getSearchString() );

					beatportURL += "&query=" + searchStringEncoded;
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesBeatPortAPI(): search URL = " + beatportURL );
					URI beatportReleasesURI = new URI(beatportURL);
					theGet.setURI(beatportReleasesURI);
				} else
				{
					// CHARTS, or any data type other than BROWSE and SEARCH, always requests page
					// 1, even when the stored page number has moved on.
					String beatportURL = "http://api.beatport.com/catalog/most-popular/genre/id/" + inBeatPortGenreId + "?";
					beatportURL += "perPage=" + BP_SEARCH_MAX_RESULTS_PER_PAGE;
					beatportURL += "&page=" + "1";
					beatportURL += "&format=xml";
					beatportURL += "&v=1.0";
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesBeatPortAPI(): browse URL = " + beatportURL );
					URI beatportReleasesURI = new URI(beatportURL);
					theGet.setURI(beatportReleasesURI);
				}

				// Create a response handler to receive the responses from the GET
				ResponseHandler<String> responseHandler = new BasicResponseHandler();

				NewReleasesResult releasesResult = new NewReleasesResult();
				ByteArrayInputStream bais = null;
				try {
					// BasicResponseHandler returns the body as a string and throws for a status of
					// 300 or above. That failure, like any transport error, lands in the outer
					// catch and sets the error flag.
					String responseBody = client.execute(theGet, responseHandler);
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesBeatPortAPI(): responseBody = " + responseBody + "." );

					try {
						// A cancel noticed after the response returns the still-empty result
						// without parsing. The finally block still closes the stream and shuts the
						// client down.
						if ( ReleasesFragment.isCancelledByUser() )
						{
							return new ArrayList<NewReleaseData>( releasesResult.getNewReleases() );
						}

						// The body is turned back into bytes as ISO-8859-1 before the SAX parser
						// reads it; the other two sources use UTF-8.
						bais = new ByteArrayInputStream(responseBody.getBytes("ISO-8859-1"));
						NewReleasesBeatPortResultParser parser = NewReleasesBeatPortResultParserFactory.getParser(ParserType.SAX);
						releasesResult = parser.parse(bais, dataType);
						if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
							Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesBeatPortAPI(): searchResults.newreleases.size = " + releasesResult.getNewReleases().size() + "." );
					} catch (Exception ex) {
						if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
							Log.e( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesBeatPortAPI(): Unable to parse search results, exception = ", ex );
						// A parse failure also sets the error flag, and the result stays empty
						// because the assignment never happened.
						inReleasesRequestData.setErrorLoadingBeatPort( true );
					}

				} catch ( Exception ex ) {
					if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
						Log.e( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesBeatPortAPI(): Unexpected Exception during http GET = ", ex );
					inReleasesRequestData.setErrorLoadingBeatPort( true );
				} finally {
					if ( bais != null )
						bais.close();
					// When HttpClient instance is no longer needed,
					// shut down the connection manager to ensure
					// immediate deallocation of all system resources
					client.getConnectionManager().shutdown();        
				}

				// For a real fetch, the page number advances even after a failed request, because
				// this step sits outside the try blocks.
				if ( !nextCallCheck )
				{
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesBeatPortAPI(): not a next call check, so increase page nr" );
					currentPageNr++;
					inReleasesRequestData.setBeatPortPageNr( currentPageNr );
				}

				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesBeatPortAPI(): last BP result so set flag requestData.retrievedAllBeatPortMatches for that to true" );

				// BeatPort is marked fully retrieved after this single request, whatever it
				// returned, so later calls return early at the flag check above.
				inReleasesRequestData.setRetrievedAllBeatPortMatches( true );

				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesBeatPortAPI(): returning " + releasesResult.getNewReleases().size() + " BP results" );
				// Copied into a list in the sorted set's iteration order.
				return new ArrayList<NewReleaseData>( releasesResult.getNewReleases() );
			}
		} catch ( Exception ex )
		{
			throw ex;
		}
	}

	/**
	 * Retrieve releases from the Dancetunes API
	 * 
	 * @param nrResultsTillNow
	 * @param inDanceTunesGenreId
	 * @param inReleasesRequestData
	 * @param periodSelectedIndex
	 * @param nextCallCheck
	 * @return a list of Dance Tunes NewReleaseData objects
	 */
	private static List<NewReleaseData> getReleasesDanceTunesAPI( long nrResultsTillNow, long inDanceTunesGenreId, ReleasesRequestData inReleasesRequestData, int periodSelectedIndex, boolean nextCallCheck ) throws Exception
	{
		// Sends one POST per call to the Dance Tunes user API with an XML message whose command
		// depends on the data type. It parses the reply, keeps the releases passed through by
		// passedEndDate, and marks Dance Tunes fully retrieved. The early returns mirror the
		// BeatPort method: a missing genre for BROWSE or CHARTS, SEARCH types 1 to 3, and an
		// already completed source all give an empty list.
		try {
			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
				Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": getReleasesDanceTunesAPI(): entering" );

			//Needed for the loading dialog
			ReleasesFragment.updateReleasesDialogDanceTunes();

			// A page number of exactly 0 throws IllegalArgumentException before any request. The
			// exception propagates through the outer catch to the caller.
			int danceTunesPageNr = inReleasesRequestData.getDanceTunesPageNr(); 
			if ( danceTunesPageNr == 0 )
				throw new IllegalArgumentException( "pageNr <= 0, not allowed, must be >= 1" );

			// Cleared per call, so the flag read by appendCachedData reflects only this attempt.
			inReleasesRequestData.setErrorLoadingDanceTunes( false );

			DataType dataType = inReleasesRequestData.getDataType();
			NewReleasesResult currentNewReleasesResult = new NewReleasesResult();

			if ( (( dataType == DataType.BROWSE ) || ( dataType == DataType.CHARTS )) && ( inDanceTunesGenreId == -1 ) )
			{
				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": getReleasesDanceTunesAPI(): no danceTunes genreId found, so NOT getting any danceTunes releases." );
				inReleasesRequestData.setRetrievedAllDanceTunesMatches( true );
				return new ArrayList<NewReleaseData>();
			} 
			else
			{
				if ( dataType == DataType.SEARCH )
				{
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": getReleasesDanceTunesAPI(): dance tunes does not support search on artist, title, label etc, so nothing found." );
					if ( ( inReleasesRequestData.getSearchTypeIndex() == 1 ) || ( inReleasesRequestData.getSearchTypeIndex() == 2 ) || ( inReleasesRequestData.getSearchTypeIndex() == 3 ) )
					{
						inReleasesRequestData.setRetrievedAllDanceTunesMatches( true );
						return new ArrayList<NewReleaseData>();
					}
				}

				if ( !inReleasesRequestData.isRetrievedAllDanceTunesMatches() )
				{
					// Set the timeout in milliseconds until a connection is established.
					int timeoutConnection = RELEASES_CONNECT_TIMEOUT;
					// Set the default socket timeout (SO_TIMEOUT) 
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = RELEASES_DATA_TIMEOUT;

					HttpParams httpParameters = new BasicHttpParams();
					httpParameters.setIntParameter( CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutConnection);
					httpParameters.setIntParameter( CoreConnectionPNames.SO_TIMEOUT, timeoutSocket);
					HttpClient client = new DefaultHttpClient(httpParameters);
					// The new POST is stored in the request data, replacing the one set by any
					// earlier call.
					HttpPost post = new HttpPost();
					//Reset the current page post to the newly created one
					inReleasesRequestData.setPost( post );

					String dancetunesURI = "http://main.dance-tunes.com/idt/pk_user_api.request";

					List<NewReleaseData> dtResults = new ArrayList<NewReleaseData>();
					int fromOffset;
					int amount;

					// Example: page 1 gives from 0 till 3, and page 3 gives from (3 - 1) * 50 + 1
					// = 101 till 104. A check call on page 3 asks from 101 till 102. For charts,
					// the amount goes into count and from and till are sent empty.
					if ( !nextCallCheck )
					{
						if ( danceTunesPageNr == 1 )
							fromOffset = 0;
						else
							fromOffset = ( ( danceTunesPageNr - 1 ) * MAX_SEARCH_RESULTS_PER_PAGE ) + 1;
						if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
							Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": getReleasesDanceTunesAPI(): " + "DEMO version so only get max 3 results" );
						amount = fromOffset + 3;
					} else
					{
						fromOffset = ( ( danceTunesPageNr - 1 ) * MAX_SEARCH_RESULTS_PER_PAGE ) + 1;
						amount = fromOffset + 1;
					}

					post.setURI( new URI( dancetunesURI ) );

					String xmlData;
					if ( dataType == DataType.BROWSE )
					{
						xmlData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><cmd>get_new_releases</cmd><session>"
								+ inReleasesRequestData.getDanceTunesSessionId() + "</session><sge_id>"
								+ inDanceTunesGenreId + "</sge_id><count></count><from>" + fromOffset
								+ "</from><till>" + amount + "</till><order>release_date</order><sort>desc</sort>";
					}
					else if ( dataType == DataType.SEARCH )
					{
						// The search string is URL-encoded with the platform default charset
						// before being placed inside the XML. The whole message is then
						// form-encoded again when the body is built.
						String searchStringEncoded = URLEncoder.encode( inReleasesRequestData.getSearchString() );
						xmlData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><cmd>search</cmd><session>"
								+inReleasesRequestData.getDanceTunesSessionId()+"</session><string>"
								+ searchStringEncoded
								+"</string><from>"+fromOffset+"</from>";
						xmlData += "<till>"+amount+"</till><order>release_date</order><sort>desc</sort>" 
								+ "<ind_tune>y</ind_tune><ind_mix>y</ind_mix><ind_album>y</ind_album><field>artist</field>";
					} else
					{
						//charts
						xmlData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><cmd>get_chart</cmd><session>"
								+ inReleasesRequestData.getDanceTunesSessionId() + "</session><sge_id>"
								+ inDanceTunesGenreId + "</sge_id><from></from><till></till><count>" + amount + "</count>";
					}

					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "xml parameters = " + xmlData );

					// The XML travels as the single form field p_message in a UTF-8 URL-encoded
					// body.
					Map<String,String> data = new HashMap<String,String>();
					data.put("p_message", xmlData);
					List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
					for (Map.Entry<String,String> entry : data.entrySet()) {
						nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}

					UrlEncodedFormEntity entityUTF8 = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

					post.setEntity(entityUTF8);
					post.setHeader("Content-type", "text/xml; charset=UTF-8");

					// Create a response handler to receive the responses from the POST
					ResponseHandler<String> responseHandler = new BasicResponseHandler();

					ByteArrayInputStream bais = null; 
					try {
						String responseBody = client.execute(post, responseHandler);
						if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
							Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "responseBody = " + responseBody + "." );

						try {
							// A cancel noticed after the response returns the still-empty list
							// without parsing.
							if ( ReleasesFragment.isCancelledByUser() )
							{
								return dtResults;
							}

							bais = new ByteArrayInputStream(responseBody.getBytes("UTF-8"));
							NewReleasesDancetunesResultParser parser = NewReleasesDancetunesResultParserFactory.getParser(ParserType.SAX);
							currentNewReleasesResult = parser.parse(bais, dataType);
							if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
								Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "DT searchResults.newreleases.size = " + currentNewReleasesResult.getNewReleases().size() + "." );
						} catch (Exception ex) {
							// A parse failure is only logged. The Dance Tunes error flag stays
							// false and the result stays empty; the flag is set only when the POST
							// itself fails.
							if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
								Log.e( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesDanceTunesAPI(): Unable to parse search results, exception = ", ex );
						}
					} catch (Exception ex) {
						if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
							Log.e( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "Unexpected Exception during http GET = ", ex );
						inReleasesRequestData.setErrorLoadingDanceTunes( true );
					} finally {
						if ( bais != null )
							bais.close();
					}

					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "In loop (so dtResults runs behind 1 set of results) total nr of results (nrResultsTillNow + dtResults.size()) = " + (dtResults.size()+nrResultsTillNow) );
					// The page number advances on every call that reaches this point, check call
					// or not, and even after a failed request.
					danceTunesPageNr++;
					inReleasesRequestData.setDanceTunesPageNr( danceTunesPageNr );

					// Only a non-empty reply is filtered. passedEndDate appends the accepted
					// releases to dtResults in the set's order.
					if ( currentNewReleasesResult.getNewReleases() != null && currentNewReleasesResult.getNewReleases().size() > 0 )
					{
						// adds the releases within the selected period to dtResults
						passedEndDate( currentNewReleasesResult.getNewReleases(), dtResults, periodSelectedIndex, dataType );
					}

					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "Final total nr of results (nrResultsTillNow + dtResults.size()) = " + (dtResults.size()+nrResultsTillNow) );

					// When HttpClient instance is no longer needed,
					// shut down the connection manager to ensure
					// immediate deallocation of all system resources
					client.getConnectionManager().shutdown(); 

					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": getReleasesDanceTunesAPI(): last DT result so set flag requestData.retrievedAllDanceTunesMatches for that to true" );

					// Marked done after this single request, so later calls fall through to the
					// empty return below.
					inReleasesRequestData.setRetrievedAllDanceTunesMatches( true );

					if ( NDTApplication.LOGGING_INFO_LEVEL_ENABLED )
						Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": getReleasesDanceTunesAPI(): " + "Found sufficient DT releases: " + dtResults.size() + " - background task DT - end" );
					return dtResults;
				}

				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesDanceTunesAPI(): already retrieved all DT matches, return 0 elements" );
				return new ArrayList<NewReleaseData>();
			}
			
		} catch ( Exception ex )
		{
			throw ex;
		}
	}
	
	/**
	 * Copies releases from searchResults into filteredResults in iteration order. For BROWSE, it
	 * stops at the first release dated before now minus (periodSelectedIndex + 1) days and returns
	 * true, leaving that release and all later ones out. Other data types copy everything and
	 * return false. An empty set returns false. Example: with index 6, the cut-off is exactly
	 * seven days before now, time of day included.
	 */
	private static boolean passedEndDate( SortedSet<NewReleaseData> searchResults, List<NewReleaseData> filteredResults, int periodSelectedIndex, DataType dataType )
	{
		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
			Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "passedEndDate(): entering" );
		GregorianCalendar startDate = new GregorianCalendar();
		GregorianCalendar endDate = new GregorianCalendar();
		endDate.add( Calendar.DAY_OF_MONTH, -( periodSelectedIndex + 1 ) );

		for (Iterator<NewReleaseData> iter = searchResults.iterator(); iter.hasNext(); ) 
		{
	    	NewReleaseData currentResult = iter.next();
	    	if ( dataType == DataType.BROWSE )
	    	{
	    		Date currentReleaseDate = currentResult.getReleasedDateDate();

	    		// compareTo returns 0 or more for a date at or after the cut-off, so a release
	    		// exactly on the cut-off is kept.
	    		if ( currentReleaseDate.compareTo( endDate.getTime() ) >= 0 )
	    		{
	    			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
	    				Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "adding, release date " + currentReleaseDate + " <= than " + endDate + ", so add to filtered results and >= " + startDate );
	    			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
	    				Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "releaseDate.compareto(enddate) " + currentReleaseDate.compareTo( endDate.getTime() ) );
	    		} else
	    		{
	    			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
	    				Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "release date " + currentReleaseDate + " > than " + endDate + " or < than " + startDate + " , so done adding");
	    			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
	    				Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "releaseDate.compareto(enddate) " + currentReleaseDate.compareTo( endDate.getTime() ) );

	    			return true;
	    		}
	    	}
	    	else
	    	{
	    		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
	    			Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "passedEndDate(): data type == search, so add all, don't care about end date" );
	    	}
    		// Reached for every kept release: BROWSE releases within the window and every release
    		// of any other data type.
    		filteredResults.add( currentResult );
		}
		return false;
	}
	
	/**
	 * Sends one form POST to the Juno bundle list endpoint, parses the reply, and returns at most
	 * its first three releases, marking Juno fully retrieved. BROWSE filters by genre and a date
	 * window, SEARCH by query and search type, and CHARTS returns an empty list. A page number of
	 * 0 or below throws IllegalArgumentException before any request.
	 */
	private static List<NewReleaseData> getReleasesJunoAPI( long nrResultsTillNow, long inJunoGenreId, ReleasesRequestData inReleasesRequestData, int periodSelectedIndex, boolean nextCallCheck ) throws Exception
	{
		try {
			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
				Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": getReleasesJunoAPI(): entering" );

			//Needed for the loading dialog
			ReleasesFragment.updateReleasesDialogJuno();

			int junoPageNr = inReleasesRequestData.getJunoPageNr(); 
			if ( junoPageNr <= 0 )
				throw new IllegalArgumentException( "junoPageNr <= 0, not allowed, must be >= 1" );
			if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
				Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": getReleasesJunoAPI(): junoPageNr = " + junoPageNr );

			// Cleared per call, so appendCachedData reports only a failure of this attempt.
			inReleasesRequestData.setErrorLoadingJuno( false );

			DataType dataType = inReleasesRequestData.getDataType();
			NewReleasesResult currentNewReleasesResult = new NewReleasesResult();

			// Without a Juno genre, BROWSE and CHARTS return empty and mark Juno done. A SEARCH
			// never sends the genre, so -1 does not stop it.
			if ( (( dataType == DataType.BROWSE ) || ( dataType == DataType.CHARTS )) && ( inJunoGenreId == -1 ) )
			{
				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": getReleasesJunoAPI(): no juno genreId found, so NOT getting any juno releases." );
				inReleasesRequestData.setRetrievedAllJunoMatches( true );
				return new ArrayList<NewReleaseData>();
			} 
			else
			{
				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": getReleasesJunoAPI(): junoGenreId = " + inJunoGenreId );
				
				if ( !inReleasesRequestData.isRetrievedAllJunoMatches() )
				{
					// Set the timeout in milliseconds until a connection is established.
					int timeoutConnection = RELEASES_CONNECT_TIMEOUT;
					// Set the default socket timeout (SO_TIMEOUT) 
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = RELEASES_DATA_TIMEOUT;

					HttpParams httpParameters = new BasicHttpParams();
					httpParameters.setIntParameter( CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutConnection);
					httpParameters.setIntParameter( CoreConnectionPNames.SO_TIMEOUT, timeoutSocket);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpPost post = new HttpPost();
					//Reset the current page post to the newly created one
					inReleasesRequestData.setPost( post );

					String junoURI = "http://www.junodownload.com/api/1.2/bundle/getlist";

					List<NewReleaseData> junoResults = new ArrayList<NewReleaseData>();

					// Juno is asked for five items per page, though only three are kept further
					// down.
					int JUNO_SEARCH_MAX_RESULTS_PER_PAGE = MINIMAL_NR_JUNO_RESULTS;

					post.setURI( new URI( junoURI ) );

					Map<String,String> data = new HashMap<String,String>();

					// the key is sent via the POST
					byte[] encoded = Base64.decode( "MDU1NkEzNjdCMzdFNDUyRkI3MjZBRTIxQkZBQUY1OEE" );
					String decodedKey = new String(encoded);
					data.put("key", decodedKey );
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": key decoded" );

					// The country of the device's default locale is sent as the country field.
					String iso = Locale.getDefault().getCountry();
					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": default locale country = " + iso );

					data.put("country", iso );

					if ( dataType == DataType.BROWSE )
					{
						// The Juno genre id is padded to four characters. 123 becomes 0123, and a
						// two-digit 45 becomes 0405 by placing a 0 before each digit. Ids of one
						// digit, or of four or more digits, are sent unchanged.
						String danceTunesGenreIdAsStr = String.valueOf( inJunoGenreId );
						if ( danceTunesGenreIdAsStr == null )
							// All genres
							danceTunesGenreIdAsStr = "0000";
						else if ( danceTunesGenreIdAsStr.length() == 3 )
							danceTunesGenreIdAsStr = "0" + danceTunesGenreIdAsStr;
						else if ( danceTunesGenreIdAsStr.length() == 2 )
						{
							danceTunesGenreIdAsStr = "0" + danceTunesGenreIdAsStr.charAt(0) + "0" + danceTunesGenreIdAsStr.charAt(1);
						}
						data.put("genre", danceTunesGenreIdAsStr );

						// Dates are sent as Unix seconds. release_date_start gets the older value,
						// now minus (periodSelectedIndex + 1) days, and release_date_end gets now.
						// With index 0, the window spans 86400 seconds.
						GregorianCalendar startDate = new GregorianCalendar();
						GregorianCalendar endDate = new GregorianCalendar();
						endDate.add( Calendar.DAY_OF_MONTH, -( periodSelectedIndex+1 ) );
						if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
							Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": getReleasesJunoAPI(): " + "get releases startDate = " + startDate + ", endDate = " + endDate );
						// Unix Time in seconds for Juno Releases
						String releasesDateStart = String.valueOf( startDate.getTimeInMillis()/1000 );
						String releasesDateEnd = String.valueOf( endDate.getTimeInMillis()/1000 );
						if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
							Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": getReleasesJunoAPI(): " + "get releases startDate sec = " + releasesDateStart + ", endDate sec = " + releasesDateEnd );
						data.put("release_date_start", releasesDateEnd ); 
						data.put("release_date_end", releasesDateStart );
						
						data.put("sort_by", "date_released" );
						data.put("sort_direction", "desc" );
					}
					else
					{
						// No chart request is built for Juno, so CHARTS marks Juno done and
						// returns an empty list.
						if ( dataType == DataType.CHARTS )
						{
							if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
								Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": getReleasesJunoAPI(): charts not supported by Juno api." );
							inReleasesRequestData.setRetrievedAllJunoMatches( true );
							return new ArrayList<NewReleaseData>();
						}

						String searchString = inReleasesRequestData.getSearchString();
						data.put("query", searchString );
						
						// Search type indexes 0 to 3 map to all, artist, title and label. Title
						// and label sort ascending by that field; the others sort by release date,
						// newest first. Any other index falls back to all.
						int searchTypeIndex = inReleasesRequestData.getSearchTypeIndex();
						// search all, artist, title, label 
						if ( searchTypeIndex == 0 )
						{
							data.put("search_type", "all");
							data.put("sort_by", "date_released" );
							data.put("sort_direction", "desc" );
						}
						else if ( searchTypeIndex == 1 )
						{
							data.put("search_type", "artist");
							data.put("sort_by", "date_released" );
							data.put("sort_direction", "desc" );
						}
						else if ( searchTypeIndex == 2 )
						{
							data.put("search_type", "title");
							data.put("sort_by", "title" );
							data.put("sort_direction", "asc" );
						}
						else if ( searchTypeIndex == 3 )
						{
							data.put("search_type", "label");
							data.put("sort_by", "label" );
							data.put("sort_direction", "asc" );
						}
						else
						{
							data.put("search_type", "all");
							data.put("sort_by", "date_released" );
							data.put("sort_direction", "desc" );
						}
					}
					// The stored Juno page number and the page size are added for both BROWSE and
					// SEARCH.
					data.put("page", String.valueOf( junoPageNr ) );
					data.put("items_per_page", String.valueOf( JUNO_SEARCH_MAX_RESULTS_PER_PAGE ) );

					ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

					// HashMap iteration order is unspecified, so the form fields may be sent in
					// any order.
					for (Map.Entry<String,String> entry : data.entrySet()) {
						nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}

					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

					post.setEntity(entity);

					// Create a response handler to receive the responses from the POST
					ResponseHandler<String> responseHandler = new BasicResponseHandler();

					ByteArrayInputStream bais = null; 
					try {
						if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
							Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "releasesUrl for POST = " + junoURI + ", whole post object = " + post );

						// A transport failure or a status of 300 or above sets the Juno error
						// flag. A parse failure below is only logged and leaves the result empty.
						String responseBody = client.execute(post, responseHandler);
						if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
							Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "responseBody = " + responseBody + "." );

						try {
							// A cancel noticed after the response returns the still-empty result
							// without parsing.
							if ( ReleasesFragment.isCancelledByUser() )
							{
								return new ArrayList<NewReleaseData>( currentNewReleasesResult.getNewReleases() );
							}

							bais = new ByteArrayInputStream(responseBody.getBytes("UTF-8"));
							NewReleasesJunoResultParser parser = NewReleasesJunoResultParserFactory.getParser(ParserType.SAX);
							// The Juno parser takes no data type, unlike the BeatPort and Dance
							// Tunes parsers.
							currentNewReleasesResult = parser.parse(bais);
							if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
								Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "Juno searchResults.newreleases.size = " + currentNewReleasesResult.getNewReleases().size() + "." );
						} catch (Exception ex) {
							if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
								Log.e( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "doInBackgroundPost(): " + "Unable to parse Juno releases results, exception = ", ex );
						}
					} catch (Exception ex) {
						if ( NDTApplication.LOGGING_ERROR_LEVEL_ENABLED )
							Log.e( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "Unexpected Exception during Juno http POST = ", ex );
						inReleasesRequestData.setErrorLoadingJuno( true );
					} finally {
						if ( bais != null )
							bais.close();
					}

					// The page number advances after every request that reaches here, including
					// failed ones and check calls.
					junoPageNr++;
					inReleasesRequestData.setJunoPageNr( junoPageNr );

					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesJunoAPI(): demo version so limit the results; Juno's limit is higher than the demo max" );

					SortedSet<NewReleaseData> tmpReleases = currentNewReleasesResult.getNewReleases();
					
					// demo version: only the first 3 releases
					int count = 0;
					// Keeps at most the first three releases in the set's order. With five
					// returned, the last two are dropped.
					for ( Iterator<NewReleaseData> iter = tmpReleases.iterator(); ( iter.hasNext() && count < 3 ); )
					{
					    NewReleaseData currentRelease = iter.next();
					    junoResults.add( currentRelease );
					    count++;
					}
					
					// When HttpClient instance is no longer needed,
					// shut down the connection manager to ensure
					// immediate deallocation of all system resources
					client.getConnectionManager().shutdown();        

					if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
						Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesJunoAPI(): last Juno result so set flag requestData.retrievedAllJunoMatches for that to true" );

					// Juno is marked done after this single request, so a later call returns the
					// empty list at the flag check above.
					inReleasesRequestData.setRetrievedAllJunoMatches( true );

					if ( NDTApplication.LOGGING_INFO_LEVEL_ENABLED )
						Log.i( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": getReleasesJunoAPI(): " + "Found sufficient Juno releases: " + junoResults.size() + " - background task Juno - end" );
					return junoResults;
				}

				if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
					Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "getReleasesJunoAPI(): already retrieved all Juno matches, return 0 elements" );
				return new ArrayList<NewReleaseData>();
			}
			
		} catch ( Exception ex )
		{
			throw ex;
		}
	}
	
	/**
	 * Always returns false and marks all three sources fully retrieved, so cacheInBackground
	 * returns false after every successful fetch that stays under the size limit. Apart from the
	 * request data, none of the parameters is read.
	 */
	public static boolean moreReleasesAvailable( Context appContextRef, NewReleasesResult releasesResult, HttpGet searchGet, SharedPreferences prefs, long beatPortGenreId, long danceTunesGenreId, long junoGenreId, ReleasesRequestData inReleasesRequestData, int periodSelectedIndex )
	{
		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
			Log.e( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "moreReleasesAvailable(): entering." );
		
		if ( NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED )
			Log.d( "NDTDemo", ReleasesEndlessListAdapter.class.getSimpleName() + ": " + "moreReleasesAvailable(): DEMO version so no more releases available." );
		
		//For demo version, no more releases available.
		inReleasesRequestData.setRetrievedAllBeatPortMatches( true );
		inReleasesRequestData.setRetrievedAllDanceTunesMatches( true );
		inReleasesRequestData.setRetrievedAllJunoMatches( true );
		return false;
	}
	
	/**
	 * Dismisses the last toast shown by appendCachedData, if there is one. The reference is kept,
	 * so a later call cancels the same toast again.
	 */
	public void cancelToast()
	{
		if ( theToast != null )	theToast.cancel();
	}
}
