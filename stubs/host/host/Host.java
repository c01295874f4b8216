// The host's side (tests and the start): what a device and the network give the app, Robolectric
// gives here. It lets the screen's frames come with the clock, starts the shop stand-in, lets bindService reach NDTPlaybackService, and tells
// Robolectric's media player how long each preview of the catalogue plays; it answers the app's
// check for text-to-speech voices.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import nl.velrevan.android.ndt.demo.NDTPlaybackService;

public class Host {

	/** How long each preview plays, in milliseconds. */
	public static final int PREVIEW_MILLIS = 30000;

	/**
	 * Answers the app's check for text-to-speech voice data and starts the engine, as a device that
	 * has a US voice does.
	 */
	public static void answerTextToSpeechCheck(Activity activity) {
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null;)
			if (TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(started.intent.getAction()))
				shadowOf(activity).receiveResult(started.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		// The engine is ready for the app's TextToSpeech.
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (engine != null)
			shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	public static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void prepare() throws Exception {
		ShopStandIn.start();
		// Frames come as the clock moves, as on a device, so the app's endless animations end a frame.
		ShadowChoreographer.setPaused(true);
		Application app = RuntimeEnvironment.getApplication();
		NDTPlaybackService service = Robolectric.setupService(NDTPlaybackService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NDTPlaybackService.class),
				service.onBind(new Intent(app, NDTPlaybackService.class)));
		for (String url : ShopStandIn.previewUrls())
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(PREVIEW_MILLIS, 10));
	}

}
