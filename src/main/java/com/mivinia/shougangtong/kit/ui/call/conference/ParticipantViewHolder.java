/*
 * Renders one participant row from a ParticipantItem whose value is a StaffInfo or a PhoneContact.
 * It sets the avatar and the name, and for staff it also shows a department path line. The delete
 * button reports the most recently bound item to the remove listener, so a recycled holder reports
 * whichever item it currently shows.
 */
package com.mivinia.shougangtong.kit.ui.call.conference;

import android.content.ContentUris;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.contactx.common.viewHolder.BaseItemViewHolder;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.OrganizationTask;
import com.mivinia.shougangtong.lib.conference.model.PhoneContact;
import com.mivinia.shougangtong.lib.model.OrganizationPathInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

public class ParticipantViewHolder extends BaseItemViewHolder<ParticipantAdapter.ParticipantItem> {
    private TextView title;
    private TextView detail;
    protected AsyncImageView portrait;
    private ImageView deleteButton;
    private ParticipantAdapter.RemoveListener listener;
    private ParticipantAdapter.ParticipantItem item;

    public ParticipantViewHolder(View itemView, ParticipantAdapter.RemoveListener listener) {
        super(itemView);
        portrait = itemView.findViewById(R.id.rce_portrait);
        title = itemView.findViewById(R.id.rce_title);
        detail = itemView.findViewById(R.id.rce_detail);
        deleteButton = itemView.findViewById(R.id.rce_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time rather than captured here, so the null
                // check also covers a holder built without one. The field is assigned after the
                // click handler is installed.
                if (ParticipantViewHolder.this.listener != null) {
                    ParticipantViewHolder.this.listener.onRemoveParticipantButtonClick(item);
                }
            }
        });
        this.listener = listener;
    }

    @Override
    public void update(ParticipantAdapter.ParticipantItem item) {
        this.item = item;
        Object itemValue = item.value;
        // A value of any other type sets nothing, so the title, detail and avatar keep whatever
        // the previous binding left.
        if (itemValue instanceof StaffInfo) {
            StaffInfo userInfo = (StaffInfo) itemValue;
            if (TextUtils.isEmpty(userInfo.getPortraitUrl())) {
                portrait.setAvatar(userInfo.getUserId(), userInfo.getName(), R.drawable.rce_default_portrait);
            } else {
                portrait.setAvatar(userInfo.getPortraitUrl(), userInfo.getName(), userInfo.getUserId(), R.drawable.rce_default_portrait);
            }
            title.setText(userInfo.getName());

            if (userInfo.getDepartPath() == null) {
                detail.setVisibility(View.GONE);
            } else {
                // 切分路径
                List<OrganizationPathInfo> paths = OrganizationTask.getInstance().parsePath(userInfo.getDepartPath(), true);
                // Each parsed level's name is followed by " > ". For example, levels A, B and C
                // build "A > B > C > " before the trailing separator is cut.
                StringBuilder stringBuffer = new StringBuilder();
                if (paths != null) {
                    for (OrganizationPathInfo path : paths) {
                        stringBuffer.append(path.getName()).append(" > ");
                    }
                }
                // Removes the final three-character " > ". With no levels the builder stays empty,
                // and the detail line is still made visible but shows blank text.
                if (stringBuffer.length() >= 3) {
                    stringBuffer.setLength(stringBuffer.length() - 3);
                }
                detail.setVisibility(View.VISIBLE);
                detail.setText(stringBuffer.toString());
            }
        } else if (itemValue instanceof PhoneContact) {
            PhoneContact userInfo = (PhoneContact) itemValue;
            if (TextUtils.isEmpty(userInfo.getPhotoUri())) {
                portrait.setAvatar(userInfo.getPhoneNumber(), userInfo.getDisplayName(), R.drawable.rce_default_portrait);
            } else {
                // With a photo URI present, the avatar is loaded from the contact's content URI
                // built from its contact id, not from the photo URI string.
                portrait.setAvatar(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userInfo.getContactId()));
            }
            title.setText(userInfo.getDisplayName());
            // Phone contacts never show a detail line.
            detail.setVisibility(View.GONE);
        }

    }
}
