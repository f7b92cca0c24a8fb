package com.baidu.ocr.sdk.model;

/** Stand-in for Baidu OCR's AccessToken, written from this app's callers; never issued here (no licence). */
public class AccessToken {
}
