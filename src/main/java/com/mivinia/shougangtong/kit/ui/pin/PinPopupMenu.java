/*
 * Shows a transparent-backed dropdown with three options, received and sent, received only, and
 * sent only, all of which forward their clicks to one shared listener. The listener tells the
 * options apart by the clicked view's id. With no listener set, clicks are ignored, and the menu
 * does not dismiss itself after a click.
 */
package com.mivinia.shougangtong.kit.ui.pin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mivinia.shougangtong.kit.R;

public class PinPopupMenu extends PopupWindow {

    private View.OnClickListener clickListener;

    public PinPopupMenu(Context context) {
        super();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.rce_pin_pop_menu, null);
        setContentView(layout);

        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it, and being focusable lets it take key events such as back.
        setBackgroundDrawable(context.getResources().getDrawable(R.color.color_transparent));
        setOutsideTouchable(true);
        setFocusable(true);

        layout.findViewById(R.id.pin_received_and_sent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });

        layout.findViewById(R.id.pin_received).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }

            }
        });

        layout.findViewById(R.id.pin_sent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }

            }
        });

    }

    /**
     * May be set or replaced after construction, because each option reads the field at click
     * time.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


}
