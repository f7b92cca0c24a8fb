package com.yancy.imageselector;

/**
 * Wrapper class for the resources of this library.
 */
public final class R {

    public static final class attr {
        public static final int cropImageStyle = 0x7f0300d1;
        public static final int highlightColor = 0x7f03010f;
        public static final int showCircle = 0x7f0301fa;
        public static final int showHandles = 0x7f0301fc;
        public static final int showThirds = 0x7f0301fe;
    }

    public static final class color {
        public static final int background = 0x7f05001c;
        public static final int bg = 0x7f050026;
        public static final int black = 0x7f05002c;
        public static final int colorAccent = 0x7f05003a;
        public static final int colorPrimary = 0x7f05003b;
        public static final int colorPrimaryDark = 0x7f05003c;
        public static final int crop__button_bar = 0x7f050047;
        public static final int crop__button_text = 0x7f050048;
        public static final int crop__selector_focused = 0x7f050049;
        public static final int crop__selector_pressed = 0x7f05004a;
        public static final int dark_gray = 0x7f05004b;
        public static final int photo_mask = 0x7f050075;
        public static final int picture = 0x7f05007d;
        public static final int separation = 0x7f050095;
        public static final int text = 0x7f05009e;
        public static final int text_black = 0x7f0500a8;
        public static final int text_gray = 0x7f0500a9;
        public static final int white = 0x7f0500b5;
    }

    public static final class dimen {
        public static final int crop__bar_height = 0x7f060071;
        public static final int image_size = 0x7f0600a5;
        public static final int space_size = 0x7f0600d7;
    }

    public static final class drawable {
        public static final int crop__selectable_background = 0x7f0700ca;
        public static final int dialog_dark_back = 0x7f0700d1;
        public static final int error = 0x7f0700d2;
        public static final int load_white = 0x7f0700e3;
        public static final int right = 0x7f0700f3;
    }

    public static final class id {
        public static final int always = 0x7f08003d;
        public static final int back = 0x7f08004a;
        public static final int btn_cancel = 0x7f080068;
        public static final int btn_done = 0x7f08006b;
        public static final int category_button = 0x7f080093;
        public static final int changing = 0x7f08009a;
        public static final int crop_image = 0x7f0800d9;
        public static final int crop_layout = 0x7f0800da;
        public static final int dialog_text = 0x7f0800fe;
        public static final int done_cancel_bar = 0x7f080102;
        public static final int folder_image = 0x7f080132;
        public static final int folder_name_text = 0x7f080133;
        public static final int footer_layout = 0x7f080136;
        public static final int grid_image = 0x7f080140;
        public static final int image_grid = 0x7f080156;
        public static final int image_num_text = 0x7f080159;
        public static final int imageselector_title_bar_layout = 0x7f08015e;
        public static final int indicator = 0x7f080165;
        public static final int iv_route = 0x7f080185;
        public static final int never = 0x7f0801d3;
        public static final int photo_check = 0x7f0801f8;
        public static final int photo_image = 0x7f0801f9;
        public static final int photo_mask = 0x7f0801fa;
        public static final int text_num = 0x7f0802b1;
        public static final int time_text = 0x7f0802bc;
        public static final int title_right = 0x7f0802c5;
        public static final int title_text = 0x7f0802c8;
        public static final int tv_point = 0x7f0802df;
    }

    public static final class layout {
        public static final int crop__activity_crop = 0x7f0a0076;
        public static final int crop__layout_done_cancel = 0x7f0a0077;
        public static final int dialog_layout = 0x7f0a0086;
        public static final int imageselector_activity = 0x7f0a009f;
        public static final int imageselector_item_camera = 0x7f0a00a0;
        public static final int imageselector_item_folder = 0x7f0a00a1;
        public static final int imageselector_item_image = 0x7f0a00a2;
        public static final int imageselector_main_fragment = 0x7f0a00a3;
        public static final int imageselector_main_fragment2 = 0x7f0a00a4;
        public static final int imageselector_title_bar = 0x7f0a00a5;
    }

    public static final class mipmap {
        public static final int imageselector_back = 0x7f0c00a4;
        public static final int imageselector_photo = 0x7f0c00a5;
        public static final int imageselector_select_album = 0x7f0c00a6;
        public static final int imageselector_select_checked = 0x7f0c00a7;
        public static final int imageselector_select_photo = 0x7f0c00a8;
        public static final int imageselector_select_uncheck = 0x7f0c00a9;
        public static final int imageselector_selected = 0x7f0c00aa;
    }

    public static final class string {
        public static final int all_folder = 0x7f0e0030;
        public static final int crop__cancel = 0x7f0e006f;
        public static final int crop__done = 0x7f0e0070;
        public static final int crop__pick_error = 0x7f0e0071;
        public static final int crop__saving = 0x7f0e0072;
        public static final int crop__wait = 0x7f0e0073;
        public static final int empty_sdcard = 0x7f0e007c;
        public static final int finish = 0x7f0e0084;
        public static final int folder_name = 0x7f0e0087;
        public static final int image_num = 0x7f0e009d;
        public static final int msg_amount_limit = 0x7f0e00cd;
        public static final int msg_no_camera = 0x7f0e00ce;
        public static final int open_camera_fail = 0x7f0e00d9;
        public static final int picture = 0x7f0e00f2;
        public static final int sheet = 0x7f0e0125;
        public static final int shoot = 0x7f0e0126;
        public static final int temp_date = 0x7f0e013f;
    }

    public static final class style {
        public static final int BaseTheme = 0x7f0f00b0;
        public static final int Crop = 0x7f0f00b7;
        public static final int Crop_ActionButton = 0x7f0f00b8;
        public static final int Crop_ActionButtonText = 0x7f0f00b9;
        public static final int Crop_ActionButtonText_Cancel = 0x7f0f00ba;
        public static final int Crop_ActionButtonText_Done = 0x7f0f00bb;
        public static final int Crop_DoneCancelBar = 0x7f0f00bc;
        public static final int Dialog_bocop = 0x7f0f00c2;
        public static final int ImageSelectorTheme = 0x7f0f00c9;
    }

    public static final class styleable {
        public static final int CropImageView_highlightColor = 0x00000000;
        public static final int CropImageView_showCircle = 0x00000001;
        public static final int CropImageView_showHandles = 0x00000002;
        public static final int CropImageView_showThirds = 0x00000003;
        public static final int[] CropImageView = { 0x7f03010f, 0x7f0301fa, 0x7f0301fc, 0x7f0301fe };
    }

    public static final class anim {
        public static final int alpha_in = 0x7f01000c;
    }

}
