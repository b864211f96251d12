package com.garvario.samsung.gamepad;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg_accelerator=0x7f020000;
        public static final int bg_accelerator_down=0x7f020001;
        public static final int bg_board=0x7f020002;
        public static final int bg_board_s=0x7f020003;
        public static final int bg_down=0x7f020004;
        public static final int bg_downed=0x7f020005;
        public static final int bg_enter=0x7f020006;
        public static final int bg_entered=0x7f020007;
        public static final int bg_left=0x7f020008;
        public static final int bg_lefted=0x7f020009;
        public static final int bg_refresh=0x7f02000a;
        public static final int bg_refreshed=0x7f02000b;
        public static final int bg_right=0x7f02000c;
        public static final int bg_righted=0x7f02000d;
        public static final int bg_throw=0x7f02000e;
        public static final int bg_throw_touched=0x7f02000f;
        public static final int bg_up=0x7f020010;
        public static final int bg_uped=0x7f020011;
        public static final int btn_down=0x7f020012;
        public static final int btn_enter=0x7f020013;
        public static final int btn_left=0x7f020014;
        public static final int btn_refresh=0x7f020015;
        public static final int btn_right=0x7f020016;
        public static final int btn_throw=0x7f020017;
        public static final int btn_up=0x7f020018;
        public static final int dart_logo=0x7f020019;
        public static final int gamepad_controller=0x7f02001a;
        public static final int ic_action_search=0x7f02001b;
        public static final int ic_gamepad=0x7f02001c;
        public static final int ic_gamepad135x135=0x7f02001d;
        public static final int ic_gamepad64x64=0x7f02001e;
        public static final int ic_launcher=0x7f02001f;
        public static final int ic_setting_=0x7f020020;
        public static final int ic_smart_tv=0x7f020021;
        public static final int speedup_logo=0x7f020022;
        public static final int tit_duaxe=0x7f020023;
        public static final int tit_speed=0x7f020024;
    }
    public static final class id {
        public static final int accelerator=0x7f070013;
        public static final int btnExit=0x7f070010;
        public static final int btnPlayAgain=0x7f07000f;
        public static final int btnRefresh=0x7f070015;
        public static final int btnSave=0x7f07000e;
        public static final int car_board=0x7f070012;
        public static final int dartGame=0x7f07001a;
        public static final int ic_setting_dartsshowcontrol=0x7f070001;
        public static final int keyDown=0x7f070006;
        public static final int keyLeft=0x7f070003;
        public static final int keyRight=0x7f070005;
        public static final int keyStart=0x7f070002;
        public static final int keyUp=0x7f070004;
        public static final int lbl_your_email=0x7f07000a;
        public static final int lbl_your_name=0x7f070008;
        public static final int lbl_your_phone=0x7f07000c;
        public static final int menu_settings=0x7f07001b;
        public static final int setting_title_gamepad=0x7f070019;
        public static final int smart_tv_logo=0x7f070000;
        public static final int speedupGame=0x7f070014;
        public static final int text_mtech_copy=0x7f070007;
        public static final int tit_duaxe=0x7f070011;
        public static final int txtEmail=0x7f07000b;
        public static final int txtFriendlyName=0x7f070017;
        public static final int txtHostIP=0x7f070018;
        public static final int txtName=0x7f070009;
        public static final int txtPhone=0x7f07000d;
        public static final int txt_device_loading=0x7f070016;
    }
    public static final class layout {
        public static final int activity_darts_show=0x7f030000;
        public static final int activity_gamepad=0x7f030001;
        public static final int activity_save_score=0x7f030002;
        public static final int activity_speed_up=0x7f030003;
        public static final int listnetwork=0x7f030004;
        public static final int listnetwork_list_item=0x7f030005;
        public static final int main=0x7f030006;
    }
    public static final class menu {
        public static final int activity_darts_show=0x7f060000;
        public static final int activity_gamepad=0x7f060001;
        public static final int activity_save_score=0x7f060002;
        public static final int activity_speed_up=0x7f060003;
        public static final int list_network=0x7f060004;
        public static final int main=0x7f060005;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int enter=0x7f04000c;
        public static final int hello_world=0x7f04000e;
        public static final int lang_button_break_pedal=0x7f040008;
        public static final int lang_button_play_Exit=0x7f040007;
        public static final int lang_button_play_again=0x7f040006;
        public static final int lang_button_save=0x7f040005;
        public static final int lang_your_email=0x7f040003;
        public static final int lang_your_name=0x7f040002;
        public static final int lang_your_phone=0x7f040004;
        public static final int loading=0x7f04000b;
        public static final int menu_settings=0x7f04000f;
        public static final int mtech_copy=0x7f04000a;
        public static final int refresh=0x7f04000d;
        public static final int samsung_smart_tv=0x7f040009;
        public static final int searching_lan=0x7f040001;
        public static final int tit_cancel=0x7f040015;
        public static final int tit_connect=0x7f040014;
        public static final int tit_input_name=0x7f040013;
        public static final int tit_loading=0x7f040012;
        public static final int title_activity_darts_show=0x7f040016;
        public static final int title_activity_gamepad=0x7f040011;
        public static final int title_activity_list_network=0x7f040010;
        public static final int title_activity_save_score=0x7f040018;
        public static final int title_activity_speed_up=0x7f040017;
    }
    public static final class style {
        public static final int AppTheme=0x7f050000;
    }
}
