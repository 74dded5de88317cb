/*
 * Builds a blocking progress dialog once in the constructor, from a layout and style looked up by
 * name; showLoading and closeLoading only toggle it.
 */
package com.branefen.pages;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.branefen.utils.Utils;

/**
 * A spinner dialog over the game while the SDK initialises.
 */
public class LoadingPage {
    private Dialog dialog;

    public LoadingPage(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(
                Utils.findResID(activity, "gamesdk_loadding", "layout"), null);
        dialog = new Dialog(activity, Utils.findResID(activity, "gamesdk_lodding_progress_style", "style"));
        dialog.setContentView(view);
        // The back key and outside taps cannot dismiss it, so only closeLoading ends it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void showLoading() {
        dialog.show();
    }

    public void closeLoading() {
        // The isShowing check makes closeLoading harmless when called twice or before showLoading.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
