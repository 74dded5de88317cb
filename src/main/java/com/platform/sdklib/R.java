package com.platform.sdklib;

public final class R {
    public static final class xml{
        public static int bt_file_paths=0x7f090000;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f080000;
        public static int BaseUnityTheme=0x7f080001;
        public static int UnityThemeSelector=0x7f080002;
        public static int UnityThemeSelector_Translucent=0x7f080003;
        public static int _dialog_style=0x7f080004;
        public static int gamesdk_lodding_progress_style=0x7f080005;
        public static int AppTheme = 0x7f080006;
        public static int gamesdk_dialog_activity_style=0x7f080007;
        public static int gamesdk_dialog_style=0x7f080008;
    }

    public static final class mipmap {
        public static int app_icon = 0x7f060000;
        public static int app_icon_round = 0x7f060001;
        public static int ic_launcher_background = 0x7F060002;
        public static int ic_launcher_foreground = 0x7F060003;
    }

    public static final class string {
        public static int app_name = 0x7f070000;
        public static int game_view_content_description = 0x7f070001;
        public static int gamesdk_accept = 0x7f070002;
        public static int gamesdk_refuse = 0x7f070004;
        public static int gamesdk_terms_of_service = 0x7f070005;
        public static int gamesdk_please_waiting = 0x7f070003;
        public static int op_open_notification_tip_title = 0x7f070009;
        public static int op_open_notification_tip_content = 0x7f070007;
        public static int op_open_notification_tip_cancel = 0x7f070006;
        public static int op_open_notification_tip_sure = 0x7f070008;
    }

    public static final class layout {
        public static int clipimageselect = 0x7f050000;//裁剪图片文件选择界面
        public static int crop_image_layout = 0x7f050001;//裁剪文件界面
        public static int gamesdk_loadding = 0x7f050002;
        public static int activity_main = 0x7f050006;
        public static int systemweb = 0x7f050004;
        public static int permission_dialog_alert =0x7f050003;
        public static int user_agreement = 0x7f050005;
        public static int gamesdk_web = 0x7f050020;
        public static int gamesdk_bind = 0x7f050007;
        public static int gamesdk_bind_phone = 0x7f050008;
        public static int gamesdk_country_code = 0x7f050009;
        public static int gamesdk_country_code_item = 0x7f05000a;
        public static int gamesdk_dialog_alert = 0x7f05000b;
        public static int gamesdk_dialog_alert_bind = 0x7f05000c;
        public static int gamesdk_dialog_alert_deleteuser = 0x7f05000d;
        public static int gamesdk_dialog_alert_guestisbind = 0x7f05000e;
        public static int gamesdk_dialog_alert_guestisset = 0x7f05000f;
        public static int gamesdk_forget_password = 0x7f050010;
        public static int gamesdk_graphic_code = 0x7f050011;
        public static int gamesdk_guest_login = 0x7f050012;
        public static int gamesdk_login_state = 0x7f050013;
        public static int gamesdk_login_success = 0x7f050014;
        public static int gamesdk_main = 0x7f050015;
        public static int gamesdk_phonepwd_login = 0x7f050016;
        public static int gamesdk_phonereg = 0x7f050017;
        public static int gamesdk_setting_password = 0x7f050018;
        public static int gamesdk_template = 0x7f050019;
        public static int gamesdk_toast_style = 0x7f05001a;
        public static int gamesdk_user_agreements = 0x7f05001b;
        public static int gamesdk_user_item = 0x7f05001c;
        public static int gamesdk_user_list = 0x7f05001d;
        public static int gamesdk_user_login = 0x7f05001e;
        public static int gamesdk_userregister = 0x7f05001f;
        public static int pay_main = 0x7f050021;
    }

