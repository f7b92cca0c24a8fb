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

import java.util.HashMap;

/**
 * City selection screen. It hands the picked city's name and code back to the caller as the
 * result.
 */
public class HouseLocationActivity extends LcsActivity {

    @Override
    protected void main() {
        super.main();
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }

    private void initView(){
        setStatusBar(true,true);
        // show receives 1 and the stored user token, which is empty if none is stored.
        CityPicker.from(this).setLocatedCity(null).setOnPickListener(new OnPickListener() {
            @Override
            public void onPick(int position, City data) {
                Intent intent = new Intent();
                intent.putExtra("data", data.getName());
                intent.putExtra("id", data.getCode());
                // Result code 1 carries the name under "data" and the code under "id".
                setResult(1,intent);
                finish();
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public void onLocate() {
                // 开始定位
                final AMapLocationClient mLocationClient = new AMapLocationClient(getApplicationContext());
                AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
                //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //只定位一次
                mLocationOption.setOnceLocation(true);
                //返回地址信息
                mLocationOption.setNeedAddress(true);
                // Network timeout for locating, in milliseconds.
                mLocationOption.setHttpTimeOut(3000);
                mLocationOption.setLocationCacheEnable(true);
                //给定位客户端对象设置定位参数
                mLocationClient.setLocationOption(mLocationOption);
                //启动定位
                mLocationClient.stopLocation();
                mLocationClient.startLocation();
                // The listener is attached after startLocation is called.
                mLocationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        // Located once: the client is done and lets go of this listener.
                        mLocationClient.onDestroy();
                        if (aMapLocation != null) {
                            //可在其中解析amapLocation获取相应内容。
                            if (aMapLocation.getErrorCode() == 0) {
                                String cityName = aMapLocation.getCity();
                                HashMap hashMap = (HashMap) getIntent().getSerializableExtra("cityIdMap");
                                // The last character of the city name is dropped, so "北京市" becomes
                                // "北京". An empty name throws here. The id is looked up in the
                                // "cityIdMap" extra by the full name; a city the server does not
                                // list is reported as a failed location (321), not as id "null".
                                CityPicker.from(HouseLocationActivity.this).locateComplete(new LocatedCity(cityName.substring(0,cityName.length()-1),aMapLocation.getProvince(),String.valueOf(hashMap.get(cityName))), hashMap.containsKey(cityName) ? 132 : 321);
                            }else {
                                //定位失败
                                Log.e("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                                CityPicker.from(HouseLocationActivity.this).locateComplete(null, 321);
                            }
                        }
                    }
                });
            }
        }).show(1, SharedPrefrenceUtil.getString(this, "user_token","") );
    }
}
