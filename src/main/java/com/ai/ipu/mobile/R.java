package com.ai.ipu.mobile;

public final class R {
   private R() {}

   public static final class anim {
      public static final int hyperspace_in = 2130771997;
      public static final int hyperspace_out = 2130771998;
      public static final int pop_bottom_in = 2130771999;
      public static final int pop_bottom_out = 2130772000;
      public static final int popup_push_in = 2130772001;
      public static final int popup_push_out = 2130772002;
      public static final int push_left_in = 2130772003;
      public static final int push_left_out = 2130772004;
      public static final int push_right_in = 2130772005;
      public static final int push_right_out = 2130772006;
      public static final int scale_action = 2130772007;
      public static final int shut_open_in = 2130772009;
      public static final int shut_open_out = 2130772010;

      private anim() {}
   }

   public static final class color {
      public static final int aliceblue = 2131099676;
      public static final int antiquewhite = 2131099679;
      public static final int aqua = 2131099680;
      public static final int aquamarine = 2131099681;
      public static final int azure = 2131099682;
      public static final int beige = 2131099687;
      public static final int bisque = 2131099689;
      public static final int black = 2131099690;
      public static final int blanchedalmond = 2131099691;
      public static final int blue = 2131099692;
      public static final int blueviolet = 2131099693;
      public static final int brown = 2131099702;
      public static final int burlywood = 2131099704;
      public static final int cadetblue = 2131099707;
      public static final int chartreuse = 2131099712;
      public static final int chocolate = 2131099713;
      public static final int coral = 2131099715;
      public static final int cornflowerblue = 2131099716;
      public static final int cornsilk = 2131099717;
      public static final int crimson = 2131099718;
      public static final int cyan = 2131099719;
      public static final int darkblue = 2131099720;
      public static final int darkcyan = 2131099721;
      public static final int darkgoldenrod = 2131099722;
      public static final int darkgray = 2131099723;
      public static final int darkgreen = 2131099724;
      public static final int darkkhaki = 2131099725;
      public static final int darkmagenta = 2131099726;
      public static final int darkolivegreen = 2131099727;
      public static final int darkorange = 2131099728;
      public static final int darkorchid = 2131099729;
      public static final int darkred = 2131099730;
      public static final int darksalmon = 2131099731;
      public static final int darkseagreen = 2131099732;
      public static final int darkslateblue = 2131099733;
      public static final int darkslategray = 2131099734;
      public static final int darkturquoise = 2131099735;
      public static final int darkviolet = 2131099736;
      public static final int deeppink = 2131099737;
      public static final int deepskyblue = 2131099738;
      public static final int dimgray = 2131099756;
      public static final int dodgerblue = 2131099758;
      public static final int firebrick = 2131099765;
      public static final int floralwhite = 2131099766;
      public static final int forestgreen = 2131099769;
      public static final int fuchsia = 2131099772;
      public static final int gainsboro = 2131099773;
      public static final int ghostwhite = 2131099774;
      public static final int gold = 2131099775;
      public static final int goldenrod = 2131099776;
      public static final int grassgreen = 2131099777;
      public static final int gray = 2131099778;
      public static final int gray_8f = 2131099780;
      public static final int gray_cc = 2131099781;
      public static final int green = 2131099782;
      public static final int greenyellow = 2131099783;
      public static final int honeydew = 2131099791;
      public static final int hotpink = 2131099792;
      public static final int indianred = 2131099793;
      public static final int indigo = 2131099794;
      public static final int ivory = 2131099795;
      public static final int khaki = 2131099797;
      public static final int lavender = 2131099798;
      public static final int lavenderblush = 2131099799;
      public static final int lawngreen = 2131099800;
      public static final int lemonchiffon = 2131099801;
      public static final int lightblue = 2131099802;
      public static final int lightcoral = 2131099803;
      public static final int lightcyan = 2131099804;
      public static final int lightgoldenrodyellow = 2131099805;
      public static final int lightgray = 2131099806;
      public static final int lightgreen = 2131099807;
      public static final int lightpink = 2131099808;
      public static final int lightsalmon = 2131099809;
      public static final int lightseagreen = 2131099810;
      public static final int lightskyblue = 2131099811;
      public static final int lightslategray = 2131099812;
      public static final int lightsteelblue = 2131099813;
      public static final int lightyellow = 2131099814;
      public static final int lime = 2131099815;
      public static final int limegreen = 2131099816;
      public static final int linen = 2131099817;
      public static final int maroon = 2131099822;
      public static final int mediumaquamarine = 2131099838;
      public static final int mediumblue = 2131099839;
      public static final int mediumorchid = 2131099840;
      public static final int mediumpurple = 2131099841;
      public static final int mediumseagreen = 2131099842;
      public static final int mediumslateblue = 2131099843;
      public static final int mediumspringgreen = 2131099844;
      public static final int mediumturquoise = 2131099845;
      public static final int mediumvioletred = 2131099846;
      public static final int midnightblue = 2131099847;
      public static final int mintcream = 2131099848;
      public static final int mistyrose = 2131099849;
      public static final int moccasin = 2131099850;
      public static final int navajowhite = 2131099877;
      public static final int navy = 2131099878;
      public static final int oldlace = 2131099881;
      public static final int olive = 2131099882;
      public static final int olivedrab = 2131099883;
      public static final int orange = 2131099884;
      public static final int orangered = 2131099885;
      public static final int orchid = 2131099886;
      public static final int palegoldenrod = 2131099887;
      public static final int palegreen = 2131099888;
      public static final int paleturquoise = 2131099889;
      public static final int palevioletred = 2131099890;
      public static final int papayawhip = 2131099891;
      public static final int peachpuff = 2131099892;
      public static final int peru = 2131099893;
      public static final int pink = 2131099894;
      public static final int plum = 2131099895;
      public static final int powderblue = 2131099897;
      public static final int purple = 2131099906;
      public static final int red = 2131099907;
      public static final int rosybrown = 2131099923;
      public static final int royalblue = 2131099924;
      public static final int saddlebrown = 2131099925;
      public static final int salmon = 2131099926;
      public static final int sandybrown = 2131099927;
      public static final int seagreen = 2131099934;
      public static final int seashell = 2131099937;
      public static final int sienna = 2131099946;
      public static final int silver = 2131099947;
      public static final int skyblue = 2131099948;
      public static final int slateblue = 2131099949;
      public static final int slategray = 2131099950;
      public static final int snow = 2131099951;
      public static final int springgreen = 2131099952;
      public static final int steelblue = 2131099958;
      public static final int tan = 2131099965;
      public static final int teal = 2131099969;
      public static final int thistle = 2131099970;
      public static final int tomato = 2131099975;
      public static final int transparent = 2131099979;
      public static final int turquoise = 2131099980;
      public static final int violet = 2131099987;
      public static final int wheat = 2131099988;
      public static final int white = 2131099989;
      public static final int whitesmoke = 2131099990;
      public static final int yellow = 2131099991;

