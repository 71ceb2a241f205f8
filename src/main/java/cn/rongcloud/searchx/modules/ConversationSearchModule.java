/*
 * Searches local conversations for a word and shows one result row per conversation. search asks
 * the IM client for matching private, group and public-service conversations, wraps each hit and
 * files the wrapper in a map by type. It then starts a name-and-portrait lookup for each non-empty
 * map and reports the shared list to searchManager once a CountDownLatch reaches zero. The view
 * holder draws a wrapper as a portrait, an optional group-type tag, and either a highlighted
 * snippet of a single match or a match count. Clicking a row opens the conversation or starts a
 * message search inside it.
 */
package cn.rongcloud.searchx.modules;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.search.newSearch.ConversationMessageSearchModule;
import cn.rongcloud.search.newSearch.MessageSearchModule;
import cn.rongcloud.searchx.BackStackManager;
import cn.rongcloud.searchx.SearchableModule;
import cn.rongcloud.searchx.common.StyledTextView;
import cn.rongcloud.searchx.viewHolder.BaseResultItemViewHolder;

import com.mivinia.common.application.MultiDexApp;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.message.GroupNoticeMessage;
import com.mivinia.shougangtong.lib.model.GroupInfo;
import com.mivinia.shougangtong.lib.model.PublicServiceInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.model.UserBasicInfo;
import com.mivinia.shougangtong.lib.PublicServiceManager;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.common.RLog;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.FileMessage;
import io.rong.message.ReferenceMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ConversationSearchModule extends SimpleSearchModule<ConversationSearchModule.ConversationSearchResultWrapper> {

    /**
     * The list of the latest search, handed to the search manager as is. Each search makes a new
     * list, so a list reported earlier is not changed by the next search.
     */
    ArrayList<ConversationSearchResultWrapper> modelList = new ArrayList<>();

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_conversation_category);
    }

    @Override
    public int getItemCount(List<ConversationSearchResultWrapper> list) {
        // A null list counts as zero rows; search reports null both when nothing matched and when
        // the IM query failed.
        return list == null ? 0 : list.size();
    }

    @Override
    public String getSearchWord() {
        // Returns null instead of a stored word; the word travels with each wrapper in its
        // searchStr field.
        return null;
    }

    @Override
    public int getPageOffset() {
        // changeOffset is empty and resetOffset sets this to 0, so within this class the offset
        // stays 0 and all hits arrive as one page.
        return pageOffset;
    }

    @Override
    public void changeOffset() {
    }

    @Override
    public int getTotalSearchResultCount(List<ConversationSearchResultWrapper> list) {
        // Equals the row count, because each conversation hit is exactly one row and nothing is
        // paged.
        return list == null ? 0 : list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View parent, int viewType, List<ConversationSearchResultWrapper> resultList) {
        // Highlighting is on for every row; getItemViewType returns a single layout, so one holder
        // type serves all rows.
        return new ConversationItemViewHolder(parent, true);
    }

    @Override
    public void resetOffset() {
        // Puts the inherited paging fields back to a first-page state before a new search word.
        pageOffset = 0;
        currentPage = 1;
        totalSearchResultCount = 0;
    }

    @Override
    public void search(String searchWord) {
        // A new list per search so hits from the previous search word are not mixed into this one.
        final ArrayList<ConversationSearchResultWrapper> modelList = new ArrayList<>();
        this.modelList = modelList;
        // Message type names handed to the IM search; only conversations with a match in messages
        // of these types are returned.
        String[] msgContent = {
                "RC:TxtMsg",
                "RC:ImgTextMsg",
                "RC:FileMsg",
                "RCE:GrpNoticeNtfy",
                "RCE:ReferenceMsg"
        };

        // Exactly the three types that the maps in onSuccess sort by.
        Conversation.ConversationType[] target = {
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.APP_PUBLIC_SERVICE
        };
        // The result arrives in a callback, one SearchConversationResult per conversation, in the
        // order the client returns them.
        RongCloudManager.rongIMClient.searchConversations(searchWord, target, msgContent, new RongIMClient.ResultCallback<List<SearchConversationResult>>() {
                    @Override
                    public void onSuccess(List<SearchConversationResult> searchConversationResults) {
                        // Wrappers are indexed by target id per type, so each batch lookup can
                        // write names and portraits into the same objects already held in
                        // modelList.
                        final HashMap<String, ConversationSearchResultWrapper> groupMap = new HashMap<>();
                        final HashMap<String, ConversationSearchResultWrapper> singleMap = new HashMap<>();
                        final HashMap<String, ConversationSearchResultWrapper> appMap = new HashMap<>();
                        //会话列表
                        for(SearchConversationResult tmpResult : searchConversationResults) {
                            final ConversationSearchResultWrapper resultWrapper =
                                    new ConversationSearchResultWrapper(searchWord, tmpResult.getConversation(), tmpResult.getMatchCount());
                            if(tmpResult.getConversation().getConversationType() == Conversation.ConversationType.GROUP) {
                                groupMap.put(tmpResult.getConversation().getTargetId(), resultWrapper);
                            } else if(tmpResult.getConversation().getConversationType() == Conversation.ConversationType.PRIVATE) {
                                singleMap.put(tmpResult.getConversation().getTargetId(), resultWrapper);
                            } else if(tmpResult.getConversation().getConversationType() == Conversation.ConversationType.APP_PUBLIC_SERVICE) {
                                appMap.put(tmpResult.getConversation().getTargetId(), resultWrapper);
                            }
                            // Every hit goes into the list before any lookup starts; the lookups
                            // only fill in fields on these objects.
                            modelList.add(resultWrapper);
                        }

                        if(modelList.size() == 0) { //如果未查询到任何会话
                            // null, not an empty list, signals no results, and no lookup or latch
                            // is created.
                            searchManager.onModuleSearchComplete(ConversationSearchModule.this, searchWord, null);
                            return;
                        }

                        //锁存器 用于控制数据完整 不含头像的完整性 群类型
                        boolean isContainFileRobot = singleMap.containsKey(FeatureConfigManager.getInstance().getFileTransferRobotId());
                        // One count per lookup branch: group, staff and public service, plus the
                        // robot when present. Each branch counts down once, either at once when
                        // its map is empty or in its success or failure callback. Example: only
                        // private chats and no robot gives a count of 3; the group and app
                        // branches drop it to 1, and the staff callback drops it to 0 and reports.
                        final CountDownLatch countDownLatch = (isContainFileRobot)? new CountDownLatch(4):new CountDownLatch(3);
                        if(groupMap.isEmpty()) {
                            // An empty branch counts down here so the latch can reach zero without
                            // a request for it.
                            countDownLatch.countDown();
                        } else {
                            //获取群信息
                            GroupTask.getInstance().getGroupInfosAsync(new ArrayList<String>(groupMap.keySet()), new ResultCallback<List<GroupInfo>>() {
                                @Override
                                public void onSuccess(List<GroupInfo> groupInfos) {
                                    // 设置群名称、头像和类型
                                    for(GroupInfo tempInfo : groupInfos) {
                                        // The reply's group ids are the keys of groupMap, so this
                                        // finds the wrapper created for that conversation.
                                        ConversationSearchResultWrapper resultWrapper = groupMap.get(tempInfo.getId());
                                        resultWrapper.name = tempInfo.getName();
                                        resultWrapper.portraitUrl = tempInfo.getPortraitUrl();
                                        resultWrapper.groupType = tempInfo.getType();
                                    }
                                    // Whichever callback brings the count to zero reports the
                                    // list; the branches can finish in any order.
                                    countDownLatch.countDown();
                                    if (countDownLatch.getCount() == 0) {
                                        searchManager.onModuleSearchComplete(ConversationSearchModule.this, searchWord, modelList);
                                    }
                                }

                                @Override
                                public void onFail(RceErrorCode e) {
                                    // A failed lookup still counts down, so the search completes
                                    // and those wrappers keep a null name and portrait.
                                    countDownLatch.countDown();
                                    if (countDownLatch.getCount() == 0) {
                                        searchManager.onModuleSearchComplete(ConversationSearchModule.this, searchWord, modelList);
                                    }
                                }
                            });
                        }
                        if(singleMap.isEmpty()) {
                            countDownLatch.countDown();
                        } else {
                            //获取文件传输助手头像
                            if(isContainFileRobot) {
                                // Runs alongside the staff lookup below; both branches must count
                                // down before the robot-containing search reports.
                                StaffManager.getInstance().getUserBasicInfo(FeatureConfigManager.getInstance().getFileTransferRobotId(), new SimpleResultCallback<UserBasicInfo>() {
                                    @Override
                                    public void onSuccessOnUiThread(UserBasicInfo userBasicInfo) {
                                        Uri uri;
                                        // With no stored portrait a URI is generated from the
                                        // robot's name and id.
                                        if (TextUtils.isEmpty(userBasicInfo.getPortraitUrl())) {
                                            uri = Uri.parse(PortraitGenerator.getPortraitUri(userBasicInfo.getName(), userBasicInfo.getId()));
                                        } else {
                                            uri = Uri.parse(userBasicInfo.getPortraitUrl());
                                        }
                                        ConversationSearchResultWrapper resultWrapper = singleMap.get(FeatureConfigManager.getInstance().getFileTransferRobotId());
                                        resultWrapper.name = userBasicInfo.getName();
                                        resultWrapper.portraitUrl = uri.toString();
                                        // This is the fourth latch slot, added only when the robot
                                        // is among the hits.
                                        countDownLatch.countDown();
                                        if (countDownLatch.getCount() == 0) {
                                            searchManager.onModuleSearchComplete(ConversationSearchModule.this, searchWord, modelList);
                                        }
                                    }

                                    @Override
                                    public void onFailOnUiThread(RceErrorCode e) {
                                        // The superclass handler runs first, then the slot is
                                        // released exactly as on success.
                                        super.onFailOnUiThread(e);
                                        countDownLatch.countDown();
                                        if (countDownLatch.getCount() == 0) {
                                            searchManager.onModuleSearchComplete(ConversationSearchModule.this, searchWord, modelList);
                                        }
                                    }
                                });
                            }
                            //填充对应信息
                            StaffManager.getInstance().getStaffsByIds(new ArrayList<String>(singleMap.keySet()), new ResultCallback<List<StaffInfo>>() {
                                @Override
                                public void onSuccess(List<StaffInfo> staffInfos) {
                                    // 设置人员名称和头像
                                    for(StaffInfo tempInfo : staffInfos) {
                                        // Ids missing from the reply keep a null name and
                                        // portrait; the view holder then generates a portrait
                                        // because the URL is empty.
                                        ConversationSearchResultWrapper resultWrapper = singleMap.get(tempInfo.getUserId());
                                        resultWrapper.name = tempInfo.getName();
                                        resultWrapper.portraitUrl = tempInfo.getPortraitUrl();
                                    }
                                    countDownLatch.countDown();
                                    if (countDownLatch.getCount() == 0) {
                                        searchManager.onModuleSearchComplete(ConversationSearchModule.this, searchWord, modelList);
                                    }
                                }

                                @Override
                                public void onFail(RceErrorCode e) {
                                    countDownLatch.countDown();
                                    if (countDownLatch.getCount() == 0) {
                                        searchManager.onModuleSearchComplete(ConversationSearchModule.this, searchWord, modelList);
                                    }
                                }
                            });
                        }

                        //填充应用信息
                        if(appMap.isEmpty()) {
                            countDownLatch.countDown();
                        } else {
                            // Public-service accounts are looked up by the target ids of the
                            // APP_PUBLIC_SERVICE hits.
                            PublicServiceManager.getInstance().getInfosByIds(new ArrayList<String>(appMap.keySet()), new ResultCallback<List<PublicServiceInfo>>() {
                                @Override
                                public void onSuccess(List<PublicServiceInfo> publicServiceInfos) {
                                    for(PublicServiceInfo info : publicServiceInfos) {
                                        ConversationSearchResultWrapper resultWrapper = appMap.get(info.getId());
                                        resultWrapper.name = info.getName();
                                        resultWrapper.portraitUrl = info.getPortraitUrl();
                                    }
                                    countDownLatch.countDown();
                                    if (countDownLatch.getCount() == 0) {
                                        searchManager.onModuleSearchComplete(ConversationSearchModule.this, searchWord, modelList);
                                    }
                                }

                                @Override
                                public void onFail(RceErrorCode e) {
                                    countDownLatch.countDown();
                                    if (countDownLatch.getCount() == 0) {
                                        searchManager.onModuleSearchComplete(ConversationSearchModule.this, searchWord, modelList);
                                    }
                                }
                            });
                        }

                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        // The whole search is reported as empty after an IM error; no lookup
                        // starts.
                        RLog.e("searchConversations onError, code = ", e.toString());
                        searchManager.onModuleSearchComplete(ConversationSearchModule.this, searchWord, null);
                    }
                }
        );
    }

    @Override
    public int getPriority() {
        return 600;
    }

    @Override
    public int getItemViewType(ConversationSearchResultWrapper resultItem, int position) {
        // The layout id doubles as the view type, so all rows share it.
        return R.layout.rce_searchx_conversation_result_item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, ConversationSearchResultWrapper resultItem, boolean isActive) {
        // The cast holds because onCreateViewHolder creates only ConversationItemViewHolder.
        ConversationItemViewHolder holder = (ConversationItemViewHolder) viewHolder;
        holder.update(resultItem);
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, ConversationSearchResultWrapper resultItem) {
        // A single match jumps straight into the conversation at msgSentTime; two or more matches
        // open a search of that conversation's messages for the same word.
        if (resultItem.matchCount == 1) {
            // type is stored as an int, so it is turned back into a ConversationType here.
            RongCloudManager.rongIm.startConversation(context, Conversation.ConversationType.setValue(resultItem.type), resultItem.id, resultItem.name, resultItem.msgSentTime);
        } else {
            // 会话中进行消息搜索
            SearchableModule<MessageSearchModule.MessageSearchResultWrapper> searchableModule = new ConversationMessageSearchModule(
                    context,
                    resultItem.conversation.getConversationType(),
                    resultItem.conversation.getTargetId(),
                    resultItem.name);
            // onInit comes first so the sub-module has the manager and context before
            // startSubSearch runs its search and reports through that manager.
            searchableModule.onInit(searchManager, context);
            searchManager.startSubSearch(this, searchableModule, resultItem.searchStr);
        }
    }

    /**
     * Row data for one conversation hit; name, portraitUrl and groupType are empty at construction
     * and are set later by the lookups in search.
     */
    public static class ConversationSearchResultWrapper {
        public String  searchStr;
        public String  id;
        public Conversation    conversation;
        public String  portraitUrl;
        public String  name;
        public int     type;
        public int     matchCount;
        public long    msgSentTime;
        /**
         * Set only from group info, so it stays null for private and public-service rows and the
         * tag is hidden.
         */
        public GroupInfo.GroupType groupType;//群类型
        public String matchStr;

        /**
         * matchStr is taken from the latest message. For any other content type it stays null, and
         * the row then shows the match count instead of a snippet. Example: a file named "a.pdf"
         * gives the file prefix string followed by "a.pdf"; rich content gives the rich content
         * prefix string followed by its title, a space, then its content.
         */
        public ConversationSearchResultWrapper(String searchStr, Conversation conversation, int matchCount) {
            this.id = conversation.getTargetId();
            this.conversation = conversation;
            this.matchCount = matchCount;
            this.searchStr = searchStr;
            // Kept as the int value so the view holder can compare it with GROUP's value and
            // onItemClick can rebuild the enum.
            this.type = conversation.getConversationType().getValue();
            // The conversation's sent time, used by onItemClick as the point to open the
            // conversation at.
            this.msgSentTime = conversation.getSentTime();
            MessageContent msgContent = conversation.getLatestMessage();
            if (msgContent instanceof TextMessage) {
                matchStr = ((TextMessage) msgContent).getContent();
            } else if (msgContent instanceof FileMessage) {
                matchStr = MultiDexApp.getContext().getString(R.string.rce_search_file_prefix) + ((FileMessage) msgContent).getName();
            } else if (msgContent instanceof RichContentMessage) {
                matchStr = ((RichContentMessage) msgContent).getTitle() + " " + ((RichContentMessage) msgContent).getContent();
                // Prefixes the joined title and content with the rich content prefix string.
                matchStr = new StringBuilder().append(MultiDexApp.getContext().getString(R.string.rce_search_rich_content_prefix)).append(matchStr).toString();
            } else if (msgContent instanceof GroupNoticeMessage) {
                matchStr = ((GroupNoticeMessage)msgContent).getContent();
            } else if (msgContent instanceof ReferenceMessage) {
                matchStr = ((ReferenceMessage)msgContent).getEditSendText();
            }
        }

    }

    /**
     * Binds one wrapper to a row; boundTargetId lets a late group portrait callback for a reused
     * holder be dropped.
     */
    private static class ConversationItemViewHolder extends BaseResultItemViewHolder<ConversationSearchResultWrapper> {
        private TextView groupTypeTextView;
        /**
         * Target id of the row currently bound; compared in the group portrait callback.
         */
        private String boundTargetId;
        public ConversationItemViewHolder(View itemView, boolean highlight) {
            super(itemView, highlight);
            groupTypeTextView = itemView.findViewById(R.id.iv_group_type);
        }

        /**
         * Full screen width in pixels, used as the base width available to the detail line.
         */
        protected int getScreenWidth() {
            Resources mResources = MultiDexApp.getContext().getResources();
            return mResources.getDisplayMetrics().widthPixels;
        }

        protected void setConversationPortraitUrl(final String targetId, final String title, String url, final int type, final AsyncImageView portraitView) {
            // Stored before any async portrait request, so the callback can tell whether the
            // holder still shows this target.
            boundTargetId = targetId;
            if (type == Conversation.ConversationType.GROUP.getValue()) { // 群消息会话头像
                setGroupPortraitUrl(targetId, url, portraitView);
            } else { // 非群消息会话头像
                setUserPortraitUrl(targetId, title, url, portraitView);
            }
        }

        protected void setGroupPortraitUrl(String targetId, String url, AsyncImageView portraitView) {
            // A URL that GroupTask rejects triggers an async refresh; the avatar is set only if
            // the holder is still bound to the same group.
            if(!GroupTask.getInstance().isValidPortraitUrl(url)) {
                GroupTask.getInstance().refreshGroupPortrait(targetId, new SimpleResultCallback<Uri>() {
                    @Override
                    public void onSuccessOnUiThread(Uri uri) {
                        if (TextUtils.equals(targetId, boundTargetId)) {
                            portraitView.setAvatar(uri);
                        }
                    }
                });
            } else {
                portraitView.setAvatar(Uri.parse(url));
            }
        }

        protected void setUserPortraitUrl(String targetId, String title, String url, AsyncImageView portraitView) {
            // An empty URL or the literal "default" gets a generated portrait from title and id,
            // loaded asynchronously.
            if (TextUtils.isEmpty(url) || "default".equals(url)) { // 默认头像
                PortraitGenerator.loadPortraitUriAsync(title, targetId, new PortraitGenerator.PortraitCallback() {
                    @Override
                    public void onPortraitUriOnUiThread(String s) {
                        // rc_default_portrait is the fallback drawable handed to the avatar view
                        // with the generated URI.
                        portraitView.setAvatar(Uri.parse(s).toString(), title, targetId, R.drawable.rc_default_portrait);
                    }
                });
            } else {
                portraitView.setAvatar(Uri.parse(url).toString(), title, targetId, R.drawable.rc_default_portrait);
            }
        }

        @Override
        public void update(ConversationSearchResultWrapper resultItem) {
            setConversationPortraitUrl(resultItem.id, resultItem.name, resultItem.portraitUrl, resultItem.type, portrait);
            GroupInfo.GroupType groupType = resultItem.groupType;
            // Null or CUSTOM hides the tag; DEPARTMENT, COMPANY and ALL each show their own label.
            if(groupType != null && !groupType.equals(GroupInfo.GroupType.CUSTOM)) {
                groupTypeTextView.setVisibility(View.VISIBLE);
                if(groupType.equals(GroupInfo.GroupType.DEPARTMENT)) {
                    groupTypeTextView.setText(R.string.rce_group_tag_department);
                } else if(groupType.equals(GroupInfo.GroupType.COMPANY)) {
                    groupTypeTextView.setText(R.string.rce_group_tag_company);
                }else if(groupType.equals(GroupInfo.GroupType.ALL)) {
                    groupTypeTextView.setText(R.string.rce_group_tag_all);
                }
            } else {
                groupTypeTextView.setVisibility(View.GONE);
            }
            title.setText(resultItem.name);
            // The snippet path needs exactly one match and non-empty searchStr and matchStr;
            // otherwise the row shows the match count.
            if(resultItem.matchCount == 1 && resultItem.searchStr !=null && !resultItem.searchStr.isEmpty() && resultItem.matchStr != null && !resultItem.matchStr.isEmpty()){ //只匹配到一条消息
                RLog.d("resultItem.matchStr :", resultItem.matchStr);
                // Matching ignores case; index is -1 when the word is not found in matchStr, and
                // frontStr and CenterStr then stay empty.
                int index = resultItem.matchStr.toLowerCase().indexOf(resultItem.searchStr.toLowerCase());
                int start = index;
                int end = start + resultItem.searchStr.length();
                String frontStr ="";
                String CenterStr = "";
                if(index >= 0) {
                    // frontStr runs from the start through the end of the match; CenterStr from
                    // the match start to the end. Example: matchStr "hello world" and searchStr
                    // "wor" give index 6, frontStr "hello wor", CenterStr "world", and a highlight
                    // range of 6 to 9.
                    frontStr = resultItem.matchStr.substring(0, index + resultItem.searchStr.length());
                    CenterStr = resultItem.matchStr.substring(index, resultItem.matchStr.length());
                }
                float deltaDimen = 0f;
                TextPaint paint = detail.getPaint();

                // Width of the whole text, compared below with the screen width minus deltaDimen.
                float textWidth = paint.measureText(resultItem.matchStr );
                Resources mResources = MultiDexApp.getContext().getResources();
                // 除内容文字外占用的水平宽度
                deltaDimen = mResources.getDimensionPixelSize(R.dimen.rce_dimen_size_36)
                        + mResources.getDimensionPixelSize(R.dimen.rce_dimen_size_14)
                        + mResources.getDimensionPixelSize(R.dimen.rce_dimen_size_14)
                        + mResources.getDimensionPixelSize(R.dimen.rce_dimen_size_7)
                        + mResources.getDimensionPixelSize(R.dimen.rce_dimen_size_14)
                        + mResources.getDimensionPixelSize(R.dimen.rce_dimen_size_7);
                // The first case is text that is too wide while the part from the match onward
                // fits, so the start is cut and the match stays visible. Example with 300 px
                // available: full text 400 px and CenterStr 200 px take this case. If both
                // frontStr and CenterStr exceed the space minus the width of "...", the next case
                // builds a shortened string; all other cases cut at the end.
                if(textWidth > getScreenWidth() - deltaDimen && paint.measureText(CenterStr) < (getScreenWidth() - deltaDimen)){
                    //右对齐 end保持原样
                    detail.setEllipsize(TextUtils.TruncateAt.valueOf("START"));
                    ((StyledTextView)detail).setTextAndStyle(resultItem.matchStr, start, end);
                }else if(paint.measureText(frontStr) > (getScreenWidth() - deltaDimen - paint.measureText("..."))
                        && paint.measureText(CenterStr) > (getScreenWidth() - deltaDimen - paint.measureText("..."))){
                    //如果两边都不满足就用省略号 只保留匹配位置前面最多11位字符
                    String ellipsisStr = "..." + (resultItem.matchStr.substring(Math.max(0, index - 11), index)) + CenterStr;
                    // The highlight range is found again in the new string. Example: index 6 in
                    // "hello world" gives "...hello world", where "wor" starts at 9 and ends at
                    // 12.
                    int ellipsisStart = ellipsisStr.toLowerCase().indexOf(resultItem.searchStr.toLowerCase());
                    int ellipsisEnd = resultItem.searchStr.length() + ellipsisStart;
                    // The end is cut, so the "..." prefix and up to 11 characters before the match
                    // show first.
                    detail.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    ((StyledTextView) detail).setTextAndStyle(ellipsisStr, ellipsisStart, ellipsisEnd);

                }else{
                    //左对齐 end保持原样
                    detail.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    ((StyledTextView)detail).setTextAndStyle(resultItem.matchStr, start, end);
                }
            } else {
                // The match count is inserted into the chat-records format string.
                detail.setText(MultiDexApp.getContext().getString(R.string.search_item_chat_records, resultItem.matchCount));
            }
        }

    }
}
