/*
 * Renders a quoted-reply chat bubble. The bubble shows the quoted author's name, the newly sent
 * text with its @-mentions highlighted, and the quoted content, which can be text, an image, a
 * file, a rich link, a custom link or a news link. newView inflates the layout and stores a
 * ViewHolder as the view's tag. bindView recolours the bubble by message direction and then
 * dispatches to one bind method per quoted type; each fills the views and wires click and
 * long-click handlers. Text is turned into spannables by TextViewUtils and cached on the
 * UIMessage, and async callbacks post the finished text only while the TextView's tag still holds
 * the same message id.
 */
package com.mivinia.shougangtong.kit.reference;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivinia.common.application.MultiDexApp;
import com.mivinia.common.util.ToastUtils2;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.chat.model.MentionedInfoBean;
import com.mivinia.shougangtong.kit.ui.chat.text.span.UserLinkSpan;
import com.mivinia.shougangtong.kit.ui.oa.RceWebViewActivity;
import com.mivinia.shougangtong.kit.ui.util.ExtraKeys;
import com.mivinia.shougangtong.lib.GroupTask;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.model.GroupMemberInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;
import com.mivinia.shougangtong.lib.reference.ReferenceMessage;
import com.mivinia.shougangtong.lib.utils.MediaUrlHelper;

import io.rong.imkit.CustomWebViewActivity;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.message.CustomLinkMessage;
import io.rong.imkit.message.CustomNewsLinkMessage;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.reference.ReferenceImageDisplayHelper;
import io.rong.imkit.tools.RongWebviewActivity;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.EDocApiTask;
import io.rong.imkit.utils.EdocTokenTask;
import io.rong.imkit.utils.TextViewUtils;
import io.rong.imkit.utils.Utils;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 引用消息提供者
 */
@ProviderTag(messageContent = ReferenceMessage.class, showReadState = true, showProgress = false)
public class ReferenceMessageProvider extends IContainerItemProvider.MessageProvider<ReferenceMessage> {
    //默认艾特@符号
    private final String mentionSymbol = "@";
    /**
     * Reused buffer of user ids to highlight; highlightMentions clears and refills it on every
     * call, so it only holds data for the message currently being bound.
     */
    private List<String> mentionedUserIds;

    /**
     * Caches the inflated child views so bindView avoids repeated findViewById; contentView holds
     * quoted text or rich-link titles, fileNameView holds file, custom-link and news-link titles.
     */
    private static class ViewHolder {
        TextView nameView;
        TextView contentView;
        TextView sendContentView;
        TextView fileNameView;
        ImageView imageView;
        LinearLayout container;
        View verticalMarkView;
        View horizontalMarkView;
    }

