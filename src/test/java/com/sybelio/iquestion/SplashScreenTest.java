/*
 * Checks the splash screen's timing on Robolectric's virtual clock. Back does nothing, and nothing
 * starts during the first 1.9 s. At 2 s the screen opens the QR capture screen and finishes
 * itself.
 */
package com.sybelio.iquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zxing.activity.CaptureActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void opensScanScreenAfterTwoSecondsAndIgnoresBack() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		splash.onBackPressed();
		// The paused main looper runs delayed messages only as idleFor advances its clock, so no
		// real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		// The back press earlier must not have finished the screen.
		assertFalse(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(CaptureActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
