/*
 * Wraps a FeedContentTextView in a vertical layout, together with a trigger that expands or
 * collapses long text. The text view reports its line count back through onTextLineChanged, which
 * shows the trigger and the divider only when the text exceeds the collapsed limit. Tapping the
 * trigger flips the expanded flag, switches max lines between the collapsed limit and unlimited,
 * swaps the trigger label and notifies the listener. setExpand changes only the flag, not the
 * displayed lines.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import io.rongcloud.moment.R;

/**
 * 自动扩展文本控件
 */

public class AutoExpandTextView extends LinearLayout implements FeedContentTextView.OnTextLineChangedListener {

    private FeedContentTextView        contentText;
    private TextView                   expandTrigger;
    private View                       divider;
    /**
     * Whether the text is currently shown in full; the trigger's click handler branches on it.
     */
    private boolean                    expanded;
    /**
     * Line limit while collapsed: text reported at 7 lines shows the trigger, and text at 6 lines
     * hides it.
     */
    private int                        collapsedMaxLines = 6;
    public static final int            COLLAPSED_LINES   = 3;
    private             LayoutInflater inflater;
    private OnExpandClickListener expandClickListener;

    public AutoExpandTextView(Context context) {
        super(context);
        initView(context);
    }

    public AutoExpandTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoExpandTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public String getText() {
        return contentText.getText().toString();
    }

    public void setExpand(boolean expand) {
        this.expanded = expand;
    }

    public void setOnExpandClickListener(OnExpandClickListener expandClickListener) {
        this.expandClickListener = expandClickListener;
    }

    /**
     * Long-click handling goes to the inner text view, so long presses on the text reach the
     * listener instead of this layout.
     */
    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener onLongClickListener) {
        contentText.setOnLongClickListener(onLongClickListener);
    }

    public void setText(String contentText) {
        this.contentText.setContentText(contentText);
    }

    /**
     * implementation of {@link io.rongcloud.moment.kit.views.FeedContentTextView.OnTextLineChangedListener#onTextLineChanged(int)}.
     */
    @Override public void onTextLineChanged(int lineCount) {
        // The count is compared with the collapsed limit rather than the current max lines, so the
        // roll-up trigger stays visible after expanding as long as the reported count remains
        // above 6.
        if (lineCount > collapsedMaxLines) {
            expandTrigger.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
        } else {
            expandTrigger.setVisibility(GONE);
            divider.setVisibility(GONE);
        }
    }

    private void initView(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated children directly to this layout, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.rcm_moment_expand_able_content, this, true);
        setOrientation(VERTICAL);
        contentText = (FeedContentTextView) findViewById(R.id.content_text);
        divider = findViewById(R.id.divider);
        contentText.setTextLineChangedListener(this);
        // Starts collapsed, which matches expanded's default of false.
        contentText.setMaxLines(collapsedMaxLines);
        expandTrigger = (TextView) findViewById(R.id.expand_trigger);
        expandTrigger.setText(R.string.rc_expand_edit_text_expand);
        expandTrigger.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // When expanding, the listener is notified before the line limit changes; when
                // collapsing, it is notified after.
                if (!expanded) {
                    //展开
                    if (expandClickListener != null) {
                        expandClickListener.onExpandClick(true);
                    }
                    // Integer.MAX_VALUE removes the line limit.
                    contentText.setMaxLines(Integer.MAX_VALUE);
                    expandTrigger.setText(R.string.rc_expand_edit_text_roll_up);
                    setExpand(true);
                } else {
                    //折叠
                    contentText.setMaxLines(collapsedMaxLines);
                    expandTrigger.setText(R.string.rc_expand_edit_text_expand);
                    setExpand(false);
                    if (expandClickListener != null) {
                        expandClickListener.onExpandClick(false);
                    }
                }

            }
        });
        // Dropping font padding removes the extra space above and below the text.
        contentText.setIncludeFontPadding(false);
    }

    public interface OnExpandClickListener {

        void onExpandClick(boolean expanded);
    }
}
