package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.velrevan.android.ndt.demo.database.GenrePreference;
import nl.velrevan.android.ndt.demo.xml.genre.GenreMixed;

import org.droidparts.widget.MultiSelectListPreference;

/**
 * User visible preferences for this app
 */
public class PreferencesActivity extends PreferenceActivity {

	/* XXX Intent data parameter constants */
	
	/* parameter to get from bundle in intent (boolean) */
	public static final String ALLOW_GENRES_TO_SHOW_CHANGE_ENTRY = "allow_genres_to_show_change_entry";

	/* parameter to get from bundle in intent (boolean) */
	public static final String ALLOW_RELEASES_DISPLAY_ORDER_CHANGE_ENTRY = "allow_releases_display_order_change_entry";

	/** The result code set when the genre preferences were changed */
	public static final int RESULT_GENRE_PREFERENCES_CHANGED = 2;
		
	/**
	 * This is rebuilt on every onCreate from the genres passed in, as names joined by "|".
	 */
	public static String allGenresDefaultValues = null;
	
	/** All genres passed in via the intent (used for mapping) */
	private ArrayList<GenreMixed> allGenresMixed;
	
	/* XXX Preferences names and defaults */
	
	private static final String GENRES_TO_SHOW_PREF = "GENRES_TO_SHOW_PREF";

	private static final String GENRES_TO_SHOW_MULTISELECT_CUSTOM_PREF = "GENRES_TO_SHOW_MULTI_SELECT_CUSTOM_PREF";
	
	private static final String RELEASES_DISPLAY_ORDER_PREF = "RELEASES_DISPLAY_ORDER_PREF";
	/**
	 * The default display order is kept as a string because the list preference stores its value
	 * as a string.
	 */
	private static final String RELEASES_DISPLAY_ORDER_PREF_DEFAULT = String.valueOf(PreferencesActivity.VALUE_FIRST_BEATPORT_THEN_DANCETUNES_THEN_JUNO);
			
	public static final int VALUE_FIRST_BEATPORT_THEN_JUNO_THEN_DANCETUNES = 1;
	public static final int VALUE_FIRST_DANCETUNES_THEN_BEATPORT_THEN_JUNO = 2;
	public static final int VALUE_FIRST_DANCETUNES_THEN_JUNO_THEN_BEATPORT = 3;
	public static final int VALUE_FIRST_JUNO_THEN_BEATPORT_THEN_DANCETUNES = 4;
	public static final int VALUE_FIRST_JUNO_THEN_DANCETUNES_THEN_BEATPORT = 5;
	/**
	 * The default ordering has value 0. Values 0 to 5 cover the six possible orderings of the
	 * three shops.
	 */
	public static final int VALUE_FIRST_BEATPORT_THEN_DANCETUNES_THEN_JUNO = 0;
	
	/**
	 * This is the int form of the same default, parsed from the string so the two stay in step.
	 */
	public static final int VALUE_RELEASES_DISPLAY_ORDER_PREF_DEFAULT = Integer.parseInt(RELEASES_DISPLAY_ORDER_PREF_DEFAULT);

	
	public static final String AUTOPLAY_TRACK_PREF = "AUTOPLAY_TRACK_PREF";
	public static final boolean AUTOPLAY_TRACK_PREF_DEFAULT = true;
	
	public static final String AUTOPLAY_NEXT_TRACK_PREF = "AUTOPLAY_NEXT_TRACK_PREF";
	public static final boolean AUTOPLAY_NEXT_TRACK_PREF_DEFAULT = true;
	
	/** Announce track when about to play it */
	public static final String ANNOUNCE_TRACK_PREF = "ANNOUNCE_TRACK_PREF";
	public static final boolean ANNOUNCE_TRACK_PREF_DEFAULT = true;

	/** Play only first track when autoplaying next track, to allow people to focus on just one track instead of "hearing all" */
	public static final String ONLY_FIRST_TRACK_PREF = "ONLY_FIRST_TRACK_PREF";
	public static final boolean ONLY_FIRST_TRACK_PREF_DEFAULT = false;

