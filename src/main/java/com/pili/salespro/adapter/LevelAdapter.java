/*
 * Renders a form-like list of JSON rows. Each row's "type" picks one of three layouts: a
 * province/city picker ("citySelect"), a free-text field ("input"), or a grid of option chips
 * (anything else). Province names are loaded once from the bundled city.json asset when the
 * adapter is built. The shared city list is refilled from the same asset each time a province is
 * picked, so the city picker has entries only after a province choice. User choices leave through
 * the single OnClickListener: cities and typed text as onInput(key, text), and chip picks and
 * clears, forwarded from the nested AssessTipsAdapter, as onItem and onClear.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pili.salespro.R;
import com.pili.salespro.custom.PickerViewUtil;
import com.pili.salespro.custom.Util;
import com.pili.salespro.util.DensityUtils;
import com.pili.uiarch.decorator.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; they only need to differ from one another.
     */
    private int SPINNER_STYLES = 100;
    private int CHECKBOX_STYLES = 200;
    private int INPUT_STYLES = 300;

    /**
     * One JSONObject per row, read for "type", "name" and "key", plus "value" for address rows or
     * "item" for chip rows.
     */
    private List<JSONObject> datas;
    private Context context;
    private OnClickListener onClickListener;
    /**
     * One picker serves every address row; each click sets a new selection listener, so the row
     * clicked last receives the choice.
     */
    private PickerViewUtil picker;

    /**
     * Province names in city.json order, filled once by init and shared by all address rows.
     */
    private List<String> province;
    /**
     * Cities of the most recently picked province, shared by all address rows and cleared and
     * refilled by initCity.
     */
    private List<String> city;
    /**
     * Passed to each chip grid's AssessTipsAdapter; it stays null until setLevelAdapter is called.
     */
    private String value;

    public LevelAdapter(Context context, List<JSONObject> datas) {


        this.context = context;
        this.datas = datas;

        picker = new PickerViewUtil(context);

        // Must run after context is set, because init reads the asset through it.
        init();
    }

    /**
     * Replaces both the rows and the value given to chip grids, then rebinds every visible row, so
     * each chip grid is rebuilt with the new value.
     */
    public void setLevelAdapter(List<JSONObject> datas, String value) {

        this.datas = datas;
        this.value = value;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SPINNER_STYLES) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_address, parent, false);
            return new AddressViewHolder(view);
        } else if (viewType == INPUT_STYLES) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_input, parent, false);
            return new InputViewHolder(view);
        } else if (viewType == CHECKBOX_STYLES) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_level, parent, false);
            return new ItemViewHolder(view);
        }
        // getItemViewType returns only the three codes above, so rows of this adapter never reach
        // this line.
        return null;
    }

    /**
     * Parses city.json as a JSON array and collects each element's "areaName". The lists are
     * created before parsing, so they are non-null even if the asset or JSON fails. On failure the
     * trace is printed and province keeps only the names added before the error, possibly none.
     */
    private void init() {

        try {
            province = new ArrayList<>();
            city = new ArrayList<>();

            String str = Util.toString(context.getAssets().open("city.json"));
            JSONArray array = new JSONArray(str);
            for (int i = 0; i < array.length(); i++) {
                province.add(array.getJSONObject(i).optString("areaName"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears city, then rescans the whole asset and appends the "areaName" of each entry in
     * "cities" for every element whose areaName equals s. If no province matches, city stays empty
     * and the city click shows the tip toast instead of a picker. For example, a province entry
     * with three cities leaves city holding three names.
     */
    private void initCity(String s) {

        try {
            city.clear();

            String str = Util.toString(context.getAssets().open("city.json"));
            JSONArray array = new JSONArray(str);
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).optString("areaName").equals(s)) {
                    JSONArray cities = array.getJSONObject(i).getJSONArray("cities");
                    for (int j = 0; j < cities.length(); j++) {
                        city.add(cities.getJSONObject(j).optString("areaName"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) == SPINNER_STYLES) {
            final AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
            addressViewHolder.tittle.setText(datas.get(position).optString("name"));
            final String key = datas.get(position).optString("key");
            // optString yields "" when the row has no "value", so the city text starts blank.
            final String value = datas.get(position).optString("value");
            addressViewHolder.city.setText(value);

            // Picking a province clears the city text and reloads the city list but reports
            // nothing to the listener; only a city pick or a location fix calls onInput.
            addressViewHolder.more_province.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picker.ShowSingPickView(province);
                    picker.setOnSingClickListener(new PickerViewUtil.OnSingClickListener() {
                        @Override
                        public void onOptionsSelect(String selectOption) {
                            addressViewHolder.province.setText(selectOption);
                            addressViewHolder.city.setText("");

                            initCity(selectOption);
                        }
                    });
                }
            });

            // The selection listener is set even when the toast is shown instead, because the set
            // call follows the if/else.
            addressViewHolder.more_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (city.size() > 0) {
                        picker.ShowSingPickView(city);
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.please_tips), Toast.LENGTH_SHORT).show();
                    }
                    picker.setOnSingClickListener(new PickerViewUtil.OnSingClickListener() {
                        @Override
                        public void onOptionsSelect(String selectOption) {
                            addressViewHolder.city.setText(selectOption);

                            if (onClickListener != null) {
                                onClickListener.onInput(key, selectOption);
                            }

                        }
                    });
                }
            });


            // Each bind of an address row starts its own one-shot, high-accuracy location request
            // with address lookup and a 3000 ms HTTP timeout. A successful result overwrites both
            // texts and is reported like a manual city pick.
            final AMapLocationClient client = new AMapLocationClient(context.getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            //设置定位模式为高精度模式
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置只定位一次
            option.setOnceLocation(true);
            option.setNeedAddress(true);
            option.setHttpTimeOut(3000);
            option.setLocationCacheEnable(true);
            client.setLocationOption(option);
            client.stopLocation();
            client.startLocation();
            client.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // The one fix has come, so this bind's client is released.
                    client.onDestroy();
                    if (aMapLocation != null) {
                        // AMap uses error code 0 for success; any other code is only logged, and
                        // the row keeps its current text.
                        if (aMapLocation.getErrorCode() == 0) {
                            addressViewHolder.city.setText(aMapLocation.getCity());
                            addressViewHolder.province.setText(aMapLocation.getProvince());

                            if (onClickListener != null) {
                                onClickListener.onInput(key, aMapLocation.getCity());
                            }

                        } else {
                            Log.e("AmapError", "location Error, ErrCode:"
                                    + aMapLocation.getErrorCode() + ", errInfo:"
                                    + aMapLocation.getErrorInfo());
                        }
                    }
                }
            });
        } else if (getItemViewType(position) == INPUT_STYLES) {
            // On each edit the whole current text, not the change, is reported under the row's
            // key, so the listener always holds the latest value for that key.
            InputViewHolder inputViewHolder = (InputViewHolder) holder;
            inputViewHolder.tittle.setText(datas.get(position).optString("name"));
            final String key = datas.get(position).optString("key");
            // Only this bind's watcher stays, so typing is reported under this row's key alone.
            inputViewHolder.input.removeTextChangedListener(inputViewHolder.watcher);
            inputViewHolder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!s.equals("")) {
                        if (onClickListener != null) {
                            onClickListener.onInput(key, s.toString());
                        }
                    }
                }
            };
            inputViewHolder.input.addTextChangedListener(inputViewHolder.watcher);
        } else if (getItemViewType(position) == CHECKBOX_STYLES) {
            // If a row has no "item" array, the exception is printed and the title is still set,
            // while the grid keeps whatever this holder showed before.
            try {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.tittle.setText(datas.get(position).optString("name"));
                JSONArray array = datas.get(position).getJSONArray("item");
                // tips belongs to the holder and survives recycling, so it is cleared before the
                // new row's items are copied in.
                itemViewHolder.tips.clear();
                for (int i = 0; i < array.length(); i++) {
                    itemViewHolder.tips.add(array.getJSONObject(i));
                }
                // A fresh AssessTipsAdapter is built on each bind with the current value, and its
                // two callbacks are passed straight to this adapter's listener.
                itemViewHolder.adapter = new AssessTipsAdapter(context, itemViewHolder.tips, value);
                itemViewHolder.recycler.setAdapter(itemViewHolder.adapter);
                itemViewHolder.adapter.setOnItemClickListener(new AssessTipsAdapter.OnClickListener() {
                    @Override
                    public void onItem(List<JSONObject> jsons, int p) {
                        if (onClickListener != null) {
                            onClickListener.onItem(jsons, p);
                        }
                    }

                    @Override
                    public void onClear() {
                        if (onClickListener != null) {
                            onClickListener.onClear();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A missing "type" reads as "", so such rows, like any unknown type, become chip grids.
        if (datas.get(position).optString("type").equals("citySelect")) {
            return SPINNER_STYLES;
        } else if (datas.get(position).optString("type").equals("input")) {
            return INPUT_STYLES;
        } else {
            return CHECKBOX_STYLES;
        }
    }

    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * onInput carries a row key and text from address and input rows; onItem and onClear come from
     * chip grids.
     */
    public interface OnClickListener {
        void onItem(List<JSONObject> datas, int p);

        void onInput(String key, String s);

        void onClear();
    }

    private class AddressViewHolder extends RecyclerView.ViewHolder {

        private TextView tittle;
        private TextView province;
        private TextView city;
        private RelativeLayout more_province;
        private RelativeLayout more_city;
        private RelativeLayout window1;
        private RelativeLayout window2;

        public AddressViewHolder(View itemView) {
            super(itemView);

            tittle = (TextView) itemView.findViewById(R.id.tittle);
            province = (TextView) itemView.findViewById(R.id.province);
            city = (TextView) itemView.findViewById(R.id.city);
            more_province = (RelativeLayout) itemView.findViewById(R.id.more_province);
            more_city = (RelativeLayout) itemView.findViewById(R.id.more_city);
            window1 = (RelativeLayout) itemView.findViewById(R.id.window1);
            window2 = (RelativeLayout) itemView.findViewById(R.id.window2);
        }
    }

    private class InputViewHolder extends RecyclerView.ViewHolder {

        private TextView tittle;
        private AppCompatEditText input;
        /**
         * The watcher attached by the last bind, kept so the next bind can remove it before adding
         * its own.
         */
        private TextWatcher watcher;

        public InputViewHolder(View itemView) {
            super(itemView);

            tittle = (TextView) itemView.findViewById(R.id.tittle);
            input = (AppCompatEditText) itemView.findViewById(R.id.input);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tittle;
        private RecyclerView recycler;
        private List<JSONObject> tips;

        private AssessTipsAdapter adapter;
        private GridSpacingItemDecoration mGridItemDivider;

        public ItemViewHolder(View itemView) {
            super(itemView);

            tittle = (TextView) itemView.findViewById(R.id.tittle);
            recycler = (RecyclerView) itemView.findViewById(R.id.recycler);
            // Four columns with 10 dp spacing. The decoration is added once here, not in
            // onBindViewHolder, so rebinding does not stack spacing.
            recycler.setLayoutManager(new GridLayoutManager(context, 4));
            mGridItemDivider = new GridSpacingItemDecoration(4, DensityUtils.dip2px(context, 10.0F), true);
            recycler.addItemDecoration(mGridItemDivider);

            tips = new ArrayList<>();
        }
    }
}
