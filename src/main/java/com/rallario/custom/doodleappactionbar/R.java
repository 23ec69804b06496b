package com.rallario.custom.doodleappactionbar;

public final class R {
    public static final class attr {
        public static final int actionbar_layout=0x7f01002b;
        public static final int actionbar_location=0x7f01002c;
        public static final int layout=0x7f01002a;
    }
    public static final class color {
        public static final int actionbar_menu_background=0x7f070027;
        public static final int actionbar_menu_background_pressed=0x7f070028;
        public static final int listview_background=0x7f070024;
        public static final int listview_background_inverse=0x7f070025;
        public static final int listview_background_pressed=0x7f070026;
    }
    public static final class dimen {
        public static final int actionbar_height=0x7f09000d;
        public static final int padding_large=0x7f09000c;
        public static final int padding_medium=0x7f09000b;
        public static final int padding_small=0x7f09000a;
    }
    public static final class drawable {
        public static final int actionbar_button_selector=0x7f020008;
        public static final int actionbar_menu_shape=0x7f020019;
        public static final int ic_action_search=0x7f0200af;
        public static final int ic_launcher=0x7f0200b0;
        public static final int menu_icon=0x7f0200c4;
    }
    public static final class id {
        public static final int actionbar=0x7f08003b;
        public static final int actionbar_actioncitems=0x7f080032;
        public static final int actionbar_background=0x7f08002e;
        public static final int actionbar_icon=0x7f08002f;
        public static final int actionbar_item=0x7f080034;
        public static final int actionbar_title=0x7f080031;
        public static final int menu_layout=0x7f080033;
        public static final int menu_settings=0x7f0800cc;
    }
    public static final class layout {
        public static final int actionbar_menu_taskkiller=0x7f030006;
        public static final int activity_doodle_action_bar=0x7f030008;
        public static final int doodleactionbar=0x7f03001b;
        public static final int doodleactionbar_button=0x7f03001c;
    }
    public static final class menu {
        public static final int activity_doodle_action_bar=0x7f0c0000;
    }
    public static final class string {
        public static final int app_name=0x7f06002b;
        public static final int menu_settings=0x7f06002c;
        public static final int title_activity_doodle_action_bar=0x7f06002d;
    }
    public static final class style {
        public static final int AppTheme=0x7f050007;
    }
    public static final class styleable {
        public static final int[] DoodleActionBar={
        	0x7f01002a, 0x7f01002b, 0x7f01002c
        };
        public static final int DoodleActionBar_actionbar_layout=1;
        public static final int DoodleActionBar_actionbar_location=2;
        public static final int DoodleActionBar_layout=0;
    }
}
