/*
 * Binds a list of IM conversations into rows for the share screen. Each row shows the title with
 * an optional highlighted keyword and an avatar. Private chats other than the file transfer robot
 * also get a department and duty line, fetched asynchronously from StaffManager. Callers replace
 * the whole list with setConversations, patch titles and portraits of matching entries in place
 * with updateConversation, and set the keyword before a refresh so the next bind uses it; row
 * clicks and long clicks go by adapter position to an optional ItemClickListener.
 */
package com.mivinia.shougangtong.kit.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.SimpleResultCallback;
import com.mivinia.shougangtong.lib.StaffManager;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.StyledTextView;
import io.rong.imlib.model.Conversation;

import java.util.List;

class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder>{
    private static final String TAG = "ShareListFragment";
    /**
     * Held by reference, as passed in; updateConversation mutates its elements directly.
     */
    private List<Conversation> conversations;
    private Context context;
    private ItemClickListener itemListener;
    /**
     * Search text to highlight; setKeyword only stores it, so rows change on their next bind.
     */
    private String keyword;

    ConversationAdapter(List<Conversation> conversations, Context context) {
        this.conversations = conversations;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    @Override
    public void onBindViewHolder(final ConversationViewHolder holder, int position) {
        final Conversation conversation = conversations.get(position);
        holder.boundConversation = conversation;
        String title = conversation.getConversationTitle();
        if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(keyword)){
            // Case-insensitive match of the first occurrence: title "Team Alpha" with keyword
            // "alpha" gives start 5 and end 10. When the keyword is absent, start is -1 and end is
            // the keyword length minus one.
            int start = title.toLowerCase().indexOf(keyword.toLowerCase());
            int end = start + keyword.length();
            holder.nameView.setTextAndStyle(title, start, end);
        }else {
            holder.nameView.setTextAndStyle(title,0,0);
        }
        // Staff details are looked up only for private chats whose target is not the file transfer
        // robot; other conversations use their own portrait and hide the department line.
        if (conversation.getConversationType().equals(Conversation.ConversationType.PRIVATE) && !conversation.getTargetId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
            holder.departmentView.setVisibility(View.VISIBLE);
            // Clears text left from a recycled row while the staff lookup is pending.
            holder.departmentView.setText("");
            StaffManager.getInstance().getStaffWithDepartment(conversation.getTargetId(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo data) {
                    // The holder may have been rebound to another conversation before the lookup
                    // returned; the identity check drops that stale result so it is not written
                    // into the wrong row.
                    if (holder.boundConversation != conversation) {
                        return;
                    }
                    // Department name and duty are joined with no separator, skipping whichever is
                    // empty.
                    String deptnameAndDuty = "";
                    if (!TextUtils.isEmpty(data.getDepartmentName())) {
                        deptnameAndDuty += data.getDepartmentName();
                    }
                    if (!TextUtils.isEmpty(data.getDuty())) {
                        deptnameAndDuty += data.getDuty();
                    }
                    holder.departmentView.setText(deptnameAndDuty);
                    if (TextUtils.isEmpty(data.getPortraitUrl())) {
                        holder.avatarView.setAvatar(data.getUserId(), data.getName(), R.drawable.rce_default_portrait);
                    } else {
                        holder.avatarView.setAvatar(data.getPortraitUrl(), data.getName(), data.getUserId(), R.drawable.rce_default_portrait);
                    }
                }
            });
        } else {
            holder.avatarView.setAvatar(conversation.getPortraitUrl());
            holder.departmentView.setVisibility(View.GONE);
        }
        // Listeners are attached only if one was set before this bind; a listener set later takes
        // effect on the next bind.
        if(itemListener != null){
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a moved row reports where it is now;
                    // it can be NO_POSITION while the row is being removed.
                    itemListener.onItemClick(v,holder.getAdapterPosition());
                }
            });
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemListener.onItemLongClick(v, holder.getAdapterPosition());
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversationViewHolder(LayoutInflater
                .from(context).inflate(R.layout.rce_item_conversation_ex, parent, false));
    }

    void setItemListener(ItemClickListener itemListener){
        this.itemListener = itemListener;
    }

    void setConversations(List<Conversation> conversations){
        this.conversations = conversations;
        this.notifyDataSetChanged();
    }

    /**
     * Matches on conversation type and target id and updates every matching entry in place,
     * notifying only the changed rows, so duplicates are all refreshed.
     */
    void updateConversation(Conversation conversation){
        for(int i=0; i<conversations.size(); i++){
            if(conversation.getConversationType() == conversations.get(i).getConversationType() &&
                    conversation.getTargetId().equals(conversations.get(i).getTargetId())){
                conversations.get(i).setConversationTitle(conversation.getConversationTitle());
                conversations.get(i).setPortraitUrl(conversation.getPortraitUrl());
                notifyItemChanged(i);
            }
        }
    }

    void setKeyword(String keyword){
        this.keyword = keyword;
    }


    public interface ItemClickListener{
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
    }

    class ConversationViewHolder extends RecyclerView.ViewHolder {
        private StyledTextView nameView;
        private AsyncImageView avatarView;
        private TextView departmentView;
        private RelativeLayout itemLayout;
        /**
         * The conversation most recently bound to this holder, which the staff callback uses to
         * detect a recycled row.
         */
        private Conversation boundConversation;

        ConversationViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.rce_conversation_ex_name);
            avatarView = itemView.findViewById(R.id.rce_conversation_ex_icon);
            itemLayout = itemView.findViewById(R.id.rce_conversation_ex_item);
            departmentView = itemView.findViewById(R.id.tv_share_dept_and_duty);
        }
    }
}