    public static final class id {
        public static int unitySurfaceView = 0x7f040014;
        public static int album = 0x7f040000;//选择相册
        public static int capture = 0x7f040003;//拍摄图片
        public static int cancleBtn = 0x7f040002;
        public static int okBtn = 0x7f040010;
        public static int clipImageLayout = 0x7f040004;//裁剪图片布局
        public static int shieldevent = 0x7f040012;
        public static int relative = 0x7f040011;
        public static int layout = 0x7f04000f;
        public static int system_webview = 0x7f040013;
        public static int webborderImageView = 0x7f040015;
        // 自定义webview界面的关闭按钮
        public static int btwebview_video_full=0x7f040001;
        public static int webview_close_imageview=0x7f040016;

        public static int gamesdk_alert_title =0x7f040021;
        public static int gamesdk_alert_content_container=0x7f04000b;
        public static int gamesdk_alert_negative=0x7f04000d;
        public static int gamesdk_alert_guestbindphone=0x7f04001e;
        public static int gamesdk_alert_first_text=0x7f04000c;
        public static int gamesdk_alert_second_text=0x7f04000e;
        public static int gamesdk_alert_set_username=0x7f040020;
        public static int gamesdk_alert_positive=0x7f04001f;
        public static int gamesdk_alert_close=0x7f04001d;

        public static int gamesdk_agreement_webview=0x7f040009;
        public static int gamesdk_agreementdialog=0x7f04000a;
        public static int gamesdk_agreement_accept=0x7f040006;
        public static int gamesdk_agreement_dialogview=0x7f040007;
        public static int gamesdk_agreement_refuse=0x7f040008;

        public static int fram_root_view=0x7f040005;

        public static int button0=0x7f040017;
        public static int button1=0x7f040018;

        public static int gamesdk_webview_navigation_bar=0x7f04007f;
        public static int gamesdk_footerbar_goback=0x7f040031;
        public static int gamesdk_footerbar_go_forward=0x7f040030;
        public static int gamesdk_footerbar_refresh=0x7f040032;
        public static int gamesdk_footerbar_close=0x7f04002f;
        public static int gamesdk_webview=0x7f04007e;
        public static int button3 = 0x7f040019;
        public static int button4 = 0x7f04001a;
        public static int button5 = 0x7f04001b;
        public static int button6 = 0x7f04001c;

        public static int gamesdk_layout_container=0x7f04003a;
        public static int gamesdk_user_agree_accept=0x7f040078;
        public static int gamesdk_user_agreements_webview=0x7f04007b;
        public static int gamesdk_user_agree_refuse=0x7f04007a;
        public static int gamesdk_user_agree_confirm=0x7f040079;
        public static int gamesdk_loading=0x7f04003d;
        public static int gamesdk_loading_progress=0x7f04003e;

        public static int gamesdk_login_phone=0x7f040045;
        public static int gamesdk_login_username=0x7f040050;
        public static int gamesdk_relogin=0x7f04006c;
        public static int gamesdk_login_usereg=0x7f04004f;
        public static int gamesdk_login_tab_phone=0x7f040048;
        public static int gamesdk_login_phone_password=0x7f040046;
        public static int gamesdk_login_tab_username=0x7f040049;
        public static int gamesdk_login=0x7f04003f;
        public static int gamesdk_login_with_pwd=0x7f040055;
        public static int gamesdk_login_phone_vcode=0x7f040047;
        public static int gamesdk_state_unfold=0x7f040072;
        public static int gamesdk_login_getcode=0x7f040041;
        public static int gamesdk_login_user_password=0x7f04004e;
        public static int gamesdk_login_useguest=0x7f04004c;
        public static int gamesdk_login_with_phone=0x7f040054;
        public static int gamesdk_login_usewx=0x7f040053;
        public static int gamesdk_login_userswtch_gap=0x7f040052;
        public static int gamesdk_login_userswtch=0x7f040051;
        public static int gamesdk_login_user=0x7f04004d;
        public static int gamesdk_login_img_qq=0x7f040043;
        public static int gamesdk_login_img_wx=0x7f040044;
        public static int gamesdk_login_img_fb=0x7f040042;
        public static int gamesdk_login_text2=0x7f04004b;
        public static int gamesdk_login_text1=0x7f04004a;
        public static int gamesdk_login_code_tip=0x7f040040;