      private color() {}
   }

   public static final class dimen {
      public static final int icon_text_size = 2131165336;

      private dimen() {}
   }

   public static final class drawable {
      public static final int audio_activity_dialog = 2131230813;
      public static final int browser_back = 2131230827;
      public static final int browser_back_pressed = 2131230828;
      public static final int browser_back_unpressed = 2131230829;
      public static final int browser_forward = 2131230830;
      public static final int browser_forward_pressed = 2131230831;
      public static final int browser_forward_unpressed = 2131230832;
      public static final int browser_homepage = 2131230833;
      public static final int browser_homepage_pressed = 2131230834;
      public static final int browser_homepage_unpressed = 2131230835;
      public static final int button_back = 2131230844;
      public static final int fingerprinticon = 2131230878;
      public static final int keyboard_key = 2131230892;
      public static final int keyboard_normal_bg = 2131230893;
      public static final int keyboard_normal_hl_bg = 2131230894;
      public static final int keyboard_qwerty = 2131230895;
      public static final int keyboard_sym_delete = 2131230896;
      public static final int keyboard_sym_shift = 2131230897;
      public static final int keyboard_sym_space = 2131230898;
      public static final int keyboard_symbols = 2131230899;
      public static final int nfc_bg = 2131230930;
      public static final int record_mic_normal = 2131230959;
      public static final int record_mic_press = 2131230960;
      public static final int screenlock_arrow = 2131230973;
      public static final int screenlock_line = 2131230974;
      public static final int screenlock_line_error = 2131230975;
      public static final int screenlock_line_semicircle = 2131230976;
      public static final int screenlock_line_semicircle_error = 2131230977;
      public static final int screenlock_round_click = 2131230978;
      public static final int screenlock_round_click_error = 2131230979;
      public static final int screenlock_round_original = 2131230980;
      public static final int screenlock_welcome_bg = 2131230981;
      public static final int share_apk_activity_dialog = 2131230986;
      public static final int url_webview_pg = 2131231020;

