/*
 * Runs a one-to-one chat with the contact whose id arrives in the "hid" extra. History comes from
 * one HTTP call, while text and images go out over the socket in SocketUtil.listener. A sent
 * message is not shown at once. The send path records its kind in type, plus MyType and ImageUrl
 * for images, and when the socket answers with action 1 the handler builds the local bubble from
 * those fields. Gallery images upload one at a time, each started by the previous acknowledgement
 * through index and pathList. Incoming messages from this contact join datas, the list the adapter
 * draws.
 */
package com.pili.salespro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lqr.emoji.EmotionKeyboard;
import com.lqr.emoji.IEmotionExtClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.pili.salespro.R;
import com.pili.salespro.adapter.ChatAdapter;
import com.pili.salespro.custom.EmotionLayout;
import com.pili.salespro.custom.OnWebSocketListener;
import com.pili.salespro.custom.SocketUtil;
import com.pili.salespro.custom.StartImageUrl;
import com.pili.salespro.custom.TimeUtils;
import com.pili.salespro.util.HttpUtil;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaImageButton;
import com.yancy.imageselector.ImageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends LcsActivity2 {

    private RecyclerView recyclerView;
    private LinearLayout layout, llContent;
    private AppCompatEditText input;
    private AlphaImageButton camera, emoji, image, location;
    private EmotionLayout emotion;
    private EmotionKeyboard mEmotionKeyboard;
    private FrameLayout frame_view;
    private ChatAdapter adapter;
    /**
     * Request code passed when the camera, read storage or write storage permission is missing.
     */
    private final int REQUEST_CAMERA_PERMISSION = 201;
    private final int REQUEST_CODE_PHOTO = 1;
    private KProgressHUD hud;
    /**
     * Position in pathList of the gallery image now uploading. It is reset to 0 after the last
     * one or a failed upload, so the next batch starts from its first path.
     */
    private int index = 0;
    /**
     * Lets the keyboard listener jump to the last message only once per keyboard opening; it is
     * set back to true when the keyboard closes.
     */
    private boolean isScroll = true;
    /**
     * basePath of the most recently uploaded image. The acknowledgement handler uses it as the msg
     * of the local image bubble, since the socket message carries the server id instead.
     */
    private String ImageUrl = "";
    /**
     * Rows shown by the adapter, each a JSONObject with msg, createTime, fromAvatar, type and own.
     * The adapter is handed this same list object, so it is cleared and refilled rather than
     * replaced.
     */
    private List<JSONObject> datas = new ArrayList<>();
    /**
     * Paths picked in the gallery; null until the first gallery result arrives, and replaced by
     * each new one.
     */
    private List<String> pathList;
    /**
     * Kind of the last message sent: 1 text, 2 image, 0 before any send. It is set right after the
     * socket send, on the main thread, so it is already in place when the handler later runs for
     * that send's acknowledgement.
     */
    private int type;
    /**
     * A directory under the public DCIM folder, not a file. Every capture is written to camera.png
     * inside it, replacing the previous one.
     */
    private File sdcardTempFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/sales/camera/");
    /**
     * Source of the image being sent: 0 camera, 1 gallery. Only 1 makes an acknowledgement start
     * the next upload of the batch.
     */
    private int MyType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getIntent().getStringExtra("name"));
        // initView must run before initData, because the history callback fills datas and scrolls
        // recyclerView, which initView sets up.
        initView();
        initData();
    }

    /**
     * Finds the views, wires the listeners and registers this screen with the socket. The handler
     * touches adapter, input and recyclerView, so this must be done before any message can arrive.
     */
    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        layout = findViewById(R.id.layout);
        llContent = findViewById(R.id.llContent);
        frame_view = findViewById(R.id.frame_view);
        input = findViewById(R.id.input);
        image = findViewById(R.id.image);
        camera = findViewById(R.id.camera);
        emoji = findViewById(R.id.emoji);
        location = findViewById(R.id.location);
        emotion = findViewById(R.id.emotion);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ChatAdapter(this, datas);
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusableInTouchMode(false);
        // The spinner is shown only while a gallery batch uploads.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        hud.setLabel("正在加载");
        setStatusBar(true, true);
        emotion.attachEditText(input);
        emotion.setEmotionExtClickListener(new IEmotionExtClickListener() {
            @Override
            public void onSend(View view) {
                Toast.makeText(ChatActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                Log.d("ChatActivity", input.getText().toString());
                input.setText("");
            }

            @Override
            public void onEmotionAddClick(View view) {
            }

            @Override
            public void onEmotionSettingClick(View view) {
            }
        });
        // Tapping an image bubble opens the pager with that row's msg as its only URL, so the
        // pager starts at index 0.
        adapter.setOnClickListener(new ChatAdapter.OnItemClickListener() {
            @Override
            public void OnImage(List<JSONObject> datas, int position) {
                ArrayList<String> urls = new ArrayList<>();
                urls.add(datas.get(position).optString("msg"));
                Intent intent = new Intent(ChatActivity.this, ImagePagerActivity.class);
                intent.putExtra("image_urls", urls);
                intent.putExtra("image_index", 0);
                startActivity(intent);
            }
        });
        // The keyboard Send action is always consumed, even for empty text, which sends nothing.
        // The input stays filled, because the acknowledgement handler reads it for the bubble and
        // clears it then. Text edited before the acknowledgement therefore shows up edited in the
        // bubble.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (!input.getText().toString().equals("")) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("fromId", SharedPrefrenceUtil.getString(mContext, "user_id", ""));
                            // toId goes out as a number, so the hid extra must hold a decimal
                            // integer.
                            object.put("toId", Integer.valueOf(getIntent().getStringExtra("hid")));
                            object.put("type", 1);
                            object.put("msg", input.getText().toString());
                            // ide gets the send time in milliseconds.
                            object.put("ide", System.currentTimeMillis());
                            SocketUtil.listener.send(object.toString());
                            type = 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // Treats a visible frame more than 200 px shorter than the root view as an open keyboard.
        // Example: a root of 1920 with a visible bottom of 1100 gives 820, so the list jumps to
        // its last row once. When the keyboard closes, the difference falls to 200 or less and
        // isScroll is reset for the next opening.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                layout.getWindowVisibleDisplayFrame(r);
                int heightDiff = layout.getRootView().getHeight() - r.bottom;
                if (heightDiff > 200) {
                    if (datas.size() != 0) {
                        if (isScroll) {
                            recyclerView.scrollToPosition(datas.size() - 1);
                            isScroll = false;
                        }
                    }
                } else {
                    isScroll = true;
                }
            }
        });
        // Socket callbacks only sort and forward. Action 1 is treated as the answer to this
        // client's last send (what 0), and anything else is passed on raw as what 1. Posting to
        // handler moves the work onto the main thread, where views can be touched. Text that is
        // not JSON is dropped.
        SocketUtil.listener.onWebSocketListener(new OnWebSocketListener() {
            @Override
            public void onMessage(String message) {
                try {
                    if (new JSONObject(message).optInt("action") == 1) {
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // On Android 6.0 and later, the camera opens only when read storage, camera and write
        // storage are all granted. If any is missing, all three are requested and this tap does
        // not open the camera.
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA_PERMISSION);
                    }
                } else {
                    openCamera();
                }
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MyType is set before the picker opens so that the acknowledgements of the coming
                // uploads advance the batch.
                MyType = 1;
                new StartImageUrl(ChatActivity.this).updataImg(9);
            }
        });
        emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ChatActivity.this, " 暂未开放", Toast.LENGTH_SHORT).show();
            }
        });
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ChatActivity.this, " 暂未开放", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts the system camera and tells it to write its photo to camera.png in sdcardTempFile.
     * onActivityResult uploads that file when REQUEST_CODE_PHOTO comes back.
     */
    private void openCamera() {
        MyType = 0;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // mkdirs creates the whole sales/camera chain on first use.
        if (!sdcardTempFile.exists()) {
            sdcardTempFile.mkdirs();
        }
        File file = new File(sdcardTempFile, "camera.png");
        if (intent.resolveActivity(getPackageManager()) != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, "com.pili.salespro.fileprovider", file));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            }
            startActivityForResult(intent, REQUEST_CODE_PHOTO);
        } else {
            // When no app handles the capture intent, only this toast is shown.
            Toast.makeText(this, "没有系统相机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the conversation with hid using the stored token. On code 200 the rows replace the
     * contents of datas and the list jumps to the end. On 401 the token is cleared and the login
     * screen replaces this one. On 500 the server message is shown. Any other code is ignored.
     */
    private void initData() {
        HttpUtil.getMessage(SharedPrefrenceUtil.getString(mContext, "user_token", ""), getIntent().getStringExtra("hid"), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.optInt("code") == 200) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        // Clearing and then adding keeps the very list the adapter holds, and no
                        // row from an earlier load is repeated.
                        datas.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            datas.add(jsonArray.getJSONObject(i));
                        }
                        if (adapter == null) {
                            adapter = new ChatAdapter(ChatActivity.this, datas);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.setChatAdapter(datas);
                        }
                        recyclerView.scrollToPosition(datas.size() - 1);
                    } else if (object.optInt("code") == 401) {
                        SharedPrefrenceUtil.putString(ChatActivity.this, "user_token", "");
                        Intent intent = new Intent(ChatActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (object.optInt("code") == 500) {
                        Toast.makeText(ChatActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBefore(BaseRequest baseRequest) {
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(ChatActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter(String s, Exception e) {
            }
        });
    }

    /**
     * Created while the activity is built on the main thread, so every case below runs there and
     * may touch views. what 0 turns the last send into a local bubble, and what 1 carries an
     * incoming message.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        // The text bubble takes whatever input holds now, then clears it.
                        if (type == 1) {//1发消息
                            JSONObject object = new JSONObject();
                            object.put("msg", input.getText().toString());//消息内容
                            object.put("createTime", TimeUtils.getDateTime(System.currentTimeMillis()));
                            object.put("fromAvatar", SharedPrefrenceUtil.getString(ChatActivity.this, "user_avatar", ""));
                            object.put("type", 1);//聊天消息类型 1文字 2图片
                            object.put("own", 1);//是否自己发送的消息 1是 0否
                            datas.add(object);
                            adapter.setChatAdapter(datas);
                            input.setText("");
                            recyclerView.scrollToPosition(datas.size() - 1);
                        } else if (type == 2) {//2发图片
                            // Camera and gallery bubbles are built alike from ImageUrl. The only
                            // difference is that a gallery acknowledgement moves on to the next
                            // path.
                            if (MyType == 0) {//0是拍照的
                                JSONObject object = new JSONObject();
                                object.put("msg", ImageUrl);//消息内容
                                object.put("createTime", TimeUtils.getDateTime(System.currentTimeMillis()));
                                object.put("fromAvatar", SharedPrefrenceUtil.getString(ChatActivity.this, "user_avatar", ""));
                                object.put("type", 2);//聊天消息类型 1文字 2图片
                                object.put("own", 1);//是否自己发送的消息 1是 0否
                                datas.add(object);
                                adapter.setChatAdapter(datas);
                                recyclerView.scrollToPosition(datas.size() - 1);
                            } else if (MyType == 1) {//1是选图片
                                JSONObject object = new JSONObject();
                                object.put("msg", ImageUrl);//消息内容
                                object.put("createTime", TimeUtils.getDateTime(System.currentTimeMillis()));
                                object.put("fromAvatar", SharedPrefrenceUtil.getString(ChatActivity.this, "user_avatar", ""));
                                object.put("type", 2);//聊天消息类型 1文字 2图片
                                object.put("own", 1);//是否自己发送的消息 1是 0否
                                datas.add(object);
                                adapter.setChatAdapter(datas);
                                recyclerView.scrollToPosition(datas.size() - 1);
                                // Example with three paths: the first upload starts from
                                // onActivityResult. The acknowledgements then raise index to 1 and
                                // 2, starting those uploads. The third raises it to 3, equal to
                                // the size, so the spinner closes and index returns to 0.
                                index = index + 1;
                                if (index < pathList.size()) {
                                    UpImage(pathList.get(index));
                                } else {
                                    hud.dismiss();
                                    index = 0;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        JSONObject object = new JSONObject(msg.obj.toString());
                        // Status replies whose msg is one of these two fixed texts never become
                        // bubbles; only the one that is not the connection notice is shown as a
                        // toast.
                        if (object.optString("msg").equals("错误的消息类型") || object.optString("msg").equals("链接成功")) {
                            if (!object.optString("msg").equals("链接成功")) {
                                Toast.makeText(ChatActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        // The socket is shared by every conversation, so a message from another
                        // contact is left for that contact's chat.
                        if (!object.optString("fromId").equals(getIntent().getStringExtra("hid"))) {
                            return;
                        }
                        // The incoming row is rebuilt in the local shape: headPath becomes
                        // fromAvatar and own is 0. type is copied as a string, while local bubbles
                        // store it as a number.
                        JSONObject nObject = new JSONObject();
                        nObject.put("msg", object.optString("msg"));//消息内容
                        nObject.put("createTime", object.optString("createTime"));
                        nObject.put("fromAvatar", object.optString("headPath"));
                        nObject.put("type", object.optString("type"));//聊天消息类型 1文字 2图片
                        nObject.put("own", 0);//是否自己发送的消息 1是 0否
                        datas.add(nObject);
                        adapter.setChatAdapter(datas);
                        recyclerView.scrollToPosition(datas.size() - 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Routes two results into UpImage. A camera capture uploads camera.png, and a gallery pick
     * stores its paths and starts the batch at index. Results that are not RESULT_OK do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PHOTO) {
            if (resultCode == RESULT_OK) {
                // Both branches give the absolute path of camera.png inside sdcardTempFile.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    UpImage(sdcardTempFile.getPath() + "/camera.png");
                } else {
                    UpImage(Uri.fromFile(sdcardTempFile).getPath() + "/camera.png");
                }
            }
        } else if (requestCode == ImageSelector.IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                pathList = data.getStringArrayListExtra("select_result");
                // index is 0 here, since a finished or failed batch resets it.
                UpImage(pathList.get(index));
                hud.show();
            }
        }
    }

    /**
     * Uploads one image file. On success it sends the image's server id over the socket as a type
     * 2 message and keeps basePath for the local bubble. The second argument is "/<user id>/<peer
     * id>": "12" and "34" give ".../file/upload/chat/12/34".
     */
    private void UpImage(String Path) {
        HttpUtil.putImage(new File(Path), "/" + SharedPrefrenceUtil.getString(mContext, "user_id", "") + "/" + getIntent().getStringExtra("hid"), SharedPrefrenceUtil.getString(mContext, "user_token", ""), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.optInt("code") == 200) {
                        JSONObject nObject = new JSONObject();
                        nObject.put("fromId", SharedPrefrenceUtil.getString(mContext, "user_id", ""));
                        nObject.put("toId", Integer.valueOf(getIntent().getStringExtra("hid")));
                        nObject.put("type", 2);
                        // The socket message carries the image's numeric server id, while the
                        // local bubble later uses basePath through ImageUrl.
                        nObject.put("msg", object.getJSONObject("data").optInt("id"));
                        nObject.put("ide", System.currentTimeMillis());
                        ImageUrl = object.getJSONObject("data").optString("basePath");
                        SocketUtil.listener.send(nObject.toString());
                        // type 2 tells the acknowledgement handler to build an image bubble;
                        // MyType then separates camera from gallery.
                        type = 2;
                    } else if (object.optInt("code") == 401) {
                        // An expired token is handled as in initData: it is cleared, then the
                        // login screen replaces this one.
                        SharedPrefrenceUtil.putString(ChatActivity.this, "user_token", "");
                        Intent intent = new Intent(ChatActivity.this, LoginActivity.class);
                        intent.putExtra("type", "login");
                        startActivity(intent);
                        finish();
                    } else if (object.optInt("code") == 500) {
                        Toast.makeText(ChatActivity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                        // A failed upload ends the gallery batch, so the next one starts at its
                        // first path.
                        hud.dismiss();
                        index = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A transport error also ends a gallery batch.
                Toast.makeText(ChatActivity.this, "服务器未响应", Toast.LENGTH_SHORT).show();
                hud.dismiss();
                index = 0;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The socket listener is static, so it lets go of this screen once it is gone.
        SocketUtil.listener.onWebSocketListener(null);
    }
}
