package com.zalvotro.camera;

/**
 * @className: com.zalvotro.camera.R
 */
public final class R {
    public static final class anim {
        public static final int focusview_show = 0x7f050012;
    }
    public static final class attr {
        public static final int focus_fail_id = 0x7f0100cd;
        public static final int focus_focusing_id = 0x7f0100cb;
        public static final int focus_success_id = 0x7f0100cc;
    }
    public static final class dimen {
        public static final int activity_vertical_margin = 0x7f0b0087;
        public static final int info_activity_horizontal_margin = 0x7f0b004b;
    }
    public static final class drawable {
        public static final int fotocekicon=0x7f0200ac;
        public static final int ic_ac_cancel=0x7f0200b2;
        public static final int ic_ac_done=0x7f0200b3;
        public static final int ic_action_info=0x7f0200b4;
        public static final int ico_camera=0x7f0200b7;
        public static final int ico_camera_cancel=0x7f0200b8;
        public static final int ico_camera_change=0x7f0200b9;
        public static final int ico_camera_openligt=0x7f0200ba;
        public static final int tile=0x7f0201d2;
        public static final int bg_idcard_back = 0x7f02004c;
        public static final int bg_idcard_front = 0x7f02004d;
        public static final int bg_idcard_withcard = 0x7f02004e;
        /**
         * Show if focus failed
         */
        public static final int focus_focus_failed = 0x7f0200a9;
        /**
         * Show if focus done
         */
        public static final int focus_focused = 0x7f0200aa;
        /**
         * Show when camera is focusing
         */
        public static final int focus_focusing = 0x7f0200ab;

    }
    public static final class id {
        public static final int RelativeLayout1 = 0x7f1000fb;
        public static final int btn_camera_cancle = 0x7f10027e;
        public static final int btn_camera_ok = 0x7f10027d;
        public static final int btn_swicamera = 0x7f1000f6;
        public static final int camera_fragment = 0x7f1000f1;
        public static final int focusImageView = 0x7f1000f3;
        public static final int ibtn_camera_take = 0x7f1000fc;
        public static final int ibtn_cancle = 0x7f1000f5;
        public static final int ibtn_open_light = 0x7f1000f7;
        public static final int image_photo = 0x7f10027c;
        public static final int iv_camera_bg = 0x7f1000f2;
        public static final int islem_value_textView = 0x7f1000fa;
        public static final int preview = 0x7f1000f0;
        public static final int progressBar1 = 0x7f1000f9;
        public static final int progress_layout = 0x7f1000f8;
        public static final int tv_take_tip = 0x7f1000f4;
    }
    public static final class layout {
        public static final int activity_camera = 0x7f04001d;
        public static final int activity_photopre=0x7f04004e;
    }
    public static final class string {
        public static final int app_name=0x7f090079;
        public static final int can_not_get_camera = 0x7f090082;
        public static final int get_camera_error = 0x7f0900a7;
        public static final int photo_ok=0x7f090299;
        public static final int photo_retry=0x7f09029a;
        public static final int take_camera_ok=0x7f090319;
        public static final int take_camera_tip=0x7f09031a;
        public static final int take_camera_title = 0x7f09031b;
        public static final int take_camera_withcard_tip = 0x7f09031c;
    }
    public static final class styleable {
        /** Attributes that can be used with a FocusImageView.
           @see #FocusImageView_focus_fail_id
           @see #FocusImageView_focus_focusing_id
           @see #FocusImageView_focus_success_id
         */
        public static final int[] FocusImageView = {
            0x7f0100cb, 0x7f0100cc, 0x7f0100cd
        };
        /**
         * <p>This symbol is the offset where the {@link com.zalvotro.camera.R.attr#focus_fail_id}
         * attribute's value can be found in the {@link #FocusImageView} array.
         */
        public static final int FocusImageView_focus_fail_id = 2;
        /**
         * <p>This symbol is the offset where the {@link com.zalvotro.camera.R.attr#focus_focusing_id}
         * attribute's value can be found in the {@link #FocusImageView} array.
         */
        public static final int FocusImageView_focus_focusing_id = 0;
        /**
         * <p>This symbol is the offset where the {@link com.zalvotro.camera.R.attr#focus_success_id}
         * attribute's value can be found in the {@link #FocusImageView} array.
         */
        public static final int FocusImageView_focus_success_id = 1;
    }
}
