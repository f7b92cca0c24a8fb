/*
 * Robolectric tests of conversations, 1:1 chat, friend lists, friend requests and group screens
 * against a live backend and chat socket. Users are created by server.Backend.login with unique
 * phones drawn from seq. Friendships and requests are set up directly through HttpUtil; call turns
 * each asynchronous callback into a blocking JSON answer. Peer opens a separate raw WebSocket as
 * another user to send messages and read what the app sends. Screens are opened from the intents
 * their predecessors fired, and lists are measured and laid out before rows are clicked by adapter
 * position.
 */
package com.pili.salespro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.pili.salespro.activity.AddFriendActivity;
import com.pili.salespro.activity.ChatActivity;
import com.pili.salespro.activity.FriendActivity;
import com.pili.salespro.activity.FriendListActivity;
import com.pili.salespro.activity.GroupActivity;
import com.pili.salespro.activity.GroupChatActivity;
import com.pili.salespro.activity.GroupInfoActivity;
import com.pili.salespro.activity.HomeActivity;
import com.pili.salespro.activity.ImagePagerActivity;
import com.pili.salespro.activity.InfoActivity;
import com.pili.salespro.activity.MailActivity;
import com.pili.salespro.activity.NewFriendActivity;
import com.pili.salespro.activity.NewFriendInfoActivity;
import com.pili.salespro.activity.SaveMailActivity;
import com.pili.salespro.activity.ValidateActivity;
import com.pili.salespro.activity.WebActivity;
import com.pili.salespro.adapter.GroupFriendListAdapter;
import com.pili.salespro.adapter.NewFriendAdapter;
import com.pili.salespro.custom.BadgeView;
import com.pili.salespro.custom.EchoWebSocketListener;
import com.pili.salespro.custom.SocketUtil;
import com.pili.salespro.fragment.FriendFragment;
import com.pili.salespro.util.HttpUtil;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** Conversations, 1:1 chat over the socket, friends, profiles, adding friends, requests, group chat. */
@RunWith(RobolectricTestRunner.class)
public class FriendsChatTest {
    /**
     * The start is the wall-clock millisecond count modulo 90000, times 10. For example, 1234567
     * ms gives 34567 × 10 = 345670. Each user takes the next value padded to seven digits after
     * "1395", giving 13950345671, so separate runs seldom collide.
     */
    static final AtomicInteger seq = new AtomicInteger((int) (System.currentTimeMillis() % 90000) * 10);
    /**
     * The action of the intent Robolectric records when an activity requests runtime permissions,
     * so a permission prompt shows up as the next started activity.
     */
    static final String ASK = PackageManager.ACTION_REQUEST_PERMISSIONS;
    final Application app = RuntimeEnvironment.getApplication();

    // ---- users, friendships and the server ----

    static JSONObject user() throws Exception {
        // Creates or logs in a backend user without changing the app's own login. login() below
        // also makes the app act as that user.
        return server.Backend.login("1395" + String.format("%07d", seq.incrementAndGet()));
    }

    JSONObject login() throws Exception {
        return Ui.loginAs(app, user().getString("phone"));
    }

    /** The chat socket, connected as LoginActivity does. */
    void connect() {
        // Opens the app's own socket through SocketUtil, then waits until the listener passes on a
        // first message, so the socket is live before any test sends.
        SocketUtil.connect(app);
        String[] hello = {null};
        SocketUtil.listener.onWebSocketListener(s -> hello[0] = s);
        Ui.await(() -> hello[0] != null);
    }

