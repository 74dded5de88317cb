/*
 * Describes one HTTP request as a method code, GET or POST, and a URL, plus a public retry counter
 * that starts at zero.
 */
package com.veltefen.messagesdk.util;

/**
 * 请求信息, 交给 HttpRequestTask
 */
public class RequestInfo {
    public static final int GET = 1;
    public static final int POST = 2;

    private int method;
    private String url;
    /**
     * 失败后的重试次数
     */
    public int retryTimes = 0;

    public RequestInfo(int method, String url) {
        this.method = method;
        this.url = url;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }
}
