/*
 * Verifies a user's identity card. The user photographs the front and back through the OCR camera
 * screen, and the OCR SDK reads each picture. A readable picture is uploaded, and the server's id
 * for that side is kept. The OCR access token is requested in main before the views are bound, and
 * the card buttons open the camera only after its callback has set the ocr flag. Both sides are
 * written to the same pic.jpg in the app files directory, so each capture replaces the previous
 * one. Submitting sends the name, the card number and both side ids, and success sets result 1 and
 * goes back.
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
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class AttestationActivity extends LcsActivity {
    private RelativeLayout card_positive;
    private RelativeLayout card_back;
    private ImageView image_front;
    private ImageView image_back;
    private AppCompatEditText edit_name;
    private AppCompatEditText edit_idcard;
    private AlphaButton btn_sure;

    private KProgressHUD hud;
    /**
     * One request code serves both sides; the contentType in the result intent tells them apart.
     */
    private int REQUEST_CODE_CAMERA = 200;
    /**
     * Set only by the OCR token callbacks. The card buttons show a wait toast until it is true.
     */
    private boolean ocr = false;

    /**
     * Server ids of the uploaded sides. An empty string means the side is not yet uploaded, and
     * submitting is refused until both ids are non-empty.
     */
    private String idcard_front = "";
    private String idcard_back = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attestation;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.certification));
        // Starts the asynchronous token request before the views exist, so it is under way by the
        // time the user first taps.
        initOCR();
        initView();
    }

    private void initView() {
        card_positive = (RelativeLayout) findViewById(R.id.card_positive);
        card_back = (RelativeLayout) findViewById(R.id.card_back);
        image_front = (ImageView) findViewById(R.id.image_front);
        image_back = (ImageView) findViewById(R.id.image_back);
        edit_name = (AppCompatEditText) findViewById(R.id.edit_name);
        edit_idcard = (AppCompatEditText) findViewById(R.id.edit_idcard);
        btn_sure = (AlphaButton) findViewById(R.id.btn_sure);

        setStatusBar(true,true);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);

        card_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ocr) {
                    Intent intent = new Intent(AttestationActivity.this, CameraActivity.class);

                    // The front and the back share this file, and onActivityResult rebuilds the
                    // same path instead of reading it from the result.
                    intent.putExtra("outputFilePath",
                            new File(getFilesDir(),"pic.jpg").getAbsolutePath());

                    // CameraActivity receives the side here, and the same key is read back from
                    // the returned intent to choose front or back.
                    intent.putExtra("contentType", "IDCardFront");
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                }else {
                    Toast.makeText(AttestationActivity.this,getResources().getString(R.string.wait),Toast.LENGTH_SHORT).show();
                }
            }
        });

        card_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ocr) {
                    Intent intent = new Intent(AttestationActivity.this, CameraActivity.class);

                    intent.putExtra("outputFilePath",
                            new File(getFilesDir(),"pic.jpg").getAbsolutePath());

                    intent.putExtra("contentType", "IDCardBack");
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                }else {
                    Toast.makeText(AttestationActivity.this,getResources().getString(R.string.wait),Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: both images, then the name, then the card number. The name
                // and number can come from front-side OCR or be typed by the user.
                if (idcard_front.equals("") || idcard_back.equals("")) {
                    Toast.makeText(AttestationActivity.this,"图片资料上传不完整",Toast.LENGTH_SHORT).show();
                }else {
                    if (edit_name.getText().toString().equals("")) {
                        Toast.makeText(AttestationActivity.this,"请填写真实姓名",Toast.LENGTH_SHORT).show();
                    }else if (edit_idcard.getText().toString().equals("")) {
                        Toast.makeText(AttestationActivity.this,"请填写身份证号",Toast.LENGTH_SHORT).show();
                    }else {
                        try{
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("cardFront",idcard_front);
                            jsonObject.put("cardBack",idcard_back);
                            jsonObject.put("realName",edit_name.getText().toString());
                            jsonObject.put("idCard",edit_idcard.getText().toString());

                            // The body carries cardFront, cardBack, realName and idCard, with the
                            // two server ids taken from the uploads.
                            HttpUtil.setAttestation(jsonObject.toString(),
                                    SharedPrefrenceUtil.getString(mContext,"user_token",""), new StringCallback() {
                                        @Override
                                        public void onBefore(BaseRequest request) {
                                            hud.show();
                                        }

                                        @Override
                                        public void onError(Call call, Response response, Exception e) {
                                            Toast.makeText(AttestationActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onAfter(String s, Exception e) {
                                            hud.dismiss();
                                        }

                                        @Override
                                        public void onSuccess(String s, Call call, Response response) {
                                            try {
                                                JSONObject responseJson = new JSONObject(s);
                                                if (responseJson.optInt("code") == 200) {
                                                    Toast.makeText(AttestationActivity.this,"实名认证成功",Toast.LENGTH_SHORT).show();
                                                    // Result code 1 tells the launching screen that
                                                    // verification passed; onBackPressed then closes
                                                    // this one.
                                                    setResult(1);
                                                    onBackPressed();
                                                } else if (responseJson.optInt("code") == 401) {
                                                    SharedPrefrenceUtil.putString(AttestationActivity.this, "user_token", "");
                                                    Intent intent = new Intent(AttestationActivity.this, LoginActivity.class);
                                                    intent.putExtra("type","login");
                                                    startActivity(intent);
                                                    finish();
                                                } else if (responseJson.optInt("code") == 500) {
                                                    Toast.makeText(AttestationActivity.this, responseJson.optString("message"), Toast.LENGTH_SHORT).show();
                                                }
                                            }catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void initOCR() {
        // Asynchronous: onResult enables the card buttons and onError keeps them off, and both
        // only log.
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                Log.d("AttestationActivity", "OCR access token received");
                ocr = true;
            }
            @Override
            public void onError(OCRError error) {
                Log.d("AttestationActivity", error.getMessage());
                ocr = false;
            }
        }, getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures and other request codes are ignored, as are results without a
        // recognised contentType.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            if (data != null) {
                String contentType = data.getStringExtra("contentType");
                String filePath = new File(getFilesDir(),"pic.jpg").getAbsolutePath();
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

    /**
     * Recognises one side of the card from the captured file. Direction detection is on and the
     * image quality is set to 20 before the SDK call.
     */
    private void recIDCard(final String idCardSide, final String filePath) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        param.setIdCardSide(idCardSide);
        param.setDetectDirection(true);
        param.setImageQuality(20);
        // The HUD is dismissed by the OCR onError below, by the catch below when the front side
        // gives no name or number, or by the upload's onAfter.
        hud.show();
        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                if (result != null) {
                    try {
                        Log.d("AttestationActivity", result.toString());
                        // Only the front fills the name and number fields; the back goes straight
                        // to upload.
                        if (idCardSide.equals("front")) {
                            // A front result missing either field throws here, so the catch shows
                            // a toast and nothing is uploaded for that side.
                            edit_name.setText(result.getName().toString());
                            edit_idcard.setText(result.getIdNumber().toString());
                        }
                        // The image is uploaded only after recognition has succeeded.
                        uploadIDCard(idCardSide,filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AttestationActivity.this,"无法识别身份证",Toast.LENGTH_SHORT).show();
                        hud.dismiss();
                    }
                }
            }
            @Override
            public void onError(OCRError error) {
                Log.d("AttestationActivity", error.getMessage());
                Toast.makeText(AttestationActivity.this,"无法识别身份证",Toast.LENGTH_SHORT).show();
                hud.dismiss();
            }
        });
    }

    /**
     * Uploads a recognised side. There is no onBefore because recIDCard already showed the
     * spinner, and onAfter hides it.
     */
    private void uploadIDCard(final String idCardSide, final String filePath) {
        HttpUtil.uploadIDCard(new File(filePath),
                SharedPrefrenceUtil.getString(mContext,"user_token",""), new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(AttestationActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        hud.dismiss();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try{
                            JSONObject responseJson = new JSONObject(s);
                            if (responseJson.optInt("code") == 200) {
                                Bitmap bitmap;
                                // Decodes the file again for the preview, so it shows whatever
                                // pic.jpg holds when the reply arrives.
                                bitmap = BitmapFactory.decodeFile(filePath);
                                if (idCardSide.equals("front")) {
                                    image_front.setImageBitmap(bitmap);
                                    // The data.id from the reply becomes this side's id; capturing
                                    // the side again replaces it.
                                    idcard_front = responseJson.getJSONObject("data").optString("id");
                                }else {
                                    image_back.setImageBitmap(bitmap);
                                    idcard_back = responseJson.getJSONObject("data").optString("id");
                                }

                            } else if (responseJson.optInt("code") == 401) {
                                SharedPrefrenceUtil.putString(AttestationActivity.this, "user_token", "");
                                Intent intent = new Intent(AttestationActivity.this, LoginActivity.class);
                                intent.putExtra("type","login");
                                startActivity(intent);
                                finish();
                            } else if (responseJson.optInt("code") == 500) {
                                Toast.makeText(AttestationActivity.this, responseJson.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
