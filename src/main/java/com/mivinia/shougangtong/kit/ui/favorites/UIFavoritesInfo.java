/*
 * Wraps a stored favorites record together with its decoded message, the list-screen flags
 * (visible, editable, selected, checked), a position and a note. The whole set is Parcelable, so
 * it can travel in intents between screens. fromFavorites is the factory for new entries. The
 * Parcel constructor and writeToParcel must keep the same field order.
 */
package com.mivinia.shougangtong.kit.ui.favorites;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivinia.shougangtong.lib.model.FavoritesInfo;

import io.rong.imlib.model.Message;

public class UIFavoritesInfo implements Parcelable {
    private FavoritesInfo favoritesInfo;
    private Message message;
    private boolean visible;
    private boolean editable;
    /**
     * The only public field, read and written directly because it has no accessors.
     */
    public boolean selected;
    private int position;
    private boolean checked;
    private String note;
    /**
     * Reads the fields in exactly the order writeToParcel writes them: record, message, three flag
     * bytes, position, the checked byte, then note. Reordering either side breaks restoration.
     * Each flag is stored as one byte, and any nonzero byte reads as true.
     */
    protected UIFavoritesInfo(Parcel in) {
        favoritesInfo = in.readParcelable(FavoritesInfo.class.getClassLoader());
        message = in.readParcelable(Message.class.getClassLoader());
        visible = in.readByte() != 0;
        editable = in.readByte()!=0;
        selected = in.readByte() != 0;
        position = in.readInt();
        checked = in.readByte() != 0;
        note = in.readString();

    }

    public void setNote(String note){
        this.note = note;
    }
    public void setChecked(boolean checked){
        this.checked = checked;
    }
    public Message getMessage() {
        return message;
    }

    public int getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEditable() {
        return editable;
    }

    public static final Creator<UIFavoritesInfo> CREATOR
            = new Creator<UIFavoritesInfo>() {
        @Override
        public UIFavoritesInfo createFromParcel(final Parcel in) {
            return new UIFavoritesInfo(in);
        }

        @Override
        public UIFavoritesInfo[] newArray(final int size) {
            return new UIFavoritesInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both nested objects are written with flags 0 and may be null, because writeParcelable
        // records a null marker.
        dest.writeParcelable(favoritesInfo, 0);
        dest.writeParcelable(message, 0);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (editable ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(position);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(note);
    }

    public UIFavoritesInfo(){

    }

    public void setPosition(int position){
        this.position = position;
    }

    public String getNote(){
        return note;
    }
    public void setEditable(boolean editable){
        this.editable = editable;
    }

    /**
     * Creates an entry with visible and selected cleared. The message, note, position and the
     * other flags keep their field defaults until set.
     */
    public static UIFavoritesInfo fromFavorites(FavoritesInfo info) {
        UIFavoritesInfo uiFavoritesInfo = new UIFavoritesInfo();
        uiFavoritesInfo.favoritesInfo = info;
        uiFavoritesInfo.visible = false;
        uiFavoritesInfo.selected = false;
        return uiFavoritesInfo;
    }

    public FavoritesInfo getFavoritesInfo() {
        return favoritesInfo;
    }


    public void setFavoritesInfo(FavoritesInfo favoritesInfo) {
        this.favoritesInfo = favoritesInfo;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
