/*
 * Converts chat messages to and from the stored favorites form, and formats favorites for display.
 * decodeContent rebuilds typed content from stored bytes by object name.
 * buildConversationFavorites and buildMomentFavorites wrap a message in a FavoritesInfo whose
 * content string comes from serializeContent. In both directions a per-type FavoriteHandler
 * adjusts the data: afterDecode runs after decoding and beforeEncode runs before encoding. The
 * other static helpers choose search text, map conversation types to source type values, render
 * relative times and open links in the favorites web view. The class keeps no state of its own.
 */
package com.mivinia.shougangtong.kit.ui.favorites;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.favorites.activity.FavoritesWebViewActivity;
import com.mivinia.shougangtong.kit.ui.favorites.handler.DefaultFavoriteHandler;
import com.mivinia.shougangtong.kit.ui.favorites.handler.FavoriteHandler;
import com.mivinia.shougangtong.kit.ui.favorites.handler.ImageFavoriteHandler;
import com.mivinia.shougangtong.kit.ui.favorites.handler.LocationFavoriteHandler;
import com.mivinia.shougangtong.kit.ui.favorites.handler.SightFavoriteHandler;
import com.mivinia.shougangtong.kit.ui.favorites.handler.VoiceFavoriteHandler;
import com.mivinia.shougangtong.lib.FavoritesTask;
import com.mivinia.shougangtong.lib.TaskManager;
import com.mivinia.shougangtong.lib.model.FavoritesContentInfo;
import com.mivinia.shougangtong.lib.model.FavoritesInfo;
import com.mivinia.shougangtong.lib.utils.MediaUrlHelper;

