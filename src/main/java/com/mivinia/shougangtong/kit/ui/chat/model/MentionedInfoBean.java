/*
 * Carries the ids of the users mentioned by an @all message. userIdsOf uses Gson to turn a
 * message's JSON extra into an instance and returns its id list.
 */
package com.mivinia.shougangtong.kit.ui.chat.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class MentionedInfoBean {
    /*
        * @所@人成员Id列表
        */
    private List<String> userIdList;

    public MentionedInfoBean(List<String> userIdList) {
        this.userIdList = userIdList;
    }

    /**
     * The ids listed in an @all message's JSON extra; null when the extra is not JSON or lists none.
     */
    public static List<String> userIdsOf(String extra) {
        try {
            // Gson fills userIdList from the JSON field of the same name; a null or empty extra
            // makes fromJson return null, so the method returns null.
            MentionedInfoBean info = new Gson().fromJson(extra, MentionedInfoBean.class);
            return info != null ? info.getUserIdList() : null;
        } catch (JsonSyntaxException e) {
            // Malformed JSON gives null rather than propagating the exception to the caller.
            return null;
        }
    }

    public List<String> getUserIdList() {
        return userIdList;
    }

    @Override
    public String toString() {
        // Produces text such as MentionedInfoBean{userIdList=[a, b]}.
        final StringBuffer sb = new StringBuffer("MentionedInfoBean{");
        sb.append("userIdList=").append(userIdList);
        sb.append('}');

        return sb.toString();
    }

    public void setUserIdList(List<String> userIdList) {
        this.userIdList = userIdList;
    }
}
