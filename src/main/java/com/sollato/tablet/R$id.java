/*
 * Declares one flat set of named int constants, with no methods and no state beyond the constants
 * themselves. Each value uses the bit layout Android uses for resource ids, 0xPPTTEEEE: package
 * byte 0x7f, type byte 0x0d shared by every field here, and a 16-bit entry index. The 626 fields
 * cover entries 0x0000 through 0x0271, a range of exactly 626 slots. Fields are listed in ASCII
 * order of their names, so their values jump around. Related names tend to sit in runs of
 * consecutive values instead.
 */
package com.sollato.tablet;

/**
 * Being final, the class cannot be subclassed. Since it declares no constructor, Java supplies an
 * implicit public no-argument one, but an instance would hold nothing because every field is
 * static. Each field is static final with a constant initializer, so it is a compile-time
 * constant. Java copies its literal into every class that reads it. A changed value here only
 * reaches those classes once they are recompiled too; otherwise they keep the old number.
 */
public final class R$id {
    /**
     * Worked split of 0x7f0d0246: package byte 0x7f, type byte 0x0d, entry 0x0246, which is 582 in
     * decimal. Upper-case letters come before lower-case ones in ASCII, so the nine *_MENU names
     * head the list even though their values lie near the top of the range.
     */
    public static final int ANCHOR_MENU=0x7f0d0246;
    public static final int DOWNLOADED_MENU=0x7f0d0261;
    public static final int EMAIL_MENU=0x7f0d0240;
    public static final int GEO_MENU=0x7f0d0243;
    public static final int IMAGE_MENU=0x7f0d024e;
    /**
     * In value order, every upper-case *_MENU id is directly followed by lower-case ids. Here
     * PHONE_MENU is 0x023c, then dial_context_menu_id is 0x023d, add_contact_context_menu_id
     * 0x023e and copy_phone_context_menu_id 0x023f, and EMAIL_MENU resumes at 0x0240.
     */
    public static final int PHONE_MENU=0x7f0d023c;
    public static final int TAB_MENU=0x7f0d0258;
    public static final int TITLE_MENU=0x7f0d0253;
    /**
     * At 0x023a this is the smallest of the nine upper-case values; DOWNLOADED_MENU at 0x0261 is
     * the largest. Only open_in_youtube_menu_id, at 0x023b, lies between this one and PHONE_MENU.
     */
    public static final int YOUTUBE_MENU=0x7f0d023a;
    /**
     * The about names occupy 0x000c through 0x0011 in the value order about, about_version,
     * about_copyright, about_website, about_email_title, about_email. That order differs from the
     * alphabetical order the lines follow. special_thanks continues the run at 0x0012.
     */
    public static final int about=0x7f0d000c;
    public static final int about_copyright=0x7f0d000e;
    /**
     * about_email_title at 0x0010 sits one entry below this field, the same title-then-field
     * pairing seen in several other groups.
     */
    public static final int about_email=0x7f0d0011;
    public static final int about_email_title=0x7f0d0010;
    public static final int about_version=0x7f0d000d;
    public static final int about_website=0x7f0d000f;
    public static final int ac_list=0x7f0d01dd;
    public static final int action_label=0x7f0d00e7;
    public static final int add_bookmark=0x7f0d0069;
    /**
     * All 23 names ending in _context_menu_id fall between dial_context_menu_id at 0x023d and
     * delete_context_menu_id at 0x026f. They are interleaved in value with the *_MENU ids and the
     * bc_, tab_, dc_, fm_ and hc_ names, not grouped by suffix.
     */
    public static final int add_contact_context_menu_id=0x7f0d023e;
    public static final int add_qd=0x7f0d01c7;
    public static final int address=0x7f0d01a2;
    /**
     * Value order for the bar group is address_bar_line 0x006a, address_bar 0x006b, clear 0x006c,
     * reload 0x006d, address_bar_line_two 0x006e. So address_bar_line_two is not adjacent to
     * address_bar_line, even though their names sort together.
     */
    public static final int address_bar=0x7f0d006b;
    public static final int address_bar_line=0x7f0d006a;
    public static final int address_bar_line_two=0x7f0d006e;
    /**
     * A *_header name sits one entry below its partner: address_header is 0x01a1 and address is
     * 0x01a2.
     */
    public static final int address_header=0x7f0d01a1;
    public static final int ads=0x7f0d016b;
    public static final int ads_container=0x7f0d009d;
    public static final int always_show=0x7f0d0228;
    /**
     * The nine *_threshold names take consecutive entries 0x013c through 0x0144 (316 to 324), in
     * the order create, rec, in, close, danger, len, angle, sq, rect. This int carries the same
     * 0x7f0d prefix as every other field, so it is an entry in that run, like its neighbours.
     */
    public static final int angle_threshold=0x7f0d0142;
    public static final int back=0x7f0d0064;
    public static final int backup=0x7f0d0089;
    /**
     * The barcode group runs from preview_view at 0x0078 through barcode_scan_webpage at 0x0085.
     * In between come viewfinder_view 0x0079, result_view 0x007a and this field at 0x007b,
     * followed by the text views and result_button_view 0x0083.
     */
    public static final int barcode_image_view=0x7f0d007b;
    public static final int barcode_scan_camera=0x7f0d0084;
    public static final int barcode_scan_webpage=0x7f0d0085;
    /**
     * base_bottom_bar and its left and right buttons take 0x0075 through 0x0077, right after
     * progress at 0x0074. They are far from the other base_ names at 0x001c through 0x0021.
     */
    public static final int base_bottom_bar=0x7f0d0075;
    public static final int base_bottom_bar_left_btn=0x7f0d0076;
    public static final int base_bottom_bar_right_btn=0x7f0d0077;
    public static final int base_content=0x7f0d0020;
    public static final int base_content_head=0x7f0d001f;
    public static final int base_content_tail=0x7f0d0021;
    /**
     * base_root, base_top_bar, base_top_bar_title, base_content_head, base_content and
     * base_content_tail are six consecutive entries, 0x001c through 0x0021. bookmarks_root through
     * bookmarks_bottom_bar, 0x0038 through 0x003c, repeat the root, content_head, content,
     * content_tail order and end with a bottom bar.
     */
    public static final int base_root=0x7f0d001c;
    public static final int base_top_bar=0x7f0d001d;
    public static final int base_top_bar_title=0x7f0d001e;
    /**
     * The eight bc_ names are consecutive, 0x0232 through 0x0239, in the order new_window,
     * copy_url, edit, share_link, add_to_speed_dial, set_as_homepage, add_to_home,
     * delete_bookmark. The hc_ names at 0x026c through 0x026e repeat three of these suffixes in
     * that same relative order.
     */
    public static final int bc_add_to_home=0x7f0d0238;
    public static final int bc_add_to_speed_dial=0x7f0d0236;
    public static final int bc_copy_url=0x7f0d0233;
    public static final int bc_delete_bookmark=0x7f0d0239;
    public static final int bc_edit=0x7f0d0234;
    public static final int bc_new_window=0x7f0d0232;
    public static final int bc_set_as_homepage=0x7f0d0237;
    public static final int bc_share_link=0x7f0d0235;
    public static final int body=0x7f0d0204;
    public static final int bookmark=0x7f0d0066;
    public static final int bookmark_bottom_btn_view=0x7f0d003d;
    public static final int bookmark_bottom_left_btn=0x7f0d003e;
    public static final int bookmark_bottom_right_btn=0x7f0d003f;
    public static final int bookmark_bottom_toolicon_view=0x7f0d0040;
    public static final int bookmark_context_menu_id=0x7f0d0249;
    public static final int bookmark_enter_flag=0x7f0d0025;
    public static final int bookmark_icon=0x7f0d0023;
    public static final int bookmark_item_editor=0x7f0d0027;
    /**
     * In this editor group each container comes one entry before the field it is named for.
     * bookmark_item_editor_title_container 0x0029 is followed by the title at 0x002a, and
     * url_container 0x002b by the url at 0x002c. The saveas and select_folder pairs keep this
     * container-then-field order up to 0x0032.
     */
    public static final int bookmark_item_editor_container=0x7f0d0028;
    public static final int bookmark_item_editor_title=0x7f0d002a;
    public static final int bookmark_item_editor_title_container=0x7f0d0029;
    public static final int bookmark_item_editor_url=0x7f0d002c;
    public static final int bookmark_item_editor_url_container=0x7f0d002b;
    public static final int bookmark_item_grabber=0x7f0d0026;
    public static final int bookmark_item_saveas_bookmark_container=0x7f0d002d;
    public static final int bookmark_item_saveas_speedial_container=0x7f0d0031;
    public static final int bookmark_item_select_folder_container=0x7f0d002f;
    public static final int bookmark_item_title=0x7f0d0024;
    public static final int bookmark_popup_editor_title=0x7f0d0034;
    public static final int bookmark_popup_editor_url=0x7f0d0035;
    public static final int bookmark_popup_folder_title=0x7f0d0036;
    public static final int bookmark_popup_select_folder=0x7f0d0037;
    public static final int bookmark_saveas_bookmark=0x7f0d002e;
    public static final int bookmark_saveas_speedial=0x7f0d0032;
    /**
     * At 0x0022 this is the lowest value among the bookmark_ names. It is followed by
     * bookmark_icon 0x0023, bookmark_item_title 0x0024, bookmark_enter_flag 0x0025 and
     * bookmark_item_grabber 0x0026 before the editor entries begin.
     */
    public static final int bookmark_select_box=0x7f0d0022;
    public static final int bookmark_select_folder=0x7f0d0030;
    public static final int bookmark_up=0x7f0d0097;
    public static final int bookmarks_bottom_bar=0x7f0d003c;
    public static final int bookmarks_content=0x7f0d003a;
    public static final int bookmarks_content_head=0x7f0d0039;
    public static final int bookmarks_content_tail=0x7f0d003b;
    public static final int bookmarks_root=0x7f0d0038;
    public static final int bottom=0x7f0d000a;
    public static final int bottom_bar=0x7f0d0159;
    public static final int browser_download_saveas_filename=0x7f0d0056;
    public static final int browser_download_saveas_folderpath=0x7f0d0057;
    public static final int browser_download_saveas_setdefault=0x7f0d0058;
    public static final int btn_container=0x7f0d014c;
    /**
     * btn_top is 0x00a4, btn_right 0x00a5 and btn_left 0x00a6. So right comes before left in
     * value, the reverse of their name order.
     */
    public static final int btn_left=0x7f0d00a6;
    public static final int btn_right=0x7f0d00a5;
    public static final int btn_top=0x7f0d00a4;
    public static final int by_common=0x7f0d01ee;
    public static final int by_common_header=0x7f0d01ed;
    public static final int by_org=0x7f0d01f0;
    public static final int by_org_header=0x7f0d01ef;
    public static final int by_org_unit=0x7f0d01f2;
    public static final int by_org_unit_header=0x7f0d01f1;
    /**
     * ok_or_cancel_section 0x00f7, ok 0x00f8 and cancel 0x00f9 are consecutive, with the section
     * one entry ahead of its two buttons.
     */
    public static final int cancel=0x7f0d00f9;
    public static final int cc_get_help=0x7f0d0094;
    public static final int clear=0x7f0d006c;
    public static final int close=0x7f0d0213;
    /**
     * 'I' (0x49) sorts before '_' (0x5f) in ASCII, which is why closeIV precedes close_threshold
     * here. By value it belongs to the run titlebar 0x01fc, menuIV, titleTV, titleET, searchIV,
     * minIV, maxIV, closeIV 0x0203, then body 0x0204 and corner 0x0205.
     */
    public static final int closeIV=0x7f0d0203;
    public static final int close_threshold=0x7f0d013f;
    /**
     * The combo names span 0x0095 through 0x009c. bookmark_up at 0x0097 sits inside this run,
     * between combo_title_container 0x0096 and combo_item_title 0x0098.
     */
    public static final int combo=0x7f0d0095;
    public static final int combo_bookmark=0x7f0d009a;
    public static final int combo_history=0x7f0d009b;
    public static final int combo_indicator=0x7f0d0099;
    public static final int combo_item_title=0x7f0d0098;
    public static final int combo_offline=0x7f0d009c;
    public static final int combo_title_container=0x7f0d0096;
    public static final int container=0x7f0d01ce;
    public static final int content=0x7f0d001a;
    public static final int content_container=0x7f0d0168;
    public static final int content_head=0x7f0d0163;
    public static final int content_list_divider=0x7f0d016a;
    public static final int content_parent=0x7f0d0047;
    public static final int content_tail=0x7f0d016c;
    public static final int contents_supplement_text_view=0x7f0d0082;
    public static final int contents_text_view=0x7f0d0081;
    public static final int copy_geo_context_menu_id=0x7f0d0245;
    public static final int copy_link_context_menu_id=0x7f0d024c;
    public static final int copy_mail_context_menu_id=0x7f0d0242;
    public static final int copy_phone_context_menu_id=0x7f0d023f;
    public static final int copy_text_context_menu_id=0x7f0d024d;
    public static final int copy_url_context_menu_id=0x7f0d026a;
    public static final int corner=0x7f0d0205;
    public static final int create_threshold=0x7f0d013c;
    public static final int cropped_image=0x7f0d00a3;
    public static final int cus=0x7f0d01dc;
    public static final int danger_threshold=0x7f0d0140;
    /**
     * The data_backup_ entries run 0x00a7 through 0x00ae. Within each pair the title comes first,
     * then the container, then the field: data_backup_path_title 0x00a9,
     * data_backup_path_container 0x00aa, data_backup_path 0x00ab. That order differs from the
     * container-first bookmark editor pairs.
     */
    public static final int data_backup_bookmarks=0x7f0d00a7;
    public static final int data_backup_filename=0x7f0d00ae;
    public static final int data_backup_filename_container=0x7f0d00ad;
    public static final int data_backup_filename_title=0x7f0d00ac;
    public static final int data_backup_path=0x7f0d00ab;
    public static final int data_backup_path_container=0x7f0d00aa;
    public static final int data_backup_path_title=0x7f0d00a9;
    public static final int data_backup_speedials=0x7f0d00a8;
    public static final int data_bookmark=0x7f0d0041;
    public static final int data_content_head=0x7f0d00b9;
    public static final int data_content_tail=0x7f0d00bb;
    public static final int data_import_mini=0x7f0d00b1;
    public static final int data_import_stock=0x7f0d00b0;
    public static final int data_import_title=0x7f0d00af;
    public static final int data_left_btn=0x7f0d00bd;
    public static final int data_pager=0x7f0d00ba;
    public static final int data_restore_path=0x7f0d00c1;
    public static final int data_restore_path_container=0x7f0d00c0;
    public static final int data_restore_path_title=0x7f0d00bf;
    public static final int data_right_btn=0x7f0d00be;
    /**
     * data_root starts a 13-entry run, 0x00b2 through 0x00be; download_root starts an 11-entry
     * run, 0x00ce through 0x00d8. Because the runs differ in length inside, there is no fixed
     * offset between matching names. data_pager is data_root plus 8 (0x00ba), while download_pager
     * is download_root plus 6 (0x00d4).
     */
    public static final int data_root=0x7f0d00b2;
    public static final int data_title=0x7f0d00b3;
    public static final int data_title_backup=0x7f0d00b4;
    public static final int data_title_divider1=0x7f0d00b5;
    public static final int data_title_divider2=0x7f0d00b7;
    public static final int data_title_import=0x7f0d00b8;
    public static final int data_title_restore=0x7f0d00b6;
    public static final int data_toolbar=0x7f0d00bc;
    /**
     * date 0x0148, model 0x0149, logo 0x014a, google_drive_ing 0x014b, btn_container 0x014c,
     * google_drive_cancel 0x014d and google_drive_rb 0x014e are consecutive. gds_file_list then
     * continues at 0x014f.
     */
    public static final int date=0x7f0d0148;
    public static final int dc_delete=0x7f0d0264;
    public static final int dc_openfolder=0x7f0d0263;
    public static final int dc_rename=0x7f0d0262;
    /**
     * Entry 0x0000 is the first slot, yet the int is not zero because the package and type bytes
     * stay set: 0x7f0d0000 equals 127·16777216 + 13·65536 = 2131558400. The top byte 0x7f has its
     * high bit clear, so every value here is a positive int. decode through return_scan_result
     * fill entries 0 to 6.
     */
    public static final int decode=0x7f0d0000;
    public static final int decode_failed=0x7f0d0001;
    public static final int decode_succeeded=0x7f0d0002;
    public static final int del=0x7f0d01d0;
    public static final int del_context_menu_id=0x7f0d0268;
    public static final int delete_bookmark=0x7f0d0045;
    public static final int delete_context_menu_id=0x7f0d026f;
    public static final int delete_download_desc=0x7f0d00c3;
    public static final int desc=0x7f0d0174;
    public static final int description=0x7f0d00d9;
    public static final int dial_context_menu_id=0x7f0d023d;
    public static final int discount=0x7f0d015d;
    public static final int divider=0x7f0d001b;
    public static final int done=0x7f0d005f;
    public static final int dont_share_button=0x7f0d0135;
    public static final int download_content=0x7f0d0052;
    public static final int download_content_head=0x7f0d00d3;
    public static final int download_content_tail=0x7f0d00d5;
    public static final int download_context_menu_id=0x7f0d024f;
    public static final int download_error_message=0x7f0d004e;
    public static final int download_filename=0x7f0d004c;
    public static final int download_header_lucky=0x7f0d004b;
    public static final int download_header_title=0x7f0d004a;
    public static final int download_icon=0x7f0d0050;
    public static final int download_left_btn=0x7f0d00d7;
    public static final int download_pager=0x7f0d00d4;
    /**
     * The download header and progress names fill 0x004a through 0x0058, from
     * download_header_title through browser_download_saveas_setdefault. This run lies apart from
     * the download_ page run at 0x00ce through 0x00d8.
     */
    public static final int download_progress_bar=0x7f0d004f;
    public static final int download_progress_desc=0x7f0d0053;
    public static final int download_progress_desc_left=0x7f0d0054;
    public static final int download_progress_desc_right=0x7f0d0055;
    public static final int download_progress_percent=0x7f0d004d;
    public static final int download_right_btn=0x7f0d00d8;
    public static final int download_root=0x7f0d00ce;
    public static final int download_title=0x7f0d00cf;
    public static final int download_title_divider=0x7f0d00d1;
    public static final int download_title_downloads=0x7f0d00d0;
    public static final int download_title_filemanager=0x7f0d00d2;
    public static final int download_toolbar=0x7f0d00d6;
    public static final int draglayer=0x7f0d0164;
    public static final int edit=0x7f0d005c;
    public static final int edit_bookmark=0x7f0d0043;
    public static final int edit_context_menu_id=0x7f0d0267;
    public static final int edit_floating_widget=0x7f0d00e5;
    /**
     * At 0x0033 this sits between bookmark_saveas_speedial 0x0032 and bookmark_popup_editor_title
     * 0x0034. Lookups by name must use the identifier exactly as declared.
     */
    public static final int editor_containter=0x7f0d0033;
    public static final int email_context_menu_id=0x7f0d0241;
    public static final int empty_view=0x7f0d01c2;
    public static final int esdk__webview=0x7f0d00e8;
    public static final int evernote_logout=0x7f0d00eb;
    public static final int evernote_share_label=0x7f0d00ea;
    public static final int exit_dlg_content=0x7f0d00c2;
    public static final int expires_on=0x7f0d01f7;
    public static final int expires_on_header=0x7f0d01f6;
    public static final int favicon=0x7f0d0211;
    public static final int feature_icon=0x7f0d0230;
    public static final int features=0x7f0d022d;
    public static final int ff_action_container=0x7f0d008f;
    public static final int ff_desc=0x7f0d008e;
    public static final int ff_divider=0x7f0d0091;
    public static final int ff_setting=0x7f0d0092;
    /**
     * The ff_setting_ names run 0x0117 through 0x011b: account, auto_container, auto_title,
     * auto_button, logout. ff_setting itself is far away at 0x0092, at the end of the ff_ group
     * that begins at 0x008e.
     */
    public static final int ff_setting_account=0x7f0d0117;
    public static final int ff_setting_auto_button=0x7f0d011a;
    public static final int ff_setting_auto_container=0x7f0d0118;
    public static final int ff_setting_auto_title=0x7f0d0119;
    public static final int ff_setting_logout=0x7f0d011b;
    public static final int file_manager_failtolist=0x7f0d00ff;
    public static final int file_manager_header=0x7f0d00fb;
    public static final int file_manager_list=0x7f0d00fe;
    public static final int file_manager_lucky=0x7f0d00fd;
    public static final int file_manager_path=0x7f0d00fa;
    public static final int file_manager_upfolder=0x7f0d00fc;
    public static final int file_picker_content_img=0x7f0d0101;
    public static final int file_picker_content_list=0x7f0d0102;
    public static final int file_picker_content_title=0x7f0d0100;
    public static final int findControls=0x7f0d0059;
    public static final int firefox=0x7f0d008d;
    /**
     * The floatingtab_guide_ names run 0x0120 through 0x0124 in the value order
     * auto_hide_titlebar_tip, auto_hide_titlebar_btn, tip1, btn, tip2. Each tip sits just before
     * its button except tip2, which comes last.
     */
    public static final int floatingtab_guide_auto_hide_titlebar_btn=0x7f0d0121;
    public static final int floatingtab_guide_auto_hide_titlebar_tip=0x7f0d0120;
    public static final int floatingtab_guide_btn=0x7f0d0123;
    public static final int floatingtab_guide_tip1=0x7f0d0122;
    public static final int floatingtab_guide_tip2=0x7f0d0124;
    /**
     * The floatingtab_home_ names are consecutive, 0x0125 through 0x012b, in the value order
     * expire, buypro, bookmark, history, speedial, settings, help.
     */
    public static final int floatingtab_home_bookmark=0x7f0d0127;
    public static final int floatingtab_home_buypro=0x7f0d0126;
    public static final int floatingtab_home_expire=0x7f0d0125;
    public static final int floatingtab_home_help=0x7f0d012b;
    public static final int floatingtab_home_history=0x7f0d0128;
    public static final int floatingtab_home_settings=0x7f0d012a;
    public static final int floatingtab_home_speedial=0x7f0d0129;
    public static final int floatingtab_settings_autohide_titlebar_button=0x7f0d012e;
    public static final int floatingtab_settings_autohide_titlebar_container=0x7f0d012c;
    public static final int floatingtab_settings_autohide_titlebar_title=0x7f0d012d;
    public static final int floatingtab_settings_create_shortcut=0x7f0d012f;
    public static final int floatingtab_settings_create_shortcut_result=0x7f0d0130;
    public static final int fm_delete=0x7f0d0266;
    public static final int fm_rename=0x7f0d0265;
    public static final int folder_container=0x7f0d0167;
    public static final int folder_content=0x7f0d0166;
    public static final int folder_root=0x7f0d0165;
    public static final int format_text_view=0x7f0d007c;
    public static final int forward=0x7f0d0065;
    public static final int fstitlebaricon=0x7f0d019f;
    public static final int fullscreen_custom_content=0x7f0d0046;
    public static final int fw_manager_arrow=0x7f0d00e6;
    public static final int fw_manager_content=0x7f0d00e4;
    public static final int fwcontainer=0x7f0d01a0;
    public static final int fx_advanced_account_key=0x7f0d010f;
    public static final int fx_advanced_account_name=0x7f0d010d;
    public static final int fx_advanced_account_password=0x7f0d010e;
    public static final int fx_advanced_desc=0x7f0d010c;
    public static final int fx_advanced_login=0x7f0d0110;
    public static final int fx_advanced_root=0x7f0d010b;
    public static final int fx_login_advanced=0x7f0d010a;
    /**
     * fx_login_root is 0x0103, and the numbered names follow an index rule: descN is 0x0103 + N
     * and passN is 0x0106 + N. For example, pass2 = 0x0106 + 2 = 0x0108. fx_login_advanced follows
     * at 0x010a.
     */
    public static final int fx_login_desc1=0x7f0d0104;
    public static final int fx_login_desc2=0x7f0d0105;
    public static final int fx_login_desc3=0x7f0d0106;
    public static final int fx_login_failed_desc=0x7f0d0116;
    public static final int fx_login_pass1=0x7f0d0107;
    public static final int fx_login_pass2=0x7f0d0108;
    public static final int fx_login_pass3=0x7f0d0109;
    public static final int fx_login_root=0x7f0d0103;
    /**
     * fx_login_v29 through fx_login_failed_desc are six consecutive entries, 0x0111 through
     * 0x0116. They sit after the fx_advanced_ run, which ends at 0x0110.
     */
    public static final int fx_login_v29=0x7f0d0111;
    public static final int fx_login_v29_account_name=0x7f0d0112;
    public static final int fx_login_v29_account_password=0x7f0d0113;
    public static final int fx_login_v29_button=0x7f0d0114;
    public static final int fx_login_v29_oldway=0x7f0d0115;
    public static final int fx_updatepass_desc=0x7f0d011d;
    public static final int fx_updatepass_login=0x7f0d011f;
    public static final int fx_updatepass_password=0x7f0d011e;
    public static final int fx_updatepass_root=0x7f0d011c;
    public static final int gd_action_container=0x7f0d0088;
    public static final int gd_description=0x7f0d0087;
    public static final int gd_divider=0x7f0d008b;
    public static final int gd_setting=0x7f0d008c;
    /**
     * The gds_ names are consecutive, 0x014f through 0x0155, in the value order file_list,
     * account, auto_container, auto_backup, auto_backup_btn, restore_from, logout.
     */
    public static final int gds_account=0x7f0d0150;
    public static final int gds_auto_backup=0x7f0d0152;
    public static final int gds_auto_backup_btn=0x7f0d0153;
    public static final int gds_auto_container=0x7f0d0151;
    public static final int gds_file_list=0x7f0d014f;
    public static final int gds_logout=0x7f0d0155;
    public static final int gds_restore_from=0x7f0d0154;
    public static final int geolocation_permissions_prompt=0x7f0d0209;
    public static final int gesture_item=0x7f0d0138;
    public static final int gesture_label=0x7f0d00a1;
    public static final int gesture_list=0x7f0d0139;
    public static final int gesture_tips=0x7f0d0137;
    public static final int gesture_url=0x7f0d0145;
    public static final int gestures_overlay=0x7f0d00a0;
    public static final int go=0x7f0d0070;
    public static final int go_shop=0x7f0d015a;
    /**
     * google_drive at 0x0086 leads gd_description, gd_action_container, backup, restore,
     * gd_divider and gd_setting, up to 0x008c. firefox at 0x008d leads a parallel but one-shorter
     * run ending at ff_setting 0x0092, with sync in the place of backup and restore.
     */
    public static final int google_drive=0x7f0d0086;
    public static final int google_drive_cancel=0x7f0d014d;
    public static final int google_drive_ing=0x7f0d014b;
    public static final int google_drive_rb=0x7f0d014e;
    public static final int grid_container=0x7f0d0169;
    public static final int guide_indicator=0x7f0d0157;
    public static final int guide_pager=0x7f0d0156;
    public static final int hc_add_to_home=0x7f0d026e;
    public static final int hc_add_to_speed_dial=0x7f0d026c;
    public static final int hc_set_as_homepage=0x7f0d026d;
    public static final int hide_toolbar=0x7f0d01e3;
    public static final int history_star=0x7f0d015f;
    public static final int history_title=0x7f0d015e;
    public static final int home=0x7f0d0161;
    public static final int home_container=0x7f0d0207;
    public static final int icon=0x7f0d0193;
    public static final int icon1=0x7f0d0014;
    public static final int icon2=0x7f0d0017;
    public static final int image=0x7f0d00a2;
    public static final int img=0x7f0d0171;
    public static final int in_threshold=0x7f0d013e;
    public static final int inner=0x7f0d0131;
    public static final int issued_on=0x7f0d01f5;
    public static final int issued_on_header=0x7f0d01f4;
    /**
     * The numbered trio follows an index rule: itemN = 0x0010 + 3N, iconN = 0x0011 + 3N, titleN =
     * 0x0012 + 3N. For N = 2 that gives item2 0x0016, icon2 0x0017 and title2 0x0018, which match
     * their fields.
     */
    public static final int item1=0x7f0d0013;
    public static final int item2=0x7f0d0016;
    public static final int item_barcode=0x7f0d0190;
    public static final int item_cloud_center=0x7f0d018e;
    public static final int item_daynight_mode=0x7f0d01b8;
    public static final int item_download=0x7f0d0187;
    public static final int item_enclipper=0x7f0d0183;
    public static final int item_exit=0x7f0d0188;
    public static final int item_find_on_page=0x7f0d018a;
    public static final int item_flash_switch=0x7f0d01ba;
    public static final int item_floating_menu=0x7f0d01b6;
    public static final int item_floatingtab=0x7f0d0181;
    public static final int item_fullscreen=0x7f0d01b7;
    public static final int item_gesture=0x7f0d017f;
    public static final int item_go_live=0x7f0d0191;
    public static final int item_help=0x7f0d018f;
    public static final int item_homepage=0x7f0d017c;
    public static final int item_new_incognito_tab=0x7f0d017e;
    public static final int item_new_tab=0x7f0d017d;
    public static final int item_offline=0x7f0d018d;
    public static final int item_pro=0x7f0d0184;
    /**
     * quick_setting_menu at 0x01b5 leads item_floating_menu through this field at 0x01bf. In the
     * text scaling pair the seekbar (0x01bb) comes before item_text_scaling (0x01bc). The
     * brightness names instead put the container first: 0x01bd container, then seekbar, then
     * checkbox.
     */
    public static final int item_screen_brightness_checkbox=0x7f0d01bf;
    public static final int item_screen_brightness_seekbar=0x7f0d01be;
    public static final int item_screen_brightness_seekbar_container=0x7f0d01bd;
    public static final int item_screenshot=0x7f0d018b;
    public static final int item_settings=0x7f0d0186;
    public static final int item_share=0x7f0d0180;
    public static final int item_text_scaling=0x7f0d01bc;
    public static final int item_text_scaling_seekbar=0x7f0d01bb;
    public static final int item_theme=0x7f0d0185;
    public static final int item_translate=0x7f0d018c;
    public static final int item_ua=0x7f0d01b9;
    public static final int label=0x7f0d0172;
    public static final int launch_product_query=0x7f0d0003;
    public static final int len_threshold=0x7f0d0141;
    public static final int list_item_t_title=0x7f0d0176;
    public static final int list_view=0x7f0d01c0;
    public static final int local=0x7f0d0093;
    public static final int location_icon=0x7f0d022e;
    public static final int lock=0x7f0d0212;
    public static final int logo=0x7f0d014a;
    public static final int main_container=0x7f0d0162;
    public static final int main_content=0x7f0d0049;
    public static final int main_menu=0x7f0d0177;
    public static final int mainmenu_guide=0x7f0d017a;
    public static final int map_context_menu_id=0x7f0d0244;
    public static final int matches=0x7f0d005e;
    public static final int matches_view=0x7f0d005d;
    public static final int maxIV=0x7f0d0202;
    public static final int menu=0x7f0d0072;
    public static final int menuIV=0x7f0d01fd;
    /**
     * menu_1 at 0x017b is followed by item_homepage through item_exit, ending at 0x0188, with
     * menu_new at 0x0182 inside that run. menu_2 at 0x0189 is followed by item_find_on_page
     * through item_go_live, ending at 0x0191, and then more_item at 0x0192.
     */
    public static final int menu_1=0x7f0d017b;
    public static final int menu_2=0x7f0d0189;
    public static final int menu_indicator=0x7f0d0179;
    public static final int menu_new=0x7f0d0182;
    public static final int menu_pager=0x7f0d0178;
    public static final int menu_with_new=0x7f0d0073;
    public static final int message=0x7f0d0132;
    public static final int meta_text_view=0x7f0d0080;
    public static final int meta_text_view_label=0x7f0d007f;
    /**
     * The mi_ names are consecutive, 0x00dc through 0x00e3, in the value order newwindow, refresh,
     * back, forward, bookmark, history, speedial, toboat. That order differs from their name
     * order.
     */
    public static final int mi_back=0x7f0d00de;
    public static final int mi_bookmark=0x7f0d00e0;
    public static final int mi_forward=0x7f0d00df;
    public static final int mi_history=0x7f0d00e1;
    public static final int mi_newwindow=0x7f0d00dc;
    public static final int mi_refresh=0x7f0d00dd;
    public static final int mi_speedial=0x7f0d00e2;
    public static final int mi_toboat=0x7f0d00e3;
    public static final int mimetype_icon=0x7f0d0051;
    public static final int minIV=0x7f0d0201;
    public static final int model=0x7f0d0149;
    public static final int more_item=0x7f0d0192;
    public static final int multi_choice_title=0x7f0d0194;
    public static final int my_content=0x7f0d0206;
    public static final int new_folder=0x7f0d0042;
    public static final int new_window_context_menu_id=0x7f0d0269;
    public static final int newtab=0x7f0d020f;
    public static final int next=0x7f0d005b;
    public static final int none=0x7f0d0007;
    public static final int note_clip_url=0x7f0d00f5;
    public static final int note_clip_webpage=0x7f0d00f6;
    public static final int note_comment=0x7f0d00f4;
    /**
     * Each note_ label sits one entry below its field: title 0x00ec/0x00ed, notebook
     * 0x00ee/0x00ef, tag 0x00f0/0x00f1 and comment 0x00f3/0x00f4. note_tag_more takes the slot at
     * 0x00f2 between the tag and comment pairs.
     */
    public static final int note_comment_label=0x7f0d00f3;
    public static final int note_notebook=0x7f0d00ef;
    public static final int note_notebook_label=0x7f0d00ee;
    public static final int note_tag=0x7f0d00f1;
    public static final int note_tag_label=0x7f0d00f0;
    public static final int note_tag_more=0x7f0d00f2;
    public static final int note_title=0x7f0d00ed;
    public static final int note_title_label=0x7f0d00ec;
    public static final int notebook_dialog_label=0x7f0d0195;
    public static final int notebook_list=0x7f0d0196;
    public static final int notebook_list_empty=0x7f0d0197;
    /**
     * At 0x0270 this is the second-highest value. Only website_settings_menu_clear_all, at 0x0271,
     * lies above it.
     */
    public static final int oc_delete_offlinetab=0x7f0d0270;
    public static final int offline_date=0x7f0d019b;
    public static final int offline_empty_view=0x7f0d019d;
    public static final int offline_listview=0x7f0d019c;
    public static final int offline_thumb=0x7f0d0198;
    public static final int offline_title=0x7f0d0199;
    public static final int offline_url=0x7f0d019a;
    public static final int ok=0x7f0d00f8;
    public static final int ok_or_cancel_section=0x7f0d00f7;
    public static final int open_background_context_menu_id=0x7f0d0248;
    public static final int open_in_youtube_menu_id=0x7f0d023b;
    public static final int open_newtab_context_menu_id=0x7f0d0247;
    public static final int overlay=0x7f0d019e;
    public static final int pager=0x7f0d009e;
    public static final int password_edit=0x7f0d0170;
    public static final int password_view=0x7f0d016f;
    public static final int paste_and_go=0x7f0d0256;
    public static final int paste_and_search=0x7f0d0257;
    public static final int placeholder=0x7f0d01e5;
    public static final int popup_dialog_bottom_divider=0x7f0d00c9;
    /**
     * The popup_dialog_ names fill 0x00c4 through 0x00cd, from title_section, icon, title and
     * containter through textview, bottom_divider and button_section. The three buttons come last
     * in value, in the order left, middle, right.
     */
    public static final int popup_dialog_button_left=0x7f0d00cb;
    public static final int popup_dialog_button_middle=0x7f0d00cc;
    public static final int popup_dialog_button_right=0x7f0d00cd;
    public static final int popup_dialog_button_section=0x7f0d00ca;
    public static final int popup_dialog_containter=0x7f0d00c7;
    public static final int popup_dialog_icon=0x7f0d00c5;
    public static final int popup_dialog_textview=0x7f0d00c8;
    public static final int popup_dialog_title=0x7f0d00c6;
    public static final int popup_dialog_title_section=0x7f0d00c4;
    /**
     * Except for pref_item_tb_title and pref_item_tb_button at 0x013a and 0x013b, the pref_ names
     * form one consecutive run from this field at 0x01a3 to pref_text_scaling_controller_seekbar
     * at 0x01b3.
     */
    public static final int pref_choose_folder_label=0x7f0d01a3;
    public static final int pref_edit_home_custom_label=0x7f0d01a6;
    public static final int pref_edit_home_custom_label_choice=0x7f0d01a7;
    public static final int pref_edit_home_custom_label_choice_title=0x7f0d01a8;
    public static final int pref_edit_home_custom_label_editbox=0x7f0d01a9;
    public static final int pref_edit_home_default_label=0x7f0d01a4;
    public static final int pref_edit_home_default_label_title=0x7f0d01a5;
    public static final int pref_item_tb_button=0x7f0d013b;
    public static final int pref_item_tb_title=0x7f0d013a;
    public static final int pref_item_tt_title=0x7f0d01aa;
    public static final int pref_item_tt_value=0x7f0d01ab;
    public static final int pref_text_scaling_controller_container=0x7f0d01af;
    public static final int pref_text_scaling_controller_label=0x7f0d01b1;
    public static final int pref_text_scaling_controller_label_container=0x7f0d01b0;
    public static final int pref_text_scaling_controller_percent=0x7f0d01b2;
    public static final int pref_text_scaling_controller_seekbar=0x7f0d01b3;
    public static final int pref_text_scaling_preview_container=0x7f0d01ac;
    public static final int pref_text_scaling_preview_label=0x7f0d01ad;
    public static final int pref_text_scaling_preview_webview=0x7f0d01ae;
    public static final int preset_gestures=0x7f0d0136;
    public static final int preview_view=0x7f0d0078;
    public static final int previous=0x7f0d005a;
    public static final int price=0x7f0d0173;
    public static final int prive_sale=0x7f0d0175;
    public static final int progress=0x7f0d0074;
    public static final int progressBar=0x7f0d00e9;
    public static final int progress_bar=0x7f0d00da;
    public static final int progress_indicator=0x7f0d0229;
    public static final int progress_msg=0x7f0d01b4;
    public static final int progress_text=0x7f0d00db;
    public static final int quick_setting=0x7f0d0071;
    public static final int quick_setting_menu=0x7f0d01b5;
    public static final int quit=0x7f0d0004;
    public static final int rec_threshold=0x7f0d013d;
    public static final int rect_threshold=0x7f0d0144;
    public static final int reload=0x7f0d006d;
    public static final int remember=0x7f0d0133;
    public static final int reopen_list=0x7f0d01c1;
    public static final int reopen_tab_favicon=0x7f0d01c3;
    public static final int reopen_tab_title=0x7f0d01c4;
    public static final int reopen_tab_url=0x7f0d01c5;
    public static final int restart_preview=0x7f0d0005;
    public static final int restore=0x7f0d008a;
    public static final int result_button_view=0x7f0d0083;
    public static final int result_view=0x7f0d007a;
    public static final int return_scan_result=0x7f0d0006;
    public static final int reupload_content=0x7f0d01c6;
    public static final int save_link_context_menu_id=0x7f0d024a;
    public static final int save_to_bookmarks_menu_id=0x7f0d026b;
    /**
     * The sd_ editor and item names run 0x01c8 through 0x01cd. container, thumbnail and del
     * continue the run at 0x01ce through 0x01d0, ahead of the sd_menu_ names.
     */
    public static final int sd_editor_container=0x7f0d01c8;
    public static final int sd_editor_title=0x7f0d01c9;
    public static final int sd_editor_url=0x7f0d01ca;
    public static final int sd_item_icon=0x7f0d01cb;
    public static final int sd_item_title=0x7f0d01cc;
    public static final int sd_item_url=0x7f0d01cd;
    /**
     * sd_menu_add 0x01d1, sd_menu_add_folder 0x01d2, sd_menu_edit 0x01d3 and sd_menu_delete 0x01d4
     * are consecutive. So edit comes before delete in value, although delete sorts first by name.
     */
    public static final int sd_menu_add=0x7f0d01d1;
    public static final int sd_menu_add_folder=0x7f0d01d2;
    public static final int sd_menu_delete=0x7f0d01d4;
    public static final int sd_menu_edit=0x7f0d01d3;
    public static final int search=0x7f0d006f;
    public static final int searchIV=0x7f0d0200;
    public static final int search_engine=0x7f0d0068;
    public static final int search_engine_list=0x7f0d01d6;
    public static final int search_engine_list_view=0x7f0d01d5;
    public static final int sel_text_close=0x7f0d01d7;
    public static final int sel_text_menu=0x7f0d01d9;
    public static final int sel_text_selectall=0x7f0d01d8;
    public static final int set_homepage=0x7f0d025b;
    public static final int set_wallpaper_context_menu_id=0x7f0d0252;
    public static final int share_button=0x7f0d0134;
    public static final int share_image_context_menu_id=0x7f0d0251;
    public static final int share_link_context_menu_id=0x7f0d024b;
    public static final int shop_list=0x7f0d01da;
    public static final int shortcut=0x7f0d0158;
    public static final int show_toolbar=0x7f0d01e2;
    public static final int sidebar_main=0x7f0d01db;
    public static final int sidebar_toolbar=0x7f0d01de;
    public static final int sidebar_toolbar_divider_horizontal=0x7f0d01e0;
    public static final int single_choice_title=0x7f0d01e4;
    public static final int sort_bookmark=0x7f0d0044;
    public static final int special_thanks=0x7f0d0012;
    public static final int sq_threshold=0x7f0d0143;
    public static final int subtitle=0x7f0d0231;
    public static final int subwindow_close=0x7f0d0062;
    public static final int subwindow_container=0x7f0d0060;
    public static final int success=0x7f0d01f8;
    public static final int sug_list=0x7f0d0147;
    public static final int sug_sep=0x7f0d0146;
    public static final int suggestion=0x7f0d01fb;
    public static final int sync=0x7f0d0090;
    /**
     * TAB_MENU at 0x0258 is followed by tab_close, tab_close_other, set_homepage at 0x025b,
     * tab_addtohome, tab_addtobookmark, tab_removebookmark, this field and tab_reopen at 0x0260.
     * set_homepage carries no tab_ prefix yet sits inside the run.
     */
    public static final int tab_add_sd=0x7f0d025f;
    public static final int tab_addtobookmark=0x7f0d025d;
    public static final int tab_addtohome=0x7f0d025c;
    public static final int tab_close=0x7f0d0259;
    public static final int tab_close_other=0x7f0d025a;
    public static final int tab_mode_switch=0x7f0d0210;
    public static final int tab_removebookmark=0x7f0d025e;
    public static final int tab_reopen=0x7f0d0260;
    public static final int tab_view_container=0x7f0d0063;
    /**
     * The tab bar names take 0x020a through 0x0213: tabbarcontent, tabbat_reopen_lay,
     * tabbar_reopen_bg, tabbar_reopen, tabs, newtab, tab_mode_switch, favicon, lock, close. This
     * order differs from their ASCII name order.
     */
    public static final int tabbar_reopen=0x7f0d020d;
    public static final int tabbar_reopen_bg=0x7f0d020c;
    public static final int tabbarcontent=0x7f0d020a;
    public static final int tabbat_reopen_lay=0x7f0d020b;
    public static final int tabs=0x7f0d020e;
    public static final int tag_dialog_content=0x7f0d0215;
    public static final int tag_dialog_label=0x7f0d0214;
    public static final int tag_input=0x7f0d0216;
    public static final int tag_list=0x7f0d0217;
    public static final int tag_list_empty=0x7f0d0218;
    public static final int tb_btn=0x7f0d0226;
    public static final int termofuse=0x7f0d015b;
    /**
     * The theme_ names are consecutive, 0x0219 through 0x0222. The three top_bar_theme_ entries
     * that follow run in the value order left 0x0223, sep 0x0224, right 0x0225, which differs from
     * their name order of left, right, sep.
     */
    public static final int theme_content_grid=0x7f0d0219;
    public static final int theme_item_container=0x7f0d021e;
    public static final int theme_item_mark_down=0x7f0d0221;
    public static final int theme_item_mark_up=0x7f0d0220;
    public static final int theme_item_thumbnail=0x7f0d021f;
    public static final int theme_item_title=0x7f0d0222;
    public static final int theme_list=0x7f0d021d;
    public static final int theme_loading_container=0x7f0d021a;
    public static final int theme_loading_progressbar=0x7f0d021b;
    public static final int theme_loading_title=0x7f0d021c;
    public static final int thumbnail=0x7f0d01cf;
    public static final int time_text_view=0x7f0d007e;
    public static final int title=0x7f0d0019;
    public static final int title1=0x7f0d0015;
    public static final int title2=0x7f0d0018;
    public static final int titleET=0x7f0d01ff;
    public static final int titleTV=0x7f0d01fe;
    public static final int title_bar_copy=0x7f0d0254;
    public static final int title_bar_share=0x7f0d0255;
    public static final int title_separator=0x7f0d01e6;
    public static final int titlebar=0x7f0d01fc;
    public static final int titlebar_container=0x7f0d0048;
    /**
     * From 0x01e7 to 0x01f2 the to_ and by_ names come in pairs, each *_header one entry below its
     * field. validity_header at 0x01f3 stands alone, and issued_on and expires_on follow the same
     * pairing. warning 0x01f9 and warnings_header 0x01fa reverse it, with the header second.
     */
    public static final int to_common=0x7f0d01e8;
    public static final int to_common_header=0x7f0d01e7;
    public static final int to_org=0x7f0d01ea;
    public static final int to_org_header=0x7f0d01e9;
    public static final int to_org_unit=0x7f0d01ec;
    public static final int to_org_unit_header=0x7f0d01eb;
    public static final int toolbar=0x7f0d0160;
    public static final int toolbar1=0x7f0d01df;
    public static final int toolbar2=0x7f0d01e1;
    public static final int toolbar_container=0x7f0d009f;
    public static final int top=0x7f0d000b;
    public static final int top_bar_theme_left_button=0x7f0d0223;
    public static final int top_bar_theme_right_button=0x7f0d0225;
    public static final int top_bar_theme_sep=0x7f0d0224;
    public static final int translate_language_select_spinner=0x7f0d0227;
    public static final int triangle=0x7f0d0008;
    public static final int type_text_view=0x7f0d007d;
    public static final int underline=0x7f0d0009;
    public static final int url_container=0x7f0d0067;
    public static final int usage_icon=0x7f0d022f;
    public static final int username_edit=0x7f0d016e;
    public static final int username_view=0x7f0d016d;
    public static final int validity_header=0x7f0d01f3;
    public static final int view_image_context_menu_id=0x7f0d0250;
    public static final int viewfinder_view=0x7f0d0079;
    public static final int warning=0x7f0d01f9;
    public static final int warnings_header=0x7f0d01fa;
    /**
     * webclipper_progress_text 0x022a, webclippser_progress_bar 0x022b and this field at 0x022c
     * form one run. The middle name differs from its neighbours by one letter, so lookups by name
     * must match each spelling exactly.
     */
    public static final int webclipper_progress_button=0x7f0d022c;
    public static final int webclipper_progress_text=0x7f0d022a;
    public static final int webclippser_progress_bar=0x7f0d022b;
    /**
     * At 0x0271 (625) this is the highest entry, so the full value is 2131558400 + 625 =
     * 2131559025. Every value in the list falls between 2131558400 and this one.
     */
    public static final int website_settings_menu_clear_all=0x7f0d0271;
    public static final int webview=0x7f0d0061;
    public static final int webview_wrapper=0x7f0d0208;
    public static final int whatsnew_go=0x7f0d015c;
}
