/*
 * Plain value wrappers that each carry one session-related value: an int, a first/last index pair,
 * a title, a name, a key, pin info, a string list or a path. Only IntHolder and IndexPairHolder
 * can be changed after construction. The rest are set once in the constructor and read through a
 * getter. An empty marker class sits beside them.
 */
package com.mivinia.shougangtong.lib.message2;

import com.mivinia.shougangtong.lib.model.PinMessageInfo;

import java.util.List;

public class SessionHolder {

    /**
     * The only holder with a constructor argument that can later be changed through setValue.
     */
    public static class IntHolder {
        private int value;

        public IntHolder(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Has no fields or methods, so it carries no data of its own.
     */
    public static class SpareHolder {

    }

    /**
     * Has no constructor, so first and last both start at 0 until their setters are called.
     * Nothing here checks that first is less than or equal to last.
     */
    public static class IndexPairHolder {
        private int first;
        private int last;

        public int getFirst() {
            return first;
        }

        public int getLast() {
            return last;
        }

        public void setFirst(int first) {
            this.first = first;
        }

        public void setLast(int last) {
            this.last = last;
        }
    }

    public static class TitleHolder {
        private String title;

        public TitleHolder(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class NameHolder {
        private String name;

        public NameHolder(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static class KeyHolder {
        private String key;

        public KeyHolder(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }


    public static class PinInfoHolder {
        private PinMessageInfo pinInfo;

        public PinInfoHolder(PinMessageInfo pinInfo) {
            this.pinInfo = pinInfo;
        }

        public PinMessageInfo getPinInfo() {
            return pinInfo;
        }
    }

    /**
     * Keeps the list reference it is given, not a copy, so later changes to that list show through
     * getItems.
     */
    public static class ItemListHolder {
        private List<String> items;

        public ItemListHolder(List<String> items) {
            this.items = items;
        }

        public List<String> getItems() {
            return items;
        }
    }

    public static class PathHolder {
        private String path;

        public PathHolder(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
