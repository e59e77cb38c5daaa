/*
 * Full-screen ZXing camera view that hands the first decoded text to MainActivity, then finishes.
 * The camera runs only between onResume and onPause.
 */
package br.com.teltania.oletv;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler
{
	public ZXingScannerView scannerView;

	@Override public void onBackPressed() {
		finish();
		// Back opens MainActivity rather than returning to whatever screen lies below.
		final Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	@Override public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scannerView = new ZXingScannerView(this);
		setContentView(scannerView);
	}
	@Override public void onPause() {
		super.onPause();
		scannerView.stopCamera();
	}
	@Override public void onResume() {
		super.onResume();
		// The handler is set before the camera starts so a decode can reach handleResult.
		scannerView.setResultHandler(this);
		scannerView.startCamera();
	}
	/**
	 * A scanned code is an activation hash: MainActivity (singleTask) gets it in onNewIntent.
	 */
	@Override public void handleResult(final Result result) {
		final Intent intent = new Intent(this, MainActivity.class);
		// The decoded text travels under the key activationHash.
		intent.putExtra("activationHash", result.getText());
		startActivity(intent);
		finish();
	}
}
