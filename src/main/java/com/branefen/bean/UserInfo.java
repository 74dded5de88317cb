/*
 * Serializable account record, carried in login callbacks and rebuilt from the stored-account
 * table. Apart from plain accessors, it derives a display name. setUserName computes
 * crypticUserName from the type and country code as they stand at that moment, so both must be set
 * before the name. Setting them later does not refresh the derived value.
 */
package com.branefen.bean;

import com.branefen.utils.Utils;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps instances serialized by one build readable by another, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 8432220774683427905L;
    /**
     * 手机号
     */
    public static final int USER_TYPE_PHONE = 0;
    /**
     * 试玩
     */
    public static final int USER_TYPE_GUEST = 1;
    /**
     * 微信
     */
    public static final int USER_TYPE_WX = 2;
    /**
     * 普通
     */
    public static final int USER_TYPE_GENERAL = 3;

    private String userName;
    private String countryCode;
    private int defaultLogin;
    private String token;
    private String cookie;
    private String lastTime;
    private int isBind;
    private int type;
    private String crypticUserName;
    /**
     * Stored as a string and starts as "0" until setProtocolStatus replaces it.
     */
    private String protocolStatus = "0";
    public int getDefaultLogin() {
        return defaultLogin;
    }

    public void setDefaultLogin(int defaultLogin) {
        this.defaultLogin = defaultLogin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        setCrypticUserName();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getCrypticUserName() {
        return crypticUserName;
    }

    private void setCrypticUserName() {
        // Example: type 0 with code "86" passes the name through Utils.disposePhone. Type 0 with
        // code "1", or a type 1 guest, keeps the plain name. A fresh object has type 0 but a null
        // country code, so it also keeps the plain name.
        if (this.type == USER_TYPE_PHONE && "86".equals(this.countryCode)) {
            this.crypticUserName = Utils.disposePhone(this.userName);
        } else {
            this.crypticUserName = this.userName;
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Does not recompute crypticUserName. Call it before setUserName.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getIsBind() {
        return isBind;
    }

    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }

    /**
     * Like setType, this leaves crypticUserName unchanged until the next setUserName.
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public void setProtocolStatus(String protocolStatus) {
        this.protocolStatus = protocolStatus;
    }

    public String getProtocolStatus() {
        return protocolStatus;
    }
}
