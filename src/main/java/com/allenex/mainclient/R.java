package com.allenex.mainclient;

public final class R {
    public static final class anim {
        public static final int item_anim = 2130968576;
    }

    public static final class attr {
        public static final int backgroundImage = 2130771973;

        public static final int btn_leftText = 2130771968;

        public static final int btn_rightText = 2130771969;

        public static final int cid = 2130771977;

        public static final int left_drawable = 2130771971;

        public static final int right_drawable = 2130771972;

        public static final int src = 2130771974;

        public static final int src_p = 2130771975;

        public static final int text = 2130771976;

        public static final int tv_title = 2130771970;
    }

    public static final class bool {
        public static final int ga_autoActivityTracking = 2131230720;

        public static final int ga_reportUncaughtExceptions = 2131230721;
    }

    public static final class color {
        public static final int areaschildren = 2131296259;

        public static final int areaschildrenselected = 2131296260;

        public static final int areaslist = 2131296258;

        public static final int backgroundcolor_selected_title_cource = 2131296270;

        public static final int backgroundcolor_unselected_title_cource = 2131296271;

        public static final int backgroundgreen = 2131296264;

        public static final int backgroundwhite = 2131296261;

        public static final int bg_localcource_load_press = 2131296276;

        public static final int bg_localcource_load_state = 2131296278;

        public static final int bg_localcource_load_unpress = 2131296277;

        public static final int allenex_orange = 2131296256;

        public static final int allenex_red = 2131296257;

        public static final int helpbackground = 2131296280;

        public static final int helpwordbig = 2131296282;

        public static final int helpwordsmall = 2131296283;

        public static final int listtop = 2131296263;

        public static final int localcource_textcolor_red = 2131296279;

        public static final int mediacontroller_bg = 2131296281;

        public static final int mycourse_group_selected_bg = 2131296275;

        public static final int mycourse_group_unselected_bg = 2131296274;

        public static final int navbackground = 2131296265;

        public static final int notifyfontsize = 2131296266;

        public static final int progressgreen = 2131296262;

        public static final int qaa = 2131296268;

        public static final int qaq = 2131296269;

        public static final int textcolor_selected_title_item = 2131296272;

        public static final int textcolor_unselected_title_item = 2131296273;

        public static final int welcomebackgorund = 2131296267;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361792;

        public static final int activity_vertical_margin = 2131361793;

        public static final int qafontsize = 2131361794;

        public static final int qamarginbelow = 2131361795;

        public static final int qamarginleft = 2131361796;

        public static final int qamarginright = 2131361797;

        public static final int textmarginleft = 2131361798;

        public static final int textmarginright = 2131361799;

        public static final int tvmargintop = 2131361800;

        public static final int tvmargintopbig = 2131361801;
    }

    public static final class drawable {
        public static final int area_item_jia = 2130837504;

        public static final int area_item_jian = 2130837505;

        public static final int arraw = 2130837506;

        public static final int arraw_down = 2130837507;

        public static final int basicsetting_jiantou = 2130837508;

        public static final int bdkc = 2130837509;

        public static final int bdkc_p = 2130837510;

        public static final int bg_basicsetting_bt = 2130837511;

        public static final int bg_basicsetting_bt1 = 2130837512;

        public static final int bg_basicsetting_item = 2130837513;

        public static final int bg_edit = 2130837514;

        public static final int bg_edtext = 2130837515;

        public static final int bg_feedback = 2130837516;

        public static final int bg_feedback_edit = 2130837517;

        public static final int bg_feedback_submit = 2130837518;

        public static final int bg_feedback_submit1 = 2130837519;

        public static final int bg_imediate_register = 2130837520;

        public static final int bg_imediate_register1 = 2130837521;

        public static final int bg_listening_bt = 2130837522;

        public static final int bg_listening_cource = 2130837523;

        public static final int bg_listening_login = 2130837524;

        public static final int bg_listening_login_press = 2130837525;

