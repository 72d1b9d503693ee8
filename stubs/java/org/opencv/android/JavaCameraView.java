/*
 * Stand-in for OpenCV's Android bridge (JavaCameraView): reads NV21 preview frames from
 * android.hardware.Camera and hands them on as RGBA and gray Mats.
 */
package org.opencv.android;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class JavaCameraView extends CameraBridgeViewBase implements Camera.PreviewCallback {
	private static final String TAG = "JavaCameraView";

	private Camera mCamera;
	private int mCurrentZoom;
	private Mat mYuv;
	private Mat mRgba;
	private Mat mGray;

	private final CvCameraViewFrame mFrame = new CvCameraViewFrame() {
		@Override
		public Mat rgba() {
			Imgproc.cvtColor(mYuv, mRgba, Imgproc.COLOR_YUV2RGBA_NV21, 4);
			return mRgba;
		}

		@Override
		public Mat gray() {
			return mGray;
		}
	};

	public JavaCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentZoom(int zoom) {
		mCurrentZoom = zoom;
	}

	public int getCurrentZoom() {
		return mCurrentZoom;
	}

	@Override
	protected boolean connectCamera(int width, int height) {
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "Camera could not be opened", e);
		}
		if (mCamera == null) {
			return false;
		}
		Camera.Parameters params = mCamera.getParameters();
		if (params.isZoomSupported()) {
			params.setZoom(Math.min(mCurrentZoom, params.getMaxZoom()));
		}
		Camera.Size best = null;
		for (Camera.Size size : params.getSupportedPreviewSizes()) {
			if (size.width <= width && size.height <= height
					&& (best == null || size.width * size.height > best.width * best.height)) {
				best = size;
			}
		}
		if (best != null) {
			params.setPreviewSize(best.width, best.height);
		}
		mCamera.setParameters(params);
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		mFrameWidth = size.width;
		mFrameHeight = size.height;
		mYuv = new Mat(mFrameHeight + mFrameHeight / 2, mFrameWidth, CvType.CV_8UC1);
		mRgba = new Mat();
		mGray = mYuv.submat(0, mFrameHeight, 0, mFrameWidth);
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
		return true;
	}

	@Override
	protected void disconnectCamera() {
		mCamera.stopPreview();
		mCamera.setPreviewCallback(null);
		mCamera.release();
		mCamera = null;
		mGray.release();
		mRgba.release();
		mYuv.release();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		mYuv.put(0, 0, data);
		// The frame is delivered on the preview callback itself, before it returns, while OpenCV's
		// view hands frames to its own worker thread.
		deliverFrame(mFrame);
	}
}
