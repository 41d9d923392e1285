package com.bravonex.baselib.sns.data.response.iab;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer to the check of a paid material's store purchase: the result code (null when the
 * server sent none; 0 is valid) and, for a valid purchase, where the material can be downloaded.
 */
public class IabValidateProductResponse {
    @SerializedName("code")
    private Integer code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("data")
    private Data data;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
