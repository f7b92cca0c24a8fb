/*
 * Renders a form as a RecyclerView, one row per JSON field description in datas, with the row kind
 * chosen by the field's "type": a province/city picker, a text input, a picture grid, or a choice
 * row with up to six nested sub-levels. Each edit, pick, location fix or picture change is sent to
 * the registered OnClickListener with the index of the mainArray entry whose "name" equals the
 * row's title. Choice rows also scan mainArray for entries whose "show" text holds "<key>.value ==
 * '<chosen value>'", and open those entries as the next level. The province list is read once from
 * the city.json asset at construction. The city list is rebuilt on each province pick and is
 * shared by all address rows.
 */
package com.pili.salespro.adapter;

import android.app.Activity;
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
import com.pili.salespro.custom.MyGridView;
import com.pili.salespro.custom.PickerViewUtil;
import com.pili.salespro.custom.StartImageUrl2;
import com.pili.salespro.custom.Util;
import com.pili.salespro.fragment.ChooseImgFragment;
import com.pili.salespro.util.DensityUtils;
import com.pili.uiarch.decorator.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows come from datas, while indexes reported to the listener and the nested-level lookups come
 * from mainArray. Those indexes can differ from adapter positions, so the listener must use them
 * against mainArray.
 */
public class AssessEnterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The four view-type codes are returned by getItemViewType and matched in onCreateViewHolder
     * and onBindViewHolder. Any "type" other than citySelect, input or file gets CHECKBOX_STYLES.
     */
    private int SPINNER_STYLES = 100;
    private int CHECKBOX_STYLES = 200;
    private int INPUT_STYLES = 300;
    private int FILE_STYLES = 400;
    private Context context;
    /**
     * The fields shown, one per adapter position. Each object is read for "type", "name",
     * "required", "value", and, depending on the kind, "imgValue", "key" and "item".
     */
    private List<JSONObject> datas;
    /**
     * Stays null until setAssessEnterAdapter is called. Every lookup that turns a row title into a
     * reported index loops over it.
     */
    private JSONArray mainArray;
    private OnClickListener onClickListener;
    /**
     * Shared by every input row's global-layout listener. Once one listener sees the keyboard
     * open, the next listener to see it closed clears the focus of its own field.
     */
    private boolean keyboardShown = false;
    private FragmentManager fragmentManager;
    /**
     * A single picker serves the province and city buttons of every address row. Each click
     * registers a new selection listener before or after showing, so the selection goes to
     * whichever row clicked last.
     */
    private PickerViewUtil picker;

    /**
     * The picker is built and the province list is loaded here, so the context must be able to
     * open assets before any row binds.
     */
    public AssessEnterAdapter(Context context, List<JSONObject> data, FragmentManager fragmentManager) {
        this.context = context;
        this.datas = data;
        this.fragmentManager = fragmentManager;
        picker = new PickerViewUtil(context);
        init();
    }

    /**
     * Replaces both the rows and the lookup array, then rebinds everything. Every bind reports
     * stored non-empty values again through the listener.
     */
    public void setAssessEnterAdapter(List<JSONObject> datas, JSONArray mainArray) {
        this.datas = datas;
        this.mainArray = mainArray;
        notifyDataSetChanged();
    }

    /**
     * The holder class must match the cast in onBindViewHolder for the same view type.
     * getItemViewType returns only the four codes handled here.
     */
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
     * Both lists back the single picker. province is filled once in init, and city is refilled by
     * initCity after each province pick.
     */
    private List<String> province;
    private List<String> city;

    /**
     * Reads city.json as a top-level array of province objects and keeps each "areaName" in order.
     * If the asset is missing or malformed, the exception is printed and the list keeps whatever
     * entries were added before the failure.
     */
    private void init() {
        try {
            province = new ArrayList<>();
            city = new ArrayList<>();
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
     * Reads and parses the whole asset again on each call, then copies the "areaName" of every
     * entry in that province's "cities" array. If no province name matches, city stays empty, and
     * the city button then shows a toast instead of the picker.
     */
    private void initCity(String provinceName) {
        try {
            // Cleared first so cities of the previously picked province never mix with the new
            // ones.
            city.clear();
            String json = Util.toString(context.getAssets().open("city.json"));
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).optString("areaName").equals(provinceName)) {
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

    /**
     * Fills the recycled holder for the row kind at this position. It then attaches listeners that
     * capture this holder and report later changes through onClickListener.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == SPINNER_STYLES) {
            final AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
            // Only the exact string "true" shows the required marker. A missing key gives "" and
            // hides it, but the marker keeps its space.
            if (datas.get(position).optString("required").equals("true")) {
                addressViewHolder.required.setVisibility(View.VISIBLE);
            } else {
                addressViewHolder.required.setVisibility(View.INVISIBLE);
            }
            addressViewHolder.tittle.setText(datas.get(position).optString("name"));
            String value = datas.get(position).optString("value");
            // A stored value is shown as the city and reported to the listener on every bind, not
            // only on user action.
            if (!value.equals("")) {
                try {
                    addressViewHolder.city.setText(value);
                    if (onClickListener != null) {
                        // The index is found by comparing titles. If several mainArray entries
                        // share the name, each gets the same value.
                        for (int i = 0; i < mainArray.length(); i++) {
                            if (addressViewHolder.tittle.getText().toString().equals(mainArray.getJSONObject(i).optString("name"))) {
                                onClickListener.onItem(i, value);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            addressViewHolder.more_province.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows every province. The listener below replaces any one set earlier by
                    // another row.
                    picker.ShowSingPickView(province);
                    picker.setOnSingClickListener(new PickerViewUtil.OnSingClickListener() {
                        @Override
                        public void onOptionsSelect(String provinceName) {
                            addressViewHolder.province.setText(provinceName);
                            // The earlier city may not belong to the new province, so it is
                            // blanked. Nothing is reported until a city is picked.
                            addressViewHolder.city.setText("");
                            initCity(provinceName);
                        }
                    });
                }
            });
            addressViewHolder.more_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The city list is empty until a province has been picked in some address row,
                    // or when that province had no cities.
                    if (city.size() > 0) {
                        picker.ShowSingPickView(city);
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.please_tips), Toast.LENGTH_SHORT).show();
                    }
                    // Registered even when the list was empty and the picker was not shown. A
                    // later pick from another row's picker could then reach this row.
                    picker.setOnSingClickListener(new PickerViewUtil.OnSingClickListener() {
                        @Override
                        public void onOptionsSelect(String cityName) {
                            try {
                                addressViewHolder.city.setText(cityName);
                                if (onClickListener != null) {
                                    for (int i = 0; i < mainArray.length(); i++) {
                                        if (addressViewHolder.tittle.getText().toString().equals(mainArray.getJSONObject(i).optString("name"))) {
                                            // Only the city name is reported. The province shown
                                            // beside it is never sent to the listener.
                                            onClickListener.onItem(i, cityName);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            // Each bind of an address row builds its own one-shot, high-accuracy location request
            // that also resolves an address. The 3000 value is the HTTP timeout passed to the
            // client, in milliseconds.
            final AMapLocationClient locationClient = new AMapLocationClient(context.getApplicationContext());
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setOnceLocation(true);
            locationOption.setNeedAddress(true);
            locationOption.setHttpTimeOut(3000);
            locationOption.setLocationCacheEnable(true);
            locationClient.setLocationOption(locationOption);
            // The request is stopped and then started before the listener is attached. A result
            // can only be delivered through the listener set below.
            locationClient.stopLocation();
            locationClient.startLocation();
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    // The one fix has come, so this bind's client is released.
                    locationClient.onDestroy();
                    if (amapLocation != null) {
                        if (amapLocation.getErrorCode() == 0) {
                            // A successful fix overwrites the stored or picked city and province,
                            // and the located city is reported in the same way as a manual pick.
                            addressViewHolder.city.setText(amapLocation.getCity());
                            addressViewHolder.province.setText(amapLocation.getProvince());
                            try {
                                if (onClickListener != null) {
                                    for (int i = 0; i < mainArray.length(); i++) {
                                        if (addressViewHolder.tittle.getText().toString().equals(mainArray.getJSONObject(i).optString("name"))) {
                                            onClickListener.onItem(i, amapLocation.getCity());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A fix with a non-zero error code changes nothing on screen and is
                            // only logged.
                            Log.e("AmapError", "location Error, ErrCode:"
                                    + amapLocation.getErrorCode() + ", errInfo:"
                                    + amapLocation.getErrorInfo());
                        }
                    }
                }
            });
        } else if (getItemViewType(position) == INPUT_STYLES) {
            // The input row reports every text change for its title's mainArray index.
            final InputViewHolder inputViewHolder = (InputViewHolder) holder;
            if (datas.get(position).optString("required").equals("true")) {
                inputViewHolder.required.setVisibility(View.VISIBLE);
            } else {
                inputViewHolder.required.setVisibility(View.INVISIBLE);
            }
            inputViewHolder.tittle.setText(datas.get(position).optString("name"));
            // Only this bind's watcher stays, so each change is reported once, for this row.
            inputViewHolder.input.removeTextChangedListener(inputViewHolder.watcher);
            // onTextChanged and beforeTextChanged do nothing. Only the final text after each edit
            // is reported.
            inputViewHolder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        if (!s.equals("")) {
                            if (onClickListener != null) {
                                for (int i = 0; i < mainArray.length(); i++) {
                                    if (inputViewHolder.tittle.getText().toString().equals(mainArray.getJSONObject(i).optString("name"))) {
                                        onClickListener.onItem(i, s.toString());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The watcher is attached before the stored value is set. Putting the value into the
            // field therefore also reports it to the listener once.
            inputViewHolder.input.addTextChangedListener(inputViewHolder.watcher);
            String value = datas.get(position).optString("value");
            inputViewHolder.input.setText(value);
            // Every bind registers another listener on the field's view tree observer. Each one
            // runs on every layout pass of the window.
            inputViewHolder.input.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final Rect r = new Rect();
                    // getWindowVisibleDisplayFrame gives the part of the window not covered by
                    // system UI such as the soft keyboard.
                    inputViewHolder.itemView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = inputViewHolder.itemView.getRootView().getHeight();
                    // Infers the soft keyboard from how much of the root view lies below the
                    // visible frame. For example, a root height of 1920 and a visible bottom of
                    // 1100 give a difference of 820, which exceeds 200 and counts as open. Once it
                    // drops back, the field loses focus. The keyboardShown flag is shared by every input row.
                    int heightDifference = screenHeight - (r.bottom);
                    // 200 is a fixed pixel threshold, not scaled by density.
                    if (heightDifference > 200) {
                        keyboardShown = true;
                    } else {
                        if (keyboardShown) {
                            inputViewHolder.input.clearFocus();
                            keyboardShown = false;
                        }
                    }
                }
            });
        } else if (getItemViewType(position) == FILE_STYLES) {
            // The picture row shows the stored pictures plus an add cell. It reports the remaining
            // ids after deleting a stored picture, and the full path list after adding or deleting
            // a local one.
            final FileViewHolder fileViewHolder = (FileViewHolder) holder;
            if (datas.get(position).optString("required").equals("true")) {
                fileViewHolder.required.setVisibility(View.VISIBLE);
            } else {
                fileViewHolder.required.setVisibility(View.INVISIBLE);
            }
            fileViewHolder.tittle.setText(datas.get(position).optString("name"));
            // "imgValue" holds the picture addresses and "value" holds the matching ids, both
            // comma-separated. The deletion code below depends on the two lists having the same
            // order and length. The holder's pictures and ids are reset to this row's.
            fileViewHolder.mPicList.clear();
            // The stored id string is kept on the holder so later deletions can edit it.
            fileViewHolder.id = datas.get(position).optString("value");
            // Pictures are loaded only when "value" has ids. A row with pictures but an empty
            // "value" starts with an empty grid.
            if (!datas.get(position).optString("value").equals("")) {
                // "imgValue" is split on commas. Java's split drops trailing empty pieces, so
                // "a,b," gives two entries.
                String[] split = datas.get(position).optString("imgValue").split(",");
                for (int i = 0; i < split.length; i++) {
                    fileViewHolder.mPicList.add(split[i]);
                }
                // The ids in "value" are reported together in one onItem call, keyed by the
                // row's mainArray index like every other row.
                if (onClickListener != null) {
                    for (int i = 0; i < mainArray.length(); i++) {
                        if (datas.get(position).optString("name").equals(mainArray.optJSONObject(i).optString("name"))) {
                            onClickListener.onItem(i, fileViewHolder.id);
                        }
                    }
                }

            }
            // A new grid adapter wraps the holder's list on every bind, so later edits to mPicList
            // show after setGridViewAdapter is called.
            fileViewHolder.adapter = new GridViewAdapter(context, fileViewHolder.mPicList);
            fileViewHolder.gridView.setAdapter(fileViewHolder.adapter);
            fileViewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    //判断是不是+号图片（即最后一张图片）
                    if (i == adapterView.getChildCount() - 1) {
                        //选择图片功能
                        fileViewHolder.startImageUrl.updataImg(20);
                    }
                }
            });

            // Deleted entries are told apart by prefix: ones starting with "http" came from
            // "imgValue" and have ids, and any other entry is a path added from the image picker.
            fileViewHolder.adapter.setOnClickListener(new GridViewAdapter.OnClickListener() {
                @Override
                public void onDel(int positions) {
                    if (fileViewHolder.mPicList.get(positions).startsWith("http")) {
                        // Stored pictures are appended first and picker paths after them. The
                        // index of a stored picture is therefore also the index of its id.
                        fileViewHolder.mPicList.remove(positions);
                        fileViewHolder.adapter.setGridViewAdapter(fileViewHolder.mPicList);
                        String[] split = fileViewHolder.id.split(",");
                        List<String> list = new ArrayList<>();
                        // A mutable ArrayList is built because a list from Arrays.asList cannot
                        // remove entries.
                        Collections.addAll(list, split);
                        // Removes the id at the same index as the deleted picture, from the ids
                        // left by earlier deletions.
                        list.remove(positions);
                        // The ids are rebuilt with a trailing comma after each one, skipping empty
                        // pieces. For example, ids "11,12,13" with picture 1 deleted leave the
                        // list [11,13], which gives "11,13,". The next split of "11,13," gives two
                        // ids again, since trailing empties are dropped.
                        fileViewHolder.id = "";
                        for (int i = 0; i < list.size(); i++) {
                            if (!list.get(i).equals("")) {
                                fileViewHolder.id = fileViewHolder.id + list.get(i) + ",";
                            }
                        }
                        if (onClickListener != null) {
                            try {
                                for (int i = 0; i < mainArray.length(); i++) {
                                    if (fileViewHolder.tittle.getText().toString().equals(mainArray.getJSONObject(i).optString("name"))) {
                                        // The trailing comma is dropped, turning "11,13," into
                                        // "11,13". If no id remains, "" is sent.
                                        onClickListener.onItem(i, fileViewHolder.id.replaceAll(",$", ""));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Deleting a local path only shortens the list. The listener then receives
                        // the whole remaining list.
                        fileViewHolder.mPicList.remove(positions);
                        fileViewHolder.adapter.setGridViewAdapter(fileViewHolder.mPicList);
                        if (onClickListener != null) {
                            try {
                                for (int i = 0; i < mainArray.length(); i++) {
                                    if (fileViewHolder.tittle.getText().toString().equals(mainArray.getJSONObject(i).optString("name"))) {
                                        // The listener gets the holder's own list object, not a
                                        // copy, so later additions or deletions in this row change
                                        // what it holds.
                                        onClickListener.onImage(i, fileViewHolder.mPicList);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // The picker's result paths are appended after the pictures already shown, and the
            // whole list is reported through onImage.
            fileViewHolder.startImageUrl.setOnComplateListener(new StartImageUrl2.OnComplateListener() {
                @Override
                public void onComplate(ArrayList<String> path) {
                    try {
                        fileViewHolder.mPicList.addAll(path);
                        fileViewHolder.adapter.setGridViewAdapter(fileViewHolder.mPicList);
                        if (onClickListener != null) {
                            for (int i = 0; i < mainArray.length(); i++) {
                                if (fileViewHolder.tittle.getText().toString().equals(mainArray.getJSONObject(i).optString("name"))) {
                                    onClickListener.onImage(i, fileViewHolder.mPicList);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (getItemViewType(position) == CHECKBOX_STYLES) {
            // The choice row shows the field's options as a four-column grid. A choice reports its
            // value and then opens nested level lists built from mainArray.
            try {
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                if (datas.get(position).optString("required").equals("true")) {
                    itemViewHolder.required.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.required.setVisibility(View.INVISIBLE);
                }
                itemViewHolder.tittle.setText(datas.get(position).optString("name"));
                // key1 is the text a dependent field's "show" condition must name to appear at
                // level 1.
                itemViewHolder.key1 = datas.get(position).optString("key");
                String value = datas.get(position).optString("value");
                // Levels opened on the holder's last row are hidden; a choice here opens this
                // row's own.
                itemViewHolder.hideLevels();
                // getJSONArray throws when "item" is missing. The catch below then skips the rest
                // of this row's setup, leaving the old tips and adapter in place.
                JSONArray jsonArray = datas.get(position).getJSONArray("item");
                itemViewHolder.tips.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    itemViewHolder.tips.add(jsonArray.getJSONObject(i));
                }
                // The stored value is passed to the tips adapter, which receives it as the row's
                // current choice.
                itemViewHolder.adapter = new AssessTipsAdapter(context, itemViewHolder.tips, value);
                itemViewHolder.recycler.setAdapter(itemViewHolder.adapter);
                itemViewHolder.adapter.setOnItemClickListener(new AssessTipsAdapter.OnClickListener() {
                    @Override
                    public void onItem(final List<JSONObject> item, final int positions) {
                        try {
                            if (onClickListener != null) {
                                for (int i = 0; i < mainArray.length(); i++) {
                                    if (itemViewHolder.tittle.getText().toString().equals(mainArray.getJSONObject(i).optString("name"))) {
                                        // The chosen option's own "value" is reported, not its
                                        // label.
                                        onClickListener.onItem(i, item.get(positions).optString("value"));
                                    }
                                }
                            }
                            // Each choice builds a new list and adapter for level 1, dropping any
                            // earlier level-1 contents. Ladapter is reassigned at each level, so
                            // it always refers to the deepest adapter built so far.
                            List<JSONObject> jsonObjects1 = new ArrayList<>();
                            itemViewHolder.Ladapter = new LevelAdapter(context, jsonObjects1);
                            itemViewHolder.lev1.setAdapter(itemViewHolder.Ladapter);
                            // Sub-items whose "show" condition matches the selected value appear in the next level
                            for (int i = 0; i < mainArray.length(); i++) {
                                // The condition is matched as plain text. For example, key1 "a"
                                // and a chosen value "2" match any entry whose "show" contains
                                // "a.value == '2'". If several entries match, all are listed, and
                                // position1 and key2 keep the last one's values.
                                if (mainArray.getJSONObject(i).optString("show").contains(itemViewHolder.key1 + ".value == " + "'" + item.get(positions).optString("value") + "'")) {
                                    jsonObjects1.add(mainArray.getJSONObject(i));
                                    itemViewHolder.position1 = i;
                                    itemViewHolder.key2 = mainArray.getJSONObject(i).optString("key");
                                    String selected = mainArray.getJSONObject(i).optString("value");
                                    // Called on every match with the growing list. The "selected"
                                    // passed each time is the value of the latest matching entry.
                                    itemViewHolder.Ladapter.setLevelAdapter(jsonObjects1, selected);
                                    itemViewHolder.lev1.setVisibility(View.VISIBLE);
                                }
                            }
                            // A new choice at this level invalidates deeper selections, so levels
                            // 2 to 6 are hidden until chosen again.
                            itemViewHolder.lev2.setVisibility(View.GONE);
                            itemViewHolder.lev3.setVisibility(View.GONE);
                            itemViewHolder.lev4.setVisibility(View.GONE);
                            itemViewHolder.lev5.setVisibility(View.GONE);
                            itemViewHolder.lev6.setVisibility(View.GONE);
                            itemViewHolder.Ladapter.setOnItemClickListener(new LevelAdapter.OnClickListener() {
                                @Override
                                public void onInput(String name, String text) {
                                    if (onClickListener != null) {
                                        // Typed text in level 1 is reported under position1, the
                                        // index of the last matching entry, whichever entry was
                                        // typed into.
                                        onClickListener.onItem(itemViewHolder.position1, text);
                                    }
                                }

                                @Override
                                public void onItem(final List<JSONObject> item1, final int position1) {
                                    if (onClickListener != null) {
                                        // Level-1 choices are reported under position1 and then
                                        // searched with key2 in the same way that level 1 was
                                        // built from key1.
                                        onClickListener.onItem(itemViewHolder.position1, item1.get(position1).optString("value"));
                                    }
                                    try {
                                        List<JSONObject> jsonObjects2 = new ArrayList<>();
                                        itemViewHolder.Ladapter = new LevelAdapter(context, jsonObjects2);
                                        itemViewHolder.lev2.setAdapter(itemViewHolder.Ladapter);
                                        // Same matching as for level 1, using the key saved from
                                        // the last level-1 entry. position2 and key3 hold the last
                                        // level-2 match.
                                        for (int j = 0; j < mainArray.length(); j++) {
                                            if (mainArray.getJSONObject(j).optString("show").contains(itemViewHolder.key2 + ".value == " + "'" + item1.get(position1).optString("value") + "'")) {
                                                itemViewHolder.position2 = j;
                                                jsonObjects2.add(mainArray.getJSONObject(j));
                                                itemViewHolder.key3 = mainArray.getJSONObject(j).optString("key");
                                                String selected = mainArray.getJSONObject(j).optString("value");
                                                itemViewHolder.Ladapter.setLevelAdapter(jsonObjects2, selected);
                                                itemViewHolder.lev2.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        // This listener belongs to the level-2 adapter, which was
                                        // assigned to Ladapter just above.
                                        itemViewHolder.Ladapter.setOnItemClickListener(new LevelAdapter.OnClickListener() {
                                            @Override
                                            public void onInput(String name, String text) {
                                                if (onClickListener != null) {
                                                    onClickListener.onItem(itemViewHolder.position2, text);
                                                }
                                            }

                                            @Override
                                            public void onItem(final List<JSONObject> item2, final int position2) {
                                                if (onClickListener != null) {
                                                    onClickListener.onItem(itemViewHolder.position2, item2.get(position2).optString("value"));
                                                }
                                                try {
                                                    List<JSONObject> jsonObjects3 = new ArrayList<>();
                                                    itemViewHolder.Ladapter = new LevelAdapter(context, jsonObjects3);
                                                    itemViewHolder.lev3.setAdapter(itemViewHolder.Ladapter);
                                                    // Level 3 is built from key3 and the chosen level-2
                                                    // value, and saves position3 and key4 for the next
                                                    // level.
                                                    for (int k = 0; k < mainArray.length(); k++) {
                                                        if (mainArray.getJSONObject(k).optString("show").contains(itemViewHolder.key3 + ".value == " + "'" + item2.get(position2).optString("value") + "'")) {
                                                            itemViewHolder.position3 = k;
                                                            jsonObjects3.add(mainArray.getJSONObject(k));
                                                            itemViewHolder.key4 = mainArray.getJSONObject(k).optString("key");
                                                            String selected = mainArray.getJSONObject(k).optString("value");
                                                            itemViewHolder.Ladapter.setLevelAdapter(jsonObjects3, selected);
                                                            itemViewHolder.lev3.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                    itemViewHolder.Ladapter.setOnItemClickListener(new LevelAdapter.OnClickListener() {
                                                        @Override
                                                        public void onInput(String name, String text) {
                                                            if (onClickListener != null) {
                                                                onClickListener.onItem(itemViewHolder.position3, text);
                                                            }
                                                        }

                                                        @Override
                                                        public void onItem(final List<JSONObject> item3, final int position3) {
                                                            if (onClickListener != null) {
                                                                onClickListener.onItem(itemViewHolder.position3, item3.get(position3).optString("value"));
                                                            }
                                                            try {
                                                                List<JSONObject> jsonObjects4 = new ArrayList<>();
                                                                itemViewHolder.Ladapter = new LevelAdapter(context, jsonObjects4);
                                                                itemViewHolder.lev4.setAdapter(itemViewHolder.Ladapter);
                                                                // Level 4 is built from key4 and the chosen level-3
                                                                // value, and saves position4 and key5.
                                                                for (int l = 0; l < mainArray.length(); l++) {
                                                                    if (mainArray.getJSONObject(l).optString("show").contains(itemViewHolder.key4 + ".value == " + "'" + item3.get(position3).optString("value") + "'")) {
                                                                        itemViewHolder.position4 = l;
                                                                        jsonObjects4.add(mainArray.getJSONObject(l));
                                                                        itemViewHolder.key5 = mainArray.getJSONObject(l).optString("key");
                                                                        String selected = mainArray.getJSONObject(l).optString("value");
                                                                        itemViewHolder.Ladapter.setLevelAdapter(jsonObjects4, selected);
                                                                        itemViewHolder.lev4.setVisibility(View.VISIBLE);
                                                                    }
                                                                }
                                                                itemViewHolder.Ladapter.setOnItemClickListener(new LevelAdapter.OnClickListener() {
                                                                    @Override
                                                                    public void onInput(String name, String text) {
                                                                        if (onClickListener != null) {
                                                                            onClickListener.onItem(itemViewHolder.position4, text);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onItem(final List<JSONObject> item4, final int position4) {
                                                                        if (onClickListener != null) {
                                                                            onClickListener.onItem(itemViewHolder.position4, item4.get(position4).optString("value"));
                                                                        }
                                                                        try {
                                                                            List<JSONObject> jsonObjects5 = new ArrayList<>();
                                                                            itemViewHolder.Ladapter = new LevelAdapter(context, jsonObjects5);
                                                                            itemViewHolder.lev5.setAdapter(itemViewHolder.Ladapter);
                                                                            // Level 5 is built from key5 and the chosen level-4
                                                                            // value, and saves position5 and key6.
                                                                            for (int m = 0; m < mainArray.length(); m++) {
                                                                                if (mainArray.getJSONObject(m).optString("show").contains(itemViewHolder.key5 + ".value == " + "'" + item4.get(position4).optString("value") + "'")) {
                                                                                    itemViewHolder.position5 = m;
                                                                                    jsonObjects5.add(mainArray.getJSONObject(m));
                                                                                    itemViewHolder.key6 = mainArray.getJSONObject(m).optString("key");
                                                                                    String selected = mainArray.getJSONObject(m).optString("value");
                                                                                    itemViewHolder.Ladapter.setLevelAdapter(jsonObjects5, selected);
                                                                                    itemViewHolder.lev5.setVisibility(View.VISIBLE);
                                                                                }
                                                                            }
                                                                            itemViewHolder.Ladapter.setOnItemClickListener(new LevelAdapter.OnClickListener() {
                                                                                @Override
                                                                                public void onInput(String name, String text) {
                                                                                    if (onClickListener != null) {
                                                                                        onClickListener.onItem(itemViewHolder.position5, text);
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onItem(final List<JSONObject> item5, final int position5) {
                                                                                    if (onClickListener != null) {
                                                                                        onClickListener.onItem(itemViewHolder.position5, item5.get(position5).optString("value"));
                                                                                    }
                                                                                    try {
                                                                                        List<JSONObject> jsonObjects6 = new ArrayList<>();
                                                                                        itemViewHolder.Ladapter = new LevelAdapter(context, jsonObjects6);
                                                                                        itemViewHolder.lev6.setAdapter(itemViewHolder.Ladapter);
                                                                                        // Level 6 is the deepest. No key is saved from its
                                                                                        // entries, so a choice there only reports its value
                                                                                        // and opens nothing further.
                                                                                        for (int n = 0; n < mainArray.length(); n++) {
                                                                                            if (mainArray.getJSONObject(n).optString("show").contains(itemViewHolder.key6 + ".value == " + "'" + item5.get(position5).optString("value") + "'")) {
                                                                                                itemViewHolder.position6 = n;
                                                                                                jsonObjects6.add(mainArray.getJSONObject(n));
                                                                                                String selected = mainArray.getJSONObject(n).optString("value");
                                                                                                itemViewHolder.Ladapter.setLevelAdapter(jsonObjects6, selected);
                                                                                                itemViewHolder.lev6.setVisibility(View.VISIBLE);
                                                                                            }
                                                                                        }
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onClear() {
                                                                                    itemViewHolder.lev6.setVisibility(View.GONE);
                                                                                }
                                                                            });

                                                                            // The level just built stays visible, and the one
                                                                            // below it is hidden until a choice is made here.
                                                                            itemViewHolder.lev6.setVisibility(View.GONE);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onClear() {
                                                                        itemViewHolder.lev5.setVisibility(View.GONE);
                                                                        itemViewHolder.lev6.setVisibility(View.GONE);
                                                                    }
                                                                });

                                                                itemViewHolder.lev5.setVisibility(View.GONE);
                                                                itemViewHolder.lev6.setVisibility(View.GONE);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onClear() {
                                                            itemViewHolder.lev4.setVisibility(View.GONE);
                                                            itemViewHolder.lev5.setVisibility(View.GONE);
                                                            itemViewHolder.lev6.setVisibility(View.GONE);
                                                        }
                                                    });

                                                    itemViewHolder.lev4.setVisibility(View.GONE);
                                                    itemViewHolder.lev5.setVisibility(View.GONE);
                                                    itemViewHolder.lev6.setVisibility(View.GONE);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }


                                            @Override
                                            public void onClear() {
                                                itemViewHolder.lev3.setVisibility(View.GONE);
                                                itemViewHolder.lev4.setVisibility(View.GONE);
                                                itemViewHolder.lev5.setVisibility(View.GONE);
                                                itemViewHolder.lev6.setVisibility(View.GONE);
                                            }
                                        });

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
                        // Clearing the top-level choice hides all six level lists.
                        itemViewHolder.hideLevels();
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The "type" text picks the row kind. A missing or unknown type falls back to a choice row,
     * which expects an "item" array.
     */
    @Override
    public int getItemViewType(int position) {
        if (datas.get(position).optString("type").equals("citySelect")) {
            return SPINNER_STYLES;
        } else if (datas.get(position).optString("type").equals("input")) {
            return INPUT_STYLES;
        } else if (datas.get(position).optString("type").equals("file")) {
            return FILE_STYLES;
        } else {
            return CHECKBOX_STYLES;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * The level fields are numbered by depth. levN is the list shown at depth N, keyN is the key
     * that depth-N conditions must name, and positionN is the mainArray index reported for input
     * at depth N.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView lev1;
        private RecyclerView lev2;
        private RecyclerView lev3;
        private RecyclerView lev4;
        private RecyclerView lev5;
        private RecyclerView lev6;
        private TextView required;
        private TextView tittle;
        private RecyclerView recycler;
        private AssessTipsAdapter adapter;
        private LevelAdapter Ladapter;
        private GridSpacingItemDecoration mGridItemDivider;
        private List<JSONObject> tips;
        private String key1;
        private String key2;
        private String key3;
        private String key4;
        private String key5;
        private String key6;
        private int position1;
        private int position2;
        private int position3;
        private int position4;
        private int position5;
        private int position6;

        public ItemViewHolder(View itemView) {
            super(itemView);
            required = itemView.findViewById(R.id.required);
            tittle = itemView.findViewById(R.id.tittle);
            recycler = itemView.findViewById(R.id.recycler);
            // Options are laid out in four columns, with the spacing decoration set to the same
            // span count and a 10dp gap.
            recycler.setLayoutManager(new GridLayoutManager(context, 4));
            mGridItemDivider = new GridSpacingItemDecoration(4, DensityUtils.dip2px(context, 10), true);
            recycler.addItemDecoration(mGridItemDivider);
            tips = new ArrayList<>();
            lev1 = itemView.findViewById(R.id.lev1);
            lev2 = itemView.findViewById(R.id.lev2);
            lev3 = itemView.findViewById(R.id.lev3);
            lev4 = itemView.findViewById(R.id.lev4);
            lev5 = itemView.findViewById(R.id.lev5);
            lev6 = itemView.findViewById(R.id.lev6);
            // Each level list is vertical and starts empty until a choice fills it.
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

    private class InputViewHolder extends RecyclerView.ViewHolder {
        private TextView required;
        private TextView tittle;
        private AppCompatEditText input;
        /**
         * The watcher is kept so the next bind of this holder can remove it before attaching a new
         * one.
         */
        private TextWatcher watcher;

        public InputViewHolder(View itemView) {
            super(itemView);
            required = itemView.findViewById(R.id.required);
            tittle = itemView.findViewById(R.id.tittle);
            input = itemView.findViewById(R.id.input);
        }
    }

    /**
     * Holds the picture grid for a "file" row. mPicList lives as long as the holder, and each bind
     * resets it to the row's stored pictures.
     */
    private class FileViewHolder extends RecyclerView.ViewHolder {
        private TextView required;
        private TextView tittle;
        private MyGridView gridView;
        private ChooseImgFragment chooseImgFragment;
        /**
         * Remote addresses from "imgValue" come first, followed by any local paths added through
         * the image picker.
         */
        private List<String> mPicList = new ArrayList<>();
        private GridViewAdapter adapter;
        /**
         * The comma-separated ids of stored pictures still in the grid. After a deletion it may
         * end with a comma.
         */
        private String id = "";
        private StartImageUrl2 startImageUrl;

        public FileViewHolder(View itemView) {
            super(itemView);
            required = itemView.findViewById(R.id.required);
            tittle = itemView.findViewById(R.id.tittle);
            gridView = itemView.findViewById(R.id.gridView);
            chooseImgFragment = new ChooseImgFragment();
            // The adapter's context is cast to Activity here, so a non-Activity context throws
            // when the first picture row is created.
            startImageUrl = new StartImageUrl2((Activity) context);
            // Each new picture holder adds another ChooseImgFragment under the same tag. The
            // commit is asynchronous.
            AssessEnterAdapter.this.fragmentManager.beginTransaction().add(chooseImgFragment, "ChooseImgFragment").commit();
        }
    }


    /**
     * Holds the address row's views. The province and city panels open the shared picker.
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
            required = itemView.findViewById(R.id.required);
            tittle = itemView.findViewById(R.id.tittle);
            province = itemView.findViewById(R.id.province);
            city = itemView.findViewById(R.id.city);
            more_province = itemView.findViewById(R.id.more_province);
            more_city = itemView.findViewById(R.id.more_city);
            window1 = itemView.findViewById(R.id.window1);
            window2 = itemView.findViewById(R.id.window2);
        }

    }

    /**
     * index is the mainArray index of the row, found by name.
     */
    public interface OnClickListener {
        /**
         * text is a typed value, a chosen option value, a city name or a comma-separated id list,
         * depending on the row kind.
         */
        void onItem(int index, String text);

        /**
         * data is the picture row's live path list, including remote addresses still shown.
         */
        void onImage(int index, List<String> data);
    }

    /**
     * Must be set before rows bind. Values reported during a bind are dropped while the listener
     * is null.
     */
    public void setOnItemClickListener(OnClickListener onItemClickListener) {
        this.onClickListener = onItemClickListener;
    }
}