        public static final int bg_listening_login_selecter = 2130837526;

        public static final int bg_listening_login_unpress = 2130837527;

        public static final int bg_listening_register = 2130837528;

        public static final int bg_listening_register_press = 2130837529;

        public static final int bg_listening_register_selecter = 2130837530;

        public static final int bg_listening_register_un_press = 2130837531;

        public static final int bg_listening_return_selecter = 2130837532;

        public static final int bg_listening_selected_bt = 2130837533;

        public static final int bg_loaded = 2130837534;

        public static final int bg_loaded_bt = 2130837535;

        public static final int bg_loaded_cancel = 2130837536;

        public static final int bg_loaded_press = 2130837537;

        public static final int bg_loading = 2130837538;

        public static final int bg_loading_press = 2130837539;

        public static final int bg_login = 2130837540;

        public static final int bg_login_bt = 2130837541;

        public static final int bg_login_bt1 = 2130837542;

        public static final int bg_login_iner = 2130837543;

        public static final int bg_login_iner1 = 2130837544;

        public static final int bg_regiser = 2130837545;

        public static final int bg_regiser1 = 2130837546;

        public static final int bg_register_iner_layout = 2130837547;

        public static final int bg_register_layout = 2130837548;

        public static final int bg_register_success_bt = 2130837549;

        public static final int bg_return_listning = 2130837550;

        public static final int bg_return_listning1 = 2130837551;

        public static final int bg_selectedall = 2130837552;

        public static final int bg_send_matchcode = 2130837553;

        public static final int bg_send_matchcode1 = 2130837554;

        public static final int bg_send_matchcode2 = 2130837555;

        public static final int bg_send_matchcode3 = 2130837556;

        public static final int bg_switch = 2130837557;

        public static final int bg_switchoff = 2130837558;

        public static final int border_textview = 2130837559;

        public static final int btn_back = 2130837560;

        public static final int btn_bdkc_n = 2130837561;

        public static final int btn_bdkc_p_n = 2130837562;

        public static final int btn_clear_selected = 2130837563;

        public static final int btn_default = 2130837564;

        public static final int btn_default_p = 2130837565;

        public static final int btn_default_selected = 2130837566;

        public static final int btn_exit_selected = 2130837567;

        public static final int btn_hidden = 2130837568;

        public static final int btn_last = 2130837569;

        public static final int btn_last_unenable = 2130837570;

        public static final int btn_listen_selected = 2130837571;

        public static final int btn_login_selected = 2130837572;

        public static final int btn_loginnow_selected = 2130837573;

        public static final int btn_next = 2130837574;

        public static final int btn_next_unenable = 2130837575;

        public static final int btn_pause = 2130837576;

        public static final int btn_play = 2130837577;

        public static final int btn_playback = 2130837578;

        public static final int btn_register_selected = 2130837579;

        public static final int btn_registernow_selected = 2130837580;

        public static final int btn_resend_selected = 2130837581;

        public static final int btn_send_selected = 2130837582;

        public static final int btn_setting = 2130837583;

        public static final int btn_setting_p = 2130837584;

        public static final int btn_showctlrview = 2130837585;

        public static final int btn_sound = 2130837586;

        public static final int btn_sound_clear = 2130837587;

        public static final int btn_submit_selected = 2130837588;

        public static final int btn_switch = 2130837589;

        public static final int btn_sz = 2130837590;

        public static final int btn_wdkc_n = 2130837591;

        public static final int btn_wdkc_p_n = 2130837592;

        public static final int check_selection = 2130837593;

        public static final int checkbox = 2130837594;

        public static final int checkbox_tick = 2130837595;

        public static final int clear = 2130837596;

        public static final int clear1 = 2130837597;

        public static final int controler_seekbar_1 = 2130837598;

        public static final int controler_seekbar_2 = 2130837599;

        public static final int controler_tumb = 2130837600;

