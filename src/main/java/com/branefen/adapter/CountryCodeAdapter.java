/*
 * Turns a JSON array of country and code objects into list rows. The constructor copies each
 * object into a CountryCodePair once. getView then binds a pair's name and calling code into a row
 * inflated from a layout looked up by name. Later changes to the JSONArray never show, because the
 * pairs were copied.
 */
package com.branefen.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branefen.bean.CountryCodePair;
import com.branefen.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of {"country", "code"} objects; each item is a CountryCodePair. A null array lists nothing.
 */
public class CountryCodeAdapter extends BaseAdapter {
    private Activity activity;
    private List<CountryCodePair> pairs = new ArrayList<CountryCodePair>();

    public CountryCodeAdapter(Activity activity, JSONArray jsonArray) {
        this.activity = activity;
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for entries that are not objects, and those entries are
                // skipped, so positions count only the kept pairs. A missing key becomes an empty
                // string through optString rather than null.
                JSONObject obj = jsonArray.optJSONObject(i);
                if (obj != null) {
                    pairs.add(new CountryCodePair(obj.optString("country"), obj.optString("code")));
                }
            }
        }
    }

    @Override
    public int getCount() {
        return pairs.size();
    }

    @Override
    public Object getItem(int position) {
        return pairs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; the pairs list never changes after construction, so ids
        // stay stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: when a convertView is given, it is reused and only its two texts are
        // set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    Utils.findResID(activity, "gamesdk_country_code_item", "layout"), parent, false);
        }
        TextView txtName = (TextView) convertView.findViewById(
                Utils.findResID(activity, "gamesdk_country_name", "id"));
        TextView txtCode = (TextView) convertView.findViewById(
                Utils.findResID(activity, "gamesdk_country_code", "id"));
        CountryCodePair pair = pairs.get(position);
        txtName.setText(pair.getCountry());
        txtCode.setText(pair.getCode());
        return convertView;
    }
}
