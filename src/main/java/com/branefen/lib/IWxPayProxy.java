/*
 * Callback contract that reports a WeChat payment result as an int.
 */
package com.branefen.lib;

public interface IWxPayProxy {

    void wxPayCallBack(int result);

}
