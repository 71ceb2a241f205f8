package io.rongcloud.moment.lib.model.req;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a request naming several feeds or messages.
 */
public class FeedIdArrReq {
    @SerializedName("ids")
    private List<String> feedIdArr;

    public void setFeedIdArr(List<String> feedIdArr) {
        this.feedIdArr = feedIdArr;
    }
}