        public static final int controller_seekbar = 2130837601;

        public static final int controller_seekbar_thumb = 2130837602;

        public static final int controller_sound_seekbar = 2130837603;

        public static final int controller_sound_seekbar_thumb = 2130837604;

        public static final int delete = 2130837605;

        public static final int divider = 2130837606;

        public static final int edit = 2130837607;

        public static final int free = 2130837608;

        public static final int gray = 2130837609;

        public static final int help = 2130837610;

        public static final int help1 = 2130837611;

        public static final int help2 = 2130837612;

        public static final int help3 = 2130837613;

        public static final int help4 = 2130837614;

        public static final int help5 = 2130837615;

        public static final int helppic = 2130837616;

        public static final int hide = 2130837617;

        public static final int ic_empty = 2130837618;

        public static final int ic_error = 2130837619;

        public static final int ic_launcher = 2130837620;

        public static final int ic_stub = 2130837621;

        public static final int line_listening_bt = 2130837622;

        public static final int listening_default = 2130837623;

        public static final int listening_default_iv = 2130837624;

        public static final int listening_divide_line = 2130837625;

        public static final int listening_return_mycource = 2130837626;

        public static final int listening_return_myource_selected = 2130837627;

        public static final int load_jiantou = 2130837628;

        public static final int load_jiantou_press = 2130837629;

        public static final int loaded = 2130837630;

        public static final int loading = 2130837631;

        public static final int locacource_note_iv2 = 2130837632;

        public static final int localcource_notice_jiantou = 2130837633;

        public static final int loginnow = 2130837634;

        public static final int loginnow1 = 2130837635;

        public static final int mediacontroller_bg = 2130837636;

        public static final int mediacontroller_pause01 = 2130837637;

        public static final int mediacontroller_pause02 = 2130837638;

        public static final int mediacontroller_pause_button = 2130837639;

        public static final int mediacontroller_play01 = 2130837640;

        public static final int mediacontroller_play02 = 2130837641;

        public static final int mediacontroller_play_button = 2130837642;

        public static final int mediacontroller_seekbar = 2130837643;

        public static final int mediacontroller_seekbar01 = 2130837644;

        public static final int mediacontroller_seekbar02 = 2130837645;

        public static final int mediacontroller_seekbar_thumb = 2130837646;

        public static final int navigation_bar_bg = 2130837647;

        public static final int nocouerse_notify = 2130837648;

        public static final int nodata_listening_iv = 2130837649;

        public static final int nonet = 2130837650;

        public static final int notify_refresh = 2130837651;

        public static final int notify_selectcourse = 2130837652;

        public static final int ok = 2130837653;

        public static final int page_indicator_focused = 2130837654;

        public static final int page_indicator_unfocused = 2130837655;

        public static final int qaq = 2130837656;

        public static final int qqa = 2130837657;

        public static final int record = 2130837658;

        public static final int register_matchcode = 2130837659;

        public static final int setting = 2130837660;

        public static final int show = 2130837661;

        public static final int sound_seekbar_1 = 2130837662;

        public static final int sound_seekbar_2 = 2130837663;

        public static final int start = 2130837664;

        public static final int test = 2130837665;

        public static final int wdkc = 2130837666;

        public static final int wdkc_p = 2130837667;

        public static final int welcomepic = 2130837668;

        public static final int welcompic = 2130837669;
    }

    public static final class id {
        public static final int action_settings = 2131427552;

        public static final int ar1 = 2131427352;

        public static final int ar2 = 2131427356;

        public static final int ar3 = 2131427360;

        public static final int ar4 = 2131427364;

        public static final int ar5 = 2131427368;

        public static final int ar6 = 2131427372;

        public static final int baci_title = 2131427388;

        public static final int basicfragment = 2131427534;

        public static final int btnBegin = 2131427541;

        public static final int btnContinue = 2131427466;

        public static final int btnDownload = 2131427426;

        public static final int btnPlay = 2131427420;

