/*
 * Holds the message type strings for emoji and sticker messages.
 */
package com.mivinia.shougangtong.kit.module;

/**
 * 贴纸消息的插件
 */
public class StickerModule {
    private static final String TAG = "StickerModule";

    public static String EMOJI_MSG_TYPE = "RCBQMM:EmojiMsg";
    public static String STICKER_MSG_TYPE = "RC:StkMsg";
}
