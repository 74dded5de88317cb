/*
 * Runs the username registration screen of a login flow. It enables the register button only while
 * the typed input passes length and agreement checks, and it sends a registration request with
 * RSA-encrypted passwords. onCreate must run before any handler, because initView fills every view
 * field they use and onCreate creates the encrypter that register needs. When the server answers
 * with code 1, a GraphicCodePage is opened with this page as its previous page, and the code that
 * comes back is passed to register. On success the fields are cleared and a UserInfo goes out
 * through forward with RESULTCODE_USER_REGISTER.
 */
package com.branefen.pages;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.babaltime.rsaencrypt.RSAEncrypt;
import com.branefen.bean.Ret;
import com.branefen.bean.UserInfo;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;

public class UserRegisterPage extends LoginBasePage {

    private EditText edtUserName,edtPwd,edtRePwd,edtPersonName,edtPersonCode;
    private Button btnRegister,showPwd,showRePwd;
    private LinearLayout llPersonName, llPersonCode;
    private View userAgreeCheck;
    private boolean isShowPwd = false,isShowRePwd = false;//标记是否显示密码

    private TextView txtUseragree,txtUserprivacy,txtChildren;

    /**
     * Stays null until onCreate, so register must not run before onCreate.
     */
    RSAEncrypt rsaEncrypter;

    public UserRegisterPage(Activity activity) {
        super(activity, null);
    }

    public UserRegisterPage(Activity activity, Page prevPage) {
        super(activity, prevPage);
    }

