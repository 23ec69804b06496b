/*
 * Holds the Flurry API key and the event-name strings that the app's screens pass to
 * FlurryAgent.logEvent. The names are grouped by prefix: set_ for the setting dialog, slct_ for
 * the selection list, edit_ for the editor and search_ for searching. The constants carry no
 * logic, and the shown code passes each value to logEvent unchanged. RingtoneMultiSettingActivity
 * logs the set_set_ group as its options are toggled or confirmed.
 */
package com.rallario.ringtonebox;

public class DoodleFlurry {

	/**
	 * Key string for a Flurry session; DoodleHelper.onDoodleStart takes such a key as its flurryID
	 * argument.
	 */
	public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";

	/**
	 * Most names below have a tab character on each side, so the event name that is logged
	 * includes those tabs. Changing the padding changes the name that is sent.
	 */
	public static final String set_btn_apps = "	set_btn_apps	";
	public static final String set_btn_rate = "	set_btn_rate	";
	public static final String set_btn_share = "	set_btn_share	";
	public static final String set_btn_set = "	set_btn_set	";
	public static final String set_btn_home = "	set_btn_home	";

	public static final String set_set_call = "	set_set_call	";
	public static final String set_set_contact = "	set_set_contact	";
	public static final String set_set_notify = "	set_set_notify	";
	public static final String set_set_alarm = "	set_set_alarm	";
	/**
	 * Logged when the setting dialog's OK button is pressed, just before doOK applies the checked
	 * options.
	 */
	public static final String set_set_ok = "	set_set_ok	";
	
	public static final String slct_item_clicked = "	slct_item_clicked	";
	public static final String slct_item_edit = "	slct_item_edit	";
	public static final String slct_item_play = "	slct_item_play	";
	public static final String slct_item_long_press = "	slct_item_long_press	";
	public static final String slct_item_more = "	slct_item_more	";
	public static final String slct_item_dlt = "	slct_item_dlt	";
	public static final String slct_item_dlt_ok = "	slct_item_dlt_ok	";
	
	public static final String slct_set = "	slct_set	";
	
	public static final String slct_set_call = "	slct_set_call	";
	public static final String slct_set_contact = "	slct_set_contact	";
	public static final String slct_set_notify = "	slct_set_notify	";
	public static final String slct_set_alarm = "	slct_set_alarm	";
	public static final String slct_set_ok = "	slct_set_ok	";
	
	/**
	 * These four, and slct_activity below, have no tab padding, unlike their neighbours, so their
	 * names are sent without surrounding whitespace.
	 */
	public static final String slct_btn_record = "slct_btn_record";
	public static final String slct_btn_search = "slct_btn_search";
	public static final String slct_btn_search_back = "slct_btn_search_back";
	public static final String slct_btn_internet = "slct_btn_internet";

	public static final String slct_activity = "slct_activity";
	
	public static final String slct_history_count = "	slct_history_count	";
	public static final String slct_history_clicked = "	slct_history_clicked	";
	public static final String slct_all_count = "	slct_all_count	";
	public static final String slct_all_clicked = "	slct_all_clicked	";

	public static final String slct_feedback = "	slct_feedback	";
	public static final String slct_feedback_send  = "	slct_feedback_send	";

	public static final String slct_flip = "	slct_flip	";
			
	public static final String edit_btn_end = "	edit_btn_end	";
	public static final String edit_btn_reset = "	edit_btn_reset	";
	public static final String edit_btn_start = "	edit_btn_start	";
	
	public static final String edit_quick_end = "	edit_quick_end	";
	public static final String edit_quick_start = "	edit_quick_start	";
	
	public static final String edit_btn_play = "	edit_btn_play	";
	
	public static final String edit_btn_bigger = "	edit_btn_bigger	";
	public static final String edit_btn_smaller = "	edit_btn_smaller	";
	
	public static final String edit_btn_home = "	edit_btn_home	";
	
	public static final String edit_btn_save = "	edit_btn_save	";
	public static final String edit_btn_save_ok = "	edit_btn_save_ok	";
	
	public static final String edit_fade = "	edit_fade	";
	public static final String edit_volume = "	edit_volume	";
	
	public static final String edit_duration_origin = "	edit_duration_origin	";
	public static final String edit_duration_cutted = "	edit_duration_cutted	";
	
	public static final String edit_file_format = "	edit_file_format	";
	
	public static final String edit_save_same_name = "	edit_save_same_name	";
	
	public static final String edit_touch_play = "	edit_touch_play	";
	
	public static final String edit_record_format = "	edit_record_format	";

	public static final String edit_btn_micro_left = "	edit_btn_micro_left	";
	public static final String edit_btn_micro_right = "	edit_btn_micro_right	";
	
	/**
	 * Unpadded, like the slct_btn_ group.
	 */
	public static final String search_btn_downloading = "search_btn_downloading";

}
