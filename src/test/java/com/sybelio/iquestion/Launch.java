/*
 * Walks the app's start-up chain as a runnable check. It starts the splash screen with a launcher
 * intent, lets two seconds of main-looper time pass, then keeps building whatever activity the
 * current screen started, printing each class name. It stops when a screen starts nothing during
 * its setup, so it only shows that the chain builds without throwing.
 */
package com.sybelio.iquestion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the phone's launcher would: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws ClassNotFoundException {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(org.robolectric.RuntimeEnvironment.getApplication(), SplashScreen.class);
		Activity screen = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
		System.out.println("Screen: " + screen.getClass().getName());
		// Two seconds is when the splash screen hands off (see SplashScreenTest). Later screens
		// get no looper time, so only the activities they start during setup are followed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(screen).getNextStartedActivity();
		while (next != null) {
			screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			System.out.println("Screen: " + screen.getClass().getName());
			next = shadowOf(screen).getNextStartedActivity();
		}
	}
}
