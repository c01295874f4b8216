/*
 * Tests the dashboard: the EULA dialog at first start and whether accepting or refusing it is
 * stored, and the screens that its three buttons and its options menu open. Each test builds a
 * fresh dashboard through start(). Each destination is opened from the intent the dashboard
 * started, through Screens.follow.
 */
package nl.velrevan.android.ndt.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

/** The dashboard: the EULA at first start, the three buttons and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Before
	public void prepare() throws Exception {
		Host.prepare();
	}

	/**
	 * Idling lets work posted during creation run, such as showing a dialog, before the test looks
	 * for it.
	 */
	private static DashboardMainActivity start() {
		DashboardMainActivity dashboard = Robolectric.buildActivity(DashboardMainActivity.class).setup().get();
		Screens.idle();
		return dashboard;
	}

	@Test
	public void acceptedEulaIsStoredAndNotShownAgain() {
		DashboardMainActivity dashboard = start();
		AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(dashboard.getString(R.string.eula_title), shadowOf(eula).getTitle().toString());
		assertTrue(shadowOf(eula).getMessage().toString().contains("License agreement"));
		// The positive button accepts the EULA; the idle that follows lets the click's effects
		// finish before hasBeenAccepted is checked.
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertTrue(Eula.hasBeenAccepted(dashboard));

		// Clearing the dialog record makes the null check below depend only on the second start.
		ShadowDialog.reset();
		start();
		// The second start shows no dialog because the acceptance was stored.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void refusedEulaClosesTheDashboard() {
		DashboardMainActivity dashboard = start();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		// Refusing closes the dashboard and stores no acceptance.
		assertTrue(dashboard.isFinishing());
		assertFalse(Eula.hasBeenAccepted(dashboard));
	}

	@Test
	public void buttonsOpenBrowseSearchAndCharts() throws Exception {
		DashboardMainActivity dashboard = start();
		dashboard.findViewById(R.id.browse).performClick();
		// Each follow takes the next started intent, so clicks and follows must alternate;
		// otherwise follow would open an earlier screen.
		GenresListViewActivity browse = Screens.follow(dashboard);
		assertTrue(browse.getTitle().toString().endsWith("Browse"));

		dashboard.findViewById(R.id.search).performClick();
		assertTrue(Screens.follow(dashboard) instanceof SearchActivity);

		dashboard.findViewById(R.id.charts).performClick();
		GenresListViewActivity charts = Screens.follow(dashboard);
		assertTrue(charts.getTitle().toString().endsWith("Charts"));
	}

	@Test
	public void optionsMenuOpensFavoritesSettingsAndAbout() throws Exception {
		DashboardMainActivity dashboard = start();
		shadowOf(dashboard).clickMenuItem(R.id.menu_favorites);
		assertTrue(Screens.follow(dashboard) instanceof FavoritesActivity);

		shadowOf(dashboard).clickMenuItem(R.id.menu_settings);
		// peek leaves the intent queued so that follow below can still open it; from the
		// dashboard, the settings intent carries this flag as true.
		Intent settings = shadowOf(dashboard).peekNextStartedActivityForResult().intent;
		assertTrue(settings.getBooleanExtra("allow_releases_display_order_change_entry", false));
		assertTrue(Screens.follow(dashboard) instanceof PreferencesActivity);

		shadowOf(dashboard).clickMenuItem(R.id.menu_about);
		assertTrue(Screens.follow(dashboard) instanceof AboutActivity);
	}

}
