/*
 * Shared constants for the contacts list: request and result codes for opening the list and
 * returning a choice, keys for passing record lists, display settings and the selected record,
 * flags for avatar shape and list style, and default labels.
 */
package com.ai.ipu.mobile.common.contacts.util;

/**
 * 目的 : 常量
 */
public class ContactsConstant {

    public static final int REQUEST_CODE = 0x1f41; // 跳转到联系人列表发起的请求码
    public static final int RESULT_CODE = 80011; // 自己给自己的返回码,用以回调

    public static final String KEY_RECORD_LIST = "recordList";
    public static final String KEY_NONE_TYPE_RECORD_LIST = "noneTypeRecordList";

    public static final String KEY_NONE_TYPE_TEXT = "noneTypeText";
    public static final String KEY_DIVIDER_COLOR = "dividerColor";
    public static final String KEY_HAS_CUSTOME_ID = "hasCustomeID";
    public static final String KEY_GROUP_TEXT_COLOR = "groupTextColor";
    public static final String KEY_CHILD_TEXT_COLOR = "childTextColor";
    public static final String KEY_GROUP_VIEW_BG_COLOR = "groupViewbgColor";
    public static final String KEY_CHILD_VIEW_NORMAL_BG_COLOR = "childViewNormalBgColor";
    public static final String KEY_WITH_IMAGE = "withImage";

    public static final String KEY_CONTACTS_DATA = "KEY_CONTACTS_DATA";
    public static final String KEY_CONTACTS_SETTINGS = "KEY_CONTACTS_SETTINGS";
    public static final String KEY_SELECT_RECORD = "KEY_SELECT_RECORD";

    /**
     * RECT and ROUND are separate avatar-shape flags, and NORMAL and WE_CHAT are separate
     * list-style flags; code compares them only for equality.
     */
    public static final int RECT = 0xff1;// 矩形
    public static final int ROUND = 0xff2;// 圆形

    public static final int NORMAL = 0xf1;// 正常列表
    public static final int WE_CHAT = 0xf2;// 微信或者QQ那种吸顶列表

    public static final String NONE_TYPE_TEXT = "功能";
    public static final String IMG_INFO = "图片";
}
