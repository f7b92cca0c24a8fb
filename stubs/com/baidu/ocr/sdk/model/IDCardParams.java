package com.baidu.ocr.sdk.model;

import java.io.File;

/** Stand-in for Baidu OCR's IDCardParams, written from this app's callers; unread, as recognition always refuses (no licence). */
public class IDCardParams {

    public void setImageFile(File imageFile) {
    }

    public void setIdCardSide(String idCardSide) {
    }

    public void setDetectDirection(boolean detectDirection) {
    }

    public void setImageQuality(int imageQuality) {
    }
}
