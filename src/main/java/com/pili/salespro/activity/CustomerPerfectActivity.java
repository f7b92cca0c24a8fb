/*
 * A form where the user enters a customer's name and phone, or picks an existing customer through
 * CustomerActivity, and then submits them with the "id" extra through HttpUtil.saveIntelligent.
 * Submission requires a non-empty name, a non-empty phone and a checked agreement box. After a
 * successful save, the screen opens MatchingActivity and closes itself and the assessment screens
 * that are reached through their static getActivity fields, so Back does not return into that
 * flow.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class CustomerPerfectActivity extends LcsActivity {

	private LinearLayout my_customer;
	private AppCompatEditText customer_name,customer_phone;
	private CheckBox check_agreement;
	private AlphaButton submit;
	private KProgressHUD hud;

	@Override
	protected void main() {
		super.main();
		setTitle("完善客户信息");
		initView();
	}

	private void initView() {
		my_customer = (LinearLayout) findViewById(R.id.my_customer);
		customer_name = (AppCompatEditText) findViewById(R.id.customer_name);
		customer_phone = (AppCompatEditText) findViewById(R.id.customer_phone);
		check_agreement = (CheckBox) findViewById(R.id.check_agreement);
		submit = (AlphaButton) findViewById(R.id.submit);
		hud = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
		hud.setDimAmount(0.5f);
		setStatusBar(true,true);

		my_customer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CustomerPerfectActivity.this,CustomerActivity.class);
				// Any "type" other than "main" puts CustomerActivity in picker mode: a row tap
				// returns the customer's name and phone with result code 30 instead of opening the
				// detail screen.
				intent.putExtra("type","EnterApplyActivity");
				startActivityForResult(intent,300);

			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checks run in order and stop at the first failure, so the user sees one
				// message per tap. The text is not trimmed, so spaces alone count as input.
				if(customer_name.getText().toString().equals("")){
					Toast.makeText(CustomerPerfectActivity.this,"请先输入客户姓名",Toast.LENGTH_SHORT).show();
					return;
				}
				if(customer_phone.getText().toString().equals("")){
					Toast.makeText(CustomerPerfectActivity.this,"请先输入客户电话",Toast.LENGTH_SHORT).show();
					return;
				}
				if(!check_agreement.isChecked()){
					Toast.makeText(CustomerPerfectActivity.this,"请先同意协议",Toast.LENGTH_SHORT).show();
					return;
				}
				initSave();

			}
		});
	}

	/**
	 * Builds the JSON body with the form values and the "id" extra (0 when absent) and sends it
	 * with the stored user token. A JSON building failure is only printed and sends nothing.
	 */
	private void initSave(){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("name",customer_name.getText().toString());
			jsonObject.put("phone",customer_phone.getText().toString());
			jsonObject.put("id",getIntent().getIntExtra("id",0));
			HttpUtil.saveIntelligent(jsonObject.toString(),
					SharedPrefrenceUtil.getString(CustomerPerfectActivity.this,"user_token",""),
					new StringCallback() {
						@Override
						public void onBefore(BaseRequest request) {
							hud.show();
						}

						@Override
						public void onSuccess(String s, Call call, Response response) {
							try {
								JSONObject jsonObject = new JSONObject(s);
								if(jsonObject.optInt("code") == 200){
									Intent intent = new Intent(CustomerPerfectActivity.this,MatchingActivity.class);
									startActivity(intent);
									// The housing and credit assessment screens are closed only if
									// their static references are set. The credit-info screen is
									// closed through its reference directly.
									if(AssessHousingActivity.getActivity!=null){
										AssessHousingActivity.getActivity.finish();
									}
									if(AssessCreditActivity.getActivity!=null){
										AssessCreditActivity.getActivity.finish();
									}
									AssessCreditInfoActivity.getActivity.finish();
									finish();

								}else if(jsonObject.optInt("code") == 401){
									// A 401 reply clears the stored token, opens the login screen
									// and closes this form.
									SharedPrefrenceUtil.putString(CustomerPerfectActivity.this,"user_token","");
									Intent intent = new Intent(CustomerPerfectActivity.this,LoginActivity.class);
									intent.putExtra("type","login");
									startActivity(intent);
									finish();
								}else if(jsonObject.optInt("code") == 500){
									Toast.makeText(CustomerPerfectActivity.this,jsonObject.optString("message"),Toast.LENGTH_SHORT).show();
								}

							}catch (Exception e){
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Call call, Response response, Exception e) {
							Toast.makeText(CustomerPerfectActivity.this,"服务器未响应",Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onAfter(@Nullable String s, @Nullable Exception e) {
							// Runs after both success and error, so the spinner started in
							// onBefore is always dismissed.
							hud.dismiss();
						}
					});
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 300 with result 30 means a customer was picked in CustomerActivity, and the
		// picked name and phone overwrite whatever the user had typed.
		if(requestCode == 300 && resultCode == 30){
			if(data!=null){
				customer_name.setText(data.getStringExtra("name"));
				customer_phone.setText(data.getStringExtra("phone"));
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_perfect;
	}

}