    /**
     * Called with a view from newView, possibly recycled from another message, so every text field
     * is cleared first and visibility is set again for each handled quoted type.
     */
    @Override
    public void bindView(View v, int position, ReferenceMessage content, UIMessage message) {
        // The holder was attached as the tag in newView; a view not created there would fail this
        // cast.
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.nameView.setText("");
        holder.contentView.setText("");
        holder.sendContentView.setText("");
        // Sent bubbles get the right-hand background and sent-side mark colours; received bubbles
        // use the left-hand ones.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.container.setBackgroundResource(R.drawable.rc_ic_bubble_right_selector);
            // mutate() gives this view its own drawable state, so recolouring the bar does not
            // change other views that load the same resource.
            Drawable drawable = ContextCompat.getDrawable(v.getContext(), R.drawable.rce_shape_bg_vertical_bar).mutate();
            int defaultColor = ContextCompat.getColor(v.getContext(), R.color.rce_reference_sent_mark_bg);
            if (drawable instanceof ShapeDrawable) {
                ((ShapeDrawable) drawable).getPaint().setColor(defaultColor);
            } else if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(defaultColor);
            }
            holder.verticalMarkView.setBackground(drawable);
            holder.horizontalMarkView.setBackgroundColor(v.getResources().getColor(R.color.rce_reference_sent_mark_bg));
            holder.nameView.setTextColor(ContextCompat.getColor(v.getContext(), R.color.rce_reference_sent_title));
        } else {
            // The received case reloads the plain resource, which restores the default bar colour
            // on a view last used for a sent message.
            holder.container.setBackgroundResource(R.drawable.rc_ic_bubble_left_selector);
            holder.verticalMarkView.setBackgroundResource(R.drawable.rce_shape_bg_vertical_bar);
            holder.horizontalMarkView.setBackgroundColor(v.getResources().getColor(R.color.rce_reference_received_mark_bg));
            holder.nameView.setTextColor(ContextCompat.getColor(v.getContext(), R.color.rce_reference_received_title));
        }

        // With no quoted user id the name stays empty from the reset above.
        if (content.getUserId() != null)
            holder.nameView.setText(getDisplayName(message, content.getUserId()));

        // The new text needs the link handler first, then its spannable, then mention
        // highlighting, because highlightMentions replaces the text that setTextContent set.
        if (content.getEditSendText() != null) {
            setMovementMethod(v, message, holder.sendContentView);
            setTextContent(holder.sendContentView, message, content.getEditSendText(), true);
            highlightMentions(holder.sendContentView, message);
        }
        // With no quoted content only the name and the new text are shown; the quoted views keep
        // whatever visibility they had.
        if (content.getReferenceContent() == null) return;
        // Each branch fills its views through a bind method and then shows only the view that type
        // uses.
        if (content.getReferenceContent() instanceof TextMessage) {
            bindTextContent(v, holder, position, content, message);
            holder.contentView.setVisibility(View.VISIBLE);
            // Quoted text is shown in full, undoing the three-line limit a rich-link binding may
            // have left on this recycled view.
            holder.contentView.setMaxLines(Integer.MAX_VALUE);
            holder.imageView.setVisibility(View.GONE);
            holder.fileNameView.setVisibility(View.GONE);
        } else if (content.getReferenceContent() instanceof ImageMessage) {
            // The blocked-URL check runs after binding, so for a blocked media URL the grey
            // isolation drawable replaces whatever bindImageContent put in the ImageView.
            bindImageContent(holder, position, content, message);
            holder.contentView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.fileNameView.setVisibility(View.GONE);

            if (((ImageMessage) content.getReferenceContent()).getMediaUrl() != null
                    && MediaUrlHelper.checkUrl(((ImageMessage) content.getReferenceContent()).getMediaUrl().toString()).isBlocked()) {
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(holder.imageView.getContext(), R.drawable.rce_fg_grey_isolation));
            }
        } else if (content.getReferenceContent() instanceof FileMessage) {
            bindFileContent(v, holder, position, content, message);
            holder.contentView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.fileNameView.setVisibility(View.VISIBLE);
        } else if (content.getReferenceContent() instanceof RichContentMessage) {
            bindRichContent(v, holder, position, content, message);
            holder.contentView.setVisibility(View.VISIBLE);
            // Rich-link titles are limited to three lines and ellipsized at the end.
            holder.contentView.setMaxLines(3);
            holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
            holder.imageView.setVisibility(View.GONE);
            holder.fileNameView.setVisibility(View.GONE);
        } else if (content.getReferenceContent() instanceof CustomLinkMessage) {
            // Custom links and news links reuse the file-name view rather than the content view.
            bindCustomLinkContent(v, holder, position, content, message);
            holder.contentView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.fileNameView.setVisibility(View.VISIBLE);
        } else if (content.getReferenceContent() instanceof CustomNewsLinkMessage) {
            bindNewsLinkContent(v, holder, position, content, message);
            holder.contentView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.fileNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates without a parent and treats the layout root as the bubble container, so the root
     * must be a LinearLayout.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        View result = LayoutInflater.from(context).inflate(R.layout.rce_message_reference, null);
        ViewHolder holder = new ViewHolder();
        holder.container = ((LinearLayout) result);
        holder.nameView = (TextView) result.findViewById(R.id.rce_msg_tv_reference_name); // 引用人名字
        holder.fileNameView = (TextView) result.findViewById(R.id.rce_msg_tv_reference_file_name); // 文件名
        holder.contentView = (TextView) result.findViewById(R.id.rce_msg_tv_reference_content); // 引用内容
        holder.sendContentView = (TextView) result.findViewById(R.id.rce_msg_tv_reference_sendcontent); // 新发送的内容
        holder.imageView = (ImageView) result.findViewById(R.id.rce_msg_iv_reference);
        holder.verticalMarkView = result.findViewById(R.id.rce_reference_vertical_mark);
        holder.horizontalMarkView = result.findViewById(R.id.rce_reference_horizontal_mark);
        // bindView reads this holder back through getTag.
        result.setTag(holder);

        return result;
    }

    /**
     * The conversation-list summary uses only the newly sent text, with emoji rendered, never the
     * quoted content.
     */
    @Override
    public Spannable getContentSummary(ReferenceMessage data) {
        return new SpannableString(AndroidEmoji.ensure(data.getEditSendText()));
    }

    /**
     * Taps are handled by the listeners each bind method puts on the child views.
     */
    @Override
    public void onItemClick(View view, int position, ReferenceMessage content, UIMessage message) {

    }

    /**
     * Shows the quoted TextMessage with its cached reference spannable and routes link taps and
     * long presses.
     */
    private void bindTextContent(final View v, ViewHolder holder, final int position, final ReferenceMessage referenceMessage, final UIMessage data) {
        // Clears a click listener a rich-link binding may have left on this recycled view.
        holder.contentView.setOnClickListener(null);
        if (referenceMessage == null || referenceMessage.getReferenceContent() == null)
            return;

        final TextMessage textMessage = (TextMessage) referenceMessage.getReferenceContent();
        // false selects the reference-content cache on the UIMessage, kept apart from the cache
        // for the new text.
        setTextContent(holder.contentView, data, textMessage.getContent(), false);

        // A long press on the quoted text forwards to the provider's long-click handling for the
        // whole message.
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClick(v, position, referenceMessage, data);
                return true;
            }
        });

        // Link taps go first to a behaviour listener, or if none is set, to a click listener; only
        // when neither claims the link do http or https links open RceWebViewActivity.
        holder.contentView.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {
            @Override
            public boolean onLinkClick(String link) {
                boolean isMessageLink = false;
                boolean isDealt = false;
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                RongIM.ConversationClickListener clickListener = RongContext.getInstance().getConversationClickListener();
                if (listener != null) {
                    isMessageLink = listener.onMessageLinkClick(v.getContext(), link);
                } else if (clickListener != null) {
                    isMessageLink = clickListener.onMessageLinkClick(v.getContext(), link, data.getMessage());
                }

                // A link counts as handled only if a listener exists and returned true.
                if (((listener != null || clickListener != null) && isMessageLink)) {
                    isDealt = true;
                }

                if (!TextUtils.isEmpty(link) && !isDealt) {
                    String lowerCaseLink = link.toLowerCase();
                    if (lowerCaseLink.startsWith("http") || lowerCaseLink.startsWith("https")) {
                        Intent intent = new Intent(v.getContext(), RceWebViewActivity.class);
                        intent.putExtra(ExtraKeys.url, link);
                        v.getContext().startActivity(intent);
                        isDealt = true;
                    }
                }
                return isDealt;
            }
        }));
    }

    /**
     * Shows a thumbnail of the quoted ImageMessage and opens the picture pager on tap.
     */
    private void bindImageContent(ViewHolder holder, final int position, final ReferenceMessage referenceMessage, final UIMessage data) {
        holder.contentView.setOnClickListener(null);
        if (referenceMessage == null || referenceMessage.getReferenceContent() == null)
            return;

        final ImageMessage imageMessage = (ImageMessage) referenceMessage.getReferenceContent();

        // Source priority is the thumbnail Uri, then the local path, then the remote media URL; if
        // all are null nothing is displayed.
        Uri thumUri = null;
        if (imageMessage.getThumUri() != null) {
            thumUri = imageMessage.getThumUri();
        } else if (imageMessage.getLocalPath() != null) {
            thumUri = imageMessage.getLocalPath();
        } else if (imageMessage.getMediaUrl() != null) {
            thumUri = imageMessage.getMediaUrl();
        }
        if (thumUri != null) {
            ReferenceImageDisplayHelper.displayImageAlmostFully(thumUri, holder.imageView);
        }

        // The tap handler checks the Uri chosen for display, not necessarily the media URL checked
        // in bindView.
        final Uri imageUri = thumUri;
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception in this handler is only logged, so a failed check or start leaves
                // the tap with no visible effect.
                try {
                    if (MediaUrlHelper.checkUrl(imageUri.toString()).isBlocked()) {
                        ToastUtils2.show(R.string.current_environment_can_not_access);
                    } else {
                        Intent intent = new Intent(v.getContext(), ReferencePicturePagerActivity.class);
                        intent.setPackage(v.getContext().getPackageName());
                        // The pager receives the whole Message rather than a single Uri.
                        intent.putExtra(ExtraKeys.message, data.getMessage());
                        v.getContext().startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.e(ReferenceMessageProvider.class.getSimpleName(), e.toString());
                }
            }
        });

        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClick(v, position, referenceMessage, data);
                return true;
            }
        });
    }

    /**
     * Shows the quoted file's name with a localized prefix in link colour and opens an online
     * preview on tap.
     */
    private void bindFileContent(final View v, ViewHolder holder, final int position, final ReferenceMessage referenceMessage, final UIMessage data) {
        holder.contentView.setOnClickListener(null);
        if (referenceMessage == null || referenceMessage.getReferenceContent() == null)
            return;

        holder.contentView.setOnClickListener(null);
        final FileMessage fileMessage = (FileMessage) referenceMessage.getReferenceContent();

        // The whole string, prefix included, gets the link-colour span before emoji are rendered.
        String highlight = v.getContext().getString(R.string.rce_search_file_prefix) + " " + fileMessage.getName();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(highlight);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.color_text_link)), 0, highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AndroidEmoji.ensure(spannableStringBuilder);
        holder.fileNameView.setText(spannableStringBuilder);

        holder.fileNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (MediaUrlHelper.checkUrl(fileMessage.getFileUrl().toString()).isBlocked()) {
                        ToastUtils2.show(R.string.current_environment_can_not_access);
                    } else {
                        // The file message is read again from the bound message's content when
                        // tapped, rather than taken from the captured variable.
                        FileMessage fileMessage = (FileMessage) ((ReferenceMessage) data.getMessage().getContent()).getReferenceContent();
                        JSONObject toGetFileId = null;
                        if (!TextUtils.isEmpty(fileMessage.getExtra()))
                            toGetFileId = JSON.parseObject(fileMessage.getExtra());

                        // Preview needs a JSON extra holding an "eDocFileId" key; an empty extra
                        // or a missing key shows a toast instead.
                        if (toGetFileId == null || !toGetFileId.containsKey("eDocFileId")) {
                            ToastUtils2.show("文件无法打开，没有eDocFileId");
                        } else {
                            Intent intent = new Intent(v.getContext(), CustomWebViewActivity.class);
                            intent.putExtra("title", fileMessage.getName());
                            // The preview URL is built from the integer file id and a token
                            // fetched for this context, then shown in CustomWebViewActivity with
                            // the file name as title.
                            intent.putExtra("url", EDocApiTask.getInstance().getEdocPreviewUrl(toGetFileId.getIntValue("eDocFileId"), EdocTokenTask.getEdocToken(v.getContext())));
                            v.getContext().startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    Log.e(ReferenceMessageProvider.class.getSimpleName(), e.toString());
                }
            }
        });
        holder.fileNameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClick(v, position, referenceMessage, data);
                return true;
            }
        });
    }

    /**
     * Shows the quoted RichContentMessage title with a link prefix in the content view and opens
     * its URL in the SDK web view on tap.
     */
    private void bindRichContent(final View v, ViewHolder holder, final int position, final ReferenceMessage referenceMessage, final UIMessage data) {
        holder.contentView.setOnClickListener(null);
        if (referenceMessage == null || referenceMessage.getReferenceContent() == null)
            return;

        holder.contentView.setOnClickListener(null);
        final RichContentMessage richContentMessage = (RichContentMessage) referenceMessage.getReferenceContent();
        String highlight = v.getContext().getString(R.string.rce_reference_link) + " " + richContentMessage.getTitle();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(highlight);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.color_text_link)), 0, highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AndroidEmoji.ensure(spannableStringBuilder);
        holder.contentView.setText(spannableStringBuilder);

        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The explicit package keeps the intent inside this app; start failures are
                    // logged.
                    Intent intent = new Intent(v.getContext(), RongWebviewActivity.class);
                    intent.setPackage(v.getContext().getPackageName());
                    intent.putExtra("url", richContentMessage.getUrl());
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                    Log.e(ReferenceMessageProvider.class.getSimpleName(), e.toString());
                }
            }
        });
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClick(v, position, referenceMessage, data);
                return true;
            }
        });
    }

    /**
     * Shows the quoted CustomLinkMessage title in the file-name view and hands the URL, title and
     * image URL to Utils.openCustomLink on tap.
     */
    private void bindCustomLinkContent(final View v, ViewHolder holder, final int position, final ReferenceMessage referenceMessage, final UIMessage data) {
        holder.contentView.setOnClickListener(null);
        if (referenceMessage == null || referenceMessage.getReferenceContent() == null)
            return;

        holder.contentView.setOnClickListener(null);
        final CustomLinkMessage customLinkMessage = (CustomLinkMessage) referenceMessage.getReferenceContent();
        String highlight = v.getContext().getString(R.string.rce_reference_link) + " " + customLinkMessage.getTitle();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(highlight);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.color_text_link)), 0, highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AndroidEmoji.ensure(spannableStringBuilder);
        holder.fileNameView.setText(spannableStringBuilder);
        holder.fileNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.openCustomLink(v.getContext(), customLinkMessage.getContentUrl(), customLinkMessage.getTitle(), customLinkMessage.getImageUrl());
                } catch (Exception e) {
                    Log.e(ReferenceMessageProvider.class.getSimpleName(), e.toString());
                }
            }
        });

        holder.fileNameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClick(v, position, referenceMessage, data);
                return true;
            }
        });
    }

    /**
     * Shows the quoted CustomNewsLinkMessage title in the file-name view and opens it in
     * RceWebViewActivity on tap.
     */
    private void bindNewsLinkContent(final View v, ViewHolder holder, final int position, final ReferenceMessage referenceMessage, final UIMessage data) {
        holder.contentView.setOnClickListener(null);
        if (referenceMessage == null || referenceMessage.getReferenceContent() == null)
            return;

        holder.contentView.setOnClickListener(null);
        final CustomNewsLinkMessage customNewsLinkMessage = (CustomNewsLinkMessage) referenceMessage.getReferenceContent();
        String highlight = v.getContext().getString(R.string.rce_reference_link) + " " + customNewsLinkMessage.getTitle();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(highlight);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.color_text_link)), 0, highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AndroidEmoji.ensure(spannableStringBuilder);
        holder.fileNameView.setText(spannableStringBuilder);
        holder.fileNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), RceWebViewActivity.class);
                    intent.setPackage(v.getContext().getPackageName());
                    // Besides the URL, the web view gets a flag to show its operate button and the
                    // title and image URL of the news item.
                    intent.putExtra("showOperateBtn", true);
                    intent.putExtra(ExtraKeys.url, customNewsLinkMessage.getContentUrl());
                    intent.putExtra("oaTitle", customNewsLinkMessage.getTitle());
                    intent.putExtra("oaImageUrl", customNewsLinkMessage.getImageUrl());
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                    Log.e(ReferenceMessageProvider.class.getSimpleName(), e.toString());
                }
            }
        });

        holder.fileNameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClick(v, position, referenceMessage, data);
                return true;
            }
        });
    }

    /**
     * Resolves the name shown above the quoted content for the quoted user; returns null when
     * nothing is cached for that user.
     */
    private String getDisplayName(UIMessage msg, String senderUserId) {
        // The check is on the bound message's own sender, so a message with no sender id gets no
        // name even when the quoted user id is set.
        if (msg.getSenderUserId() == null)
            return null;

        // In groups a cached group-member entry takes precedence; without it the code falls
        // through to the ordinary user name.
        if (msg.getConversationType().equals(Conversation.ConversationType.GROUP)) {
            GroupUserInfo groupUserInfo = RongUserInfoManager.getInstance().getGroupUserInfo(msg.getTargetId(), senderUserId);
            if (groupUserInfo != null) {
                // A non-empty staff alias wins over the group nickname; the nickname itself may be
                // null.
                StaffInfo staffInfo = StaffManager.getInstance().getStaffInfo(senderUserId);
                // 如果设置群昵称
                if (staffInfo != null && !TextUtils.isEmpty(staffInfo.getAlias()))
                    return staffInfo.getAlias();
                else
                    // 没有设置群昵称，走群名片流程
                    return groupUserInfo.getNickname();
            }
        }
        // Ordinary user info serves private chats and group members with no cached group entry.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(senderUserId);
        if (userInfo != null) {
            return userInfo.getName();
        }
        return null;
    }

    /**
     * Installs the link handler for the newly sent text; it follows the same listener order as the
     * quoted-text handler but falls back to an implicit web-view action.
     */
    private void setMovementMethod(final View v, final UIMessage data, TextView textView) {
        textView.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {
            @Override
            public boolean onLinkClick(String link) {

                boolean isMessageLink = false;
                boolean isDealt = false;
                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                RongIM.ConversationClickListener clickListener = RongContext.getInstance().getConversationClickListener();
                if (listener != null) {
                    isMessageLink = listener.onMessageLinkClick(v.getContext(), link);
                } else if (clickListener != null) {
                    isMessageLink = clickListener.onMessageLinkClick(v.getContext(), link, data.getMessage());
                }

                if (((listener != null || clickListener != null) && isMessageLink)) {
                    isDealt = true;
                }

                if (!TextUtils.isEmpty(link) && !isDealt) {
                    String lowerCaseLink = link.toLowerCase();
                    if (lowerCaseLink.startsWith("http") || lowerCaseLink.startsWith("https")) {

                        // The action string is resolved only within this app's package and gets
                        // the link as its "url" extra.
                        Intent intent = new Intent("io.rong.imkit.intent.action.webview");
                        intent.setPackage(v.getContext().getPackageName());
                        intent.putExtra("url", link);
                        v.getContext().startActivity(intent);
                        isDealt = true;
                    }
                }

                return isDealt;
            }
        }));
    }

    /**
     * Receives the async spannable for quoted text and stores it on the UIMessage, so later
     * bindings reuse it.
     */
    private static class ReferenceSpannableCallback implements TextViewUtils.RegularCallBack {
        final TextView view;
        final UIMessage message;
        final ReferenceMessageProvider provider;

        ReferenceSpannableCallback(ReferenceMessageProvider provider, UIMessage message, TextView view) {
            this.provider = provider;
            this.message = message;
            this.view = view;
        }

        @Override
        public void finish(SpannableStringBuilder spannable) {
            message.setReferenceContentSpannable(spannable);
            // The view may have been recycled for another message by the time this runs, so the
            // text is posted only if its tag still holds this message's id.
            if (view.getTag().equals(message.getMessageId())) {
                view.post(new ReferenceSpannableUpdater(this));
            }
        }
    }

    /**
     * Runs on the view's UI thread through post and shows the cached quoted-text spannable.
     */
    private static class ReferenceSpannableUpdater implements Runnable {
        final ReferenceSpannableCallback callback;
        ReferenceSpannableUpdater(ReferenceSpannableCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.view.setText(callback.message.getReferenceContentSpannable());
        }
    }

    /**
     * Same as the reference callback but fills the new-text cache of the UIMessage.
     */
    private static class ContentSpannableCallback implements TextViewUtils.RegularCallBack {
        final TextView view;
        final UIMessage message;
        final ReferenceMessageProvider provider;

        ContentSpannableCallback(ReferenceMessageProvider provider, UIMessage message, TextView view) {
            this.provider = provider;
            this.message = message;
            this.view = view;
        }

        @Override
        public void finish(SpannableStringBuilder spannable) {
            message.setContentSpannable(spannable);
            if (view.getTag().equals(message.getMessageId())) {
                // Posting only when the tag matches keeps a late result from overwriting another
                // message's text.
                view.post(new ContentSpannableUpdater(this));
            }
        }
    }

    /**
     * After the new text is replaced, mentions are highlighted again, because setText dropped the
     * spans highlightMentions had set.
     */
    private static class ContentSpannableUpdater implements Runnable {
        final ContentSpannableCallback callback;
        ContentSpannableUpdater(ContentSpannableCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.view.setText(callback.message.getContentSpannable());
            // highlightMentions reads the message content rather than the spannable, so the
            // mention spans are rebuilt from the raw text.
            callback.provider.highlightMentions(callback.view, callback.message);
        }
    }


    /**
     * Shows text from a per-message cache; the first call starts the conversion and the callback
     * later refreshes the view if it still belongs to this message.
     */
    private void setTextContent(TextView view, UIMessage data, String text, boolean isNew) {
        // The tag must be set before getSpannable is called, because the callbacks compare against
        // it.
        view.setTag(data.getMessageId());
        if (isNew) {
            // isNew true uses the content cache for the newly sent text; the cache is filled once,
            // so later bindings skip the conversion.
            if (data.getContentSpannable() == null)
                data.setContentSpannable(TextViewUtils.getSpannable(text,
                        new ContentSpannableCallback(this, data, view)));
            view.setText(data.getContentSpannable());
        } else {
            // Quoted text has a separate cache because one UIMessage shows both texts at once.
            if (data.getReferenceContentSpannable() == null)
                data.setReferenceContentSpannable(TextViewUtils.getSpannable(text,
                        new ReferenceSpannableCallback(this, data, view)));
            view.setText(data.getReferenceContentSpannable());
        }
    }


    /**
     * (文本消息)为消息中艾特的内容填充样式。包括全体用户和指定用户
     *
     * @param textView       文本框
     * @param uiMessage      消息数据
     */
    private void highlightMentions(final TextView textView, final UIMessage uiMessage) {
        // Only ReferenceMessage content carries the new text and mention info read here.
        if (uiMessage == null || uiMessage.getContent() == null || !(uiMessage.getContent() instanceof ReferenceMessage))
            return;
        ReferenceMessage messageContent = (ReferenceMessage) uiMessage.getContent();
        String text = messageContent.getEditSendText();
        MentionedInfo mentionedInfo = messageContent.getMentionedInfo();
        // Without an '@' in the text or without a mention type there is nothing to highlight and
        // the view keeps its current text.
        if (!text.contains(mentionSymbol) || mentionedInfo == null || mentionedInfo.getType() == null)
            return;
        SpannableString ss = new SpannableString(text);
        String extra = messageContent.getExtra();
        // 没有 extra 字段时按老版本消息处理
        boolean isOldVersion = extra == null || extra.isEmpty();
        // The shared list is reset so ids from the previously bound message are never highlighted
        // here.
        if (mentionedUserIds == null)
            mentionedUserIds = new ArrayList<>();
        else
            mentionedUserIds.clear();
        // 新版本
        if (extra != null && !extra.isEmpty() && mentionedInfo.getType() == MentionedInfo.MentionedType.ALL) {
            // With a non-empty extra and type ALL, the user ids come from the extra JSON and
            // all-member tokens are highlighted; with an extra and type PART, no ids are
            // collected.
            List<String> userIds = MentionedInfoBean.userIdsOf(extra);
            if (userIds != null) mentionedUserIds.addAll(userIds);
            //高亮处理 @所有人
            highlightAllMentions(textView, ss, text);
        }
        // 兼容老版本
        else if (isOldVersion && mentionedInfo.getType() == MentionedInfo.MentionedType.ALL) {
            // With no extra, ALL and PART both take ids from the mention list; only ALL also
            // highlights the all-member tokens.
            if (mentionedInfo.getMentionedUserIdList() != null) {
                mentionedUserIds.addAll(mentionedInfo.getMentionedUserIdList());
            }
            //高亮处理 @所有人
            highlightAllMentions(textView, ss, text);
        } else if (isOldVersion && mentionedInfo.getType() == MentionedInfo.MentionedType.PART) {
            if (mentionedInfo.getMentionedUserIdList() != null)
                mentionedUserIds.addAll(mentionedInfo.getMentionedUserIdList());
        }

        // 用户个人
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            // Every id is looked up by name, and its spans are added to the same SpannableString,
            // so the view ends up with all highlights together.
            for (String userId : mentionedUserIds) {
                highlightMemberMention(textView, ss, text, uiMessage.getTargetId(), userId);
            }
        }
    }

    /**
     * 获取String在某个String中所有的索引
     */
    private List<Integer> indexesOf(String parent, String key) {
        // Returns the start of each non-overlapping match of key by cutting the string after every
        // match and adding back the length cut so far.
        int step = key.length();
        List<Integer> indexes = new ArrayList<>();
        int all = parent.length();
        // Example: parent "a@b@c" (5 chars), key "@": the first match is at 1, parent becomes
        // "b@c", and the next match at 1 maps to 5 - 3 + 1 = 3.
        while (parent.indexOf(key) != -1) {
            int index = parent.indexOf(key);
            if (indexes.isEmpty()) {
                indexes.add(index);
            } else {
                // all - parent.length() is the number of characters already cut off the front,
                // which turns a local index into one in the original text.
                indexes.add(all - parent.length() + index);
            }
            // Restarting after the whole key keeps matches from overlapping.
            parent = parent.substring(index + step);
        }
        return indexes;
    }

    /**
     * 高亮处理  @所有人，可能有多个 所以使用遍历
     */
    private void highlightAllMentions(TextView textView, SpannableString spannedString, String text) {
        // 判断是否存在@所有人
        if (text.contains("@所有人")) {
            // Highlights the all-member token in Chinese if present, otherwise "@ALL"; both are
            // four characters long, which is why each span ends at start + 4.
            List<Integer> indexes = indexesOf(text, "@所有人");
            for (int i = 0; i < indexes.size(); i++) {
                // The stored indexes are already match positions, so this indexOf returns the same
                // index.
                int startAll = text.indexOf("@所有人", indexes.get(i));
                // INCLUSIVE_EXCLUSIVE lets text inserted right at the start of the token take the
                // colour, but not text inserted after it.
                spannedString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MultiDexApp.getContext(), R.color.color_008AF3)), startAll, startAll + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else if (text.contains("@ALL")) {
            List<Integer> indexes = indexesOf(text, "@ALL");
            for (int i = 0; i < indexes.size(); i++) {
                int startAll = text.indexOf("@ALL", indexes.get(i));
                spannedString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MultiDexApp.getContext(), R.color.color_008AF3)), startAll, startAll + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        // The view is given the spannable even when no token was found, replacing what was shown
        // before.
        textView.setText(spannedString);
    }

    /**
     * 单人@高亮处理
     */
    private void highlightMemberMention(TextView textView, SpannableString spannedString, String text, String groupId, String memberId) {
        // The conversation's target id is used as the group id for the member lookup.
        GroupMemberInfo memberInfo = GroupTask.getInstance().getGroupMemberFromDb(groupId, memberId);
        String name = memberInfo.getName();
        if (text.contains("@" + name)) {
            // Scanning stops at the first '@' whose "@name" window would run past the end of the
            // text, since later '@'s could not fit either. Example: in "hi @Tom" (7 chars), the '@'
            // at 3 gives 3 + 1 + 3 = 7, which still fits.
            for (int i = 0; i < text.length() - 1; i++) {
                // Each '@' is tested as the start of "@" + name, so repeated mentions of the same
                // member are all highlighted.
                String str = String.valueOf(text.charAt(i));
                if (str.equals("@")) {
                    if (i + 1 + name.length() > text.length()) {
                        break;
                    }
                    //找到@的位置，判断从i到i+1+name.length()的子字符串
                    String candidate = text.substring(i, i + 1 + name.length());
                    if (candidate.equals("@" + name)) {
                        // Example: the '@' at 3 in "hi @Tom" gets spans over 3..7, covering "@Tom"
                        // but not any text after it.
                        spannedString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MultiDexApp.getContext(), R.color.color_008AF3)), i, i + name.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        // A UserLinkSpan carrying the member id is added over the same range as
                        // the colour span.
                        UserLinkSpan userLinkSpan = new UserLinkSpan(memberInfo.getMemberId());
                        spannedString.setSpan(userLinkSpan, i, i + name.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        // The spannable is set even without a match, so the view always shows the accumulated
        // spans after each member.
        textView.setText(spannedString);
    }

}
