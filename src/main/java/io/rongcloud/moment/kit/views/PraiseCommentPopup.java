/*
 * A small popup with a praise row and a comment row. A tap on either row goes to a
 * PraiseCommentListener, and the popup then dismisses itself. The constructor makes the popup
 * focusable and dismissible by outside touches and gives it a transparent background. It then
 * inflates the layout and takes a fixed size from dimension resources. setPraiseLabel and
 * setCancelLabel swap the praise row's label, and showAbove places the popup beside an anchor
 * view.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.rongcloud.moment.R;

public class PraiseCommentPopup extends PopupWindow {
    private TextView praiseText;
    private TextView commentText;
    private View commentRow;
    private View praiseRow;
    private View contentView;
    private PraiseCommentListener listener;

    public interface PraiseCommentListener {
        void onPraiseClick();

        void onCommentClick();
    }

    public PraiseCommentPopup(Context context) {
        super(context);
        setOutsideTouchable(true);
        setFocusable(true);
        // A non-null background lets a touch outside the popup dismiss it on older platform
        // versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(context);
    }

    public void setPraiseLabel() {
        praiseText.setText(praiseText.getContext().getResources().getString(R.string.rc_moment_praise));
    }

    private void initView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.rcm_layout_praise_comment, null);
        setContentView(contentView);
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_212));
        setHeight(context.getResources().getDimensionPixelSize(R.dimen.moment_dimens_size_36));
        setAnimationStyle(R.style.anim_pop_window);

        praiseRow = contentView.findViewById(R.id.rl_praise);
        commentRow = contentView.findViewById(R.id.rl_comment);
        praiseText = contentView.findViewById(R.id.tv_praise);
        commentText = contentView.findViewById(R.id.tv_comment);
        praiseRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap does nothing and the popup stays open.
                if (listener != null) {
                    listener.onPraiseClick();
                    dismiss();
                }
            }
        });
        commentRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCommentClick();
                    dismiss();
                }
            }
        });
    }

    public void setCancelLabel() {
        praiseText.setText(praiseText.getContext().getResources().getString(R.string.rc_moment_cancel));
    }

    // Shows the popup to the left of the anchor, aligned with its top.
    public void showAbove(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Window coordinates: x minus the popup width puts the popup's right edge at the anchor's
        // left edge, e.g. an anchor at x 500 with width 212 px gives x 288.
        showAtLocation(view, Gravity.NO_GRAVITY,
                location[0] - getWidth(), location[1]);
    }

    /**
     * Must be set before a tap for the rows to react.
     */
    public void setListener(PraiseCommentListener listener) {
        this.listener = listener;
    }
}
