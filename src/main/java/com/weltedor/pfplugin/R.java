package com.weltedor.pfplugin;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_ab_app = 2131231029;
        public static final int ic_ab_done = 2131231030;
        public static final int cat_hand_animation = 2131230944;

        public static final int hand_1 = 2131230969;
        public static final int hand_2 = 2131230980;
        public static final int hand_3 = 2131230991;
        public static final int hand_4 = 2131231002;
        public static final int hand_5 = 2131231013;
        public static final int hand_6 = 2131231024;
        public static final int hand_7 = 2131231026;
        public static final int hand_8 = 2131231027;
        public static final int hand_9 = 2131231028;
        public static final int hand_10 = 2131230970;
        public static final int hand_11 = 2131230971;
        public static final int hand_12 = 2131230972;
        public static final int hand_13 = 2131230973;
        public static final int hand_14 = 2131230974;
        public static final int hand_15 = 2131230975;
        public static final int hand_16 = 2131230976;
        public static final int hand_17 = 2131230977;
        public static final int hand_18 = 2131230978;
        public static final int hand_19 = 2131230979;
        public static final int hand_20 = 2131230981;
        public static final int hand_21 = 2131230982;
        public static final int hand_22 = 2131230983;
        public static final int hand_23 = 2131230984;
        public static final int hand_24 = 2131230985;
        public static final int hand_25 = 2131230986;
        public static final int hand_26 = 2131230987;
        public static final int hand_27 = 2131230988;
        public static final int hand_28 = 2131230989;
        public static final int hand_29 = 2131230990;
        public static final int hand_30 = 2131230992;
        public static final int hand_31 = 2131230993;
        public static final int hand_32 = 2131230994;
        public static final int hand_33 = 2131230995;
        public static final int hand_34 = 2131230996;
        public static final int hand_35 = 2131230997;
        public static final int hand_36 = 2131230998;
        public static final int hand_37 = 2131230999;
        public static final int hand_38 = 2131231000;
        public static final int hand_39 = 2131231001;
        public static final int hand_40 = 2131231003;
        public static final int hand_41 = 2131231004;
        public static final int hand_42 = 2131231005;
        public static final int hand_43 = 2131231006;
        public static final int hand_44 = 2131231007;
        public static final int hand_45 = 2131231008;
        public static final int hand_46 = 2131231009;
        public static final int hand_47 = 2131231010;
        public static final int hand_48 = 2131231011;
        public static final int hand_49 = 2131231012;
        public static final int hand_50 = 2131231014;
        public static final int hand_51 = 2131231015;
        public static final int hand_52 = 2131231016;
        public static final int hand_53 = 2131231017;
        public static final int hand_54 = 2131231018;
        public static final int hand_55 = 2131231019;
        public static final int hand_56 = 2131231020;
        public static final int hand_57 = 2131231021;
        public static final int hand_58 = 2131231022;
        public static final int hand_59 = 2131231023;
        public static final int hand_60 = 2131231025;

        public static final int notify_icon_small = 2131231180;
        public static final int rounded_edges = 2131231183;
    }

    public static final class id {
        private id() {
        }

        public static final int hintMessage = 2131362023;
        public static final int loadingPanel = 2131362060;
        public static final int animationView = 2131361913;
        public static final int web_view = 2131362390;
        public static final int webView = 2131362389;
    }

    public static final class layout {
        private layout() {
        }

        public static final int ok_auth_activity = 2131558508;
        public static final int ok_app_suggest_activity = 2131558507;
        public static final int ok_app_invite_activity = 2131558506;
        public static final int ok_posting_activity = 2131558509;

        public static final int activity_hyperadx = 2131558428;
        public static final int webview_layout = 2131558523;
        public static final int tutoria_layout = 2131558521;
    }
}
