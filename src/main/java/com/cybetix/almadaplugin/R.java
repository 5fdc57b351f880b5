package com.cybetix.almadaplugin;

public final class R {
    private R() {}

    public static final class anim {
        public static int ap_ad_activity_dialog_in = 0x7f01000c;
        public static int ap_ad_activity_dialog_out = 0x7f01000d;

        private anim() {}
    }

    public static final class bool {
        public static int ap_acra_enable_job_service = 0x7f050003;
        public static int ap_acra_enable_legacy_service = 0x7f050004;
        public static int ap_isPhone = 0x7f050005;

        private bool() {}
    }

    public static final class dimen {
        public static int ap_ad_close_btn_rt = 0x7f060071;
        public static int ap_ad_close_btn_wh = 0x7f060072;
        public static int ap_app_info_desc_text_size = 0x7f060073;
        public static int ap_app_info_icon_img_wh = 0x7f060074;
        public static int ap_app_info_name_text_size = 0x7f060075;

        private dimen() {}
    }

    public static final class drawable {
        public static int ap_ad_close = 0x7f07008f;
        public static int ap_ad_downalod_webview_back = 0x7f070090;
        public static int ap_ad_download_btn_bg = 0x7f070091;
        public static int ap_ad_download_dialog_bg = 0x7f070092;
        public static int ap_ad_download_list_arrow = 0x7f070093;
        public static int ap_ad_download_list_pull = 0x7f070094;
        public static int ap_ad_loading = 0x7f070095;
        public static int ap_ad_mark = 0x7f070096;
        public static int ap_ad_mark_banner = 0x7f070097;
        public static int ap_ad_mark_en = 0x7f070098;
        public static int ap_ad_mute = 0x7f070099;
        public static int ap_ad_pb_selector = 0x7f07009a;
        public static int ap_ad_phone_shake = 0x7f07009b;
        public static int ap_ad_rotate_arrow = 0x7f07009c;
        public static int ap_ad_rotate_phone = 0x7f07009d;
        public static int ap_ad_shake_bg_shape = 0x7f07009e;
        public static int ap_ad_splash_bg_icon = 0x7f07009f;
        public static int ap_ad_splash_bg_orange = 0x7f0700a0;
        public static int ap_ad_splash_skip_background = 0x7f0700a1;
        public static int ap_ad_toast_bg = 0x7f0700a2;
        public static int ap_ad_toast_icon = 0x7f0700a3;
        public static int ap_ad_video_count = 0x7f0700a4;
        public static int ap_ad_voice = 0x7f0700a5;
        public static int ap_ad_wall_btn = 0x7f0700a6;
        public static int ap_ad_wall_btn_disable = 0x7f0700a7;
        public static int ap_ad_wall_btn_enable = 0x7f0700a8;
        public static int ap_core_color_light_blue = 0x7f0700a9;
        public static int ap_webview_close = 0x7f0700aa;

        private drawable() {}
    }

