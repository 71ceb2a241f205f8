package com.mivinia.shougangtong.lib.model.internal;

import com.mivinia.shougangtong.lib.model.FavGroupInfo;

import java.util.List;

/**
 * The answer of the favourite-groups list: the groups under "data" and the list version the next
 * sync starts from.
 */
public class InternalFavGroupListInfo {
    private List<FavGroupInfo> data;
    private long version;

    public List<FavGroupInfo> getData() {
        return data;
    }

    public long getVersion() {
        return version;
    }
}
