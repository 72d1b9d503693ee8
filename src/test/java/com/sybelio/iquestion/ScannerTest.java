/*
 * Base for the scanner tests. It starts BlockCodeScannerActivity through Robolectric's full
 * lifecycle with the given extras and remembers every controller, so that each started screen is
 * destroyed after its test. It also offers helpers that advance the main looper by one 200 ms poll
 * and read the counts, list cells and text views the tests check.
 */
package com.sybelio.iquestion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the card scanner as the scan screen does, and destroys each one after its test. */
public abstract class ScannerTest {
	private final List<ActivityController<BlockCodeScannerActivity>> mStarted = new ArrayList<>();

	protected BlockCodeScannerActivity start(Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlockCodeScannerActivity.class)
				.putExtras(extras);
		ActivityController<BlockCodeScannerActivity> controller = Robolectric
				.buildActivity(BlockCodeScannerActivity.class, intent).setup();
		mStarted.add(controller);
		return controller.get();
	}

	protected void destroy(BlockCodeScannerActivity scanner) {
		for (ActivityController<BlockCodeScannerActivity> controller : mStarted) {
			// The isDestroyed check stops destroyAll from tearing down again a screen that a test
			// already destroyed.
			if (controller.get() == scanner && !scanner.isDestroyed()) {
				// The steps run pause, stop, destroy in that order, as when Android leaves the
				// screen.
				controller.pause().stop().destroy();
			}
		}
	}

	@After
	public void destroyAll() {
		for (ActivityController<BlockCodeScannerActivity> controller : mStarted) {
			destroy(controller.get());
		}
	}

	/** Lets one 200 ms poll of the scanner update the screen. */
	protected static void poll() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The text of each list cell shown, in order. */
	protected static List<String> cells(BlockCodeScannerActivity scanner) {
		ListView list = scanner.findViewById(R.id.list);
		List<String> cells = new ArrayList<>();
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			// Each row view is built fresh from the adapter, so the cells reflect the adapter's
			// data even for rows the ListView has not laid out.
			View view = list.getAdapter().getView(row, null, list);
			for (int id : new int[] { R.id.txt1, R.id.txt2 }) {
				TextView cell = view.findViewById(id);
				// Hidden text views are skipped, so a row yields one or two strings.
				if (cell.getVisibility() == View.VISIBLE) {
					cells.add(cell.getText().toString());
				}
			}
		}
		return cells;
	}

	/** The counts A to D, then the total: "1201/4". */
	protected static String counts(Activity scanner) {
		return text(scanner, R.id.txta) + text(scanner, R.id.txtb) + text(scanner, R.id.txtc)
				+ text(scanner, R.id.txtd) + "/" + text(scanner, R.id.txt_total);
	}
}
