package com.mivinia.keyboard;

public final class R {
    private R() {}
    public static final class anim{
        public static final int push_bottom_in = 2130772036;
        public static final int push_bottom_out = 2130772037;
        private anim() {}
    }

    public static final class color{
        public static final int keyboard_back_color = 2131099898;
        public static final int keyboard_bg_color = 2131099899;
        public static final int keyboard_login_enable_color = 2131099900;
        public static final int keyboard_pressed_color = 2131099901;
        public static final int keyboard_shift_normal_color = 2131099902;
        public static final int keyboard_shift_pressed_color = 2131099903;
        public static final int keyboard_text_color = 2131099904;
        public static final int keyboard_white_color = 2131099905;

        private color() {}
    }

    public static final class drawable{
        public static final int icon_keyboard_capital_default=2131231360;
        public static final int icon_keyboard_capital_selected=2131231361;
        public static final int icon_keyboard_delete=2131231362;
        public static final int icon_keyboard_enter=2131231363;
        public static final int icon_keyboard_hide=2131231364;
        public static final int icon_keyboard_sg_logo=2131231365;
        public static final int icon_keyboard_shift=2131231366;
        public static final int icon_keyboard_xiala=2131231367;
        public static final int keyboard_key_login_blue=2131231452;
        public static final int keyboard_key_operate_gray=2131231453;
        public static final int keyboard_keybg_function=2131231454;
        public static final int keyboard_keybg_white=2131231455;
        public static final int keyboard_shift_layerlist=2131231456;
        public static final int keyboard_shift_super_layerlist=2131231457;
        private drawable() {}
    }

public static final class id{
    public static final int iv_top_hide_keyboard=2131297138;
    public static final int keyboard_top_rl=2131297148;
    public static final int keyboard_view=2131297149;
    private id() {}
}

public static final class layout{
    public static final int include_keyboardview=2131493029;
    private layout() {}
}

    public static final class string{
        public static final int app_name=2131820636;
        public static final int done=2131821002;
        public static final int keyboard_label=2131821086;
        public static final int keyboard_login=2131821087;
        private string() {}
    }

    public static final class style{
        public static final int AnimBottom=2131886087;

        private style() {}
    }

    public static final class xml{
        public static final int keyboard_abc=2132017155;
        public static final int keyboard_number=2132017156;
        public static final int keyboard_only_number=2132017157;
        public static final int keyboard_symbol=2132017158;
        private xml() {}
    }



}
