/*
 * Lets a signed-in user replace the bank card on their account. It photographs the ID card and the
 * bank card with the Baidu OCR camera, reads the name, ID number, card number and bank name from
 * the photos, uploads each photo, and then submits the new card details. initOCR must get an
 * access token before a camera button does more than show a wait message. initData fills the name
 * and ID from the launching intent and loads the bank list, which feeds both the picker and the
 * name-to-code map. A capture passes from a click listener through onActivityResult, then
 * recIDCard or recBankCard, then uploadIDCard or uploadBankCard, which stores the server's image
 * id in a field that the submit button later reads.
 */
package com.pili.salespro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.custom.PickerViewUtil;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the view references, the uploaded image ids and the bank lookup tables that the listeners
 * and network callbacks below read and write. Every server reply is handled the same way: code 200
 * succeeds, 401 clears the stored token and opens login, and 500 shows the server message.
 */
public class ChangeBankCardActivity extends LcsActivity {
    /**
     * Shared by both ID-card sides; onActivityResult tells front from back by the contentType
     * extra the camera returns, not by this code.
     */
    private int REQUEST_CODE_CAMERA = 200;
    /**
     * A separate request code, so bank-card captures reach recBankCard instead of recIDCard.
     */
    private int REQUEST_CODE_BANKCARD = 201;
    private RelativeLayout card_positive;
    private RelativeLayout card_back;
    private RelativeLayout bank_positive;
    private ImageView image_front;
    private ImageView image_back;
    private ImageView bank_front;
    private TextView name;
    private TextView idcard;
    private AppCompatEditText bankcard_number;
    private LinearLayout choice_bank;
    private TextView bank_name;
    private AppCompatEditText edit_phone;
    private AlphaButton btn_sure;
    /**
     * Server-side ids of the uploaded images; an empty string means that photo has not yet
     * uploaded with a 200 reply. Of the three, only bankcard_front is checked and sent by the
     * submit button.
     */
    private String idcard_front = "";
    private String idcard_back = "";
    private String bankcard_front = "";
    private KProgressHUD hud;
    /**
     * Set by the OCR token callback, which can arrive after initView has finished. The capture
     * buttons check it on every click, so taps before the token arrives, or after a token error,
     * only show the wait toast.
     */
    private boolean ocr = false;
    private PickerViewUtil picker;
    /**
     * Bank names in the server's order, fed to the picker; the list stays empty until initData's
     * request returns 200.
     */
    private List<String> bank = new ArrayList<>();
    /**
     * Maps each bank name to its code for the submit request; if a name appears twice in the
     * server list, the later code wins while the name is listed twice in bank.
     */
    private Map<String, String> bankcode = new ArrayMap<>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_bankcard;
    }

    /**
     * OCR setup runs first, so the token request is already under way while views and data load.
     * initView must run before initData because initData writes into name and idcard.
     */
    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.change_bankcard));
        initOCR();
        initView();
        initData();

    }

    private void initView() {
        card_positive = findViewById(R.id.card_positive);
        card_back = findViewById(R.id.card_back);
        bank_positive = findViewById(R.id.bank_positive);
        image_front = findViewById(R.id.image_front);
        image_back = findViewById(R.id.image_back);
        bank_front = findViewById(R.id.bank_front);
        name = findViewById(R.id.name);
        idcard = findViewById(R.id.idcard);
        bankcard_number = findViewById(R.id.bankcard_number);
        choice_bank = findViewById(R.id.choice_bank);
        bank_name = findViewById(R.id.bank_name);
        edit_phone = findViewById(R.id.edit_phone);
        btn_sure = findViewById(R.id.btn_sure);
        // The picker is created here and its listener is set below; a chosen option goes straight
        // into bank_name, the same view the bank-card OCR fills.
        picker = new PickerViewUtil(this);
        // One shared spinner covers the bank-list load, each OCR call with its upload, and the
        // submit; each flow shows it first and dismisses it in onAfter or on error.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        setStatusBar(true, true);
        //正面
        card_positive.setOnClickListener(view -> {
            // All three capture buttons point the camera at the same pic.jpg in app storage, so
            // each capture replaces the last file; only the contentType extra and the request code
            // differ.
            if (ocr) {
                Intent intent = new Intent(ChangeBankCardActivity.this, CameraActivity.class);
                intent.putExtra("outputFilePath",
                        new File(ChangeBankCardActivity.this.getFilesDir(), "pic.jpg").getAbsolutePath());
                intent.putExtra("contentType", "IDCardFront");
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else {
                Toast.makeText(ChangeBankCardActivity.this, getResources().getString(R.string.wait), Toast.LENGTH_SHORT).show();
            }
        });
        //反面
        card_back.setOnClickListener(view -> {
            if (ocr) {
                Intent intent = new Intent(ChangeBankCardActivity.this, CameraActivity.class);
                intent.putExtra("outputFilePath",
                        new File(ChangeBankCardActivity.this.getFilesDir(), "pic.jpg").getAbsolutePath());
                intent.putExtra("contentType", "IDCardBack");
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else {
                Toast.makeText(ChangeBankCardActivity.this, getResources().getString(R.string.wait), Toast.LENGTH_SHORT).show();
            }
        });
        //正面
        bank_positive.setOnClickListener(view -> {
            if (ocr) {
                Intent intent = new Intent(ChangeBankCardActivity.this, CameraActivity.class);
                intent.putExtra("outputFilePath",
                        new File(ChangeBankCardActivity.this.getFilesDir(), "pic.jpg").getAbsolutePath());
                intent.putExtra("contentType", "bankCard");
                startActivityForResult(intent, REQUEST_CODE_BANKCARD);
            } else {
                Toast.makeText(ChangeBankCardActivity.this, getResources().getString(R.string.wait), Toast.LENGTH_SHORT).show();
            }
        });
        // Does nothing while the bank list is empty, for example when the list request failed or
        // has not returned yet.
        choice_bank.setOnClickListener(view -> {
            if(bank.size()!=0) {
                picker.ShowSingPickView(bank);
            }
        });
        picker.setOnSingClickListener(option -> {
            bank_name.setText(option);
        });
        // The checks run in order and stop at the first failure, so only one toast shows. The
        // ID-card images are not required here.
        btn_sure.setOnClickListener(view -> {
            //图片检验
            if (bankcard_front.equals("")) {
                Toast.makeText(this, "图片资料上传不完整", Toast.LENGTH_SHORT).show();
                return;
            }
            if (bankcard_number.getText().toString().equals("")) {
                Toast.makeText(this, "请填写银行卡号", Toast.LENGTH_SHORT).show();
                return;
            }
            // If the bank view still shows this exact text, neither the picker nor bank-card OCR
            // has set a name.
            if (bank_name.getText().toString().equals("点击获取银行卡类型")) {
                Toast.makeText(this, "请选择银行卡类型", Toast.LENGTH_SHORT).show();
                return;
            }
            if (edit_phone.getText().toString().equals("")) {
                Toast.makeText(this, "请填写绑定手机", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("cardImg", bankcard_front);
                json.put("realName", name.getText().toString());
                json.put("idCard", idcard.getText().toString());
                json.put("bankCard", bankcard_number.getText().toString());
                // The code is looked up by the displayed name. A name set by OCR that is not a key
                // in bankcode gives null, and JSONObject.put with a null value leaves bankCode out
                // of the request.
                json.put("bankCode", bankcode.get(bank_name.getText().toString()));
                json.put("openBank", bank_name.getText().toString());
                json.put("bindPhone", edit_phone.getText().toString());
                // The token stored under user_token goes with every request in this class; when no
                // token is stored, the empty default is sent as is.
                HttpUtil.setBankCard(json.toString(), SharedPrefrenceUtil.getString(mContext, "user_token", ""), new StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        hud.show();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            // On success this screen closes through onBackPressed, and the
                            // activity held in BankCardActivity.getActivity is finished as well,
                            // so both screens close.
                            if (json.optInt("code") == 200) {
                                onBackPressed();
                                BankCardActivity.getActivity.finish();
                            } else if (json.optInt("code") == 401) {
                                SharedPrefrenceUtil.putString(ChangeBankCardActivity.this, "user_token", "");
                                Intent intent = new Intent(ChangeBankCardActivity.this, LoginActivity.class);
                                intent.putExtra("type", "login");
                                startActivity(intent);
                                finish();
                            } else if (json.optInt("code") == 500) {
                                Toast.makeText(ChangeBankCardActivity.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(ChangeBankCardActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        hud.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Name and ID come from the launching intent; without those extras the views show empty until
     * front-side OCR fills them.
     */
    private void initData() {
        name.setText(getIntent().getStringExtra("name"));
        idcard.setText(getIntent().getStringExtra("idcard"));
        HttpUtil.getBank(SharedPrefrenceUtil.getString(mContext, "user_token", ""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject json = new JSONObject(s);
                    // Codes other than 200, 401 and 500 produce no message and leave the bank list
                    // empty.
                    if (json.optInt("code") == 200) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        // Each entry fills the picker list and the name-to-code map from the same
                        // bankName, so any name picked from the list has a code entry.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            bank.add(jsonArray.getJSONObject(i).optString("bankName"));
                            bankcode.put(jsonArray.getJSONObject(i).optString("bankName"), jsonArray.getJSONObject(i).optString("bankcode"));
                        }
                    } else if (json.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(ChangeBankCardActivity.this, "user_token", "");
                        Intent intent = new Intent(ChangeBankCardActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (json.optInt("code") == 500) {
                        Toast.makeText(ChangeBankCardActivity.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(ChangeBankCardActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                hud.dismiss();
            }
        });
    }

    private void initOCR() {
        // The token request is asynchronous; its listener only flips the ocr flag and logs.
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                Log.d("ChangeBankCardActivity", "OCR access token obtained");
                ocr = true;
            }

            @Override
            public void onError(OCRError error) {
                Log.d("ChangeBankCardActivity", error.getMessage());
                ocr = false;
            }
        }, getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled captures and unknown request codes are ignored. The image path is rebuilt here
        // instead of read from the result, and it matches the outputFilePath the click listeners
        // passed.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String contentType = data.getStringExtra("contentType");
                String filePath = new File(this.getFilesDir(), "pic.jpg").getAbsolutePath();
                if (!TextUtils.isEmpty(contentType)) {
                    // A contentType other than the two ID-card values is ignored.
                    if ("IDCardFront".equals(contentType)) {
                        recIDCard("front", filePath);
                    } else if ("IDCardBack".equals(contentType)) {
                        recIDCard("back", filePath);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_BANKCARD && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String contentType = data.getStringExtra("contentType");
                String filePath = new File(this.getFilesDir(), "pic.jpg").getAbsolutePath();
                if (!TextUtils.isEmpty(contentType) && "bankCard".equals(contentType)) {
                    recBankCard(filePath);
                }
            }
        }
    }

    /**
     * idCardSide is "front" or "back", as passed from onActivityResult, and is handed on to
     * uploadIDCard to choose which preview and id field to set.
     */
    private void recIDCard(final String idCardSide, final String filePath) {
        // 身份证识别
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像压缩质量
        param.setImageQuality(20);
        // On OCR success the hud stays up and is dismissed by the upload's onAfter. onError below,
        // and the catch when the front side gives no name or number, dismiss it directly.
        hud.show();
        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                if (result != null) {
                    try {
                        Log.d("ChangeBankCardActivity", result.toString());
                        if (idCardSide.equals("front")) {
                            // Back-side results skip straight to the upload, since only the front
                            // side fills name and idcard.
                            name.setText(result.getName().toString());
                            idcard.setText(result.getIdNumber().toString());
                        }
                        // The upload starts only after OCR returns a result, so a photo that OCR
                        // rejects is never uploaded.
                        uploadIDCard(idCardSide, filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ChangeBankCardActivity.this, "无法识别身份证", Toast.LENGTH_SHORT).show();
                        hud.dismiss();
                    }
                }
            }

            @Override
            public void onError(OCRError error) {
                Log.d("ChangeBankCardActivity", error.getMessage());
                Toast.makeText(ChangeBankCardActivity.this, "无法识别身份证", Toast.LENGTH_SHORT).show();
                hud.dismiss();
            }
        });
    }

    /**
     * Unlike recIDCard, this sets no image quality or direction options; the spinner shown here is
     * dismissed by the upload's onAfter or by onError.
     */
    private void recBankCard(final String filePath) {
        // 银行卡识别
        BankCardParams param = new BankCardParams();
        param.setImageFile(new File(filePath));
        hud.show();
        OCR.getInstance(this).recognizeBankCard(param, new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(BankCardResult result) {
                if (result != null) {
                    try {
                        Log.d("ChangeBankCardActivity", result.toString());
                        // The OCR card number and bank name overwrite whatever the user typed or
                        // picked; the user can still edit the number or pick another bank before
                        // submitting.
                        bankcard_number.setText(result.getBankCardNumber());
                        bank_name.setText(result.getBankName());
                        // The image id that submit needs is stored only when this upload returns
                        // 200.
                        uploadBankCard(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(OCRError error) {
                Log.d("ChangeBankCardActivity", error.getMessage());
                Toast.makeText(ChangeBankCardActivity.this, "无法识别银行卡", Toast.LENGTH_SHORT).show();
                hud.dismiss();
            }
        });
    }

    /**
     * Sends the photo to the server; on 200 the local file is decoded for the preview, and the
     * returned data.id is stored for the given side.
     */
    private void uploadIDCard(String idCardSide, String filePath) {
        HttpUtil.uploadIDCard(new File(filePath), SharedPrefrenceUtil.getString(mContext, "user_token", ""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optInt("code") == 200) {
                        // The bitmap is decoded from the shared pic.jpg path, so it shows whatever
                        // that file holds when the reply arrives.
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        if (idCardSide.equals("front")) {
                            image_front.setImageBitmap(bitmap);
                            // A 200 reply with no data object throws here, and the catch leaves
                            // the previous id in place.
                            idcard_front = json.getJSONObject("data").optString("id");
                        } else {
                            image_back.setImageBitmap(bitmap);
                            idcard_back = json.getJSONObject("data").optString("id");
                        }

                    } else if (json.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(ChangeBankCardActivity.this, "user_token", "");
                        Intent intent = new Intent(ChangeBankCardActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (json.optInt("code") == 500) {
                        Toast.makeText(ChangeBankCardActivity.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(ChangeBankCardActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            // onAfter runs after both success and error, so it ends the spinner that recIDCard
            // showed.
            @Override
            public void onAfter(String s, Exception e) {
                hud.dismiss();
            }
        });
    }

    /**
     * Same flow as uploadIDCard, but for the single bank-card image.
     */
    private void uploadBankCard(String filePath) {
        HttpUtil.uploadBankCard(new File(filePath), SharedPrefrenceUtil.getString(mContext, "user_token", ""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optInt("code") == 200) {
                        // The preview and id are set only on 200; any other code leaves
                        // bankcard_front as it was, so submit keeps rejecting an empty value.
                        bank_front.setImageBitmap(BitmapFactory.decodeFile(filePath));
                        bankcard_front = json.getJSONObject("data").optString("id");
                    } else if (json.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(ChangeBankCardActivity.this, "user_token", "");
                        Intent intent = new Intent(ChangeBankCardActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (json.optInt("code") == 500) {
                        Toast.makeText(ChangeBankCardActivity.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(ChangeBankCardActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                hud.dismiss();
            }
        });
    }
}
