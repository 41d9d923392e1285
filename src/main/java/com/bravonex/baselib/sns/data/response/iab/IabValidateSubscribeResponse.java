package com.bravonex.baselib.sns.data.response.iab;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer to a subscription validation: the result code (null when the server sent none),
 * a message, and the validated subscription's expiry (epoch ms) when it is valid.
 */
public class IabValidateSubscribeResponse {
    @SerializedName("code")
    private Integer code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("expiry_time")
    private long expiryTime;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public long getExpiryTime() {
        return expiryTime;
    }
}
