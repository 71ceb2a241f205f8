/*
 * Holds one banner definition read by Gson: identifier, title, type and rotation strings, plus a
 * list of BannerDetail entries. The fields are private and reached only through plain getters and
 * setters, which store and return references without checks.
 */
package com.mivinia.shougangtong.lib.model.internal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerRootBean {
        private String appId;
        private String bannerId;
        private String bannerRotation;
        private String bannerTitle;
        private String bannerType;
        /**
         * The list is stored and returned as the same reference, so a caller that changes the
         * returned list changes this bean. It is null when the detail key is absent, since no
         * default list is assigned.
         */
        @SerializedName("detail")
        private List<BannerDetail> detail;
        private String id;

        public String getAppId() {
            return appId;
        }

        public String getBannerId() {
            return bannerId;
        }

        public String getBannerRotation() {
            return bannerRotation;
        }

        public String getBannerTitle() {
            return bannerTitle;
        }

        public String getBannerType() {
            return bannerType;
        }

        public List<BannerDetail> getDetail() {
            return detail;
        }

        public String getId() {
            return id;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setBannerId(String bannerId) {
            this.bannerId = bannerId;
        }

        public void setBannerRotation(String bannerRotation) {
            this.bannerRotation = bannerRotation;
        }

        public void setBannerTitle(String bannerTitle) {
            this.bannerTitle = bannerTitle;
        }

        public void setBannerType(String bannerType) {
            this.bannerType = bannerType;
        }

        public void setDetail(List<BannerDetail> detail) {
            this.detail = detail;
        }

        public void setId(String id) {
            this.id = id;
        }
}
