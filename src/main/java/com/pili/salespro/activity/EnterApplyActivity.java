/*
 * Runs a loan application screen that pairs fixed fields (store, manager, customer name, ID card,
 * phone, amount, term) with a form whose items the server defines per product. On start it loads
 * the product's stores and form definition. It picks the store automatically when only one comes
 * back, and that then loads and may pick the manager. Dynamic answers come back from the adapter
 * into map (values) and ImageMap (picked image paths), both keyed by an item's index in the full
 * jsonArray. Submitting checks every field, uploads any images so their returned ids land in map,
 * then calls saveEnter, which sends the fixed fields plus the map entries sorted by index.
 */
package com.pili.salespro.activity;

import android.content.Context;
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
 *  进件申请页
 */

public class EnterApplyActivity extends LcsActivity {

    private RelativeLayout choice_store,choice_manager,cycle_view;
    private LinearLayout my_customer;
    private TextView store_name,manager_name,cycle,unit;
    private AlphaButton btn_submission;
    /**
     * sid and mid stay 0 until a store and a manager are known, and the submit check treats 0 as
     * "not chosen". imagesize and size count the images expected and the uploads answered in one
     * submit.
     */
    private int sid = 0,mid = 0,imagesize = 0,size = 0;
    /**
     * Scratch string that each successful upload reply rebuilds from map before writing the joined
     * id list back.
     */
    private String Imageid = "";
    private RecyclerView recycler;
    /**
     * Only the entries marked show="true", which is what the adapter lists.
     */
    private List<JSONObject> datas = new ArrayList<>();
    private AssessEnterAdapter adapter;
    private KProgressHUD hud;
    /**
     * Index in jsonArray to the answer for that item; for a file item, the comma-joined ids of its
     * uploaded images.
     */
    private HashMap<Integer,String> map = new HashMap<>();
    /**
     * Every entry with required="true", keyed by its index in jsonArray, hidden ones included.
     */
    private HashMap<Integer,JSONObject> required = new HashMap<>();
    /**
     * Index in jsonArray to the local paths of the images picked for that item, replaced wholesale
     * on each adapter callback.
     */
    private HashMap<Integer,List<String>> ImageMap = new HashMap<>();
    /**
     * The full form definition; saveEnter turns each map index back into a key through it.
     */
    private JSONArray jsonArray;
    private AppCompatEditText customer_name,id_card,phone,amount;
    private PickerViewUtil picker;

    /**
     * initView runs first because the later network callbacks write to its views, adapter and hud.
     * initStore and initData then run side by side with no order between their replies.
     */
    @Override
    protected void main() {
        super.main();
        // Pans the window instead of resizing it when the keyboard opens, and keeps the keyboard
        // closed on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setTitle(getResources().getString(R.string.apply_loan));
        initView();
        initStore();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enter_apply;
    }

