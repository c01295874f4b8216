/*
 * Tests the favourites screen. Tracks are saved the way a user saves them, through the browse
 * flow's context menu, using helpers from BrowseTest and TrackDetailsTest. The favourites screen
 * is then opened from the dashboard's options menu or built directly. Saved tracks persist in the
 * app's database helper across screens within a test, and the list, the details pane, playing,
 * sharing and removal are checked against that data.
 */
package nl.velrevan.android.ndt.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.Host;
import nl.velrevan.android.ndt.demo.favorites.FavoriteData;

/** The favourites screen: the saved tracks, one played beside the list, removed again. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Before
	public void prepare() throws Exception {
		// Each test assumes it starts with no favourites, which is what
		// withoutFavouritesTheEmptyTextShows checks.
		Host.prepare();
	}

	/** Saves the second track of the Techno release from the tracks list, as a user does. */
	private static void saveRivet() throws Exception {
		saveTechnoTrack(1);
	}

	/**
	 * track is a row index in the tracks list of the first Techno release: 0 is the first track
	 * and 1 is Rivet.
	 */
	private static void saveTechnoTrack(int track) throws Exception {
		GenresListViewActivity genres = BrowseTest.openFromDashboard(R.id.browse);
		ReleasesTracksDetailsActivity screen = BrowseTest.openGenre(genres, "Techno");
		BrowseTest.click(BrowseTest.list(screen, R.id.releases_frag), 0);
		TrackDetailsTest.contextItem(BrowseTest.list(screen, R.id.tracks_frag).getChildAt(track), R.string.menuAddToFavorites);
	}

	private static FavoritesActivity openFavorites() throws Exception {
		DashboardMainActivity dashboard = Robolectric.buildActivity(DashboardMainActivity.class).setup().get();
		Screens.idle();
		shadowOf(dashboard).clickMenuItem(R.id.menu_favorites);
		return Screens.follow(dashboard);
	}

	private static ListView favoritesList(FavoritesActivity favorites) {
		// The tracks fragment on this screen is a FavoritesTracksFragment; the cast fails for any
		// other fragment at that id.
		return ((FavoritesTracksFragment) favorites.getFragmentManager().findFragmentById(R.id.tracks_frag)).getListView();
	}

	@Test
	public void aSavedTrackIsListedPlayedAndRemoved() throws Exception {
		saveRivet();
		FavoritesActivity favorites = openFavorites();
		ListView list = favoritesList(favorites);
		// One save gives exactly one row.
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("Rivet", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertTrue(((ImageView) row.findViewById(R.id.thumb)).getDrawable() instanceof BitmapDrawable);

		BrowseTest.click(list, 0);
		// The text-to-speech check is answered before settling, so the work that waits on it can
		// finish and the status can read "Playing track 1 of 1".
		Host.answerTextToSpeechCheck(favorites);
		Screens.settle();
		View details = favorites.getFragmentManager().findFragmentById(R.id.trackdetails_frag).getView();
		assertEquals("Rivet", ((TextView) details.findViewById(R.id.title)).getText().toString());
		assertEquals("Playing track 1 of 1", ((TextView) details.findViewById(R.id.flashingStatus)).getText().toString());

		// Playing via another service starts a media play-from-search intent whose query is the
		// artist and the title joined by a space.
		TrackDetailsTest.contextItem(list.getChildAt(0), R.string.contextMenuPlayViaOtherService);
		Intent other = shadowOf(favorites).getNextStartedActivity();
		assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, other.getAction());
		assertEquals("Kaspar Wendt Rivet", other.getStringExtra(SearchManager.QUERY));

		// Removal empties both the database and the list. The empty text is noFavoritesFound, not
		// the noFavoritesFoundToDisplay text shown when the screen opens with nothing saved.
		TrackDetailsTest.contextItem(list.getChildAt(0), R.string.menuRemoveFromFavorites);
		assertEquals(0, ((NDTApplication) favorites.getApplication()).getDbHelper().getFavoritesCount());
		assertEquals(0, list.getCount());
		TextView none = (TextView) favorites.findViewById(R.id.noFavoritesFound);
		assertTrue(none.isShown());
		assertEquals(favorites.getString(R.string.noFavoritesFound), none.getText().toString());
	}

	@Test
	public void aTrackSavedWhileTheScreenIsAwayIsListedWhenItComesBack() throws Exception {
		saveRivet();
		// Built directly rather than through the dashboard, so the test can drive its lifecycle.
		ActivityController<FavoritesActivity> favorites = Robolectric.buildActivity(FavoritesActivity.class).setup();
		Screens.settle();
		assertEquals(1, favoritesList(favorites.get()).getCount());
		// While the screen is stopped, a different track is saved through another screen; on
		// restart the list must read the table again to show two rows.
		favorites.pause().stop();
		saveTechnoTrack(0);
		favorites.restart().start().resume();
		Screens.settle();
		assertEquals(2, favoritesList(favorites.get()).getCount());
	}

	@Test
	public void withoutFavouritesTheEmptyTextShows() throws Exception {
		FavoritesActivity favorites = openFavorites();
		// Nothing was saved in this test, so the list stays hidden.
		assertFalse(favoritesList(favorites).isShown());
		assertEquals(favorites.getString(R.string.noFavoritesFoundToDisplay),
				((TextView) favorites.findViewById(R.id.noFavoritesFound)).getText().toString());
	}

	@Test
	public void thePlayingFavouriteIsSharedAndItsCartLinkNamesTheProduct() throws Exception {
		saveRivet();
		FavoritesActivity favorites = openFavorites();
		BrowseTest.click(favoritesList(favorites), 0);
		View details = favorites.getFragmentManager().findFragmentById(R.id.trackdetails_frag).getView();
		TrackDetailsTest.contextItem(details, R.string.contextMenuShareThis);
		// The share item starts a chooser whose EXTRA_INTENT holds the actual share intent.
		Intent share = shadowOf(favorites).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://junodownload.com/products/1000201-02-2.htm"));

		details.findViewById(R.id.button_add_to_cart).performClick();
		// The cart button opens the same product URL that the share text ends with.
		assertEquals("http://junodownload.com/products/1000201-02-2.htm", shadowOf(favorites).getNextStartedActivity().getDataString());
	}

	@Test
	public void optionsMenuOpensSettingsAndAbout() throws Exception {
		FavoritesActivity favorites = openFavorites();
		shadowOf(favorites).clickMenuItem(R.id.menu_settings);
		Intent settings = shadowOf(favorites).peekNextStartedActivity();
		// The default of true means that a missing extra also fails this check; from favourites,
		// the flag must be false.
		assertFalse(settings.getBooleanExtra("allow_genres_to_show_change_entry", true));
		assertTrue(Screens.follow(favorites) instanceof PreferencesActivity);
		shadowOf(favorites).clickMenuItem(R.id.menu_about);
		assertTrue(Screens.follow(favorites) instanceof AboutActivity);
	}

}