        public static final int btnPlayBottom = 2131427424;

        public static final int btnSwitch = 2131427493;

        public static final int btn_alldownload = 2131427428;

        public static final int btn_free = 2131427339;

        public static final int btn_last = 2131427495;

        public static final int btn_next = 2131427496;

        public static final int btn_play = 2131427494;

        public static final int btn_showctrl = 2131427499;

        public static final int btn_sound = 2131427497;

        public static final int btnback = 2131427332;

        public static final int btncourselist = 2131427334;

        public static final int buttonview = 2131427403;

        public static final int checkupdate = 2131427376;

        public static final int clear = 2131427512;

        public static final int code = 2131427523;

        public static final int container_classes_title = 2131427447;

        public static final int container_cource = 2131427458;

        public static final int container_scroll = 2131427448;

        public static final int controlerview = 2131427487;

        public static final int cource_all = 2131427386;

        public static final int cource_loaded = 2131427469;

        public static final int courcedetail_local = 2131427417;

        public static final int courcedetail_online = 2131427401;

        public static final int couresrSectionList = 2131427500;

        public static final int courseList = 2131427501;

        public static final int coursefragment = 2131427348;

        public static final int cwsList = 2131427542;

        public static final int download_all = 2131427387;

        public static final int email = 2131427526;

        public static final int emailtv = 2131427525;

        public static final int exitbutton = 2131427377;

        public static final int expande = 2131427384;

        public static final int expande_online = 2131427400;

        public static final int feedback_edit = 2131427381;

        public static final int feedback_tv = 2131427382;

        public static final int feedfragment = 2131427536;

        public static final int gswitch = 2131427375;

        public static final int helpbigtext = 2131427432;

        public static final int helpsmalltext = 2131427433;

        public static final int hide = 2131427520;

        public static final int image = 2131427374;

        public static final int image2 = 2131427434;

        public static final int imageView1 = 2131427505;

        public static final int iv_arraw = 2131427440;

        public static final int iv_nocourse = 2131427429;

        public static final int iv_refresh = 2131427415;

        public static final int iv_selectcourse = 2131427407;

        public static final int layout_parent = 2131427398;

        public static final int leftLinearLayout = 2131427340;

        public static final int left_button1 = 2131427341;

        public static final int left_button2 = 2131427342;

        public static final int left_button3 = 2131427343;

        public static final int listening_bt = 2131427379;

        public static final int listening_cource_item_courcetitle = 2131427462;

        public static final int listening_cource_item_fram = 2131427459;

        public static final int listening_cource_item_iv = 2131427460;

        public static final int listening_cource_item_tv_author = 2131427464;

        public static final int listening_cource_item_tv_author1 = 2131427463;

        public static final int listening_courcedetail_tv = 2131427456;

        public static final int listening_login_bt = 2131427453;

        public static final int listening_register_bt = 2131427454;

        public static final int listening_return_mycource = 2131427455;

        public static final int listening_time = 2131427461;

        public static final int load_jiantou = 2131427473;

        public static final int load_jiantou_group = 2131427477;

        public static final int load_state = 2131427385;

        public static final int loaded_bt = 2131427470;

        public static final int loaded_state_bts = 2131427389;

        public static final int local_cource_note_iv = 2131427504;

        public static final int local_cource_note_tv = 2131427506;

        public static final int local_layout_parent = 2131427413;

        public static final int localcource_ = 2131427471;

        public static final int localcource_all = 2131427418;

        public static final int localcource_cancel = 2131427394;

        public static final int localcource_cb = 2131427436;

        public static final int localcource_delete = 2131427396;

        public static final int localcource_downlaod4section_item_state = 2131427439;

        public static final int localcource_downlaod_item_state = 2131427437;

        public static final int localcource_downlaoded_num = 2131427474;

        public static final int localcource_downlaoded_num_group = 2131427478;

        public static final int localcource_downlaoding_num = 2131427475;

