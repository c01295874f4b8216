package nl.velrevan.android.ndt.demo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Moves through the app as a user does: the screen an activity started next is opened. */
class Screens {

	/** Opens the screen that the activity started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) throws Exception {
		// getNextStartedActivity takes the intent off the queue, so each call opens a different
		// screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		// The cast is unchecked: a wrong T fails with ClassCastException at the caller.
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return open(screen, intent);
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		settle();
		return controller.get();
	}

	/** Lets the screen take a few frames, so that what was posted to it, or clicked on it, runs. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Lets background work, such as a shop request, finish and its results reach the screen. */
	static void settle() {
		// Up to 80 rounds of 100 ms of looper time, with 25 ms of real sleep between them. That is
		// 8 s of looper time and at least 2 s of real time for background threads to finish.
		for (int i = 0; i < 80; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// An interrupt ends the waiting early and skips the final idle.
				return;
			}
		}
		// Runs whatever the last round posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

}
