/*
 * Shows the user's account: the balance, the bound bank card if any, income and expense totals,
 * and a paged list of bills filtered by month and bill type. initData loads all of it when the
 * screen starts and again when the user returns from the card screens. Picking a month or a type
 * calls SearchBill, which replaces the list with page 1. Load-more calls LoadBill, which appends
 * the next page. These paths share datas (the adapter's rows), index (the last page loaded), and
 * the labels time_text and text_state, which later requests read back to rebuild their parameters;
 * a server code of 401 on any request clears the token and opens login.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.AccountAdapter;
import com.pili.salespro.custom.NumAnim;
import com.pili.salespro.custom.PickerViewUtil;
import com.pili.salespro.custom.RefreshLayout;
import com.pili.salespro.custom.TimeUtils;
import com.pili.salespro.custom.Util;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountActivity extends LcsActivity {
    private TextView balance;
    private TextView cash_out;
    private TextView recharge;
    private TextView expenditure;
    private TextView income;
    private TextView card_number;
    private TextView time_text;
    private TextView text_state;
    private RelativeLayout add_backcard;
    private ImageView bank_image;
    private LinearLayout back_card;
    private RelativeLayout no_data;
    private LinearLayout time;
    private LinearLayout state;
    private LinearLayout screen_view;
    private RefreshLayout refresh;
    private RecyclerView recycler;
    private AccountAdapter adapter;
    /**
     * Page number of the bill list last loaded. Only LoadBill raises it, and only on a 200 reply.
     * initData, onTimeSelect and onOptionsSelect each put it back to 1, because each of them
     * replaces the list with page 1.
     */
    private int index = 1;
    /**
     * Bank image string from the account reply, kept so it can be passed to BankCardActivity. The
     * same string is decoded by Util.base64ToBitmap for bank_image. It stays empty until a reply
     * with a bound card arrives.
     */
    private String bankimg = "";
    /**
     * Rows of the bill list. The adapter is built on this same list object. initData and
     * SearchBill clear and refill it, while LoadBill appends to it; each then hands it to
     * setAccountAdapter.
     */
    private List<JSONObject> datas = new ArrayList<>();
    /**
     * Spinner shown while initData, SearchBill and getAttestation run. LoadBill does not show it,
     * so load-more shows only the refresh layout's own progress, which ends with completeLoadMore.
     */
    private KProgressHUD hud;
    private PickerViewUtil picker;
    /**
     * openBank of the bound card, forwarded to CashOutActivity. It is null until initData has read
     * a reply that contains a card.
     */
    private String bank;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.account));
        // initView must run before initData, because the callbacks of initData write to the views,
        // the adapter and the hud that initView creates.
        initView();
        initData();
    }

    private void initView() {
        balance = (TextView) findViewById(R.id.balance);
        cash_out = (TextView) findViewById(R.id.cash_out);
        recharge = (TextView) findViewById(R.id.recharge);
        expenditure = (TextView) findViewById(R.id.expenditure);
        income = (TextView) findViewById(R.id.income);
        card_number = (TextView) findViewById(R.id.card_number);
        time_text = (TextView) findViewById(R.id.time_text);
        text_state = (TextView) findViewById(R.id.text_state);
        add_backcard = (RelativeLayout) findViewById(R.id.add_backcard);
        bank_image = (ImageView) findViewById(R.id.bank_image);
        back_card = (LinearLayout) findViewById(R.id.back_card);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        time = (LinearLayout) findViewById(R.id.time);
        state = (LinearLayout) findViewById(R.id.state);
        screen_view = (LinearLayout) findViewById(R.id.screen_view);
        refresh = (RefreshLayout) findViewById(R.id.refresh);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the datas list itself, so later changes to datas are what
        // setAccountAdapter shows.
        adapter = new AccountAdapter(this, datas);
        recycler.setAdapter(adapter);
        refresh.setScorllView(recycler);
        picker = new PickerViewUtil(this);
        setStatusBar(true, true);
        // The progress HUD spins without a fixed progress, and the 0.5 dim amount darkens the
        // screen behind it by half.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        refresh.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            // Pull-to-refresh does nothing. The list reloads only through initData and the two
            // pickers.
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The next page is index + 1. LoadBill moves index to it only once that page has
                // arrived, so a failed load-more asks for the same page again. After a filter or
                // month change resets index to 1, the first load-more asks for page 2.
                // The filter code sent to the server comes from the label text in text_state: "全部"
                // is 99, "余额提现" 1, "收到佣金" 2, "账户充值" 3, "功能开通" 4. This chain, the one in
                // onTimeSelect and the one in onOptionsSelect must use the same labels and codes.
                // A label outside these five sends no request.
                if (text_state.getText().toString().equals("全部")) {
                    LoadBill(99, Integer.parseInt(TimeUtils.getYear(time_text.getText().toString())), Integer.parseInt
                            (TimeUtils.getMonth(time_text.getText().toString())), index + 1);
                } else if (text_state.getText().toString().equals("余额提现")) {
                    LoadBill(1, Integer.parseInt(TimeUtils.getYear(time_text.getText().toString())), Integer.parseInt
                            (TimeUtils.getMonth(time_text.getText().toString())), index + 1);
                } else if (text_state.getText().toString().equals("收到佣金")) {

                    LoadBill(2, Integer.parseInt(TimeUtils.getYear(time_text.getText().toString())), Integer.parseInt
                            (TimeUtils.getMonth(time_text.getText().toString())), index + 1);
                } else if (text_state.getText().toString().equals("账户充值")) {

                    LoadBill(3, Integer.parseInt(TimeUtils.getYear(time_text.getText().toString())), Integer.parseInt
                            (TimeUtils.getMonth(time_text.getText().toString())), index + 1);
                } else if (text_state.getText().toString().equals("功能开通")) {

                    LoadBill(4, Integer.parseInt(TimeUtils.getYear(time_text.getText().toString())), Integer.parseInt
                            (TimeUtils.getMonth(time_text.getText().toString())), index + 1);
                }
            }
        });
        cash_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visibility of add_backcard serves as the "no card bound" test. initData sets
                // it from the bankCard field, so withdrawing is refused with a toast until a card
                // has been loaded.
                if (add_backcard.getVisibility() == View.VISIBLE) {
                    Toast.makeText(AccountActivity.this, "您还未绑定银行卡", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(AccountActivity.this, CashOutActivity.class);
                    intent.putExtra("bank", bank);
                    // The "num" extra is the last five characters of the card text with spaces
                    // removed. For example, a text ending in " 1234" yields " 1234" and then
                    // "1234". card_number must hold at least five characters here, or substring
                    // throws.
                    intent.putExtra("num", card_number.getText().toString().substring(card_number.getText().toString
                            ().length() - 5, card_number.getText().toString().length()).replace(" ", ""));
                    startActivity(intent);
                }
            }
        });

        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recharge uses the same add_backcard test as withdrawal, but passes no extras.
                if (add_backcard.getVisibility() == View.VISIBLE) {
                    Toast.makeText(AccountActivity.this, "您还未绑定银行卡", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(AccountActivity.this, RechargeActivity.class);
                    startActivity(intent);
                }
            }
        });
        add_backcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whether this leads to identity checking or to adding a card is decided by the
                // server's realNameFlag in getAttestation.
                getAttestation();
            }
        });
        back_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccountActivity.this, BankCardActivity.class);
                intent.putExtra("card_number", card_number.getText().toString());
                intent.putExtra("bankimg", bankimg);
                // Request code 400 makes onActivityResult call initData, so card changes made on
                // that screen show up here.
                startActivityForResult(intent, 400);
            }
        });
        picker.setOnTimeClickListener(new PickerViewUtil.OnTimeClickListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Resetting index and clearing the no-more-data state lets load-more work again on
                // the new month. Year and month for this request come from the Date itself; later
                // requests parse them back out of time_text.
                index = 1;
                refresh.loadNoData(false);
                // The text written here must be something TimeUtils.getYear and getMonth can parse
                // from a String, since onLoadMore and onOptionsSelect read time_text back;
                // anything else makes Integer.parseInt throw NumberFormatException inside the
                // listener.
                time_text.setText(TimeUtils.getBankTime(date));
                if (text_state.getText().toString().equals("全部")) {
                    SearchBill(99, Integer.parseInt(TimeUtils.getYear(date)), Integer.parseInt(TimeUtils.getMonth(date)),
                            1);
                } else if (text_state.getText().toString().equals("余额提现")) {
                    SearchBill(1, Integer.parseInt(TimeUtils.getYear(date)), Integer.parseInt(TimeUtils.getMonth(date))
                            , 1);
                } else if (text_state.getText().toString().equals("收到佣金")) {
                    SearchBill(2, Integer.parseInt(TimeUtils.getYear(date)), Integer.parseInt(TimeUtils.getMonth(date)),
                            1);
                } else if (text_state.getText().toString().equals("账户充值")) {
                    SearchBill(3, Integer.parseInt(TimeUtils.getYear(date)), Integer.parseInt(TimeUtils.getMonth(date)),
                            1);
                } else if (text_state.getText().toString().equals("功能开通")) {
                    SearchBill(4, Integer.parseInt(TimeUtils.getYear(date)), Integer.parseInt(TimeUtils.getMonth(date)),
                            1);
                }
            }
        });
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice arrives in onTimeSelect through the listener set above.
                picker.ShowTimePickView2();
            }
        });
        picker.setOnSingClickListener(new PickerViewUtil.OnSingClickListener() {
            @Override
            public void onOptionsSelect(String option) {
                // As with a month change, the list is rebuilt from page 1, so paging and the
                // no-more-data state are reset first.
                index = 1;
                refresh.loadNoData(false);
                // The label is written before the request, so a later load-more reads the new type
                // from text_state and sends the matching code.
                text_state.setText(option);
                if (option.equals("全部")) {
                    SearchBill(99, Integer.parseInt(TimeUtils.getYear(time_text.getText().toString())), Integer
                            .parseInt(TimeUtils.getMonth(time_text.getText().toString())), 1);
                } else if (option.equals("余额提现")) {
                    SearchBill(1, Integer.parseInt(TimeUtils.getYear(time_text.getText().toString())), Integer
                            .parseInt(TimeUtils.getMonth(time_text.getText().toString())), 1);
                } else if (option.equals("收到佣金")) {
                    SearchBill(2, Integer.parseInt(TimeUtils.getYear(time_text.getText().toString())), Integer
                            .parseInt(TimeUtils.getMonth(time_text.getText().toString())), 1);
                } else if (option.equals("账户充值")) {
                    SearchBill(3, Integer.parseInt(TimeUtils.getYear(time_text.getText().toString())), Integer
                            .parseInt(TimeUtils.getMonth(time_text.getText().toString())), 1);
                } else if (option.equals("功能开通")) {
                    SearchBill(4, Integer.parseInt(TimeUtils.getYear(time_text.getText().toString())), Integer
                            .parseInt(TimeUtils.getMonth(time_text.getText().toString())), 1);
                }
            }
        });
        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These labels and their order are what the picker offers. Each label must also
                // appear, spelled the same, in the chains of onLoadMore, onTimeSelect and
                // onOptionsSelect, or picking it sends no request.
                List<String> list = new ArrayList<>();
                list.add("全部");
                list.add("余额提现");
                list.add("收到佣金");
                list.add("账户充值");
                list.add("功能开通");
                picker.ShowSingPickView(list);
            }
        });
    }

    /**
     * Loads the balance, the bound card if any, the totals and the current month's bills. It
     * resets time_text to the current month, text_state to "全部" and the paging to page 1, so the
     * labels and load-more match the reloaded list.
     */
    private void initData() {
        // The token is read under "user_token" with "" as the default. The 401 branches write ""
        // to the same key, so after a logout the next request carries an empty token.
        HttpUtil.getAccount(SharedPrefrenceUtil.getString(AccountActivity.this, "user_token", ""), new StringCallback
                () {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject objects = new JSONObject(s);
                    // A 200 reply fills the screen, 401 logs out, and 500 shows the server
                    // message; any other code changes nothing. A JSON error is caught and printed,
                    // and onAfter still dismisses the hud.
                    if (objects.optInt("code") == 200) {
                        // The balance view is handed to NumAnim with totalAmount read as a long
                        // and 1000 as the last argument, instead of being set directly.
                        NumAnim.startAnim(balance, objects.getJSONObject("data").optLong("totalAmount"), 1000);
                        // When the server sends bankCard as JSON null, optString returns the text
                        // "null", so this branch is the "no card bound" case: it shows the add
                        // prompt and hides the card row.
                        if (objects.getJSONObject("data").optString("bankCard").equals("null")) {
                            add_backcard.setVisibility(View.VISIBLE);
                            screen_view.setVisibility(View.VISIBLE);
                            back_card.setVisibility(View.GONE);
                            // Both branches reset paging, the totals, the month label, the type
                            // label and the list in the same way; only the card views and the bank
                            // fields differ.
                            index = 1;
                            refresh.loadNoData(false);
                            expenditure.setText("支出 ￥" + objects.getJSONObject("data").optString("totalExpend"));
                            income.setText("收入 ￥" + objects.getJSONObject("data").optString("totalIncome"));
                            // The month label goes back to the current month and the type label to
                            // "全部", matching the unfiltered list in this reply.
                            time_text.setText(TimeUtils.getCurrentTime2());
                            text_state.setText("全部");
                            datas.clear();
                            JSONArray array = objects.getJSONObject("data").getJSONArray("userBillList");
                            for (int i = 0; i < array.length(); i++) {
                                datas.add(array.getJSONObject(i));
                            }
                            // An empty list hides the whole refresh layout and shows the no_data
                            // view instead; a non-empty one does the reverse.
                            if (datas.size() > 0) {
                                adapter.setAccountAdapter(datas);
                                refresh.setVisibility(View.VISIBLE);
                                no_data.setVisibility(View.GONE);
                            } else {
                                refresh.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }
                        } else {
                            index = 1;
                            refresh.loadNoData(false);
                            add_backcard.setVisibility(View.GONE);
                            back_card.setVisibility(View.VISIBLE);
                            screen_view.setVisibility(View.VISIBLE);
                            // Kept in fields because the cash-out and card screens are opened
                            // later from click handlers, long after this reply.
                            bank = objects.getJSONObject("data").getJSONObject("bankCard").optString("openBank");
                            bankimg = objects.getJSONObject("data").getJSONObject("bankCard").optString("bankImg");
                            bank_image.setImageBitmap(Util.base64ToBitmap(objects.getJSONObject("data").getJSONObject
                                    ("bankCard").optString("bankImg")));
                            card_number.setText(objects.getJSONObject("data").getJSONObject("bankCard").optString
                                    ("bankCard"));
                            expenditure.setText("支出 ￥" + objects.getJSONObject("data").optString("totalExpend"));
                            income.setText("收入 ￥" + objects.getJSONObject("data").optString("totalIncome"));
                            time_text.setText(TimeUtils.getCurrentTime2());
                            text_state.setText("全部");
                            datas.clear();
                            JSONArray array = objects.getJSONObject("data").getJSONArray("userBillList");
                            for (int i = 0; i < array.length(); i++) {
                                datas.add(array.getJSONObject(i));
                            }
                            if (datas.size() > 0) {
                                adapter.setAccountAdapter(datas);
                                refresh.setVisibility(View.VISIBLE);
                                no_data.setVisibility(View.GONE);
                            } else {
                                refresh.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (objects.optInt("code") == 401) {
                        // The stored token is cleared and login opens with type "login". finish
                        // removes this screen, so going back does not return to it.
                        SharedPrefrenceUtil.putString(AccountActivity.this, "user_token", "");
                        Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (objects.optInt("code") == 500) {
                        Toast.makeText(AccountActivity.this, objects.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Runs for network or HTTP failures. onAfter still runs afterwards, so the hud is
                // dismissed.
                Toast.makeText(AccountActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                // onAfter runs after both onSuccess and onError, so the hud never stays on after a
                // request ends.
                hud.dismiss();
            }
        });

    }

    /**
     * Replaces the list with one page of bills for the given type code, year and month, and
     * updates the two totals. It does not touch index, so callers pass page 1 and reset index
     * themselves.
     */
    private void SearchBill(int code, int year, int month, int page) {
        HttpUtil.getBill(code, year, month, page, SharedPrefrenceUtil.getString(mContext, "user_token", ""), new
                StringCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        hud.show();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject objects = new JSONObject(s);
                            if (objects.optInt("code") == 200) {
                                expenditure.setText("支出 ￥" + objects.getJSONObject("data").optString("totalExpend"));
                                income.setText("收入 ￥" + objects.getJSONObject("data").optString("totalIncome"));
                                // Clearing before filling makes the new month or type replace the
                                // old rows instead of joining them.
                                datas.clear();
                                JSONArray array = objects.getJSONObject("data").getJSONArray("userBillList");
                                for (int i = 0; i < array.length(); i++) {
                                    datas.add(array.getJSONObject(i));
                                }
                                // An empty result hides the refresh layout and shows no_data, the
                                // same way initData does.
                                if (datas.size() > 0) {
                                    adapter.setAccountAdapter(datas);
                                    refresh.setVisibility(View.VISIBLE);
                                    no_data.setVisibility(View.GONE);
                                } else {
                                    refresh.setVisibility(View.GONE);
                                    no_data.setVisibility(View.VISIBLE);
                                }
                            } else if (objects.optInt("code") == 401) {
                                SharedPrefrenceUtil.putString(AccountActivity.this, "user_token", "");
                                Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                                intent.putExtra("type", "login");
                                startActivity(intent);
                                finish();
                            } else if (objects.optInt("code") == 500) {
                                Toast.makeText(AccountActivity.this, objects.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(AccountActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        hud.dismiss();
                    }
                });
    }

    /**
     * Appends one page of bills for load-more and updates the totals. It shows no hud, and it
     * moves index only when a 200 reply arrives, so a failed page is asked for again next time.
     */
    private void LoadBill(int code, int year, int month, int page) {
        HttpUtil.getBill(code, year, month, page, SharedPrefrenceUtil.getString(mContext, "user_token", ""), new
                StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject objects = new JSONObject(s);
                            if (objects.optInt("code") == 200) {
                                expenditure.setText("支出 ￥" + objects.getJSONObject("data").optString("totalExpend"));
                                income.setText("收入 ￥" + objects.getJSONObject("data").optString("totalIncome"));
                                // New rows go after the existing ones in datas, so the list grows
                                // one page at a time.
                                JSONArray array = objects.getJSONObject("data").getJSONArray("userBillList");
                                for (int i = 0; i < array.length(); i++) {
                                    datas.add(array.getJSONObject(i));
                                }
                                // index takes the requested page even when that page is empty. For
                                // example, with index 2, load-more asks for page 3; a 200 reply
                                // with zero rows sets index to 3 and calls loadNoData(true) below.
                                index = page;
                                if (array.length() > 0) {
                                    adapter.setAccountAdapter(datas);
                                    refresh.loadNoData(false);
                                } else {
                                    // An empty page marks the list as having no more data. Picking
                                    // another month or type, or running initData, clears that
                                    // state.
                                    refresh.loadNoData(true);
                                }
                            } else if (objects.optInt("code") == 401) {
                                SharedPrefrenceUtil.putString(AccountActivity.this, "user_token", "");
                                Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                                intent.putExtra("type", "login");
                                startActivity(intent);
                                finish();
                            } else if (objects.optInt("code") == 500) {
                                Toast.makeText(AccountActivity.this, objects.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(AccountActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        // completeLoadMore runs in onAfter, so the load-more indicator stops after
                        // a success, an error or a caught parse failure alike.
                        refresh.completeLoadMore();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 300 (add card) and 400 (card details) both reload everything. resultCode and data
        // are not checked, so returning without changes reloads as well.
        if (requestCode == 300) {
            initData();
        } else if (requestCode == 400) {
            initData();
        }
    }

    /**
     * Asks the server for the real-name status before a card may be added. An unverified user
     * (realNameFlag 0) is sent to AttestationActivity without a result code, so returning from
     * there does not reload this screen.
     */
    private void getAttestation() {
        HttpUtil.getAttestation(SharedPrefrenceUtil.getString(mContext, "user_token", ""), new StringCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                hud.show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject objects = new JSONObject(s);
                    if (objects.optInt("code") == 200) {
                        if (objects.getJSONObject("data").optInt("realNameFlag") == 0) {
                            Intent intent = new Intent(AccountActivity.this, AttestationActivity.class);
                            startActivity(intent);
                        } else {
                            // A verified user goes to AddBankCardActivity with the server's
                            // realName and idCard. Request code 300 makes onActivityResult reload
                            // the account, which shows the new card.
                            Intent intent = new Intent(AccountActivity.this, AddBankCardActivity.class);
                            intent.putExtra("name", objects.getJSONObject("data").optString("realName"));
                            intent.putExtra("idcard", objects.getJSONObject("data").optString("idCard"));
                            startActivityForResult(intent, 300);
                        }
                    } else if (objects.optInt("code") == 401) {
                        // Same logout path as in initData: the token is cleared, login opens, and
                        // this screen finishes.
                        SharedPrefrenceUtil.putString(AccountActivity.this, "user_token", "");
                        Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (objects.optInt("code") == 500) {
                        Toast.makeText(AccountActivity.this, objects.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(AccountActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
                hud.dismiss();
            }
        });
    }
}
