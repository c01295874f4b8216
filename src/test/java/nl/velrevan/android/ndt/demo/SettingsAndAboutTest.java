/*
 * Drives the settings and About screens with Robolectric the way a user reaches them. Each test
 * builds the launching activity, clicks its menu item and opens the started screen from the
 * recorded intent. It then clicks preferences, dialog entries or rows and checks stored values,
 * result codes and the intents fired. Screens.idle or Screens.settle is called after each action
 * and before asserting on its effects. The helpers choose, genresScreen and openAbout keep this
 * navigation in one place, and BrowseTest supplies the browse and list helpers.
 */
package nl.velrevan.android.ndt.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import host.ShopStandIn;

/** Settings, opened from the screens that offer them, and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {

	@Before
	public void prepare() throws Exception {
		// Runs before each test, so no test prepares the host itself.
		Host.prepare();
	}

	/** Clicks the preference in the settings list, as a user does. */
	private static void choose(PreferencesActivity settings, String key) {
		// The settings list's items are Preference objects, so each row is matched on its key and
		// the first match is clicked through the shadow, as a tap would be.
		ListView list = settings.getListView();
		// getCount covers every adapter row, not only the visible children, so a preference
		// further down the list is still found.
		for (int i = 0; i < list.getCount(); i++)
			if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
				shadowOf(list).performItemClick(i);
				// Lets the click's follow-up work, such as a dialog the preference opens, run
				// before the caller looks for it.
				Screens.idle();
				return;
			}
		// Fails with the key named when no row carries it, so a missing preference cannot pass
		// unnoticed.
		throw new AssertionError(key + " is not offered");
	}

	private static ActivityController<GenresListViewActivity> genresScreen(DataType dataType) {
		// The data type goes in as its ordinal under "data_type", an int rather than the enum;
		// BROWSE and CHARTS give differently behaving settings below.
		Intent intent = new Intent(Host.context(), GenresListViewActivity.class).putExtra("data_type", dataType.ordinal());
		ActivityController<GenresListViewActivity> genres = Robolectric.buildActivity(GenresListViewActivity.class, intent).setup();
		Screens.settle();
		return genres;
	}

	@Test
	public void chosenGenresAreStoredAndOnlyTheyShow() throws Exception {
		ActivityController<GenresListViewActivity> browse = genresScreen(DataType.BROWSE);
		// The menu click starts settings for a result, and the request intent is kept because the
		// same intent must be handed back with the result later.
		shadowOf(browse.get()).clickMenuItem(R.id.menu_settings);
		Intent request = shadowOf(browse.get()).getNextStartedActivityForResult().intent;
		PreferencesActivity settings = Screens.open(PreferencesActivity.class, request);

		choose(settings, "GENRES_TO_SHOW_MULTI_SELECT_CUSTOM_PREF");
		AlertDialog genres = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicking a row of the multi-select dialog toggles only that row; the other genres keep
		// their state.
		shadowOf(genres.getListView()).performItemClick(2); // Trance off
		genres.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		// Confirming with the positive button gives settings the result code 2, which is passed
		// back to the genres screen below.
		assertEquals(2, shadowOf(settings).getResultCode());

		// As on a device: the screen starts again, then gets the result, then resumes.
		browse.pause().stop().restart().start();
		// Hands the settings' own result code to the restarted screen with no data intent, between
		// start and resume as the framework does.
		shadowOf(browse.get()).receiveResult(request, shadowOf(settings).getResultCode(), null);
		browse.resume();
		Screens.settle();
		// Only the two genres still chosen are listed afterwards.
		assertEquals("[Deep House, Techno]", BrowseTest.genreNames(browse.get().getListView()).toString());
	}

	@Test
	public void settingsOpenFromChartsWithoutAGenreChoice() throws Exception {
		ActivityController<GenresListViewActivity> charts = genresScreen(DataType.CHARTS);
		shadowOf(charts.get()).clickMenuItem(R.id.menu_settings);
		PreferencesActivity settings = Screens.open(PreferencesActivity.class, shadowOf(charts.get()).getNextStartedActivityForResult().intent);
		// Opened from charts, the genre choice is disabled while the release order stays enabled,
		// so which settings apply follows the screen that opened them.
		assertFalse(settings.findPreference("GENRES_TO_SHOW_MULTI_SELECT_CUSTOM_PREF").isEnabled());
		assertTrue(settings.findPreference("RELEASES_DISPLAY_ORDER_PREF").isEnabled());
	}

	@Test
	public void playerSettingsAndTheReleaseOrderAreStoredAndReadBack() throws Exception {
		DashboardMainActivity dashboard = Robolectric.buildActivity(DashboardMainActivity.class).setup().get();
		shadowOf(dashboard).clickMenuItem(R.id.menu_settings);
		PreferencesActivity settings = Screens.follow(dashboard);
		String[] keys = { "AUTOPLAY_TRACK_PREF", "AUTOPLAY_NEXT_TRACK_PREF", "ANNOUNCE_TRACK_PREF", "SHOW_CONNECTION_WARNING_PREF",
				"SHOW_DATA_USAGE_WARNING_PREF", "AUTO_HIDE_PLAYER_PREF", "ONLY_FIRST_TRACK_PREF" };
		// Each key is clicked once; the asserts after the loop show the first six read false
		// afterwards and ONLY_FIRST_TRACK_PREF reads true.
		for (String key : keys)
			choose(settings, key);
		// The static getters take the activity as their context and read the values back.
		assertFalse(PreferencesActivity.getAutoplayTrack(settings));
		assertFalse(PreferencesActivity.getAutoplayNextTrack(settings));
		assertFalse(PreferencesActivity.getAnnounceTrack(settings));
		assertFalse(PreferencesActivity.getShowConnectionWarning(settings));
		assertFalse(PreferencesActivity.getShowDataUsageWarning(settings));
		assertFalse(PreferencesActivity.getAutoHidePlayer(settings));
		assertTrue(PreferencesActivity.getOnlyFirstTrack(settings));

		choose(settings, "RELEASES_DISPLAY_ORDER_PREF");
		// Position 4 of the release order's single-choice list comes back from its getter as the
		// string "4".
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(4);
		Screens.idle();
		assertEquals("4", PreferencesActivity.getReleasesDisplayOrder(settings));
	}

	private static AboutActivity openAbout() throws Exception {
		// A fresh dashboard is built on each call, and About is opened through its menu item.
		DashboardMainActivity dashboard = Robolectric.buildActivity(DashboardMainActivity.class).setup().get();
		shadowOf(dashboard).clickMenuItem(R.id.menu_about);
		return Screens.follow(dashboard);
	}

	@Test
	public void aboutShowsTheVersionAndItsRowsOpenWhatTheyName() throws Exception {
		AboutActivity about = openAbout();
		assertEquals("Version 5.0.1", ((TextView) about.findViewById(R.id.version100Text)).getText().toString());
		// Only checks that the full-version text mentions the digit 3, not its wording.
		assertTrue(((TextView) about.findViewById(R.id.demoFullText1)).getText().toString().contains("3"));

		about.findViewById(R.id.shareRow).performClick();
		// The share row starts a chooser, so the SEND intent is unwrapped from EXTRA_INTENT before
		// its action is checked.
		assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		about.findViewById(R.id.feedbackRow).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity();
		// The feedback mail carries its address in the EXTRA_EMAIL array; only the first entry is
		// checked.
		assertEquals("feedback@velrevan.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		about.findViewById(R.id.junoRow).performClick();
		assertEquals("http://www.junodownload.com//", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.demoFullRow).performClick();
		assertEquals("market://details?id=nl.velrevan.android.ndt", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void clearingTheCacheMakesTheNextBrowseLoadTheGenresAgain() throws Exception {
		// Browsing once first fills the stored data that clearing is meant to empty.
		BrowseTest.openFromDashboard(R.id.browse);
		// Named with the image cache's "cwac-" file prefix, so clearing the cache is expected to
		// delete this file.
		File cached = new File(Host.context().getCacheDir(), "cwac-cached-image");
		assertTrue(cached.createNewFile());
		AboutActivity about = openAbout();
		about.findViewById(R.id.clearCacheRow).performClick();
		assertFalse(cached.exists());
		// Clearing also empties the private NDTPrefsFile preferences (mode 0).
		assertTrue(about.getSharedPreferences("NDTPrefsFile", 0).getAll().isEmpty());

		// Remembering how many requests were recorded so far lets the check below pick the first
		// request of the second browse.
		int requests = ShopStandIn.requests.size();
		BrowseTest.openFromDashboard(R.id.browse);
		// That first request carries no "page" value, which this test takes as the genres being
		// loaded again.
		assertNull(ShopStandIn.requests.get(requests).get("page"));
	}

	@Test
	public void theLicenceIsShownForInformationWithCloseOnly() throws Exception {
		AboutActivity about = openAbout();
		about.findViewById(R.id.disclaimerRow).performClick();
		AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
		// The licence dialog offers only its negative button, labelled with eula_close; the
		// positive button is not shown.
		assertEquals(about.getString(R.string.eula_close), eula.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertFalse(eula.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
	}

	/**
	 * The varargs are x,y pairs, and each segment between neighbouring pairs adds 10 points at
	 * tenths of the way, timestamped 10 ms apart. The last pair itself is never added: for (0,0,
	 * 100,200, 200,0) i runs 0 and 2, giving 20 points that end at (190,20).
	 */
	private static Gesture stroke(float... xy) {
		ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
		// i + 3 < length stops once no next pair is left, so a trailing odd value is ignored.
		for (int i = 0; i + 3 < xy.length; i += 2)
			for (int step = 0; step < 10; step++)
				points.add(new GesturePoint(xy[i] + (xy[i + 2] - xy[i]) * step / 10, xy[i + 1] + (xy[i + 3] - xy[i + 1]) * step / 10, points.size() * 10));
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		return gesture;
	}

	@Test
	public void theTestGesturesSwitchDebugLoggingOnAndOff() throws Exception {
		AboutActivity about = openAbout();
		about.onGesturePerformed(null, stroke(0, 0, 100, 200, 200, 0));
		// A V-shaped stroke turns debug logging on, and a Z-shaped one (right, diagonal back
		// down-left, right again) turns it off.
		assertTrue(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED);
		about.onGesturePerformed(null, stroke(0, 0, 200, 0, 0, 200, 200, 200));
		assertFalse(NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED);
	}

}
