/*
 * Static helpers for Base64 and Bitmap conversion, saving a picture to the gallery, click
 * throttling and reading a stream into a string. isFastClick shares one static timestamp across
 * every caller in the process.
 */
package com.pili.salespro.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {

    /**
     * Time of the last click isFastClick let through. It starts at 0, so the first click always
     * passes.
     */
    private static long lastClickTime;

    /**
     * Decodes a Base64 image; a "data:image/...;base64," prefix is skipped.
     */
    public static Bitmap base64ToBitmap(String base64) {
        // indexOf gives -1 when there is no comma, so +1 starts at 0 and the whole string is
        // decoded.
        byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so quality 100 has no effect. compress must run before recycle, because
        // a recycled bitmap can't be read.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    public static String buildTransaction(String type) {
        // The type followed by the current millisecond count, so two calls in the same millisecond
        // give the same text.
        return type + System.currentTimeMillis();
    }

    /**
     * True when the click may go on: false for a repeat within 1 s of the last allowed one.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // For example, with the last mark at 5000 and now at 5600, 600 < 1000 gives false and the
        // mark stays. At 6000 the click passes and becomes the new mark.
        if (now - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * True for a section letter A-Z.
     */
    public static boolean isWell(String s) {
        return s != null && s.matches("[A-Z]");
    }

    /**
     * Saves the picture as a PNG in the public Pictures folder and tells the media scanner.
     */
    public static void saveImage(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "salespro_" + System.currentTimeMillis() + ".png");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only after a successful write. The scan makes the new file appear in gallery
        // apps.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show();
    }

    public static String toString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Reads 4 KB at a time until -1 and closes the stream itself. It then decodes all bytes as
        // UTF-8 at once, so a multi-byte character split across reads stays whole.
        return out.toString("UTF-8");
    }
}
