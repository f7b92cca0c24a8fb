/*
 * Edit form for a customer that is pre-filled with the name and phone passed in the launching
 * `Intent`. Tapping `mail` opens `ManualMailActivity` with request code 100, and its reply (result
 * code 1) overwrites the name and phone fields. The save button in the title bar requires a
 * non-empty name. It then returns every field to the caller as result code 1 and closes the
 * screen. Nothing is sent anywhere else, so whatever screen started this one is responsible for
 * storing the result.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.pili.salespro.R;
import com.pili.salespro.custom.Util;

public class EditCustomerActivity extends LcsActivity{

    private TextView right;
    private LinearLayout mail;
    private TextView id_number;
    private AppCompatEditText edit_name;
    private TextView text_phone;
    private AppCompatEditText edit_phone;
    private AppCompatEditText edit_remarks;

    private KProgressHUD hud;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_customer;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.modify_customer));
        initView();
        initData();
    }

    private void initView(){
        right = (TextView) findViewById(R.id.right);
        right.setText(getResources().getString(R.string.save));
        right.setTextColor(getResources().getColor(R.color.text2));
        mail = (LinearLayout) findViewById(R.id.mail);
        id_number = (TextView) findViewById(R.id.id_number);
        edit_name = (AppCompatEditText) findViewById(R.id.edit_name);
        text_phone = (TextView) findViewById(R.id.text_phone);
        edit_phone = (AppCompatEditText) findViewById(R.id.edit_phone);
        edit_remarks = (AppCompatEditText) findViewById(R.id.edit_remarks);

        setStatusBar( true, true);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        hud.setLabel("正在添加");
        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only when `Util.isFastClick()` returns true. Otherwise the tap
                // is ignored.
                if(Util.isFastClick()){
                    Intent intent = new Intent(EditCustomerActivity.this, ManualMailActivity.class);
                    // Request code 100 is the value `onActivityResult` checks before applying the
                    // picker's reply.
                    EditCustomerActivity.this.startActivityForResult(intent, 100);
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the name is validated, and only against the exact empty string. A name of
                // just spaces passes.
                if(edit_name.getText().toString().equals("")){
                    Toast.makeText(EditCustomerActivity.this, "未填写姓名", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("name", edit_name.getText().toString());
                    // `id_number` is never set by this class, so this extra carries whatever text
                    // the layout gives that view.
                    intent.putExtra("id_card", id_number.getText().toString());
                    intent.putExtra("phone", text_phone.getText().toString());
                    intent.putExtra("second_phone", edit_phone.getText().toString());
                    intent.putExtra("remark", edit_remarks.getText().toString());
                    // The caller receives result code 1 with the keys `name`, `id_card`, `phone`,
                    // `second_phone` and `remark`. `onBackPressed` then closes this screen so the
                    // result is delivered.
                    setResult(1, intent);
                    onBackPressed();
                }
            }
        });
    }

    private void initData(){
        // A missing extra gives null, and `TextView.setText(null)` shows an empty field rather
        // than failing.
        edit_name.setText(getIntent().getStringExtra("name"));
        text_phone.setText(getIntent().getStringExtra("phone"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply to request 100 with result code 1 is applied. A cancelled picker (result
        // code 0) leaves the fields unchanged, and a null `data` is skipped.
        if(requestCode==100&&resultCode==1) {
            if(data!=null){
                edit_name.setText(data.getStringExtra("name"));
                text_phone.setText(data.getStringExtra("phone"));
            }
        }

    }
}