        public static int gamesdk_code_ok=0x7f040027;
        public static int gamesdk_edt_code=0x7f04002e;
        public static int gamesdk_img_code=0x7f040036;

        public static int gamesdk_item_country=0x7f040038;
        public static int gamesdk_item_code=0x7f040037;

        public static int gamesdk_country_code_list=0x7f040028;
        public static int gamesdk_country_code_txt=0x7f04002a;
        public static int gamesdk_country_code_select=0x7f040029;

        public static int gamesdk_guest_login=0x7f040033;
        public static int gamesdk_guest_username=0x7f040035;
        public static int gamesdk_bind_entergame=0x7f040023;

        public static int gamesdk_select_username=0x7f040070;
        public static int gamesdk_guest_password=0x7f040034;

        public static int gamesdk_bind_user=0x7f040026;
        public static int gamesdk_bind_phone=0x7f040024;
        public static int gamesdk_bind_toggle=0x7f040025;
        public static int gamesdk_bind_btn=0x7f040022;

        public static int gamesdk_dialog_bind_phone=0x7f04002c;
        public static int gamesdk_delete_phone=0x7f04002b;

        public static int gamesdk_dialog_loading=0x7f04002d;

        public static int gamesdk_phonereg=0x7f04005a;
        public static int gamesdk_phonereg_person_name=0x7f04005d;
        public static int gamesdk_phonereg_person_code=0x7f04005c;
        public static int gamesdk_linearlayout_person_name=0x7f04003c;
        public static int gamesdk_linearlayout_person_code=0x7f04003b;
        public static int gamesdk_phonereg_password=0x7f04005b;
        public static int gamesdk_phonereg_showpwd=0x7f04005f;
        public static int gamesdk_phonereg_repassword=0x7f04005e;

        public static int gamesdk_toast_text=0x7f040076;

        public static int gamesdk_reg_username=0x7f040069;
        public static int gamesdk_reg_userprivacy=0x7f04006a;
        public static int gamesdk_reg_children=0x7f040060;
        public static int gamesdk_reg_password=0x7f040061;
        public static int gamesdk_reg_showpassword=0x7f040065;
        public static int gamesdk_reg_repwd=0x7f040064;
        public static int gamesdk_reg_showrepassword=0x7f040066;
        public static int gamesdk_reg_person_name=0x7f040063;
        public static int gamesdk_reg_person_code=0x7f040062;
        public static int gamesdk_reg_useragreecheck=0x7f040068;
        public static int gamesdk_reg_useragree=0x7f040067;
        public static int gamesdk_register=0x7f04006b;

        public static int gamesdk_user_list=0x7f04007c;
        public static int gamesdk_user_type_icon=0x7f04007d;
        public static int gamesdk_last_login=0x7f040039;

        public static int gamesdk_loginsuccess_welcome=0x7f040057;
        public static int gamesdk_loginsuccess_username=0x7f040056;

        public static int gamesdk_template_close=0x7f040073;
        public static int gamesdk_template_prev=0x7f040075;
        public static int gamesdk_template_headline=0x7f040074;

        public static int gamesdk_resetpwd_phone=0x7f04006e;
        public static int gamesdk_resetpwd_email=0x7f04006d;
        public static int gamesdk_resetpwd_service=0x7f04006f;

        public static int gamesdk_password=0x7f040058;
        public static int gamesdk_password2=0x7f040059;
        public static int gamesdk_use_password=0x7f040077;

        public static int gamesdk_skip_setpwd=0x7f040071;

        /*****充值界面start*****/
        public static int pay_amont=0x7f040080;
        public static int pay_gamename=0x7f040083;
        public static int pay_close=0x7f040082;
        public static int pay_weixin=0x7f040084;
        public static int pay_zhifubao=0x7f040086;
        public static int pay_chongzhika=0x7f040081;
        /*****充值界面end*****/

