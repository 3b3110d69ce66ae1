package com.fenlevel.swreader;

public final class R {
	public static final class dimen {
		public static final int alphabet_size = 2131361792;

		public static final int umeng_socialize_pad_window_height = 2131361793;

		public static final int umeng_socialize_pad_window_width = 2131361794;

		public static final int setting_horizontal_height = 2131362020;

		public static final int setting_horizontal_height2 = 2131362021;

		public static final int setting_horizontal_padding_lr = 2131362022;

		public static final int setting_tab_text_size = 2131362023;

		public static final int setting_label_text_size = 2131362024;

		public static final int setting_label_child_text_size = 2131362025;

		public static final int setting_hint_text_size = 2131362026;

		public static final int setting_hint_padding_right = 2131362027;

		public static final int setting_tab_padding_left = 2131362028;

		public static final int rectify_setting_margin_top = 2131362029;

		public static final int seekbar_padding_lr = 2131362030;

		public static final int seekbar_thumb_offset = 2131362031;

		public static final int seekbar_height = 2131362032;

		public static final int recommend_default_width = 2131362033;

		public static final int recommend_default_height = 2131362034;

		public static final int appraise_recommend_width = 2131362035;

		public static final int appraise_recommend_height = 2131362036;

		public static final int recommend_content_height = 2131362037;

		public static final int setting_tab_color = 2131362039;

		public static final int setting_tab_other = 2131362038;

		public static final int share_icon_height = 2131362042;

		public static final int loading_wh = 2131362040;

		public static final int user_login_search_id_wh = 2131362041;

		public static final int syt_padding_left = 2131362043;

		public static final int syt_padding_right = 2131362044;

		public static final int syt_padding_top_bar_left = 2131362045;

		public static final int syt_item_height = 2131362046;

		public static final int syt_item_padding_left = 2131362047;

		public static final int syt_label_text_size = 2131362048;

		public static final int syt_right_label_text_size = 2131362049;

		public static final int syt_title_text_size = 2131362050;

		public static final int syt_padding_tab_home = 2131362051;

		public static final int syt_top_bar_height = 2131362052;

		public static final int syt_top_bar_height_2 = 2131362053;

		public static final int syt_title_bar_height = 2131362054;

		public static final int syt_view_pager_margin_top = 2131362055;

		public static final int syt_connent_top = 2131362056;

		public static final int label_search_content_margin_top = 2131362057;

		public static final int book_list_titele = 2131362058;

		public static final int book_list_content = 2131362059;

		public static final int book_list_label = 2131362060;

		public static final int book_list_star_info = 2131362061;

		public static final int book_list_padding = 2131362062;

		public static final int book_list_star_padding = 2131362063;

		public static final int book_list_coin = 2131362064;

		public static final int book_list_subtitle_padding = 2131362065;

		public static final int book_list_content_top = 2131362066;

		public static final int book_list_content_lineSpacing = 2131362067;

		public static final int book_list_star_top = 2131362068;

		public static final int book_detail_title_padding = 2131362069;

		public static final int wizard_book_shelf_file = 2131362072;

		public static final int wizard_book_shelf_foder = 2131362073;

		public static final int wizard_mycomment_width = 2131362070;

		public static final int wizard_mycomment_higth = 2131362071;

		public static final int wizard_zero_bottom = 2131362074;

		public static final int zero_square_img_width = 2131362075;

		public static final int warp_style_view_top = 2131362076;

		public static final int pyh_banner_height = 2131362077;

		public static final int pyh_tab_add_btn_bottom = 2131362078;

		public static final int pyh_tab_shape_bottom = 2131362079;

		public static final int pyh_tab_shape = 2131362080;

		public static final int pyh_tab_bottom = 2131362081;

		public static final int pyh_tab_top = 2131362082;

		public static final int pyh_style_top = 2131362083;

		public static final int pyh_tab_padding = 2131362084;

		public static final int pyh_title_style_top = 2131362085;

