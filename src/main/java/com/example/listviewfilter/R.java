package com.example.listviewfilter;

public final class R {
    public static final class color {
        public static final int color_black=0x7f050000;
        public static final int color_black_light=0x7f050003;
        public static final int color_gray_light=0x7f050002;
        public static final int color_white=0x7f050001;
    }
    public static final class dimen {
        public static final int index_bar_view_margin=0x7f060002;
        public static final int index_bar_view_text_size=0x7f060000;
        public static final int index_bar_view_width=0x7f060001;
        public static final int row_height=0x7f060003;
        public static final int section_height=0x7f060004;
    }
    public static final class drawable {
        public static final int ic_arrow=0x7f020021;
        public static final int ic_launcher=0x7f020022;
        public static final int ic_search=0x7f020027;
        public static final int rounded_rectangle_shape=0x7f020038;
    }
    public static final class id {
        public static final int empty_view=0x7f0a0041;
        public static final int indexBarView=0x7f0a003b;
        public static final int list_view=0x7f0a0043;
        public static final int loading_view=0x7f0a0040;
        public static final int preview_view=0x7f0a0069;
        public static final int row_description=0x7f0a0076;
        public static final int row_image=0x7f0a0075;
        public static final int row_title=0x7f0a0074;
        public static final int search_view=0x7f0a0042;
    }
    public static final class layout {
        public static final int index_bar_view=0x7f03000b;
        public static final int loading_empty_view=0x7f030016;
        public static final int main_act=0x7f030017;
        public static final int null_item=0x7f03001f;
        public static final int preview_view=0x7f030026;
        public static final int row_view=0x7f03002d;
        public static final int row_view_picture_text=0x7f03002e;
        public static final int row_view_title_description=0x7f03002f;
        public static final int section_row_view=0x7f030031;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int empty_list_msg=0x7f070002;
        public static final int search_hint=0x7f070001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
