/*
 * Serializable data bean for one payment request, carried in an Intent extra and filled by
 * setters. It does no checks of its own.
 */
package com.branefen.pay;

import java.io.Serializable;

/**
 * A payment request, passed to PlatformActivity as a Serializable extra.
 */
public class PayOrder implements Serializable {
    /**
     * Declaring the id stops it from being computed from the class shape, so sender and receiver
     * agree as long as both use this class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Stored as a float, so a decimal amount such as 0.1 is held as its nearest float value.
     */
    private float amount;
    private String paytype;
    private String payTitle;
    private String payDesc;
    private String uid;
    private String uname;
    private String serverId;
    private String ext;
    /**
     * 1 支付宝, 2 微信, 3 充值卡; set by PayMainPage when a method is picked.
     */
    private int type;

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getPayTitle() {
        return payTitle;
    }

    public void setPayTitle(String payTitle) {
        this.payTitle = payTitle;
    }

    /**
     * payDesc and uname have setters only; nothing in this class reads them back.
     */
    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
