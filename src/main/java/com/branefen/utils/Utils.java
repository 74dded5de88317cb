/*
 * Static helpers used across the SDK: resource lookup by name, default-preferences access, request
 * signing and URL building over HttpParams, and formatting and checks for phone numbers, dates,
 * names and ID numbers. getSign and jointUrl both walk HttpParams in the same order, so a sign
 * matches the order the pairs are sent in.
 */
package com.branefen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.branefen.http.HttpParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class Utils {

    public static boolean isEmptyOrNull(String str) {
        // A blank string such as " " is not empty here; only null and length 0 count.
        return str == null || str.length() == 0;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resource id by name and type ("layout", "id", "style"...) in the app's package, 0 if absent.
     */
    public static int findResID(Context context, String name, String type) {
        // getIdentifier searches by name at run time, so a renamed or stripped resource yields 0
        // rather than a compile error.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Both getSp overloads and both saveSp overloads use the app's default preferences file.
     */
    public static String getSp(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static boolean getSp(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void saveSp(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // commit blocks until the write is done, so a value saved here can be read back at once.
        editor.commit();
    }

    public static void saveSp(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Lowercase hex MD5 (UTF-8) of "k1=v1&...&kn=vn" + appKey, over the params in insertion
     * order with raw values.
     */
    public static String getSign(HttpParams params, String appKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes before every pair but the first, so none trails before the key;
            // for example, a=1 and b=2 with key K sign the text a=1&b=2K.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(appKey);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0..255, so %02x always gives
                // exactly two digits; for example, byte -1 becomes ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * url?k1=v1&k2=v2..., values URL-encoded (UTF-8).
     */
    public static String jointUrl(String url, HttpParams params) {
        StringBuilder sb = new StringBuilder(url);
        // If url already has a query, the first pair joins it with &, so ...?x=1 plus a=b gives
        // ...?x=1&a=b.
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Only values are encoded; keys go in as given. URLEncoder writes a space as +.
                sb.append(sep).append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * Masks the middle of a phone number, e.g. 13812345678 -> 138*****678. Numbers shorter than
     * 7 characters are returned as they are.
     */
    public static String disposePhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // Keeps the first three and last three characters, and the mask is always five stars, so
        // 1234567 becomes 123*****567 and the length can change.
        return phone.substring(0, 3) + "*****" + phone.substring(phone.length() - 3);
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getDateStr() {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Now as yyyy-MM-dd HH:mm:ss, which sorts by time as text.
     */
    public static String getNowTimeForStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * The part of the URL after its last '/'.
     */
    public static String getImgNameFromUrl(String url) {
        // With no '/', lastIndexOf gives -1 and the whole url is returned; a url ending in '/'
        // gives an empty string.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * 2 to 20 Chinese characters, "·" allowed between them.
     */
    public static boolean matchPersonName(String name) {
        // The first and last characters must be Chinese, with up to 18 characters between them, so
        // the length runs from 2 to 20. A leading or trailing · fails the match.
        return name != null && Pattern.matches("[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·]{0,18}[\\u4e00-\\u9fa5]", name);
    }

    /**
     * Mainland ID number: 15 digits, or 17 digits then a digit or X.
     */
    public static boolean matchPersonId(String id) {
        // Only the shape is checked; the digits and the final check character are not verified,
        // and both X and x pass.
        return id != null && Pattern.matches("\\d{15}|\\d{17}[\\dXx]", id);
    }
}