		public static final int pyh_detail_padding_left = 2131362086;

		public static final int pyh_detail_padding_right = 2131362087;

		public static final int pyh_detail_padding_top = 2131362088;

		public static final int pyh_detail_title_size = 2131362089;

		public static final int pyh_detail_subtitle_top = 2131362090;

		public static final int pyh_detail_subtitle_size = 2131362091;

		public static final int pyh_detail_content_top = 2131362092;

		public static final int pyh_detail_redimg_width = 2131362093;

		public static final int pyh_detail_redimg_height = 2131362094;

		public static final int pyh_detail_redimg_top = 2131362095;

		public static final int pyh_detail_over_title_size = 2131362096;

		public static final int panel_push_shelf_padding_left = 2131362097;

		public static final int chk_label_push_shelf_padding_left = 2131362098;

		public static final int chk_label_push_shelf_text_size = 2131362099;

		public static final int shelf_cover_margin_top = 2131362100;

		public static final int shelf_cover_margin_bottom = 2131362101;

		public static final int upgrade_start_bottom = 2131362104;

		public static final int end_recommend_height = 2131362103;

		public static final int end_recommend_height_landscape = 2131362102;

		public static final int dialog_btn_padding = 2131362106;

		public static final int msg_count_size = 2131362105;

		public static final int mock_tab_flower_egg_lpad_first = 2131362107;

		public static final int mock_tab_flower_egg_lpad = 2131362108;

		public static final int synopsis_book_info_top_padding = 2131362109;

		public static final int shelf_scroll_distance = 2131362116;

		public static final int shelf_search_distance = 2131362117;

		public static final int read_ui_real_chapter_name_padding_tb = 2131362111;

		public static final int read_ui_real_read_detail_padding_tb = 2131362112;

		public static final int read_ui_real_padding_lr = 2131362113;

		public static final int read_ui_real_chapter_name_height = 2131362114;

		public static final int read_ui_real_read_detail_height = 2131362115;

		public static final int read_ui_real_textsize = 2131362110;

		public static final int save_power_item_bg_height = 2131362126;

		public static final int read_ui_preview_width = 2131362127;

		public static final int read_ui_preview_height = 2131362128;

		public static final int read_ui_preview_margin_top = 2131362129;

		public static final int read_ui_preview_margin_bottom = 2131362130;

		public static final int search_filter_top_margin_top = 2131362131;

		public static final int search_filter_top_padding_lr = 2131362132;

		public static final int search_filter_top_icon_width = 2131362133;

		public static final int search_filter_top_icon_height = 2131362134;

		public static final int search_filter_top_label_textsize = 2131362135;

		public static final int search_filter_top_label_margin_left = 2131362136;

		public static final int search_filter_content_padding_lr = 2131362137;

		public static final int search_filter_content_margin_top = 2131362138;

		public static final int search_filter_divider_margin_top = 2131362139;

		public static final int search_filter_divider_margin_lr = 2131362140;

		public static final int search_filter_footer_padding_lr = 2131362141;

		public static final int search_filter_footer_padding_tb = 2131362142;

		public static final int search_filter_padding_lr = 2131362143;

		public static final int search_filter_padding_tb = 2131362144;

		public static final int search_filter_textsize = 2131362145;

		public static final int search_filter_toolbar_padding_lr = 2131362146;

		public static final int search_filter_toolbar_padding_tb = 2131362147;

		public static final int search_filter_toolbar_btn_textsize = 2131362148;

		public static final int search_filter_toolbar_btn_width = 2131362149;

		public static final int search_filter_toolbar_btn_height = 2131362150;

		public static final int shelf_top_height = 2131362118;

		public static final int shelf_logo_height = 2131362119;

		public static final int shelf_search_panel_margin_top_logo = 2131362120;

		public static final int shelf_search_panel_margin_top = 2131362121;

		public static final int shelf_search_panel_margin_left = 2131362122;

		public static final int shelf_search_panel_margin_right = 2131362124;

