// Stand-in for the IM UI kit's RongMentionManager: "@" mentions in the chat input bound by attach();
// typing "@" in a group asks the app's listener, mentionMember inserts "@name ", and onSendButtonClick
// gives the MentionedInfo of the mentions still in the text.
package io.rong.imkit.mention;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

public class RongMentionManager {
    private static final RongMentionManager INSTANCE = new RongMentionManager();
    private IMentionedInputListener mentionedInputListener;
    private RongIM.IGroupMembersProvider groupMembersProvider;
    private EditText editText;
    private Conversation.ConversationType type;
    private String targetId;
    private final Map<String, String> mentioned = new LinkedHashMap<>();
    private boolean inserting;

    private final TextWatcher watcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (inserting || count != 1 || s.charAt(start) != '@' || type != Conversation.ConversationType.GROUP) return;
            if (mentionedInputListener != null) {
                int at = start;
                if (mentionedInputListener.onMentionedInput(type, targetId)) editText.getText().delete(at, at + 1);
            }
        }

        public void afterTextChanged(Editable s) { }
    };

    public static RongMentionManager getInstance() { return INSTANCE; }

    public void setMentionedInputListener(IMentionedInputListener listener) { this.mentionedInputListener = listener; }

    public void setGroupMembersProvider(RongIM.IGroupMembersProvider provider) { this.groupMembersProvider = provider; }

    public RongIM.IGroupMembersProvider getGroupMembersProvider() { return groupMembersProvider; }

    /** Binds the manager to the input of a conversation. */
    public void attach(Conversation.ConversationType type, String targetId, EditText editText) {
        if (this.editText != null) this.editText.removeTextChangedListener(watcher);
        this.type = type;
        this.targetId = targetId;
        this.editText = editText;
        mentioned.clear();
        editText.addTextChangedListener(watcher);
    }

    public void mentionMember(UserInfo userInfo) {
        if (editText == null || userInfo == null) return;
        String text = "@" + (userInfo.getName() == null ? userInfo.getUserId() : userInfo.getName()) + " ";
        mentioned.put(userInfo.getUserId(), text.trim());
        inserting = true;
        int pos = Math.max(0, editText.getSelectionStart());
        editText.getText().insert(pos, text);
        inserting = false;
    }

    public void mentionMember(Conversation.ConversationType type, String targetId, String userId) {
        if (type != this.type || targetId == null || !targetId.equals(this.targetId)) return;
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(userId);
        mentionMember(info != null ? info : new UserInfo(userId, userId, null));
    }

    /** The mentions whose "@name" is still in the text, or null; the record is cleared. */
    public MentionedInfo onSendButtonClick() {
        if (editText == null || mentioned.isEmpty()) return null;
        String text = editText.getText().toString();
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> e : mentioned.entrySet()) if (text.contains(e.getValue())) ids.add(e.getKey());
        mentioned.clear();
        if (ids.isEmpty()) return null;
        return new MentionedInfo(MentionedInfo.MentionedType.PART, ids, null);
    }
}
