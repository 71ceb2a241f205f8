// Stand-in for the IM UI kit's PopupList: a horizontal popup of text items shown at a point over a view.
package io.rong.imkit.utilities;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class PopupList {
    public interface PopupListListener {
        boolean showPopupList(View adapterView, View contextView, int contextPosition);
        void onPopupListClick(View contextView, int contextPosition, int position);
        void onPopupListDismiss();
    }

    private final Context context;
    private PopupWindow window;
    private int dividerHeight;
    private int textSize = 14;
    private int padL, padT, padR, padB;

    public PopupList(Context context) { this.context = context; }

    public void setDividerHeight(int height) { this.dividerHeight = height; }
    public void setTextSize(int sizePx) { this.textSize = sizePx; }
    public void setTextPadding(int left, int top, int right, int bottom) { padL = left; padT = top; padR = right; padB = bottom; }

    public void showPopupListWindow(final View anchorView, final int contextPosition, float rawX, float rawY,
                                    List<String> items, final PopupListListener listener) {
        if (listener != null && !listener.showPopupList(anchorView, anchorView, contextPosition)) return;
        hidePopupListWindow();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(0xEE333333);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView tv = new TextView(context);
            tv.setText(items.get(i));
            tv.setTextColor(0xFFFFFFFF);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setPadding(padL, padT, padR, padB);
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) listener.onPopupListClick(anchorView, contextPosition, position);
                    hidePopupListWindow();
                }
            });
            if (i > 0 && dividerHeight > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(0x66FFFFFF);
                layout.addView(divider, new LinearLayout.LayoutParams(1, dividerHeight));
            }
            layout.addView(tv);
        }
        window = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() { if (listener != null) listener.onPopupListDismiss(); }
        });
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        window.showAtLocation(anchorView, Gravity.NO_GRAVITY, (int) rawX - layout.getMeasuredWidth() / 2, (int) rawY - layout.getMeasuredHeight());
    }

    public void hidePopupListWindow() {
        if (window != null && window.isShowing()) window.dismiss();
        window = null;
    }

    public boolean isShowing() { return window != null && window.isShowing(); }
}
