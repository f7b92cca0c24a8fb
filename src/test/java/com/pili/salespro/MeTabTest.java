/*
 * Drives the app's logged-in Me tab under Robolectric and checks each screen it opens: profile,
 * personal data, real-name check, wallet with bank cards and bills, business card, daily check-in,
 * connections and settings. Each test begins with me(), which logs in, runs the launcher into the
 * home activity, stores home in the shared field and returns the Me fragment's view. Screens are
 * chained by hand: next() drains the started intents until one targets the wanted class, open()
 * builds that activity from the intent, and results go back through receiveResult because each
 * activity is built on its own. Toast checks go through expect(), and afterOcr() replaces the
 * recognition step by calling the screens' post-recognition methods by reflection.
 */
package com.pili.salespro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.pili.salespro.activity.*;
import com.pili.salespro.adapter.SignAdapter;
import com.pili.salespro.fragment.MyFragment;
import com.yancy.imageselector.ImageSelectorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import server.Backend;

/** The Me tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * Set by me() and used later by tests that start screens from home, read preferences through
     * it or log in again, so every test calls me() first.
     */
    private HomeActivity home;

    /** The app from its start, logged in as this phone, on the Me tab. */
    private View me(String phone) throws Exception {
        // Logging in before the launcher is built means the launcher and home both start with this
        // account's session.
        Ui.loginAs(RuntimeEnvironment.getApplication(), phone);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Clicking time_cicle makes the launcher start its next activity, whose intent is taken on
        // the following line.
        launcher.findViewById(R.id.time_cicle).performClick();
        // Home is built from the exact intent the launcher started, so it gets whatever extras the
        // launcher set.
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The fragment lookup below only scans what the manager holds, so the tab switch has to
        // come first.
        home.findViewById(R.id.btn_me).performClick();
        // Returns the first MyFragment among the attached fragments.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                View v = f.getView();
                // The name is filled once the profile answer arrives, so waiting on it means the
                // tab's data has loaded before any test reads it.
                Ui.await(() -> text(v, R.id.name).length() > 0);
                return v;
            }
        }
        // Reached when no MyFragment is attached after the tab switch.
        throw new AssertionError("no Me tab");
    }

    /**
     * Casts to TextView, so the id must belong to a TextView or a subclass such as EditText or
     * Button; an id missing from the tree throws NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the next screen the activity starts of this class. */
    private static Intent next(Activity from, Class<?> to) {
        // A one-slot array lets the lambda hand the match back, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        Ui.await(() -> {
            // Each getNextStartedActivity call removes that intent from the queue, so intents for
            // other classes are dropped for good while searching and a later next() for them will
            // not find them.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                // Intents without a component, such as implicit capture or picker intents, are
                // skipped.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(to.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Holds the intent that made the wait's condition true.
        return found[0];
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup() takes the activity through create, start and resume, so requests made on
        // creation are already under way when this returns.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static void click(Activity a, int id) {
        // An id missing from the layout throws NullPointerException here instead of doing nothing.
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Clicks and waits for the toast. */
    private static void expect(Activity a, int id, String toast) {
        // Clearing toasts first keeps an identical toast from an earlier step from satisfying the
        // wait; the match must come from this click.
        ShadowToast.reset();
        click(a, id);
        // Only the latest toast is compared, so the expected message must be the last one shown,
        // not merely one of them.
        Ui.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits out the screens' delayed reloads and number animations. */
    private static void later() {
        // Advances the paused main looper by 1100 ms, running delayed work due within that window;
        // a screen whose reload or animation waits longer would need a bigger value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Ui.settle();
    }

    /** Sets the columns of the open picker dialog (null keeps one) and confirms. */
    private static void pick(Integer... values) {
        // Takes the most recently shown dialog, so this must be called right after the click that
        // opened the picker.
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) d.findViewById(android.R.id.content);
        ViewGroup box = (ViewGroup) root.getChildAt(0);
        // Child 1 of the box holds the NumberPickers in column order, and child 0 is a bar whose
        // child at index 2 is the confirm control clicked at the end.
        ViewGroup row = (ViewGroup) box.getChildAt(1);
        // Values line up with the pickers left to right: pick(1995, 6, 18) sets three columns to
        // 1995, 6 and 18, which the birthday row later shows as 1995-06-18.
        for (int i = 0; i < values.length; i++) {
            // A null entry leaves that column at its current value.
            if (values[i] != null) {
                ((NumberPicker) row.getChildAt(i)).setValue(values[i]);
            }
        }
        ((ViewGroup) box.getChildAt(0)).getChildAt(2).performClick();
    }

    /** What the screens do after the OCR reads a picture; the OCR licence itself never passes. */
    private static void afterOcr(Activity a, String method, String... args) throws Exception {
        // The file sits in the activity's private files directory and is rewritten on every call,
        // so every upload in a test reads the same path.
        File pic = new File(a.getFilesDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // Writes a 40 by 30 blank bitmap as PNG bytes under the .jpg name, giving the methods
            // a real, decodable image at that path.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Every parameter of the target is taken to be a String: the given args, then the picture
        // path, so afterOcr(a, "uploadIDCard", "front") looks up uploadIDCard(String, String) and
        // passes ("front", path).
        Class<?>[] types = new Class<?>[args.length + 1];
        java.util.Arrays.fill(types, String.class);
        // copyOf into an Object[] leaves one trailing null slot for the path and keeps invoke from
        // treating a String[] as its own varargs array.
        Object[] values = java.util.Arrays.copyOf(args, args.length + 1, Object[].class);
        values[args.length] = pic.getPath();
        // getDeclaredMethod finds private methods, but only those declared on the activity's own
        // class; a wrong name or number of arguments throws NoSuchMethodException.
        Method m = a.getClass().getDeclaredMethod(method, types);
        m.setAccessible(true);
        // An exception thrown inside the method comes back wrapped in InvocationTargetException
        // and fails the test.
        m.invoke(a, values);
    }

    /** Waits until the screen holds the id the server gave the uploaded picture. */
    private static void uploaded(Activity a, String field) throws Exception {
        // Looks the field up by name on the activity's own class, so a renamed field fails with
        // NoSuchFieldException.
        Field f = a.getClass().getDeclaredField(field);
        f.setAccessible(true);
        Ui.await(() -> {
            try {
                // Any value other than the empty string ends the wait.
                return !"".equals(f.get(a));
            } catch (IllegalAccessException e) {
                // Field.get declares a checked exception the predicate cannot throw, so it is
                // rethrown unchecked; setAccessible above keeps it from happening in practice.
                throw new IllegalStateException(e);
            }
        });
    }

    /** Uploads both sides of the ID card as after recognition, fills the form and submits it. */
    private static void attest(AttestationActivity a, String name, String id, String toast) throws Exception {
        // one side after the other, as the camera gives them (both use the same pic.jpg)
        for (String side : new String[]{"front", "back"}) {
            // Goes straight to the upload that follows recognition, so the refused licence does
            // not stop the flow.
            afterOcr(a, "uploadIDCard", side);
            // The field name is built from the side, so the screen must hold fields named
            // idcard_front and idcard_back.
            uploaded(a, "idcard_" + side);
        }
        // Text is typed only after both uploads because a submit checks the pictures before the
        // name and ID number, as the real-name test's order of toasts shows.
        type(a, R.id.edit_name, name);
        type(a, R.id.edit_idcard, id);
        // The expected toast decides what the caller is checking: a validation message, or the
        // success message that finishes the screen.
        expect(a, R.id.btn_sure, toast);
    }

    @Test
    public void profileSummary() throws Exception {
        View me = me("13800000002");
        // Name, phone, points, inviter and the stored user name all come from this seeded
        // account's profile.
        assertEquals("李四", text(me, R.id.name));
        assertEquals("13800000002", text(me, R.id.phone));
        // Only the points unit suffix is checked, leaving the figure itself free.
        assertTrue(text(me, R.id.integral).endsWith("分"));
        assertEquals("张三", text(me, R.id.text_inviter));
        // The tab also stores the loaded name in shared preferences under user_name, read back
        // here through home's context.
        assertEquals("李四", com.pili.uiarch.utils.SharedPrefrenceUtil.getString(home, "user_name", ""));
        me.findViewById(R.id.coupons).performClick();
        // Coupons is not available yet and answers with a toast instead of opening a screen.
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editMyDataWithAvatarFromCamera() throws Exception {
        View me = me("13915000042");
        // Granting camera and storage up front lets the photo choice go straight to the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public folders (DCIM) lie in external storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registers a handler for ACTION_IMAGE_CAPTURE so the package manager can resolve a camera
        // intent.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        me.findViewById(R.id.avatar).performClick();
        // toInfo is kept to rebuild the screen later and to hand its result back to home.
        Intent toInfo = next(home, InfoActivity.class);
        InfoActivity info = open(InfoActivity.class, toInfo);
        // A new account's default nickname ends in the last four digits of its phone number, here
        // 0042.
        Ui.await(() -> Ui.text(info, R.id.my_nickname).equals("用户0042"));

        click(info, R.id.item_avatar);
        // dialog_photo is the take-photo choice in the dialog that the avatar row opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo).performClick();
        Intent shot = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // Writes a 60 by 60 image at the DCIM path the screen reads the camera's output from,
        // before the capture result is delivered.
        File photo = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "sales/camera/avatar.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with no data intent, so the screen takes the image from the file rather than
        // from the result.
        shadowOf(info).receiveResult(shot, Activity.RESULT_OK, null);
        Intent toClip = next(info, ClipImageActivity.class);
        ClipImageActivity clip = open(ClipImageActivity.class, toClip);
        click(clip, R.id.right);
        // The crop screen receives its output path as the save_path extra and has written the crop
        // there by the time it finishes.
        File cropped = new File(toClip.getStringExtra("save_path"));
        assertTrue(clip.isFinishing() && cropped.exists());
        shadowOf(info).receiveResult(toClip, Activity.RESULT_OK, null);
        // The screen deletes the cropped file once it has handled it, so its absence marks the
        // avatar step as done.
        Ui.await(() -> !cropped.exists());
        click(info, R.id.item_avatar);
        // The gallery choice only needs to reach the image selector; nothing is picked from it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wall).performClick();
        next(info, ImageSelectorActivity.class);

        type(info, R.id.my_nickname, "小明");
        click(info, R.id.item_sex);
        // Value 1 in the single sex column, read back later as the female label.
        pick(1);
        click(info, R.id.item_birthday);
        pick(1995, 6, 18);
        type(info, R.id.my_company, "鸿运金融");
        type(info, R.id.my_position, "经理");
        // Back is the only step that leaves the screen, and the edits are found saved afterwards,
        // so leaving is what saves them.
        click(info, R.id.btn_back);
        Ui.settle();
        // Home refreshes the Me tab even on RESULT_CANCELED, which is what lets the new nickname
        // appear below.
        shadowOf(home).receiveResult(toInfo, Activity.RESULT_CANCELED, null);
        later();
        Ui.await(() -> text(me, R.id.name).equals("小明"));
        // The stored avatar path contains /files/, the app's private storage, not the DCIM folder
        // the photo was written to.
        assertTrue(com.pili.uiarch.utils.SharedPrefrenceUtil.getString(home, "user_avatar", "").contains("/files/"));
        // A fresh InfoActivity from the same intent reloads from the server, showing that every
        // field was saved, not just kept on the old screen.
        InfoActivity again = open(InfoActivity.class, toInfo);
        Ui.await(() -> Ui.text(again, R.id.my_nickname).equals("小明"));
        assertEquals("女 1995-06-18 鸿运金融 经理", Ui.text(again, R.id.my_sex) + " " + Ui.text(again, R.id.my_birthday) + " "
                + Ui.text(again, R.id.my_company) + " " + Ui.text(again, R.id.my_position));

        // Switches the session to a store-level account, whose data the next screen loads.
        Ui.loginAs(home, "13800000003");
        InfoActivity store = open(InfoActivity.class, toInfo);
        Ui.await(() -> Ui.text(store, R.id.my_company).equals("鸿达贷款"));
        // Focusing the company field is refused with a toast for enterprise and store accounts,
        // which may not edit it.
        store.findViewById(R.id.my_company).requestFocus();
        assertEquals("企业及门店级用户无法修改", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void realNameAfterRecognitionWhileTheOcrLicenceRefuses() throws Exception {
        View me = me("13915000043");
        me.findViewById(R.id.attestation).performClick();
        Intent toAtt = next(home, AttestationActivity.class);
        AttestationActivity att = open(AttestationActivity.class, toAtt);
        Ui.settle();
        // The loop has an empty body and only drains the queue, so the check after the card taps
        // sees nothing but what those taps start.
        while (shadowOf(att).getNextStartedActivity() != null) {
            // drops what the home screen started before (its permission request)
        }
        // Without the recognition licence a tap on a card side shows the wait message and starts
        // no camera.
        click(att, R.id.card_positive);
        assertEquals(att.getString(R.string.wait), ShadowToast.getTextOfLatestToast());
        click(att, R.id.card_back);
        assertNull(shadowOf(att).getNextStartedActivity());
        // A submit with no pictures is refused before any text field is checked.
        expect(att, R.id.btn_sure, "图片资料上传不完整");
        // Recognition runs on the blank picture and cannot read it, so the screen reports an
        // unreadable ID card.
        afterOcr(att, "recIDCard", "front");
        Ui.await(() -> "无法识别身份证".equals(ShadowToast.getTextOfLatestToast()));

        // With both sides uploaded and both fields empty, the name is the first field checked.
        attest(att, "", "", "请填写真实姓名");
        type(att, R.id.edit_name, "赵小六");
        expect(att, R.id.btn_sure, "请填写身份证号");
        type(att, R.id.edit_idcard, "12345");
        // A five-digit number fails the format check; the 18-digit one below passes it.
        expect(att, R.id.btn_sure, "身份证号格式不正确");
        type(att, R.id.edit_idcard, "440301199202023456");
        expect(att, R.id.btn_sure, "实名认证成功");
        assertTrue(att.isFinishing());
        // Passes the screen's own result code on to home so the Me tab reloads the verified state.
        shadowOf(home).receiveResult(toAtt, shadowOf(att).getResultCode(), null);
        later();
        Ui.await(() -> text(me, R.id.text_real).equals("您已实名认证"));
        ShadowToast.reset();
        me.findViewById(R.id.attestation).performClick();
        // Once verified, the entry answers with a toast instead of opening the screen again.
        Ui.await(() -> "已实名认证".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void walletBillsCardWithdrawAndRecharge() throws Exception {
        View me = me("13800000001");
        me.findViewById(R.id.account).performClick();
        Intent toAccount = next(home, AccountActivity.class);
        AccountActivity acc = open(AccountActivity.class, toAccount);
        // Waits out the balance animation so the value read below is the final one.
        later();
        // Baseline for the eleven withdrawals checked further down.
        double before = Double.parseDouble(Ui.text(acc, R.id.balance));
        // The add-card entry shows while no card is bound.
        assertEquals(View.VISIBLE, acc.findViewById(R.id.add_backcard).getVisibility());
        // Withdraw and recharge both refuse until a card is bound.
        expect(acc, R.id.cash_out, "您还未绑定银行卡");
        expect(acc, R.id.recharge, "您还未绑定银行卡");

        click(acc, R.id.add_backcard);
        // An unverified account's add-card click opens the real-name screen instead, which is
        // completed here before trying again.
        attest(open(AttestationActivity.class, next(acc, AttestationActivity.class)), "张三", "440301199001015678", "实名认证成功");
        click(acc, R.id.add_backcard);
        Intent toAdd = next(acc, AddBankCardActivity.class);
        AddBankCardActivity add = open(AddBankCardActivity.class, toAdd);
        Ui.settle();
        // The holder name comes from the verification just done and is not typed.
        assertEquals("张三", Ui.text(add, R.id.name));
        click(add, R.id.bank_positive);
        assertEquals(add.getString(R.string.wait), ShadowToast.getTextOfLatestToast());
        expect(add, R.id.btn_sure, "图片资料上传不完整");
        // Bank card recognition also fails on the blank picture; the upload below is the path
        // taken after recognition.
        afterOcr(add, "recBankCard");
        Ui.await(() -> "无法识别银行卡".equals(ShadowToast.getTextOfLatestToast()));
        // uploadBankCard takes only the picture path.
        afterOcr(add, "uploadBankCard");
        uploaded(add, "bankcard_front");
        expect(add, R.id.btn_sure, "请填写银行卡号");
        type(add, R.id.bankcard_number, "6225880000001234");
        // The checks run in a fixed order: picture, number, bank type, phone.
        expect(add, R.id.btn_sure, "请选择银行卡类型");
        click(add, R.id.choice_bank);
        // Value 3 in the single bank column, later named on the withdraw screen.
        pick(3);
        expect(add, R.id.btn_sure, "请填写绑定手机");
        type(add, R.id.edit_phone, "13800000001");
        click(add, R.id.btn_sure);
        // The screen finishes once the server accepts the card.
        Ui.await(add::isFinishing);
        shadowOf(acc).receiveResult(toAdd, Activity.RESULT_CANCELED, null);
        // The account screen refreshes on the returned result and shows the bound card's last four
        // digits.
        Ui.await(() -> Ui.text(acc, R.id.card_number).endsWith("1234"));

        // Eleven withdrawals of 1 each, one more than a page of ten bills, so seeing them all
        // needs a load-more.
        for (int i = 0; i < 11; i++) {
            click(acc, R.id.cash_out);
            CashOutActivity out = open(CashOutActivity.class, next(acc, CashOutActivity.class));
            // Validation is checked only on the first pass: an empty amount, then one far above
            // the balance.
            if (i == 0) {
                assertEquals("招商银行（尾号1234）", Ui.text(out, R.id.bank_name));
                expect(out, R.id.cash_out, "请输入提现金额");
                type(out, R.id.amount, "99999");
                expect(out, R.id.cash_out, "余额不足");
            }
            type(out, R.id.amount, "1");
            click(out, R.id.cash_out);
            Ui.await(out::isFinishing);
        }
        // Rebuilding the account screen from its intent gives a fresh load of balance and bills.
        AccountActivity now = open(AccountActivity.class, toAccount);
        later();
        // Each withdrawal took exactly 1 off the balance; the delta absorbs decimal parsing.
        assertEquals(before - 11, Double.parseDouble(Ui.text(now, R.id.balance)), 0.001);
        RecyclerView bills = (RecyclerView) now.findViewById(R.id.recycler);
        // Only the first page of ten bills is loaded at first.
        assertEquals(10, bills.getAdapter().getItemCount());
        bills.scrollToPosition(9);
        Ui.settle();
        View refresh = now.findViewById(R.id.refresh);
        // A press at y 400 then a move up to y 100 drags upward at the end of the list, which the
        // refresh layout treats as a load-more.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        // At least 11, since the account may hold bills from before this test.
        Ui.await(() -> bills.getAdapter().getItemCount() >= 11);
        click(now, R.id.time);
        // Filters by year and month; the seeded data has a single income of 1200.00 in that month.
        pick(2024, 5);
        Ui.await(() -> Ui.text(now, R.id.income).equals("收入 ￥1200.00"));
        assertEquals("2024年05月", Ui.text(now, R.id.time_text));
        assertEquals(1, bills.getAdapter().getItemCount());
        click(now, R.id.state);
        // State value 1 leaves no bill in that month, so the empty view shows.
        pick(1);
        Ui.await(() -> now.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);

        click(now, R.id.back_card);
        Intent toCard = next(now, BankCardActivity.class);
        BankCardActivity card = open(BankCardActivity.class, toCard);
        assertTrue(Ui.text(card, R.id.card_number).endsWith("1234"));
        // right on the card screen starts the change flow.
        click(card, R.id.right);
        ChangeBankCardActivity change = open(ChangeBankCardActivity.class, next(card, ChangeBankCardActivity.class));
        Ui.settle();
        click(change, R.id.card_positive);
        assertEquals(change.getString(R.string.wait), ShadowToast.getTextOfLatestToast());
        expect(change, R.id.btn_sure, "图片资料上传不完整");
        afterOcr(change, "uploadBankCard");
        uploaded(change, "bankcard_front");
        type(change, R.id.bankcard_number, "6217000000005678");
        click(change, R.id.choice_bank);
        pick(1);
        type(change, R.id.edit_phone, "13800000001");
        click(change, R.id.btn_sure);
        // A successful change finishes both the change screen and the card screen behind it.
        Ui.await(() -> change.isFinishing() && card.isFinishing());
        shadowOf(now).receiveResult(toCard, Activity.RESULT_CANCELED, null);
        Ui.await(() -> Ui.text(now, R.id.card_number).endsWith("5678"));

        click(now, R.id.recharge);
        RechargeActivity recharge = open(RechargeActivity.class, next(now, RechargeActivity.class));
        // Recharge needs a payment method first, and the WeChat option is not open yet.
        expect(recharge, R.id.recharge_btn, "请选择充值方式");
        click(recharge, R.id.rl_wechat);
        expect(recharge, R.id.recharge_btn, "暂未开放");
    }

    @Test
    public void billPagesAfterReloadFilterAndFailedLoadMore() throws Exception {
        String phone = "13915004401";
        View me = me(phone);
        // 25 commissions this month (the back office pays them; no screen makes them): pages of 10, 10 and 5
        JSONObject user = null;
        // Reads Backend's static t field as a map of lists and keeps the users entry whose phone
        // matches; user stays null if none does.
        for (JSONObject u : ReflectionHelpers.<Map<String, List<JSONObject>>>getStaticField(Backend.class, "t").get("users"))
            if (u.getString("phone").equals(phone)) user = u;
        // Calls server.UserApi.bill 25 times for this user with 2, 1.0 and a label; ClassParameter
        // keeps int and double as primitives so the signature matches.
        for (int i = 0; i < 25; i++)
            ReflectionHelpers.callStaticMethod(Class.forName("server.UserApi"), "bill", ClassParameter.from(JSONObject.class, user),
                    ClassParameter.from(int.class, 2), ClassParameter.from(double.class, 1.0), ClassParameter.from(String.class, "佣金"));
        me.findViewById(R.id.attestation).performClick();
        // Verification makes add_backcard open AddBankCardActivity, which reload below relies on.
        attest(open(AttestationActivity.class, next(home, AttestationActivity.class)), "孙七", "440301199303034567", "实名认证成功");
        me.findViewById(R.id.account).performClick();
        AccountActivity acc = open(AccountActivity.class, next(home, AccountActivity.class));
        RecyclerView bills = (RecyclerView) acc.findViewById(R.id.recycler);
        // The first page shows ten of the 25 bills.
        Ui.await(() -> bills.getAdapter().getItemCount() == 10);
        // Scrolls to the last row and drags up to ask for the next page.
        Runnable more = () -> {
            bills.scrollToPosition(bills.getAdapter().getItemCount() - 1);
            Ui.settle();
            View refresh = acc.findViewById(R.id.refresh);
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
            Ui.settle();
        };
        // Returns from the add-card screen, which makes the account screen reload page 1, then
        // waits for ten rows and a visible refresh layout.
        Runnable reload = () -> {
            click(acc, R.id.add_backcard);
            shadowOf(acc).receiveResult(next(acc, AddBankCardActivity.class), Activity.RESULT_CANCELED, null);
            Ui.await(() -> bills.getAdapter().getItemCount() == 10 && acc.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
        };
        // leaving the add-card screen reloads page 1: load-more goes on from page 2
        more.run();
        reload.run();
        more.run();
        // 20 rather than 30: after the reload, load-more fetched page 2, not page 3.
        assertEquals(20, bills.getAdapter().getItemCount());
        // the end of the list, then a reload: load-more works again, and a failed one is asked for again
        more.run();
        more.run();
        // The first more adds the last 5 rows; the second finds no further page and adds nothing.
        assertEquals(25, bills.getAdapter().getItemCount());
        reload.run();
        boolean[] down = {true};
        // Makes bill requests through OkGo's shared client fail with an IOException while down is
        // set; the interceptor stays for the rest of the test, so the flag is what turns it off.
        OkGo.getInstance().addInterceptor(chain -> {
            if (down[0] && chain.request().url().encodedPath().endsWith("/get/bill")) throw new java.io.IOException("down");
            return chain.proceed(chain.request());
        });
        more.run();
        // The failed request shows the no-response toast and leaves the list at ten rows.
        assertEquals("服务器未响应", ShadowToast.getTextOfLatestToast());
        down[0] = false;
        more.run();
        // The retried page 2 loads after the failure, giving 20 rows.
        assertEquals(20, bills.getAdapter().getItemCount());
        // a filter, then a reload: the label shows the reloaded list's filter
        click(acc, R.id.state);
        pick(1);
        Ui.await(() -> acc.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        reload.run();
        // After the reload the state label shows the full list's value, not the filter set before.
        assertEquals("全部", Ui.text(acc, R.id.text_state));
    }

    @Test
    public void businessCardViewSaveShareEdit() throws Exception {
        me("13915000045");
        // The business card is reached from the home tab, not from the Me tab.
        home.findViewById(R.id.btn_home).performClick();
        home.findViewById(R.id.card).performClick();
        CardActivity card = open(CardActivity.class, next(home, CardActivity.class));
        Ui.await(() -> Ui.text(card, R.id.name).equals("用户0045"));
        // The phone shows with the +86 prefix.
        assertEquals("+86-13915000045", Ui.text(card, R.id.phone));
        // A new account has no company, so that row is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.company).getVisibility());
        assertNotNull(((android.widget.ImageView) card.findViewById(R.id.image_qr)).getDrawable());
        // Saving stores the card image in the gallery.
        expect(card, R.id.save, "已保存到相册");
        click(card, R.id.share_friends);
        click(card, R.id.share_friend);
        // The share taps run with no WeChat app present, which this check confirms, so they must
        // return without crashing.
        assertFalse(com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(card, "YOUR_WECHAT_APP_ID", false).isWXAppInstalled());

        click(card, R.id.right);
        Intent toEdit = next(card, CardEditActivity.class);
        CardEditActivity edit = open(CardEditActivity.class, toEdit);
        // The editor opens with the account's phone filled in.
        assertEquals("13915000045", Ui.text(edit, R.id.edit_phone));
        type(edit, R.id.edit_name, "");
        // Saving with an empty name is refused.
        expect(edit, R.id.right, "未填写姓名");
        type(edit, R.id.edit_name, "王小二");
        type(edit, R.id.edit_company, "鸿运金融");
        type(edit, R.id.edit_address, "深圳市福田区");
        ((android.widget.CompoundButton) edit.findViewById(R.id.show_address)).setChecked(false);
        // Saved with show_address off, so the card should show the company but hide the address.
        click(edit, R.id.right);
        Ui.await(edit::isFinishing);
        // Forwards the editor's own result code to the card screen.
        shadowOf(card).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        Ui.await(() -> Ui.text(card, R.id.name).equals("王小二"));
        assertEquals("鸿运金融", Ui.text(card, R.id.company));
        assertEquals(View.VISIBLE, card.findViewById(R.id.company).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.address).getVisibility());
    }

    @Test
    public void cardFieldsHiddenOnLoadKeepTheirValues() throws Exception {
        me("13915004501");
        home.findViewById(R.id.btn_home).performClick();
        home.findViewById(R.id.card).performClick();
        CardActivity card = open(CardActivity.class, next(home, CardActivity.class));
        Ui.await(() -> Ui.text(card, R.id.name).equals("用户4501"));
        click(card, R.id.right);
        Intent toEdit = next(card, CardEditActivity.class);
        // the editor giving back only the show flags (result 2): an empty company stays hidden
        shadowOf(card).receiveResult(toEdit, 2, null);
        // An empty company stays hidden after a flags-only result.
        assertEquals(View.GONE, card.findViewById(R.id.company).getVisibility());
        CardEditActivity edit = open(CardEditActivity.class, toEdit);
        type(edit, R.id.edit_address, "深圳市福田区");
        ((android.widget.CompoundButton) edit.findViewById(R.id.show_address)).setChecked(false);
        // Saves an address with show_address off.
        click(edit, R.id.right);
        Ui.await(edit::isFinishing);
        shadowOf(card).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        Ui.settle();
        // the hidden address is still the card's: editing again does not clear it
        click(card, R.id.right);
        CardEditActivity again = open(CardEditActivity.class, next(card, CardEditActivity.class));
        // The hidden address still loads into the editor.
        assertEquals("深圳市福田区", Ui.text(again, R.id.edit_address));
    }

    @Test
    public void dailyCheckInOncePerDay() throws Exception {
        View me = me("13915000046");
        me.findViewById(R.id.sign).performClick();
        Intent toSign = next(home, SignActivity.class);
        SignActivity sign = open(SignActivity.class, toSign);
        // A second screen from the same intent acts as an older copy that loaded before the
        // check-in.
        SignActivity earlier = open(SignActivity.class, toSign);
        // both screens' loads answered before the check-in, so the earlier one still shows it open
        Ui.await(() -> Ui.text(sign, R.id.easy).length() > 0 && Ui.text(earlier, R.id.easy).length() > 0);
        ViewGroup pages = (ViewGroup) sign.findViewById(R.id.viewpager);
        assertEquals(5, ((RecyclerView) pages.getChildAt(0).findViewById(R.id.recycler)).getAdapter().getItemCount());
        // The pager's first page lists 5 items and the second lists 2.
        assertEquals(2, ((RecyclerView) pages.getChildAt(1).findViewById(R.id.recycler)).getAdapter().getItemCount());
        expect(sign, R.id.sign, "签到成功");
        Ui.await(() -> Ui.text(sign, R.id.sign).equals("已打卡"));
        later();
        // First check-in on this account gives 5 points and a streak of 1, read after the number
        // animation.
        assertEquals("5 1", Ui.text(sign, R.id.integral) + " " + Ui.text(sign, R.id.continuous));
        // A second tap on the same screen reports it as already done.
        expect(sign, R.id.sign, "今日已打卡");
        // The older screen still shows check-in open, and its tap is refused with its own message.
        expect(earlier, R.id.sign, "今天已签到");
    }

    @Test
    public void aReusedDayCellShowsItsOwnBonus() throws Exception {
        View me = me("13915000146");
        me.findViewById(R.id.sign).performClick();
        SignActivity sign = open(SignActivity.class, next(home, SignActivity.class));
        Ui.await(() -> Ui.text(sign, R.id.easy).length() > 0);
        expect(sign, R.id.sign, "签到成功");
        // the reload after the check-in: day 1 is now checked (white bonus), day 2 not yet
        Ui.await(() -> Ui.text(sign, R.id.sign).equals("已打卡"));
        RecyclerView days = (RecyclerView) ((ViewGroup) sign.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.recycler);
        SignAdapter adapter = (SignAdapter) days.getAdapter();
        // Two holders of the same view type: one bound to day 1 and then day 2, as recycling would
        // do, and one bound to day 2 only.
        RecyclerView.ViewHolder reused = adapter.onCreateViewHolder(days, 0), fresh = adapter.onCreateViewHolder(days, 0);
        adapter.onBindViewHolder(reused, 0);
        adapter.onBindViewHolder(reused, 1);
        adapter.onBindViewHolder(fresh, 1);
        TextView was = (TextView) reused.itemView.findViewById(R.id.integral), is = (TextView) fresh.itemView.findViewById(R.id.integral);
        // Day 2 shows a bonus of +5.
        assertEquals("+5", is.getText().toString());
        assertEquals(is.getText().toString(), was.getText().toString());
        // Matching text and color show that binding day 2 resets the checked-day look left by day
        // 1.
        assertEquals(is.getCurrentTextColor(), was.getCurrentTextColor());
    }

    @Test
    public void connectionsAndTeamPage() throws Exception {
        View me = me("13800000001");
        me.findViewById(R.id.connections).performClick();
        ConnectionsActivity c = open(ConnectionsActivity.class, next(home, ConnectionsActivity.class));
        RecyclerView list = (RecyclerView) c.findViewById(R.id.recycler);
        // Waits for at least two rows.
        Ui.await(() -> list.getAdapter().getItemCount() >= 2);
        later();
        // The invite count is read after the number animation and must be at least 2.
        assertTrue(Integer.parseInt(Ui.text(c, R.id.text_invite)) >= 2);
        StringBuilder rows = new StringBuilder();
        // Only rows laid out as children are read, which covers the two names checked below.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText());
        }
        assertTrue(rows.toString(), rows.toString().contains("李四") && rows.toString().contains("王五"));
        click(c, R.id.right);
        // right opens WebActivity with the team page address in the url extra.
        assertEquals("https://www.sales-team.example/", next(c, WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void settings() throws Exception {
        View me = me("13800000002");
        me.findViewById(R.id.setting).performClick();
        SettingActivity s = open(SettingActivity.class, next(home, SettingActivity.class));
        for (int id : new int[]{R.id.problem, R.id.about, R.id.clause, R.id.policy}) {
            // All four entries answer with the not-open toast.
            expect(s, id, "暂未开放");
        }
        click(s, R.id.btn_back);
        // Back finishes the screen.
        assertTrue(s.isFinishing());
    }

    @Test
    public void deductionAndSearchOpenWhenStarted() {
        // Started directly, with no login or Me tab and no extras.
        DeductionActivity d = open(DeductionActivity.class, new Intent(RuntimeEnvironment.getApplication(), DeductionActivity.class));
        assertEquals("划扣列表", Ui.text(d, R.id.title));
        // With no rows the empty view shows.
        assertEquals(View.VISIBLE, d.findViewById(R.id.no_data).getVisibility());
        SearchActivity s = open(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        // Both lists have adapters as soon as the screen is set up.
        assertNotNull(((RecyclerView) s.findViewById(R.id.recycler_hot)).getAdapter());
        assertNotNull(((RecyclerView) s.findViewById(R.id.recycler_history)).getAdapter());
    }
}
