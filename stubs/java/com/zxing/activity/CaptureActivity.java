/*
 * Stand-in for the class-QR scan screen (a ZXing capture activity): reads QR codes from the
 * camera preview with ZXing's QRCodeReader and opens the answer-card scanner for the class the
 * code names.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sybelio.iquestion.BlockCodeScannerActivity;
import com.sybelio.iquestion.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureActivity extends Activity implements Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";

	private Camera mCamera;
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CaptureActivity.this, BlockCodeScannerActivity.class)
						.putExtra("style", BlockCodeScannerActivity.SKIP));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "Camera could not be opened", e);
			return;
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		String text;
		try {
			text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return;
		} finally {
			mReader.reset();
		}
		try {
			JSONObject code = new JSONObject(text);
			Intent intent = new Intent(this, BlockCodeScannerActivity.class)
					.putExtra("style", BlockCodeScannerActivity.SCANN)
					.putExtra("classId", code.getString("clazzId"))
					.putExtra("uid", code.getString("uid"))
					.putExtra("token", code.getString("token"));
			// One class code opens one scanner; scanning starts again when this screen resumes.
			camera.setPreviewCallback(null);
			startActivity(intent);
		} catch (JSONException e) {
			Toast.makeText(this, "错误二维码", Toast.LENGTH_SHORT).show();
		}
	}
}
