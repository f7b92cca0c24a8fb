/*
 * Turns a list of JSON field descriptors into a RecyclerView form, where each object's "type"
 * picks one of four row kinds: a province and city picker that also asks once for the device
 * location, a text input, an image grid, or a grid of choices that can open up to six nested level
 * lists. Values the user enters or that rows restore are passed to a single OnClickListener as
 * onItem(key, value), and image lists are passed as onImage(key, list). Province names come from
 * the "city.json" asset when the adapter is built. City names are reloaded into one shared list
 * each time a province is picked. The level lists are found by searching mainArray, which only
 * setAssessAdapter sets, for entries whose "show" text names the chosen key and value.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pili.salespro.R;
import com.pili.salespro.custom.CommonCallback;
import com.pili.salespro.custom.MyGridView;
import com.pili.salespro.custom.PickerViewUtil;
import com.pili.salespro.custom.Util;
import com.pili.salespro.fragment.ChooseImgFragment;
import com.pili.salespro.util.DensityUtils;
import com.pili.uiarch.decorator.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<JSONObject> datas;
    /**
     * The four view-type codes are returned by getItemViewType and matched in onCreateViewHolder
     * and onBindViewHolder, so they only need to differ from one another.
     */
    private int SPINNER_STYLES = 100;
    private int CHECKBOX_STYLES = 200;
    private int INPUT_STYLES = 300;
    private int FILE_STYLES = 400;
    /**
     * A single listener serves every row and is null until setOnItemClickListener runs. Each
     * report checks for null first, so reports made before that are dropped.
     */
    private OnClickListener onClickListener;
    private FragmentManager fragmentManager;
    /**
     * A single flag is shared by the layout listeners of all input rows, so one row can see the
     * keyboard shown and another row can act on it being hidden.
     */
    private boolean keyboardShown = false;
    /**
     * A single picker serves all address rows. Each tap on a province or city button replaces its
     * one single-select listener, so a pick goes to whichever row and field was tapped last.
     */
    private PickerViewUtil picker;
    private List<String> province;
    /**
     * A single city list is shared by all address rows, so picking a province in one row changes
     * the city choices offered in every other row.
     */
    private List<String> city;
    /**
     * This is the full descriptor array that is searched for dependent levels. It stays null until
     * setAssessAdapter is called.
     */
    private JSONArray mainArray;

    /**
     * The province list is filled here, but datas alone is set. mainArray stays null until
     * setAssessAdapter is called.
     */
    public AssessAdapter(Context context, List<JSONObject> datas, FragmentManager manager) {
        this.context = context;
        this.datas = datas;
        this.fragmentManager = manager;
        picker = new PickerViewUtil(context);
        init();
    }

    /**
     * Replaces the rows and the lookup array together, then rebinds every visible row against the
     * new data.
     */
    public void setAssessAdapter(List<JSONObject> datas, JSONArray mainArray) {
        this.datas = datas;
        this.mainArray = mainArray;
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
            View view = LayoutInflater.from(context).inflate(R.layout.item_assess, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == FILE_STYLES) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
            return new FileViewHolder(view);
        }
        return null;
    }

    /**
     * Both lists are created before the asset is opened, so they are non-null even when reading or
     * parsing fails. In that case the exception is printed and province keeps whatever names were
     * added before the failure, which may be none.
     */
    private void init() {
        try {
            province = new ArrayList<>();
            city = new ArrayList<>();
            // The whole asset is read into a string and parsed as a top-level array. Each
            // element's "areaName" becomes one province, and the names keep the asset's order.
            String json = Util.toString(context.getAssets().open("city.json"));
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                province.add(jsonArray.getJSONObject(i).optString("areaName"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads and re-parses the whole asset on each call instead of keeping it in memory.
     */
    private void initCity(String provinceName) {
        try {
            // Clearing first means that a failed read, or a province with no matching entry,
            // leaves city empty. The city button then shows a toast instead of opening the picker.
            city.clear();
            String json = Util.toString(context.getAssets().open("city.json"));
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                String name = jsonArray.getJSONObject(i).optString("areaName");
                // Every entry whose name equals provinceName adds its cities, so two entries with
                // the same name would have both city lists appended in asset order.
                if (name.equals(provinceName)) {
                    JSONArray cities = jsonArray.getJSONObject(i).getJSONArray("cities");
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
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Each branch casts the holder to the class that onCreateViewHolder built for the same
        // code, so the two methods must keep their codes in step.
        if (getItemViewType(position) == SPINNER_STYLES) {
            final AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
            // "required" must be the string "true" to show the marker. optString gives an empty
            // string when the key is missing, so a missing key hides it. INVISIBLE still keeps the
            // marker's space in the layout.
            if (datas.get(position).optString("required").equals("true")) {
                addressViewHolder.required.setVisibility(View.VISIBLE);
            } else {
                addressViewHolder.required.setVisibility(View.INVISIBLE);
            }
            addressViewHolder.tittle.setText(datas.get(position).optString("name"));
            final String key = datas.get(position).optString("key");
            String value = datas.get(position).optString("value");
            // A stored value is written only into the city field and reported under the row key.
            // The province field is left as the layout or an earlier bind set it.
            if (!value.equals("")) {
                addressViewHolder.city.setText(value);
                if (onClickListener != null) {
                    onClickListener.onItem(key, value);
                }
            }
            addressViewHolder.more_province.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker is shown before its listener is set. That listener stays on the
                    // shared picker until the next button tap replaces it.
                    picker.ShowSingPickView(province);
                    picker.setOnSingClickListener(new PickerViewUtil.OnSingClickListener() {
                        @Override
                        public void onOptionsSelect(String provinceName) {
                            addressViewHolder.province.setText(provinceName);
                            // Picking a province empties the shown city and reloads the choices,
                            // but nothing is reported until a city is picked. The row's reported
                            // value stays the previous city until then.
                            addressViewHolder.city.setText("");
                            initCity(provinceName);
                        }
                    });
                }
            });
            addressViewHolder.more_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The city list is empty when no province has been picked yet or when the
                    // asset could not be read.
                    if (city.size() > 0) {
                        picker.ShowSingPickView(city);
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.please_tips), Toast.LENGTH_SHORT).show();
                    }
                    // The listener is set even when the toast was shown, so a pick that the shared
                    // picker delivers afterward is written into this row's city field.
                    picker.setOnSingClickListener(new PickerViewUtil.OnSingClickListener() {
                        @Override
                        public void onOptionsSelect(String cityName) {
                            addressViewHolder.city.setText(cityName);
                            if (onClickListener != null) {
                                onClickListener.onItem(key, cityName);
                            }
                        }
                    });
                }
            });
            // A new location client is created on each bind of an address row, with a single fix,
            // address lookup so city and province names are returned, an HTTP timeout of 3000 ms
            // and cached locations allowed.
            final AMapLocationClient mLocationClient = new AMapLocationClient(context.getApplicationContext());
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setOnceLocation(true);
            mLocationOption.setNeedAddress(true);
            mLocationOption.setHttpTimeOut(3000);
            mLocationOption.setLocationCacheEnable(true);
            mLocationClient.setLocationOption(mLocationOption);
            // Stopping before starting makes sure this client begins a fresh request.
            mLocationClient.stopLocation();
            mLocationClient.startLocation();
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // The one fix has come, so this bind's client is released.
                    mLocationClient.onDestroy();
                    // An error code of 0 means the fix succeeded. The located city and province
                    // then overwrite whatever stored or picked values the row showed, and the city
                    // is reported under the row key.
                    if (aMapLocation != null) {
                        if (aMapLocation.getErrorCode() == 0) {
                            addressViewHolder.city.setText(aMapLocation.getCity());
                            addressViewHolder.province.setText(aMapLocation.getProvince());
                            if (onClickListener!=null){
                                onClickListener.onItem(key, aMapLocation.getCity());
                            }
                        } else {
                            // A failed fix leaves the fields unchanged and writes only a log line
                            // with the code and message.
                            Log.e("AmapError", "location Error, ErrCode:"
                                    + aMapLocation.getErrorCode() + ", errInfo:"
                                    + aMapLocation.getErrorInfo());
                        }
                    }
                }
            });
        } else if (getItemViewType(position) == INPUT_STYLES) {
            final InputViewHolder inputViewHolder = (InputViewHolder) holder;
            if (datas.get(position).optString("required").equals("true")) {
                inputViewHolder.required.setVisibility(View.VISIBLE);
            } else {
                inputViewHolder.required.setVisibility(View.INVISIBLE);
            }
            inputViewHolder.tittle.setText(datas.get(position).optString("name"));
            final String key = datas.get(position).optString("key");
            String value = datas.get(position).optString("value");
            // The watcher of the holder's last bind is removed and the stored text is set before
            // this bind attaches its own, so restoring it is not reported, nor typing under an
            // earlier row's key.
            inputViewHolder.input.removeTextChangedListener(inputViewHolder.watcher);
            inputViewHolder.input.setText(value);
            // The height test runs on every layout pass of the window, not only when this row
            // changes.
            inputViewHolder.input.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Clear the input's focus once the soft keyboard has been hidden
                    Rect r = new Rect();
                    inputViewHolder.itemView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = inputViewHolder.itemView.getRootView().getHeight();
                    // The root view's height minus the bottom of the visible frame is the height
                    // covered from below. For example, with a root of 1920 and a visible bottom of
                    // 1100 the difference is 820, which is over 200, so the keyboard counts as
                    // shown. When the bottom returns to 1920 the difference is 0 and the flag is
                    // still set, so the input loses focus and the flag resets.
                    int heightDifference = screenHeight - r.bottom;
                    if (heightDifference > 200) {
                        keyboardShown = true;
                    } else if (keyboardShown) {
                        inputViewHolder.input.clearFocus();
                        keyboardShown = false;
                    }
                }
            });
            // The watcher is kept on the holder so the next bind can remove it. It captures this
            // bind's key, so text typed now is reported under this row's key.
            inputViewHolder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (!editable.equals("")) {
                        if (onClickListener != null) {
                            // Reports the whole current text after each edit, not just the changed
                            // part, so the listener's last call for a key holds the full value.
                            onClickListener.onItem(key, editable.toString());
                        }
                    }
                }
            };
            inputViewHolder.input.addTextChangedListener(inputViewHolder.watcher);
        } else if (getItemViewType(position) == FILE_STYLES) {
            final FileViewHolder fileViewHolder = (FileViewHolder) holder;
            if (datas.get(position).optString("required").equals("true")) {
                fileViewHolder.required.setVisibility(View.VISIBLE);
            } else {
                fileViewHolder.required.setVisibility(View.INVISIBLE);
            }
            fileViewHolder.tittle.setText(datas.get(position).optString("name"));
            final String key = datas.get(position).optString("key");
            // "value" holds comma-separated ids and "imgValue" holds the matching comma-separated
            // images. The holder's list and ids are reset to this row's, and images are loaded
            // only when "value" is non-empty. The ids are reported together, as "12,15".
            fileViewHolder.mPicList.clear();
            // The id string is reset on every bind, so a recycled holder never keeps the ids of
            // another row.
            fileViewHolder.id = datas.get(position).optString("value");
            if (!datas.get(position).optString("value").equals("")) {
                // Splitting on commas gives one image entry per part. For example, "a.jpg,b.jpg"
                // adds two entries in that order, and position i in this list pairs with position
                // i in the id string.
                String[] arr = datas.get(position).optString("imgValue").split(",");
                for (int i = 0; i < arr.length; i++) {
                    fileViewHolder.mPicList.add(arr[i]);
                }
                if (onClickListener != null) {
                    onClickListener.onItem(key, fileViewHolder.id);
                }
            }

            // A new grid adapter is built on each bind over the holder's own list. Later deletions
            // and additions change that same list and then refresh the adapter.
            fileViewHolder.adapter = new GridViewAdapter(context, fileViewHolder.mPicList);
            fileViewHolder.gridView.setAdapter(fileViewHolder.adapter);
            fileViewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only a tap on the last child cell the grid holds opens the album through
                    // this holder's fragment. Taps on other cells do nothing here.
                    if (i == adapterView.getChildCount() - 1) {
                        fileViewHolder.chooseImgFragment.forwardAlumb();
                    }
                }
            });
            fileViewHolder.adapter.setOnClickListener(new GridViewAdapter.OnClickListener() {
                @Override
                public void onDel(int i) {
                    // The image is removed before the id string is rebuilt, so onImage already
                    // receives the shortened list.
                    fileViewHolder.mPicList.remove(i);
                    fileViewHolder.adapter.setGridViewAdapter(fileViewHolder.mPicList);
                    if (onClickListener != null) {
                        onClickListener.onImage(key, fileViewHolder.mPicList);
                    }

                    // Removes entry i from the comma-separated id string and rejoins the remaining
                    // non-empty ids, each followed by a comma. For example, "3,7,9," with i = 1
                    // splits to [3, 7, 9] because split drops the trailing empty part, and becomes
                    // "3,9,". Position i in mPicList must match position i in this string; an image
                    // added here, after the stored ones, has no id to remove.
                    String[] arr_id = fileViewHolder.id.split(",");
                    List<String> idList = new ArrayList<String>();
                    Collections.addAll(idList, arr_id);
                    if (i < idList.size()) {
                        idList.remove(i);
                    }
                    // Rebuilding skips empty parts and adds a comma after each id. With one id "5"
                    // and i = 0, "5" splits to [5], the removal leaves an empty list, and the
                    // result is an empty string, which is still reported.
                    fileViewHolder.id = "";
                    for (int j = 0; j < idList.size(); j++) {
                        if (!idList.get(j).equals("")) {
                            fileViewHolder.id += idList.get(j) + ",";
                        }
                    }
                    if (onClickListener != null) {
                        onClickListener.onItem(key, fileViewHolder.id);
                    }
                }
            });

            // Each bind replaces the fragment's completion callback, so a chosen file goes to the
            // row the holder was last bound to. The new path is appended to the list, but the id
            // string is left as it was.
            fileViewHolder.chooseImgFragment.setOnCompleted(new CommonCallback<File>() {
                @Override
                public void callback(File data) {
                    fileViewHolder.mPicList.add(data.getPath());
                    fileViewHolder.adapter.setGridViewAdapter(fileViewHolder.mPicList);
                    if (onClickListener != null) {
                        onClickListener.onImage(key, fileViewHolder.mPicList);
                    }
                }
            });
        } else if (getItemViewType(position) == CHECKBOX_STYLES) {
            // getJSONArray throws when "item" is missing or is not an array. The catch at the end
            // then stops the rest of this bind after the title and marker have been set.
            try {
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                if (datas.get(position).optString("required").equals("true")) {
                    itemViewHolder.required.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.required.setVisibility(View.INVISIBLE);
                }
                itemViewHolder.tittle.setText(datas.get(position).optString("name"));
                itemViewHolder.key1 = datas.get(position).optString("key");
                String value = datas.get(position).optString("value");
                // Levels opened on the holder's last row are hidden; a choice here opens this
                // row's own.
                itemViewHolder.hideLevels();
                JSONArray jsonArray = datas.get(position).getJSONArray("item");
                // The holder's choice list is cleared and refilled from "item". The stored value
                // is passed to the tips adapter along with it.
                itemViewHolder.tips.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    itemViewHolder.tips.add(jsonArray.getJSONObject(i));
                }
                itemViewHolder.adapter = new AssessTipsAdapter(context, itemViewHolder.tips, value);
                itemViewHolder.recycler.setAdapter(itemViewHolder.adapter);
                // A choice is reported under the row's own key before the first level is searched,
                // so the listener receives it even when no level matches.
                itemViewHolder.adapter.setOnItemClickListener(new AssessTipsAdapter.OnClickListener() {
                    @Override
                    public void onItem(List<JSONObject> list, int position) {
                        if (onClickListener != null) {
                            onClickListener.onItem(itemViewHolder.key1, list.get(position).optString("value"));
                        }
                        try {
                            // A fresh empty list and adapter are attached to lev1 before the
                            // search, so entries from a previous choice disappear. With no match,
                            // lev1 keeps its current visibility but shows nothing.
                            List<JSONObject> data = new ArrayList<>();
                            itemViewHolder.Ladapter = new LevelAdapter(context, data);
                            itemViewHolder.lev1.setAdapter(itemViewHolder.Ladapter);
                            for (int i = 0; i < mainArray.length(); i++) {
                                // A match is a substring test on the entry's "show" text. For
                                // example, with key1 "kind" and chosen value "a", an entry is
                                // listed when its "show" contains kind.value == 'a'.
                                if (mainArray.getJSONObject(i).optString("show").contains(itemViewHolder.key1 + ".value == '" + list.get(position).optString("value") + "'")) {
                                    data.add(mainArray.getJSONObject(i));
                                    // When several entries match, all of them are listed, but key2
                                    // keeps only the last match's key. Selections one level down
                                    // are reported under that key. The adapter is refreshed with
                                    // the selected value of the same last match.
                                    itemViewHolder.key2 = mainArray.getJSONObject(i).optString("key");
                                    String selected = mainArray.getJSONObject(i).optString("value");
                                    // The adapter is refreshed with the growing list after each
                                    // match. The last refresh therefore holds every matched entry,
                                    // together with the selected value of the last match.
                                    itemViewHolder.Ladapter.setLevelAdapter(data, selected);
                                    itemViewHolder.lev1.setVisibility(View.VISIBLE);
                                }
                            }
                            // Deeper levels belonged to the previous choice, so they are hidden
                            // whether or not lev1 found anything.
                            itemViewHolder.lev2.setVisibility(View.GONE);
                            itemViewHolder.lev3.setVisibility(View.GONE);
                            itemViewHolder.lev4.setVisibility(View.GONE);
                            itemViewHolder.lev5.setVisibility(View.GONE);
                            itemViewHolder.lev6.setVisibility(View.GONE);
                            // Level 1 follows the same pattern as each level after it: onInput
                            // passes on the key and value it is given, onItem reports the pick and
                            // fills the next level, and onClear hides every level below.
                            itemViewHolder.Ladapter.setOnItemClickListener(new LevelAdapter.OnClickListener() {
                                @Override
                                public void onInput(String key, String value) {
                                    if (onClickListener != null) {
                                        onClickListener.onItem(key, value);
                                    }
                                }

                                @Override
                                public void onItem(List<JSONObject> list, int position) {
                                    if (onClickListener != null) {
                                        // Entries listed in lev1 carry key2, so a pick there is
                                        // reported under key2 and also used to search for the lev2
                                        // entries.
                                        onClickListener.onItem(itemViewHolder.key2, list.get(position).optString("value"));
                                    }
                                    try {
                                        List<JSONObject> data = new ArrayList<>();
                                        // Ladapter now points to the lev2 adapter. The field
                                        // always holds the adapter created most recently, at
                                        // whatever level that was.
                                        itemViewHolder.Ladapter = new LevelAdapter(context, data);
                                        itemViewHolder.lev2.setAdapter(itemViewHolder.Ladapter);
                                        for (int i = 0; i < mainArray.length(); i++) {
                                            // The next level's search uses the key and value just
                                            // reported, so each level narrows down from the one
                                            // above it.
                                            if (mainArray.getJSONObject(i).optString("show").contains(itemViewHolder.key2 + ".value == '" + list.get(position).optString("value") + "'")) {
                                                data.add(mainArray.getJSONObject(i));
                                                // key3 takes the key of the last lev2 match, which
                                                // is the key used when a lev2 entry is picked.
                                                itemViewHolder.key3 = mainArray.getJSONObject(i).optString("key");
                                                String selected = mainArray.getJSONObject(i).optString("value");
                                                itemViewHolder.Ladapter.setLevelAdapter(data, selected);
                                                itemViewHolder.lev2.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        // Level 2's listener repeats the level 1 steps one level
                                        // down: a pick reports under key3 and fills lev3.
                                        itemViewHolder.Ladapter.setOnItemClickListener(new LevelAdapter.OnClickListener() {
                                            @Override
                                            public void onInput(String key, String value) {
                                                if (onClickListener != null) {
                                                    onClickListener.onItem(key, value);
                                                }
                                            }

                                            @Override
                                            public void onItem(List<JSONObject> list, int position) {
                                                if (onClickListener != null) {
                                                    // A lev2 pick is reported under key3 before lev3 is
                                                    // built, so it is reported even when lev3 finds no
                                                    // match.
                                                    onClickListener.onItem(itemViewHolder.key3, list.get(position).optString("value"));
                                                }
                                                try {
                                                    List<JSONObject> data = new ArrayList<>();
                                                    itemViewHolder.Ladapter = new LevelAdapter(context, data);
                                                    // lev3 gets a fresh empty adapter before its search,
                                                    // clearing any entries from an earlier lev2 pick.
                                                    itemViewHolder.lev3.setAdapter(itemViewHolder.Ladapter);
                                                    for (int i = 0; i < mainArray.length(); i++) {
                                                        if (mainArray.getJSONObject(i).optString("show").contains(itemViewHolder.key3 + ".value == '" + list.get(position).optString("value") + "'")) {
                                                            data.add(mainArray.getJSONObject(i));
                                                            itemViewHolder.key4 = mainArray.getJSONObject(i).optString("key");
                                                            String selected = mainArray.getJSONObject(i).optString("value");
                                                            itemViewHolder.Ladapter.setLevelAdapter(data, selected);
                                                            itemViewHolder.lev3.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                    // Level 3's listener repeats the pattern: a pick
                                                    // reports under key4 and fills lev4.
                                                    itemViewHolder.Ladapter.setOnItemClickListener(new LevelAdapter.OnClickListener() {
                                                        @Override
                                                        public void onInput(String key, String value) {
                                                            if (onClickListener != null) {
                                                                onClickListener.onItem(key, value);
                                                            }
                                                        }

                                                        @Override
                                                        public void onItem(List<JSONObject> list, int position) {
                                                            if (onClickListener != null) {
                                                                onClickListener.onItem(itemViewHolder.key4, list.get(position).optString("value"));
                                                            }
                                                            try {
                                                                List<JSONObject> data = new ArrayList<>();
                                                                itemViewHolder.Ladapter = new LevelAdapter(context, data);
                                                                // lev4 is rebuilt empty and then filled with the
                                                                // entries whose "show" names key4 and the chosen
                                                                // value.
                                                                itemViewHolder.lev4.setAdapter(itemViewHolder.Ladapter);
                                                                for (int i = 0; i < mainArray.length(); i++) {
                                                                    if (mainArray.getJSONObject(i).optString("show").contains(itemViewHolder.key4 + ".value == '" + list.get(position).optString("value") + "'")) {
                                                                        data.add(mainArray.getJSONObject(i));
                                                                        itemViewHolder.key5 = mainArray.getJSONObject(i).optString("key");
                                                                        String selected = mainArray.getJSONObject(i).optString("value");
                                                                        itemViewHolder.Ladapter.setLevelAdapter(data, selected);
                                                                        itemViewHolder.lev4.setVisibility(View.VISIBLE);
                                                                    }
                                                                }
                                                                // Level 4's listener repeats the pattern: a pick
                                                                // reports under key5 and fills lev5.
                                                                itemViewHolder.Ladapter.setOnItemClickListener(new LevelAdapter.OnClickListener() {
                                                                    @Override
                                                                    public void onInput(String key, String value) {
                                                                        if (onClickListener != null) {
                                                                            onClickListener.onItem(key, value);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onItem(List<JSONObject> list, int position) {
                                                                        if (onClickListener != null) {
                                                                            onClickListener.onItem(itemViewHolder.key5, list.get(position).optString("value"));
                                                                        }
                                                                        try {
                                                                            List<JSONObject> data = new ArrayList<>();
                                                                            itemViewHolder.Ladapter = new LevelAdapter(context, data);
                                                                            // lev5 is rebuilt empty and then filled from the
                                                                            // entries whose "show" names key5 and the chosen
                                                                            // value.
                                                                            itemViewHolder.lev5.setAdapter(itemViewHolder.Ladapter);
                                                                            for (int i = 0; i < mainArray.length(); i++) {
                                                                                if (mainArray.getJSONObject(i).optString("show").contains(itemViewHolder.key5 + ".value == '" + list.get(position).optString("value") + "'")) {
                                                                                    data.add(mainArray.getJSONObject(i));
                                                                                    itemViewHolder.key6 = mainArray.getJSONObject(i).optString("key");
                                                                                    String selected = mainArray.getJSONObject(i).optString("value");
                                                                                    itemViewHolder.Ladapter.setLevelAdapter(data, selected);
                                                                                    itemViewHolder.lev5.setVisibility(View.VISIBLE);
                                                                                }
                                                                            }
                                                                            // Level 5's listener repeats the pattern: a pick
                                                                            // reports under key6 and fills lev6.
                                                                            itemViewHolder.Ladapter.setOnItemClickListener(new LevelAdapter.OnClickListener() {
                                                                                @Override
                                                                                public void onInput(String key, String value) {
                                                                                    if (onClickListener != null) {
                                                                                        onClickListener.onItem(key, value);
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onItem(List<JSONObject> list, int position) {
                                                                                    if (onClickListener != null) {
                                                                                        onClickListener.onItem(itemViewHolder.key6, list.get(position).optString("value"));
                                                                                    }
                                                                                    try {
                                                                                        List<JSONObject> data = new ArrayList<>();
                                                                                        // The lev6 adapter gets no click listener, so picks
                                                                                        // in lev6 are not reported and the nesting stops at
                                                                                        // six levels.
                                                                                        itemViewHolder.Ladapter = new LevelAdapter(context, data);
                                                                                        itemViewHolder.lev6.setAdapter(itemViewHolder.Ladapter);
                                                                                        for (int i = 0; i < mainArray.length(); i++) {
                                                                                            // No key7 is kept, because nothing below lev6 is
                                                                                            // ever searched.
                                                                                            if (mainArray.getJSONObject(i).optString("show").contains(itemViewHolder.key6 + ".value == '" + list.get(position).optString("value") + "'")) {
                                                                                                data.add(mainArray.getJSONObject(i));
                                                                                                String selected = mainArray.getJSONObject(i).optString("value");
                                                                                                itemViewHolder.Ladapter.setLevelAdapter(data, selected);
                                                                                                itemViewHolder.lev6.setVisibility(View.VISIBLE);
                                                                                            }
                                                                                        }
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onClear() {
                                                                                    // Clearing a lev5 choice hides only lev6, the one
                                                                                    // level below it.
                                                                                    itemViewHolder.lev6.setVisibility(View.GONE);
                                                                                }
                                                                            });
                                                                            // After a lev4 pick, lev6 is hidden because it
                                                                            // belonged to an earlier lev5 choice.
                                                                            itemViewHolder.lev6.setVisibility(View.GONE);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onClear() {
                                                                        // Clearing a lev4 choice hides the two levels below
                                                                        // it.
                                                                        itemViewHolder.lev5.setVisibility(View.GONE);
                                                                        itemViewHolder.lev6.setVisibility(View.GONE);
                                                                    }
                                                                });
                                                                // After a lev3 pick, the levels below lev4 are
                                                                // hidden because they came from earlier choices.
                                                                itemViewHolder.lev5.setVisibility(View.GONE);
                                                                itemViewHolder.lev6.setVisibility(View.GONE);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onClear() {
                                                            // Clearing a lev3 choice hides lev4 through lev6.
                                                            itemViewHolder.lev4.setVisibility(View.GONE);
                                                            itemViewHolder.lev5.setVisibility(View.GONE);
                                                            itemViewHolder.lev6.setVisibility(View.GONE);
                                                        }
                                                    });
                                                    // After a lev2 pick, lev4 through lev6 are hidden
                                                    // because they came from earlier choices.
                                                    itemViewHolder.lev4.setVisibility(View.GONE);
                                                    itemViewHolder.lev5.setVisibility(View.GONE);
                                                    itemViewHolder.lev6.setVisibility(View.GONE);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onClear() {
                                                // Clearing a lev2 choice hides lev3 through lev6.
                                                itemViewHolder.lev3.setVisibility(View.GONE);
                                                itemViewHolder.lev4.setVisibility(View.GONE);
                                                itemViewHolder.lev5.setVisibility(View.GONE);
                                                itemViewHolder.lev6.setVisibility(View.GONE);
                                            }
                                        });
                                        // After a lev1 pick, lev3 through lev6 are hidden because
                                        // they came from earlier choices.
                                        itemViewHolder.lev3.setVisibility(View.GONE);
                                        itemViewHolder.lev4.setVisibility(View.GONE);
                                        itemViewHolder.lev5.setVisibility(View.GONE);
                                        itemViewHolder.lev6.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onClear() {
                                    // Clearing a lev1 choice hides lev2 through lev6, but lev1
                                    // itself stays as it was.
                                    itemViewHolder.lev2.setVisibility(View.GONE);
                                    itemViewHolder.lev3.setVisibility(View.GONE);
                                    itemViewHolder.lev4.setVisibility(View.GONE);
                                    itemViewHolder.lev5.setVisibility(View.GONE);
                                    itemViewHolder.lev6.setVisibility(View.GONE);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onClear() {
                        // Clearing the top choice hides all six levels. The keys already stored on
                        // the holder are left as they are.
                        itemViewHolder.hideLevels();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // "citySelect", "input" and "file" each select their own row kind. Any other or missing
        // type becomes a choice row, which then needs an "item" array.
        if (datas.get(position).optString("type").equals("citySelect")) {
            return SPINNER_STYLES;
        } else if (datas.get(position).optString("type").equals("input")) {
            return INPUT_STYLES;
        } else if (datas.get(position).optString("type").equals("file")) {
            return FILE_STYLES;
        }
        return CHECKBOX_STYLES;
    }

    @Override
    public int getItemCount() {
        // One row per descriptor in datas, so datas must not be null once the adapter is attached.
        return datas.size();
    }

    /**
     * A choice row: its choices sit in a four-column grid, and its six level lists are stacked
     * vertical lists that a choice fills in order.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView required;
        private TextView tittle;
        private RecyclerView recycler;
        private GridSpacingItemDecoration mGridItemDivider;

        private List<JSONObject> tips;
        private AssessTipsAdapter adapter;
        private RecyclerView lev1;
        private RecyclerView lev2;
        private RecyclerView lev3;
        private RecyclerView lev4;
        private RecyclerView lev5;
        private RecyclerView lev6;
        /**
         * Holds only the most recently created level adapter. Older adapters stay reachable
         * through the listeners that captured the holder.
         */
        private LevelAdapter Ladapter;
        /**
         * key1 is the row's own key. key2 to key6 are filled as choices go down, each from the
         * last entry matched at the level above.
         */
        private String key1;
        private String key2;
        private String key3;
        private String key4;
        private String key5;
        private String key6;

        public ItemViewHolder(View itemView) {
            super(itemView);
            required = (TextView) itemView.findViewById(R.id.required);
            tittle = (TextView) itemView.findViewById(R.id.tittle);
            recycler = (RecyclerView) itemView.findViewById(R.id.recycler);
            recycler.setLayoutManager(new GridLayoutManager(context, 4));
            // The grid decoration has four columns to match the layout manager and a spacing of 10
            // dp converted to pixels. The true flag is passed as the decorator expects.
            mGridItemDivider = new GridSpacingItemDecoration(4, DensityUtils.dip2px(context, 10), true);
            recycler.addItemDecoration(mGridItemDivider);
            tips = new ArrayList<>();
            lev1 = (RecyclerView) itemView.findViewById(R.id.lev1);
            lev2 = (RecyclerView) itemView.findViewById(R.id.lev2);
            lev3 = (RecyclerView) itemView.findViewById(R.id.lev3);
            lev4 = (RecyclerView) itemView.findViewById(R.id.lev4);
            lev5 = (RecyclerView) itemView.findViewById(R.id.lev5);
            lev6 = (RecyclerView) itemView.findViewById(R.id.lev6);
            lev1.setLayoutManager(new LinearLayoutManager(context));
            lev2.setLayoutManager(new LinearLayoutManager(context));
            lev3.setLayoutManager(new LinearLayoutManager(context));
            lev4.setLayoutManager(new LinearLayoutManager(context));
            lev5.setLayoutManager(new LinearLayoutManager(context));
            lev6.setLayoutManager(new LinearLayoutManager(context));
        }

        /** Hides the six level lists, which a choice in this row opens. */
        private void hideLevels() {
            lev1.setVisibility(View.GONE);
            lev2.setVisibility(View.GONE);
            lev3.setVisibility(View.GONE);
            lev4.setVisibility(View.GONE);
            lev5.setVisibility(View.GONE);
            lev6.setVisibility(View.GONE);
        }
    }

    /**
     * An address row: its text views show the picked or located province and city, and its two
     * layouts act as the buttons that open the picker.
     */
    private class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView required;
        private TextView tittle;
        private TextView province;
        private TextView city;
        private RelativeLayout more_province;
        private RelativeLayout more_city;
        private RelativeLayout window1;
        private RelativeLayout window2;

        public AddressViewHolder(View itemView) {
            super(itemView);
            required = (TextView) itemView.findViewById(R.id.required);
            tittle = (TextView) itemView.findViewById(R.id.tittle);
            province = (TextView) itemView.findViewById(R.id.province);
            city = (TextView) itemView.findViewById(R.id.city);
            more_province = (RelativeLayout) itemView.findViewById(R.id.more_province);
            more_city = (RelativeLayout) itemView.findViewById(R.id.more_city);
            window1 = (RelativeLayout) itemView.findViewById(R.id.window1);
            window2 = (RelativeLayout) itemView.findViewById(R.id.window2);
        }
    }

    /**
     * An input row. The watcher is null until the first bind and is then replaced on each bind.
     */
    private class InputViewHolder extends RecyclerView.ViewHolder {
        private TextView required;
        private TextView tittle;
        private AppCompatEditText input;
        private TextWatcher watcher;

        public InputViewHolder(View itemView) {
            super(itemView);
            required = (TextView) itemView.findViewById(R.id.required);
            tittle = (TextView) itemView.findViewById(R.id.tittle);
            input = (AppCompatEditText) itemView.findViewById(R.id.input);
        }
    }

    /**
     * An image row. mPicList is the list the grid adapter shows and onImage receives, and id holds
     * the comma-separated ids of the stored images.
     */
    private class FileViewHolder extends RecyclerView.ViewHolder {
        private TextView required;
        private TextView tittle;
        private MyGridView gridView;
        private List<String> mPicList;
        private String id;
        private GridViewAdapter adapter;
        private ChooseImgFragment chooseImgFragment;
        public FileViewHolder(View itemView) {
            super(itemView);
            mPicList = new ArrayList<>();
            id = "";
            required = (TextView) itemView.findViewById(R.id.required);
            tittle = (TextView) itemView.findViewById(R.id.tittle);
            gridView = (MyGridView) itemView.findViewById(R.id.gridView);
            // Each created holder adds its own fragment without a container view, and all of them
            // use the same tag. The commit is not immediate, so the fragment is attached only
            // after the transaction runs.
            chooseImgFragment = new ChooseImgFragment();
            fragmentManager.beginTransaction().add(chooseImgFragment, "ChooseImgFragment").commit();
        }
    }

    /**
     * onItem may be called many times for one key: on every text change, and on every rebind.
     * onImage receives the holder's own list, which later additions and deletions modify.
     */
    public interface OnClickListener {
        void onItem(String key, String value);

        void onImage(String key, List<String> pic);
    }

    /**
     * The callbacks read this field when they fire, so a new listener also receives reports from
     * rows bound earlier. Passing null stops all reports.
     */
    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
