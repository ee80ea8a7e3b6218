package com.lorroria;

public final class R {

    public static final class layout {
        public static final int act_tagbar = 2130903051;
        public static final int act_test = 2130903052;
        public static final int act_xlist = 2130903055;
        public static final int list_main_item = 2130903183;
        public static final int act_addablebar = 2130903041;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837678;
        public static final int spinner_white_48 = 2130837785;
        public static final int xlistview_arrow = 2130837890;
        public static final int gesture_node_normal = 2130837612;
        public static final int gesture_node_pressed = 2130837613;
        public static final int gesture_node_wrong = 2130837614;
        public static final int ic_acc_add = 2130837615;
        public static final int ic_acc_unknow = 2130837616;
        public static final int ic_addable_close = 2130837617;
        public static final int lock_pattern_node_normal = 2130837770;
        public static final int lock_pattern_node_pressed = 2130837771;
    }

    public static final class id {
        public static final int list = 2131165243;
        public static final int gpv = 2131165199;
        public static final int text1 = 2131165203;
    }

    public static final class anim {
        public static final int addable_delete_scaleanim = 2130968576;
    }

    public static final class dimen {
        public static final int layout = 2131296256;
    }

    public static final class style {
        public static final int x_list_view1 = 2131230724;
        public static final int x_list_view2 = 2131230725;
        public static final int x_list_view3 = 2131230726;
    }

    public static final class attr {
        public static final int xheader_visible = 2130771979;
        public static final int xoption_textcolor = 2130771980;
        public static final int xoption_textsize = 2130771981;
        public static final int xoption_dropdown = 2130771982;
        public static final int xoption_release = 2130771983;
        public static final int xoption_updating = 2130771984;
        public static final int xtime_textcolor = 2130771985;
        public static final int xtime_textsize = 2130771986;
        public static final int xtime_label = 2130771987;
        public static final int xtime_format = 2130771988;
        public static final int x_arrow_drawable = 2130771989;
        public static final int x_progress_drawable = 2130771990;
        public static final int xmore_visible = 2130771991;
        public static final int xmore_loadmore = 2130771992;
        public static final int xmore_loaded = 2130771993;
        public static final int xmore_nomore = 2130771994;
        public static final int xmore_textsize = 2130771995;
        public static final int xmore_textcolor = 2130771996;
        public static final int xmore_background = 2130771997;
        public static final int vpt_item_drawable = 2130771999;
        public static final int vpt_start_drawable = 2130771998;
        public static final int vpt_end_drawable = 2130772000;
        public static final int vpt_item_hspace = 2130772001;
        public static final int issqure = 2130772002;
        public static final int linewidth = 2130772003;
        public static final int lineforegroundcolor = 2130772004;
        public static final int linebackgroundcolor = 2130772005;
        public static final int TagBarHeight = 2130772006;
        public static final int TriangleWidth = 2130772007;
        public static final int TriangleHeight = 2130772008;
    }

    public static final class styleable {
        public static final int[] XListView = {R.attr.xheader_visible, R.attr.xoption_textcolor, R.attr.xoption_textsize, R.attr.xoption_dropdown, R.attr.xoption_release, R.attr.xoption_updating, R.attr.xtime_textcolor, R.attr.xtime_textsize, R.attr.xtime_label, R.attr.xtime_format, R.attr.x_arrow_drawable, R.attr.x_progress_drawable, R.attr.xmore_visible, R.attr.xmore_loadmore, R.attr.xmore_loaded, R.attr.xmore_nomore, R.attr.xmore_textsize, R.attr.xmore_textcolor, R.attr.xmore_background};
        public static final int XListView_xheader_visible = 0;
        public static final int XListView_xoption_textcolor = 1;
        public static final int XListView_xoption_textsize = 2;
        public static final int XListView_xoption_dropdown = 3;
        public static final int XListView_xoption_release = 4;
        public static final int XListView_xoption_updating = 5;
        public static final int XListView_xtime_textcolor = 6;
        public static final int XListView_xtime_textsize = 7;
        public static final int XListView_xtime_label = 8;
        public static final int XListView_xtime_format = 9;
        public static final int XListView_x_arrow_drawable = 10;
        public static final int XListView_x_progress_drawable = 11;
        public static final int XListView_xmore_visible = 12;
        public static final int XListView_xmore_loadmore = 13;
        public static final int XListView_xmore_loaded = 14;
        public static final int XListView_xmore_nomore = 15;
        public static final int XListView_xmore_textsize = 16;
        public static final int XListView_xmore_textcolor = 17;
        public static final int XListView_xmore_background = 18;
        public static final int[] ViewPagerTab = {R.attr.vpt_start_drawable, R.attr.vpt_item_drawable, R.attr.vpt_end_drawable, R.attr.vpt_item_hspace};
        public static final int ViewPagerTab_vpt_item_drawable = 1;
        public static final int ViewPagerTab_vpt_start_drawable = 0;
        public static final int ViewPagerTab_vpt_end_drawable = 2;
        public static final int ViewPagerTab_vpt_item_hspace = 3;
        public static final int[] GesturePwdView = {R.attr.issqure, R.attr.linewidth, R.attr.lineforegroundcolor, R.attr.linebackgroundcolor};
        public static final int GesturePwdView_issqure = 0;
        public static final int GesturePwdView_linewidth = 1;
        public static final int GesturePwdView_lineforegroundcolor = 2;
        public static final int GesturePwdView_linebackgroundcolor = 3;
        public static final int[] TagBarView = {R.attr.TagBarHeight, R.attr.TriangleWidth, R.attr.TriangleHeight};
        public static final int TagBarView_TagBarHeight = 0;
        public static final int TagBarView_TriangleWidth = 1;
        public static final int TagBarView_TriangleHeight = 2;
    }
}
