/*
 * Single callback through which SDK initialisation reports its result code and message.
 */
package com.branefen.callback;

public interface InitCallBack {
    /**
     * code 0 when init is done; msg is empty unless the login switch fell back to its defaults.
     */
    public void callback(int code, String msg);
}
