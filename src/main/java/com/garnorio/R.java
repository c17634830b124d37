package com.garnorio;

public final class R {
    public static final class array {
        public static final int orientation=0x7f050000;
        public static final int orientationValues=0x7f050001;
        public static final int port=0x7f050003;
        public static final int relay=0x7f050002;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int imagesbg=0x7f020001;
        public static final int imagesbg1=0x7f020002;
        public static final int imagesbg2=0x7f020003;
        public static final int logo=0x7f020004;
    }
    public static final class id {
        public static final int action_settings=0x7f0a0044;
        public static final int btnConnect=0x7f0a0003;
        public static final int btnDisconnect=0x7f0a003f;
        public static final int btnSearch=0x7f0a0002;
        public static final int btn_change_name=0x7f0a003d;
        public static final int btn_change_pass=0x7f0a003b;
        public static final int btn_delay_start=0x7f0a0009;
        public static final int btn_delay_stop=0x7f0a000a;
        public static final int btn_get_temp=0x7f0a003a;
        public static final int btn_get_time=0x7f0a0038;
        public static final int btn_off=0x7f0a0008;
        public static final int btn_off_p=0x7f0a0034;
        public static final int btn_on=0x7f0a0007;
        public static final int btn_on_p=0x7f0a0033;
        public static final int btn_sep1=0x7f0a0005;
        public static final int btn_sep2=0x7f0a0031;
        public static final int btn_sep3=0x7f0a0035;
        public static final int btn_set_time=0x7f0a0039;
        public static final int btn_timer=0x7f0a000b;
        public static final int btn_timer1_start=0x7f0a000f;
        public static final int btn_timer1_stop=0x7f0a0010;
        public static final int btn_timer2_start=0x7f0a0013;
        public static final int btn_timer2_stop=0x7f0a0014;
        public static final int btn_timer3_start=0x7f0a0017;
        public static final int btn_timer3_stop=0x7f0a0018;
        public static final int btn_timer4_start=0x7f0a001b;
        public static final int btn_timer4_stop=0x7f0a001c;
        public static final int btn_timer5_start=0x7f0a001f;
        public static final int btn_timer5_stop=0x7f0a0020;
        public static final int btn_timer6_start=0x7f0a0023;
        public static final int btn_timer6_stop=0x7f0a0024;
        public static final int btn_timer7_start=0x7f0a0027;
        public static final int btn_timer7_stop=0x7f0a0028;
        public static final int btn_timer8_start=0x7f0a002b;
        public static final int btn_timer8_stop=0x7f0a002c;
        public static final int btn_timer9_start=0x7f0a002f;
        public static final int btn_timer9_stop=0x7f0a0030;
        public static final int button1=0x7f0a0042;
        public static final int button2=0x7f0a0041;
        public static final int edit_change_name=0x7f0a003e;
        public static final int edit_change_pass=0x7f0a003c;
        public static final int lstContent=0x7f0a0043;
        public static final int lstDevices=0x7f0a0001;
        public static final int numberPicker1=0x7f0a0040;
        public static final int progressBar1=0x7f0a0004;
        public static final int spinner=0x7f0a0006;
        public static final int spinner1=0x7f0a0032;
        public static final int tbl_timer=0x7f0a000c;
        public static final int timer1_start_active=0x7f0a000d;
        public static final int timer1_stop_active=0x7f0a000e;
        public static final int timer2_start_active=0x7f0a0011;
        public static final int timer2_stop_active=0x7f0a0012;
        public static final int timer3_start_active=0x7f0a0015;
        public static final int timer3_stop_active=0x7f0a0016;
        public static final int timer4_start_active=0x7f0a0019;
        public static final int timer4_stop_active=0x7f0a001a;
        public static final int timer5_start_active=0x7f0a001d;
        public static final int timer5_stop_active=0x7f0a001e;
        public static final int timer6_start_active=0x7f0a0021;
        public static final int timer6_stop_active=0x7f0a0022;
        public static final int timer7_start_active=0x7f0a0025;
        public static final int timer7_stop_active=0x7f0a0026;
        public static final int timer8_start_active=0x7f0a0029;
        public static final int timer8_stop_active=0x7f0a002a;
        public static final int timer9_start_active=0x7f0a002d;
        public static final int timer9_stop_active=0x7f0a002e;
        public static final int txtListHeading=0x7f0a0000;
        public static final int txt_temp=0x7f0a0037;
        public static final int txt_time=0x7f0a0036;
    }
    public static final class layout {
        public static final int activity_helpscreen=0x7f030000;
        public static final int activity_homescreen=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int dialog=0x7f030003;
        public static final int list_item=0x7f030004;
    }
    public static final class menu {
        public static final int helpscreen=0x7f090000;
        public static final int homescreen=0x7f090001;
        public static final int main=0x7f090002;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int ControlPins=0x7f070013;
        public static final int ControlRelays=0x7f070012;
        public static final int Disconnect=0x7f070015;
        public static final int Settings=0x7f070014;
        public static final int hello_world=0x7f070003;
        public static final int menu_settings=0x7f070004;
        public static final int pref_orientation_summary=0x7f070009;
        public static final int pref_orientation_title=0x7f070008;
        public static final int pref_send_report=0x7f070006;
        public static final int pref_send_report_summary=0x7f070007;
        public static final int pref_textDeviceName_title=0x7f070010;
        public static final int pref_text_DiviceName_summary=0x7f070011;
        public static final int pref_text_pass_summary=0x7f07000f;
        public static final int pref_text_pass_title=0x7f07000e;
        public static final int pref_update_setting=0x7f07000d;
        public static final int pref_uuid_summary=0x7f07000b;
        public static final int pref_uuid_title=0x7f07000a;
        public static final int pref_uuid_update=0x7f07000c;
        public static final int title_activity_helpscreen=0x7f070002;
        public static final int title_activity_main=0x7f070005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
