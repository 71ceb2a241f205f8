/*
 * Shows a fixed-content dialog whose two buttons both just close it, and sizes its window to the
 * screen width minus a margin on each side. All setup happens in onCreate, so the layout and width
 * are applied when the dialog is first shown, not when it is constructed.
 */
package com.mivinia.shougangtong.kit.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;

public class CannotForwardDialog extends AlertDialog {
    private Context context;

    public CannotForwardDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the root view's own layout params are dropped and the
        // window width set below decides the size.
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rce_dialog_cannot_forward, null);

        TextView tv_cancel = v.findViewById(R.id.tv_cancel);
        TextView tv_sure = v.findViewById(R.id.tv_sure);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CannotForwardDialog.this.dismiss();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CannotForwardDialog.this.dismiss();
            }
        });

        this.setContentView(v);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int diameter = (int) context.getResources().getDimension(R.dimen.rce_dimen_size_40);
        // One margin comes off each side: on a 1080 px wide display with the dimension resolving
        // to 120 px, the window is 1080 - 2*120 = 840 px wide.
        lp.width = width - diameter * 2;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }
}