    public UserRegisterPage(Activity activity, Page prevPage, Bundle bundle) {
        super(activity, prevPage, bundle);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Must come before the visibility changes below, because llPersonName and llPersonCode are
        // only assigned inside initView.
        initView("gamesdk_userregister");
        rsaEncrypter = new RSAEncrypt(getContext());
        // The real-name rows are forced visible only when forcerealname is 1, and each null check
        // covers a missing switch config. Otherwise the rows keep their layout visibility.
        if(platform.mSwtch != null && platform.mSwtch.userRegSwtch != null
        && platform.mSwtch.userRegSwtch.forcerealname == 1){
            llPersonName.setVisibility(View.VISIBLE);
            llPersonCode.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView(String resName) {
        super.initView(resName);
        // Each view found here is used with no null check, so every ID must exist in the layout
        // named by resName.
        showPwd = (Button) findViewById("gamesdk_reg_showpassword");
        showPwd.setOnClickListener(this);
        showRePwd = (Button) findViewById("gamesdk_reg_showrepassword");
        showRePwd.setOnClickListener(this);
        edtRePwd = (EditText) findViewById("gamesdk_reg_repwd");
        edtUserName = (EditText) findViewById("gamesdk_reg_username");
        edtPwd = (EditText) findViewById("gamesdk_reg_password");
        llPersonName = (LinearLayout) findViewById("gamesdk_linearlayout_person_name");
        llPersonCode = (LinearLayout) findViewById("gamesdk_linearlayout_person_code");
        edtPersonName = (EditText) findViewById("gamesdk_reg_person_name");
        edtPersonCode = (EditText) findViewById("gamesdk_reg_person_code");

        userAgreeCheck = findViewById("gamesdk_reg_useragreecheck");
        txtUseragree = (TextView) findViewById("gamesdk_reg_useragree");
        txtUserprivacy = (TextView) findViewById("gamesdk_reg_userprivacy");
        txtChildren = (TextView) findViewById("gamesdk_reg_children");

        userAgreeCheck.setOnClickListener(this);
        txtUseragree.setOnClickListener(this);
        // setFlags replaces the whole flag set with underline alone, which is why anti-aliasing is
        // turned back on in the next line.
        txtUseragree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtUseragree.getPaint().setAntiAlias(true);//抗锯齿

        txtUserprivacy.setOnClickListener(this);
        txtUserprivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtUserprivacy.getPaint().setAntiAlias(true);//抗锯齿

        txtChildren.setOnClickListener(this);
        txtChildren.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtChildren.getPaint().setAntiAlias(true);//抗锯齿

        // One watcher is shared by all five fields, and it calls setEnabled on every edit so the
        // button follows the input. The agreement toggle is not text, so onClick calls setEnabled
        // itself.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setEnabled();
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        edtPwd.addTextChangedListener(textWatcher);
        edtUserName.addTextChangedListener(textWatcher);
        edtRePwd.addTextChangedListener(textWatcher);
        edtPersonName.addTextChangedListener(textWatcher);
        edtPersonCode.addTextChangedListener(textWatcher);

        btnRegister = (Button) findViewById("gamesdk_register");
        btnRegister.setOnClickListener(this);
        // Disabled at first because every field is still empty here.
        btnRegister.setEnabled(false);
    }

    /**
     * Enables registration only when the username and password are each 6 to 14 characters, and
     * the retyped password has the same length. The contents are compared only in register. For
     * example, "abcdef" against "abcdeg" enables the button, but register then rejects it. The
     * name must be non-empty and the ID at least 15 characters when their rows are not GONE, and
     * the agreement view must be selected.
     */
    private void setEnabled(){
        final int userNameLength = edtUserName.getText().length();
        final int passWordLength = edtPwd.getText().length();
        final int rePassWordLength = edtRePwd.getText().length();

        final String personName = edtPersonName.getText().toString();
        final String personCode = edtPersonCode.getText().toString();

        boolean valid_personName = true;
        // An INVISIBLE row still counts as required here, since only GONE is excluded, while
        // register validates only VISIBLE rows.
        if(llPersonName.getVisibility() != View.GONE && personName.length() <= 0){
            valid_personName = false;
        }

        boolean valid_personCode = true;
        if(llPersonCode.getVisibility() != View.GONE && personCode.length() < 15){
            valid_personCode = false;
        }

        if(userNameLength>=6 && userNameLength<=14 && passWordLength>=6 && passWordLength<=14 && passWordLength == rePassWordLength
            && valid_personName && valid_personCode && userAgreeCheck.isSelected()){
            btnRegister.setEnabled(true);
        }else{
            btnRegister.setEnabled(false);
        }

        // The show-password toggles appear only while their field holds text.
        if(passWordLength > 0 ){
            showPwd.setVisibility(View.VISIBLE);
        }else{
            showPwd.setVisibility(View.GONE);
        }

        if(rePassWordLength > 0 ){
            showRePwd.setVisibility(View.VISIBLE);
        }else{
            showRePwd.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true for an empty string because the loop never runs. Character.isDigit also accepts
     * digits outside ASCII. For example, "123456" gives true and "abc123" gives false.
     */
    private static boolean isNumeric(String str){
        for(int i = 0; i < str.length(); i++){
            if(!Character.isDigit(str.charAt(i))){
                return false;
            }
        }
        return true;
    }

    /**
     * _code is null on the first attempt from the button. It carries the graphic code on a retry
     * from onForward.
     */
    private void register(String _code){
        final String userName = edtUserName.getText().toString();
        final String passWord = edtPwd.getText().toString();
        final String rePassWord = edtRePwd.getText().toString();

        // An all-digit username is refused before any request is built.
        if(isNumeric(userName)){
            Utils.showToast(activity, "用户名不能是纯数字");
            edtUserName.requestFocus();
            return;
        }

        if(!passWord.equals(rePassWord)){
            Utils.showToast(activity, "两次输入密码不一致");
            edtRePwd.requestFocus();
            return;
        }

        final HttpParams params = new HttpParams();
        params.put("action", "usernamereg");
        params.put("username", userName);
        // Both passwords are encrypted separately, so the retyped value is sent as well.
        params.put("repassword", rsaEncrypter.encrypt(rePassWord));
        params.put("password", rsaEncrypter.encrypt(passWord));
        // A null or empty code is left out of the request.
        if(!Utils.isEmptyOrNull(_code)){
            params.put("code", _code);
        }

        // These checks return before showLoading, so a bad name or ID sends nothing and leaves no
        // loading state open.
        if(llPersonName.getVisibility() == View.VISIBLE){
            String personName = edtPersonName.getText().toString();
            if(!Utils.matchPersonName(personName)){
                Utils.showToast(activity, "真实姓名格式错误");
                edtPersonName.requestFocus();
                return;
            }
            params.put("realname", personName);
        }

        if(llPersonCode.getVisibility() == View.VISIBLE){
            String personCode = edtPersonCode.getText().toString();
            if(!Utils.matchPersonId(personCode)){
                Utils.showToast(activity, "身份证号格式错误");
                edtPersonCode.requestFocus();
                return;
            }

            params.put("idcard", personCode);
        }

        // closeLoading runs on every response. Only transport code 0 is parsed, and other codes
        // show no message.
        showLoading();
        HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL+Urls.sdkLogin, generateParams(params), new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                closeLoading();
                if(code == 0){
                    Ret ret = Ret.getRet(response);
                    if(ret.getErrornu() == 0){
                        Bundle bundle = new Bundle();
                        UserInfo user = new UserInfo();
                        user.setType(UserInfo.USER_TYPE_GENERAL);
                        user.setUserName(userName);
                        user.setCookie(ret.getCookie());
                        user.setToken(ret.getToken());
                        // is_bind must be integer text, otherwise Integer.parseInt throws
                        // NumberFormatException.
                        user.setIsBind(Integer.parseInt(ret.getIs_bind()));
                        bundle.putSerializable("defaultUser",user);
                        // The fields are cleared before forwarding, so the typed password does not
                        // stay on screen.
                        cleanEdt();
                        forward(RESULTCODE_USER_REGISTER, bundle);
                    }else if (ret.getCode() == 1){//图形验证码
                        // A non-null _code means this was already a retry with a graphic code, so
                        // the error is shown instead of opening another GraphicCodePage.
                        if(_code != null){
                            Utils.showToast(getContext(), ret.getErrordesc());
                        }else{
                            Page page = new GraphicCodePage(activity,UserRegisterPage.this);
                            page.start();
                        }
                    }else{
                        Utils.showToast(getContext(), ret.getErrordesc());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // This branch does not return, but none of the later comparisons match showPwd, so nothing
        // else runs.
        if(view == showPwd){
            int length = edtPwd.getText().length();
            if(isShowPwd){
                edtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Puts the cursor back at the end of the text after the input type changes.
                edtPwd.setSelection(length);
            }else{
                edtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                edtPwd.setSelection(length);
            }
            // The button's selected state is set to the new visibility before the flag flips. In
            // the next line isShowPwd becomes that same value.
            showPwd.setSelected(!isShowPwd);
            isShowPwd = !isShowPwd;
        }

        if(view == showRePwd){
            int length = edtRePwd.getText().length();
            if(isShowRePwd){
                edtRePwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                edtRePwd.setSelection(length);
            }else{
                edtRePwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                edtRePwd.setSelection(length);
            }
            showRePwd.setSelected(!isShowRePwd);
            isShowRePwd = !isShowRePwd;
            return;
        }

        if(btnRegister == view){
            register(null);
            return;
        }

        // Toggles the agreement and re-checks the button, because this state is not text and the
        // watcher never sees it.
        if(view == userAgreeCheck){
            userAgreeCheck.setSelected(!userAgreeCheck.isSelected());
            setEnabled();
            return;
        }

        // All three links open UserAgreePage with the same bundle shape, differing only in the
        // agreement URL taken from platform. isConfirm is true and agreeVersion is empty.
        if(view == txtUseragree){
            final Bundle bundle = new Bundle();
            bundle.putSerializable("user", null);
            bundle.putString("agreeUrl", platform.getUserAgreement().getUserAgree());
            bundle.putString("agreeVersion", "");
            bundle.putBoolean("isConfirm", true);
            Page page = new UserAgreePage(activity,this ,bundle);
            page.start();
            return;
        }

        if(view == txtUserprivacy){
            final Bundle bundle = new Bundle();
            bundle.putSerializable("user", null);
            bundle.putString("agreeUrl", platform.getUserAgreement().getUserPrivacy());
            bundle.putString("agreeVersion", "");
            bundle.putBoolean("isConfirm", true);
            Page page = new UserAgreePage(activity,this ,bundle);
            page.start();
            return;
        }

        if(view == txtChildren){
            final Bundle bundle = new Bundle();
            bundle.putSerializable("user", null);
            bundle.putString("agreeUrl", platform.getUserAgreement().getUserChildPrivacy());
            bundle.putString("agreeVersion", "");
            bundle.putBoolean("isConfirm", true);
            Page page = new UserAgreePage(activity,this ,bundle);
            page.start();
            return;
        }

    }

    @Override
    public void onForward(int requestCode, Bundle bundle) {
        super.onForward(requestCode, bundle);
        // REQUESTCODE_GRAPHIC_CODE returns a "code" string, and registration is resent with it.
        if(requestCode == REQUESTCODE_GRAPHIC_CODE){
            String code = bundle.getString("code");
            register(code);
        }
    }

    @Override
    public void forward() {
        cleanEdt();
        super.forward();
    }

    /**
     * Each null check lets this run before initView has assigned the fields.
     */
    private void cleanEdt(){
        if(edtRePwd != null){
            edtRePwd.setText("");
        }

        if(edtUserName != null){
            edtUserName.setText("");
        }

        if(edtPwd != null){
            edtPwd.setText("");
        }

        if(edtPersonName != null){
            edtPersonName.setText("");
        }

        if(edtPersonCode != null){
            edtPersonCode.setText("");
        }
    }

    @Override
    protected void onClose() {
        super.onClose();
        cleanEdt();
    }

    @Override
    protected int getContentHeight() {
        // In portrait the content wraps. In landscape it is fixed at getScaleHeight of the screen
        // height, for example 1080 × 0.8 = 864 pixels.
        return screenHeight > screenWidth ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (screenHeight * getScaleHeight());
    }

    @Override
    protected float getScaleHeight() {
        return 0.8f;
    }
}
