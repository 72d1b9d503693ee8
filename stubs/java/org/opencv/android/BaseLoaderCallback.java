/*
 * Stand-in for OpenCV's Android bridge (BaseLoaderCallback): a failed OpenCV load is logged and
 * ends the activity that asked for it.
 */
package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
	private static final String TAG = "OpenCVLoader";
	protected Context mAppContext;

	public BaseLoaderCallback(Context context) {
		mAppContext = context;
	}

	@Override
	public void onManagerConnected(int status) {
		// On failure OpenCV's callback shows an error dialog and finishes only from its button,
		// while this stub logs and finishes at once.
		if (status != SUCCESS) {
			Log.e(TAG, "OpenCV loading failed, status " + status);
			if (mAppContext instanceof Activity) {
				((Activity) mAppContext).finish();
			}
		}
	}
}