		public static final int shelf_search_panel_margin_bottom = 2131362123;

		public static final int shelf_search_btn_margin_left = 2131362125;

		public static final int nd2_btn_text_size = 2131362151;

		public static final int com_tenpay_title_bar = 2131361972;

		public static final int com_tenpay_form_side_padding = 2131361973;

		public static final int com_tenpay_form_edit_height = 2131361974;

		public static final int com_tenpay_form_submit_btn_height = 2131361975;

		public static final int com_tenpay_form_submit_btn_margin = 2131361976;

		public static final int indicator_right_padding = 2131361977;

		public static final int indicator_corner_radius = 2131361978;

		public static final int indicator_internal_padding = 2131361979;

		public static final int header_footer_left_right_padding = 2131361980;

		public static final int header_footer_top_bottom_padding = 2131361981;

		public static final int back_text_size = 2131361993;

		public static final int title_text_size = 2131361992;

		public static final int c_c_text_size = 2131361994;

		public static final int state_text_size = 2131361995;

		public static final int mark_margin_top = 2131361996;

		public static final int font_size_shelf_sort = 2131361997;

		public static final int line_height = 2131361998;

		public static final int wizard_menu_padding_top = 2131361999;

		public static final int wizard_shelf_padding_bottom = 2131362000;

		public static final int size_sign_coin = 2131362001;

		public static final int size_avatar = 2131362002;

		public static final int size_sms_avatar = 2131362003;

		public static final int size_vip = 2131362004;

		public static final int height_nickname_edit = 2131362005;

		public static final int size_panel_vip = 2131362006;

		public static final int size_meta = 2131362007;

		public static final int padding_top_meta = 2131362008;

		public static final int padding_bottom_meta = 2131362009;

		public static final int padding_left_meta = 2131362010;

		public static final int padding_right_meta = 2131362011;

		public static final int size_meta_coin = 2131362012;

		public static final int synopsis_red_line_height = 2131362013;

		public static final int synopsis_padding = 2131362014;

		public static final int sync_btn_top_bottom = 2131362015;

		public static final int sync_btn_outside = 2131362016;

		public static final int sync_btn_inside = 2131362017;

		public static final int sync_btn_title = 2131362018;

		public static final int sync_panel_outside = 2131362019;

		public static final int ipay_fontsize_xxx_big = 2131361795;

		public static final int ipay_fontsize_xx_big = 2131361796;

		public static final int ipay_fontsize_big = 2131361797;

		public static final int ipay_fontsize_middle = 2131361798;

		public static final int ipay_fontsize_middle_s = 2131361799;

		public static final int ipay_fontsize_small = 2131361800;

		public static final int ipay_fontsize_small_s = 2131361801;

		public static final int ipay_fontsize_x_small = 2131361802;

		public static final int ipay_edit_height = 2131361803;

		public static final int ipay_topmargin_page = 2131361804;

		public static final int ipay_leftmargin_page = 2131361805;

		public static final int ipay_rightmargin_page = 2131361806;

		public static final int ipay_height_topbar = 2131361807;

		public static final int ipay_height_setting_item = 2131361808;

		public static final int ipay_height_switch_button = 2131361809;

		public static final int ipay_width_switch_button = 2131361810;

		public static final int ipay_left_padding_setting_item = 2131361811;

		public static final int ipay_right_padding_setting_item = 2131361812;

		public static final int ipay_width_recharge_button = 2131361814;

		public static final int ipay_height_recharge_button = 2131361813;

		public static final int ipay_edit_padding = 2131361815;

		public static final int ipay_size_meta_coin = 2131361816;

		public static final int ipay_common_horizontal_padding = 2131361817;

		public static final int ipay_common_top_padding = 2131361818;

		public static final int ipay_common_content_left_padding = 2131361819;

		public static final int ipay_common_title_top_margin = 2131361820;

		public static final int ipay_common_title_bottom_margin = 2131361821;

		public static final int ipay_common_spinner_height = 2131361822;

