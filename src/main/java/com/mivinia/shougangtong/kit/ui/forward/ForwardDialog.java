/*
 * Shows a confirmation dialog before forwarding something. The caller fills in the title, target
 * name, portrait, optional tag text, optional contact list and a listener through the setters,
 * then shows the dialog; onCreate reads those values once to build the view. With a non-empty
 * contact list it lays out one portrait per contact in a horizontal strip. Otherwise it shows the
 * single target's name and avatar. The cancel and send buttons notify the listener and close the
 * dialog.
 */
package com.mivinia.shougangtong.kit.ui.forward;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.group.SelectedContactInfo;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.utils.PortraitGenerator;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields are plain holders with no checks. They are read only in onCreate, so anything set
 * after the dialog has first been created does not reach the view.
 */
public class ForwardDialog extends AlertDialog {
    private String name;
    private String portraitUrl;
    private String id;
    private int layoutId;
    private String title;
    private ForwardDialogListener listener;
    private int defaultPortrait;
    private Bitmap bitmap;
    /**
     * String resource id for the tag beside the name. The default 0 keeps the tag hidden.
     */
    private int tagTextRes = 0;

    private AsyncImageView avatarView;

    /**
     * Kept for layout inflation, system services and resource lookups in onCreate.
     */
    private Context context;

    /**
     * Contacts shown as the portrait strip. It starts empty, and an empty list selects the
     * single-target layout instead.
     */
    private List<SelectedContactInfo> selectedContacts = new ArrayList<>();

    public ForwardDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public ForwardDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public ForwardDialog(Context context) {
        super(context);
        this.context = context;
        this.selectedContacts = new ArrayList<>();
    }

    private int getDefaultPortrait() {
        return defaultPortrait;
    }
    private Bitmap getBitmap(){
        return bitmap;
    }

    private String getTitleText() {
        return title;
    }

    public void setTitleText(String text) {
        title = text;
    }

    private String getName() {
        return name;
    }

    public void setName(String conversationName) {
        name = conversationName;
    }

    private String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setId(String targetId) {
        this.id = targetId;
    }

    public void setTagTextRes(int resId) {
        this.tagTextRes = resId;
    }

    public String getId() {
        return id;
    }

    private int getLayoutId() {
        return layoutId;
    }

    public List<SelectedContactInfo> getSelectedContacts() {
        return selectedContacts;
    }

    public ForwardDialogListener getListener() {
        return listener;
    }

    public int getTagTextRes() {
        return tagTextRes;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSelectedContacts(List<SelectedContactInfo> selectedContacts) {
        this.selectedContacts = selectedContacts;
    }

    public void setListener(ForwardDialogListener listener) {
        this.listener = listener;
    }

    public void setDefaultPortrait(int resId) {
        this.defaultPortrait = resId;
    }

    /**
     * Builds the content only when a layout id has been set. With layoutId 0 nothing is inflated
     * and the AlertDialog keeps its own content. The layout must contain every view id looked up
     * below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (getLayoutId() != 0) {
            View view = inflater.inflate(layoutId, null);
            TextView titleText = (TextView) view.findViewById(R.id.tv_title);
            TextView conversationNameText = (TextView) view.findViewById(R.id.tv_selected_name);
            avatarView = (AsyncImageView) view.findViewById(R.id.aiv_portrait);
            TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView send = (TextView) view.findViewById(R.id.tv_send);
            TextView departTag = (TextView) view.findViewById(R.id.rce_depart_icon);
            RelativeLayout nameLayout = view.findViewById(R.id.rl_selected_forward_contact_container);
            HorizontalScrollView hsvContainer = view.findViewById(R.id.hsv_container);
            hsvContainer.setHorizontalScrollBarEnabled(false);

            LinearLayout contactContainer = view.findViewById(R.id.ll_selected_forward_contact_container);

            // Each contact gets its own inflated portrait view, added to the strip, and the
            // single-name row is hidden.
            if (selectedContacts.size() > 0) {
                hsvContainer.setVisibility(View.VISIBLE);
                nameLayout.setVisibility(View.GONE);
                for (SelectedContactInfo selectedContact : selectedContacts) {
                    AsyncImageView selectedPortrait = (AsyncImageView) LayoutInflater.from(context).inflate(R.layout.rce_dialog_forward_selected_contact_portrait, contactContainer, false);
                    hsvContainer.setVisibility(View.VISIBLE);
                    // passThrough derives the URL from the contact's portrait URL, name and id.
                    // When it yields an empty string, the avatar is drawn from the id and name
                    // with the default portrait instead of a URL.
                    String portraitUrl = PortraitGenerator.passThrough(selectedContact.getPortraitUrl(), selectedContact.getName(), selectedContact.getId());
                    if (TextUtils.isEmpty(portraitUrl)) {
                        selectedPortrait.setAvatar(selectedContact.getId(), selectedContact.getName(), R.drawable.rce_default_portrait);
                    } else {
                        selectedPortrait.setAvatar(portraitUrl, selectedContact.getName(), selectedContact.getId(), R.drawable.rce_default_portrait);
                    }
                    contactContainer.addView(selectedPortrait);
                }
            } else {
                hsvContainer.setVisibility(View.GONE);
                nameLayout.setVisibility(View.VISIBLE);
            }

            titleText.setText(getTitleText());
            conversationNameText.setText(getName());

            // Values above 0 are treated as a string resource id and shown; any other value hides
            // the tag.
            if (getTagTextRes() > 0) {
                departTag.setVisibility(View.VISIBLE);
                departTag.setText(getTagTextRes());
            } else {
                departTag.setVisibility(View.GONE);
            }

            avatarView.setAvatar(getPortraitUrl(), getName(), getId(), getDefaultPortrait());
            // A bitmap from setBitmap is applied after setAvatar, so it replaces whatever the
            // avatar call displays.
            if(getBitmap()!=null){
                avatarView.setImageBitmap(getBitmap());
            }

            // Cancel notifies the listener, if one is set, before closing the dialog.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNegativeButtonClicked();
                    }
                    dismiss();
                }
            });

            // Send notifies the listener, if one is set, and closes the dialog.
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPositiveButtonClicked();
                        dismiss();
                    }
                    dismiss();
                }
            });

            setContentView(view);
            // The window attributes are changed after setContentView, once the window holds its
            // content.
            WindowManager.LayoutParams params = getWindow().getAttributes();

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int deviceWidth = wm.getDefaultDisplay().getWidth();

            // The width is the screen width minus the 40-size dimension on each side. For a 1080
            // px screen where that dimension is 40 px, 1080 - 40 * 2 = 1000 px. The height wraps
            // the content.
            params.width = deviceWidth - (int) context.getResources().getDimension(R.dimen.rce_dimen_size_40) * 2;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        }
    }

    public interface ForwardDialogListener {

        /**
         * 当对话框的确认按钮点击时会被调用
         */
        void onPositiveButtonClicked();

        /**
         * 当对话框的取消按钮被点击时会被调用
         */
        void onNegativeButtonClicked();
    }

}