    /**
     * Blocks until the request's success callback has parsed the body into out. Only onSuccess
     * fills the result, and a body that is not JSON throws IllegalStateException inside the
     * callback.
     */
    static JSONObject call(Consumer<StringCallback> request) {
        JSONObject[] out = {null};
        request.accept(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    out[0] = new JSONObject(s);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        Ui.await(() -> out[0] != null);
        return out[0];
    }

    static void ask(JSONObject from, JSONObject to, int source) throws Exception {
        // The request carries the target's phone, a greeting built from the sender's nickname, and
        // the numeric source code.
        String body = new JSONObject().put("phone", to.get("phone")).put("msg", "我是" + from.get("userNice")).put("source", source).toString();
        assertEquals(200, call(cb -> HttpUtil.addFriend(body, from.optString("k"), cb)).getInt("code"));
    }

    /** a asks b (with a's remark for b), b accepts. */
    static void befriend(JSONObject a, JSONObject b, String remark) throws Exception {
        // org.json drops a key whose value is null, so a null remark sends no remark field at all.
        String body = new JSONObject().put("phone", b.get("phone")).put("remark", remark).toString();
        call(cb -> HttpUtil.addFriend(body, a.optString("k"), cb));
        // Finds a's request in b's list and accepts it with b's key. If no such request exists,
        // row is null and the accept call throws.
        JSONObject row = request(b, a);
        call(cb -> HttpUtil.setAdoptFriend(row.optString("id"), b.optString("k"), cb));
    }

    /** The row of from's request in to's new-friend list. */
    static JSONObject request(JSONObject to, JSONObject from) {
        // Fetches to's whole request list with an empty search and matches the sender by friendId
        // equal to from's id. Returns null when there is none.
        JSONArray rows = call(cb -> HttpUtil.getNewFriendList("", to.optString("k"), cb)).optJSONArray("data");
        for (int i = 0; i < rows.length(); i++) if (rows.optJSONObject(i).optLong("friendId") == from.optLong("id")) return rows.optJSONObject(i);
        return null;
    }

    static JSONArray friends(JSONObject u) {
        // The friend array sits at data.userFriendList in the answer.
        return call(cb -> HttpUtil.getFriendList("", u.optString("k"), cb)).optJSONObject("data").optJSONArray("userFriendList");
    }

    /** A second user on the chat socket, with its own okhttp WebSocket. */
    static class Peer extends WebSocketListener {
        /**
         * Frames arrive on OkHttp's reader thread. A concurrent queue lets the test thread poll
         * them safely and in arrival order.
         */
        final ConcurrentLinkedQueue<String> got = new ConcurrentLinkedQueue<>();
        final WebSocket ws;

        Peer(JSONObject u) throws Exception {
            // The socket URL is the salespro.chat_url property followed by the user id. The
            // server's greeting is read here, so later next() calls see only real traffic.
            ws = new OkHttpClient().newWebSocket(new Request.Builder().url(System.getProperty("salespro.chat_url") + u.get("id")).build(), this);
            assertEquals("链接成功", next().getString("msg"));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            got.add(text);
        }

        /**
         * Waits for a frame, removes the oldest one and parses it.
         */
        JSONObject next() throws Exception {
            Ui.await(() -> !got.isEmpty());
            return new JSONObject(got.poll());
        }

        void send(JSONObject to, String msg) throws Exception {
            // A type 1 frame is a text message to toId. The server's acknowledgement with action 1
            // is consumed here so it is never mistaken for an incoming message.
            ws.send(new JSONObject().put("toId", to.get("id")).put("type", 1).put("msg", msg).toString());
            assertEquals(1, next().getInt("action"));
        }
    }

    // ---- screens ----

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // A null intent is allowed, in which case Robolectric builds a default intent for the
        // class.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Consumes the next started intent, checks its target class and opens that screen.
     */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The list with this id once it holds n rows, laid out so its rows can be clicked. */
    static RecyclerView rows(View root, int id, int n) {
        // Waits on the adapter's count and only then lays the list out at 1080×6000 pixels. That
        // layout creates a view holder for every row, so positions can be looked up.
        RecyclerView r = (RecyclerView) root.findViewById(id);
        Ui.await(() -> r.getAdapter().getItemCount() == n);
        size(r, 1080, 6000);
        return r;
    }

    static void size(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the list
     * must have been sized first; otherwise this throws.
     */
    static View row(RecyclerView r, int position, int id) {
        return r.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static String name(RecyclerView r, int position) {
        return ((TextView) row(r, position, R.id.name)).getText().toString();
    }

    static void search(View root, int id, String text) {
        EditText e = (EditText) root.findViewById(id);
        e.setText(text);
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Touches the A-Z bar at a letter (bar laid out 10 px a letter); the list shows one row at a time. */
    static int jump(Activity a, char letter) {
        View bar = a.findViewById(R.id.quick);
        RecyclerView r = (RecyclerView) a.findViewById(R.id.recycler);
        // A 270 px bar holds 27 slots of 10 px, and the touch lands at the middle of the letter's
        // slot. For example, 'W' is index 22, so y = 22 × 10 + 5 = 225.
        size(bar, 40, 270);
        // A list one pixel tall shows a single row, so the first visible position is the row the
        // bar jumped to.
        size(r, 1080, 1);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, (letter - 'A') * 10 + 5, 0));
        assertEquals(String.valueOf(letter), Ui.text(a, R.id.label));
        // Laying out again applies the scroll before the first visible position is read.
        size(r, 1080, 1);
        return ((LinearLayoutManager) r.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** SaveMailActivity -> add -> ValidateActivity -> send: both close on success. */
    static void validate(Intent saveMail, String msg) {
        // The save screen's add button opens the validation screen. Sending the message must
        // finish both screens and toast success.
        SaveMailActivity save = open(SaveMailActivity.class, saveMail);
        save.findViewById(R.id.add).performClick();
        ValidateActivity v = follow(save, ValidateActivity.class);
        ((EditText) v.findViewById(R.id.input)).setText(msg);
        v.findViewById(R.id.right).performClick();
        Ui.await(v::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(save.isFinishing());
    }

    // ---- tests ----

    @Test
    public void conversationsListSearchDeleteAndTabBadge() throws Exception {
        // a befriends b without a remark and c with a remark. Each peer sends a into an unread
        // conversation.
        JSONObject a = login(), b = user(), c = user();
        befriend(a, b, null);
        befriend(a, c, "陈经理");
        new Peer(b).send(a, "在吗");
        new Peer(c).send(a, "明天见");
        HomeActivity home = open(HomeActivity.class, null);
        ViewGroup box = (ViewGroup) home.findViewById(R.id.btn_friend_image).getParent();
        // The badge is the last child beside the friend tab's icon. It becomes visible once unread
        // messages arrive and hides when the tab is opened.
        View badge = box.getChildAt(box.getChildCount() - 1);
        assertTrue(badge instanceof BadgeView);
        Ui.await(() -> badge.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.btn_friend).performClick();
        assertEquals(View.GONE, badge.getVisibility());
        Ui.settle();

        View tab = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FriendFragment).findFirst().get().getView();
        RecyclerView r = rows(tab, R.id.recycler, 2);
        // Conversation rows show the remark when there is one and the nickname otherwise, in an
        // order the test does not fix.
        assertTrue(Arrays.asList(name(r, 0), name(r, 1)).containsAll(Arrays.asList("陈经理", b.getString("userNice"))));
        search(tab, R.id.edit_search, "无此人");
        Ui.await(() -> tab.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        // The search matches the remark, leaving only c's conversation with its last message.
        search(tab, R.id.edit_search, "陈");
        r = rows(tab, R.id.recycler, 1);
        assertEquals("明天见", ((TextView) row(r, 0, R.id.message)).getText().toString());
        row(r, 0, R.id.item).performClick();
        Intent chat = next(home);
        // Opening the row passes c's id as hid and the remark as the chat title.
        assertEquals(c.getString("id"), chat.getStringExtra("hid"));
        assertEquals("陈经理", chat.getStringExtra("name"));

        row(r, 0, R.id.delete).performClick();
        // A final copy of the list so the wait's lambda can use it.
        RecyclerView all = r;
        Ui.await(() -> {
            // Laid out again inside the wait, because deleting rebinds the rows and position 0
            // needs a fresh view holder.
            size(all, 1080, 6000);
            return all.getAdapter().getItemCount() == 1 && name(all, 0).equals(b.optString("userNice"));
        });
    }

    @Test
    public void chatTextBothWaysPhotoPickerAndFullScreen() throws Exception {
        JSONObject a = login(), b = user();
        befriend(a, b, null);
        connect();
        Peer peer = new Peer(b);
        // As on a device, DCIM lies under the external storage that FileProvider's external-path
        // serves; FileProvider keeps its roots in a static cache, and each test has its own storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps its path roots in the private static sCache. Clearing it through
        // reflection makes the roots be computed again from this test's storage directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        FriendListActivity list = open(FriendListActivity.class, null);
        row(rows(list.getWindow().getDecorView(), R.id.recycler, 1), 0, R.id.message).performClick();
        ChatActivity chat = follow(list, ChatActivity.class);
        Ui.settle();
        assertEquals(b.getString("id"), chat.getIntent().getStringExtra("hid"));
        RecyclerView msgs = (RecyclerView) chat.findViewById(R.id.recyclerView);
        EditText input = (EditText) chat.findViewById(R.id.input);

        // Sending with an empty input sends nothing, which is why the peer's first frame is the
        // greeting text below.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        input.setText("你好");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        JSONObject in = peer.next();
        assertEquals("你好", in.getString("msg"));
        assertEquals(a.getLong("id"), in.getLong("fromId"));
        // The sent message is shown as the first bubble and the input is cleared.
        Ui.await(() -> msgs.getAdapter().getItemCount() == 1 && input.getText().length() == 0);
        peer.send(a, "收到");
        Ui.await(() -> msgs.getAdapter().getItemCount() == 2);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.camera).performClick();
        // Before any camera app is registered, the camera button only toasts that no system camera
        // exists.
        assertEquals("没有系统相机", ShadowToast.getTextOfLatestToast());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Shoot";
        // Registers a fake resolver for the capture intent, so the second click finds a camera and
        // fires the intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        chat.findViewById(R.id.camera).performClick();
        Intent shot = next(chat);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The screen expects the photo at DCIM/sales/camera/camera.png. Its bytes are arbitrary,
        // taken from a class name.
        Files.write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "sales/camera/camera.png").toPath(), server.Backend.class.getName().getBytes());
        // A RESULT_OK with no data is enough: the screen uploads the file it named and sends its
        // URL as a type 2 frame.
        shadowOf(chat).receiveResult(shot, Activity.RESULT_OK, null);
        in = peer.next();
        assertEquals(2, in.getInt("type"));
        String photo = in.getString("msg");
        // The uploaded photo's URL points at the local test server.
        assertTrue(photo.startsWith("http://127.0.0.1"));
        Ui.await(() -> msgs.getAdapter().getItemCount() == 3);

        ((View) input.getParent()).findViewById(R.id.image).performClick();
        Intent picker = next(chat);
        assertEquals(com.yancy.imageselector.ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        for (String n : new String[]{"p1.png", "p2.png"}) {
            File f = new File(app.getCacheDir(), n);
            Files.write(f.toPath(), n.getBytes());
            picked.add(f.getPath());
        }
        // The selector's "select_result" list gives two paths. Each is uploaded and sent as its
        // own type 2 frame.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        assertEquals(2, peer.next().getInt("type"));
        assertEquals(2, peer.next().getInt("type"));
        Ui.await(() -> msgs.getAdapter().getItemCount() == 5);

        size(msgs, 1080, 6000);
        // Position 2 is the camera photo, after the sent text and the peer's reply. The pager gets
        // only that URL and shows 1/1.
        row(msgs, 2, R.id.image).performClick();
        ImagePagerActivity pager = follow(chat, ImagePagerActivity.class);
        assertEquals(Arrays.asList(photo), pager.getIntent().getSerializableExtra("image_urls"));
        assertEquals("1/1", Ui.text(pager, R.id.indicator));
    }

    /** ChatActivity with b, opened from a's friend list (a's only friend). */
    ChatActivity chatWith(JSONObject b) {
        // Requires a to have exactly one friend, since the list must hold a single row.
        FriendListActivity list = open(FriendListActivity.class, null);
        row(rows(list.getWindow().getDecorView(), R.id.recycler, 1), 0, R.id.message).performClick();
        ChatActivity chat = follow(list, ChatActivity.class);
        Ui.settle();
        assertEquals(b.optString("id"), chat.getIntent().getStringExtra("hid"));
        return chat;
    }

    @Test
    public void messageFromAnotherContactStaysOutOfThisChat() throws Exception {
        JSONObject a = login(), b = user(), c = user();
        befriend(a, b, null);
        connect();
        RecyclerView msgs = (RecyclerView) chatWith(b).findViewById(R.id.recyclerView);
        // c is not a's friend and this chat is with b. Only b's message may join the list, so
        // after settling the count stays at one.
        new Peer(c).send(a, "别人的消息");
        new Peer(b).send(a, "收到");
        Ui.await(() -> msgs.getAdapter().getItemCount() > 0);
        Ui.settle();
        assertEquals(1, msgs.getAdapter().getItemCount());
    }

    @Test
    public void failedGalleryUploadEndsTheBatch() throws Exception {
        JSONObject a = login(), b = user();
        befriend(a, b, null);
        connect();
        Peer peer = new Peer(b);
        // Each picture file holds its own name, so the request that uploads the second picture
        // contains "p2.png" and fails with an IOException. Every other request proceeds.
        OkGo.getInstance().addInterceptor(chain -> {
            okio.Buffer body = new okio.Buffer();
            if (chain.request().body() != null) chain.request().body().writeTo(body);
            if (body.readUtf8().contains("p2.png")) throw new java.io.IOException("down");
            return chain.proceed(chain.request());
        });
        ChatActivity chat = chatWith(b);
        ArrayList<String> picked = new ArrayList<>();
        for (String n : new String[]{"p1.png", "p2.png", "p3.png"}) {
            File f = new File(app.getCacheDir(), n);
            Files.write(f.toPath(), n.getBytes());
            picked.add(f.getPath());
        }
        chat.findViewById(R.id.image).performClick();
        Intent picker = next(chat);
        // A batch of the first two pictures: the first is sent, the second's upload fails with a
        // toast, and the progress dialog is closed.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<>(picked.subList(0, 2))));
        assertEquals(2, peer.next().getInt("type"));
        Ui.await(() -> "服务器未响应".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the next batch starts at its own first picture (the bubble shown is an R.id.image too)
        ((View) chat.findViewById(R.id.input).getParent()).findViewById(R.id.image).performClick();
        picker = next(chat);
        // The third picture alone goes as a new batch and is sent, giving two bubbles in all: the
        // first and third pictures.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<>(picked.subList(2, 3))));
        assertEquals(2, peer.next().getInt("type"));
        RecyclerView msgs = (RecyclerView) chat.findViewById(R.id.recyclerView);
        Ui.await(() -> msgs.getAdapter().getItemCount() == 2);
    }

    @Test
    public void connectingAgainClosesTheEarlierSocket() throws Exception {
        login();
        connect();
        // Keeps the listener from the first connection. After connecting again, sending through it
        // must fail while the new listener can send.
        EchoWebSocketListener first = SocketUtil.listener;
        connect();
        assertFalse(first.send("{}"));
        assertTrue(SocketUtil.listener.send("{}"));
    }

    @Test
    public void fullScreenPictureSavedOnLongPress() {
        // The picture URL is the salespro.http_url property with "/api" replaced by "/img/photo".
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(System.getProperty("salespro.http_url").replace("/api", "/img/photo")));
        ImagePagerActivity pager = open(ImagePagerActivity.class, new Intent(app, ImagePagerActivity.class).putExtra("image_urls", urls));
        ImageView image = (ImageView) pager.findViewById(R.id.image);
        Ui.await(() -> image.getDrawable() != null);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A touch down followed by a second of main-looper time counts as a long press and opens
        // the dialog. Its first item saves the picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myFriendsSearchIndexCallAndOpen() throws Exception {
        JSONObject a = login(), b = user(), c = user(), d = user();
        befriend(a, b, "陈经理");
        befriend(a, c, "王总");
        befriend(a, d, null);
        // A request from a fifth user to a makes the new-friend counter read 1.
        ask(user(), a, 1);
        FriendListActivity list = open(FriendListActivity.class, null);
        RecyclerView r = rows(list.getWindow().getDecorView(), R.id.recycler, 3);
        // Rows are sorted by the remark, or the nickname when there is no remark, under the index
        // letters C, W and Y, as the jumps below check.
        assertEquals(Arrays.asList("陈经理", "王总", d.getString("userNice")), Arrays.asList(name(r, 0), name(r, 1), name(r, 2)));
        assertEquals("1", Ui.text(list, R.id.new_friend));
        assertEquals(1, jump(list, 'W'));
        assertEquals(2, jump(list, 'Y'));
        assertEquals(0, jump(list, 'C'));

        search(list.getWindow().getDecorView(), R.id.edit_search, "王");
        r = rows(list.getWindow().getDecorView(), R.id.recycler, 1);
        row(r, 0, R.id.call).performClick();
        // Without CALL_PHONE, the call button requests the permission first; once it is granted,
        // the same button dials c.
        assertEquals(ASK, next(list).getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        row(r, 0, R.id.call).performClick();
        Intent dial = next(list);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + c.getString("phone"), dial.getDataString());
        row(r, 0, R.id.item).performClick();
        // Opening the row passes the friend's id as the fid int extra.
        assertEquals(c.getInt("id"), next(list).getIntExtra("fid", 0));
    }

    @Test
    public void friendProfileRemarkAndDelete() throws Exception {
        JSONObject a = login(), b = user();
        befriend(a, b, null);
        FriendListActivity list = open(FriendListActivity.class, null);
        row(rows(list.getWindow().getDecorView(), R.id.recycler, 1), 0, R.id.item).performClick();
        FriendActivity friend = follow(list, FriendActivity.class);
        Ui.await(() -> Ui.text(friend, R.id.user_name).equals(b.optString("userNice")));
        // a friend without a remark: the box is empty, not "null"
        assertEquals("", Ui.text(friend, R.id.remark));
        EditText remark = (EditText) friend.findViewById(R.id.remark);
        remark.setText("老李");
        remark.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Saving the remark with the done action sets result code 1 once the server accepts it.
        Ui.await(() -> shadowOf(friend).getResultCode() == 1);

        friend.findViewById(R.id.info).performClick();
        InfoActivity info = follow(friend, InfoActivity.class);
        Ui.await(() -> Ui.text(info, R.id.remark).equals("老李"));
        assertEquals(b.getString("phone"), Ui.text(info, R.id.phone));
        // Deleting on the profile finishes both the profile and the friend screen, and the
        // server's list is empty afterwards.
        info.findViewById(R.id.delete_friend).performClick();
        Ui.await(info::isFinishing);
        assertTrue(friend.isFinishing());
        assertEquals(0, friends(a).length());
        // A second delete of the same friend gets the server's not-a-friend toast.
        info.findViewById(R.id.delete_friend).performClick();
        Ui.await(() -> "对方不是你的好友".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addFriendByPhoneSearch() throws Exception {
        JSONObject a = login(), b = user();
        FriendListActivity list = open(FriendListActivity.class, null);
        list.findViewById(R.id.right).performClick();
        AddFriendActivity add = follow(list, AddFriendActivity.class);
        View root = add.getWindow().getDecorView();
        // A number with no account gets a toast and no row.
        search(root, R.id.search, "12000000000");
        Ui.await(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        search(root, R.id.search, b.getString("phone"));
        rows(root, R.id.recycler, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent save = next(add);
        assertEquals(b.getString("phone"), save.getStringExtra("phone"));
        assertEquals("来自手机号搜索", save.getStringExtra("source"));
        validate(save, "我是" + a.getString("userNice"));

        // The app is logged in as b, so the request list shows a's request with its accept button.
        Ui.loginAs(app, b.getString("phone"));
        NewFriendActivity requests = open(NewFriendActivity.class, null);
        RecyclerView r = rows(requests.getWindow().getDecorView(), R.id.recycler, 1);
        assertEquals(a.getString("userNice"), name(r, 0));
        assertEquals("我是" + a.getString("userNice"), request(b, a).getString("msg"));
        assertEquals(View.VISIBLE, row(r, 0, R.id.accept).getVisibility());
    }

    @Test
    public void addFriendFromScannedCard() throws Exception {
        JSONObject a = login(), b = user();
        // b's card URL is fetched from the server so it can be fed back as a scan result.
        String card = call(cb -> HttpUtil.getCard(b.optString("k"), cb)).getJSONObject("data").getString("url");
        AddFriendActivity add = open(AddFriendActivity.class, null);
        add.findViewById(R.id.scan).performClick();
        // Scanning first asks for permissions; once they are granted, the scan opens the capture
        // screen.
        assertEquals(ASK, next(add).getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.findViewById(R.id.scan).performClick();
        Intent scan = next(add);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // A scanned URL that is not a card is opened with a url extra.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", "https://www.example.com/page"));
        assertEquals("https://www.example.com/page", next(add).getStringExtra("url"));

        add.findViewById(R.id.scan).performClick();
        shadowOf(add).receiveResult(next(add), Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", card));
        Intent save = next(add);
        assertEquals(b.getString("phone"), save.getStringExtra("phone"));
        assertEquals("来自名片扫码", save.getStringExtra("source"));
        validate(save, "");
        // Source 2 is the value recorded for a request made from a scanned card.
        assertEquals(2, request(b, a).getInt("source"));
    }

    @Test
    public void friendTabScanOfTheCardMarkerAloneOpensAPage() throws Exception {
        login();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = open(HomeActivity.class, null);
        home.findViewById(R.id.btn_friend).performClick();
        Ui.settle();
        // Clears the starts recorded while opening the tab, so next returns the scanner intent.
        shadowOf(home).clearNextStartedActivities();
        View tab = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FriendFragment).findFirst().get().getView();
        tab.findViewById(R.id.mult).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.scan).performClick();
        Intent scan = next(home);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The result is the scan-text prefix followed by a phone number, and the test expects it
        // to open WebActivity.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", "pilisalespro/13800000002"));
        assertEquals(WebActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void addFriendsFromPhoneContacts() throws Exception {
        JSONObject a = login(), b = user(), c = user();
        befriend(a, c, null);
        TableProvider.columns = null;
        TableProvider.rows = new String[][]{{"李雷", b.getString("phone")}, {"韩梅梅", c.getString("phone")}, {"路人甲", "120-0000-0001"}};
        // The provider is registered again after its rows change, so this test's contacts are the
        // ones served.
        Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
        AddFriendActivity add = open(AddFriendActivity.class, null);
        add.findViewById(R.id.mail).performClick();
        Intent mail = next(add);
        MailActivity denied = open(MailActivity.class, mail);
        // Calling the result handler directly with request code 102 and a denial stands in for the
        // user refusing contacts access.
        denied.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请开启通讯录权限", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MailActivity contacts = open(MailActivity.class, mail);
        RecyclerView r = rows(contacts.getWindow().getDecorView(), R.id.recycler, 3);
        // Contacts are sorted by name: c, who is already a friend, is marked added, and the number
        // with no account gets neither button.
        assertEquals(Arrays.asList("韩梅梅", "李雷", "路人甲"), Arrays.asList(name(r, 0), name(r, 1), name(r, 2)));
        assertEquals(View.VISIBLE, row(r, 0, R.id.added).getVisibility());
        assertEquals(View.GONE, row(r, 0, R.id.add).getVisibility());
        // The phone shows only digits, with the dashes of the contact's number removed.
        assertEquals("12000000001", ((TextView) row(r, 2, R.id.phone)).getText().toString());
        assertEquals(View.GONE, row(r, 2, R.id.add).getVisibility()); // not a user: nothing to add
        assertEquals(View.GONE, row(r, 2, R.id.added).getVisibility());
        row(r, 1, R.id.add).performClick();
        Intent save = next(contacts);
        assertEquals(b.getString("phone"), save.getStringExtra("phone"));
        assertEquals("来自通讯录", save.getStringExtra("source"));
        validate(save, "通讯录好友");
        assertEquals("通讯录好友", request(b, a).getString("msg"));
    }

    @Test
    public void incomingRequestsAcceptOpenRemarkMessage() throws Exception {
        JSONObject a = login(), b = user(), c = user();
        ask(b, a, 1);
        ask(c, a, 2);
        FriendListActivity list = open(FriendListActivity.class, null);
        // Both requests to a are counted on the friend list's new-friend row.
        Ui.await(() -> Ui.text(list, R.id.new_friend).equals("2"));
        list.findViewById(R.id.friend_item).performClick();
        NewFriendActivity requests = follow(list, NewFriendActivity.class);
        View root = requests.getWindow().getDecorView();
        rows(root, R.id.recycler, 2);
        search(root, R.id.edit_search, "无此人");
        Ui.await(() -> root.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        // Searching by phone narrows the list to c's request, and an empty search restores both
        // rows.
        search(root, R.id.edit_search, c.getString("phone"));
        RecyclerView r = rows(root, R.id.recycler, 1);
        assertEquals(c.getString("userNice"), name(r, 0));
        search(root, R.id.edit_search, "");
        r = rows(root, R.id.recycler, 2);
        // The row order is not fixed, so b's position is found by name. 1 - ib is then c's
        // position.
        int ib = name(r, 0).equals(b.getString("userNice")) ? 0 : 1;
        row(r, ib, R.id.accept).performClick();
        // Accepting b sets the request's state to 2 on the server.
        Ui.await(() -> request(a, b).optInt("state") == 2);
        // the list still holds its 2 old rows until the reload that the accept's answer starts is answered
        Ui.settle();

        r = rows(root, R.id.recycler, 2);
        row(r, 1 - ib, R.id.item).performClick();
        NewFriendInfoActivity info = follow(requests, NewFriendInfoActivity.class);
        assertEquals("我是" + c.getString("userNice"), Ui.text(info, R.id.message));
        EditText remark = (EditText) info.findViewById(R.id.remark);
        remark.setText("老陈");
        remark.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Adding from c's request page makes them friends, so a has two friends and c's list shows
        // a.
        info.findViewById(R.id.add).performClick();
        Ui.await(() -> info.findViewById(R.id.success_view).getVisibility() == View.VISIBLE);
        // the remark is saved by its own request, which may still be running
        Ui.settle();
        assertEquals(2, friends(a).length());
        assertEquals(a.getString("id"), friends(c).getJSONObject(0).getString("friendId"));
        // The remark typed before adding is saved to a's friend list.
        assertTrue(friends(a).toString().contains("老陈"));

        info.findViewById(R.id.info).performClick();
        InfoActivity profile = follow(info, InfoActivity.class);
        Ui.await(() -> Ui.text(profile, R.id.phone).equals(c.optString("phone")));
        assertEquals("老陈", Ui.text(profile, R.id.remark));
        // Sending a message opens the chat with c as hid and finishes the request page.
        info.findViewById(R.id.send_message).performClick();
        Intent chat = next(info);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(c.getString("id"), chat.getStringExtra("hid"));
        assertTrue(info.isFinishing());
        // Deleting from this profile, with no friend screen ever opened.
        FriendActivity.getActivity = null;
        // The delete must finish the profile even with no friend screen alive, and it leaves a
        // with one friend.
        profile.findViewById(R.id.delete_friend).performClick();
        Ui.await(profile::isFinishing);
        assertEquals(1, friends(a).length());
    }

    @Test
    public void aReusedRequestRowShowsOnlyItsOwnButtons() throws Exception {
        JSONObject a = login(), b = user(), c = user();
        // Makes one incoming request (b to a) and one outgoing request (a to c), whose rows show
        // different buttons.
        ask(b, a, 1);
        ask(a, c, 1);
        NewFriendActivity requests = open(NewFriendActivity.class, null);
        RecyclerView r = rows(requests.getWindow().getDecorView(), R.id.recycler, 2);
        NewFriendAdapter adapter = (NewFriendAdapter) r.getAdapter();
        RecyclerView.ViewHolder reused = adapter.onCreateViewHolder(r, 0);
        // A single holder is bound to one row and then the other, in both orders. Each button's
        // visibility must then match the freshly bound row at the same position.
        for (int[] move : new int[][]{{0, 1}, {1, 0}}) {
            adapter.onBindViewHolder(reused, move[0]);
            adapter.onBindViewHolder(reused, move[1]);
            for (int id : new int[]{R.id.wait_accept, R.id.added, R.id.accept, R.id.add_friend})
                assertEquals(row(r, move[1], id).getVisibility(), reused.itemView.findViewById(id).getVisibility());
        }
    }

    @Test
    public void groupChatEntryClosedButScreensWork() throws Exception {
        JSONObject a = login(), b = user(), c = user();
        befriend(a, b, "陈经理");
        befriend(a, c, "王总");
        connect();
        HomeActivity home = open(HomeActivity.class, null);
        home.findViewById(R.id.btn_friend).performClick();
        home.findViewById(R.id.mult).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.group_chat).performClick();
        // The popup's group-chat entry only toasts that it is not open yet, so the group screens
        // are opened directly.
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());

        GroupActivity group = open(GroupActivity.class, null);
        RecyclerView r = rows(group.getWindow().getDecorView(), R.id.recycler, 2);
        assertEquals(Arrays.asList("陈经理", "王总"), Arrays.asList(name(r, 0), name(r, 1)));
        // The W jump lands on the second row, whose remark sorts under W.
        assertEquals(1, jump(group, 'W'));
        size(r, 1080, 6000);
        row(r, 0, R.id.checkbox).performClick();
        group.findViewById(R.id.create_btn).performClick();
        // With one member checked, creating is refused with a toast.
        assertEquals("请选择群聊成员", ShadowToast.getTextOfLatestToast());
        row(r, 1, R.id.checkbox).performClick();
        // Two checked members show a count of 2 on the button, and creating opens the group chat.
        assertEquals("发起群聊(2)", Ui.text(group, R.id.create_btn));
        group.findViewById(R.id.create_btn).performClick();
        GroupChatActivity chat = follow(group, GroupChatActivity.class);
        EditText input = (EditText) chat.findViewById(R.id.input);
        input.setText("大家好");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        chat.findViewById(R.id.more).performClick();
        GroupInfoActivity info = follow(chat, GroupInfoActivity.class);
        assertEquals("群聊信息", Ui.text(info, R.id.title));
    }

    @Test
    public void aReusedGroupRowShowsItsOwnCheck() throws Exception {
        JSONObject a = login(), b = user(), c = user();
        befriend(a, b, "陈经理");
        befriend(a, c, "王总");
        GroupActivity group = open(GroupActivity.class, null);
        RecyclerView r = rows(group.getWindow().getDecorView(), R.id.recycler, 2);
        GroupFriendListAdapter adapter = (GroupFriendListAdapter) r.getAdapter();
        RecyclerView.ViewHolder reused = adapter.onCreateViewHolder(r, 0);
        // Checks the box while the holder is bound to row 0, then rebinds the holder to row 1 and
        // back to row 0. The check must follow the row, not the holder, and the button must count
        // one member.
        CheckBox box = (CheckBox) reused.itemView.findViewById(R.id.checkbox);
        adapter.onBindViewHolder(reused, 0);
        box.performClick();
        adapter.onBindViewHolder(reused, 1);
        assertFalse(box.isChecked());
        adapter.onBindViewHolder(reused, 0);
        assertTrue(box.isChecked());
        assertEquals("发起群聊(1)", Ui.text(group, R.id.create_btn));
    }
}