		public static final int ipay_common_spinner_margin = 2131361823;

		public static final int ipay_common_button_height = 2131361824;

		public static final int ipay_common_button_top_margin = 2131361825;

		public static final int ipay_common_edit_height = 2131361826;

		public static final int ipay_common_choosetype_top_padding = 2131361827;

		public static final int ipay_common_choosetype_bottom_padding = 2131361828;

		public static final int ipay_common_choosetype_left_padding = 2131361829;

		public static final int ipay_common_choosetype_image_text_margin = 2131361830;

		public static final int ipay_personalcenter_topbar_height = 2131361831;

		public static final int ipay_personalcenter_tabbar_height = 2131361832;

		public static final int ipay_personalcenter_tabbar_item_top_padding = 2131361833;

		public static final int ipay_personalcenter_tabbar_image_size = 2131361834;

		public static final int ipay_personalcenter_accountlayout_height = 2131361835;

		public static final int ipay_personalcenter_accountlayout_horizontal_padding = 2131361836;

		public static final int ipay_personalcenter_listitem_marginline_height = 2131361837;

		public static final int ipay_personalcenter_listitem_height = 2131361838;

		public static final int ipay_personalcenter_dotimage_height = 2131361839;

		public static final int ipay_personalcenter_dotimage_width = 2131361840;

		public static final int ipay_personalcenter_edit_height = 2131361841;

		public static final int ipay_personalcenter_edit_width = 2131361842;

		public static final int ipay_personalcenter_btn_height = 2131361843;

		public static final int ipay_personalcenter_btn_width = 2131361844;

		public static final int ipay_personalcenter_horizontal_padding = 2131361845;

		public static final int ipay_personalcenter_top_padding = 2131361846;

		public static final int ipay_personalcenter_item_horizontal_padding = 2131361847;

		public static final int ipay_personalcenter_item_vertical_margin = 2131361848;

		public static final int ipay_personalcenter_item_arrow_right_margin = 2131361849;

		public static final int ipay_personalcenter_navigator_bottom_margin = 2131361850;

		public static final int ipay_personalcenter_btn_right_margin = 2131361851;

		public static final int ipay_personalcenter_my_top_padding = 2131361852;

		public static final int ipay_personalcenter_my_bottom_padding = 2131361853;

		public static final int ipay_preferentialcenter_layout_top_padding = 2131361854;

		public static final int ipay_preferentialcenter_layout_bottom_padding = 2131361855;

		public static final int ipay_preferentialcenter_time_top_margin = 2131361856;

		public static final int ipay_preferentialcenter_image_top_margin = 2131361857;

		public static final int ipay_preferentialcenter_image_height = 2131361858;

		public static final int ipay_preferentialcenter_content_top_margin = 2131361859;

		public static final int ipay_preferentialcenter_detail_top_margin = 2131361860;

		public static final int ipay_paycenter_toplayout_item_margin = 2131361861;

		public static final int ipay_paycenter_spinnerlayout_padding = 2131361862;

		public static final int ipay_paycenter_spinner_height = 2131361863;

		public static final int ipay_paycenter_nextbtn_top_margin = 2131361864;

		public static final int ipay_paycenter_nextbtn_height = 2131361865;

		public static final int ipay_paycenter_otherlabel_toppadding = 2131361866;

		public static final int ipay_paycenter_otherlabel_bottompadding = 2131361867;

		public static final int ipay_paycenter_gridview_verticalspace = 2131361868;

		public static final int ipay_paycenter_gridview_padding = 2131361869;

		public static final int ipay_paycenter_gridview_item_margin = 2131361870;

		public static final int ipay_paycenter_gridview_item_left_padding = 2131361871;

		public static final int ipay_paycenter_gridview_item_right_padding = 2131361872;

		public static final int ipay_paycenter_gridview_item_top_padding = 2131361873;

		public static final int ipay_paycenter_gridview_item_width = 2131361874;

