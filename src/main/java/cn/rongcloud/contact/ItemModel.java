/*
 * Defines list item models for the contact screens: a shared set of display fields, with one
 * subclass per item kind. Each subclass's getType returns a fixed constant (0, 5 or 6) to tell the
 * kinds apart. Subclasses fill the fields from a group or staff record in their constructors.
 */
package cn.rongcloud.contact;

import android.text.TextUtils;

import com.mivinia.shougangtong.lib.model.FavGroupInfo;
import com.mivinia.shougangtong.lib.model.StaffInfo;

abstract class ItemModel {
    String           portraitUrl;
    String           id;
    String           name;
    String           userId;
    String           alias;
    String           dept;
    int              defaultIconId;

    abstract int getType();

    /**
     * Carries no data; only its type constant marks it.
     */
    static class DivideItemModel extends ItemModel {
        static final int TYPE = 0;

        @Override
        int getType() {
            return TYPE;
        }
    }

    /** 群组 */
    static class GroupItemModel extends ItemModel {
        static final int TYPE = 5;
        int memberCount;

        GroupItemModel(FavGroupInfo favGroupInfo) {
            id = favGroupInfo.getId();
            portraitUrl = favGroupInfo.getPortraitUrl();
            name = favGroupInfo.getName();
            memberCount = favGroupInfo.getCount();
        }

        @Override
        public int getType() {
            return TYPE;
        }
    }

    static class StarContactItemModel extends ItemModel {
        static final int TYPE = 6;
        StarContactItemModel(StaffInfo staffInfo) {
            userId = staffInfo.getUserId();
            portraitUrl = staffInfo.getPortraitUrl();
            name = staffInfo.getName();
            // dept starts empty and appends department then duty with no separator, so "Sales" and
            // "Manager" give "SalesManager", and a staff member with neither stays "".
            dept = "";
            if (!TextUtils.isEmpty(staffInfo.getDepartmentName())) {
                dept += staffInfo.getDepartmentName();
            }
            if (!TextUtils.isEmpty(staffInfo.getDuty())) {
                dept += staffInfo.getDuty();
            }
        }

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
