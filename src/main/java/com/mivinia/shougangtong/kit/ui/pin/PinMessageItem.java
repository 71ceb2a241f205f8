package com.mivinia.shougangtong.kit.ui.pin;

import com.mivinia.shougangtong.lib.model.PinAttachmentInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

/**
 * One row of the pin receiver and attachment lists: the avatar or file url (uid), the default
 * image resource, a title and a subtitle, with the staff member or the attachment behind it.
 * An item without a staff member carries an empty one, so the row binds with no name.
 */
public class PinMessageItem {
    private String uid;
    private String title;
    private String text;
    private StaffInfo staff = new StaffInfo();
    private PinAttachmentInfo attachment;
    private int iconResId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public StaffInfo getStaff() {
        return staff;
    }

    public void setStaff(StaffInfo staff) {
        this.staff = staff;
    }

    public PinAttachmentInfo getAttachment() {
        return attachment;
    }

    public void setAttachment(PinAttachmentInfo attachment) {
        this.attachment = attachment;
    }

    /** The row's default image resource (the lists pass it as the avatar placeholder). */
    public int getCommentCount() {
        return iconResId;
    }

    public void setCommentCount(int resId) {
        this.iconResId = resId;
    }

    public void setIconResId(int resId) {
        this.iconResId = resId;
    }
}
