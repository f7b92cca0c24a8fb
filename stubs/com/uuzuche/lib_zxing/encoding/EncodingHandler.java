package com.uuzuche.lib_zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for lib_zxing's EncodingHandler (com.uuzuche.lib_zxing), written from this app's
 * callers: draws a QR code with zxing core, optionally with a logo in its middle.
 */
public class EncodingHandler {

    public static Bitmap createQRCode(String content, int widthAndHeight) throws WriterException {
        return draw(content, widthAndHeight, widthAndHeight, ErrorCorrectionLevel.L);
    }

    /** The logo covers a fifth of the width; high error correction keeps the code readable. Null on failure. */
    public static Bitmap createQRCode(String content, int width, int height, Bitmap logo) {
        try {
            Bitmap bitmap = draw(content, width, height, ErrorCorrectionLevel.H);
            if (logo != null) {
                int size = Math.min(width, height) / 5;
                int left = (width - size) / 2;
                int top = (height - size) / 2;
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap draw(String content, int width, int height, ErrorCorrectionLevel level)
            throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
