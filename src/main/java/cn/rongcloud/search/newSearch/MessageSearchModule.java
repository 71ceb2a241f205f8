/*
 * Searches the locally stored messages of one conversation for a keyword and shows each hit with
 * sender, time and a highlighted excerpt. The conversation type, id, title and a Context come from
 * the setters and must be set before search runs and before results are clicked. Search fetches
 * matching messages, looks up the senders' staff records in one batch, turns each message into a
 * MessageSearchResultWrapper and hands the list to the search manager. The view holder fits the
 * excerpt to the row width so the keyword stays visible, and a click opens the conversation at
 * that message's send time.
 */
package cn.rongcloud.search.newSearch;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.contact.R;
import cn.rongcloud.searchx.BackStackManager;
import cn.rongcloud.searchx.common.StyledTextView;
import cn.rongcloud.searchx.modules.SimpleSearchModule;
import cn.rongcloud.searchx.viewHolder.BaseResultItemViewHolder;

import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.RongCloudManager;
import com.mivinia.shougangtong.lib.ResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.message.GroupNoticeMessage;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.reference.ReferenceMessage;
import com.mivinia.shougangtong.lib.utils.DateUtils3;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 搜索本地聊天记录的搜索模块的实现
 */
public class MessageSearchModule extends SimpleSearchModule<MessageSearchModule.MessageSearchResultWrapper> {

  /**
   * Title passed to startConversation when a result is clicked.
   */
  protected String conversationTitle;
  private String conversationId;
  private Conversation.ConversationType conversationType;
  /**
   * Used for string resources while building results, and for colors, dimensions and time
   * formatting in the view holder; file and group notice results and every bound row need it set.
   */
  private Context context;


  @Override
  public String getCategoryName(Context context) {
    return context.getString(R.string.rce_search_conversation_category);

  }

  @Override
  public String getHint(Context context) {
    return context.getResources().getString(R.string.rce_search);
  }

  @Override
  public int getItemCount(List<MessageSearchResultWrapper> searchResultItems) {
    // A null list counts as zero items.
    return searchResultItems == null ? 0 : searchResultItems.size();
  }


  @Override
  public int getPageOffset() {
    return pageOffset;
  }

  @Override
  public int getTotalSearchResultCount(List<MessageSearchResultWrapper> searchResultItems) {
    return searchResultItems.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType, List<MessageSearchResultWrapper> mSearchResultItems) {
    // Every row uses the same holder and viewType is not consulted, matching the single layout
    // returned by getItemViewType.
    return new MessageItemViewHolder(itemView, true);
  }

  @Override
  public void resetOffset() {
    // Restores paging to the first page with no results counted.
    pageOffset = 0;
    currentPage = 1;
    totalSearchResultCount = 0;
  }

  @Override
  public String getSearchWord() {
    return null;
  }

  @Override
  public void changeOffset() {

  }

