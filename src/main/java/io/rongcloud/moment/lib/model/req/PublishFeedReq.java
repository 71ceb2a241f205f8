/*
 * Carries a feed publish request: content, a searchable key, a numeric type starting at 0 and
 * visible group ids starting as an empty list. setOrgIds stores the caller's list itself, not a
 * copy, so passing null makes getOrgIds return null.
 */
package io.rongcloud.moment.lib.model.req;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布动态请求体
 */
public class PublishFeedReq {
    //动态内容
    private String content;
    private String searchable_key;
    //动态类型
    private Integer type = new Integer(0);
    //可见分组
    private List<String> org_ids = new ArrayList<>();

    public String getContent() {
        return content;
    }

    public List<String> getOrgIds() {
        return org_ids;
    }

    public String getSearchable_key() {
        return searchable_key;
    }

    public int getType() {
        return type.intValue();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOrgIds(List<String> org_ids) {
        this.org_ids = org_ids;
    }

    public void setSearchable_key(String searchable_key) {
        this.searchable_key = searchable_key;
    }

    public void setType(int type) {
        this.type = type;
    }
}