    public static final class id {
        public static int ap_ad_banner_container = 0x7f090073;
        public static int ap_ad_confirm_dialog_cancelBtn = 0x7f090074;
        public static int ap_ad_confirm_dialog_msgView = 0x7f090075;
        public static int ap_ad_confirm_dialog_okBtn = 0x7f090076;
        public static int ap_ad_end_card_progress_bar = 0x7f090077;
        public static int ap_ad_end_card_web_view = 0x7f090078;
        public static int ap_ad_loading_dialog_msgView = 0x7f090079;
        public static int ap_ad_loading_dialog_pb = 0x7f09007a;
        public static int ap_ad_native_end_card_action_btn = 0x7f09007b;
        public static int ap_ad_native_end_card_app_icon_view = 0x7f09007c;
        public static int ap_ad_native_end_card_app_title_view = 0x7f09007d;
        public static int ap_ad_native_end_card_greater_80_layout = 0x7f09007e;
        public static int ap_ad_native_end_card_screenshots_view = 0x7f09007f;
        public static int ap_ad_native_end_card_style = 0x7f090080;
        public static int ap_ad_splash_skip_tick_txt = 0x7f090081;
        public static int ap_ad_splash_view = 0x7f090082;
        public static int ap_ad_toast_tipsView = 0x7f090083;
        public static int ap_ad_webview_closeBtn = 0x7f090084;
        public static int ap_ad_webview_loading = 0x7f090085;
        public static int ap_ad_webview_progressView = 0x7f090086;
        public static int ap_ad_webview_titleView = 0x7f090087;
        public static int ap_ad_webview_webview = 0x7f090088;
        public static int ap_api_ad_video_close = 0x7f090089;
        public static int ap_api_ad_video_countdownView = 0x7f09008a;
        public static int ap_api_ad_video_portrait_adContainer = 0x7f09008b;
        public static int ap_api_ad_video_portrait_ad_container_layout = 0x7f09008c;
        public static int ap_api_ad_video_portrait_app_info_view = 0x7f09008d;
        public static int ap_api_ad_video_portrait_bottom_app_info_view = 0x7f09008e;
        public static int ap_api_ad_video_portrait_bottom_mark_view = 0x7f09008f;
        public static int ap_api_ad_video_portrait_bottom_view = 0x7f090090;
        public static int ap_api_ad_video_portrait_rootLayout = 0x7f090091;
        public static int ap_api_ad_video_skipBtn = 0x7f090092;
        public static int ap_api_ad_video_volumeView = 0x7f090093;
        public static int ap_appIDView = 0x7f090094;
        public static int ap_app_info_action_btn = 0x7f090095;
        public static int ap_app_info_app_name_text = 0x7f090096;
        public static int ap_app_info_desc_text = 0x7f090097;
        public static int ap_app_info_icon_img = 0x7f090098;
        public static int ap_app_info_rating_start_view = 0x7f090099;
        public static int ap_app_info_rating_text = 0x7f09009a;
        public static int ap_appicplay_sdk_ad_debug_banner_layout = 0x7f09009b;
        public static int ap_appicplay_sdk_ad_debug_interstitial_layout = 0x7f09009c;
        public static int ap_appicplay_sdk_ad_debug_native_layout = 0x7f09009d;
        public static int ap_appicplay_sdk_ad_debug_splash_layout = 0x7f09009e;
        public static int ap_appicplay_sdk_ad_debug_video_layout = 0x7f09009f;
        public static int ap_bannerContainerView = 0x7f0900a0;
        public static int ap_bannerListView = 0x7f0900a1;
        public static int ap_bannerTitleView = 0x7f0900a2;
        public static int ap_clearLogBtn = 0x7f0900a3;
        public static int ap_contentLayoutID = 0x7f0900a4;
        public static int ap_download_app_close = 0x7f0900a5;
        public static int ap_download_app_desc = 0x7f0900a6;
        public static int ap_download_app_desc_arrow = 0x7f0900a7;
        public static int ap_download_app_desc_layout = 0x7f0900a8;
        public static int ap_download_app_desc_tv = 0x7f0900a9;
        public static int ap_download_app_dev = 0x7f0900aa;
        public static int ap_download_app_download_btn = 0x7f0900ab;
        public static int ap_download_app_info_layout = 0x7f0900ac;
        public static int ap_download_app_name = 0x7f0900ad;
        public static int ap_download_app_permission = 0x7f0900ae;
        public static int ap_download_app_permission_arrow = 0x7f0900af;
        public static int ap_download_app_permission_layout = 0x7f0900b0;
        public static int ap_download_app_permission_tv = 0x7f0900b1;
        public static int ap_download_app_privacy = 0x7f0900b2;
        public static int ap_download_app_size = 0x7f0900b3;
        public static int ap_download_app_version = 0x7f0900b4;
        public static int ap_download_app_webview = 0x7f0900b5;
        public static int ap_download_app_webview_layout = 0x7f0900b6;
        public static int ap_download_toolbar_title = 0x7f0900b7;
        public static int ap_download_web_black = 0x7f0900b8;
        public static int ap_download_webview_error_tips = 0x7f0900b9;
        public static int ap_download_webview_loading = 0x7f0900ba;
        public static int ap_e_native_express_video_view = 0x7f0900bb;
        public static int ap_interstitialListView = 0x7f0900bc;
        public static int ap_interstitialTitleView = 0x7f0900bd;
        public static int ap_interstitial_adContainer = 0x7f0900be;
        public static int ap_interstitial_ad_container_layout = 0x7f0900bf;
        public static int ap_interstitial_app_info_view = 0x7f0900c0;
        public static int ap_interstitial_closeView = 0x7f0900c1;
        public static int ap_interstitial_countdown = 0x7f0900c2;
        public static int ap_interstitial_include_mode_view = 0x7f0900c3;
        public static int ap_interstitial_portrait_bottom_app_info_view = 0x7f0900c4;
        public static int ap_interstitial_portrait_bottom_mark_view = 0x7f0900c5;
        public static int ap_interstitial_root_view = 0x7f0900c6;
        public static int ap_interstitial_video_closeView = 0x7f0900c7;
        public static int ap_interstitial_video_countdownView = 0x7f0900c8;
        public static int ap_interstitial_video_portrait_ad_container = 0x7f0900c9;
        public static int ap_interstitial_video_portrait_app_info_view = 0x7f0900ca;
        public static int ap_interstitial_video_portrait_bottom_app_info_view = 0x7f0900cb;
        public static int ap_interstitial_video_portrait_bottom_mark_view = 0x7f0900cc;
        public static int ap_interstitial_video_portrait_endCardLayout = 0x7f0900cd;
        public static int ap_interstitial_video_portrait_rootLayout = 0x7f0900ce;
        public static int ap_interstitial_video_root_view = 0x7f0900cf;
        public static int ap_interstitial_video_skipBtn = 0x7f0900d0;
        public static int ap_interstitial_video_volumeView = 0x7f0900d1;
        public static int ap_interstitial_webview = 0x7f0900d2;
        public static int ap_item_appicplay_sdk_debug_moduleNameView = 0x7f0900d3;
        public static int ap_loadBtn = 0x7f0900d4;
        public static int ap_logView = 0x7f0900d5;
        public static int ap_muteBtn = 0x7f0900d6;
        public static int ap_nativeListView = 0x7f0900d7;
        public static int ap_nativeTitleView = 0x7f0900d8;
        public static int ap_noConfigViewID = 0x7f0900d9;
        public static int ap_pauseVideoBtn = 0x7f0900da;
        public static int ap_playVideoBtn = 0x7f0900db;
        public static int ap_repeatedCheckBox = 0x7f0900dc;
        public static int ap_sdk_closeBtn = 0x7f0900dd;
        public static int ap_sdk_debug_androididView = 0x7f0900de;
        public static int ap_sdk_debug_androidid_layout = 0x7f0900df;
        public static int ap_sdk_debug_appIDView = 0x7f0900e0;
        public static int ap_sdk_debug_appIconView = 0x7f0900e1;
        public static int ap_sdk_debug_appIcon_submit = 0x7f0900e2;
        public static int ap_sdk_debug_appVersionView = 0x7f0900e3;
        public static int ap_sdk_debug_gaidView = 0x7f0900e4;
        public static int ap_sdk_debug_gaid_layout = 0x7f0900e5;
        public static int ap_sdk_debug_imeiView = 0x7f0900e6;
        public static int ap_sdk_debug_imei_layout = 0x7f0900e7;
        public static int ap_sdk_debug_moduleGridView = 0x7f0900e8;
        public static int ap_sdk_debug_oaidView = 0x7f0900e9;
        public static int ap_sdk_debug_oaid_layout = 0x7f0900ea;
        public static int ap_sdk_debug_pkgView = 0x7f0900eb;
        public static int ap_sdk_debug_versionView = 0x7f0900ec;
        public static int ap_sdk_jsonBtn = 0x7f0900ed;
        public static int ap_sdk_textView = 0x7f0900ee;
        public static int ap_sdk_titleView = 0x7f0900ef;
        public static int ap_showBtn = 0x7f0900f0;
        public static int ap_slotIDView = 0x7f0900f1;
        public static int ap_splashContainer = 0x7f0900f2;
        public static int ap_splashListView = 0x7f0900f3;
        public static int ap_splashTitleView = 0x7f0900f4;
        public static int ap_testBtn = 0x7f0900f5;
        public static int ap_thirdSlotIDWeightView = 0x7f0900f6;
        public static int ap_titleView = 0x7f0900f7;
        public static int ap_unmuteBtn = 0x7f0900f8;
        public static int ap_videoController = 0x7f0900f9;
        public static int ap_videoListView = 0x7f0900fa;
        public static int ap_videoTitleView = 0x7f0900fb;

