// Stand-in for the IM UI kit's RongExtension: the chat input bar, built in code - voice/text toggle, text
// field, emoticon and "+" toggles, send button, and the boards of emoticon tabs and plugins from the
// registered extension modules. The emoticon board shows one tab at a time above a strip of the tabs' icons
// and a "+" entry to the sticker manager (EmotionManageActivity); it is rebuilt when sticker packages are
// added, deleted or updated. Plugin results and permission answers are routed back to the plugin.
package io.rong.imkit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.activity.EmotionManageActivity;
import io.rong.imkit.emoticon.AndroidEmojiTab;
import io.rong.imkit.emoticon.IEmojiItemClickListener;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.model.Event;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.IPluginRequestPermissionResultCallback;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.model.Conversation;

public class RongExtension extends LinearLayout {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private Fragment fragment;
    private IExtensionClickListener listener;
    private final ImageView voiceToggle;
    private final LinearLayout containerLayout;
    private final LinearLayout editTextLayout;
    private final EditText editText;
    private final Button audioInputToggle;
    private final ImageView emoticonToggle;
    private final ImageView pluginToggle;
    private final Button sendToggle;
    private final LinearLayout emoticonBoard;
    private final GridLayout pluginBoard;
    private final List<IPluginModule> plugins = new ArrayList<>();
    private final List<IEmoticonTab> emoticonTabs = new ArrayList<>();
    private boolean emoticonTabBarEnable = true;
    private boolean fireStatus;
    private boolean moreActionShown;

    // The sticker manager's events: the board is built again with the user's packages.
    private final Object stickerEvents = new Object() {
        public void onEventMainThread(Event.EmotionAddedEvent event) { reloadEmoticons(); }
        public void onEventMainThread(Event.EmotionDeletedEvent event) { reloadEmoticons(); }
        public void onEventMainThread(Event.EmotionUpdateEvent event) { reloadEmoticons(); }
    };

    private final IRongExtensionState state = new IRongExtensionState() {
        public void onClick(RongExtension extension, View v) {
            boolean toVoice = editTextLayout.getVisibility() == VISIBLE;
            editTextLayout.setVisibility(toVoice ? GONE : VISIBLE);
            audioInputToggle.setVisibility(toVoice ? VISIBLE : GONE);
            hideBoards();
            if (listener != null) listener.onSwitchToggleClick(v, containerLayout);
        }
    };

