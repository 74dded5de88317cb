/*
 * Parses the agreement response. It first requires an error number at the top level, then reads
 * status, version and the agreement and privacy strings from the nested "data" object. Only the
 * child-privacy value has a setter.
 */
package com.branefen.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAgreement{
    int status;
    String agreeUrl;
    String userAgree;
    String userPrivacy;
    String agreeVersion;
    String userChildPrivacy;

    public String getUserChildPrivacy() {
        return userChildPrivacy;
    }

    public void setUserChildPrivacy(String userChildPrivacy) {
        this.userChildPrivacy = userChildPrivacy;
    }

    public int getStatus() {
        return status;
    }

    public String getAgreeUrl() {
        return agreeUrl;
    }

    public String getUserAgree() {
        return userAgree;
    }

    public String getUserPrivacy(){
        return userPrivacy;
    }
    public String getAgreeVersion() {
        return agreeVersion;
    }

    public static UserAgreement fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);

        // throws if the response carries no error number
        obj.getInt("errornu");
        JSONObject data = obj.getJSONObject("data");
        UserAgreement ua = new UserAgreement();
        // Each key read with getInt or getString here is required, and a missing one throws
        // JSONException to the caller. The errornu value is never compared, so a nonzero one still
        // parses.
        ua.status = data.getInt("status");

        ua.agreeVersion = data.getString("version");
        ua.agreeUrl = data.getString("agreeUrl");
        ua.userAgree = data.getString("userAgree");
        ua.userPrivacy = data.getString("userPrivacy");
        // Optional: a missing child-privacy key yields "" rather than an exception.
        ua.userChildPrivacy = data.optString("userChildPrivacy");
        return ua;
    }
}