		public static final int ipay_paycenter_gridview_width = 2131361875;

		public static final int ipay_phonepaycenter_toplayout_item_margin = 2131361876;

		public static final int ipay_phonepaycenter_choosetype_layout_toppadding = 2131361877;

		public static final int ipay_phonepaycenter_choosetype_layout_bottompadding = 2131361878;

		public static final int ipay_phonepaycenter_title_toppadding = 2131361879;

		public static final int ipay_phonepaycenter_title_bottompadding = 2131361880;

		public static final int ipay_phonepaycenter_edit_margin = 2131361881;

		public static final int ipay_smsinputpaycenter_toplayout_item_margin = 2131361882;

		public static final int ipay_smsinputpaycenter_choosetype_layout_toppadding = 2131361883;

		public static final int ipay_smsinputpaycenter_choosetype_layout_bottompadding = 2131361884;

		public static final int ipay_smsinputpaycenter_choosetype_layout_topmargin = 2131361885;

		public static final int ipay_smsinputpaycenter_title_toppadding = 2131361886;

		public static final int ipay_smsinputpaycenter_title_bottompadding = 2131361887;

		public static final int ipay_smsinputpaycenter_edit_margin = 2131361888;

		public static final int ipay_smspaycenter_toplayout_item_margin = 2131361889;

		public static final int ipay_smspaycenter_smscontent_layout_topmargin = 2131361890;

		public static final int ipay_smspaycenter_smscontent_layout_bottompadding = 2131361891;

		public static final int ipay_smspaycenter_smscontent_layout_toppadding = 2131361892;

		public static final int ipay_smspaycenter_smscontent_layout_item_margin = 2131361893;

		public static final int ipay_smspaycenter_title_toppadding = 2131361894;

		public static final int ipay_smspaycenter_title_bottompadding = 2131361895;

		public static final int ipay_smspaycenter_edit_margin = 2131361896;

		public static final int ipay_smspaycenter_btn_top_margin = 2131361897;

		public static final int ipay_smspaycenter_hint_top_margin = 2131361898;

		public static final int ipay_smspayresult_toplayout_height = 2131361899;

		public static final int ipay_smspayresult_btn_topmargin = 2131361900;

		public static final int ipay_login_title_topmargin = 2131361901;

		public static final int ipay_login_title_bottommargin = 2131361902;

		public static final int ipay_login_layout_height = 2131361903;

		public static final int ipay_login_layout_left_margin = 2131361904;

		public static final int ipay_login_layout_right_margin = 2131361905;

		public static final int ipay_login_layout_left_padding = 2131361906;

		public static final int ipay_login_layout_right_padding = 2131361907;

		public static final int ipay_login_layout_top_padding = 2131361908;

		public static final int ipay_login_layout_bottom_padding = 2131361909;

		public static final int ipay_login_edit_height = 2131361910;

		public static final int ipay_login_edit_margin = 2131361911;

		public static final int ipay_bill_detail_leftmargin_page = 2131361938;

		public static final int ipay_bill_detail_rightmargin_page = 2131361939;

		public static final int ipay_login_btn_height = 2131361912;

		public static final int ipay_login_btn_margin = 2131361913;

		public static final int ipay_login_forget_top_padding = 2131361914;

		public static final int ipay_login_forget_bottom_padding = 2131361915;

		public static final int ipay_reg_topmargin_page = 2131361916;

		public static final int ipay_reg_bottommargin_page = 2131361917;

		public static final int ipay_reg_leftmargin_page = 2131361918;

		public static final int ipay_reg_rightmargin_page = 2131361919;

		public static final int ipay_reg_left_padding_panel = 2131361920;

		public static final int ipay_reg_right_padding_panel = 2131361921;

		public static final int ipay_reg_top_padding_panel = 2131361922;

		public static final int ipay_reg_bottom_padding_panel = 2131361923;

		public static final int ipay_reg_topmargin_row2 = 2131361924;

		public static final int ipay_reg_topmargin_row3 = 2131361925;

