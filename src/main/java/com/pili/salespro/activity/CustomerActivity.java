/*
 * Shows the signed-in user's customers, loaded from the server through HttpUtil.getCustomer with
 * the search box text as the key, and switches between the list with a count label and an
 * empty-state view. Pull-to-refresh, the keyboard search action and returns from the add or detail
 * screens all reload through initData, which replaces the shared datas list that the adapter
 * renders. The "type" intent extra sets what a row tap does: "main" opens CustomerInfoActivity for
 * that customer, and any other value returns the customer's name and phone to the caller with
 * result code 30 and closes. The header button opens a dialog that leads to the mail or manual
 * add-customer screens.
 */
package com.pili.salespro.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.CustomerAdapter;
import com.pili.salespro.custom.CustomerDialog;
import com.pili.salespro.custom.RefreshLayout;
import com.pili.salespro.util.DensityUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.decorator.DividerItemDecoration;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerActivity extends LcsActivity {

	private TextView right, num;
	private CustomerAdapter adapter;
	/**
	 * Backing list that is handed to the adapter at construction; initData clears and refills this
	 * same instance, so the list and the adapter stay in step.
	 */
	private List<JSONObject> datas = new ArrayList<>();
	private DividerItemDecoration ListItemDivider;
	private RecyclerView recycler;
	private RelativeLayout no_data;
	private RefreshLayout refresh;
	private KProgressHUD hud;
	private AppCompatEditText edit_search;

	private CustomerDialog customerDialog;
	private Dialog dialog;
	/**
	 * Request code passed to requestPermissions when CALL_PHONE is missing.
	 */
	public static final int REQUEST_CODE_ASK_CALL_PHONE = 123;


	@Override
	protected void main() {
		super.main();
		setTitle(getResources().getString(R.string.my_customer));
		initView();
		// The first load uses an empty key, so the full customer list is requested before the user
		// types anything.
		initData("");
	}
	private void initView() {
		right = (TextView) findViewById(R.id.right);
		num = (TextView) findViewById(R.id.num);
		right.setText(getResources().getString(R.string.add_customer));
		right.setTextColor(getResources().getColor(R.color.text2));
		edit_search = (AppCompatEditText) findViewById(R.id.edit_search);
		recycler = (RecyclerView) findViewById(R.id.recycler);
		refresh = (RefreshLayout) findViewById(R.id.refresh);
		no_data = (RelativeLayout) findViewById(R.id.no_data);
		hud = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
		hud.setDimAmount(0.5f);
		recycler.setLayoutManager(new LinearLayoutManager(this));
		adapter = new CustomerAdapter(this,datas);
		ListItemDivider = new DividerItemDecoration(CustomerActivity.this,
				LinearLayoutManager.VERTICAL,
				DensityUtils.dip2px(this,1),
				getResources().getColor(R.color.background2));
		recycler.addItemDecoration(ListItemDivider);
		recycler.setAdapter(adapter);
		setStatusBar(true,true);
		// Gives the refresh layout the scrolling child it must watch to tell when a pull should
		// start a refresh.
		refresh.setScorllView(recycler);

		customerDialog = new CustomerDialog();
		// The shown dialog is built once here and reused by every tap on the header button.
		dialog = customerDialog.CustomerDialog(this);


		refresh.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refreshing keeps the current search text, so a filtered list stays filtered
				// after a pull.
				initData(edit_search.getText().toString());
			}

			@Override
			public void onLoadMore() {

			}
		});

		customerDialog.setOnCallBackListener(new CustomerDialog.OnCallBackListener() {

			@Override
			public void onMail() {
				Intent intent = new Intent(CustomerActivity.this,AddCustomerMailActivity.class);
				// The add screens use request codes 300 (mail) and 200 (manual); onActivityResult
				// reloads the list for either code, whatever the result.
				startActivityForResult(intent,300);
			}

			@Override
			public void onManual() {
				Intent intent = new Intent(CustomerActivity.this,AddCustomerManualActivity.class);
				startActivityForResult(intent,200);
			}
		});


		adapter.setOnItemClickListener(new CustomerAdapter.OnClickListener() {
			@Override
			public void onCall(List<JSONObject> datas, int position) {
				// Below Android M the permission is granted at install time, so the call is placed
				// directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ContextCompat.checkSelfPermission(CustomerActivity.this, Manifest.permission.CALL_PHONE)
							!= PackageManager.PERMISSION_GRANTED) {//若没有权限，则申请权限对话框
						// On this tap the permission is only requested; no call is placed.
						requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_CALL_PHONE);
					}else {
						Call(datas.get(position).optString("userPhone"));
					}
				}else {
					Call(datas.get(position).optString("userPhone"));
				}
			}

			@Override
			public void onMsg(List<JSONObject> datas, int position) {
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("smsto:" + datas.get(position).optString("userPhone")));
				intent.putExtra("sms_body", "");
				startActivity(intent);
			}

			@Override
			public void onItem(List<JSONObject> datas, int position) {
				// The caller must supply the "type" extra. CustomerPerfectActivity sends
				// "EnterApplyActivity", which takes the picker branch below.
				if(getIntent().getStringExtra("type").equals("main")){
					Intent intent = new Intent(CustomerActivity.this,CustomerInfoActivity.class);
					intent.putExtra("id",datas.get(position).optInt("uid"));
					intent.putExtra("name",datas.get(position).optString("userName"));
					intent.putExtra("id_card",datas.get(position).optString("idCard"));
					intent.putExtra("phone",datas.get(position).optString("userPhone"));
					intent.putExtra("promotionNum",datas.get(position).optInt("promotionNum"));
					intent.putExtra("applicationNum",datas.get(position).optInt("applicationNum"));
					// Request code 100 pairs with CustomerInfoActivity's setResult(1), so the list
					// reloads only after the customer has been marked as read.
					startActivityForResult(intent,100);
				}else {
					Intent intent = new Intent();
					intent.putExtra("name",datas.get(position).optString("userName"));
					intent.putExtra("phone",datas.get(position).optString("userPhone"));
					// Result code 30 is the value CustomerPerfectActivity checks before it copies
					// the name and phone into its form.
					setResult(30,intent);
					onBackPressed();
				}

			}
		});

		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.show();
			}
		});

		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				if (i == EditorInfo.IME_ACTION_SEARCH) {
					initData(edit_search.getText().toString());
				}
				// Returning false lets the editor go on with its default handling of the action
				// after the search starts.
				return false;
			}
		});
	}
	/**
	 * Starts an asynchronous customer query for the given key and updates the views from the
	 * callback; an empty key requests all customers.
	 */
	private void initData(String key){

		HttpUtil.getCustomer(key,
				SharedPrefrenceUtil.getString(CustomerActivity.this,"user_token",""),
				new StringCallback() {
					@Override
					public void onBefore(BaseRequest request) {
						// The spinner shown here is dismissed in onAfter, which runs after either
						// onSuccess or onError.
						hud.show();
					}

					@Override
					public void onSuccess(String s, Call call, Response response) {
						try {
							JSONObject jsonObject = new JSONObject(s);
							if(jsonObject.optInt("code") == 200){

								// The old rows are cleared only on a 200 reply, so a failed or
								// rejected request leaves the previous list on screen.
								datas.clear();
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								for(int i=0;i<jsonArray.length();i++){
									datas.add(jsonArray.getJSONObject(i));
								}

								if(datas.size()>0){
									adapter.setCustomerAdapter(datas);
									recycler.setVisibility(View.VISIBLE);
									num.setVisibility(View.VISIBLE);
									no_data.setVisibility(View.GONE);
									// The count label shows the number of rows, for example "共3人"
									// for three customers.
									num.setText("共"+datas.size()+"人");

								}else {
									recycler.setVisibility(View.GONE);
									num.setVisibility(View.GONE);
									no_data.setVisibility(View.VISIBLE);
								}
							}else if(jsonObject.optInt("code") == 401){
								// A 401 reply clears the stored token and sends the user to the
								// login screen, and this screen closes so that Back does not
								// return to it.
								SharedPrefrenceUtil.putString(CustomerActivity.this,"user_token","");
								Intent intent = new Intent(CustomerActivity.this,LoginActivity.class);
								intent.putExtra("type","login");
								startActivity(intent);
								finish();
							}else if(jsonObject.optInt("code") == 500){
								// A 500 reply shows the server's message. Any other code leaves
								// the views unchanged.
								Toast.makeText(CustomerActivity.this,jsonObject.optString("message"),Toast.LENGTH_SHORT).show();
							}

						}catch (Exception e){
							// A malformed body or a missing "data" array ends here, and the list
							// keeps whatever rows it had already added.
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						Toast.makeText(CustomerActivity.this,"服务器未响应",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onAfter(@Nullable String s, @Nullable Exception e) {
						hud.dismiss();
						// Ends the pull-to-refresh animation after both success and failure, so
						// the indicator cannot stay stuck.
						refresh.completeRefresh();
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every reload here uses an empty key, so any text left in the search box is not applied
		// to the new list.
		if(requestCode == 100 && resultCode == 1){
			initData("");
		}else if(requestCode == 200){
			initData("");
		}else if(requestCode == 300) {
			initData("");
		}
	}
	/*****************拨打电话*********************/
	private void Call(String phone){
		// ACTION_CALL dials at once without showing the dialer, which is why the CALL_PHONE
		// permission check comes before this method is called.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phone));
		startActivity(intent);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_customer;
	}
}