        public static int pay_weixin_board=0x7f040085;
    }

    public static final class drawable {
        public static int border4 = 0x7f030000;
        public static int close_button = 0x7f030001;
        public static int diamonds = 0x7f030002;
        public static int ic_launcher = 0x7f03000d;
        public static int nav_back_normal = 0x7f03000e;
        public static int nav_back_pressing = 0x7f03000f;
        public static int selector_cilpimage = 0x7f030010;
        public static int selector_nav_back = 0x7f030011;
        public static int gamesdk_btn_disabled = 0x7f030003;
        public static int gamesdk_btn_n = 0x7f030004;
        public static int gamesdk_btn_p = 0x7f030005;
        public static int gamesdk_shape_delete_button = 0x7f03000b;
        public static int gamesdk_lodding_background=0x7f030006;
        public static int gamesdk_lodding_progress=0x7f030007;
        public static int gamesdk_lodding_progress_icon=0x7f030008;
        public static int gamesdk_selector_btn=0x7f030009;
        public static int gamesdk_shape_title_background=0x7f03000c;
        public static int gamesdk_shape_background=0x7f03000a;

        public static int gamesdk_selector_footbar_goback=0x7f030034;
        public static int gamesdk_selector_footbar_goforward=0x7f030035;
        public static int gamesdk_selector_footbar_refresh=0x7f030036;
        public static int gamesdk_selector_footbar_close=0x7f030033;
        public static int gamesdk_footbar_goback_n=0x7f03001a;
        public static int gamesdk_footbar_goback_p=0x7f03001b;
        public static int gamesdk_footbar_goforward_n=0x7f03001c;
        public static int gamesdk_footbar_goforward_p=0x7f03001d;
        public static int gamesdk_footbar_refresh_n=0x7f03001e;
        public static int gamesdk_footbar_refresh_p=0x7f03001f;
        public static int gamesdk_footbar_close_n=0x7f030018;
        public static int gamesdk_footbar_close_p=0x7f030019;

        public static int gamesdk_shape_border_line=0x7f03003d;
        public static int gamesdk_shape_dash_line=0x7f03003e;

        public static int gamesdk_selector_item_border=0x7f030037;
        public static int gamesdk_shape_gradient=0x7f030040;//渐变图
        public static int gamesdk_shape_gradient_head=0x7f030041;//渐变标头图
        public static int gamesdk_selector_tab_background=0x7f030039;// 标签背景
        public static int gamesdk_selector_tab_textcolor=0x7f03003a;
        public static int gamesdk_shape_tab_line=0x7f030043;

        public static int gamesdk_shape_succeed_background=0x7f030042;
        public static int gamesdk_selector_pwdvisible=0x7f030038;// 密码显示
        public static int gamesdk_selector_check=0x7f030032;//勾选
        public static int gamesdk_check_checked=0x7f030013;
        public static int gamesdk_check_unchecked=0x7f030014;

        public static int gamesdk_selector_user_type_icon=0x7f03003c;//用户类型图片
        public static int gamesdk_selector_toggle=0x7f03003b;
        public static int gamesdk_toggle_selected=0x7f030045;
        public static int gamesdk_toggle_unselected=0x7f030046;
        public static int gamesdk_shape_disabled_background=0x7f03003f;

        public static int gamesdk_shape_toast=0x7f030044;

        public static int gamesdk_arrow=0x7f030012;//之前的账号
        public static int gamesdk_refresh=0x7f03002f;//刷新
        public static int gamesdk_lock=0x7f030024;//锁
        public static int gamesdk_close=0x7f030015;
        public static int gamesdk_delete=0x7f030017;//删除
        public static int gamesdk_loading=0x7f030023;//loading
        public static int gamesdk_phone=0x7f03002b;//电话
        public static int gamesdk_safe=0x7f030030;
        public static int gamesdk_prev=0x7f03002c;//回退
        public static int gamesdk_forget_phone=0x7f030021;
        public static int gamesdk_forget_email=0x7f030020;
        public static int gamesdk_forget_service=0x7f030022;

