/*
 * Stand-in for OpenCV's Android bridge (CameraBridgeViewBase): a SurfaceView that hands camera
 * frames to a listener as OpenCV Mats. The camera is a device; JavaCameraView drives it. Frames
 * are not drawn back onto the surface.
 */
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.opencv.core.Mat;

public abstract class CameraBridgeViewBase extends SurfaceView {

	public interface CvCameraViewFrame {
		Mat rgba();

		Mat gray();
	}

	public interface CvCameraViewListener2 {
		void onCameraViewStarted(int width, int height);

		void onCameraViewStopped();

		Mat onCameraFrame(CvCameraViewFrame inputFrame);
	}

	protected CvCameraViewListener2 mListener;
	protected int mMaxWidth = Integer.MAX_VALUE;
	protected int mMaxHeight = Integer.MAX_VALUE;
	protected int mFrameWidth;
	protected int mFrameHeight;
	private boolean mEnabled;

	public CameraBridgeViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCvCameraViewListener(CvCameraViewListener2 listener) {
		mListener = listener;
	}

	/**
	 * The FPS meter is drawn on the camera surface, which nothing renders here.
	 */
	public void enableFpsMeter() {
	}

	public void setMaxFrameSize(int maxWidth, int maxHeight) {
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
	}

	public void enableView() {
		if (mEnabled) {
			return;
		}
		// This stub connects at once, while OpenCV's view connects only when its surface exists
		// and the view is visible.
		mEnabled = connectCamera(mMaxWidth, mMaxHeight);
		if (mEnabled && mListener != null) {
			mListener.onCameraViewStarted(mFrameWidth, mFrameHeight);
		}
	}

	public void disableView() {
		if (!mEnabled) {
			return;
		}
		mEnabled = false;
		disconnectCamera();
		if (mListener != null) {
			mListener.onCameraViewStopped();
		}
	}

	protected void deliverFrame(CvCameraViewFrame frame) {
		if (mListener != null) {
			mListener.onCameraFrame(frame);
		}
	}

	/**
	 * Opens the camera with a preview no larger than width x height and sets mFrameWidth and
	 * mFrameHeight; false when no camera could be opened.
	 */
	protected abstract boolean connectCamera(int width, int height);

	protected abstract void disconnectCamera();
}
