/*
 * Notification, with no arguments, that a logout has finished clearing local state.
 */
package com.branefen.callback;

public interface LogoutCallBack {
    /**
     * Called once the default account and the token are cleared.
     */
    public void callback();
}
