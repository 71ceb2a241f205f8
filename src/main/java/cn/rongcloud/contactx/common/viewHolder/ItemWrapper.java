package cn.rongcloud.contactx.common.viewHolder;

/**
 * One row of a contact list: its view type (the row's layout id) and the value it shows.
 */
public class ItemWrapper<T> {

    private final int viewType;
    private final T itemValue;

    public ItemWrapper(int viewType, T itemValue) {
        this.viewType = viewType;
        this.itemValue = itemValue;
    }

    public int getViewType() {
        return viewType;
    }

    public T getItemValue() {
        return itemValue;
    }
}
