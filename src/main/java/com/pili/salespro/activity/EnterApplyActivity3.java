/*
 * Runs a loan application screen: the user picks a manager, photographs both sides of an ID card
 * with the Baidu OCR camera, then submits the name, ID number and manager id to the server.
 * initOCR starts an asynchronous token request whose callback sets the ocr flag, and the card
 * buttons refuse to open the camera until that flag is true. Camera results return through
 * onActivityResult, which passes the shared pic.jpg path to recIDCard; recognising the front fills
 * the name and ID fields that the submit handler later reads. On a 200 reply the order detail
 * opens and both this screen and the product screen close.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.pili.salespro.R;
import com.pili.uiarch.widget.AlphaButton;
import com.lzy.okgo.callback.StringCallback;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;

public class EnterApplyActivity3 extends LcsActivity {

    private RelativeLayout choice_store;
    private RelativeLayout choice_manager;
    private RelativeLayout card_positive;
    private RelativeLayout card_back;
    private TextView store_name;
    private TextView manager_name;
    private AppCompatEditText customer_name;
    private ImageView image_front;
    private ImageView image_back;
    private AppCompatEditText id_card;
    private AlphaButton btn_submission;
    private KProgressHUD hud;
    /**
     * One request code serves both ID card captures; onActivityResult tells front from back by the
     * contentType extra, not by this code.
     */
    private int REQUEST_CODE_CAMERA = 200;
    /**
     * Stays false until the OCR token callback succeeds and is reset on error; initOCR is called
     * only from main, so after an error the card buttons keep showing the wait toast.
     */
    private boolean ocr = false;
    /**
     * Holds the uid returned by ManagerActivity and is sent as windControl; it stays 0 if no
     * manager is picked.
     */
    private int mid = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enter_apply2;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.apply_loan));
        // OCR starts before the views are wired so the token request runs while the user fills in
        // the form; the flag it sets is read only when a card is tapped.
        initOCR();
        initView();
    }

    /**
     * 初始化布局相关控件
     */
    private void initView() {
        choice_store = findViewById(R.id.choice_store);
        choice_manager = findViewById(R.id.choice_manager);
        card_positive = findViewById(R.id.card_positive);
        card_back = findViewById(R.id.card_back);
        store_name = findViewById(R.id.store_name);
        manager_name = findViewById(R.id.manager_name);
        customer_name = findViewById(R.id.customer_name);
        image_front = findViewById(R.id.image_front);
        image_back = findViewById(R.id.image_back);
        id_card = findViewById(R.id.id_card);
        btn_submission = findViewById(R.id.btn_submission);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        setStatusBar(true, true);
        choice_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterApplyActivity3.this, ManagerActivity.class);
                // Request code 100 must match the check in onActivityResult, which also requires
                // result code 20.
                startActivityForResult(intent, 100);
            }
        });

        card_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ocr) {
                    Intent intent = new Intent(EnterApplyActivity3.this, CameraActivity.class);
                    // Front and back both write to the same pic.jpg, so each capture overwrites
                    // the last; the photo is decoded in recIDCard from that file right after
                    // recognition.
                    intent.putExtra("outputFilePath",
                            new File(getFilesDir(), "pic.jpg").getAbsolutePath());
                    // This contentType is read back from the result intent in onActivityResult to
                    // choose the front or back side.
                    intent.putExtra("contentType",
                            "IDCardFront");
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                } else {
                    Toast.makeText(EnterApplyActivity3.this, getResources().getString(R.string.wait), Toast.LENGTH_SHORT).show();
                }
            }
        });

        card_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ocr) {
                    Intent intent = new Intent(EnterApplyActivity3.this, CameraActivity.class);
                    intent.putExtra("outputFilePath",
                            new File(getFilesDir(), "pic.jpg").getAbsolutePath());
                    intent.putExtra("contentType",
                            "IDCardBack");
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                } else {
                    Toast.makeText(EnterApplyActivity3.this, getResources().getString(R.string.wait), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_submission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Fields are read as typed at click time with no checks, so an empty name or
                    // ID is sent as an empty string; productId comes from the launching intent's
                    // pid and defaults to 0.
                    JSONObject object = new JSONObject();
                    object.put("productId", getIntent().getIntExtra("pid", 0));
                    object.put("name", customer_name.getText().toString());
                    object.put("idCard", id_card.getText().toString());
                    object.put("source", 2);
                    object.put("windControl", mid);
                    // The token comes from shared preferences and is an empty string if none was
                    // stored.
                    HttpUtil.saveEnter(object.toString(), SharedPrefrenceUtil.getString(EnterApplyActivity3.this, "user_token", ""), new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // Only codes 200 and 500 are handled; any other code or a reply
                                // that is not JSON shows nothing to the user, and a parse failure
                                // is only printed.
                                if (jsonObject.optInt("code") == 200) {
                                    // The order detail reads the saved order's id.
                                    Intent intent = new Intent(EnterApplyActivity3.this, OrderInfoActivity.class);
                                    intent.putExtra("id", jsonObject.optInt("data"));
                                    startActivity(intent);
                                    // Closes the product screen through its static reference so
                                    // pressing back from the order detail does not return to it.
                                    EnterProductActivity.getActivity.finish();
                                    EnterApplyActivity3.this.finish();
                                } else if (jsonObject.optInt("code") == 500) {
                                    Toast.makeText(EnterApplyActivity3.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 20 on request 100 is accepted; any other result, such as a cancel,
        // leaves manager_name and mid unchanged.
        if (requestCode == 100 && resultCode == 20) {
            if (data != null) {
                manager_name.setText(data.getStringExtra("name"));
                mid = data.getIntExtra("uid", 0);
            }
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            if (data != null) {
                String contentType = data.getStringExtra("contentType");
                // The path is rebuilt from getFilesDir rather than read from the result, so it
                // must match the outputFilePath given when the camera was launched.
                String filePath = new File(getFilesDir(), "pic.jpg").getAbsolutePath();
                // An empty or unrecognised contentType is ignored and no recognition runs.
                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront".equals(contentType)) {
                        recIDCard("front", filePath);
                    } else if ("IDCardBack".equals(contentType)) {
                        recIDCard("back", filePath);
                    }
                }
            }
        }
    }

    private void initOCR() {
        // The token is requested with the application context; onResult and onError only flip the
        // ocr flag and log.
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                Log.d(EnterApplyActivity3.class.getSimpleName(), "OCR access token obtained");
                ocr = true;
            }

            @Override
            public void onError(OCRError error) {
                Log.d(EnterApplyActivity3.class.getSimpleName(), error.getMessage());
                ocr = false;
            }
        }, getApplicationContext());
    }

    //身份证识别
    private void recIDCard(String idCardSide, final String filePath) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像压缩质量
        param.setImageQuality(20);

        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                // A null result does nothing: no fields are filled, no image is shown and no toast
                // appears.
                if (result != null) {
                    try {
                        Log.d(EnterApplyActivity3.class.getSimpleName(), result.toString());
                        // Only the front side carries the name and ID number; the back side
                        // fills no field. If a getter returns null, the exception is caught and
                        // the image below is not shown for that capture.
                        if (idCardSide.equals("front")) {
                            customer_name.setText(result.getName().toString());
                            id_card.setText(result.getIdNumber().toString());
                        }
                        // The photo is decoded from the same pic.jpg after recognition, so the
                        // thumbnail shows the image OCR actually read.
                        Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(filePath));
                        if (idCardSide.equals("front")) {
                            image_front.setImageBitmap(bitmap);
                        } else {
                            image_back.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(EnterApplyActivity3.this, "无法识别身份证", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(OCRError error) {
                // Recognition failures are only logged; the user sees no message and the fields
                // and images keep their previous values.
                Log.d(EnterApplyActivity3.class.getSimpleName(), error.getMessage());
            }
        });
    }


}
