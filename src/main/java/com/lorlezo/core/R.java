package com.lorlezo.core;

public final class R {
    public static final class drawable {
        public static final int balloon_overlay_bg_selector=0x7f020000;
        public static final int balloon_overlay_close=0x7f020001;
        public static final int balloon_overlay_focused=0x7f020002;
        public static final int balloon_overlay_unfocused=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int tab_bg_selected=0x7f020005;
        public static final int tab_bg_selector=0x7f020006;
        public static final int tab_bg_unselected=0x7f020007;
        public static final int tab_divider=0x7f020008;
        public static final int tab_divider_bg=0x7f020009;
        public static final int tab_text_selector=0x7f02000a;
        public static final int tab_widget_bg=0x7f02000b;
    }
    public static final class layout {
        public static final int balloon_overlay=0x7f030000;
        public static final int main=0x7f030001;
        public static final int network_confirm_dialog=0x7f030002;
        public static final int lorlezo_custom_adapter_row_1=0x7f030003;
        public static final int tab_activity=0x7f030004;
        public static final int tabs_header_view=0x7f030005;
    }
    public static final class anim {
        public static final int pageswitcher_next_in=0x7f050000;
        public static final int pageswitcher_next_out=0x7f050001;
        public static final int pageswitcher_previous_in=0x7f050002;
        public static final int pageswitcher_previous_out=0x7f050003;
    }
    public static final class id {
        public static final int balloon_img_close=0x7f070004;
        public static final int balloon_inner_layout=0x7f070001;
        public static final int balloon_item_snippet=0x7f070003;
        public static final int balloon_item_title=0x7f070002;
        public static final int balloon_main_layout=0x7f070000;
        public static final int btn_mobile=0x7f070005;
        public static final int btn_wifi=0x7f070006;
        public static final int lorlezo_custom_adapter_row_property_1=0x7f070007;
        public static final int lorlezo_custom_adapter_row_property_2=0x7f070008;
        public static final int tab_header_caption=0x7f07000b;
        public static final int tab_header_icon=0x7f07000a;
        public static final int tabsLayout=0x7f070009;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
    public static final class color {
        public static final int transparent=0x7f060000;
    }
    public static final class attr {
    }
}
