/*
 * Plays track previews on the release details screen and checks what the user sees and what other
 * apps are asked to do. play browses from the dashboard to a genre, period, release and track, and
 * stores the opened screen and its TrackDetailsFragment in the fields screen and details. Every
 * later helper and assert reads those fields. playing follows each action that starts a track, so
 * the text-to-speech check is answered and the preview begins. field reads private members by
 * reflection to reach the fragment's controller and playback service, and contextItem drives
 * context menus on list rows or the details view.
 */
package nl.velrevan.android.ndt.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import host.Host;
import nl.velrevan.android.ndt.demo.database.NDTDbAdapter;
import nl.velrevan.android.ndt.demo.favorites.FavoriteData;
import nl.velrevan.android.ndt.demo.util.MyCompleteMediaController;
import nl.velrevan.android.ndt.demo.xml.track.Track;

/** A track's details: its preview plays, next and previous, favourites, share, cart. */
@RunWith(RobolectricTestRunner.class)
public class TrackDetailsTest {

	/**
	 * Both fields are set by play and stay null until it runs, so every helper that reads them
	 * must be called after play.
	 */
	private ReleasesTracksDetailsActivity screen;
	private TrackDetailsFragment details;

	@Before
	public void prepare() throws Exception {
		Host.prepare();
	}

	/** Browses to the genre's releases in the period and plays the track of the release. */
	private void play(String genre, int period, int release, int track) throws Exception {
		GenresListViewActivity genres = BrowseTest.openFromDashboard(R.id.browse);
		((Spinner) genres.findViewById(R.id.period)).setSelection(period);
		Screens.idle();
		screen = BrowseTest.openGenre(genres, genre);
		// Releases and then tracks are clicked by zero-based position in their fragments' lists.
		BrowseTest.click(BrowseTest.list(screen, R.id.releases_frag), release);
		BrowseTest.click(BrowseTest.list(screen, R.id.tracks_frag), track);
		// The details fragment is fetched by its id from the same screen once a track has been
		// chosen.
		details = (TrackDetailsFragment) screen.getFragmentManager().findFragmentById(R.id.trackdetails_frag);
		playing();
	}

	/** Lets the track that is about to play start. */
	private void playing() {
		// Answers the screen's pending text-to-speech check, then settles, so the chosen preview
		// starts before any assert.
		Host.answerTextToSpeechCheck(screen);
		Screens.settle();
	}

