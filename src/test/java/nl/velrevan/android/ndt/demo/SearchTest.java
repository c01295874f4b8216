package nl.velrevan.android.ndt.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import host.ShopStandIn;

/** Search: a query and where to look for it, the releases that match, their tracks. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void prepare() throws Exception {
		Host.prepare();
	}

	static SearchActivity openSearch() throws Exception {
		DashboardMainActivity dashboard = Robolectric.buildActivity(DashboardMainActivity.class).setup().get();
		Screens.idle();
		dashboard.findViewById(R.id.search).performClick();
		return Screens.follow(dashboard);
	}

	/**
	 * Does not idle or settle, so callers follow the started screen or assert on it straight away.
	 */
	static void enter(SearchActivity search, String query, int searchType) {
		((EditText) search.findViewById(R.id.searchQuery)).setText(query);
		((Spinner) search.findViewById(R.id.searchTypes)).setSelection(searchType);
		search.findViewById(R.id.search).performClick();
	}

	/**
	 * Returns the titles as a list's toString, for example "[Old Harbour]", so each search
	 * compares as a single string.
	 */
	static String releasesFound(SearchActivity search, String query, int searchType) throws Exception {
		enter(search, query, searchType);
		ReleasesTracksDetailsActivity results = Screens.follow(search);
		return BrowseTest.releaseTitles(BrowseTest.list(results, R.id.releases_frag)).toString();
	}

	@Test
	public void searchShowsMatchingReleasesAndTheirTracks() throws Exception {
		SearchActivity search = openSearch();
		// Spinner position 1 is sent as search_type "artist", and a search sends no genre
		// parameter.
		enter(search, "marla", 1);
		ReleasesTracksDetailsActivity results = Screens.follow(search);
		Map<String, String> sent = ShopStandIn.requests.get(ShopStandIn.requests.size() - 1);
		assertEquals("marla", sent.get("query"));
		assertEquals("artist", sent.get("search_type"));
		assertNull(sent.get("genre"));
		ListView releases = BrowseTest.list(results, R.id.releases_frag);
		assertEquals("[Night Drive EP, Northern Light, Coastline]", BrowseTest.releaseTitles(releases).toString());

		// The second release, Northern Light, has one track.
		BrowseTest.click(releases, 1);
		assertEquals(1, BrowseTest.list(results, R.id.tracks_frag).getCount());
	}

	@Test
	public void searchTypeDecidesWhereTheQueryIsLookedFor() throws Exception {
		SearchActivity search = openSearch();
		// The same query gives different results by type: position 2 finds only Old Harbour, while
		// positions 3 and 0 both find three releases with this data.
		assertEquals("[Old Harbour]", releasesFound(search, "harbour", 2));
		assertEquals("[Night Drive EP, Velvet Rooms, Old Harbour]", releasesFound(search, "harbour", 3));
		assertEquals("[Night Drive EP, Velvet Rooms, Old Harbour]", releasesFound(search, "harbour", 0));
		assertEquals("[Night Drive EP, Sunday Sessions]", releasesFound(search, "sonar", 1));
	}

	@Test
	public void queryAndTypeAreKeptAndShownAgain() throws Exception {
		SearchActivity search = openSearch();
		enter(search, "steel", 3);
		// Reopening from the dashboard shows the query and the type entered before.
		SearchActivity again = openSearch();
		assertEquals("steel", ((EditText) again.findViewById(R.id.searchQuery)).getText().toString());
		assertEquals(3, ((Spinner) again.findViewById(R.id.searchTypes)).getSelectedItemPosition());
	}

	@Test
	public void shortQueryIsNotSent() throws Exception {
		SearchActivity search = openSearch();
		// The surrounding spaces do not count, so " ab " has two characters, is refused with a
		// toast, and starts no screen.
		enter(search, " ab ", 0);
		assertEquals(search.getString(R.string.searchAtLeastThreeCharacters), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void noMatchSaysSo() throws Exception {
		SearchActivity search = openSearch();
		enter(search, "polka", 0);
		ReleasesTracksDetailsActivity results = Screens.follow(search);
		assertEquals(results.getString(R.string.noReleasesFoundToDisplaySearch),
				((TextView) results.findViewById(R.id.noReleasesFound)).getText().toString());
		// With no match, the releases list is hidden and the search-specific empty text is shown.
		assertFalse(BrowseTest.list(results, R.id.releases_frag).isShown());
	}

}
