package com.ai.ipu.map;

public final class R {

	private R() {
	}

	public static final class id {
		public static final int btn_location;
		public static final int btn_markMap;
		public static final int btn_selectLocation;
		public static final int mapComfirmBtn;
		public static final int map_content;
		public static final int map_layout;
		public static final int map_line;
		public static final int map_snippet;
		public static final int map_title;
		public static final int tv_locResult;

		static {
			btn_location = 2131296359;
			btn_markMap = 2131296361;
			btn_selectLocation = 2131296367;
			mapComfirmBtn = 2131296555;
			map_content = 2131296556;
			map_layout = 2131296558;
			map_line = 2131296559;
			map_snippet = 2131296561;
			map_title = 2131296562;
			tv_locResult = 2131296802;
		}

		private id() {
		}
	}

	public static final class string {
		public static final int animate = 2131689502;
		public static final int app_name = 2131689503;
		public static final int basic_description = 2131689505;
		public static final int basic_map = 2131689506;
		public static final int bottom_center = 2131689507;
		public static final int bottom_left = 2131689508;
		public static final int bottom_right = 2131689509;
		public static final int busline_demo = 2131689517;
		public static final int busline_description = 2131689518;
		public static final int buttonScale = 2131689519;
		public static final int camera_demo = 2131689520;
		public static final int camera_description = 2131689521;
		public static final int circle_demo = 2131689525;
		public static final int circle_description = 2131689526;
		public static final int clear_map = 2131689527;
		public static final int compass = 2131689528;
		public static final int custom_info_contents = 2131689529;
		public static final int custom_info_window = 2131689530;
		public static final int default_info_window = 2131689533;
		public static final int demo_title = 2131689534;
		public static final int down_arrow = 2131689535;
		public static final int drag_melbourne = 2131689537;
		public static final int error_key;
		public static final int error_network;
		public static final int error_other;
		public static final int events_demo = 2131689541;
		public static final int events_description = 2131689542;
		public static final int fill_color = 2131689546;
		public static final int fill_stroke = 2131689547;
		public static final int geocoder_demo = 2131689550;
		public static final int geocoder_description = 2131689551;
		public static final int go_to_lujiazui = 2131689553;
		public static final int go_to_zhongguancun = 2131689554;
		public static final int groundoverlay_demo = 2131689555;
		public static final int groundoverlay_description = 2131689556;
		public static final int hello_world = 2131689560;
		public static final int hybrid = 2131689569;
		public static final int layers_demo = 2131689574;
		public static final int layers_description = 2131689575;
		public static final int left_arrow = 2131689577;
		public static final int location = 2131689578;
		public static final int locationGPS_demo = 2131689579;
		public static final int locationGPS_description = 2131689580;
		public static final int locationNetwork_demo = 2131689581;
		public static final int locationNetwork_description = 2131689582;
		public static final int locationSensorGPS_demo = 2131689583;
		public static final int locationSensorGPS_demo_description = 2131689584;
		public static final int locationsource_demo = 2131689585;
		public static final int locationsource_description = 2131689586;
		public static final int logo_position = 2131689589;
		public static final int mapOption_demo = 2131689590;
		public static final int mapOption_description = 2131689591;
		public static final int map_not_ready = 2131689593;
		public static final int map_screenshot = 2131689594;
		public static final int marker_demo = 2131689595;
		public static final int marker_description = 2131689596;
		public static final int move_the_camera = 2131689598;
		public static final int my_location = 2131689600;
		public static final int mylocation_layer = 2131689601;
		public static final int no_demos = 2131689607;
		public static final int no_result;
		public static final int normal = 2131689609;
		public static final int offlinemap_demo = 2131689611;
		public static final int offlinemap_description = 2131689612;
		public static final int poiaroundsearch_demo = 2131689621;
		public static final int poiaroundsearch_description = 2131689622;
		public static final int poikeywordsearch_demo = 2131689623;
		public static final int poikeywordsearch_description = 2131689624;
		public static final int polygon_demo = 2131689625;
		public static final int polygon_description = 2131689626;
		public static final int polyline_demo = 2131689627;
		public static final int polyline_description = 2131689628;
		public static final int properties_circle = 2131689634;
		public static final int properties_polygon = 2131689635;
		public static final int properties_polyline = 2131689636;
		public static final int reset_map = 2131689642;
		public static final int right_arrow = 2131689645;
		public static final int rotate = 2131689646;
		public static final int route_demo = 2131689647;
		public static final int route_description = 2131689648;
		public static final int satellite = 2131689656;
		public static final int scale = 2131689657;
		public static final int screenshot_demo = 2131689659;
		public static final int screenshot_description = 2131689660;
		public static final int scroll = 2131689661;
		public static final int search_title = 2131689665;
		public static final int stop_animation = 2131689669;
		public static final int stroke_width = 2131689670;
		public static final int tap_instructions = 2131689672;
		public static final int terrain = 2131689673;
		public static final int tileoverlay_demo = 2131689674;
		public static final int tileoverlay_description = 2131689675;
		public static final int tilt = 2131689676;
		public static final int title_activity_test = 2131689683;
		public static final int traffic = 2131689684;
		public static final int transparency = 2131689685;
		public static final int uisettings_demo = 2131689686;
		public static final int uisettings_description = 2131689687;
		public static final int up_arrow = 2131689688;
		public static final int width = 2131689697;
		public static final int zoom_buttons = 2131689698;
		public static final int zoom_gestures = 2131689699;
		public static final int zoom_in = 2131689700;
		public static final int zoom_out = 2131689701;

		static {
			error_key = 2131689538;
			error_network = 2131689539;
			error_other = 2131689540;
			no_result = 2131689608;
		}

		private string() {
		}
	}

	public static final class layout {
		public static final int activity_test;
		public static final int map_custom_info_window;

		static {
			activity_test = 2131492904;
			map_custom_info_window = 2131492951;
		}

		private layout() {
		}
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131165262;
		public static final int activity_vertical_margin = 2131165263;

		private dimen() {
		}
	}

	public static final class drawable {
		public static final int ic_launcher = 2131230885;
		public static final int map_arrow = 2131230909;
		public static final int map_bubble_ok_icon = 2131230910;
		public static final int map_click;
		public static final int map_end = 2131230912;
		public static final int map_info_window_bg;
		public static final int map_info_window_btn_bg;
		public static final int map_local = 2131230917;
		public static final int map_mark = 2131230918;
		public static final int map_other = 2131230919;
		public static final int map_self = 2131230920;
		public static final int map_start = 2131230921;
		public static final int map_target;

		static {
			map_click = 2131230911;
			map_info_window_bg = 2131230913;
			map_info_window_btn_bg = 2131230914;
			map_target = 2131230922;
		}

		private drawable() {
		}
	}

	public static final class style {
		public static final int AppBaseTheme = 2131755014;
		public static final int AppTheme = 2131755015;

		private style() {
		}
	}

	public static final class array {
		public static final int layers_array = 2130903040;

		private array() {
		}
	}
}
