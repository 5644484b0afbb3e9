/*
 * Holds one purchase's package name, product id, purchase time and purchase state. It has setters
 * only, so it is filled field by field before it is handed on.
 */
package com.selrifen.v5.model;

/**
 * A confirmed purchase handed to the game through GMOSDKCallback.onPaymentSuccess.
 */
public class GMOPaymentResult {
    private String packageName;
    private String productId;
    private long purchaseTime;
    private int purchaseState;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }
}
