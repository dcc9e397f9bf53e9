/*
 * Holds named int constants in one final class. Most are compile-time constants, which javac
 * copies into every class that reads them, so changing one means rebuilding those readers. The
 * exceptions are no, yes, default_checkbox and default_message: they are blank finals set in the
 * static block. Callers therefore read those four from this class at run time, and the first such
 * read triggers class initialization.
 */
package com.htc.lib1.useragree;

/**
 * Being final, the class cannot be subclassed; with no constructor declared, the compiler supplies
 * a public no-argument one.
 */
public final class ResourceIds {
	/**
	 * Blank final: the compiler requires exactly one assignment to it, which the static block
	 * supplies, and the same holds for yes, default_checkbox and default_message.
	 */
	public static final int no;

	public static final int yes;

	public static final int default_checkbox;

	public static final int default_message;

	/**
	 * Each field from here on is initialized with a constant expression, so unlike the four blank
	 * finals above it can serve as a case label in a switch statement.
	 */
	public static final int accessibility_tap_action = 2131427358;
	public static final int add_comments = 2131427359;
	public static final int am = 2131427360;
	public static final int button_hide_caption = 2131427369;
	public static final int button_hide_description = 2131427370;
	public static final int button_show_caption = 2131427371;
	public static final int button_show_description = 2131427372;
	public static final int carousel_title = 2131427376;
	public static final int common_string_hint_search_people = 2131427382;
	public static final int common_string_open_contact = 2131427383;
	public static final int common_string_save_to_existing_contact = 2131427384;
	public static final int common_string_save_to_people = 2131427385;
	public static final int common_string_share_title = 2131427386;
	public static final int done = 2131427389;
	public static final int label_day = 2131427479;
	public static final int label_hour = 2131427480;
	public static final int label_minute = 2131427481;
	public static final int label_month = 2131427482;
	public static final int label_second = 2131427483;
	public static final int label_year = 2131427484;
	public static final int ls_doubletap_drag = 2131427485;
	public static final int ls_edit_number_before_calling = 2131427486;
	public static final int ls_open_in_map = 2131427487;
	public static final int ls_tablet_storage_error = 2131427488;
	public static final int menu_crop = 2131427489;
	public static final int menu_delete = 2131427490;
	public static final int menu_properties = 2131427491;
	public static final int menu_protect_info = 2131427492;
	public static final int menu_save_to_my_favorite = 2131427493;
	public static final int menu_send_photo_link_by_email = 2131427494;
	public static final int menu_set_as = 2131427495;
	public static final int menu_settings = 2131427496;
	public static final int menu_share = 2131427497;
	public static final int menu_show_on_map = 2131427498;
	public static final int menu_slideshow = 2131427499;
	public static final int menu_view_full = 2131427500;
	public static final int menu_view_video = 2131427501;
	public static final int meun_rotate = 2131427502;
	public static final int nn_unknown_error = 2131427503;
	public static final int pm = 2131427509;
	public static final int quickselection_share = 2131427510;
	public static final int refresh = 2131427512;
	public static final int reminderview_common_unlock_hint_icon = 2131427513;
	public static final int reminderview_common_unlock_hint_up = 2131427514;
	public static final int st_action_bar_pull_down = 2131427526;
	public static final int st_action_bar_updating = 2131427527;
	public static final int st_draggable_item = 2131427528;
	public static final int st_loading = 2131427529;
	public static final int st_more = 2131427530;
	public static final int st_pull_down_refresh = 2131427531;
	/**
	 * Fields are ordered by name, not value: switch_off and switch_on hold larger values than
	 * tab_remove_dialog_message and every field after it, so code should not assume ascending
	 * values.
	 */
	public static final int switch_off = 2131427594;
	public static final int switch_on = 2131427595;
	public static final int tab_remove_dialog_message = 2131427541;
	public static final int unremovable_warning_text = 2131427552;
	public static final int va_back = 2131427554;
	public static final int va_call = 2131427555;
	public static final int va_cancel = 2131427556;
	public static final int va_clear = 2131427557;
	public static final int va_close = 2131427558;
	public static final int va_copy = 2131427559;
	public static final int va_download = 2131427560;
	public static final int va_downloading = 2131427561;
	public static final int va_finish = 2131427562;
	public static final int va_hide = 2131427563;
	public static final int va_move_above = 2131427564;
	public static final int va_move_below = 2131427565;
	public static final int va_next = 2131427566;
	public static final int va_ok = 2131427567;
	public static final int va_open = 2131427568;
	public static final int va_reset = 2131427569;
	public static final int va_send_mail = 2131427570;
	public static final int va_send_message = 2131427571;
	public static final int va_show_all = 2131427572;

	public static final int zero_dummy_string = 2131427591;

	// Assigned at class initialization, so these are not compile-time constants.
	static {
		// These four assignments may appear in any order, since none reads another, and they run
		// once when the class is first initialized; deleting one breaks compilation because its
		// field would no longer be definitely assigned.
		default_checkbox = 2131427387;
		default_message = 2131427388;
		no = 2131427504;
		yes = 2131427586;
	}
}