        private id() {}
    }

    public static final class layout {
        public static int ap_ad_api_video = 0x7f0c001e;
        public static int ap_ad_app_info_style_comments_a = 0x7f0c001f;
        public static int ap_ad_app_info_style_comments_b = 0x7f0c0020;
        public static int ap_ad_app_info_style_comments_c = 0x7f0c0021;
        public static int ap_ad_app_info_style_d = 0x7f0c0022;
        public static int ap_ad_app_info_style_iconview = 0x7f0c0023;
        public static int ap_ad_app_info_style_no_comments_a = 0x7f0c0024;
        public static int ap_ad_app_info_style_no_comments_b = 0x7f0c0025;
        public static int ap_ad_app_info_style_no_comments_c = 0x7f0c0026;
        public static int ap_ad_app_info_style_starview = 0x7f0c0027;
        public static int ap_ad_banner = 0x7f0c0028;
        public static int ap_ad_confirm_dialog = 0x7f0c0029;
        public static int ap_ad_debug = 0x7f0c002a;
        public static int ap_ad_debug_item = 0x7f0c002b;
        public static int ap_ad_debug_run = 0x7f0c002c;
        public static int ap_ad_endcard_webview = 0x7f0c002d;
        public static int ap_ad_interstitial = 0x7f0c002e;
        public static int ap_ad_interstitial_video = 0x7f0c002f;
        public static int ap_ad_interstitial_web = 0x7f0c0030;
        public static int ap_ad_loading_dialog = 0x7f0c0031;
        public static int ap_ad_native_endcard = 0x7f0c0032;
        public static int ap_ad_native_endcard_less_than_80 = 0x7f0c0033;
        public static int ap_ad_native_endcard_more_than_180 = 0x7f0c0034;
        public static int ap_ad_native_endcard_more_than_80_or_less_than180 = 0x7f0c0035;
        public static int ap_ad_native_express_video_view = 0x7f0c0036;
        public static int ap_ad_splash = 0x7f0c0037;
        public static int ap_ad_splash_skip = 0x7f0c0038;
        public static int ap_ad_toast = 0x7f0c0039;
        public static int ap_ad_webview = 0x7f0c003a;
        public static int ap_core_sdk_config = 0x7f0c003b;
        public static int ap_core_sdk_debug = 0x7f0c003c;
        public static int ap_core_sdk_item_debug = 0x7f0c003d;
        public static int ap_download_dialog = 0x7f0c003e;