  @Override
  public void search(String keyword) {
    // The callback chain below ends in exactly one onModuleSearchComplete call per keyword: on
    // error, on no hits, or after the staff lookup.
    RongCloudManager.rongIMClient.searchMessages(conversationType, conversationId, keyword, 0, 0, new RongIMClient.ResultCallback<List<Message>>() {

      @Override
      public void onError(RongIMClient.ErrorCode errorCode) {
        // On error the manager still gets a completion, with null results.
        searchManager.onModuleSearchComplete(MessageSearchModule.this, keyword, null);
      }

      @Override
      public void onSuccess(List<Message> data) {
        if (data == null || data.isEmpty()) {// 0 items
          searchManager.onModuleSearchComplete(MessageSearchModule.this, keyword, data);
        } else {
          // A set removes duplicate senders, so ten messages from two people fetch just two staff
          // records.
          Set<String> userIds = new HashSet<>();
          for (Message message : data) {
            userIds.add(message.getSenderUserId());
          }
          StaffManager.getInstance().getStaffsByIds(new ArrayList<String>(userIds), new ResultCallback<List<StaffInfo>>() {
            @Override
            public void onFail(RceErrorCode e) {
              // A failed lookup falls back to an empty staff list, so results still appear, with
              // the sender id as the name and no portrait URL.
              onSuccess(new ArrayList<StaffInfo>());
            }

            @Override
            public void onSuccess(List<StaffInfo> staffs) {
              List<MessageSearchResultWrapper> resultItems = new ArrayList<>();
              for (Message msg : data) {
                MessageSearchResultWrapper resultWrapper = new MessageSearchResultWrapper();
                resultWrapper.sendTime = msg.getSentTime();
                resultWrapper.keyword = keyword;
                // The id is the fallback name, replaced below when a staff record matches.
                resultWrapper.senderName = msg.getSenderUserId();
                resultWrapper.senderId = msg.getSenderUserId();

                // Each known content type becomes the plain text the keyword is matched in; files
                // get a localized prefix plus the file name, and rich content joins title and body
                // with a space.
                if (msg.getContent() instanceof TextMessage) {
                  resultWrapper.messageContent = ((TextMessage) msg.getContent()).getContent();
                } else if (msg.getContent() instanceof FileMessage) {
                  FileMessage fileMessage = (FileMessage) msg.getContent();
                  resultWrapper.messageContent = context.getString(R.string.rce_search_file_prefix) + fileMessage.getName();
                } else if (msg.getContent() instanceof RichContentMessage) {
                  RichContentMessage richMessage = (RichContentMessage) msg.getContent();
                  resultWrapper.messageContent = richMessage.getTitle() + " " + richMessage.getContent();
                } else if (msg.getContent() instanceof GroupNoticeMessage) {
                  GroupNoticeMessage groupNoticeMessage = (GroupNoticeMessage) msg.getContent();
                  resultWrapper.messageContent = context.getString(R.string.rce_group_notice) + ":" + groupNoticeMessage.getContent();
                } else if (msg.getContent() instanceof ReferenceMessage) {
                  ReferenceMessage referenceMessage = (ReferenceMessage) msg.getContent();
                  resultWrapper.messageContent = referenceMessage.getEditSendText();
                } else {
                  // Other types get empty text, so the keyword is not found in them when the row
                  // is drawn.
                  resultWrapper.messageContent = "";
                }
                // Linear scan per message; the first staff whose user id equals the sender
                // supplies the name and portrait.
                for (StaffInfo staffInfo : staffs) {
                  if (msg.getSenderUserId().equals(staffInfo.getUserId())) {
                    resultWrapper.senderName = staffInfo.getName();
                    resultWrapper.senderPortrait = staffInfo.getPortraitUrl();
                    break;
                  }
                }
                resultItems.add(resultWrapper);
              }
              searchManager.onModuleSearchComplete(MessageSearchModule.this, keyword, resultItems);
            }
          });
        }
      }
    });
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void setConversationId(String conversationId) {
    this.conversationId = conversationId;
  }

  public void setConversationTitle(String conversationTitle) {
    this.conversationTitle = conversationTitle;
  }

  public void setConversationType(Conversation.ConversationType conversationType) {
    this.conversationType = conversationType;
  }

  @Override
  public int getItemViewType(MessageSearchResultWrapper item, int position) {
    return R.layout.rce_searchx_message_result_item;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder realHolder, MessageSearchResultWrapper item, boolean isInFilterMode) {
    MessageItemViewHolder holder = (MessageItemViewHolder) realHolder;
    holder.update(item);

  }

  @Override
  public void onItemClick(Context viewContext, BackStackManager backStackManager, MessageSearchResultWrapper item) {
    // Opens the conversation positioned at the clicked message's send time.
    RongCloudManager.rongIm.startConversation(viewContext, conversationType, conversationId, conversationTitle, item.sendTime);
  }

  /**
   * 搜索结果的wrapper类
   */
  public static class MessageSearchResultWrapper {
    /**
     * Filled by search and read by MessageItemViewHolder.update.
     */
    long   sendTime;
    String keyword;
    String senderName;
    String senderId;
    String messageContent;
    String senderPortrait;
  }

  /**
   * Inner (non-static) class, so it can read the outer module's context field.
   */
  private class MessageItemViewHolder extends BaseResultItemViewHolder<MessageSearchResultWrapper> {
    private TextView timeTextView;

    public MessageItemViewHolder(View view, boolean multiSelectable) {
      super(view, multiSelectable);
      timeTextView = view.findViewById(R.id.rce_time);
    }

    /**
     * With no portrait URL, a portrait is generated from the name and id and set in the UI-thread
     * callback; otherwise the URL is used directly, with rc_default_portrait as the fallback
     * image.
     */
    protected void setUserPortraitUrl(final String userId, final String userName, final String getPortraitUri, final AsyncImageView portraitView) {
      if (TextUtils.isEmpty(getPortraitUri)) {
        PortraitGenerator.loadPortraitUriAsync(userName, userId, new PortraitGenerator.PortraitCallback() {
          @Override
          public void onPortraitUriOnUiThread(String uri) {
            portraitView.setAvatar(Uri.parse(uri).toString(), userName, userId, R.drawable.rc_default_portrait);
          }
        });
      } else {
        portraitView.setAvatar(Uri.parse(getPortraitUri).toString(), userName, userId, R.drawable.rc_default_portrait);
      }
    }

    @Override
    public void update(MessageSearchResultWrapper item) {
      ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rce_search_highlight));
      setUserPortraitUrl(item.senderId, item.senderName, item.senderPortrait, this.portrait);
      String text = item.senderName;

      title.setText(text);

      String timeStr = DateUtils3.formatTime(item.sendTime, context);
      timeTextView.setText(timeStr);
      // Case-insensitive position of the first occurrence of the keyword; -1 when it is absent.
      int index = item.messageContent.toLowerCase().indexOf(item.keyword.toLowerCase());
      int keywordEnd = index + item.keyword.length();
      String contentBefore = "";
      String contentAfter = "";
      // Computed only when the keyword starts after position 0, and both parts include the
      // keyword: for "hello world" and "wor", index is 6, contentBefore is "hello wor" and
      // contentAfter is "world". At index 0 both stay empty and measure zero width.
      if (index >= 1) {
        contentBefore = item.messageContent.substring(0, index + item.keyword.length());
        contentAfter = item.messageContent.substring(index, item.messageContent.length());
      }
      TextPaint paint = detail.getPaint();
      float textWidth = paint.measureText(item.messageContent);
      Resources resources = context.getResources();
      // Sum of fixed horizontal dimensions, subtracted from the screen width to get the room left
      // for the excerpt.
      int paddingSum = resources.getDimensionPixelSize(R.dimen.rce_dimen_size_36) +
          resources.getDimensionPixelSize(R.dimen.rce_dimen_size_14) + resources.getDimensionPixelSize(R.dimen.rce_dimen_size_14) +
          resources.getDimensionPixelSize(R.dimen.rce_dimen_size_7) + resources.getDimensionPixelSize(R.dimen.rce_dimen_size_14) +
          resources.getDimensionPixelSize(R.dimen.rce_dimen_size_7);
      // 内容可显示的宽度
      float itemWide = RongUtils.getScreenWidth() - paddingSum;

      // Only text wider than that room needs trimming; shorter text is shown whole with the match
      // highlighted.
      if (textWidth > itemWide) {
        // When both sides are too wide for the row less two ellipses and 100 px, only the keyword
        // and up to three characters on each side are shown. The highlight starts after "..." and
        // the context characters before the keyword, which are fewer than three when the keyword
        // is near the start.
        if (paint.measureText(contentBefore) > itemWide - paint.measureText("...") * 2 - 100 && paint.measureText(contentAfter) > itemWide - paint.measureText("...") * 2 - 100) {
          // For "hello world" with keyword "wor" (index 6, keywordEnd 9), start is 3, the excerpt
          // is "...lo world..." and the highlight spans 6 to 9, exactly "wor".
          int start = Math.max(0, index - 3);
          String newString = "..." + item.messageContent.substring(start, Math.min(item.messageContent.length(), keywordEnd + 3)) + "...";
          ((StyledTextView) detail).setTextAndStyle(newString, 3 + index - start, 3 + index - start + item.keyword.length());
        } else {
          if (paint.measureText(contentBefore) <= itemWide - paint.measureText("...") * 2 - 100) {
            // The part up to and including the keyword fits, so cutting the end keeps the keyword
            // visible; this is also the path when the keyword is at position 0, as long as the
            // threshold is not negative.
            detail.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            ((StyledTextView) detail).setTextAndStyle(item.messageContent, index, keywordEnd);
          } else if (paint.measureText(contentAfter) <= itemWide - paint.measureText("...") * 2 - 100) {
            // The part from the keyword to the end fits, so cutting the start keeps the keyword
            // visible.
            detail.setEllipsize(TextUtils.TruncateAt.valueOf("START"));
            ((StyledTextView) detail).setTextAndStyle(item.messageContent, index, keywordEnd);
          } else {
            ((StyledTextView) detail).setTextAndStyle(item.messageContent, index, keywordEnd);
          }
        }
      } else {
        ((StyledTextView) detail).setTextAndStyle(item.messageContent, index, keywordEnd);
      }
    }
  }
}
