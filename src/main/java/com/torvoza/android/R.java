package com.torvoza.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
	
    public static final class xml {
        /** The generated R.xml.preferences */
        public static final int preferences=0x7f040000;
        /** The generated R.xml.preferences_backup */
        public static final int preferences_backup=0x7f040001;
        /** The generated R.xml.preferences_easter_eggs */
        public static final int preferences_easter_eggs=0x7f040002;
        /** The generated R.xml.searchable */
        public static final int searchable=0x7f040003;
    }
    
    public static final class style {
        /** The generated R.style.Widget */
        public static final int Widget=0x7f080000;
        /** The generated R.style.TableRowFillHeight  */
        public static final int TableRowFillHeight=0x7f080001;
        /** The generated R.style.Theme */
        public static final int Theme=0x7f080003;
        /** The generated R.style.Theme_NoTitleBar  */
        public static final int Theme_NoTitleBar=0x7f080004;
        /** The generated R.style.WindowTitleBackground  */
        public static final int WindowTitleBackground=0x7f080002;
    }
    public static final class string {
        /** The generated R.string.Sharing_retrieve */
        public static final int Sharing_retrieve=0x7f060055;
        /** The generated R.string.Sharing_retrieve_fail */
        public static final int Sharing_retrieve_fail=0x7f060056;
        /** The generated R.string.Sharing_sucecss */
        public static final int Sharing_sucecss=0x7f060054;
        /** The generated R.string.account_creation_message  */
        public static final int account_creation_message=0x7f06008f;
        /** The generated R.string.account_creation_title  */
        public static final int account_creation_title=0x7f06003b;
        /** The generated R.string.account_not_available */
        public static final int account_not_available=0x7f0600a1;
        /** The generated R.string.account_setings */
        public static final int account_setings=0x7f060007;
        /** The generated R.string.add_collaborators */
        public static final int add_collaborators=0x7f0600b3;
        /** The generated R.string.aggree */
        public static final int aggree=0x7f0600a3;
        /** The generated R.string.al_folder_created */
        public static final int al_folder_created=0x7f060026;
        /** The generated R.string.al_inc_email */
        public static final int al_inc_email=0x7f060023;
        /** The generated R.string.al_no_inte_mesg */
        public static final int al_no_inte_mesg=0x7f060025;
        /** The generated R.string.al_no_inte_title */
        public static final int al_no_inte_title=0x7f060024;
        /** The generated R.string.album */
        public static final int album=0x7f060002;
        /** The generated R.string.all */
        public static final int all=0x7f06000d;
        /** The generated R.string.app_name */
        public static final int app_name=0x7f0600ce;
        /** The generated R.string.app_version */
        public static final int app_version=0x7f0600bf;
        /** The generated R.string.artist */
        public static final int artist=0x7f060001;
        /** The generated R.string.back_to_signin */
        public static final int back_to_signin=0x7f06009e;
        /** The generated R.string.backup */
        public static final int backup=0x7f060088;
        /** The generated R.string.backup_finished */
        public static final int backup_finished=0x7f060066;
        /** The generated R.string.backup_finished_status */
        public static final int backup_finished_status=0x7f06008d;
        /** The generated R.string.backup_finished_with_errors */
        public static final int backup_finished_with_errors=0x7f060067;
        /** The generated R.string.backup_init_error */
        public static final int backup_init_error=0x7f060069;
        /** The generated R.string.backup_started_status */
        public static final int backup_started_status=0x7f06008e;
        /** The generated R.string.backuping */
        public static final int backuping=0x7f060068;
        /** The generated R.string.cancel */
        public static final int cancel=0x7f060014;
        /** The generated R.string.clear */
        public static final int clear=0x7f0600aa;
        /** The generated R.string.clear_history */
        public static final int clear_history=0x7f0600a9;
        /** The generated R.string.clear_history_summary */
        public static final int clear_history_summary=0x7f0600ab;
        /** The generated R.string.clear_history_warning */
        public static final int clear_history_warning=0x7f0600a8;
        /** The generated R.string.close */
        public static final int close=0x7f060032;
        /** The generated R.string.collaborated_folders */
        public static final int collaborated_folders=0x7f0600b5;
        /** The generated R.string.collaboration */
        public static final int collaboration=0x7f0600b4;
        /** The generated R.string.connection_type */
        public static final int connection_type=0x7f06008c;
        /** The generated R.string.copies */
        public static final int copies=0x7f06000b;
        /** The generated R.string.create */
        public static final int create=0x7f06007f;
        /** The generated R.string.create_account_direction */
        public static final int create_account_direction=0x7f06009a;
        /** The generated R.string.create_account_error */
        public static final int create_account_error=0x7f0600a0;
        /** The generated R.string.create_account_progress */
        public static final int create_account_progress=0x7f06009f;
        /** The generated R.string.create_account_success */
        public static final int create_account_success=0x7f0600a2;
        /** The generated R.string.destination */
        public static final int destination=0x7f06008b;
        /** The generated R.string.devices */
        public static final int devices=0x7f060049;
        /** The generated R.string.dismiss */
        public static final int dismiss=0x7f060033;
        /** The generated R.string.documents */
        public static final int documents=0x7f060065;
        /** The generated R.string.down_file */
        public static final int down_file=0x7f06001b;
        /** The generated R.string.download_error */
        public static final int download_error=0x7f06006b;
        /** The generated R.string.download_explanation */
        public static final int download_explanation=0x7f0600a5;
        /** The generated R.string.download_file_already_being_downloaded */
        public static final int download_file_already_being_downloaded=0x7f06006d;
        /** The generated R.string.download_finished */
        public static final int download_finished=0x7f06006a;
        /** The generated R.string.download_finished_while_canceled */
        public static final int download_finished_while_canceled=0x7f06006c;
        /** The generated R.string.download_initated */
        public static final int download_initated=0x7f060082;
        /** The generated R.string.downloading */
        public static final int downloading=0x7f060057;
        /** The generated R.string.edit_collaborators */
        public static final int edit_collaborators=0x7f0600b2;
        /** The generated R.string.edit_share_option */
        public static final int edit_share_option=0x7f06004b;
        /** The generated R.string.ejecting_service */
        public static final int ejecting_service=0x7f060045;
        /** The generated R.string.ejecting_service_error */
        public static final int ejecting_service_error=0x7f060047;
        /** The generated R.string.ejecting_service_success */
        public static final int ejecting_service_success=0x7f060046;
        /** The generated R.string.email_add_xml */
        public static final int email_add_xml=0x7f06002a;
        /** The generated R.string.email_empty */
        public static final int email_empty=0x7f060058;
        /** The generated R.string.email_link */
        public static final int email_link=0x7f0600a6;
        /** The generated R.string.email_not_validated */
        public static final int email_not_validated=0x7f06005a;
        /** The generated R.string.email_text */
        public static final int email_text=0x7f060008;
        /** The generated R.string.enable_backup */
        public static final int enable_backup=0x7f060089;
        /** The generated R.string.enable_backup_summary */
        public static final int enable_backup_summary=0x7f06008a;
        /** The generated R.string.file */
        public static final int file=0x7f0600b9;
        /** The generated R.string.file_already_exists */
        public static final int file_already_exists=0x7f060071;
        /** The generated R.string.file_already_exists_pd */
        public static final int file_already_exists_pd=0x7f06007e;
        /** The generated R.string.file_cannot_be_viewed */
        public static final int file_cannot_be_viewed=0x7f0600c8;
        /** The generated R.string.file_cannot_be_viewed_mimetype */
        public static final int file_cannot_be_viewed_mimetype=0x7f0600c9;
        /** The generated R.string.file_chooser */
        public static final int file_chooser=0x7f06006e;
        /** The generated R.string.file_not_found */
        public static final int file_not_found=0x7f060075;
        /** The generated R.string.file_overwrite_confirmation */
        public static final int file_overwrite_confirmation=0x7f060072;
        /** The generated R.string.file_picker_not_found */
        public static final int file_picker_not_found=0x7f06006f;
        /** The generated R.string.file_picker_required */
        public static final int file_picker_required=0x7f060070;
        /** The generated R.string.files */
        public static final int files=0x7f06003e;
        /** The generated R.string.finish */
        public static final int finish=0x7f060086;
        /** The generated R.string.flash_android_version_play_original */
        public static final int flash_android_version_play_original=0x7f060038;
        /** The generated R.string.flash_unavailable */
        public static final int flash_unavailable=0x7f060036;
        /** The generated R.string.folder */
        public static final int folder=0x7f0600ba;
        /** The generated R.string.folder_already_exists_pd */
        public static final int folder_already_exists_pd=0x7f060080;
        /** The generated R.string.folder_creation_progress */
        public static final int folder_creation_progress=0x7f060081;
        /** The generated R.string.folder_name */
        public static final int folder_name=0x7f060013;
        /** The generated R.string.forgot_password */
        public static final int forgot_password=0x7f0600a7;
        /** The generated R.string.generating_public_link */
        public static final int generating_public_link=0x7f0600b0;
        /** The generated R.string.generating_public_link_error */
        public static final int generating_public_link_error=0x7f0600b1;
        /** The generated R.string.genre */
        public static final int genre=0x7f060003;
        /** The generated R.string.go_get_one */
        public static final int go_get_one=0x7f060074;
        /** The generated R.string.grayscale */
        public static final int grayscale=0x7f060010;
        /** The generated R.string.import_title */
        public static final int import_title=0x7f060085;
        /** The generated R.string.import_wizard_desc */
        public static final int import_wizard_desc=0x7f060084;
        /** The generated R.string.invalid_form_params */
        public static final int invalid_form_params=0x7f060061;
        /** The generated R.string.job_status */
        public static final int job_status=0x7f06005c;
        /** The generated R.string.keep_me_signed_in */
        public static final int keep_me_signed_in=0x7f060000;
        /** The generated R.string.keep_me_signed_in_summary */
        public static final int keep_me_signed_in_summary=0x7f0600c0;
        /** The generated R.string.landscape */
        public static final int landscape=0x7f06005f;
        /** The generated R.string.learn_more_btn */
        public static final int learn_more_btn=0x7f060030;
        /** The generated R.string.loading */
        public static final int loading=0x7f060043;
        /** The generated R.string.loading_data */
        public static final int loading_data=0x7f060042;
        /** The generated R.string.menu_download */
        public static final int menu_download=0x7f060021;
        /** The generated R.string.menu_new_f */
        public static final int menu_new_f=0x7f06001f;
        /** The generated R.string.menu_refresh */
        public static final int menu_refresh=0x7f06001c;
        /** The generated R.string.menu_search */
        public static final int menu_search=0x7f06001e;
        /** The generated R.string.menu_settings */
        public static final int menu_settings=0x7f06001d;
        /** The generated R.string.menu_upload */
        public static final int menu_upload=0x7f060020;
        /** The generated R.string.modified_at */
        public static final int modified_at=0x7f0600c7;
        /** The generated R.string.movie_name */
        public static final int movie_name=0x7f0600bc;
        /** The generated R.string.music_name */
        public static final int music_name=0x7f0600bb;
        /** The generated R.string.navigate */
        public static final int navigate=0x7f060048;
        /** The generated R.string.new_to_pogo */
        public static final int new_to_pogo=0x7f06002d;
        /** The generated R.string.no */
        public static final int no=0x7f060017;
        /** The generated R.string.no_printers */
        public static final int no_printers=0x7f060062;
        /** The generated R.string.no_song_chosen */
        public static final int no_song_chosen=0x7f060064;
        /** The generated R.string.not_transcode_play_original */
        public static final int not_transcode_play_original=0x7f060037;
        /** The generated R.string.nothing_to_upload */
        public static final int nothing_to_upload=0x7f060097;
        /** The generated R.string.now_paying */
        public static final int now_paying=0x7f060005;
        /** The generated R.string.offline */
        public static final int offline=0x7f060041;
        /** The generated R.string.ok */
        public static final int ok=0x7f060015;
        /** The generated R.string.online */
        public static final int online=0x7f060040;
        /** The generated R.string.orientation */
        public static final int orientation=0x7f06000f;
        /** The generated R.string.overwrite */
        public static final int overwrite=0x7f060073;
        /** The generated R.string.pages */
        public static final int pages=0x7f06000c;
        /** The generated R.string.pass_xml */
        public static final int pass_xml=0x7f06002b;
        /** The generated R.string.password_empty */
        public static final int password_empty=0x7f060059;
        /** The generated R.string.password_text */
        public static final int password_text=0x7f060009;
        /** The generated R.string.pd_signin */
        public static final int pd_signin=0x7f060022;
        /** The generated R.string.photos_name */
        public static final int photos_name=0x7f0600bd;
        /** The generated R.string.pogo_info */
        public static final int pogo_info=0x7f06002e;
        /** The generated R.string.torvoza_download */
        public static final int torvoza_download=0x7f0600cb;
        /** The generated R.string.torvoza_download_successful */
        public static final int torvoza_download_successful=0x7f0600cc;
        /** The generated R.string.torvoza_download_unsuccessful */
        public static final int torvoza_download_unsuccessful=0x7f0600cd;
        /** The generated R.string.portrait */
        public static final int portrait=0x7f060060;
        /** The generated R.string.preparing_image */
        public static final int preparing_image=0x7f060044;
        /** The generated R.string.premium_license_required_owner */
        public static final int premium_license_required_owner=0x7f060034;
        /** The generated R.string.premium_license_required_shared */
        public static final int premium_license_required_shared=0x7f060035;
        /** The generated R.string.print */
        public static final int print=0x7f06000a;
        /** The generated R.string.print_file */
        public static final int print_file=0x7f060028;
        /** The generated R.string.printer */
        public static final int printer=0x7f060029;
        /** The generated R.string.printers */
        public static final int printers=0x7f06005b;
        /** The generated R.string.printing */
        public static final int printing=0x7f060012;
        /** The generated R.string.printing_sending */
        public static final int printing_sending=0x7f06005d;
        /** The generated R.string.printing_sent */
        public static final int printing_sent=0x7f06005e;
        /** The generated R.string.refreshing */
        public static final int refreshing=0x7f060083;
        /** The generated R.string.retry */
        public static final int retry=0x7f060031;
        /** The generated R.string.scale_to_fit */
        public static final int scale_to_fit=0x7f060011;
        /** The generated R.string.sd_card_not_mounted */
        public static final int sd_card_not_mounted=0x7f060063;
        /** The generated R.string.search_hint */
        public static final int search_hint=0x7f060087;
        /** The generated R.string.send_url */
        public static final int send_url=0x7f06003c;
        /** The generated R.string.send_url_email_body */
        public static final int send_url_email_body=0x7f060091;
        /** The generated R.string.send_url_email_subject */
        public static final int send_url_email_subject=0x7f060090;
        /** The generated R.string.sent_links */
        public static final int sent_links=0x7f0600b6;
        /** The generated R.string.server_error */
        public static final int server_error=0x7f060027;
        /** The generated R.string.service_not_available */
        public static final int service_not_available=0x7f060098;
        /** The generated R.string.session_expired */
        public static final int session_expired=0x7f06003d;
        /** The generated R.string.share */
        public static final int share=0x7f06003f;
        /** The generated R.string.share_f */
        public static final int share_f=0x7f06001a;
        /** The generated R.string.share_invitation_message */
        public static final int share_invitation_message=0x7f06007d;
        /** The generated R.string.share_link */
        public static final int share_link=0x7f0600ae;
        /** The generated R.string.share_link_disable */
        public static final int share_link_disable=0x7f0600af;
        /** The generated R.string.share_link_subject */
        public static final int share_link_subject=0x7f0600b7;
        /** The generated R.string.share_link_text */
        public static final int share_link_text=0x7f0600b8;
        /** The generated R.string.share_more */
        public static final int share_more=0x7f060018;
        /** The generated R.string.share_option */
        public static final int share_option=0x7f06004a;
        /** The generated R.string.share_save */
        public static final int share_save=0x7f06007b;
        /** The generated R.string.shared_with */
        public static final int shared_with=0x7f06007c;
        /** The generated R.string.sharing_empty_email */
        public static final int sharing_empty_email=0x7f060052;
        /** The generated R.string.sharing_progress */
        public static final int sharing_progress=0x7f060053;
        /** The generated R.string.sharing_remove_me */
        public static final int sharing_remove_me=0x7f06004d;
        /** The generated R.string.sharing_remove_me_confirmation */
        public static final int sharing_remove_me_confirmation=0x7f06004e;
        /** The generated R.string.sharing_stop */
        public static final int sharing_stop=0x7f06004c;
        /** The generated R.string.sharing_stop_confirmation */
        public static final int sharing_stop_confirmation=0x7f060051;
        /** The generated R.string.sharing_stopped */
        public static final int sharing_stopped=0x7f060050;
        /** The generated R.string.sharing_stopping */
        public static final int sharing_stopping=0x7f06004f;
        /** The generated R.string.sign_in */
        public static final int sign_in=0x7f06009c;
        /** The generated R.string.sign_in_direction */
        public static final int sign_in_direction=0x7f060099;
        /** The generated R.string.sign_in_logo */
        public static final int sign_in_logo=0x7f06002c;
        /** The generated R.string.sign_out */
        public static final int sign_out=0x7f060092;
        /** The generated R.string.sign_out_desc */
        public static final int sign_out_desc=0x7f060093;
        /** The generated R.string.sign_up */
        public static final int sign_up=0x7f06009d;
        /** The generated R.string.sign_up_suggestion */
        public static final int sign_up_suggestion=0x7f06009b;
        /** The generated R.string.signin_btn */
        public static final int signin_btn=0x7f06002f;
        /** The generated R.string.signin_required */
        public static final int signin_required=0x7f060095;
        /** The generated R.string.songs */
        public static final int songs=0x7f060004;
        /** The generated R.string.stop */
        public static final int stop=0x7f0600c3;
        /** The generated R.string.stop_share */
        public static final int stop_share=0x7f060019;
        /** The generated R.string.stop_upload_file */
        public static final int stop_upload_file=0x7f0600ca;
        /** The generated R.string.stop_upload_message */
        public static final int stop_upload_message=0x7f0600c2;
        /** The generated R.string.stop_upload_title */
        public static final int stop_upload_title=0x7f0600c1;
        /** The generated R.string.terms */
        public static final int terms=0x7f0600a4;
        /** The generated R.string.to */
        public static final int to=0x7f06000e;
        /** The generated R.string.transcode_request_sending */
        public static final int transcode_request_sending=0x7f060039;
        /** The generated R.string.transcode_request_sent */
        public static final int transcode_request_sent=0x7f06003a;
        /** The generated R.string.upload_error */
        public static final int upload_error=0x7f06007a;
        /** The generated R.string.upload_file_already_being_uploaded */
        public static final int upload_file_already_being_uploaded=0x7f060077;
        /** The generated R.string.upload_finished */
        public static final int upload_finished=0x7f060079;
        /** The generated R.string.upload_finished_while_canceled */
        public static final int upload_finished_while_canceled=0x7f060076;
        /** The generated R.string.upload_not_initialized */
        public static final int upload_not_initialized=0x7f060094;
        /** The generated R.string.upload_notification_title */
        public static final int upload_notification_title=0x7f0600c4;
        /** The generated R.string.upload_now */
        public static final int upload_now=0x7f060096;
        /** The generated R.string.upload_originals */
        public static final int upload_originals=0x7f0600ac;
        /** The generated R.string.upload_originals_warning */
        public static final int upload_originals_warning=0x7f0600ad;
        /** The generated R.string.upload_succesful_notification_title */
        public static final int upload_succesful_notification_title=0x7f0600c5;
        /** The generated R.string.upload_unsuccessful_notification_title */
        public static final int upload_unsuccessful_notification_title=0x7f0600c6;
        /** The generated R.string.uploading */
        public static final int uploading=0x7f060078;
        /** The generated R.string.user_account */
        public static final int user_account=0x7f060006;
        /** The generated R.string.username */
        public static final int username=0x7f0600be;
        /** The generated R.string.yes */
        public static final int yes=0x7f060016;
    }
    
    public static final class menu {
        /** The generated R.menu.gallery */
        public static final int gallery=0x7f090000;
        /** The generated R.menu.library */
        public static final int library=0x7f090001;
    }
    public static final class layout {
        /** The generated R.layout.color_title_simple */
        public static final int color_title_simple=0x7f030000;
        /** The generated R.layout.custom_notification_layout */
        public static final int custom_notification_layout=0x7f030001;
        /** The generated R.layout.download_software */
        public static final int download_software=0x7f030002;
        /** The generated R.layout.full_gallery_item */
        public static final int full_gallery_item=0x7f030004;
        /** The generated R.layout.gallery_item */
        public static final int gallery_item=0x7f030005;
        /** The generated R.layout.library */
        public static final int library=0x7f030006;
        /** The generated R.layout.library_buttons_landscape */
        public static final int library_buttons_landscape=0x7f030007;
        /** The generated R.layout.library_buttons_portrait */
        public static final int library_buttons_portrait=0x7f030008;
        /** The generated R.layout.library_title */
        public static final int library_title=0x7f03000a;
        /** The generated R.layout.list_item */
        public static final int list_item=0x7f03000b;
        /** The generated R.layout.list_view */
        public static final int list_view=0x7f03000c;
        /** The generated R.layout.loading_footer */
        public static final int loading_footer=0x7f03000d;
        /** The generated R.layout.login_page_blue */
        public static final int login_page_blue=0x7f03000e;
        /** The generated R.layout.library_land */
        public static final int library_land=0x7f030009;
        /** The generated R.layout.main_old01 */
        public static final int main_old01=0x7f03000f;
        /** The generated R.layout.main_old02 */
        public static final int main_old02=0x7f030010;
        /** The generated R.layout.main_old03 */
        public static final int main_old03=0x7f030011;
        /** The generated R.layout.message */
        public static final int message=0x7f030012;
        /** The generated R.layout.notificaiton */
        public static final int notificaiton=0x7f030013;
        /** The generated R.layout.playback */
        public static final int playback=0x7f030014;
        /** The generated R.layout.print */
        public static final int print=0x7f030015;
        /** The generated R.layout.sharing_view */
        public static final int sharing_view=0x7f030016;
        /** The generated R.layout.sharing_view_2 */
        public static final int sharing_view_2=0x7f030017;
        /** The generated R.layout.simple_image_viewer */
        public static final int simple_image_viewer=0x7f030018;
        /** The generated R.layout.splash */
        public static final int splash=0x7f030019;
        /** The generated R.layout.title */
        public static final int title=0x7f03001a;
        /** The generated R.layout.wizrad_import_enabler */
        public static final int wizrad_import_enabler=0x7f03001b;

        public static final int flv_player=0x7f030003;
    }
    
    public static final class id {
        /** The generated R.id.* for the print orientation */
        public static final int orientationLayout = 0x7f0a0046;
        public static final int orientationText = 0x7f0a0044;
        public static final int orientation_radio_group = 0x7f0a0047;
        public static final int landscape = 0x7f0a0048;
        public static final int portrait = 0x7f0a0049;
        public static final int radioButton2 = 0x7f0a0045;
        public static final int grayscale = 0x7f0a004a;
        public static final int scale_to_fit = 0x7f0a004b;

        /** The generated R.id.login_details */
        public static final int login_details = 0x7f0a0053;
        
        /** The generated R.id.import_enabled */
        public static final int import_enabled = 0x7f0a0056;
		
		/** The generated R.id.* for the printing */
		public static final int to = 0x7f0a0043;
		public static final int from = 0x7f0a0041;
		public static final int generalLayout = 0x7f0a003c;
		public static final int printer = 0x7f0a0038;
		public static final int printer_text = 0x7f0a0037;
		public static final int textView4 = 0x7f0a0042;
		public static final int copies = 0x7f0a003a;
		public static final int copies_text = 0x7f0a0039;
		
		/** The generated R.id.pages */
		public static final int pages = 0x7f0a0040;
		public static final int pagesLayout = 0x7f0a003d;
		public static final int pages_radio_group = 0x7f0a003e;
		public static final int pages_text = 0x7f0a003b;
		public static final int all = 0x7f0a003f;
		
		/** The generated R.id.print */
		public static final int print = 0x7f0a004c;

		/** The generated R.id.frameLayout1 */
		public static final int frameLayout1 = 0x7f0a0051;
		
		/** The generated R.id.linearLayout2 */
		public static final int linearLayout2 = 0x7f0a0052;
		
		/** The generated R.id.message */
		public static final int message = 0x7f0a002e;
		
		/** The generated R.id.* for the login */
		public static final int imageView01 = 0x7f0a002a;
		public static final int ImageView02 = 0x7f0a002b;
		public static final int ImageView03 = 0x7f0a002c;
		public static final int ImageView04 = 0x7f0a002d;
		public static final int direction_text = 0x7f0a0024;
		public static final int email = 0x7f0a0025;
		public static final int password = 0x7f0a0026;
		public static final int forgot_password_text = 0x7f0a0028;
		public static final int loginBtn = 0x7f0a0027;
		public static final int createAccount = 0x7f0a0029;
		
		public static final int download_url = 0x7f0a0005;
		public static final int email_link_btn = 0x7f0a0006;
		
		public static final int progress_horizontal = 0x7f0a0003;
        
        /** The generated R.id.main */
        public static final int main = 0x7f0a0004;

        /** The generated R.id.imageView1 */
        public static final int imageView1 = 0x7f0a0000;

        /** The generated R.id.linearLayout1 */
        public static final int linearLayout1 = 0x7f0a0001;

        /** The generated R.id.title */
        public static final int title = 0x7f0a0002;
		
		/** The generated R.id.webview */
		public static final int webview = 0x7f0a0007;
		
		/** The generated R.id.* */
		public static final int full_list_item_image = 0x7f0a0008;
		public static final int list_item_image = 0x7f0a0009;
		public static final int list_item_image_layout = 0x7f0a001c;
		public static final int list_item_overlay = 0x7f0a001d;
		public static final int list_item_overlay_left = 0x7f0a001e;
		public static final int list_item_primary = 0x7f0a001f;
		public static final int list_item_secondary = 0x7f0a0020;
		public static final int list_item_action = 0x7f0a0021;
		public static final int bottomLayout = 0x7f0a001a;

        /** The generated R.id.* for the library icons and labels */
		public static final int library_buttons_landscape = 0x7f0a0019;
        public static final int photos_image = 0x7f0a000e;
        public static final int photos_text = 0x7f0a000f;
        public static final int music_image = 0x7f0a000a;
        public static final int music_text = 0x7f0a000b;
        public static final int files_image = 0x7f0a000c;
        public static final int files_text = 0x7f0a000d;
        public static final int videos_image = 0x7f0a0010;
        public static final int videos_text = 0x7f0a0011;
        public static final int sharing_printing = 0x7f0a0012;
        
        /* IDS for the sharing intermediary view */
        public static final int sharing_image = 0x7f0a0013;
        public static final int sharing_text = 0x7f0a0014;
        
        /* Ids for the printing intermediary view */
        public static final int printing_image = 0x7f0a0015;
        public static final int printing_text = 0x7f0a0016;
		
		/* Gallery IDs for the ImageViewing buttons */
		public static final int prev = 0x7f0a0034;
		public static final int next = 0x7f0a0036;
		public static final int play = 0x7f0a0035;
		
		/* Ids for the library  buttons */
		public static final int gallery = 0x7f0a0017;
		public static final int autoUpload = 0x7f0a0018;
		
		/* Gallery IDs for the MediaController to work */
		public static final int mediaController1 = 0x7f0a0032;
		public static final int image = 0x7f0a0033;
		public static final int set = 0x7f0a002f;
		public static final int clear = 0x7f0a0030;

		public static final int progress_bar = 0x7f0a0022;
		public static final int text = 0x7f0a0023;

        public static final int RelativeLayout1 = 0x7f0a0031;
		
        /** The generated R.id.list_item */
		public static final int list_item = 0x7f0a001b;
		
		/** The generated R.id.* */
        public static final int download = 0x7f0a0058;
        public static final int share = 0x7f0a0057;
        public static final int title_image = 0x7f0a0054;
        public static final int textView1 = 0x7f0a0055;
		public static final int refresh = 0x7f0a005a;
        public static final int settings = 0x7f0a0059; 
        
        /** The generated R.id.* for the sharing view */
        public static final int LinearLayout1 = 0x7f0a0050; 
        public static final int shared_with_text = 0x7f0a004f; 
        public static final int email_list_view = 0x7f0a004d; 
        public static final int add_email = 0x7f0a004e; 
    }
    
    public static final class drawable {
        /** The generated R.drawable.alert_dialog_icon */
        public static final int alert_dialog_icon=0x7f020003;
        /** The generated R.drawable.launcher */
        public static final int launcher=0x7f020018;
        /** The generated R.drawable.album */
        public static final int album=0x7f020002;
        /** The generated R.drawable.artists */
        public static final int artists=0x7f020004;
        /** The generated R.drawable.cloud */
        public static final int cloud=0x7f020008;
        /** The generated R.drawable.collaborate */
        public static final int collaborate=0x7f020009;
        /** The generated R.drawable.delete */
        public static final int delete=0x7f02000b;
        /** The generated R.drawable.folders */
        public static final int folders=0x7f02000d;
        /** The generated R.drawable.genres */
        public static final int genres=0x7f020010;
        /** The generated R.drawable.idisk */
        public static final int idisk=0x7f020016;
        /** The generated R.drawable.menu_download */
        public static final int menu_download=0x7f02001b;
        /** The generated R.drawable.menu_new_f */
        public static final int menu_new_f=0x7f02001c;
        /** The generated R.drawable.menu_printer */
        public static final int menu_printer=0x7f02001d;
        /** The generated R.drawable.menu_share */
        public static final int menu_share=0x7f02001e;
        /** The generated R.drawable.menu_upload */
        public static final int menu_upload=0x7f02001f;
        /** The generated R.drawable.music */
        public static final int music=0x7f02002a;
        /** The generated R.drawable.photo */
        public static final int photo=0x7f020033;
        /** The generated R.drawable.torvoza */
        public static final int torvoza=0x7f020039;
        /** The generated R.drawable.ppdevice_g */
        public static final int ppdevice_g=0x7f02003a;
        /** The generated R.drawable.ppdevice_y */
        public static final int ppdevice_y=0x7f02003b;
        /** The generated R.drawable.ppservice_2x */
        public static final int ppservice_2x=0x7f02003c;
        /** The generated R.drawable.ppsoftware_g */
        public static final int ppsoftware_g=0x7f02003d;
        /** The generated R.drawable.ppsoftware_y */
        public static final int ppsoftware_y=0x7f02003e;
        /** The generated R.drawable.printer */
        public static final int printer=0x7f020042;
        /** The generated R.drawable.sharing */
        public static final int sharing=0x7f020049;
        /** The generated R.drawable.send */
        public static final int send=0x7f020047;
        /** The generated R.drawable.share */
        public static final int share=0x7f020048;
        /** The generated R.drawable.songs */
        public static final int songs=0x7f02004c;
        /** The generated R.drawable.text_field */
        public static final int text_field=0x7f02004d;
        /** The generated R.drawable.video */
        public static final int video=0x7f020050;
        /** The generated R.drawable.mime_text_2x: Resources for the list item icons */
        public static final int mime_text_2x=0x7f020028;
        public static final int mime_sound_2x=0x7f020027;
        public static final int mime_pdf_2x=0x7f020025;
        public static final int mime_music_2x=0x7f020024;
        public static final int mime_excel_2x=0x7f020021;
        public static final int mime_movie_2x=0x7f020023;
        public static final int mime_powerpoint_2x=0x7f020026;
        public static final int mime_folder_2x=0x7f020022;
        public static final int mime_archive_2x=0x7f020020;
        public static final int mime_word_2x=0x7f020029;
        public static final int image=0x7f020017;
        public static final int play_disabled=0x7f020037;
        public static final int play_enabled=0x7f020038;
        public static final int pause=0x7f020031;
        public static final int pause_disabled=0x7f020032;
        public static final int prev_disabled=0x7f020040;
        public static final int prev_enabled=0x7f020041;
        public static final int next_disabled=0x7f02002f;
        public static final int next_enabled=0x7f020030;
		
		/** The generated R.drawable.* 
		 *  Icons for the library
		 */
		public static final int unknown2 = 0x7f02004f;
		public static final int default_album_art_2x = 0x7f02000a;
		public static final int sharing_default = 0x7f02004b;
		public static final int sharing_dark = 0x7f02004a;
		public static final int printer_default = 0x7f020044;
		public static final int printer_dark = 0x7f020043;
		public static final int music_default = 0x7f02002c;
		public static final int music_dark = 0x7f02002b;
		public static final int photo_default = 0x7f020035;
		public static final int photo_dark = 0x7f020034;
		public static final int video_default = 0x7f020052;
		public static final int video_dark = 0x7f020051;
		public static final int folders_default = 0x7f02000f;
		public static final int folders_dark = 0x7f02000e;

		
		/** The generated R.drawable.* 
		* Runtime image drawables  
		*/
		public static final int play = 0x7f020036;
		public static final int next = 0x7f02002e;
		public static final int prev = 0x7f02003f;

        public static final int accept = 0x7f020000;
		public static final int gray_btn = 0x7f020011;
		public static final int navbar_logo = 0x7f02002d;
		public static final int black_btn = 0x7f020005;
		public static final int ic_menu_search = 0x7f020015;
		public static final int ic_menu_refresh = 0x7f020014;
		public static final int printer_job = 0x7f020045;
		public static final int login_bg = 0x7f020019;
		public static final int logo = 0x7f02001a;
		public static final int black_btn_pressed = 0x7f020007;
		public static final int black_btn_default = 0x7f020006;
		public static final int rectangle = 0x7f020046;
		public static final int divider = 0x7f02000c;
		public static final int gray_btn_default = 0x7f020012;
		public static final int activity_title_bar = 0x7f020001;
		public static final int gray_btn_pressed = 0x7f020013;
		public static final int title_bar = 0x7f02004e;
    }
    
    public static final class color {
        /** The generated R.color.solid_red */
        public static final int solid_red=0x7f050009;
        /** The generated R.color.blue */
        public static final int blue=0x7f050000;
        /** The generated R.color.white */
        public static final int white=0x7f050001;
        /** The generated R.color.black */
        public static final int black=0x7f050002;
        /** The generated R.color.yellow */
        public static final int yellow=0x7f050005;
        /** The generated R.color.red */
        public static final int red=0x7f050003;
        /** The generated R.color.green */
        public static final int green=0x7f050004;
        /** The generated R.color.solid_yellow */
        public static final int solid_yellow=0x7f05000c;
        /** The generated R.color.solid_blue */
        public static final int solid_blue=0x7f05000a;
        /** The generated R.color.solid_green */
        public static final int solid_green=0x7f05000b;
        /** The generated R.color.screen_background_black */
        public static final int screen_background_black=0x7f050006;
        /** The generated R.color.transparent_background */
        public static final int transparent_background=0x7f050008;
        /** The generated R.color.translucent_background */
        public static final int translucent_background=0x7f050007;
    }
    
	public static final class attr {}

    public static final class array {
    	public static final int backup_connection_entries = 0x7f070005;
    	public static final int backup_connection_values = 0x7f070006;
		public static final int play_original = 0x7f070001;
        public static final int play_original_or_Optimized = 0x7f070000;
        /** The generated R.array.job_status_list */
        public static final int job_status_list = 0x7f070002;
        /** The generated R.array.service_options */
        public static final int service_options  = 0x7f070003;
        public static final int sharing_options = 0x7f070004;
    }
}