        public static final int localcource_downlaoding_num_group = 2131427479;

        public static final int localcource_downloaded_iv = 2131427547;

        public static final int localcource_downloaded_iv2 = 2131427549;

        public static final int localcource_downloaded_tv = 2131427548;

        public static final int localcource_downloaded_tv2 = 2131427550;

        public static final int localcource_downloading_iv = 2131427543;

        public static final int localcource_downloading_iv2 = 2131427545;

        public static final int localcource_downloading_tv = 2131427544;

        public static final int localcource_downloading_tv2 = 2131427546;

        public static final int localcource_edit = 2131427397;

        public static final int localcource_edits = 2131427393;

        public static final int localcource_edits_parent = 2131427409;

        public static final int localcource_expade_parent = 2131427399;

        public static final int localcource_iv_selectcourse = 2131427411;

        public static final int localcource_loaded_bt = 2131427390;

        public static final int localcource_loaded_bt2 = 2131427404;

        public static final int localcource_loading_bt = 2131427391;

        public static final int localcource_loading_bt2 = 2131427405;

        public static final int localcource_select = 2131427472;

        public static final int localcource_select_all = 2131427395;

        public static final int localcource_subject_cwnum = 2131427476;

        public static final int localcource_tv_selectcourse = 2131427412;

        public static final int localcource_tv_title = 2131427402;

        public static final int localcource_vPager = 2131427392;

        public static final int localcourcefragment = 2131427345;

        public static final int localexpande_online = 2131427414;

        public static final int localvPager = 2131427421;

        public static final int login = 2131427486;

        public static final int loginnow = 2131427530;

        public static final int loginrlayout = 2131427480;

        public static final int mediacontroller_file_name = 2131427503;

        public static final int mediacontroller_play_pause = 2131427502;

        public static final int mediacontroller_seekbar = 2131427492;

        public static final int mediacontroller_time_current = 2131427490;

        public static final int mediacontroller_time_total = 2131427491;

        public static final int menu = 2131427338;

        public static final int menu_settings = 2131427551;

        public static final int mybottomviewgroup = 2131427336;

        public static final int myviewpager = 2131427335;

        public static final int mycourcefragment = 2131427344;

        public static final int navBar = 2131427337;

        public static final int navbar = 2131427331;

        public static final int nodata_listening = 2131427449;

        public static final int nodata_listening_iv = 2131427450;

        public static final int nonet_listening = 2131427451;

        public static final int nonet_listening_iv = 2131427452;

        public static final int norecord = 2131427507;

        public static final int password = 2131427483;

        public static final int passwordtv = 2131427518;

        public static final int phone = 2131427522;

        public static final int phonetv = 2131427521;

        public static final int problemfragment = 2131427535;

        public static final int qr1 = 2131427350;

        public static final int qr2 = 2131427354;

        public static final int qr3 = 2131427358;

        public static final int qr4 = 2131427362;

        public static final int qr5 = 2131427366;

        public static final int qr6 = 2131427370;

        public static final int record_learning_item_iv = 2131427513;

        public static final int record_learning_lv = 2131427511;

        public static final int record_learning_status = 2131427514;

        public static final int recordfragment = 2131427537;

        public static final int recorddel = 2131427444;

        public static final int recordiv = 2131427508;

        public static final int recordlist = 2131427510;

        public static final int recordrl = 2131427442;

        public static final int recordtv = 2131427509;

        public static final int register = 2131427485;

        public static final int register_success_tv = 2131427529;

        public static final int registernow = 2131427527;

        public static final int remeber = 2131427484;

        public static final int return_listen = 2131427515;

        public static final int return_listening = 2131427481;

        public static final int riv_arraw = 2131427441;

        public static final int rl_note_selected_cource = 2131427410;

        public static final int rpassword = 2131427519;

        public static final int rsuccesstop = 2131427528;

        public static final int rtv_name = 2131427445;

