/*
 * Shows a CityPicker and returns the name of the picked city. When the picker asks for the current
 * location, a single high-accuracy AMap request runs and its result goes back to the picker.
 * Cancelling the picker acts like Back.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pili.salespro.R;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.LocatedCity;

/**
 * City picker of the home screen. The picked city's name goes back under "data" with result
 * code 1.
 */
public class LocationActivity extends LcsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("选择城市");
        setStatusBar(true, true);
        // Starts with no located city; onLocate fills it in later.
        CityPicker.from(this).setLocatedCity(null).setOnPickListener(new OnPickListener() {
            @Override
            public void onPick(int position, City data) {
                Intent intent = new Intent();
                // Only the name is returned, not the province or city code.
                intent.putExtra("data", data.getName());
                setResult(1, intent);
                finish();
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public void onLocate() {
                // A new client is created each time onLocate runs.
                AMapLocationClient mLocationClient = new AMapLocationClient(getApplicationContext());
                AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                // Asks for one result with address data, and gives the network lookup a 3000 ms
                // timeout.
                mLocationOption.setOnceLocation(true);
                mLocationOption.setNeedAddress(true);
                mLocationOption.setHttpTimeOut(3000);
                mLocationClient.setLocationOption(mLocationOption);
                mLocationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        // Error code 0 means success: city, province and city code become the
                        // LocatedCity. A null location matches neither branch.
                        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                            CityPicker.from(LocationActivity.this).locateComplete(new LocatedCity(aMapLocation.getCity(),
                                    aMapLocation.getProvince(), aMapLocation.getCityCode()), 132);
                        } else if (aMapLocation != null) {
                            Log.e("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                            // The failure is logged, and the picker gets null instead of a city.
                            CityPicker.from(LocationActivity.this).locateComplete(null, 321);
                        }
                    }
                });
                // The result arrives through the listener above.
                mLocationClient.startLocation();
            }
        }).show(1, SharedPrefrenceUtil.getString(this, "user_token", ""));
    }
}
