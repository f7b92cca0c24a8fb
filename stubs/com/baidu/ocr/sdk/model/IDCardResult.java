package com.baidu.ocr.sdk.model;

/** Stand-in for Baidu OCR's IDCardResult, written from this app's callers; never produced here (no licence). */
public class IDCardResult {

    public String getName() {
        return null;
    }

    public String getIdNumber() {
        return null;
    }
}
