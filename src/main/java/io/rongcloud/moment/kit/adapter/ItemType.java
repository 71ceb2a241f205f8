/*
 * Numbered kinds of list rows; getItemType maps a stored number back to its constant by linear
 * search and returns TYPE_DELETE for any number no constant carries.
 */
package io.rongcloud.moment.kit.adapter;

public enum ItemType {
    TYPE_TEXT(0),
    TYPE_IMAGE(1),
    TYPE_VIDEO(2),
    TYPE_TEXT_AND_IMAGE(3),
    TYPE_HEADER_COVER(4),
    TYPE_DELETE(5),
    TYPE_FOOTER_COVER(6),
    TYPE_EMPTY(7),
    TYPE_YEAR(8);
    int type;

    ItemType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static ItemType getItemType(int type) {
        for (ItemType it : ItemType.values()) {
            if (type == it.getType()) {
                return it;
            }
        }
        return TYPE_DELETE;
    }
}
