package br.com.teltania.oletv;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import barcode.scanner.view.core.BaseScannerView;
import barcode.scanner.view.core.CameraHandler;
import barcode.scanner.view.core.CameraPreviewState;
import barcode.scanner.view.core.CameraStartTask;
import barcode.scanner.view.decode.ScannerView;

import d.b.c.j;

public class ScannerActivity extends j implements ScannerView.ResultHandler
{
	public ScannerView scannerView;

	/**
	 * Back finishes this screen and starts MainActivity.
	 */
	@Override public void onBackPressed() {
		finish();
		final Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	@Override public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scannerView = new ScannerView(this);
		setContentView(scannerView);
	}
	@Override public void onPause() {
		super.onPause();
		final BaseScannerView view = scannerView;
		if (view.cameraWrapper != null) {
			// The preview stops, and its state drops the camera and callback before the camera is
			// released, so nothing uses a released camera.
			view.preview.stopCameraPreview();
			final CameraPreviewState preview = view.preview;
			preview.cameraWrapper = null;
			preview.previewCallback = null;
			// Releasing on pause frees the camera for other apps. onResume opens it again.
			view.cameraWrapper.camera.release();
			view.cameraWrapper = null;
		}
		final HandlerThread handlerThread = view.cameraHandler;
		if (handlerThread != null) {
			// The camera thread is quit and cleared here, and onResume creates a new one.
			handlerThread.quit();
			view.cameraHandler = null;
		}
	}
	@Override public void onResume() {
		super.onResume();
		scannerView.setResultHandler(this);
		final BaseScannerView view = scannerView;
		// first back-facing camera, otherwise the last camera found (-1 if none)
		final int numberOfCameras = Camera.getNumberOfCameras();
		final Camera.CameraInfo info = new Camera.CameraInfo();
		int cameraId = -1;
		for (int id = 0; id < numberOfCameras; id++) {
			Camera.getCameraInfo(id, info);
			cameraId = id;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				break;
			}
		}
		if (view.cameraHandler == null) {
			view.cameraHandler = new CameraHandler(view);
		}
		final CameraHandler cameraHandler = view.cameraHandler;
		// The start task is posted even when cameraId is -1. It runs on the camera handler's
		// looper, off the main thread.
		new Handler(cameraHandler.getLooper()).post(new CameraStartTask(cameraHandler, cameraId));
	}
}
