package com.solletor.dispatch.Soapv2;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
    public static final class string {
        public static final int action_settings = 2131034113;
        public static final int app_name = 2131034112;
        public static final int hello_world = 2131034114;
    }
    public static final class menu {
        public static final int main = 2131361793;
    }
    public static final class layout {
        public static final int main = 2130903068;
    }
    public static final class id {
        public static final int action_settings = 2131296400;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837529;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2130968576;
        public static final int activity_vertical_margin = 2130968577;
    }
    public static final class array {
        public static final int job_item = 2131099648;
    }
}
