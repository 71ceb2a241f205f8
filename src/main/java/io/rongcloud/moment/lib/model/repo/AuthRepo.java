package io.rongcloud.moment.lib.model.repo;

import com.google.gson.annotations.SerializedName;

/**
 * Result of the moments API holding one authorization value.
 */
public class AuthRepo {
    @SerializedName("authorization")
    private String authorization;

    public String getAuthorization() {
        return authorization;
    }
}
