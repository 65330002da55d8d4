package com.draratro.novarama.invizimalstv;

public final class R
{
	public static final class attr
	{
		public static final int min = 0x7f010000;
		public static final int unitsRight = 0x7f010001;
	}

	public static final class drawable
	{
		public static final int icon = 0x7f020000;
	}

	public static final class id
	{
		public static final int approveCellular = 0x7f070010;
		public static final int button_id = 0x7f070005;
		public static final int button_scan = 0x7f070004;
		public static final int buttonRow = 0x7f070013;
		public static final int cancelButton = 0x7f07000f;
		public static final int camsurface = 0x7f070006;
		public static final int discoverable = 0x7f07001d;
		public static final int downloaderDashboard = 0x7f070008;
		public static final int insecure_connect_scan = 0x7f07001c;
		public static final int new_devices = 0x7f070003;
		public static final int paired_devices = 0x7f070001;
		public static final int pauseButton = 0x7f07000e;
		public static final int progressAsFraction = 0x7f070009;
		public static final int progressAsPercentage = 0x7f07000a;
		public static final int progressAverageSpeed = 0x7f07000c;
		public static final int progressBar = 0x7f07000b;
		public static final int progressTimeRemaining = 0x7f07000d;
		public static final int resumeOverCellular = 0x7f070014;
		public static final int secure_connect_scan = 0x7f07001b;
		public static final int seekBarPrefBarContainer = 0x7f070019;
		public static final int seekBarPrefUnitsLeft = 0x7f070018;
		public static final int seekBarPrefUnitsRight = 0x7f070016;
		public static final int seekBarPrefValue = 0x7f070017;
		public static final int settings_title = 0x7f07001a;
		public static final int statusText = 0x7f070007;
		public static final int textPausedParagraph1 = 0x7f070011;
		public static final int textPausedParagraph2 = 0x7f070012;
		public static final int title_new_devices = 0x7f070002;
		public static final int title_paired_devices = 0x7f070000;
		public static final int wifiSettingsButton = 0x7f070015;
	}

	public static final class layout
	{
		public static final int device_list = 0x7f030000;
		public static final int device_name = 0x7f030001;
		public static final int main = 0x7f030002;
		public static final int seek_bar_preference = 0x7f030003;
	}

	public static final class menu
	{
		public static final int menu = 0x7f060000;
		public static final int options_menu = 0x7f060001;
	}

	public static final class string
	{
		public static final int app_name = 0x7f050023;
		public static final int bt_not_enabled_leaving = 0x7f05000b;
		public static final int button_scan = 0x7f050015;
		public static final int camera_error_button = 0x7f050006;
		public static final int camera_error_text = 0x7f050005;
		public static final int camera_error_title = 0x7f050004;
		public static final int discoverable = 0x7f050018;
		public static final int gles2_error_text = 0x7f050022;
		public static final int gles2_error_title = 0x7f050021;
		public static final int insecure_connect = 0x7f050017;
		public static final int invizipedia_activity = 0x7f050000;
		public static final int invizipedia_settings = 0x7f050019;
		public static final int kilobytes_per_second = 0x7f050024;
		public static final int need_download_button = 0x7f050003;
		public static final int need_download_text = 0x7f050002;
		public static final int need_download_title = 0x7f050001;
		public static final int none_found = 0x7f050012;
		public static final int none_paired = 0x7f050011;
		public static final int not_connected = 0x7f05000a;
		public static final int pref_cam_title = 0x7f05001a;
		public static final int pref_summary_cam_auto_fov = 0x7f05001d;
		public static final int pref_summary_cam_flip = 0x7f05001b;
		public static final int pref_summary_cam_fov_slider = 0x7f05001f;
		public static final int pref_title_cam_auto_fov = 0x7f05001e;
		public static final int pref_title_cam_flip = 0x7f05001c;
		public static final int pref_title_cam_fov_slider = 0x7f050020;
		public static final int scanning = 0x7f05000f;
		public static final int secure_connect = 0x7f050016;
		public static final int select_device = 0x7f050010;
		public static final int send = 0x7f050009;
		public static final int text_button_cancel = 0x7f05002f;
		public static final int text_button_cancel_verify = 0x7f050030;
		public static final int text_button_pause = 0x7f05002d;
		public static final int text_button_resume = 0x7f05002e;
		public static final int text_button_resume_cellular = 0x7f050028;
		public static final int text_button_wifi_settings = 0x7f050029;
		public static final int text_paused_cellular = 0x7f050026;
		public static final int text_paused_cellular_2 = 0x7f050027;
		public static final int text_validation_complete = 0x7f05002b;
		public static final int text_validation_failed = 0x7f05002c;
		public static final int text_verifying_download = 0x7f05002a;
		public static final int time_remaining = 0x7f050025;
		public static final int title_connected_to = 0x7f05000d;
		public static final int title_connecting = 0x7f05000c;
		public static final int title_not_connected = 0x7f05000e;
		public static final int title_other_devices = 0x7f050014;
		public static final int title_paired_devices = 0x7f050013;
		public static final int version_not_available_text = 0x7f050008;
		public static final int version_not_available_title = 0x7f050007;
	}

	public static final class styleable
	{
		public static final int[] SeekBarPreference = {
				0x7f010000, 0x7f010001
		};
		public static final int SeekBarPreference_min = 0;
		public static final int SeekBarPreference_unitsRight = 1;
	}

	public static final class xml
	{
		public static final int preferences = 0x7f040000;
	}
}
