/*
 * Stand-in for OpenCV's Android bridge (OpenCVLoader), which no registry serves with the members
 * this app calls: initDebug loads the OpenCV Java natives that the machine has.
 */
package org.opencv.android;

import org.opencv.core.Core;

/**
 * Unlike OpenCV's OpenCVLoader, this stub offers no initAsync.
 */
public class OpenCVLoader {

	/**
	 * Loads OpenCV's Java natives and says whether that worked.
	 */
	public static boolean initDebug() {
		try {
			System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
			return true;
		} catch (UnsatisfiedLinkError e) {
			return false;
		}
	}
}
