/*
 * Callback contract that reports an Alipay payment result as an int.
 */
package com.branefen.lib;

public interface IAliPayProxy {

    void onAlipay(int payResult);


}
