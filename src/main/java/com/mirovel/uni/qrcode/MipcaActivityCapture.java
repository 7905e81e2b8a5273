/*
 * The camera follows the activity's lifetime. onResume opens it and registers this object for
 * frames, surfaceCreated attaches it to the SurfaceView and starts the preview, and onPause
 * unregisters it and releases it. onPreviewFrame then handles frames until one decodes.
 */
package com.mirovel.uni.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the camera preview and decodes its frames. On a QR code it finishes with RESULT_OK and the
 * text in the extra "result"; frames without one are skipped.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	Camera _camera = null;

	QRCodeReader _reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		this.setContentView(preview);
	}

	@Override
	protected void onResume() {

		super.onResume();

		// surfaceCreated uses _camera, so this open must happen before the surface is created.
		_camera = Camera.open();
		_camera.setPreviewCallback(this);
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Removing the callback before release stops frames from arriving for a released camera.
		_camera.setPreviewCallback(null);
		_camera.release();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		try {
			_camera.setPreviewDisplay(holder);
			_camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		// The size is read for each frame, so the luminance source matches the preview's actual
		// dimensions.
		Camera.Size size = camera.getParameters().getPreviewSize();

		try {
			// Only the first width*height bytes are read, which is the luminance plane of an NV21
			// frame. The crop is the whole frame, and false means not mirrored. For example, a
			// 640x480 preview reads bytes 0 to 307199.
			String text = _reader.decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
							size.width, size.height, false)))).getText();

			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();

		} catch (ReaderException e) {
			// No code in this frame: wait for the next one.
		}
	}
}
