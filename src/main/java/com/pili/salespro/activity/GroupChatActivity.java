/*
 * Group chat screen. Text typed into the input is sent as a JSON message over the shared
 * SocketUtil socket, and each incoming socket frame is posted to a main-thread Handler, tagged by
 * its action field. An emoji panel is tied to the input through EmotionKeyboard, and a layout
 * listener scrolls to the newest message when the soft keyboard opens. Other buttons open the
 * group info screen, a photo picker or the camera. Chat messages are kept in datas, which
 * ChatAdapter shares, and tapping an image message opens it full screen in ImagePagerActivity.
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
import com.lqr.emoji.EmotionLayout;
import com.lqr.emoji.IEmotionExtClickListener;
import com.pili.salespro.R;
import com.pili.salespro.adapter.ChatAdapter;
import com.pili.salespro.custom.OnWebSocketListener;
import com.pili.salespro.custom.SocketUtil;
import com.pili.salespro.custom.StartImageUrl;
import com.pili.uiarch.utils.SharedPrefrenceUtil;
import com.pili.uiarch.widget.AlphaImageButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatActivity extends LcsActivity {
    private AlphaImageButton emoji;
    private RecyclerView recyclerView;
    private AppCompatEditText input;
    private ChatAdapter adapter;
    private LinearLayout layout;
    private KProgressHUD hud;
    /**
     * Set to 1 after a text message is sent, matching the type field of that message.
     */
    private int type;
    private EmotionLayout emotion;
    private AlphaImageButton more;
    private List<String> pathList;
    private FrameLayout frame_view;
    private int index = 0;
    /**
     * True while the keyboard is closed. It is cleared after the single scroll that follows each
     * keyboard opening, so later layout passes don't keep jumping to the bottom.
     */
    private boolean isScroll = true;
    private AlphaImageButton image;
    private AlphaImageButton camera;
    /**
     * Request code passed with the combined storage-read and camera permission request.
     */
    private final int REQUEST_CAMERA_PERMISSION = 201;
    private final int REQUEST_CODE_PHOTO = 1;
    /**
     * Where the pending image comes from: 0 for the camera, 1 for the gallery picker.
     */
    private int MyType;
    /**
     * The DCIM/sales/camera/ folder on shared external storage. openCamera creates it when needed
     * and writes each capture to camera.png inside it.
     */
    private File sdcardTempFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/sales/camera/");
    private EmotionKeyboard mEmotionKeyboard;
    private LinearLayout llContent;
    private String ImageUrl = "";
    private List<JSONObject> datas = new ArrayList<>();
    /**
     * Receives the messages posted from onMessage. A frame whose action is 1 is posted as what 0;
     * any other frame is posted as what 1 with its raw text as obj.
     */
    public Handler handler = new Handler() {};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_chat;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("群聊");
        initView();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layout = (LinearLayout) findViewById(R.id.layout);
        llContent = (LinearLayout) findViewById(R.id.llContent);
        frame_view = (FrameLayout) findViewById(R.id.frame_view);
        input = (AppCompatEditText) findViewById(R.id.input);
        image = (AlphaImageButton) findViewById(R.id.image);
        camera = (AlphaImageButton) findViewById(R.id.camera);
        emoji = (AlphaImageButton) findViewById(R.id.emoji);
        emotion = (EmotionLayout) findViewById(R.id.emotion);
        more = (AlphaImageButton) findViewById(R.id.more);
        more.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ChatAdapter(this, datas);
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusableInTouchMode(false);
        //菊花
        hud = KProgressHUD.create(this)  .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        hud.setLabel("正在加载");
        setStatusBar(true, true);
        emotion.attachEditText(input);
        mEmotionKeyboard = EmotionKeyboard.with(this);
        mEmotionKeyboard.bindToEditText(input);      //绑定EditText
        mEmotionKeyboard.bindToContent(llContent);   //内容布局view,即除了表情布局或者软键盘布局以外的布局，用于固定bar的高度，防止跳闪
        mEmotionKeyboard.setEmotionLayout(frame_view);  //绑定表情面板布局
        mEmotionKeyboard.bindToEmotionButton(emoji);   //绑定表情按钮
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the group settings screen without extras, leaving this chat on the back
                // stack.
                Intent intent = new Intent(GroupChatActivity.this, GroupInfoActivity.class);
                startActivity(intent);
            }
        });
        //表情布局的发送，关闭，添加按钮的点击事件
        emotion.setEmotionExtClickListener(new IEmotionExtClickListener() {
            @Override
            public void onEmotionAddClick(View view) {
            }

            @Override
            public void onSend(View view) {
                Toast.makeText(GroupChatActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                Log.d("ChatActivity", input.getText().toString());
                input.setText("");
            }

            @Override
            public void onEmotionSettingClick(View view) {
            }
        });

        adapter.setOnClickListener(new ChatAdapter.OnItemClickListener() {
            @Override
            public void OnImage(List<JSONObject> datas, int position) {
                Intent intent = new Intent(GroupChatActivity.this, ImagePagerActivity.class);
                ArrayList<String> imgs = new ArrayList<>();
                // imgs为String类型的图片地址集合
                imgs.add(datas.get(position).optString("msg"));
                intent.putExtra("image_urls", imgs);
                intent.putExtra("image_index", 0);
                startActivity(intent);

            }

        });

        //输入点击发送
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    //回车键
                    if (input.getText().toString().equals("")){
                        return true;
                    }else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("fromId", SharedPrefrenceUtil.getString(mContext, "user_id", ""));
                            // GroupActivity starts this screen without a "hid" extra; a null
                            // value leaves toId out of the message.
                            jsonObject.put("toId", getIntent().getStringExtra("hid"));
                            jsonObject.put("type", 1);
                            jsonObject.put("msg", input.getText().toString());
                            // ide carries the local send time in epoch milliseconds.
                            jsonObject.put("ide", System.currentTimeMillis());
                            // The message is turned into a string and sent over the shared socket
                            // listener; type is set only after the send call returns.
                            SocketUtil.listener.send(jsonObject.toString());
                            type = 1;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }else{
                    return false;
                }
            }
        });
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                layout.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = layout.getRootView().getHeight();
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.bottom;
                // The keyboard counts as open when the gap between the root view's height and the
                // visible frame's bottom is over 200 px. For example, a root of 1920 with a
                // visible bottom of 1100 gives 820, so the list jumps once to its last item; a gap
                // of 0 resets isScroll.
                if (heightDifference > 200) {
                    // An empty list has no last position, so no scroll happens and isScroll stays
                    // true for the next layout pass.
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
        SocketUtil.listener.onWebSocketListener(new OnWebSocketListener() {
            @Override
            public void onMessage(String text) {
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    // Frames that fail to parse as JSON are only logged and never reach handler.
                    if (jsonObject.optInt("action") == 1) {
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = text;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 6.0, both storage-read and camera permission must already be
                // granted, or else both are requested together. Earlier versions open the camera
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(GroupChatActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(GroupChatActivity.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                }else {
                    openCamera();
                }
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the pending image as coming from the gallery before StartImageUrl is asked
                // to pick images.
                MyType = 1;
                StartImageUrl imageUrl = new StartImageUrl(GroupChatActivity.this);
                imageUrl.updataImg(9);
            }
        });
        mEmotionKeyboard.setOnEmotionButtonOnClickListener(new EmotionKeyboard.OnEmotionButtonOnClickListener() {
            @Override
            public boolean onEmotionButtonOnClickListener(View view) {
                // Only the emoji button is handled. If the emoji panel is hidden, it is made
                // visible and false is returned; if it is shown, frame_view is hidden and true is
                // returned. Any other view returns false.
                switch (view.getId()) {
                    case R.id.emoji:
                        if (!emotion.isShown()) {
                            emotion.setVisibility(View.VISIBLE);
                            return false;
                        } else {
                            if (emotion.isShown()) {
                                frame_view.setVisibility(View.GONE);
                                return true;
                            }
                        }

                }
                return false;
            }
        });
    }

    private void openCamera(){
        MyType = 0;
        //创建File对象，用于存储拍照后的图片
        if (!sdcardTempFile.exists()){
            sdcardTempFile.mkdirs();
        }
        File outputImage = new File(sdcardTempFile, "camera.png");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //指定照片保存路径（SD卡），camera.png为一个临时文件，每次拍照后这个图片都会被替换
        Uri uri;
        // 通过FileProvider创建一个content类型的Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", outputImage);
        } else {
            uri = Uri.fromFile(outputImage);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Because EXTRA_OUTPUT is set, the camera app writes the full photo to outputImage instead
        // of returning it in the result intent.
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }
    private void initData() {
    }
}