        private layout() {}
    }

    public static final class raw {
        public static int keep = 0x7f100007;

        private raw() {}
    }

    public static final class string {
        public static int ap_download_dialog_app_corp = 0x7f110067;
        public static int ap_download_dialog_app_name = 0x7f110068;
        public static int ap_download_dialog_app_size = 0x7f110069;
        public static int ap_download_dialog_app_version = 0x7f11006a;
        public static int ap_download_dialog_toolbar_title_app_info = 0x7f11006b;
        public static int ap_download_dialog_toolbar_title_privacy = 0x7f11006c;
        public static int ap_information_to_be_perfect = 0x7f11006d;
        public static int ap_interstitial_desc_default_txt = 0x7f11006e;
        public static int ap_interstitial_download_btn_txt = 0x7f11006f;
        public static int ap_interstitial_title_default_txt = 0x7f110070;
        public static int ap_text_app_desc = 0x7f110071;
        public static int ap_text_app_permissions = 0x7f110072;
        public static int ap_text_been_downloaded = 0x7f110073;
        public static int ap_text_cancel = 0x7f110074;
        public static int ap_text_click_resume_download = 0x7f110075;
        public static int ap_text_click_to_install = 0x7f110076;
        public static int ap_text_confirm = 0x7f110077;
        public static int ap_text_download = 0x7f110078;
        public static int ap_text_download_complete = 0x7f110079;
        public static int ap_text_download_failed = 0x7f11007a;
        public static int ap_text_download_failed_sdcard_is_not_avaliable = 0x7f11007b;
        public static int ap_text_downloading = 0x7f11007c;
        public static int ap_text_go_now = 0x7f11007d;
        public static int ap_text_not_obtained_download_url = 0x7f11007e;
        public static int ap_text_pause_download = 0x7f11007f;
        public static int ap_text_privacy_policy = 0x7f110080;
        public static int ap_text_recommend = 0x7f110081;
        public static int ap_text_score = 0x7f110082;
        public static int ap_text_skip = 0x7f110083;
        public static int ap_text_start_download = 0x7f110084;
        public static int ap_tips_confirm_to_download_the_file = 0x7f110085;
        public static int ap_tips_downloading = 0x7f110086;
        public static int ap_tips_get_download_url = 0x7f110087;
        public static int ap_tips_privacy_load_failed = 0x7f110088;

        private string() {}
    }

    public static final class style {
        public static int ap_ad_activity_to_dialog_anim = 0x7f120193;
        public static int ap_ad_activity_to_dialog_style = 0x7f120194;
        public static int ap_ad_close_btn_style = 0x7f120195;
        public static int ap_ad_confirmDialog_fullScreen = 0x7f120196;
        public static int ap_ad_confirmDialog_withBar = 0x7f120197;
        public static int ap_ad_interstitial_activity_style = 0x7f120198;
        public static int ap_ad_video_countdown_view_style = 0x7f120199;
        public static int ap_ad_video_skip_btn_style = 0x7f12019a;
        public static int ap_ad_volume_btn_style = 0x7f12019b;
        public static int ap_interstitial = 0x7f12019c;
        public static int ap_pb = 0x7f12019d;

        private style() {}
    }

    public static final class xml {
        public static int ap_ad_file_path = 0x7f140001;

        private xml() {}
    }
}
