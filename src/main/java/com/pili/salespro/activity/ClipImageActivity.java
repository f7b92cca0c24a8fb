/*
 * Shows the image from the "file_path" extra inside a ClipImageLayout, down-sampled when it is
 * wider than 1080 px. The confirm button saves the clipped bitmap to "save_path" and finishes with
 * RESULT_OK and no data, so the caller reads the result from that file.
 */
package com.pili.salespro.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.pili.salespro.R;
import com.pili.salespro.custom.ClipImageLayout;
import com.yancy.imageselector.utils.FileUtils;

import java.io.FileInputStream;
import java.io.IOException;

public class ClipImageActivity extends LcsActivity {

    private ClipImageLayout clipImageLayout;
    private TextView right;
    private String Filepath, Savepath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clipimage;
    }

    @Override
    protected void main() {
        super.main();
        initView();
    }

    private void initView() {
        clipImageLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);
        right = (TextView) findViewById(R.id.right);
        right.setText(getResources().getString(R.string.sure));
        Filepath = getIntent().getStringExtra("file_path");
        Savepath = getIntent().getStringExtra("save_path");
        setStatusBar(false, false);
        // A null path gives a null bitmap here.
        clipImageLayout.setImageBitmap(createBitmap(Filepath));
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.saveBitmapFile(clipImageLayout.clip(), Savepath);
                ClipImageActivity.this.setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Decodes twice: first only the bounds to learn the width, then the pixels with a sample size
     * chosen from that width. A missing or unreadable file returns null, because opening the
     * stream throws and the catch falls through.
     */
    private Bitmap createBitmap(String imgpath) {
        if (imgpath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgpath, options);
        int oW = options.outWidth;// 图片宽
        if (oW > 1080) {// 图片宽超过限定数据时进行压缩返回图片
            // Integer division: a width of 3000 gives 2 and about 1500 px, while 2000 gives 1, so
            // anything narrower than 2160 px decodes at full size. The decoder also rounds the
            // sample size down to a power of two, so 3300 gives 3 but decodes as 2.
            options.inSampleSize = oW / 1080;
        } else {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = false;
        options.inPurgeable = true;
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(imgpath);
            return BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
                    options);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fs != null)
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

}
