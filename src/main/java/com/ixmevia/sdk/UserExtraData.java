/*
 * Mutable holder of role data that the game fills in and hands to the user plugin through
 * SodaPlatform.submitExtraData. toString gives every declared field as JSON through
 * AppUtils.wrapToJson.
 */
package com.ixmevia.sdk;

import com.ixmevia.sdk.utils.AppUtils;

/**
 * Role data the game submits; dataType tells what happened (the GMO plugin: 0 or 2 role entered or
 * created, 1 level up).
 */
public class UserExtraData {
    private int dataType;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private int serverID;
    private String serverName;
    /**
     * moneyNum, roleCreateTime and vip have setters only and are read out only through toString.
     */
    private int moneyNum;
    private long roleCreateTime;
    private String vip;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    @Override
    public String toString() {
        // Reflection reads every declared field, including those without getters. Null strings
        // such as an unset vip are left out, and unset numbers show as 0.
        return AppUtils.wrapToJson(this).toString();
    }
}
