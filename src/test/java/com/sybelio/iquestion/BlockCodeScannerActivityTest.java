package com.sybelio.iquestion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.JavaCameraView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Card scanning in free mode, as the scan screen's skip button starts it. */
@RunWith(RobolectricTestRunner.class)
public class BlockCodeScannerActivityTest {
	private final List<ActivityController<BlockCodeScannerActivity>> mStarted = new ArrayList<>();

	private BlockCodeScannerActivity start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlockCodeScannerActivity.class)
				.putExtra("style", BlockCodeScannerActivity.SKIP);
		ActivityController<BlockCodeScannerActivity> controller = Robolectric
				.buildActivity(BlockCodeScannerActivity.class, intent).setup();
		mStarted.add(controller);
		return controller.get();
	}

	@After
	public void destroy() {
		for (ActivityController<BlockCodeScannerActivity> controller : mStarted) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String counts(BlockCodeScannerActivity scanner) {
		return text(scanner, R.id.txta) + text(scanner, R.id.txtb) + text(scanner, R.id.txtc)
				+ text(scanner, R.id.txtd) + "/" + text(scanner, R.id.txt_total);
	}

	private static String text(BlockCodeScannerActivity scanner, int id) {
		return text(scanner.getWindow().getDecorView(), id);
	}

	private static void poll() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void cardsAreCountedPerAnswer() throws Exception {
		BlockCodeScannerActivity scanner = start();
		Frames.show(scanner, Frames.cards(new int[] { 0, 0 }, new int[] { 1, 1 }, new int[] { 2, 1 },
				new int[] { 3, 3 }));
		assertEquals("1201/4", counts(scanner));

		int min = ReflectionHelpers.getField(scanner, "mViewMinHeight");
		int range = (Integer) ReflectionHelpers.getField(scanner, "mViewMaxHeight") - min;
		assertTrue(range > 0);
		int[] bars = new int[4];
		int[] ids = { R.id.view_a, R.id.view_b, R.id.view_c, R.id.view_d };
		for (int i = 0; i < 4; i++) {
			bars[i] = scanner.findViewById(ids[i]).getLayoutParams().height;
		}
		assertArrayEquals(new int[] { min + range / 4, min + 2 * range / 4, min, min + range / 4 }, bars);

		ListView list = scanner.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("# 3  B", text(row, R.id.txt1));
		assertEquals("# 4  D", text(row, R.id.txt2));

		// Card 1 turned to C.
		Frames.show(scanner, Frames.cards(new int[] { 0, 2 }));
		assertEquals("0211/4", counts(scanner));
	}

	@Test
	public void resetAndClear() throws Exception {
		BlockCodeScannerActivity scanner = start();
		Frames.show(scanner, Frames.cards(new int[] { 5, 0 }));
		scanner.findViewById(R.id.btn_reset).performClick();
		poll();
		assertEquals("0000/0", counts(scanner));

		Frames.show(scanner, Frames.cards(new int[] { 5, 0 }));
		assertEquals("1000/1", counts(scanner));
		scanner.findViewById(R.id.btn_clear).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.custom_alert_dialog_positive_button).performClick();
		poll();
		assertEquals("0000/0", counts(scanner));

		scanner.findViewById(R.id.btn_clear).performClick();
		assertEquals("已清除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backSkipResetsAndBackCloses() throws Exception {
		BlockCodeScannerActivity scanner = start();
		Frames.show(scanner, Frames.cards(new int[] { 7, 1 }));
		BlockCodeScanner cards = ReflectionHelpers.getField(scanner, "mBlockCodeScanner");
		scanner.findViewById(R.id.btn_back_skip).performClick();
		assertTrue(scanner.isFinishing());
		assertTrue(Arrays.stream(cards.getOptionsList()).allMatch(option -> option == -1));

		BlockCodeScannerActivity empty = start();
		empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(empty.isFinishing());
	}

	@Test
	public void zoomKeptAndShortcutSentOnce() {
		BlockCodeScannerActivity first = start();
		((JavaCameraView) first.findViewById(R.id.fd_activity_surface_view)).setCurrentZoom(3);
		mStarted.get(0).pause().stop().destroy();

		BlockCodeScannerActivity second = start();
		assertEquals(3, ((JavaCameraView) second.findViewById(R.id.fd_activity_surface_view)).getCurrentZoom());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
	}
}
