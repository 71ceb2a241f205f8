/*
 * Holds shared constants: the integer modes and request code, and the string keys under which
 * screens of the moment module put and read intent extras.
 */
package io.rongcloud.moment.common;

/**
 * intent附带的数据
 */
public class IntentExtras {
    /**
     * Modes 0 to 3 are distinct values; a new mode needs a value not yet used.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_PREVIEW = 1;
    public static final int MODE_EDIT = 2;
    public static final int MODE_DELETE = 3;

    /**
     * Request code 0x68, which is 104 in decimal.
     */
    public static final int REQUEST_CODE_PICK = 0x68;

    /**
     * Sender and receiver must use the same key string, so both should read it from this class
     * rather than repeat the literal.
     */
    public static final String USER_ID = "USER_ID";
    public static final String FEED = "feed";

    public static final String FEED_ID = "feed_id";

    public static final String IMAGE_URI_ALL = "image_uri_all";
    public static final String IMAGE_URI_CURRENT = "image_uri_current";
    public static final String ALL_IMAGES = "all_images";
    public static final String SELECTED_IMAGES = "selected_images";

    public static final String CURRENT_INDEX = "current_index";
    public static final String IS_ONLY_PREVIEW = "is_only_preview";

    public static final String MAX_CHECKED_SIZE = "max_checked_size";
    public static final String CURRENT_ALBUM_KEY = "current_album_key";
    public static final String KEY_SELECT_IMAGES = "key_select_images";
    public static final String CHANGE_COVER_FROM_PRIVATE_MOMENT_LIST_ACTIVITY = "change_cover_from_private_moment_list_activity";
    public static final String IS_MOMENT_OPEN_WATER_MARK = "is_moment_open_water_mark";

    public static final String USER_MOBILE_PHONE_NUM = "user_mobile_phone_num";
    public static final String MOMENT_FROM = "moment_from";

    /**
     * These four keys begin with a capital letter; keys are case sensitive, so they must be
     * matched exactly.
     */
    public static final String UNSENT_FEEDS = "Unsent_feeds";
    public static final String UNSENT_COMMENTS = "Unsent_comments";
    public static final String UNSENT_FEED_TEXT = "Unsent_feed_text";
    public static final String UNSENT_FEED_IMAGE = "Unsent_feed_image";

    public static final String FROM_MOMENT = "from_moment";

}
