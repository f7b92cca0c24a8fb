package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

/**
 * Stand-in for Baidu OCR (com.baidu.ocr.sdk.OCR), written from this app's callers. The real
 * service is licensed and this app has no licence: initAccessToken always refuses, and so does
 * every recognition, each through the listener's onError on the main thread.
 */
public class OCR {

    private static OCR sInstance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized OCR getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OCR();
        }
        return sInstance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        refuse(listener);
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        refuse(listener);
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
        refuse(listener);
    }

    private void refuse(final OnResultListener<?> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new OCRError("OCR licence missing: no access token"));
            }
        });
    }
}
