/*
 * Shared string keys for bundles, intents and state lookups in the style screens, plus small
 * integer type and style codes.
 */
package com.tormelin.zone.style;

/**
 * Every field is a compile-time constant, which javac inlines into callers, so changing a value
 * requires recompiling every class that reads it.
 */
public class StyleKeys {
    public static final String ARGS_KEYWORD = "args_keyword";
	public static final String ARGS_FILTER = "args_filter";

    public static final String LAYOUT_TAB_INDEX = "layout_tab_index";

    public static final String ITEM_POSITION = "item_position";

    public static final String ITEM_SUB_POSITION = "item_sub_position";

    public static final String ITEM_TAB_INDEX = "item_tabindex";

    public static final String ITEM_TAB_INDEX_QUERY = "item_tabindex_query";

    public static final String ITEM_SUB_TAB_INDEX = "item_sub_tab_index";

    public static final String ITEM_PAGE = "item_page";

    public static final String ITEM_SHOW_EXTEND = "item_show_extend";

    public static final String ITEM_LIST_INDEX = "item_list_index";

    public static final String IS_VIEW_INIT = "is_view_init";

    /**
     * Lookups compare the string value exactly, so readers and writers must both use this constant
     * rather than retype the key.
     */
    public static final String IS_STYLEVIEW_FIRST = "is_styleview_frist";

    /** 鲜花数量 */
    public static final String DATA_NUM_FLOWER = "data_num_flower";

    /** 鸡蛋数量 */
    public static final String DATA_NUM_EGG = "data_num_egg";

    /** 是否已经赠送过鲜花 */
    public static final String DATA_HAS_FLOWER = "data_has_flower";

    /** 是否已经赠送过鸡蛋 */
    public static final String DATA_HAS_EGG = "data_has_egg";

    /** 是否为旧跳转接口 */
    public static final String DATA_OLD_PANDA_RESTYPE = "data_old_panda_restype";

    /** 是否已经赞过comment */
    public static final String DATA_COMMENT_HAS_UP_VOTE = "data_comment_has_up_vote";
    
    
    public static final String VIEW_PAGE_SUPPORT_DAMPING = "view_page_support_damping";//页面是否支持阻尼
    
    /** 页眉话评论已经点赞 */
    public static final String DATA_PYH_COMMENT_HAS_UP_VOTE = "data_pyh_comment_has_up_vote";
    /** 页眉话title */
    public static final String DATA_PYH_TITLE = "data_pyh_title";

    public static final String SEARCH_FILTER = "search_filter";

    /**
     * Each code's name repeats its value, and the three values are not a contiguous range, so no
     * loop or bounds check over them is possible.
     */
    public static final int STYLE19_TYPE_0 = 0, STYLE19_TYPE_16 = 16, STYLE19_TYPE_1 = 1;


    public static final String DATA_INDEX = "data_index";
    public static final int TAG11_TYPE_1 = 1, TAG11_TYPE_2 = 2;
    public static final int STYLE10_TYPE_0 = 0, STYLE10_TYPE_1 = 1, STYLE10_TYPE_2 = 2, STYLE10_TYPE_3 = 3, STYLE10_TYPE_4 = 4;
    public static final int STYLE7_TYPE_0 = 0, STYLE7_TYPE_1 = 1, STYLE7_TYPE_14 = 14;

    /**
     * Zero is the only button type defined here.
     */
    public static final int BUTTON_TYPE_NORMAL = 0;

    /** 关键字：催更Style的type */
    public static final String DETAIL_HASTEN = "detail_hasten";

    /** 关键字：回调对应Layout的值 */
    public static final String CALL_BACK_FORM_ENTITY = "call_back_form_entity";

    /**
     * Carries the action id parsed from the up-vote URL in the same bundle as COMMAND_ID.
     */
    public static final String KEY_ACTION_ID = "key_action_id";
    
    public static final String DATA_SIZE = "data_size";
    
    public static final String DATA_ROW_COL = "data_rowCol";
    
    public static final String DATA_CHANG = "data_chang";
  //url中传入的data_chang
    public static final String URL_DATA_CHANG = "url_data_chang";
    
    public static final String DATA_OPT = "data_opt";
    
    public static final String DATA_CACHE = "data_cache";
    
    public static final String SPECIFY_TYPE = "specify_type";
    
    public static final String IS_REQUEST_LAYOUT = "is_request_layout";
    
    public static final String STATE_KEY = "state_key";

	/**
	 * Carries the comment id in the bundle that ActionUpVoteListener dispatches, and that same id
	 * is the event key.
	 */
	public static final String COMMAND_ID = "command_id";

	public static final String UP_COUNT = "up_count";

	public static final String REWARD_COIN = "reward_coin";
	
	/**
	 * Unlike most keys here, this value uses mixed case, so retyped lowercase keys will not match.
	 */
	public static final String FRAME_COMMENT_TYPE = "FrameCommentType";
	
	/**
	 * Bare numeric values 1 to 5. Nothing in this class ties them to a particular key.
	 */
	public static final int VALUE_1 = 1;
	public static final int VALUE_2 = 2;
	public static final int VALUE_3 = 3;
	public static final int VALUE_4 = 4;	
	public static final int VALUE_5 = 5;	
	
	public static final String FORM_TYPE = "formtype";
	
	/**
	 * Numeric style codes 9 to 12, held as plain ints rather than FormStyle enum constants.
	 */
	public static final int STYLE_9 = 9;
	public static final int STYLE_10 = 10;
	public static final int STYLE_11 = 11;
	public static final int STYLE_12 = 12;
	
	public static final String TAG_SHOW_END_DRIVER = "tag_show_end_driver";
	
	/** 关键字 */
    public static final String KEYWORD = "keyword";
}
