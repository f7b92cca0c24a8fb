package com.baidu.ocr.sdk.exception;

/** Stand-in for Baidu OCR's OCRError, written from this app's callers: the failure reason. */
public class OCRError extends Exception {

    public OCRError(String message) {
        super(message);
    }
}
