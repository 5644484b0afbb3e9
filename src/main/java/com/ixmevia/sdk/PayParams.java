/*
 * Mutable bean holding the order details the game fills in through setters. Only productId can be
 * read back through a getter. toString returns the JSON that AppUtils.wrapToJson builds from this
 * object, so that string is how the full set of fields leaves the class.
 */
package com.ixmevia.sdk;

import com.ixmevia.sdk.utils.AppUtils;

/**
 * What the game pays for; SodaPlatform sends all of it to the Soda server with the order.
 */
public class PayParams {
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * price, buyNum, coinNum and roleLevel are ints, so any left unset stay 0, while unset String
     * fields stay null.
     */
    private int price;
    private int buyNum;
    private int coinNum;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String vip;
    private String payNotifyUrl;
    private String orderID;
    private String extension;

    /**
     * This is the only getter; every other field leaves this class only through toString.
     */
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        return AppUtils.wrapToJson(this).toString();
    }
}