    public RongExtension(Context context) { this(context, null); }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int dp = (int) context.getResources().getDisplayMetrics().density;
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(4 * dp, 4 * dp, 4 * dp, 4 * dp);
        voiceToggle = new ImageView(context);
        voiceToggle.setImageResource(android.R.drawable.ic_btn_speak_now);
        withId(voiceToggle, "rc_voice_toggle");
        bar.addView(voiceToggle, new LayoutParams(32 * dp, 32 * dp));
        containerLayout = new LinearLayout(context);
        withId(containerLayout, "rc_container_layout");
        editTextLayout = new LinearLayout(context);
        editText = new EditText(context);
        withId(editText, "rc_edit_text");
        editTextLayout.addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        containerLayout.addView(editTextLayout, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        audioInputToggle = new Button(context);
        audioInputToggle.setText(io.rong.imkit.R.string.rc_audio_input_hold_to_talk);
        audioInputToggle.setVisibility(GONE);
        withId(audioInputToggle, "rc_audio_input_toggle");
        containerLayout.addView(audioInputToggle, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(containerLayout, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        emoticonToggle = new ImageView(context);
        emoticonToggle.setImageResource(android.R.drawable.btn_star);
        withId(emoticonToggle, "rc_emoticon_toggle");
        bar.addView(emoticonToggle, new LayoutParams(32 * dp, 32 * dp));
        pluginToggle = new ImageView(context);
        pluginToggle.setImageResource(android.R.drawable.ic_input_add);
        withId(pluginToggle, "rc_plugin_toggle");
        bar.addView(pluginToggle, new LayoutParams(32 * dp, 32 * dp));
        sendToggle = new Button(context);
        sendToggle.setText(io.rong.imkit.R.string.rce_send);
        sendToggle.setVisibility(GONE);
        withId(sendToggle, "rc_send_toggle");
        bar.addView(sendToggle);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emoticonBoard = new LinearLayout(context);
        emoticonBoard.setOrientation(VERTICAL);
        emoticonBoard.setVisibility(GONE);
        addView(emoticonBoard);
        pluginBoard = new GridLayout(context);
        pluginBoard.setColumnCount(4);
        pluginBoard.setVisibility(GONE);
        addView(pluginBoard);

        voiceToggle.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { state.onClick(RongExtension.this, v); }
        });
        sendToggle.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (listener != null) listener.onSendToggleClick(v, text);
                editText.setText("");
            }
        });
        pluginToggle.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                boolean show = pluginBoard.getVisibility() != VISIBLE;
                hideBoards();
                if (show) { loadPlugins(); pluginBoard.setVisibility(VISIBLE); hideSoftInput(); }
                if (listener != null) listener.onPluginToggleClick(v, RongExtension.this);
            }
        });
        emoticonToggle.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                boolean show = emoticonBoard.getVisibility() != VISIBLE;
                hideBoards();
                if (show) { loadEmoticons(); emoticonBoard.setVisibility(VISIBLE); hideSoftInput(); }
                if (listener != null) listener.onEmoticonToggleClick(v, RongExtension.this);
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { hideBoards(); if (listener != null) listener.onEditTextClick(editText); }
        });
        editText.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) { return listener != null && listener.onKey(v, keyCode, event); }
        });
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (listener != null) listener.beforeTextChanged(s, start, count, after);
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendToggle.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
                pluginToggle.setVisibility(TextUtils.isEmpty(s) ? VISIBLE : GONE);
                if (listener != null) listener.onTextChanged(s, start, before, count);
            }
            public void afterTextChanged(Editable s) { if (listener != null) listener.afterTextChanged(s); }
        });
    }

    private void withId(View v, String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        if (id != 0) v.setId(id);
    }

    /** Binds the bar to a conversation; plugins and emoticon tabs come from the registered modules. */
    public void setConversation(Conversation.ConversationType type, String targetId) {
        this.conversationType = type;
        this.targetId = targetId;
        io.rong.imkit.mention.RongMentionManager.getInstance().attach(type, targetId, editText);
        for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) m.onAttachedToExtension(this);
    }

    public void setFragment(Fragment fragment) { this.fragment = fragment; }

    public Fragment getFragment() { return fragment; }

    public Conversation.ConversationType getConversationType() { return conversationType; }

    public String getTargetId() { return targetId; }

    public void setExtensionClickListener(IExtensionClickListener listener) { this.listener = listener; }

    public EditText getInputEditText() { return editText; }

    private View getEditTextLayout() { return editTextLayout; }

    public IRongExtensionState getRongExtensionState() { return state; }

    public void setEmoticonTabBarEnable(boolean enable) { emoticonTabBarEnable = enable; }

    public boolean isFireStatus() { return fireStatus; }

    public void setFireStatus(boolean fire) {
        fireStatus = fire;
        editText.setHint(fire ? getContext().getString(io.rong.imkit.R.string.la_burn) : null);
    }

    public boolean isMoreActionShown() { return moreActionShown; }

    public void setMoreActionShown(boolean shown) {
        moreActionShown = shown;
        setVisibility(shown ? GONE : VISIBLE);
    }

    public void addEmoticonTab(int index, IEmoticonTab tab, String tag) {
        emoticonTabs.add(Math.max(0, Math.min(index, emoticonTabs.size())), tab);
        emoticonBoard.removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        io.rong.eventbus.EventBus.getDefault().register(stickerEvents);
    }

    @Override
    protected void onDetachedFromWindow() {
        io.rong.eventbus.EventBus.getDefault().unregister(stickerEvents);
        super.onDetachedFromWindow();
    }

    private void reloadEmoticons() {
        emoticonBoard.removeAllViews();
        if (emoticonBoard.getVisibility() == VISIBLE) loadEmoticons();
    }

    private void loadEmoticons() {
        if (emoticonBoard.getChildCount() > 0) return;
        List<IEmoticonTab> tabs = new ArrayList<>(emoticonTabs);
        if (tabs.isEmpty()) {
            for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) {
                List<IEmoticonTab> t = m.getEmoticonTabs();
                if (t != null) tabs.addAll(t);
            }
        }
        if (tabs.isEmpty()) tabs.add(new AndroidEmojiTab());
        final FrameLayout pager = new FrameLayout(getContext());
        emoticonBoard.addView(pager);
        final LinearLayout tabBar = new LinearLayout(getContext());
        int dp = (int) getResources().getDisplayMetrics().density;
        for (int i = 0; i < tabs.size(); i++) {
            final IEmoticonTab tab = tabs.get(i);
            final int position = i;
            if (tab instanceof AndroidEmojiTab) ((AndroidEmojiTab) tab).setOnItemClickListener(new IEmojiItemClickListener() {
                public void onEmojiClick(String emoji) { editText.getText().insert(Math.max(0, editText.getSelectionStart()), emoji); }
                public void onDeleteClick() { editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)); }
            });
            if (!emoticonTabBarEnable) {
                pager.addView(tab.obtainTabPager(getContext()));
                return;
            }
            // The emoji tab has no picture of its own: its icon is an emoji.
            Drawable drawable = tab.obtainTabDrawable(getContext());
            View icon;
            if (drawable != null) {
                icon = new ImageView(getContext());
                ((ImageView) icon).setImageDrawable(drawable);
                icon.setPadding(8 * dp, 6 * dp, 8 * dp, 6 * dp);
            } else {
                icon = new TextView(getContext());
                ((TextView) icon).setText(new String(Character.toChars(0x1F600)));
                ((TextView) icon).setTextSize(22);
                ((TextView) icon).setGravity(Gravity.CENTER);
            }
            icon.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    for (int j = 0; j < tabBar.getChildCount(); j++) tabBar.getChildAt(j).setBackgroundColor(tabBar.getChildAt(j) == v ? 0xFFE0E0E0 : 0);
                    pager.removeAllViews();
                    pager.addView(tab.obtainTabPager(getContext()));
                    tab.onTableSelected(position);
                }
            });
            tabBar.addView(icon, new LayoutParams(48 * dp, 40 * dp));
        }
        TextView manage = new TextView(getContext());
        manage.setText("+");
        manage.setTextSize(24);
        manage.setGravity(Gravity.CENTER);
        manage.setContentDescription(getContext().getString(io.rong.imkit.R.string.rc_ac_emotion_manage));
        manage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { getContext().startActivity(new Intent(getContext(), EmotionManageActivity.class)); }
        });
        tabBar.addView(manage, new LayoutParams(48 * dp, 40 * dp));
        emoticonBoard.addView(tabBar);
        tabBar.getChildAt(0).performClick();
    }

    private void loadPlugins() {
        plugins.clear();
        for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) {
            IExtensionModule module = m;
            IExtensionProxy proxy = RongExtensionManager.getExtensionProxy();
            if (proxy != null) module = proxy.onPreLoadEmoticons(conversationType, targetId, m);
            if (module == null) continue;
            List<IPluginModule> p = module.getPluginModules(conversationType);
            if (p != null) plugins.addAll(p);
        }
        IExtensionProxy proxy = RongExtensionManager.getExtensionProxy();
        if (proxy != null) proxy.onPreLoadPlugins(conversationType, targetId, plugins);
        pluginBoard.removeAllViews();
        int dp = (int) getResources().getDisplayMetrics().density;
        for (int i = 0; i < plugins.size(); i++) {
            final IPluginModule plugin = plugins.get(i);
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(plugin.obtainTitle(getContext()));
            item.setGravity(Gravity.CENTER);
            item.setCompoundDrawablesWithIntrinsicBounds(null, plugin.obtainDrawable(getContext()), null, null);
            item.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);
            item.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) listener.onPluginClicked(plugin, position);
                    plugin.onClick(fragment, RongExtension.this);
                }
            });
            pluginBoard.addView(item);
        }
    }

    public List<IPluginModule> getPluginModules() { return plugins; }

    private void hideBoards() {
        boolean wasOpen = pluginBoard.getVisibility() == VISIBLE || emoticonBoard.getVisibility() == VISIBLE;
        pluginBoard.setVisibility(GONE);
        emoticonBoard.setVisibility(GONE);
        if (wasOpen && listener != null) listener.onExtensionCollapsed();
    }

    public void collapseExtension() {
        hideBoards();
        hideSoftInput();
    }

    public void showSoftInput() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, 0);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    // ---- plugin results: request codes carry the plugin's index (+1) above the low byte ----

    private int codeFor(IPluginModule plugin, int requestCode) {
        int index = plugins.indexOf(plugin);
        if (index < 0) { plugins.add(plugin); index = plugins.size() - 1; }
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    /**
     * Unlike the kit's own RongExtension, which throws IllegalArgumentException for a request code
     * too large for the low byte, this stub keeps only the low eight bits without a check, and it
     * starts nothing when no fragment is set; the permission request below does the same.
     */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        if (fragment != null) fragment.startActivityForResult(intent, codeFor(plugin, requestCode));
    }

    public void requestPermissionForPluginResult(String[] permissions, int requestCode, IPluginModule plugin) {
        if (fragment != null) fragment.requestPermissions(permissions, codeFor(plugin, requestCode));
    }

    /** Passes an activity result to the plugin that asked for it; false when it was not a plugin's. */
    public boolean onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index < 0 || index >= plugins.size()) return false;
        plugins.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        return true;
    }

    public boolean onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        int index = (requestCode >> 8) - 1;
        if (index < 0 || index >= plugins.size()) return false;
        IPluginModule plugin = plugins.get(index);
        if (plugin instanceof IPluginRequestPermissionResultCallback) {
            return ((IPluginRequestPermissionResultCallback) plugin).onRequestPermissionResult(fragment, this, requestCode & 0xff, permissions, grantResults);
        }
        return false;
    }

    public void showRequestPermissionFailedAlter(String content) {
        PermissionCheckUtil.showRequestPermissionFailedAlter(getContext(), content);
    }
}
