package com.mivinia.shougangtong.kit.events;

import io.rong.imlib.RongIMClient;

import java.util.List;

/**
 * Small event payload types; each one only holds the values given to its constructor and has no
 * setters.
 */
public class ImResults {
    /**
     * Has no fields; a receiver can tell it apart from EmptyMarker only by its class.
     */
    public static class EmptyEvent {
    }

    /**
     * Same field as ConnectStatusChange; the two are told apart only by class, so they are not
     * interchangeable.
     */
    public static class ConnectStatusHolder {
        private RongIMClient.ConnectionStatusListener.ConnectionStatus status;

        public ConnectStatusHolder(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
            this.status = status;
        }

        public RongIMClient.ConnectionStatusListener.ConnectionStatus getStatus() {
            return this.status;
        }
    }

    public static class ConnectStatusChange {
        private RongIMClient.ConnectionStatusListener.ConnectionStatus status;

        public ConnectStatusChange(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
            this.status = status;
        }

        public RongIMClient.ConnectionStatusListener.ConnectionStatus getStatus() {
            return this.status;
        }
    }

    public static class ProfileInfo {
        private String title;
        private String subtitle;
        private String version;
        private List<String> items;

        /**
         * items is stored by reference, so later changes by the caller show through getItems.
         */
        public ProfileInfo(String title, String subtitle, String version, List<String> items) {
            this.title = title;
            this.subtitle = subtitle;
            this.version = version;
            this.items = items;
        }

        public String getTitle() {
            return this.title;
        }

        public String getVersion() {
            return this.version;
        }

        public String getSubtitle() {
            return this.subtitle;
        }

        public List<String> getItems() {
            return this.items;
        }
    }

    public static class TypedInfo {
        private int code;
        private String label;
        private String detail;
        private String extra;

        public TypedInfo(int code, String label, String detail, String extra) {
            this.code = code;
            this.label = label;
            this.detail = detail;
            this.extra = extra;
        }

        public int getCode() {
            return this.code;
        }

        public String getExtra() {
            return this.extra;
        }

        public String getDetail() {
            return this.detail;
        }

        public String getLabel() {
            return this.label;
        }
    }

    /**
     * BooleanValue and BooleanFlag use final fields; BooleanState and BooleanHolder do not, but
     * none of the four exposes a setter.
     */
    public static class BooleanValue {
        private final boolean enabled;

        public BooleanValue(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }


    public static class BooleanState {
        private boolean enabled;

        public BooleanState(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return this.enabled;
        }
    }

    public static class BooleanHolder {
        private boolean enabled;

        public BooleanHolder(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return this.enabled;
        }

    }

    public static class BooleanFlag {
        private final boolean enabled;

        public BooleanFlag(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }

    }

    public static class EmptyMarker {
    }

    public static class TextResult {
        private final String text;

        public TextResult(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

    }
}
