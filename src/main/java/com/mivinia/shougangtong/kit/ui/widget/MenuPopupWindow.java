/*
 * Builds a drop-down menu from a layout and routes each clickable row's tap to one shared
 * listener. The four rows forward the tapped view to itemClickListener, which is read at click
 * time, so setOnItemClickListener may be called after construction and a null listener just makes
 * taps do nothing. Feature flags decide whether the add-friend and PIN rows appear, and
 * switchToDeleteMode later hides the add-friend, scan and PIN rows and changes the text and icon
 * held in rightText and leftPromptIcon.
 */
package com.mivinia.shougangtong.kit.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.config.FeatureConfigManager;

import io.rong.imkit.utilities.RongUtils;

import java.util.Locale;

public class MenuPopupWindow extends PopupWindow {

    private static final String ENGLISH_CODE = "en";
    private static final int MENU_WIDTH_DP = 160;

    /**
     * The single receiver for all menu rows; it tells rows apart only by the view passed to
     * onClick.
     */
    private View.OnClickListener itemClickListener;
    private final LinearLayout createGroupItem;
    private final View createGroupAllItem;
    private LinearLayout addFriendItem;
    private final ImageView leftPromptIcon;
    private LinearLayout startScanningItem;
    private LinearLayout createPinItem;
    private final TextView rightText;

    public MenuPopupWindow(Context context) {
        super(context);

        final View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rce_pop_menu, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //创建群聊
        createGroupItem = contentView.findViewById(R.id.menuItemCreateGroup);
        createGroupItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });
        rightText = contentView.findViewById(R.id.tv_right_text);
        createGroupAllItem = contentView.findViewById(R.id.menuItemCreateGroupall);
        leftPromptIcon = contentView.findViewById(R.id.iv_left_prompt_icon);

        //添加好友
        addFriendItem = contentView.findViewById(R.id.menuItemAddFriend);
        addFriendItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });
        // Rows hidden here take no space (GONE), and nothing in this class shows them again.
        if(!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_FRIEND)) {
            addFriendItem.setVisibility(View.GONE);
        }

        //扫一扫
        startScanningItem = contentView.findViewById(R.id.menuItemStartScanning);
        startScanningItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });

        createPinItem = contentView.findViewById(R.id.menuItemCreatePIN);
        TextView tv = contentView.findViewById(R.id.tvMenuItemCreatePIN);
        // The PIN label is built by inserting the PIN title string into the create-format string;
        // a format needing a second argument would throw at this call.
        tv.setText(String.format(context.getString(R.string.rce_pin_create), context.getString(R.string.rce_pin_title)));
        createPinItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });
        if(!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_PIN)) {
            createPinItem.setVisibility(View.GONE);
        }
        // 英文版宽度固定
        if (Locale.getDefault().getLanguage().equalsIgnoreCase(ENGLISH_CODE)) {
            ViewGroup.LayoutParams layoutParams = createGroupItem.getLayoutParams();
            layoutParams.width = RongUtils.dip2px(MENU_WIDTH_DP);
            createGroupItem.setLayoutParams(layoutParams);
            // The same LayoutParams object is given to three rows, so they share one width of 160
            // dp converted to pixels; the PIN row keeps its own params.
            addFriendItem.setLayoutParams(layoutParams);
            startScanningItem.setLayoutParams(layoutParams);
        }

        // With a background set and outside touches enabled, a tap outside the menu dismisses it;
        // being focusable lets it take key events such as back.
        setBackgroundDrawable(context.getResources().getDrawable(R.color.color_transparent));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * A one-way switch: no method here restores the hidden rows, so a new instance is needed to
     * get the full menu back.
     */
    public void switchToDeleteMode() {
        this.addFriendItem.setVisibility(View.GONE);
        this.startScanningItem.setVisibility(View.GONE);
        this.createPinItem.setVisibility(View.GONE);
        rightText.setText(R.string.rce_pin_delete_action);
        leftPromptIcon.setImageResource(R.drawable.rce_picture_preview_delete_enable);
    }
}
