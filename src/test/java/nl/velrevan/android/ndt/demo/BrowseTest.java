package nl.velrevan.android.ndt.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import host.ShopStandIn;
import nl.velrevan.android.ndt.demo.xml.genre.GenreMixed;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.track.Track;

/** Browse: the shop's genres, a genre's releases in the chosen period, a release's tracks, a track's details; and Charts. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * Runs before every test, so each test starts from the state Host.prepare sets up.
	 */
	@Before
	public void prepare() throws Exception {
		Host.prepare();
	}

	/**
	 * Idling first lets work posted during startup run before the click. The return type is
	 * inferred from the assignment, so a caller expecting a different screen gets a
	 * ClassCastException.
	 */
	static GenresListViewActivity openFromDashboard(int button) throws Exception {
		DashboardMainActivity dashboard = Robolectric.buildActivity(DashboardMainActivity.class).setup().get();
		Screens.idle();
		dashboard.findViewById(button).performClick();
		return Screens.follow(dashboard);
	}

	/**
	 * Keeps only the items that are GenreMixed, in list order, so headers and any other rows are
	 * skipped.
	 */
	static List<String> genreNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof GenreMixed)
				names.add(((GenreMixed) list.getItemAtPosition(i)).getName());
		return names;
	}

	/** Clicks the genre and opens the releases screen it starts. */
	static ReleasesTracksDetailsActivity openGenre(GenresListViewActivity genres, String name) throws Exception {
		ListView list = genres.getListView();
		// The index among genre items plus the header count gives the list position. For example,
		// Techno at index 1 with one header gives position 2. The name must be present, and the
		// row must already be a laid-out child at that index.
		int position = genreNames(list).indexOf(name) + list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		return Screens.follow(genres);
	}

	static ListView list(ReleasesTracksDetailsActivity screen, int fragmentId) {
		// The fragment id must name a ListFragment in the screen's layout; anything else fails on
		// the cast.
		return ((android.app.ListFragment) screen.getFragmentManager().findFragmentById(fragmentId)).getListView();
	}

	static List<String> releaseTitles(ListView releases) {
		List<String> titles = new ArrayList<String>();
		// Every item is cast to NewReleaseData, so an item of any other type throws a
		// ClassCastException.
		for (int i = 0; i < releases.getCount(); i++)
			titles.add(((NewReleaseData) releases.getItemAtPosition(i)).getTitle());
		return titles;
	}

	static void click(ListView list, int position) {
		// Uses settle rather than idle because a click here starts background loading, such as a
		// release's tracks.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		Screens.settle();
	}

	@Test
	public void browseFromGenreToTrackDetails() throws Exception {
		GenresListViewActivity genres = openFromDashboard(R.id.browse);
		assertEquals("[Deep House, Techno, Trance]", genreNames(genres.getListView()).toString());
		// Three genres stored in the database show that the list was saved as well as displayed.
		assertEquals(3, ((NDTApplication) genres.getApplication()).getDbHelper().getGenresCount());

		ReleasesTracksDetailsActivity screen = openGenre(genres, "Techno");
		ListView releases = list(screen, R.id.releases_frag);
		assertEquals("[Concrete Pulse]", releaseTitles(releases).toString());
		// A BitmapDrawable in the thumb means the release image was loaded into the row.
		assertTrue(((ImageView) releases.getChildAt(0).findViewById(R.id.thumb)).getDrawable() instanceof BitmapDrawable);

		click(releases, 0);
		ListView tracks = list(screen, R.id.tracks_frag);
		assertEquals(2, tracks.getCount());
		assertEquals("Rivet", ((Track) tracks.getItemAtPosition(1)).getTitle());

		click(tracks, 1);
		View details = screen.getFragmentManager().findFragmentById(R.id.trackdetails_frag).getView();
		assertEquals("Kaspar Wendt", ((TextView) details.findViewById(R.id.artist)).getText().toString());
		assertEquals("Rivet", ((TextView) details.findViewById(R.id.title)).getText().toString());
		assertEquals("Release: Concrete Pulse", ((TextView) details.findViewById(R.id.release)).getText().toString());
		assertEquals("Label: Steel & Yard", ((TextView) details.findViewById(R.id.label)).getText().toString());
	}

	@Test
	public void chosenPeriodIsStoredAndWidensTheReleasesShown() throws Exception {
		GenresListViewActivity genres = openFromDashboard(R.id.browse);
		((Spinner) genres.findViewById(R.id.period)).setSelection(6);
		Screens.idle();
		// getInt falls back to 0, so if nothing was stored the read returns 0 and the test fails
		// against 6.
		assertEquals(6, genres.getSharedPreferences("NDTPrefsFile", Context.MODE_PRIVATE).getInt("selectedPeriodIndexPref", 0));

		ReleasesTracksDetailsActivity screen = openGenre(genres, "Deep House");
		// The most recent recorded request is the one the genre click sent.
		Map<String, String> sent = ShopStandIn.requests.get(ShopStandIn.requests.size() - 1);
		assertEquals("0102", sent.get("genre"));
		// Compares end minus start with 604800 seconds (7 × 86400), allowing a difference of 5 for
		// clock ticks between the two timestamps, so period index 6 covers seven days.
		assertEquals(7 * 86400, Long.parseLong(sent.get("release_date_end")) - Long.parseLong(sent.get("release_date_start")), 5);
		// Five releases of the genre came out within 7 days; the demo keeps the first three, newest first.
		assertEquals("[Night Drive EP, Velvet Rooms, Sunday Sessions]", releaseTitles(list(screen, R.id.releases_frag)).toString());
	}

	@Test
	public void chartsSayThatNoShopOffersCharts() throws Exception {
		GenresListViewActivity charts = openFromDashboard(R.id.charts);
		assertEquals(charts.getString(R.string.chartsGenresIntroTextNoStoresSupportingSearch),
				((TextView) charts.findViewById(R.id.welcomeText)).getText().toString());
	}

	@Test
	public void failedRequestShowsTheErrorText() throws Exception {
		GenresListViewActivity genres = openFromDashboard(R.id.browse);
		ShopStandIn.stop();
		try {
			ReleasesTracksDetailsActivity screen = openGenre(genres, "Techno");
			assertEquals("There were errors loading Juno data.\nNot all data was successfully loaded.", ShadowToast.getTextOfLatestToast());
			assertEquals(screen.getString(R.string.noReleasesFoundToDisplayBrowse),
					((TextView) screen.findViewById(R.id.noReleasesFound)).getText().toString());
			// On failure the releases list is hidden and the empty text is shown in its place.
			assertFalse(list(screen, R.id.releases_frag).isShown());
		} finally {
			ShopStandIn.start();
		}
	}

	@Test
	public void theReleasesScreenOpensBareFromThePlayersNotification() throws Exception {
		// Opens the screen with ACTION_VIEW and no extras, the bare way the test name ties to the
		// player's notification, and expects an empty list rather than a crash.
		ReleasesTracksDetailsActivity screen = Screens.open(ReleasesTracksDetailsActivity.class,
				new Intent(Host.context(), ReleasesTracksDetailsActivity.class).setAction(Intent.ACTION_VIEW));
		assertEquals(0, list(screen, R.id.releases_frag).getCount());
		assertTrue(screen.findViewById(R.id.noReleasesFound).isShown());
	}

}
