/*
 * Receives a login result code (0 success, -1 failure, -2 cancel), together with a message and the
 * user record.
 */
package com.branefen.callback;

import com.branefen.bean.UserInfo;

public interface LoginCallBack {
    /**
     * 授权成功
     */
    public static final int CALLBACK_SUCCESS = 0;
    /**
     * 授权失败
     */
    public static final int CALLBACK_FAIL = -1;
    /**
     * 取消
     */
    public static final int CALLBACK_CANCEL = -2;

    public void callback(int type, String msg, UserInfo userInfo);

}