        public static int gamesdk_login_reg=0x7f030026;// 注册
        public static int gamesdk_login_guest=0x7f030025;// 游客
        public static int gamesdk_login_wx=0x7f030028;
        public static int gamesdk_login_user=0x7f030027;

        public static int gamesdk_logo=0x7f030029;

        public static int gamesdk_pwd_invisible=0x7f03002d;
        public static int gamesdk_pwd_visible=0x7f03002e;

        public static int gamesdk_user=0x7f030047;
        public static int gamesdk_selector_button=0x7f030031;
        public static int gamesdk_code=0x7f030016;
        public static int gamesdk_vcode=0x7f030048;

        /*****充值界面 start*****/
        public static int pay_by_szf_selector=0x7f030051;
        public static int pay_by_wx_selector=0x7f030052;
        public static int pay_by_zfb_selector=0x7f030053;

        public static int icon_chongzhika_press=0x7f03004a;
        public static int icon_zhifubao_press=0x7f030050;
        public static int icon_weixin_press=0x7f03004e;


        public static int icon_chongzhika=0x7f030049;
        public static int icon_zhifubao=0x7f03004f;
        public static int icon_weixin=0x7f03004d;

        public static int gamesdk_pay_close=0x7f03002a; //充值界面关闭按钮
                /*****充值界面 end*****/

        public static int icon_name =0x7f03004c;
        public static int icon_idnumber =0x7f03004b;

    }

    public static final class dimen {
        public static int activity_horizontal_margin = 0x7f020001;
        public static int activity_vertical_margin = 0x7f020002;
        public static int gamesdk_padding_left_right=0x7f020000;
        public static int gamesdk_size_btn_height=0x7f020003;
        public static int gamesdk_size_edit_height=0x7f020004;
        public static int gamesdk_size_edit_paddingleft=0x7f020005;
        public static int gamesdk_size_padding=0x7f020006;

        public static int gamesdk_size_text_btn=0x7f020007;
        public static int gamesdk_size_text_edit=0x7f020008;
        public static int gamesdk_size_text_edit_small=0x7f020009;

        public static int gamesdk_size_text_normal=0x7f02000a;
        public static int gamesdk_size_text_normal_bigger=0x7f02000b;
        public static int gamesdk_size_text_small=0x7f02000c;
        public static int gamesdk_size_text_title=0x7f02000d;

    }

    public static final class color {
        public static int clipimage_gray = 0x7f010000;
        public static int clipimage_white = 0x7f010001;
        public static int gamesdk_grey = 0x7f010002;
        public static int gamesdk_transparent = 0x7f010003;

        public static int gamesdk_color_background_gray_dark=0x7f010004;
        public static int gamesdk_color_background_grey=0x7f010005;
        public static int gamesdk_color_background_white=0x7f010006;
        public static int gamesdk_color_border_line=0x7f010007;
        public static int gamesdk_color_btn_disabled=0x7f010008;
        public static int gamesdk_color_bule=0x7f010009;

        public static int gamesdk_color_edit_hint=0x7f01000c;
        public static int gamesdk_color_text_black=0x7f01000d;

        public static int gamesdk_color_text_edit=0x7f01000e;
        public static int gamesdk_color_text_gray=0x7f01000f;
        public static int gamesdk_color_text_light=0x7f010010;

        public static int gamesdk_color_text_white=0x7f010011;

        public static int gamesdk_color_charge_price_color=0x7f01000b;
        public static int gamesdk_color_charge_info_text=0x7f01000a;
    }

    public static final class anim{
        // gamesdk使用的动画。渐现view动画
        public static int gamesdk_welcome_in=0x7f0a0000;
        public static int gamesdk_welcome_out=0x7f0a0001;
    }

    public static final class raw{
        public static int countrycode=0x7f0b0000;
    }
}
