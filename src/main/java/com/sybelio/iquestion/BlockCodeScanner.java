/*
 * Wraps a native scanner held through a long handle. The constructor creates it, process hands it
 * RGBA frames, getOptionsList passes its option array with mMaxCodeCount to Utils.doCopy, reset
 * clears it, and release destroys it. Once release zeroes the handle, the other calls skip native
 * code.
 */
package com.sybelio.iquestion;

import com.sybelio.util.Utils;

import org.opencv.core.Mat;

public class BlockCodeScanner {
	private long mNativeObj = 0;
	private int mMaxCodeCount = 0;

	public BlockCodeScanner() {
		mNativeObj = nativeCreateObject();
	}

	public void process(Mat rgbaImage) {
		if(mNativeObj != 0)
		{
			// Only the Mat's native address crosses into native code, so rgbaImage must not be
			// released until this returns.
			nativeProcess(mNativeObj, rgbaImage.getNativeObjAddr());
		}
	}
	
	public int getMaxCodeCount()
	{
		return mMaxCodeCount;
	}
	
	public void setMaxCodeCount(int maxCodeCount)
	{
		this.mMaxCodeCount = maxCodeCount;
	}

	public int[] getOptionsList() {
		// Null after release; mMaxCodeCount stays 0 until setMaxCodeCount.
		return mNativeObj != 0 ? Utils.doCopy(nativeGetOptionList(mNativeObj), mMaxCodeCount) : null;
	}

	public void reset() {
		if(mNativeObj != 0)
		{
			nativeReset(mNativeObj);
		}
	}

	public void release() {
		nativeDestroyObject(mNativeObj);
		mNativeObj = 0;
	}

	private static native long nativeCreateObject();

	private static native void nativeDestroyObject(long thiz);

	private static native void nativeProcess(long thiz, long matAddrRgba);

	private static native int[] nativeGetOptionList(long thiz);
	

	private static native void nativeReset(long thiz);

}
