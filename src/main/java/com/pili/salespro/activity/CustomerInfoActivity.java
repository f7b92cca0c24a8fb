/*
 * Shows one customer's details, passed in through intent extras from CustomerActivity, above a
 * ViewPager with two fragment pages (CustomerShareFragment and CustomerEnterFragment) for that
 * customer's id. The radio group and the pager drive each other: a checked radio button moves the
 * pager, and onPageSelected sets the radio buttons. When it opens, the screen marks the customer
 * as read on the server and, if that succeeds, sets result 1 so the list screen reloads. It also
 * handles dialing, editing through EditCustomerActivity2 (request 400) and opening an order
 * (request 200), and it refreshes the header or the second page when those screens return.
 */
package com.pili.salespro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.pili.salespro.R;
import com.pili.salespro.adapter.MainViewPageAdapter;
import com.pili.salespro.custom.Util;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.fragment.customer.CustomerEnterFragment;
import com.pili.salespro.fragment.customer.CustomerShareFragment;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaImageButton;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class CustomerInfoActivity extends LcsActivity implements ViewPager.OnPageChangeListener{
	private RadioGroup radiogroup;
	private AppCompatRadioButton title_left,title_right;
	private ViewPager viewpager;
	/**
	 * Page order matters: index 0 is the share fragment and index 1 is the enter fragment. The
	 * radio handlers, onPageSelected and onActivityResult all rely on these positions.
	 */
	private List<PageStyleFragment> pages = new ArrayList<>();
	private MainViewPageAdapter PageAdapter;
	/**
	 * Set to the running instance in main() so that other screens can reach this activity
	 * directly.
	 */
	public static CustomerInfoActivity getActivity;
	private KProgressHUD hud;
	private TextView name,id_card,phone,avatar,updata;
	private AlphaImageButton call;
	public static final int REQUEST_CODE_ASK_CALL_PHONE = 123;
	@Override
	protected void main() {
		super.main();
		getActivity = this;
		setTitle(getResources().getString(R.string.customer_info));
		initView();
		initData();
	}

	private void initView() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		name = (TextView) findViewById(R.id.name);
		avatar = (TextView) findViewById(R.id.avatar);
		id_card = (TextView) findViewById(R.id.id_card);
		phone = (TextView) findViewById(R.id.phone);
		call = (AlphaImageButton) findViewById(R.id.call);
		updata = (TextView) findViewById(R.id.updata);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		title_left = (AppCompatRadioButton) findViewById(R.id.title_left);
		title_right = (AppCompatRadioButton) findViewById(R.id.title_right);
		// Both pages get the customer id from the "id" extra, or 0 if the extra is absent.
		pages.add(new CustomerShareFragment(this,getIntent().getIntExtra("id",0)));
		pages.add(new CustomerEnterFragment(this,getIntent().getIntExtra("id",0)));
		PageAdapter = new MainViewPageAdapter(this,pages);
		viewpager.setAdapter(PageAdapter);
		viewpager.addOnPageChangeListener(this);
		hud = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
		hud.setDimAmount(0.5f);
		setStatusBar(true,true);

		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				switch (radioButtonId){
					case R.id.title_left:
						// The radio group's ids are mapped to pager positions 0 and 1, the reverse
						// of the mapping in onPageSelected.
						viewpager.setCurrentItem(0);
						break;
					case R.id.title_right:
						viewpager.setCurrentItem(1);
						break;
				}

			}
		});

		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ContextCompat.checkSelfPermission(CustomerInfoActivity.this, Manifest.permission.CALL_PHONE)
							!= PackageManager.PERMISSION_GRANTED) {//若没有权限，则申请权限对话框
						CustomerInfoActivity.this.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_CALL_PHONE);
					}else {
						// Dials the number currently shown in the header, so after an edit returns
						// it uses the updated phone.
						Call(phone.getText().toString());
					}
				}else {
					Call(phone.getText().toString());
				}
			}
		});

		updata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The edit screen opens only when Util.isFastClick() returns true. Any other tap
				// is ignored.
				if(!Util.isFastClick()){
					return;
				}
				Intent intent = new Intent(CustomerInfoActivity.this,EditCustomerActivity2.class);
				intent.putExtra("name",name.getText().toString());
				intent.putExtra("id_card",id_card.getText().toString());
				intent.putExtra("phone",phone.getText().toString());
				// The current header values are passed in; a result code of 1 with data sends the
				// edited values back to onActivityResult.
				startActivityForResult(intent,400);
			}
		});

		((CustomerEnterFragment) pages.get(1)).setOnItemClickListener(new CustomerEnterFragment.OnClickListener() {
			@Override
			public void onItem(List<JSONObject> datas, int position) {
				Intent intent = new Intent(CustomerInfoActivity.this,OrderInfoActivity.class);
				intent.putExtra("id",datas.get(position).optInt("id"));
				// Request code 200 makes onActivityResult reload the order list page after the
				// order screen closes.
				startActivityForResult(intent,200);

			}
		});
	}

	private void initData(){
		name.setText(getIntent().getStringExtra("name"));
		// The "name" extra must be present. For a non-empty name, the avatar shows its first
		// character, for example "A" for "Alice".
		if(!getIntent().getStringExtra("name").equals("")){
			avatar.setText(getIntent().getStringExtra("name").substring(0,1));
		}
		id_card.setText(getIntent().getStringExtra("id_card"));
		phone.setText(getIntent().getStringExtra("phone"));

		// Pending promotions take priority. When neither count is positive, the pager stays on its
		// default page. The page change also updates the radio buttons through onPageSelected.
		if(getIntent().getIntExtra("promotionNum",0)>0){
			viewpager.setCurrentItem(0);
		}else if(getIntent().getIntExtra("applicationNum",0)>0){
			viewpager.setCurrentItem(1);
		}
		HttpUtil.setRead(getIntent().getIntExtra("id",0),
				SharedPrefrenceUtil.getString(CustomerInfoActivity.this,"user_token",""),
				new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						try {
							Log.d("CustomerInfoActivity","返回的数据："+s);
							JSONObject jsonObject = new JSONObject(s);
							if(jsonObject.optInt("code") == 200){
								// Result 1 tells CustomerActivity, which started this screen with
								// request code 100, to reload its list. Only a 200 reply sets it,
								// so a failed request leaves the list as it was.
								setResult(1);
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 200){
			// Reloads the second page whenever an order screen returns, whatever its result code.
			pages.get(1).initData();
		}
		if(requestCode == 400 && resultCode == 1){
			if(data!=null){
				name.setText(data.getStringExtra("name"));
				id_card.setText(data.getStringExtra("id_card"));
				phone.setText(data.getStringExtra("phone"));
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the radio buttons matched to the page, including pages reached by swiping instead
		// of by tapping a radio button.
		if(position == 0){
			title_left.setChecked(true);
			title_right.setChecked(false);
		}else if(position == 1){
			title_left.setChecked(false);
			title_right.setChecked(true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
	/*****************拨打电话*********************/
	private void Call(String phone){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phone));
		startActivity(intent);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_customer_info;
	}


}