    private void initView(){
        choice_store = findViewById(R.id.choice_store);
        choice_manager = findViewById(R.id.choice_manager);
        store_name = findViewById(R.id.store_name);
        manager_name = findViewById(R.id.manager_name);
        btn_submission = findViewById(R.id.btn_submission);
        customer_name = findViewById(R.id.customer_name);
        id_card = findViewById(R.id.id_card);
        phone = findViewById(R.id.phone);
        amount = findViewById(R.id.amount);
        cycle_view = findViewById(R.id.cycle_view);
        cycle = findViewById(R.id.cycle);
        unit = findViewById(R.id.unit);
        my_customer = findViewById(R.id.my_customer);
        recycler = findViewById(R.id.recycler);

        recycler.setHasFixedSize(true);
        recycler.setNestedScrollingEnabled(false);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same datas list that initData later clears and refills before
        // passing it again.
        adapter = new AssessEnterAdapter(this,datas,getSupportFragmentManager());
        recycler.setAdapter(adapter);

        picker = new PickerViewUtil(this);

        // One hud is shared by the form load, every image upload and the final save.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);

        setStatusBar(true,true);

        // The term unit is shown beside the chosen term and appended to it as cycleInfo in
        // saveEnter.
        unit.setText(getIntent().getStringExtra("unit"));


        //选择门店
        choice_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store list is filtered by product id, and the answer comes back with request
                // 100 and result 10 in onActivityResult.
                Intent intent = new Intent(EnterApplyActivity.this,EnterStoreActivity.class);
                intent.putExtra("pid",getIntent().getIntExtra("pid",0));
                startActivityForResult(intent,100);
            }
        });
        //客户经理
        choice_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Managers are listed for the current sid. choice_manager is made visible only
                // once a store is known, in initStore or onActivityResult.
                Intent intent = new Intent(EnterApplyActivity.this,ManagerActivity.class);
                intent.putExtra("sid",sid);
                startActivityForResult(intent,200);
            }
        });
        //限制最大值
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Setting the clamped text fires this watcher again. The new value equals the
                // maximum, so it is not greater and the loop stops. With maxAmount 50000, input
                // 60000 becomes "50000.0". With no maxAmount extra the limit is 0, so any positive
                // input becomes "0.0". A lone decimal point is no number yet and is left as typed.
                if (!editable.toString().equals("") && !editable.toString().equals(".")){
                    if (Double.parseDouble(editable.toString()) > getIntent().getDoubleExtra("maxAmount",0)){
                        amount.setText(getIntent().getDoubleExtra("maxAmount",0)+"");
                    }
                }

            }
        });
        //提交进件
        btn_submission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in on-screen order, and the first gap shows a toast and ends the
                // click without sending anything.
                if (sid == 0){
                    Toast.makeText(EnterApplyActivity.this, "请选择门店", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mid == 0){
                    Toast.makeText(EnterApplyActivity.this, "请选择客户经理", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (customer_name.getText().toString().equals("")){
                    Toast.makeText(EnterApplyActivity.this,
                            EnterApplyActivity.this.getResources().getString(R.string.input_customer_name), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (id_card.getText().toString().equals("")){
                    Toast.makeText(EnterApplyActivity.this, EnterApplyActivity.this.getResources().getString(R.string.input_id_card), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (phone.getText().toString().equals("")){
                    Toast.makeText(EnterApplyActivity.this, EnterApplyActivity.this.getResources().getString(R.string.input_phone), Toast.LENGTH_SHORT).show();
                    return;
                }
                // An amount of zero, or a lone decimal point, counts as missing.
                if (amount.getText().toString().equals("") || amount.getText().toString().equals(".")
                        || Double.parseDouble(amount.getText().toString())==0){
                    Toast.makeText(EnterApplyActivity.this,
                            "请输入贷款金额", Toast.LENGTH_SHORT).show();
                    return;
                }

                // cycle holds only what the term picker set, so an empty text means no term was
                // chosen.
                if (cycle.getText().toString().equals("")){
                    Toast.makeText(EnterApplyActivity.this, "请选择贷款期限", Toast.LENGTH_SHORT).show();
                    return;
                }

                boolean itemMissing = false;
                String name = "";
                // The loop stops at the first unfilled entry. HashMap iteration order decides
                // which item name is reported when several are missing.
                for (Map.Entry<Integer, JSONObject> entry : required.entrySet()) {
                    int key = entry.getKey();
                    // A file field counts as filled once ImageMap holds a picked image for it,
                    // because its ids only reach map after upload.
                    if (map.get(key) == null && (!required.get(key).optString("type").equals("file")
                            || ImageMap.get(key) == null || ImageMap.get(key).isEmpty())){
                        itemMissing = true;
                        name = required.get(key).optString("name");
                        break;
                    }
                }

                // Images force the upload path, because their ids must be in map before saveEnter
                // builds itemData. Without images the answers already in map are saved directly.
                if (itemMissing){
                    Toast.makeText(EnterApplyActivity.this, "请填写"+name, Toast.LENGTH_SHORT).show();
                }else if(ImageMap.size()>0){
                    uploadImage();
                }else{
                    saveEnter();
                }


            }
        });

        my_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The customer picker learns its caller from the type extra, and its result
                // (request 300, result 30) fills name and phone.
                Intent intent = new Intent(EnterApplyActivity.this,CustomerActivity.class);
                intent.putExtra("type","EnterApplyActivity");
                startActivityForResult(intent,300);
            }
        });

        cycle_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes any open keyboard so the term picker is not covered.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);


                // The term list runs from minCycle to maxCycle inclusive: 3 and 12 give "3" to
                // "12", ten items. With neither extra present both are 0 and the list is just "0".
                // With min above max the list is empty.
                int min = getIntent().getIntExtra("minCycle",0);
                int max = getIntent().getIntExtra("maxCycle",0);

                List<String> list = new ArrayList<>();

                for (int i = min; i<=max; i++){
                    list.add(String.valueOf(i));
                }

                picker.ShowSingPickView(list);
            }
        });
        //选择期限回调
        picker.setOnSingClickListener(new PickerViewUtil.OnSingClickListener() {
            @Override
            public void onOptionsSelect(String item) {
                // The chosen term lands in cycle, which the submit check and saveEnter read back.
                cycle.setText(item);
            }
        });
        //动态表单回调
        adapter.setOnItemClickListener(new AssessEnterAdapter.OnClickListener() {
            @Override
            public void onItem(int position, String id) {
                // The position the adapter reports is used as an index into the full jsonArray by
                // the required check and by saveEnter, so it must be an index in that array and
                // not in the shorter datas list.
                map.put(position,id);
            }

            @Override
            public void onImage(int position, List<String> images) {
                // A later call for the same position replaces the whole list. An empty list leaves
                // the key present, and uploadImage counts it as zero images.
                ImageMap.put(position,images);
            }

        });
    }


    //获取门店
    private void initStore(){
        // A 200 reply with exactly one store selects it without user input. With several stores
        // the user must pick. A 401 clears the stored token and moves to login, and a 500 shows
        // the server message; other codes are ignored.
        HttpUtil.getStore(getIntent().getIntExtra("pid",0),
                SharedPrefrenceUtil.getString(EnterApplyActivity.this,"user_token",""),
                new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optInt("code") == 200){

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        if(jsonArray.length() == 1){
                            store_name.setText(jsonArray.getJSONObject(0).optString("name"));
                            sid = jsonArray.getJSONObject(0).optInt("id");
                            choice_manager.setVisibility(View.VISIBLE);

                            // The manager lookup is chained only here, when the store was chosen
                            // automatically.
                            initManager(sid);
                        }



                    }else if(jsonObject.optInt("code") == 401){

                        SharedPrefrenceUtil.putString(EnterApplyActivity.this,"user_token","");
                        Intent intent = new Intent(EnterApplyActivity.this,LoginActivity.class);
                        intent.putExtra("type","login");
                        startActivity(intent);
                        finish();

                    }else if (jsonObject.optInt("code") == 500){
                        Toast.makeText(EnterApplyActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(EnterApplyActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }
        });
    }


    //获取客户经理
    private void initManager(int sid){
        HttpUtil.getManager(sid, SharedPrefrenceUtil.getString(EnterApplyActivity.this,"user_token",""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optInt("code") == 200){

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // As with stores, a single manager is taken automatically and several
                        // leave mid at 0 for the user to choose.
                        if (jsonArray.length() == 1){
                            manager_name.setText(jsonArray.getJSONObject(0).optString("realName"));
                            mid = jsonArray.getJSONObject(0).optInt("uid");
                        }

                    }else if(jsonObject.optInt("code") == 401){

                        SharedPrefrenceUtil.putString(EnterApplyActivity.this,"user_token","");
                        Intent intent = new Intent(EnterApplyActivity.this,LoginActivity.class);
                        intent.putExtra("type","login");
                        startActivity(intent);
                        finish();

                    }else if (jsonObject.optInt("code") == 500){
                        Toast.makeText(EnterApplyActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(EnterApplyActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }
        });
    }


    //初始化动态表单数据
    private void initData(){
        // The hud shows in onBefore and is dismissed in onAfter, which follows success and error
        // alike.
        HttpUtil.getEnterProductJson(getIntent().getIntExtra("pid",0),
                SharedPrefrenceUtil.getString(EnterApplyActivity.this,"user_token",""),
                new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optInt("code") == 200){

                        // datas is cleared so a repeated load does not duplicate rows. required is
                        // not cleared, but put on the same index overwrites.
                        datas.clear();

                        jsonArray = jsonObject.getJSONArray("data");
                        // Visibility and requirement are judged separately, so index i may go into
                        // both, either or neither. For [a show, b hidden and required], datas is
                        // [a] and required is {1: b}.
                        for (int i = 0; i<jsonArray.length(); i++){
                            if (jsonArray.getJSONObject(i).optString("show").equals("true")){
                                datas.add(jsonArray.getJSONObject(i));
                            }
                            if (jsonArray.getJSONObject(i).optString("required").equals("true")){
                                required.put(i,jsonArray.getJSONObject(i));
                            }
                        }

                        // The adapter gets the visible rows plus the full array.
                        adapter.setAssessEnterAdapter(datas,jsonArray);

                    }else if (jsonObject.optInt("code") == 500){
                        Toast.makeText(EnterApplyActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(EnterApplyActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                hud.dismiss();
            }
        });
    }

    //上传图片
    private void uploadImage(){
        try {

            // The image count across all positions is summed before any upload starts, so size
            // reaching it marks the last successful reply. Both start again from 0 on each submit.
            imagesize = 0;
            size = 0;
            // Example: ImageMap {4: [p1, p2], 7: [p3]} gives imagesize 3, so saveEnter is called
            // after the third successful reply.
            for (Map.Entry<Integer,List<String>> entry : ImageMap.entrySet()){
                List<String> images = entry.getValue();
                imagesize += images.size();
            }
            // With every picked image removed again there is nothing to upload, so the save is
            // sent at once.
            if (imagesize == 0){
                saveEnter();
                return;
            }
            // Each image gets its own request, all started together in this loop without waiting
            // for earlier replies.
            for (Map.Entry<Integer,List<String>> entry : ImageMap.entrySet()){
                final int position = entry.getKey();

                // Any ids from an earlier submit are dropped first, so the ids joined below come
                // only from this round's uploads.
                if (map.get(position)!=null){
                    map.remove(position);
                }

                List<String> images = entry.getValue();


                for (int i =0; i<images.size(); i++){
                    HttpUtil.uploadAssessImage(new File(images.get(i)),
                            SharedPrefrenceUtil.getString(EnterApplyActivity.this,"user_token",""),
                            new StringCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            // Every upload shows the same hud, and it is dismissed in saveEnter's
                            // onAfter, or when an upload fails.
                            hud.show();
                        }

                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                if (jsonObject.optInt("code") == 200){


                                    // The ids already stored for this position are the starting
                                    // point, so images of one item are joined in reply order.
                                    if (map.get(position) == null){
                                        Imageid = "";
                                    }else{
                                        Imageid = map.get(position);
                                    }


                                    // Trace: first reply with id 7 finds no value, builds "7,",
                                    // and stores "7". A second reply with id 9 starts from "7",
                                    // builds "7,9,", and stores "7,9". Trimming the last character
                                    // drops the trailing comma.
                                    if (!Imageid.startsWith(",") && !Imageid.equals("")){
                                        Imageid = Imageid + "," + jsonObject.getJSONObject("data").optString("id")+",";
                                    }else{
                                        Imageid = Imageid + jsonObject.getJSONObject("data").optString("id")+",";
                                    }
                                    size++;
                                    map.put(position,Imageid.substring(0,Imageid.length()-1));


                                    // Replies can arrive in any order, and saveEnter runs once,
                                    // when the count of successful replies equals imagesize. A
                                    // reply without code 200 is not counted, so saveEnter is then
                                    // not reached from here; the hud closes and the user may
                                    // submit again.
                                    if (size == imagesize){
                                        saveEnter();
                                    }



                                }else if (jsonObject.optInt("code") == 500){
                                    // A 500 closes the hud and shows the message. Other codes fall
                                    // through silently and are not counted.
                                    hud.dismiss();
                                    Toast.makeText(EnterApplyActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // A network failure on any one image closes the shared hud, even while
                            // other uploads are still running.
                            hud.dismiss();
                            Toast.makeText(EnterApplyActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    //提交进件
    private void saveEnter(){
        try {
            // The body combines the fixed fields with the dynamic answers under itemData.
            JSONObject jsonObject = new JSONObject();
            JSONArray data = new JSONArray();
            List<JSONObject> list = new ArrayList<>();

            jsonObject.put("productId",getIntent().getIntExtra("pid",0));
            jsonObject.put("idCard",id_card.getText().toString());
            jsonObject.put("name",customer_name.getText().toString());
            jsonObject.put("phone",phone.getText().toString());
            // amount goes as the typed text, already capped by the watcher in initView.
            jsonObject.put("amount",amount.getText().toString());
            // Term and unit are joined without a separator, so term 12 with unit text U gives
            // "12U".
            jsonObject.put("cycleInfo",cycle.getText().toString()+unit.getText().toString());
            jsonObject.put("source",2);
            // storeId and windControl carry the chosen store id and manager id, both checked
            // non-zero before submit.
            jsonObject.put("storeId",sid);
            jsonObject.put("windControl",mid);


            Set<Map.Entry<Integer, String>> set = map.entrySet();
            List<Map.Entry<Integer, String>> sortedEntries = new ArrayList<>(set);

            // Sorting by index puts itemData in form order: map {5: "x", 2: "y"} yields the entry
            // for index 2, then index 5.
            Collections.sort(sortedEntries, new Comparator<Map.Entry<Integer, String>>() {
                @Override
                public int compare(Map.Entry<Integer, String> a, Map.Entry<Integer, String> b) {
                    return (a.getKey()).compareTo( b.getKey() );
                }
            });

            for (Map.Entry<Integer, String> mapping:sortedEntries){
                int index = mapping.getKey();
                String value = mapping.getValue();

                JSONObject json = new JSONObject();
                // keyId is the "key" field of the definition at that index in the full array. This
                // is why map keys must be indexes into jsonArray.
                json.put("keyId",jsonArray.getJSONObject(index).optString("key"));
                json.put("inputValue",value);

                list.add(json);

            }

            // Copies the sorted entries into the JSON array at matching positions.
            for (int j= 0; j<list.size(); j++){
                data.put(j,list.get(j));
            }

            jsonObject.put("itemData",data);

            HttpUtil.saveEnter(jsonObject.toString(), SharedPrefrenceUtil.getString(EnterApplyActivity.this,"user_token",""), new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // On success the created order's id from data opens OrderInfoActivity, and
                        // finish is called both on EnterProductActivity.getActivity and on this
                        // screen.
                        if (jsonObject.optInt("code") == 200){
                            Intent intent = new Intent(EnterApplyActivity.this,OrderInfoActivity.class);
                            intent.putExtra("id",jsonObject.optInt("data"));
                            startActivity(intent);
                            EnterProductActivity.getActivity.finish();
                            finish();

                        }else if (jsonObject.optInt("code") == 500){
                            Toast.makeText(EnterApplyActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    Toast.makeText(EnterApplyActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAfter(String s, Exception e) {
                    // onAfter closes the hud whichever way the save ends, which also ends the
                    // upload phase.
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
        // Each picker is matched by its request code together with its result code, so a back
        // press that returns another result code changes nothing.
        if (requestCode == 100 && resultCode == 10){
            if (data!=null){
                store_name.setText(data.getStringExtra("name"));
                // A manager belongs to one store, so another store needs its manager chosen again.
                if (data.getIntExtra("sid",0) != sid){
                    mid = 0;
                    manager_name.setText("请选择客户经理");
                }
                // A store result without a sid extra gives 0, which the submit check reports as no
                // store chosen.
                sid = data.getIntExtra("sid",0);
                choice_manager.setVisibility(View.VISIBLE);
            }
        }else if(requestCode == 200 && resultCode == 20){
            if (data!=null){
                manager_name.setText(data.getStringExtra("name"));
                // A manager result without a uid extra sets mid to 0, so the submit check asks for
                // a manager again.
                mid = data.getIntExtra("uid",0);
            }
        }else if(requestCode == 300 && resultCode == 30){
            if (data!=null){
                // Only name and phone come from the customer picker; ID card and amount stay as
                // typed.
                customer_name.setText(data.getStringExtra("name"));
                phone.setText(data.getStringExtra("phone"));
            }
        }
    }
}
