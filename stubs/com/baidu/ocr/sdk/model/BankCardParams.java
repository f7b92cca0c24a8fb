package com.baidu.ocr.sdk.model;

import java.io.File;

/** Stand-in for Baidu OCR's BankCardParams, written from this app's callers; unread, as recognition always refuses (no licence). */
public class BankCardParams {

    public void setImageFile(File imageFile) {
    }
}
