/*
 * Tests the class QR scan screen by drawing a QR code into a camera frame and feeding it through
 * the shadow camera. A JSON code holding clazzId, uid and token opens the card scanner in class
 * mode with those extras. Any other text shows an error toast, and the skip button opens free
 * mode.
 */
package com.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sybelio.iquestion.BlockCodeScannerActivity;
import com.sybelio.iquestion.Frames;
import com.sybelio.iquestion.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	private static byte[] qrFrame(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		byte[] gray = new byte[Frames.WIDTH * Frames.HEIGHT];
		Arrays.fill(gray, (byte) 255);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				if (matrix.get(x, y)) {
					// The 300x300 code is drawn black at offset (170, 90), which centres it in the
					// frame: (640-300)/2 = 170 and (480-300)/2 = 90. The index is row times 640
					// plus column, the layout of the luma plane.
					gray[(y + 90) * Frames.WIDTH + x + 170] = 0;
				}
			}
		}
		return Frames.nv21(gray);
	}

	@Test
	public void classCodeOpensScannerInClassMode() throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// The shadow camera calls the preview callback directly, so the started intent can be read
		// straight after.
		Frames.feed(capture,
				qrFrame("{\"clazzId\":\"c1\",\"uid\":\"u2\",\"token\":\"t3\"}"));

		Intent intent = shadowOf(capture).getNextStartedActivity();
		assertEquals(BlockCodeScannerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(BlockCodeScannerActivity.SCANN, intent.getStringExtra("style"));
		assertEquals("c1", intent.getStringExtra("classId"));
		assertEquals("u2", intent.getStringExtra("uid"));
		assertEquals("t3", intent.getStringExtra("token"));
	}

	@Test
	public void otherCodeIsRejected() throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		Frames.feed(capture, qrFrame("hello"));

		// Text that is not JSON fails to parse, shows the toast and starts nothing.
		assertEquals("错误二维码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(capture).getNextStartedActivity());
	}

	@Test
	public void skipOpensFreeMode() {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		capture.findViewById(R.id.btn_cancel_scan).performClick();

		Intent intent = shadowOf(capture).getNextStartedActivity();
		assertEquals(BlockCodeScannerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(BlockCodeScannerActivity.SKIP, intent.getStringExtra("style"));
	}
}