	private String text(int id) {
		// Looks the id up inside the fragment's own view only.
		return ((TextView) details.getView().findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the owner's exact class, so a field inherited from a
		// superclass is not found. setAccessible lets private fields be read. The unchecked cast
		// takes the caller's variable type, and a mismatch fails with ClassCastException at the
		// assignment.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	private View controllerButton(String name) throws Exception {
		MyCompleteMediaController controller = field(details, "controller");
		// The controller's buttons carry framework ids ("next", "prev", "pause"), so they are
		// looked up by name in the "android" package. An unknown name finds no view, and the
		// assert then names it.
		View button = controller.findViewById(screen.getResources().getIdentifier(name, "id", "android"));
		assertNotNull(name, button);
		return button;
	}

	@Test
	public void previewPlaysAnnouncedAndMarkedListenedTo() throws Exception {
		play("Techno", 0, 0, 0);
		// The first Techno release of period 0 holds two tracks, which the next test walks
		// through.
		assertEquals("Playing track 1 of 2", text(R.id.flashingStatus));
		assertEquals("Concrete Pulse", text(R.id.title));
		NDTPlaybackService player = field(details, "playerService");
		assertTrue(player.isPlaying());
		// The spoken text is compared in full, including the spacing around the comma before the
		// mix name.
		assertEquals("[Now playing Concrete Pulse by Kaspar Wendt ,  Original Mix]",
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().toString());
		assertEquals(View.VISIBLE, details.getView().findViewById(R.id.listenedTo).getVisibility());
		// While a preview plays, the service runs in the foreground with a notification.
		assertNotNull(shadowOf(player).getLastForegroundNotification());
	}

	@Test
	public void nextAndPreviousMoveThroughTheTracksUntilTheLastOne() throws Exception {
		play("Techno", 0, 0, 0);
		controllerButton("next").performClick();
		playing();
		assertEquals("Rivet", text(R.id.title));
		assertEquals("Playing track 2 of 2", text(R.id.flashingStatus));

		controllerButton("prev").performClick();
		playing();
		assertEquals("Concrete Pulse", text(R.id.title));

		// From the first track, two nexts reach the second and then go past it. With no further
		// release to move to, the status shows the last-track message.
		controllerButton("next").performClick();
		playing();
		controllerButton("next").performClick();
		playing();
		assertEquals(screen.getString(R.string.playedLastTrackOfLastReleaseBrowse), text(R.id.flashingStatus));
	}

	@Test
	public void afterTheLastTrackOfAReleaseTheNextReleasePlays() throws Exception {
		// Position 2 is the last track of release 0, so next moves on to release 1 instead of
		// wrapping round.
		play("Deep House", 6, 0, 2);
		assertEquals("Low Tide", text(R.id.title));
		controllerButton("next").performClick();
		playing();
		assertEquals("Velvet Rooms", text(R.id.title));
		assertEquals("Release: Velvet Rooms", text(R.id.release));
	}

	@Test
	public void onlyFirstTrackSkipsToTheNextRelease() throws Exception {
		// Stored with commit before play, so the setting is in place when the screen reads it.
		// With it set, next from the first track jumps to the next release instead of track 2.
		PreferenceManager.getDefaultSharedPreferences(Host.context()).edit().putBoolean("ONLY_FIRST_TRACK_PREF", true).commit();
		play("Deep House", 6, 0, 0);
		controllerButton("next").performClick();
		playing();
		assertEquals("Release: Velvet Rooms", text(R.id.release));
	}

	@Test
	public void aPreviewThatEndsStartsTheNextTrack() throws Exception {
		play("Techno", 0, 0, 0);
		// Advances the main looper by the preview length, so the preview ends and its completion
		// starts the next track.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.PREVIEW_MILLIS));
		playing();
		assertEquals("Rivet", text(R.id.title));
	}

	private static Gesture stroke(float fromX, float fromY, float toX, float toY) {
		ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
		for (int i = 0; i < 20; i++)
			points.add(new GesturePoint(fromX + (toX - fromX) * i / 19, fromY + (toY - fromY) * i / 19 + (i % 2), i * 10));
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		return gesture;
	}

	@Test
	public void strokesToTheRightAndLeftPlayTheNextAndPreviousTrack() throws Exception {
		play("Techno", 0, 0, 0);
		// A left-to-right stroke plays the next track, and right-to-left plays the previous one.
		details.onGesturePerformed(null, stroke(10, 300, 400, 300));
		playing();
		assertEquals("Rivet", text(R.id.title));
		details.onGesturePerformed(null, stroke(400, 300, 10, 300));
		playing();
		assertEquals("Concrete Pulse", text(R.id.title));
	}

	@Test
	public void aPreviewOfOneSecondOrLessIsNotPlayed() throws Exception {
		// Registers this preview URL with a duration of 1000 ms and a 10 ms preparation delay, so
		// the second track's preview lasts exactly one second.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://mp3.juno.co.uk/MP3/SF1000201-02-01-02.mp3"),
				new ShadowMediaPlayer.MediaInfo(1000, 10));
		play("Techno", 0, 0, 1);
		// Pause is pressed twice, once to pause and once to play again, before the error status
		// and toast are expected.
		controllerButton("pause").performClick();
		Screens.idle();
		controllerButton("pause").performClick();
		Screens.idle();
		assertEquals(screen.getString(R.string.errorPlayingTrack), text(R.id.flashingStatus));
		assertEquals(screen.getString(R.string.errorPlayingTrackTextToast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePlayerIsNotQueriedWhileANewPreviewPreparesNorAfterAnError() throws Exception {
		play("Techno", 0, 0, 0);
		NDTPlaybackService player = field(details, "playerService");
		MediaPlayer mediaPlayer = field(player, "mediaPlayer");
		// A device's player throws when asked in a state that does not allow it.
		shadowOf(mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		controllerButton("pause").performClick();
		Screens.idle();
		// Switching to a new preview while the player prepares must make getDuration answer 0
		// without asking the player, which would otherwise trip the ASSERT behaviour set above.
		player.setDataSource("http://mp3.juno.co.uk/MP3/SF1000201-02-01-02.mp3");
		assertEquals(0, player.getDuration());
		playing();
		assertTrue(player.isPlaying());

		// A reported player error stops playback, takes the service out of the foreground and
		// shows the error status.
		shadowOf(mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertFalse(player.isPlaying());
		assertTrue(shadowOf(player).isForegroundStopped());
		assertEquals(screen.getString(R.string.errorPlayingTrack), text(R.id.flashingStatus));
	}

	/** Opens the context menu of the view, as a long press does, and chooses the item. */
	static void contextItem(View view, int title) {
		// A list row gets its menu through its parent list, as a long press on an item does; any
		// other view takes a plain long click.
		if (view.getParent() instanceof AbsListView)
			((AbsListView) view.getParent()).showContextMenuForChild(view);
		else
			view.performLongClick();
		Screens.idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItemAtPosition(i)).getTitle().toString().equals(view.getContext().getString(title))) {
				shadowOf(items).performItemClick(i);
				Screens.idle();
				return;
			}
		throw new AssertionError("no such item in the context menu");
	}

	private boolean inFavorites(String title) {
		// Reads every stored favourite from the app's database helper and matches on track title.
		NDTDbAdapter db = ((NDTApplication) screen.getApplication()).getDbHelper();
		for (FavoriteData favorite : db.getAllFavorites().getFavorites())
			if (favorite.getTrack().getTitle().equals(title))
				return true;
		return false;
	}

	@Test
	public void favouritesAreAddedAndRemovedFromTheTracksListAndTheDetails() throws Exception {
		play("Techno", 0, 0, 0);
		ListView tracks = BrowseTest.list(screen, R.id.tracks_frag);
		// getChildAt(1) is the second row on screen, which is the second track only while the list
		// sits at its top.
		View rivet = tracks.getChildAt(1);
		contextItem(rivet, R.string.menuAddToFavorites);
		assertTrue(inFavorites("Rivet"));
		assertEquals(View.VISIBLE, rivet.findViewById(R.id.inFavorites).getVisibility());
		assertEquals(screen.getString(R.string.savedFavorite), ShadowToast.getTextOfLatestToast());
		contextItem(rivet, R.string.menuRemoveFromFavorites);
		assertFalse(inFavorites("Rivet"));
		assertEquals(View.GONE, rivet.findViewById(R.id.inFavorites).getVisibility());

		// The details view offers the same add and remove items as a row, with its own
		// in-favourites marker.
		contextItem(details.getView(), R.string.menuAddToFavorites);
		assertTrue(inFavorites("Concrete Pulse"));
		assertEquals(View.VISIBLE, details.getView().findViewById(R.id.inFavorites).getVisibility());
		contextItem(details.getView(), R.string.menuRemoveFromFavorites);
		assertFalse(inFavorites("Concrete Pulse"));
		assertEquals(View.GONE, details.getView().findViewById(R.id.inFavorites).getVisibility());
	}

	@Test
	public void shareCartAndPlayingViaAnotherAppFireTheirIntents() throws Exception {
		play("Techno", 0, 0, 0);
		contextItem(BrowseTest.list(screen, R.id.tracks_frag).getChildAt(1), R.string.contextMenuShareThis);
		// Sharing starts a chooser, so the SEND intent is taken out of EXTRA_INTENT.
		Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Kaspar Wendt - Rivet (Original Mix) found with NDT: http://junodownload.com/products/1000201-02-2.htm",
				share.getStringExtra(Intent.EXTRA_TEXT));

		contextItem(details.getView(), R.string.contextMenuShareThis);
		share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Kaspar Wendt - Concrete Pulse (Original Mix)"));

		// Playing via another app sends a media search whose query is the artist and title joined
		// by a space.
		contextItem(details.getView(), R.string.contextMenuPlayViaOtherService);
		Intent other = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, other.getAction());
		assertEquals("Kaspar Wendt Concrete Pulse", other.getStringExtra(SearchManager.QUERY));

		details.getView().findViewById(R.id.button_add_to_cart).performClick();
		Intent cart = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, cart.getAction());
		// The cart opens the playing track's product page, whose address differs from Rivet's
		// share link only in its last number.
		assertEquals("http://junodownload.com/products/1000201-02-1.htm", cart.getDataString());
		details.getView().findViewById(R.id.button_view_cart).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	public void aShareTextThatWouldBeTooLongDropsTheTitle() throws Exception {
		Track track = new Track();
		// The logo resource id is set to the value the share text expects; the title is made far
		// too long.
		track.setLogoResourceId(2);
		track.setArtistName("Kaspar Wendt");
		track.setTitle("Concrete Pulse, the never ending twelve inch extended remix edition with all bonus beats included");
		track.setVersion("Original Mix");
		// Any activity serves as the context, so a SearchActivity is set up only to provide one.
		String message = ReleasesTracksDetailsActivity.constructPrefilledMessage(Robolectric.setupActivity(SearchActivity.class), track);
		assertTrue(message, message.startsWith("Listening to Kaspar Wendt found with NDT: http://junodownload.com/products/"));
		// When the full text would pass 140 characters, title and mix are dropped while the artist
		// and link stay, and the result fits within 140.
		assertTrue(message.length() <= 140);
	}

}
