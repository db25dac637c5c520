package com.ai.ipu.scan;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int possible_result_points = 0x7f0600f8;

        public static final int result_view = 0x7f060110;

        public static final int viewfinder_mask = 0x7f060152;

        public static final int bg_color = 0x7f060028;

        public static final int contents_text = 0x7f060042;

        public static final int encode_view = 0x7f06006f;

        public static final int grgray = 0x7f060088;

        public static final int header = 0x7f06008a;

        public static final int help_button_view = 0x7f06008b;

        public static final int help_view = 0x7f06008c;

        public static final int result_image_border = 0x7f06010c;

        public static final int result_minor_text = 0x7f06010d;

        public static final int result_points = 0x7f06010e;

        public static final int result_text = 0x7f06010f;

        public static final int sbc_header_text = 0x7f060118;

        public static final int sbc_header_view = 0x7f060119;

        public static final int sbc_layout_view = 0x7f06011a;

        public static final int sbc_list_item = 0x7f06011b;

        public static final int sbc_page_number_text = 0x7f06011c;

        public static final int sbc_snippet_text = 0x7f06011d;

        public static final int share_text = 0x7f060128;

        public static final int share_view = 0x7f060129;

        public static final int status_text = 0x7f060134;

        public static final int status_view = 0x7f060135;

        public static final int transparent = 0x7f06014b;

        public static final int viewfinder_frame = 0x7f060150;

        public static final int viewfinder_laser = 0x7f060151;

        private color() {
        }
    }

    public static final class drawable {
        public static final int scan_flashlight_off = 0x7f0800f9;

        public static final int scan_flashlight_on = 0x7f0800fa;

        public static final int scan_cancel = 0x7f0800f6;

        public static final int scan_cancel_normal = 0x7f0800f7;

        public static final int scan_cancel_press = 0x7f0800f8;

        public static final int scan_photoalbum = 0x7f0800fb;

        private drawable() {
        }
    }

    public static final class id {
        public static final int viewfinder_view = 0x7f090251;

        public static final int rl_viewfinder = 0x7f090180;

        public static final int btn_cancel_scan = 0x7f09005e;

        public static final int btn_flashlight = 0x7f090062;

        public static final int tv_scan_result = 0x7f090227;

        public static final int list_scan_result = 0x7f090122;

        public static final int btn_delete = 0x7f090060;

        public static final int btn_call_result = 0x7f09005d;

        public static final int preview_view = 0x7f090164;

        public static final int btn_photoalbum = 0x7f09006b;

        public static final int auto_focus = 0x7f09004d;

        public static final int restart_preview = 0x7f090179;

        public static final int return_scan_result = 0x7f09017a;

        public static final int launch_product_query = 0x7f090116;

        public static final int decode_succeeded = 0x7f0900a7;

        public static final int decode_failed = 0x7f0900a6;

        public static final int decode = 0x7f0900a5;

        public static final int quit = 0x7f090168;

        public static final int encode_succeeded = 0x7f0900d0;

        public static final int encode_failed = 0x7f0900cf;

        public static final int search_book_contents_succeeded = 0x7f09019b;

        public static final int search_book_contents_failed = 0x7f09019a;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_scan_multiple = 0x7f0c0023;

        public static final int item_scan_result = 0x7f0c0051;

        public static final int scan_zxing_capture = 0x7f0c006c;

        public static final int activity_test = 0x7f0c0028;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0f001f;

        private string() {
        }
    }

    public static final class raw {
        public static final int beep = 0x7f0e0000;

        private raw() {
        }
    }


    public static final class style {
        public static final int AppBaseTheme = 0x7f100006;

        public static final int AppTheme = 0x7f100007;

        private style() {
        }
    }
}
