/*
 * Runs a loan application form. The caller's intent supplies the product, the limits, the customer
 * defaults and a JSON array of form items; the activity shows the items marked "show" and records
 * those marked "required". Store and manager are filled in automatically when the server returns
 * exactly one, or picked in child activities whose results come back through onActivityResult. The
 * adapter reports text answers into map and picked local images into ImageMap, both keyed by an
 * index into jsonArray. On submit the fields are checked in a fixed order, picked images are
 * uploaded first, and saveEnter posts everything once every upload has succeeded.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.AssessEnterAdapter;
import com.pili.salespro.custom.PickerViewUtil;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 进件申请
 *
 */

public class EnterApplyActivity2 extends LcsActivity {

    private RelativeLayout choice_store, choice_manager, cycle_view;
    private TextView store_name, manager_name, cycle, unit;
    private LinearLayout my_customer;
    private AppCompatEditText customer_name, id_card, phone, amount;
    private RecyclerView recycler;
    private AlphaButton btn_submission;
    private PickerViewUtil picker;

    private KProgressHUD hud;
    /**
     * Both stay 0 until a store or a manager is chosen, and the submit check treats 0 as "not
     * chosen".
     */
    private int sid = 0, mid = 0;

    /**
     * datas holds only the visible items and is the same list the adapter was built with.
     * jsonArray holds every item, and its indices are the keys of required, map and ImageMap.
     */
    private List<JSONObject> datas = new ArrayList<>();
    private AssessEnterAdapter adapter;
    private JSONArray jsonArray;
    /**
     * imagesize is the number of images one submit must upload, and size counts the uploads that
     * have succeeded so far; saveEnter runs when the two are equal.
     */
    private int imagesize = 0, size = 0;
    /**
     * Maps a jsonArray index to its item object for each item whose "required" reads "true"; the
     * item need not be shown.
     */
    private HashMap<Integer, JSONObject> required = new HashMap<>();
    /**
     * Maps an item index to its answer. For a file item, the value becomes the comma-joined ids
     * the server returned for its images.
     */
    private HashMap<Integer, String> map = new HashMap<>();
    /**
     * Maps an item index to the local paths picked for it; paths starting with "http" are dropped
     * before they are stored here.
     */
    private HashMap<Integer, List<String>> ImageMap = new HashMap<>();
    /**
     * Scratch string shared by all upload callbacks, rebuilt from map on each successful reply.
     */
    private String Imageid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enter_apply;
    }

    @Override
    protected void main() {
        // The order matters. initView creates the adapter and registers the amount watcher before
        // initData fills the fields, so a prefilled amount above maxAmount is capped too: with
        // "8000" and a limit of 5000, the field shows "5000.0".
        super.main();
        // The keyboard stays closed when the screen opens, and the window pans rather than resizes
        // when it appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setTitle(getResources().getString(R.string.apply_loan));
        initView();
        initStore();
        initData();
    }

    private void initView() {
        choice_store = (RelativeLayout) findViewById(R.id.choice_store);
        choice_manager = (RelativeLayout) findViewById(R.id.choice_manager);
        store_name = (TextView) findViewById(R.id.store_name);
        manager_name = (TextView) findViewById(R.id.manager_name);
        btn_submission = (AlphaButton) findViewById(R.id.btn_submission);
        customer_name = (AppCompatEditText) findViewById(R.id.customer_name);
        id_card = (AppCompatEditText) findViewById(R.id.id_card);
        phone = (AppCompatEditText) findViewById(R.id.phone);
        amount = (AppCompatEditText) findViewById(R.id.amount);
        cycle_view = (RelativeLayout) findViewById(R.id.cycle_view);
        cycle = (TextView) findViewById(R.id.cycle);
        unit = (TextView) findViewById(R.id.unit);
        my_customer = (LinearLayout) findViewById(R.id.my_customer);

        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        recycler.setNestedScrollingEnabled(false);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same datas list that initData fills, plus the fragment manager.
        adapter = new AssessEnterAdapter(EnterApplyActivity2.this, datas, getSupportFragmentManager());
        recycler.setAdapter(adapter);

        picker = new PickerViewUtil(this);

        // A single indicator is created here and reused by every upload and by saveEnter.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);

        setStatusBar(true, true);

        // The unit text is appended to the chosen term when saveEnter builds cycleInfo.
        unit.setText(getIntent().getStringExtra("unit"));

        // Request 100 opens the store list for this product, and onActivityResult accepts its
        // answer only with result code 10.
        choice_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterApplyActivity2.this, EnterStoreActivity.class);
                intent.putExtra("pid", getIntent().getIntExtra("pid", 0));
                startActivityForResult(intent, 100);
            }
        });

        // Request 200 opens the managers of the current sid, which may still be 0 if no store has
        // been chosen yet.
        choice_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterApplyActivity2.this, ManagerActivity.class);
                intent.putExtra("sid", sid);
                startActivityForResult(intent, 200);
            }
        });

        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped, because parseDouble would throw on it.
                if (!s.toString().equals("")) {
                    // Caps the amount at the caller's maxAmount. The replacement text is the
                    // double's string, e.g. "5000.0"; setText fires this watcher again, but that
                    // value is not above the limit, so it stops. A lone decimal point is no number
                    // yet and is left as typed.
                    if (!s.toString().equals(".") && Double.parseDouble(s.toString()) > getIntent().getDoubleExtra("maxAmount", 0)) {
                        amount.setText(getIntent().getDoubleExtra("maxAmount", 0) + "");
                    }
                }
            }
        });

        // The checks run top to bottom, and only the first failure is shown as a toast; nothing is
        // sent until all of them pass.
        btn_submission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sid == 0) {
                    Toast.makeText(EnterApplyActivity2.this, "请选择门店", Toast.LENGTH_SHORT).show();
                } else if (mid == 0) {
                    Toast.makeText(EnterApplyActivity2.this, "请选择客户经理", Toast.LENGTH_SHORT).show();
                } else if (customer_name.getText().toString().equals("")) {
                    Toast.makeText(EnterApplyActivity2.this, getResources().getString(R.string.input_customer_name), Toast.LENGTH_SHORT).show();
                } else if (id_card.getText().toString().equals("")) {
                    Toast.makeText(EnterApplyActivity2.this, getResources().getString(R.string.input_id_card), Toast.LENGTH_SHORT).show();
                } else if (phone.getText().toString().equals("")) {
                    Toast.makeText(EnterApplyActivity2.this, getResources().getString(R.string.input_phone), Toast.LENGTH_SHORT).show();
                } else if (amount.getText().toString().equals("") || amount.getText().toString().equals(".")
                        || Double.parseDouble(amount.getText().toString()) == 0) {
                    Toast.makeText(EnterApplyActivity2.this, "请输入贷款金额", Toast.LENGTH_SHORT).show();
                }  else if (cycle.getText().toString().equals("")) {
                    Toast.makeText(EnterApplyActivity2.this , "请选择贷款期限", Toast.LENGTH_SHORT).show();
                } else {

                    // name keeps the label of the missing item for the toast.
                    boolean itemMissing = false;
                    String name = "";

                    // An item of type "file" counts as filled once ImageMap holds a picked image for
                    // it, because its value is only set by uploadImage, after this check. HashMap
                    // order is unspecified, so when several items are missing, the one named is
                    // not necessarily the first on the form.
                    for (Map.Entry<Integer, JSONObject> entry : required.entrySet()) {
                        int index = entry.getKey();
                        // No entry in map means no answer has been reported for that item, or the
                        // answer was cleared back to empty.
                        if (map.get(index) == null) {
                            if (!required.get(index).optString("type").equals("file")
                                    || ImageMap.get(index) == null || ImageMap.get(index).isEmpty()) {
                                name = required.get(index).optString("name");
                                itemMissing = true;
                                break;
                            }
                        }
                    }

                    if (itemMissing) {
                        Toast.makeText(EnterApplyActivity2.this, "请填写" + name, Toast.LENGTH_SHORT).show();
                    } else {
                        // ImageMap is non-empty once any item has reported images, even if its
                        // list has since become empty; uploadImage handles a total of zero by
                        // saving at once.
                        if (ImageMap.size() > 0) {

                            uploadImage();

                        } else {
                            saveEnter();
                        }
                    }
                }
            }
        });

        // Request 300 opens the customer list and, with result 30, fills in name and phone.
        my_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EnterApplyActivity2.this, CustomerActivity.class);
                intent.putExtra("type", "EnterApplyActivity");
                startActivityForResult(intent, 300);
            }
        });

        cycle_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is closed before the term picker opens.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                // The picker offers every whole number from minCycle to maxCycle inclusive. For
                // example, 3 and 6 give "3","4","5","6"; if max is below min the list is empty.
                int min = getIntent().getIntExtra("minCycle", 0);
                int max = getIntent().getIntExtra("maxCycle", 0);

                List<String> list = new ArrayList<>();
                for (int i = min; i <= max; i++) {
                    list.add(String.valueOf(i));
                }
                picker.ShowSingPickView(list);
            }
        });

        // The chosen term is written into cycle, which the submit check reads and saveEnter sends.
        picker.setOnSingClickListener(new PickerViewUtil.OnSingClickListener() {
            @Override
            public void onOptionsSelect(String item) {
                cycle.setText(item);
            }
        });

        adapter.setOnItemClickListener(new AssessEnterAdapter.OnClickListener() {
            @Override
            public void onImage(int position, List<String> images) {

                // Paths starting with "http" are left out, so only local files are queued for
                // upload. The new list replaces whatever was stored for that position.
                List<String> data = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    if (!images.get(i).startsWith("http")) {
                        data.add(images.get(i));
                    }
                }
                ImageMap.put(position, data);
            }

            @Override
            public void onItem(int position, String result) {
                // An empty answer removes the entry, so the required check counts the item as
                // missing again.
                if (result.equals("")) {
                    map.remove(position);
                } else {
                    map.put(position, result);
                }
            }
        });
    }

    private void initStore() {
        // Loads the stores of the product in pid. When exactly one comes back, it is chosen, the
        // manager row is shown, and its managers are loaded at once; otherwise the user picks a
        // store.
        HttpUtil.getStore(getIntent().getIntExtra("pid", 0),
                SharedPrefrenceUtil.getString(EnterApplyActivity2.this, "user_token", ""),
                new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.optInt("code") == 200) {
                                JSONArray jsonArray = object.getJSONArray("data");
                                if (jsonArray.length() == 1) {
                                    store_name.setText(jsonArray.getJSONObject(0).optString("name"));
                                    sid = jsonArray.getJSONObject(0).optInt("id");
                                    choice_manager.setVisibility(View.VISIBLE);
                                    initManager(sid);
                                }
                            } else if (object.optInt("code") == 401) {

                                SharedPrefrenceUtil.putString(EnterApplyActivity2.this, "user_token", "");
                                Intent intent = new Intent(EnterApplyActivity2.this, LoginActivity.class);
                                intent.putExtra("type", "login");
                                startActivity(intent);
                                finish();

                            } else if (object.optInt("code") == 500) {
                                // On 500 the server's own message is shown; other codes are
                                // ignored.
                                Toast.makeText(EnterApplyActivity2.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(EnterApplyActivity2.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    private void initManager(int id) {
        // Loads the managers of store id. When exactly one comes back, its uid becomes mid, so the
        // user can submit without opening the manager list.
        HttpUtil.getManager(id,
                SharedPrefrenceUtil.getString(EnterApplyActivity2.this, "user_token", ""),
                new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.optInt("code") == 200) {
                                JSONArray jsonArray = object.getJSONArray("data");
                                if (jsonArray.length() == 1) {
                                    manager_name.setText(jsonArray.getJSONObject(0).optString("realName"));
                                    mid = jsonArray.getJSONObject(0).optInt("uid");
                                }
                            } else if (object.optInt("code") == 401) {

                                SharedPrefrenceUtil.putString(EnterApplyActivity2.this, "user_token", "");
                                Intent intent = new Intent(EnterApplyActivity2.this, LoginActivity.class);
                                intent.putExtra("type", "login");
                                startActivity(intent);
                                finish();

                            } else if (object.optInt("code") == 500) {
                                Toast.makeText(EnterApplyActivity2.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(EnterApplyActivity2.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Prefills the customer fields from the intent and turns the "jsonArray" extra into the form.
     * Any parse failure is caught and printed, leaving the items built up to that point.
     */
    private void initData() {

        try {
            customer_name.setText(getIntent().getStringExtra("name"));
            phone.setText(getIntent().getStringExtra("phone"));
            amount.setText(getIntent().getStringExtra("amount"));

            // Cleared first so datas holds only the items of this intent.
            datas.clear();
            jsonArray = new JSONArray(getIntent().getStringExtra("jsonArray"));
            for (int i = 0; i < jsonArray.length(); i++) {
                // "show" and "required" are read with optString, so a boolean true and the string
                // "true" both match.
                if (jsonArray.getJSONObject(i).optString("show").equals("true")) {
                    datas.add(jsonArray.getJSONObject(i));
                }
                if (jsonArray.getJSONObject(i).optString("required").equals("true")) {
                    required.put(i, jsonArray.getJSONObject(i));
                }
            }
            // The adapter gets the visible items and the full array.
            adapter.setAssessEnterAdapter(datas, jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadImage() {

        try {
            // Both counts start again from 0 on each submit, so a retry after a failed upload
            // can reach the total.
            imagesize = 0;
            size = 0;
            for (Map.Entry<Integer, List<String>> entry : ImageMap.entrySet()) {

                List<String> paths = entry.getValue();
                imagesize += paths.size();

            }
            // With every picked image removed again there is nothing to upload, so the
            // application is saved at once.
            if (imagesize == 0) {
                saveEnter();
                return;
            }

            for (Map.Entry<Integer, List<String>> entry : ImageMap.entrySet()) {
                // position is final so each callback writes its id into the item it was started
                // for.
                final int position = entry.getKey();
                // An earlier value for a file item is removed, so the ids from this submit replace
                // it instead of being added on.
                if (map.get(position) != null) {
                    map.remove(position);
                }
                List<String> paths = entry.getValue();

                for (int i = 0; i < paths.size(); i++) {

                    HttpUtil.uploadAssessImage(new File(paths.get(i)),
                            SharedPrefrenceUtil.getString(EnterApplyActivity2.this, "user_token", ""),
                            new StringCallback() {
                                @Override
                                public void onBefore(BaseRequest request) {
                                    // The progress indicator is shown for every upload and hidden
                                    // in saveEnter's onAfter, or when an upload fails.
                                    hud.show();
                                }

                                @Override
                                public void onSuccess(String s, Call call, Response response) {

                                    try {

                                        JSONObject object = new JSONObject(s);
                                        if (object.optInt("code") == 200) {

                                            // The new id is appended to the item's current value,
                                            // and the trailing comma is cut off below. For
                                            // example, replies with ids 17 and then 18 give "17,"
                                            // stored as "17", then "17,18," stored as "17,18".
                                            if (map.get(position) == null) {
                                                Imageid = "";
                                            } else {
                                                Imageid = map.get(position);
                                            }

                                            if (Imageid.startsWith(",") || Imageid.equals("")) {
                                                Imageid += object.getJSONObject("data").optString("id") + ",";
                                            } else {
                                                Imageid += "," + object.getJSONObject("data").optString("id") + ",";
                                            }

                                            // size is raised before the comparison, so the last
                                            // successful reply sees size equal to imagesize and
                                            // triggers the save.
                                            size++;
                                            map.put(position, Imageid.substring(0, Imageid.length() - 1));

                                            // Only a 200 reply increments size. If any upload gets
                                            // another code or an error, the count never reaches
                                            // imagesize and the application is not saved; the
                                            // indicator closes and the user may submit again.
                                            if (size == imagesize) {
                                                saveEnter();
                                            }


                                        } else if (object.optInt("code") == 401) {

                                            SharedPrefrenceUtil.putString(EnterApplyActivity2.this, "user_token", "");
                                            Intent intent = new Intent(EnterApplyActivity2.this, LoginActivity.class);
                                            intent.putExtra("type", "login");
                                            startActivity(intent);
                                            finish();

                                        } else if (object.optInt("code") == 500) {
                                            // A 500 closes the indicator and shows the server
                                            // message; size stays short of the total, so nothing
                                            // is saved.
                                            hud.dismiss();
                                            Toast.makeText(EnterApplyActivity2.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    // A failed request closes the indicator, and the count stays
                                    // short of the total.
                                    hud.dismiss();
                                    Toast.makeText(EnterApplyActivity2.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                                }

                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void saveEnter() {

        try {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            List<JSONObject> list = new ArrayList<>();
            object.put("productId", getIntent().getIntExtra("pid", 0));
            object.put("idCard", id_card.getText().toString());
            object.put("name", customer_name.getText().toString());
            object.put("phone", phone.getText().toString());
            object.put("amount", amount.getText().toString());
            // The term and its unit are joined without a separator, e.g. "12" followed by the unit
            // text.
            object.put("cycleInfo", cycle.getText().toString() + unit.getText().toString());
            object.put("source", 2);
            object.put("storeId", sid);
            // The chosen manager's id is sent under "windControl".
            object.put("windControl", mid);
            object.put("promotionId", getIntent().getIntExtra("promotionId", 0));

            // The entries are sorted by key so itemData follows jsonArray order, since HashMap
            // order is unspecified. For example, keys 5, 1 and 3 are sent as 1, 3, 5.
            Set<Map.Entry<Integer, String>> entrySet = map.entrySet();
            List<Map.Entry<Integer,String>> sortedEntries = new ArrayList<Map.Entry<Integer,String>>(entrySet);

            Collections.sort(sortedEntries, new Comparator<Map.Entry<Integer, String>>() {
                public int compare(Map.Entry<Integer, String> o1,
                                   Map.Entry<Integer, String> o2) {
                    return (o1.getKey()).compareTo(o2.getKey());
                } });

            for (Map.Entry<Integer, String> entry : sortedEntries) {
                int index = entry.getKey();
                String value = entry.getValue();
                // Each answer is paired with its item's "key" field, looked up through the
                // jsonArray index.
                list.add(new JSONObject().put("keyId", jsonArray.getJSONObject(index).optString("key"))
                        .put("inputValue", value));
            }
            // Copies the sorted list into the JSON array in the same order.
            for (int i = 0; i < list.size(); i++) {
                array.put(i, list.get(i));
            }

            object.put("itemData", array);

            HttpUtil.saveEnter(object.toString(),
                    SharedPrefrenceUtil.getString(EnterApplyActivity2.this, "user_token", ""),
                    new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                JSONObject object = new JSONObject(s);
                                // On 200, "data" is read as the new order id and opens the order
                                // screen. The activity held in CustomerInfoActivity.getActivity
                                // and this one are then both finished.
                                if (object.optInt("code") == 200) {
                                    Intent intent = new Intent(EnterApplyActivity2.this, OrderInfoActivity.class);
                                    intent.putExtra("id", object.optInt("data"));
                                    startActivity(intent);
                                    CustomerInfoActivity.getActivity.finish();
                                    finish();
                                } else if (object.optInt("code") == 401) {

                                    SharedPrefrenceUtil.putString(EnterApplyActivity2.this, "user_token", "");
                                    Intent intent = new Intent(EnterApplyActivity2.this, LoginActivity.class);
                                    intent.putExtra("type", "login");
                                    startActivity(intent);
                                    finish();

                                } else if (object.optInt("code") == 500) {
                                    Toast.makeText(EnterApplyActivity2.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            Toast.makeText(EnterApplyActivity2.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onAfter(String s, Exception e) {
                            // Runs after success and after error alike, so the indicator opened by
                            // the uploads closes here.
                            hud.dismiss();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == 10) {
            if (data != null) {
                store_name.setText(data.getStringExtra("name"));
                // A manager belongs to one store, so another store needs its manager chosen again.
                if (data.getIntExtra("sid", 0) != sid) {
                    mid = 0;
                    manager_name.setText("请选择客户经理");
                }
                // sid is replaced only after the comparison above, which needs the old value.
                sid = data.getIntExtra("sid", 0);
                choice_manager.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 200 && resultCode == 20) {
            if (data != null) {
                manager_name.setText(data.getStringExtra("name"));
                // The picked manager's uid becomes mid, which the submit check and saveEnter read.
                mid = data.getIntExtra("uid", 0);
            }
        } else if (requestCode == 300 && resultCode == 30) {
            if (data != null) {
                // Fills in only name and phone from the chosen customer; the id card and amount
                // fields keep what they held.
                customer_name.setText(data.getStringExtra("name"));
                phone.setText(data.getStringExtra("phone"));
            }
        }
    }
}
