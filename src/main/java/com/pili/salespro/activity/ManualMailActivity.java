/*
 * Reads the phone book and lets the user pick one entry; it also serves as the contact helper for
 * MailActivity. askContacts and contactsGranted split the permission flow between the first check
 * and the dialog's callback, and both lead to initData. readContacts turns the contacts into
 * sorted {contactName, contactPhone} objects, used by the adapters and for upload. A tap returns
 * result 1 with the picked name and phone.
 */
package com.pili.salespro.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.pili.salespro.R;
import com.pili.salespro.adapter.ManualMailAdapter;
import com.pili.salespro.bean.Mail;
import com.pili.salespro.custom.CharacterParser;
import com.pili.salespro.custom.PinyinComparator;
import com.pili.salespro.custom.Util;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks one phone contact. Result code 1 carries "name" and "phone".
 */
public class ManualMailActivity extends LcsActivity {

    /**
     * Request code shared with MailActivity, which routes its permission callback through
     * contactsGranted; that method matches on this value.
     */
    public static final int REQUEST_CONTACTS_PERMISSION = 102;
    private RecyclerView recycler;
    private ManualMailAdapter adapter;
    private List<JSONObject> datas = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("通讯录");
        recycler = (RecyclerView) findViewById(R.id.recycler);
        setStatusBar(true, true);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ManualMailAdapter(this, datas);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new ManualMailAdapter.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> datas, int position) {
                Intent intent = new Intent();
                intent.putExtra("name", datas.get(position).optString("contactName"));
                intent.putExtra("phone", datas.get(position).optString("contactPhone"));
                setResult(1, intent);
                finish();
            }
        });
        if (askContacts(this)) {
            initData();
        }
    }

    private void initData() {
        // Replaces the field with a fresh list and hands that same list to the adapter, so both
        // refer to one list.
        datas = readContacts(this);
        adapter.setManualMailAdapter(datas);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (contactsGranted(this, requestCode, grantResults)) {
            initData();
        }
    }

    /**
     * True when READ_CONTACTS is granted; otherwise asks for it and returns false.
     */
    static boolean askContacts(LcsActivity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The dialog's answer goes to the activity's own onRequestPermissionsResult, not back to
        // this method.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS_PERMISSION);
        return false;
    }

    /**
     * True only for this request code with a first result of granted. An empty grantResults, which
     * Android delivers when the request is interrupted, counts as denied and shows the toast.
     * Other request codes return false without a toast.
     */
    static boolean contactsGranted(Context context, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CONTACTS_PERMISSION) {
            return false;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        Toast.makeText(context, "请开启通讯录权限", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * The device contacts as {contactName, contactPhone}, sorted by the pinyin initial with "#"
     * last, as the letter-header adapters expect. Contacts without a name are left out.
     */
    static List<JSONObject> readContacts(Context context) {
        List<Mail> mails = new ArrayList<>();
        CharacterParser characterParser = CharacterParser.getInstance();
        // Phone.CONTENT_URI yields one row per phone number, so a contact with two numbers appears
        // twice. Columns 0 and 1 follow the projection order.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String phone = cursor.getString(1);
                // Skips rows that have no usable name or no number at all.
                if (name == null || name.trim().equals("") || phone == null) {
                    continue;
                }
                name = name.trim();
                // The initial comes only from the first character of the trimmed name; when
                // Util.isWell rejects it, the row goes into the "#" group.
                String first = characterParser.getFirst(name.charAt(0) + "");
                // Spaces and dashes are stripped, so "12 34-56" is stored as "123456".
                mails.add(new Mail(name, phone.replace(" ", "").replace("-", ""), Util.isWell(first) ? first : "#"));
            }
            cursor.close();
        }
        // Sorting is done on the Mail objects before conversion, so the returned list keeps that
        // order.
        Collections.sort(mails, new PinyinComparator());
        List<JSONObject> list = new ArrayList<>();
        // An exception while building the objects stops the loop and returns the entries built so
        // far.
        try {
            for (Mail mail : mails) {
                JSONObject object = new JSONObject();
                object.put("contactName", mail.getName());
                object.put("contactPhone", mail.getPhone());
                list.add(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
