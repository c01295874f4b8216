package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.commonsware.cwac.bus.SimpleBus;
import com.commonsware.cwac.cache.CacheBase;
import com.commonsware.cwac.cache.SimpleWebImageCache;
import com.commonsware.cwac.cache.WebImageCache;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import nl.velrevan.android.ndt.demo.database.NDTDbAdapter;
import nl.velrevan.android.ndt.demo.util.ImageUtilities;
import nl.velrevan.android.ndt.demo.xml.ParserType;
import nl.velrevan.android.ndt.demo.xml.apiauth.ApiAuthResult;
import nl.velrevan.android.ndt.demo.xml.apiauth.ApiAuthResultParser;
import nl.velrevan.android.ndt.demo.xml.apiauth.ApiAuthResultParserFactory;
import nl.velrevan.android.ndt.demo.xml.track.Track;
import nl.velrevan.android.util.DedicadoUtils;
import nl.velrevan.android.util.WrapVirtualKeyboard;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NDTApplication extends Application {
 
	/**
	 * Whether this is the demo version.
	 */
	public static final boolean IS_DEMO_VERSION = true;

	/**
	 * Promo version, so just demo and no paid all-shops-access just yet.
	 */
	public static final boolean PROMO_VERSION = false;

	/**
	 * Google play(tm) of old Android market (tm)?
	 */
	public static final boolean IS_FOR_GOOGLE_MARKET = true;

	/**
	 * Whether to use StrictMode for extensive logging of ANR like searchers
	 */
	public static final boolean USE_STRICT_MODE = false;

	/**
	 * DEBUG for global basic logging
	 * Provides little bit more details than error logging, 'nuf info.
	 * Generates line items / records on logcat, much more than error-only logging.
	 */
	public static boolean LOGGING_DEBUG_LEVEL_ENABLED = false;
	/**
	 * INFO for some extensive logging
	 * Provides some details for logging, usually paired with DEBUG to be more specific
	 * but can be used alone as well of course.
	 * Generates line items / records on logcat, more than error logging (and DEBUG)
	 */
	public static boolean LOGGING_INFO_LEVEL_ENABLED = LOGGING_DEBUG_LEVEL_ENABLED;
	/**
	 * Error level for only errors relevant to end user / developer
	 * Generates line items / records on logcat.
	 */
	public static boolean LOGGING_ERROR_LEVEL_ENABLED = true;

	/**
	 * WARN for only warnings, e.g. NPE's
	 * Generates line items / records on logcat,
	 */
	public static boolean LOGGING_WARN_LEVEL_ENABLED = LOGGING_ERROR_LEVEL_ENABLED;
	/**
	 * Enable logging for XML parsing!
	 */
	public static boolean LOGGING_XML_PARSING_LEVEL_ENABLED = false;

	/**
	 * Google Analytics dispatch frequency.
	 */
	public static final int GOOGLE_ANALYTICS_DISPATCH_FREQUENCY = 30;
	
	/** The unique google analytics UA- account number consisting of the UA number, the account number and a user specified string  */
	public static final String GOOGLE_ANALYTICS_UA_NUMBER = "UA-0000000-0";

	/**
	 * Maximum length of Facebook messages.
	 */
	public static final int MAX_FACEBOOK_MESSAGE_LENGTH = 420;
	
	public static final String FULL_VERSION_SAMSUNG_APPS_URL = "samsungapps://ProductDetail/nl.velrevan.android.ndt";
	public static final String FULL_VERSION_GOOGLE_MARKET_URL = "market://details?id=nl.velrevan.android.ndt";

	public static final String UNABLE_TO_DETERMINE_VERSION_NR = "x.y.z";
	/** Version nr */
	private String versionNr = UNABLE_TO_DETERMINE_VERSION_NR;

	private GestureLibrary mLibrary = null;
	
	/** Holds the GoogleAnalytics tracker */
	private GoogleAnalyticsTracker tracker = null;
	
	/**
	 * Whether the (on-device) virtual keyboard API is available.
	 */
	private static boolean mVirtualKeyboardAvailable = false;
    
	public static final int TOTAL_NR_POTENTIAL_SERVICES = 3; 
	public static final int DEMO_VERSION_RELEASES_PER_SHOP = 3;
	
	/**
	 * Total nr of active music shop/services attached.
	 * 
	 * @return nr of active music shop/services attached
	 */
	public static int getTotalNrOfActiveServices() {
		// Starts from all potential services and subtracts one for each shop switched off. With
		// both flags false, the result is 1.
		int totalNrActiveServices = TOTAL_NR_POTENTIAL_SERVICES;
		if (!BEATPORT_ENABLED) {
			totalNrActiveServices--;
		}
		if (!DANCE_TUNES_ENABLED) {
			totalNrActiveServices--;
		}
		return totalNrActiveServices;
	} // getTotalNrOfActiveServices
	
    public static final String UNOJLETUELS1 = "MDU1NkEz";
    public static final String UNOJLETUELS2 = "NjdCMzdFNDUyRkI3MjZBRTIxQk";
    public static final String UNOJLETUELS3 = "ZBQUY1OEE";

	public static final int MAX_ITEMS_IN_CACHE = 100;

	public static final String GEZICHTENBOEK_PROGRID = "1";
 	public static final String GEZICHTENBOEK_STUKJE2 = "FACEBOOK_APP_ID_PART2";

	private SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> rowThumbCache = null;
	/** Last requested row thumbnails cache tag */
	private String rowThumbCacheTag = null;
	private ThumbnailBus rowThumbBus = null;
	
    private static final int ROW_RESULT_THUMB_WIDTH = 50;
    private static final int ROW_RESULT_THUMB_HEIGHT = 50;
    

	public static final String BRITISH_GBP_UNICODE = "\u00A3";
	
	/** Shop Beatport */
	public static final int SHOP_ID_BEATPORT = 0;
	/** Shop Dance-Tunes */
	public static final int SHOP_ID_DANCETUNES = 1;
	/** Shop Juno Download */
	public static final int SHOP_ID_JUNO = 2;

	/** Beatport is toggled off (set to disabled). */
	public static final boolean BEATPORT_ENABLED = false;
	/** Dance-Tunes is toggled off (set to disabled). */
	public static final boolean DANCE_TUNES_ENABLED = false;

    private static final int DANCETUNES_AUTH_CONNECT_TIMEOUT = 30000; // 30 seconds
    private static final int DANCETUNES_AUTH_DATA_TIMEOUT = 30000; // 30 seconds
    
	/** Name of the shared preferences file. */
	public static final String NDT_PREFS_NAME = "NDTPrefsFile";

	/**
	 * Preference key. 
	 * Check whether an NDT session id for Dance-Tunes was already obtained to prevent doing a full re-authentication.
	 */
	public static final String PREF_DANCETUNES_SESSION_ID = "danceTunesSessionIdPref";
	/**
	 * Preference key. 
	 * Check the nr of minutes the session is still valid for Dance-Tunes.
	 */
	public static final String PREF_DANCETUNES_SESSION_VALID_MINUTES = "danceTunesSessionValidMinutesPref";
	/**
	 * Preference key. 
	 * Check the last authentication timestamp for Dance-Tunes.
	 */
	public static final String PREF_DANCETUNES_LAST_AUTH_TIMESTAMP = "danceTunesLastAuthTimestampPref";
	
	/**
	 * Preference key. 
	 * Check the timestamp when the genres were last retrieved at least once from all active shops.
	 */
	public static final String PREF_GENRE_LAST_RETRIEVED_TIMESTAMP = "genreLastRetrievedTimestampPref";

	public static final String PREF_SEARCH_TYPE_SELECTED_INDEX = "searchTypeSelected";

	public static final String PREF_PERIOD_SELECTED_INDEX = "selectedPeriodIndexPref";
	
	/** For storing the last search query */
	public static final String PREF_SEARCH_QUERY = "searchQuery";

	/* 
	 * Preference key. 
	 * Indicates that the user started (at least once) using the app.
	 */
	public static final String PREF_GENRE_STARTED_USING = "getLost";
	/**
	 * Preference key. 
	 * Nr of times that at least one musicshop was "hit" successfully.
	 */
	public static final String PREF_GENRE_NR_SERVICES_SUCCESSFUL = "genreNrServicesSuccessfulPref";
	
	/** User agent prefix. */
	public static final String NDT_ANDROID_USER_AGENT_PREFIX = "NDT/Android/v";

	/** Key for the data type entry. */
	public static final String DATA_TYPE_ENTRY = "data_type";

	/* Cache tags */
	public static final String THUMBNAILS_TAG = "thumbnails";

	public static final String OTHER_IMAGES_TAG = "other_images";

	private SimpleBus otherImagesBus = null;
	private WebImageCache otherImagesCache = null;

	/** Database handler */
	private NDTDbAdapter dbHelper = null;

	public static final boolean LOGGING_SECRET_DEBUG_LEVEL_ENABLED = false;

	/** Log tag */
	public static final String TAG = "NDTDemo";
	
	private static final int TRACK_DETAILS_THUMB_WIDTH = 90;
	private static final int TRACK_DETAILS_THUMB_HEIGHT = 90;
	private static final int MAX_THUMB_WIDTH = 50;
	private static final int MAX_THUMB_HEIGHT = 50;

	/*
	 * SUB_ACTIVITY_...._REQUEST_CODE: for starting new sub-activities and then
	 * receiving results. It needs to be unique to differentiate received
	 * results.
	 */
	/** Favorites activity. */
	public static final int SUB_ACTIVITY_FAVORITES_REQUEST_CODE = 1314;
	/** Text-to-Speech activity. */
	public static final int SUB_ACTIVITY_TTS_REQUEST_CODE = 1315;
	/** Track details activity. */
	public static final int SUB_ACTIVITY_TRACK_DETAILS_REQUEST_CODE = 1316;
	/** Tweet activity. */
	public static final int SUB_ACTIVITY_TWEET_REQUEST_CODE = 1317;
	/** Twitter OAuth activity. */
	public static final int SUB_ACTIVITY_TWITTER_OAUTH_REQUEST_CODE = 1318;
	/** Tracks result activity. */
	public static final int SUB_ACTIVITY_TRACKS_REQUEST_CODE = 1319;
	/** Preferences activity. */
	public static final int SUB_ACTIVITY_PREFERENCES_REQUEST_CODE = 1320;

	public static final String PREF_RESULTS_ORDER = "resultsOrder";


	public static boolean alreadyPopupShown = false;

	/** Flag indicating whether on an emulator or not, is automatically set if emulator detected */
	public static boolean runningInEmulator = false;
	
	/** Flag indicating whether a listed app or not. */
	public static boolean isListed = false;

	/**
	 * Facebook permissions requested.
	 */
	public static final String[] PERMISSIONS =
	new String[] {
			"publish_stream"
		};

	public NDTApplication() {
		if (LOGGING_DEBUG_LEVEL_ENABLED) Log.d(TAG, NDTApplication.class.getSimpleName() + ": " + "Application constructor(): entering.");
		tracker = GoogleAnalyticsTracker.getInstance();
	}
	
    /* (non-Javadoc)
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
    	super.onCreate();
    	
        /* Detect emulator and warn for it */
        if ("google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT)) {
        	Toast.makeText(this, "WARNING\nWARNING\nRunning in emulator!!!", Toast.LENGTH_LONG).show();
        	runningInEmulator = true;
        }
                		
		// Open the database.
    	dbHelper = new NDTDbAdapter(this);
    	// The database stays open for the life of the process; it is closed only in onTerminate.
    	dbHelper.open();

    	// Loading gestures library
    	try {
            mLibrary = GestureLibraries.fromRawResource(this, R.raw.ndt_combined_gestures);
            // load() returns false instead of throwing, so both the false return and any exception
            // only log a warning. mLibrary may still be non-null but empty.
            if (!mLibrary.load()) {
            	if (LOGGING_WARN_LEVEL_ENABLED) Log.w(TAG, NDTApplication.class.getSimpleName() + ": " + "Application onCreate(): unable to load gestures");
            }
    	} 
    	catch (Throwable ex) {
         	if (LOGGING_WARN_LEVEL_ENABLED) Log.w(TAG, NDTApplication.class.getSimpleName() + ": " + "Application onCreate(): unable to load gestures library or something, ex = ", ex);
    	}
    	
     }

	/**
	 * Get version nr
	 * @return version number
	 */
	public String getVersionNr() {
		/*
		 * Try to obtain versionname from package manager.
		 */
		try {
			// The package name is fixed here, so a build with a different package falls through to
			// the catch and keeps the previous or placeholder value.
			PackageInfo pInfo = this.getPackageManager().getPackageInfo("nl.velrevan.android.ndt.demo", PackageManager.GET_ACTIVITIES | PackageManager.GET_CONFIGURATIONS | PackageManager.GET_GIDS | PackageManager.GET_INSTRUMENTATION | PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_SIGNATURES);
			if (LOGGING_DEBUG_LEVEL_ENABLED)Log.d(TAG, NDTApplication.class.getSimpleName() + ": " + "Versionname = " + pInfo.versionName);
			versionNr = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			// A lookup failure leaves versionNr at its last value, which is
			// UNABLE_TO_DETERMINE_VERSION_NR until a lookup succeeds.
			if (LOGGING_ERROR_LEVEL_ENABLED) Log.d(TAG, NDTApplication.class.getSimpleName() + ": " + "Unable to get package info", ex);
		}
		return versionNr;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Application#onTerminate()
	 */
	@Override
	public void onTerminate() {
		// onTerminate is not called on real devices when the process is killed, so the tracker
		// stop and database close below may never run.
		super.onTerminate();

		if (tracker != null) {
			if (LOGGING_ERROR_LEVEL_ENABLED) Log.d(TAG, NDTApplication.class.getSimpleName() + ": " + "STOPPPPING analytics tracker...");
			tracker.stop();
		}

		if (dbHelper != null) {
			dbHelper.close();
		}
	}
	
	public GoogleAnalyticsTracker getTracker() {
		return tracker;
	}
	
	public NDTDbAdapter getDbHelper() {
		return dbHelper;
	}
	
	/**
	 * Due to its nature of synchronous behavior this should NEVER be executed in the GUI thread.
	 * 
	 * @param prefs preferences holding the session info
	 * @return auth result, or null if unable to authenticate
	 */
	public static ApiAuthResult authenticateDanceTunes(SharedPreferences prefs) {
		if (LOGGING_DEBUG_LEVEL_ENABLED)Log.d(TAG, NDTApplication.class.getSimpleName() + ": " + "authenticateDanceTunes(): entering");

		// A non-null result here comes from preferences only; the HTTP request below is made only
		// when no stored session is still in time.
		ApiAuthResult apiAuthResult = getDanceTunesSessionInfo(prefs);
		if (apiAuthResult != null) {
			if (LOGGING_DEBUG_LEVEL_ENABLED)Log.d(TAG, NDTApplication.class.getSimpleName() + ": " + "authenticateDanceTunes(): sessionid = " + apiAuthResult.getSessionId() + ", so still valid so done");
		}
		else {
			/* Do HTTP request here so that the caller of this method need not deal with threaded/Async task. */
			HttpParams timeoutSettings = new BasicHttpParams();
			// Both the connect and read timeouts are 30 s, so a single call can block for about a
			// minute in the worst case.
			timeoutSettings.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, DANCETUNES_AUTH_CONNECT_TIMEOUT);
			timeoutSettings.setIntParameter(HttpConnectionParams.SO_TIMEOUT, DANCETUNES_AUTH_DATA_TIMEOUT);

			HttpClient httpClient = new DefaultHttpClient(timeoutSettings);
			String authURL = "http://api.example/auth/dtsessioninfo";
			if (LOGGING_DEBUG_LEVEL_ENABLED) Log.d(TAG, NDTApplication.class.getSimpleName() + ": " + "authURL = " + authURL);
			
			HttpGet getRequest = new HttpGet(authURL);
			String urlSignature = null;
			try {
				urlSignature = DedicadoUtils.computeSignature(authURL);
				if (LOGGING_DEBUG_LEVEL_ENABLED) Log.d(TAG, NDTApplication.class.getSimpleName() + ": " + "urlSignature = " + urlSignature);
			} catch (Exception ex) {
				if (LOGGING_ERROR_LEVEL_ENABLED) Log.e(TAG, NDTApplication.class.getSimpleName() + ": " + "unable to compute X-sig signature. So unable to get DT session id. Returning empty apiAuthResult!");
				// apiAuthResult is still null on this path, so callers get null and no request is
				// sent without the X-Sig header.
				return apiAuthResult;
			}
			getRequest.setHeader("X-Sig", urlSignature);

			// Create a response handler
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			ByteArrayInputStream byteArrayInputStream = null;
			try {
				// BasicResponseHandler throws for non-2xx status codes, so such responses land in
				// the outer catch and the method returns null.
				String responseBody = httpClient.execute(getRequest, responseHandler);
				if (LOGGING_DEBUG_LEVEL_ENABLED) Log.d(TAG, NDTApplication.class.getSimpleName() + ": " + "auth responseBody = " + responseBody + ".");

				try {
					byte[] xmlBytes = responseBody.getBytes("UTF-8");
					byteArrayInputStream = new ByteArrayInputStream(xmlBytes);
					ApiAuthResultParser parser = ApiAuthResultParserFactory.getParser(ParserType.SAX);
					// The session data is written to preferences only after parsing succeeds, so a
					// failed parse leaves the earlier stored session untouched.
					apiAuthResult = parser.parse(byteArrayInputStream);
					
					// Store session health data.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(NDTApplication.PREF_DANCETUNES_SESSION_ID, apiAuthResult.getSessionId());
					editor.putLong(NDTApplication.PREF_DANCETUNES_SESSION_VALID_MINUTES, apiAuthResult.getSessionValidMinutes());
					// Wall-clock time is stored here, and getDanceTunesSessionInfo later measures
					// the session age against it, so a change of device clock shifts the expiry.
					editor.putLong(NDTApplication.PREF_DANCETUNES_LAST_AUTH_TIMESTAMP, System.currentTimeMillis());
					// commit() writes synchronously, which is acceptable because this method
					// already has to run off the GUI thread.
					editor.commit();
				}
				catch (Exception ex) {
					// A parse failure is only logged; apiAuthResult may then hold a partly filled
					// value or null, depending on where parsing stopped.
					if (LOGGING_ERROR_LEVEL_ENABLED) Log.d(TAG, NDTApplication.class.getSimpleName() + ": " + "Unable to parse auth results. Exception = " + ex + ".");
				}
			} catch (Exception ex) {
				if (LOGGING_ERROR_LEVEL_ENABLED) Log.e(TAG, NDTApplication.class.getSimpleName() + ": " + "Unexpected Exception during auth http GET = ", ex);
			} finally {
				try {
					if (byteArrayInputStream != null) byteArrayInputStream.close();
				} catch (Exception ex) {
					// Ignore
				}
				// Shutting down the connection manager releases this one-off client's connections
				// on every path, including failures.
				httpClient.getConnectionManager().shutdown();
			}
			if (LOGGING_DEBUG_LEVEL_ENABLED) Log.i(TAG, NDTApplication.class.getSimpleName() + ": " + "Auth background task - end");
		}
		
		return apiAuthResult;
	}
	
	/**
	 * Rebuilds an ApiAuthResult from the three preference keys written by authenticateDanceTunes,
	 * or returns null when those keys hold no session that is still in time. It never touches the
	 * network.
	 */
	private static ApiAuthResult getDanceTunesSessionInfo(SharedPreferences prefs) {
		ApiAuthResult apiAuthResult = null;
		String savedSessionId = prefs.getString(NDTApplication.PREF_DANCETUNES_SESSION_ID, "");
		long sessionCreatedTimestamp = prefs.getLong(NDTApplication.PREF_DANCETUNES_LAST_AUTH_TIMESTAMP, -1);
		long sessionValidMinutes = prefs.getLong(NDTApplication.PREF_DANCETUNES_SESSION_VALID_MINUTES, -1);
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(NDTApplication.TAG, NDTApplication.class.getSimpleName() + ": " + "getDanceTunesSessionInfo(): savedSessionId = " + savedSessionId + ", sessionCreatedTimestamp = " + sessionCreatedTimestamp + ", " + sessionValidMinutes + ".");
		// An empty stored id or a missing (-1) or zero timestamp means no usable session, so null
		// is returned and the caller re-authenticates.
		if ("".equals(savedSessionId) || sessionCreatedTimestamp <= 0) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(NDTApplication.TAG, NDTApplication.class.getSimpleName() + ": " + "getDanceTunesSessionInfo(): no session in prefs nor timestamp, so need to get session id");
		}
		else {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(NDTApplication.TAG, NDTApplication.class.getSimpleName() + ": " + "getDanceTunesSessionInfo(): session id in prefs AND timestamp, so need to validate if timestamp longer than " + sessionValidMinutes + " minutes ago");
			// Now check/validate timestamp: if the valid minutes have not passed yet, the session is still valid.
			long now = System.currentTimeMillis();
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(NDTApplication.TAG, NDTApplication.class.getSimpleName() + ": " + "getDanceTunesSessionInfo(): now timestamp = " + now + ".");
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(NDTApplication.TAG, NDTApplication.class.getSimpleName() + ": " + "getDanceTunesSessionInfo(): (now - validatedTimestamp) = " + (now - sessionCreatedTimestamp) + " comparing to be bigger than (so longe ago) " + (1000 * 60 * sessionValidMinutes) + ".");
			// A stored session counts as valid only while at most sessionValidMinutes have passed
			// since the last auth; e.g. 30 minutes allows an age of up to 1,800,000 ms. A negative
			// stored value (the -1 default) always forces a new session, and 0 keeps it valid only
			// within the same millisecond.
			if (sessionValidMinutes >= 0 && (now - sessionCreatedTimestamp) <= (1000 * 60 * sessionValidMinutes)) {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(NDTApplication.TAG, NDTApplication.class.getSimpleName() + ": " + "getDanceTunesSessionInfo(): session id still valid.");
				apiAuthResult = new ApiAuthResult();
				apiAuthResult.setSessionId(savedSessionId);
				apiAuthResult.setSessionValidMinutes(sessionValidMinutes);
			}
			else {
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(NDTApplication.TAG, NDTApplication.class.getSimpleName() + ": " + "getDanceTunesSessionInfo(): validation longer than " + sessionValidMinutes + " minutes ago, so need to get session id again.");
			}
		}
		return apiAuthResult;
	} // getDanceTunesSessionInfo
	
	
	/**
	 * @return the rowThumbBus
	 */
	public ThumbnailBus getRowThumbBus() {
		return rowThumbBus;
	}

	/**
	 * @param tag cache tag
	 * @return row thumbnails cache
	 */
	public SimpleWebImageCache<ThumbnailBus, ThumbnailMessage> getRowThumbCache(String tag) {
		// The tag is recorded on every call, but the cache is built only on the first call; later
		// calls return the same instance whatever tag they pass.
		rowThumbCacheTag = tag;
		if (rowThumbCache == null) {
			rowThumbBus = new ThumbnailBus();
			Resources resources = getResources();
			float widthInPixels = 0.0f;
			float heightInPixels = 0.0f;
			// The checks run from the largest screen class down, so the first matching resource
			// flag decides the size. At least 480dp gets 50x50 dp, and smaller screens get 25x25
			// dp; for example, 25 dp at 2.0 density gives 50 px.
			if (resources.getBoolean(R.bool.is_at_least_television)) {
				widthInPixels = ImageUtilities.convertDpToPixel(MAX_THUMB_WIDTH,this);
				heightInPixels = ImageUtilities.convertDpToPixel(MAX_THUMB_HEIGHT,this);
			}
			else if (resources.getBoolean(R.bool.is_at_least_720dp)) {
				widthInPixels = ImageUtilities.convertDpToPixel(MAX_THUMB_WIDTH,this);
				heightInPixels = ImageUtilities.convertDpToPixel(MAX_THUMB_HEIGHT,this);
			}
			else if (resources.getBoolean(R.bool.is_at_least_600dp)) {
				widthInPixels = ImageUtilities.convertDpToPixel(MAX_THUMB_WIDTH,this);
				heightInPixels = ImageUtilities.convertDpToPixel(MAX_THUMB_HEIGHT,this);
			}
			else if (resources.getBoolean(R.bool.is_at_least_480dp)) {
				widthInPixels = ImageUtilities.convertDpToPixel(ROW_RESULT_THUMB_WIDTH,this);
				heightInPixels = ImageUtilities.convertDpToPixel(ROW_RESULT_THUMB_HEIGHT,this);
			}
			else if (resources.getBoolean(R.bool.is_at_least_320dp)) {
				widthInPixels = ImageUtilities.convertDpToPixel(ROW_RESULT_THUMB_WIDTH / 2,this);
				heightInPixels = ImageUtilities.convertDpToPixel(ROW_RESULT_THUMB_HEIGHT / 2,this);
			}
			else {
				widthInPixels = ImageUtilities.convertDpToPixel(ROW_RESULT_THUMB_WIDTH / 2,this);
				heightInPixels = ImageUtilities.convertDpToPixel(ROW_RESULT_THUMB_HEIGHT / 2,this);
			}
			// The cast truncates the fraction, so 37.5 px becomes 37.
			int widthInPixelsInt = (int)widthInPixels;
			int heightInPixelsInt = (int)heightInPixels;

            // Decoded row thumbnails are scaled to these pixel sizes, and the cache holds at most
            // MAX_ITEMS_IN_CACHE entries.
            rowThumbCache = new SimpleWebImageCache<ThumbnailBus, ThumbnailMessage>(getCacheDir(), rowThumbImagesPolicy, MAX_ITEMS_IN_CACHE, rowThumbBus, widthInPixelsInt, heightInPixelsInt);
		}
		return rowThumbCache;
	}

	private CacheBase.DiskCachePolicy rowThumbImagesPolicy = new CacheBase.DiskCachePolicy() {
		  // 24 x 60 x 60 seconds x 1000 milliseconds, that's 7 days
	        @Override
	        public boolean eject(File f) {
	            // A file is ejected once it is more than 604,800,000 ms (7 days) old by its
	            // last-modified time. This value still fits in an int.
	            return(System.currentTimeMillis() - f.lastModified() > 1000 * 60 * 60 * 24 * 7);
	        }
	};

	/**
	 * synchronized keeps concurrent callers from each creating a separate cache and bus.
	 * getRowThumbCache has no such guard.
	 */
	synchronized WebImageCache getCacheRegular() {
		if (otherImagesCache == null) {
			Resources r = getResources();
	        Drawable defaultThumb = r.getDrawable(R.drawable.no_thumb_yet_color_90x90);
			otherImagesBus = new SimpleBus();
			otherImagesCache = new WebImageCache(getCacheDir(),
					otherImagesBus, otherImagesPolicy, MAX_ITEMS_IN_CACHE, defaultThumb);
		}
		return otherImagesCache;
	}

	
    private CacheBase.DiskCachePolicy otherImagesPolicy = new CacheBase.DiskCachePolicy() {
  		  // 24 x 60 x 60 seconds x 1000 milliseconds, that's 7 days
  	        @Override
  	        public boolean eject(File f) {
  	            return(System.currentTimeMillis() - f.lastModified() > 1000 * 60 * 60 * 24 * 7);
  	        }
  	};

  	/**
  	 * Clear all (image) caches.
  	 */
  	public void clearAllCaches() {
		if (LOGGING_DEBUG_LEVEL_ENABLED) Log.d(TAG, NDTApplication.class.getSimpleName() + ": " + "clearAllCaches(): entering.");
  		try {
  	  		// Calling getRowThumbCache creates the cache if it does not exist yet, and it also
  	  		// overwrites rowThumbCacheTag with THUMBNAILS_TAG.
  	  		getRowThumbCache(THUMBNAILS_TAG).clearCache();
  		}
  		catch (Throwable t) {
  			// Ignore
  		}
  		try {
  	  		getCacheRegular().clearCache();
  		}
  		catch (Throwable t) {
  			// Ignore
  		}
  	}

	/**
	 * @return the mVirtualKeyboardAvailable
	 */
	public static boolean isMVirtualKeyboardAvailable() {
		return mVirtualKeyboardAvailable;
	}

    /*
     * Auto-detect presence of virtual keyboard API.
     */
    static {
        // This runs once, when the class loads; any Throwable, including a missing class, marks
        // the virtual keyboard as unavailable.
        try {
            WrapVirtualKeyboard.checkAvailable();
            mVirtualKeyboardAvailable = true;
        } catch (Throwable t) {
            if (LOGGING_DEBUG_LEVEL_ENABLED) Log.d("SongDNAApplication static initializer", "Virtual keyboard check throws: ", t);
        	mVirtualKeyboardAvailable = false;
        }
    } // static
	
    /**
     * Constructs (correct) track/detail URL.
     * 
     * 
     * @param track
     * @return track/detail URL
     */
	public static String constructTrackUrl(Track track) {
		String url = null;
		// The shop is chosen by comparing getLogoResourceId with the SHOP_ID constants. Any value
		// other than Beatport or Juno gets a Dance-Tunes URL.
		if (track.getLogoResourceId() == SHOP_ID_BEATPORT) {
			url = "https://www.beatport.com/release/" + track.getReleaseId();
		}
		else if (track.getLogoResourceId() == SHOP_ID_JUNO) {
			String productIdStr = String.valueOf(track.getArtistId());
			// String.valueOf never returns null here, so only the padding branch can run. It pads
			// single-character ids to two characters, e.g. 5 becomes "05".
			if (productIdStr != null && productIdStr.length() < 2) {
				productIdStr = "0" + productIdStr; 
			}
			else if (productIdStr == null) {
				productIdStr = "02";
			}
			url = "http://junodownload.com/products/" + track.getReleaseId() + "-" + productIdStr + "-" + track.getTuneId() + ".htm";
		}
		else {
			url = "http://www.dance-tunes.com/home/tune/" + track.getTuneId();
		}
		return url;
	} // constructTrackUrl
	
	/**
	 * @return the mLibrary
	 */
	public GestureLibrary getGestureLibrary() {
		return mLibrary;
	}

	/**
	 * @param 	activityContext reference to your current (sub) activity
	 * @return	true if the device is at least XLARGE with a supported density, false otherwise.
	 * 
	 */
    public static boolean isTabletDevice(Context activityContext) {
        // Verifies if the Generalized Size of the device is at least XLARGE.
        // If < XLARGE then it is considered a 'phone-sized device' 
		final boolean is_large_or_xlarge = (activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
		// Only XLARGE screen layouts reach the density check, despite the variable name.
		if (is_large_or_xlarge) {
		    DisplayMetrics metrics = new DisplayMetrics();
		    // The cast requires an Activity; passing any other Context throws ClassCastException.
		    Activity activity = (Activity)activityContext;
		    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Only the medium (same as default), high and xhigh densities count; for example,
			// ldpi, tvdpi and xxhdpi XLARGE screens return false.
			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT 
					|| metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
					|| metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
					|| metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
		        return true;
			}
		}
        return false;
    } // isTabletDevice

    /**
	 * 
	 * @param 	activityContext reference to your current (sub) activity
	 * @return	true if the device is at least a normal sized device, false if it's a pretty small screen.
	 * 
	 */
    public static boolean isAtLeastNormalSizedDevice(Context activityContext) {
        // Verifies if the Generalized Size of the device is at least NORMAL
        // If < NORMAL then it is considered a small device
		final boolean is_normal_or_less_large_or_xlarge = (activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_NORMAL;
		if (is_normal_or_less_large_or_xlarge) {
		    DisplayMetrics metrics = new DisplayMetrics();
		    Activity activity = (Activity)activityContext;
		    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		    if (LOGGING_DEBUG_LEVEL_ENABLED) Toast.makeText(activityContext, "densityDpi for device = " + metrics.densityDpi, Toast.LENGTH_SHORT).show();
			// This requires at least medium density (160 dpi), so a normal-size ldpi screen
			// returns false.
			if (metrics.densityDpi >= DisplayMetrics.DENSITY_DEFAULT) {
		        return true;
			}
		}
        return false;
    } // isAtLeastNormalSizedDevice
    
    /** Old package name */
    private static final String GooglePlayStorePackageNameOld = "com.google.market";
    /** New package name version 1 */
    private static final String GooglePlayStorePackageNameNew1 = "com.google.vending";
    /** New package name version 2 */
    private static final String GooglePlayStorePackageNameNew2 = "com.android.vending";
    /**
     * 
     * @return true if Google market or Google Play store is installed
     */
    public boolean isGoogleMarketOrPlayInstalled() {
    	boolean isGoogleMarketInstalled = false;
    	
    	try {
        	PackageManager pm = this.getPackageManager();
        	int flags = PackageManager.GET_UNINSTALLED_PACKAGES;
        	List<PackageInfo> appList = pm.getInstalledPackages(flags);

        	// The loop stops at the first package matching any of the three store names.
        	for (PackageInfo pak : appList) {
        		if ((pak.packageName.equals(GooglePlayStorePackageNameOld)) 
        				|| (pak.packageName.equals(GooglePlayStorePackageNameNew1)) 
        				|| (pak.packageName.equals(GooglePlayStorePackageNameNew2))) {
        			isGoogleMarketInstalled = true;
        			break;
        		}
        	} // for
    	} // try
    	catch (Exception ex) {
    		// Any failure during the lookup makes the method report false.
    		if (LOGGING_ERROR_LEVEL_ENABLED) Log.e(TAG, NDTApplication.class.getSimpleName() + ": " + "isGoogleMarketOrPlayInstalled(): unable to check if play store is installed, assuming not then. Exception = ", ex);
    	}
    	return isGoogleMarketInstalled;
    } // isGoogleMarketOrPlayInstalled

}