	public static final String SHOW_CONNECTION_WARNING_PREF = "SHOW_CONNECTION_WARNING_PREF";
	public static final boolean SHOW_CONNECTION_WARNING_PREF_DEFAULT = true;

	public static final String SHOW_DATA_USAGE_WARNING_PREF = "SHOW_DATA_USAGE_WARNING_PREF";
	public static final boolean SHOW_DATA_USAGE_WARNING_PREF_DEFAULT = true;
	
	public static final String AUTO_HIDE_PLAYER_PREF = "AUTO_HIDE_PLAYER_PREF";
	public static final boolean AUTO_HIDE_PLAYER_PREF_DEFAULT = true;
	
	/** Display verbose toasts with download status of a track */
	public static final String VERBOSE_TOASTS_PLAYER_PREF = "VERBOSE_TOASTS_PLAYER_PREF";
	public static final boolean VERBOSE_TOASTS_PLAYER_PREF_DEFAULT = true;
	
	/* XXX GUI components */
	private ListPreference releasesDisplayOrderList   = null;
	/**
	 * This preference holds all genre names in one persisted string.
	 */
	private MultiSelectListPreference genresToShowMultiSelectListCustom = null; 

	private CheckBoxPreference autoplayTrackCheckBox     = null;
	private CheckBoxPreference autoplayNextTrackCheckBox = null;
	private CheckBoxPreference announceTrackCheckBox     = null;
	private CheckBoxPreference onlyFirstTrackCheckBox    = null;
	private CheckBoxPreference showConnectionWarningCheckBox = null;
	private CheckBoxPreference showDataUsageWarningCheckBox = null;
	private CheckBoxPreference autoHidePlayerCheckBox = null;
	
	 /* Application context reference */
    private Context appContextRef = null;
    
    /* Application activity reference */
    private Activity activityRef = null;
    
    /* Application reference */
    private Application appRef = null;
    
    /**
     * A single toast field holds only the most recent toast, so only that one is cancelled on stop
     * or destroy.
     */
    private Toast theToast = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		/* Prep membervars */
		appContextRef = getApplicationContext();
        activityRef = this;
        appRef = getApplication();
        
		// Starts as an empty list so the genre change listener has something to loop over even
		// without extras. A missing extra returns null here, though, and replaces it.
		allGenresMixed = new ArrayList<GenreMixed>();
		ArrayList<GenreMixed> genresSelectedToShow = new ArrayList<GenreMixed>();
		
		/* Genre entries and entry values */
		CharSequence[] genreEntries = null;
		CharSequence[] genreEntryValues = null;
		
		/* Selected genre names, separated by "|" */
		StringBuffer selectedGenres = new StringBuffer();
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// Both genre lists must be present before any entries are built. If either is missing,
			// genreEntries stays null and the genre setting is disabled further down.
			allGenresMixed = extras.getParcelableArrayList("all_genres_entry");
			if(allGenresMixed != null) {
				if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo",
						PreferencesActivity.class.getSimpleName() + ": " + "onCreate(): found " + allGenresMixed.size() + " genres mixed to show");

				genresSelectedToShow = extras.getParcelableArrayList("genres_selected_preferences");
				if(genresSelectedToShow != null) {
					if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo",
							PreferencesActivity.class.getSimpleName() + ": " + "onCreate(): found " + genresSelectedToShow.size() + " genres selected as to show");
					
