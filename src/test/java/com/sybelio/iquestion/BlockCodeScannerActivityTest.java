/*
 * Robolectric tests of the answer-card scanner in free (SKIP) mode. Each test starts the activity
 * through ScannerTest, feeds it synthetic ArUco card frames through Frames, and lets one 200 ms
 * poll update the screen. It then checks the per-answer counts, bar heights, list cells and the
 * reset, clear, back and zoom behaviour. A card is given as {marker id, quarter turns}, and its
 * turn count is its answer.
 */
package com.sybelio.iquestion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.JavaCameraView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Card scanning in free mode, as the scan screen's skip button starts it. */
@RunWith(RobolectricTestRunner.class)
public class BlockCodeScannerActivityTest extends ScannerTest {
	private BlockCodeScannerActivity start() {
		return start(new Intent().putExtra("style", BlockCodeScannerActivity.SKIP));
	}

	@Test
	public void cardsAreCountedPerAnswer() throws Exception {
		BlockCodeScannerActivity scanner = start();
		Frames.show(scanner, Frames.cards(new int[] { 0, 0 }, new int[] { 1, 1 }, new int[] { 2, 1 },
				new int[] { 3, 3 }));
		// Turns 0, 1, 1 and 3 give one A, two B, no C and one D, hence 1201 out of a total of 4.
		assertEquals("1201/4", counts(scanner));

		int min = ReflectionHelpers.getField(scanner, "mViewMinHeight");
		int range = (Integer) ReflectionHelpers.getField(scanner, "mViewMaxHeight") - min;
		assertTrue(range > 0);
		int[] bars = new int[4];
		int[] ids = { R.id.view_a, R.id.view_b, R.id.view_c, R.id.view_d };
		for (int i = 0; i < 4; i++) {
			bars[i] = scanner.findViewById(ids[i]).getLayoutParams().height;
		}
		// Each bar is min plus range times that answer's share of the total, with integer
		// division. B has 2 of 4 cards, so its bar is min + 2*range/4, and C, with none, stays at
		// min.
		assertArrayEquals(new int[] { min + range / 4, min + 2 * range / 4, min, min + range / 4 }, bars);

		// In free mode every scanned card gets its own cell, numbered as its marker id plus one,
		// followed by its answer.
		assertEquals(List.of("# 1  A", "# 2  B", "# 3  B", "# 4  D"), cells(scanner));

		// Card 1 turned to C.
		Frames.show(scanner, Frames.cards(new int[] { 0, 2 }));
		// A later frame replaces marker 0's answer instead of adding a card. A drops to 0 and C
		// rises to 1, while the total stays at 4.
		assertEquals("0211/4", counts(scanner));
	}

	@Test
	public void resetAndClear() throws Exception {
		BlockCodeScannerActivity scanner = start();
		Frames.show(scanner, Frames.cards(new int[] { 5, 0 }));
		scanner.findViewById(R.id.btn_reset).performClick();
		poll();
		// The poll lets the screen redraw after the reset click, which must leave every count and
		// the total at zero.
		assertEquals("0000/0", counts(scanner));

		Frames.show(scanner, Frames.cards(new int[] { 5, 0 }));
		assertEquals("1000/1", counts(scanner));
		scanner.findViewById(R.id.btn_clear).performClick();
		// With cards scanned, clear first shows a confirmation dialog, and the counts empty only
		// after its positive button is pressed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.custom_alert_dialog_positive_button).performClick();
		poll();
		assertEquals("0000/0", counts(scanner));

		scanner.findViewById(R.id.btn_clear).performClick();
		// With nothing left to clear, pressing clear gives this toast.
		assertEquals("已清除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backSkipResetsAndBackCloses() throws Exception {
		BlockCodeScannerActivity scanner = start();
		Frames.show(scanner, Frames.cards(new int[] { 7, 1 }));
		BlockCodeScanner cards = ReflectionHelpers.getField(scanner, "mBlockCodeScanner");
		scanner.findViewById(R.id.btn_back_skip).performClick();
		assertTrue(scanner.isFinishing());
		// Back-skip finishes the screen and also leaves every entry of the scanner's options list
		// at -1.
		assertTrue(Arrays.stream(cards.getOptionsList()).allMatch(option -> option == -1));

		BlockCodeScannerActivity empty = start();
		empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A screen with nothing scanned finishes on the back key itself, with no dialog to
		// confirm.
		assertTrue(empty.isFinishing());
	}

	@Test
	public void backDialogSubmitWithoutClass() throws Exception {
		BlockCodeScannerActivity scanner = start();
		Frames.show(scanner, Frames.cards(new int[] { 2, 0 }));
		scanner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_positive_button).performClick();
		// With a card scanned, back offers to submit. In free mode no class was ever loaded, so
		// confirming only shows this failure toast.
		assertEquals("获取班级信息失败，无法提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void zoomKeptAndShortcutSentOnce() {
		BlockCodeScannerActivity first = start();
		((JavaCameraView) first.findViewById(R.id.fd_activity_surface_view)).setCurrentZoom(3);
		destroy(first);

		BlockCodeScannerActivity second = start();
		// The zoom set on the first screen's camera view outlives its activity and is applied to
		// the next scanner's view.
		assertEquals(3, ((JavaCameraView) second.findViewById(R.id.fd_activity_surface_view)).getCurrentZoom());
		// Two starts send the launcher's install-shortcut broadcast only once, so a later start
		// must not send it again.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
	}
}
