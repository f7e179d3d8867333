// Stand-in for the maker's activation client (com.cloud.sdk.activate.KVParam): only the members this project calls.
package com.cloud.sdk.activate;

/** One extra key/value sent with an activation request. */
public class KVParam {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
