/*
 * Holds one contact's name and phone number with a pinyin string that the caller supplies. The
 * constructor sets all three, and each setter replaces one value without deriving or recomputing
 * the others.
 */
package com.pili.salespro.bean;

public class Mail {
    private String name;
    private String phone;
    //姓名转拼音
    private String pinyin;

    public Mail(String name, String phone, String pinyin) {
        this.name = name;
        this.phone = phone;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
