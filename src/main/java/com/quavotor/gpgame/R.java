package com.quavotor.gpgame;

public final class R {
    public static final class attr {
        /** <p>Must be a reference to another resource, in the form
<code>"<package>:<type>:<name>"</code> or the form
<code>"<type>:<name>"</code> or the form
<code>"<name>"</code>.  The specified resource must exist in the
external package.


         <p>May be a reference to another resource, in the form
<code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code> or more
simply the form
"<code>@[<i>type</i>
:]<i>name</i></code>".  In the
former form, <code><i>type</i></code> may be omitted and in this
case the resource type is assumed to be "attr".
         */
        public static final int metaButtonBarButtonStyle=0x7f010001;
        /** <p>Must be a reference to another resource, in the form
<code>"<package>:<type>:<name>"</code> or the form
<code>"<type>:<name>"</code> or the form
<code>"<name>"</code>.  The specified resource must exist in the
external package.


         <p>May be a reference to another resource, in the form
<code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code> or more
simply the form
"<code>@[<i>type</i>
:]<i>name</i></code>".  In the
former form, <code><i>type</i></code> may be omitted and in this
case the resource type is assumed to be "attr".
         */
        public static final int metaButtonBarStyle=0x7f010000;
    }
    public static final class color {
        public static final int black_overlay=0x7f050000;
        public static final int colorAccent=0x7f050001;
        public static final int colorPrimary=0x7f050002;
        public static final int colorPrimaryDark=0x7f050003;
        public static final int color_000000=0x7f050004;
        public static final int color_000000_a36=0x7f050005;
        public static final int color_000000_a60=0x7f050006;
        public static final int color_0076ff=0x7f050007;
        public static final int color_030303=0x7f050008;
        public static final int color_333333=0x7f050009;
        public static final int color_44DB5E_a80=0x7f05000a;
        public static final int color_4d4d4d_a80=0x7f05000b;
        public static final int color_888888=0x7f05000c;
        public static final int color_999999=0x7f05000d;
        public static final int color_dddddd=0x7f05000e;
        public static final int color_f67b00_a80=0x7f05000f;
        public static final int color_ff3c3c=0x7f050010;
        public static final int color_ff3c3c_a80=0x7f050011;
        public static final int color_ffffff=0x7f050012;
        public static final int color_ffffff_a20=0x7f050013;
        public static final int color_ffffff_a30=0x7f050014;
        public static final int rb_text=0x7f050015;
    }
    public static final class dimen {
        public static final int app_bar_height=0x7f060000;
        public static final int fab_margin=0x7f060001;
        public static final int text_margin=0x7f060002;
    }
    public static final class drawable {
        public static final int bg_director_status=0x7f020000;
        public static final int bitrate_shape=0x7f020001;
        public static final int circle_selector_red=0x7f020002;
        public static final int circle_shape=0x7f020003;
        public static final int circle_shape_blue=0x7f020004;
        public static final int circle_shape_red=0x7f020005;
        public static final int control_shape_green=0x7f020006;
        public static final int control_shape_red=0x7f020007;
        public static final int control_shape_white_a20=0x7f020008;
        public static final int control_shape_yel=0x7f020009;
        public static final int correct_bg=0x7f02000a;
        public static final int dialog_shape=0x7f02000b;
        public static final int focus_btn_shape=0x7f02000c;
        public static final int frame_shape=0x7f02000d;
        public static final int ic_action_next_item=0x7f02000e;
        public static final int ic_action_previous_item=0x7f02000f;
        public static final int ic_action_remove=0x7f020010;
        public static final int ic_arrow_down=0x7f020011;
        public static final int ic_arrow_up=0x7f020012;
        public static final int ic_arrow_up_red=0x7f020013;
        public static final int ic_arrow_up_yel=0x7f020014;
        public static final int ic_back=0x7f020015;
        public static final int ic_bg1=0x7f020016;
        public static final int ic_bg2=0x7f020017;
        public static final int ic_big=0x7f020018;
        public static final int ic_minus=0x7f020019;
        public static final int ic_play=0x7f02001a;
        public static final int ic_plus=0x7f02001b;
        public static final int ic_progress=0x7f02001c;
        public static final int ic_select=0x7f02001d;
        public static final int ic_small=0x7f02001e;
        public static final int ic_stop=0x7f02001f;
        public static final int ic_zoom=0x7f020020;
        /** Application icon 
 */
        public static final int icon=0x7f020021;
        public static final int left_part1=0x7f020022;
        public static final int left_part2=0x7f020023;
        public static final int linear_divider=0x7f020024;
        public static final int number_picker_divider=0x7f020025;
        public static final int pop=0x7f020026;
        public static final int pop_shape=0x7f020027;
        public static final int pop_shape_title=0x7f020028;
        public static final int progress_bg=0x7f020029;
        public static final int push_button_normal=0x7f02002a;
        public static final int push_button_press=0x7f02002b;
        public static final int right_part1=0x7f02002c;
        public static final int right_part2=0x7f02002d;
        public static final int screen=0x7f02002e;
        public static final int seekbar_drawable=0x7f02002f;
        public static final int seekbar_style=0x7f020030;
        public static final int thumb=0x7f020031;
    }
    public static final class id {
        public static final int arrow_up=0x7f09002b;
        public static final int back=0x7f090014;
        public static final int bitrate=0x7f090018;
        public static final int bitrate_parent=0x7f090002;
        public static final int bitrate_wait=0x7f09001f;
        public static final int btn_big=0x7f09002f;
        public static final int btn_small=0x7f090031;
        public static final int btn_zoom=0x7f090016;
        public static final int cancle=0x7f090004;
        public static final int content=0x7f090000;
        public static final int control_img=0x7f090008;
        public static final int control_text=0x7f090009;
        public static final int controll_view_parent=0x7f090001;
        public static final int cpu_usage=0x7f090017;
        public static final int ctrl_parent=0x7f090013;
        public static final int dialog_btn=0x7f090011;
        public static final int dialog_content=0x7f090010;
        public static final int dialog_left_btn=0x7f09000e;
        public static final int dialog_right_btn=0x7f09000f;
        public static final int focus_btn=0x7f090003;
        public static final int game_ctrl=0x7f09001e;
        public static final int guest_team_name=0x7f09001c;
        public static final int home_team_name=0x7f09001b;
        public static final int left_container=0x7f090019;
        public static final int left_picker=0x7f090006;
        public static final int left_score_view=0x7f090020;
        public static final int line_2=0x7f09002a;
        public static final int line_3=0x7f09002d;
        public static final int numberpicker_input=0x7f090024;
        public static final int ok=0x7f090005;
        public static final int pick_minus=0x7f09000a;
        public static final int pick_plus=0x7f09000c;
        public static final int pick_val=0x7f09000b;
        public static final int push_ctrl=0x7f09001d;
        public static final int right_container=0x7f09001a;
        public static final int right_picker=0x7f090007;
        public static final int right_score_view=0x7f090025;
        public static final int score_val=0x7f090026;
        public static final int setting_parent=0x7f090015;
        public static final int status=0x7f090029;
        public static final int team_name=0x7f090021;
        public static final int team_score=0x7f090023;
        public static final int team_score_parent=0x7f090022;
        public static final int time=0x7f090028;
        public static final int tips=0x7f09002e;
        public static final int title=0x7f09000d;
        public static final int title_view=0x7f090012;
        public static final int title_wrapper=0x7f090027;
        public static final int upload_speed=0x7f09002c;
        public static final int zoom_seekbar=0x7f090030;
    }
    public static final class layout {
        public static final int act_capture=0x7f030000;
        public static final int bitrate_list_layout=0x7f030001;
        public static final int change_score_layout=0x7f030002;
        public static final int control_view_layout=0x7f030003;
        public static final int correct_score_layout=0x7f030004;
        public static final int dialog_endgame_layout=0x7f030005;
        public static final int dialog_layout=0x7f030006;
        public static final int dialog_msg_layout=0x7f030007;
        public static final int gp_operation_layout=0x7f030008;
        public static final int left_score_card_layout=0x7f030009;
        public static final int number_picker_with_selector_wheel=0x7f03000a;
        public static final int right_score_card_layout=0x7f03000b;
        public static final int score_layout=0x7f03000c;
        public static final int title_layout=0x7f03000d;
        public static final int zoom_panel=0x7f03000e;
    }
    public static final class string {
        public static final int activity_name=0x7f070000;
        public static final int app_name=0x7f070001;
        public static final int launcher_name=0x7f070002;
    }
    public static final class style {
        public static final int ThemeDialog=0x7f080000;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.quavotor.gpgame.R.attr#metaButtonBarStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.


          <p>May be a reference to another resource, in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or more
simply the form
"<code>@[<i>type</i>:]<i>name</i></code>".  In the
former form, <code><i>type</i></code> may be omitted and in this
case the resource type is assumed to be "attr".
          @attr name com.quavotor.gpgame:metaButtonBarStyle
        */
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
        /**
          <p>This symbol is the offset where the {@link com.quavotor.gpgame.R.attr#metaButtonBarButtonStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.


          <p>May be a reference to another resource, in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or more
simply the form
"<code>@[<i>type</i>:]<i>name</i></code>".  In the
former form, <code><i>type</i></code> may be omitted and in this
case the resource type is assumed to be "attr".
          @attr name com.quavotor.gpgame:metaButtonBarButtonStyle
        */
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
    };
}
