package com.sybelio.iquestion;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import java.util.Arrays;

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
		byte[] frame = Arrays.copyOf(gray, WIDTH * HEIGHT * 3 / 2);
		Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
		return frame;
	}

	/**
	 * Hands one preview frame to the camera that the screen or view holds in mCamera.
	 */
	public static void feed(Object cameraHolder, byte[] frame) {
		Camera camera = ReflectionHelpers.getField(cameraHolder, "mCamera");
		shadowOf(camera).invokePreviewCallback(frame);
	}
}
