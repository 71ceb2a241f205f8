/*
 * Builds a full-width dialog pinned to the bottom of the screen, entirely in code: a white
 * vertical list of three centred text rows made by item(). The first two rows are kept in fields
 * so callers can attach click handlers after construction, and the last row only dismisses. Until
 * a listener is set, tapping either of the first two rows does nothing.
 */
package com.mivinia.shougangtong.kit.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom sheet with two choices, "take a photo" and "choose from the album", each with its own
 * listener, and a cancel entry.
 */
public class PhotoPickerDialog extends Dialog {
    private final TextView takePhotoView;
    private final TextView albumView;

    public PhotoPickerDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView adds content, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        takePhotoView = item(context, root, "拍照");
        albumView = item(context, root, "从相册选择");
        item(context, root, "取消").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
        // getWindow() can return null, hence the check; the layout is set after setContentView so
        // the dialog spans the whole screen width and not the default dialog width.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView item(Context context, LinearLayout root, String text) {
        TextView view = new TextView(context);
        // 14 dp converted to pixels for the current density (42 px at density 3.0); the cast
        // truncates any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        root.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Replaces any earlier listener; a click does not dismiss the dialog, so the listener must
     * call dismiss() if the sheet should close.
     */
    public void setTakePhotoListener(View.OnClickListener listener) {
        takePhotoView.setOnClickListener(listener);
    }

    public void setAlbumListener(View.OnClickListener listener) {
        albumView.setOnClickListener(listener);
    }
}
