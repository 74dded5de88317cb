/*
 * Lists saved accounts, binding each UserInfo's name from getCrypticUserName, its last time and
 * its type icon into a recycled row. The adapter holds the caller's list rather than a copy, so
 * getCount and getView always read its current contents. After removing an entry, the caller must
 * call notifyDataSetChanged, or the list view can ask for a position that no longer exists.
 * Deletion itself happens elsewhere: the row's delete icon hands its clicks to the shared
 * listener.
 */
package com.branefen.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.bean.UserInfo;
import com.branefen.utils.Utils;

import java.util.List;

/**
 * Rows of saved accounts; each item is its UserInfo. The list is shared with the caller, which
 * removes from it and calls notifyDataSetChanged.
 */
public class UserAdapter extends BaseAdapter {
    private Activity activity;
    private List<UserInfo> users;
    private View.OnClickListener deleteListener;

    /**
     * deleteListener gets each row's delete view, whose tag is that row's UserInfo.
     */
    public UserAdapter(Activity activity, List<UserInfo> users, View.OnClickListener deleteListener) {
        this.activity = activity;
        this.users = users;
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views, so every field below is set again on each call and a
        // reused row never shows the previous account.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    Utils.findResID(activity, "gamesdk_user_item", "layout"), parent, false);
        }
        TextView txtName = (TextView) convertView.findViewById(
                Utils.findResID(activity, "gamesdk_user_item_name", "id"));
        TextView txtTime = (TextView) convertView.findViewById(
                Utils.findResID(activity, "gamesdk_user_item_time", "id"));
        ImageView imgType = (ImageView) convertView.findViewById(
                Utils.findResID(activity, "gamesdk_user_item_type", "id"));
        ImageView imgDelete = (ImageView) convertView.findViewById(
                Utils.findResID(activity, "gamesdk_user_item_delete", "id"));
        UserInfo user = users.get(position);
        txtName.setText(user.getCrypticUserName());
        txtTime.setText(user.getLastTime());
        // Selected shows the phone icon, as LoginStatePage does.
        imgType.setSelected(user.getType() == UserInfo.USER_TYPE_PHONE);
        // The tag is rebound on every call, so the listener always gets the account now shown in
        // that row, not the one the view first held.
        imgDelete.setTag(user);
        imgDelete.setOnClickListener(deleteListener);
        return convertView;
    }
}
