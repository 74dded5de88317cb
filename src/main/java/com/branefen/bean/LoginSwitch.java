/*
 * Parses the "login" object of a JSON response into five switches, one per login option key, each
 * holding icon, status, message and real-name flags. A sub-object that is absent leaves its switch
 * at default values, so the switch is never null.
 */
package com.branefen.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSwitch{
    public static LoginSwitch fromJson(String json) {
        LoginSwitch obj = null;
        try {
            // getJSONObject throws when the body or its "login" object is missing. The catch then
            // resets obj, so the caller gets null and never a partly filled object.
            JSONObject jsonObj = new JSONObject(json).getJSONObject("login");
            obj = new LoginSwitch();
            // optJSONObject returns null for an absent key, and the Swtch constructor then keeps 0
            // for the int fields and "" for msg.
            obj.weixinSwtch = new Swtch(jsonObj.optJSONObject("weixin"));
            obj.guestSwtch = new Swtch(jsonObj.optJSONObject("guestuser"));
            obj.userLoginSwtch = new Swtch(jsonObj.optJSONObject("userlogin"));
            obj.userRegSwtch = new Swtch(jsonObj.optJSONObject("userreg"));
            obj.userForgetSwtch = new Swtch(jsonObj.optJSONObject("userforget"));
        } catch (JSONException e) {
            obj = null;
            e.printStackTrace();
        }
        return obj;
    }
    public Swtch weixinSwtch;
    public Swtch guestSwtch;
    public Swtch userLoginSwtch;
    public Swtch userRegSwtch;
    public Swtch userForgetSwtch;
    public static class Swtch{
        public int isshowicon;
        public int status;
        public String msg = "";
        public int forcerealname;

        public Swtch() {

        }
        public Swtch(JSONObject json) throws JSONException {
            if (json != null) {
                this.isshowicon = json.optInt("isshowicon");
                this.status = json.optInt("status");
                this.msg = json.optString("msg");
                this.forcerealname = json.optInt("forcerealname");
            }
        }

    }
}
