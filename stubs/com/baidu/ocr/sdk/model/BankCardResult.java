package com.baidu.ocr.sdk.model;

/** Stand-in for Baidu OCR's BankCardResult, written from this app's callers; never produced here (no licence). */
public class BankCardResult {

    public String getBankCardNumber() {
        return null;
    }

    public String getBankName() {
        return null;
    }
}