		public static final int ipay_reg_height_edit = 2131361926;

		public static final int ipay_reg_height_button = 2131361927;

		public static final int ipay_bill_height_parent_item = 2131361928;

		public static final int ipay_bill_height_child_item = 2131361929;

		public static final int ipay_bill_width_left_panel = 2131361930;

		public static final int ipay_bill_right_padding = 2131361931;

		public static final int ipay_bill_left_padding_right_panel = 2131361932;

		public static final int ipay_bill_margin_vertical_of_textview = 2131361933;

		public static final int ipay_bill_type_choose_height_item = 2131361934;

		public static final int ipay_bill_type_choose_left_padding_item = 2131361935;

		public static final int ipay_bill_type_choose_right_padding_item = 2131361936;

		public static final int ipay_bill_detail_topmargin_page = 2131361937;

		public static final int ipay_bill_detail_leftpadding_panel = 2131361940;

		public static final int ipay_bill_detail_toppadding_panel = 2131361941;

		public static final int ipay_bill_detail_bottompadding_panel = 2131361942;

		public static final int ipay_bill_detail_width_left_textview = 2131361943;

		public static final int ipay_bill_detail_height_item = 2131361944;

		public static final int ipay_app_bill_topmargin_child_item = 2131361945;

		public static final int ipay_app_bill_bottommargin_child_item = 2131361946;

		public static final int ipay_app_bill_leftmargin_child_item = 2131361947;

		public static final int ipay_app_bill_rightmargin_child_item = 2131361948;

		public static final int ipay_app_bill_top_padding_child_item = 2131361949;

		public static final int ipay_app_bill_bottom_padding_child_item = 2131361950;

		public static final int ipay_app_bill_left_padding_child_item = 2131361951;

		public static final int ipay_app_bill_right_padding_child_item = 2131361952;

		public static final int ipay_app_bill_height_textitem_child_item = 2131361953;

		public static final int ipay_bill_no_record_topmargin = 2131361954;

		public static final int ipay_bill_no_record_bottommargin = 2131361955;

		public static final int ipay_bill_no_record_margin_vertical = 2131361956;

		public static final int ipay_bill_appname_fontsize = 2131361957;

		public static final int ipay_loading_wh = 2131361958;

		public static final int ipay_com_tenpay_title_bar = 2131361959;

		public static final int ipay_com_tenpay_form_side_padding = 2131361960;

		public static final int ipay_com_tenpay_form_edit_height = 2131361961;

		public static final int ipay_com_tenpay_form_submit_btn_height = 2131361962;

		public static final int ipay_com_tenpay_form_submit_btn_margin = 2131361963;

		public static final int ipay_indicator_right_padding = 2131361964;

		public static final int ipay_indicator_corner_radius = 2131361965;

		public static final int ipay_indicator_internal_padding = 2131361966;

		public static final int ipay_header_footer_left_right_padding = 2131361967;

		public static final int ipay_header_footer_top_bottom_padding = 2131361968;

		public static final int ipay_fontsize_xxc_big = 2131361969;

		public static final int ipay_common_choosetype_width = 2131361970;

		public static final int ipay_common_choosetype_height = 2131361971;

		public static final int ipay_smspaycenter_page_vertical_padding = 2131361982;

		public static final int ipay_smspaycenter_page_horizontal_padding = 2131361983;

		public static final int ipay_smspaycenter_phone_leftmargin = 2131361984;

		public static final int ipay_smspaycenter_phone_rightmargin = 2131361985;

		public static final int ipay_smspaycenter_phone_layout_height = 2131361986;

		public static final int ipay_smspaycenter_phone_edit_height = 2131361987;

		public static final int ipay_smspaycenter_button_height = 2131361988;

		public static final int ipay_nopwdpay_layout_margin = 2131361989;

		public static final int ipay_nopwdpay_item_margin = 2131361990;

		public static final int ipay_nopwdpay_texthint_margin = 2131361991;

	}
}
