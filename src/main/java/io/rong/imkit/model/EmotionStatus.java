package io.rong.imkit.model;

/**
 * A sticker package the user has in use, as the server lists it (id, name, cover picture).
 */
public class EmotionStatus {
    private String id;
    private String name;
    private String cover;
    private String emojiId;

    public EmotionStatus() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }
}
