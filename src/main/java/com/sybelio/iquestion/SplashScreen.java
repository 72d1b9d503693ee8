/*
 * Shows the splash layout for two seconds, then opens CaptureActivity. The delay runs on a Handler
 * built in onCreate, so run executes on the main thread.
 */
package com.sybelio.iquestion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zxing.activity.CaptureActivity;

public class SplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aplashscreen);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(SplashScreen.this,
						CaptureActivity.class);
				startActivity(intent);
				// Finishing here keeps the splash off the back stack, so Back from the scanner
				// does not return to it, and back presses during the delay are ignored.
				SplashScreen.this.finish();
			}

		}, 2000);
	}

	@Override
	public void onBackPressed() {
		// do nothing
	}

}
