package com.main.supercut;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int huki6=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int ic_miku1=0x7f020002;
        public static final int ic_miku2=0x7f020003;
        public static final int ic_miku3=0x7f020004;
        public static final int miku1=0x7f020005;
        public static final int musume1=0x7f020006;
        public static final int offbt=0x7f020007;
        public static final int onbt=0x7f020008;
        public static final int ren1=0x7f020009;
        public static final int rin1=0x7f02000a;
        public static final int ruka1=0x7f02000b;
        public static final int teto1=0x7f02000c;
        public static final int timer_border=0x7f02000d;
        public static final int view_border=0x7f02000e;
    }
    public static final class id {
        public static final int action_settings=0x7f08000a;
        public static final int bt=0x7f080009;
        public static final int charabt=0x7f080007;
        public static final int miku=0x7f080000;
        public static final int musume=0x7f080001;
        public static final int numpicker=0x7f080006;
        public static final int relativelayout=0x7f080008;
        public static final int ren=0x7f080002;
        public static final int rin=0x7f080003;
        public static final int ruka=0x7f080004;
        public static final int teto=0x7f080005;
    }
    public static final class layout {
        public static final int layout4choicechara=0x7f030000;
        public static final int layout4startview=0x7f030001;
        public static final int view_after_click=0x7f030002;
    }
    public static final class menu {
        public static final int test_view=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int battery_down=0x7f050006;
        public static final int battery_power=0x7f050005;
        public static final int hello_world=0x7f050002;
        public static final int intervals=0x7f050008;
        public static final int minute=0x7f050009;
        public static final int minute_intervals=0x7f050004;
        public static final int minutes_elapsed=0x7f050007;
        public static final int select_char=0x7f050003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