      private drawable() {}
   }

   public static final class id {
      public static final int btn_close = 2131296351;
      public static final int btn_exit = 2131296353;
      public static final int btn_home = 2131296357;
      public static final int btn_left = 2131296358;
      public static final int btn_refresh = 2131296364;
      public static final int btn_right = 2131296366;
      public static final int btn_url_back = 2131296369;
      public static final int btn_url_more = 2131296370;
      public static final int btn_visit = 2131296371;
      public static final int close_popup = 2131296401;
      public static final int close_popup_tv = 2131296402;
      public static final int copylink_popup = 2131296411;
      public static final int copylink_popup_tv = 2131296412;
      public static final int deviceListView = 2131296433;
      public static final int deviceNameTV = 2131296434;
      public static final int et_url = 2131296471;
      public static final int exit = 2131296472;
      public static final int forget_btn = 2131296489;
      public static final int keyboard_view = 2131296531;
      public static final int layout = 2131296535;
      public static final int ll_btn = 2131296547;
      public static final int lock_view = 2131296550;
      public static final int macAddressTV = 2131296554;
      public static final int micButton = 2131296566;
      public static final int notify = 2131296586;
      public static final int recordLabel = 2131296619;
      public static final int refresh_popup = 2131296629;
      public static final int refresh_popup_tv = 2131296630;
      public static final int reset_btn = 2131296631;
      public static final int search = 2131296662;
      public static final int search_popup = 2131296678;
      public static final int search_popup_tv = 2131296679;
      public static final int share = 2131296691;
      public static final int share_popup = 2131296692;
      public static final int share_popup_tv = 2131296693;
      public static final int topbar_url = 2131296772;
      public static final int tv_url_title = 2131296817;
      public static final int url_webload_bar = 2131296835;
      public static final int web = 2131296852;

      private id() {}
   }

   public static final class layout {
      public static final int activity_ipuurl = 2131492894;
      public static final int audio_recorder = 2131492906;
      public static final int browser = 2131492909;
      public static final int keyboard = 2131492948;
      public static final int nfcard = 2131492959;
      public static final int popup_more = 2131492966;
      public static final int screenlock_login_layout2 = 2131492973;
      public static final int screenlock_reset_lock_layout = 2131492974;
      public static final int share_apk_activity = 2131492981;
      public static final int share_apk_device_list_item = 2131492982;

      private layout() {}
   }

   public static final class raw {
      public static final int beep = 2131623936;

      private raw() {}
   }

   public static final class string {
      public static final int app_name = 2131689503;
      public static final int exit = 2131689543;
      public static final int home = 2131689568;
      public static final int imgContentDesc = 2131689570;
      public static final int left = 2131689576;
      public static final int pressTip = 2131689629;
      public static final int recording = 2131689638;
      public static final int right = 2131689644;
      public static final int sa_confirm_share = 2131689649;
      public static final int sa_exit = 2131689650;
      public static final int sa_mac_address = 2131689651;
      public static final int sa_search = 2131689652;
      public static final int sa_searching = 2131689653;
      public static final int sa_share = 2131689654;
      public static final int sa_tip = 2131689655;
      public static final int tips = 2131689678;
      public static final int visit = 2131689693;

      private string() {}
   }

   public static final class style {
      public static final int AppBaseTheme = 2131755014;
      public static final int AppTheme = 2131755015;
      public static final int AudioDialogTheme = 2131755016;
      public static final int CustomDialogTheme = 2131755209;
      public static final int Popup_more = 2131755226;
      public static final int Popup_share = 2131755227;
      public static final int ShareApkDialogTheme = 2131755245;
      public static final int SlidingMenuTheme = 2131755246;

      private style() {}
   }
}
