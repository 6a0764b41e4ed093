package com.pelvevan.vod_engine;

public final class R {
    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int buttonSize = 2130771974;
        public static final int circleCrop = 2130771973;
        public static final int colorScheme = 2130771975;
        public static final int imageAspectRatio = 2130771972;
        public static final int imageAspectRatioAdjust = 2130771971;
        public static final int scopeUris = 2130771976;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837588;
        public static final int common_google_signin_btn_icon_dark = 2130837589;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837590;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837591;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837592;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837593;
        public static final int common_google_signin_btn_icon_light = 2130837594;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837595;
        public static final int common_google_signin_btn_icon_light_focused = 2130837596;
        public static final int common_google_signin_btn_icon_light_normal = 2130837597;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837598;
        public static final int common_google_signin_btn_text_dark = 2130837599;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837600;
        public static final int common_google_signin_btn_text_dark_focused = 2130837601;
        public static final int common_google_signin_btn_text_dark_normal = 2130837602;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837603;
        public static final int common_google_signin_btn_text_light = 2130837604;
        public static final int common_google_signin_btn_text_light_disabled = 2130837605;
        public static final int common_google_signin_btn_text_light_focused = 2130837606;
        public static final int common_google_signin_btn_text_light_normal = 2130837607;
        public static final int common_google_signin_btn_text_light_pressed = 2130837608;
        public static final int common_ic_googleplayservices = 2130837609;
        public static final int common_plus_signin_btn_icon_dark = 2130837610;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837611;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837612;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837613;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837614;
        public static final int common_plus_signin_btn_icon_light = 2130837615;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837616;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837617;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837618;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837619;
        public static final int common_plus_signin_btn_text_dark = 2130837620;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837621;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837622;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837623;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837624;
        public static final int common_plus_signin_btn_text_light = 2130837625;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837626;
        public static final int common_plus_signin_btn_text_light_focused = 2130837627;
        public static final int common_plus_signin_btn_text_light_normal = 2130837628;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837629;
    }

    public static final class id {
        public static final int adjust_height = 2131492864;
        public static final int adjust_width = 2131492865;
        public static final int auto = 2131492870;
        public static final int dark = 2131492871;
        public static final int icon_only = 2131492867;
        public static final int light = 2131492872;
        public static final int none = 2131492866;
        public static final int standard = 2131492868;
        public static final int wide = 2131492869;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296256;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131099648;
    }

    public static final class string {
        public static final int accept = 2131361792;
        public static final int auth_google_play_services_client_facebook_display_name = 2131361796;
        public static final int auth_google_play_services_client_google_display_name = 2131361797;
        public static final int common_android_wear_notification_needs_update_text = 2131361816;
        public static final int common_android_wear_update_text = 2131361817;
        public static final int common_android_wear_update_title = 2131361818;
        public static final int common_google_play_services_api_unavailable_text = 2131361819;
        public static final int common_google_play_services_enable_button = 2131361820;
        public static final int common_google_play_services_enable_text = 2131361821;
        public static final int common_google_play_services_enable_title = 2131361822;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131361823;
        public static final int common_google_play_services_install_button = 2131361824;
        public static final int common_google_play_services_install_text_phone = 2131361825;
        public static final int common_google_play_services_install_text_tablet = 2131361826;
        public static final int common_google_play_services_install_title = 2131361827;
        public static final int common_google_play_services_invalid_account_text = 2131361828;
        public static final int common_google_play_services_invalid_account_title = 2131361829;
        public static final int common_google_play_services_needs_enabling_title = 2131361830;
        public static final int common_google_play_services_network_error_text = 2131361831;
        public static final int common_google_play_services_network_error_title = 2131361832;
        public static final int common_google_play_services_notification_needs_update_title = 2131361833;
        public static final int common_google_play_services_notification_ticker = 2131361834;
        public static final int common_google_play_services_sign_in_failed_text = 2131361835;
        public static final int common_google_play_services_sign_in_failed_title = 2131361836;
        public static final int common_google_play_services_unknown_issue = 2131361837;
        public static final int common_google_play_services_unsupported_text = 2131361838;
        public static final int common_google_play_services_unsupported_title = 2131361839;
        public static final int common_google_play_services_update_button = 2131361840;
        public static final int common_google_play_services_update_text = 2131361841;
        public static final int common_google_play_services_update_title = 2131361842;
        public static final int common_google_play_services_updating_text = 2131361843;
        public static final int common_google_play_services_updating_title = 2131361844;
        public static final int common_open_on_phone = 2131361845;
        public static final int common_signin_button_text = 2131361846;
        public static final int common_signin_button_text_long = 2131361847;
        public static final int create_calendar_message = 2131361849;
        public static final int create_calendar_title = 2131361850;
        public static final int decline = 2131361851;
        public static final int store_picture_message = 2131361895;
        public static final int store_picture_title = 2131361896;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131427399;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131165186;
        public static final int common_google_signin_btn_text_dark = 2131165212;
        public static final int common_google_signin_btn_text_dark_default = 2131165187;
        public static final int common_google_signin_btn_text_dark_disabled = 2131165188;
        public static final int common_google_signin_btn_text_dark_focused = 2131165189;
        public static final int common_google_signin_btn_text_dark_pressed = 2131165190;
        public static final int common_google_signin_btn_text_light = 2131165213;
        public static final int common_google_signin_btn_text_light_default = 2131165191;
        public static final int common_google_signin_btn_text_light_disabled = 2131165192;
        public static final int common_google_signin_btn_text_light_focused = 2131165193;
        public static final int common_google_signin_btn_text_light_pressed = 2131165194;
        public static final int common_plus_signin_btn_text_dark = 2131165214;
        public static final int common_plus_signin_btn_text_dark_default = 2131165195;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131165196;
        public static final int common_plus_signin_btn_text_dark_focused = 2131165197;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131165198;
        public static final int common_plus_signin_btn_text_light = 2131165215;
        public static final int common_plus_signin_btn_text_light_default = 2131165199;
        public static final int common_plus_signin_btn_text_light_disabled = 2131165200;
        public static final int common_plus_signin_btn_text_light_focused = 2131165201;
        public static final int common_plus_signin_btn_text_light_pressed = 2131165202;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{attr.adSize, attr.adSizes, attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{attr.imageAspectRatioAdjust, attr.imageAspectRatio, attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = new int[]{attr.buttonSize, attr.colorScheme, attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
