/*
 * Lists the stores for the "pid" intent extra and returns the tapped store to the screen that
 * started this one. main builds the list and the spinner, then fetches stores with the stored user
 * token. Each object in the response's "data" array is appended to the list the adapter shows. A
 * tap puts the store's name and id into a result with code 10 and closes the screen. Code 401
 * clears the token and opens login, and code 500 shows the server message.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.EnterStoreAdapter;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnterStoreActivity extends LcsActivity {
    private RecyclerView recycler;
    private EnterStoreAdapter adapter;
    /**
     * Shared with the adapter, which renders these raw JSON store objects.
     */
    private List<JSONObject> datas = new ArrayList<>();
    private KProgressHUD hud;
    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.choice_store));
        initView();
        initData();
    }

    private void initView(){
        recycler = (RecyclerView) findViewById(R.id.recycler);

        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EnterStoreAdapter(this,datas);
        recycler.setAdapter(adapter);
        setStatusBar(true,true);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);

        // setResult must run before onBackPressed so the result reaches the caller. Result code 10
        // is a custom value, not RESULT_OK, so the caller must check for 10. optInt gives sid 0
        // when a store has no "id".
        adapter.setOnItemClickListener(new EnterStoreAdapter.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> list, int position) {
                Intent intent = new Intent();
                intent.putExtra("name",list.get(position).optString("name"));
                intent.putExtra("sid",list.get(position).optInt("id"));
                setResult(10,intent);
                onBackPressed();
            }
        });
    }

    private void initData(){
        // pid defaults to 0 when the extra is missing.
        HttpUtil.getStore(getIntent().getIntExtra("pid",0), SharedPrefrenceUtil.getString(EnterStoreActivity.this,"user_token",""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                // onAfter dismisses the spinner whether the request succeeds or fails.
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try{
                    JSONObject object = new JSONObject(s);
                    if(object.optInt("code") == 200){
                        // getJSONArray throws if "data" is absent or not an array; the catch below
                        // only prints it. Stores are appended, and this method runs once, from
                        // main.
                        JSONArray dataArr = object.getJSONArray("data");
                        for(int i = 0;i < dataArr.length();i++){
                            datas.add(dataArr.getJSONObject(i));
                        }
                        adapter.setEnterStoreAdapter(datas);
                    }else if(object.optInt("code") == 401){
                        //token失效
                        SharedPrefrenceUtil.putString(EnterStoreActivity.this,"user_token","");
                        Intent intent = new Intent(EnterStoreActivity.this,LoginActivity.class);
                        intent.putExtra("type","login");
                        startActivity(intent);
                        EnterStoreActivity.this.finish();
                    }else if(object.optInt("code") == 500){
                        Toast.makeText(EnterStoreActivity.this,object.optString("message"),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Transport failures only toast, and the list stays empty.
                Toast.makeText(EnterStoreActivity.this,"服务器未响应",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                hud.dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_enter_store;
    }
}
