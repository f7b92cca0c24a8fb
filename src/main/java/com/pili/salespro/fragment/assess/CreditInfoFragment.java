/*
 * Shows the server-defined assessment fields that belong to page 1, collects their answers, and
 * checks the required ones before moving on. initData fetches the field list with the stored user
 * token. Entries with show "true" and page 1 are displayed, and entries with required "true" and
 * page 1 are recorded as required. Each answer reported by the adapter is written into the map
 * given to the constructor, and the next button passes that map on only when every required key
 * has a non-empty value. A 401 reply clears the token and sends the user to LoginActivity.
 */
package com.pili.salespro.fragment.assess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.pili.salespro.R;
import com.pili.salespro.activity.LoginActivity;
import com.pili.salespro.adapter.AssessAdapter;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditInfoFragment  extends PageStyleFragment{

    private RecyclerView recycler;
    private List<JSONObject> datas;
    /**
     * Fields that must be answered before moving on. Each entry's "key" is looked up in map, and
     * its "name" is shown when the answer is missing.
     */
    private List<JSONObject> required;
    private AssessAdapter adapter;
    private AlphaButton btn_next;

    private OnClickListener onClickListener;
    /**
     * Answers keyed by field key. The map is stored, not copied, so every write lands in the
     * caller's map and is seen by anyone else holding it.
     */
    private HashMap<String, String> map;
    private FragmentManager fragmentManager;

    private KProgressHUD hud;

    public CreditInfoFragment(@NonNull Context context, FragmentManager fragmentManager, HashMap<String, String> map) {
        super(context);
        this.fragmentManager=fragmentManager;
        this.map=map;
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_assess_info, this);
        btn_next=findViewById(R.id.btn_next);
        recycler=findViewById(R.id.recycler);

        datas=new ArrayList<>();
        required=new ArrayList<>();
        recycler.setHasFixedSize(true);
        recycler.setNestedScrollingEnabled(false);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter=new AssessAdapter(getContext(),datas,fragmentManager);
        recycler.setAdapter(adapter);

        hud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first required field whose answer is null or "". For example, with
                // required keys a and b and map {a:"", b:"y"}, a fails, its name goes into the
                // toast, and the method returns without calling onNext.
                String content="";
                boolean isHave=false;
                for(int i=0;i<required.size();i++){
                    if(map.get(required.get(i).optString("key"))==null||
                            map.get(required.get(i).optString("key")).equals("")){
                        isHave=true;
                        content=required.get(i).optString("name");
                        break;
                    }
                }
                if(isHave){
                    Toast.makeText(getContext(),"请填写"+content,Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only when every required key has a non-empty answer, or when required is
                // empty because nothing was fetched yet.
                if(onClickListener!=null){
                    onClickListener.onNext(map);
                }
            }
        });
        // Each selection overwrites the previous answer for the same id. onImage has an empty
        // body, so images are not recorded in map here.
        adapter.setOnItemClickListener(new AssessAdapter.OnClickListener() {
            @Override
            public void onItem(String id, String name) {
                map.put(id,name);
            }

            @Override
            public void onImage(String imgid, List<String> imgName) {

            }
        });
    }

    @Override
    public void initData() {
        // The token is read from shared preferences with an empty-string default, so without a
        // stored token the request is sent with an empty one.
        HttpUtil.getCreditScreen(SharedPrefrenceUtil.getString(getContext(), "user_token", ""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object=new JSONObject(s);
                    // Code 200 rebuilds the fields, 401 forces a new login, and 500 shows the
                    // server's message. Other codes and parse errors caught below leave the page
                    // unchanged.
                    if(object.optInt("code")==200){
                        // Cleared so that a repeated fetch does not duplicate the displayed rows.
                        datas.clear();
                        JSONArray array=object.getJSONArray("data");
                        for(int i=0;i<array.length();i++){
                            // show and required are compared as strings, so only the text "true"
                            // passes, and a missing key reads as "" and fails. Both checks also
                            // require page 1, so fields that belong to other pages are skipped.
                            if(array.getJSONObject(i).optString("show").equals("true") && array.getJSONObject(i).optInt("page")==1){
                                datas.add(array.getJSONObject(i));
                            }
                            if(array.getJSONObject(i).optString("required").equals("true") && array.getJSONObject(i).optInt("page")==1){
                                required.add(array.getJSONObject(i));
                            }
                        }
                        // The adapter receives both the filtered rows and the full unfiltered
                        // array.
                        adapter.setAssessAdapter(datas,array);
                    }else if(object.optInt("code")==401){
                        // Clearing the stored token first means a later read of user_token yields
                        // "". The hosting activity is then finished, which requires the context to
                        // be an Activity; otherwise the cast throws ClassCastException, and the
                        // catch below only logs it.
                        SharedPrefrenceUtil.putString(getContext(),"user_token","");
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        intent.putExtra("type","login");
                        getContext().startActivity(intent);
                        ((Activity)getContext()).finish();
                    } else if(object.optInt("code")==500) {
                        Toast.makeText(getContext(), object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A transport error shows a fixed toast and leaves datas and required as they
                // were.
                Toast.makeText(getContext(),"服务器未响应",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public String Title() {
        return null;
    }

    /**
     * Called with the answer map only after every required field has a non-empty value.
     */
    public interface OnClickListener{
        void onNext(HashMap<String,String> map);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
