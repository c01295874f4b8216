package nl.velrevan.android.ndt.demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import nl.velrevan.android.ndt.demo.favorites.FavoriteData;
import nl.velrevan.android.ndt.demo.util.BaseActivity;
import nl.velrevan.android.ndt.demo.xml.genre.GenreMixed;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleasesResult;
import nl.velrevan.android.ndt.demo.xml.track.Track;

/**
 * Hosts the releases, tracks and track details fragments side by side: the releases of the genre,
 * period or search it is started with, the tracks of the chosen release, the details of the chosen
 * track. Each choice is passed on to the next fragment.
 */
public class ReleasesTracksDetailsActivity extends BaseActivity implements
		ReleasesFragment.OnReleaseSelectedListener,
		TracksFragment.OnTrackSelectedListener,
		TrackDetailsFragment.OnTrackDetailsListener {

	/**
	 * Extras that SearchActivity puts: the query and the index of the search type.
	 */
	public static final String SEARCH_STRING_ENTRY = "search_string_entry";
	/**
	 * Read with a default of 0, like the other int extras, when the extra is missing.
	 */
	public static final String SEARCH_TYPE_INDEX_ENTRY = "search_type_index_entry";

	/**
	 * Twitter's limit for the share text.
	 */
	private static final int MAX_TWITTER_MESSAGE_LENGTH = 140;

	/**
	 * The defaults when the activity is started without extras: browse, period 0, and no genre or
	 * search.
	 */
	private GenreMixed genreMixed = null;
	private int periodSelectedIndex = 0;
	private DataType dataType = DataType.BROWSE;
	private String searchString = null;
	private int searchTypeIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setApplication(getApplication());

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getParcelable gives null when the extra is absent, and the genre then stays null.
			genreMixed = extras.getParcelable(GenresListViewActivity.CLICKED_GENRE_ENTRY);
			periodSelectedIndex = extras.getInt(GenresListViewActivity.SELECTED_PERIOD_INDEX_ENTRY, 0);
			// The extra holds the ordinal of a DataType, and BROWSE is used when it is absent. A
			// value outside the enum's range throws here.
			dataType = DataType.values()[extras.getInt(NDTApplication.DATA_TYPE_ENTRY, DataType.BROWSE.ordinal())];
			searchString = extras.getString(SEARCH_STRING_ENTRY);
			searchTypeIndex = extras.getInt(SEARCH_TYPE_INDEX_ENTRY, 0);
		}

		setContentView(R.layout.releases_tracks_details);
		setTitle(getString(R.string.activityTitle) + " DEMO " + getString(R.string.releasesTracksDetailsActivityTitle));

		// The releases fragment loads as soon as the activity is created, so it gets what to load now.
		ReleasesFragment releasesFrag = (ReleasesFragment) getFragmentManager().findFragmentById(R.id.releases_frag);
		releasesFrag.setGenreMixed(genreMixed);
		releasesFrag.setPeriodSelectedIndex(periodSelectedIndex);
		releasesFrag.setDataType(dataType);
		releasesFrag.setSearchTypeIndex(searchTypeIndex);
		releasesFrag.setSearchString(searchString);
	}

	@Override
	public void onReleaseSelected(ReleasesRequestData inReleasesRequestData, ArrayList<NewReleaseData> listOfReleases,
			NewReleaseData releaseData, long position, long rowId, int alreadyLoadedReleasesCount) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", ReleasesTracksDetailsActivity.class.getSimpleName() + ": " + "onReleaseSelected(): position = " + position);
		// The tracks fragment gets the request state together with the same genre, period, type
		// and search the activity was started with.
		TracksFragment tracksFrag = (TracksFragment) getFragmentManager().findFragmentById(R.id.tracks_frag);
		tracksFrag.setReleasesRequestData(inReleasesRequestData);
		tracksFrag.setGenreMixed(genreMixed);
		tracksFrag.setPeriodSelectedIndex(periodSelectedIndex);
		tracksFrag.setDataType(dataType);
		tracksFrag.setSearchTypeIndex(searchTypeIndex);
		tracksFrag.setSearchString(searchString);
		// The list handed on starts at the chosen release.
		tracksFrag.setListOfReleases(listOfReleases);
		tracksFrag.setSelectedReleasePosition(0);
		tracksFrag.processSelectedReleaseData(releaseData);
	}

	@Override
	public void onTrackSelected(ReleasesRequestData releasesRequestData, List<Track> tracks, Track selectedTrack,
			List<NewReleaseData> releases, long currentReleaseIndex, NewReleaseData selectedRelease, long position, long rowId) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED)
			Log.d("NDTDemo", ReleasesTracksDetailsActivity.class.getSimpleName() + ": " + "onTrackSelected(): position = " + position);
		TrackDetailsFragment trackDetailsFrag = (TrackDetailsFragment) getFragmentManager().findFragmentById(R.id.trackdetails_frag);
		// The details are reached from the tracks list, not from favorites.
		trackDetailsFrag.setComingFromFavorites(false);
		trackDetailsFrag.setGenreMixed(genreMixed);
		trackDetailsFrag.setPeriodSelectedIndex(periodSelectedIndex);
		trackDetailsFrag.setDataType(dataType);
		trackDetailsFrag.setSearchTypeIndex(searchTypeIndex);
		trackDetailsFrag.setSearchString(searchString);
		trackDetailsFrag.setReleasesRequestData(releasesRequestData);
		trackDetailsFrag.setListOfReleases(releases);
		// The long index and position are narrowed to int for the fragment's setters.
		trackDetailsFrag.setSelectedReleasePosition((int) currentReleaseIndex);
		trackDetailsFrag.setSelectedRelease(selectedRelease);
		trackDetailsFrag.setListOfTracks(tracks);
		trackDetailsFrag.setSelectedTrackPosition((int) position);
		trackDetailsFrag.processSelectedTrackData(selectedTrack);
	}

	/**
	 * This activity takes no action on these updates.
	 */
	@Override
	public void onUpdateRetrievedNewReleasesResult(NewReleasesResult newReleasesResult) {
	}

	@Override
	public void onUpdateAddedToFavorites(FavoriteData favoriteData) {
	}

	@Override
	public void onUpdateRemovedFromFavorites(FavoriteData favoriteData) {
	}

	/**
	 * The share text for a track: the fullest first line that keeps the text within Twitter's
	 * limit, then the app's line and the track's URL at the shop.
	 */
	public static String constructPrefilledMessage(Activity activity, Track track) {
		// The candidate first lines are tried from fullest to shortest. Say the rest is 100
		// characters: a 45-character line with the version gives 145, over 140, while a
		// 38-character line without it gives 138 and is used.
		String artist = track.getArtistName();
		String title = track.getTitle();
		String version = track.getVersion();
		List<String> firstLines = new ArrayList<String>();
		// The version line is a candidate only when the version is non-empty.
		if (version != null && version.length() > 0)
			firstLines.add(activity.getString(R.string.twitterPostLine1Version, artist, title, version));
		firstLines.add(activity.getString(R.string.twitterPostLine1NoVersion, artist, title));
		firstLines.add(activity.getString(R.string.twitterPostLine1OnlyArtist, artist));
		firstLines.add(activity.getString(R.string.twitterPostLine1Shortest));
		// The rest starts with a space, so the first line needs no trailing separator.
		String rest = " " + activity.getString(R.string.twitterPostLine2) + " "
				+ activity.getString(R.string.twitterPostLine3, NDTApplication.constructTrackUrl(track));
		for (String firstLine : firstLines) {
			if (firstLine.length() + rest.length() <= MAX_TWITTER_MESSAGE_LENGTH)
				return firstLine + rest;
		}
		// When even the shortest line is too long, it is still used, so the text can exceed 140
		// characters.
		return firstLines.get(firstLines.size() - 1) + rest;
	}

}
