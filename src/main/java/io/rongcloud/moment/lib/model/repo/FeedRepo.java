/*
 * Gson fills the annotated fields from a feed in a moments API answer; the list getters never
 * return null, and setContentBean rewrites content while getContentBean parses it once and caches
 * the result.
 */
package io.rongcloud.moment.lib.model.repo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import io.rongcloud.moment.lib.model.FeedContent;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed with its likes and comments. The text and media travel as JSON in content; getContentBean
 * reads them from it, setContentBean writes them into it.
 */
public class FeedRepo {
    @SerializedName("feed_id")
    private String feedId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("type")
    private int feedType;
    /**
     * Integer, not int, so a missing status stays null, while setStatus only accepts an int.
     */
    private Integer status;
    private String content;
    @SerializedName("org_ids")
    private List<String> orgIds;
    @SerializedName("create_dt")
    private long createDt;
    /**
     * An absent key leaves these empty lists, but a JSON null can clear them, which the getters
     * repair.
     */
    private List<CommentRepo> comments = new ArrayList<>();
    @SerializedName("likes")
    private List<PraiseRepo> praises = new ArrayList<>();
    /**
     * transient keeps Gson from reading or writing this cache.
     */
    private transient FeedContent contentBean;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public List<String> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<String> orgIds) {
        this.orgIds = orgIds;
    }

    public long getCreateDt() {
        return createDt;
    }

    public void setCreateDt(long createDt) {
        this.createDt = createDt;
    }

    public List<CommentRepo> getComments() {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        return comments;
    }

    public void setComments(List<CommentRepo> comments) {
        this.comments = comments;
    }

    public List<PraiseRepo> getPraises() {
        if (praises == null) {
            praises = new ArrayList<>();
        }
        return praises;
    }

    public FeedContent getContentBean() {
        if (contentBean == null) {
            FeedContent parsed = null;
            try {
                // Content that is not a JSON object, such as plain text, makes Gson throw; the
                // catch keeps that raw string as the text.
                parsed = content == null ? null : new Gson().fromJson(content, FeedContent.class);
            } catch (RuntimeException e) {
                parsed = null;
            }
            if (parsed == null) {
                parsed = new FeedContent();
                parsed.setText(content);
            }
            // Media is set to an empty list so callers can iterate without a null check.
            if (parsed.getMediaData() == null) {
                parsed.setMediaData(new ArrayList<>());
            }
            contentBean = parsed;
        }
        return contentBean;
    }

    public void setContentBean(FeedContent contentBean) {
        this.contentBean = contentBean;
        // Keeps content matching the cache; with null, content is cleared and getContentBean later
        // builds a FeedContent with null text and empty media.
        this.content = contentBean == null ? null : new Gson().toJson(contentBean);
    }
}
