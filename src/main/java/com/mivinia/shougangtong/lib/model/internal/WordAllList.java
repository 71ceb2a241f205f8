package com.mivinia.shougangtong.lib.model.internal;

import java.io.Serializable;
import java.util.List;

/**
 * One group of the workbench: its name and the applications in it.
 */
public class WordAllList implements Serializable {
    private String groupName;
    private List<WordAllItem> wordAllItems;

    public String getGroupName() {
        return groupName;
    }

    public List<WordAllItem> getWordAllItems() {
        return wordAllItems;
    }
}
