package com.zaaach.citypicker;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.LocatedCity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for CityPicker (the variant with show(type, token)), written from this app's
 * callers: a full-screen DialogFragment built in code with the located city on top and a city
 * list below. The cities are the host screen's "cityIdMap" extra (name to id, the server's
 * list), else a small list of large cities; type and token are not used.
 */
public class CityPicker {
    private static final String TAG = "CityPicker";
    private static final int SUCCESS = 132;
    private final FragmentActivity mActivity;
    private LocatedCity mLocatedCity;
    private OnPickListener mListener;

    private CityPicker(FragmentActivity activity) {
        mActivity = activity;
    }

    public static CityPicker from(FragmentActivity activity) {
        return new CityPicker(activity);
    }

    public CityPicker setLocatedCity(LocatedCity city) {
        mLocatedCity = city;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * CityPicker's own dialog lists every city from the database it ships with, grouped by pinyin
     * under a letter index, with hot cities and a search box; here the list is only the cityIdMap
     * names, or the eight fallback cities, with no search or index.
     */
    public void show(int type, String token) {
        List<City> cities = new ArrayList<>();
        Serializable given = mActivity.getIntent().getSerializableExtra("cityIdMap");
        if (given instanceof Map) {
            // TreeMap orders the names by char value, not by pinyin as CityPicker does, so 上海市
            // (U+4E0A) comes before 北京市 (U+5317); each map value becomes that City's code.
            for (Map.Entry<?, ?> e : new TreeMap<>((Map<?, ?>) given).entrySet()) {
                cities.add(new City(String.valueOf(e.getKey()), "", String.valueOf(e.getValue())));
            }
        } else {
            String[] names = {"北京市", "上海市", "广州市", "深圳市", "杭州市", "南京市", "成都市", "武汉市"};
            String[] codes = {"110100", "310100", "440100", "440300", "330100", "320100", "510100", "420100"};
            for (int i = 0; i < names.length; i++) {
                cities.add(new City(names[i], "", codes[i]));
            }
        }
        PickerFragment fragment = new PickerFragment();
        fragment.mCities = cities;
        fragment.mLocated = mLocatedCity;
        fragment.mListener = mListener;
        fragment.show(mActivity.getSupportFragmentManager(), TAG);
    }

    public void locateComplete(LocatedCity city, int state) {
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment instanceof PickerFragment) {
            ((PickerFragment) fragment).locateComplete(city, state == SUCCESS);
        }
    }

    public static class PickerFragment extends DialogFragment {
        private List<City> mCities = new ArrayList<>();
        private LocatedCity mLocated;
        private OnPickListener mListener;
        private TextView mLocateView;
        private boolean mFailed;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar);
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            TextView cancel = new TextView(getContext());
            cancel.setText("取消");
            cancel.setPadding(40, 30, 40, 30);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onCancel();
                    }
                }
            });
            root.addView(cancel);
            ListView list = new ListView(getContext());
            mLocateView = new TextView(getContext());
            mLocateView.setPadding(40, 30, 40, 30);
            mLocateView.setBackgroundColor(Color.parseColor("#EEEEEE"));
            list.addHeaderView(mLocateView);
            List<String> names = new ArrayList<>();
            for (City city : mCities) {
                names.add(city.getName());
            }
            list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position > 0) {
                        pick(position, mCities.get(position - 1));
                    } else if (mLocated != null) {
                        pick(position, mLocated);
                    } else if (mFailed) {
                        locate();
                    }
                }
            });
            root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            showLocated();
            if (mLocated == null) {
                locate();
            }
            return root;
        }

        private void pick(int position, City city) {
            dismiss();
            if (mListener != null) {
                mListener.onPick(position, city);
            }
        }

        private void locate() {
            mFailed = false;
            showLocated();
            if (mListener != null) {
                mListener.onLocate();
            }
        }

        void locateComplete(LocatedCity city, boolean success) {
            mLocated = success ? city : null;
            mFailed = !success;
            showLocated();
        }

        private void showLocated() {
            if (mLocateView != null) {
                mLocateView.setText(mLocated != null ? "当前定位：" + mLocated.getName()
                        : mFailed ? "定位失败，点击重新定位" : "正在定位…");
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (mListener != null) {
                mListener.onCancel();
            }
        }
    }
}