					/* Process whole list and match it to list of selected genres */
					int nrItems = this.allGenresMixed.size();
					int currentItemCount = 0;
					genreEntries      = new CharSequence[nrItems];
					genreEntryValues  = new CharSequence[nrItems];
					for(GenreMixed genreMixed : allGenresMixed) {
						String name = genreMixed.getName();
						genreEntries[currentItemCount]     = name;
						genreEntryValues[currentItemCount] = name;
						
						/* Determine if selected genres list contains this one */
						for(GenreMixed selectedMixed : genresSelectedToShow) {
							if(selectedMixed.getName().equals(name)) {
								/* Add separator if not first one */
								if(selectedGenres.length() > 0) {
									selectedGenres.append("|");
								}
								selectedGenres.append(name);
							}
						}
						currentItemCount++;
					}
				}
			}
		}

		/* Calculate string of default values based on genres that need to be checked */
		allGenresDefaultValues = selectedGenres.toString();
		if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo",
				PreferencesActivity.class.getSimpleName() + ": " + "onCreate(): set as default values = " + allGenresDefaultValues.toString());

		/* Build preference screen from layout XML */
		addPreferencesFromResource(R.xml.preferences_no_dancetunes_no_beatport);
		String activityTitle = getString(R.string.activityTitle)
				+ " DEMO "
				+ getString(R.string.preferencesActivityTitle);
		setTitle(activityTitle);
		
		/* Preference screen built from the XML */
		PreferenceScreen preferencesScreen = getPreferenceScreen();

		/* Find MultiSelectListPreference preference and set genre entries and entry values */
		genresToShowMultiSelectListCustom = (MultiSelectListPreference)preferencesScreen.findPreference(GENRES_TO_SHOW_MULTISELECT_CUSTOM_PREF);
		// Entries are only set when the genre lists came in through the intent. Otherwise the
		// preference keeps whatever entries the XML gives it.
		if((genreEntries != null) && (genreEntryValues != null)) {
			/* Set entries (key/value pairs) and entry values on preference object */
			genresToShowMultiSelectListCustom.setEntries(genreEntries);
			genresToShowMultiSelectListCustom.setEntryValues(genreEntryValues);
			/* The genres shown now are the ones checked */
			genresToShowMultiSelectListCustom.setValue(allGenresDefaultValues);
		}
		else {
			/* No genres available, only log it */
			if(NDTApplication.LOGGING_WARN_LEVEL_ENABLED)  Log.w("NDTDemo",
					PreferencesActivity.class.getSimpleName() + ": " + "onCreate(): no genres preferences found, so disabling setting! Can happen when not coming from Genres page!!");
		}
		
		/* Releases display order on top list */
		releasesDisplayOrderList = (ListPreference) preferencesScreen.findPreference(RELEASES_DISPLAY_ORDER_PREF);	
		autoplayTrackCheckBox = (CheckBoxPreference) preferencesScreen.findPreference(AUTOPLAY_TRACK_PREF);
		autoplayNextTrackCheckBox = (CheckBoxPreference) preferencesScreen.findPreference(AUTOPLAY_NEXT_TRACK_PREF);
		announceTrackCheckBox = (CheckBoxPreference) preferencesScreen.findPreference(ANNOUNCE_TRACK_PREF);
		onlyFirstTrackCheckBox = (CheckBoxPreference) preferencesScreen.findPreference(ONLY_FIRST_TRACK_PREF);
		showConnectionWarningCheckBox = (CheckBoxPreference) preferencesScreen.findPreference(SHOW_CONNECTION_WARNING_PREF);
		showDataUsageWarningCheckBox = (CheckBoxPreference) preferencesScreen.findPreference(SHOW_DATA_USAGE_WARNING_PREF);
		autoHidePlayerCheckBox = (CheckBoxPreference) preferencesScreen.findPreference(AUTO_HIDE_PLAYER_PREF);
				
		// A missing boolean extra reads as false, so each setting is editable only when the caller
		// asks for it explicitly.
		if(extras != null) {
			/* Enable/disable releases display order dropdown depending on intent extra */
			boolean allowOrderChange = extras.getBoolean(ALLOW_RELEASES_DISPLAY_ORDER_CHANGE_ENTRY);
			if(allowOrderChange == false) {
				releasesDisplayOrderList.setEnabled(false);
			}
			else {
				releasesDisplayOrderList.setEnabled(true);
			}
			
				/* Enable/disable display of genres depending on intent extra and whether there are any genres */
				boolean allowGenresToShowChange = extras.getBoolean(ALLOW_GENRES_TO_SHOW_CHANGE_ENTRY);
				// Allowing the change isn't enough on its own: with no genre entries to choose
				// from, the setting stays disabled.
				if(allowGenresToShowChange){
					if(genreEntries != null && genreEntryValues != null) {
						genresToShowMultiSelectListCustom.setEnabled(true);
					}
					else {
						genresToShowMultiSelectListCustom.setEnabled(false);
					}
				}
				else {
					genresToShowMultiSelectListCustom.setEnabled(false);
				}
		} 
		else {
			/* No extras passed, so disable both */
			releasesDisplayOrderList.setEnabled(false);
			genresToShowMultiSelectListCustom.setEnabled(false);
		}
		
		/* XXX Setup event handlers */
		
		/* Handler for possible selection of multiple genres */
		genresToShowMultiSelectListCustom.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo",
						PreferencesActivity.class.getSimpleName() + ": " + "onPreferenceChange(genres): preference that changed = " + preference + ", new value = " + newValue); 

				/* Selected items are delivered back as a single persisted string */
				String currentlySelectedGenres = (String)newValue;
				// The custom multi-select preference persists all checked values as one string, so
				// it is split back into the individual genre names before matching.
				String[] selectedGenresStringArray = MultiSelectListPreference.fromPersistedPreferenceValue(currentlySelectedGenres);
				
				List<GenrePreference> genrePreferences = new ArrayList<GenrePreference>();
				/* Safety net for when no genre is selected at all */
				boolean atLeastOneSelected = false;

				// Every genre passed in gets a preference row, checked or not, so the database
				// ends up with an explicit shown or hidden state for each one and not just for the
				// selected ones.
				for(GenreMixed genre : allGenresMixed) {
					long genreIdBeatPort = genre.getBeatPortId();
					long genreIdJuno = genre.getJunoId();
					long genreIdDanceTunes = genre.getDanceTunesId();
					String genreName = genre.getName();
					Map<Long, String> otherGenreNames = new HashMap<Long, String>();
					boolean entryFound = false;
					// Genres are matched on name, because the entry values set in onCreate are the
					// genre names themselves.
					for(String selectedGenre : selectedGenresStringArray) {
						if(genreName.equals(selectedGenre)) {
							/* Selected genres are switched on */
							List<GenrePreference> genrePreferencesSelected = createUpdatedGenrePreference(
									genreIdBeatPort, genreIdJuno, genreIdDanceTunes, genreName, otherGenreNames, true);
							genrePreferences.addAll(genrePreferencesSelected);
							/* Let safety net know at least one genre is selected */
							entryFound = true;
							atLeastOneSelected = true;
							// One match is enough to switch a genre on, and the break keeps it
							// from being added twice when the persisted value repeats a name.
							break;
						}
					}
					// No selected name matched, so every shop entry of this genre is written as
					// hidden.
					if(!entryFound) {
						/* Unselected genres are switched off */
						List<GenrePreference> genrePreferencesUnselected = createUpdatedGenrePreference(
								genreIdBeatPort, genreIdJuno, genreIdDanceTunes, genreName, otherGenreNames, false);
						genrePreferences.addAll(genrePreferencesUnselected);
					}
				}
				// All changes go to the database in one call, so the count check there can compare
				// against the whole list.
				updateGenrePreferences(genrePreferences);
				
				/* Generate toast warning that no genre is selected */
				if(!atLeastOneSelected) {
					if(NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w("NDTDemo",
							PreferencesActivity.class.getSimpleName() + ": " + "No genres selected at all, warn user about that (can't prevent closing of screen it seems...)!");
					theToast = Toast.makeText(appContextRef, getApplicationContext().getString(R.string.updateGenrePreferenceNoGenreSelected), Toast.LENGTH_LONG);
					theToast.setGravity(Gravity.BOTTOM, 0, 0);
					theToast.show();
				}
				
				// This result code is set on every genre change, even when the database update
				// failed or nothing is selected, so the caller can reload its genre list.
				setResult(RESULT_GENRE_PREFERENCES_CHANGED);
	    	    // Returning true lets the preference persist the new value, and the dialog shows
	    	    // it the next time it opens.
	    	    return true;
			}

			/**
			 * Builds a genre preference for each shop the genre has an id for (plus a possible other
			 * named entry), marked as shown or not shown.
			 */
			private List<GenrePreference> createUpdatedGenrePreference(
					long genreIdBeatPort, long genreIdJuno,	long genreIdDanceTunes, 
					String genreName, Map<Long, String> otherGenreNames, boolean showGenre) {
				List<GenrePreference> result = new ArrayList<GenrePreference>();
				
				/* Beatport */
				if(genreIdBeatPort != -1L) {
					GenrePreference updatedGenrePreference = new GenrePreference();
					updatedGenrePreference.setName(genreName);
					updatedGenrePreference.setShowGenre(showGenre);
					updatedGenrePreference.setGenreId(genreIdBeatPort);
					updatedGenrePreference.setShopId(NDTApplication.SHOP_ID_BEATPORT);
					result.add(updatedGenrePreference);

					/* Possible other entry */
					String otherGenreName = otherGenreNames.get(0);
					if(otherGenreName != null) {
						GenrePreference otherUpdatedGenrePreference = new GenrePreference();
						otherUpdatedGenrePreference.setName(otherGenreName);
						otherUpdatedGenrePreference.setShowGenre(showGenre);
						otherUpdatedGenrePreference.setGenreId(genreIdBeatPort);
						otherUpdatedGenrePreference.setShopId(NDTApplication.SHOP_ID_BEATPORT);
						result.add(otherUpdatedGenrePreference);
					}
				}

				/* Juno Download */
				if(genreIdJuno != -1L) {
					GenrePreference updatedGenrePreference = new GenrePreference();
					updatedGenrePreference.setName(genreName);
					updatedGenrePreference.setShowGenre(showGenre);
					updatedGenrePreference.setGenreId(genreIdJuno);
					updatedGenrePreference.setShopId(NDTApplication.SHOP_ID_JUNO);
					result.add(updatedGenrePreference);

					/* Possible other entry */
					String otherGenreName = otherGenreNames.get(2);
					if(otherGenreName != null) {
						GenrePreference otherUpdatedGenrePreference = new GenrePreference();
						otherUpdatedGenrePreference.setName(otherGenreName);
						otherUpdatedGenrePreference.setShowGenre(showGenre);
						otherUpdatedGenrePreference.setGenreId(genreIdJuno);
						otherUpdatedGenrePreference.setShopId(NDTApplication.SHOP_ID_JUNO);
						result.add(otherUpdatedGenrePreference);
					}
				}

				/* DanceTunes */
				if(genreIdDanceTunes != -1L) {
					GenrePreference updatedGenrePreference = new GenrePreference();
					updatedGenrePreference.setName(genreName);
					updatedGenrePreference.setShowGenre(showGenre);
					updatedGenrePreference.setGenreId(genreIdDanceTunes);
					updatedGenrePreference.setShopId(NDTApplication.SHOP_ID_DANCETUNES);
					result.add(updatedGenrePreference);

					/* Possible other entry */
					String otherGenreName = otherGenreNames.get(1);
					if(otherGenreName != null) {
						GenrePreference otherUpdatedGenrePreference = new GenrePreference();
						otherUpdatedGenrePreference.setName(otherGenreName);
						otherUpdatedGenrePreference.setShowGenre(showGenre);
						otherUpdatedGenrePreference.setGenreId(genreIdDanceTunes);
						otherUpdatedGenrePreference.setShopId(NDTApplication.SHOP_ID_DANCETUNES);
						result.add(otherUpdatedGenrePreference);
					}
				}

				
				return result;
			}

			private void updateGenrePreferences(List<GenrePreference> updatedGenrePreferences) {
				// The helper is expected to report one updated row per preference, so any
				// shortfall counts as a failure.
				int nrUpdated = ((NDTApplication)appRef).getDbHelper().updateGenrePreferences(updatedGenrePreferences);
				// The log and the toast treat a count mismatch as nothing having been updated.
				if(nrUpdated != updatedGenrePreferences.size()) {
					if(NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e("NDTDemo", 
							PreferencesActivity.class.getSimpleName() + ": " + "Unable to update genre preferences, so none updated!");	
					theToast = Toast.makeText(appContextRef, getApplicationContext().getString(R.string.updateGenrePreferenceFailed), Toast.LENGTH_SHORT);
					theToast.setGravity(Gravity.BOTTOM, 0, 0);
					theToast.show();
				}
			}
      });

		// The remaining listeners only accept the change, and the value is then persisted under
		// each preference's key. The getters below read those same keys.
		releasesDisplayOrderList.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				/* Set to true to actually allow state change, otherwise it won't take */
	    	    return true;
			}
      });
		
		autoplayTrackCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				/* Set to true to actually allow state change, otherwise it won't take */
	    	    return true;
			}
      });

		autoplayNextTrackCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				/* Set to true to actually allow state change, otherwise it won't take */
	    	    return true;
			}
      });

		announceTrackCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				/* Set to true to actually allow state change, otherwise it won't take */
	    	    return true;
			}
      });
		
		onlyFirstTrackCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				/* Set to true to actually allow state change, otherwise it won't take */
	    	    return true;
			}
      });
		
		showConnectionWarningCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				/* Set to true to actually allow state change, otherwise it won't take */
	    	    return true;
			}
      });

		showDataUsageWarningCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				/* Set to true to actually allow state change, otherwise it won't take */
	    	    return true;
			}
      });
		
	}

	/**
	 * Convenience method to retrieve releases display order preference value from shared preferences manager
	 * @param ctx Context to get to the preferences object
	 * @return releasesDisplayOrder value, one of the defined VALUE_*_ORDER  
	 */
	public static String getReleasesDisplayOrder(Context ctx) {
		/* Init shared preferences object */
		SharedPreferences shprefs = PreferenceManager.getDefaultSharedPreferences(ctx);		

		/* Retrieve current display order (defaults to VALUE_FIRST_BEATPORT_THEN_DANCETUNES_THEN_JUNO) */
		String result = shprefs.getString(RELEASES_DISPLAY_ORDER_PREF, RELEASES_DISPLAY_ORDER_PREF_DEFAULT);

		if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo",
				PreferencesActivity.class.getSimpleName() + ": " + "getReleasesDisplayOrder(): returning = " + result);
		return result;
	}
	
	/**
	 * Convenience method to retrieve autoplay preference value from shared preferences manager
	 * @param ctx Context to get to the preferences object
	 * @return autoplay boolean
	 */
	public static boolean getAutoplayTrack(Context ctx) {
		/* Init shared preferences object */
		SharedPreferences shprefs = PreferenceManager.getDefaultSharedPreferences(ctx);		

		/* Retrieve autoplay state */
		boolean autoplay = shprefs.getBoolean(
				AUTOPLAY_TRACK_PREF,
				AUTOPLAY_TRACK_PREF_DEFAULT);
		return autoplay;
	}

	/**
	 * Convenience method to retrieve next track autoplay preference value from shared preferences manager
	 * @param ctx Context to get to the preferences object
	 * @return autoplay next track boolean
	 */
	public static boolean getAutoplayNextTrack(Context ctx) {
		/* Init shared preferences object */
		SharedPreferences shprefs = PreferenceManager.getDefaultSharedPreferences(ctx);		

		/* Retrieve autoplay next track state */
		boolean autoplay = shprefs.getBoolean(
				AUTOPLAY_NEXT_TRACK_PREF,
				AUTOPLAY_NEXT_TRACK_PREF_DEFAULT);
		return autoplay;
	}

	/**
	 * Convenience method to retrieve announce track preference value from shared preferences manager
	 * @param ctx Context to get to the preferences object
	 * @return announce track boolean
	 */
	public static boolean getAnnounceTrack(Context ctx) {
		/* Init shared preferences object */
		SharedPreferences shprefs = PreferenceManager.getDefaultSharedPreferences(ctx);		

		/* Retrieve announce track state */
		boolean announce = shprefs.getBoolean(
				ANNOUNCE_TRACK_PREF,
				ANNOUNCE_TRACK_PREF_DEFAULT);
		return announce;
	}

	/**
	 * Convenience method to set announce track preference value in shared preferences manager
	 * @param ctx Context to get to the preferences object
	 * @param state new announceTrack state
	 */
	public static void setAnnounceTrack(Context ctx, boolean state) {
		SharedPreferences shprefs = PreferenceManager.getDefaultSharedPreferences(ctx);		
		
		/* Set announce track state */
		SharedPreferences.Editor prefsPrivateEdit = shprefs.edit();
		prefsPrivateEdit.putBoolean(ANNOUNCE_TRACK_PREF, state);
		// commit writes synchronously, so the new value is on disk before this method returns.
		prefsPrivateEdit.commit();
	}
	
	/**
	 * Convenience method to retrieve only first track preference value from shared preferences manager
	 * @param ctx Context to get to the preferences object
	 * @return only first track boolean
	 */
	public static boolean getOnlyFirstTrack(Context ctx) {
		/* Init shared preferences object */
		SharedPreferences shprefs = PreferenceManager.getDefaultSharedPreferences(ctx);		

		/* Retrieve only first state */
		boolean playOnlyFirstTrack = shprefs.getBoolean(
				ONLY_FIRST_TRACK_PREF,
				ONLY_FIRST_TRACK_PREF_DEFAULT);
		return playOnlyFirstTrack;
	}
	
	/**
	 * Convenience method to set only first track preference value in shared preferences manager
	 * @param ctx Context to get to the preferences object
	 * @param state new onlyFirstTrack state
	 */
	public static void setOnlyFirstTrack(Context ctx, boolean state) {
		SharedPreferences shprefs = PreferenceManager.getDefaultSharedPreferences(ctx);		
		
		/* Set only first track state */
		SharedPreferences.Editor prefsPrivateEdit = shprefs.edit();
		// commit is synchronous here, like in the other setters.
		prefsPrivateEdit.putBoolean(ONLY_FIRST_TRACK_PREF, state);
		prefsPrivateEdit.commit();
	}
	
	/**
	 * Convenience method to retrieve show connection warning preference value from shared preferences manager
	 * @param ctx Context to get to the preferences object
	 * @return show connection warning boolean
	 */
	public static boolean getShowConnectionWarning(Context ctx) {
		/* Init shared preferences object */
		SharedPreferences shprefs = PreferenceManager.getDefaultSharedPreferences(ctx);		

		/* Retrieve show warning state */
		boolean show = shprefs.getBoolean(
				SHOW_CONNECTION_WARNING_PREF,
				SHOW_CONNECTION_WARNING_PREF_DEFAULT);
		return show;
	}
	
	/**
	 * Convenience method to retrieve show data usage warning preference value from shared preferences manager
	 * @param ctx Context to get to the preferences object
	 * @return show data usage warning boolean
	 */
	public static boolean getShowDataUsageWarning(Context ctx) {
		/* Init shared preferences object */
		SharedPreferences shprefs = PreferenceManager.getDefaultSharedPreferences(ctx);		

		/* Retrieve show warning state */
		boolean show = shprefs.getBoolean(
				SHOW_DATA_USAGE_WARNING_PREF,
				SHOW_DATA_USAGE_WARNING_PREF_DEFAULT);
		return show;
	}
	
	/**
	 * Convenience method to retrieve auto hide player preference value from shared preferences manager
	 * @param ctx Context to get to the preferences object
	 * @return auto hide player boolean
	 */
	public static boolean getAutoHidePlayer(Context ctx) {
		/* Init shared preferences object */
		SharedPreferences shprefs = PreferenceManager.getDefaultSharedPreferences(ctx);		

		/* Retrieve auto hide player state */
		boolean show = shprefs.getBoolean(
				AUTO_HIDE_PLAYER_PREF,
				AUTO_HIDE_PLAYER_PREF_DEFAULT);

		return show;
	}
	
	/**
	 * Convenience method to set show connection warning preference value in shared preferences manager
	 * @param ctx Context to get to the preferences object
	 * @param state new showConnectionWarning state
	 */
	public static void setShowConnectionWarning(Context ctx, boolean state) {
		SharedPreferences shprefs = PreferenceManager.getDefaultSharedPreferences(ctx);		
		
		/* Set show connection warning state */
		SharedPreferences.Editor prefsPrivateEdit = shprefs.edit();
		prefsPrivateEdit.putBoolean(SHOW_CONNECTION_WARNING_PREF, state);
		prefsPrivateEdit.commit();
	}

	/**
	 * Convenience method to set show data usage warning preference value in shared preferences manager
	 * @param ctx Context to get to the preferences object
	 * @param state new showDataUsageWarning state
	 */
	public static void setShowDataUsageWarning(Context ctx, boolean state) {
		SharedPreferences shprefs = PreferenceManager.getDefaultSharedPreferences(ctx);		
		
		/* Set show data usage warning state */
		SharedPreferences.Editor prefsPrivateEdit = shprefs.edit();
		prefsPrivateEdit.putBoolean(SHOW_DATA_USAGE_WARNING_PREF, state);
		prefsPrivateEdit.commit();
	}
	
	/**
	 * Convenience method to set auto hide player preference value in shared preferences manager
	 * @param ctx Context to get to the preferences object
	 * @param state new autoHidePlayer state
	 */
	public static void setAutoHidePlayer(Context ctx, boolean state) {
		SharedPreferences shprefs = PreferenceManager.getDefaultSharedPreferences(ctx);		
		
		/* Set auto hide player state */
		SharedPreferences.Editor prefsPrivateEdit = shprefs.edit();
		prefsPrivateEdit.putBoolean(AUTO_HIDE_PLAYER_PREF, state);
		prefsPrivateEdit.commit();
	}

	/**
	 * Convenience method to retrieve show verbose toasts preference value from shared preferences manager
	 * @param ctx Context to get to the preferences object
	 * @return show verbose toasts boolean
	 */
	public static boolean getShowVerboseToasts(Context ctx) {
		/* Init shared preferences object */
		SharedPreferences shprefs = PreferenceManager.getDefaultSharedPreferences(ctx);		

		/* Retrieve verbose toasts state */
		boolean showLess = shprefs.getBoolean(
				VERBOSE_TOASTS_PLAYER_PREF,
				VERBOSE_TOASTS_PLAYER_PREF_DEFAULT);
		return showLess;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
				
		MenuInflater inflater = getMenuInflater();
		// The menu comes only from the XML resource, and returning true makes it show.
		inflater.inflate(R.menu.preferences_activity_menu, menu);
		
		return true;
	}
	
	/* XXX Called when we actually press an option in a context option menu */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_about:
			if(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d("NDTDemo", 
					PreferencesActivity.class.getSimpleName() + ": " + "About menu selected");	
			// About opens on top of this screen, so preferences stay in place when returning.
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			return true;
		default:
			// Any other item falls through to the default handling.
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The toast is cancelled on stop, so a warning created on this screen doesn't stay visible
		// after leaving it.
		if(theToast != null) {
			theToast.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The toast is cancelled again on destroy, in case onStop didn't run before destruction.
		if(theToast != null) {
			theToast.cancel();
		}

		/* Flush reference to activity */
		activityRef = null;
		
		/* Flush reference to application context */
		appContextRef = null;
		 
		/* Flush reference to application object */
		appRef = null;

	}

}
