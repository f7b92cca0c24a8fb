package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for lib_zxing's CaptureActivity (com.uuzuche.lib_zxing), written from this app's
 * callers: the camera scanner is a device this host lacks, so the code's text is pasted or typed
 * and "确定" returns it as the scan result (RESULT_OK, extra "qr_scan_result"); back cancels.
 */
public class CaptureActivity extends Activity {

    private EditText edit_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        edit_result = new EditText(this);
        edit_result.setHint("粘贴或输入二维码内容");
        layout.addView(edit_result);
        Button btn_sure = new Button(this);
        btn_sure.setText("确定");
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edit_result.getText().toString().trim();
                // Empty or blank text keeps this screen open with no result; lib_zxing's
                // CaptureActivity instead finishes on its own as soon as the camera decodes a
                // code.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("qr_scan_result", text);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(btn_sure);
        setContentView(layout);
    }
}
