/*
 * Collects the data for binding a bank card: the user photographs both ID card sides and a bank
 * card through the OCR camera screen, OCR fills in name, ID number, card number and bank name, and
 * each recognized photo is uploaded so the server returns an id for it. main first starts the OCR
 * token request, then wires the views and loads the bank list. Camera buttons only show a wait
 * toast until the token callback sets the ocr flag. Camera results pass through onActivityResult
 * to recIDCard or recBankCard, then to the matching upload method, which stores the returned id.
 * The confirm button checks the form and posts it with the stored user token, then acts on the
 * server's code field: 200 leaves the screen, 401 clears the token and opens login, and 500 shows
 * the message.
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

public class AddBankCardActivity extends LcsActivity {

    /**
     * Request code shared by both ID card sides; onActivityResult tells front from back by the
     * contentType extra in the result, not by this code.
     */
    private int REQUEST_CODE_CAMERA = 200;
    private int REQUEST_CODE_BANKCARD = 201;

    private RelativeLayout card_positive;
    private RelativeLayout card_back;
    private RelativeLayout bank_positive;

    private ImageView image_front;
    private ImageView image_back;
    private ImageView bank_front;
    private TextView  name;
    private TextView  idcard;
    private AppCompatEditText bankcard_number;
    private LinearLayout choice_bank;
    private TextView bank_name;
    private AppCompatEditText edit_phone;
    private AlphaButton btn_sure;

    private PickerViewUtil picker ;
    private KProgressHUD hud;

    /**
     * Server ids returned by the upload calls. Each stays empty until its upload answers with code
     * 200.
     */
    private String idcard_front = "";
    private String idcard_back = "";
    private String bankcard_front = "";

    /**
     * Set by the OCR token callbacks, which may arrive after the screen is already shown; the
     * three camera buttons read it on each tap.
     */
    private boolean ocr = false;

    /**
     * Display names for the bank picker, filled by initData from the bank list response.
     */
    private List<String> bank = new ArrayList<>();
    /**
     * Name-to-code lookup filled together with the bank list; a repeated bankName adds a second
     * picker entry, while the map keeps only the last code for it.
     */
    private Map<String,String> bankcode = new ArrayMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_bankcard;
    }

    @Override
    protected void main() {
        super.main();

        setTitle(getResources().getString(R.string.add_bankcard));

        // Called first so the asynchronous token request runs while the views are set up; the
        // camera buttons depend on its result.
        initOCR();
        initView();
        initData();
    }

    private void initView() {
        card_positive = (RelativeLayout) findViewById(R.id.card_positive);
        card_back = (RelativeLayout) findViewById(R.id.card_back);
        bank_positive = (RelativeLayout) findViewById(R.id.bank_positive);
        image_front = (ImageView) findViewById(R.id.image_front);
        image_back = (ImageView) findViewById(R.id.image_back);
        bank_front = (ImageView) findViewById(R.id.bank_front);
        name = (TextView) findViewById(R.id.name);
        idcard = (TextView) findViewById(R.id.idcard);
        bankcard_number = (AppCompatEditText) findViewById(R.id.bankcard_number);
        choice_bank = (LinearLayout) findViewById(R.id.choice_bank);
        bank_name = (TextView) findViewById(R.id.bank_name);
        edit_phone = (AppCompatEditText) findViewById(R.id.edit_phone);
        btn_sure = (AlphaButton) findViewById(R.id.btn_sure);

        picker = new PickerViewUtil(this);
        // One HUD is shared by every request on this screen; the flows show it and close it in
        // onAfter or in an error path.
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        setStatusBar(true,true);

        //正面
        card_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the OCR token the camera is not opened; the user only sees the wait
                // toast and has to tap again later.
                if(ocr)
                {
                    Intent intent = new Intent(AddBankCardActivity.this, CameraActivity.class);
                    // All three capture buttons use the same pic.jpg in internal files, so each
                    // new photo overwrites the one before; onActivityResult rebuilds this path
                    // rather than reading it from the result.
                    intent.putExtra("outputFilePath", new File(getFilesDir(), "pic.jpg").getAbsolutePath());
                    intent.putExtra("contentType","IDCardFront");
                    startActivityForResult(intent,REQUEST_CODE_CAMERA);
                }
                else
                {
                    Toast.makeText(AddBankCardActivity.this, getResources().getString(R.string.wait), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //反面
        card_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ocr)
                {
                    Intent intent = new Intent(AddBankCardActivity.this, CameraActivity.class);
                    intent.putExtra("outputFilePath", new File(getFilesDir(), "pic.jpg").getAbsolutePath());
                    intent.putExtra("contentType","IDCardBack");
                    startActivityForResult(intent,REQUEST_CODE_CAMERA);
                }
                else
                {
                    Toast.makeText(AddBankCardActivity.this, getResources().getString(R.string.wait), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //银行卡
        bank_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ocr)
                {
                    Intent intent = new Intent(AddBankCardActivity.this, CameraActivity.class);
                    intent.putExtra("outputFilePath", new File(getFilesDir(), "pic.jpg").getAbsolutePath());
                    intent.putExtra("contentType","bankCard");
                    // Bank card photos have their own request code, and onActivityResult still
                    // requires the returned contentType to be bankCard before it runs recognition.
                    startActivityForResult(intent,REQUEST_CODE_BANKCARD);
                }
                else
                {
                    Toast.makeText(AddBankCardActivity.this, getResources().getString(R.string.wait), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //银行
        choice_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list stays empty until getBank succeeds, so a tap before then, or after a
                // failed load, does nothing.
                if(bank.size() != 0)
                {
                    picker.ShowSingPickView(bank);
                }
            }
        });

        picker.setOnSingClickListener(new PickerViewUtil.OnSingClickListener() {
            @Override
            public void onOptionsSelect(String bank) {
                bank_name.setText(bank);
            }
        });

        //确定
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order and stop at the first failure, so at most one toast
                // shows per tap.
                if(bankcard_front.equals(""))
                {
                    Toast.makeText(AddBankCardActivity.this, "图片资料上传不完整", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if(bankcard_number.getText().toString().equals(""))
                {
                    Toast.makeText(AddBankCardActivity.this, "请填写银行卡号", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if(bank_name.getText().toString().equals("点击获取银行卡类型"))
                {
                    Toast.makeText(AddBankCardActivity.this, "请选择银行卡类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if(edit_phone.getText().toString().equals(""))
                {
                    Toast.makeText(AddBankCardActivity.this, "请填写绑定手机", Toast.LENGTH_SHORT).show();
                    return;
                }

                // name and idcard are sent as shown on screen, whether they came from the intent
                // extras or from OCR of the ID front.
                try{
                    JSONObject object = new JSONObject();
                    object.put("cardImg",bankcard_front);
                    object.put("realName",name.getText().toString());
                    object.put("idCard",idcard.getText().toString());
                    object.put("bankCard",bankcard_number.getText().toString());
                    // Looks up the code by the label text. A name from bank card OCR that matches
                    // no name from the bank list gives null, and org.json's put with a null value
                    // leaves the bankCode key out of the body.
                    object.put("bankCode",bankcode.get(bank_name.getText().toString()));
                    object.put("openBank",bank_name.getText().toString());
                    object.put("bindPhone",edit_phone.getText().toString());

                    // The token is read from preferences with an empty default, so without a
                    // stored token an empty string is passed.
                    HttpUtil.setBankCard(object.toString(), SharedPrefrenceUtil.getString(mContext,"user_token",""), new StringCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            hud.show();
                        }

                        @Override
                        public void onSuccess(String response, Call call, Response response1) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // Only codes 200, 401 and 500 are handled; any other code, or a
                                // body that is not JSON, leaves the form as it is once onAfter
                                // closes the HUD.
                                if(object.optInt("code") == 200)
                                {
                                    onBackPressed();
                                }
                                else if(object.optInt("code") == 401)
                                {
                                    // On 401 the stored token is blanked, login opens with type
                                    // login, and this screen finishes, so the filled form is
                                    // discarded.
                                    SharedPrefrenceUtil.putString(AddBankCardActivity.this,"user_token","");
                                    Intent intent = new Intent(AddBankCardActivity.this,LoginActivity.class);
                                    intent.putExtra("type","login");
                                    startActivity(intent);
                                    finish();
                                }
                                else if(object.optInt("code") == 500)
                                {
                                    Toast.makeText(AddBankCardActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            Toast.makeText(AddBankCardActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onAfter(String s, Exception e) {
                            hud.dismiss();
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    private void initData() {
        // Prefills from the launching intent; a missing extra gives null, which setText shows as
        // empty. A later OCR of the ID front overwrites both fields.
        name.setText(getIntent().getStringExtra("name"));
        idcard.setText(getIntent().getStringExtra("idcard"));

        // Loads the selectable banks once per screen, so a failed load leaves the picker unusable
        // until the screen is opened again.
        HttpUtil.getBank(SharedPrefrenceUtil.getString(mContext,"user_token",""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String response, Call call, Response response1) {
                try{
                    JSONObject object = new JSONObject(response);
                    if(object.optInt("code") == 200)
                    {
                        JSONArray array = object.getJSONArray("data");
                        // Each entry feeds both collections, e.g. an entry with bankName X and
                        // bankcode 01 adds X to the picker list and maps X to 01.
                        for(int i = 0; i< array.length();i++)
                        {
                            bank.add(array.getJSONObject(i).optString("bankName"));
                            bankcode.put(array.getJSONObject(i).optString("bankName"),array.getJSONObject(i).optString("bankcode"));
                        }
                    }
                    else if(object.optInt("code") == 401)
                    {
                        SharedPrefrenceUtil.putString(AddBankCardActivity.this,"user_token","");
                        Intent intent = new Intent(AddBankCardActivity.this,LoginActivity.class);
                        intent.putExtra("type","login");
                        startActivity(intent);
                        finish();
                    }
                    else if(object.optInt("code") == 500)
                    {
                        Toast.makeText(AddBankCardActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(AddBankCardActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                hud.dismiss();
            }
        });
    }

    private void initOCR() {
        // The token arrives through a callback, so ocr can still be false for a while after the
        // screen appears; on error it stays false and every camera tap only shows the toast.
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                Log.d("AddBankCardActivity", "OCR access token obtained");
                ocr = true;
            }

            @Override
            public void onError(OCRError error) {
                Log.d("AddBankCardActivity", error.getMessage());
                ocr = false;
            }
        }, getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are ignored unless the camera returned RESULT_OK with data carrying a known
        // contentType, so a cancelled capture changes nothing.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String contentType = data.getStringExtra("contentType");
                // The photo is read from the fixed path the button passed as outputFilePath, not
                // from the result intent.
                String filePath = new File(getFilesDir(), "pic.jpg").getAbsolutePath();
                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront".equals(contentType)) {
                        recIDCard("front",filePath);
                    }
                    else if("IDCardBack".equals(contentType))
                    {
                        recIDCard("back",filePath);
                    }
                }
            }
        }
        else if(requestCode == REQUEST_CODE_BANKCARD && resultCode == Activity.RESULT_OK)
        {
            if (data != null) {
                String contentType = data.getStringExtra("contentType");
                String filePath = new File(getFilesDir(), "pic.jpg").getAbsolutePath();
                if (!TextUtils.isEmpty(contentType)) {
                    if("bankCard".equals(contentType))
                    {
                        recBankCard(filePath);
                    }
                }
            }
        }
    }

    /**
     * OCR识别 身份证
     */
    private void recIDCard(final String idCardSide, final String filePath) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像压缩质量
        param.setImageQuality(20);

        // On OCR success the HUD stays up through the upload and is closed by uploadIDCard's
        // onAfter. On OCR error, or a front side with no name or number, it is closed below.
        hud.show();
        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                if (result != null) {
                    try{
                        Log.d("AddBankCardActivity", result.toString());
                        // Only the front side fills name and number; if either field is missing,
                        // toString throws and the catch shows the recognition-failed toast. The
                        // back side goes straight to upload.
                        if(idCardSide.equals("front"))
                        {
                            name.setText(result.getName().toString());
                            idcard.setText(result.getIdNumber().toString());
                        }

                        // Upload runs only after recognition succeeds, so a photo that cannot be
                        // recognized is not uploaded and its id field keeps its earlier value.
                        uploadIDCard(idCardSide,filePath);

                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(AddBankCardActivity.this, "无法识别身份证", Toast.LENGTH_SHORT).show();
                        hud.dismiss();
                    }
                }
            }

            @Override
            public void onError(OCRError error) {
                Log.d("AddBankCardActivity", error.getMessage());
                Toast.makeText(AddBankCardActivity.this, "无法识别身份证", Toast.LENGTH_SHORT).show();
                hud.dismiss();
            }
        });

    }

    /**
     * OCR识别 银行卡
     */
    private void recBankCard(final String filePath) {
        // Unlike ID cards, no side or quality is set here; the HUD shown next is closed by
        // uploadBankCard's onAfter after recognition succeeds, or by onError below.
        BankCardParams param = new BankCardParams();
        param.setImageFile(new File(filePath));

        hud.show();
        OCR.getInstance(this).recognizeBankCard(param, new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(BankCardResult result) {
                if (result != null) {
                    try{
                        Log.d("AddBankCardActivity", result.toString());

                        // OCR output replaces whatever the user typed or picked, including the
                        // bank name, which may not match any key in bankcode.
                        bankcard_number.setText(result.getBankCardNumber());
                        bank_name.setText(result.getBankName());

                        uploadBankCard(filePath);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(OCRError error) {
                Log.d("AddBankCardActivity", error.getMessage());
                Toast.makeText(AddBankCardActivity.this, "无法识别银行卡", Toast.LENGTH_SHORT).show();
                hud.dismiss();
            }
        });

    }

    /**
     * 上传身份证
     * @param idCardSide 正反面
     * @param filePath 文件路径
     */
    private void uploadIDCard(String idCardSide,final String filePath) {
        // No onBefore here, because the HUD is already showing from recIDCard; onAfter closes it.
        HttpUtil.uploadIDCard(new File(filePath), SharedPrefrenceUtil.getString(mContext,"user_token",""), new StringCallback() {
            @Override
            public void onSuccess(String response, Call call, Response response1) {
                try{
                    JSONObject object = new JSONObject(response);
                    if(object.optInt("code") == 200)
                    {
                        // The preview is decoded from the local photo only after the server
                        // accepts it, so a rejected upload keeps the old preview and id.
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

                        if(idCardSide.equals("front"))
                        {
                            image_front.setImageBitmap(bitmap);
                            // getJSONObject throws if data is missing, which the catch absorbs,
                            // while optString gives an empty string if data has no id.
                            idcard_front = object.getJSONObject("data").optString("id");
                        }
                        else
                        {
                            image_back.setImageBitmap(bitmap);
                            idcard_back = object.getJSONObject("data").optString("id");
                        }
                    }
                    else if(object.optInt("code") == 401)
                    {
                        SharedPrefrenceUtil.putString(AddBankCardActivity.this,"user_token","");
                        Intent intent = new Intent(AddBankCardActivity.this,LoginActivity.class);
                        intent.putExtra("type","login");
                        startActivity(intent);
                        finish();
                    }
                    else if(object.optInt("code") == 500)
                    {
                        Toast.makeText(AddBankCardActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(AddBankCardActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                hud.dismiss();
            }
        });
    }

    /**
     * 上传银行卡
     * @param filePath 文件路径
     */
    private void uploadBankCard(final String filePath) {
        // Like uploadIDCard, this depends on the HUD that recBankCard already showed.
        HttpUtil.uploadBankCard(new File(filePath), SharedPrefrenceUtil.getString(mContext,"user_token",""), new StringCallback() {
            @Override
            public void onSuccess(String response, Call call, Response response1) {
                try{
                    JSONObject object = new JSONObject(response);
                    if(object.optInt("code") == 200)
                    {
                        bank_front.setImageBitmap(BitmapFactory.decodeFile(filePath));
                        // An empty id from optString leaves bankcard_front empty, which the
                        // confirm button treats as no uploaded card image.
                        bankcard_front = object.getJSONObject("data").optString("id");
                    }
                    else if(object.optInt("code") == 401)
                    {
                        SharedPrefrenceUtil.putString(AddBankCardActivity.this,"user_token","");
                        Intent intent = new Intent(AddBankCardActivity.this,LoginActivity.class);
                        intent.putExtra("type","login");
                        startActivity(intent);
                        finish();
                    }
                    else if(object.optInt("code") == 500)
                    {
                        Toast.makeText(AddBankCardActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(AddBankCardActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Closes the HUD left up by recBankCard, whatever the outcome of the upload.
                hud.dismiss();
            }
        });
    }
}
