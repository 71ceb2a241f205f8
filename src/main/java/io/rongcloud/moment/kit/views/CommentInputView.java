/*
 * Builds a comment input bar with a thin top spacer, an edit text, an emoji toggle that switches
 * between the soft keyboard and an EmojiKeyboard panel, and a send button. Text edits pass through
 * an internal watcher, which forwards them to any external watcher, shows the send button only for
 * non-blank text and re-renders inserted emoji as spans. The keyboard and the emoji panel are
 * shown alternately, using delayed posts so the panel appears after the keyboard starts hiding and
 * the expand listener is told afterwards. emojiShown and the container's visibility together
 * record which input is active.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import io.rongcloud.moment.R;
import io.rongcloud.moment.common.util.EmojiManager;

public class CommentInputView extends LinearLayout {
    private OnSendBtnClickedListener sendBtnListener;
    private OnExpandListener expandListener;
    private EditText editText;
    private ImageView emoticonToggle;
    private ViewGroup emojiContainer;
    private View emojiView;
    /**
     * Bit flags for setVisibilityFlags that can be combined, e.g. 3 hides both the send button and
     * the edit text.
     */
    public static final int FLAG_HIDE_SEND = 1;
    public static final int FLAG_HIDE_EDIT_TEXT = 2;
    /**
     * Current flags; the text watcher reads FLAG_HIDE_SEND so that typing does not bring back a
     * hidden send button.
     */
    private int visibilityFlags = 0;
    private TextView sendToggle;
    private TextWatcher externalTextWatcher;
    private EmojiKeyboard emojiPanel;
    /**
     * True while the emoji panel is meant to be shown; set when the toggle opens the panel and
     * cleared by resetEmojiPanel.
     */
    private boolean emojiShown;

    public CommentInputView(Context context) {
        this(context, null);
    }

    public CommentInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(getContext().getResources().getColor(R.color.rcm_color_comment_input_view));
        // A spacer one dimension-step high is placed at index 0 before inflating, so it stays
        // above the inflated row; addViewInLayout adds it without requesting a layout pass.
        View v = new View(context);
        LayoutParams params = generateDefaultLayoutParams();
        //顶部间隔
        params.height = (int) context.getResources().getDimension(R.dimen.moment_dimens_size_1);//px
        params.width = LayoutParams.MATCH_PARENT;
        addViewInLayout(v, 0, params);

        LayoutInflater.from(getContext()).inflate(R.layout.rcm_layout_comment_input, this, true);
        // The layout's edit text must be a CommentInputEditText for this cast and for getEditText.
        editText = (CommentInputEditText) findViewById(R.id.rcm_edit_text);//text editable
        emoticonToggle = (ImageView) findViewById(R.id.rcm_emoticon_toggle);//emoji toggle button
        sendToggle = (TextView) findViewById(R.id.rcm_send_toggle);//send button
        emojiContainer = (LinearLayout) findViewById(R.id.rcm_emoticon_container);
        findViewById(R.id.rcm_send_toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The emoji panel closes first, then the full text goes to the listener; the field
                // is not cleared here.
                resetEmojiPanel();
                if (sendBtnListener != null) {
                    sendBtnListener.onSendBtnClicked(getInputText());
                }
            }
        });

        emoticonToggle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // GONE means keyboard mode is active, so this branch opens the emoji panel.
                if (emojiContainer.getVisibility() == GONE) {
                    // The keyboard is hidden at once and the container is made visible 200 ms
                    // later, so the panel appears after the keyboard starts closing; the expand
                    // listener receives false at 400 ms.
                    hideKeyboard();
                    emojiShown = true;
                    emojiView = emojiPanel.getTabView();
                    // The container is emptied before the panel view is added, so repeated toggles
                    // do not stack copies.
                    emojiContainer.removeAllViews();
                    emojiContainer.addView(emojiView);
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emojiContainer.setVisibility(VISIBLE);
                        }
                    }, 200);
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (expandListener != null) {
                                expandListener.onExpandChanged(false);
                            }
                        }
                    }, 400);
                    //change drawable
                    emoticonToggle.setImageResource(R.drawable.rc_moment_keyboard_selector);
                } else {
                    // Switching back requests the keyboard, hides the panel and restores the emoji
                    // icon.
                    emojiShown = false;
                    showKeyboard();
                    resetEmojiPanel();
                }
            }
        });


        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the field reports expand after 200 ms and closes the emoji panel at
                // once.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (expandListener != null) {
                            expandListener.onExpandChanged(true);
                        }
                    }

                }, 200);

                resetEmojiPanel();
            }
        });

        // The internal watcher is installed once here; external watchers are relayed through it
        // via setOnTextChangedListener instead of being added to the edit text.
        editText.addTextChangedListener(internalTextWatcher);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus acts like a tap, so focus from requestFocus or keyboard navigation
                // also expands; losing focus does nothing.
                if (hasFocus) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (expandListener != null) {
                                expandListener.onExpandChanged(true);
                            }
                        }
                    }, 200);
                    resetEmojiPanel();
                }
            }
        });

        emojiPanel = new EmojiKeyboard(getContext());
        // The panel starts hidden, so the first tap on the toggle opens it.
        emojiContainer.setVisibility(GONE);
        emojiPanel.setListener(new EmojiKeyboard.OnEmojiActionListener() {
            @Override
            public void onDeleteClick() {
                // Delete is simulated as a DEL key-down, so the field removes the character before
                // the cursor as a hardware backspace would.
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }

            @Override
            public void onEmojiClick(String emojiUnicode) {
                // The emoji is inserted at the selection start; a selected range is kept rather
                // than replaced.
                int index = editText.getSelectionStart();
                Editable editable = editText.getText();
                editable.insert(index, emojiUnicode);
            }
        });
    }

    private TextWatcher internalTextWatcher = new TextWatcher() {
        // Start and length of the latest change, recorded in onTextChanged for use in
        // afterTextChanged.
        private int lastStart, lastCount;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (externalTextWatcher != null) {
                externalTextWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (externalTextWatcher != null) {
                externalTextWatcher.onTextChanged(s, start, before, count);
            }
            lastStart = start;
            lastCount = count;
            // Whitespace-only text also hides the send button, e.g. three spaces.
            if (s == null || s.length() == 0 || TextUtils.isEmpty(s.toString().trim())) {
                sendToggle.setVisibility(GONE);
            } else {
                // The send button reappears only while FLAG_HIDE_SEND is clear.
                if ((visibilityFlags & FLAG_HIDE_SEND) != FLAG_HIDE_SEND) {
                    sendToggle.setVisibility(VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (externalTextWatcher != null) {
                externalTextWatcher.afterTextChanged(s);
            }
            // Only the newly inserted span is checked, e.g. start 5 with count 2 examines
            // characters 5 and 6.
            String text = s.subSequence(lastStart, lastStart + lastCount).toString();
            if (EmojiManager.containsEmoji(text)) {
                // The watcher detaches itself while the whole text is rewritten with emoji spans,
                // because otherwise setText would re-enter it; the external watcher is not told of
                // this rewrite. The cursor is then placed just after the insertion.
                editText.removeTextChangedListener(this);
                editText.setText(EmojiManager.replaceEmojis(s.toString()), TextView.BufferType.SPANNABLE);
                editText.setSelection(lastStart + lastCount);
                editText.addTextChangedListener(this);
            }
        }
    };

    /**
     * requestFocus also fires the focus listener when the field was unfocused, which triggers its
     * delayed expand callback.
     */
    private void showKeyboard() {
        editText.requestFocus();
        InputMethodManager keyboard = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(editText, 0);
        emoticonToggle.setSelected(false);
    }


    /**
     * Returns to keyboard mode visually by hiding the panel and restoring the emoji icon; it does
     * not show the keyboard.
     */
    public void resetEmojiPanel() {
        emojiShown = false;
        emojiContainer.setVisibility(GONE);
        emoticonToggle.setImageResource(R.drawable.rc_moment_emoji_selector);
    }

    public boolean isEmojiShown() {
        return emojiShown;
    }

    public void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        // Clearing focus after hiding the keyboard makes the next tap or requestFocus a fresh
        // focus gain.
        editText.clearFocus();
    }

    /**
     * Hides the panel only, leaving emojiShown and the toggle icon unchanged.
     */
    public void hideEmojiContainer() {
        emojiContainer.setVisibility(GONE);
    }



    public interface OnExpandListener {
        /**
         * Called when the input area changes its expanded state.
         *
         * @param expand true when the edit text is clicked or focused, false when the emoji panel opens
         */
        void onExpandChanged(boolean expand);
    }

    public interface OnSendBtnClickedListener {
        /**
         * Called when the send button is clicked.
         *
         * @param text current input text
         */
        void onSendBtnClicked(String text);
    }

    private String getInputText() {
        if (editText == null) {
            throw new NullPointerException("mEditText has not been initialized.");
        }
        return editText.getText().toString();
    }

    /**
     * @return visibility of the emoji container
     */
    public int getEmojiViewVisibility() {
        return emojiContainer.getVisibility();
    }



    /**
     * @return the edit text of this input view
     */
    public CommentInputEditText getEditText() {
        return (CommentInputEditText) editText;
    }

    /**
     * Replaces the field used by getInputText, the emoji actions and the keyboard calls; the
     * listeners set in the constructor stay on the inflated field.
     */
    public void setExternalEditText(EditText editText) {
        this.editText = editText;
    }

    /**
     * Sets the send-button listener; this overloads View.setOnClickListener rather than overriding
     * it.
     */
    public void setOnClickListener(OnSendBtnClickedListener listener) {
        this.sendBtnListener = listener;
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.expandListener = listener;
    }

    public void setOnTextChangedListener(TextWatcher listener) {
        this.externalTextWatcher = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the whole bar also hides the emoji panel, while emojiShown keeps its value.
        if (visibility == GONE || visibility == INVISIBLE) {
            emojiContainer.setVisibility(GONE);
        }
    }

    public void setVisibilityFlags(int flags) {
        this.visibilityFlags = flags;
        // Clearing FLAG_HIDE_EDIT_TEXT later does not show the edit text again; the send button
        // returns only through the text watcher.
        if ((flags & FLAG_HIDE_EDIT_TEXT) == FLAG_HIDE_EDIT_TEXT) {
            editText.setVisibility(GONE);
        }
        if ((visibilityFlags & FLAG_HIDE_SEND) == FLAG_HIDE_SEND) {
            sendToggle.setVisibility(GONE);
        }
    }

}
