/*
 * Holds one payment package as six Strings (id, value, currency, amount, unit and icon), each with
 * a getter and a setter. Every field starts as null and stays null until it is set, so readers
 * must allow for missing values.
 */
package com.selrifen.v5.model;

/**
 * One payment package of the server's payment config (JsonUtil.parsePackages).
 */
public class PackagesModel {
    private String packageId;
    private String value;
    private String currency;
    /**
     * amount is a String, like the amount argument of NetworkOperator.createBillCode.
     */
    private String amount;
    private String unit;
    private String icon;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
