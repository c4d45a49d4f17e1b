package com.markupartist.android.widget.actionbar;

public final class R {
    public static final class attr {
        public static final int title = 2130771968;
    }

    public static final class color {
        public static final int actionbar_background_end = 2131230723;
        public static final int actionbar_background_item_pressed_end = 2131230725;
        public static final int actionbar_background_item_pressed_start = 2131230724;
        public static final int actionbar_background_start = 2131230722;
        public static final int actionbar_separator = 2131230720;
        public static final int actionbar_text_color = 2131230726;
        public static final int actionbar_title = 2131230721;
    }

    public static final class dimen {
        public static final int actionbar_height = 2130968578;
        public static final int actionbar_item_height = 2130968579;
        public static final int actionbar_item_width = 2130968580;
    }

    public static final class drawable {
        public static final int actionbar_back_indicator = 2130837504;
        public static final int actionbar_background = 2130837505;
        public static final int actionbar_btn = 2130837506;
        public static final int actionbar_btn_normal = 2130837507;
        public static final int actionbar_btn_pressed = 2130837508;
        public static final int icon = 2130837530;
    }

    public static final class id {
        public static final int actionbar_actions = 2131296266;
        public static final int actionbar_home = 2131296261;
        public static final int actionbar_home_bg = 2131296263;
        public static final int actionbar_home_btn = 2131296264;
        public static final int actionbar_home_is_back = 2131296265;
        public static final int actionbar_home_logo = 2131296262;
        public static final int actionbar_item = 2131296269;
        public static final int actionbar_progress = 2131296267;
        public static final int actionbar_title = 2131296268;
        public static final int screen = 2131296260;
    }

    public static final class layout {
        public static final int actionbar = 2130903040;
        public static final int actionbar_item_button = 2130903041;
        public static final int actionbar_item_image = 2130903042;
    }

    public static final class string {
        public static final int actionbar_activity_not_found = 2131034116;
        public static final int app_name = 2131034112;
        public static final int hello = 2131034115;
    }

    public static final class style {
        public static final int ActionBar = 2131165186;
        public static final int ActionBarHomeItem = 2131165189;
        public static final int ActionBarHomeLogo = 2131165190;
        public static final int ActionBarItem = 2131165187;
        public static final int ActionBarItemButton = 2131165188;
        public static final int ActionBarProgressBar = 2131165191;
    }

    public static final class styleable {
        public static final int[] ActionBar = new int[]{2130771968};
        public static final int ActionBar_title = 0;
    }
}