        public static final int rtv_record = 2131427443;

        public static final int rusername = 2131427517;

        public static final int scroll = 2131427457;

        public static final int send = 2131427524;

        public static final int setting_detail = 2131427533;

        public static final int setting_item_container = 2131427532;

        public static final int settingfragment = 2131427346;

        public static final int sound_seekbar = 2131427498;

        public static final int splitview = 2131427419;

        public static final int submit = 2131427383;

        public static final int surface_view = 2131427347;

        public static final int tag_first = 2131427328;

        public static final int tag_second = 2131427329;

        public static final int tag_third = 2131427330;

        public static final int title = 2131427531;

        public static final int title_listening = 2131427446;

        public static final int title_tv = 2131427539;

        public static final int toolbar = 2131427489;

        public static final int topview = 2131427349;

        public static final int tv = 2131427431;

        public static final int tvContine = 2131427467;

        public static final int tvDownload = 2131427427;

        public static final int tvPlay = 2131427425;

        public static final int tv_chapter = 2131427422;

        public static final int tv_child = 2131427378;

        public static final int tv_desc = 2131427438;

        public static final int tv_group = 2131427380;

        public static final int tv_name = 2131427435;

        public static final int tv_nocourse = 2131427430;

        public static final int tv_refresh = 2131427416;

        public static final int tv_selectcourse = 2131427408;

        public static final int tv_title = 2131427333;

        public static final int tv_updatedate = 2131427423;

        public static final int tva1 = 2131427351;

        public static final int tva2 = 2131427355;

        public static final int tva3 = 2131427359;

        public static final int tva4 = 2131427363;

        public static final int tva5 = 2131427367;

        public static final int tva6 = 2131427371;

        public static final int tvq1 = 2131427353;

        public static final int tvq2 = 2131427357;

        public static final int tvq3 = 2131427361;

        public static final int tvq4 = 2131427365;

        public static final int tvq5 = 2131427369;

        public static final int tvq6 = 2131427373;

        public static final int update_progress = 2131427538;

        public static final int username = 2131427482;

        public static final int usernametv = 2131427516;

        public static final int vContinue = 2131427465;

        public static final int vPager = 2131427406;

        public static final int vsplit = 2131427468;

        public static final int webview = 2131427488;

        public static final int welcome_image = 2131427540;
    }

    public static final class layout {
        public static final int actionbar = 2130903040;

        public static final int activity_introduce = 2130903041;

        public static final int activity_main = 2130903042;

        public static final int activity_play_video = 2130903043;

        public static final int activity_qa = 2130903044;

        public static final int activity_test = 2130903045;

        public static final int activity_welcome = 2130903046;

        public static final int basesetting_layout = 2130903047;

        public static final int child = 2130903048;

        public static final int cource_detail = 2130903049;

        public static final int courcedetail_layout = 2130903050;

        public static final int course_list_group = 2130903051;

        public static final int feedback_layout = 2130903052;

        public static final int fragment3 = 2130903053;

        public static final int fragment_localcource2 = 2130903054;

        public static final int fragment_localcourse = 2130903055;

        public static final int fragment_mycourse = 2130903056;

        public static final int group = 2130903057;

        public static final int introduce_view = 2130903058;

        public static final int item_catalog_list = 2130903059;

        public static final int item_catalog_section = 2130903060;

        public static final int item_catalog_setcion_list = 2130903061;

        public static final int item_localcourse_donwload_list = 2130903062;

        public static final int item_localcourse_download_section = 2130903063;

        public static final int item_mycourse_list = 2130903064;

        public static final int item_mycourse_section = 2130903065;

        public static final int item_record_list = 2130903066;

        public static final int left = 2130903067;

        public static final int linstening_layout = 2130903068;

        public static final int linstening_layout_ = 2130903069;

        public static final int listening_cource_detail = 2130903070;

        public static final int listening_cource_item = 2130903071;

        public static final int listening_list_layout = 2130903072;

