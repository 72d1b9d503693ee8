/*
 * Builds synthetic camera preview frames and pushes them through Robolectric's shadow camera into
 * the app's screens. cards draws 4x4 ArUco markers, rotated to stand for answers, onto a white
 * 640x480 grey image and wraps it as NV21. show feeds a frame twice, waiting for the scanner's
 * worker between feeds and after the last one. It then lets one main-looper poll put the result on
 * screen.
 */
package com.sybelio.iquestion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import java.util.Arrays;

import org.opencv.aruco.Aruco;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.robolectric.util.ReflectionHelpers;

/**
 * Camera preview frames for the tests: Robolectric's camera previews 640x480 in NV21.
 */
public class Frames {
	public static final int WIDTH = 640;
	public static final int HEIGHT = 480;

	/**
	 * A grey image as NV21: its bytes, then neutral colour.
	 */
	public static byte[] nv21(byte[] gray) {
		// NV21 is a full-size luma plane followed by interleaved chroma at quarter size:
		// 640*480*3/2 = 460800 bytes. A shorter gray array is padded with zeros, and the fill sets
		// all chroma to 128, which means no colour.
		byte[] frame = Arrays.copyOf(gray, WIDTH * HEIGHT * 3 / 2);
		Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
		return frame;
	}

	/**
	 * Hands one preview frame to the camera that the screen or view holds in mCamera.
	 */
	public static void feed(Object cameraHolder, byte[] frame) {
		// The holder must have a field of this exact name holding the opened camera.
		Camera camera = ReflectionHelpers.getField(cameraHolder, "mCamera");
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/**
	 * A frame of answer cards held up: each entry is {marker id, quarter turns clockwise}, and a
	 * card turned k quarters shows answer k (0 is A).
	 */
	public static byte[] cards(int[]... cards) {
		// The image starts all white (255), so the black marker cells stand out.
		Mat frame = new Mat(HEIGHT, WIDTH, CvType.CV_8UC1, new Scalar(255));
		for (int k = 0; k < cards.length; k++) {
			Mat marker = new Mat();
			// Markers come from the predefined 4x4 dictionary of 50 ids, so a card's id must be
			// from 0 to 49, and each marker is drawn 100 pixels square.
			Aruco.drawMarker(Aruco.getPredefinedDictionary(Aruco.DICT_4X4_50), cards[k][0], 100, marker);
			if (cards[k][1] > 0) {
				// Core's rotate codes: 0 is 90 degrees clockwise, 1 is 180, 2 is 90 counter-clockwise.
				Core.rotate(marker, marker, cards[k][1] - 1);
			}
			// Cards tile four to a row on a 150-pixel pitch from (20, 20), so the fifth card (k =
			// 4) lands at (20, 170). A fourth row would start at y 470 and overrun the 480-pixel
			// height, so at most 12 cards fit.
			marker.copyTo(frame.submat(new Rect(20 + k % 4 * 150, 20 + k / 4 * 150, 100, 100)));
		}
		byte[] gray = new byte[WIDTH * HEIGHT];
		frame.get(0, 0, gray);
		return nv21(gray);
	}

	/**
	 * Shows a frame to the scanner's camera, waits until its worker has read it, then lets one
	 * 200 ms poll update the screen.
	 */
	public static void show(Activity scanner, byte[] frame) throws InterruptedException {
		Object camera = scanner.findViewById(R.id.fd_activity_surface_view);
		// Both objects are read by private field name, which ties this helper to those members of
		// the activity.
		Object worker = ReflectionHelpers.getField(scanner, "mDataProcessRunnable");
		// The first frame after the camera starts is only stored.
		for (int i = 0; i < 2; i++) {
			waitForWorker(worker);
			feed(camera, frame);
		}
		// Waiting once more makes sure the second frame has been processed before the poll updates
		// the screen.
		waitForWorker(worker);
		ScannerTest.poll();
	}

	private static void waitForWorker(Object worker) throws InterruptedException {
		// The flag is read from this thread between feeds, and the wait gives up after about 2000
		// checks of 5 ms (about 10 s).
		for (int i = 0; !(Boolean) ReflectionHelpers.getField(worker, "mIsFinish"); i++) {
			if (i > 2000) {
				throw new AssertionError("the scanner's worker did not finish a frame");
			}
			Thread.sleep(5);
		}
	}
}
