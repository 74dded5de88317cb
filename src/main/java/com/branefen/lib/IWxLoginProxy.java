/*
 * Callback contract that receives a WeChat login code as a string.
 */
package com.branefen.lib;

public interface IWxLoginProxy {

    void loginWxtoServer(String code);
}
