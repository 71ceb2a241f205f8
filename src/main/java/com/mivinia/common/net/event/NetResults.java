/*
 * Plain holder objects for network results: a numeric code, a numeric status, a success flag, and
 * an error paired with its request. Each one sets its value once in the constructor and exposes it
 * through a getter only, with no setters.
 */
package com.mivinia.common.net.event;

import okhttp3.Request;

public class NetResults {
    public static class NetCode {
        private int code;
        public NetCode(int code){
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    public static class NetStatus {
        private int status;
        public NetStatus(int status) {
            this.status = status;
        }
        public int getStatus() {
            return status;
        }
    }

    public static class NetFlag {
        private boolean success;
        public NetFlag(boolean success) {
            this.success = success;
        }
        public boolean getSuccess() {
            return success;
        }
    }

    /**
     * Pairs the Throwable with the okhttp Request it happened on, so both can be passed on
     * together.
     */
    public static class ResponseError {
        private Throwable error;
        /**
         * Holds the Request, not a Response; getResponse returns this same Request.
         */
        private Request response;

        public ResponseError(Request response, Throwable error) {
            this.response = response;
            this.error = error;
        }

        public Request getResponse() {
            return response;
        }

        public Throwable getError() {
            return error;
        }
    }

}
