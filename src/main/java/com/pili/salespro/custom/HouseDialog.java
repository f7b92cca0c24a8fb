/*
 * Builds a centered, full-width share dialog for the item given by tid. It fills the stored user's
 * avatar, name and phone from shared preferences, then asks the server for share data. On success
 * it draws a QR code of the returned commission URL with the app logo inside, and lays out the
 * returned logos in a grid. Callers construct it with the tid, call HouseDialog(Context) to get
 * the Dialog, and may register a listener. Either share button dismisses the dialog and passes the
 * listener a bitmap of the main view.
 */
package com.pili.salespro.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.pili.salespro.R;
import com.pili.salespro.activity.LoginActivity;
import com.pili.salespro.adapter.HouseAssessLogoAdapter;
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

public class HouseDialog {
    private Dialog dialog;
    private Context context;
    private Activity activity;
    private LayoutInflater inflater;

    private View contentView;

    private RecyclerView recycler;
    private UIRadiusImageView avatar;
    private TextView manager_name;
    private TextView phone;
    private ImageView image_qr;
    private AlphaButton share1;
    private AlphaButton share2;
    private LinearLayout MainView;

    private HouseAssessLogoAdapter adapter;
    /**
     * Filled only from the share response, and this same list object is what the adapter is given.
     */
    private List<String> logo;

    private GridSpacingItemDecoration mGridItemDivider;

    private OnClickListener onClickListener;
    /**
     * Used only as the id sent with the share request.
     */
    private int tid;

    /**
     * Does no view or network work; nothing is built until HouseDialog(Context) is called.
     */
    public HouseDialog(int tid) {
        this.tid = tid;
    }

    /**
     * The context must be an Activity, or the cast below throws ClassCastException. The request
     * starts inside this call but answers later, so the returned dialog first shows only the
     * stored user details.
     */
    public Dialog HouseDialog(Context context) {
        this.context = context;
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);

        // Inflated with no parent, so the view has no layout params until setContentView attaches
        // it.
        contentView = inflater.inflate(R.layout.view_house_dialog, null);
        initView();
        return dialog;
    }

    private void initView() {
        dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setCanceledOnTouchOutside(true);

        recycler = contentView.findViewById(R.id.recycler);
        avatar = contentView.findViewById(R.id.avatar);
        manager_name = contentView.findViewById(R.id.manager_name);
        phone = contentView.findViewById(R.id.phone);
        image_qr = contentView.findViewById(R.id.image_qr);
        share1 = contentView.findViewById(R.id.share1);
        share2 = contentView.findViewById(R.id.share2);
        MainView = contentView.findViewById(R.id.MainView);

        logo = new ArrayList<>();

        // Missing preference values fall back to empty strings, so the fields show blank instead
        // of failing.
        Glide.with(context).load(SharedPrefrenceUtil.getString(context, "user_avatar", "")).into(avatar);
        manager_name.setText(SharedPrefrenceUtil.getString(context, "user_name", ""));
        phone.setText(SharedPrefrenceUtil.getString(context, "user_phone", ""));

        // The token comes from preferences and is sent as an empty string when the user has none
        // stored.
        HttpUtil.getHouseShare(tid, SharedPrefrenceUtil.getString(context, "user_token", ""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    // Only codes 200, 401 and 500 are acted on; any other code leaves the dialog
                    // unchanged.
                    if (object.optInt("code") == 200) {
                        String wxQrcodeUrl = object.getJSONObject("data").optString("commissionUrl");
                        Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_logo);
                        // The same 168 dp is converted for both sides, so the QR bitmap is square.
                        int width = DensityUtils.dip2px(context, 168);
                        int height = DensityUtils.dip2px(context, 168);
                        image_qr.setImageBitmap(EncodingHandler.createQRCode(wxQrcodeUrl, width, height, logoBitmap));

                        // Each array entry is turned into a string with toString before it is
                        // added to the list.
                        JSONArray array = object.getJSONObject("data").getJSONArray("logo");
                        for (int i = 0; i < array.length(); i++) {
                            logo.add(array.get(i).toString());
                        }


                        // The adapter is null on the first successful response; later responses
                        // reuse it and hand it the same list.
                        if (adapter == null) {
                            // The span count follows the logo count up to 3, so one to three logos
                            // share a single row evenly (no logos keep one span). More than three
                            // wrap in rows of 3; for example, 5 logos give a row of 3 and a row of 2.
                            if (logo.size() <= 3) {
                                recycler.setLayoutManager(new GridLayoutManager(context, Math.max(logo.size(), 1)));
                                // The decoration gets the same span count as the layout manager,
                                // so the spacing lines up with the columns.
                                mGridItemDivider = new GridSpacingItemDecoration(Math.max(logo.size(), 1), DensityUtils.dip2px(context, 10), true);
                                recycler.addItemDecoration(mGridItemDivider);
                                adapter = new HouseAssessLogoAdapter(context, logo);
                                recycler.setAdapter(adapter);
                            } else {
                                recycler.setLayoutManager(new GridLayoutManager(context, 3));
                                mGridItemDivider = new GridSpacingItemDecoration(3, DensityUtils.dip2px(context, 10), true);
                                recycler.addItemDecoration(mGridItemDivider);
                                adapter = new HouseAssessLogoAdapter(context, logo);
                                recycler.setAdapter(adapter);
                            }
                        } else {
                            adapter.setHouseAssessLogoAdapter(logo);
                        }
                    } else if (object.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(context, "user_token", "");
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("type", "login");
                        context.startActivity(intent);
                        // The dialog is dismissed after the login activity has been started.
                        dialog.dismiss();
                    } else if (object.optInt("code") == 500) {
                        // The server's own message text is what the user sees.
                        Toast.makeText(context, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A network failure shows a fixed toast, and the request is not retried.
                Toast.makeText(context, "服务器未响应", Toast.LENGTH_SHORT).show();
            }
        });

        share1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The listener is read at click time, so it can be set after the dialog has been
                // built.
                if (onClickListener != null)
                    onClickListener.Share1(takeScreenShotOfView(MainView));
            }
        });

        share2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onClickListener != null)
                    onClickListener.Share2(takeScreenShotOfView(MainView));
            }
        });

        dialog.setContentView(contentView);
        // The params are read only after setContentView, because before that the inflated view has
        // none. The cast below relies on the dialog's container giving FrameLayout params.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();

        // Full width with a 30 dp margin on each side keeps the card inset from the screen edges.
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        ((FrameLayout.LayoutParams) layoutParams).setMargins(DensityUtils.dip2px(context, 30), 0, DensityUtils.dip2px(context, 30), 0);

        contentView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.CENTER);//使dialog居中
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //设置dialog的宽、高
        // A zero y offset keeps the window exactly at the vertical center.
        p.y = 0;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(p); //为了dialog宽、高奏效
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Each method receives the snapshot of the main view taken when its button was tapped.
     */
    public interface OnClickListener {
        void Share1(Bitmap bitmap);

        void Share2(Bitmap bitmap);
    }

    /**
     * Renders the view through its drawing cache and makes a bitmap from it. The cache is switched
     * off again afterwards, so it is not kept enabled on the view.
     */
    private Bitmap takeScreenShotOfView(View v) {

        v.setDrawingCacheEnabled(true);

        v.buildDrawingCache(true);

        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());

        v.setDrawingCacheEnabled(false);

        return b;
    }
}
