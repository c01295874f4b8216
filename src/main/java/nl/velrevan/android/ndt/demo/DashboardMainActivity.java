/*
 * Shows the dashboard: it hands the application to the base activity, records a page view, then
 * picks a layout by device size. On devices that are at least normal sized it fills the footer,
 * gives the browse, search and charts buttons touch listeners that tilt them with rotate
 * animations, and shows the EULA; other devices get only an alternate layout. Each click handler
 * tracks an event, cancels any earlier failure toast and starts the next screen, passing a
 * DataType ordinal under "data_type" where the genres list needs it. A failure to open a screen
 * shows a toast kept in theToast, which the next click cancels. The options menu opens favorites,
 * preferences or about.
 */
package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import nl.velrevan.android.ndt.demo.util.BaseActivity;

/**
 * DashboardMainActivity is the dashboard. 
 * It has three options: Browse, Search and Charts.
 * 
 */
public class DashboardMainActivity extends BaseActivity {
	
	/**
	 * Set in onCreate; activityRef is cast to BaseActivity for every trackEvent call, and
	 * appContextRef is the context used for failure toasts.
	 */
	private Context appContextRef = null;
	private Activity activityRef = null;
	private Application appRef = null;
	
	/**
	 * Null until a click handler fails to open a screen; the handlers cancel whatever is stored
	 * here before navigating.
	 */
	private Toast theToast = null;
	
	private static final String THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL = "/DashboardMainActivity";
	
	private DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
	private OvershootInterpolator sOvershooter = new OvershootInterpolator(10.0f);
	private OvershootInterpolator sOvershooterNothing = new OvershootInterpolator(0);
	
	/**
	 * Assigned only in the normal-size branch of onCreate, so they stay null on smaller devices.
	 */
	private Button browseButton;
	private Button searchButton;
	private Button chartsButton;  
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		appContextRef = getApplicationContext();
		activityRef = this;
			  
		appRef = getApplication();
		// The application is handed to BaseActivity ahead of the tracking calls below, which go
		// through the base class.
		super.setApplication(appRef);
		
		((NDTApplication)appRef).getTracker().start("UA-XXXXXXXX-X", NDTApplication.GOOGLE_ANALYTICS_DISPATCH_FREQUENCY, getApplicationContext());
    	super.trackPageView(THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL);
				
		// The title is built from two string resources with " DEMO " between them, e.g.
		// "<activityTitle> DEMO <dashboardMainActivityTitle>".
		String activityTitle = getString(R.string.activityTitle) + " DEMO " + getString(R.string.dashboardMainActivityTitle);
		setTitle(activityTitle);
		
