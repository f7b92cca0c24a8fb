/*
 * Holds one record as plain fields: an id, an image location kept as a base path and an image url,
 * a name, text values for amount, cycle and interest rate, integer unit codes, a commission flag
 * and a checked flag. Each getter and setter reads or writes its field directly, with no checks or
 * conversion, so values come back exactly as they were set.
 */
package com.pili.salespro.bean;

public class CollectBean {
    private int id;
    /**
     * Kept apart from imgUrl; nothing here joins the two, so any caller that needs a full location
     * must combine them itself.
     */
    private String basePath;
    private String imgUrl;
    private String name;
    private String amount;
    private String cycle;
    private int periodicUnit;
    private int interestUnit;
    private String interestRate;
    private int commissionFlag;

    /**
     * Selection state kept beside the record values. It is read through getIsCheck and written
     * through setCheck, so its accessor names do not match the pattern the other fields follow.
     */
    private boolean isCheck;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBasePath() {
        return basePath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getCycle() {
        return cycle;
    }

    public int getPeriodicUnit() {
        return periodicUnit;
    }

    public int getInterestUnit() {
        return interestUnit;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public int getCommissionFlag() {
        return commissionFlag;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public void setPeriodicUnit(int periodicUnit) {
        this.periodicUnit = periodicUnit;
    }

    public void setInterestUnit(int interestUnit) {
        this.interestUnit = interestUnit;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public void setCommissionFlag(int commissionFlag) {
        this.commissionFlag = commissionFlag;
    }

    public boolean getIsCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
