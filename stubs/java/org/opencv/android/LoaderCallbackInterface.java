/*
 * Stand-in for OpenCV's Android bridge (LoaderCallbackInterface): the status an OpenCV load reports.
 */
package org.opencv.android;

/**
 * Only SUCCESS and onManagerConnected; OpenCV's interface also defines failure codes and
 * onPackageInstall.
 */
public interface LoaderCallbackInterface {
	int SUCCESS = 0;

	void onManagerConnected(int status);
}
