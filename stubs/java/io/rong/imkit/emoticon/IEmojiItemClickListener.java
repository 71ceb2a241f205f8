// Stand-in for the IM UI kit's IEmojiItemClickListener: told of a click on an emoji or on delete.
package io.rong.imkit.emoticon;

public interface IEmojiItemClickListener {
    void onEmojiClick(String emoji);
    void onDeleteClick();
}