        public static final int local_view_playcontent = 2130903073;

        public static final int localcource_on_loading = 2130903074;

        public static final int localcourse_list_child = 2130903075;

        public static final int localcourse_list_group = 2130903076;

        public static final int login_layout = 2130903077;

        public static final int mediacontroller = 2130903078;

        public static final int mediacontroller_normal = 2130903079;

        public static final int mediacontroller_old = 2130903080;

        public static final int mycource_layout = 2130903081;

        public static final int no_courceware_listening = 2130903082;

        public static final int nodata_listening_layout = 2130903083;

        public static final int notanycource_layout = 2130903084;

        public static final int record_learning_layout = 2130903085;

        public static final int record_learning_list_item = 2130903086;

        public static final int register_layout = 2130903087;

        public static final int register_success = 2130903088;

        public static final int register_success_layout = 2130903089;

        public static final int right = 2130903090;

        public static final int setmenu = 2130903091;

        public static final int setting_layout = 2130903092;

        public static final int softupdate_progress = 2130903093;

        public static final int title_cource = 2130903094;

        public static final int view_03 = 2130903095;

        public static final int view_downloadcontent = 2130903096;

        public static final int view_downloadcontent2 = 2130903097;

        public static final int view_localdownloadcontent = 2130903098;

        public static final int view_localdownloadcontent2 = 2130903099;

        public static final int view_localplaycontent = 2130903100;

        public static final int view_localplaycontent2 = 2130903101;

        public static final int view_playcontent = 2130903102;

        public static final int view_playcontent2 = 2130903103;
    }

    public static final class menu {
        public static final int activity_play_video = 2131492864;

        public static final int activity_test = 2131492865;

        public static final int main = 2131492866;
    }

    public static final class raw {
        public static final int libarm = 2131034112;
    }

    public static final class string {
        public static final int action_settings = 2131099669;

        public static final int app_name = 2131099655;

        public static final int ar1 = 2131099658;

        public static final int ar2 = 2131099660;

        public static final int ar3 = 2131099662;

        public static final int ar4 = 2131099664;

        public static final int ar5 = 2131099666;

        public static final int ar6 = 2131099668;

        public static final int cancel = 2131099725;

        public static final int clear = 2131099722;

        public static final int clearsuccess = 2131099721;

        public static final int code = 2131099684;

        public static final int codetimeout = 2131099714;

        public static final int cource_loaded_num = 2131099731;

        public static final int delete = 2131099727;

        public static final int deletesuccess = 2131099726;

        public static final int download_num = 2131099738;

        public static final int downloadded_num = 2131099739;

        public static final int downloading_num = 2131099740;

        public static final int email = 2131099687;

        public static final int exit = 2131099724;

        public static final int exitnotify = 2131099723;

        public static final int freelisten = 2131099671;

        public static final int ga_trackingId = 2131099656;

        public static final int hello_world = 2131099670;

        public static final int help1big = 2131099742;

        public static final int help1small = 2131099743;

        public static final int help2big = 2131099744;

        public static final int help2small = 2131099745;

        public static final int help3big = 2131099746;

        public static final int help3small = 2131099747;

        public static final int help4big = 2131099748;

        public static final int help4small = 2131099749;

        public static final int help5big = 2131099750;

        public static final int help5small = 2131099751;

        public static final int help6big = 2131099752;

        public static final int help6small = 2131099753;

        public static final int hide = 2131099681;

        public static final int localcource_list = 2131099733;

        public static final int localcource_notify_noselectcource = 2131099736;

        public static final int localcource_text_bt_loaded = 2131099734;

        public static final int localcource_text_bt_loading = 2131099735;

        public static final int login = 2131099676;

        public static final int loginerror = 2131099712;

        public static final int loginnow = 2131099690;

        public static final int logintimeerror = 2131099713;

        public static final int loginwait = 2131099716;

        public static final int mediacontroller_play_pause = 2131099654;

