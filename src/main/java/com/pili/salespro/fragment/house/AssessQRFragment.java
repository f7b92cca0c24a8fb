/*
 * Builds a share card for one item identified by tid. initData fetches the card data with the
 * stored user token and draws the returned commissionUrl as a QR code with the app logo in its
 * centre. It fills the manager name, phone and avatar from locally stored preferences rather than
 * from the response. The response's logo array is shown in a grid whose column count is fixed on
 * the first successful load. The save button captures the card view as a bitmap and passes it to
 * Util.saveImage, and the rules button is forwarded to the OnQrClickListener the host registers.
 */
package com.pili.salespro.fragment.house;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.pili.salespro.R;
import com.pili.salespro.adapter.HouseAssessLogoAdapter;
import com.pili.salespro.custom.Util;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.util.DensityUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.decorator.GridSpacingItemDecoration;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaButton;
import com.pili.uiarch.widget.UIRadiusImageView;
import com.uuzuche.lib_zxing.encoding.EncodingHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssessQRFragment extends PageStyleFragment{

    private UIRadiusImageView avatar;
    private CardView cardview;
    private ImageView image_qr;
    private TextView manager_name;
    private TextView phone;
    private AlphaButton save_image;
    private AlphaButton rules;
    private OnQrClickListener onQrClickListener;
    private RecyclerView recycler;
    /**
     * Set once by the constructor and sent with every initData request.
     */
    private int tid;
    /**
     * Logo strings from the response; the adapter is built on this same list, so later loads
     * update it in place.
     */
    private List<String> logo;
    private HouseAssessLogoAdapter adapter;
    private GridSpacingItemDecoration mGridItemDivider;

    public AssessQRFragment(@NonNull Context context, int tid) {
        super(context);
        this.tid = tid;
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_assess_qr, this);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        avatar = (UIRadiusImageView) findViewById(R.id.avatar);
        cardview = (CardView) findViewById(R.id.cardview);
        image_qr = (ImageView) findViewById(R.id.image_qr);
        manager_name = (TextView) findViewById(R.id.manager_name);
        phone = (TextView) findViewById(R.id.phone);
        save_image = (AlphaButton) findViewById(R.id.save_image);
        rules = (AlphaButton) findViewById(R.id.rules);
        logo = new ArrayList<>();
        save_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snapshot shows the card exactly as it is currently drawn, so it contains the
                // QR code only after a successful load.
                Bitmap bitmap = takeScreenShotOfView(cardview);
                Util.saveImage(getContext(),bitmap);
            }
        });
        rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a registered listener, the rules button does nothing.
                if (onQrClickListener != null) {
                    onQrClickListener.onRules();
                }
            }
        });
    }

    @Override
    public void initData() {
        HttpUtil.getHouseShare(tid, SharedPrefrenceUtil.getString(getContext(), "user_token", ""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optInt("code")==200){
                        // getJSONObject throws if "data" is missing, and the catch below then
                        // leaves the card unchanged.
                        String url = jsonObject.getJSONObject("data").optString("commissionUrl");
                        // The icon_logo resource is passed to EncodingHandler as the image drawn
                        // over the middle of the code.
                        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo);
                        // Width and height are both 228dp converted to pixels, which gives a
                        // square code that scales with screen density.
                        Bitmap qrCodeBitmap = EncodingHandler.createQRCode(url, DensityUtils.dip2px(getContext(), 228), DensityUtils.dip2px(getContext(), 228), mBitmap);
                        image_qr.setImageBitmap(qrCodeBitmap);
                        manager_name.setText(SharedPrefrenceUtil.getString(getContext(),"user_name",""));
                        phone.setText(SharedPrefrenceUtil.getString(getContext(),"user_phone",""));
                        Glide.with(getContext()).load(SharedPrefrenceUtil.getString(getContext(),"user_avatar","")).into(avatar);
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("logo");
                        for (int i=0;i<jsonArray.length();i++){
                            // Each element is stored through toString, so strings and numbers
                            // alike end up as text.
                            logo.add(jsonArray.get(i).toString());
                        }
                        // The grid is set up only on the first load; later loads just pass the
                        // list to the existing adapter, which keeps the original column count and
                        // avoids adding a second spacing decoration.
                        if (adapter == null){
                            // At most three logos per row
                            if (logo.size() <= 3){
                                // Example: 2 logos give a span count of 2, which puts both in one
                                // row, with 10dp of spacing converted to pixels.
                                recycler.setLayoutManager(new GridLayoutManager(getContext(),logo.size()));
                                mGridItemDivider = new GridSpacingItemDecoration(logo.size(), DensityUtils.dip2px(getContext(),10), true);
                                recycler.addItemDecoration(mGridItemDivider);
                                adapter = new HouseAssessLogoAdapter(getContext(),logo);
                                recycler.setAdapter(adapter);
                            }else {
                                // Example: 5 logos give 3 columns, filling one row of 3 and a
                                // second row of 2.
                                recycler.setLayoutManager(new GridLayoutManager(getContext(),3));
                                mGridItemDivider = new GridSpacingItemDecoration(3, DensityUtils.dip2px(getContext(),10), true);
                                recycler.addItemDecoration(mGridItemDivider);
                                adapter = new HouseAssessLogoAdapter(getContext(),logo);
                                recycler.setAdapter(adapter);
                            }
                        }else {
                            adapter.setHouseAssessLogoAdapter(logo);
                        }
                    }else if (jsonObject.optInt("code") == 500){
                        Toast.makeText(getContext(),jsonObject.optString("message"),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On failure only a fixed message is shown, and the card keeps whatever it showed
                // before.
                Toast.makeText(getContext(), "服务器未响应", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Renders a view into a new bitmap through its drawing cache.
     */
    private Bitmap takeScreenShotOfView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        // The bitmap is created while the cache is still enabled, because disabling it on the next
        // line destroys the cached bitmap.
        Bitmap screenBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return screenBitmap;
    }

    public interface OnQrClickListener{
        void onRules();
    }

    /**
     * Registers the listener for the rules button; a later call replaces the earlier one.
     */
    public void setOnClickListener(OnQrClickListener onQrClickListener) {
        this.onQrClickListener = onQrClickListener;
    }

    @Override
    public String Title() {
        return "分佣推广码";
    }

}
