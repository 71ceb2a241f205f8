package com.mivinia.shougangtong.lib.model;

import java.util.List;

/**
 * One page of a pin box (inbox, outbox or all): the pins, the page's offset and count, the total
 * count, and whether the page came from the server or from the database.
 */
public class PinMessageBoxInfo {
    private List<PinMessageInfo> pinMessageInfos;
    private int offset;
    private int count;
    private int totalCount;
    private boolean fromServer;

    public PinMessageBoxInfo() {
    }

    public int getCount() {
        return count;
    }

    public int getOffset() {
        return offset;
    }

    public List<PinMessageInfo> getPinMessageInfos() {
        return pinMessageInfos;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPinMessageInfos(List<PinMessageInfo> pinMessageInfos) {
        this.pinMessageInfos = pinMessageInfos;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
