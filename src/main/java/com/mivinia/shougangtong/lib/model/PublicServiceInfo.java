package com.mivinia.shougangtong.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A public service (an app account users subscribe to) with its menu. state and type travel as
 * int codes, as the t_public_service columns store them.
 */
public class PublicServiceInfo {

    /**
     * Whether the public service is in use (0) or switched off by the administrator (1).
     */
    public enum State {
        NORMAL(0),
        DISABLED(1);

        private int value;

        State(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes read as NORMAL.
         */
        public static State valueOf(int value) {
            for (State state : State.values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return NORMAL;
        }
    }

    /**
     * Whether every user has the public service (0) or users subscribe to it themselves (1).
     */
    public enum Type {
        PUBLIC(0),
        SUBSCRIBED(1);

        private int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes read as PUBLIC.
         */
        public static Type valueOf(int value) {
            for (Type type : Type.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return PUBLIC;
        }
    }

    private String id;
    private String name;
    private String portrait_url;
    private String description;
    private String home_page_url;
    private int state;
    private int type;
    private long create_dt;
    private long update_dt;
    @SerializedName("menu")
    private PublicServiceMenuInfo menuInfo;

    public PublicServiceInfo() {
    }

    public long getCreateDt() {
        return create_dt;
    }

    public String getDescription() {
        return description;
    }

    public String getHomePageUrl() {
        return home_page_url;
    }

    public String getId() {
        return id;
    }

    public PublicServiceMenuInfo getMenuInfo() {
        return menuInfo;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portrait_url;
    }

    public State getState() {
        return State.valueOf(state);
    }

    public Type getType() {
        return Type.valueOf(type);
    }

    public long getUpdateDt() {
        return update_dt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHomePageUrl(String homePageUrl) {
        this.home_page_url = homePageUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portrait_url = portraitUrl;
    }
}
