package app.home.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import br.com.teltania.iptv.rapid.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Generates and displays the QR code for device registration in the "New Device" menu.
 */
public final class ActivationQrTask implements Runnable {
    private final VideoFragment controller;
    private final String qrText;

    public ActivationQrTask(VideoFragment controller, String qrText) {
        this.controller = controller;
        this.qrText = qrText;
    }

    @Override
    public void run() {
        // Skips when the menu was closed before the task ran; RemoveMenuTask nulls menuPane.
        if (controller.menuPane != null) {
            ImageView imageView = (ImageView) controller.menuPane.findViewById(R.id.deviceActivationCode);
            // The QR code is requested at the bitmap's size, 200 by 200.
            int width = 200, height = 200;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            QRCodeWriter writer = new QRCodeWriter();
            try {
                BitMatrix bitMatrix = writer.encode(qrText, BarcodeFormat.QR_CODE, width, height);
                // Each matrix cell becomes one black or white pixel.
                for (int i = 0; i < bitMatrix.getWidth(); i++) {
                    for (int j = 0; j < bitMatrix.getHeight(); j++) {
                        bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                    }
                }
            } catch (WriterException ignored) {
                // On failure, the bitmap stays blank
            }
            // The tag keeps the encoded text. ClearActivationCodeTask resets it to null with the
            // image.
            imageView.setTag(qrText);
            imageView.setImageBitmap(bitmap);
        }
    }
}
