/*
 * Feed row state that also carries a text string, which stays null unless it is set.
 */
package io.rongcloud.moment.kit.adapter;

public class FeedRowWithText extends FeedRowState {
    String text;

    public FeedRowWithText() {
    }

    public void setText(String text) {
        this.text = text;
    }

    public FeedRowWithText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