        public static final int menu_settings = 2131099728;

        public static final int messagenull = 2131099720;

        public static final int netnotify = 2131099718;

        public static final int networkerror = 2131099707;

        public static final int notify = 2131099691;

        public static final int notify_nonet = 2131099730;

        public static final int notifycodeerror = 2131099706;

        public static final int notifycodenull = 2131099705;

        public static final int notifyemailerror = 2131099704;

        public static final int notifyemailnull = 2131099703;

        public static final int notifynet = 2131099695;

        public static final int notifynull = 2131099693;

        public static final int notifypassworderror = 2131099699;

        public static final int notifypasswordnull = 2131099698;

        public static final int notifyphoneerror = 2131099701;

        public static final int notifyphonenull = 2131099700;

        public static final int notifyphoneuse = 2131099702;

        public static final int notifyusernameerror = 2131099697;

        public static final int notifyusernamenull = 2131099696;

        public static final int ok = 2131099692;

        public static final int password = 2131099673;

        public static final int phone = 2131099682;

        public static final int qr1 = 2131099657;

        public static final int qr2 = 2131099659;

        public static final int qr3 = 2131099661;

        public static final int qr4 = 2131099663;

        public static final int qr5 = 2131099665;

        public static final int qr6 = 2131099667;

        public static final int register = 2131099675;

        public static final int registerfail = 2131099710;

        public static final int registernow = 2131099688;

        public static final int registerwait = 2131099717;

        public static final int remeber = 2131099674;

        public static final int resend = 2131099686;

        public static final int rpassword = 2131099679;

        public static final int rphone = 2131099683;

        public static final int rsuccess = 2131099689;

        public static final int rusername = 2131099678;

        public static final int second = 2131099694;

        public static final int send = 2131099685;

        public static final int senderror = 2131099709;

        public static final int sendsuccess = 2131099708;

        public static final int sendwait = 2131099719;

        public static final int sensitiveword = 2131099715;

        public static final int show = 2131099680;

        public static final int text_alldown_bt = 2131099732;

        public static final int title_activity_play_video = 2131099729;

        public static final int title_activity_test = 2131099741;

        public static final int uncheck = 2131099737;

        public static final int userexist = 2131099711;

        public static final int username = 2131099672;

        public static final int userregister = 2131099677;

        public static final int vitamio_init_decoders = 2131099649;

        public static final int vitamio_name = 2131099648;

        public static final int vitamio_videoview_error_button = 2131099653;

        public static final int vitamio_videoview_error_text_invalid_progressive_playback = 2131099651;

        public static final int vitamio_videoview_error_text_unknown = 2131099652;

        public static final int vitamio_videoview_error_title = 2131099650;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165186;

        public static final int AppTheme = 2131165187;

        public static final int CheckBox = 2131165188;

        public static final int Controller_SeekBar = 2131165193;

        public static final int Controller_Sound_SeekBar = 2131165194;

        public static final int MediaController_SeekBar = 2131165184;

        public static final int MediaController_Text = 2131165185;

        public static final int layout_full = 2131165189;

        public static final int layout_horizontal = 2131165191;

        public static final int layout_vertical = 2131165192;

        public static final int layout_wrap = 2131165190;
    }

    public static final class styleable {
        public static final int[] CustomButton = new int[] { 2130771973, 2130771974, 2130771975, 2130771976, 2130771977 };

        public static final int CustomButton_backgroundImage = 0;

        public static final int CustomButton_cid = 4;

        public static final int CustomButton_src = 1;

        public static final int CustomButton_src_p = 2;

        public static final int CustomButton_text = 3;

        public static final int[] navigation = new int[] { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972 };

        public static final int navigation_btn_leftText = 0;

        public static final int navigation_btn_rightText = 1;

        public static final int navigation_left_drawable = 3;

        public static final int navigation_right_drawable = 4;

        public static final int navigation_tv_title = 2;
    }
}
