/*
 * A grid picker over every image in the device's MediaStore, newest first, with an optional camera
 * tile at position 0. Settings and the listener come from static fields set by ImageSelector.open,
 * so that call must come first. In multi-select, taps toggle paths in a selection list capped at
 * maxSize. In single mode, a tap either finishes at once or goes through a centre-crop dialog.
 * Every way of finishing goes through complete, which sets the activity result and calls the
 * listener before closing.
 */
package com.yancy.imageselector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yancy.imageselector.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
    /**
     * Request code for the capture intent, matched in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 100;
    /**
     * Static, so it lives beyond this screen; it is null if the activity starts before
     * ImageSelector.open has run in this process.
     */
    static ImageConfig config;
    static ImageSelector.OnClickListener listener;

    private Context mContext;
    private TextView title_right;
    /**
     * Paths from MediaStore in the query's date order. When the camera tile is shown, adapter
     * positions map onto this list with an offset of one.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Paths picked in multi-select, in tap order; the same list object is passed out as the
     * result.
     */
    private ArrayList<String> selected = new ArrayList<>();
    private ImageAdapter adapter;
    /**
     * Target file of the last camera launch: the camera writes into it and onActivityResult reads
     * it.
     */
    private File tmpFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.imageselector_activity);
        mContext = this;
        // The status bar colour can only be set from Lollipop (API 21) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(config.steepToolBarColor);
        }
        findViewById(R.id.imageselector_title_bar_layout).setBackgroundColor(config.titleBgColor);
        ((TextView) findViewById(R.id.title_text)).setTextColor(config.titleTextColor);
        title_right = (TextView) findViewById(R.id.title_right);
        title_right.setTextColor(config.titleSubmitTextColor);
        // The done button is shown only in multi-select; single mode finishes on the first tap.
        title_right.setVisibility(config.mutiSelect ? View.VISIBLE : View.GONE);
        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping done with nothing selected does nothing.
                if (!selected.isEmpty()) {
                    complete(selected);
                }
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Reads only the file-path column, newest first by date added. If the query returns null,
        // the grid holds at most the camera tile.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only column requested.
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
        adapter = new ImageAdapter();
        GridView image_grid = (GridView) findViewById(R.id.image_grid);
        image_grid.setAdapter(adapter);
        image_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the camera tile is shown, position 0 is the camera, and getItem shifts
                // image positions down by one.
                if (config.showCamera && position == 0) {
                    openCamera();
                } else {
                    select((String) adapter.getItem(position));
                }
            }
        });
        // Sets the initial label, which reads the finish string followed by "(0/9)" with the
        // default limit.
        updateDone();
    }

    /**
     * In single mode the path is handed on at once. In multi mode the tap toggles the path and
     * refuses additions past maxSize. For example, with maxSize 9 and nine already picked, a tenth
     * tap only shows the toast, while tapping a picked image removes it.
     */
    private void select(String path) {
        if (!config.mutiSelect) {
            single(path);
        } else if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= config.maxSize) {
            Toast.makeText(mContext, R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
        }
        // Redraws the grid so the check marks and masks match the selection list.
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        // For example, three picks out of nine show the finish string followed by "(3/9)".
        title_right.setText(getString(R.string.finish) + "(" + selected.size() + "/" + config.maxSize + ")");
    }

    private void single(String path) {
        // Cropping happens only on this path, so only single-select mode ever crops.
        if (config.crop) {
            showCrop(path);
        } else {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            complete(result);
        }
    }

    private void complete(ArrayList<String> result) {
        // The result goes both to setResult under "select_result" and to the static listener, so a
        // caller that uses both receives it twice.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
        if (listener != null) {
            listener.onComplate(result);
        }
        finish();
    }

    /**
     * Starts the system camera writing to a new temp file under config.filePath. If no app handles
     * the capture intent, it shows a toast and stops.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(mContext, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        tmpFile = FileUtils.createTmpFile(config.filePath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, getPackageName() + ".fileprovider", tmpFile);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(tmpFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, and any result that arrives when tmpFile was never set.
        if (requestCode != REQUEST_CAMERA || tmpFile == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            // On a cancelled capture, the temp file is removed if the camera created it.
            tmpFile.delete();
        } else if (config.mutiSelect) {
            // In multi-select the new photo is added to the picks so far, and the whole list is
            // returned at once.
            selected.add(tmpFile.getPath());
            complete(selected);
        } else {
            // In single mode the photo is treated like a grid tap, so it may go through the crop
            // dialog.
            single(tmpFile.getPath());
        }
    }

    /**
     * Shows the cropped bitmap in a full-screen dialog. Cancel only dismisses it and leaves the
     * picker open. Done saves the bitmap as a JPEG to a new temp file and returns that path as the
     * single result.
     */
    private void showCrop(String path) {
        final Bitmap bitmap = crop(path);
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.crop__activity_crop);
        ((ImageView) dialog.findViewById(R.id.crop_image)).setImageBitmap(bitmap);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop goes to a fresh file, so the picked source image is left unchanged.
                String out = FileUtils.createTmpFile(config.filePath).getPath();
                FileUtils.saveBitmapFile(bitmap, out);
                dialog.dismiss();
                ArrayList<String> result = new ArrayList<>();
                result.add(out);
                complete(result);
            }
        });
        dialog.show();
    }

    /** Centre part of the image in aspectX:aspectY, scaled to outputX x outputY. */
    private Bitmap crop(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The decoder rounds inSampleSize down to a power of two. For example, a 4000x3000 image
        // with output 800x800 gives min(5, 3) = 3, so the decoder uses 2 and produces 2000x1500.
        // Taking the minimum keeps both sides at least as large as the output.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / config.outputX, options.outHeight / config.outputY));
        options.inJustDecodeBounds = false;
        Bitmap src = BitmapFactory.decodeFile(path, options);
        int w = src.getWidth();
        // Starts from the full width and derives the height from the aspect ratio. For example,
        // 2000x1500 at aspect 1:1 gives h 2000, which is taller than the image, so h becomes 1500
        // and w becomes 1500.
        int h = w * config.aspectY / config.aspectX;
        if (h > src.getHeight()) {
            h = src.getHeight();
            w = h * config.aspectX / config.aspectY;
        }
        // The offsets centre the window: in the example, (2000-1500)/2 = 250 on x and 0 on y.
        Bitmap part = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        // Scales to exactly outputX by outputY; the image is stretched only if that size does not
        // match aspectX:aspectY.
        return Bitmap.createScaledBitmap(part, config.outputX, config.outputY, true);
    }

    /**
     * Serves two view types, the camera tile and an image cell. Image positions are shifted by one
     * when showCamera is set.
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + (config.showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return images.get(config.showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types stop recycled camera tiles from being reused as image cells, and the
            // reverse.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return config.showCamera && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                // The camera tile shows no data, so a recycled view is returned as it is.
                return convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.imageselector_item_camera, parent, false);
            }
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.imageselector_item_image, parent, false);
            }
            String path = (String) getItem(position);
            // contains is a linear search over the selection, which holds at most maxSize entries.
            boolean checked = selected.contains(path);
            config.imageLoader.displayImage(mContext, path, (ImageView) convertView.findViewById(R.id.photo_image));
            ImageView photo_check = (ImageView) convertView.findViewById(R.id.photo_check);
            // Check marks appear only in multi mode. The mask follows the selection, which is only
            // filled in multi mode.
            photo_check.setVisibility(config.mutiSelect ? View.VISIBLE : View.GONE);
            photo_check.setImageResource(checked ? R.mipmap.imageselector_select_checked : R.mipmap.imageselector_select_uncheck);
            convertView.findViewById(R.id.photo_mask).setVisibility(checked ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