import io.rong.imkit.message.CustomLinkMessage;
import io.rong.imkit.message.CustomNewsLinkMessage;
import io.rong.imlib.location.message.LocationMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FavoritesMessageUtils {
    /**
     * Decodes stored bytes into the content class that matches objectName, then lets the matching
     * handler post-process it together with the owning message. Text, file, rich-content and both
     * custom link types share the default handler. Voice, image, sight and location each get their
     * own handler. An objectName outside the listed cases leaves content null, so the message's
     * content is set to null and null is returned. A null objectName throws NullPointerException
     * in the string switch.
     */
    public static MessageContent decodeContent(Context context, Message message, String objectName, byte[] contentBytes) {
        MessageContent content = null;
        FavoriteHandler handler = null;
        switch (objectName) {
            case "RC:TxtMsg":
                content = new TextMessage(contentBytes);
                handler = new DefaultFavoriteHandler(context);
                break;
            case "RC:VcMsg":
                content = new VoiceMessage(contentBytes);
                handler = new VoiceFavoriteHandler(context);
                break;
            case "RC:ImgMsg":
                content = new ImageMessage(contentBytes);
                handler = new ImageFavoriteHandler(context);
                break;
            case "RC:SightMsg":
                content = new SightMessage(contentBytes);
                handler = new SightFavoriteHandler(context);
                break;
            case "RC:LBSMsg":
                content = new LocationMessage(contentBytes);
                handler = new LocationFavoriteHandler(context);
                break;
            case "RC:FileMsg":
                content = new FileMessage(contentBytes);
                handler = new DefaultFavoriteHandler(context);
                break;
            case "RC:ImgTextMsg":
                content = new RichContentMessage(contentBytes);
                handler = new DefaultFavoriteHandler(context);
                break;
            case "Custom:LinkMsg":
                content = new CustomLinkMessage(contentBytes);
                handler = new DefaultFavoriteHandler(context);
                break;
            case "Custom:NewsLinkMsg":
                content = new CustomNewsLinkMessage(contentBytes);
                handler = new DefaultFavoriteHandler(context);
                break;
        }
        // The handler is null only when objectName matched no case, which is also the only time
        // content stays null.
        if (handler != null) {
            handler.afterDecode(message, content);
        }
        // The message is updated in place, so a caller that keeps the message sees the decoded
        // content as well as the return value.
        message.setContent(content);
        return content;
    }

    /**
     * Builds a favorites record for a moment post. Create and update dates are both the current
     * time, scope is "message" and type is the post's object name. The source type is fixed to
     * moment instead of being derived from a conversation type, so no conversation type check
     * happens here.
     */
    public static FavoritesInfo buildMomentFavorites(Context context, Message momentMessage) {
        FavoritesInfo favoritesInfo = new FavoritesInfo();
        favoritesInfo.setCreateDate(System.currentTimeMillis());
        favoritesInfo.setUpdateDate(favoritesInfo.getCreateDate());
        favoritesInfo.setScope("message");
        favoritesInfo.setType(momentMessage.getObjectName());
        favoritesInfo.setSearchContent(FavoritesMessageUtils.getSearchText(momentMessage));

        FavoritesContentInfo favoritesContentInfo = new FavoritesContentInfo();
        favoritesContentInfo.setSenderId(momentMessage.getSenderUserId());
        favoritesContentInfo.setSourceType(FavoritesTask.FavoritesSourceType.SOURCE_TYPE_MOMENT.getValue());
        favoritesContentInfo.setTargetId(momentMessage.getTargetId());
        favoritesContentInfo.setContentId(momentMessage.getUId());
        // For image posts the remote URI is also stored as the record's url. Every other content
        // type leaves url unset.
        if (momentMessage.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) momentMessage.getContent();
            favoritesContentInfo.setUrl(imageMessage.getRemoteUri().toString());
        }
        momentMessage.setSentTime(momentMessage.getSentTime());
        // The stored content is the encoded message content, after the type's handler has run
        // beforeEncode in serializeContent.
        favoritesContentInfo.setContent(serializeContent(context, momentMessage));
        favoritesInfo.setFavoritesContentInfo(favoritesContentInfo);
        return favoritesInfo;
    }

    /**
     * Maps the object name to a small code and the code to a handler: image 0, voice 1, sight 2,
     * location 3, and anything else -1 with the default handler. For example, "RC:VcMsg" gives 1
     * and a VoiceFavoriteHandler. beforeEncode runs on the message first. The content is then
     * encoded, and the bytes become a String using the platform default charset.
     */
    public static String serializeContent(Context context, Message message) {
        int type;
        switch (message.getObjectName()) {
            case "RC:ImgMsg":
                type = 0;
                break;
            case "RC:VcMsg":
                type = 1;
                break;
            case "RC:SightMsg":
                type = 2;
                break;
            case "RC:LBSMsg":
                type = 3;
                break;
            default:
                type = -1;
                break;
        }
        FavoriteHandler handler;
        switch (type) {
            case 0:
                handler = new ImageFavoriteHandler(context);
                break;
            case 1:
                handler = new VoiceFavoriteHandler(context);
                break;
            case 2:
                handler = new SightFavoriteHandler(context);
                break;
            case 3:
                handler = new LocationFavoriteHandler(context);
                break;
            default:
                handler = new DefaultFavoriteHandler(context);
                break;
        }
        handler.beforeEncode(message);
        return new String(message.getContent().encode());
    }

    /**
     * Builds a favorites record for a message from a private, group or public service
     * conversation. Any other conversation type makes toSourceType throw IllegalStateException,
     * before any serialization happens.
     */
    public static FavoritesInfo buildConversationFavorites(Context context, Message message) {
        FavoritesInfo favoritesInfo = new FavoritesInfo();
        favoritesInfo.setCreateDate(System.currentTimeMillis());
        favoritesInfo.setUpdateDate(favoritesInfo.getCreateDate());
        favoritesInfo.setScope("message");
        favoritesInfo.setType(message.getObjectName());
        favoritesInfo.setSearchContent(FavoritesMessageUtils.getSearchText(message));

        FavoritesContentInfo favoritesContentInfo = new FavoritesContentInfo();
        favoritesContentInfo.setSenderId(message.getSenderUserId());
        favoritesContentInfo.setSourceType(toSourceType(message.getConversationType()));
        favoritesContentInfo.setTargetId(message.getTargetId());
        favoritesContentInfo.setContentId(message.getUId());
        // Sets the passed message's sent time to the record's creation time before the handler
        // sees it in serializeContent. This changes the caller's message object as well.
        message.setSentTime(favoritesInfo.getCreateDate());
        favoritesContentInfo.setContent(FavoritesMessageUtils.serializeContent(context, message));
        favoritesInfo.setFavoritesContentInfo(favoritesContentInfo);

        return favoritesInfo;
    }

    /**
     * Picks the text indexed for search. Text messages give their body, files their name and
     * locations their POI. Rich-content and both custom link types give their title. All other
     * content, including null content, gives an empty string, because instanceof is false for
     * null.
     */
    public static String getSearchText(Message message) {
        if (message.getContent() instanceof TextMessage) {
            return ((TextMessage) message.getContent()).getContent();
        } else if (message.getContent() instanceof FileMessage) {
            return ((FileMessage) message.getContent()).getName();
        } else if (message.getContent() instanceof LocationMessage) {
            return ((LocationMessage) message.getContent()).getPoi();
        } else if (message.getContent() instanceof RichContentMessage) {
            return ((RichContentMessage) message.getContent()).getTitle();
        } else if (message.getContent() instanceof CustomLinkMessage) {
            return ((CustomLinkMessage) message.getContent()).getTitle();
        } else if (message.getContent() instanceof CustomNewsLinkMessage) {
            return ((CustomNewsLinkMessage) message.getContent()).getTitle();
        } else {
            return "";
        }
    }

    /**
     * Converts a conversation type to the integer value of its favorites source type. Only
     * private, group and public service conversations are accepted; any other type throws
     * IllegalStateException. A null type throws NullPointerException in the enum switch.
     */
    public static int toSourceType(Conversation.ConversationType conversationType) {
        FavoritesTask.FavoritesSourceType sourceType;
        switch (conversationType) {
            case PRIVATE:
                sourceType = FavoritesTask.FavoritesSourceType.SOURCE_TYPE_PRIVATE;
                break;
            case GROUP:
                sourceType = FavoritesTask.FavoritesSourceType.SOURCE_TYPE_GROUP;
                break;
            case APP_PUBLIC_SERVICE:
                sourceType = FavoritesTask.FavoritesSourceType.SOURCE_TYPE_PUBLIC_SERVICE;
                break;
            default:
                throw new IllegalStateException("favorites does not support this type of conversation");
        }
        return sourceType.getValue();
    }

    /**
     * Chooses a label by where the time falls relative to now on the device calendar. Yesterday
     * uses the yesterday pattern, and the same clock hour today gives a minutes text. An earlier
     * hour today gives hour and minute, and every other time uses the calendar pattern. Example:
     * at 10:15, a time of 10:09 gives diff 6, so the minutes pattern is filled with 6. A time of
     * 10:14 gives diff 1, which is below 2, so the single-minute text is used.
     */
    public static String formatFavoriteTime(long time, Context context){
        long now = System.currentTimeMillis();
        Calendar updateTime = toCalendar(time);
        Calendar nowTime = toCalendar(now);
        String formatTime;

        // This test comes first. Otherwise a time from yesterday would fall into the different-day
        // or different-year branch, which both use the calendar pattern. An example is Dec 31 seen
        // on Jan 1.
        if (isYesterday(updateTime, nowTime)) {
            formatTime = formatWithResource(context, time, R.string.rce_favorites_time_yesterday);
        } else if (updateTime.get(Calendar.YEAR) == nowTime.get(Calendar.YEAR)) {
            if (updateTime.get(Calendar.MONTH) == nowTime.get(Calendar.MONTH) ) {
                if (updateTime.get(Calendar.DAY_OF_MONTH) == nowTime.get(Calendar.DAY_OF_MONTH)) {
                    if (updateTime.get(Calendar.HOUR_OF_DAY) == nowTime.get(Calendar.HOUR_OF_DAY) ) {
                        // Only the minute fields are compared, because year, month, day and hour
                        // already match. diff therefore counts clock minutes, not elapsed time:
                        // 10:09:59 seen at 10:10:00 counts as 1.
                        long diff = nowTime.get(Calendar.MINUTE) - updateTime.get(Calendar.MINUTE);
                        if (diff < 2) {
                            formatTime = context.getResources().getString(R.string.rce_favorites_time_format_minute);
                        } else {
                            formatTime = String.format(context.getResources().getString(R.string.rce_favorites_time_format_minutes), diff);
                        }
                    } else {
                        formatTime = formatWithResource(context, time, R.string.rce_favorites_time_format_hour_minute);
                    }
                } else {
                    // Earlier days of this month, other months of this year and other years all
                    // use the same calendar pattern resource.
                    formatTime = formatWithResource(context, time, R.string.rce_favorites_time_format_this_year_calendar);
                }
            } else {
                formatTime = formatWithResource(context, time,  R.string.rce_favorites_time_format_this_year_calendar);
            }
        } else {
            formatTime = formatWithResource(context, time,  R.string.rce_favorites_time_format_this_year_calendar);
        }
        return formatTime;
    }

    /**
     * Calendar.getInstance uses the default time zone and locale, so day and hour boundaries
     * follow the device settings.
     */
    private static Calendar toCalendar(Long time){
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Steps a clone of now back one day, which leaves nowTime unchanged. It then compares year and
     * day-of-year, so Calendar.add handles month lengths and the year change.
     */
    private static boolean isYesterday(Calendar updateTime, Calendar nowTime) {
        Calendar yesterday = (Calendar) nowTime.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return updateTime.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && updateTime.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The pattern text comes from a string resource and is always applied with the China locale,
     * whatever the device locale. The long is boxed to a Number, which SimpleDateFormat.format
     * treats as epoch milliseconds. A new formatter is built on each call.
     */
    private static String formatWithResource(Context context, long time, int resId) {
        SimpleDateFormat sdfOne = new SimpleDateFormat(context.getString(resId), Locale.CHINA);
        return sdfOne.format(time);
    }

    /**
     * Opens FavoritesWebViewActivity for one favorite, with the operate buttons shown and the
     * entry passed as a Parcelable extra. A token read from private shared preferences is appended
     * as userToken only when url is non-empty and has the same origin as the configured app
     * server. Any other url, including an empty one, is passed unchanged.
     */
    public static void openWebView(Context context, UIFavoritesInfo info, String url){
        Intent intent = new Intent(context, FavoritesWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("showOperateBtn", true);
        intent.putExtra("item_data", info);
        String token = context.getSharedPreferences("seal_meeting", 0).getString("user_token_extra", "");
        boolean ownServer = !TextUtils.isEmpty(url) && MediaUrlHelper.isSameOrigin(TaskManager.getInstance().getConfig().getAppServer(), Uri.parse(url));
        // A url without "?" gets "?userToken=" plus the token, and a url that already has a query
        // gets "&userToken=" instead. For example, path p becomes p?userToken=T, and p?a=1 becomes
        // p?a=1&userToken=T.
        String url1 = !ownServer ? url : !url.contains("?") ? url + "?userToken=" + token : url + "&userToken=" + token;
        intent.putExtra("url", url1);
        context.startActivity(intent);
    }
}