		if (NDTApplication.isAtLeastNormalSizedDevice(this)) { 
		  setContentView(R.layout.dashboard_main);
		  
		  // now fill in the footer
		  TextView horizontalTextViewBeatport = (TextView) findViewById(R.id.horizontalTextViewBeatport);		
		  TextView horizontalTextViewJuno = (TextView) findViewById(R.id.horizontalTextViewJuno);
		  TextView horizontalTextViewDanceTunes = (TextView) findViewById(R.id.horizontalTextViewDanceTunes);
		 			  
		  TextView commaJunoTextView = (TextView) findViewById(R.id.commaJuno);
		  TextView commaDanceTunesTextView = (TextView) findViewById(R.id.commaDanceTunes);
		  			  
		  // theToast is still null here, and Java passes the reference by value, so any toast
		  // fillFooter makes is not stored in this activity's field.
		  fillFooter(appContextRef, theToast, horizontalTextViewBeatport, commaJunoTextView, horizontalTextViewJuno, commaDanceTunesTextView, horizontalTextViewDanceTunes, DashboardMainActivity.class.getSimpleName());
		  
		  browseButton = (Button)findViewById(R.id.browse);
		  searchButton = (Button)findViewById(R.id.search);
		  chartsButton = (Button)findViewById(R.id.charts);		  	
		  
		  // The loaded animations are not kept; the buttons use the ones built in code by
		  // createAnimUp and createAnimDown.
		  AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point_up);
		  AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point_down);
		  
		  // Each button gets its own up and down pair created here rather than sharing one
		  // instance with the others.
		  final Animation rotateAnimUpBrowse = createAnimUp();
		  final Animation rotateAnimDownBrowse = createAnimDown();
		  		  
		  browseButton.setOnTouchListener(new View.OnTouchListener() {
			  @Override
			  public boolean onTouch(View view, MotionEvent event) {	    	
			    // ACTION_DOWN tilts the button up and ACTION_UP rotates it back; any other action,
			    // such as a move, starts no animation.
			    if(event.getAction() == MotionEvent.ACTION_DOWN){  // push down
				  browseButton.startAnimation(rotateAnimUpBrowse);
				}				
				else if(event.getAction() == MotionEvent.ACTION_UP){  // pull up
				  browseButton.startAnimation(rotateAnimDownBrowse);				
				}				
				// Returning false leaves the event unconsumed, so the button's normal click
				// handling still runs after the animation starts.
				return false;
			  }

			});
		  
		  final Animation rotateAnimUpSearch = createAnimUp();
		  final Animation rotateAnimDownSearch = createAnimDown();
	  		  
		  searchButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
			  if(event.getAction() == MotionEvent.ACTION_DOWN){  // push down
				searchButton.startAnimation(rotateAnimUpSearch);
		      }				
			  else if(event.getAction() == MotionEvent.ACTION_UP){  // pull up
			    searchButton.startAnimation(rotateAnimDownSearch);				
			  }				
			  return false;
		    }
		  });
		  
		  final Animation rotateAnimUpCharts = createAnimUp();
		  final Animation rotateAnimDownCharts = createAnimDown();
	  		  
		  chartsButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
			  if(event.getAction() == MotionEvent.ACTION_DOWN){  // push down
				chartsButton.startAnimation(rotateAnimUpCharts);
		      }				
			  else if(event.getAction() == MotionEvent.ACTION_UP){  // pull up
				chartsButton.startAnimation(rotateAnimDownCharts);				
			  }				
			  return false;
		    }
		  });
	  
		  try {
		    Eula.show(activityRef, false); // don't force anything, also don't check for a new EULA
		  } catch (Exception ex) {
		    // A failure to show the EULA is only logged, so the dashboard still opens.
		    if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) {
		      Log.w("NDTDemo", GenresListViewActivity.class.getSimpleName() + ": Exception during showing Eula, maybe activityRef is already null? activityRef = " + activityRef + ", Exception = ", ex);
		    }		
		  }  
		}
		else {
		  // Small devices get no footer, button listeners or EULA.
		  setContentView(R.layout.dashboard_main_not_tablet);		
		}
		
	}

	/**
	 * create a 'tilt up' animation (0 to 30 degrees)
	 * 
	 * @return
	 */
	private Animation createAnimUp() {
		// Pivots at half the view's width and 55% of its height, turning 0 to 30 degrees in 100 ms
		// at a linear rate; fill-after keeps the button at 30 degrees until the down animation
		// runs.
		RotateAnimation rotateFade = new RotateAnimation(0, 30, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.55f);
		rotateFade.setRepeatCount(0);
		rotateFade.setDuration(100);
		rotateFade.setFillAfter(true);
		rotateFade.setFillEnabled(true);
		rotateFade.setInterpolator(new LinearInterpolator());
		return rotateFade;
	}

	/**
	 * create a 'back down' animation (30 to 0 degrees)
	 * 
	 * @return
	 */
	private Animation createAnimDown() {
		// Mirror of createAnimUp, starting at 30 degrees so it continues from the angle the up
		// animation left in place.
		RotateAnimation rotateFade = new RotateAnimation(30, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.55f);
		rotateFade.setRepeatCount(0);
		rotateFade.setDuration(100);
		rotateFade.setFillAfter(true);
		rotateFade.setFillEnabled(true);
		rotateFade.setInterpolator(new LinearInterpolator());
		return rotateFade;
	}

	@Override
	public void onResume() {
	  super.onResume();
	}
	
	public void onClickBrowse(View v) {
	  
	  if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
	    Log.d("NDTDemo", DashboardMainActivity.class.getSimpleName() + ": " + "dashboard browse clicked event");    	    	    
	  }  
	  
	  try {
	    ((BaseActivity) activityRef).trackEvent("Clicks", "dashboardBrowseButton", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);    	    	    
	    
	    try {
		  // On the first click theToast is null; the NullPointerException from cancel lands in
		  // this catch, so navigation goes on.
		  theToast.cancel();
	    }
	    catch (Throwable t) {
		  // ignored throwable
	    }
	    
	    Intent theIntent = new Intent(this, GenresListViewActivity.class);    	    
	    // pass on the right data type to the GenresListViewActivity, so that it is clear there
        // what list needs to get populated
	    Bundle b = new Bundle();
	    // With the enum order BROWSE, SEARCH, CHARTS this sends 0; reordering the enum changes the
	    // number sent.
	    b.putInt("data_type", DataType.BROWSE.ordinal());
	    theIntent.putExtras(b);	    
  	    startActivity(theIntent);
	  	      	    
	  } catch (Exception ex) {	   
	    if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
	      Log.e("NDTDemo", DashboardMainActivity.class.getSimpleName() + ": " + "Unable to open browsing, exception: ", ex);
	    }
	    
	    // The toast is stored so the next click on any dashboard button cancels it before opening
	    // its screen.
	    theToast = Toast.makeText(appContextRef, getString(R.string.openingForBrowsingFailed), Toast.LENGTH_LONG);	    	    
	    theToast.setGravity(Gravity.BOTTOM, 0, 0);	    	    
	    theToast.show();
	    
	  }  
	}

	public void onClickSearch(View v) {
		
	  if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
	    Log.d("NDTDemo", DashboardMainActivity.class.getSimpleName() + ": " + "dashboard search clicked event");    	    	    
	  } 
	  
	  try {
	    ((BaseActivity) activityRef).trackEvent("Clicks", "dashboardSearchButton", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);    	    	    
	    
	    try {
		  theToast.cancel();
	    }
	    catch (Throwable t) {
		  // ignored throwable
	    } 
	    
	    // Search is started with no extras, unlike browse and charts.
	    Intent theIntent = new Intent(this, SearchActivity.class);    	    
  	    startActivity(theIntent);
	  	      	    
	  } catch (Exception ex) {	   
	    if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
	      Log.e("NDTDemo", DashboardMainActivity.class.getSimpleName() + ": " + "Unable to open search, exception: ", ex);
	    }
	    
	    theToast = Toast.makeText(appContextRef, getString(R.string.openingForSearchFailed), Toast.LENGTH_LONG);	    	    
	    theToast.setGravity(Gravity.BOTTOM, 0, 0);	    	    
	    theToast.show();
	    
	  }    
	}

	public void onClickCharts(View v) {
		
	  if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
	    Log.d("NDTDemo", DashboardMainActivity.class.getSimpleName() + ": " + "dashboard charts clicked event");    	    	    
	  }   
	  
	  try {
	    ((BaseActivity) activityRef).trackEvent("Clicks", "dashboardChartsButton", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);    	    	    
	    
	    try {
		  theToast.cancel();
	    }
	    catch (Throwable t) {
		  // ignored throwable
	    }
	    
	    Intent theIntent = new Intent(this, GenresListViewActivity.class);  	    
	    // pass on the right data type to the GenresListViewActivity, so that it is clear
        // there what list needs to get populated	    
	    Bundle b = new Bundle();
	    // CHARTS sends ordinal 2 to the same activity that browse opens, and that number alone
	    // tells it which list to fill.
	    b.putInt("data_type", DataType.CHARTS.ordinal());
	    theIntent.putExtras(b);	
  	    startActivity(theIntent);
	  	      	    
	  } catch (Exception ex) {	   
	    if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) {
	      Log.e("NDTDemo", DashboardMainActivity.class.getSimpleName() + ": " + "Unable to open charts, exception: ", ex);
	    }
	    
	    theToast = Toast.makeText(appContextRef, getString(R.string.openingForChartsFailed), Toast.LENGTH_LONG);	    	    
	    theToast.setGravity(Gravity.BOTTOM, 0, 0);	    	    
	    theToast.show();
	    
	  }	    	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  super.onCreateOptionsMenu(menu);
	  
	  // we're going to inflate the menu resources onto it.
	  MenuInflater inflater = getMenuInflater();
	  inflater.inflate(R.menu.dashboard_main_activity_menu, menu);
	  
	  // Returning false keeps the menu from being shown, so only devices at least normal sized
	  // display it, even though it was inflated.
	  return NDTApplication.isAtLeastNormalSizedDevice(this); // sort of profligate to do this on every onCreateOptionsMenu() call
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  
	  if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
	    Log.d("NDTDemo", DashboardMainActivity.class.getSimpleName() + ": " + "onOptionsItemSelected(): entering");
	  }
	  
	  // Becomes true for each item handled here; unknown items take the superclass's answer
	  // instead.
	  boolean defaultAction = false;
	  switch (item.getItemId()) {
	      case R.id.menu_favorites:
	  	      if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
	  	        Log.d("NDTDemo", DashboardMainActivity.class.getSimpleName() + ": " + "Favorites selected");
	  	      }
	  	      ((BaseActivity) activityRef).trackEvent("Clicks", "favoritesMenu", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0); 	  	      
	  	      Intent theIntent = new Intent(this, FavoritesActivity.class);
	  	      // bring an existing instance to the front instead of stacking a new one
	  	      theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  	      startActivity(theIntent);
              defaultAction = true;   
              break;
	      case R.id.menu_settings:
	    	  if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
	    	      Log.d("NDTDemo", DashboardMainActivity.class.getSimpleName() + ": " + "Settings selected");
	    	  }
	    	  ((BaseActivity) activityRef).trackEvent("Clicks", "settingsMenu", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);
	    	  Intent intent = new Intent(this, PreferencesActivity.class);
	    	  Bundle b = new Bundle();
	          // The same Bundle is put twice; after both calls the intent carries
	          // allow_releases_display_order_change_entry as true and
	          // allow_genres_to_show_change_entry as false.
	          b.putBoolean("allow_releases_display_order_change_entry", true);
	          intent.putExtras(b);
		  	  b.putBoolean("allow_genres_to_show_change_entry", false);
		  	  intent.putExtras(b);
		  	  // The request code identifies this result for any onActivityResult handling.
		  	  startActivityForResult(intent, NDTApplication.SUB_ACTIVITY_PREFERENCES_REQUEST_CODE);	  	      
              defaultAction = true;
              break;
	      case R.id.menu_about:
		  	  if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) {
		  	    Log.d("NDTDemo", DashboardMainActivity.class.getSimpleName() + ": " + "About menu selected");
		  	  }
		  	  ((BaseActivity) activityRef).trackEvent("Clicks", "aboutMenu", THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL, 0);		  	  
		  	  Intent intentAbout = new Intent(this, AboutActivity.class);
		  	  startActivity(intentAbout);	
		  	  defaultAction = true;
		  	  break;
		  default:
			  // Items not listed above, including ones a superclass might add, are passed up
			  // unchanged.
			  defaultAction = super.onOptionsItemSelected(item);
	  }
	  return defaultAction;
	}
	
}
