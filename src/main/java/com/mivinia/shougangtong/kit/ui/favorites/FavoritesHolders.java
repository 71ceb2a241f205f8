/*
 * Groups nested wrapper classes that each carry a single value: a string list, a string, an id
 * list, a name, or one favorites entry. Each class stores the reference it is given as is, with no
 * copy and no null check. The first four expose their value only through a getter.
 */
package com.mivinia.shougangtong.kit.ui.favorites;

import java.util.List;

/**
 * 轻量持有者
 */
public class FavoritesHolders {
    public static class StringListHolder {
        private List<String> items;

        public StringListHolder(List<String> items) {
            this.items = items;
        }


        public List<String> getItems() {
            return items;
        }
    }

    public static class ValueHolder {
        private String value;

        public ValueHolder(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static class IdListHolder {
        private List<String> ids;

        public IdListHolder(List<String> ids) {
            this.ids = ids;
        }

        public List<String> getIds() {
            return ids;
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

    public static class FavoritesInfoHolder {
        /**
         * Unlike the other holders, the entry is a public field with no getter, so callers read
         * and replace it directly.
         */
        public UIFavoritesInfo info;

        public FavoritesInfoHolder(UIFavoritesInfo info) {
            this.info = info;
        }
    }
}
