/*
 * Builds its two children in code rather than inflating a layout: a single-line EditText that
 * takes the free width, and a close icon. Whether the clear button shows is worked out again by
 * updateClearButton on every focus change, every text change and every setClearButtonVisibility
 * call. Text watchers and the editor action listener go straight to the inner field.
 */
package cn.rongcloud.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Input field (id cwt_content) with a clear button that shows while the field has focus and
 * text; pressing it empties the field and tells the OnTextClearListeners. The hint and the input
 * type given in the layout go to the inner field.
 */
public class ClearWriteEditText extends LinearLayout {

    /**
     * Called after the clear button has emptied the field, with this whole widget as the view, not
     * the inner EditText.
     */
    public interface OnTextClearListener {
        void onTextClear(View view);
    }

    private final EditText content;
    private final ImageView clearButton;
    private final List<OnTextClearListener> clearListeners = new ArrayList<>();
    /**
     * The inner field's one OnFocusChangeListener slot is taken by this class. Outside focus
     * listeners are therefore kept here and called after the clear button is updated.
     */
    private final List<View.OnFocusChangeListener> focusListeners = new ArrayList<>();
    private boolean clearButtonEnabled = true;

    public ClearWriteEditText(Context context) {
        this(context, null);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        content = new EditText(context);
        // The id is looked up by name at runtime. If the app has no cwt_content id resource, a
        // generated id is used so that the field still has one.
        int contentId = getResources().getIdentifier("cwt_content", "id", context.getPackageName());
        content.setId(contentId != 0 ? contentId : View.generateViewId());
        content.setBackground(null);
        content.setSingleLine(true);
        // A width of 0 with weight 1 gives the field all the width left after the button.
        addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setVisibility(GONE);
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Only hint, inputType and maxLength are copied to the inner field; every other attribute
        // stays with the LinearLayout.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("hint".equals(name)) {
                    int res = attrs.getAttributeResourceValue(i, 0);
                    // A hint given as a resource reference is resolved to its text; a literal
                    // string is used as written.
                    content.setHint(res != 0 ? getResources().getText(res) : attrs.getAttributeValue(i));
                } else if ("inputType".equals(name)) {
                    // Falls back to TYPE_CLASS_TEXT when the value cannot be read as an int.
                    content.setInputType(attrs.getAttributeIntValue(i, InputType.TYPE_CLASS_TEXT));
                } else if ("maxLength".equals(name)) {
                    // Replaces any filters on the field with a single length limit. With no
                    // readable value, the limit is Integer.MAX_VALUE, which is no limit in
                    // practice.
                    content.setFilters(new android.text.InputFilter[]{
                            new android.text.InputFilter.LengthFilter(attrs.getAttributeIntValue(i, Integer.MAX_VALUE))});
                }
            }
        }

        clearButton.setOnClickListener(v -> {
            // Emptying the text fires afterTextChanged, which hides the button, before the clear
            // listeners run.
            content.setText("");
            for (OnTextClearListener listener : clearListeners) {
                listener.onTextClear(ClearWriteEditText.this);
            }
        });
        content.setOnFocusChangeListener((v, hasFocus) -> {
            // The button is updated before the outside listeners run, so they see it already shown
            // or hidden.
            updateClearButton();
            for (View.OnFocusChangeListener listener : focusListeners) {
                listener.onFocusChange(v, hasFocus);
            }
        });
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
    }

    private void updateClearButton() {
        // Example: enabled and focused with the text ab, the button shows. Losing focus, deleting
        // both characters, or calling setClearButtonVisibility(GONE) hides it.
        boolean show = clearButtonEnabled && content.hasFocus() && content.length() > 0;
        clearButton.setVisibility(show ? VISIBLE : GONE);
    }

    public EditText getCwtContent() {
        return content;
    }

    public String getText() {
        return content.getText().toString();
    }

    public void setText(String text) {
        content.setText(text);
    }

    public void setSelection(int index) {
        content.setSelection(index);
    }

    public void setInputType(int type) {
        content.setInputType(type);
    }

    /** Shows the input as dots (true) or as plain text (false), keeping the cursor at the end. */
    public void setPasswordType(boolean password) {
        // Both modes keep TYPE_CLASS_TEXT, and only the variation changes. The shown state uses
        // the visible-password variation rather than plain text.
        content.setInputType(InputType.TYPE_CLASS_TEXT
                | (password ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
        content.setSelection(content.length());
    }

    public void addTextChangedListener(TextWatcher watcher) {
        content.addTextChangedListener(watcher);
    }

    public void addOnFocusChangeListener(View.OnFocusChangeListener listener) {
        focusListeners.add(listener);
    }

    public void addTextClearListener(OnTextClearListener listener) {
        clearListeners.add(listener);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        content.setOnEditorActionListener(listener);
    }

    /** GONE keeps the clear button hidden for good; VISIBLE lets it show again when there is text. */
    public void setClearButtonVisibility(int visibility) {
        // Any value other than VISIBLE, including INVISIBLE, disables the button. The change takes
        // effect at once through updateClearButton.
        clearButtonEnabled = visibility == VISIBLE;
        updateClearButton();
    }
}
