package com.fendenia.homm;

public final class R {
  public static final class attr {
  }
  public static final class color {
    public static final int colorAccent=0x7f080000;
    public static final int colorPrimary=0x7f080001;
    public static final int colorPrimaryDark=0x7f080002;
    public static final int float_menu_item_color=0x7f080005;
    public static final int title_bar_bg_band_color=0x7f080003;
    public static final int title_bar_bg_color=0x7f080004;
  }
  public static final class dimen {
    public static final int activity_horizontal_margin=0x7f050000;
    public static final int activity_vertical_margin=0x7f050001;
    public static final int dialog_corners=0x7f050002;
    public static final int fab_margin=0x7f050003;
  }
  public static final class drawable {
    public static final int auto_login=0x7f020000;
    public static final int auto_login_progress=0x7f020001;
    public static final int auto_login_progress1=0x7f020002;
    public static final int auto_login_progress_selector=0x7f020003;
    public static final int bottom=0x7f020004;
    public static final int color_cursor=0x7f020005;
    public static final int color_divider=0x7f020006;
    public static final int dialog_bg=0x7f020007;
    public static final int dialog_button_band_bg=0x7f020008;
    public static final int dialog_button_bg=0x7f020009;
    public static final int dialog_button_submit_bg=0x7f02000a;
    public static final int dialog_edit_bg=0x7f02000b;
    public static final int dialog_top_bg=0x7f02000c;
    public static final int float_item_bg=0x7f02000d;
    public static final int float_menu_bg=0x7f02000e;
    public static final int float_menu_item_bg=0x7f02000f;
    public static final int ic_launcher=0x7f020010;
    public static final int icon=0x7f020011;
    public static final int my_progress_drawable=0x7f020012;
    public static final int rectangle_shape=0x7f020013;
    public static final int top=0x7f020014;
    public static final int waiting_bg=0x7f020015;
  }
  public static final class id {
    public static final int account=0x7f090014;
    public static final int account_=0x7f090035;
    public static final int account_name=0x7f090036;
    public static final int account_pwd=0x7f090027;
    public static final int account_username=0x7f090026;
    public static final int band_phone=0x7f090006;
    public static final int band_phone_number=0x7f090007;
    public static final int captureScreen=0x7f090001;
    public static final int captureView=0x7f090002;
    public static final int cgmm=0x7f09003b;
    public static final int delete=0x7f09003d;
    public static final int fanhui=0x7f09002f;
    public static final int fg=0x7f09000c;
    public static final int findpwd=0x7f09001c;
    public static final int float_iv=0x7f09000f;
    public static final int float_menu_left_iv=0x7f090011;
    public static final int float_menu_main_ll=0x7f090010;
    public static final int float_menu_right_iv=0x7f090012;
    public static final int forget_password=0x7f090016;
    public static final int get_ver_code=0x7f090009;
    public static final int guanbi=0x7f090030;
    public static final int guideImage=0x7f09002d;
    public static final int imageView=0x7f090020;
    public static final int imageView2=0x7f090022;
    public static final int message=0x7f090031;
    public static final int other_account_login=0x7f090005;
    public static final int pay_name=0x7f09001f;
    public static final int pay_price=0x7f09001e;
    public static final int payzm=0x7f090024;
    public static final int phone=0x7f090039;
    public static final int phone_=0x7f090037;
    public static final int phone_num=0x7f09002b;
    public static final int phone_submit=0x7f090004;
    public static final int phone_t=0x7f090038;
    public static final int qiehzh=0x7f09003a;
    public static final int quick_phone_submit=0x7f09002a;
    public static final int register_account=0x7f09001d;
    public static final int register_account_submit=0x7f09000e;
    public static final int short_msm_login=0x7f090018;
    public static final int show_webview=0x7f090015;
    public static final int smrz=0x7f090033;
    public static final int textView=0x7f090000;
    public static final int textView1=0x7f090017;
    public static final int tipInfoText=0x7f090032;
    public static final int title_layout=0x7f09002e;
    public static final int tv=0x7f090019;
    public static final int txk=0x7f090034;
    public static final int uid=0x7f09003c;
    public static final int unbound_phone=0x7f090013;
    public static final int user_login=0x7f09002c;
    public static final int user_name=0x7f090028;
    public static final int user_password=0x7f09000a;
    public static final int user_password_again=0x7f09000b;
    public static final int user_phone=0x7f090008;
    public static final int user_phone_pwd=0x7f090029;
    public static final int user_pwd=0x7f09000d;
    public static final int userid=0x7f09003e;
    public static final int ver_code=0x7f090003;
    public static final int wait_bar=0x7f09003f;
    public static final int wait_tv=0x7f090040;
    public static final int wxgou=0x7f090021;
    public static final int yanzheng=0x7f090025;
    public static final int youfenge=0x7f09001b;
    public static final int zfbgou=0x7f090023;
    public static final int zuofenge=0x7f09001a;
  }
  public static final class layout {
    public static final int activity_main_sdk=0x7f040000;
    public static final int auto_login_layout=0x7f040001;
    public static final int band_phone_layout=0x7f040002;
    public static final int change_password_layout=0x7f040003;
    public static final int check_identity_layout=0x7f040004;
    public static final int every_week_gift_layout=0x7f040005;
    public static final int float_layout=0x7f040006;
    public static final int float_menu_layout=0x7f040007;
    public static final int forget_password_layout=0x7f040008;
    public static final int h5_show_laylout=0x7f040009;
    public static final int input_login_layout=0x7f04000a;
    public static final int login_layout=0x7f04000b;
    public static final int pay_select=0x7f04000c;
    public static final int phone_register_layout=0x7f04000d;
    public static final int real_name_layout=0x7f04000e;
    public static final int register_layout=0x7f04000f;
    public static final int register_quick_confirm_layout=0x7f040010;
    public static final int register_quick_layout=0x7f040011;
    public static final int setpwd_layout=0x7f040012;
    public static final int smsm_login_layout=0x7f040013;
    public static final int splash_layout=0x7f040014;
    public static final int title_bar=0x7f040015;
    public static final int toast_layout=0x7f040016;
    public static final int user_center_layout=0x7f040017;
    public static final int user_record_item_layout=0x7f040018;
    public static final int useritem=0x7f040019;
    public static final int wait_dialog=0x7f04001a;
  }
  public static final class mipmap {
    public static final int buxianshi=0x7f030000;
    public static final int cha=0x7f030001;
    public static final int dian=0x7f030002;
    public static final int dx=0x7f030003;
    public static final int erweima=0x7f030004;
    public static final int fanhui=0x7f030005;
    public static final int fh=0x7f030006;
    public static final int float_btn_hide_icon=0x7f030007;
    public static final int float_btn_left_hide_icon=0x7f030008;
    public static final int float_btn_right_hide_icon=0x7f030009;
    public static final int float_btn_show_icon=0x7f03000a;
    public static final int ggmm=0x7f03000b;
    public static final int gou=0x7f03000c;
    public static final int guanbi=0x7f03000d;
    public static final int img_mmcz=0x7f03000e;
    public static final int menu_help_icon=0x7f03000f;
    public static final int mm=0x7f030010;
    public static final int mzlb=0x7f030011;
    public static final int qhzh=0x7f030012;
    public static final int qianwang=0x7f030013;
    public static final int ren=0x7f030014;
    public static final int shiming=0x7f030015;
    public static final int shiming1=0x7f030016;
    public static final int shouji=0x7f030017;
    public static final int sjh=0x7f030018;
    public static final int suo=0x7f030019;
    public static final int touxiang=0x7f03001a;
    public static final int weixing=0x7f03001b;
    public static final int wx=0x7f03001c;
    public static final int wz_fg=0x7f03001d;
    public static final int wz_fzms=0x7f03001e;
    public static final int wz_sf=0x7f03001f;
    public static final int wz_xm=0x7f030020;
    public static final int xiala=0x7f030021;
    public static final int xianshi=0x7f030022;
    public static final int yanzhengma=0x7f030023;
    public static final int yl=0x7f030024;
    public static final int zfb=0x7f030025;
    public static final int zh=0x7f030026;
    public static final int zhifubao=0x7f030027;
  }
  public static final class string {
    public static final int app_name=0x7f060000;
    public static final int weibangding=0x7f060001;
  }
  public static final class style {
    public static final int AppBaseTheme=0x7f070000;
    public static final int dialog_style=0x7f070001;
    public static final int float_item_style=0x7f070002;
  }
}
